/*
 * Supplies the Swing Action objects that the NMR prediction window's menus and toolbars bind to.
 * Each action either forwards a click to the prediction object or changes one value in the
 * settings object. Every getter builds its action on the first call and caches it in a field, so
 * all components that ask for it share one instance, one enabled state and one selected flag.
 * Toggle actions flip a boolean setting, and choice actions write a fixed enum value.
 * reloadSettings copies the settings back into the selected flags of eighteen of these actions.
 * The constructor runs reloadSettings, so those eighteen exist as soon as the object is built,
 * while the rest wait for their first getter call.
 */
package beldetia.calculations.ui.nmr;

import beldetia.calculations.nmr.NMRSpectrum;
import beldetia.calculations.ui.nmr.result.NMRChartComponent;
import beldetia.chart.dataset.DataSet;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;

/**
 * Both collaborators are set once in the constructor and never replaced, so every action built
 * here keeps acting on the same prediction and settings for the life of this object.
 */
public class NMRActions {

	/**
	 * Read by reloadSettings and written by the toggle and choice actions. It must be non-null
	 * before reloadSettings runs, and the constructor ensures this by assigning it first.
	 */
	private final NMRPredictionSettings settings;

	/**
	 * Used only inside actionPerformed bodies, so it is not touched while this object is being
	 * constructed. The icon lookups below use NMRPrediction.class, not this field.
	 */
	private final NMRPrediction prediction;

	/**
	 * Each action field stays null until its getter first runs, and the getter is the only place
	 * that assigns it, so read these through the getters rather than directly.
	 */
	private Action quickHelpToolbarAction;

	private Action quickHelpMenuAction;

	private Action helpAction;

	private Action couplingAction;

	private Action implicitHModeAction;

	private Action updateMoleculeAction;

	private Action integralCurve1HAction;

	private Action integralCurve13CAction;

	private Action selectMultipletAction;

	private Action colorsAction;

	private Action zoomFollowsSelectionAction;

	private Action verticalZoomInAction;

	private Action verticalZoomOutAction;

	private Action resetZoomAction;

	private Action ppmUnitAction;

	private Action hzUnitAction;

	private Action realisticDisplayAction;

	private Action peaksDisplayAction;

	private Action exportMoleculeAction;

	private Action exportJcampdxAction;

	private Action importJcampdxAction;

	private Action removeImportedSpectrumAction;

	private Action exportPdfAction;

	private Action exitAction;

	private Action displayAtomNumbersAction;

	private Action displayShiftsAction;

	private Action displayNoneAction;

	private Action referenceDisplayShiftsAction;

	private Action referenceDisplayNoneAction;

	private Action displayLegendAction;

	private Action textOrientationAction;

	private Action scaleUpReferenceAction;

	private Action scaleDownReferenceAction;

	private Action displayDifferenceAction;

	private Action horizontalZoomOutAction;

	private Action horizontalZoomInAction;

	private Action solventSelectorAction;

	private Action restoreDefaultSettingsAction;

	private Action tautomerSelectorAction;

	private Action clearTautomersAction;

	public NMRActions(NMRPrediction prediction, NMRPredictionSettings settings) {
		this.prediction = prediction;
		this.settings = settings;
		// Runs after both fields are assigned because it reads settings directly. Called any
		// earlier, it would throw a NullPointerException at the first isCouplingNeeded call.
		reloadSettings();
	}

	/**
	 * Declared final because the constructor calls it, and an override in a subclass would run
	 * before that subclass was initialised. Each line goes through the getter, which creates the
	 * action if needed, and then sets SELECTED_KEY. Swing toggle buttons and check box or radio
	 * menu items bound to an action show that property as their checked state. The actions only
	 * change settings, so this method is how the shown state is brought back in line with
	 * settings.
	 */
	public final void reloadSettings() {
		getSwitchCoupling().putValue(Action.SELECTED_KEY, settings.isCouplingNeeded());
		getSwitchImplicitHMode().putValue(Action.SELECTED_KEY, settings.isImplicitHMode());
		getSwitch1HIntegralDisplay().putValue(Action.SELECTED_KEY, settings.isDisplay1HIntegral());
		getSwitch13CIntegralDisplay().putValue(Action.SELECTED_KEY, settings.isDisplay13CIntegral());
		getSwitchSelectIndividualMultiplet().putValue(Action.SELECTED_KEY, settings.isSelectIndividualMultiplets());
		getSwitchZoomFollowsSelection().putValue(Action.SELECTED_KEY, settings.isZoomFollows());
		// Hz and ppm are tested against the same unit. With unit ppm, Hz gets false and ppm gets
		// true. A unit equal to neither would leave both unselected.
		getSetHzUnit().putValue(Action.SELECTED_KEY, settings.getUnit() == NMRSpectrum.Unit.Hz);
		getSetPpmUnit().putValue(Action.SELECTED_KEY, settings.getUnit() == NMRSpectrum.Unit.ppm);
		// Render mode follows the same pattern: LINE selects the realistic action, LINEPEAKS
		// selects the line action, and any other mode selects neither.
		getSwitchToRealisticDisplay().putValue(Action.SELECTED_KEY, settings.getRenderMode() == DataSet.ValueType.LINE);
		getSwitchToPeaksDisplay().putValue(Action.SELECTED_KEY, settings.getRenderMode() == DataSet.ValueType.LINEPEAKS);
		// All three peak label actions are compared against one info type, so at most one of them
		// is selected. For example, SHIFT gives false, true, false.
		getDisplayAtomNumbers().putValue(Action.SELECTED_KEY, settings.getInfoType() == NMRChartComponent.InformationType.ATOM_NUMBER);
		getDisplayShifts().putValue(Action.SELECTED_KEY, settings.getInfoType() == NMRChartComponent.InformationType.SHIFT);
		getDisplayNone().putValue(Action.SELECTED_KEY, settings.getInfoType() == NMRChartComponent.InformationType.NONE);
		// The reference pair tests only REFERENCE_MAXIMUMS and NONE, so a reference info type of
		// ATOM_NUMBER or SHIFT would leave both unselected.
		getReferenceDisplayShifts().putValue(Action.SELECTED_KEY, settings.getReferenceInfoType() == NMRChartComponent.InformationType.REFERENCE_MAXIMUMS);
		getReferenceDisplayNone().putValue(Action.SELECTED_KEY, settings.getReferenceInfoType() == NMRChartComponent.InformationType.NONE);
		getSwitchDisplayLegend().putValue(Action.SELECTED_KEY, settings.isDisplayLegend());
		getSwitchTextOrientation().putValue(Action.SELECTED_KEY, settings.isVerticalText());
		getSwitchDisplayDifference().putValue(Action.SELECTED_KEY, settings.isDisplayDifference());
	}

