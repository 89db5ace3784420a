/*
 * Turns a molecule and one focus atom into a fixed-length numeric vector for a training model.
 * getDescriptors first aromatizes the molecule and sets hybridization. It then ranks the root's
 * direct neighbours with fillEquivalenceRanks, splits heavy atoms into bond-distance shells with
 * getSphereAtoms, and marks the conjugated region with getConjugatedSystem. The nearest shell is
 * written atom by atom through getPairDescriptors. Farther shells are counted by the type codes
 * from getAtomType, in parallel all-atom and conjugated blocks. Ring counts from getCSSR are added
 * last to the same array.
 */
package beldetia.calculations.nmr;

import beldetia.calculations.training.TrainingModel;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.PeriodicSystem;
import beldetia.struc.SelectionMolecule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Stack;

/**
 * getDescriptors returns DESC_COUNT values. Without padding, it instead returns an empty array for
 * an invalid root index or for an untyped heavy atom beyond the first shell.
 */
public class NMRModel implements TrainingModel<MoleculeWithFocusAtom> {

	public NMRModel() {}

	public static final int MAX_SPHERE_COUNT = 6;

	public static final int DETAILED_SPHERE_COUNT = 1;

	public static final int ATOM_TYPE_COUNT = 40;

	public static final int DETAILED_DESC_TYPE_COUNT = 8;

	/**
	 * getDescriptorOffset(1) = 4 * 3^0 * 8 = 32, room for four first-shell atoms with eight pair
	 * values each.
	 */
	public static final int DETAILED_DESC_COUNT =
		getDescriptorOffset(DETAILED_SPHERE_COUNT);

	/**
	 * Each outer block holds the 40 type slots, plus slot 40 for hydrogen counts and slot 41 for
	 * ring counts.
	 */
	public static final int DESC_TYPE_COUNT = ATOM_TYPE_COUNT + 2;

	/**
	 * 32 + 42 * 2 * 6 = 536, that is, twelve 42-wide blocks after the first 32 values.
	 */
	public static final int DESC_COUNT =
		DETAILED_DESC_COUNT + DESC_TYPE_COUNT * 2 * MAX_SPHERE_COUNT;

	/**
	 * Anything with an atomic number above HYDROGEN_ATNO is treated as a heavy atom throughout.
	 */
	private static final int HYDROGEN_ATNO = 1;
	private static final int BORON_ATNO = 5;
	private static final int CARBON_ATNO = 6;
	private static final int NITROGEN_ATNO = 7;
	private static final int OXYGEN_ATNO = 8;
	private static final int FLUORINE_ATNO = 9;
	private static final int SILICON_ATNO = 14;
	private static final int PHOSPHORUS_ATNO = 15;
	private static final int SULFUR_ATNO = 16;
	private static final int CHLORINE_ATNO = 17;
	private static final int GERMANIUM_ATNO = 32;
	private static final int ARSENIC_ATNO = 33;
	private static final int SELENIUM_ATNO = 34;
	private static final int BROMINE_ATNO = 35;
	private static final int TIN_ATNO = 50;
	private static final int TELLURIUM_ATNO = 52;
	private static final int IODINE_ATNO = 53;
 
