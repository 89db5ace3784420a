package beldetia.calculations.nmr;

import beldetia.calculations.Geometry;
import beldetia.marvin.alignment.DihedralRotator;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * NMRCouplingConstantPredictor predicts 1H-1H, 1H-19F and 13C-19F scalar
 * coupling constants. <br>
 * Vicinal couplings across carbon-carbon bonds are computed from the dihedral
 * angle of the current geometry; for rotatable bonds they are averaged over the
 * three rotamers weighted by their Dreiding energies.<br>
 * 
 */
public class NMRCouplingConstantPredictor {

	private enum CouplingType {
		HH, HF, CF
	}

	/**
	 * Predicts a set of NMR coupling constants in a molecule for the given
	 * nucleus. The predicted couplings are stored in a lower triangular matrix.
	 * 
	 * @param mol
	 *            molecule on which coupling constant prediction is done.
	 * @param nucleus
	 *            the type of NMR, 19F-13C, or 19F-1H
	 * @return the coupling constants in a lower triangular matrix form
	 */
	public double[][] predict(Molecule mol, NMRSpectrum.Nucleus nucleus) {
		double[][] matrix = null;
		if (mol.getAtomCount() > 0) {
			// Row r holds the pairs whose larger atom index is r + 1, with columns 0..r for the
			// smaller index. A pair (a, b) with a > b is therefore stored at matrix[a - 1][b], and
			// n atoms give n - 1 rows.
			matrix = new double[mol.getAtomCount() - 1][];
			for (int i = 0; i < matrix.length; i++) {
				matrix[i] = new double[i + 1];
			}

			// Rotamer rotations move atoms, so they are applied to a clone and the caller's
			// coordinates stay untouched.
			Molecule copy = mol.cloneMolecule();

			// Only 13C spectra get C-F couplings. Every other nucleus gets H-H and vicinal H-F
			// couplings, then the fluorine long-range terms.
			if (nucleus.equals(NMRSpectrum.Nucleus.C13)) {
				addCarbonFluorineCouplings(copy, matrix);
			} else {
				addPairCouplings(copy, matrix, CouplingType.HH);
				addPairCouplings(copy, matrix, CouplingType.HF);
				addFluorineCouplings(copy, matrix);
			}
		} else {
			matrix = new double[0][];
		}
		return matrix;
	}

