package beldetia.calculations.nmr;

import beldetia.calculations.hydrogenize.Hydrogenize;
import beldetia.core.calculations.stereo.StereoUtil;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

import java.util.ArrayList;
import java.util.List;

public class DiastereotopicProtonUtility {
    
    
    /**
     * Collects the indices of atoms carrying two hydrogens that become a
     * stereo center when one of those hydrogens is replaced by deuterium.
     * @param mol the molecule
     * @return list of atom indices
     */
    public static List getDiastereotopProtonPairs(Molecule mol) {
        ArrayList atomIndices = new ArrayList();
        for (int i = 0; i < mol.getAtomCount(); i++) {
            // Each candidate atom gets its own fresh clone, so the deuterium label set below never
            // carries over to the next atom and the input molecule is left unchanged.
            Molecule cmol = mol.cloneMolecule();
            Hydrogenize.convertImplicitHToExplicit(cmol);
            cmol.setDim(2);
            
            
            MolAtom maybeCHatom = cmol.getAtom(i);
            // Only atoms with four bonds, two of them to explicit hydrogens, are candidates. All
            // other atoms are skipped.
            if (maybeCHatom.getBondCount() != 4 || maybeCHatom.getExplicitHcount() != 2) continue;
            
            for(MolAtom hydroatom : maybeCHatom.getLigands()) {
                if (hydroatom.getAtno() == 1) {
                    hydroatom.setMassno(2);
                    break;
                }
            }
                        
            // With one of the two hydrogens labelled as deuterium, the atom is kept only when the
            // labelled clone has more than one possible atom-centred stereo center.
            if (StereoUtil.getPossibleAtomCenteredStereoAtoms(cmol).length > 1) {
                atomIndices.add(i);
            }
        }
        return atomIndices;
    }
    
    
    /**
     * Decides if H atom is diastereotopic or not.
     * @param mol molecule containing H
     * @param atomIndex H index (0-based)
     * @return true if the H atom is diastereotopic
     */
    public static boolean isDiastereotopicProton(Molecule mol, int atomIndex) {
        boolean result = false;
        Molecule cmol = mol.cloneMolecule();
        MolAtom h = cmol.getAtom(atomIndex);
        // Rejects non-hydrogen and unbonded atoms before getLigand(0), which needs at least one
        // bond.
        if (h.getAtno() != 1 || h.getBondCount() <= 0) return false;
        
        MolAtom carbon = h.getLigand(0);
        if (carbon.getBondCount() != 4 || carbon.getExplicitHcount() != 2) return false;
        // The label goes on the clone only, so the caller's molecule keeps its isotopes.
        h.setMassno(2);
        
        if (StereoUtil.getPossibleAtomCenteredStereoAtoms(cmol).length > 1) {
            result = true;
        }
        return result;
    }
    
}
