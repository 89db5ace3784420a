package beldetia.calculations.nmr;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * One or more lines of the NMR spectrum are grouped 
 * together to be a Multiplet. The component lines may be
 * separated, and their intensity may be different, but 
 * all the lines in a Multiplet have the same attributed 
 * atoms.
 * <BR><BR>
 * The easiest way to create a Multiplet is to create an empty 
 * Multiplet, add the needed atoms, then set the couplingNeeded 
 * field. The Multiplet needs to know the coupling constants, 
 * in the case of add indicating couplingNeeded, the lines 
 * with the different positions and different intensities are 
 * automatically calculated.
 */
public class Multiplet{
	private int[] atomIndices;
	private final List lines;
	private double shift;
	private double shiftError;
	private NMRCoefficient.ErrorClassification shiftErrorClassification;
	private double halfWidth;
	
	private double domainMin;
	private double domainMax;
	private double[] peakDomainMin;
	private double[] peakDomainMax;

	private boolean couplingNeeded;
	private final List couplingConstants;
	private int[][] multiplicities;
	
	private double functionScale = 1.0;
	private static final double domainMargin = 5.0;

	private static final String[] multipletLabels = 
	{"m", "s", "d", "t", "q", "p", "sx", "sp", "o", "n"};
	private static final double tolerance = 0.0001;

	private NMRSpectrum.Unit unit = NMRSpectrum.Unit.ppm; 
	private double frequency = 500.0;
	
	private int[] atomMap;

	public Multiplet(boolean couplingNeeded) {
		atomIndices = new int[0];
		atomMap = new int[0];
		lines = new ArrayList();
		couplingConstants = new ArrayList();
		this.couplingNeeded = couplingNeeded;
	}

	/**
	 * Rebuilds lines, multiplicities and domains from shift, atoms and coupling constants, so call
	 * it again after any of these change. With coupling it needs at least one atom and one
	 * constant array per atom; otherwise reading the first line or the constants list fails.
	 */
	public void generateMultiplet() {
		lines.clear();
		multiplicities = new int[getAtomCount()][];
		if(couplingNeeded){
			buildSplitLines();
		}else{
			//no coupling, a single line at the shift
			lines.add(new SpectrumLine(shift, getNetIntensity()));
			for(int i=0; i<multiplicities.length; i++){
				multiplicities[i] = new int[1];
				multiplicities[i][0] = 1;
			}
		}
		// The domain reaches domainMargin half-widths past the outermost lines. For example, lines
		// at 1.98 and 2.02 with halfWidth 0.002 give a domain of 1.97 to 2.03.
		domainMin = (((SpectrumLine) lines.get(0)).getPosition())-domainMargin*halfWidth;
		domainMax = (((SpectrumLine) lines.get(lines.size()-1)).getPosition())+domainMargin*halfWidth;
		
		if(couplingNeeded){
			int numberOfLines = getNumberOfLines();
			peakDomainMin = new double[numberOfLines];
			peakDomainMax = new double[numberOfLines];			
			//the outer peak domains extend to the limits of the multiplet domain
			peakDomainMin[0] = domainMin;
			peakDomainMax[numberOfLines-1] = domainMax;
			// For example, lines at 1.0 and 1.2 share the border 1.1.
			for(int i=1; i<numberOfLines; i++){
				//neighbouring peak domains meet at the midpoint between their lines
				peakDomainMin[i] = (getPosition(i-1)+getPosition(i))/2;
				peakDomainMax[i-1] = peakDomainMin[i];
			}
		}else{
			peakDomainMin = new double[1];
			peakDomainMax = new double[1];
			peakDomainMin[0] = domainMin;
			peakDomainMax[0] = domainMax;
		}
	}