	private void addPairCouplings(Molecule cm, double[][] matrix, CouplingType type) {
		double angleIncrementRad = Math.toRadians(120);
		int[][] atomPairsToLookFor = null;
		// Both orders are listed because a bond's atom1 and atom2 can come in either order
		// relative to H and F.
		if (type.equals(CouplingType.HF)) {
			atomPairsToLookFor = new int[2][2];
			atomPairsToLookFor[0][0] = 1;
			atomPairsToLookFor[0][1] = 9;
			atomPairsToLookFor[1][0] = 9;
			atomPairsToLookFor[1][1] = 1;
		} else {
			atomPairsToLookFor = new int[1][2];
			atomPairsToLookFor[0][0] = 1;
			atomPairsToLookFor[0][1] = 1;
		}

		MolBond[] bonds = cm.getBondArray();
		int[][] rings = cm.getCSSR();
		Geometry geo = new Geometry();
		geo.setMolecule(cm);
		DihedralRotator dr = new DihedralRotator(cm);
		for (MolBond bond : bonds) {
			MolAtom atom1 = bond.getAtom1();
			MolAtom atom2 = bond.getAtom2();
			int atom1index = cm.indexOf(atom1);
			int atom2index = cm.indexOf(atom2);
			int atom1atno = atom1.getAtno();
			int atom2atno = atom2.getAtno();

			for (int i = 0; i < atomPairsToLookFor.length; i++) {
				List<Integer> connectedHs1 = new ArrayList<>();
				List<Integer> connectedHs2 = new ArrayList<>();
				for (MolAtom ligand : atom1.getLigands()) {
					if (ligand.getAtno() == atomPairsToLookFor[i][0]) {
						connectedHs1.add(cm.indexOf(ligand));
					}
				}
				for (MolAtom ligand : atom2.getLigands()) {
					if (ligand.getAtno() == atomPairsToLookFor[i][1]) {
						connectedHs2.add(cm.indexOf(ligand));
					}
				}

				int couplingCount = connectedHs1.size() * connectedHs2.size();
				// Only C-C bonds with at least one matching atom on each side carry a vicinal
				// coupling.
				if (atom1atno == 6 && atom2atno == 6 && couplingCount > 0) {
					if (isRotatableBond(cm, bond, rings)) {
						double[] energies = new double[3];

						// Dreiding energy of each of the three rotamers; three
						// rotations by 120 degrees lead back to the initial
						// geometry
						for (int k = 0; k < energies.length; k++) {
							// The molecule is set again before each evaluation because the
							// previous rotation moved atoms.
							geo.setMolecule(cm);
							geo.calculateDreidingEnergy();
							energies[k] = geo.dreidingEnergy();
							// The rotation turns about atom1-atom2 by 120 degrees, using the first
							// matching atom on each side as the dihedral reference.
							dr.rotateBy(angleIncrementRad, connectedHs1.get(0), atom1index, atom2index,
									connectedHs2.get(0));
						}
						// Energies are shifted so the lowest rotamer gets weight 1. This keeps
						// exp() from underflowing when absolute energies are large.
						double minEnergy = energies[0];
						for (int k = 1; k < energies.length; k++) {
							if (energies[k] < minEnergy) {
								minEnergy = energies[k];
							}
						}
						for (int k = 0; k < energies.length; k++) {
							energies[k] = energies[k] - minEnergy;
						}

						// the case of numerous near-by H atoms and staggered
						// bonds:
						// JAB_avg = sum_#H(1-n3 hydrogens),#H(3-n5 hydrogens)[ ... ] / (n1*n2)
						double sum = 0;
						double[][] average = new double[connectedHs1.size()][connectedHs2.size()];
						for (int step = 0; step < 3; step++) {

							geo.setMolecule(cm);
							// Boltzmann weight of the rotamer
							double weight = Math.exp(-4184.0 * energies[step] / 2494.2);
							sum += weight;
							for (int j = 0; j < average.length; j++) {
								for (int k = 0; k < average[j].length; k++) {
									average[j][k] += weight * computeDihedralCoupling(cm, connectedHs1.get(j),
											connectedHs2.get(k), type);
								}
							}
							// This loop also makes three 120-degree turns, so the geometry is back
							// at its start for the next bond.
							dr.rotateBy(angleIncrementRad, connectedHs1.get(0), atom1index, atom2index, connectedHs2.get(0));
						}
						// calculate final value
						double numerator = 0;
						for (int j = 0; j < average.length; j++) {
							for (int k = 0; k < average[j].length; k++) {
								average[j][k] = average[j][k] / sum;
								numerator += average[j][k];
							}
						}
						// All pairs across the bond get the same mean value. For CH3-CH2 that is
						// the sum of the six weighted couplings divided by 3 * 2 = 6.
						double finalCouplingConstant = numerator / couplingCount;

						for (int j = 0; j < connectedHs1.size(); j++) {
							for (int k = 0; k < connectedHs2.size(); k++) {
								// The larger index picks the row, and equal indices are skipped
								// because the matrix has no diagonal.
								if (connectedHs1.get(j) < connectedHs2.get(k)) {
									matrix[connectedHs2.get(k) - 1][connectedHs1.get(j)] = finalCouplingConstant;
								} else if (connectedHs1.get(j) > connectedHs2.get(k)) {
									matrix[connectedHs1.get(j) - 1][connectedHs2.get(k)] = finalCouplingConstant;
								}
							}
						}
					} else {
						// bond not rotatable: coupling from the current geometry
						for (int j = 0; j < connectedHs1.size(); j++) {
							for (int k = 0; k < connectedHs2.size(); k++) {
								double finalCouplingConstant = computeDihedralCoupling(cm, connectedHs1.get(j),
										connectedHs2.get(k), type);
								if (connectedHs1.get(j) < connectedHs2.get(k)) {
									matrix[connectedHs2.get(k) - 1][connectedHs1.get(j)] = finalCouplingConstant;
								} else if (connectedHs1.get(j) > connectedHs2.get(k)) {
									matrix[connectedHs1.get(j) - 1][connectedHs2.get(k)] = finalCouplingConstant;
								}

							}
						}
					}

				}
			}
		}
	}

