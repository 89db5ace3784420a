/*
 * Checks MixedNMRPredictor on 13C and 1H against literature or training values. ResultWithReport
 * tells a shift taken from a HOSE code match apart from one given by the fallback models. Every
 * test first prepares its molecule the same way. The proton test also adds explicit hydrogens and
 * cleans the molecule to 3D. It then compares the HOSE diastereotopic difference mode with the
 * diastereotopic fallback model on the same CH2 proton.
 */
package beldetia.calculations.nmr;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import beldetia.calculations.clean.Cleaner;
import beldetia.calculations.hydrogenize.Hydrogenize;
import beldetia.calculations.nmr.hose.HoseShiftPredictionResult;
import beldetia.calculations.nmr.hose.HoseShiftPredictor;
import beldetia.formats.MolImporter;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

import org.junit.jupiter.api.Test;

/**
 * Prediction with the shipped model data (written by TrainNMRModels from the training set), as
 * NMRCalculator.calculate does it behind the licence check.
 */
class MixedNMRPredictorTest {

    /**
     * Aromatization and hybridization are set before prediction, the same steps
     * TrainNMRModels.read applies to the training molecules.
     */
    private static Molecule prepared(String smiles) throws Exception {
        Molecule mol = MolImporter.importMol(smiles);
        mol.aromatize();
        mol.calcHybridization();
        return mol;
    }

    @Test
    void heldOutMoleculeGetsLiteratureShiftsWithinTwoPpm() throws Exception {
        // 1-pentanol is not in the training set; CDCl3: 14.0, 22.6, 27.9, 32.5, 62.9
        double[] literature = {14.0, 22.6, 27.9, 32.5, 62.9};
        Molecule mol = prepared("CCCCCO");
        MixedNMRPredictor predictor = new MixedNMRPredictor(NMRSpectrum.Nucleus.C13);
        // Counts carbons whose shift came from the models rather than from a HOSE hit; the
        // assertion after the loop needs at least two.
        int fromModels = 0;
        for (int i = 0; i < literature.length; i++) {
            MixedNMRPredictor.ResultWithReport r = predictor.predictWithReport(new MoleculeWithFocusAtom(mol, i));
            assertEquals(literature[i], r.getShift().getShift(), 2.0, "C" + i);
            // Focus index i is the i-th carbon in SMILES order, from the CH3 (14.0) to the CH2OH
            // (62.9), and the result must report that same atom.
            assertEquals(i, r.getShift().getAtomIndex());
            if (!r.isHoseCodeUsed()) {
                fromModels++;
                // the class's constant 95 % interval: error > 0 and a quality class
                assertTrue(r.getShift().getShiftError() > 0);
                // A model-based shift is expected to carry a positive error and the poor class,
                // where a HOSE hit in the next test gets good.
                assertEquals(NMRCoefficient.ErrorClassification.poor, r.getShift().getShiftErrorClassification());
            }
        }
        assertTrue(fromModels >= 2, "C2 and C3 have no HOSE match of radius 3 in the training set");
    }

    @Test
    void trainingMoleculeShiftComesBackFromAHoseHit() throws Exception {
        // anisole's OCH3, 54.8 ppm in the training set
        MixedNMRPredictor.ResultWithReport r = new MixedNMRPredictor(NMRSpectrum.Nucleus.C13)
                .predictWithReport(new MoleculeWithFocusAtom(prepared("COc1ccccc1"), 0));
        assertTrue(r.isHoseCodeUsed());
        // The hit at MAX_RADIUS returns the stored training value itself, hence the 1e-9
        // tolerance.
        assertEquals(HoseShiftPredictor.MAX_RADIUS, r.getRadius());
        assertEquals(54.8, r.getShift().getShift(), 1e-9);
        assertEquals(NMRCoefficient.ErrorClassification.good, r.getShift().getShiftErrorClassification());
    }

