package beldetia.calculations.nmr;

import beldetia.calculations.training.PredictionAlgorithm;
import beldetia.marvin.modelling.linalg.JLinAlg;

/**
 * The NMRShiftPredictionAlgorithm class is the default one used by NMRShiftPredictor.
 */
public class NMRShiftPredictionAlgorithm implements PredictionAlgorithm {
    /**
     * Array of coefficients used by the predictor.
     */
    private double[] coefficients;
    /**
     * Array of coefficients used by generating the lower limit of the expected error
     */
    private double[] errorCoefficientsLow;
    /**
     * Array of coefficients used by generating the upper limit of the expected error
     */
    private double[] errorCoefficientsUp;
    /**
     * Expected error of the regression.
     */
    private double shiftError;
    /**
     * Classification of the the atomic environment by the expected error
     */
    private NMRCoefficient.ErrorClassification classification;
    /**
     * position 0: good vs medium, 1: medium vs poor
     */
    private double[] errorClass = new double[2];


    /**
     * Computes a shift from the descriptors and, when both error coefficient arrays are set, an
     * expected error and its classification. An empty descriptor array returns NaN, sets the error
     * to NaN and marks the environment poor. If the error arrays are not both set, the error stays
     * 0 and the classification keeps the value from the previous call.
     */
    public double predict(double[] descriptors) {
        shiftError = 0; //set to default
        if(descriptors.length == 0){
            shiftError = Double.NaN;
            classification = NMRCoefficient.ErrorClassification.poor;
            return Double.NaN;
        }

        // A trailing coefficient beyond the descriptor count is added as a constant term. With
        // equal lengths no constant is added.
        double result = JLinAlg.VDot(coefficients, descriptors) + (coefficients.length > descriptors.length ? coefficients[coefficients.length - 1] : 0);

        if (errorCoefficientsLow != null && errorCoefficientsUp != null) {
            // Unlike the shift itself, both error arrays always add their last element as a
            // constant, whatever their length.
            double lower = JLinAlg.VDot(errorCoefficientsLow, descriptors) + errorCoefficientsLow[errorCoefficientsLow.length - 1];
            double upper = JLinAlg.VDot(errorCoefficientsUp, descriptors) + errorCoefficientsUp[errorCoefficientsUp.length - 1];
            // Half the interval width divided by 1.96. For example, lower 10 and upper 14 give 0.5
            // * 4 / 1.96, about 1.02. The absolute value keeps the result non-negative if the
            // bounds come out swapped.
            shiftError = 0.5 * (Math.abs(upper - lower)) / 1.96;

            // errorClass[0] is the good/medium bound and errorClass[1] the medium/poor bound. A
            // NaN error matches no branch, so the classification is left unchanged.
            if (shiftError < errorClass[0]) {
                //good
                classification = NMRCoefficient.ErrorClassification.good;
            } else if (shiftError >= errorClass[0] && shiftError < errorClass[1]) {
                //medium
                classification = NMRCoefficient.ErrorClassification.medium;
            } else if (shiftError >= errorClass[1]) {
                //poor
                classification = NMRCoefficient.ErrorClassification.poor;
            }
        }
        return result;
    }

    @Override
    public void setCoefficients(double[] coefficients) {
        // Copied, so later changes to the caller's array do not affect predictions. The error
        // arrays and errorClass are kept by reference instead.
        this.coefficients = new double[coefficients.length];
        System.arraycopy(coefficients,
                0,
                this.coefficients,
                0,
                coefficients.length);
    }

    public double[] getCoefficients() {
        return coefficients;
    }

    public float getProgress() {
        // Always -1, as this algorithm reports no progress.
        return -1;
    }

    public double getShiftError() {
        return shiftError;
    }

    public NMRCoefficient.ErrorClassification getClassification() {
        return classification;
    }

    public double[] getErrorCoefficientsLow() {
        return errorCoefficientsLow;
    }

    public void setErrorCoefficientsLow(double[] errorCoefficientsLow) {
        this.errorCoefficientsLow = errorCoefficientsLow;
    }

    public double[] getErrorCoefficientsUp() {
        return errorCoefficientsUp;
    }

    public void setErrorCoefficientsUp(double[] errorCoefficientsUp) {
        this.errorCoefficientsUp = errorCoefficientsUp;
    }

    public double[] getErrorClass() {
        return errorClass;
    }

    public void setErrorClass(double[] errorClass) {
        this.errorClass = errorClass;
    }
}
