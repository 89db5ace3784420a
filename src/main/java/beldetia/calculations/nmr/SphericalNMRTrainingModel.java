/*
 * Builds a numeric fingerprint of one atom's surroundings for NMR training. Each heavy atom is
 * sorted into one of 40 types and binned by its bond distance from the focus atom. getDescriptors
 * clones and aromatizes the molecule, then gets breadth-first distances from calcSphereLevels, the
 * pi-system reaching the focus from getConjugatedSystem, and the ring list from getCSSR. Counts of
 * typed atoms, hydrogens and rings are summed into paired blocks for each distance: one block for
 * all atoms and one for atoms of the conjugated system. getAtomType dispatches to per-element
 * methods, and hasConjugatedBond and isConjugatedBond decide which atoms the conjugated search may
 * enter.
 */
package beldetia.calculations.nmr;

import beldetia.calculations.training.TrainingModel;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.util.LinkedList;
import java.util.Stack;

/**
 * Training model that describes the environment of a focus atom by counting
 * typed atoms, hydrogens and ring closures in spheres around it.
 */
public class SphericalNMRTrainingModel implements TrainingModel<MoleculeWithFocusAtom> {

  /**
   * Maximal length of spheres
   */
  public static final int MAX_SPHERE_COUNT = 6;
  /**
   * Atom type count
   */
  public static final int ATOM_TYPE_COUNT = 40;
  /**
   * Descriptor/atom types of on level:
   */
  public static final int DESC_TYPE_COUNT = ATOM_TYPE_COUNT + 2; //atomic types + hydrogen count + ring count

  /**
   * Stereo descriptors take no slots, so each block holds exactly DESC_TYPE_COUNT entries and
   * DESC_COUNT is 7 * 2 * 42 = 588.
   */
  public static final int STEREO_DESC_COUNT = 0;

  /**
   * Total length of the descriptor vector :
   */
  public static final int DESC_COUNT =
      (MAX_SPHERE_COUNT + 1) * 2 * (DESC_TYPE_COUNT + STEREO_DESC_COUNT);

