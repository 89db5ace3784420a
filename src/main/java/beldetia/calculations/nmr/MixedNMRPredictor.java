/*
 * Predicts one atom's chemical shift by first asking a HOSE-code predictor and accepting its
 * answer when the matched sphere radius reaches a threshold. Otherwise it takes the shift from a
 * clustering predictor built by the factory. In that fallback path, configurePredictor picks one
 * of two shared NMRShiftPredictor instances and loads coefficients and error bounds chosen by the
 * atom's element, aromaticity, hybridization and hydrogen count. It then runs that predictor and
 * copies only its shift error and classification onto the clustering shift. predictWithReport also
 * records in a ResultWithReport which path was taken and the HOSE statistics.
 */
package beldetia.calculations.nmr;

import beldetia.calculations.nmr.clustering.ClusteringPredictor;
import beldetia.calculations.nmr.hose.HoseShiftPredictionResult;
import beldetia.calculations.nmr.hose.HoseShiftPredictor;
import beldetia.calculations.training.Predictor;
import beldetia.struc.MolAtom;

/**
 * Predicts the chemical shift of a specific H or C atom in a molecule
 * using HoseShiftPredictor, ClusteringPredictor and NMRShiftPredictor.
 * If the HOSE code prediction reaches the radius threshold, its result is used
 * and no other methods are used. Otherwise the shift comes from the clustering
 * predictor, and an NMRShiftPredictor configured for the atom type supplies
 * the shift error and classification.
 */
public class MixedNMRPredictor implements Predictor<MoleculeWithFocusAtom, double[]> {

    private final HoseShiftPredictor hosePredictor;
    private final ClusteringPredictor clusteringPredictor;
    /**
     * Both instances are reconfigured on fallback predictions, so their settings reflect the last
     * atom handled. detailedPredictor uses the DETAILED descriptor type and serves sp2 carbons
     * without hydrogens and sp3 carbons with zero or one hydrogen.
     */
    private final NMRShiftPredictor nmrPredictor;
    private final NMRShiftPredictor detailedPredictor;
    /**
     * Minimal HOSE sphere radius at which the HOSE result is accepted as it is.
     */
    private final int radiusThreshold;
    private final NMRSpectrum.Nucleus nucleus;


    /**
     * Creates a predictor for the given nucleus.
     * @param nucleus the nucleus considered
     */
    public MixedNMRPredictor(NMRSpectrum.Nucleus nucleus) {
        // Uses base radius 3 and raises it by one for protons, so H1 needs radius 4 while other
        // nuclei need 3.
        this(nucleus, 3, true);
    }

    protected MixedNMRPredictor(NMRSpectrum.Nucleus nucleus, int radiusThresholdBase) {
        // Applies the given radius to every nucleus, with no extra step for protons.
        this(nucleus, radiusThresholdBase, false);
    }

    private MixedNMRPredictor(NMRSpectrum.Nucleus nucleus, int radiusThresholdBase, boolean distinctRadiusThresholdForProtons) {
        this.hosePredictor = new HoseShiftPredictor(nucleus);
        this.clusteringPredictor = NMRShiftPredictorFactory.createM5PNMRShiftPredictor(nucleus);
        this.nmrPredictor = NMRShiftPredictorFactory.createNMRShiftPredictor();
        this.detailedPredictor = NMRShiftPredictorFactory.createNMRShiftPredictor(NMRShiftPredictorFactory.DescriptorType.DETAILED);
        // For example, base 3 with the flag set gives 4 for H1 and 3 for any other nucleus; with
        // the flag clear, every nucleus gets 3.
        this.radiusThreshold = distinctRadiusThresholdForProtons && NMRSpectrum.Nucleus.H1.equals(nucleus) ? radiusThresholdBase+1 : radiusThresholdBase;
        this.nucleus = nucleus;
    }

    /** 
     * Ignored by this predictor.
     * @param trainingResults a <CODE>double[]</CODE> with the training coefficients
     */
    @Override
    public void setTrainingResults(double[] trainingResults) {
    }

    /** 
     * Returns with the predicted value for the atom in its environment.
     * @param focusAtom the molecule and the index of the atom to predict
     * @return a <CODE>double</CODE> with the predicted value
     */
    @Override
    public double predict(MoleculeWithFocusAtom focusAtom) {
        // Returns only the numeric shift; the error, classification and HOSE statistics are
        // dropped here and can be reached through predictWithReport.
        return predictWithReport(focusAtom).getShift().getShift();
    }