	@Override
	public double[] getDescriptors(MoleculeWithFocusAtom mfa, boolean paddeddata) {
		Molecule mol = mfa.getMolecule().cloneMolecule();
		int rootIndex = mfa.getAtomIndex();
		// An out-of-range root gives an all-zero padded vector or an empty unpadded one.
		if (rootIndex < 0 || rootIndex >= mol.getAtomCount()) {
			return paddeddata ? new double[DESC_COUNT] : new double[0];
		}

		// Aromatization must come first because AROMATIC bonds drive the type codes, pair
		// descriptors and conjugation test; calcHybridization supplies the states 2, 3 and 4 these
		// switch on.
		mol.aromatize(2);
		mol.calcHybridization();

		// 1. equivalent atom ranks
		int[] equivranks = new int[mol.getAtomCount()];
		// Only the root and its direct neighbours get nonzero ranks, and these decide which
		// neighbour fills which 8-value slot.
		fillEquivalenceRanks(mol, rootIndex, equivranks);


		// 2. extract atoms belonging to the different spheres of the root atom
		int[][] spheres = getSphereAtoms(mol, rootIndex, equivranks);

		// 3. get conjugated system containing the root atom
		boolean[] conjsys = getConjugatedSystem(mol, rootIndex);
		// The root is kept out of the conjugated flags read by the counts below.
		conjsys[rootIndex] = false;
		
		// 3.1 getCSSR
		int[][] ssr = mol.getCSSR();

		// 4. empty fill descriptor array
		double[] desc = new double[DESC_COUNT];
		int descidx = 0;

		// 5. go through spheres
		for (int i = 0; i < spheres.length; ++i) {
			// For i = 0..5, depth is the bond distance; index 6 (depth 7) holds every heavy atom
			// more than six bonds away.
			int depth = i + 1;

			if (depth <= DETAILED_SPHERE_COUNT) {
				// below DETAILED_SPHERE_COUNT we generate detailed descriptors
				int offset = getDescriptorOffset(i);
				
				// Atoms past the sphere's detailed slots (a fifth or sixth neighbour of the root)
				// get none, so they cannot overwrite the coarse blocks that follow.
				for (int j = 0; j < spheres[i].length && offset < getDescriptorOffset(depth); j++) {
				    // x main chain atoms: x*8 descriptors
				    MolAtom current = mol.getAtom(spheres[i][j]);
				    // At depth 1 the pair partner is the root; deeper, it is the first atom of the
				    // previous shell bonded to this one. With 8 values per atom and 32 slots, at
				    // most four neighbours are described, in rank order.
				    int previous = 0;

				    if (depth != 1) {
					for (int k = 0; k < spheres[depth - 2].length; k++) {
					    int k2 = spheres[depth - 2][k];
					    if (current.getBondTo(mol.getAtom(k2)) != null) {
						previous = k2;
						break;
					    }
					}
				    } else {
					previous = rootIndex;
				    }

				    double[] pairDescriptors = getPairDescriptors(mol, spheres[i][j], previous, ssr);
				    System.arraycopy(pairDescriptors, 0, desc, offset, pairDescriptors.length);
				    offset += pairDescriptors.length;
				}
			} else {
				// at distance higher than DETAILED_SPHERE_COUNT atoms
				// are grouped according to their atom types

				int neighbourHcount = 0;
				// Hydrogens on first-shell atoms are totalled into index 72 (32 + 40).
				for (int j = 0; j < spheres[0].length; j++) {
					MolAtom a = mol.getAtom(spheres[0][j]);
					neighbourHcount += a.getExplicitHcount() + a.getImplicitHcount();
				}
				desc[DETAILED_DESC_COUNT + ATOM_TYPE_COUNT] = neighbourHcount;

				for (int j = 0; j < spheres[i].length; j++) {
					MolAtom a = mol.getAtom(spheres[i][j]);
					if (a.getAtno() > HYDROGEN_ATNO && spheres[i][j] != rootIndex) {
						int type = getAtomType(a);
						int hcount = a.getExplicitHcount() + a.getImplicitHcount();

						// An atom with no type code empties the whole unpadded vector; padded
						// output just leaves that atom out.
						if (type < 0) {
						    if (!paddeddata) {
							return new double[0];
						    } else {
							continue;
						    }
						}

						// depth2 equals i, so shell i's all-atom block starts at 32 + 84*(i-1) and
						// its conjugated block starts 42 later. For example, at i = 2 a type-5
						// carbon adds 1 at index 121, and also at 163 if conjugated. Hydrogens go
						// to slot 40 of the block at 32 + 84*i, capped at i = 5: i = 2 adds at
						// 240, and i = 5 or 6 both add at 492.
						int depth2 = depth - 1;
						int doff = getDescriptorOffset(DETAILED_SPHERE_COUNT);
						desc[doff + 2 * (depth2 - DETAILED_SPHERE_COUNT) * DESC_TYPE_COUNT + type] += 1.0;
						desc[(depth < MAX_SPHERE_COUNT ? 
								doff + 2 * depth2 * DESC_TYPE_COUNT + ATOM_TYPE_COUNT : 
									doff + 2 * (MAX_SPHERE_COUNT - DETAILED_SPHERE_COUNT) * DESC_TYPE_COUNT + ATOM_TYPE_COUNT)]
								+= hcount;

						// Conjugated atoms are counted a second time, with their hydrogens 42 past
						// the all-atom hydrogen slot, up to 534.
						if (conjsys[spheres[i][j]]) {
							//conjugated
							desc[doff + (2 * depth2 - 1) * DESC_TYPE_COUNT + type] += 1.0;
							desc[depth < MAX_SPHERE_COUNT ?
									doff + (2 * depth2 + 1) * DESC_TYPE_COUNT + ATOM_TYPE_COUNT : 
										doff + (2 * (MAX_SPHERE_COUNT - DETAILED_SPHERE_COUNT) + 1) * DESC_TYPE_COUNT + ATOM_TYPE_COUNT]
												+= hcount;
						}
					}
				}
			}
		}

		// 5. ring membership counts
		for (int i = 0; i < ssr.length; i++) {
			// Each ring is placed by its member farthest from the root. The root counts as shell 0
			// because it is in no sphere list, and maxsidx keeps the farthest member for the
			// conjugation test.
			int maxsphere = 0;
			int maxsidx = 0;
			for (int j = 0; j < ssr[i].length; j++) {
				int ssrai = ssr[i][j];
				int sphere = 0;
				boolean found = false;
				// we search from the outermost sphere
				for (int k = spheres.length - 1; k >= 0 && !found; k--) {
					for (int l = 0; l < spheres[k].length; l++) {
						if (spheres[k][l] == ssrai) { 
							sphere = k + 1;
							found = true;
							break;
						}
					}
				}
				if (sphere > maxsphere) {
					maxsphere = sphere;
					maxsidx = ssrai;
				}
			}
			// The 1-based shell is turned into the block index used above. Rings whose farthest
			// member lies within two bonds of the root add nothing.
			if (maxsphere > DETAILED_SPHERE_COUNT) {
				maxsphere--;
				int doff = getDescriptorOffset(DETAILED_SPHERE_COUNT);
				if (maxsphere > DETAILED_SPHERE_COUNT) {
					// Even rings add 1 to the farthest shell's slot 41 and 1 to the block before
					// it. For example, a six-ring reaching distance 4 (maxsphere 3) adds at 241
					// and 157, plus 283 and 199 if that atom is conjugated. Odd rings instead add
					// 2 to the farthest block only.
					if (ssr[i].length % 2 == 0) {
						desc[doff + 
							 2 *DESC_TYPE_COUNT * (maxsphere - DETAILED_SPHERE_COUNT) + 
							 ATOM_TYPE_COUNT + 
							 1] += 1.0;
						desc[doff + 
							 2 * DESC_TYPE_COUNT * (maxsphere - DETAILED_SPHERE_COUNT - 1) + 
							 ATOM_TYPE_COUNT + 
							 1] += 1.0;
						if (conjsys[maxsidx]) {
							desc[doff + 
								 DESC_TYPE_COUNT * (2 * maxsphere - 1) + 
								 ATOM_TYPE_COUNT + 
								 1] += 1.0;
							desc[doff + 
								 DESC_TYPE_COUNT * (2 * maxsphere - 3) + 
								 ATOM_TYPE_COUNT + 1] += 1.0;
						}
					} else {
						desc[doff + 
							 2 * DESC_TYPE_COUNT * (maxsphere - DETAILED_SPHERE_COUNT) +
							 ATOM_TYPE_COUNT + 1] += 2.0;
						if (conjsys[maxsidx]) {
							desc[doff + 
								 DESC_TYPE_COUNT * (2 * maxsphere - 1) +
								 ATOM_TYPE_COUNT + 1] += 2.0;
						}
					}
				}
			}
		}
		return desc;
	}