	/**
	 * Each atom starts from one unit line at the shift. That line is split once per group of
	 * equivalent positive constants, and the lines of all atoms are then merged.
	 */
	private void buildSplitLines() {
		ArrayList allLines = new ArrayList();
		multiplicities = new int[getAtomCount()][];

		for(int i=0; i<atomIndices.length; i++){
			ArrayList currentLines = new ArrayList();
			ArrayList multis = new ArrayList();
			ArrayList constants = new ArrayList();
			currentLines.add(new SpectrumLine(shift, 1.0));

			//checking each coupling constants,
			double[] currentConstants = (double[]) couplingConstants.get(i);
			
			boolean[] checked = new boolean[currentConstants.length];
			double couple;
			for(int j = 0; j<currentConstants.length; j++){
				couple = currentConstants[j];
				// Only positive constants split a line; zero and negative values are skipped. A
				// constant already grouped is not used again.
				if(couple>Double.MIN_VALUE && !checked[j]){
					//identical coupling constants works identical
					//it will be the multiplicity of the new lines
					int mult = 1;
					checked[j] = true;
					for(int n=j+1; n<currentConstants.length; n++){
						// A constant counts as equal when it lies within tolerance of the group's
						// first constant, and that first value sets the spacing.
						if(Math.abs(couple-currentConstants[n])<tolerance){
							mult ++;
							checked[n] = true;
						}
					}
					//n equivalent couplings split a line into n+1 lines
					int newMult = mult + 1;
					multis.add(Integer.valueOf(newMult));
					constants.add(new Double(Math.abs(couple)));
					ArrayList newLines = new ArrayList();

					//new lines are built up
					for(Iterator it = currentLines.iterator(); it.hasNext();){
						double newShift = 0.0;
						SpectrumLine line = (SpectrumLine) it.next();
						double parentIntensity = line.getIntensity();
						// Both branches start at position - (newMult-1)/2 * couple, which centres
						// the new lines on the old one. For example, newMult 3 with couple 7 gives
						// p-7, p and p+7.
						if(newMult%2==0){
							//even number of lines: none of them lies on the position of the older line
							newShift = line.getPosition() - ((newMult/2-0.5)*couple);
						}else{
							//odd number of lines: the middle one lies on the position of the older line
							newShift = line.getPosition() - Math.floor(newMult/2d)*couple;
						}

						for(int l=0; l<newMult; l++){
							double position = newShift+l*couple;
							// Binomial weights divided by 2^(newMult-1) keep each parent's
							// intensity. A triplet gives 0.25, 0.5 and 0.25, so each atom's lines
							// total 1.
							double intensity = parentIntensity*binomialCoefficient(newMult-1, l)/Math.pow(2, newMult-1); 
							newLines.add(new SpectrumLine(position, intensity));
						}
					}
					currentLines = newLines;
				}
			}
			allLines.addAll(currentLines);

			//sorting multis by decreasing coupling constant
			if(!multis.isEmpty()){
				// Selection sort on the constants that swaps multis in step, so the two lists stay
				// paired. For example, constants 2 and 7 with multiplicities 2 and 3 give {3, 2}.
				multiplicities[i] = new int[multis.size()];
				for(int b=0; b<multis.size(); b++){
					int max = b;
					Double value = (Double) constants.get(b);
					for(int a=b+1; a<multis.size(); a++){
						if(((Double) constants.get(a)).compareTo(value)>0){
							max = a;
							value = (Double) constants.get(a);
						}
					}
					multiplicities[i][b] = ((Integer) multis.get(max)).intValue();
					constants.set(max, constants.get(b));
					constants.set(b, value);
					Integer maxMulti = (Integer) multis.get(max);
					multis.set(max, multis.get(b));
					multis.set(b, maxMulti);
				}				
			}else{
				// An atom without a positive constant is a singlet.
				multiplicities[i] = new int[1];
				multiplicities[i][0] = 1;
			}
		}
		mergeLines(allLines);
	}
	