  /**
   * The vector is laid out in blocks of 42 entries. Block 2*(L-1) counts all heavy atoms at sphere
   * L, and block 2*L-1 counts only those in the conjugated system. Inside a block, entries 0 to 39
   * are atom types, 40 holds hydrogens and 41 holds ring counts. Hydrogens of a sphere-L atom go
   * to the block of sphere L+1. Sphere 7 (blocks 12 and 13) collects atoms more than
   * MAX_SPHERE_COUNT bonds away or unreachable. With fixedLength false, any heavy atom of unknown
   * type makes the whole result an empty array.
   */
  @Override
  public double[] getDescriptors(MoleculeWithFocusAtom molFA, boolean fixedLength) {
    // The focus atom is found in the clone by index, so this relies on the clone keeping atom
    // order; aromatize and calcHybridization then act on the clone.
    final Molecule mol = molFA.getMolecule().cloneMolecule();
    final int focusAtomIdx = molFA.getAtomIndex();
    //Checking input
    if (focusAtomIdx < 0 || focusAtomIdx >= mol.getAtomCount()) {
      // An index outside the atom range yields an all-zero vector of DESC_COUNT entries in
      // fixed-length mode, otherwise an empty one.
      return fixedLength ? new double[DESC_COUNT] : new double[0];
    }
    //Aromatizing and calculating hybridization before any other operations!
    mol.aromatize(2);
    // getAtomType reads hybridization states and aromatic bonds, and isConjugatedBond tests for
    // AROMATIC bonds, so both steps must precede the sphere, conjugation and typing passes.
    mol.calcHybridization();
    final int atomCount = mol.getAtomCount();
    // The focus atom and hydrogens keep level 0; every other heavy atom gets a level from 1 to 7.
    final int[] sphereLevel = calcSphereLevels(mol, focusAtomIdx);
    final boolean[] conjugCenter = getConjugatedSystem(mol, focusAtomIdx);
    // Each row holds the atom indices of one ring, read by the ring pass below.
    final int[][] ssr = mol.getCSSR();
    final double descVector[] = new double[DESC_COUNT];

    // Setting the descriptor vector of the focus atom
    MolAtom focusAtom = mol.getAtom(focusAtomIdx);
    // Focus hydrogens are one bond away, so they land in slot 40 of block 0, the sphere-1 block.
    descVector[ATOM_TYPE_COUNT] = focusAtom.getExplicitHcount() + focusAtom.getImplicitHcount();
    if (conjugCenter[focusAtomIdx]) {
      // Index 82 is 42 + 40, slot 40 of block 1, the conjugated block of sphere 1.
      descVector[ATOM_TYPE_COUNT * 2 + 2] = descVector[ATOM_TYPE_COUNT];
      // Cleared so that later lookups of conjugCenter, including the ring pass, treat the focus as
      // not conjugated; its hydrogens are already recorded.
      conjugCenter[focusAtomIdx] = false;
    }
    //Calculating descriptor vectors for all sphere atoms
    for (int atomIndex = 0; atomIndex < atomCount; atomIndex++) {
      final MolAtom atom = mol.getAtom(atomIndex);
      // Hydrogen atoms and any atom with an atomic number below 1 are not counted as sphere atoms.
      if (atom.getAtno() <= 1) {
        continue;
      }
      // The focus was handled above; its level of 0 would give block index -2.
      if (atomIndex == focusAtomIdx) {
        continue;
      }
      int level = sphereLevel[atomIndex];
      int type = getAtomType(atom);
      int hcount = atom.getExplicitHcount() + atom.getImplicitHcount();
      if (type < 0) {
        //If the atom is out of the training enviroment but training vectors should have fixed length
        // the atom is skipped, else return with empty array
        if (fixedLength) {
          continue;
        } else {
          // Outside fixed-length mode, one untyped atom rejects the whole environment.
          return new double[0];
        }
      }
      // Example: a level-2 carbon of type 1 adds 1 at index 42 * 2 + 1 = 85.
      descVector[DESC_TYPE_COUNT * (2 * (level - 1))
          + type] += 1.0;
      // Hydrogens sit one sphere further out; sphere-6 and sphere-7 atoms both put theirs in block
      // 12, the outermost.
      if (level < MAX_SPHERE_COUNT) {
        descVector[DESC_TYPE_COUNT * (2 * level) + ATOM_TYPE_COUNT]
            += hcount;
      } else {
        descVector[DESC_TYPE_COUNT * (2 * MAX_SPHERE_COUNT)
            + ATOM_TYPE_COUNT] += hcount;
      }
      //Conjugated system
      if (conjugCenter[atomIndex]) {
        // Example: the same level-2 carbon, if conjugated, also adds 1 at index 42 * 3 + 1 = 127.
        descVector[DESC_TYPE_COUNT * (2 * level - 1)
            + type] += 1.0;
        // Its hydrogens go to block 2*level+1, the conjugated block of the next sphere, capped at
        // block 13.
        if (level < MAX_SPHERE_COUNT) {
          descVector[DESC_TYPE_COUNT * (2 * level
              + 1) + ATOM_TYPE_COUNT] += hcount;
        } else {
          descVector[DESC_TYPE_COUNT * (2 * MAX_SPHERE_COUNT
              + 1) + ATOM_TYPE_COUNT] += hcount;
        }
      }
    }
    // Calculating the descVector for aromaticity
    for (int i = 0; i < ssr.length; i++) {
      // Each ring is assigned to the sphere of its farthest atom; ties keep the first such atom in
      // ring order.
      int level = 0;
      int maxAtom = 0;
      for (int j = 0; j < ssr[i].length; j++) {
        int tempAtom = ssr[i][j];
        if (sphereLevel[tempAtom] > level) {
          level = sphereLevel[tempAtom];
          maxAtom = tempAtom;
        }
      }
      // Even rings add 1 to slot 41 at the farthest sphere and 1 at the sphere below it; odd rings
      // add 2 at the farthest sphere, so each ring adds 2 in all. Example: a six-membered ring
      // through the focus has levels 0,1,2,3,2,1, giving +1 in block 4 and +1 in block 2.
      if (ssr[i].length % 2 == 0) {
        descVector[DESC_TYPE_COUNT * (2 * (level - 1)) + ATOM_TYPE_COUNT + 1] += 1.0;
        descVector[DESC_TYPE_COUNT * (2 * (level - 2)) + ATOM_TYPE_COUNT + 1] += 1.0;
        // Conjugated copies go to the matching odd blocks, 2*level-1 and 2*level-3, when the
        // farthest atom belongs to the conjugated system.
        if (conjugCenter[maxAtom]) {
          descVector[DESC_TYPE_COUNT * (2 * level - 1) + ATOM_TYPE_COUNT + 1] += 1.0;
          descVector[DESC_TYPE_COUNT * (2 * level - 3) + ATOM_TYPE_COUNT + 1] += 1.0;
        }
      } else {
        descVector[DESC_TYPE_COUNT * (2 * (level - 1)) + ATOM_TYPE_COUNT + 1] += 2.0;
        if (conjugCenter[maxAtom]) {
          descVector[DESC_TYPE_COUNT * (2 * level - 1) + ATOM_TYPE_COUNT + 1] += 2.0;
        }
      }
    }
    return descVector;
  }

