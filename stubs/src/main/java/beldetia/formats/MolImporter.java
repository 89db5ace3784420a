package beldetia.formats;

import beldetia.struc.Molecule;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for the toolkit's molecule reader (outside code).
 * SKELETON: signatures only, bodies to be written.
 */
public class MolImporter {

  public MolImporter(InputStream in) throws IOException { }
  public Molecule read() throws MolFormatException, IOException { throw new UnsupportedOperationException(); }
  public static Molecule importMol(String s) throws MolFormatException { throw new UnsupportedOperationException(); }
}
