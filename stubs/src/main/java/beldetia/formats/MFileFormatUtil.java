package beldetia.formats;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the toolkit's file format registry (outside code): the formats that
 * {@link MolImporter} and {@link MolExporter} handle.
 */
public class MFileFormatUtil {

  private static final MFileFormat[] FORMATS = {
    new MFileFormat("mol", "MDL Molfile (*.mol)", "mol"),
    new MFileFormat("sdf", "MDL SDfile (*.sdf)", "sdf"),
    new MFileFormat("smiles", "SMILES (*.smiles)", "smiles"),
    new MFileFormat("mrv", "MRV document (*.mrv)", "mrv")};

  /** The formats of that name or extension. The flags are not used: every format here is read and written. */
  public static MFileFormat[] findFormats(String name, long flags, long mask) {
    List<MFileFormat> l = new ArrayList<>();
    for (MFileFormat f : FORMATS) {
      if (f.getName().equalsIgnoreCase(name) || f.getExtension().equalsIgnoreCase(name)) {
        l.add(f);
      }
    }
    return l.toArray(new MFileFormat[0]);
  }
}
