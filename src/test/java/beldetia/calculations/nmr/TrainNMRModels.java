/*
 * Reads the tab-separated training set into index-aligned atom and shift lists for 13C, 1H and
 * diastereotopic proton differences, then writes every model file from them. read must run first,
 * because each writer only uses the filled lists. coefficients runs crossValidate on both nuclei
 * to collect residuals per atom class, then turns them into constant error intervals. The HOSE
 * writer groups shifts by code per radius, and the tree writer wraps each cluster's linear fit.
 * Entry i of an atom list always belongs to entry i of its shift list.
 */
package beldetia.calculations.nmr;

import beldetia.calculations.nmr.clustering.AbstractCluster;
import beldetia.calculations.nmr.clustering.ClusteringCrossValidator;
import beldetia.calculations.nmr.clustering.ClusteringPredictor;
import beldetia.calculations.nmr.clustering.ClusteringTrainer;
import beldetia.calculations.nmr.clustering.NMRCluster;
import beldetia.calculations.nmr.hose.HoseShiftPredictor;
import beldetia.calculations.nmr.reader.Util;
import beldetia.calculations.training.CachedMatrix;
import beldetia.calculations.training.Predictor;
import beldetia.calculations.training.SVDFitting;
import beldetia.calculations.training.Trainer;
import beldetia.calculations.training.TrainingModel;
import beldetia.formats.MolImporter;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The training example: trains the shipped model files from the training set
 * (src/test/resources/beldetia/calculations/nmr/training_set.txt) with the project's own trainers
 * and HOSE code generator, and writes them under the given resource folder (default
 * src/main/resources):
 * the clustered 13C (NMRModel, nine classes) and 1H (spherical, two classes) models as
 * single-leaf trees, the HOSE data and indexes, and nmr_coefficients.properties, which the
 * coefficient holders read (NMRCoefficient a..m and DiastereotopicCoefficient from
 * NMRShiftTrainer; ErrorCoefficientLow/Up as a constant 95 % interval per atom class from the
 * cross-validated residuals of the clustered models). Run it as the README says.
 */
public class TrainNMRModels {

    /**
     * Number of cross-validation folds; each molecule is held out in exactly one fold.
     */
    static final int FOLDS = 5;

    /**
     * All entries of one molecule share the same Molecule object, which crossValidate uses to
     * group atoms into molecules for the folds.
     */
    final List<MoleculeWithFocusAtom> cAtoms = new ArrayList<MoleculeWithFocusAtom>();
    final List<Double> cShifts = new ArrayList<Double>();
    final List<MoleculeWithFocusAtom> hAtoms = new ArrayList<MoleculeWithFocusAtom>();
    final List<Double> hShifts = new ArrayList<Double>();
    /**
     * Focus protons of diastereotopic CH2 groups, paired with the absolute difference of their two
     * shifts.
     */
    final List<MoleculeWithFocusAtom> diaAtoms = new ArrayList<MoleculeWithFocusAtom>();
    final List<Double> diaDiffs = new ArrayList<Double>();

    public static void main(String[] args) throws Exception {
        // The optional first argument is the resource root; the nmr package folder below it is
        // created if missing.
        File out = new File(args.length > 0 ? args[0] : "src/main/resources");
        TrainNMRModels t = new TrainNMRModels();
        t.read();
        System.out.println(t.cShifts.size() + " 13C, " + t.hShifts.size() + " 1H and " + t.diaDiffs.size() + " diastereotopic shifts");
        File nmr = new File(out, "beldetia/calculations/nmr");
        nmr.mkdirs();
        // 13C uses the detailed descriptors and 1H the spherical ones, the same choice the "D"/"S"
        // column makes in coefficients.
        t.writeTrees(new File(nmr, "wekaTrainingResultC_detailed.xml.zip"), t.cAtoms, t.cShifts, NMRCluster.C_CLUSTER_COUNT, true);
        t.writeTrees(new File(nmr, "wekaTrainingResultH_spherical.xml.zip"), t.hAtoms, t.hShifts, NMRCluster.H_CLUSTER_COUNT, false);
        // LinkedHashMap keeps insertion order, so the properties file lists keys in the order
        // coefficients puts them.
        Map<String, double[]> coeffs = new LinkedHashMap<String, double[]>();
        t.coefficients(coeffs);
        try (PrintWriter w = new PrintWriter(new File(nmr, "nmr_coefficients.properties"), "US-ASCII")) {
            w.println("# Written by the training example (TrainNMRModels); read by the coefficient holders.");
            for (Map.Entry<String, double[]> e : coeffs.entrySet()) {
                w.println(e.getKey() + "=" + toText(e.getValue()));
            }
        }
        // Three HOSE data sets share one folder; writeHose maps each name to its own index file
        // name.
        File hose = new File(nmr, "hose/data");
        t.writeHose(hose, "C", t.cAtoms, t.cShifts);
        t.writeHose(hose, "H", t.hAtoms, t.hShifts);
        t.writeHose(hose, "H_dia_diff", t.diaAtoms, t.diaDiffs);
    }