	/**
	 * All the lines with identical position will be
	 * merged into one line with the intensity of their sum.
	 * 
	 * @param lines List with the SpectrumLines.
	 */
	private void mergeLines(List lines) {
		// Positions must be exactly equal to merge, so lines that differ only by rounding stay
		// apart. Results are appended to the field lines, which generateMultiplet has emptied.
		boolean[] merged = new boolean[lines.size()];
		
		for(int pos = 0; pos<lines.size(); pos++){
			if (!merged[pos]) {
				SpectrumLine line = (SpectrumLine) lines.get(pos);
				double lineShift = line.getPosition();
				double intensity = line.getIntensity();
				merged[pos] = true;
	
				for (int cp = pos+1; cp<lines.size(); cp++) {
					SpectrumLine mergingLine = (SpectrumLine) lines.get(cp);
					if (!merged[cp] && lineShift == mergingLine.getPosition()) {
						intensity += mergingLine.getIntensity();
						merged[cp] = true;
					}
				}
				// The merged line takes the sum of the intensities of the lines merged.
				this.lines.add(new SpectrumLine(line.getPosition(), intensity));
			}
		}
		Collections.sort(this.lines, new SpectrumLineComparator());
	}


	/**
	 * Returns an array of atom multiplicities of one atom.
	 * Multiplets usually belong to more than one atom 
	 * and there could be connections between them.
	 * 
	 * @param atomIndex The index of the atom.
	 * @return The multiplicities ordered by decreasing coupling constant.
	 */	
	public int[] getMultiplicities(int atomIndex){
		// Valid only after generateMultiplet. The argument is a position in atomIndices, not an
		// atom index value.
		return multiplicities[atomIndex];
	}

	/**
	 * Adds one new atom to a Multiplet. Multiplets could belong 
	 * to more than one atom and more than one set of constants 
	 * could be defined.
	 */
	public void addAtom(int atomIndex){
		// Grows the array by one per call and keeps insertion order, which must match the order of
		// addCouplingConstants calls.
		int size = atomIndices.length;
		int[] oldIndices = new int[size];
		System.arraycopy(atomIndices, 0, oldIndices, 0, size);
		atomIndices = new int[size+1];
		System.arraycopy(oldIndices, 0, atomIndices, 0, size);
		atomIndices[size] = atomIndex;
	}
	
	/**
	 * Positions scale by unitSkalar, while halfWidth and coupling constants scale by unitSkalarHz.
	 * The constant arrays are scaled in place, so arrays passed to addCouplingConstants change
	 * too. unit and frequency are not updated here.
	 */
	public void convert(double unitSkalar, double unitSkalarHz){
		shift *= unitSkalar;
		shiftError *= unitSkalar;
		halfWidth *= unitSkalarHz;
		domainMin *= unitSkalar;
		domainMax *= unitSkalar;
		
		for(Iterator it = couplingConstants.iterator(); it.hasNext(); ){
			double[] constant = (double[]) it.next();
			for(int i=0; i<constant.length; i++){
				constant[i] *= unitSkalarHz;
			}
		}
		// Regenerating recomputes domainMin and domainMax, replacing the values scaled above.
		generateMultiplet();
	}
	
	/**
	 * Uses C(n,k) = C(n,n-k) to shorten the products, e.g. C(4,3) = 4/1. top is an int and
	 * overflows from n = 18 on.
	 */
	private int binomialCoefficient(int n, int k){
		int top = 1;
		int bottom = 1;

		if(k > n/2) k = n-k;
		for(int i=n-k+1; i<=n; i++) top *= i;
		for(int i=1; i<=k; i++) bottom *= i;
		return top/bottom;
	}
	
	public double getShift() {
		return shift;
	}

	public void setShift(double shift) {
		this.shift = shift;
	}

	public int getNetIntensity() {
		return atomIndices.length;
	}

	public int getAtomCount() {
		return atomIndices.length;
	}

	public int getNumberOfLines(){
		return lines.size();
	}
	
