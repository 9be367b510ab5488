/*
 * Drives the audit button column of the instrument-data table. Every row has an enabled, visible
 * action. Its icon, and its TRUE or FALSE text, depend on whether the shared set holds a matching
 * audit row. Clicking opens an audit dialog for the row, with a busy state on the parent panel.
 */
package com.brabetor.client.datamgt.instrument.instrData;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.Utils;
import com.brabetor.gui.GUIUtils;
import com.brabetor.gui.mo.table.renderers.ActionConverter;
import com.brabetor.metamodel.instrument.AuditInstrDataType;
import com.brabetor.resources.IconsResource;

import java.util.Date;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

class AuditInstrDataActionConverter implements ActionConverter {
    private final MoAccess moAccess;
    private final MoSet moSet;
    private final InstrDataKeyFields keyFields;
    private final JPanel parentPanel;

    AuditInstrDataActionConverter(MoAccess moAccess, MoSet moSet, InstrDataKeyFields keyFields, JPanel parentPanel) {
        this.moAccess = moAccess;
        this.moSet = moSet;
        this.keyFields = keyFields;
        this.parentPanel = parentPanel;
    }

    @Override
    public void process(ManagedObject mo) {
        // A null row does nothing. The busy state is turned off only after setVisible returns.
        if (mo != null) {
            GUIUtils.busyOn(parentPanel);
            AuditInstrDataDialog dialog = new AuditInstrDataDialog(mo, parentPanel, moAccess, moSet, keyFields);
            dialog.setVisible(true);
            GUIUtils.busyOff(parentPanel);
        }
    }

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
        return null;
    }

    @Override
    public ImageIcon toIcon(ManagedObject mo) {
        // With no matching audit row the cell shows no icon.
        if (hasAudit(mo))
            return IconsResource.getImageIcon("audit.blue.12");
        else {
            return null;
        }
    }

    /**
     * @see ActionConverter#getStringifier()
     */
    @Override
    public MoStringifier getStringifier() {
        // Gives the column a text value of TRUE or FALSE, matching whether the icon is shown.
        return (mo, moSet) -> hasAudit(mo) ? "TRUE" : "FALSE";
    }

    /**
     * A row counts as audited when the set holds an audit row with no indicator type and the same
     * date, instrument id and data provider id. Dates are compared with DateUtils.equals and ids
     * with Utils.equals.
     */
    private boolean hasAudit(ManagedObject instrDataMo) {
        Date date = instrDataMo.get(keyFields.getDate());
        Integer instrId = instrDataMo.get(keyFields.getInstrument());
        Integer dataProviderId = instrDataMo.get(keyFields.getDataProvider());

        return moSet.hasObjects(AuditInstrDataType.INSTANCE,
                auditInstrDataMo -> auditInstrDataMo.get(AuditInstrDataType.INDICATOR_TYPE_ID) == null &&
                        DateUtils.equals(date, auditInstrDataMo.get(AuditInstrDataType.INSTR_DATE)) &&
                        Utils.equals(instrId, auditInstrDataMo.get(AuditInstrDataType.INSTR_ID)) &&
                        Utils.equals(dataProviderId, auditInstrDataMo.get(AuditInstrDataType.DATA_PROVIDER_ID)));
    }
}