	/**
	 * Returns MAX_SPHERE_COUNT + 1 arrays of heavy-atom indices, found by breadth-first search
	 * with neighbours as the visited set. Entry s lists atoms at distance s + 1, and the last
	 * entry lists heavy atoms beyond six bonds. The root never appears.
	 */
	private int[][] getSphereAtoms(Molecule mol, int rootIndex, int[] equivranks) {
		int atomcount = mol.getAtomCount();
		// at most 6 (=MAX_SPHERE_COUNT) spheres around the root atom are described
		int[][] ret = new int[MAX_SPHERE_COUNT + 1][];
		int[][] ctab = mol.getCtab();
		boolean[] neighbours = new boolean[atomcount];
		LinkedList queue = new LinkedList();
		queue.add(Integer.valueOf(rootIndex));
		neighbours[rootIndex] = true;

		// breadth first search by atom neighbours
		int searchdepth = 0;
		// atom-count-sphere is the boundary between the existing spheres and the undescribed ones
		int atom_count_sphere = 0;
		while (!queue.isEmpty() && searchdepth < MAX_SPHERE_COUNT) {
			// Each pass drains exactly the atoms queued by the previous pass, so one pass equals
			// one distance level.
			int newqueuesize = queue.size();
			ArrayList sphere = new ArrayList();
			for (int i = 0; i < newqueuesize; i++) {
				int ai = ((Integer)queue.poll()).intValue(); //remove curr. elem. from queue
				ArrayList internalsphere = new ArrayList();
				// adding non-hydrogen neighbours
				for (int j = 0; j < ctab[ai].length; j++) {
					int naind = ctab[ai][j];
					if (!neighbours[naind] && mol.getAtom(naind).getAtno() > HYDROGEN_ATNO) {
						neighbours[naind] = true;
						atom_count_sphere++;
						internalsphere.add(Integer.valueOf(naind));
					}
				}

				// sorting with equivalence ranks into the direction of the root atom
				if (searchdepth < DETAILED_SPHERE_COUNT) {
					// Only the first level is ordered, by rank within each parent's group;
					// sortByRank reorders the list in place.
					sortByRank(mol, internalsphere, ai, equivranks);
				}

				// extending processed atoms sphere
				sphere.addAll(internalsphere);

				// adding current neighbours to the queue
				queue.addAll(internalsphere);
				// The entry is rebuilt from the growing level list after each parent, so the last
				// rebuild holds the full level. A level with no new atoms leaves its entry unset
				// and ends the loop; the block below then fills it with an empty array.
				if (!queue.isEmpty()) {
					// filling up atom set
					ret[searchdepth] = new int[sphere.size()];
					for (int j = 0; j < sphere.size(); j++) {
						ret[searchdepth][j] = ((Integer)sphere.get(j)).intValue();
					}
				}
			}
			// increasing sphere depth
			if (!queue.isEmpty()) {
				searchdepth++;
			}
		}

		// putting remaining atoms into a separate sphere
		if (searchdepth < MAX_SPHERE_COUNT) {
			// A search that stopped early has no farther atoms, so every remaining entry, the last
			// included, is empty.
			for (int i = searchdepth; i <= MAX_SPHERE_COUNT; i++) {
				ret[i] = new int[0];
			}
		} else {
			// atom_count_sphere counts visited heavy atoms, so atomcount minus it minus the root
			// leaves room for every unvisited atom.
			ret[MAX_SPHERE_COUNT] = new int[atomcount - atom_count_sphere - 1];
			int j = 0;
			for (int i = 0; i < neighbours.length; i++) {
				if (!neighbours[i] && mol.getAtom(i).getAtno() > HYDROGEN_ATNO && i != rootIndex) {
					ret[MAX_SPHERE_COUNT][j] = i;
					j++;
				}
			}
			// The count above includes hydrogens, which are not listed, so the array is cut to
			// the heavy atoms found.
			ret[MAX_SPHERE_COUNT] = Arrays.copyOf(ret[MAX_SPHERE_COUNT], j);
		}
		return ret;
	}

