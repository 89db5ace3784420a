package beldetia.formats;

/**
 * Stand-in for the toolkit's file format descriptor (outside code): name, description (which
 * names the extension) and extension.
 */
public class MFileFormat {

  private final String name, description, extension;

  MFileFormat(String name, String description, String extension) {
    this.name = name;
    this.description = description;
    this.extension = extension;
  }

  public String getName() { return name; }
  public String getDescription() { return description; }
  /** The file extension without the dot. */
  public String getExtension() { return extension; }
}
