package beldetia.marvin.common.swing.modules;

import beldetia.formats.MFileFormat;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Stand-in for the host's molecule file filter (outside code): a file chooser filter for one
 * molecule file format, accepting directories and files with the format's extension.
 */
public class MolFileFilter extends FileFilter {

  private final MFileFormat format;

  public MolFileFilter(MFileFormat format) {
    this.format = format;
  }

  @Override
  public boolean accept(File f) {
    return f.isDirectory() || f.getName().toLowerCase().endsWith("." + getExtension().toLowerCase());
  }

  /** The format's description, which names its extension, e.g. "MDL SDfile (*.sdf)". */
  @Override
  public String getDescription() {
    return format.getDescription();
  }

  /** The extension without the dot. */
  public String getExtension() {
    return format.getExtension();
  }
}
