/*
 * Groups objects into one-dimensional clusters and assigns new objects to the nearest one. The
 * building constructor preprocesses the objects and fills up to clusterCntHint clusters from a
 * prototype by distinct values. When minSize is positive, it then sorts the clusters by centrum
 * and folds each undersized one into its closer neighbour. The other constructor wraps existing
 * clusters; classify and getClusterOf scan the final array for the smallest distance.
 */
package beldetia.calculations.nmr.clustering;

import beldetia.calculations.training.Preprocessor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * A class for filling up a "cluster" class, and up to give the result of
 * clustering.
 * 
 */
public class MolClassifier {

	private final Cluster[] clusters;
	private final int minSize;

	public MolClassifier(Cluster[] clusters) {
		this.clusters = clusters;
		// minSize is read only while building, so -1 has no effect here.
		minSize = -1;
	}

	public MolClassifier(List objects, Cluster protoCluster, int clusterCntHint, int minSize, Preprocessor preprocessor) {
		this.minSize = minSize;

		List preProcessedMolList = new ArrayList();
		for (Object obj : objects) {
			preProcessedMolList.add((preprocessor == null ? obj : preprocessor.preprocess(obj)));
		}

		clusters = buildClusters(preProcessedMolList, protoCluster, clusterCntHint);
	}

	private Cluster[] buildClusters(List objects, Cluster protoCluster, int clusterCntHint) {
		Cluster[] result = assignToClusters(clusterCntHint, objects, protoCluster);
		if (result != null) {
			System.out.println("Simple clusters created");
		}
		// A minSize of 0 or below keeps every cluster, including ones left empty.
		if (minSize > 0) {
			result = fuseSmallClusters(result);
		}
		return result;
	}

	private List toSortedList(Cluster[] result) {
		List list = new ArrayList();
		for (int i = 0; i < result.length; i++) {
			list.add(result[i]);
		}
		// Sorting ascending by centrum makes list neighbours the candidates for fusion.
		Collections.sort(list);
		return list;
	}

	private Cluster[] fuseSmallClusters(Cluster[] result) {
		List list = toSortedList(result);

		// The index moves on only past clusters that meet minSize, so after a removal the same
		// index is checked again. Take sizes 1, 5, 2 with centrums 10, 11, 20 and minSize 3: the
		// first cluster merges forward (size 6, centrum about 10.83), which then passes. The last
		// cluster has no next, so it merges back and leaves one cluster of size 8.
		for (int i = 0; i < list.size();) {
			if (list.size() <= 1) {
				break;
			}
			if (((Cluster) list.get(i)).getSize() >= minSize) {
				System.out.println("Cluster " + i + " size: " + ((Cluster) list.get(i)).getSize() + ". Centrum : " + ((AbstractCluster) list.get(i)).centrum);
				i++;
				continue;
			}
			Cluster cluster = (Cluster) list.get(i);
			Cluster previous = (i > 0) ? (Cluster) list.get(i - 1) : null;
			Cluster next = (i < list.size() - 1) ? (Cluster) list.get(i + 1) : null;
			
			double dist1 = (i > 0) ? previous.getDistance(cluster) : Double.MAX_VALUE;
			double dist2 = (i < list.size() - 1) ? next.getDistance(cluster) : Double.MAX_VALUE;
			int where = 0;
			// Ties go to the next cluster, as does the first cluster, which has no previous one.
			if (dist1 < dist2) {
				previous.addAll(cluster);
				where = i - 1;
			} else {
				next.addAll(cluster);
				where = i + 1;
			}
			System.out.println("Cluster " + i + " size: " + cluster.getSize() + ". Fused to " + where + ". Centrum : " + ((AbstractCluster) list.get(i)).centrum);
			list.remove(i);
		}

		return (Cluster[]) list.toArray(new Cluster[list.size()]);
	}

	public int getClusterCount() {
		if (clusters == null) {
			return 0;
		} else {
			return clusters.length;
		}
	}

	public int classify(Object mol) {
		if (clusters == null) {
			return -1;
		}
		// Ties keep the lower index; an object converting to NaN makes every comparison false, so
		// it gets index 0.
		double min = clusters[0].getDistance(mol);
		int idx = 0;
		for (int j = 1; j < getClusterCount(); j++) {
			if (clusters[j] != null) {
				double d = clusters[j].getDistance(mol);
				if (min > d) {
					idx = j;
					min = d;
				}
			}
		}
		return idx;
	}

	public Cluster getClusterOf(Object obj) {
		if (clusters == null) {
			return null;
		}
		double min = clusters[0].getDistance(obj);
		Cluster result = clusters[0];
		for (int j = 1; j < getClusterCount(); j++) {
			if (clusters[j] != null) {
				double d = clusters[j].getDistance(obj);
				if (min > d) {
					result = clusters[j];
					min = d;
				}
			}
		}
		return result;
	}

	public Cluster getCluster(int j) {
		return clusters[j];
	}

	private Cluster[] assignToClusters(int clusterCnt, List objects, Cluster protoCluster) {
		Cluster[] tmpClusters = new Cluster[clusterCnt];
		for (int i = 0; i < tmpClusters.length; i++) {
			// Each cluster starts as an empty copy of the prototype; clusterCnt must be at least 1
			// when there are objects, since the nearest-cluster step reads tmpClusters[0].
			tmpClusters[i] = protoCluster.getNewInstance();
		}
		Iterator iter = objects.iterator();
		while (iter.hasNext()) {
			Object obj = iter.next();
			boolean assigned = false;
			boolean noData = false;
			// An object joins the first empty cluster or the first whose value equals its own
			// exactly, so each cluster holds one distinct value while there are no more than
			// clusterCnt of them. Clusters left empty keep size 0 and centrum 0.
			for (int i = 0; i < tmpClusters.length && !assigned && !noData; i++) {
				// A NaN object joins no cluster: the flag ends the search, and if an empty cluster
				// is hit in the same pass, add(Object) leaves that cluster unchanged.
				if (Double.isNaN(tmpClusters[i].convert(obj))) {
					noData = true;
				}
				if (tmpClusters[i].getSize() == 0 || tmpClusters[i].getDistance(obj) == 0) {
					tmpClusters[i].add(obj);
					assigned = true;
				}
			}
			if (!assigned && !noData) {
				// More distinct values than clusterCnt: the object joins the nearest cluster.
				Cluster nearest = tmpClusters[0];
				for (int i = 1; i < tmpClusters.length; i++) {
					if (tmpClusters[i].getDistance(obj) < nearest.getDistance(obj)) {
						nearest = tmpClusters[i];
					}
				}
				nearest.add(obj);
			}
		}
		return tmpClusters;
	}
}
