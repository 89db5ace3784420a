package beldetia.formats;

/**
 * Stand-in for the toolkit's file format descriptor (outside code).
 * SKELETON: to be written (name, description, extension).
 */
public class MFileFormat {
}