    protected ResultWithReport predictWithReport(MoleculeWithFocusAtom focusAtom) {
        HoseShiftPredictionResult hoseShiftPredictionResult = hosePredictor.predict(focusAtom);
        // The radius is compared with >=, so a match exactly at the threshold already skips the
        // clustering path. The HOSE shift is returned with its hit count and its smallest and
        // largest hit values.
        if (hoseShiftPredictionResult.getRadius() >= radiusThreshold) {
            return new ResultWithReport(hoseShiftPredictionResult.getShift(), true, hoseShiftPredictionResult.getRadius(), hoseShiftPredictionResult.getNumberOfHits(), hoseShiftPredictionResult.getMinimalHit(), hoseShiftPredictionResult.getMaximalHit());
        } else {
            double shiftFromClusterPredictor = clusteringPredictor.predict(focusAtom);
            // The clustering shift is wrapped with the focus atom index so that configurePredictor
            // can attach its error estimate to it.
            Shift shift = new Shift(focusAtom.getAtomIndex(), shiftFromClusterPredictor);
            //set statistics for atom
            configurePredictor(shift, focusAtom);
            // A radius and hit count of -1 and hit bounds of 0 mark a result where no HOSE data
            // was used.
            return new ResultWithReport(shift, false, -1, -1, 0, 0);
        }
    }

    @Override
    public void setPredictOnlyTrainables(boolean predictOnlyTrainables) {
       // Only the clustering predictor receives this flag; the HOSE predictor and the two error
       // predictors are not touched.
       clusteringPredictor.setPredictOnlyTrainables(predictOnlyTrainables);
    }

    @Override
    public boolean isPredictOnlyTrainables() {
        return clusteringPredictor.isPredictOnlyTrainables();
    }
    