	/**
	 * Toolbar variant. It is built without a name, so a button shows only its icon. Its tooltip is
	 * set as literal text instead of being copied from the name, as the other actions do.
	 */
	public Action getShowQuickHelpInToolbar() {
		if (quickHelpToolbarAction == null) {
			quickHelpToolbarAction = new AbstractAction() {
				@Override
				public void actionPerformed(ActionEvent e) {
					prediction.showQuickHelp();
				}
			};
			// The leading slash makes the path absolute on the class path, so the class used here
			// only chooses the class loader. Swing buttons prefer LARGE_ICON_KEY, while menu items
			// use SMALL_ICON.
			quickHelpToolbarAction.putValue(Action.LARGE_ICON_KEY, new ImageIcon(NMRActions.class.getResource("/beldetia/icons/marvin/help24.png")));
			quickHelpToolbarAction.putValue(Action.SMALL_ICON, new ImageIcon(NMRActions.class.getResource("/beldetia/icons/marvin/help16.png")));
			quickHelpToolbarAction.putValue(Action.SHORT_DESCRIPTION, "Show Quick Help");
		}
		return quickHelpToolbarAction;
	}

	/**
	 * Menu variant, with a label and a mnemonic but no icon. Both variants call the same
	 * showQuickHelp, so they differ only in presentation and in being separate instances with
	 * their own enabled state.
	 */
	public Action getShowQuickHelpInMenu() {
		if (quickHelpMenuAction == null) {
			quickHelpMenuAction = new AbstractAction("Quick Help") {
				@Override
				public void actionPerformed(ActionEvent e) {
					prediction.showQuickHelp();
				}
			};
			// MNEMONIC_KEY takes an Integer key code. For upper-case letters the char value equals
			// the KeyEvent VK constant, so (int) 'Q' is VK_Q, 81.
			quickHelpMenuAction.putValue(Action.MNEMONIC_KEY, (int) 'Q');
			// The tooltip reuses the label, so changing the name passed to the constructor changes
			// both.
			quickHelpMenuAction.putValue(Action.SHORT_DESCRIPTION, quickHelpMenuAction.getValue(Action.NAME));
		}
		return quickHelpMenuAction;
	}

	public Action getShowHelp() {
		if (helpAction == null) {
			helpAction = new AbstractAction("Help Contents") {
				@Override
				public void actionPerformed(ActionEvent e) {
					prediction.showHelp();
				}
			};
			helpAction.putValue(Action.MNEMONIC_KEY, (int) 'H');
			helpAction.putValue(Action.SHORT_DESCRIPTION, helpAction.getValue(Action.NAME));
		}
		return helpAction;
	}

	/**
	 * Toggle action. Each click writes the negation of the current setting, so the result depends
	 * on settings and not on the bound button's checked state. reloadSettings is what sets the
	 * checked state from settings.
	 */
	public Action getSwitchCoupling() {
		if (couplingAction == null) {
			couplingAction = new AbstractAction("Spin-Spin Coupling") {
				@Override
				public void actionPerformed(ActionEvent e) {
					// For example, true becomes false after one click and true again after a
					// second.
					settings.setCouplingNeeded(!settings.isCouplingNeeded());
				}
			};
			couplingAction.putValue(Action.MNEMONIC_KEY, (int) 'C');
			couplingAction.putValue(Action.LARGE_ICON_KEY, new ImageIcon(NMRActions.class.getResource("/beldetia/icons/marvin/calculations/nmr/nmr_couple_24.png")));
			couplingAction.putValue(Action.SMALL_ICON, new ImageIcon(NMRActions.class.getResource("/beldetia/icons/marvin/calculations/nmr/nmr_couple_16.png")));
			couplingAction.putValue(Action.SHORT_DESCRIPTION, couplingAction.getValue(Action.NAME));
		}
		return couplingAction;
	}

	/**
	 * Same toggle pattern, for implicit hydrogen mode. It has no icon, so it shows as text only.
	 */
	public Action getSwitchImplicitHMode() {
		if (implicitHModeAction == null) {
			implicitHModeAction = new AbstractAction("Implicit Hydrogen Mode") {
				@Override
				public void actionPerformed(ActionEvent e) {
					settings.setImplicitHMode(!settings.isImplicitHMode());
				}
			};
			implicitHModeAction.putValue(Action.MNEMONIC_KEY, (int) 'H');
			implicitHModeAction.putValue(Action.SHORT_DESCRIPTION, implicitHModeAction.getValue(Action.NAME));
		}
		return implicitHModeAction;
	}