	private void addFluorineCouplings(Molecule cm, double[][] matrix) {

		for (int i = 0; i < cm.getAtomCount(); i++) {
			MolAtom atom = cm.getAtom(i);
			if (atom.getAtno() == 9) {
				// level j holds the hydrogen atoms j + 1 bonds away from the fluorine
				List<ArrayList<Integer>> atomsByLevel = findAtomsByLevel(cm, i, 4, 1);
				for (int j = 0; j < 4; j++) {
					ArrayList<Integer> atomIndices = atomsByLevel.get(j);
					for (int k : atomIndices) {
						double couplingConstant = 0;
						switch (j) {
						case 1:
							couplingConstant = getFourBondCouplingConstant();
							break;
						case 3:
							couplingConstant = getLongRangeCouplingConstant();
							break;
						}
						
						// Levels that fall through the switch keep 0 and write nothing, so only
						// levels 1 and 3 add H-F values.
						if (couplingConstant > 0) {
							if (k < i) {
								matrix[i - 1][k] = couplingConstant;
							} else if (k > i) {
								matrix[k - 1][i] = couplingConstant;
							}
						}
					}
				}
			}
		}

	}

	private void addCarbonFluorineCouplings(Molecule cm, double[][] matrix) {
		for (int i = 0; i < cm.getAtomCount(); i++) {
			MolAtom atom = cm.getAtom(i);
			if (atom.getAtno() == 9) {
				// List[0] = 1JFC, List[1] = 2JFC
				List<ArrayList<Integer>> atomsByLevel = findAtomsByLevel(cm, i, 2, 6);
				for (int j = 0; j < 2; j++) {
					ArrayList<Integer> atomIndices = atomsByLevel.get(j);
					for (int k : atomIndices) {
						double couplingConstant = 0;
						switch (j) {
						case 0:
							couplingConstant = getDirectCouplingConstant();
							break;
						case 1:
							couplingConstant = getGeminalCouplingConstant();
							break;
						}
						
						if (couplingConstant > 0) {
							if (k < i) {
								matrix[i - 1][k] = couplingConstant;
							} else if (k > i) {
								matrix[k - 1][i] = couplingConstant;
							}
						}
					}
				}
			}
		}
	}

	private double getDirectCouplingConstant() {
		return 185;
	}

	private double getGeminalCouplingConstant() {
		return 20;
	}

	private double getFourBondCouplingConstant() {
		return 48;
	}

	// Karplus-type coupling from the dihedral angle, corrected by the
	// electronegativity of the substituents
	private double computeDihedralCoupling(Molecule cm, int index1, int index2, CouplingType type) {
		double couplingConstant = 0;

		MolAtom[] chain = new MolAtom[4];
		chain[0] = cm.getAtom(index1);
		// Each coupled atom is H or F, so its first ligand is taken as the carbon it sits on.
		chain[1] = chain[0].getLigand(0);
		chain[3] = cm.getAtom(index2);
		chain[2] = chain[3].getLigand(0);
		List<Integer> theta = new ArrayList<>();
		List<Double> epsilon = new ArrayList<>();

		// The result is 0 unless both atoms bridging the coupled pair are carbons.
		if ((chain[1].getAtno() != 6) || (chain[2].getAtno() != 6) || chain[1] == null || chain[2] == null) {
			return couplingConstant;
		}
		int atomAindex = cm.indexOf(chain[1]);
		int atomBindex = cm.indexOf(chain[2]);
		collectLigandTerms(cm, index1, index2, theta, epsilon);

		Geometry geo = new Geometry();
		geo.setMolecule(cm);
		double thetaA = geo.angle(index1, atomAindex, atomBindex);
		double thetaB = geo.angle(atomAindex, atomBindex, index2);
		double phi = geo.dihedral(index1, atomAindex, atomBindex, index2);
		double cosphi = Math.cos(Math.toRadians(phi));

		if (type.equals(CouplingType.HF)) {
			// The angle term vanishes when the mean of the two bond angles is 110 degrees.
			couplingConstant = 40.61 * Math.pow(cosphi, 2.0) - 4.22 * cosphi + 5.88
					- 3.72 * ((thetaA + thetaB) / 2.0 - 110) * Math.pow(cosphi, 2.0);
			for (int i = 0; i < epsilon.size(); i++) {

				// The theta and epsilon lists are parallel, one entry per substituent. A theta of
				// 0 drops phi from the cosine term.
				couplingConstant += epsilon.get(i) * (-1.27
						- 6.2 * Math.pow(Math.cos(Math.toRadians(theta.get(i) * phi + 0.2 * epsilon.get(i))), 2.0));
			}
		} else if (type.equals(CouplingType.HH)) {
			couplingConstant = (13.86 * Math.pow(cosphi, 2.0) - 0.81 * cosphi);
			for (int i = 0; i < epsilon.size(); i++) {
				couplingConstant += epsilon.get(i) * (0.56
						- 2.32 * Math.pow(Math.cos(Math.toRadians(theta.get(i) * phi + 17.9 * Math.abs(epsilon.get(i)))), 2.0));
			}
		}
		return couplingConstant;
	}

