package beldetia.util;

import java.io.File;

/**
 * Stand-in for the toolkit's per-user settings folder helper (outside code).
 * SKELETON: signatures only, bodies to be written.
 */
public class DotfileUtil {

  public static File getDotFile(String path) { throw new UnsupportedOperationException(); }
}
