package beldetia.formats;

/**
 * Stand-in for the toolkit's file format registry (outside code).
 * SKELETON: signatures only, bodies to be written.
 */
public class MFileFormatUtil {

  public static MFileFormat[] findFormats(String name, long flags, long mask) { throw new UnsupportedOperationException(); }
}
