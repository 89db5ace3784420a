/*
 * Predicts a 13C or 1H NMR spectrum for one molecule and renders it as JCAMP-DX or as a molecule
 * file. The nested Builder collects nucleus, unit, output format, coupling flag, frequency and
 * logger, and build() hands itself to the constructor, which copies these into final fields and
 * creates the shift predictors. calculate works on a clone of the input: it validates it through
 * check, makes hydrogens explicit for 1H, and predicts one shift per atom of the chosen element.
 * It then applies per-atom overrides and diastereotopic splits, adds coupling constants, merges
 * equivalent atoms into multiplets, sorts them and sets the plotted domain. getFormatter turns the
 * returned spectrum into text according to the format field.
 */
package beldetia.calculations.nmr;

import beldetia.calculations.clean.Cleaner;
import beldetia.calculations.hydrogenize.Hydrogenize;
import beldetia.calculations.nmr.hose.HoseShiftPredictionResult;
import beldetia.calculations.nmr.hose.HoseShiftPredictor;
import beldetia.calculations.nmr.io.NMRExporter;
import beldetia.calculator.CalculatorBuilder;
import beldetia.calculator.CalculatorFormatter;
import beldetia.calculator.CalculatorInputValidator;
import beldetia.calculator.CalculatorLogger;
import beldetia.calculator.Command;
import beldetia.calculator.Parameter;
import beldetia.calculator.ProgressableCalculator;
import beldetia.formats.MolExporter;
import beldetia.license.LicenseException;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * NMR calculator. Calculates 13C or 1H NMR chemical shifts for the given molecule.
 *
 */
@Parameter(description = "NMR Calculator")
public class NMRCalculator extends ProgressableCalculator<Molecule> {

    /**
     * Atom property key read in calculate for a 13C shift given on the atom; a readable value
     * replaces the predicted one.
     */
    public static final String C_SHIFT_PROP_NAME = "13C";
    /**
     * Atom property key for a given 1H shift; it is read on the hydrogen itself, or else on the
     * first atom the hydrogen is bonded to.
     */
    public static final String H_SHIFT_PROP_NAME = "1H";

    private final NMRSpectrum.Nucleus nucleus;
    private final NMRSpectrum.Unit unit;
    private final String format;
    private final boolean coupled;
    private final double frequency;
    /**
     * Peak half-width for 13C in Hz; with ppm units calculate divides it by the frequency, e.g.
     * 2.0 / 500 MHz = 0.004 ppm.
     */
    private static final double HALF_WIDTH_C13 = 2.0;
    /**
     * Peak half-width for 1H in Hz; at the default 500 MHz in ppm units this becomes 1.0 / 500 =
     * 0.002 ppm.
     */
    private static final double HALF_WIDTH_H1 = 1.0;
    private final double[] trainingResults;

    /**
     * Margin subtracted from the 13C domain minimum and added to its maximum, applied only when at
     * least one multiplet exists.
     */
    private static final double DOMAIN_PADDING_C13 = 10.0;
    private static final double DOMAIN_PADDING_H1 = 0.5;
    private final CalculatorLogger logger;
    /**
     * Base predictor whose result gives the starting shift of every NMR-active atom, built for
     * this calculator's nucleus.
     */
    private MixedNMRPredictor predictor;


    /**
     * Created only for 1H and used only in the diastereotopic branch of calculate, which also runs
     * only for 1H; for 13C it stays null.
     */
    private HoseShiftPredictor hosePredictor;

    /**
     * Reached only through Builder.build(); the fields are fixed here, so a calculator keeps one
     * nucleus, unit and frequency for its whole life.
     */
    NMRCalculator(Builder builder) {
        nucleus = builder.nucleus;
        unit = builder.unit;
        format = builder.format;
        coupled = builder.coupled;
        frequency = builder.frequency;
        trainingResults = builder.trainingResults;
        logger = builder.logger;
        predictor = new MixedNMRPredictor(nucleus);
        if (NMRSpectrum.Nucleus.H1.equals(nucleus)) {
            hosePredictor = new HoseShiftPredictor(nucleus, HoseShiftPredictor.HoseMode.DIASTEREOTOPIC_DIFFERENCE_MODE);
        }
    }