	/**
	 * Runs a depth-first search from the root over atoms passing isConjugatedAtom, then widens the
	 * result by one bond. The root seeds the search even when it is not conjugated itself, so its
	 * conjugated neighbours are still reached.
	 */
	private boolean[] getConjugatedSystem(Molecule mol, int root) {
		boolean[] ret = new boolean[mol.getAtomCount()];
		int[][] ctab = mol.getCtab();
		Stack st = new Stack();

		// let's expand the root atom
		ret[root] = true;
		st.add(Integer.valueOf(root));
		while (!st.empty()) {
			// The stack top is popped only when none of its neighbours can be added, which gives
			// an iterative depth-first walk.
			int ai = ((Integer)st.peek()).intValue();
			boolean expanded = false;
			for (int j = 0; j < ctab[ai].length; j++) {
				// search for neighbours
				int naind = ctab[ai][j];
				if (!ret[naind] && isConjugatedAtom(mol.getAtom(naind))) {
					// adding neighbour to the conjugated set
					st.add(Integer.valueOf(naind));
					ret[naind] = true;
					expanded = true;
					break;
				}
			}
			if (!expanded) {
				// conjugated neighbour not found.
				// we look for neighbor among the parents
				st.pop();
			}
		}

		if (!isConjugatedAtom(mol.getAtom(root))) {
			// root may not be member of the conjugated system
			ret[root] = false;
		}
		// Expansion reads ret and writes a copy, so atoms added here do not spread further. A
		// methyl bonded to a marked atom is marked, but its own neighbours are not.
		boolean[] newret = ret.clone();
		for (int i = 0; i < ret.length; i++) {
			if (ret[i]) {
				for (int j = 0; j < ctab[i].length; j++) {
					int naind = ctab[i][j];
					// The root is re-marked whenever a marked atom is bonded to it, even when the
					// root is a hydrogen.
					if (mol.getAtom(naind).getAtno() > HYDROGEN_ATNO || naind == root)
				     	    newret[naind] = true;
				}
			}
		}
		return newret;
	}