    /** Reads the training set: one molecule for the 13C shifts, one with explicit H for the 1H shifts. */
    void read() throws Exception {
        BufferedReader in = new BufferedReader(new InputStreamReader(
                TrainNMRModels.class.getResourceAsStream("training_set.txt"), StandardCharsets.US_ASCII));
        String line;
        while ((line = in.readLine()) != null) {
            // Comment lines starting with # and blank lines are skipped.
            if (line.startsWith("#") || line.trim().isEmpty()) {
                continue;
            }
            // Column 0 is the SMILES, column 2 the 13C spectrum and the optional column 3 the 1H
            // spectrum; column 1 is not read.
            String[] cols = line.split("\t");
            Molecule cmol = MolImporter.importMol(cols[0]);
            cmol.aromatize();
            cmol.calcHybridization();
            for (Shift s : Util.parse13CNMRSpectrum(cols[2])) {
                cAtoms.add(new MoleculeWithFocusAtom(cmol, s.getAtomIndex()));
                cShifts.add(s.getShift());
            }
            if (cols.length > 3) {
                // A second import is used for 1H so that adding explicit hydrogens leaves cmol and
                // the 13C atom indices untouched.
                readH(MolImporter.importMol(cols[0]), Util.parse13CNMRSpectrum(cols[3]));
            }
        }
        in.close();
    }

    /** Two shifts on one atom are its two protons: their mean is trained, their difference too if diastereotopic. */
    private void readH(Molecule hmol, Shift[] parsed) {
        // Groups shifts by heavy atom in input order; a CH2 listed as 3.14 and 2.80 becomes [3.14,
        // 2.80], trained as the mean 2.97.
        Map<Integer, List<Double>> byAtom = new LinkedHashMap<Integer, List<Double>>();
        for (Shift s : parsed) {
            byAtom.computeIfAbsent(s.getAtomIndex(), k -> new ArrayList<Double>()).add(s.getShift());
        }
        Shift[] shifts = new Shift[byAtom.size()];
        int i = 0;
        for (Map.Entry<Integer, List<Double>> e : byAtom.entrySet()) {
            shifts[i++] = new Shift(e.getKey(), e.getValue().stream().mapToDouble(Double::doubleValue).average().getAsDouble());
        }
        // Diastereotopic heavy atoms are found before prepareForPrediction changes the molecule.
        List dia = DiastereotopicProtonUtility.getDiastereotopProtonPairs(hmol);
        // From here the focus atom is taken from shifts[i], while e.getKey() still names the heavy
        // atom whose ligands are searched; the loop below relies on shifts and byAtom having the
        // same order.
        Util.prepareForPrediction(NMRSpectrum.Nucleus.H1, hmol, shifts);
        hmol.calcHybridization();
        i = 0;
        for (Map.Entry<Integer, List<Double>> e : byAtom.entrySet()) {
            hAtoms.add(new MoleculeWithFocusAtom(hmol, shifts[i].getAtomIndex()));
            hShifts.add(shifts[i++].getShift());
            List<Double> v = e.getValue();
            // Only atoms with exactly two shifts that are also diastereotopic train a difference;
            // the absolute value makes the order of the two shifts irrelevant.
            if (v.size() == 2 && dia.contains(e.getKey())) {
                // the first H of the pair, as NMRCalculator picks it
                for (MolAtom lig : hmol.getAtom(e.getKey()).getLigands()) {
                    if (lig.getAtno() == 1) {
                        diaAtoms.add(new MoleculeWithFocusAtom(hmol, hmol.indexOf(lig)));
                        diaDiffs.add(Math.abs(v.get(0) - v.get(1)));
                        break;
                    }
                }
            }
        }
    }

