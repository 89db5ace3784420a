package beldetia.formats;

import beldetia.struc.Molecule;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Stand-in for the toolkit's molecule writer (outside code).
 * SKELETON: signatures only, bodies to be written.
 */
public class MolExporter {

  public MolExporter(String path, String format) throws IOException { }
  public MolExporter(OutputStream out, String fmtOpts) throws IOException { }
  public void write(Molecule m) throws IOException { throw new UnsupportedOperationException(); }
  public void flush() throws IOException { throw new UnsupportedOperationException(); }
  public void close() throws IOException { throw new UnsupportedOperationException(); }
  public void close(int mode) throws IOException { throw new UnsupportedOperationException(); }
  public static String exportToFormat(Molecule m, String fmt) throws IOException { throw new UnsupportedOperationException(); }
}
