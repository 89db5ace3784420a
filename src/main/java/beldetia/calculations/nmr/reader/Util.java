package beldetia.calculations.nmr.reader;

import beldetia.calculations.hydrogenize.Hydrogenize;
import beldetia.calculations.nmr.NMRSpectrum;
import beldetia.calculations.nmr.Shift;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

import java.util.ArrayList;
import java.util.List;

/**
 * Static helpers for turning stored 13C spectrum strings into shifts and for adjusting shifts
 * before prediction.
 */
public final class Util{
	
	/**
	 * Extract singleton shifts from the given spectrum. The atom indices should have the correct value (according to the atom order 
	 * in the mol2D format).
	 * <br>e.g.: <br> 89.33623;0.0;36|124.434;0.0;27|149.8;0.0;10|133.8;0.0;26|63.5;0.0;51|
	 * would result shifts: [(36; 89.33623), (27; 124.434), (10; 149.8), (26; 133.8), (51; 63.5)]
	 * @return array containing singleton shifts, the list can be empty.
	 * 
	 */
	public static Shift[] parse13CNMRSpectrum(String ordered_spectrum){
		Shift[] shifts = new Shift[0];
		// A null spectrum gives an empty array rather than an exception.
		if(ordered_spectrum == null) {
			return shifts;			
		}
		//parse shift list
		List<Shift> shiftlist = new ArrayList<Shift>();
		// Entries are split on '|' and fields on ';': field 0 is the shift value and field 2 the
		// atom index. A trailing '|' adds no entry because split drops trailing empty strings.
		String[] str_shifts = ordered_spectrum.split("\\|");
		for( int i = 0; i < str_shifts.length; i++) {
			String[] str_shift = str_shifts[i].split(";");
			shiftlist.add(new Shift(Integer.parseInt(str_shift[2]), Double.parseDouble(str_shift[0])));
		}
		return shiftlist.toArray(new Shift[0]);
	}

	/**
	 * Only H1 changes anything; both mol and the shifts array are modified in place.
	 */
	public static void prepareForPrediction(NMRSpectrum.Nucleus nucleus, Molecule mol, Shift[] shifts) {
		//for 1H NMR we need to add H atoms, and correct the shifts if there is shift on a heavy atom instead of H atom.
		if(NMRSpectrum.Nucleus.H1.equals(nucleus)){
			Hydrogenize.addHAtoms(mol);
			mol.aromatize();

			for ( int i = 0; i < shifts.length; i++){
				if(mol.getAtom(shifts[i].getAtomIndex()).getAtno()==1){
					//ok shift on hydrogen
					continue;
				}else{
					//find ligand H
					MolAtom[] ligands = mol.getAtom(shifts[i].getAtomIndex()).getLigands();
					// If the heavy atom has several hydrogens, the last one in ligand order wins;
					// with none, the shift stays on the heavy atom.
					for(int j = 0; j < ligands.length; j++){
						if(ligands[j].getAtno()==1){
							shifts[i].setAtomIndex(mol.indexOf(ligands[j]));
						}							
					}
				}
			}
		}
	}
}
