package beldetia.calculations.training;

/**
 * Predicts with one prediction algorithm from the descriptors of one training model. The training
 * results are the algorithm's coefficients.
 *
 * @param <T> the type of the objects to predict
 */
public class SinglePredictor<T> implements Predictor<T, double[]> {

    private final PredictionAlgorithm algorithm;
    private final TrainingModel<T> trainingModel;
    private boolean predictOnlyTrainables = false;

    /**
     * @param algorithm the algorithm computing the value from the descriptors
     * @param trainingModel the model giving the descriptors of an object
     */
    public SinglePredictor(PredictionAlgorithm algorithm, TrainingModel<T> trainingModel) {
        this.algorithm = algorithm;
        this.trainingModel = trainingModel;
    }

    @Override
    public void setTrainingResults(double[] trainingResults) {
        algorithm.setCoefficients(trainingResults);
    }

    @Override
    public double predict(T data) {
        // Full-length descriptors, unless only trainable objects are predicted: then an object the
        // model cannot describe gets an empty vector, which the algorithm predicts as NaN.
        return algorithm.predict(trainingModel.getDescriptors(data, !predictOnlyTrainables));
    }

    @Override
    public void setPredictOnlyTrainables(boolean predictOnlyTrainables) {
        this.predictOnlyTrainables = predictOnlyTrainables;
    }

    @Override
    public boolean isPredictOnlyTrainables() {
        return predictOnlyTrainables;
    }
}
