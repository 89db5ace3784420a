/*
 * Predicts by sending each molecule to a per-cluster predictor. setTrainingResults takes the
 * cluster-to-result map from ClusteringTrainer and hands each result to the predictor at the same
 * position. It then builds a MolClassifier over the clusters in that same order, so a
 * classification index doubles as a predictor index. setTrainingResults must run before predict or
 * any cluster query.
 */
package beldetia.calculations.nmr.clustering;

import beldetia.calculations.training.Predictor;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ClusteringPredictor implements Predictor<Object, Map> {

    private final Predictor[] predictors;
    private MolClassifier classifier;

    public ClusteringPredictor(Predictor[] predictors) {
        this.predictors = predictors;
    }

    /**
     * Use AbstractCluster as the key map of the clusters and the training
     * results created by the ClusteringTrainer.
     */
    @Override
    public void setTrainingResults(Map map) {
        int i = 0;
        List clustersList = new ArrayList();
        for (AbstractCluster cluster : (Set<AbstractCluster>) map.keySet()) {
            // Clusters beyond the number of predictors are left out of both the predictors and the
            // classifier.
            if (i >= predictors.length) {
                break;
            }
            clustersList.add(cluster);
            predictors[i++].setTrainingResults(map.get(cluster));
        }
        classifier = new MolClassifier((Cluster[]) clustersList.toArray(new Cluster[clustersList.size()]));
    }

    @Override
    public double predict(Object mol) {
        // classify returns the index of the cluster with the nearest centrum, and that index
        // selects the predictor that was filled from the same cluster.
        return predictors[classifier.classify(mol)].predict(mol);
    }

    @Override
    public void setPredictOnlyTrainables(boolean predictOnlyTrainables) {
        for (int i = 0; i < predictors.length; i++) {
            predictors[i].setPredictOnlyTrainables(predictOnlyTrainables);
        }
    }

    /**
     * Hopefully all the predictors have this variable identical.
     */
    @Override
    public boolean isPredictOnlyTrainables() {
        return predictors[0].isPredictOnlyTrainables();
    }

    public int getClusterIndex(Object mol) {
        return classifier.classify(mol);
    }

    public int getClusterCount() {
        return classifier.getClusterCount();
    }

    public void printClusters() {
        for (int i = 0; i < getClusterCount(); i++) {
            System.out.println(i + ": " + classifier.getCluster(i).toString());
        }
    }
}
