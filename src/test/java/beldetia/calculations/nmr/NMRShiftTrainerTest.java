package beldetia.calculations.nmr;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import beldetia.calculations.hydrogenize.Hydrogenize;
import beldetia.calculations.training.CachedMatrix;
import beldetia.calculations.training.SVDFitting;
import beldetia.calculations.training.TrainingModel;
import beldetia.formats.MolImporter;
import beldetia.struc.Molecule;
import org.junit.jupiter.api.Test;

class NMRShiftTrainerTest {

    /** Describes a double[] by itself; an empty row stands for an object that cannot be described. */
    private static final TrainingModel<double[]> IDENTITY = (data, fixedLength) -> data;

    @Test
    void recoversLinearRelationFromRankDeficientRows() {
        NMRShiftTrainer trainer = new NMRShiftTrainer(new SVDFitting(), new CachedMatrix(), IDENTITY, IDENTITY);
        // y = 2 x0 - 3 x1 + 5; column 2 is always zero, column 3 copies column 0.
        double[][] xs = {{0, 0, 0, 0}, {1, 0, 0, 1}, {0, 1, 0, 0}, {2, 1, 0, 2}, {3, 5, 0, 3}, {1, 1, 0, 1}};
        for (double[] x : xs) {
            trainer.add(x, 2 * x[0] - 3 * x[1] + 5);
        }
        trainer.add(new double[0], 1000);
        double[] c = trainer.getResults();
        assertArrayEquals(new double[]{1, -3, 0, 1, 5}, c, 1e-9);

        // The first training set is used up: the next one is fitted on its own.
        for (double[] x : xs) {
            trainer.add(x, x[1]);
        }
        assertArrayEquals(new double[]{0, 1, 0, 0, 0}, trainer.getResults(), 1e-9);
        assertEquals(0, trainer.getResults().length);
    }

    @Test
    void detailedDescriptorsAreTheSameWithExplicitHydrogens() throws Exception {
        // Decane's last carbon: carbons 0 to 2 lie more than six bonds away.
        Molecule implicit = MolImporter.importMol("CCCCCCCCCC");
        Molecule explicit = implicit.cloneMolecule();
        Hydrogenize.convertImplicitHToExplicit(explicit);
        NMRModel model = new NMRModel();
        assertArrayEquals(model.getDescriptors(new MoleculeWithFocusAtom(implicit, 9), true),
                model.getDescriptors(new MoleculeWithFocusAtom(explicit, 9), true), 0);
    }
}