    /**
     * NMR nucleus type
     */
    public NMRSpectrum.Nucleus getNucleus() {
        return nucleus;
    }

    /**
     * The unit of measurement
     */
    public NMRSpectrum.Unit getUnit() {
        return unit;
    }

    /**
     * Format string. 'JCamp' for JCAMP-DX format, and molfile for mol export formats
     */
    private String getFormat() {
        return format;
    }

    /**
     * Considers the J-coupling
     */
    public boolean isCoupled() {
        return coupled;
    }


    /**
     * Measurement frequency
     */
    public double getFrequency() {
        return frequency;
    }

    /**
     * Calculates NMR spectrum for the given molecule.
     *
     * @return NMRSpectrum
     */
    @Command(name = {"nmr", "cnmr", "hnmr"},
            description = {
                    "Calculates NMR spectrum for the given molecule.",
                    "Calculates 13C NMR spectrum for the given molecule.",
                    "Calculates 1H NMR spectrum for the given molecule."},
            options = {
                    "",
                    "n=13C c=false",
                    "n=1H"
            },
            example = "--unit Hz test.mol",
            group = Command.Group.NMR)
    @Override
    public NMRSpectrum calculate(Molecule molecule) throws LicenseException {
        // The finally block makes finishCalculation run on every exit, including thrown errors and
        // the early null returns for cancellation or a failed clean.
        try {
            startCalculation();
            checkLicense();
            // Every later change (aromatizing, hydrogen conversion, cleaning, clearing properties)
            // is applied to this clone rather than to the argument.
            Molecule mol = molecule.cloneMolecule();
            mol.aromatize();
            mol.calcHybridization();
            // check returns the errors found for the error types it lists; any error stops the
            // calculation before any prediction is made.
            List errors = check(mol);
            if (!errors.isEmpty()) {
                if (logger != null) {
                    // The same message is logged, when a logger was set, and then thrown, so the
                    // caller sees exactly what was logged.
                    logger.log(mol, "nmr", new IllegalArgumentException(getErrorMessage(errors)));
                }

                throw new IllegalArgumentException(getErrorMessage(errors));
            }
            mol.expandSgroups();
            // For 1H, hydrogens are first all made implicit, then made explicit on the atoms
            // chosen by makeHydrogensExplicit, then every remaining implicit hydrogen is made
            // explicit, so each hydrogen exists as an atom that receives its own shift.
            if (nucleus.equals(NMRSpectrum.Nucleus.H1)) {
                Hydrogenize.convertExplicitHToImplicit(mol);
                makeHydrogensExplicit(mol);
                Hydrogenize.convertImplicitHToExplicit(mol);
            }
            NMRSpectrum spectrum = new NMRSpectrum(mol, nucleus);
            spectrum.setUnit(unit);
            spectrum.setCouplingNeeded(coupled);
            spectrum.setFrequency(frequency);
            int atno;

            // A 1H structure that is not 3D is cleaned to 3D first; cancellation during cleaning,
            // or a clean that reports failure, makes calculate return null.
            if (nucleus.equals(NMRSpectrum.Nucleus.H1) && mol.getDim() != 3) {
                boolean cleaned = Cleaner.clean(mol, 3, "c30", new CalculatorMProgressMonitor(0, 100));
                if (isCancelled()) {
                    cancelCalculation();
                    return null;
                }
                if (!cleaned) {
                    return null;
                }
            }

            String propertyName = null;
            // Chooses the atomic number to predict for (6 for carbon, 1 for hydrogen), the
            // half-width in the requested unit and the override property key; any other nucleus
            // falls back to the 13C settings.
            switch (nucleus) {
                case C13:
                    atno = 6;
                    if (unit == NMRSpectrum.Unit.ppm) {
                        spectrum.setHalfWidth(HALF_WIDTH_C13 / frequency);
                    } else {
                        spectrum.setHalfWidth(HALF_WIDTH_C13);
                    }
                    propertyName = C_SHIFT_PROP_NAME;
                    break;
                case H1:
                    atno = 1;
                    if (unit == NMRSpectrum.Unit.ppm) {
                        spectrum.setHalfWidth(HALF_WIDTH_H1 / frequency);
                    } else {
                        spectrum.setHalfWidth(HALF_WIDTH_H1);
                    }
                    propertyName = H_SHIFT_PROP_NAME;
                    break;
                default:
                    atno = 6;
                    if (unit == NMRSpectrum.Unit.ppm) {
                        spectrum.setHalfWidth(HALF_WIDTH_C13 / frequency);
                    } else {
                        spectrum.setHalfWidth(HALF_WIDTH_C13);
                    }
                    propertyName = C_SHIFT_PROP_NAME;
            }
            MolAtom[] atoms = mol.getAtomArray();
            int atomCount = atoms.length;

            // The count sizes both result and descr; counter below fills them in atom order, so
            // result[k] and descr[k] always describe the same atom.
            int numberOfNuclei = 0;
            for (MolAtom molAtom : atoms) {
                if (molAtom.getAtno() == atno) {
                    numberOfNuclei++;
                }
            }
            spectrum.setNumberOfNMRActiveNuclei(numberOfNuclei);
            Shift[] result = new Shift[numberOfNuclei];

            SphericalNMRTrainingModel trainingModel = new SphericalNMRTrainingModel();
            // These descriptor rows are used only later, when deciding whether two atoms with
            // equal shifts belong to one multiplet.
            double descr[][] = new double[numberOfNuclei][SphericalNMRTrainingModel.DESC_COUNT];

            int counter = 0;
            for (int i = 0; i < atomCount; i++) {
                // Cancellation is checked once per atom, so a long molecule can be stopped between
                // predictions.
                if (isCancelled()) {
                    cancelCalculation();
                    return null;
                }

                MolAtom atom = mol.getAtom(i);
                if (atom.getAtno() == atno) {
                    MoleculeWithFocusAtom focusAtom = new MoleculeWithFocusAtom(mol, i);
                    descr[counter] = trainingModel.getDescriptors(focusAtom, true);
                    result[counter] = predictor.predictWithReport(focusAtom).getShift();
                    if (atom.getAtno() == 1) {
                        MolAtom[] ligands = atom.getLigands();
                        // A hydrogen whose single neighbour is not carbon, e.g. an O-H or N-H
                        // proton, is marked with the poor error classification.
                        if (ligands.length == 1 && ligands[0].getAtno() != 6) {
                            result[counter].setClassification(NMRCoefficient.ErrorClassification.poor);
                        }
                    }

                    // An override must be a string; a comma is accepted as decimal separator, so
                    // "7,26" becomes 7.26. A non-string or unparsable value leaves the predicted
                    // shift in place.
                    Object prop = atom.getProperty(propertyName);
                    if (prop != null) {
                        try {
                            double shift = Double.parseDouble(((String) prop).replace(',', '.'));
                            result[counter].setShift(shift);
                        } catch (NumberFormatException | ClassCastException nfe) {
                            // ignore invalid property
                        }
                    } else if (atom.getAtno() == 1) {
                        MolAtom[] ligands = atom.getLigands();
                        if (ligands.length > 0) {
                            Object ligandProp = ligands[0].getProperty(H_SHIFT_PROP_NAME);
                            if (ligandProp != null) {
                                try {
                                    double shift = Double.parseDouble(((String) ligandProp).replace(',', '.'));
                                    result[counter].setShift(shift);
                                } catch (NumberFormatException | ClassCastException nfe) {
                                    //ignore invalid property
                                }
                            }
                        }
                    }
                    counter++;
                    // Progress is reported only for 13C, as the fraction of nuclei done, e.g. 3 of
                    // 12 carbons gives 0.25.
                    if (NMRSpectrum.Nucleus.C13.equals(getNucleus())) {
                        sendProgress((float) counter / (float) numberOfNuclei);
                    }
                }
            }
            if (NMRSpectrum.Nucleus.H1.equals(nucleus)) {
                // Each listed index is an atom whose hydrogens are split apart below; the code
                // relies on each such atom having at least two hydrogen ligands, because
                // ids.get(1) is read.
                List<Integer> diastereotopProtonPairs = DiastereotopicProtonUtility.getDiastereotopProtonPairs(mol);
                if (diastereotopProtonPairs.size() > 0) {

                    // Maps atom index to its Shift so the two hydrogens on a listed atom can be
                    // found by index rather than by position in result.
                    HashMap<Integer, Shift> indexShiftMap = new HashMap<Integer, Shift>();
                    for (Shift shift : result) {
                        indexShiftMap.put(shift.getAtomIndex(), shift);
                    }
                    NMRShiftPredictor shiftPredictor = NMRShiftPredictorFactory.createNMRShiftPredictor();
                    shiftPredictor.setTrainingResults(DiastereotopicCoefficient.TRAINING_RESULTS);
                    for (Integer atomId : diastereotopProtonPairs) {
                        List<Integer> ids = new ArrayList<Integer>();
                        for (MolAtom molAtom : mol.getAtom(atomId).getLigands()) {
                            if (molAtom.getAtno() == 1) {
                                ids.add(mol.indexOf(molAtom));
                            }
                        }
                        // The HOSE result for the first hydrogen gives the difference between the
                        // two shifts; radius 0 falls back to the general predictor loaded with the
                        // diastereotopic training data, taking half its absolute value.
                        HoseShiftPredictionResult hoseResult = hosePredictor.predict(new MoleculeWithFocusAtom(mol, ids.get(0)));


                        double shiftDiff = 0.5 * hoseResult.getShift().getShift();
                        if (hoseResult.getRadius() == 0) {
                            shiftDiff = .5 * Math.abs(shiftPredictor.predict(new MoleculeWithFocusAtom(mol, ids.get(0))));
                        }

                        // The pair is split symmetrically about the original shift: with both at
                        // 2.00 and a difference of 0.30, the first moves to 1.85 and the second to
                        // 2.15.
                        Shift s1 = indexShiftMap.get(ids.get(0));
                        s1.setShift(s1.getShift() - shiftDiff);
                        Shift s2 = indexShiftMap.get(ids.get(1));
                        s2.setShift(s2.getShift() + shiftDiff);

                    }

                }
            }

            // Shifts are predicted in ppm; for Hz output each one is scaled by the frequency, e.g.
            // 1.2 ppm at 500 MHz corresponds to 600 Hz.
            if (unit == NMRSpectrum.Unit.Hz) {
                for (int i = 0; i < result.length; i++) {
                    result[i].scaleShift(frequency);
                }
            }
            spectrum.setShifts(result);

            //Clear atom properties
            // Atom properties are cleared only after the shift overrides have been read.
            for (MolAtom atom : mol.getAtomArray()) {
                atom.clearProperties();
            }

            // The coupling matrix is read as lower-triangular: row a-1 holds the couplings of atom
            // a with every atom j below a. It is divided by the frequency for ppm output, e.g. 7
            // Hz / 500 = 0.014 ppm.
            NMRCouplingConstantPredictor couplingPredictor = new NMRCouplingConstantPredictor();
            double[][] couplingConstants = couplingPredictor.predict(mol, nucleus);
            if (isCancelled()) {
                cancelCalculation();
                return null;
            }
            if (unit == NMRSpectrum.Unit.ppm) {
                for (int i = 0; i < couplingConstants.length; i++) {
                    for (int j = 0; j < couplingConstants[i].length; j++) {
                        couplingConstants[i][j] = couplingConstants[i][j] / frequency;
                    }
                }
            }
            spectrum.setCouplingConstants(couplingConstants);

            // Identity map, since the multiplets refer to atoms of the same molecule that the
            // spectrum holds.
            int[] atomMap = new int[mol.getAtomCount()];
            for (int i = 0; i < atomMap.length; i++) {
                atomMap[i] = i;
            }
            double halfWidth = spectrum.getHalfWidth();

            List<Multiplet> multiplets = new ArrayList<Multiplet>();

            // Each shift not yet grouped starts a multiplet; a later shift joins it only when its
            // value is within 1e-6 and its descriptor row is identical, so two atoms both at 7.26
            // but with different descriptors stay separate.
            boolean[] grouped = new boolean[result.length];
            Multiplet multiplet;
            for (int i = 0; i < result.length; i++) {
                if (!grouped[i]) {
                    multiplet = new Multiplet(coupled);
                    multiplet.setFrequency(frequency);
                    multiplet.setUnit(unit);
                    multiplet.setAtomMap(atomMap);
                    multiplet.addAtom(result[i].getAtomIndex());
                    multiplet.setShift(result[i].getShift());
                    multiplet.setShiftError(result[i].getShiftError());
                    multiplet.setShiftErrorClassification(result[i].getShiftErrorClassification());
                    grouped[i] = true;
                    for (int j = i + 1; j < result.length; j++) {
                        if (!grouped[j] && Math.abs(result[i].getShift() - result[j].getShift()) < 0.000001 && Arrays.equals(descr[i], descr[j])) {
                            multiplet.addAtom(result[j].getAtomIndex());
                            grouped[j] = true;
                        }
                    }
                    int[] equivalentAtoms = multiplet.getAtomIndices();
                    for (int atomIndex : equivalentAtoms) {
                        // Builds a full coupling row for atomIndex from the triangular matrix: for
                        // j below atomIndex it reads row atomIndex-1, for j above it reads row
                        // j-1, column atomIndex; the diagonal stays 0. Atom 3 with atom 5, for
                        // example, is read from [4][3].
                        double[] equivalentNCoupling = new double[mol.getAtomCount()];
                        for (int j = 0; j < equivalentNCoupling.length; j++) {
                            if (atomIndex > j) {
                                equivalentNCoupling[j] = couplingConstants[atomIndex - 1][j];
                            } else if (atomIndex < j) {
                                equivalentNCoupling[j] = couplingConstants[j - 1][atomIndex];
                            }
                        }
                        // Couplings among atoms of the same multiplet are zeroed, since equivalent
                        // nuclei do not split each other's signal.
                        for (int equivalentAtom : equivalentAtoms) {
                            equivalentNCoupling[equivalentAtom] = 0.0;
                        }
                        multiplet.addCouplingConstants(equivalentNCoupling);
                    }
                    multiplet.setHalfWidth(halfWidth);
                    multiplet.generateMultiplet();
                    multiplets.add(multiplet);
                }
            }
            // The domain code below takes the first sorted multiplet as the lowest and the last as
            // the highest, so it depends on this ordering.
            Collections.sort(multiplets, new MultipletComparator());
            Multiplet[] sortedMultiplets = new Multiplet[multiplets.size()];
            for (int i = 0; i < sortedMultiplets.length; i++) {
                sortedMultiplets[i] = multiplets.get(i);
            }
            spectrum.setMultiplets(sortedMultiplets);


            // Default plotted range is 0 to 200 for 13C and 0 to 10 for 1H before any widening and
            // padding.
            double minimum = 0.0d;
            double maximum = 0.0d;

            if (nucleus.equals(NMRSpectrum.Nucleus.C13)) {
                maximum = 200.0d;
            } else {
                maximum = 10.0d;
            }

            // The first and last of sortedMultiplets are taken as the lowest and highest multiplets, which
            // relies on the sort above. The default range is only widened, never narrowed. Padding
            // is added only when there is at least one multiplet. For 13C multiplets spanning 15
            // to 180 the domain is -10 to 210.
            if (mol.getAtomCount() > 0 && sortedMultiplets.length > 0) {
                double domainMin = sortedMultiplets[0].getDomainMin();
                if (domainMin < minimum) {
                    minimum = domainMin;
                }
                double domainMax = sortedMultiplets[sortedMultiplets.length - 1].getDomainMax();
                if (domainMax > maximum) {
                    maximum = domainMax;
                }

                if (nucleus.equals(NMRSpectrum.Nucleus.C13)) {
                    minimum -= DOMAIN_PADDING_C13;
                    maximum += DOMAIN_PADDING_C13;
                } else {
                    minimum -= DOMAIN_PADDING_H1;
                    maximum += DOMAIN_PADDING_H1;
                }
            }
            spectrum.setDomainMin(minimum);
            spectrum.setDomainMax(maximum);

            // Run after shifts, multiplets and domain are all set on the spectrum.
            spectrum.computeFunctionScale();
            return spectrum;

        } finally {
            finishCalculation();
        }
    }

