/*
 * Trains one model per cluster. Objects and targets are collected through add. getResults clusters
 * them with a MolClassifier and gives each item to the trainer whose index matches its cluster. It
 * then runs the per-cluster trainers in a thread pool and returns a map from each cluster to its
 * trainer's result. The collected lists are empty afterwards, so the next round of add starts from
 * scratch.
 */
package beldetia.calculations.nmr.clustering;

import beldetia.calculations.training.Preprocessor;
import beldetia.calculations.training.Trainer;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class ClusteringTrainer implements Trainer, Cloneable {

    private final Trainer[] trainers;
    private MolClassifier classifier;
    private final AbstractCluster cluster;
    private List objects = new ArrayList();
    private List values = new ArrayList();
    private final int minSize;
    private int threadCount = Runtime.getRuntime().availableProcessors();
    private final Preprocessor preprocessor;

    public ClusteringTrainer(Trainer[] trainers, int minSize, AbstractCluster protoCluster, Preprocessor preprocessor) {
        this.trainers = trainers;
        this.minSize = minSize;
        cluster = protoCluster;
        this.preprocessor = preprocessor;
    }

    @Override
    public Map getResults() {
        int count[] = new int[trainers.length];
        // Asks for one cluster per trainer; fusing clusters below minSize can leave fewer, and
        // then the trailing trainers receive no data and are not run.
        classifier = new MolClassifier(objects, cluster, trainers.length, minSize, preprocessor);
        final Hashtable results = new Hashtable();
        System.out.print("Data processing started...");
        while (!objects.isEmpty()) {
            // Items are classified as they were added, without the preprocessor that was applied
            // while building the clusters.
            int idx = classifier.classify(objects.get(0));
            trainers[idx].add(objects.remove(0), ((Double) values.remove(0)).doubleValue());
            count[idx]++;
        }
        System.out.println("done");

        objects = new ArrayList();
        values = new ArrayList();

        // Pool size is threadCount, the processor count unless setThreadCount ran earlier; a value
        // below 1 makes newFixedThreadPool throw IllegalArgumentException.
        ExecutorService executor = Executors.newFixedThreadPool(threadCount);
        for (int i = 0; i < classifier.getClusterCount(); i++) {
            final int clusterIndex = i;
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    long start = System.currentTimeMillis();
                    System.out.println("cluster " + clusterIndex + " started...");
                    // Hashtable is synchronized, so tasks can store their results concurrently.
                    results.put(classifier.getCluster(clusterIndex), trainers[clusterIndex].getResults());
                    long end = System.currentTimeMillis();
                    System.out.println("\t\t" + clusterIndex + " done.\tTook " + (end - start) / 1000 + " sec");
                }
            });
        }
        executor.shutdown();
        // Blocks until every task finishes; if interrupted, the stack trace is printed and the map
        // is returned with whatever results it holds at that moment.
        try {
            while (!executor.awaitTermination(5, TimeUnit.SECONDS));
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return results;
    }

    @Override
    public void add(Object object, double value) {
        objects.add(object);
        values.add(Double.valueOf(value));
    }

    public boolean add(double[] descriptors, double value) {
        throw new UnsupportedOperationException();
    }

    public void setThreadCount(int threadCount) {
        this.threadCount = threadCount;
    }
}
