package beldetia.struc;

import java.util.List;
import javax.vecmath.Point2d;
import javax.vecmath.Point3d;
import org.openscience.cdk.CDKConstants;
import org.openscience.cdk.aromaticity.Kekulization;
import org.openscience.cdk.exception.CDKException;
import org.openscience.cdk.interfaces.IAtom;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.interfaces.IBond;
import org.openscience.cdk.interfaces.IPseudoAtom;
import org.openscience.cdk.isomorphism.matchers.IQueryAtom;
import org.openscience.cdk.isomorphism.matchers.IQueryBond;
import org.openscience.cdk.sgroup.SgroupType;
import org.openscience.cdk.silent.SilentChemObjectBuilder;

/**
 * Part of the stand-in for the toolkit's molecule model (outside code): converts the stand-in
 * molecule model to CDK and back, atom i to atom i, for the other stand-ins.
 */
public class CDKConverter {

  /** Labels that mark query atoms (any atom, heteroatom, atom list). */
  private static final List<String> QUERY_LABELS = List.of("*", "A", "Q", "L", "AH", "QH", "X", "M");

  /** A CDK container with the same atoms in the same order (element, mass number, charge,
   * implicit H, coordinates as 2D and 3D points), the same bonds (aromatic flags and Kekule orders).
   * For a selection only its own atoms and the bonds between them. Aromatic bonds of unknown
   * Kekule order are kekulized by CDK. */
  public static IAtomContainer toCDK(MoleculeGraph m) {
    IAtomContainer c = SilentChemObjectBuilder.getInstance().newAtomContainer();
    for (MolAtom a : m.atoms) {
      IAtom ia;
      if (a.atno > 0 && a.atno < MolAtom.RGROUP) {
        ia = c.getBuilder().newAtom();
        ia.setAtomicNumber(a.atno);
        ia.setSymbol(a.getSymbol());
      } else {
        IPseudoAtom p = c.getBuilder().newInstance(IPseudoAtom.class, a.atno == MolAtom.RGROUP ? "R" + (a.label == null ? "" : a.label) : a.getSymbol());
        p.setAtomicNumber(0);
        ia = p;
      }
      if (a.massno > 0) {
        ia.setMassNumber(a.massno);
      }
      ia.setFormalCharge(a.charge);
      ia.setImplicitHydrogenCount(a.implicitH);
      ia.setPoint2d(new Point2d(a.x, a.y));
      ia.setPoint3d(new Point3d(a.x, a.y, a.z));
      c.addAtom(ia);
    }
    boolean kekulize = false;
    for (MolBond b : m.bonds) {
      int i1 = m.indexOf(b.getAtom1()), i2 = m.indexOf(b.getAtom2());
      if (i1 < 0 || i2 < 0) {
        continue;
      }
      IBond ib = c.getBuilder().newBond();
      ib.setAtoms(new IAtom[] {c.getAtom(i1), c.getAtom(i2)});
      if (b.getType() == MolBond.AROMATIC) {
        ib.setIsAromatic(true);
        c.getAtom(i1).setIsAromatic(true);
        c.getAtom(i2).setIsAromatic(true);
        ib.setOrder(b.kekule > 0 ? order(b.kekule) : IBond.Order.UNSET);
        kekulize |= b.kekule == 0;
      } else {
        ib.setOrder(order(b.calcOrderFromValence()));
        if (b.getType() == MolBond.COORDINATE) {
          ib.setDisplay(IBond.Display.ArrowEnd);
        }
      }
      c.addBond(ib);
    }
    if (kekulize) {
      try {
        Kekulization.kekulize(c);
      } catch (CDKException e) {
        for (IBond ib : c.bonds()) {
          if (ib.getOrder() == IBond.Order.UNSET) {
            ib.setOrder(IBond.Order.SINGLE);
          }
        }
      }
    }
    return c;
  }

