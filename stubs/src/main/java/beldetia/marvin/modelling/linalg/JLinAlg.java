package beldetia.marvin.modelling.linalg;

/**
 * Stand-in for the toolkit's linear algebra helpers (outside code): only the vector dot product.
 */
public class JLinAlg {

  /** Dot product over the first min(a.length, b.length) elements. */
  public static double VDot(double[] a, double[] b) {
    int n = Math.min(a.length, b.length);
    double sum = 0;
    for (int i = 0; i < n; i++) {
      sum += a[i] * b[i];
    }
    return sum;
  }
}
