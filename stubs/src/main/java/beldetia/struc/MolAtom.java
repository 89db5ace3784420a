package beldetia.struc;

/**
 * Stand-in for the toolkit's atom (outside code). Identity equals.
 * SKELETON: signatures only, bodies to be written.
 */
public class MolAtom {

  /** Stand-in internal: a new atom of the given atomic number, not yet in a molecule. */
  public MolAtom(int atno) { }

  public int getAtno() { throw new UnsupportedOperationException(); }
  public void setMassno(int massno) { throw new UnsupportedOperationException(); }
  public int getBondCount() { throw new UnsupportedOperationException(); }
  public MolBond getBond(int i) { throw new UnsupportedOperationException(); }
  public MolAtom getLigand(int i) { throw new UnsupportedOperationException(); }
  public MolAtom[] getLigands() { throw new UnsupportedOperationException(); }
  public MolBond getBondTo(MolAtom other) { throw new UnsupportedOperationException(); }
  public int getExplicitHcount() { throw new UnsupportedOperationException(); }
  public int getImplicitHcount() { throw new UnsupportedOperationException(); }
  public int getHybridizationState() { throw new UnsupportedOperationException(); }
  public boolean hasAromaticBond() { throw new UnsupportedOperationException(); }
  public int getValence() { throw new UnsupportedOperationException(); }
  public static int getRow(int atno) { throw new UnsupportedOperationException(); }
  public static double electronegOf(int atno) { throw new UnsupportedOperationException(); }
  public Object getProperty(String key) { throw new UnsupportedOperationException(); }
  public void putProperty(String key, Object value) { throw new UnsupportedOperationException(); }
  public void removeProperty(String key) { throw new UnsupportedOperationException(); }
  public void clearProperties() { throw new UnsupportedOperationException(); }
  public String getSymbol() { throw new UnsupportedOperationException(); }
  public int getCharge() { throw new UnsupportedOperationException(); }
  public boolean isPseudo() { throw new UnsupportedOperationException(); }
  public double getX() { throw new UnsupportedOperationException(); }
  public double getY() { throw new UnsupportedOperationException(); }
  public double getZ() { throw new UnsupportedOperationException(); }

  // stand-in internals, used by the other stand-ins
  public int getMassno() { throw new UnsupportedOperationException(); }
  public void setCharge(int charge) { throw new UnsupportedOperationException(); }
  public void setImplicitHcount(int count) { throw new UnsupportedOperationException(); }
  public void setXYZ(double x, double y, double z) { throw new UnsupportedOperationException(); }
}
