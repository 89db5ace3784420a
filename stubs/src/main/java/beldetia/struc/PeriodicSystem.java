package beldetia.struc;

import java.util.HashMap;
import java.util.Map;
import org.openscience.cdk.config.Elements;

/**
 * Stand-in for the toolkit's element table (outside code). Element data from CDK's Elements;
 * allowed valences from a small table of the main-group elements.
 */
public class PeriodicSystem {

  /** Allowed valences of the neutral main-group elements. */
  private static final Map<Integer, int[]> VALENCES = new HashMap<>();

  static {
    int[][] table = {
      {1, 1}, {2, 0}, {3, 1}, {4, 2}, {5, 3}, {6, 4}, {7, 3}, {8, 2}, {9, 1}, {10, 0},
      {11, 1}, {12, 2}, {13, 3}, {14, 4}, {15, 3, 5}, {16, 2, 4, 6}, {17, 1, 3, 5, 7}, {18, 0},
      {19, 1}, {20, 2}, {31, 3}, {32, 4}, {33, 3, 5}, {34, 2, 4, 6}, {35, 1, 3, 5, 7}, {36, 0},
      {37, 1}, {38, 2}, {49, 3}, {50, 2, 4}, {51, 3, 5}, {52, 2, 4, 6}, {53, 1, 3, 5, 7}, {54, 0},
      {55, 1}, {56, 2}};
    for (int[] row : table) {
      VALENCES.put(row[0], java.util.Arrays.copyOfRange(row, 1, row.length));
    }
  }

  /** Van der Waals radius in Angstrom (2.0 where CDK has none). */
  public static double getVanDerWaalsRadius(int atno) {
    Double r = Elements.ofNumber(atno).vdwRadius();
    return r == null ? 2.0 : r;
  }

  /** Atomic number of an element symbol, 0 if unknown. */
  public static int findAtomicNumber(String symbol) {
    return Elements.ofString(symbol).number();
  }

  /**
   * Stand-in internal: whether an atom of this element and charge may have this valence (sum of
   * bond orders and H). A charged atom is judged as its isoelectronic neighbour in the same
   * period (N+ as C, O- as F); elements outside the table, and charges that leave the
   * main-group part of the period, are not judged.
   */
  public static boolean isValenceAllowed(int atno, int charge, int valence) {
    int eff = atno - charge;
    int[] allowed = VALENCES.get(eff);
    if (atno <= 0 || !VALENCES.containsKey(atno) || allowed == null || MolAtom.getRow(atno) != MolAtom.getRow(eff)) {
      return true;
    }
    for (int v : allowed) {
      if (v == valence) {
        return true;
      }
    }
    return false;
  }
}
