package beldetia.calculations.nmr;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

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

    /**
     * The trained values of the holders, written by the training example (README):
     * <code>Holder.field=[v;v;(n);v]</code>, where <code>(n)</code> stands for n zeros.
     */
    private static final Properties VALUES = new Properties();

    static {
        try (InputStream in = NMRCoefficient.class.getResourceAsStream("nmr_coefficients.properties")) {
            VALUES.load(in);
        } catch (IOException ex) {
            throw new ExceptionInInitializerError(ex);
        }
    }

    /**
     * Returns the trained values stored under the given key, e.g. "NMRCoefficient.a".
     */
    static double[] read(String key) {
        String text = VALUES.getProperty(key);
        List<Double> values = new ArrayList<Double>();
        for (String value : text.substring(1, text.length() - 1).split(";")) {
            if (value.startsWith("(")) {
                for (int n = Integer.parseInt(value.substring(1, value.length() - 1)); n > 0; n--) {
                    values.add(0.0);
                }
            } else {
                values.add(Double.valueOf(value));
            }
        }
        double[] result = new double[values.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = values.get(i);
        }
        return result;
    }

    /** aromatic C without hydrogen */
    public static double[] a = read("NMRCoefficient.a");
    /** aromatic CH */
    public static double[] b = read("NMRCoefficient.b");
    /** sp3 C without hydrogen */
    public static double[] c = read("NMRCoefficient.c");
    /** sp3 CH */
    public static double[] d = read("NMRCoefficient.d");
    /** sp3 CH2 */
    public static double[] e = read("NMRCoefficient.e");
    /** sp3 CH3 and CH4 */
    public static double[] f = read("NMRCoefficient.f");
    /** sp2 C without hydrogen */
    public static double[] g = read("NMRCoefficient.g");
    /** sp2 CH and CH2 */
    public static double[] h = read("NMRCoefficient.h");
    /** sp C */
    public static double[] i = read("NMRCoefficient.i");
    /** H on carbon */
    public static double[] l = read("NMRCoefficient.l");
    /** H on a heteroatom */
    public static double[] m = read("NMRCoefficient.m");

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
