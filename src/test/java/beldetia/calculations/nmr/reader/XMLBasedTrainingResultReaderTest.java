/*
 * Checks that XMLBasedTrainingResultReader reads a regression tree stored in XML into a map of
 * cluster to tree. A ClusteringPredictor then walks that tree through a TreeNodePredictor. The
 * identity training model passes the input vectors through unchanged, so the expected values can
 * be worked out by hand.
 */
package beldetia.calculations.nmr.reader;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import beldetia.calculations.nmr.NMRShiftPredictionAlgorithm;
import beldetia.calculations.nmr.clustering.ClusteringPredictor;
import beldetia.calculations.nmr.clustering.TreeNodePredictor;
import beldetia.calculations.training.Predictor;
import beldetia.calculations.training.SinglePredictor;
import beldetia.calculations.training.TrainingModel;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import org.junit.jupiter.api.Test;

class XMLBasedTrainingResultReaderTest {

    /**
     * Returns the data as given, ignoring fixedLength, so the leaves see the raw vector.
     */
    private static final TrainingModel<double[]> IDENTITY = (data, fixedLength) -> data;

    private static Map read(String xml) {
        return new XMLBasedTrainingResultReader().read(
                new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), IDENTITY);
    }

    @Test
    void treeNodePredictorFollowsCutValuesToTheLeaf() {
        // x0 <= 1 : 10 + x2;  x0 > 1 and x1 <= 0.5 : 20 + 2 x0;  otherwise 30
        Map map = read("<results><entry><SimpleCluster centrum=\"0\" size=\"3\"/>"
                + "<TreeNode cutIndex=\"0\" cutValue=\"1.0\">"
                + "<LeftNode constant=\"10\" coefficient=\"[(2);1.0]\"/>"
                + "<RightNode cutIndex=\"1\" cutValue=\"0.5\">"
                + "<LeftNode constant=\"20\" coefficient=\"[2.0;(2)]\"/>"
                + "<RightNode constant=\"30\" coefficient=\"[(3)]\"/>"
                + "</RightNode></TreeNode></entry></results>");
        ClusteringPredictor predictor = new ClusteringPredictor(new Predictor[]{
            new TreeNodePredictor(new SinglePredictor<double[]>(new NMRShiftPredictionAlgorithm(), IDENTITY))});
        predictor.setTrainingResults(map);
        // x0 = 1.0 is not above the cut value 1.0, so the left leaf gives 10 + x2 = 10 + 4 = 14.
        assertEquals(14.0, predictor.predict(new double[]{1.0, 9.0, 4.0}), 1e-12);
        // x0 = 3 > 1 and x1 = 0.5 ≤ 0.5, so the leaf gives 20 + 2 × 3 = 26.
        assertEquals(26.0, predictor.predict(new double[]{3.0, 0.5, 4.0}), 1e-12);
        // x1 = 0.6 > 0.5 takes the right leaf, whose value is the constant 30.
        assertEquals(30.0, predictor.predict(new double[]{3.0, 0.6, 4.0}), 1e-12);
    }

    @Test
    void malformedXmlGivesNull() {
        // Unclosed elements make the reader return null instead of throwing.
        assertNull(read("<results><entry>"));
    }
}
