package beldetia.calculations.nmr;

import beldetia.calculations.training.SinglePredictor;
import beldetia.calculations.training.TrainingModel;

/**
 * The class to predict NMR shifts with additional information about the expected error.
 */
public class NMRShiftPredictor extends SinglePredictor<MoleculeWithFocusAtom>{
    /**
     * Typed reference to the same algorithm given to the superclass, kept so the error fields can
     * be read after each prediction.
     */
    private final NMRShiftPredictionAlgorithm algorithm;
    private double shiftError;
    private NMRCoefficient.ErrorClassification classification;
    /**
     * NMRShiftPredictor uses the specified algorithm for prediction and trainingModel to assign descriptor values.
     * @param algorithm the algorithm which will be used by the predictor
     * @param trainingModel  the model which will be used to assign descriptor values
     */
    protected NMRShiftPredictor(NMRShiftPredictionAlgorithm algorithm, TrainingModel trainingModel) {
        super(algorithm, trainingModel);
        this.algorithm = algorithm;
    }

    @Override
    public double predict(MoleculeWithFocusAtom data) {
        // The error and classification are read only after the prediction, so they match this call
        // and not an earlier one.
        double value = super.predict(data);
        shiftError = algorithm.getShiftError();
        classification = algorithm.getClassification();
        return value;
    }
    /**
     * Returns the expected error of the calculated chemical shift.
     * @return the expected error of the predicted chemical shift
     */
    public double getShiftError() {
        return shiftError;
    }

    /**
     * Returns the classification of the atomic environment by the range of expected error.
     * @return the classification of the atomic environment by the range of expected error
     */
    public NMRCoefficient.ErrorClassification getClassification() {
        return classification;
    }

    /**
     * Sets the coefficients for the calculation of expected error.
     * @param errorCoefficientsLow the coefficients for the calculation of lower limit of the expected error
     * @param errorCoefficientsUp the coefficients for the calculation of upper limit of the expected error
     */
    public void setErrorCoefficients(double[] errorCoefficientsLow, double[] errorCoefficientsUp) {
        // Both arrays are stored without copying. Unless both are non-null, predictions report an
        // error of 0.
        algorithm.setErrorCoefficientsLow(errorCoefficientsLow);
        algorithm.setErrorCoefficientsUp(errorCoefficientsUp);
    }

    /**
     * Sets the boundaries of the error classification
     * position 0: good vs medium,  1: medium vs poor
     * @param errorClass the boundaries of the error classification
     */
    public void setErrorClassification(double[] errorClass) {
        // The array must have at least two elements, read as index 0 and index 1. It is stored by
        // reference.
        algorithm.setErrorClass(errorClass);
    }

}
