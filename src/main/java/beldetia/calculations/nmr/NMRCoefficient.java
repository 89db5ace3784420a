package beldetia.calculations.nmr;

/**
 * Coefficients of the shift models of the atom classes, and the bounds of the error
 * classification of each class (in ppm: [0] good/medium, [1] medium/poor).
 * The arrays of the classes predicted with the spherical descriptors are
 * {@link SphericalNMRTrainingModel#DESC_COUNT} + 1 long, those predicted with the detailed
 * descriptors {@link NMRModel#DESC_COUNT} + 1; the last element is the constant term.
 */
public final class NMRCoefficient {

    /**
     * Quality of a predicted shift, by its expected error.
     */
    public enum ErrorClassification {
        good, medium, poor
    }

    private static final int SUM_LENGTH = SphericalNMRTrainingModel.DESC_COUNT + 1;
    private static final int DETAILED_LENGTH = NMRModel.DESC_COUNT + 1;

    /** aromatic C without hydrogen */
    public static double[] a = new double[SUM_LENGTH];
    /** aromatic CH */
    public static double[] b = new double[SUM_LENGTH];
    /** sp3 C without hydrogen */
    public static double[] c = new double[DETAILED_LENGTH];
    /** sp3 CH */
    public static double[] d = new double[DETAILED_LENGTH];
    /** sp3 CH2 */
    public static double[] e = new double[SUM_LENGTH];
    /** sp3 CH3 and CH4 */
    public static double[] f = new double[SUM_LENGTH];
    /** sp2 C without hydrogen */
    public static double[] g = new double[DETAILED_LENGTH];
    /** sp2 CH and CH2 */
    public static double[] h = new double[SUM_LENGTH];
    /** sp C */
    public static double[] i = new double[SUM_LENGTH];
    /** H on carbon */
    public static double[] l = new double[SUM_LENGTH];
    /** H on a heteroatom */
    public static double[] m = new double[SUM_LENGTH];

    public static double[] C13_AROMATIC_C_ERROR_CLASS = {2.0, 5.0};
    public static double[] C13_AROMATIC_CH_ERROR_CLASS = {2.0, 5.0};
    public static double[] C13_SP_ERROR_CLASS = {2.0, 5.0};
    public static double[] C13_SP2_C_ERROR_CLASS = {2.0, 5.0};
    public static double[] C13_SP2_CH_CH2_ERROR_CLASS = {2.0, 5.0};
    public static double[] C13_SP3_C_ERROR_CLASS = {2.0, 5.0};
    public static double[] C13_SP3_CH_ERROR_CLASS = {2.0, 5.0};
    public static double[] C13_SP3_CH2_ERROR_CLASS = {2.0, 5.0};
    public static double[] C13_SP3_CH3_ERROR_CLASS = {2.0, 5.0};
    public static double[] H1_NOHET_ERROR_CLASS = {0.2, 0.5};
    public static double[] H1_HET_ERROR_CLASS = {0.2, 0.5};

    private NMRCoefficient() {
    }
}
