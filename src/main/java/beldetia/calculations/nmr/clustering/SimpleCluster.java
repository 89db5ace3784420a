/*
 * Clusters by molecular mass, read from a Molecule or from the molecule of a
 * MoleculeWithFocusAtom; any other object converts to NaN and so is never added.
 */
package beldetia.calculations.nmr.clustering;

import beldetia.calculations.nmr.MoleculeWithFocusAtom;
import beldetia.struc.Molecule;

public class SimpleCluster extends AbstractCluster {

	private static final long serialVersionUID = 3663968742881030356L;

	@Override
	public double convert(Object mol) {
		if (mol instanceof Molecule) {
			return ((Molecule) mol).getMass();
		} else if (mol instanceof MoleculeWithFocusAtom) {
			return ((MoleculeWithFocusAtom)mol).getMolecule().getMass();
		} else {
			return Double.NaN;
		}

	}

	public Cluster getNewInstance(){
		return new SimpleCluster();
	}
}