	private double getLongRangeCouplingConstant() {
		return 4;
	}

	private void collectLigandTerms(Molecule cm, int index1, int index2, List<Integer> theta, List<Double> epsilon) {
		MolAtom[] chain = new MolAtom[4];
		chain[0] = cm.getAtom(index1);
		chain[1] = chain[0].getLigand(0);
		chain[3] = cm.getAtom(index2);
		chain[2] = chain[3].getLigand(0);
		// Both this value and each substituent's electronegativity are divided by 10, so epsilon
		// is the substituent's difference from H on one scale.
		double hElen = MolAtom.electronegOf(1) / 10.0;
		int atomAindex = cm.indexOf(chain[1]);
		int atomBindex = cm.indexOf(chain[2]);

		// substituents of the first carbon, other than the coupled atom and
		// the second carbon
		int ligandCount = chain[1].getBondCount();
		// Slot 0 is the central carbon and slot 1 the coupled atom. The remaining getBondCount() -
		// 2 slots take the other substituents, in the order expected by isLeftHanded.
		MolAtom[] atomsOfA = new MolAtom[ligandCount];
		atomsOfA[0] = chain[1];
		atomsOfA[1] = chain[0];
		if (ligandCount > 2) {
			int index = 2;
			for (int i = 0; i < ligandCount; i++) {
				MolAtom ligand = chain[1].getLigand(i);
				int ligandIndex = cm.indexOf(ligand);
				if (ligandIndex != index1 && ligandIndex != atomBindex) {
					atomsOfA[index] = ligand;
					index++;
				}
			}
		}

		for (int i = 2; i < atomsOfA.length; i++) {
			double electronegativityDifference = MolAtom.electronegOf(atomsOfA[i].getAtno()) / 10.0 - hElen;
			epsilon.add(electronegativityDifference);
		}
		// With four ligands there are exactly two substituents, so two opposite signs are added to
		// match the two epsilon entries.
		if (ligandCount == 4) {
			if (isLeftHanded(cm, atomsOfA)) {
				theta.add(1);
				theta.add(-1);
			} else {
				theta.add(-1);
				theta.add(1);
			}
		} else {
			// no orientation sign without four ligands
			for (int i = 2; i < atomsOfA.length; i++) {
				theta.add(0);
			}
		}

		ligandCount = chain[2].getBondCount();
		MolAtom[] atomsOfB = new MolAtom[ligandCount];
		atomsOfB[0] = chain[2];
		atomsOfB[1] = chain[3];
		if (ligandCount > 2) {
			int index = 2;
			for (int i = 0; i < ligandCount; i++) {
				MolAtom ligand = chain[2].getLigand(i);
				int ligandIndex = cm.indexOf(ligand);
				if (ligandIndex != atomAindex && ligandIndex != index2) {
					atomsOfB[index] = ligand;
					index++;
				}
			}
		}
		for (int i = 2; i < atomsOfB.length; i++) {
			double electronegativityDifference = MolAtom.electronegOf(atomsOfB[i].getAtno()) / 10.0 - hElen;
			epsilon.add(electronegativityDifference);
		}
		if (ligandCount == 4) {
			if (isLeftHanded(cm, atomsOfB)) {
				theta.add(1);
				theta.add(-1);
			} else {
				theta.add(-1);
				theta.add(1);
			}
		} else {
			for (int i = 2; i < atomsOfB.length; i++) {
				theta.add(0);
			}
		}
	}