	/**
	 * Calls updateMolecule with no argument, so which molecule gets loaded is decided entirely by
	 * the prediction object.
	 */
	public Action getReloadMolecule() {
		if (updateMoleculeAction == null) {
			updateMoleculeAction = new AbstractAction("Update Molecule") {
				@Override
				public void actionPerformed(ActionEvent e) {
					prediction.updateMolecule();
				}
			};
			updateMoleculeAction.putValue(Action.MNEMONIC_KEY, (int) 'U');
			updateMoleculeAction.putValue(Action.SHORT_DESCRIPTION, updateMoleculeAction.getValue(Action.NAME));
		}
		return updateMoleculeAction;
	}

	/**
	 * Has the same label, mnemonic and icons as the 13C variant below, and differs only in the
	 * setting it flips. Callers must therefore choose the getter by nucleus, because the two
	 * cannot be told apart by their appearance.
	 */
	public Action getSwitch1HIntegralDisplay() {
		if (integralCurve1HAction == null) {
			integralCurve1HAction = new AbstractAction("Integral Curve") {
				@Override
				public void actionPerformed(ActionEvent e) {
					settings.setDisplay1HIntegral(!settings.isDisplay1HIntegral());
				}
			};
			integralCurve1HAction.putValue(Action.MNEMONIC_KEY, (int) 'C');
			// These icons resolve through NMRPrediction.class. With an absolute path, this only
			// changes which class loader finds them.
			integralCurve1HAction.putValue(Action.LARGE_ICON_KEY, new ImageIcon(NMRPrediction.class.getResource("/beldetia/icons/marvin/calculations/nmr/nmr_integral_2_24.png")));
			integralCurve1HAction.putValue(Action.SMALL_ICON, new ImageIcon(NMRPrediction.class.getResource("/beldetia/icons/marvin/calculations/nmr/nmr_integral_2_16.png")));
			integralCurve1HAction.putValue(Action.SHORT_DESCRIPTION, integralCurve1HAction.getValue(Action.NAME));
		}
		return integralCurve1HAction;
	}

	/**
	 * The 13C counterpart of the action above, toggling display13CIntegral. It is a separate
	 * instance, so its checked and enabled state are independent of the 1H one.
	 */
	public Action getSwitch13CIntegralDisplay() {
		if (integralCurve13CAction == null) {
			integralCurve13CAction = new AbstractAction("Integral Curve") {
				@Override
				public void actionPerformed(ActionEvent e) {
					settings.setDisplay13CIntegral(!settings.isDisplay13CIntegral());
				}
			};
			integralCurve13CAction.putValue(Action.MNEMONIC_KEY, (int) 'C');
			integralCurve13CAction.putValue(Action.LARGE_ICON_KEY, new ImageIcon(NMRPrediction.class.getResource("/beldetia/icons/marvin/calculations/nmr/nmr_integral_2_24.png")));
			integralCurve13CAction.putValue(Action.SMALL_ICON, new ImageIcon(NMRPrediction.class.getResource("/beldetia/icons/marvin/calculations/nmr/nmr_integral_2_16.png")));
			integralCurve13CAction.putValue(Action.SHORT_DESCRIPTION, integralCurve13CAction.getValue(Action.NAME));
		}
		return integralCurve13CAction;
	}

	/**
	 * Toggle for selecting individual multiplets. It only writes the flag, and how the chart uses
	 * it is decided by code that reads settings.
	 */
	public Action getSwitchSelectIndividualMultiplet() {
		if (selectMultipletAction == null) {
			selectMultipletAction = new AbstractAction("Select Individual Multiplets") {
				@Override
				public void actionPerformed(ActionEvent e) {
					settings.setSelectIndividualMultiplets(!settings.isSelectIndividualMultiplets());
				}
			};
			selectMultipletAction.putValue(Action.MNEMONIC_KEY, (int) 'S');
			selectMultipletAction.putValue(Action.LARGE_ICON_KEY, new ImageIcon(NMRPrediction.class.getResource("/beldetia/icons/marvin/calculations/nmr/nmr_selection_24.png")));
			selectMultipletAction.putValue(Action.SMALL_ICON, new ImageIcon(NMRPrediction.class.getResource("/beldetia/icons/marvin/calculations/nmr/nmr_selection_16.png")));
			selectMultipletAction.putValue(Action.SHORT_DESCRIPTION, selectMultipletAction.getValue(Action.NAME));
		}
		return selectMultipletAction;
	}

	/**
	 * Command action with no selected flag. It opens color configuration through the prediction
	 * and leaves settings untouched here.
	 */
	public Action getConfigureColors() {
		if (colorsAction == null) {
			colorsAction = new AbstractAction("Set Colors...") {
				@Override
				public void actionPerformed(ActionEvent e) {
					prediction.showConfigureColors();
				}
			};
			colorsAction.putValue(Action.MNEMONIC_KEY, (int) 'O');
			colorsAction.putValue(Action.LARGE_ICON_KEY, new ImageIcon(NMRPrediction.class.getResource("/beldetia/icons/marvin/color24.png")));
			colorsAction.putValue(Action.SMALL_ICON, new ImageIcon(NMRPrediction.class.getResource("/beldetia/icons/marvin/color16.png")));
			colorsAction.putValue(Action.SHORT_DESCRIPTION, colorsAction.getValue(Action.NAME));
		}
		return colorsAction;
	}