    static TrainingModel model(boolean detailed) {
        return detailed ? new NMRModel() : new SphericalNMRTrainingModel();
    }

    /**
     * Builds count separate trainers with the same descriptor model, one for each cluster.
     */
    static ClusteringTrainer clusteringTrainer(int count, boolean detailed) {
        Trainer[] trainers = new Trainer[count];
        for (int i = 0; i < count; i++) {
            trainers[i] = new NMRShiftTrainer(new SVDFitting(), new CachedMatrix(), model(detailed));
        }
        return new ClusteringTrainer(trainers, 3, new NMRCluster(), null);
    }

    /** The clustered model, each cluster's linear fit written as a single-leaf tree. */
    void writeTrees(File file, List<MoleculeWithFocusAtom> atoms, List<Double> shifts, int count, boolean detailed) throws Exception {
        ClusteringTrainer trainer = clusteringTrainer(count, detailed);
        for (int i = 0; i < atoms.size(); i++) {
            trainer.add(atoms.get(i), shifts.get(i));
        }
        // Keys are clusters and values the fitted coefficients; an array longer than the
        // descriptor count holds the constant at index length, otherwise 0.0 is written. For
        // example, 4 descriptors give [c0, c1, c2, c3, constant].
        Map results = trainer.getResults();
        int length = detailed ? NMRModel.DESC_COUNT : SphericalNMRTrainingModel.DESC_COUNT;
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            // The single zip entry is named after the file without .zip.
            zip.putNextEntry(new ZipEntry(file.getName().replace(".zip", "")));
            // The writer is flushed, not closed, so the zip stream stays open for closeEntry and
            // is closed by the try block.
            Writer w = new PrintWriter(zip);
            w.write("<TrainingResult>\n");
            for (Object key : results.keySet()) {
                AbstractCluster cluster = (AbstractCluster) key;
                double[] c = (double[]) results.get(key);
                w.write("<entry><NMRCluster centrum=\"" + cluster.getCentrum() + "\" size=\"" + cluster.getSize() + "\"/>"
                        + "<TreeNode constant=\"" + (c.length > length ? c[length] : 0.0) + "\" coefficient=\""
                        + toText(Arrays.copyOf(c, length)) + "\"/></entry>\n");
            }
            w.write("</TrainingResult>\n");
            w.flush();
            zip.closeEntry();
        }
    }

    /** NMRCoefficient a..m and DiastereotopicCoefficient from NMRShiftTrainer; error coefficients and thresholds from cross-validation. */
    void coefficients(Map<String, double[]> out) throws Exception {
        // letters of NMRCoefficient, ErrorCoefficientLow/Up and the error class per NMRCluster type, as MixedNMRPredictor uses them
        String[][] classes = {
                {"10", "a", "f", "C13_AROMATIC_C", "S"}, {"11", "b", "a", "C13_AROMATIC_CH", "S"},
                {"40", "i", "e", "C13_SP", "S"}, {"30", "g", "g", "C13_SP2_C", "D"},
                {"31", "h", "b", "C13_SP2_CH_CH2", "S"}, {"20", "c", "i", "C13_SP3_C", "D"},
                {"21", "d", "d", "C13_SP3_CH", "D"}, {"22", "e", "c", "C13_SP3_CH2", "S"},
                {"23", "f", "h", "C13_SP3_CH3", "S"}, {"100", "l", "j", "H1_NOHET", "S"},
                {"101", "m", "k", "H1_HET", "S"}};
        // One map keyed by NMRCluster type collects the residuals of both nuclei; carbon types lie
        // below 100 and proton types at 100 and above, so they never share a key.
        Map<Double, List<Double>> residuals = new TreeMap<Double, List<Double>>();
        crossValidate(cAtoms, cShifts, NMRCluster.C_CLUSTER_COUNT, true, residuals);
        crossValidate(hAtoms, hShifts, NMRCluster.H_CLUSTER_COUNT, false, residuals);
        NMRCluster typer = new NMRCluster();
        // Each class gets its own unclustered linear fit, trained only on the atoms NMRCluster
        // assigns to its type.
        for (String[] cl : classes) {
            double type = Double.parseDouble(cl[0]);
            boolean detailed = cl[4].equals("D");
            NMRShiftTrainer trainer = new NMRShiftTrainer(new SVDFitting(), new CachedMatrix(), model(detailed));
            boolean carbon = type < 100;
            List<MoleculeWithFocusAtom> atoms = carbon ? cAtoms : hAtoms;
            List<Double> shifts = carbon ? cShifts : hShifts;
            for (int i = 0; i < atoms.size(); i++) {
                if (typer.convert(atoms.get(i)) == type) {
                    trainer.add(atoms.get(i), shifts.get(i));
                }
            }
            out.put("NMRCoefficient." + cl[1], (double[]) trainer.getResults());
            int length = (detailed ? NMRModel.DESC_COUNT : SphericalNMRTrainingModel.DESC_COUNT) + 1;
            // q is the 95th percentile of the absolute residuals. Every error coefficient is zero
            // except the last, constant position, so the interval is [-q, q] whatever the
            // descriptors are.
            double q = quantile95(residuals.get(type));
            double[] low = new double[length];
            double[] up = new double[length];
            low[length - 1] = -q;
            up[length - 1] = q;
            out.put("ErrorCoefficientLow." + cl[2], low);
            out.put("ErrorCoefficientUp." + cl[2], up);
            System.out.println(cl[3] + ": 95 % of |residual| below " + q + " ppm (" + residuals.get(type).size() + " atoms)");
        }
        NMRShiftTrainer dia = NMRShiftTrainerFactory.createNMRShiftTrainer(1);
        for (int i = 0; i < diaAtoms.size(); i++) {
            dia.add(diaAtoms.get(i), diaDiffs.get(i));
        }
        out.put("DiastereotopicCoefficient.TRAINING_RESULTS", (double[]) dia.getResults());
    }

    /** Residuals of the clustered linear models, each molecule predicted by the models trained without its fold of molecules. */
    void crossValidate(List<MoleculeWithFocusAtom> atoms, List<Double> shifts, int count, boolean detailed, Map<Double, List<Double>> residuals) {
        NMRCluster typer = new NMRCluster();
        // Distinct molecules in first-seen order; a molecule's position n puts it into fold n %
        // FOLDS.
        List<Molecule> molecules = new ArrayList<Molecule>();
        for (MoleculeWithFocusAtom atom : atoms) {
            if (!molecules.contains(atom.getMolecule())) {
                molecules.add(atom.getMolecule());
            }
        }
        for (int f = 0; f < FOLDS; f++) {
            // a new validator (new trainers) for each fold; molecule n is in fold n % FOLDS
            Predictor[] predictors = new Predictor[count];
            for (int i = 0; i < count; i++) {
                predictors[i] = NMRShiftPredictorFactory.createNMRShiftPredictor(detailed ? NMRShiftPredictorFactory.DescriptorType.DETAILED : NMRShiftPredictorFactory.DescriptorType.SUM);
            }
            // Every atom is added to the validator; only the indices in fold are held out, and
            // validate returns their predictions in fold order.
            ClusteringCrossValidator cv = new ClusteringCrossValidator(clusteringTrainer(count, detailed), new ClusteringPredictor(predictors));
            List fold = new ArrayList();
            for (int i = 0; i < atoms.size(); i++) {
                cv.add(atoms.get(i), shifts.get(i));
                if (molecules.indexOf(atoms.get(i).getMolecule()) % FOLDS == f) {
                    fold.add(Integer.valueOf(i));
                }
            }
            List predicted = cv.validate(fold);
            for (int j = 0; j < fold.size(); j++) {
                int i = (Integer) fold.get(j);
                // Residual = prediction minus measured shift, filed under the atom's NMRCluster
                // type.
                residuals.computeIfAbsent(typer.convert(atoms.get(i)), k -> new ArrayList<Double>())
                        .add((Double) predicted.get(j) - shifts.get(i));
            }
        }
    }

    static double quantile95(List<Double> residuals) {
        // NaN residuals are dropped before sorting; 20 absolute residuals give index ceil(0.95 *
        // 20) - 1 = 18, the second largest.
        double[] abs = residuals.stream().mapToDouble(d -> Math.abs(d)).filter(d -> !Double.isNaN(d)).sorted().toArray();
        return abs[(int) Math.ceil(0.95 * abs.length) - 1];
    }

    /** HOSE data (code and its shifts a line, ordered by the hash of the code) and index per radius. */
    void writeHose(File dir, String name, List<MoleculeWithFocusAtom> atoms, List<Double> shifts) throws Exception {
        // Index files are named C, H_stereo and H_dia_diff_full for the data names C, H and
        // H_dia_diff.
        String indexName = name.equals("C") ? "C" : name.equals("H") ? "H_stereo" : "H_dia_diff_full";
        new File(dir, "indexes").mkdirs();
        List<Map<String, List<Double>>> byRadius = new ArrayList<Map<String, List<Double>>>();
        // Slot 0 stays empty; each radius from 1 to MAX_RADIUS maps a HOSE code to all shifts seen
        // with it, the TreeMap sorting codes as text.
        for (int r = 0; r <= HoseShiftPredictor.MAX_RADIUS; r++) {
            byRadius.add(new TreeMap<String, List<Double>>());
        }
        for (int i = 0; i < atoms.size(); i++) {
            // The array is indexed by radius, so codes[r] is the atom's code of radius r.
            String[] codes = HoseShiftPredictor.getHoseCodes(atoms.get(i), HoseShiftPredictor.MAX_RADIUS);
            for (int r = 1; r <= HoseShiftPredictor.MAX_RADIUS; r++) {
                byRadius.get(r).computeIfAbsent(codes[r], k -> new ArrayList<Double>()).add(shifts.get(i));
            }
        }
        for (int r = 1; r <= HoseShiftPredictor.MAX_RADIUS; r++) {
            List<String> codes = new ArrayList<String>(byRadius.get(r).keySet());
            // codes of one hash on consecutive lines
            codes.sort((c1, c2) -> c1.hashCode() != c2.hashCode() ? Integer.compare(c1.hashCode(), c2.hashCode()) : c1.compareTo(c2));
            StringBuilder data = new StringBuilder();
            StringBuilder index = new StringBuilder();
            // Each index line holds the hash, the character offset of the group's first data line
            // and the number of lines sharing that hash; two codes with one hash at offset 120
            // give "<hash> 120 2". The offset equals the byte offset because the data is written
            // in US-ASCII.
            for (int i = 0; i < codes.size(); i++) {
                int lines = 1;
                while (i + lines < codes.size() && codes.get(i + lines).hashCode() == codes.get(i).hashCode()) {
                    lines++;
                }
                index.append(codes.get(i).hashCode()).append(' ').append(data.length()).append(' ').append(lines).append('\n');
                for (int j = i; j < i + lines; j++) {
                    data.append(codes.get(j));
                    for (double shift : byRadius.get(r).get(codes.get(j))) {
                        // Shifts are rounded to three decimals, so 54.8004 is written as 54.8.
                        data.append(' ').append(Math.round(shift * 1000) / 1000.0);
                    }
                    data.append('\n');
                }
                // Jumps over the rest of the group; the for loop's own increment moves on to the
                // next hash.
                i += lines - 1;
            }
            String dataName = "hose_" + r + "_" + name + ".txt";
            try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(dir, dataName + ".zip")))) {
                zip.putNextEntry(new ZipEntry(dataName));
                zip.write(data.toString().getBytes(StandardCharsets.US_ASCII));
                zip.closeEntry();
            }
            // The index is written as plain text, while the data goes into a zip.
            Files.write(new File(dir, "indexes/index_" + r + "_" + indexName).toPath(), index.toString().getBytes(StandardCharsets.US_ASCII));
        }
    }

    /** "[v;(n);v]": a run of n zeros written as (n), as XMLBasedTrainingResultReader reads it. */
    static String toText(double[] values) {
        // [1.5, 0, 0, 0, 2] gives "[1.5;(3);2.0]"; a single zero stays "0.0", and values are
        // written at float precision.
        StringBuilder b = new StringBuilder("[");
        for (int i = 0; i < values.length; i++) {
            int zeros = 0;
            while (i + zeros < values.length && values[i + zeros] == 0) {
                zeros++;
            }
            if (zeros > 1) {
                b.append('(').append(zeros).append(')');
                i += zeros - 1;
            } else {
                b.append((float) values[i]);
            }
            b.append(i < values.length - 1 ? ";" : "");
        }
        return b.append(']').toString();
    }
}
