/*
 * Holds a predicted NMR spectrum for one nucleus type: a molecule from cloneMolecule, multiplets,
 * per-atom shifts, coupling constants, frequency, unit, half width and a display domain.
 * getRawValueAt sums one Lorentzian per multiplet line. getValueAt multiplies that sum by
 * functionScale, which computeFunctionScale sets so the tallest peak equals the integral value at
 * domainMin. setFrequency, setUnit and setCouplingNeeded rescale the stored values, pass the
 * change on to each multiplet and recompute the scale, so multiplets set later are not converted.
 * For 1H the constructor builds a proton-to-parent index map, which setImplicitHydrogenMode uses
 * to move atom indexes between explicit and implicit hydrogen numbering.
 */
package beldetia.calculations.nmr;

import beldetia.calculations.hydrogenize.Hydrogenize;
import beldetia.calculator.Parameter;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class NMRSpectrum implements Spectrum {

    public enum Unit {
        @Parameter
        ppm,
        @Parameter
        Hz,
    }

    public enum Nucleus {
        @Parameter(name = "13C")
        C13,
        @Parameter(name = "1H")
        H1;

        @Override
        public String toString() {
            if (this.equals(C13)) {
                return "13C";
            } else {
                return "1H";
            }
        }
    }

    private final Molecule molecule;
    private final Nucleus nucleus;
    private int numberOfNMRActiveNuclei;

    private Multiplet[] multiplets;
    private Shift[] shifts;

    private double[][] couplingConstants;
    private double frequency;
    private double halfWidth;
    private Unit unit;

    private boolean couplingNeeded;
    private double domainMin;
    private double domainMax;
    protected double functionScale;
    private boolean implicitHydrogenMode = false;

    static final double zero = 0.0;
    private static final double one = 1;
    private static final double[] meaningfulFrequencies = {60, 100, 150, 200, 300, 400, 500, 600, 700, 800, 900, 1000};
    private String name = "";
    /**
     * Set of atom indexes of diastereoproton atoms, or pairs of them
     * or possible diastereotopic sets (e.g. CH2)
     */
    private Set diastereotopicProtons;
    /**
     * map ImplicitH indexes to parent atom indexes
     */
    private int[] protonIndexMap;

    public NMRSpectrum(Molecule molecule) {
        this(molecule, Nucleus.C13);
    }

    public NMRSpectrum(Molecule molecule, Nucleus nucleus) {
        // The spectrum keeps the molecule returned by cloneMolecule, and setImplicitHydrogenMode
        // later removes hydrogens from it or adds them back.
        this.molecule = molecule.cloneMolecule();
        this.nucleus = nucleus;

        // Only 1H spectra build diastereotopicProtons and protonIndexMap. For 13C both stay null,
        // which is fine because setImplicitHydrogenMode does nothing for 13C.
        if (nucleus.equals(Nucleus.H1)){
            initDiastereotopicProtons();
        }
    }

    /**
     * Initializes diastereotopicProtons, protonIndexMap
     * Should implicitH atoms manage as diastereotopic ?
     */
    private void initDiastereotopicProtons() {

        // The work is done on a second copy in which all implicit hydrogens are explicit, so each
        // proton has its own index; the set and the map both use this copy's numbering.
        Molecule copy = molecule.cloneMolecule();
        Hydrogenize.convertImplicitHToExplicit(copy);

        diastereotopicProtons  = new HashSet();
        //Add diastereotopic (and homotopic) proton atom indexes
        diastereotopicProtons.addAll(DiastereotopicProtonUtility.getDiastereotopProtonPairs(copy));
        //Every non-aromatic ring atom with hydrogens is a possible diastereotopic atom
        int[][] cssr = copy.getCSSR();
        // Each atom index in each row of getCSSR is added if the atom carries hydrogens and has no
        // aromatic bond. An atom listed in several rows is stored once, because the set keeps no
        // duplicates.
        for (int i = 0; i < cssr.length; i++) {
            for (int j = 0; j < cssr[i].length; j++) {
                MolAtom atom = copy.getAtom(cssr[i][j]);
                if( atom.getImplicitHcount() + atom.getExplicitHcount() > 0 && !atom.hasAromaticBond() ){
                    diastereotopicProtons.add(cssr[i][j]);

                }
            }
        }
        //Atoms which have a double bond are diastereotopic protons
        for (MolBond bond : copy.getBondArray()) {
            MolAtom atom1 = bond.getAtom1();
            MolAtom atom2 = bond.getAtom2();
            // Either end of a double bond that carries hydrogens is added.
            if( bond.getType() == MolBond.DOUBLE ){
                int atom1hc = atom1.getImplicitHcount() + atom1.getExplicitHcount();
                int atom2hc = atom2.getImplicitHcount() + atom2.getExplicitHcount();
                if( atom1hc > 0 ){
                    diastereotopicProtons.add(copy.indexOf(atom1));
                }
                if( atom2hc > 0 ){
                    diastereotopicProtons.add(copy.indexOf(atom2));
                }
            }
        }

        //Change mapping mode if implicitH atoms exist
        if( molecule.getAtomCount() != copy.getAtomCount() ){
            implicitHydrogenMode = true;
        }
        //create protonIndexMap array
        protonIndexMap = new int[copy.getAtomCount()];
        for (int i = 0; i < protonIndexMap.length; i++) {
            protonIndexMap[i] = i;
        }
        //map every implicit hydrogens to their parent atom if its not a special proton (homotopic or diastereotopic)
        for (int i = 0; i < copy.getAtomCount(); i++) {
            MolAtom atom = copy.getAtom(i);
            //Default situation:
            //Every implicitH atom represents an 1H:
            if( atom.getAtno() == 1  &&  atom.getBondCount() > 0){
                int parentIndex = copy.indexOf(atom.getLigand(0));
                if( !diastereotopicProtons.contains(parentIndex) ){
                    protonIndexMap[i] = parentIndex;
                }
            }
        }
    }

    //convert 1H of non-diastereotopic atoms into implicitH mode
    private void removeNonStereoHydrogens(Molecule copy) {
        for (int i = 0; i < copy.getAtomCount(); i++) {
            MolAtom atom = copy.getAtom(i);
            if( !diastereotopicProtons.contains(i) && atom.getAtno() != 1){
                //check for 1H ligands
                for (MolAtom ligand : atom.getLigands()) {
                    if( ligand.getAtno() == 1 ){
                        copy.removeAtom(ligand);
                    }
                }
            }
        }
    }



    //~~~~~ Static Methods ~~~~~~~~~~~~~~~~~~~
    /**
     * Calculates the height of one Lorentzian peak.
     *
     * @param P position of the peak [real]
     * @param h half width of the peak (equals to the distance between the two points, where the height of the peak equals to the half of its maximum) [real]
     * @param I area under the peak [real]
     * @param x position on the x axis [real]
     * @return y value of the point specified by x [real] on the corresponding curve
     */
    static double lorentzian(double P, double h, double I, double x) {
        double fwhm = h / 2;
        return I * fwhm / Math.PI / (Math.pow((x - P), 2) + Math.pow(fwhm, 2));
    }

    static double lorentzianIntegral(double P, double h, double I, double x) {
        return I * (0.5 - Math.atan((P - x) / (h / 2)) / Math.PI);
    }

    //~~~~~ Get, Set, and other "simple" methods ~~~~~~~~~~~~~~~~~~~

    public Molecule getMolecule() {
        return molecule;
    }

    protected Molecule getStrictMolecule(){
        return molecule;
    }

    public int getNumberOfNMRActiveNuclei() {
        return numberOfNMRActiveNuclei;
    }

    public void setNumberOfNMRActiveNuclei(int number) {
        numberOfNMRActiveNuclei = number;
    }

    public Shift[] getShifts() {
        return shifts;
    }

    public void setShifts(Shift[] shifts) {
        this.shifts = shifts;
    }

    public List getAtomIndexes() {
        // Returns null when there are no multiplets. Otherwise it returns every atom index of
        // every multiplet, sorted ascending, with repeats kept.
        if (getMultiplets() == null) {
            return null;
        }
        List atomIndexes = new ArrayList();
        for (Multiplet multiplet : multiplets) {
            int[] indices = multiplet.getAtomIndices();
            for (int i = 0; i < indices.length; i++) {
                atomIndexes.add(indices[i]);
            }
        }
        Collections.sort(atomIndexes);
        return atomIndexes;

    }

    public double[][] getCouplingConstants() {
        return couplingConstants;
    }

    public double[][] getCouplingConstants(Unit newUnit) {
        // The rows are copied, so the stored constants stay in their own unit. The call needs
        // couplingConstants and unit to be set, or it throws NullPointerException.
        double[][] result = new double[couplingConstants.length][];
        for (int i = 0; i < couplingConstants.length; i++) {
            result[i] = new double[couplingConstants[i].length];
            System.arraycopy(couplingConstants[i], 0, result[i], 0, couplingConstants[i].length);
        }
        // ppm to Hz multiplies by the frequency, for example 0.07 ppm at 100 gives 7 Hz. Hz to ppm
        // divides. If the unit is the same, a plain copy is returned.
        if (unit.equals(Unit.ppm) && newUnit.equals(Unit.Hz)) {
            for (int i = 0; i < result.length; i++) {
                for (int j = 0; j < result[i].length; j++) {
                    result[i][j] *= getFrequency();
                }
            }
        } else if (unit.equals(Unit.Hz) && newUnit.equals(Unit.ppm)) {
            for (int i = 0; i < result.length; i++) {
                for (int j = 0; j < result[i].length; j++) {
                    result[i][j] /= getFrequency();
                }
            }
        }
        return result;
    }

    public void setCouplingConstants(double[][] couplingConstants) {
        this.couplingConstants = couplingConstants;
    }

    public Nucleus getNucleusType() {
        return nucleus;
    }

    public String getNucleusString() {
        String nucleus;
        switch (this.nucleus) {
            case H1:
                nucleus = "1H";
                break;
            case C13:
                nucleus = "13C";
                break;
            default:
                nucleus = "unknown";

        }
        return nucleus;
    }

    public boolean isImplicitHydrogenMode() {
        return implicitHydrogenMode;
    }

    public void setImplicitHydrogenMode(boolean implicitHydrogenMode) {
        // Only 1H spectra change. For 13C the call leaves the indexes, the molecule and the flag
        // as they are.
        if( nucleus == Nucleus.H1 ){
            if( implicitHydrogenMode && !this.implicitHydrogenMode ){
                //convert mode from explicit -> implicit h mode by replacing
                //explicit hydrogen indexes by their parent atom index
                if( multiplets != null ){
                    //change identity maps
                    int[] atommap = new int[protonIndexMap.length];
                    // A single copy of protonIndexMap is given to every multiplet as its atom map.
                    // Each atom index is then replaced by its parent index, so collapsed protons
                    // share the parent's index.
                    System.arraycopy(protonIndexMap, 0, atommap, 0, atommap.length);
                    for (Multiplet multiplet : multiplets) {
                        multiplet.setAtomMap(atommap);
                        for (int i = 0; i < multiplet.getAtomCount(); i++) {
                            multiplet.setAtomIndex(i, protonIndexMap[multiplet.getAtomIndex(i)]);
                        }
                    }
                }
                if (shifts != null) {
                    for (int i = 0; i < shifts.length; i++) {
                        shifts[i].setAtomIndex(protonIndexMap[shifts[i].getAtomIndex()]);
                    }
                }
                // Hydrogens are removed only after the indexes are rewritten, because
                // protonIndexMap refers to the explicit numbering.
                removeNonStereoHydrogens(molecule);
            }else if( !implicitHydrogenMode && this.implicitHydrogenMode ){
                //convert mode from implicitH mode -> explicit mode
                Hydrogenize.convertImplicitHToExplicit(molecule);
                if( multiplets != null ){
                    //generate identity maps
                    int[] atommap = new int[protonIndexMap.length];
                    for (int i = 0; i < atommap.length; i++) {
                        atommap[i] = i;
                    }
                    // Each collapsed index goes back to the first explicit hydrogen j not yet used
                    // whose map entry equals it. Example: three entries 0 for a carbon with
                    // hydrogens 5, 6 and 7 become 5, 6 and 7 in order. An index with no such
                    // hydrogen is left unchanged.
                    boolean[] isMapped  = new boolean[protonIndexMap.length];
                    for (Multiplet multiplet : multiplets) {
                        multiplet.setAtomMap(atommap);
                        for (int i = 0; i < multiplet.getAtomCount(); i++) {
                            int protonIndex = multiplet.getAtomIndex(i);
                            for (int j = 0; j < protonIndexMap.length; j++) {
                                //is explicit hydrogen ?
                                if(!isMapped[j] &&  protonIndexMap[j] == protonIndex && molecule.getAtom(j).getAtno() == 1 ){
                                    multiplet.setAtomIndex(i,j);
                                    isMapped[j] = true;
                                    break;
                                }
                            }
                        }
                    }
                }
                if( shifts != null ){
                    // A fresh used-flag array is made here, so a hydrogen already given to a
                    // multiplet can also be given to a shift.
                    boolean[] isMapped  = new boolean[protonIndexMap.length];
                    for (int i = 0; i < shifts.length; i++) {
                        int protonIndex = shifts[i].getAtomIndex();
                        for (int j = 0; j < protonIndexMap.length; j++) {
                            //is explicit hydrogen ?
                            if(!isMapped[j] &&  protonIndexMap[j] == protonIndex && molecule.getAtom(j).getAtno() == 1 ){
                                shifts[i].setAtomIndex(j);
                                isMapped[j] = true;
                                break;
                            }
                        }
                    }

                }
            }
            this.implicitHydrogenMode = implicitHydrogenMode;
        }

    }

    public double getFrequency() {
        return frequency;
    }

    public void setFrequency(double newfrequency) {
        // Setting the current frequency again returns at once, without rescaling, telling
        // multiplets or recomputing the scale.
        if (newfrequency == frequency) {
            return;
        }
        double oldfrequency = frequency;
        frequency = newfrequency;
        // In Hz, positions scale by new/old. For example, 250 Hz at 100 becomes 1250 Hz at 500. In
        // ppm, positions stay fixed and coupling constants and half width scale by old/new. While
        // the frequency is still 0 there is nothing to convert from, so the first setFrequency
        // only records the frequency.
        if (unit == Unit.Hz && oldfrequency != 0) {
            rescale(newfrequency / oldfrequency, one);
        }
        if (unit == Unit.ppm && oldfrequency != 0) {
            rescale(one, oldfrequency / newfrequency);
        }
        // The scale is recomputed after rescaling, because the changed positions and half width
        // change the peak heights.
        computeFunctionScale();
        if (multiplets != null) {
            for (int i = 0; i < multiplets.length; i++) {
                multiplets[i].setFrequency(newfrequency);
            }
        }
    }

    public double getHalfWidth() {
        return halfWidth;
    }

    public void setHalfWidth(double halfWidth) {
        this.halfWidth = halfWidth;
    }

    public Unit getUnit() {
        return unit;
    }

    public void setUnit(Unit newunit) {
        // The first call, made while unit is null, only records the unit, because neither
        // conversion branch matches.
        if (unit != null && unit.equals(newunit)) {
            return;
        }
        Unit oldunit = unit;
        this.unit = newunit;
        // ppm to Hz multiplies positions, couplings and half width by the frequency; for example,
        // 2.5 ppm at 400 becomes 1000 Hz. Hz to ppm divides by it. With frequency 0 the factor is
        // infinite.
        if (oldunit == Unit.ppm && newunit == Unit.Hz) {
            rescale(frequency, frequency);
        } else if (oldunit == Unit.Hz && newunit == Unit.ppm) {
            rescale(one / frequency, one / frequency);
        }
        computeFunctionScale();
        if (multiplets != null) {
            for (int i = 0; i < multiplets.length; i++) {
                multiplets[i].setUnit(newunit);
            }
        }
    }

    public boolean isCouplingNeeded() {
        return couplingNeeded;
    }

    public void setCouplingNeeded(boolean couplingNeeded) {
        // If the value is unchanged, it returns early. Otherwise the flag is given to each
        // multiplet before the scale is recomputed, so the scale uses the multiplets' updated
        // lines.
        if (couplingNeeded == this.couplingNeeded) {
            return;
        }

        this.couplingNeeded = couplingNeeded;
        if (multiplets != null) {
            for (int i = 0; i < multiplets.length; i++) {
                multiplets[i].setCouplingNeeded(couplingNeeded);
            }
        }
        computeFunctionScale();
    }

    public static double[] getMeaningfulFrequencies() {
        return meaningfulFrequencies;
    }

    //~~~~~ ~~~~~ ~~~~~ ~~~~~ ~~~~~ ~~~~~ ~~~~~ ~~~~~~~~~~~~

    @Override
    public double[] getLocalMaximumPlaces() {
        int length = 0;
        int k = 0;
        // These are the positions of every line of every multiplet, sorted ascending, not maxima
        // found on the summed curve. With no multiplets an empty array is returned.
        if (multiplets != null) {
            for (Multiplet multiplet : multiplets) {
                length += multiplet.getNumberOfLines();
            }
            double[] peaks = new double[length];
            for (Multiplet multiplet : multiplets) {
                for (int j = 0; j < multiplet.getNumberOfLines(); j++) {
                    peaks[k] = multiplet.getPosition(j);
                    k++;
                }
            }
            Arrays.sort(peaks);
            return peaks;
        }
        return new double[0];
    }

    public double getDomainMin() {
        return domainMin;
    }

    public void setDomainMin(double domainMin) {
        this.domainMin = domainMin;
    }

    public double getDomainMax() {
        return domainMax;
    }

    public void setDomainMax(double domainMax) {
        this.domainMax = domainMax;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    //~~~~~ Methods of the interface Function ~~~~~~~~~~~~

    public double getValueAt(double x) {
        return functionScale * getRawValueAt(x);
    }

    //raw in the manner that it doesn't take in account the function scale
    public double getRawValueAt(double x) {
        // All lines share halfWidth, and each line is weighted by its multiplet intensity. With no
        // multiplets the default value 0 is returned.
        double y = 0;
        if (multiplets != null) {
            for (Multiplet multiplet : multiplets) {
                for (int j = 0; j < multiplet.getNumberOfLines(); j++) {
                    y += lorentzian(multiplet.getPosition(j),
                            halfWidth,
                            multiplet.getIntensity(j),
                            x);
                }
            }
            return y;
        } else {
            return getDefaultValue();
        }
    }

    public double getIntegralValueAt(double x) {
        // Subtracting from getNumberOfNMRActiveNuclei makes the value count down from left to
        // right. Example: one line of intensity 1 with one nucleus gives 1 far to the left and 0
        // far to the right.
        double y = 0;
        if (multiplets != null) {
            for (Multiplet multiplet : multiplets) {
                for (int j = 0; j < multiplet.getNumberOfLines(); j++) {
                    y += lorentzianIntegral(multiplet.getPosition(j),
                            halfWidth,
                            multiplet.getIntensity(j),
                            x);
                }
            }
            //to reverse the order of the function defined from left to right
            return getNumberOfNMRActiveNuclei() - y;
        } else {
            return getDefaultValue();
        }
    }

    @Override
    public Multiplet[] getMultiplets() {
        return multiplets;
    }

    public void setMultiplets(Multiplet[] multiplets) {
        this.multiplets = multiplets;
    }

    @Override
    public double getDefaultValue() {
        return zero;
    }

    public double getRangeMax() {
        return getMaxPeakValue(getLocalMaximumPlaces());
    }

    double getMaxPeakValue(double[] peaks) {
        // With no peaks it returns 1. Otherwise it returns the largest scaled value at a line
        // position plus 5% headroom; for example, a tallest value of 2.0 gives 2.1.
        if ((peaks == null) || (peaks.length == 0)) {
            return 1;
        } else {
            int maxIndex = 0;
            for (int i = 0; i < peaks.length; i++) {
                if (getValueAt(peaks[i]) > getValueAt(peaks[maxIndex])) {
                    maxIndex = i;
                }
            }
            return getValueAt(peaks[maxIndex]) * 1.05;
        }
    }

    public double getRangeMin() {
        return getDefaultValue();
    }

    //~ scale-related methods =~=~=~=~=~=~=~=~=~=~=~=~=~=~=~=~=~=~=~=~=~=~=~

    /*
     * Computes and sets the scale of the function. Because neither Spectrum
     * nor IntegralCollection has the integral domain, that has to be passed
     * here as an argument 'domain'.
     * To compute the expected y value in one given point, call this function
     * with (return_value) <- computeFunctionScale()[0]
     */
    public void computeFunctionScale() {
        // The expected height is the integral value at domainMin, and the candidate maxima are the
        // line positions.
        computeFunctionScale(getIntegralValueAt(domainMin), getLocalMaximumPlaces());
    }

    protected void computeFunctionScale(double expectedInt, double[] peakPositions) {
        // The scale resets to 1 and stays 1 unless some raw height exceeds Double.MIN_VALUE.
        // Otherwise the tallest raw height is scaled to expectedInt. Example: expectedInt 3 and a
        // tallest raw height of 0.5 give a scale of 6. The result is also passed to each
        // multiplet.
        functionScale = 1;
        double maxHeight = zero;
        for (double peakPosition : peakPositions) {
            double candHeight = getRawValueAt(peakPosition);
            if (candHeight > maxHeight) {
                maxHeight = candHeight;
            }
        }
        if (maxHeight > Double.MIN_VALUE) {
            functionScale = (expectedInt) / maxHeight;
        }
        if (multiplets != null) {
            for (Multiplet multiplet : multiplets) {
                multiplet.setFunctionScale(functionScale);
            }
        }
    }

    protected double getFunctionScale() {
        return functionScale;
    }

    //~~~~~ Protected Methods ~~~~~~~~~~~~~~~~

    /*
     * Scale the peak positions found in multiplets, shifts, coupling constants,
     * halfwidth, domain min & max.
     */
    private void rescale(double multIndScale, double respectToIntScale) {
        // multIndScale scales positions, meaning shifts with their errors, multiplet positions and
        // the domain bounds. respectToIntScale scales coupling constants and the half width. Each
        // multiplet gets both factors through convert.
        if (shifts != null) {
            for (int i = 0; i < shifts.length; i++) {
                shifts[i].scaleShift(multIndScale);
            }
        }
        if (couplingConstants != null) {
            for (int i = 0; i < couplingConstants.length; i++) {
                for (int j = 0; j < couplingConstants[i].length; j++) {
                    couplingConstants[i][j] *= respectToIntScale;
                }
            }
        }
        if (multiplets != null) {
            for (int i = 0; i < multiplets.length; i++) {
                multiplets[i].convert(multIndScale, respectToIntScale);
            }
        }
        halfWidth *= respectToIntScale;
        domainMin *= multIndScale;
        domainMax *= multIndScale;
    }
}
