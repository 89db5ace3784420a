/*
 * A horizontal strip of toggle buttons, one per item of a list, where at most one item is selected
 * at a time. setContents rebuilds the buttons and selects the first one. Clicks, select and the
 * next/previous methods all go through select(int), which updates the button and fires a property
 * change with the old and new index. The contents list and the button list are kept in the same
 * order, so one index addresses both.
 */
package beldetia.calculations.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;

public class ButtonBar extends JPanel {
   
	/**
	 * Property name of the change event fired by select(int); its old and new values are the
	 * previous and new indices.
	 */
	public static final String PROPERTY_KEY_SELECTED_INDEX="selectionChanges";
	
	/**
	 * Parallel lists: the button at index i shows contents.get(i).toString().
	 */
	protected List contents;
    protected List contentButtons;
    /**
     * -1 means no selection, which is the state for a null or empty content list.
     */
    protected int selected=-1;
    
    private final JPanel buttonPanel=new JPanel();
    private Color buttonColor;

    public ButtonBar() {
        super(new BorderLayout()); 
        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.LINE_AXIS));
        JScrollPane scrollPane = new JScrollPane(JScrollPane.VERTICAL_SCROLLBAR_NEVER, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        scrollPane.add(buttonPanel);
        super.add(buttonPanel, BorderLayout.CENTER);
    }
    
    /**
     * The list is kept as given, not copied, so later changes to it also change what getSelected
     * and select see.
     */
    public void setContents(List contents) {
        this.contents=contents;
        buttonPanel.removeAll();
        contentButtons = new ArrayList();
        ButtonGroup buttonGroup = new ButtonGroup();
        // Glue on both sides of the buttons keeps them centred in the strip.
        buttonPanel.add(Box.createHorizontalGlue());
        if(contents!=null&&!contents.isEmpty()) {
            for (final Object item : contents) {
                JToggleButton button = new JToggleButton(item.toString());
                button.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        select(item);
                    }
                });
                if(buttonColor!=null) {
                    button.setBackground(buttonColor);
                }
                buttonPanel.add(button);
                contentButtons.add(button);
                buttonGroup.add(button);            
            }
            buttonPanel.add(Box.createHorizontalGlue());
            // Setting the first button directly fires no property change for this initial
            // selection.
            selected=0;
            ((JToggleButton)contentButtons.get(0)).setSelected(true);
        }else {
            selected=-1;
        }
    }
    
    public Object getSelected() {
        return selected >= 0 ? contents.get(selected) : null;
    }
    
    public void select(Object item) {
        if(item!=null) {
            // An item not in the list gives indexOf -1, which select(int) ignores.
            select(contents.indexOf(item));
        }
    }
    
    public void select(int index) {
        // Out-of-range indices and empty contents are ignored without an event.
        if(index>=0&&contents!=null&&!contents.isEmpty()&&contents.size()>index) {
            ((JToggleButton)contentButtons.get(index)).setSelected(true);
            int oldIndex=selected;
            selected=index;
            // The change is fired with int values, so reselecting the current index (for example
            // clicking the selected button) produces no event.
            firePropertyChange(PROPERTY_KEY_SELECTED_INDEX, oldIndex, selected);
        }
    }
    
    /**
     * Wraps around: with three items and selected = 2 it selects 0.
     */
    public void selectNext() {
        if(contents!=null&&!contents.isEmpty()) {
            if(selected>=0) {
                if(selected<contents.size()-1) {
                    select(selected+1);
                }else {
                    select(0);
                }
            }else {
                //should not happen, after all it seems that there is no 
                //selection - so we select the last element
                select(contents.size()-1);
            }
        }
    }
    
    /**
     * Wraps backwards: at index 0 with three items it selects 2.
     */
    public void selectPrevious() {
        if(contents!=null&&!contents.isEmpty()) {
            if(selected>=0) {
                if(selected!=0) {
                    select(selected-1);
                }else {
                    select(contents.size()-1);
                }
            }else {
                //should not happen, after all it seems that there is no 
                //selection - so we select the first element
                select(0);
            }
        }
    }
    
    /**
     * The panel changes colour now, but buttons only take it when setContents builds them again.
     */
    public void setButtonColor(Color color) {
        buttonColor=color;
        buttonPanel.setBackground(color);
    }

}