	/**
	 * Toggle for zoom following the selection. It only writes the setting, and nothing here moves
	 * the zoom itself.
	 */
	public Action getSwitchZoomFollowsSelection() {
		if (zoomFollowsSelectionAction == null) {
			zoomFollowsSelectionAction = new AbstractAction("Zoom Follows Selection") {
				@Override
				public void actionPerformed(ActionEvent e) {
					settings.setZoomFollows(!settings.isZoomFollows());
				}
			};
			zoomFollowsSelectionAction.putValue(Action.MNEMONIC_KEY, (int) 'Z');
			zoomFollowsSelectionAction.putValue(Action.LARGE_ICON_KEY, new ImageIcon(NMRPrediction.class.getResource("/beldetia/icons/marvin/calculations/nmr/nmr_zoom_24.png")));
			zoomFollowsSelectionAction.putValue(Action.SMALL_ICON, new ImageIcon(NMRPrediction.class.getResource("/beldetia/icons/marvin/calculations/nmr/nmr_zoom_16.png")));
			zoomFollowsSelectionAction.putValue(Action.SHORT_DESCRIPTION, zoomFollowsSelectionAction.getValue(Action.NAME));
		}
		return zoomFollowsSelectionAction;
	}

	/**
	 * Stateless command forwarded to the prediction. It has no selected flag, and reloadSettings
	 * never touches it.
	 */
	public Action getVerticalZoomIn() {
		if (verticalZoomInAction == null) {
			verticalZoomInAction = new AbstractAction("Vertical Zoom In") {
				@Override
				public void actionPerformed(ActionEvent e) {
					prediction.verticalZoomIn();
				}
			};
			verticalZoomInAction.putValue(Action.MNEMONIC_KEY, (int) 'I');
			verticalZoomInAction.putValue(Action.LARGE_ICON_KEY, new ImageIcon(NMRPrediction.class.getResource("/beldetia/icons/marvin/calculations/nmr/vertical_zoom_in_24.png")));
			verticalZoomInAction.putValue(Action.SMALL_ICON, new ImageIcon(NMRPrediction.class.getResource("/beldetia/icons/marvin/calculations/nmr/vertical_zoom_in_16.png")));
			verticalZoomInAction.putValue(Action.SHORT_DESCRIPTION, verticalZoomInAction.getValue(Action.NAME));
		}
		return verticalZoomInAction;
	}

	/**
	 * Counterpart of vertical zoom in. The amount zoomed per click is decided by the prediction,
	 * not here.
	 */
	public Action getVerticalZoomOut() {
		if (verticalZoomOutAction == null) {
			verticalZoomOutAction = new AbstractAction("Vertical Zoom Out") {
				@Override
				public void actionPerformed(ActionEvent e) {
					prediction.verticalZoomOut();
				}
			};
			verticalZoomOutAction.putValue(Action.MNEMONIC_KEY, (int) 'O');
			verticalZoomOutAction.putValue(Action.LARGE_ICON_KEY, new ImageIcon(NMRPrediction.class.getResource("/beldetia/icons/marvin/calculations/nmr/vertical_zoom_out_24.png")));
			verticalZoomOutAction.putValue(Action.SMALL_ICON, new ImageIcon(NMRPrediction.class.getResource("/beldetia/icons/marvin/calculations/nmr/vertical_zoom_out_16.png")));
			verticalZoomOutAction.putValue(Action.SHORT_DESCRIPTION, verticalZoomOutAction.getValue(Action.NAME));
		}
		return verticalZoomOutAction;
	}

	/**
	 * The horizontal zoom pair mirrors the vertical one: a name, a mnemonic, both icon sizes and a
	 * single forwarded call each.
	 */
	public Action getHorizontalZoomIn() {
		if (horizontalZoomInAction == null) {
			horizontalZoomInAction = new AbstractAction("Horizontal Zoom In") {
				@Override
				public void actionPerformed(ActionEvent e) {
					prediction.horizontalZoomIn();
				}
			};
			horizontalZoomInAction.putValue(Action.MNEMONIC_KEY, (int) 'I');
			horizontalZoomInAction.putValue(Action.LARGE_ICON_KEY, new ImageIcon(NMRPrediction.class.getResource("/beldetia/icons/marvin/calculations/nmr/horizontal_zoom_in_24.png")));
			horizontalZoomInAction.putValue(Action.SMALL_ICON, new ImageIcon(NMRPrediction.class.getResource("/beldetia/icons/marvin/calculations/nmr/horizontal_zoom_in_16.png")));
			horizontalZoomInAction.putValue(Action.SHORT_DESCRIPTION, horizontalZoomInAction.getValue(Action.NAME));
		}
		return horizontalZoomInAction;
	}

	/**
	 * Forwards to horizontalZoomOut. Like the other zoom actions, it never changes its own enabled
	 * state.
	 */
	public Action getHorizontalZoomOut() {
		if (horizontalZoomOutAction == null) {
			horizontalZoomOutAction = new AbstractAction("Horizontal Zoom Out") {
				@Override
				public void actionPerformed(ActionEvent e) {
					prediction.horizontalZoomOut();
				}
			};
			horizontalZoomOutAction.putValue(Action.MNEMONIC_KEY, (int) 'O');
			horizontalZoomOutAction.putValue(Action.LARGE_ICON_KEY, new ImageIcon(NMRPrediction.class.getResource("/beldetia/icons/marvin/calculations/nmr/horizontal_zoom_out_24.png")));
			horizontalZoomOutAction.putValue(Action.SMALL_ICON, new ImageIcon(NMRPrediction.class.getResource("/beldetia/icons/marvin/calculations/nmr/horizontal_zoom_out_16.png")));
			horizontalZoomOutAction.putValue(Action.SHORT_DESCRIPTION, horizontalZoomOutAction.getValue(Action.NAME));
		}
		return horizontalZoomOutAction;
	}

