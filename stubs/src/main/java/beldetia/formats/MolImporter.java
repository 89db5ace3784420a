package beldetia.formats;

import beldetia.struc.CDKConverter;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.PeriodicSystem;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import org.openscience.cdk.aromaticity.Kekulization;
import org.openscience.cdk.exception.CDKException;
import org.openscience.cdk.interfaces.IAtom;
import org.openscience.cdk.interfaces.IBond;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.io.MDLV2000Reader;
import org.openscience.cdk.io.MDLV3000Reader;
import org.openscience.cdk.silent.SilentChemObjectBuilder;
import org.openscience.cdk.smiles.SmilesParser;
import org.openscience.cdk.tools.manipulator.ReactionManipulator;

/**
 * Stand-in for the toolkit's molecule reader (outside code). Reads SMILES (one per line), MDL
 * molfiles and SD files (data fields become molecule properties) and MRV documents; the format
 * is told from the content. Parsing is handed to CDK, MRV to {@link MrvReader}.
 */
public class MolImporter {

  private final List<String> records = new ArrayList<>();
  private final List<Molecule> mrv;
  private int next;

  public MolImporter(InputStream in) throws IOException {
    if (in == null) {
      throw new IOException("no input stream");
    }
    String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
    if (text.trim().startsWith("<")) {
      mrv = MrvReader.read(text);
    } else {
      mrv = null;
      if (isCtab(text)) {
        for (String r : text.split("(?m)^\\$\\$\\$\\$[^\\n]*\\n?")) {
          if (!r.trim().isEmpty()) {
            records.add(r);
          }
        }
      } else {
        for (String line : text.split("\\r?\\n")) {
          if (!line.trim().isEmpty()) {
            records.add(line.trim());
          }
        }
      }
    }
  }

  /** The next molecule with its properties, or null at the end of the input. */
  public Molecule read() throws MolFormatException, IOException {
    if (mrv != null) {
      return next < mrv.size() ? mrv.get(next++) : null;
    }
    return next < records.size() ? importMol(records.get(next++)) : null;
  }

  /** One molecule from a string: a molfile or SD record, an MRV document or a SMILES string. */
  public static Molecule importMol(String s) throws MolFormatException {
    if (s.trim().startsWith("<")) {
      List<Molecule> l = MrvReader.read(s);
      if (l.isEmpty()) {
        throw new MolFormatException("no molecule in the document");
      }
      return l.get(0);
    }
    try {
      return isCtab(s) ? readCtab(s) : readSmiles(s.trim());
    } catch (RuntimeException e) {
      throw new MolFormatException(e.toString());
    }
  }

  private static boolean isCtab(String s) {
    return s.contains("M  END") || s.contains("V2000") || s.contains("V3000");
  }

  private static Molecule readSmiles(String s) throws MolFormatException {
    SmilesParser sp = new SmilesParser(SilentChemObjectBuilder.getInstance());
    try {
      if (s.split("\\s+")[0].contains(">")) {
        return CDKConverter.fromCDK(ReactionManipulator.toMolecule(sp.parseReactionSmiles(s)));
      }
      return CDKConverter.fromCDK(sp.parseSmiles(s));
    } catch (CDKException e) {
      throw new MolFormatException(e.getMessage());
    }
  }

