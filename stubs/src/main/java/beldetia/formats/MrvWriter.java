package beldetia.formats;

import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import java.io.IOException;
import java.io.Writer;
import java.util.Map;

/**
 * Part of the stand-in for the toolkit's molecule writer (outside code): writes one molecule as
 * an MRV (XML) structure, read back by {@link MrvReader}.
 */
class MrvWriter {

  static void write(Molecule m, Writer w, int id) throws IOException {
    // The output starts at MChemicalStruct, without the XML declaration and the enclosing cml and
    // MDocument elements that the toolkit's MRV writer puts around it; this stub's reader finds
    // molecule elements at any depth, so it still reads this output.
    StringBuilder sb = new StringBuilder("<MChemicalStruct>\n<molecule molID=\"m" + id + "\">\n");
    if (!m.properties().map.isEmpty()) {
      sb.append("<propertyList>\n");
      for (Map.Entry<String, Object> e : m.properties().map.entrySet()) {
        sb.append("<property dictRef=\"").append(esc(e.getKey())).append("\" title=\"").append(esc(e.getKey()))
            .append("\"><scalar>").append(esc(String.valueOf(e.getValue()))).append("</scalar></property>\n");
      }
      sb.append("</propertyList>\n");
    }
    sb.append("<atomArray>\n");
    for (int i = 0; i < m.getAtomCount(); i++) {
      MolAtom a = m.getAtom(i);
      sb.append("<atom id=\"a").append(i + 1).append("\" elementType=\"").append(esc(a.getSymbol())).append('"');
      if (a.getCharge() != 0) {
        sb.append(" formalCharge=\"").append(a.getCharge()).append('"');
      }
      if (a.getMassno() > 0) {
        sb.append(" isotope=\"").append(a.getMassno()).append('"');
      }
      if (MrvReader.implicitH(a) != a.getImplicitHcount()) {
        sb.append(" hydrogenCount=\"").append(a.getImplicitHcount() + a.getExplicitHcount()).append('"');
      }
      if (m.getDim() == 3) {
        sb.append(" x3=\"").append(a.getX()).append("\" y3=\"").append(a.getY()).append("\" z3=\"").append(a.getZ()).append('"');
      } else if (m.getDim() == 2) {
        sb.append(" x2=\"").append(a.getX()).append("\" y2=\"").append(a.getY()).append('"');
      }
      sb.append("/>\n");
    }
    sb.append("</atomArray>\n<bondArray>\n");
    for (int i = 0; i < m.getBondCount(); i++) {
      MolBond b = m.getBond(i);
      int type = b.getType();
      sb.append("<bond id=\"b").append(i + 1).append("\" atomRefs2=\"a").append(m.indexOf(b.getAtom1()) + 1)
          .append(" a").append(m.indexOf(b.getAtom2()) + 1).append("\" order=\"")
          .append(type == MolBond.AROMATIC ? "A" : String.valueOf(b.calcOrderFromValence())).append('"')
          .append(type == MolBond.COORDINATE ? " convention=\"coordinate\"" : "").append("/>\n");
    }
    sb.append("</bondArray>\n</molecule>\n</MChemicalStruct>\n");
    w.write(sb.toString());
  }

  private static String esc(String s) {
    return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
  }
}
