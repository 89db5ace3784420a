/*
 * Lays out one TautomerInfoDisplay card per TautomerInfo in a grid four columns wide and marks the
 * first tautomer as needed. It caps the number of needed tautomers at MAX_SELECTED by disabling
 * the unselected cards. Selection events from the cards trigger updateSelectableState, and their
 * validity events are forwarded as the "valid" property. isValidContent combines the isValid
 * result of every entry.
 */
package beldetia.calculations.ui.nmr.tautomers;

import beldetia.calculations.ui.ValidatedComponent;

import java.awt.GridLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.table.DefaultTableModel;

public class TautomerTable extends ValidatedComponent {

    private static final int COLUMN_COUNT = 4;
    private static final int MAX_SELECTED = 8;

    private List tautomers;
    private List displays;

    public void setTautomers(final List list) {
        // The cards of an earlier list go, so component i is the card of list entry i.
        removeAll();
        tautomers = list;
        displays = new ArrayList();
        if(list != null) {
            // The first tautomer is marked needed before any card exists, so its card starts
            // ticked and one entry is selected by default.
            if(!list.isEmpty()) {
                ((TautomerInfo)list.get(0)).setNeeded(true);
            }
            // The row count is the size divided by four, rounded up: 9 tautomers give 2 + 1 = 3
            // rows, and 8 give exactly 2.
            final int rowCount = list.size()/COLUMN_COUNT + (list.size()%COLUMN_COUNT > 0 ? 1:0);
            final GridLayout gridLayout = new GridLayout(rowCount,COLUMN_COUNT);
            gridLayout.setHgap(5);
            gridLayout.setVgap(5);
            setLayout(gridLayout);
            for(int i=0; i < list.size(); i++) {
                final TautomerInfoDisplay display = new TautomerInfoDisplay((TautomerInfo)list.get(i));
                display.addPropertyChangeListener(new PropertyChangeListener() {
                    public void propertyChange(final PropertyChangeEvent evt) {
                        if(evt.getPropertyName().equals(TautomerInfoDisplay.PROPERTY_KEY_SELECTED)) {
                            updateSelectableState();
                        } else if(evt.getPropertyName().equals(TautomerInfoDisplay.PROPERTY_KEY_VALIDITY)) {
                            firePropertyChange("valid", evt.getOldValue(),evt.getNewValue());
                        }
                    }
                });
                add(display);
                displays.add(display);
            }
            // Applies the limit once for the initial state, after all cards are added.
            updateSelectableState();
        }

    }

    /**
     * When the selected count reaches or passes MAX_SELECTED, unselected cards are disabled.
     * Selected cards stay enabled so they can be deselected. Below the limit, every card is enabled
     * again.
     */
    private void updateSelectableState() {
        int selected = 0;
        for (final TautomerInfo tinfo: (List<TautomerInfo>)tautomers) {
            if(tinfo.isNeeded()) {
                selected++;
            }
        }
        for (final TautomerInfoDisplay display : (List<TautomerInfoDisplay>)displays) {
            if(!display.getValue().isNeeded()) {
                display.setSelectable(selected < MAX_SELECTED);
            }
        }
    }

    public List getTautomers() {
        return tautomers;
    }

    /**
     * Copies the needed flag and multiplier from each given entry onto the card at that entry's
     * index, which matches list order because setTautomers adds cards in that order; a null or
     * empty list changes nothing.
     */
    public void setSelectedTautomers(final List list) {
        if(list == null || list.isEmpty()) {
            return;
        }
        for (final TautomerInfo info : (List<TautomerInfo>)list) {
            final TautomerInfoDisplay display = (TautomerInfoDisplay)getComponent(info.getIndex());
            final TautomerInfo tautomerInfo = display.getValue();
            tautomerInfo.setNeeded(info.isNeeded());
            tautomerInfo.setMultiplier(info.getMultiplier());
        }
        updateSelectableState();
    }

    @Override
    public boolean isValidContent() {
        boolean result = true;
        if(tautomers != null) {
            for (final TautomerInfo tinfo : (List<TautomerInfo>)getTautomers()) {
                // The non-short-circuit & evaluates every entry; a null or empty list counts as
                // valid.
                result = result & tinfo.isValid();
            }
        }
        return result;
    }

    /**
     * Table model whose cells are never editable, whatever the row or column.
     */
    class NotEditableModel extends DefaultTableModel {
        public NotEditableModel(final int rowCount, final int columnCount) {
            super(rowCount,columnCount);
        }

        @Override
        public boolean isCellEditable(final int row, final int column) {
            return false;
        }
    }
}
