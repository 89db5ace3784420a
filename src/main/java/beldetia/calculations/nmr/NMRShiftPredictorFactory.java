package beldetia.calculations.nmr;

import beldetia.calculations.nmr.clustering.ClusteringPredictor;
import beldetia.calculations.nmr.clustering.NMRCluster;
import beldetia.calculations.nmr.clustering.TreeNodePredictor;
import beldetia.calculations.nmr.reader.XMLBasedTrainingResultReader;
import beldetia.calculations.training.Predictor;
import beldetia.calculations.training.TrainingModel;

import java.io.IOException;
import java.util.Map;
import java.util.zip.ZipInputStream;

/**
 * Factory class for creating different type of NMRShiftPredictors.
 */
public class NMRShiftPredictorFactory {
    /**
     * DescriptorTypes used in predictor creation.
     */
    public enum DescriptorType {
        /**
         * Descriptors constructed by summing different contributions.
         */
        SUM,   //contribution summing
        /**
         * Detailed descriptors.
         */
        DETAILED
    }

    /**
     * Creates a simple NMRShiftPredictor which uses spherical descriptors.
     *
     * @return the simple NMRShiftPredictor which uses spherical descriptors
     */
    public static NMRShiftPredictor createNMRShiftPredictor() {
        // The no-argument form uses SUM descriptors.
        return createNMRShiftPredictor(DescriptorType.SUM);
    }

    /**
     * Creates a NMRShiftPredictor according to the DescriptorType specified.
     *
     * @param type Type of descriptor. Allowed type are SUM and DETAILED.
     * @return NMRShiftPredictor of the specified type
     */
    public static NMRShiftPredictor createNMRShiftPredictor(DescriptorType type) {
        // Every call builds a new algorithm and training model, so predictors never share
        // coefficients or error state.
        NMRShiftPredictionAlgorithm algorithm = new NMRShiftPredictionAlgorithm();
        TrainingModel trainingModel = null;
        // Any type other than SUM gets NMRModel. A null type throws NullPointerException.
        if (type.equals(DescriptorType.SUM)) {
            trainingModel = new SphericalNMRTrainingModel();
        } else
            trainingModel = new NMRModel();

        return new NMRShiftPredictor(algorithm, trainingModel);
    }

    /**
     * Creates a M5P predictor using the default training model.
     *
     * @param nucleus the nucleus type of the required shift
     * @return the M5P predictor using the default training model
     */
    public static ClusteringPredictor createM5PNMRShiftPredictor(NMRSpectrum.Nucleus nucleus) {
        return createM5PNMRShiftPredictor(nucleus, false);
    }

    /**
     * Creates a M5P predictor using the default training model.
     *
     * @param nucleus the nucleus type of the required shift
     * @param isomeric the M5P predictor using isomeric descriptors will be returned if the value is true
     * @return the M5P predictor using the default training model
     */
    public static ClusteringPredictor createM5PNMRShiftPredictor(NMRSpectrum.Nucleus nucleus, boolean isomeric) {
        // Only C13 selects the detailed model. Every other nucleus takes the spherical branch, and
        // isomeric matters only there.
        int length = 0;
        TrainingModel trainingModel = null;
        String filePath = null;
        DescriptorType type = null;
        if (nucleus.equals(NMRSpectrum.Nucleus.C13)) {
            // length is the number of sub-predictors handed to ClusteringPredictor.
            length = NMRCluster.C_CLUSTER_COUNT;
            trainingModel = new NMRModel();
            filePath = "wekaTrainingResultC_detailed.xml.zip";
            type = DescriptorType.DETAILED;
        } else {
            length = NMRCluster.H_CLUSTER_COUNT;
            trainingModel = new SphericalNMRTrainingModel();
            if(isomeric)
                filePath = "wekaTrainingResultH_spherical_stereo.xml.zip";
            else
                filePath = "wekaTrainingResultH_spherical.xml.zip";
            type = DescriptorType.SUM;
        }
        // The path is resolved relative to this class's package. A missing resource makes the
        // ZipInputStream constructor throw NullPointerException, which the IOException handler
        // does not catch. Closing the zip stream closes the resource stream under it.
        try (ZipInputStream zipstream = new ZipInputStream(NMRShiftPredictorFactory.class.getResourceAsStream(filePath))) {
            // Only the first zip entry is read.
            zipstream.getNextEntry();
            XMLBasedTrainingResultReader reader = new XMLBasedTrainingResultReader();
            Map map = reader.read(zipstream, trainingModel);
            Predictor[] predictors = new Predictor[length];
            for (int i = 0; i < predictors.length; i++) {
                // Each slot gets its own NMRShiftPredictor, so tree nodes do not share algorithm
                // state.
                predictors[i] = new TreeNodePredictor(createNMRShiftPredictor(type));
            }
            ClusteringPredictor predictor = new ClusteringPredictor(predictors);
            predictor.setTrainingResults(map);
            return predictor;
        } catch (IOException ex) {
            // On a read failure the trace is printed and null is returned, so callers must check
            // for null.
            ex.printStackTrace();
            return null;
        }
    }

}
