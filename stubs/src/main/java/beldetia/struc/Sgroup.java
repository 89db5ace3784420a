package beldetia.struc;

/**
 * Stand-in for the toolkit's S-group (outside code): only its type, 2 = SRU, 3 = abbreviation
 * (superatom), 14 = multicenter, 0 = any other kind.
 */
public class Sgroup {

  public static final int OTHER = 0, SRU = 2, SUPERATOM = 3, MULTICENTER = 14;

  private final int type;

  Sgroup(int type) {
    this.type = type;
  }

  public int getType() { return type; }
}
