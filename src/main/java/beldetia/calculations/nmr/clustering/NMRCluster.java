/*
 * Clusters atoms by NMR atom type: convert reads the focus atom and maps it to a fixed NMRType
 * number, so clusters group atoms of equal or numerically close type.
 */
package beldetia.calculations.nmr.clustering;

import beldetia.calculations.nmr.MoleculeWithFocusAtom;
import beldetia.struc.MolAtom;

public class NMRCluster extends AbstractCluster {

	private static final long serialVersionUID = -3965833458525728984L;
	/**
	 * Matches the nine C13 types in NMRType, as H_CLUSTER_COUNT matches the two H1 types.
	 */
	public static final int C_CLUSTER_COUNT = 9;
	public static final int H_CLUSTER_COUNT = 2;

	public Cluster getNewInstance(){
		return new NMRCluster();
	}
	
	public double convert(MoleculeWithFocusAtom focusAtom) {
		// Hybridization is recalculated before getHybridizationState is read below.
		focusAtom.getMolecule().calcHybridization();
		MolAtom atom;
		try {
			atom = focusAtom.getMolecule().getAtom(focusAtom.getAtomIndex());
		} catch (ArrayIndexOutOfBoundsException e) {
			// An index outside the molecule yields NaN, which clustering skips; an atom fitting no
			// branch below yields Double.MAX_VALUE from INVALID_DATA and is still clustered.
			return Double.NaN;
		}
		int atno = atom.getAtno();
		NMRType result = NMRType.INVALID_DATA;

		if (atno == 6) {
			int hCount = atom.getExplicitHcount() + atom.getImplicitHcount();
			if (atom.hasAromaticBond()) {
				if (hCount == 0) {
					result = NMRType.C13_AROMATIC_C;
				} else {
					result = NMRType.C13_AROMATIC_CH;
				}
			} else {
				switch (atom.getHybridizationState()) {
					case 2:
						result = NMRType.C13_SP;
						break;
					case 3:
						if (hCount == 0)
							result = NMRType.C13_SP2_C;
						else {
							result = NMRType.C13_SP2_CH_CH2;
						}
						break;
					case 4:
						if (hCount == 0) {
							result = NMRType.C13_SP3_C;
						} else if (hCount == 1)
							result = NMRType.C13_SP3_CH;
						else if (hCount == 2)
							result = NMRType.C13_SP3_CH2;
						else if (hCount == 3 || hCount == 4)
							result = NMRType.C13_SP3_CH3;
						break;
					default:
						result = NMRType.C13_SP3_CH3;
						break;
				}
			}
		} else {
			// Every non-carbon atom comes here; its type depends only on whether the first ligand
			// is carbon, and an atom without ligands stays INVALID_DATA.
			MolAtom[] ligands = atom.getLigands();
			if (ligands.length > 0) {
				if (ligands[0].getAtno() == 6) {
					result = NMRType.H1_NOHET;					
				} else {
					result = NMRType.H1_HET;
				}
			}
		}		
		return result.getValue();
	}

	@Override
	public double convert(Object mol) {
		return convert((MoleculeWithFocusAtom) mol);
	}
	
	public enum NMRType{
		/**
		 * Values share a tens digit within a family: C13_SP3_CH and C13_SP3_CH3 are 2 apart, while
		 * C13_AROMATIC_CH and C13_SP3_C are 9 apart.
		 */
		C13_AROMATIC_C(10),
		C13_AROMATIC_CH(11),
		C13_SP3_C(20),
		C13_SP3_CH(21),
		C13_SP3_CH2(22),
		C13_SP3_CH3(23),
		C13_SP2_C(30),
		C13_SP2_CH_CH2(31),
		C13_SP(40),
		H1_NOHET(100),
		H1_HET(101),
		INVALID_DATA(Double.MAX_VALUE);
		
		private final double value;
		
		NMRType(double value){
			this.value = value;
		}

		private double getValue() {
			return value;
		}
		
	}
}
