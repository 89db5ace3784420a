package beldetia.license;

/**
 * Stand-in for the host's licensable product interface (outside code).
 */
public interface Licensable {

  boolean isLicensed();

  void setLicenseEnvironment(String env);
}
