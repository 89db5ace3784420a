/*
 * Checks whether a molecule is fit for calculation and reports problems as CalculatorError codes,
 * each with a readable message. collectErrors runs a fixed sequence of structural tests and
 * records a code only when it appears in the given check list. It either gathers every match or
 * stops at the first one. getErrorList uses gather-all mode, while checkMolecule returns the first
 * match or VALID when none is found, and two shared lists define the default and full sets of
 * codes.
 */
package beldetia.calculator;

import beldetia.calculations.CriticalErrorCalculation;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.RgMolecule;
import beldetia.struc.Sgroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CalculatorInputValidator {
	    
    /**
     * VALID is never produced by collectErrors; checkMolecule returns it only when the error list
     * is empty.
     */
    public enum CalculatorError {     
        VALID("Molecule is valid for calculation."),
        QUERY("Calculation result is not defined for query molecules."),
        VALENCE("Result cannot be calculated because molecule has valence error."),
        SRUSGROUP("Calculation result is not defined for molecules with SRU S-groups."),
        PSEUDOATOM("Calculation result is not defined for molecules with pseudo atoms."),
        MULTICENTER("Calculation result is not defined for molecules with multicenter S-groups."),
        COORDINATEBOND("Calculation result is not defined for molecules with coordinate bonds."),       
        RGROUP("Calculation result is not defined for molecules with R-groups."),
        STRUCTURE("The input molecule is invalid."),
        NOINPUT("No input molecule is set."),             
        REACTION("Calculation is not defined for reactions."),
        NO_C_ATOM("Molecule contains no carbon."),
        NO_H_ATOM("Molecule contains no hydrogen."),
        CHARGED("Calculation result is not defined for molecules with nonzero charge.");
        String message = "";
        CalculatorError(String message) {
            this.message = message;
        }
        
        public String getMessage() {
            return message;
        }
    }
    
    /**
     * Both lists come from Arrays.asList and their getters return them as is. They are fixed-size,
     * so add or remove throws UnsupportedOperationException, and set on a returned list changes
     * the checks for every later caller.
     */
    private static List defaultCheckList = Arrays.asList(new CalculatorError[] { CalculatorError.QUERY, CalculatorError.SRUSGROUP,
    																			 CalculatorError.PSEUDOATOM, CalculatorError.MULTICENTER,
    																			 CalculatorError.COORDINATEBOND});
		
	/**
	 * The full list adds VALENCE, RGROUP, STRUCTURE and REACTION to the default codes; NO_C_ATOM,
	 * NO_H_ATOM and CHARGED are tested only when a caller passes a list naming them.
	 */
	private static List fullCheckList = 
		Arrays.asList(new CalculatorError[] { CalculatorError.QUERY, CalculatorError.VALENCE, CalculatorError.SRUSGROUP,
											  CalculatorError.PSEUDOATOM, CalculatorError.MULTICENTER, 
											  CalculatorError.COORDINATEBOND, CalculatorError.RGROUP,
											  CalculatorError.STRUCTURE, CalculatorError.REACTION} );
	
	/**
	* Returns the error list for the molecule. Checks according to the full check list.
	*/
	public static List getErrorList(Molecule mol) {
		return collectErrors(mol, true, getFullCheckList());
	}
	
	/** Returns the list of errors for the molecule.
	 */
	public static List getErrorList(Molecule mol, List checkList) {
		return collectErrors(mol, true, checkList);
	}
	
	/**
	 * Returns the first error found for the molecule.
	 * Returns [VALID] if no error was found.
	 */
	public static CalculatorError checkMolecule(Molecule mol) {
		List l = collectErrors(mol, false, getFullCheckList());
		// The first error is decided by the order of tests in collectErrors, not by the order of
		// the check list; e.g. a query molecule with a pseudo atom reports QUERY.
		return l.isEmpty() ? CalculatorError.VALID : (CalculatorError) l.get(0);
	}
	
    /**
     * Returns the first error found for the molecule.
     * Returns [VALID] if no error was found.
     */
    public static CalculatorError checkMolecule(Molecule mol, List checkList) {
        List l = collectErrors(mol, false, checkList);
        return l.isEmpty() ? CalculatorError.VALID : (CalculatorError) l.get(0);
    }
	

    
    public static List getDefaultCheckList() {
        return defaultCheckList;
    }
    
    
	public static List getFullCheckList() {
        return fullCheckList;
	}
	
	/**
	 * A null molecule throws NullPointerException at the first test. In the first eight tests the
	 * structural test runs before the list lookup, so it is evaluated even when its code is not
	 * requested, the valence check included. The last three tests check list membership first and
	 * skip the atom scan.
	 */
	private static List collectErrors(Molecule mol, boolean collectAll, List checkList) {
		List results = new ArrayList();
		// This block and each later one appends its code and, in first-error mode, returns at
		// once, so later tests are not run.
		if (isQuery(mol) && checkList.contains(CalculatorError.QUERY)) {
			results.add(CalculatorError.QUERY);
			if (!collectAll) {
				return results;
			}
		}
		if (isPseudoAtom(mol) && checkList.contains(CalculatorError.PSEUDOATOM)) {
            results.add(CalculatorError.PSEUDOATOM);
            if (!collectAll) {
                return results;
            }
        }
        if (containsSRUSgroup(mol) && checkList.contains(CalculatorError.SRUSGROUP)) {
            results.add(CalculatorError.SRUSGROUP);
            if (!collectAll) {
                return results;
            }
        }
        if (containsMulticenterSgroup(mol) && checkList.contains(CalculatorError.MULTICENTER)) {
            results.add(CalculatorError.MULTICENTER);
            if (!collectAll) {
                return results;
            }
        }
        if (containsCoordinateBond(mol) && checkList.contains(CalculatorError.COORDINATEBOND)) {
            results.add(CalculatorError.COORDINATEBOND);
            if (!collectAll) {
                return results;
            }
        }
        if (isRgrouped(mol) && checkList.contains(CalculatorError.RGROUP)) {
            results.add(CalculatorError.RGROUP);
            if (!collectAll) {
                return results;
            }
        }        
        // Valence is tested after the structural checks, so with the full list a molecule that is
        // both R-grouped and has a valence error reports RGROUP first.
        if (hasValenceError(mol) && checkList.contains(CalculatorError.VALENCE)) {
            results.add(CalculatorError.VALENCE);
			if (!collectAll) {
				return results;
			}
        }
        if (mol.isReaction() && checkList.contains(CalculatorError.REACTION)) {
            results.add(CalculatorError.REACTION);
            if (!collectAll) {
                return results;
            }
        }   
        // An empty molecule has no atoms, so it fails both the carbon and the hydrogen test when
        // those codes are requested.
        if (checkList.contains(CalculatorError.NO_C_ATOM) && !hasCarbon(mol)) {
            results.add(CalculatorError.NO_C_ATOM);
            if (!collectAll) {
                return results;
            }
        }
        if (checkList.contains(CalculatorError.NO_H_ATOM) && !hasHydrogen(mol)) {
            results.add(CalculatorError.NO_H_ATOM);
            if (!collectAll) {
                return results;
            }
        }
        if (checkList.contains(CalculatorError.CHARGED) && !isNeutral(mol)) {
            results.add(CalculatorError.CHARGED);
            if (!collectAll) {
                return results;
            }
        }
		return results;
	}   

    private static boolean hasHydrogen(Molecule mol) {        
        for (int i = 0; i < mol.getAtomCount(); i++) {
            // Explicit hydrogen atoms (atomic number 1) count, and so do implicit hydrogens on any
            // atom, so a lone carbon atom with implicit hydrogens passes.
            if (mol.getAtom(i).getAtno() == 1 || mol.getAtom(i).getImplicitHcount() > 0) {
                return true;
            }
        }
        return false;
    }
    
    private static boolean hasCarbon(Molecule mol) {        
        for (int i = 0; i < mol.getAtomCount(); i++) {
            if (mol.getAtom(i).getAtno() == 6) {
                return true;
            }
        }
        return false;
    }
	    
    protected static boolean isQuery(Molecule mol) {
        return mol.isQuery();
    }
    
    protected static boolean isPseudoAtom(Molecule mol) {
        for (int i = 0; i < mol.getAtomCount(); i++) {
            if (mol.getAtom(i).isPseudo()) {
                return true;
            }
        }
        return false;
    }

    protected static boolean containsMulticenterSgroup(Molecule mol) {
        for (int i = 0; i < mol.getSgroupCount(); i++) {
            if (mol.getSgroup(i).getType() == Sgroup.MULTICENTER) {
                return true;
            }
        }
        return false;
    }

    protected static boolean containsSRUSgroup(Molecule mol) {
        for (int i = 0; i < mol.getSgroupCount(); i++) {
            if (mol.getSgroup(i).getType() == Sgroup.SRU) {
                return true;
            }
        }
        return false;
    }
    
    protected static boolean containsCoordinateBond(MoleculeGraph mol) {
        for (int i = 0; i < mol.getBondCount(); i++) {
            if (mol.getBond(i).getType() == MolBond.COORDINATE) {
                return true;
            }
        }
        return false;
    }
    
    protected static boolean isRgrouped(Molecule mol) {
        // Only RgMolecule instances can report R-groups, and any other Molecule returns false.
        // Either an R-group definition or one atom with the R-group atomic number is enough, and
        // the scan direction does not change the result.
        if (mol instanceof RgMolecule) {
            RgMolecule rgmol = (RgMolecule) mol;
            if(rgmol.getRgroupCount() > 0) {
                return true;
            } 
            for (int i = mol.getAtomCount() -1; i >= 0; i--) {
                if (rgmol.getAtom(i).getAtno() == MolAtom.RGROUP) {
                    return true;
                }
            }
        }
        return false;
    }    
    
    protected static boolean hasValenceError(Molecule mol) {
        // valenceCheck is called before hasValenceError is read; when hasValenceError is false,
        // the boolean from CriticalErrorCalculation.calculate decides the result.
        mol.valenceCheck();
        return mol.hasValenceError() ? true : CriticalErrorCalculation.calculate(mol);
    }
    
    
    protected static boolean isNeutral(Molecule mol) {
        // Only a formal charge of exactly zero counts as neutral.
        if (mol.getFormalCharge() == 0) {
            return true;
        } else {
            return false;
        }
    }    
}
