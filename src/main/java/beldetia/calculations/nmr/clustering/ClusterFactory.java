/*
 * Maps a simple class name to a fresh NMRCluster or SimpleCluster; any other name, null included,
 * yields null.
 */
package beldetia.calculations.nmr.clustering;

public class ClusterFactory {

    public static AbstractCluster createCluster(String objectName) {
        if (NMRCluster.class.getSimpleName().equals(objectName)) {
            return new NMRCluster();
        } else if (SimpleCluster.class.getSimpleName().equals(objectName)) {
            return new SimpleCluster();
        } else {
            return null;
        }
    }
}