	/**
	 * Forwards to resetZoom. It carries the generic zoom-all icons rather than the NMR-specific
	 * zoom images.
	 */
	public Action getResetZoom() {
		if (resetZoomAction == null) {
			resetZoomAction = new AbstractAction("Reset Zoom") {
				@Override
				public void actionPerformed(ActionEvent e) {
					prediction.resetZoom();
				}
			};
			resetZoomAction.putValue(Action.MNEMONIC_KEY, (int) 'R');
			resetZoomAction.putValue(Action.LARGE_ICON_KEY, new ImageIcon(NMRPrediction.class.getResource("/beldetia/icons/marvin/zoom-all24.png")));
			resetZoomAction.putValue(Action.SMALL_ICON, new ImageIcon(NMRPrediction.class.getResource("/beldetia/icons/marvin/zoom-all16.png")));
			resetZoomAction.putValue(Action.SHORT_DESCRIPTION, resetZoomAction.getValue(Action.NAME));
		}
		return resetZoomAction;
	}

	/**
	 * Choice action. It writes the fixed unit Hz rather than toggling, so clicking it while Hz is
	 * already set writes the same value again.
	 */
	public Action getSetHzUnit() {
		if (hzUnitAction == null) {
			hzUnitAction = new AbstractAction("Hz") {
				@Override
				public void actionPerformed(ActionEvent e) {
					settings.setUnit(NMRSpectrum.Unit.Hz);
				}
			};
			hzUnitAction.putValue(Action.MNEMONIC_KEY, (int) 'H');
			hzUnitAction.putValue(Action.LARGE_ICON_KEY, new ImageIcon(NMRPrediction.class.getResource("/beldetia/icons/marvin/calculations/nmr/nmr_hz_24.png")));
			hzUnitAction.putValue(Action.SMALL_ICON, new ImageIcon(NMRPrediction.class.getResource("/beldetia/icons/marvin/calculations/nmr/nmr_hz_16.png")));
			hzUnitAction.putValue(Action.SHORT_DESCRIPTION, hzUnitAction.getValue(Action.NAME));
		}
		return hzUnitAction;
	}

	/**
	 * The ppm counterpart of Hz. Nothing in either actionPerformed clears the other action's
	 * selected flag, so they behave as a radio pair only through grouped components or a later
	 * reloadSettings.
	 */
	public Action getSetPpmUnit() {
		if (ppmUnitAction == null) {
			ppmUnitAction = new AbstractAction("ppm") {
				@Override
				public void actionPerformed(ActionEvent e) {
					settings.setUnit(NMRSpectrum.Unit.ppm);
				}
			};
			ppmUnitAction.putValue(Action.MNEMONIC_KEY, (int) 'P');
			ppmUnitAction.putValue(Action.LARGE_ICON_KEY, new ImageIcon(NMRPrediction.class.getResource("/beldetia/icons/marvin/calculations/nmr/nmr_ppm_24.png")));
			ppmUnitAction.putValue(Action.SMALL_ICON, new ImageIcon(NMRPrediction.class.getResource("/beldetia/icons/marvin/calculations/nmr/nmr_ppm_16.png")));
			ppmUnitAction.putValue(Action.SHORT_DESCRIPTION, ppmUnitAction.getValue(Action.NAME));
		}
		return ppmUnitAction;
	}

	/**
	 * Writes render mode LINE. The realistic and line icons differ only in their _2 and _1
	 * suffixes.
	 */
	public Action getSwitchToRealisticDisplay() {
		if (realisticDisplayAction == null) {
			realisticDisplayAction = new AbstractAction("Realistic Spectrum") {
				@Override
				public void actionPerformed(ActionEvent e) {
					settings.setRenderMode(DataSet.ValueType.LINE);
				}
			};
			realisticDisplayAction.putValue(Action.MNEMONIC_KEY, (int) 'R');
			realisticDisplayAction.putValue(Action.LARGE_ICON_KEY, new ImageIcon(NMRPrediction.class.getResource("/beldetia/icons/marvin/calculations/nmr/nmr_realistic_24_2.png")));
			realisticDisplayAction.putValue(Action.SMALL_ICON, new ImageIcon(NMRPrediction.class.getResource("/beldetia/icons/marvin/calculations/nmr/nmr_realistic_16_2.png")));
			realisticDisplayAction.putValue(Action.SHORT_DESCRIPTION, realisticDisplayAction.getValue(Action.NAME));
		}
		return realisticDisplayAction;
	}

	/**
	 * Writes render mode LINEPEAKS. As with the unit pair, the other action's flag is updated only
	 * by reloadSettings or by grouped components.
	 */
	public Action getSwitchToPeaksDisplay() {
		if (peaksDisplayAction == null) {
			peaksDisplayAction = new AbstractAction("Line Spectrum") {
				@Override
				public void actionPerformed(ActionEvent e) {
					settings.setRenderMode(DataSet.ValueType.LINEPEAKS);
				}
			};
			peaksDisplayAction.putValue(Action.MNEMONIC_KEY, (int) 'L');
			peaksDisplayAction.putValue(Action.LARGE_ICON_KEY, new ImageIcon(NMRPrediction.class.getResource("/beldetia/icons/marvin/calculations/nmr/nmr_realistic_24_1.png")));
			peaksDisplayAction.putValue(Action.SMALL_ICON, new ImageIcon(NMRPrediction.class.getResource("/beldetia/icons/marvin/calculations/nmr/nmr_realistic_16_1.png")));
			peaksDisplayAction.putValue(Action.SHORT_DESCRIPTION, peaksDisplayAction.getValue(Action.NAME));
		}
		return peaksDisplayAction;
	}