  /**
   * @return An array containing the spere-level of each atom
   */
  private int[] calcSphereLevels(final Molecule mol, final int focusAtomIdx) {
    final int sphereLevels[] = new int[mol.getAtomCount()];
    final int ctab[][] = mol.getCtab();
    final boolean[] checked = new boolean[mol.getAtomCount()];
    // Constructing the queue for the breadth-first search
    LinkedList<Integer> atomQueue = new LinkedList<Integer>();
    atomQueue.add(focusAtomIdx);
    checked[focusAtomIdx] = true;
    // Level counts breadth-first layers and stops growing at MAX_SPHERE_COUNT + 1, so everything
    // more than six bonds away shares level 7.
    int level = 0;

    // Using breadth-first search algorithm to fill the array
    while (!atomQueue.isEmpty()) {
      if (level <= MAX_SPHERE_COUNT) {
        level++;
      }
      // The queue size is read first so that one pass of the for loop handles exactly one layer.
      int queuesize = atomQueue.size();
      for (int i = 0; i < queuesize; i++) {
        int current = atomQueue.poll();
        for (int j = 0; j < ctab[current].length; j++) {
          int linkedAtom = ctab[current][j];
          if (checked[linkedAtom]) {
            continue;
          }
          // Hydrogens and atoms with atomic number 0 are never enqueued, so no path runs through
          // them.
          if (mol.getAtom(linkedAtom).getAtno() <= 1) {
            continue;
          }
          checked[linkedAtom] = true;
          sphereLevels[linkedAtom] = level;
          atomQueue.add(linkedAtom);
        }
      }
    }
    // Heavy atoms the search never reached, such as those in another fragment, are also placed in
    // the outermost sphere.
    for (int i = 0; i < sphereLevels.length; i++) {
      if (sphereLevels[i] == 0
          && mol.getAtom(i).getAtno() > 1 && i != focusAtomIdx) {
        sphereLevels[i] = MAX_SPHERE_COUNT + 1;
      }
    }
    return sphereLevels;
  }

  /**
   * Detects atoms participating in a conjugated pi-system containing the
   * current focus atom.
   */
  private boolean[] getConjugatedSystem(Molecule mol, int focusAtomIdx) {
    boolean[] sys = new boolean[mol.getAtomCount()];
    int ctab[][] = mol.getCtab();
    Stack<Integer> stack = new Stack<Integer>();
    int tempIndex = 0;
    sys[focusAtomIdx] = true;
    stack.add(focusAtomIdx);
    // Depth-first walk from the focus: the top of the stack advances into the first unvisited
    // neighbour that has any conjugated bond, and is popped once none is left. The neighbour's own
    // bonds decide, not the bond used to reach it, and the walk starts from the focus whatever its
    // bonds.
    while (!stack.empty()) {
      tempIndex = stack.peek();
      boolean hasUnchecked = false;
      for (int i = 0; i < ctab[tempIndex].length; i++) {
        if (!sys[ctab[tempIndex][i]]) {
          if (hasConjugatedBond(mol.getAtom(ctab[tempIndex][i]))) {
            stack.add(ctab[tempIndex][i]);
            sys[ctab[tempIndex][i]] = true;
            hasUnchecked = true;
            break;
          }
        }
      }
      if (!hasUnchecked) {
        tempIndex = stack.pop();
      }
    }
    // The focus stays marked only if it has a conjugated bond itself.
    if (!hasConjugatedBond(mol.getAtom(focusAtomIdx))) {
      sys[focusAtomIdx] = false;
    }
    // Extending with the terminal atoms that are bonded to the conjugated backbone
    boolean[] copy = sys.clone();
    // Adds every non-hydrogen neighbour of a system atom, and the focus even if it was just
    // dropped. For example, a methyl focus on a benzene ring ends up marked because its ring
    // neighbour is in the system. Reading sys while writing copy keeps newly added atoms from
    // extending the system further.
    for (int i = 0; i < sys.length; i++) {
      if (sys[i]) {
        for (int j = 0; j < ctab[i].length; j++) {
          int lig = ctab[i][j];
          if (mol.getAtom(lig).getAtno() > 1
              || lig == focusAtomIdx) {
            copy[lig] = true;
          }
        }
      }
    }
    return copy;
  }

