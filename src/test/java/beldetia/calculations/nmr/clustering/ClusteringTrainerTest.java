/*
 * Checks how ClusteringTrainer sorts carbon atoms into NMRCluster classes, how it behaves with
 * fewer trainers than classes, and what ClusteringCrossValidator reports. Every test builds its
 * atoms with carbons(), gets a class number for each atom from NMRCluster.convert, and passes the
 * atom and that number to add before reading results. The trainers come from
 * NMRShiftTrainerFactory and the predictors from NMRShiftPredictorFactory. A SimpleCluster check
 * also shows that an object with no value leaves a cluster unchanged.
 */
package beldetia.calculations.nmr.clustering;

import static org.junit.jupiter.api.Assertions.assertEquals;

import beldetia.calculations.nmr.MoleculeWithFocusAtom;
import beldetia.calculations.nmr.NMRShiftPredictorFactory;
import beldetia.calculations.nmr.NMRShiftTrainerFactory;
import beldetia.calculations.training.Predictor;
import beldetia.calculations.training.Trainer;
import beldetia.formats.MolImporter;
import beldetia.struc.Molecule;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import org.junit.jupiter.api.Test;

class ClusteringTrainerTest {

    /** Toluene, acetone, propene, isobutane, neopentane, acetonitrile: all nine carbon classes. */
    private static final String[] SMILES = {"Cc1ccccc1", "CC(C)=O", "CC=C", "CC(C)C", "CC(C)(C)C", "CC#N", "CCCC"};

    /**
     * Imports each SMILES in order and wraps every carbon (atomic number 6) as a
     * MoleculeWithFocusAtom on its own molecule, so one molecule gives as many entries as it has
     * carbons.
     */
    private static List<MoleculeWithFocusAtom> carbons() throws Exception {
        List<MoleculeWithFocusAtom> atoms = new ArrayList<MoleculeWithFocusAtom>();
        for (String smiles : SMILES) {
            Molecule mol = MolImporter.importMol(smiles);
            mol.aromatize();
            for (int i = 0; i < mol.getAtomCount(); i++) {
                if (mol.getAtom(i).getAtno() == 6) {
                    atoms.add(new MoleculeWithFocusAtom(mol, i));
                }
            }
        }
        return atoms;
    }

    /**
     * Builds one shift trainer per carbon class (C_CLUSTER_COUNT of them), so no class has to
     * share a trainer, with a minimum size of 1.
     */
    private static ClusteringTrainer trainer() {
        Trainer[] trainers = new Trainer[NMRCluster.C_CLUSTER_COUNT];
        for (int i = 0; i < trainers.length; i++) {
            trainers[i] = NMRShiftTrainerFactory.createNMRShiftTrainer(1);
        }
        return new ClusteringTrainer(trainers, 1, new NMRCluster(), null);
    }

    @Test
    void carbonsAreSortedIntoTheirAtomClasses() throws Exception {
        ClusteringTrainer trainer = trainer();
        NMRCluster type = new NMRCluster();
        for (MoleculeWithFocusAtom atom : carbons()) {
            trainer.add(atom, type.convert(atom));
        }
        // getResults maps each cluster found to its trained parameter array.
        Map results = trainer.getResults();
        TreeSet<Double> centra = new TreeSet<Double>();
        for (Object cluster : results.keySet()) {
            centra.add(((AbstractCluster) cluster).getCentrum());
            assertEquals(589, ((double[]) results.get(cluster)).length);
        }
        // A TreeSet sorts the centra and drops duplicates, so this checks that exactly these nine
        // distinct classes come out of the seven molecules.
        assertEquals("[10.0, 11.0, 20.0, 21.0, 22.0, 23.0, 30.0, 31.0, 40.0]", centra.toString());
    }

    @Test
    void moreAtomClassesThanTrainersShareTheTrainers() throws Exception {
        NMRCluster type = new NMRCluster();
        List<MoleculeWithFocusAtom> atoms = carbons();
        // Runs the same check twice, once with minimum size 0 and once with 1.
        for (int minSize = 0; minSize <= 1; minSize++) {
            Trainer[] trainers = {NMRShiftTrainerFactory.createNMRShiftTrainer(1), NMRShiftTrainerFactory.createNMRShiftTrainer(1)};
            ClusteringTrainer trainer = new ClusteringTrainer(trainers, minSize, new NMRCluster(), null);
            for (MoleculeWithFocusAtom atom : atoms) {
                trainer.add(atom, type.convert(atom));
            }
            Map results = trainer.getResults();
            // With only two trainers the classes are merged into two clusters, one per trainer.
            assertEquals(2, results.size());
            int size = 0;
            for (Object cluster : results.keySet()) {
                size += ((AbstractCluster) cluster).getSize();
            }
            // The cluster sizes add up to the atom count, so every atom lands in exactly one of
            // the two clusters.
            assertEquals(atoms.size(), size);
        }
    }

    @Test
    void anObjectWithoutAValueLeavesTheClusterAsItIs() throws Exception {
        Molecule ethanol = MolImporter.importMol("CCO");
        SimpleCluster cluster = new SimpleCluster();
        cluster.add(ethanol);
        // SimpleCluster converts only molecules; anything else has no value (NaN).
        cluster.add("no molecule");
        // Only the molecule counted: the centrum is still its mass and the size is still 1.
        assertEquals(ethanol.getMass(), cluster.getCentrum(), 0);
        assertEquals(1, cluster.getSize());
    }

    @Test
    void crossValidationGivesR2() throws Exception {
        Predictor[] predictors = new Predictor[NMRCluster.C_CLUSTER_COUNT];
        for (int i = 0; i < predictors.length; i++) {
            predictors[i] = NMRShiftPredictorFactory.createNMRShiftPredictor();
        }
        // Pairs the per-class trainer with one predictor per class, so each fold trains and
        // predicts class by class.
        ClusteringCrossValidator validator = new ClusteringCrossValidator(trainer(), new ClusteringPredictor(predictors));
        // Two copies of the set, so each fold trains on all classes; the value is the class' own number.
        NMRCluster type = new NMRCluster();
        List<MoleculeWithFocusAtom> atoms = carbons();
        // Calling carbons() a second time gives fresh objects for the same atoms, so every class
        // appears twice.
        atoms.addAll(carbons());
        for (MoleculeWithFocusAtom atom : atoms) {
            validator.add(atom, type.convert(atom));
        }
        // The value learned for a class is its own class number, so predictions match exactly and
        // R² is 1 within 1e-6.
        assertEquals(1.0, validator.crossValidate(2), 1e-6);
    }
}