	/**
	 * The file actions from here to PDF export only forward to the prediction, which does all the
	 * reading and writing. This one has no icons, so it is meant for menus.
	 */
	public Action getExportMolecule() {
		if (exportMoleculeAction == null) {
			exportMoleculeAction = new AbstractAction("Export to Molfile...") {
				@Override
				public void actionPerformed(ActionEvent e) {
					prediction.exportMolecule();
				}
			};
			exportMoleculeAction.putValue(Action.MNEMONIC_KEY, (int) 'E');
			exportMoleculeAction.putValue(Action.SHORT_DESCRIPTION, exportMoleculeAction.getValue(Action.NAME));
		}
		return exportMoleculeAction;
	}

	/**
	 * Export calls exportSpectrum and the next getter's import calls importSpectrum. The remove
	 * action calls removeReferenceSpectrum, so an imported spectrum is handled as the reference.
	 */
	public Action getExportJCAMPDX() {
		if (exportJcampdxAction == null) {
			exportJcampdxAction = new AbstractAction("Export to JCAMP-DX...") {
				@Override
				public void actionPerformed(ActionEvent e) {
					prediction.exportSpectrum();
				}
			};
			exportJcampdxAction.putValue(Action.MNEMONIC_KEY, (int) 'P');
			exportJcampdxAction.putValue(Action.SHORT_DESCRIPTION, exportJcampdxAction.getValue(Action.NAME));
		}
		return exportJcampdxAction;
	}

	public Action getImportJCAMPDX() {
		if (importJcampdxAction == null) {
			importJcampdxAction = new AbstractAction("Import from JCAMP-DX...") {
				@Override
				public void actionPerformed(ActionEvent e) {
					prediction.importSpectrum();
				}
			};
			importJcampdxAction.putValue(Action.MNEMONIC_KEY, (int) 'I');
			importJcampdxAction.putValue(Action.SHORT_DESCRIPTION, importJcampdxAction.getValue(Action.NAME));
		}
		return importJcampdxAction;
	}

	/**
	 * This class keeps no record of whether a spectrum was imported, so the action is never
	 * disabled here and the prediction must handle the case where there is nothing to remove.
	 */
	public Action getRemoveImportedSpectrum() {
		if (removeImportedSpectrumAction == null) {
			removeImportedSpectrumAction = new AbstractAction("Remove Imported Spectrum") {
				@Override
				public void actionPerformed(ActionEvent e) {
					prediction.removeReferenceSpectrum();
				}
			};
			removeImportedSpectrumAction.putValue(Action.MNEMONIC_KEY, (int) 'R');
			removeImportedSpectrumAction.putValue(Action.SHORT_DESCRIPTION, removeImportedSpectrumAction.getValue(Action.NAME));
		}
		return removeImportedSpectrumAction;
	}

	/**
	 * Unlike the other export actions, PDF export has both icon sizes, so it can appear on a
	 * toolbar as well as in a menu.
	 */
	public Action getExportPDF() {
		if (exportPdfAction == null) {
			exportPdfAction = new AbstractAction("Export to PDF...") {
				@Override
				public void actionPerformed(ActionEvent e) {
					prediction.exportPDF();
				}
			};
			exportPdfAction.putValue(Action.MNEMONIC_KEY, (int) 'D');
			exportPdfAction.putValue(Action.LARGE_ICON_KEY, new ImageIcon(NMRPrediction.class.getResource("/beldetia/icons/marvin/calculations/nmr/nmr_pdf_24.png")));
			exportPdfAction.putValue(Action.SMALL_ICON, new ImageIcon(NMRPrediction.class.getResource("/beldetia/icons/marvin/calculations/nmr/nmr_pdf_16.png")));
			exportPdfAction.putValue(Action.SHORT_DESCRIPTION, exportPdfAction.getValue(Action.NAME));
		}
		return exportPdfAction;
	}

	/**
	 * Both icon keys point at the same 16 pixel image, so a toolbar button bound to this action
	 * shows the small image.
	 */
	public Action getExit() {
		if (exitAction == null) {
			exitAction = new AbstractAction("Exit") {
				@Override
				public void actionPerformed(ActionEvent e) {
					prediction.exit();
				}
			};
			exitAction.putValue(Action.MNEMONIC_KEY, (int) 'X');
			exitAction.putValue(Action.LARGE_ICON_KEY, new ImageIcon(NMRPrediction.class.getResource("/beldetia/icons/marvin/calculations/nmr/nmr_close_app_16.png")));
			exitAction.putValue(Action.SMALL_ICON, new ImageIcon(NMRPrediction.class.getResource("/beldetia/icons/marvin/calculations/nmr/nmr_close_app_16.png")));
			exitAction.putValue(Action.SHORT_DESCRIPTION, exitAction.getValue(Action.NAME));
		}
		return exitAction;
	}

	/**
	 * The three peak label actions each write one fixed InformationType: ATOM_NUMBER here, SHIFT
	 * and NONE below. Selecting one does not clear the others' flags until reloadSettings runs.
	 */
	public Action getDisplayAtomNumbers() {
		if (displayAtomNumbersAction == null) {
			displayAtomNumbersAction = new AbstractAction("Atom Numbers") {
				@Override
				public void actionPerformed(ActionEvent e) {
					settings.setInfoType(NMRChartComponent.InformationType.ATOM_NUMBER);
				}
			};
			displayAtomNumbersAction.putValue(Action.MNEMONIC_KEY, (int) 'A');
			displayAtomNumbersAction.putValue(Action.LARGE_ICON_KEY, new ImageIcon(NMRPrediction.class.getResource("/beldetia/icons/marvin/calculations/nmr/peak_number_24.png")));
			displayAtomNumbersAction.putValue(Action.SMALL_ICON, new ImageIcon(NMRPrediction.class.getResource("/beldetia/icons/marvin/calculations/nmr/peak_number_16.png")));
			displayAtomNumbersAction.putValue(Action.SHORT_DESCRIPTION, displayAtomNumbersAction.getValue(Action.NAME));
		}

		return displayAtomNumbersAction;
	}

