package beldetia.struc;

/**
 * Stand-in for the toolkit's molecule (outside code).
 * SKELETON: signatures only, bodies to be written.
 */
public class Molecule extends MoleculeGraph {

  public Molecule() { }
  public Molecule cloneMolecule() { throw new UnsupportedOperationException(); }
  public Molecule cloneMoleculeWithDocument() { throw new UnsupportedOperationException(); }
  public void expandSgroups() { throw new UnsupportedOperationException(); }
  public boolean isReaction() { throw new UnsupportedOperationException(); }
  public int getSgroupCount() { throw new UnsupportedOperationException(); }
  public Sgroup getSgroup(int i) { throw new UnsupportedOperationException(); }
  public MPropertyContainer properties() { throw new UnsupportedOperationException(); }
  public void setProperty(String key, String value) { throw new UnsupportedOperationException(); }
}