  /**
   * Maps each supported element to a type index from 0 to 39 through its per-element method; any
   * other element, or a case the per-element method cannot type, gives -1.
   */
  protected int getAtomType(MolAtom atom) {
    int type;
    switch (atom.getAtno()) {
      case 5:
        type = getBoronType(atom);
        break;
      case 6:
        type = getCarbonType(atom);
        break;
      case 7:
        type = getNitrogenType(atom);
        break;
      case 8:
        type = getOxygenType(atom);
        break;
      case 9:
        type = getFluorineType(atom);
        break;
      case 14:
        type = getSiliconType(atom);
        break;
      case 15:
        type = getPhosphorusType(atom);
        break;
      case 16:
        type = getSulfurType(atom);
        break;
      case 17:
        type = getChlorineType(atom);
        break;
      case 32:
        type = getGermaniumType(atom);
        break;
      case 33:
        type = getArsenicType(atom);
        break;
      case 34:
        type = getSeleniumType(atom);
        break;
      case 35:
        type = getBromineType(atom);
        break;
      case 50:
        type = getTinType(atom);
        break;
      case 52:
        type = getTelluriumType(atom);
        break;
      case 53:
        type = getIodineType(atom);
        break;
      default:
        type = -1;
        break;
    }
    return type;
  }

  /**
   * Aromatic carbons give 7 with no hydrogen or 8 with one. Otherwise, hybridization state 2 gives
   * 6 whatever the hydrogens, state 3 gives 4 or 5 by hydrogen count, and state 4 gives 0 to 3,
   * equal to the hydrogen count. Everything else gives -1.
   */
  private int getCarbonType(MolAtom ca) {
    int rv = -1;
    if (ca.getAtno() != 6) {
      return rv;
    }
    int atomHybridization = ca.getHybridizationState();
    int implicitHcount = ca.getImplicitHcount();
    int explicitHcount = ca.getExplicitHcount();
    if (ca.hasAromaticBond()) {
      switch (implicitHcount + explicitHcount) {
        case 0:
          rv = 7;
          break;
        case 1:
          rv = 8;
          break;
        default:
          rv = -1;
          break;
      }

    } else {
      switch (atomHybridization) {

        case 2:
          rv = 6;
          break;
        case 3:
          switch (implicitHcount + explicitHcount) {
            case 0:
              rv = 4;
              break;
            case 1:
              rv = 5;
              break;
            case 2:
              rv = 5;
              break;
            default:
              rv = -1;
              break;
          }
          break;
        case 4:
          switch (implicitHcount + explicitHcount) {
            case 0:
              rv = 0;
              break;
            case 1:
              rv = 1;
              break;
            case 2:
              rv = 2;
              break;
            case 3:
              rv = 3;
              break;
            default:
              rv = -1;
              break;
          }
          break;
        default:
          rv = -1;
          break;
      }
    }
    return rv;
  }

  /**
   * An aromatic nitrogen is 15 before its oxygen neighbours are counted. Two oxygen ligands give
   * 14, one gives 16, and three or more leave -1. Without oxygen, state 2 gives 13, state 3 gives
   * 12, and state 4 gives 9, 10 or 11 for zero, one or two hydrogens.
   */
  private int getNitrogenType(MolAtom na) {
    int rv = -1;
    if (na.getAtno() != 7) {
      return rv;

    }
    int atomHybridization = na.getHybridizationState();
    int atomHcount = na.getImplicitHcount() + na.getExplicitHcount();
    MolAtom[] ligands = na.getLigands();
    if (na.hasAromaticBond()) {
      rv = 15;
      return rv;
    }
    int count = 0;
    for (MolAtom a : ligands) {
      if (a.getAtno() == 8) {
        count++;
      }
    }
    if (count == 2) {
      rv = 14;
    }
    if (count == 1) {
      rv = 16;
    }
    if (count == 0) {
      switch (atomHybridization) {

        case 2:
          rv = 13;
          break;
        case 3:
          rv = 12;
          break;
        case 4:
          switch (atomHcount) {
            case 0:
              rv = 9;
              break;

            case 1:
              rv = 10;
              break;
            case 2:
              rv = 11;
              break;
            default:
              rv = -1;
              break;
          }
          break;
        default:
          rv = -1;
          break;
      }
    }
    return rv;
  }

