package beldetia.marvin.sketch.swing.actions;

import beldetia.marvin.sketch.swing.SketchPanel;

/**
 * Stand-in for the sketcher's interface of plug-in actions that are given the sketch panel
 * (outside code): the sketcher creates such an action without arguments, then hands it the panel.
 */
public interface SketchPanelAware {

  void setSketchPanel(SketchPanel panel);
}