    /**
     * Converts the implicit hydrogens to explicit ones on the diastereotopic atoms, on the ring atoms that carry
     * hydrogens and have no aromatic bond, and on the double bonded atoms that carry hydrogens.
     */
    private void makeHydrogensExplicit(Molecule mol) {
        // A set is used so an atom that is diastereotopic, in a ring and on a double bond is still
        // converted only once.
        Set<Integer> diastereoatoms = new HashSet<Integer>();
        diastereoatoms.addAll(DiastereotopicProtonUtility.getDiastereotopProtonPairs(mol));
        // Ring atoms from getCSSR that carry any hydrogen and have no aromatic bond are selected.
        int[][] cssr = mol.getCSSR();
        for (int i = 0; i < cssr.length; i++) {
            for (int j = 0; j < cssr[i].length; j++) {
                MolAtom molAtom = mol.getAtom(cssr[i][j]);
                int sumHcount = molAtom.getImplicitHcount() + molAtom.getExplicitHcount();
                if (sumHcount > 0 && !molAtom.hasAromaticBond()) {
                    diastereoatoms.add(cssr[i][j]);
                }
            }
        }
        // Both atoms of each double bond are added when they carry any implicit or explicit
        // hydrogen.
        for (MolBond bond : mol.getBondArray()) {
            MolAtom molAtom1 = bond.getAtom1();
            MolAtom molAtom2 = bond.getAtom2();
            if (bond.getType() == MolBond.DOUBLE) {
                int sumhcountofatom1 = molAtom1.getImplicitHcount() + molAtom1.getExplicitHcount();
                int sumhcountofatom2 = molAtom2.getImplicitHcount() + molAtom2.getExplicitHcount();
                if (sumhcountofatom1 > 0) {
                    diastereoatoms.add(mol.indexOf(molAtom1));
                }
                if (sumhcountofatom2 > 0) {
                    diastereoatoms.add(mol.indexOf(molAtom2));
                }
            }
        }
        // The set is copied into an array because the conversion call takes the selected atoms as
        // an array.
        MolAtom[] selectedAtoms = new MolAtom[diastereoatoms.size()];

        int i = 0;
        for (Integer atomIndex : diastereoatoms) {
            selectedAtoms[i] = mol.getAtom(atomIndex);
            i++;
        }
        Hydrogenize.convertImplicitHToExplicit(mol, selectedAtoms);
    }