	public double getPosition(int i){
		return ((SpectrumLine) lines.get(i)).getPosition();
	}
	public void setPosition(int i, double newPosition){
		((SpectrumLine) lines.get(i)).setPosition(newPosition); 
	}

	public double getIntensity(int i){
		return ((SpectrumLine) lines.get(i)).getIntensity(); 
	}
	public void setIntensity(int i, double intensity){
		((SpectrumLine) lines.get(i)).setIntensity(intensity);
	}
	
	/**
	 * Returns the ratio of line intensities. Intensities are transformed to 
	 * be rational numbers.
	 * @return An int containing of the intensities.
	 */
	public int[] getIntesityPattern(){
		if(lines.isEmpty()) return new int[0];
		double[] intensities = new double[getNumberOfLines()];
		// Ratios are taken relative to the weakest line, e.g. 0.25, 0.5, 0.25 gives {1, 2, 1}.
		double min = ((SpectrumLine) lines.get(0)).getIntensity();
		for(int i = 0; i<intensities.length; i++){
			intensities[i] = ((SpectrumLine) lines.get(i)).getIntensity();
			if(min>intensities[i]) min = intensities[i];
		}
		for(int i = 0; i<intensities.length; i++){
			intensities[i]/=min;
		}
		//the ratios relative to the weakest line are rounded to integers
		int[] roundedIntensities = new int[intensities.length];
		for(int i = 0; i<intensities.length; i++){
			roundedIntensities[i]=(int) Math.round(intensities[i]);
		}
		return roundedIntensities;
	}
	
	
	public int[] getAtomIndices(){
		return atomIndices;
	}

	public void setAtomIndices(int[] atomIndices) {
		this.atomIndices = atomIndices;
	}

	public int getAtomIndex(int i) {
		return atomIndices[i];
	}

