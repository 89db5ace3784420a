package beldetia.struc;

/**
 * Stand-in for the toolkit's selection (outside code): a view of some atoms and bonds of a molecule.
 * SKELETON: signatures only, bodies to be written.
 */
public class SelectionMolecule extends MoleculeGraph {

  public SelectionMolecule() { }
}
