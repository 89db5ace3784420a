package beldetia.struc;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the toolkit's R-group query molecule (outside code): a molecule with R-group atoms
 * (atomic number 134), as read from a molfile with R# atoms.
 */
public class RgMolecule extends Molecule {

  /** The number of distinct R-groups its R atoms refer to. */
  public int getRgroupCount() {
    Set<String> ids = new HashSet<>();
    for (MolAtom a : atoms) {
      if (a.atno == MolAtom.RGROUP) {
        ids.add(a.label);
      }
    }
    return ids.size();
  }
}
