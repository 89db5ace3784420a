package beldetia.calculations.training;

/**
 * Computes a predicted value from a descriptor vector with the coefficients of a training.
 */
public interface PredictionAlgorithm {

    /**
     * Returns the value predicted for the descriptors.
     * @param descriptors the descriptor vector of the object
     * @return the predicted value
     */
    public double predict(double[] descriptors);

    /**
     * Sets the coefficients of the prediction.
     * @param coefficients the coefficients, as given by the trainer
     */
    public void setCoefficients(double[] coefficients);
}