	/**
	 * Writes SHIFT. reloadSettings selects this action only when the info type is exactly SHIFT.
	 */
	public Action getDisplayShifts() {
		if (displayShiftsAction == null) {
			displayShiftsAction = new AbstractAction("Chemical Shifts") {
				@Override
				public void actionPerformed(ActionEvent e) {
					settings.setInfoType(NMRChartComponent.InformationType.SHIFT);
				}
			};
			displayShiftsAction.putValue(Action.MNEMONIC_KEY, (int) 'S');
			displayShiftsAction.putValue(Action.LARGE_ICON_KEY, new ImageIcon(NMRPrediction.class.getResource("/beldetia/icons/marvin/calculations/nmr/peak_shift_24.png")));
			displayShiftsAction.putValue(Action.SMALL_ICON, new ImageIcon(NMRPrediction.class.getResource("/beldetia/icons/marvin/calculations/nmr/peak_shift_16.png")));
			displayShiftsAction.putValue(Action.SHORT_DESCRIPTION, displayShiftsAction.getValue(Action.NAME));
		}
		return displayShiftsAction;
	}

	/**
	 * Writes NONE, so no peak labels are requested. The mnemonic is 'M' rather than the label's
	 * first letter.
	 */
	public Action getDisplayNone() {
		if (displayNoneAction == null) {
			displayNoneAction = new AbstractAction("None") {
				@Override
				public void actionPerformed(ActionEvent e) {
					settings.setInfoType(NMRChartComponent.InformationType.NONE);
				}
			};
			displayNoneAction.putValue(Action.MNEMONIC_KEY, (int) 'M');
			displayNoneAction.putValue(Action.LARGE_ICON_KEY, new ImageIcon(NMRPrediction.class.getResource("/beldetia/icons/marvin/calculations/nmr/peak_none_24.png")));
			displayNoneAction.putValue(Action.SMALL_ICON, new ImageIcon(NMRPrediction.class.getResource("/beldetia/icons/marvin/calculations/nmr/peak_none_16.png")));
			displayNoneAction.putValue(Action.SHORT_DESCRIPTION, displayNoneAction.getValue(Action.NAME));
		}
		return displayNoneAction;
	}

	/**
	 * The reference pair writes the reference info type, which is separate from the info type used
	 * by the three actions above, so predicted and reference labels are chosen independently.
	 */
	public Action getReferenceDisplayShifts() {
		if (referenceDisplayShiftsAction == null) {
			referenceDisplayShiftsAction = new AbstractAction("Display Shifts") {
				@Override
				public void actionPerformed(ActionEvent e) {
					settings.setReferenceInfoType(NMRChartComponent.InformationType.REFERENCE_MAXIMUMS);
				}
			};
			referenceDisplayShiftsAction.putValue(Action.MNEMONIC_KEY, (int) 'S');
			referenceDisplayShiftsAction.putValue(Action.SHORT_DESCRIPTION, referenceDisplayShiftsAction.getValue(Action.NAME));
		}
		return referenceDisplayShiftsAction;
	}

	/**
	 * Writes NONE to the reference info type only. The peak label choice above keeps its own
	 * value.
	 */
	public Action getReferenceDisplayNone() {
		if (referenceDisplayNoneAction == null) {
			referenceDisplayNoneAction = new AbstractAction("None") {
				@Override
				public void actionPerformed(ActionEvent e) {
					settings.setReferenceInfoType(NMRChartComponent.InformationType.NONE);
				}
			};
			referenceDisplayNoneAction.putValue(Action.MNEMONIC_KEY, (int) 'M');
			referenceDisplayNoneAction.putValue(Action.SHORT_DESCRIPTION, referenceDisplayNoneAction.getValue(Action.NAME));
		}
		return referenceDisplayNoneAction;
	}

	/**
	 * Toggle for the legend, flipping displayLegend on each click.
	 */
	public Action getSwitchDisplayLegend() {
		if (displayLegendAction == null) {
			displayLegendAction = new AbstractAction("Display Legend") {
				@Override
				public void actionPerformed(ActionEvent e) {
					settings.setDisplayLegend(!settings.isDisplayLegend());
				}
			};
			displayLegendAction.putValue(Action.MNEMONIC_KEY, (int) 'L');
			displayLegendAction.putValue(Action.LARGE_ICON_KEY, new ImageIcon(NMRPrediction.class.getResource("/beldetia/icons/marvin/attach_data24.png")));
			displayLegendAction.putValue(Action.SMALL_ICON, new ImageIcon(NMRPrediction.class.getResource("/beldetia/icons/marvin/attach_data16.png")));
			displayLegendAction.putValue(Action.SHORT_DESCRIPTION, displayLegendAction.getValue(Action.NAME));
		}
		return displayLegendAction;
	}

	/**
	 * The label names only the vertical state: checked means vertical labels, and unchecked means
	 * the other orientation.
	 */
	public Action getSwitchTextOrientation() {
		if (textOrientationAction == null) {
			textOrientationAction = new AbstractAction("Vertical Labels") {
				@Override
				public void actionPerformed(ActionEvent e) {
					settings.setVerticalText(!settings.isVerticalText());
				}
			};
			textOrientationAction.putValue(Action.MNEMONIC_KEY, (int) 'V');
			textOrientationAction.putValue(Action.SHORT_DESCRIPTION, textOrientationAction.getValue(Action.NAME));
		}
		return textOrientationAction;
	}

