/*
 * Keeps a one-dimensional cluster as a running mean (centrum) of the values its members convert
 * to, plus a member count; subclasses supply convert and getNewInstance. Distances and ordering
 * compare centrums, and addAll merges two clusters weighted by size, which the classifier uses
 * when it builds, sorts and fuses clusters.
 */
package beldetia.calculations.nmr.clustering;

import java.io.Serializable;

public abstract class AbstractCluster implements Cluster, Serializable {

    private static final long serialVersionUID = -4726759361458763405L;
    protected double centrum = 0;
    private int size = 0;

    @Override
    public double getDistance(Object obj) {
        return Math.abs(centrum - convert(obj));
    }

    @Override
    public double getDistance(Cluster cluster) {
        if (cluster instanceof AbstractCluster) {
            return Math.abs(centrum - ((AbstractCluster) cluster).centrum);
        } else {
            // A cluster of any other kind counts as infinitely far, so a nearest-neighbour choice
            // never picks it.
            return Double.MAX_VALUE;
        }
    }

    @Override
    public void add(Object obj) {
        double value = convert(obj);
        // An object without a usable value (NaN) leaves centrum and size as they are.
        if (!Double.isNaN(value)) {
            add(value);
        }
    }

    @Override
    public void add(double value) {
        // Undoes the mean, adds the value and divides by the new count: centrum 10 with size 2
        // plus 16 gives (20 + 16) / 3 = 12.
        centrum *= size;
        centrum += value;
        centrum /= ++size;
    }

    @Override
    public int compareTo(Object obj) {
        return compareTo((Cluster) obj);
    }

    public int compareTo(Cluster cluster) {
        if (cluster instanceof AbstractCluster) {
            // Orders ascending by centrum; a NaN difference gives signum NaN, which casts to 0.
            return (int) Math.signum(centrum - ((AbstractCluster) cluster).centrum);
        } else {
            return 0;
        }
    }

    @Override
    public void addAll(Cluster cluster) {
        if (!(cluster instanceof AbstractCluster)) {
            return;
        }
        AbstractCluster other = (AbstractCluster) cluster;
        centrum *= size;
        centrum += other.centrum * other.size;
        size += other.size;
        // The size check keeps two empty clusters from turning centrum into NaN; merging centrum
        // 10 size 2 with centrum 20 size 3 gives 80 / 5 = 16.
        if (size > 0) {
            centrum /= size;
        }
    }

    public int getSize() {
        return size;
    }

    public double getCentrum() {
        return centrum;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setCentrum(double centrum) {
        this.centrum = centrum;
    }

    @Override
    public String toString() {
        return "Centrum: "+centrum + " Size: "+size;
    }
}
