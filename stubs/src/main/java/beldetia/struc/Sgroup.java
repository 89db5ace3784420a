package beldetia.struc;

/**
 * Stand-in for the toolkit's S-group (outside code).
 * SKELETON: signatures only, bodies to be written.
 */
public class Sgroup {

  public int getType() { throw new UnsupportedOperationException(); }
}