	/**
	 * Created disabled, with only a large icon, so a menu item bound to it shows no icon. Because
	 * the instance is cached, enabling it once through this getter enables every component bound
	 * to it.
	 */
	public Action getScaleUpReference() {
		if (scaleUpReferenceAction == null) {
			scaleUpReferenceAction = new AbstractAction("Scale Up Reference") {
				@Override
				public void actionPerformed(ActionEvent e) {
					prediction.scaleUpReference();
				}
			};
			scaleUpReferenceAction.putValue(Action.MNEMONIC_KEY, (int) 'U');
			scaleUpReferenceAction.putValue(Action.LARGE_ICON_KEY, new ImageIcon(NMRPrediction.class.getResource("/beldetia/icons/marvin/calculations/nmr/scale_up_24.png")));
			// Set before the instance is first returned, so components bound to it start out
			// disabled.
			scaleUpReferenceAction.setEnabled(false);
			scaleUpReferenceAction.putValue(Action.SHORT_DESCRIPTION, scaleUpReferenceAction.getValue(Action.NAME));
		}
		return scaleUpReferenceAction;
	}

	/**
	 * Mirrors scale up: created disabled, with a large icon only, and forwards to
	 * scaleDownReference.
	 */
	public Action getScaleDownReference() {
		if (scaleDownReferenceAction == null) {
			scaleDownReferenceAction = new AbstractAction("Scale Down Reference") {
				@Override
				public void actionPerformed(ActionEvent e) {
					prediction.scaleDownReference();
				}
			};
			scaleDownReferenceAction.putValue(Action.MNEMONIC_KEY, (int) 'D');
			scaleDownReferenceAction.putValue(Action.LARGE_ICON_KEY, new ImageIcon(NMRPrediction.class.getResource("/beldetia/icons/marvin/calculations/nmr/scale_down_24.png")));
			scaleDownReferenceAction.setEnabled(false);
			scaleDownReferenceAction.putValue(Action.SHORT_DESCRIPTION, scaleDownReferenceAction.getValue(Action.NAME));
		}
		return scaleDownReferenceAction;
	}

	/**
	 * Toggle for the difference display, with no icon, so it shows as text only.
	 */
	public Action getSwitchDisplayDifference() {
		if (displayDifferenceAction == null) {
			displayDifferenceAction = new AbstractAction("Display Difference") {
				@Override
				public void actionPerformed(ActionEvent e) {
					settings.setDisplayDifference(!settings.isDisplayDifference());
				}
			};
			displayDifferenceAction.putValue(Action.MNEMONIC_KEY, (int) 'D');
			displayDifferenceAction.putValue(Action.SHORT_DESCRIPTION, displayDifferenceAction.getValue(Action.NAME));
		}
		return displayDifferenceAction;
	}

	/**
	 * Opens the solvent selector through the prediction. The ellipsis in the label marks an action
	 * that asks for further input.
	 */
	public Action getDisplaySolventSelector() {
		if (solventSelectorAction == null) {
			solventSelectorAction = new AbstractAction("Add Solvent Peaks...") {
				@Override
				public void actionPerformed(ActionEvent e) {
					prediction.displaySolventSelector();
				}
			};
			solventSelectorAction.putValue(Action.MNEMONIC_KEY, (int) 'S');
			solventSelectorAction.putValue(Action.SHORT_DESCRIPTION, solventSelectorAction.getValue(Action.NAME));
		}
		return solventSelectorAction;
	}

	/**
	 * The only action that also updates other actions' selected flags, because restoring defaults
	 * can change many settings at once.
	 */
	public Action getRestoreDefaultSettings() {
		if (restoreDefaultSettingsAction == null) {
			restoreDefaultSettingsAction = new AbstractAction("Restore Default Settings") {
				@Override
				public void actionPerformed(ActionEvent e) {
					// Must run before reloadSettings so the flags read the restored values.
					// reloadSettings reads this object's settings field, so the restored values
					// show only if the defaults are written into that same object.
					prediction.restoreDefaultSettings();
					reloadSettings();
				}
			};
			restoreDefaultSettingsAction.putValue(Action.MNEMONIC_KEY, (int) 'R');
			restoreDefaultSettingsAction.putValue(Action.SHORT_DESCRIPTION, restoreDefaultSettingsAction.getValue(Action.NAME));
		}
		return restoreDefaultSettingsAction;
	}

	/**
	 * Opens tautomer selection through the prediction. Its enabled state is never changed here.
	 */
	public Action getDisplayTautomerSelector() {
		if (tautomerSelectorAction == null) {
			tautomerSelectorAction = new AbstractAction("Select Tautomers...") {
				@Override
				public void actionPerformed(ActionEvent e) {
					prediction.displayTautomerSelector();
				}
			};
			tautomerSelectorAction.putValue(Action.MNEMONIC_KEY, (int) 'T');
			tautomerSelectorAction.putValue(Action.SHORT_DESCRIPTION, tautomerSelectorAction.getValue(Action.NAME));
		}
		return tautomerSelectorAction;
	}

	/**
	 * Forwards to clearTautomers. Like the selector above, it is always enabled as far as this
	 * class is concerned.
	 */
	public Action getClearTautomers() {
		if (clearTautomersAction == null) {
			clearTautomersAction = new AbstractAction("Clear Tautomers") {
				@Override
				public void actionPerformed(ActionEvent e) {
					prediction.clearTautomers();
				}
			};
			clearTautomersAction.putValue(Action.MNEMONIC_KEY, (int) 'C');
			clearTautomersAction.putValue(Action.SHORT_DESCRIPTION, clearTautomersAction.getValue(Action.NAME));
		}
		return clearTautomersAction;
	}

}
