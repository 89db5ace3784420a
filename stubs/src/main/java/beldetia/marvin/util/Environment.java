package beldetia.marvin.util;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for the host's environment helper (outside code): loads class-path resources.
 */
public class Environment {

  /**
   * The resource at this path relative to the class (absolute when it starts with "/").
   *
   * @param required a missing resource throws FileNotFoundException; otherwise null is returned
   */
  public static InputStream getResourceAsStream(Class<?> cls, String path, boolean required) throws IOException {
    InputStream in = cls.getResourceAsStream(path);
    if (in == null && required) {
      throw new FileNotFoundException("Resource not found: " + path);
    }
    return in;
  }
}