    /**
     * Chooses coefficients by atom class, runs the chosen predictor for its side effects and
     * copies its error data onto the shift. The shift value itself keeps the clustering result.
     */
    private void configurePredictor(Shift shift, MoleculeWithFocusAtom focusAtom) {
        NMRShiftPredictor currentPredictor = nmrPredictor;
        MolAtom maybeCarbon = focusAtom.getMolecule().getAtom(focusAtom.getAtomIndex());
        if (maybeCarbon.getAtno() == 6) {
            // Explicit and implicit hydrogens are counted together, so the class does not depend
            // on how hydrogens are drawn. For example, a CH2 with one explicit and one implicit H
            // counts as 2.
            int hcount = maybeCarbon.getExplicitHcount() + maybeCarbon.getImplicitHcount();
            // An aromatic bond takes precedence over hybridization, and aromatic carbons are split
            // only into those with and without hydrogens.
            if (maybeCarbon.hasAromaticBond()) {
                if (hcount == 0) {
                    currentPredictor = nmrPredictor;
                    currentPredictor.setTrainingResults(NMRCoefficient.a);
                    currentPredictor.setErrorCoefficients(ErrorCoefficientLow.f, ErrorCoefficientUp.f);
                    currentPredictor.setErrorClassification(NMRCoefficient.C13_AROMATIC_C_ERROR_CLASS);
                } else {
                    currentPredictor = nmrPredictor;
                    currentPredictor.setTrainingResults(NMRCoefficient.b);
                    currentPredictor.setErrorCoefficients(ErrorCoefficientLow.a, ErrorCoefficientUp.a);
                    currentPredictor.setErrorClassification(NMRCoefficient.C13_AROMATIC_CH_ERROR_CLASS);
                }
                
            } else {
                // Hybridization codes follow the case labels: 2 for sp, 3 for sp2 and 4 for sp3.
                // Any other value falls to the default, which reuses the sp3 CH3 settings.
                switch (maybeCarbon.getHybridizationState()) {
                    case 2: // sp
                        currentPredictor = nmrPredictor;
                        currentPredictor.setTrainingResults(NMRCoefficient.i);
                        currentPredictor.setErrorCoefficients(ErrorCoefficientLow.e, ErrorCoefficientUp.e);
                        currentPredictor.setErrorClassification(NMRCoefficient.C13_SP_ERROR_CLASS);
                        break;
                    case 3: // sp2
                        if (hcount == 0) {
                            currentPredictor = detailedPredictor;
                            currentPredictor.setTrainingResults(NMRCoefficient.g);
                            currentPredictor.setErrorCoefficients(ErrorCoefficientLow.g, ErrorCoefficientUp.g);
                            currentPredictor.setErrorClassification(NMRCoefficient.C13_SP2_C_ERROR_CLASS);
                        } else {
                            currentPredictor = nmrPredictor;
                            currentPredictor.setTrainingResults(NMRCoefficient.h);
                            currentPredictor.setErrorCoefficients(ErrorCoefficientLow.b, ErrorCoefficientUp.b);
                            currentPredictor.setErrorClassification(NMRCoefficient.C13_SP2_CH_CH2_ERROR_CLASS);
                        }
                        break;
                    case 4: // sp3
                        // These are separate ifs rather than else-ifs, but the hydrogen counts
                        // exclude each other, so at most one branch runs. Three and four hydrogens
                        // share the CH3 settings.
                        if (hcount == 0) {
                            currentPredictor = detailedPredictor;
                            currentPredictor.setTrainingResults(NMRCoefficient.c);
                            currentPredictor.setErrorCoefficients(ErrorCoefficientLow.i, ErrorCoefficientUp.i);
                            currentPredictor.setErrorClassification(NMRCoefficient.C13_SP3_C_ERROR_CLASS);
                        } 
                        if (hcount == 1) {
                            currentPredictor = detailedPredictor;
                            currentPredictor.setTrainingResults(NMRCoefficient.d);
                            currentPredictor.setErrorCoefficients(ErrorCoefficientLow.d, ErrorCoefficientUp.d);
                            currentPredictor.setErrorClassification(NMRCoefficient.C13_SP3_CH_ERROR_CLASS);
                        }
                        if (hcount == 2) {
                            currentPredictor = nmrPredictor;
                            currentPredictor.setTrainingResults(NMRCoefficient.e);
                            currentPredictor.setErrorCoefficients(ErrorCoefficientLow.c, ErrorCoefficientUp.c);
                            currentPredictor.setErrorClassification(NMRCoefficient.C13_SP3_CH2_ERROR_CLASS);
                        }
                        if (hcount == 3 || hcount == 4) {
                            currentPredictor = nmrPredictor;
                            currentPredictor.setTrainingResults(NMRCoefficient.f);
                            currentPredictor.setErrorCoefficients(ErrorCoefficientLow.h, ErrorCoefficientUp.h);
                            currentPredictor.setErrorClassification(NMRCoefficient.C13_SP3_CH3_ERROR_CLASS);
                        }
                        break;
                    default: {
                        currentPredictor = nmrPredictor;
                        currentPredictor.setTrainingResults(NMRCoefficient.f);
                        currentPredictor.setErrorCoefficients(ErrorCoefficientLow.h, ErrorCoefficientUp.h);
                        currentPredictor.setErrorClassification(NMRCoefficient.C13_SP3_CH3_ERROR_CLASS);
                        break;
                    }
                }
            }
        } else {//must be H
            MolAtom[] ligands = maybeCarbon.getLigands();
            // With no ligands nothing is configured, and nmrPredictor runs with whatever settings
            // it already holds.
            if (ligands.length > 0) {
                if (ligands[0].getAtno() == 6) {
                    currentPredictor = nmrPredictor;
                    currentPredictor.setTrainingResults(NMRCoefficient.l);
                    currentPredictor.setErrorCoefficients(ErrorCoefficientLow.j, ErrorCoefficientUp.j);
                    currentPredictor.setErrorClassification(NMRCoefficient.H1_NOHET_ERROR_CLASS);
                } else {
                    currentPredictor = nmrPredictor;
                    currentPredictor.setTrainingResults(NMRCoefficient.m);
                    currentPredictor.setErrorCoefficients(ErrorCoefficientLow.k, ErrorCoefficientUp.k);
                    currentPredictor.setErrorClassification(NMRCoefficient.H1_HET_ERROR_CLASS);
                }
            }
        }
        
        // The predicted value is discarded; this call is needed only so that getShiftError and
        // getClassification reflect this atom.
        currentPredictor.predict(focusAtom);
        shift.setShiftError(currentPredictor.getShiftError());
        shift.setClassification(currentPredictor.getClassification());
    }
    
    /**
     * A non-static inner class, so each instance is bound to the MixedNMRPredictor that created
     * it. It pairs the Shift with whether the HOSE path was taken and that path's statistics.
     */
    protected class ResultWithReport {
        private final boolean hoseCodeUsed;
        private final int radius;
        private final Shift shift;
        private final int numberOfHits;
        /**
         * Smallest and largest shift values among the HOSE hits; both are 0 when the clustering
         * path was used.
         */
        private final double minimalHit, maximalHit;

        public ResultWithReport(Shift shift, boolean hoseCodeUsed, int radius, int numberOfHits, double minimalHit, double maximalHit) {
            this.shift = shift;
            this.hoseCodeUsed = hoseCodeUsed;
            this.radius = radius;
            this.numberOfHits = numberOfHits;
            this.minimalHit = minimalHit;
            this.maximalHit = maximalHit;
        }

        public boolean isHoseCodeUsed() {
            return hoseCodeUsed;
        }

        public int getRadius() {
            return radius;
        }

        public Shift getShift() {
            return shift;
        }

        /**
         * Number of HOSE hits behind the shift, or -1 for the clustering path.
         */
        public int getNumberOfHits() {
            return numberOfHits;
        }

        public double getMinimalHit() {
            return minimalHit;
        }

        public double getMaximalHit() {
            return maximalHit;
        }
    }
}
