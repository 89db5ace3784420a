/*
 * Static registry of NMR solvents loaded from a bundled molecule file and keyed by each molecule's
 * name property. Each molecule is stored along with its listed 1H and 13C shifts. Its spectrum can
 * be computed on request for a chosen nucleus. The name list is sorted once after loading, and
 * looking up an unknown name returns null.
 */
package beldetia.calculations.ui.nmr.solvents;

import beldetia.calculations.nmr.NMRCalculator;
import beldetia.calculations.nmr.NMRSpectrum;
import beldetia.formats.MolFormatException;
import beldetia.formats.MolImporter;
import beldetia.marvin.io.MPropHandler;
import beldetia.struc.Molecule;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NMRSolventDictionary {
    private static final String solventResource= "/beldetia/calculations/ui/nmr/solvents/solvents.mrv";
    private static final Map protonShifts = new HashMap();
    private static final Map carbonShifts = new HashMap();
    private static final Map solventMolecules = new HashMap();
    private static final List solventNames = new ArrayList();

    static {
        // Runs once at class load. read() returns null at the end of the file. On a format or I/O
        // error, the solvents read so far are kept. The resource stream is closed either way.
        try (InputStream in = NMRSolventDictionary.class.getResourceAsStream(solventResource)) {
            MolImporter importer = new MolImporter(in);
            Molecule mol = null;
            boolean eof = false;
            while(!eof) {
                mol = importer.read();
                eof = mol == null;
                if (mol != null) {
                    final String name = MPropHandler.convertToString(mol.properties(), "HTML");
                    // A repeated name adds a second list entry, while the maps keep only the last
                    // molecule under that name.
                    solventNames.add(name);
                    protonShifts.put(name, parseShifts(mol, "1H"));
                    carbonShifts.put(name, parseShifts(mol, "13C"));
                    solventMolecules.put(name, mol);
                }
            }
        } catch (MolFormatException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        Collections.sort(solventNames);
    }

    /**
     * Computes the spectrum afresh on every call with a calculator built for the given nucleus and
     * labels it with the solvent name.
     */
    public static NMRSpectrum getSolventSpectrum(String name, NMRSpectrum.Nucleus nucleus) {
        final Molecule mol = (Molecule)solventMolecules.get(name);
        if (mol == null)
            return null;
        NMRCalculator.Builder builder = new NMRCalculator.Builder();
        builder.setNucleus(nucleus);
        final NMRCalculator calculator = builder.build();
        final NMRSpectrum spectrum = calculator.calculate(mol);
        spectrum.setName(name);
        return spectrum;
    }

    public static List getSolventNames() {
        // Returns a copy, so callers can't reorder or change the dictionary's sorted list.
        return new ArrayList(solventNames);
    }

    public static Molecule getSolvent(String name) {
        return (Molecule)solventMolecules.get(name);
    }

    /**
     * Reads a colon-separated property such as 7.26:77.0 into the numbers 7.26 and 77.0. A missing
     * or empty property gives an empty list, and a part that is not a number throws
     * NumberFormatException.
     */
    private static List parseShifts(Molecule molecule, String nucleus) {
        List shifts = new ArrayList();
        final String shiftStr = MPropHandler.convertToString(molecule.properties(), nucleus);
        if (shiftStr != null && ! "".equals(shiftStr)) {
            for(String part : shiftStr.split(":")) {
                shifts.add(Double.parseDouble(part));
            }
        }
        return shifts;
    }


}
