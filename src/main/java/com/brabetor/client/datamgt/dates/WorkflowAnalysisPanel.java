/*
 * Shows, in two tabs of process trees, the workflow executions that the locking-date context
 * reports as not validated and those it reports as to be invalidated, plus a check box whose state
 * the caller reads to decide whether those processes are impacted. The constructor first builds a
 * local MoSet from the external set, the two context maps and the workflow templates and processes
 * it queries, then lays out trees built on that set. Nothing here edits data, so the panel never
 * reports changes, and its only output is shouldImpactProcesses.
 */
package com.brabetor.client.datamgt.dates;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.components.workflows.ProcessExecTreePanelBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GuiTabbedPanelBuilder;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.interfaces.datamgt.operations.closedperiod.LockingDateImpactOperationContext;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.metamodel.workflow.WFProcessTemplateLgType;
import com.brabetor.metamodel.workflow.WFProcessTemplateType;
import com.brabetor.metamodel.workflow.WFProcessType;

import java.awt.BorderLayout;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * Panel to list workflows that need to be approved, and also workflows that have been approved but need to be invalidated when changing 'date à verrouiller'
 */
public class WorkflowAnalysisPanel extends AbstractJMoPanel {
    private final MoSet externalMoSet;
    private final MoAccess moAccess;
    private final LockingDateImpactOperationContext context;
    private MoSet moSet;
    private JCheckBox checkBox;

    public WorkflowAnalysisPanel(MoSet externalMoSet, MoAccess moAccess, LockingDateImpactOperationContext context) {
        this.externalMoSet = externalMoSet;
        this.moAccess = moAccess;
        this.context = context;
        // loadData must run before createLayout, because the tree builders are handed moSet, which
        // would still be null otherwise.
        loadData();
        createLayout();
    }

    protected void createLayout() {
        setLayout(new BorderLayout());
        MoDescriptionHandler descriptionHandler = moAccess.getDescriptionHandler();
        // Both trees draw rows from the same moSet and differ only in the filter and context map
        // they receive, so each tab shows just the entries of its own map.
        JPanel toBeInvalidatedPanel = ProcessExecTreePanelBuilder.create(moSet, new MoSelectionHandler(), descriptionHandler, false, new ToBeInvalidatedMoFilter(), context.getToBeInvalidatedProcessExecMos(), ATRResource.getString("ptf.locking.date.toBeInvalidatedWorkflow"), null);
        JPanel notValidatedPanel = ProcessExecTreePanelBuilder.create(moSet, new MoSelectionHandler(), descriptionHandler, false, new NotValidatedMoFilter(), context.getNotValidatedProcessExecMos(), ATRResource.getString("ptf.locking.date.notValidatedWorkflow"), null);

        JTabbedPane panel = GuiTabbedPanelBuilder.initHorizontal()
                .add(ATRResource.getString("ptf.locking.date.notValidatedWorkflow"), notValidatedPanel)
                .add(ATRResource.getString("ptf.locking.date.toBeInvalidatedWorkflow"), toBeInvalidatedPanel)
                .getPanel();
        // Tab 0 holds not-validated workflows and tab 1 those to be invalidated, and tab 1 is
        // opened first whenever the context has any to invalidate.
        if (!context.getToBeInvalidatedProcessExecMos().isEmpty()) {
            panel.setSelectedIndex(1);
        } else {
            panel.setSelectedIndex(0);
        }

        checkBox = new JCheckBox(ATRResource.getString("ptf.locking.date.invalidateWorkflow"));
        // Without full access to the workflow audit right the box stays disabled and unselected,
        // so shouldImpactProcesses then returns false.
        boolean accessible = moAccess.isFullAccess(TechUnitRightType.AUDIT_WORKFLOW);
        checkBox.setEnabled(accessible);
        JPanel fullPanel = GUIGridPanelBuilder.init()
                .add(panel, true).newRow()
                .add(checkBox).newRow()
                .newRow().getPanel();

        add(fullPanel, BorderLayout.CENTER);
    }

    @Override
    protected void loadData() {
        // The set holds every portfolio of the external set, the process executions keyed in both
        // context maps, and all templates, template Lg objects and processes loaded in one batch
        // of three queries, which together are the objects the trees are built from.
        moSet = MoSetBuilder.init(externalMoSet.getCurrentLocale())
                .addAll(externalMoSet.getAll(PortfolioType.INSTANCE))
                .addAll(context.getNotValidatedProcessExecMos().keySet())
                .addAll(context.getToBeInvalidatedProcessExecMos().keySet())
                .addAll(moAccess.runQueries(new MoQuery[]{
                    moAccess.startQuery(WFProcessTemplateType.INSTANCE).selectAll(),
                    moAccess.startQuery(WFProcessTemplateLgType.INSTANCE).selectAll(),
                    moAccess.startQuery(WFProcessType.INSTANCE).selectAll()
                }))
                .getMoSet();
    }

    @Override
    public boolean isModified() {
        // The panel edits no data, and the user's single choice is read through
        // shouldImpactProcesses rather than through commit.
        return false;
    }

    @Override
    public boolean commit() {
        return false;
    }

    /**
     * Check if the listed processes should be invalidated
     * 
     * @return true if the invalidation check box is selected
     */
    public boolean shouldImpactProcesses() {
        // Valid only once the constructor has run createLayout, which is where the box is created.
        return checkBox.isSelected();
    }

    /**
     * Reads the context map on every call, so the filter follows whatever the map holds when the
     * tree asks, and matching relies on the keys' equals.
     */
    private class ToBeInvalidatedMoFilter implements MoFilter {
        @Override
        public boolean accept(ManagedObject mo) {
            return context.getToBeInvalidatedProcessExecMos().keySet().contains(mo);
        }
    }

    private class NotValidatedMoFilter implements MoFilter {
        @Override
        public boolean accept(ManagedObject mo) {
            return context.getNotValidatedProcessExecMos().keySet().contains(mo);
        }
    }
}
