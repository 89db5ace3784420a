package beldetia.formats;

/**
 * Stand-in for the toolkit's file format descriptor (outside code).
 * SKELETON: to be written (name, description, extension).
 */
public class MFileFormat {

  public String getName() { throw new UnsupportedOperationException(); }
  public String getDescription() { throw new UnsupportedOperationException(); }
  /** The file extension without the dot. */
  public String getExtension() { throw new UnsupportedOperationException(); }
}
