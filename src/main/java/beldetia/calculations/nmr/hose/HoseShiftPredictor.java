package beldetia.calculations.nmr.hose;

import beldetia.calculations.hydrogenize.Hydrogenize;
import beldetia.calculations.nmr.MoleculeWithFocusAtom;
import beldetia.calculations.nmr.NMRCoefficient;
import beldetia.calculations.nmr.NMRSpectrum;
import beldetia.calculations.nmr.Shift;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Predicts the shift of an atom from the shifts stored for its HOSE code. The code describes the
 * heavy atoms around the focus atom sphere by sphere; it is looked up from the largest radius
 * down, and the first radius with stored shifts gives the result.
 * <p>
 * A code reads <code>F(S1/S2/.../Sr)</code>: F is the focus atom, Si the atoms of sphere i. A
 * sphere lists, for each atom of the sphere before it in order, its new neighbours separated from
 * the next atom's by a comma. An atom is written as its bond to its parent ("=" double, "%"
 * triple, "*" aromatic, nothing for single), its symbol and its charge; "&amp;" marks a ring
 * closure to an atom already in the sphere or in the parent's own sphere. Hydrogens are left out.
 * Neighbours are sorted by their text, then by their canonical label, so symmetric atoms get the
 * same code whatever the atom order.
 */
public class HoseShiftPredictor {

    /**
     * What the stored values are: shifts, or the shift difference of two diastereotopic protons.
     */
    public enum HoseMode {
        SHIFT_MODE, DIASTEREOTOPIC_DIFFERENCE_MODE
    }

    /**
     * The largest radius looked up; the data holds codes of the radii 1 to MAX_RADIUS.
     */
    public static final int MAX_RADIUS = 5;

    private final NMRSpectrum.Nucleus nucleus;
    private final HoseMode mode;

    public HoseShiftPredictor(NMRSpectrum.Nucleus nucleus) {
        this(nucleus, HoseMode.SHIFT_MODE);
    }

    public HoseShiftPredictor(NMRSpectrum.Nucleus nucleus, HoseMode mode) {
        this.nucleus = nucleus;
        this.mode = mode;
    }

    /**
     * Returns the mean of the shifts stored for the largest matching radius, with their standard
     * deviation as error; the classification is good from radius 3 on, medium at radius 2 and poor
     * below. Without any match the radius is 0 and the shift NaN.
     */
    public HoseShiftPredictionResult predict(MoleculeWithFocusAtom mfa) {
        String[] codes = getHoseCodes(mfa, MAX_RADIUS);
        for (int radius = MAX_RADIUS; radius > 0; radius--) {
            List<Double> hits = HoseCodeDataHolder.getShifts(nucleus, radius, codes[radius], mode);
            if (hits != null && !hits.isEmpty()) {
                double sum = 0;
                double min = Double.MAX_VALUE;
                double max = -Double.MAX_VALUE;
                for (Double hit : hits) {
                    sum += hit;
                    min = Math.min(min, hit);
                    max = Math.max(max, hit);
                }
                double mean = sum / hits.size();
                double squares = 0;
                for (Double hit : hits) {
                    squares += (hit - mean) * (hit - mean);
                }
                Shift shift = new Shift(mfa.getAtomIndex(), mean);
                shift.setShiftError(hits.size() > 1 ? Math.sqrt(squares / (hits.size() - 1)) : 0);
                shift.setClassification(radius >= 3 ? NMRCoefficient.ErrorClassification.good
                        : radius == 2 ? NMRCoefficient.ErrorClassification.medium : NMRCoefficient.ErrorClassification.poor);
                return new HoseShiftPredictionResult(shift, radius, hits.size(), min, max);
            }
        }
        Shift shift = new Shift(mfa.getAtomIndex(), Double.NaN);
        shift.setShiftError(Double.NaN);
        shift.setClassification(NMRCoefficient.ErrorClassification.poor);
        return new HoseShiftPredictionResult(shift, 0, 0, Double.NaN, Double.NaN);
    }

    /**
     * Returns the HOSE codes of the focus atom: element r is the code of radius r, for r from 0
     * to maxRadius. The molecule is not changed; the codes are built on a copy with aromatic
     * bonds and explicit hydrogens, so they do not depend on how the input was drawn.
     */
    public static String[] getHoseCodes(MoleculeWithFocusAtom mfa, int maxRadius) {
        Molecule mol = mfa.getMolecule().cloneMolecule();
        MolAtom focus = mol.getAtom(mfa.getAtomIndex());
        mol.aromatize();
        Hydrogenize.convertImplicitHToExplicit(mol);
        new CanonicalLabeler().canonLabel(mol);

        String[] codes = new String[maxRadius + 1];
        String head = focus.getSymbol() + charge(focus);
        StringBuilder spheres = new StringBuilder();
        codes[0] = head + "()";
        List<MolAtom> previous = new ArrayList<MolAtom>();
        previous.add(focus);
        Set<MolAtom> placed = new HashSet<MolAtom>();
        placed.add(focus);
        Map<MolAtom, MolAtom> parents = new HashMap<MolAtom, MolAtom>();
        for (int radius = 1; radius <= maxRadius; radius++) {
            List<MolAtom> sphere = new ArrayList<MolAtom>();
            if (radius > 1) {
                spheres.append('/');
            }
            for (int p = 0; p < previous.size(); p++) {
                final MolAtom parent = previous.get(p);
                if (p > 0) {
                    spheres.append(',');
                }
                List<MolAtom> children = new ArrayList<MolAtom>();
                int closures = 0;
                for (MolAtom ligand : parent.getLigands()) {
                    if (ligand.getAtno() == 1 || ligand == parents.get(parent)) {
                        continue;
                    }
                    if (!placed.contains(ligand)) {
                        children.add(ligand);
                    } else if (sphere.contains(ligand) || previous.contains(ligand)) {
                        closures++;
                    }
                }
                Collections.sort(children, new Comparator<MolAtom>() {
                    @Override
                    public int compare(MolAtom first, MolAtom second) {
                        int res = token(first, parent).compareTo(token(second, parent));
                        return res != 0 ? res : Long.compare(label(first), label(second));
                    }
                });
                for (MolAtom child : children) {
                    spheres.append(token(child, parent));
                    sphere.add(child);
                    placed.add(child);
                    parents.put(child, parent);
                }
                for (int i = 0; i < closures; i++) {
                    spheres.append('&');
                }
            }
            codes[radius] = head + "(" + spheres + ")";
            previous = sphere;
        }
        return codes;
    }

    private static String token(MolAtom atom, MolAtom parent) {
        String bond;
        switch (atom.getBondTo(parent).getType()) {
            case MolBond.DOUBLE:
                bond = "=";
                break;
            case 3:
                bond = "%";
                break;
            case MolBond.AROMATIC:
                bond = "*";
                break;
            default:
                bond = "";
        }
        return bond + atom.getSymbol() + charge(atom);
    }

    private static String charge(MolAtom atom) {
        int charge = atom.getCharge();
        return charge == 0 ? "" : (charge > 0 ? "+" : "") + charge;
    }

    private static long label(MolAtom atom) {
        Object label = atom.getProperty("CanonicalLable");
        return label instanceof Number ? ((Number) label).longValue() : 0;
    }
}
