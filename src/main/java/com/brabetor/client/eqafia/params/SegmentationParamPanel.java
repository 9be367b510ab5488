/*
 * Tabbed editor for segmentation and classification parameters with four sub-panels, enabled by
 * installed module (equity attribution for tabs 0, 1 and 3, FIA for tab 2), plus an information
 * tab when neither module is present. createLayout reloads only the first tab; after that
 * TabPaneSaverListener reloads each tab when it is selected and offers to commit the tab being
 * left. isModified and commit combine the four sub-panels for the hosting frame.
 * initialiseSelection lets a caller preselect a portfolio and configuration in the first tab and
 * switch tabs.
 */
package com.brabetor.client.eqafia.params;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.dialogs.ExceptionDialog;
import com.brabetor.client.eqafia.params.classifassignment.ClassificationAssignmentPanel;
import com.brabetor.client.eqafia.params.segmentationparams.SegmentationParamsTabPanel;
import com.brabetor.client.eqafia.params.segmentationparams.SpecificGraphicToolFactory;
import com.brabetor.core.message.Message;
import com.brabetor.core.message.MessageParamStringifier;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.tech.TechModuleDefinitionType;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class SegmentationParamPanel extends AbstractJMoPanel {

    private final MoAccess moAccess;
    private final boolean rightReadOnly;

    private SegmentationAssignmentPanel segmentationAssignmentPanel;
    private SegmentationParamsTabPanel bucketCalculModePanel;
    private ClassificationAssignmentPanel classificationAssignmentPanel;
    private SegmentationParamsTabPanel hideReturnsPanel;

    private JTabbedPane segmentationTabbedPane;

    public SegmentationParamPanel(final MoAccess moAccess, final boolean rightReadOnly) {
        this.moAccess = moAccess;
        this.rightReadOnly = rightReadOnly;

        // Enabled before createLayout, so every sub-panel is built with moAccess already filtering
        // on portfolios.
        moAccess.useFiltering(PortfolioType.INSTANCE);

        createLayout();

        // added after the layout creation so that adding the tabs does not trigger stateChanged
        segmentationTabbedPane.addChangeListener(new TabPaneSaverListener(bucketCalculModePanel, this));

    }

    @Override
    protected void createLayout() {

        segmentationTabbedPane = new JTabbedPane();

        // The four panels are created whatever the modules, so isModified and commit never meet a
        // null field; modules only decide which tabs are enabled.
        final boolean hasEquityAttrib = moAccess.hasModule(TechModuleDefinitionType.EQUITY_ATTRIB);

        bucketCalculModePanel = new SegmentationParamsTabPanel(moAccess, rightReadOnly,
                                                               SpecificGraphicToolFactory.SegmentationParamTabType.BUCKET_CALCULATION_MODE);
        segmentationTabbedPane.add(ATRResource.getString("segm-aggreg"), bucketCalculModePanel);
        // Tab indices follow insertion order: 0 aggregation, 1 assignment, 2 classification, 3
        // hide returns; inserting a tab shifts every setEnabledAt index after it.
        segmentationTabbedPane.setEnabledAt(0, hasEquityAttrib);

        segmentationAssignmentPanel = new SegmentationAssignmentPanel(moAccess, rightReadOnly);
        segmentationTabbedPane.add(ATRResource.getString("segm-param"), segmentationAssignmentPanel);
        segmentationTabbedPane.setEnabledAt(1, hasEquityAttrib);

        final boolean hasFia = moAccess.hasModule(TechModuleDefinitionType.FIA);
        classificationAssignmentPanel = new ClassificationAssignmentPanel(moAccess, rightReadOnly);
        segmentationTabbedPane.add(ATRResource.getString("segm-assign"), classificationAssignmentPanel);
        segmentationTabbedPane.setEnabledAt(2, hasFia);

        hideReturnsPanel = new SegmentationParamsTabPanel(moAccess, rightReadOnly, SpecificGraphicToolFactory.SegmentationParamTabType.HIDE_RETURNS);
        segmentationTabbedPane.add(ATRResource.getString("segm-hideReturns"), hideReturnsPanel);
        segmentationTabbedPane.setEnabledAt(3, hasEquityAttrib);

        if (!hasFia && !hasEquityAttrib) {
            JPanel noModulesPanel = new JPanel(new BorderLayout());
            noModulesPanel.setName("noModulesPanel");
            final MoStringifier stringifier = moAccess.getDescriptionHandler().getStringifier(TechModuleDefinitionType.INSTANCE);

            //We do not need a moSet here so we send an empty one
            final MoSet emptyMoSet = MoSetBuilder.init(moAccess.getLocale()).getMoSet();

            // Fills the FIA and EQUITY placeholders with the display names of both modules.
            JLabel noModuleLabel = new JLabel(Message.info("msg.segm.noModules").
                    set("FIA", stringifier.toString(TechModuleDefinitionType.FIA, emptyMoSet)).
                    set("EQUITY", stringifier.toString(TechModuleDefinitionType.EQUITY_ATTRIB, emptyMoSet)).
                    format(MessageParamStringifier.NULL));
            noModulesPanel.add(noModuleLabel, BorderLayout.NORTH);
            segmentationTabbedPane.add(ATRResource.getString("segm-noModules"), noModulesPanel);

            // With neither module, all four tabs are disabled, so the information tab, index 4, is
            // selected.
            segmentationTabbedPane.setSelectedIndex(segmentationTabbedPane.getTabCount() - 1);
        } else {
            // load the first tab's values
            bucketCalculModePanel.reload();
        }

        setLayout(new BorderLayout());
        add(segmentationTabbedPane);
    }

    @Override
    protected void loadData() {
        // subpanels are loaded when their tab is selected
    }

    public boolean isModified() {
        // Short-circuits at the first modified sub-panel.
        return segmentationAssignmentPanel.isModified() ||
                bucketCalculModePanel.isModified() ||
                classificationAssignmentPanel.isModified() ||
                hideReturnsPanel.isModified();
    }

    /**
     * Panels are saved in a fixed order, and only when modified. An exception or a refused commit
     * stops the sequence: panels already committed stay saved and false is returned.
     */
    public boolean commit() {
        try {
            // Example: if only the bucket panel is modified and its commit returns false, the
            // assignment panel was skipped and the classification and hide-returns panels are
            // never tried.
            if (segmentationAssignmentPanel.isModified() && !segmentationAssignmentPanel.commit()) {
                return false;
            }
            if (bucketCalculModePanel.isModified() && !bucketCalculModePanel.commit()) {
                return false;
            }
            if (classificationAssignmentPanel.isModified() && !classificationAssignmentPanel.commit()) {
                return false;
            }
            if (hideReturnsPanel.isModified() && !hideReturnsPanel.commit()) {
                return false;
            }

            return true;
        } catch (Exception exception) {
            // Errors from any sub-panel are shown here instead of propagated; the caller only sees
            // false.
            ExceptionDialog.showException(exception);

            return false;
        }
    }

    public void initialiseSelection(Integer portfolioId, Integer configId, Integer tabIndex) {
        // configId is passed along even when null; only portfolioId guards the preselection.
        if (portfolioId != null) {
            bucketCalculModePanel.initialiseSelection(portfolioId, configId);
        }

        if (tabIndex != null) {
            // Goes through selectTabbedPane, so the listener reloads the target tab and may prompt
            // about the one being left.
            selectTabbedPane(tabIndex);
        }
    }

    /**
     * Specific listener that adds the save dialog each time the tabpanel is changed
     */
    private static class TabPaneSaverListener implements ChangeListener {

        /**
         * Panel being left at the next tab change; starts as the aggregation panel, tab 0.
         */
        private ClassifParamPanelLoader lastSelectedPanelLoader;
        private final JPanel parent;

        private TabPaneSaverListener(ClassifParamPanelLoader firstSelectedPanelLoader, JPanel parent) {
            lastSelectedPanelLoader = firstSelectedPanelLoader;
            this.parent = parent;
        }

        public void stateChanged(ChangeEvent e) {
            JTabbedPane jTabbedPane = (JTabbedPane) e.getSource();
            Component selectedComponent = jTabbedPane.getSelectedComponent();

            // Tabs that are not loaders, such as the information tab, are ignored and leave
            // lastSelectedPanelLoader unchanged.
            if (selectedComponent instanceof ClassifParamPanelLoader) {
                ClassifParamPanelLoader selectedPanel = (ClassifParamPanelLoader) selectedComponent;

                // Reselecting the same panel does nothing; otherwise the new panel is reloaded
                // before the prompt and commit for the previous one.
                if (!lastSelectedPanelLoader.equals(selectedPanel)) {

                    // reload the newly selected panel
                    selectedPanel.reload();

                    // ask user if must save previous panel's changes
                    if (lastSelectedPanelLoader.isModified()) {
                        int choice = JOptionPane.showConfirmDialog(parent,
                                                                   ATRResource.getString("answer.message.doYouWantToSaveModif"),
                                                                   ATRResource.getString("answer.message.title"),
                                                                   JOptionPane.YES_NO_OPTION,
                                                                   JOptionPane.WARNING_MESSAGE);

                        // OK_OPTION has the same value as YES_OPTION, so Yes commits; No or
                        // closing the dialog skips the commit, and commit's result is not checked.
                        if (choice == JOptionPane.OK_OPTION) {
                            lastSelectedPanelLoader.commit();
                        }
                    }
                    // Runs in every case: after a commit, after a refusal, or when nothing was
                    // modified.
                    lastSelectedPanelLoader.reset();

                    lastSelectedPanelLoader = selectedPanel;
                }
            }
        }
    }
    
    public void selectTabbedPane(int index){
    	// Any change of selection fires TabPaneSaverListener; JTabbedPane throws
    	// IndexOutOfBoundsException for an index below -1 or not less than the tab count.
    	segmentationTabbedPane.setSelectedIndex(index);
    }
}
