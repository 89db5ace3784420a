package beldetia.marvin.plugin;

/**
 * Stand-in for the host's plug-in error (outside code).
 */
public class PluginException extends Exception {

  public PluginException(String message) {
    super(message);
  }
}
