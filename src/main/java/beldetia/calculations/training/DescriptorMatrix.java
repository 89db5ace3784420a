package beldetia.calculations.training;

/**
 * The descriptor rows of a training set with their known values. Each training thread fills its
 * own clone.
 */
public interface DescriptorMatrix extends Cloneable {

    /**
     * Appends a row.
     * @param descriptors the descriptor vector of an object
     * @param value the known value of the object
     */
    public void addRow(double[] descriptors, double value);

    /**
     * @return the rows in the order they were added
     */
    public double[][] getMatrix();

    /**
     * @return the values of the rows, in the same order
     */
    public double[] getValues();

    /**
     * @return an independent copy of this matrix, with its rows
     */
    public DescriptorMatrix clone();
}
