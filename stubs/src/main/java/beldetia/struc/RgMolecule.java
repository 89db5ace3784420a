package beldetia.struc;

/**
 * Stand-in for the toolkit's R-group query molecule (outside code).
 * SKELETON: signatures only, bodies to be written.
 */
public class RgMolecule extends Molecule {

  public int getRgroupCount() { throw new UnsupportedOperationException(); }
}
