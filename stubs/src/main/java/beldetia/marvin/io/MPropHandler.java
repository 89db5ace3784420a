package beldetia.marvin.io;

import beldetia.struc.MPropertyContainer;

/**
 * Stand-in for the toolkit's property formatter (outside code).
 */
public class MPropHandler {

  /** The property as a string, or null when it is absent. */
  public static String convertToString(MPropertyContainer props, String key) {
    Object v = props == null ? null : props.map.get(key);
    return v == null ? null : v.toString();
  }
}
