package beldetia.calculations.training;

/**
 * Fits the coefficients of a linear model to a descriptor matrix. Each training thread uses its
 * own clone.
 */
public interface FittingAlgorithm extends Cloneable {

    /**
     * Fits <code>values = matrix * b + c</code> in the least squares sense.
     * @param matrix the descriptor rows with their values
     * @return the coefficients <code>b</code>, one per descriptor column, followed by the constant
     * term <code>c</code>; an empty array for a matrix without rows
     */
    public double[] fit(DescriptorMatrix matrix);

    /**
     * @return an independent copy of this algorithm
     */
    public FittingAlgorithm clone();
}