  /** A new stand-in molecule from a CDK container, atom i from atom i. Aromatic bonds become
   * type 4 (with their Kekule order), R# atoms atomic number 134 (then the result is an RgMolecule),
   * String-valued container properties molecule properties; dim is 3 if some z is not 0, else 2 if
   * some x or y is not 0, else 0; atoms with a reaction role make a reaction. */
  public static Molecule fromCDK(IAtomContainer c) {
    boolean rgroup = false;
    for (IAtom ia : c.atoms()) {
      rgroup |= isRgroupAtom(ia);
    }
    Molecule m = rgroup ? new RgMolecule() : new Molecule();
    boolean has2d = false, has3d = false;
    for (IAtom ia : c.atoms()) {
      MolAtom a;
      Integer atno = ia.getAtomicNumber();
      if (ia instanceof IPseudoAtom || ia instanceof IQueryAtom || atno == null || atno == 0) {
        String label = ia instanceof IPseudoAtom ? ((IPseudoAtom) ia).getLabel() : ia.getSymbol();
        if (isRgroupAtom(ia)) {
          a = new MolAtom(MolAtom.RGROUP);
          a.label = label.replaceAll("[^0-9]", "");
        } else {
          a = new MolAtom(0);
          a.label = label;
          a.query = ia instanceof IQueryAtom || label == null || QUERY_LABELS.contains(label);
        }
      } else {
        a = new MolAtom(atno);
      }
      if (ia.getMassNumber() != null) {
        a.massno = ia.getMassNumber();
      }
      a.charge = ia.getFormalCharge() == null ? 0 : ia.getFormalCharge();
      a.implicitH = ia.getImplicitHydrogenCount() == null ? 0 : ia.getImplicitHydrogenCount();
      if (ia.getPoint3d() != null) {
        a.setXYZ(ia.getPoint3d().x, ia.getPoint3d().y, ia.getPoint3d().z);
      } else if (ia.getPoint2d() != null) {
        a.setXYZ(ia.getPoint2d().x, ia.getPoint2d().y, 0);
      }
      has3d |= a.z != 0;
      has2d |= a.x != 0 || a.y != 0;
      m.add(a);
      m.reaction |= ia.getProperty(CDKConstants.REACTION_ROLE) != null;
    }
    for (IBond ib : c.bonds()) {
      int order = ib.getOrder() == null || ib.getOrder() == IBond.Order.UNSET ? 0 : ib.getOrder().numeric();
      int type;
      if (ib.isAromatic()) {
        type = MolBond.AROMATIC;
      } else if (ib.getDisplay() == IBond.Display.ArrowEnd || ib.getDisplay() == IBond.Display.ArrowBeg) {
        type = MolBond.COORDINATE;
      } else {
        type = order == 0 ? MolBond.SINGLE : order;
      }
      MolBond b = new MolBond(m.atoms.get(c.indexOf(ib.getBegin())), m.atoms.get(c.indexOf(ib.getEnd())), type);
      b.kekule = type == MolBond.AROMATIC ? order : 0;
      b.query = ib instanceof IQueryBond;
      m.add(b);
    }
    m.dim = has3d ? 3 : has2d ? 2 : 0;
    List<org.openscience.cdk.sgroup.Sgroup> sgroups = c.getProperty(CDKConstants.CTAB_SGROUPS);
    if (sgroups != null) {
      for (org.openscience.cdk.sgroup.Sgroup s : sgroups) {
        SgroupType t = s.getType();
        m.sgroups.add(new Sgroup(t == SgroupType.CtabStructureRepeatUnit ? Sgroup.SRU
            : t == SgroupType.CtabAbbreviation ? Sgroup.SUPERATOM
            : t == SgroupType.ExtMulticenter ? Sgroup.MULTICENTER : Sgroup.OTHER));
      }
    }
    for (java.util.Map.Entry<Object, Object> e : c.getProperties().entrySet()) {
      if (e.getKey() instanceof String && e.getValue() instanceof String && !((String) e.getKey()).startsWith("cdk:")) {
        m.props.map.put((String) e.getKey(), e.getValue());
      }
    }
    return m;
  }

  private static IBond.Order order(int n) {
    return n == 3 ? IBond.Order.TRIPLE : n == 2 ? IBond.Order.DOUBLE : IBond.Order.SINGLE;
  }

  private static boolean isRgroupAtom(IAtom ia) {
    return ia instanceof IPseudoAtom && ((IPseudoAtom) ia).getLabel() != null
        && ((IPseudoAtom) ia).getLabel().matches("R#?[0-9]*") && !"R".equals(((IPseudoAtom) ia).getLabel());
  }
}