	/**
	 * Maps an atom to a code in 0..39 by element and bonding. Hydrogen, unlisted elements and
	 * bonding patterns a helper does not cover give -1.
	 */
	protected int getAtomType(MolAtom a){
		int atno = a.getAtno();
		int type =  -1;
		switch(atno){
		case BORON_ATNO:     				type = getBoronType(a);        		break;
		case CARBON_ATNO:     				type = getCarbonType(a);        	break;
		case NITROGEN_ATNO:   				type = getNitrogenType(a);       	break;
		case OXYGEN_ATNO:    			 	type = getOxygenType(a);        	break;
		case FLUORINE_ATNO:   				type = getFluorineType(a);       	break;
		case SILICON_ATNO:				type = getSiliconType(a);       	break;
		case PHOSPHORUS_ATNO: 				type = getPhosphorusType(a);    	break;
		case SULFUR_ATNO:     				type = getSulfurType(a);        	break;
		case CHLORINE_ATNO:   				type = getChlorineType(a);       	break;
		case GERMANIUM_ATNO: 				type = getGermaniumType(a);  		break; //32
		case ARSENIC_ATNO:				type = getArsenicType(a);      		break; //33	
		case SELENIUM_ATNO:				type = getSeleniumType(a);      	break; //34
		case BROMINE_ATNO:    				type = getBromineType(a);        	break;
		case TIN_ATNO: 					type = getTinType(a);               	break;
		case TELLURIUM_ATNO:				type = getTelluriumType(a);       	break;							
		case IODINE_ATNO:    				type = getIodineType(a);        	break;
		default:					type = -1; 	/*not implemented*/	break;
		}

		return type;
	}

	
	
	/**
	 * Aromatic carbon is 7 with no hydrogen and 8 with one. Otherwise sp is 6, sp2 is 4 (no H) or
	 * 5 (one or two H), and sp3 is 0..3 by hydrogen count; anything else is -1.
	 */
	private int getCarbonType(MolAtom a){
		int type = -1; 
		if(a.getAtno() == CARBON_ATNO){
			int hyb = a.getHybridizationState();
			int icount = a.getImplicitHcount()+a.getExplicitHcount();
			if(a.hasAromaticBond()){
				switch(icount){
				case 0: type = 7;break;
				case 1: type = 8;break;
				}
			}else
				switch(hyb){
				case 2: //sp hybrid
					type = 6;
					break;
				case 3: //sp2 hybrid
					switch(icount){
					case 0: type = 4;break; //trigonal
					case 1: type = 5;break;
					case 2: type = 5;break; //dbonded
					}
					break;
				case 4: //sp3 hybrid
					switch(icount){
					case 0: type =  0;	break;
					case 1:	type =  1;	break;
					case 2:	type =  2;	break;
					case 3:	type =  3;	break;
					}
					break;
				}
		}
		return type;
	}
	
