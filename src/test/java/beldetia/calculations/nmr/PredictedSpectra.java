/*
 * Each carbon gets its shift from MixedNMRPredictor. Carbons whose shifts agree within 1e-6 share
 * one Multiplet, which receives each member's couplings to every atom, converted to ppm. The
 * sorted multiplets then set the domain and the function scale of the returned spectrum.
 */
package beldetia.calculations.nmr;

import beldetia.formats.MolImporter;
import beldetia.struc.Molecule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 13C spectra put together from the prediction parts the way NMRCalculator.calculate does behind
 * the licence check (ppm, 500 MHz): predicted shifts, C-F coupling constants, one multiplet per
 * group of carbons with the same shift, the domain padded by 10 ppm.
 */
public final class PredictedSpectra {

    private PredictedSpectra() {
    }

    public static NMRSpectrum carbon(String smiles) throws Exception {
        Molecule mol = MolImporter.importMol(smiles);
        mol.aromatize();
        mol.calcHybridization();
        NMRSpectrum spectrum = new NMRSpectrum(mol, NMRSpectrum.Nucleus.C13);
        spectrum.setUnit(NMRSpectrum.Unit.ppm);
        spectrum.setFrequency(500);
        // A 2 Hz half-width expressed in ppm at 500 MHz: 2 / 500 = 0.004 ppm.
        spectrum.setHalfWidth(2.0 / 500);
        MixedNMRPredictor predictor = new MixedNMRPredictor(NMRSpectrum.Nucleus.C13);
        List<Shift> shifts = new ArrayList<>();
        for (int i = 0; i < mol.getAtomCount(); i++) {
            if (mol.getAtom(i).getAtno() == 6) {
                shifts.add(predictor.predictWithReport(new MoleculeWithFocusAtom(mol, i)).getShift());
            }
        }
        spectrum.setNumberOfNMRActiveNuclei(shifts.size());
        spectrum.setShifts(shifts.toArray(new Shift[0]));
        double[][] couplings = new NMRCouplingConstantPredictor().predict(mol, NMRSpectrum.Nucleus.C13);
        // Identity map, so multiplet atom indices are molecule atom indices.
        int[] atomMap = new int[mol.getAtomCount()];
        for (int i = 0; i < atomMap.length; i++) {
            atomMap[i] = i;
        }
        List<Multiplet> multiplets = new ArrayList<>();
        boolean[] done = new boolean[shifts.size()];
        for (int i = 0; i < shifts.size(); i++) {
            if (!done[i]) {
                Multiplet m = new Multiplet(false);
                m.setAtomMap(atomMap);
                for (int j = i; j < shifts.size(); j++) {
                    // Only shifts from i on that are not yet taken are merged, so each carbon
                    // lands in exactly one multiplet; the first member's shift, error and class
                    // stand for the group.
                    if (!done[j] && Math.abs(shifts.get(i).getShift() - shifts.get(j).getShift()) < 1e-6) {
                        m.addAtom(shifts.get(j).getAtomIndex());
                        done[j] = true;
                    }
                }
                m.setShift(shifts.get(i).getShift());
                m.setShiftError(shifts.get(i).getShiftError());
                m.setShiftErrorClassification(shifts.get(i).getShiftErrorClassification());
                for (int a : m.getAtomIndices()) {
                    double[] c = new double[atomMap.length];
                    for (int j = 0; j < c.length; j++) {
                        // The coupling matrix is a lower triangle, with row a-1 holding atom a's
                        // couplings to lower indices; a pair is read with the larger index first
                        // and divided by 500 to turn Hz into ppm, so 250 Hz gives 0.5 ppm, and the
                        // diagonal is 0.
                        c[j] = a > j ? couplings[a - 1][j] / 500 : a < j ? couplings[j - 1][a] / 500 : 0;
                    }
                    m.addCouplingConstants(c);
                }
                m.setHalfWidth(spectrum.getHalfWidth());
                m.generateMultiplet();
                multiplets.add(m);
            }
        }
        Collections.sort(multiplets, new MultipletComparator());
        spectrum.setMultiplets(multiplets.toArray(new Multiplet[0]));
        // After MultipletComparator's ordering, the low end comes from the first multiplet and the
        // high end from the last; the range covers at least 0 to 200 ppm before the 10 ppm
        // padding.
        spectrum.setDomainMin(Math.min(0, multiplets.get(0).getDomainMin()) - 10);
        spectrum.setDomainMax(Math.max(200, multiplets.get(multiplets.size() - 1).getDomainMax()) + 10);
        spectrum.computeFunctionScale();
        return spectrum;
    }
}