    @Test
    void equivalentAromaticCarbonsGetOneShift() throws Exception {
        // 4-methylanisole: C3 and C8 (ortho to OCH3) have no HOSE match of radius 3
        Molecule mol = prepared("COc1ccc(C)cc1");
        MixedNMRPredictor predictor = new MixedNMRPredictor(NMRSpectrum.Nucleus.C13);
        // C3 and C8 are symmetry equivalent; even without a HOSE match both must get the same
        // value from the models.
        MixedNMRPredictor.ResultWithReport c3 = predictor.predictWithReport(new MoleculeWithFocusAtom(mol, 3));
        assertFalse(c3.isHoseCodeUsed());
        assertEquals(c3.getShift().getShift(), predictor.predict(new MoleculeWithFocusAtom(mol, 8)), 1e-9);
    }

    @Test
    void protonShiftsOnA3DCleanedMoleculeAndTheDiastereotopicDifference() throws Exception {
        // styrene oxide: CH 3.86, ring CH2 3.14 and 2.80 (diastereotopic)
        Molecule mol = prepared("C1OC1c1ccccc1");
        // Explicit hydrogens let a proton be the focus atom; the 3D clean must succeed and leave a
        // three-dimensional molecule.
        Hydrogenize.convertImplicitHToExplicit(mol);
        assertTrue(Cleaner.clean(mol, 3, "c30", null));
        assertEquals(3, mol.getDim());
        MixedNMRPredictor predictor = new MixedNMRPredictor(NMRSpectrum.Nucleus.H1);
        // Atom 2 is the ring CH and atom 0 the ring CH2; for the CH2 the expected shift is the
        // mean of its two protons, (3.14 + 2.80) / 2 = 2.97, as TrainNMRModels.readH trains it.
        int ch = firstH(mol, 2);
        int ch2 = firstH(mol, 0);
        assertEquals(3.86, predictor.predict(new MoleculeWithFocusAtom(mol, ch)), 1e-6);
        assertEquals((3.14 + 2.80) / 2, predictor.predict(new MoleculeWithFocusAtom(mol, ch2)), 1e-6);

        assertTrue(DiastereotopicProtonUtility.getDiastereotopProtonPairs(mol).contains(0));
        // DIASTEREOTOPIC_DIFFERENCE_MODE predicts the gap between the two CH2 protons instead of
        // their shift: 3.14 - 2.80 = 0.34.
        HoseShiftPredictionResult dia = new HoseShiftPredictor(NMRSpectrum.Nucleus.H1,
                HoseShiftPredictor.HoseMode.DIASTEREOTOPIC_DIFFERENCE_MODE).predict(new MoleculeWithFocusAtom(mol, ch2));
        assertTrue(dia.getRadius() > 0);
        assertEquals(0.34, dia.getShift().getShift(), 1e-6);
        // the model NMRCalculator falls back on without a HOSE match
        NMRShiftPredictor fallback = NMRShiftPredictorFactory.createNMRShiftPredictor();
        // The fallback is given the DiastereotopicCoefficient weights; only the magnitude of its
        // result is checked, within 0.01 of 0.34.
        fallback.setTrainingResults(DiastereotopicCoefficient.TRAINING_RESULTS);
        assertEquals(0.34, Math.abs(fallback.predict(new MoleculeWithFocusAtom(mol, ch2))), 0.01);
        // a CH2 without a neighbouring stereo centre is not split
        assertFalse(DiastereotopicProtonUtility.getDiastereotopProtonPairs(prepared("CCCCCO")).contains(1));
    }

    /**
     * Returns the index of the first hydrogen ligand of the heavy atom, or -1 if it has none;
     * TrainNMRModels.readH picks the proton for the difference data the same way.
     */
    private static int firstH(Molecule mol, int heavy) {
        for (MolAtom ligand : mol.getAtom(heavy).getLigands()) {
            if (ligand.getAtno() == 1) {
                return mol.indexOf(ligand);
            }
        }
        return -1;
    }
}
