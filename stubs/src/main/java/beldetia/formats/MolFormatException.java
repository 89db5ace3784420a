package beldetia.formats;

import java.io.IOException;

/**
 * Stand-in for the toolkit's molecule parse error (outside code).
 */
public class MolFormatException extends IOException {

  public MolFormatException(String message) {
    super(message);
  }
}
