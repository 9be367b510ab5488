/*
 * Adapts a benchmark table cell into an action that opens an audit dialog for the benchmark in
 * that row, with a busy indicator on the dashboard panel while the audit panel and dialog are
 * built. The action is always offered, enabled and visible, shows a fixed icon and no tooltip, and
 * has a constant text form.
 */
package com.brabetor.client.datamgt.benchmark.dashboard;

import com.brabetor.client.audit.DefaultAuditDialog;
import com.brabetor.client.datamgt.benchmark.audit.BenchmarkAuditPanel;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.gui.GUIUtils;
import com.brabetor.gui.mo.table.renderers.ActionConverter;
import com.brabetor.resources.IconsResource;

import javax.swing.ImageIcon;

/**
 * Provides a cell action that opens the audit dialog of a benchmark.
 */
public class BenchmarkDashboardAuditActionConverter implements ActionConverter {

    private final BenchmarkDashboardPanel benchmarkDashboardPanel;
    private final MoAccess moAccess;
    private final MoSet moSet;

    BenchmarkDashboardAuditActionConverter(BenchmarkDashboardPanel benchmarkDashboardPanel,
                                           MoAccess moAccess,
                                           MoSet moSet) {
        this.benchmarkDashboardPanel = benchmarkDashboardPanel;
        this.moAccess = moAccess;
        this.moSet = moSet;
    }

    /**
     * A null row object is ignored. Busy mode is switched off in the finally block, so the
     * dashboard is not left busy if building the panel or dialog throws.
     */
    public void process(ManagedObject benchMo) {
        if (benchMo != null) {
            GUIUtils.busyOn(benchmarkDashboardPanel);
            try {
                BenchmarkAuditPanel benchmarkAuditPanel = new BenchmarkAuditPanel(moAccess, benchMo);
                // The dialog gets the benchmark key, the audit panel, the dashboard as parent and
                // the shared MoSet.
                new DefaultAuditDialog(benchMo.getKey(), benchmarkAuditPanel, benchmarkDashboardPanel, moSet).setVisible(true);
            } finally {
                GUIUtils.busyOff(benchmarkDashboardPanel);
            }
        }
    }

    /**
     * Returns true for every object, including null, so every row gets the action.
     */
    @Override
    public boolean hasAction(ManagedObject mo) {
        return true;
    }

    @Override
    public boolean isEnabled(ManagedObject mo) {
        return true;
    }

    @Override
    public boolean isVisible(ManagedObject mo) {
        return true;
    }

    @Override
    public String getToolTip(ManagedObject mo) {
        // Returning null leaves the cell without a tooltip.
        return null;
    }

    @Override
    public ImageIcon toIcon(ManagedObject mo) {
        return IconsResource.getImageIcon("audit.blue.12");
    }

    public MoStringifier getStringifier() {
        // Every benchmark is stringified as the same constant text, whatever the object or set
        // passed in.
        return (mo, set) -> "TRUE";
    }
}
