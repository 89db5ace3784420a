package beldetia.struc;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the toolkit's molecule (outside code): a graph that owns its atoms and bonds, with
 * molecule properties (kept in insertion order, written as data fields), S-groups and a reaction flag.
 * Identity equals and hashCode.
 */
public class Molecule extends MoleculeGraph {

  MPropertyContainer props = new MPropertyContainer();
  final List<Sgroup> sgroups = new ArrayList<>();
  boolean reaction;

  public Molecule() { }

  /** Deep copy, same atom and bond order, with atom properties, coordinates, dim, S-groups and
   * the molecule properties. */
  public Molecule cloneMolecule() {
    Molecule m = this instanceof RgMolecule ? new RgMolecule() : new Molecule();
    copyGraphTo(m);
    m.props.map.putAll(props.map);
    return m;
  }

  /** Like {@link #cloneMolecule()}. */
  public Molecule cloneMoleculeWithDocument() {
    return cloneMolecule();
  }

  private void copyGraphTo(Molecule m) {
    for (MolAtom a : atoms) {
      m.add(a.copy());
    }
    for (MolBond b : bonds) {
      MolBond c = new MolBond(m.atoms.get(atoms.indexOf(b.getAtom1())), m.atoms.get(atoms.indexOf(b.getAtom2())), b.getType());
      c.kekule = b.kekule;
      c.query = b.query;
      m.add(c);
    }
    for (Sgroup s : sgroups) {
      m.sgroups.add(new Sgroup(s.getType()));
    }
    m.dim = dim;
    m.reaction = reaction;
  }

  /** Expands abbreviation groups: the atoms are already explicit, so the abbreviations are dropped. */
  public void expandSgroups() {
    sgroups.removeIf(s -> s.getType() == Sgroup.SUPERATOM);
  }

  public boolean isReaction() { return reaction; }
  public int getSgroupCount() { return sgroups.size(); }
  public Sgroup getSgroup(int i) { return sgroups.get(i); }
  public MPropertyContainer properties() { return props; }
  public void setProperty(String key, String value) { props.map.put(key, value); }

  /** Takes the atom over. */
  @Override
  public void add(MolAtom a) {
    atoms.add(a);
  }

  /** Takes the bond over and attaches it to its atoms. */
  @Override
  public void add(MolBond b) {
    bonds.add(b);
    b.getAtom1().bonds.add(b);
    b.getAtom2().bonds.add(b);
  }
}
