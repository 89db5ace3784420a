package beldetia.formats;

import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.PeriodicSystem;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Part of the stand-in for the toolkit's molecule reader (outside code): a small reader of MRV
 * (XML) documents. Every molecule element that is not inside another one gives a molecule:
 * atomArray (atom elements), bondArray (order 1, 2, 3 or A; convention "coordinate") and
 * propertyList (property title with a scalar value). Implicit H counts follow the lowest
 * allowed valence, or a hydrogenCount attribute.
 */
class MrvReader {

  static List<Molecule> read(String xml) throws MolFormatException {
    Document doc;
    try {
      DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
      f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
      doc = f.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
    } catch (Exception e) {
      throw new MolFormatException("MRV: " + e.getMessage());
    }
    List<Molecule> mols = new ArrayList<>();
    NodeList nodes = doc.getElementsByTagName("molecule");
    for (int i = 0; i < nodes.getLength(); i++) {
      Element e = (Element) nodes.item(i);
      if (!hasMoleculeAncestor(e)) {
        mols.add(molecule(e));
      }
    }
    return mols;
  }

  private static boolean hasMoleculeAncestor(Element e) {
    for (Node p = e.getParentNode(); p != null; p = p.getParentNode()) {
      if ("molecule".equals(p.getNodeName())) {
        return true;
      }
    }
    return false;
  }

  private static Molecule molecule(Element me) throws MolFormatException {
    Molecule m = new Molecule();
    Map<String, MolAtom> ids = new HashMap<>();
    List<Integer> hcounts = new ArrayList<>();
    boolean has2d = false, has3d = false;
    for (Element aa : children(me, "atomArray")) {
      List<Map<String, String>> rows = new ArrayList<>();
      // Only atom child elements are read here, so an atomArray that gives its atoms as
      // space-separated attribute lists on itself (atomID, elementType, x2, y2 and so on) yields
      // no atoms in this stub, while the MRV format allows that form and the toolkit's reader
      // takes it.
      for (Element ae : children(aa, "atom")) {
        Map<String, String> row = new HashMap<>();
        for (int j = 0; j < ae.getAttributes().getLength(); j++) {
          row.put(ae.getAttributes().item(j).getNodeName(), ae.getAttributes().item(j).getNodeValue());
        }
        rows.add(row);
      }
      for (Map<String, String> row : rows) {
        String el = row.getOrDefault("elementType", "C");
        int atno = PeriodicSystem.findAtomicNumber(el);
        if (atno == 0 && !el.equals("R")) {
          throw new MolFormatException("MRV: unknown element " + el);
        }
        MolAtom a = new MolAtom(el.equals("R") ? MolAtom.RGROUP : atno);
        a.setCharge(parseInt(row.get("formalCharge"), 0));
        a.setMassno(parseInt(row.get("isotope"), 0));
        if (row.containsKey("x3")) {
          a.setXYZ(parseDouble(row.get("x3")), parseDouble(row.get("y3")), parseDouble(row.get("z3")));
          has3d = true;
        } else if (row.containsKey("x2")) {
          a.setXYZ(parseDouble(row.get("x2")), parseDouble(row.get("y2")), 0);
          has2d = true;
        }
        hcounts.add(parseInt(row.get("hydrogenCount"), -1));
        ids.put(row.get("id"), a);
        m.add(a);
      }
    }
    for (Element ba : children(me, "bondArray")) {
      for (Element be : children(ba, "bond")) {
        String[] refs = be.getAttribute("atomRefs2").trim().split("\\s+");
        MolAtom a1 = ids.get(refs[0]), a2 = refs.length > 1 ? ids.get(refs[1]) : null;
        if (a1 == null || a2 == null) {
          throw new MolFormatException("MRV: bond to an unknown atom");
        }
        String order = be.getAttribute("order");
        int type = order.equalsIgnoreCase("A") ? MolBond.AROMATIC
            : be.getAttribute("convention").contains("coordinate") ? MolBond.COORDINATE : parseInt(order, 1);
        m.add(new MolBond(a1, a2, type));
      }
    }
    for (int i = 0; i < m.getAtomCount(); i++) {
      MolAtom a = m.getAtom(i);
      a.setImplicitHcount(hcounts.get(i) >= 0 ? Math.max(0, hcounts.get(i) - a.getExplicitHcount()) : implicitH(a));
    }
    m.setDim(has3d ? 3 : has2d ? 2 : 0);
    for (Element pl : children(me, "propertyList")) {
      for (Element pe : children(pl, "property")) {
        String key = pe.hasAttribute("title") ? pe.getAttribute("title") : pe.getAttribute("dictRef");
        List<Element> scalars = children(pe, "scalar");
        m.setProperty(key, scalars.isEmpty() ? pe.getTextContent().trim() : scalars.get(0).getTextContent());
      }
    }
    return m;
  }

  /** The lowest allowed valence not below the bond order sum (aromatic bonds 1.5 each), minus that sum. */
  static int implicitH(MolAtom a) {
    int sum = 0, arom = 0;
    for (int i = 0; i < a.getBondCount(); i++) {
      if (a.getBond(i).getType() == MolBond.AROMATIC) {
        arom++;
      } else if (a.getBond(i).getType() != MolBond.COORDINATE) {
        sum += a.getBond(i).calcOrderFromValence();
      }
    }
    sum += arom * 3 / 2;
    for (int v = sum; v <= 8; v++) {
      if (PeriodicSystem.isValenceAllowed(a.getAtno(), a.getCharge(), v)) {
        return v - sum;
      }
    }
    return 0;
  }

  private static List<Element> children(Element e, String name) {
    List<Element> l = new ArrayList<>();
    for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
      if (n instanceof Element && name.equals(n.getNodeName())) {
        l.add((Element) n);
      }
    }
    return l;
  }

  private static int parseInt(String s, int def) {
    try {
      return s == null || s.isEmpty() ? def : Integer.parseInt(s.trim());
    } catch (NumberFormatException e) {
      return def;
    }
  }

  private static double parseDouble(String s) {
    try {
      return s == null ? 0 : Double.parseDouble(s);
    } catch (NumberFormatException e) {
      return 0;
    }
  }
}