  /**
   * State 3 gives 19; state 4 gives 17 without hydrogens and 18 with any.
   */
  private int getOxygenType(MolAtom oa) {
    int atno = oa.getAtno();
    int rv = -1;
    if (atno != 8) {
      return rv;
    }
    int atomHybridization = oa.getHybridizationState();
    int atomHcount = oa.getImplicitHcount() + oa.getExplicitHcount();
    switch (atomHybridization) {
      case 3:
        rv = 19;
        break;

      case 4:
        if (atomHcount == 0) {
          rv = 17;
        } else {
          rv = 18;
        }
        break;
      default:
        rv = -1;
        break;
    }
    return rv;
  }

  /**
   * State 3 needs exactly one double-bonded oxygen for 21, else -1; state 4 gives 22 with any
   * oxygen ligand and 20 without.
   */
  private int getPhosphorusType(MolAtom pa) {
    int atno = pa.getAtno();
    int rv = -1;
    if (atno != 15) {
      return rv;
    }
    int atomHybridization = pa.getHybridizationState();
    MolAtom[] ligands = pa.getLigands();
    int count = 0;
    switch (atomHybridization) {
      case 3:
        for (MolAtom atom : ligands) {
          int btype = pa.getBondTo(atom).getType();
          if (atom.getAtno() == 8
              && btype == MolBond.DOUBLE) {
            count++;
          }
        }
        if (count == 1) {
          rv = 21;
        }
        break;
      case 4:
        count = 0;
        for (MolAtom a : ligands) {
          if (a.getAtno() == 8) {
            count++;
          }
        }
        if (count > 0) {
          rv = 22;
        } else {
          rv = 20;
        }
        break;
      default:
        rv = -1;
        break;
    }
    return rv;
  }

  /**
   * Aromatic sulfur is 27. State 2 gives 25 only with exactly two double-bonded oxygens, and state
   * 4 gives 23 with at most two bonds.
   */
  private int getSulfurType(MolAtom sa) {
    int rv = -1;
    if (sa.getAtno() != 16) {
      return rv;
    }
    int atomHybridization = sa.getHybridizationState();
    int atomBondCount = sa.getBondCount();
    MolAtom[] ligands = sa.getLigands();
    int count = 0;
    if (sa.hasAromaticBond()) {
      rv = 27;
      return rv;
    }
    switch (atomHybridization) {
      case 2:
        count = 0;
        for (MolAtom atom : ligands) {
          int btype = sa.getBondTo(atom).getType();
          if (atom.getAtno() == 8
              && btype == MolBond.DOUBLE) {
            count++;
          }
        }
        if (count == 2) {
          rv = 25;
        }
        break;
      case 3:
        if (atomBondCount == 1) {
          rv = 24;
        }
        // In state 3, one bond gives 24, but the first double-bonded oxygen found sets 26, and a
        // second one does not change it.
        count = 0;
        for (MolAtom atom : ligands) {
          int btype = sa.getBondTo(atom).getType();
          if (atom.getAtno() == 8
              && btype == MolBond.DOUBLE) {
            count++;
          }
          if (count == 1) {
            rv = 26;
          }
        }
        break;
      case 4:
        if (atomBondCount <= 2) {
          rv = 23;
        }
        break;
      default:
        rv = -1;
        break;
    }
    return rv;
  }

  /**
   * Halogens need no further tests: fluorine, chlorine, bromine and iodine map to 28 through 31.
   */
  private int getFluorineType(MolAtom atom) {
    int rv = -1;
    if (atom.getAtno() != 9) {
      return rv;
    }
    rv = 28;
    return rv;
  }

  private int getChlorineType(MolAtom atom) {
    int rv = -1;
    if (atom.getAtno() != 17) {
      return rv;
    }
    rv = 29;
    return rv;
  }

  private int getBromineType(MolAtom atom) {
    int rv = -1;
    if (atom.getAtno() != 35) {
      return rv;
    }
    rv = 30;
    return rv;
  }

  private int getIodineType(MolAtom atom) {
    int rv = -1;
    if (atom.getAtno() != 53) {
      return rv;
    }
    rv = 31;
    return rv;
  }