    /**
     * Formats the result
     */
    @Override
    public CalculatorFormatter getFormatter() {
        // Converts a result to text: NMRSpectrum objects go to JCAMP-DX when the format equals
        // "jcamp" in any letter case, otherwise to a molecule file in the named format; an
        // IOException or any other object type falls back to toString.
        return new CalculatorFormatter() {
            @Override
            protected String convertSingle(Object obj) {
                return formatSpectrum(obj);
            }


            // No header line is written before the formatted spectrum.
            @Override
            public boolean needHeader() {
                return false;
            }

            private String formatSpectrum(Object obj) {
                if (obj instanceof NMRSpectrum) {
                    try {
                        if (NMRCalculator.this.format.equalsIgnoreCase("jcamp")) {
                            return NMRExporter.exportToJcampDX(((NMRSpectrum) obj));
                        } else {
                            return MolExporter.exportToFormat(NMRExporter.exportToMol(((NMRSpectrum) obj)), NMRCalculator.this.format);
                        }
                    } catch (IOException e) {
                        return obj.toString();
                    }
                } else {
                    return obj.toString();
                }
            }
        };
    }


    /**
     * Checks the given {@link beldetia.struc.Molecule} and returns the list of errors
     */
    @Override
    public List check(Molecule mol) {
        // Lists the error types the validator tests; the nucleus adds a check that the molecule
        // has the needed hydrogen or carbon atoms, and CalculatorInputValidator returns only those
        // actually found in mol.
        List errorList = new ArrayList();
        errorList.add(CalculatorInputValidator.CalculatorError.QUERY);
        errorList.add(CalculatorInputValidator.CalculatorError.PSEUDOATOM);
        errorList.add(CalculatorInputValidator.CalculatorError.REACTION);
        errorList.add(CalculatorInputValidator.CalculatorError.RGROUP);
        errorList.add(CalculatorInputValidator.CalculatorError.VALENCE);
        if (NMRSpectrum.Nucleus.H1.equals(nucleus)) {
            errorList.add(CalculatorInputValidator.CalculatorError.NO_H_ATOM);
        } else if (NMRSpectrum.Nucleus.C13.equals(nucleus)) {
            errorList.add(CalculatorInputValidator.CalculatorError.NO_C_ATOM);
        }
        return CalculatorInputValidator.getErrorList(mol, errorList);
    }

