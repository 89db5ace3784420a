package beldetia.calculations.training;

/**
 * Statistics of training results.
 */
public class Stat {

    /**
     * Returns the square of Pearson's correlation coefficient of two equally long series. It is
     * symmetric in its arguments; a constant series gives NaN.
     * @param x the first series
     * @param y the second series
     * @return r<sup>2</sup>
     */
    public static double pearsonR2(double[] x, double[] y) {
        int n = x.length;
        double meanX = 0;
        double meanY = 0;
        for (int i = 0; i < n; i++) {
            meanX += x[i];
            meanY += y[i];
        }
        meanX /= n;
        meanY /= n;
        double sxy = 0;
        double sxx = 0;
        double syy = 0;
        for (int i = 0; i < n; i++) {
            sxy += (x[i] - meanX) * (y[i] - meanY);
            sxx += (x[i] - meanX) * (x[i] - meanX);
            syy += (y[i] - meanY) * (y[i] - meanY);
        }
        return sxy * sxy / (sxx * syy);
    }
}
