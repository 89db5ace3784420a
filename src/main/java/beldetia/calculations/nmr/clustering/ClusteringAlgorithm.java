/*
 * Declares lookup of clusters by index and of the cluster holding an object.
 */
package beldetia.calculations.nmr.clustering;

public interface ClusteringAlgorithm {
	public int getClusterCount();

	public Object getCluster(int idx);

	public Object getClusterOf(Object obj);
}
