package beldetia.calculations.nmr;

/**
 * Coefficients of the upper bound of the 95 % interval of a predicted shift, per atom class.
 * The arrays of the classes predicted with the spherical descriptors are
 * {@link SphericalNMRTrainingModel#DESC_COUNT} + 1 long, those predicted with the detailed
 * descriptors {@link NMRModel#DESC_COUNT} + 1; the last element is the constant term.
 */
public final class ErrorCoefficientUp {

    private static final int SUM_LENGTH = SphericalNMRTrainingModel.DESC_COUNT + 1;
    private static final int DETAILED_LENGTH = NMRModel.DESC_COUNT + 1;

    /** aromatic CH */
    public static double[] a = new double[SUM_LENGTH];
    /** sp2 CH and CH2 */
    public static double[] b = new double[SUM_LENGTH];
    /** sp3 CH2 */
    public static double[] c = new double[SUM_LENGTH];
    /** sp3 CH */
    public static double[] d = new double[DETAILED_LENGTH];
    /** sp C */
    public static double[] e = new double[SUM_LENGTH];
    /** aromatic C without hydrogen */
    public static double[] f = new double[SUM_LENGTH];
    /** sp2 C without hydrogen */
    public static double[] g = new double[DETAILED_LENGTH];
    /** sp3 CH3 and CH4 */
    public static double[] h = new double[SUM_LENGTH];
    /** sp3 C without hydrogen */
    public static double[] i = new double[DETAILED_LENGTH];
    /** H on carbon */
    public static double[] j = new double[SUM_LENGTH];
    /** H on a heteroatom */
    public static double[] k = new double[SUM_LENGTH];

    private ErrorCoefficientUp() {
    }
}
