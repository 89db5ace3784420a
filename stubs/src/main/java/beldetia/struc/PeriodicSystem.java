package beldetia.struc;

/**
 * Stand-in for the toolkit's element table (outside code).
 * SKELETON: signatures only, bodies to be written.
 */
public class PeriodicSystem {

  public static double getVanDerWaalsRadius(int atno) { throw new UnsupportedOperationException(); }
  public static int findAtomicNumber(String symbol) { throw new UnsupportedOperationException(); }
}
