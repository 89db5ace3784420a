package beldetia.calculations;

import beldetia.struc.Molecule;

/**
 * Stand-in for the toolkit's critical structure error check (outside code).
 * SKELETON: signatures only, bodies to be written.
 */
public class CriticalErrorCalculation {

  public static boolean calculate(Molecule mol) { throw new UnsupportedOperationException(); }
}