    @Override
    public String getProductName() {
        return "NMR Predictor";
    }

    /**
     * Builder class
     */
    public static class Builder implements CalculatorBuilder {
        /**
         * Defaults give a coupled 13C spectrum in ppm at 500 MHz, written as JCAMP-DX.
         */
        @Parameter(name = "nucleus", shortName = "n", description = "nucleus type")
        private NMRSpectrum.Nucleus nucleus = NMRSpectrum.Nucleus.C13;

        @Parameter(name = "unit", shortName = "u", description = "measurement unit")
        private NMRSpectrum.Unit unit = NMRSpectrum.Unit.ppm;

        @Parameter(name = "format", shortName = "f", description = "output format. 'jcamp' for JCampDX, or any molecule format (eg. sdf)")
        private String format = "jcamp";

        @Parameter(name = "coupled", shortName = "c", description = "consider J-coupling during 1H NMR spectrum prediction")
        private boolean coupled = true;

        @Parameter(name = "frequency", shortName = "r", description = "measurement frequency in MHz")
        private double frequency = 500.0;
        private double[] trainingResults;
        private CalculatorLogger logger;

        /**
         * NMR nucleus type
         */
        public NMRSpectrum.Nucleus getNucleus() {
            return nucleus;
        }

        /**
         * Sets the nucleus type. Default {@link NMRSpectrum.Nucleus#C13}
         */
        public Builder setNucleus(NMRSpectrum.Nucleus nucleus) {
            this.nucleus = nucleus;
            return this;
        }