  /** A molfile, with the data fields of an SD record. Coordinate bonds (V2000 type 9), which CDK
   * does not read, are taken out of the bond block and added afterwards. */
  private static Molecule readCtab(String s) throws MolFormatException {
    String[] lines = s.replace("\r", "").split("\n", -1);
    int end = 0;
    while (end < lines.length && !lines[end].startsWith("M  END")) {
      end++;
    }
    if (end == lines.length) {
      throw new MolFormatException("no M  END line");
    }
    StringBuilder ctab = new StringBuilder();
    List<int[]> coordinate = new ArrayList<>();
    boolean v3000 = s.contains("V3000");
    int nAtoms = 0, nBonds = 0, countsLine = 3;
    if (!v3000 && lines.length > countsLine && lines[countsLine].length() >= 6) {
      nAtoms = Integer.parseInt(lines[countsLine].substring(0, 3).trim());
      nBonds = Integer.parseInt(lines[countsLine].substring(3, 6).trim());
    }
    for (int i = 0; i <= end; i++) {
      String line = lines[i];
      if (i > countsLine + nAtoms && i <= countsLine + nAtoms + nBonds && line.length() >= 9
          && line.substring(6, 9).trim().equals("9")) {
        coordinate.add(new int[] {Integer.parseInt(line.substring(0, 3).trim()), Integer.parseInt(line.substring(3, 6).trim())});
        continue;
      }
      if (i == countsLine && !v3000 && line.length() >= 6) {
        line = line.substring(0, 3) + String.format("%3d", nBonds - countCoordinate(lines, countsLine, nAtoms, nBonds)) + line.substring(6);
      }
      ctab.append(line).append('\n');
    }
    Molecule m;
    try {
      IAtomContainer c = SilentChemObjectBuilder.getInstance().newAtomContainer();
      c = v3000 ? new MDLV3000Reader(new StringReader(ctab.toString())).read(c)
          : new MDLV2000Reader(new StringReader(ctab.toString())).read(c);
      aromaticBondsToKekule(c);
      m = CDKConverter.fromCDK(c);
    } catch (CDKException e) {
      throw new MolFormatException(e.getMessage());
    }
    for (int[] b : coordinate) {
      m.add(new MolBond(m.getAtom(b[0] - 1), m.getAtom(b[1] - 1), MolBond.COORDINATE));
    }
    for (int i = end + 1; i < lines.length; i++) {
      if (lines[i].startsWith(">") && lines[i].indexOf('<') > 0 && lines[i].indexOf('>', lines[i].indexOf('<')) > 0) {
        String key = lines[i].substring(lines[i].indexOf('<') + 1, lines[i].indexOf('>', lines[i].indexOf('<')));
        StringBuilder value = new StringBuilder();
        while (i + 1 < lines.length && !lines[i + 1].isEmpty()) {
          value.append(value.length() > 0 ? "\n" : "").append(lines[++i]);
        }
        m.setProperty(key, value.toString());
      }
    }
    return m;
  }

  /** Bond type 4 comes without an order: the implicit H counts of its atoms follow the lowest
   * allowed valence (an aromatic bond counting 1.5), then CDK assigns the Kekule orders. */
  private static void aromaticBondsToKekule(IAtomContainer c) {
    boolean unset = false;
    for (IAtom a : c.atoms()) {
      int sum = 0, arom = 0;
      for (IBond b : c.getConnectedBondsList(a)) {
        if (b.getOrder() == null || b.getOrder() == IBond.Order.UNSET) {
          arom += b.isAromatic() ? 1 : 0;
        } else {
          sum += b.getOrder().numeric();
        }
      }
      if (arom > 0 && a.getAtomicNumber() != null) {
        unset = true;
        int v = sum + arom * 3 / 2;
        int charge = a.getFormalCharge() == null ? 0 : a.getFormalCharge();
        while (v < 8 && !PeriodicSystem.isValenceAllowed(a.getAtomicNumber(), charge, v)) {
          v++;
        }
        a.setImplicitHydrogenCount(v < 8 ? v - sum - arom * 3 / 2 : 0);
      }
    }
    if (unset) {
      try {
        Kekulization.kekulize(c);
      } catch (CDKException e) {
        // left without Kekule orders: the valence checks report it
      }
    }
  }

  private static int countCoordinate(String[] lines, int countsLine, int nAtoms, int nBonds) {
    int n = 0;
    for (int i = countsLine + nAtoms + 1; i <= countsLine + nAtoms + nBonds && i < lines.length; i++) {
      if (lines[i].length() >= 9 && lines[i].substring(6, 9).trim().equals("9")) {
        n++;
      }
    }
    return n;
  }
}
