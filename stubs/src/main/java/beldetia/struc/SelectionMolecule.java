package beldetia.struc;

/**
 * Stand-in for the toolkit's selection (outside code): a view of some atoms and bonds of a
 * molecule. Adding refers to them and leaves them in their molecule.
 */
public class SelectionMolecule extends MoleculeGraph {

  public SelectionMolecule() { }
}
