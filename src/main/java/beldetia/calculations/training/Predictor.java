package beldetia.calculations.training;

/**
 * Predicts a value for an object with the results of a training.
 *
 * @param <T> the type of the objects to predict
 * @param <R> the type of the training results
 */
public interface Predictor<T, R> {

    /**
     * Sets the training results the following predictions use.
     * @param trainingResults the results of a training
     */
    public void setTrainingResults(R trainingResults);

    /**
     * Returns the predicted value for the object.
     * @param obj the object to predict
     * @return the predicted value
     */
    public double predict(T obj);

    /**
     * When set, an object the training model cannot describe completely is not predicted: its
     * value is NaN.
     */
    public void setPredictOnlyTrainables(boolean predictOnlyTrainables);

    public boolean isPredictOnlyTrainables();
}
