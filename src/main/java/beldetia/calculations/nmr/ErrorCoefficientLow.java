package beldetia.calculations.nmr;

/**
 * Coefficients of the lower bound of the 95 % interval of a predicted shift, per atom class.
 * The arrays of the classes predicted with the spherical descriptors are
 * {@link SphericalNMRTrainingModel#DESC_COUNT} + 1 long, those predicted with the detailed
 * descriptors {@link NMRModel#DESC_COUNT} + 1; the last element is the constant term.
 */
public final class ErrorCoefficientLow {

    /** aromatic CH */
    public static double[] a = NMRCoefficient.read("ErrorCoefficientLow.a");
    /** sp2 CH and CH2 */
    public static double[] b = NMRCoefficient.read("ErrorCoefficientLow.b");
    /** sp3 CH2 */
    public static double[] c = NMRCoefficient.read("ErrorCoefficientLow.c");
    /** sp3 CH */
    public static double[] d = NMRCoefficient.read("ErrorCoefficientLow.d");
    /** sp C */
    public static double[] e = NMRCoefficient.read("ErrorCoefficientLow.e");
    /** aromatic C without hydrogen */
    public static double[] f = NMRCoefficient.read("ErrorCoefficientLow.f");
    /** sp2 C without hydrogen */
    public static double[] g = NMRCoefficient.read("ErrorCoefficientLow.g");
    /** sp3 CH3 and CH4 */
    public static double[] h = NMRCoefficient.read("ErrorCoefficientLow.h");
    /** sp3 C without hydrogen */
    public static double[] i = NMRCoefficient.read("ErrorCoefficientLow.i");
    /** H on carbon */
    public static double[] j = NMRCoefficient.read("ErrorCoefficientLow.j");
    /** H on a heteroatom */
    public static double[] k = NMRCoefficient.read("ErrorCoefficientLow.k");

    private ErrorCoefficientLow() {
    }
}
