package beldetia.struc;

/**
 * Stand-in for the toolkit's molecule property container (outside code).
 * SKELETON: to be written.
 */
public class MPropertyContainer {
}
