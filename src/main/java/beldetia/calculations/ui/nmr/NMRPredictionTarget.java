package beldetia.calculations.ui.nmr;

import beldetia.calculations.ui.nmr.tautomers.TautomerInfo;
import beldetia.struc.Molecule;

import java.beans.PropertyChangeSupport;
import java.util.List;

/**
 * Holds the molecule, its tautomers, the selected tautomer and the solvents used for
 * NMR prediction, and notifies listeners about their changes through its
 * {@link PropertyChangeSupport} object. Events are fired when:
 * 
 * the tautomer list changes,
 * the selected tautomer changes,
 * the original molecule changes,
 * the solvent list changes.
 */
public class NMRPredictionTarget {

	
	public static final String PROPERTY_KEY_TAUTOMERS = "tautomersChanged";
	public static final String PROPERTY_KEY_SOLVENTS = "solventsChanged";
	public static final String PROPERTY_KEY_SELECTION = "selectionChanged";
    public static final String PROPERTY_KEY_MOLECULE = "moleculeChanged";
	

	/**
	 * Elements are TautomerInfo, as the cast in getMolecule requires.
	 */
	private List tautomers;
	private List solvents;

	/**
	 * -1 means no tautomer is selected, and getMolecule then returns the original molecule.
	 */
	private int selectedIndex;

	private final PropertyChangeSupport changeSupport = 
		new PropertyChangeSupport(this);

    private Molecule molecule;

	
	public NMRPredictionTarget() {
		selectedIndex = -1;
	}
	
	
	public void setTautomers(List tautomers) {
		// setMolecule fires a molecule event and clears the list, and then the new list is stored
		// below anyway.
		if ((tautomers == null || tautomers.isEmpty()) && molecule != null){
			// no tautomers: fall back to the original molecule
			setMolecule(molecule);
		}

        // A non-null list selects its first entry.
        this.selectedIndex = (tautomers == null) ? -1 : 0;

		this.tautomers = tautomers;
		// The old value is passed as null, so this event always fires.
		changeSupport.firePropertyChange(PROPERTY_KEY_TAUTOMERS, null, tautomers);
	}

    /**
     * Sets the original molecule, not a tautomer of it. Clears the tautomer list and the selection.
     * @param molecule the original molecule
     */
    public void setMolecule(final Molecule molecule) {
        Molecule prevValue = this.molecule;
        this.selectedIndex = -1;
        this.molecule = molecule;
        
        // reset the tautomer list
        this.tautomers = null; 
        changeSupport.firePropertyChange(PROPERTY_KEY_MOLECULE, prevValue, this.molecule);
    }
    
    // this method does not affect selectedIndex and tautomers fields
    public void setSolvents(List solvents) {
    	List prevValue = this.solvents;
    	this.solvents = solvents;
    	changeSupport.firePropertyChange(PROPERTY_KEY_SOLVENTS, prevValue, solvents);
    }
	
    
    public void setSelected(final int selectedIndex) {
    	
      
        // If there is a list of tautomers to select from, and a valid tautomer is selected:
        if (tautomers != null && selectedIndex >= 0 && selectedIndex < tautomers.size())
        {
    		int prevValue = this.selectedIndex;
    		this.selectedIndex = selectedIndex;
    		changeSupport.firePropertyChange(PROPERTY_KEY_SELECTION, prevValue, selectedIndex);	
        }
        
        // a negative index clears the selection without notification
        else if (selectedIndex < 0)
        {
        	this.selectedIndex = selectedIndex;
        }
        
    }

	
	public PropertyChangeSupport getSupport() {
		return changeSupport;
	}


	public int getSelectedIndex() {
		return selectedIndex;
	}


	public List getTautomers() {
		return tautomers;
	}


	public List getSolvents() {
		return solvents;
	}


    public Molecule getMolecule() {

        // A selected tautomer takes precedence over the original molecule.
        if ((tautomers != null) && (selectedIndex >= 0)) {
            return ((TautomerInfo) tautomers.get(selectedIndex)).getTautomer();
        } else if (this.molecule != null) {
            return this.molecule;
        }

        return null;
    }

	
}
