package beldetia.marvin.io;

import java.io.IOException;

/**
 * Stand-in for the toolkit's molecule export error (outside code).
 */
public class MolExportException extends IOException {

  public MolExportException(String message) {
    super(message);
  }
}
