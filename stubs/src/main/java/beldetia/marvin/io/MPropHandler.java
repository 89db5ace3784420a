package beldetia.marvin.io;

import beldetia.struc.MPropertyContainer;

/**
 * Stand-in for the toolkit's property formatter (outside code).
 * SKELETON: signatures only, bodies to be written.
 */
public class MPropHandler {

  public static String convertToString(MPropertyContainer props, String key) { throw new UnsupportedOperationException(); }
}
