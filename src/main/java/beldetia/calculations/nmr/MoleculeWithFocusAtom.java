/*
 * Pairs a molecule with the 0-based index of one of its atoms, the input that shift predictors use
 * to know which atom to predict.
 */
package beldetia.calculations.nmr;

import beldetia.struc.Molecule;

public class MoleculeWithFocusAtom{
    private Molecule molecule; //the molecule containing the focus atom
    private int atomIndex; //index of the focus atom (0 based)

    /**
     * Both fields stay mutable, so one instance can be reused by moving it to another atom or
     * molecule.
     */
    public MoleculeWithFocusAtom(Molecule molecule, int atomIndex) {
        this.molecule = molecule;
        this.atomIndex = atomIndex;
    }

    public Molecule getMolecule() {
        return molecule;
    }

    public int getAtomIndex() {
        return atomIndex;
    }

    public void setMolecule(Molecule molecule) {
        this.molecule = molecule;
    }

    public void setAtomIndex(int atomIndex) {
        this.atomIndex = atomIndex;
    }
    
}
