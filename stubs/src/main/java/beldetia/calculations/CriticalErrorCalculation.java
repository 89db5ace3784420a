package beldetia.calculations;

import beldetia.struc.CDKConverter;
import beldetia.struc.Molecule;
import beldetia.struc.PeriodicSystem;
import org.openscience.cdk.interfaces.IAtom;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.interfaces.IBond;

/**
 * Stand-in for the toolkit's critical structure error check (outside code): the strict form of
 * the valence check. Aromatic bonds count with their Kekule orders (CDK kekulizes those not yet
 * known); an aromatic system with no Kekule form leaves some atom with a valence that the
 * element's table does not allow.
 */
public class CriticalErrorCalculation {

  /** True if some atom has a valence that is not allowed for its element and charge. */
  public static boolean calculate(Molecule mol) {
    IAtomContainer c = CDKConverter.toCDK(mol);
    for (IAtom a : c.atoms()) {
      int v = a.getImplicitHydrogenCount();
      for (IBond b : c.getConnectedBondsList(a)) {
        if (b.getDisplay() != IBond.Display.ArrowEnd) {
          v += b.getOrder().numeric();
        }
      }
      if (!PeriodicSystem.isValenceAllowed(a.getAtomicNumber(), a.getFormalCharge(), v)) {
        return true;
      }
    }
    return false;
  }
}
