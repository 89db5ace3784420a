/*
 * Reads an XML training result into a map from each cluster to the root of its decision tree. read
 * sets up a SAX parser, and the inner handler fills the outer resultMap as element events arrive.
 * Cluster elements create the current cluster, TreeNode starts a new tree, and nested
 * LeftNode/RightNode elements build the tree depth first, moving back up to the parent when each
 * one closes. Each closing entry element stores the latest cluster with the latest root. Leaf
 * nodes get their coefficients from a bracketed list, in which a "(N)" item stands for N zeros.
 */
package beldetia.calculations.nmr.reader;

import beldetia.calculations.nmr.clustering.AbstractCluster;
import beldetia.calculations.nmr.clustering.ClusterFactory;
import beldetia.calculations.nmr.clustering.TreeNode;
import beldetia.calculations.training.TrainingModel;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parser to read a saved training model from an external XML source.
 * 
 */
public class XMLBasedTrainingResultReader{
    
	/**
	 * Shared with SAXHandler: startDocument replaces it with a fresh Hashtable for each parse, and
	 * read returns whatever it holds afterwards.
	 */
	private Map resultMap;

	public XMLBasedTrainingResultReader(){}

	/**
	 * Returns the cluster-to-tree map, or null if configuring the parser, parsing or reading the
	 * stream fails. A failure part way through drops any entries already collected.
	 */
	public Map read(InputStream is, TrainingModel model){
		try{
			SAXParser parser;
			SAXParserFactory spf;
			spf = SAXParserFactory.newInstance();
			// keep external entities out of the parsed document
			spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			parser = spf.newSAXParser();
			// Blocks until the whole stream has been handled, so resultMap is complete when the
			// call returns normally.
			parser.parse(is, new SAXHandler(model));
		} catch (SAXException e){
			resultMap = null;
		} catch (ParserConfigurationException e) {
			resultMap = null;
		} catch (IOException e) {
			resultMap = null;
		}
		return resultMap;
	}
	
	/**
	 * This parse correctly handles the "(NUMBER)" parts of the construction (it 'un-compresses' them, repeats zeroes).
	 * <br>Example: [-72.98671499871696;(37);0.0]
	 * <br>Result: [-72.98671499871696;0;0;0;0;0;0;0;0;...;0;0;0;0;0.0] (37 '0' elements followed by 0.0)
	 * @param coefficientText
	 * @return the coefficients, or null if the value is not enclosed in brackets
	 */
	private static double[] parseCoefficients(String coefficientText) {
		// Values not wrapped in square brackets are rejected with null rather than parsed.
		if(coefficientText.charAt(0) != '[' || !coefficientText.endsWith("]")) {
			return null;
		}
		String[] strCoefficients = coefficientText.substring(1,coefficientText.length()-1).split(";");
		List<Double> coefficients = new ArrayList<Double>();
		for( int i = 0; i < strCoefficients.length; i++) {
			// A run-length item such as "(3)" adds that many zeros, so "[1.5;(3);2.0]" becomes
			// {1.5, 0, 0, 0, 2.0}.
			if(strCoefficients[i].startsWith("(")&&strCoefficients[i].endsWith(")")){
				strCoefficients[i] = strCoefficients[i].substring(1,strCoefficients[i].length()-1);
				int count = Integer.valueOf(strCoefficients[i]);
				for( int jj = 0; jj < count; jj++){
					coefficients.add(Double.valueOf(0));
				}
				continue;
			}
			coefficients.add(Double.valueOf(Double.parseDouble(strCoefficients[i])));
		}
		// The array length matches the expanded list; removing from the front hands the values
		// over in their original order.
		double[] finalCoeffs = new double[coefficients.size()];
		for( int j = 0; j < finalCoeffs.length; j++) {				
			finalCoeffs[j] = coefficients.remove(0).doubleValue();
		}
		return finalCoeffs;
	}

    /**
     * Keeps the cluster and tree currently being built between callbacks; it is not shareable
     * across parses because it holds this per-document state.
     */
    private class SAXHandler extends DefaultHandler{
    	AbstractCluster cluster;
    	
    	final TrainingModel trainingModel;
        TreeNode rootNode;
        TreeNode currentNode;

        public SAXHandler(TrainingModel trainingModel){
            this.trainingModel = trainingModel;
        }

		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException{
            // Matches any element whose name contains "Cluster"; the full name is passed to
            // ClusterFactory to choose the cluster type.
            if(qName != null && qName.indexOf("Cluster") > -1) {
				cluster = ClusterFactory.createCluster(qName);
				cluster.setCentrum(Double.parseDouble(attributes.getValue("centrum")));
				cluster.setSize(Integer.parseInt(attributes.getValue("size")));
            } else if ("TreeNode".equalsIgnoreCase(qName)){
                // A TreeNode element starts a new tree, replacing the previous root, so each entry
                // needs its own TreeNode.
                rootNode = createNode(attributes);
                currentNode = rootNode;
            }
            else if ("LeftNode".equalsIgnoreCase(qName)){
                TreeNode node = createNode(attributes);
                // The new child hangs off the node currently open and then becomes the open node,
                // so its own children nest below it.
                currentNode.setLeftNode(node);
                currentNode = node;
            }
            else if ("RightNode".equalsIgnoreCase(qName)){
                TreeNode node = createNode(attributes);
                currentNode.setRightNode(node);
                currentNode = node;
            }
            
		}
		
		@Override
		public void endElement(String uri, String localName, String qName) throws SAXException {
			// Pairs whichever cluster and root were read last, so both must come before the entry
			// closes.
			if ("entry".equalsIgnoreCase(qName)){
                resultMap.put(cluster, rootNode);
            }
			if ("LeftNode".equalsIgnoreCase(qName) || "RightNode".equalsIgnoreCase(qName)){
                // Returns to the parent once a child is finished, so that a following RightNode
                // attaches to the same parent and not to the child.
                currentNode = currentNode.getParentNode();
            }
		}

		@Override
		public void startDocument() throws SAXException {
			resultMap = new Hashtable();
		}
		
		/**
		 * A missing cutIndex or cutValue defaults to -1.
		 */
		private TreeNode createNode(Attributes attributes){
		    int index = attributes.getIndex("cutIndex");
			int cutIndex = index < 0 ? -1 : Integer.parseInt(attributes.getValue(index));
			index = attributes.getIndex("cutValue");
			double cutValue = index < 0 ? -1 : Double.parseDouble(attributes.getValue(index));
			TreeNode node = new TreeNode(trainingModel, cutIndex, cutValue);
			// `index` still holds the cutValue lookup here, so a node without cutValue counts as a
			// leaf and reads constant (default -1) and coefficient instead.
			if (index < 0){
				index = attributes.getIndex("constant");
				double constant = index < 0 ? -1 : Double.parseDouble(attributes.getValue(index));
				index = attributes.getIndex("coefficient");
				double[] coefficient = parseCoefficients(attributes.getValue(index));
				node.setConstant(constant);
				node.setCoefficient(coefficient);
			}
			return node;
		}
		
		
		
    }

	
}
