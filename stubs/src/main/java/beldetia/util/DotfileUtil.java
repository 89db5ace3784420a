package beldetia.util;

import java.io.File;

/**
 * Stand-in for the toolkit's per-user settings folder helper (outside code): files under
 * ".beldetia" in the user's home directory. Creates nothing.
 */
public class DotfileUtil {

  public static File getDotFile(String path) {
    return new File(new File(System.getProperty("user.home"), ".beldetia"), path);
  }
}
