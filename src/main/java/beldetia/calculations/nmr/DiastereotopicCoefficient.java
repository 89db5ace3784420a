package beldetia.calculations.nmr;

/**
 * Coefficients of the model of the shift separation of two diastereotopic geminal protons (ppm),
 * predicted with the spherical descriptors of the first proton:
 * {@link SphericalNMRTrainingModel#DESC_COUNT} values followed by the constant term.
 */
public final class DiastereotopicCoefficient {

    public static double[] TRAINING_RESULTS = NMRCoefficient.read("DiastereotopicCoefficient.TRAINING_RESULTS");

    private DiastereotopicCoefficient() {
    }
}
