package beldetia.struc;

import org.openscience.cdk.interfaces.IAtomContainer;

/**
 * Stand-in internals: converts the stand-in molecule model to CDK and back, atom i to atom i.
 * SKELETON: signatures only, bodies to be written.
 */
public class CDKConverter {

  /** A CDK container with the same atoms in the same order (element, mass number, charge,
   * implicit H, coordinates as 2D and 3D points), the same bonds (aromatic flags and Kekule orders). */
  public static IAtomContainer toCDK(MoleculeGraph m) { throw new UnsupportedOperationException(); }

  /** A new stand-in molecule from a CDK container, atom i from atom i. */
  public static Molecule fromCDK(IAtomContainer c) { throw new UnsupportedOperationException(); }
}