	public void setAtomIndex(int i, int atomIndex) {
		atomIndices[i] = atomIndex;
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

	/**
	 * Returns the internal array, while the array setters copy their argument.
	 */
	public double[] getPeakDomainMin() {
		return peakDomainMin;
	}
	public void setPeakDomainMin(double[] peakDomainMin) {
		this.peakDomainMin = new double[peakDomainMin.length];
		System.arraycopy(peakDomainMin, 0, this.peakDomainMin, 0, peakDomainMin.length);
	}

	public double[] getPeakDomainMax() {
		return peakDomainMax;
	}
	public void setPeakDomainMax(double[] peakDomainMax) {
		this.peakDomainMax = new double[peakDomainMax.length];
		System.arraycopy(peakDomainMax, 0, this.peakDomainMax, 0, peakDomainMax.length);
	}

	public double getPeakDomainMin(int i) {
		// An index outside the lines, or domains not yet generated, gives NaN instead of an
		// exception.
		if(peakDomainMin==null || i<0 || i>=getNumberOfLines()){
			return Double.NaN;
		}else{
			return peakDomainMin[i];
		}
	}
	public void setPeakDomainMin(int i, double peakDomainMin) {
		// Writes outside the current lines are ignored.
		if(this.peakDomainMin!=null && i>=0 && i<getNumberOfLines()){
			this.peakDomainMin[i] = peakDomainMin;
		}
	}

	public double getPeakDomainMax(int i) {
		if(peakDomainMax==null || i<0 || i>=getNumberOfLines()){
			return Double.NaN;
		}else{
			return peakDomainMax[i];
		}
	}
	public void setPeakDomainMax(int i, double peakDomainMax) {
		if(this.peakDomainMax!=null && i>=0 && i<getNumberOfLines()){
			this.peakDomainMax[i] = peakDomainMax;
		}
	}

	public double getHalfWidth() {
		return halfWidth;
	}

	public void setHalfWidth(double halfWidth) {
		this.halfWidth = halfWidth;
	}

	public boolean getCouplingNeeded() {
		return couplingNeeded;
	}

	public void setCouplingNeeded(boolean couplingNeeded) {
		// Regenerates only when the value actually changes.
		if (this.couplingNeeded != couplingNeeded) {
			this.couplingNeeded = couplingNeeded;
			generateMultiplet();
		}
	}
	
	/**
	 * Returns the stored array itself, so changes to it affect later generation.
	 */
	public double[] getCouplingConstants(int i){
		return (double[]) couplingConstants.get(i);
	}

	/**
	 * Returns a copy converted with frequency; e.g. 0.014 ppm at 500 gives 7 Hz. Matching units,
	 * or any other pair, return an unconverted copy.
	 */
	public double[] getCouplingConstants(int i, NMRSpectrum.Unit newUnit){
		double[] coupleCopy = new double[((double[]) couplingConstants.get(i)).length];
		System.arraycopy(couplingConstants.get(i), 0, coupleCopy, 0, coupleCopy.length);
		if(unit.equals(NMRSpectrum.Unit.ppm) && newUnit.equals(NMRSpectrum.Unit.Hz)){
			for(int j=0; j<coupleCopy.length; j++){
				coupleCopy[j] *= frequency;
			}
		}else if(unit.equals(NMRSpectrum.Unit.Hz) && newUnit.equals(NMRSpectrum.Unit.ppm)){
			for(int j=0; j<coupleCopy.length; j++){
				coupleCopy[j] /= frequency;
			}
		}
		return coupleCopy;
	}
	
	void setAtomMap(int[] atomMap){
		this.atomMap = atomMap;
	}

	public int[] getAtomMap(){
		return atomMap;
	}

	void setUnit(NMRSpectrum.Unit unit) {
		this.unit = unit;
	}

	public NMRSpectrum.Unit getUnit() {
		return unit;
	}

	void setFrequency(double frequency) {
		this.frequency = frequency;
	}

	public double getFrequency() {
		return frequency;
	}

	/**
	 * Adds couple constants for the atoms in the multiplet, 
	 * where i-th atom belongs to i-th couple constant list. 
	 * For example: dd has two, tt has three constants.
	 */
	public void addCouplingConstants(double[] couplingConstant){
		couplingConstants.add(couplingConstant);
	}
	
	/**
	 * The label counts resolved lines, not coupling groups, so a doublet of doublets with four
	 * separate lines reads "q". No lines, or more than nine, give "m".
	 */
	public String toString(){
		int[] pattern = getIntesityPattern();
		if(pattern != null){
			if(pattern.length>9){
				return multipletLabels[0];
			}else{
				return multipletLabels[pattern.length];
			}
		}else{
			return "";
		}
	}

	public double getFunctionScale() {
		return functionScale;
	}

	public void setFunctionScale(double functionScale) {
		this.functionScale = functionScale;
	}

	/**
	 * Sum of the Lorentzians of all lines, scaled by functionScale.
	 */
	public double getValueAt(double x){
		double val = 0;
		for(int i=0; i<getNumberOfLines(); i++){
			val += NMRSpectrum.lorentzian(getPosition(i), halfWidth, getIntensity(i), x);
		}
		return val*functionScale;
	}
	public double getDefaultValue(){
		return 0;
	}


	/**
	 * Sorted ascending by position, whatever the order of the lines.
	 */
	public double[] getLocalMaximumPlaces() {
		double[] maxsSorted = new double[getNumberOfLines()];
		for(int i=0; i<getNumberOfLines(); i++){
			maxsSorted[i] = getPosition(i);
		}
		Arrays.sort(maxsSorted);
		return maxsSorted;
	}

	public double getShiftError() {
		return shiftError;
	}

	public void setShiftError(double shiftError) {
		this.shiftError = shiftError;
	}

	public NMRCoefficient.ErrorClassification getShiftErrorClassification() {
		return shiftErrorClassification;
	}
	
	public void setShiftErrorClassification(
			NMRCoefficient.ErrorClassification shiftErrorClassification) {
		this.shiftErrorClassification = shiftErrorClassification;
	}
}