	/**
	 * This is the sign of the triple product of the vectors from atoms[0] to atoms[1..3]. A
	 * coplanar arrangement (0) counts as not left-handed.
	 */
	private boolean isLeftHanded(Molecule cm, MolAtom[] atoms) {
		boolean isLeftHanded = false;
		double[][] vectors = new double[3][3];
		for (int i = 0; i < 3; i++) {
			vectors[i][0] = atoms[i + 1].getX() - atoms[0].getX();
			vectors[i][1] = atoms[i + 1].getY() - atoms[0].getY();
			vectors[i][2] = atoms[i + 1].getZ() - atoms[0].getZ();
		}

		double tripleProduct = vectors[0][0]
				* (vectors[1][1] * vectors[2][2] - vectors[1][2] * vectors[2][1])
				+ vectors[0][1]
						* (vectors[1][2] * vectors[2][0] - vectors[1][0] * vectors[2][2])
				+ vectors[0][2]
						* (vectors[1][0] * vectors[2][1] - vectors[1][1] * vectors[2][0]);
		if (tripleProduct < 0.0) {
			isLeftHanded = true;
		}
		return isLeftHanded;
	}

	/**
	 * BFS traverses molecule to find atoms of a given type on different levels
	 * starting from a root atom.
	 * 
	 * @param mol
	 *            the molecule
	 * @param index
	 *            index of the root atom
	 * @param levels
	 *            number of levels to traverse
	 * @param atnoToLookFor
	 *            atomic number of the atoms to collect
	 * @return the indices of the matching atoms for each level
	 */
	private List<ArrayList<Integer>> findAtomsByLevel(Molecule mol, int index, int levels, int atnoToLookFor) {
		LinkedList<MolAtom> queue = new LinkedList<>();
		queue.add(mol.getAtom(index));
		ArrayList<ArrayList<Integer>> atomsByLevel = new ArrayList<>();
		// The root is not marked visited up front. A neighbour can re-queue it one level later,
		// but it is only collected if its atomic number matches.
		boolean[] visitedAtoms = new boolean[mol.getAtomCount()];
		for (int i = 0; i < levels; i++) {
			int nodeCountAtCurrentDepth = queue.size();
			ArrayList<Integer> matchingAtomsAtL = new ArrayList<>();
			for (int j = 0; j < nodeCountAtCurrentDepth; j++) {
				MolAtom atom = queue.poll();
				for (MolAtom ligand : atom.getLigands()) {
					int ligandIndex = mol.indexOf(ligand);
					if (!visitedAtoms[ligandIndex]) {
						queue.add(ligand);
						visitedAtoms[ligandIndex] = true;
						if (ligand.getAtno() == atnoToLookFor) {
							matchingAtomsAtL.add(mol.indexOf(ligand));
						}
					}
				}
			}
			atomsByLevel.add(matchingAtomsAtL);
		}
		return atomsByLevel;
	}

	/**
	 * Checks if the bond is a single bond whose two atoms are not members of
	 * the same cSSR ring.
	 * 
	 * @param cm
	 *            the molecule
	 * @param mb
	 *            the bond to check
	 * @param rings
	 *            the cSSR rings as atom index arrays
	 * @return true if the bond is rotatable
	 */
	private boolean isRotatableBond(Molecule cm, MolBond mb, int[][] rings) {
		int atom1 = cm.indexOf(mb.getAtom1());
		int atom2 = cm.indexOf(mb.getAtom2());
		// Only single bonds qualify. A bond counts as non-rotatable when both of its atoms lie in
		// the same cSSR ring.
		if (mb.getType() == MolBond.SINGLE) {
			for (int j = 0; j < rings.length; j++) {
				boolean containsAtom1 = false;
				boolean containsAtom2 = false;
				for (int k = 0; k < rings[j].length; k++) {
					if (rings[j][k] == atom1) {
						containsAtom1 = true;
					}
					if (rings[j][k] == atom2) {
						containsAtom2 = true;
					}
				}
				if (containsAtom1 && containsAtom2) {
					return false;
				}
			}

			return true;
		}
		return false;
	}
}
