package beldetia.license;

/**
 * Stand-in for the host's licence error (outside code); unchecked.
 */
public class LicenseException extends RuntimeException {

  public LicenseException(String message) {
    super(message);
  }
}
