/*
 * Lays out the recompute form: an entity-and-dates selector above a titled box with two
 * checkboxes, both ticked at start. The entity, type and date getters pass straight through to the
 * selector, and the two checkbox getters report which recomputations were chosen. A caller must
 * hand in its button callback through setEnableFunctor after construction; only then are the
 * checkbox listeners attached and the callback first run.
 */
package com.brabetor.client.impact.impact.recompute;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.gui.GUIGridPanelBuilder;

import java.awt.BorderLayout;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.event.ChangeListener;

public class RecomputeTotalReturnStatisticsPanel extends JPanel {

    /**
     * Null until setEnableFunctor is called; addListener dereferences it, which is why listeners
     * are attached only from there and not in the constructor.
     */
    private EnableFunctor enableFunctor;

    private final MoAccess moAccess;
    private final boolean isRightReadOnly;
    private EntityAndDatesSelectionPanel entityAndDatesSelectionPanel;

    private JCheckBox launchTotalReturnCheckBox;
    private JCheckBox launchStatisticsCheckBox;

    RecomputeTotalReturnStatisticsPanel(MoAccess moAccess, boolean isRightReadOnly) {
        this.moAccess = moAccess;
        this.isRightReadOnly = isRightReadOnly;

        // Builds the selector and both checkboxes, so every getter can be used as soon as the
        // constructor returns.
        createLayout();
    }

    void setEnableFunctor(EnableFunctor enableFunctor) {
        // Each call adds one more listener to each checkbox, so the callback is meant to be set
        // once.
        this.enableFunctor = enableFunctor;
        addListener();
    }

    public void checkDates() throws EntityAndDatesSelectionPanel.CheckException {
        entityAndDatesSelectionPanel.checkDates();
    }

    boolean launchStatistics() {
        return launchStatisticsCheckBox.isSelected();
    }

    boolean launchTotalReturn() {
        return launchTotalReturnCheckBox.isSelected();
    }

    public Date getBeginDate() {
        return entityAndDatesSelectionPanel.getBeginDate();
    }

    public Date getEndDate() {
        return entityAndDatesSelectionPanel.getEndDate();
    }

    public Integer getEntityId() {
        return entityAndDatesSelectionPanel.getEntityId();
    }

    public Integer getEntityTypeId() {
        return entityAndDatesSelectionPanel.getEntityTypeId();
    }

    private void createLayout() {
        setLayout(new BorderLayout());
        // The selector is kept in a field because checkDates and all four value getters delegate
        // to it.
        entityAndDatesSelectionPanel = EntityAndDatesSelectionPanel.createForRecomputeReturns(moAccess, isRightReadOnly);
        JPanel calculationToLaunchPanel = GUIGridPanelBuilder
                .init()
                .add(createProcessesPanel())
                .getFilledPanel();
        // The selector goes on the first grid row and the processes box on the next, the whole
        // grid filling the center of the border layout.
        add(
            GUIGridPanelBuilder
                .init()
                .add(entityAndDatesSelectionPanel)
                .newRow()
                .add(calculationToLaunchPanel)
                .getFilledPanel(),
            BorderLayout.CENTER
        );
    }

    private JPanel createProcessesPanel() {
        launchTotalReturnCheckBox = new JCheckBox(ATRResource.getString("externalPerf.label"));
        // Both boxes start ticked, which is the state the first enable check sees.
        launchTotalReturnCheckBox.setSelected(true);
        launchStatisticsCheckBox = new JCheckBox(ATRResource.getString("statistics"));
        launchStatisticsCheckBox.setSelected(true);
        JPanel processesPanel = GUIGridPanelBuilder.init()
                .add(launchTotalReturnCheckBox)
                .newRow()
                .add(launchStatisticsCheckBox)
                .getFilledPanel();
        processesPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("externalPerf.processes")));
        return processesPanel;
    }

    private void addListener() {
        // One shared listener serves both boxes; any change of either re-evaluates the button
        // state.
        ChangeListener enableLaunchButtonListener = e -> enableFunctor.enableLaunchButton();
        launchTotalReturnCheckBox.addChangeListener(enableLaunchButtonListener);
        launchStatisticsCheckBox.addChangeListener(enableLaunchButtonListener);
        // Called once directly so the button matches the initial checkbox state without waiting
        // for a change event.
        enableFunctor.enableLaunchButton();
    }
}
