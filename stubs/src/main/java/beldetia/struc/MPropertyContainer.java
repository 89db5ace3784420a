package beldetia.struc;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the toolkit's molecule property container (outside code): the molecule's
 * properties in insertion order.
 */
public class MPropertyContainer {

  /** Stand-in internal: the properties, read by the readers, writers and MPropHandler. */
  public final Map<String, Object> map = new LinkedHashMap<>();
}
