/*
 * Swing panel that shows a table of total-return setting objects, built from a caller-supplied
 * JMoTableBuilder, with an alert label beneath it for warnings. The constructor configures the
 * builder (scrollable, multi-select, numbered rows) before taking its table panel, so every later
 * accessor works on that one table. Callers then attach a filter, a popup menu or a warning
 * message. setPopupMenu also binds the Excel support to the same MoSet the panel was given.
 */
package com.brabetor.client.totalreturn.externalperf.settings;

import com.brabetor.client.framemanager.types.TotalReturnSettingFrameType;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.util.StringUtils;
import com.brabetor.gui.label.AlertLabel;
import com.brabetor.gui.mo.jtree.JMoPopupMenu;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.table.JMoTablePanel;
import com.brabetor.gui.mo.table.filter.JMoFilterDialog;
import com.brabetor.gui.mo.utils.TableUtils;
import com.brabetor.gui.table.excel.ExcelSupportBuilder;
import com.brabetor.metamodel.portfolio.TotalReturnSettingType;

import java.awt.BorderLayout;

import javax.swing.JPanel;

public class TotalReturnSettingsTablePanel extends JPanel {
    /**
     * Used only for the Excel support added in setPopupMenu.
     */
    private final MoSet moSet;
    private final AlertLabel alertLabel;
    private final JMoTablePanel tablePanel;

    /**
     * Init panel containing TotalReturnSetting table.
     */
    TotalReturnSettingsTablePanel(final MoSet moSet, final TotalReturnSettingFrameType.TotalReturnSettings settingsType,
            final JMoTableBuilder settingTableBuilder) {
        super(new BorderLayout());
        this.moSet = moSet;

        // Options are chained before getTablePanel so they apply to the panel it returns.
        tablePanel = settingTableBuilder.setScrollable(true).setSelectionMultiple(true).withNumberRows()
                .getTablePanel(JMoFilterDialog.ParentProvider.NULL);
        // The table name is prefixed with the settings type, so panels for different settings
        // types get distinct component names.
        getSettingsTable().setName(settingsType + TotalReturnSettingType.INSTANCE.getName());
        TableUtils.resizeColumns(getSettingsTable(), 100);

        alertLabel = new AlertLabel();
        // The same prefixing keeps label names distinct per settings type.
        alertLabel.setName(settingsType + "alertLabel"); //$NON-NLS-1$

        this.add(alertLabel, BorderLayout.SOUTH);
        this.add(tablePanel, BorderLayout.CENTER);
    }

    public void setWarningMessage(final String message) {
        // An empty message clears the label instead of showing an empty warning.
        if (StringUtils.isEmptyString(message)) {
            alertLabel.clear();
        } else {
            alertLabel.warning(message);
        }
    }

    public JMoTable getSettingsTable() {
        return tablePanel.getTable();
    }

    /**
     * @see JMoTablePanel#refresh()
     */
    public void refresh() {
        tablePanel.refresh();
        // Repaints after refresh so the panel is redrawn with the refreshed rows.
        tablePanel.repaint();
    }

    public void setFilter(final MoFilter filter) {
        getSettingsTable().setFilter(filter);
    }

    public void setPopupMenu(final JMoPopupMenu popupMenu) {
        // The menu is attached first, then a separator is added, so the Excel entries appear after
        // any items the caller already put in the menu.
        tablePanel.getTable().setPopupMenu(popupMenu);
        popupMenu.addSeparator();

        // Add excel import and export
        ExcelSupportBuilder.addExcelSupportToJMo(tablePanel.getTable(), popupMenu, moSet);
    }
}