	/**
	 * Non-aromatic nitrogen is classed first by oxygen ligands (two gives 14, one gives 16). Only
	 * without oxygen does hybridization decide, with hydrogen count for sp3; three or more oxygens
	 * leave -1.
	 */
	private int getNitrogenType(MolAtom a){
		int type = -1; 
		if(a.getAtno() == NITROGEN_ATNO){
			int hyb = a.getHybridizationState();
			int icount = a.getImplicitHcount()+a.getExplicitHcount();
			MolAtom[] ligands = a.getLigands();
			
			if(a.hasAromaticBond()){
				type= 15;
			}else{
				int oxycount = 0;
				for(MolAtom at : ligands)
					if(at.getAtno() == OXYGEN_ATNO)
						oxycount++;
				
				if(oxycount == 2)
					type = 14;
				if(oxycount == 1)
					type = 16;
				if(oxycount == 0)
					
					switch(hyb){
					case 2:type = 13;break; 	//sp hybrid
					case 3:type = 12; break; 	//sp2 hybrid
					case 4: //sp3 hybrid
						switch(icount){
						case 0: type =  9;break;
						case 1:	type =  10;break;
						case 2:	type =  11;break;
						}
					}
			}
		}
		return type;
	}

	
	/**
	 * sp2 oxygen is 19; sp3 oxygen is 17 with no hydrogen and 18 with any.
	 */
	private int getOxygenType(MolAtom a){
		int type = -1; 
		if(a.getAtno() == OXYGEN_ATNO){
			int hyb = a.getHybridizationState();
			int icount = a.getImplicitHcount()+a.getExplicitHcount();
			switch(hyb){
			case 3: //sp2 hybrid
				type = 19;
				break;
			case 4: //sp3 hybrid
				if(icount == 0) type = 17;
				else type = 18;	
				break;
		}	}		
		return type;
	}
	
	
	/**
	 * sp2 phosphorus is 21 only with exactly one doubly bonded oxygen, else -1; sp3 is 22 with any
	 * oxygen ligand and 20 without.
	 */
	private int getPhosphorusType(MolAtom a){
		int type = -1; 
		if(a.getAtno() == PHOSPHORUS_ATNO){
			int hyb = a.getHybridizationState();
			MolAtom[] atms = a.getLigands();
			int oxycount=0;
			switch(hyb){
			case 3: //sp2 hybrid
				for(MolAtom at : atms){
					int bt = a.getBondTo(at).getType();
					if(at.getAtno() == OXYGEN_ATNO && bt == MolBond.DOUBLE)
						oxycount++;
					}
				// This break belongs to the case, not to the if, so sp2 never falls into the sp3
				// branch.
				if(oxycount == 1)
					type = 21; break; //dbonded

			case 4: //sp3 hybrid
				for(MolAtom at : atms)
					if(at.getAtno() == OXYGEN_ATNO)
						oxycount++;
				if(oxycount > 0) {
					type = 22; break; 
				}
				type = 20;
				break; //single bonded
		}	}		
		return type;
	}
	
	
	/**
	 * Aromatic sulfur is 27. sp sulfur is 25 with exactly two doubly bonded oxygens, and sp3
	 * sulfur with at most two bonds is 23.
	 */
	private int getSulfurType(MolAtom a){
		int type = -1; 
		if(a.getAtno() == SULFUR_ATNO){
			int hyb = a.getHybridizationState();
			int bcount = a.getBondCount();
			MolAtom[] atms = a.getLigands();
			if(a.hasAromaticBond()){
				type = 27;
			}
			else switch(hyb){
			case 2:
				int oxycount2 = 0;
				for(MolAtom at : atms){
					int bt = a.getBondTo(at).getType();
					if(at.getAtno() == OXYGEN_ATNO && bt == MolBond.DOUBLE)
						oxycount2++;
				}if(oxycount2 == 2)
					type = 25; 
				break;
				
			case 3: //sp2 hybrid
				// An sp2 sulfur with one bond starts as 24. Type 26 replaces that once the in-loop
				// count of doubly bonded oxygens reaches one, and a second such oxygen does not
				// undo it.
				if(bcount == 1) type = 24;
				int oxycount3=0;
				for(MolAtom at : atms){
					int bt = a.getBondTo(at).getType();
					if(at.getAtno()==OXYGEN_ATNO && bt==MolBond.DOUBLE)
						oxycount3++;
						if(oxycount3 == 1)
							type = 26; 
				}
					break;
					
	    	case 4: //sp3 hybrid
			if(bcount <= 2) 
				type = 23; 
			break;
		}	}		
		return type;
	}
	
	
	
	/**
	 * The one-code elements map to fixed codes 28 to 39. Silicon alone is split, by whether any
	 * ligand is oxygen.
	 */
	private int getFluorineType(MolAtom a){
		int type = -1; 
		if(a.getAtno() == FLUORINE_ATNO) type = 28;
		return type;
	}
	
	private int getChlorineType(MolAtom a){
		int type = -1; 
		if(a.getAtno() == CHLORINE_ATNO) type = 29;
		return type;
	}
	
	private int getBromineType(MolAtom a){
		int type = -1; 
		if(a.getAtno() == BROMINE_ATNO) type = 30;
		return type;
	}
	
