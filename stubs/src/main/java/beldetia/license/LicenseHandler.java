package beldetia.license;

/**
 * Stand-in for the host's licence server client (outside code). There is no licence server
 * here, so it always refuses: no product is licensed and every check throws.
 */
public class LicenseHandler {

  private static final LicenseHandler INSTANCE = new LicenseHandler();

  private LicenseHandler() {
  }

  public static LicenseHandler getInstance() {
    return INSTANCE;
  }

  public boolean isLicensed(String product, String env) {
    return false;
  }

  public void checkLicense(String product, String env) throws LicenseException {
    throw new LicenseException("No valid license found for " + product + ".");
  }
}