        /**
         * The unit of measurement
         */
        public NMRSpectrum.Unit getUnit() {
            return unit;
        }

        /**
         * Sets the unit of measurement. Default {@link NMRSpectrum.Unit#ppm}
         */
        public Builder setUnit(NMRSpectrum.Unit unit) {
            this.unit = unit;
            return this;
        }

        /**
         * Format string. 'JCamp' for JCAMP-DX format, and molfile for mol export formats
         */
        public String getFormat() {
            return format;
        }

        /**
         * Setst the format string. 'JCamp' for JCAMP-DX format, and molfile for mol export formats. Default 'JCamp'
         */
        public Builder setFormat(String format) {
            this.format = format;
            return this;
        }

        /**
         * Considers the J-coupling
         */
        public boolean isCoupled() {
            return coupled;
        }

        /**
         * Sets whether to consider J-coupling. Default <code>true</code>
         */
        public Builder setCoupled(boolean coupled) {
            this.coupled = coupled;
            return this;
        }


        /**
         * Measurement frequency
         */
        public double getFrequency() {
            return frequency;
        }

        /**
         * Sets the measurement frequency in MHz
         */
        public Builder setFrequency(double frequency) {
            this.frequency = frequency;
            return this;
        }

        public CalculatorLogger getLogger() {
            return logger;
        }

        /**
         * Each call creates a new calculator from the builder's current field values, so one
         * builder can produce differently configured calculators.
         */
        @Override
        public NMRCalculator build() {
            return new NMRCalculator(this);
        }

        @Override
        public Builder setLogger(CalculatorLogger logger) {
            this.logger = logger;
            return this;
        }

        /**
         * Stores the array reference itself; the constructor passes the same reference on to the
         * calculator.
         */
        public Builder setTrainingResult(double[] trainingResult) {
            this.trainingResults = trainingResult;
            return this;
        }

    }
}