	private int getIodineType(MolAtom a){
		int type = -1; 
		if(a.getAtno() == IODINE_ATNO) type = 31;
		return type;
	}
	
	private int getSiliconType(MolAtom a){
		int type = -1;
		if(a.getAtno() == SILICON_ATNO) {type = 32;

		MolAtom[] lig = a.getLigands();
		for (MolAtom atm : lig) {
			if(atm.getAtno() == OXYGEN_ATNO) type = 33;
		}
		}
		return type;
	}
	
	private int getSeleniumType(MolAtom a){
		int type = -1;
		if(a.getAtno() == SELENIUM_ATNO) type = 34;
		return type;
	}
	
	private int getBoronType(MolAtom a){
		int type = -1;
		if(a.getAtno() == BORON_ATNO) type = 35;
		return type;
	}
	
	private int getTinType(MolAtom a){
		int type = -1;
		if(a.getAtno() == TIN_ATNO) type = 36;
		return type;
	}
	
	private int getGermaniumType(MolAtom a){
		int type = -1;
		if(a.getAtno() == GERMANIUM_ATNO) type = 37;
		return type;
	}
	
	private int getTelluriumType(MolAtom a){
		int type = -1;
		if(a.getAtno() == TELLURIUM_ATNO) type = 38;
		return type;
	}
	
	private int getArsenicType(MolAtom a){
		int type = -1;
		if(a.getAtno() == ARSENIC_ATNO) type = 39;
		return type;
	}
	
	//type 40 hydrogen

