/*
 * Contract for clusters that reduce objects to one number through convert, grow by objects or
 * whole clusters, and produce empty copies of a prototype through getNewInstance.
 */
package beldetia.calculations.nmr.clustering;

public interface Cluster extends Comparable {

	public abstract double getDistance(Object param);

	public abstract void add(Object param);
	
	public abstract int getSize();
	
	public abstract double convert(Object param);

	public abstract void addAll(Cluster cluster);
	
	public abstract double getDistance(Cluster cluster);
	
	public abstract Cluster getNewInstance();

	public abstract void add(double value);
}
