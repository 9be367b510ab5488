/*
 * Creates the button that edits the custom period list. On click, the ids currently in
 * periodCalculPanel seed a SelectedPeriodContainer, which is then handed to a PeriodCheckPanel.
 * The launch context decides which builder is used, and only the total-return variant applies
 * periodFilter. After the dialog call returns, the container's ids are converted and pushed back
 * into periodCalculPanel.
 */
package com.brabetor.client.panels.launcher.periods;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.components.periods.PeriodCheckPanel;
import com.brabetor.client.components.periods.PeriodCheckPanelBuilder;
import com.brabetor.client.panels.launcher.LauncherContext;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.gui.mo.JButtonBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.metamodel.typology.utils.CalculPeriodFilter;

import javax.swing.JButton;

class CustomPeriodsSelection {
    private final MoSet moSet;
    private final MoDescriptionHandler descriptionHandler;
    private final MoSelectionHandler selectionHandler;
    private final LauncherContext launcherContext;
    private final JMoEditorFactory editorFactory;
    /**
     * Only used on the total-return path.
     */
    private final CalculPeriodFilter periodFilter;
    private final PeriodCalculPanel periodCalculPanel;

    CustomPeriodsSelection(MoSet moSet, MoDescriptionHandler descriptionHandler, MoSelectionHandler selectionHandler, LauncherContext launcherContext, JMoEditorFactory editorFactory, CalculPeriodFilter periodFilter, PeriodCalculPanel periodCalculPanel) {
        this.moSet = moSet;
        this.descriptionHandler = descriptionHandler;
        this.selectionHandler = selectionHandler;
        this.launcherContext = launcherContext;
        this.editorFactory = editorFactory;
        this.periodFilter = periodFilter;
        this.periodCalculPanel = periodCalculPanel;
    }

    public JButton createButton() {
        return editorFactory.getJButton(
                JButtonBuilder.init()
                        .withLabel(ATRResource.getString("set.custom.periods") + "...")
                        .withActionListener(e -> {

                            // The container starts from the panel's current ids, so the dialog
                            // opens with the existing selection.
                            SelectedPeriodContainer moContainer = new SelectedPeriodContainer(moSet, periodCalculPanel.getPeriodIds());
                            PeriodCheckPanel periodCheckPanel;
                            // Total-return launches use the TR builder with periodFilter; every
                            // other launch uses the EQA/FIA builder, which takes no filter.
                            if (launcherContext.isForTotalReturn()) {
                                periodCheckPanel = PeriodCheckPanelBuilder.initForLaunchTR(moSet, descriptionHandler, selectionHandler, moContainer, periodFilter, false).get();

                            } else {
                                periodCheckPanel = PeriodCheckPanelBuilder.initForEQAFIA(moSet, descriptionHandler, selectionHandler, moContainer, false).get();
                            }

                            PeriodCheckPanelBuilder.createCustomPeriodsDialog(periodCheckPanel,ATRResource.getString("periods"));
                            // Runs right after createCustomPeriodsDialog returns, so the panel
                            // gets whatever ids the container holds at that point.
                            periodCalculPanel.setSelectedPeriods(IntegerUtils.convert(moContainer.getIds()));
                        })
        );
    }


}