	private boolean isConjugatedAtom(MolAtom a) {
		// An atom is conjugated if any one of its bonds passes isConjugatedBond.
		for (int i = 0; i < a.getBondCount(); ++i) {
			if (isConjugatedBond(a.getBond(i))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Aromatic bonds always qualify. A double bond qualifies only when neither end has a second
	 * double bond, so cumulated centres fail. A single bond qualifies when it links two
	 * double-bond atoms, a double-bond atom and an aromatic one, or two aromatic atoms.
	 */
	private boolean isConjugatedBond(MolBond bond) {
		if (bond.getType() == MolBond.AROMATIC) {
			return true;
		} else if (bond.getType() == MolBond.DOUBLE) {
			MolAtom a1 = bond.getAtom1();
			MolAtom a2 = bond.getAtom2();
			int dbondcnt1 = 0;
			int dbondcnt2 = 0;
			for (int j = 0; j < a1.getBondCount(); ++j) {
				if (a1.getBond(j).getType() == MolBond.DOUBLE) {
					++dbondcnt1;
				}
			}
			for (int j = 0; j < a2.getBondCount(); ++j) {
				if (a2.getBond(j).getType() == MolBond.DOUBLE) {
					++dbondcnt2;
				}
			}
			return (dbondcnt1 == 1 && dbondcnt2 == 1);
		} else if (bond.getType() == MolBond.SINGLE) {
			MolAtom a1 = bond.getAtom1();
			MolAtom a2 = bond.getAtom2();
			boolean a1dbond = false;
			boolean a2dbond = false;
			for (int j = 0; j < a1.getBondCount(); ++j) {
				if (a1.getBond(j).getType() == MolBond.DOUBLE) {
					a1dbond = true;
					break;
				}
			}
			for (int j = 0; j < a2.getBondCount(); ++j) {
				if (a2.getBond(j).getType() == MolBond.DOUBLE) {
					a2dbond = true;
					break;
				}
			}
			if (a1dbond && a2dbond) {
				return true;
			} else if (a1dbond && !a2dbond) {
				return a2.hasAromaticBond();
			} else if (!a1dbond && a2dbond) {
				return a1.hasAromaticBond();
			} else if (!a1dbond && !a2dbond) {
				return (a1.hasAromaticBond() && a2.hasAromaticBond());
			}
		}
		return false;
	}

	/**
	 * Exchange sort ascending by rank, done in place; atoms with equal rank are never swapped.
	 */
	private List sortByRank(Molecule mol, List atoms, int parentind, int[] equivranks) {
		for (int i = 0; i < atoms.size(); i++) {
			for (int j = i + 1; j < atoms.size(); j++) {
				int ia = ((Integer)atoms.get(i)).intValue();
				int ja = ((Integer)atoms.get(j)).intValue();
				if (equivranks[ia] > equivranks[ja]) {
					atoms.set(i, ja);
					atoms.set(j, ia);
				}
			}
		}
		return atoms;
	}

	/**
	 * Sums 4 * 3^i over the first spherecount shells and multiplies by 8 values per atom: 0 gives
	 * 0, 1 gives 32, 2 gives 128.
	 */
	private static int getDescriptorOffset(int spherecount) {
		int ret = 0;
		for (int i = 0; i < spherecount; ++i) {
			ret += 4 * (int) Math.pow(3, i);
		}
		return ret * 8;
	}

	/**
	 * Eight values for atom ai seen from partner ai2: valence, row, electronegativity / 10, van
	 * der Waals radius, hybridization code, bond order to the partner, hydrogen count and ring
	 * count.
	 */
	private double[] getPairDescriptors(Molecule mol, int ai, int ai2, int[][] rings) {
		MolAtom a = mol.getAtom(ai);
		MolAtom a2 = mol.getAtom(ai2);
		int atno = a.getAtno();
		double[] desc = new double[8];

		desc[0] = a.getValence();
		desc[1] = MolAtom.getRow(atno);
		desc[2] = MolAtom.electronegOf(atno) / 10.0;
		desc[3] = PeriodicSystem.getVanDerWaalsRadius(atno);
		int hyb = a.getHybridizationState();
		// Aromatic atoms get 4 whatever their hybridization; sp gets 3, sp2 gets 2, sp3 gets 1,
		// and any other state gets 5.
		if (a.hasAromaticBond()) {
			desc[4] = 4.0;
		} else {
			switch (hyb) {
			case 2: desc[4] = 3.0; break;
			case 3: desc[4] = 2.0; break;
			case 4: desc[4] = 1.0; break;
			default: desc[4] = 5.0; break;
			}
		}
		// With no bond to the partner, the order stays 0.
		MolBond b = a.getBondTo(a2);
		if (b != null) {
			desc[5] = b.calcOrderFromValence();
		}
		desc[6] = a.getImplicitHcount() + a.getExplicitHcount();

		desc[7] = 0;
		// The atom counts once for each ring listing it, so an atom in two rings gives 2.
		for (int i = 0; i < rings.length; ++i) {
			for (int j = 0; j < rings[i].length; ++j) {
				if (rings[i][j] == ai) {
					desc[7]++;
				}
			}
		}

		return desc;
	}

	/**
	 * Builds the subgraph within DETAILED_SPHERE_COUNT bonds of the root, hydrogens included. It
	 * stores getGrinv's value plus one for each subgraph atom, so 0 stays reserved for atoms
	 * outside it.
	 */
	private void fillEquivalenceRanks(Molecule m, int rootAtom, int[] ranks) {
		MolAtom root = m.getAtom(rootAtom);
		SelectionMolecule subgraph = new SelectionMolecule();
		subgraph.add(root);
		HashSet expanded = new HashSet();
		expanded.add(root);

		HashSet expbonds = new HashSet();
		for (int i = 0; i < DETAILED_SPHERE_COUNT; ++i) {
			expandSubgraph(subgraph, expanded, expbonds);
		}
		int[] invariants = new int[subgraph.getAtomCount()];
		subgraph.getGrinv(invariants);

		for (Iterator it = expanded.iterator(); it.hasNext(); ) {
			MolAtom a = (MolAtom)it.next();
			ranks[m.indexOf(a)] = invariants[subgraph.indexOf(a)] + 1;
		}
	}

	/**
	 * Adds one bond layer per call: iterating over a copy of expanded keeps atoms added now from
	 * expanding until the next call. expbonds makes each bond enter once, including a bond closing
	 * a ring between atoms already present.
	 */
	private void expandSubgraph(SelectionMolecule subgraph, HashSet expanded, HashSet expbonds) {
		for (Iterator it = ((HashSet)expanded.clone()).iterator(); it.hasNext(); ) {
			MolAtom a = (MolAtom)it.next();
			for (int i = 0; i < a.getBondCount(); ++i) {
				MolAtom b = a.getLigand(i);
				if (!expanded.contains(b)) {
					subgraph.add(b);
					expanded.add(b);
					subgraph.add(a.getBond(i));
					expbonds.add(a.getBond(i));
				} else if (expanded.contains(b)) {
					if (!expbonds.contains(a.getBondTo(b))) {
						subgraph.add(a.getBond(i));
						expbonds.add(a.getBond(i));
					}
				}
			}
		}
	}


}
