package beldetia.formats;

import beldetia.marvin.io.MolExportException;
import beldetia.struc.CDKConverter;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import org.openscience.cdk.exception.CDKException;
import org.openscience.cdk.interfaces.IAtom;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.io.MDLV2000Writer;
import org.openscience.cdk.smiles.SmiFlavor;
import org.openscience.cdk.smiles.SmilesGenerator;

/**
 * Stand-in for the toolkit's molecule writer (outside code). Formats: mol, sdf (molecule
 * properties as data fields), smiles and mrv, named as {@code format[:options]}. Options: "a"
 * writes aromatic SMILES (lowercase) instead of the Kekule form; "-Tname1:name2" (smiles)
 * appends those molecule properties as tab-separated columns; other options are ignored.
 * Molfiles always hold the Kekule form, which keeps their H counts unambiguous, and MRV the
 * aromatic bonds as they are. Molfiles are written by CDK's MDLV2000Writer, SMILES by its SmilesGenerator.
 */
public class MolExporter {

  private static final List<String> FORMATS = Arrays.asList("mol", "sdf", "smiles", "mrv");

  private final Writer w;
  private final String format;
  private boolean aromatic;
  private final List<String> columns = new ArrayList<>();
  private int written;

  public MolExporter(String path, String format) throws IOException {
    this(checkFormat(format), new FileOutputStream(path));
  }

  public MolExporter(OutputStream out, String fmtOpts) throws IOException {
    this(fmtOpts, out);
  }

  private MolExporter(String fmtOpts, OutputStream out) throws IOException {
    int colon = fmtOpts.indexOf(':');
    String name = colon < 0 ? fmtOpts : fmtOpts.substring(0, colon);
    format = checkFormat(name);
    w = new OutputStreamWriter(out, StandardCharsets.UTF_8);
    String opts = colon < 0 ? "" : fmtOpts.substring(colon + 1);
    int t = opts.indexOf("-T");
    if (t >= 0) {
      columns.addAll(Arrays.asList(opts.substring(t + 2).split(":")));
      opts = opts.substring(0, t);
    }
    aromatic = opts.contains("a");
  }

  private static String checkFormat(String format) {
    String f = format.toLowerCase().replaceFirst("^\\.", "");
    f = f.equals("smi") ? "smiles" : f;
    int colon = f.indexOf(':');
    if (!FORMATS.contains(colon < 0 ? f : f.substring(0, colon))) {
      throw new IllegalArgumentException("Unknown molecule format: " + format);
    }
    return f;
  }

  /** Appends the molecule, with its properties. */
  public void write(Molecule m) throws IOException {
    if (format.equals("mrv")) {
      if (written == 0) {
        w.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<cml>\n<MDocument>\n");
      }
      MrvWriter.write(m, w, written + 1);
    } else if (format.equals("smiles")) {
      StringBuilder line = new StringBuilder(smiles(m));
      for (String c : columns) {
        Object v = m.properties().map.get(c);
        line.append('\t').append(v == null ? "" : v.toString().replace('\n', ' '));
      }
      w.write(line.append('\n').toString());
    } else {
      w.write(molfile(m));
      if (format.equals("sdf")) {
        for (Map.Entry<String, Object> e : m.properties().map.entrySet()) {
          w.write("> <" + e.getKey() + ">\n" + e.getValue() + "\n\n");
        }
        w.write("$$$$\n");
      }
    }
    written++;
  }

  private String smiles(Molecule m) throws MolExportException {
    IAtomContainer c = CDKConverter.toCDK(m);
    if (!aromatic) {
      clearAromaticity(c);
    }
    try {
      return new SmilesGenerator(SmiFlavor.Isomeric | (aromatic ? SmiFlavor.UseAromaticSymbols : 0)).create(c);
    } catch (CDKException e) {
      throw new MolExportException(e.getMessage());
    }
  }

  private String molfile(Molecule m) throws MolExportException {
    IAtomContainer c = CDKConverter.toCDK(m);
    clearAromaticity(c);
    for (IAtom a : c.atoms()) {
      if (m.getDim() < 3) {
        a.setPoint3d(null);
      }
    }
    StringWriter sw = new StringWriter();
    try (MDLV2000Writer mw = new MDLV2000Writer(sw)) {
      mw.write(c);
    } catch (CDKException | IOException e) {
      throw new MolExportException(e.getMessage());
    }
    // coordinate bonds, which CDK does not write
    String[] lines = sw.toString().split("\n", -1);
    for (int k = 0; k < m.getBondCount(); k++) {
      int type = m.getBond(k).getType();
      int li = 4 + m.getAtomCount() + k;
      if (type == MolBond.COORDINATE && li < lines.length && lines[li].length() >= 9) {
        lines[li] = lines[li].substring(0, 6) + String.format("%3d", type) + lines[li].substring(9);
      }
    }
    return String.join("\n", lines);
  }

  private static void clearAromaticity(IAtomContainer c) {
    for (IAtom a : c.atoms()) {
      a.setIsAromatic(false);
    }
    c.bonds().forEach(b -> b.setIsAromatic(false));
  }

  public void flush() throws IOException {
    w.flush();
  }

  /** Finishes the document and closes the output. */
  public void close() throws IOException {
    close(1);
  }

  /** Finishes the document; mode 2 leaves the underlying stream open (it is flushed), any other mode closes it. */
  public void close(int mode) throws IOException {
    if (format.equals("mrv")) {
      if (written == 0) {
        w.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<cml>\n<MDocument>\n");
      }
      w.write("</MDocument>\n</cml>\n");
    }
    w.flush();
    if (mode != 2) {
      w.close();
    }
  }

  /** The molecule as text in the given format. */
  public static String exportToFormat(Molecule m, String fmt) throws IOException {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    MolExporter e;
    try {
      e = new MolExporter(bytes, fmt);
    } catch (IllegalArgumentException ex) {
      throw new MolExportException(ex.getMessage());
    }
    e.write(m);
    e.close();
    return bytes.toString(StandardCharsets.UTF_8);
  }
}
