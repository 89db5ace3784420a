package beldetia.edu.stanford.ejalbert;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

/**
 * Stand-in for the browser launcher library (outside code): opens a URL in the desktop browser.
 */
public class BrowserLauncher {

  /** Opens the URL in the system browser; IOException when there is none or the URL is bad. */
  public static void openURL(String url) throws IOException {
    if (!Desktop.isDesktopSupported() || !Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
      throw new IOException("No desktop browser to open " + url);
    }
    try {
      Desktop.getDesktop().browse(new URI(url));
    } catch (URISyntaxException e) {
      throw new IOException("Bad URL: " + url, e);
    }
  }
}
