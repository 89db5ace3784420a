package beldetia.calculations.nmr;

/**
 * Coefficients of the upper bound of the 95 % interval of a predicted shift, per atom class.
 * The arrays of the classes predicted with the spherical descriptors are
 * {@link SphericalNMRTrainingModel#DESC_COUNT} + 1 long, those predicted with the detailed
 * descriptors {@link NMRModel#DESC_COUNT} + 1; the last element is the constant term.
 */
public final class ErrorCoefficientUp {

    /** aromatic CH */
    public static double[] a = NMRCoefficient.read("ErrorCoefficientUp.a");
    /** sp2 CH and CH2 */
    public static double[] b = NMRCoefficient.read("ErrorCoefficientUp.b");
    /** sp3 CH2 */
    public static double[] c = NMRCoefficient.read("ErrorCoefficientUp.c");
    /** sp3 CH */
    public static double[] d = NMRCoefficient.read("ErrorCoefficientUp.d");
    /** sp C */
    public static double[] e = NMRCoefficient.read("ErrorCoefficientUp.e");
    /** aromatic C without hydrogen */
    public static double[] f = NMRCoefficient.read("ErrorCoefficientUp.f");
    /** sp2 C without hydrogen */
    public static double[] g = NMRCoefficient.read("ErrorCoefficientUp.g");
    /** sp3 CH3 and CH4 */
    public static double[] h = NMRCoefficient.read("ErrorCoefficientUp.h");
    /** sp3 C without hydrogen */
    public static double[] i = NMRCoefficient.read("ErrorCoefficientUp.i");
    /** H on carbon */
    public static double[] j = NMRCoefficient.read("ErrorCoefficientUp.j");
    /** H on a heteroatom */
    public static double[] k = NMRCoefficient.read("ErrorCoefficientUp.k");

    private ErrorCoefficientUp() {
    }
}