  /**
   * Silicon is 32, or 33 when any ligand is oxygen.
   */
  private int getSiliconType(MolAtom atom) {
    int rv = -1;
    if (atom.getAtno() != 14) {
      return rv;
    }
    rv = 32;
    MolAtom[] ligands = atom.getLigands();
    for (MolAtom ligand : ligands) {
      if (ligand.getAtno() == 8) {
        rv = 33;
      }
    }
    return rv;
  }

  /**
   * Selenium, boron, tin, germanium, tellurium and arsenic each map to one fixed type, 34 through
   * 39 in that order.
   */
  private int getSeleniumType(MolAtom atom) {
    int rv = -1;
    if (atom.getAtno() == 34) {
      rv = 34;
    }
    return rv;
  }

  private int getBoronType(MolAtom atom) {
    int rv = -1;
    if (atom.getAtno() == 5) {
      rv = 35;
    }
    return rv;
  }

  private int getTinType(MolAtom atom) {
    int rv = -1;
    if (atom.getAtno() == 50) {
      rv = 36;
    }
    return rv;
  }

  private int getGermaniumType(MolAtom atom) {
    int rv = -1;
    if (atom.getAtno() == 32) {
      rv = 37;
    }
    return rv;
  }

  private int getTelluriumType(MolAtom atom) {
    int rv = -1;
    if (atom.getAtno() == 52) {
      rv = 38;
    }
    return rv;
  }

  private int getArsenicType(MolAtom atom) {
    int rv = -1;
    if (atom.getAtno() == 33) {
      rv = 39;
    }
    return rv;
  }

  /**
   * Decides whether the atom has a bond that is part of a conjugated system
   *
   * @param atom
   *          Input atom
   * @return True if one of the bonds of this atom is in a conjugated system
   */
  private boolean hasConjugatedBond(MolAtom atom) {
    // Any one conjugated bond is enough; an atom with no bonds returns false.
    for (int j = 0; j < atom.getBondCount(); j++) {
      if (isConjugatedBond(atom.getBond(j))) {
        return true;
      }
    }
    return false;
  }

  /**
   * Checks whether the bond is in a conjugated system or not
   *
   * @param bond
   *          Bond which will be checked
   * @return True if the bond is in a conjugated system
   */
  private boolean isConjugatedBond(MolBond bond) {
    // Aromatic bonds always count as conjugated.
    if (bond.getType() == MolBond.AROMATIC) {
      return true;
    }
    // A double bond counts only when each end has exactly one double bond, so the central atom of
    // C=C=C makes both of its double bonds non-conjugated.
    if (bond.getType() == MolBond.DOUBLE) {
      MolAtom atom1 = bond.getAtom1();
      MolAtom atom2 = bond.getAtom2();
      int count1 = 0;
      int count2 = 0;
      for (int i = 0; i < atom1.getBondCount(); i++) {
        if (atom1.getBond(i).getType() == MolBond.DOUBLE) {
          count1++;
        }
      }
      for (int i = 0; i < atom2.getBondCount(); i++) {
        if (atom2.getBond(i).getType() == MolBond.DOUBLE) {
          count2++;
        }
      }
      return count1 == 1 && count2 == 1;
    }
    // A single bond counts when both ends carry a double bond, when one end does and the other has
    // an aromatic bond, or when both ends are aromatic. For example, the bond linking a vinyl
    // group to a benzene ring qualifies.
    if (bond.getType() == MolBond.SINGLE) {
      MolAtom atom1 = bond.getAtom1();
      MolAtom atom2 = bond.getAtom2();
      boolean doubleOn1 = false;
      boolean doubleOn2 = false;
      for (int i = 0; i < atom1.getBondCount(); i++) {
        if (atom1.getBond(i).getType() == MolBond.DOUBLE) {
          doubleOn1 = true;
          break;
        }
      }
      for (int i = 0; i < atom2.getBondCount(); i++) {
        if (atom2.getBond(i).getType() == MolBond.DOUBLE) {
          doubleOn2 = true;
          break;
        }
      }
      if (doubleOn1 && doubleOn2) {
        return true;
      } else if (doubleOn1 && !doubleOn2) {
        return atom2.hasAromaticBond();
      } else if (!doubleOn1 && doubleOn2) {
        return atom1.hasAromaticBond();
      } else if (!doubleOn1 && !doubleOn2) {
        return atom1.hasAromaticBond() && atom2.hasAromaticBond();
      }
    }
    // Triple bonds and any other bond types fall through to false.
    return false;
  }
}
