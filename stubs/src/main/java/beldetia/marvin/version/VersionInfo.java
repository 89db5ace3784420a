package beldetia.marvin.version;

/**
 * Stand-in for the host's version information (outside code).
 */
public class VersionInfo {

  /** The host's version. */
  public static final String MARVIN_VERSION = "1.0";
}
