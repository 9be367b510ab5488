/*
 * Backs an action cell in a table of graphical indicator rows: it shows an audit icon when audit
 * data exists for the row and, when triggered, opens the audit dialog for that row. The type
 * handler reads the instrument id, date and data provider id from each row object. The shared
 * MoSet is queried with these values, once for audit records when drawing the icon or text and
 * once for the free-indicator object the dialog needs. The stringifier uses the same audit check
 * as the icon, so the text and the icon always agree.
 */
package com.brabetor.client.datamgt.instrument.instrData.external;

import com.brabetor.client.datamgt.instrument.instrData.AuditInstrDataDialog;
import com.brabetor.client.datamgt.instrument.instrData.InstrDataKeyFields;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.Utils;
import com.brabetor.gui.GUIUtils;
import com.brabetor.gui.mo.table.renderers.ActionConverter;
import com.brabetor.metamodel.instrument.AuditInstrDataType;
import com.brabetor.metamodel.instrument.InstrFreeIndicatorsType;
import com.brabetor.resources.IconsResource;

import java.util.Date;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

/**
 * Klasse die für ExternalIndicator Objekten, den Audit-Dialog aufruft.
 *
 */
class AuditExternalIndicatorActionConverter implements ActionConverter
{
    /**
     * The same three fields that process filters on, handed to the dialog as the key of the
     * indicator record.
     */
    private static final InstrDataKeyFields KEY_FIELDS = new InstrDataKeyFields(
        InstrFreeIndicatorsType.INSTR_ID,
        InstrFreeIndicatorsType.BEGIN_DATE,
        InstrFreeIndicatorsType.DATA_PROVIDER_ID);
    private final MoAccess moAccess;
    private final MoSet moSet;
    private final GraphicalExternalIndicatorTypeHandler externalIndicatorTypeHandler;
    private final JPanel parentPanel;

    AuditExternalIndicatorActionConverter(
        MoAccess moAccess,
        MoSet moSet,
        GraphicalExternalIndicatorTypeHandler externalIndicatorTypeHandler,
        JPanel parentPanel)
    {
        this.moAccess = moAccess;
        this.moSet = moSet;
        this.externalIndicatorTypeHandler = externalIndicatorTypeHandler;
        this.parentPanel = parentPanel;
    }

    /**
     * Es wird der Audit-Dialog aufgerufen.
     *
     * @param graphicalIndicatorMo
     */
    @Override
    public void process(ManagedObject graphicalIndicatorMo)
    {
        // A null row does nothing: no busy state and no dialog.
        if (graphicalIndicatorMo != null)
        {
            try
            {
                // The finally block below turns the busy state off again, even if the lookup or
                // the dialog throws.
                GUIUtils.busyOn(parentPanel);
                // Combines the three key values read from the row, so a free-indicator object
                // matches only if its instrument, begin date and data provider all agree.
                AndFilter indicatorFilter = new AndFilter(
                    new MoFieldFilter(
                        InstrFreeIndicatorsType.INSTR_ID,
                        externalIndicatorTypeHandler.getInstrId(graphicalIndicatorMo)),
                    new MoFieldFilter(
                        InstrFreeIndicatorsType.BEGIN_DATE,
                        externalIndicatorTypeHandler.getDate(graphicalIndicatorMo)),
                    new MoFieldFilter(
                        InstrFreeIndicatorsType.DATA_PROVIDER_ID,
                        externalIndicatorTypeHandler.getDataProviderId(graphicalIndicatorMo)));
                // The dialog is opened on the first match, so at least one free-indicator object
                // must match the row's keys.
                List<ManagedObject> externalIndicatorMos = moSet.getAll(InstrFreeIndicatorsType.INSTANCE, indicatorFilter);

                AuditInstrDataDialog dialog = new AuditInstrDataDialog(externalIndicatorMos.get(0), parentPanel, moAccess, moSet, KEY_FIELDS);
                dialog.setVisible(true);
            }
            finally
            {
                GUIUtils.busyOff(parentPanel);
            }
        }
    }

    /**
     * Every row has an action and is enabled and visible; only the icon depends on the row.
     */
    @Override
    public boolean hasAction(ManagedObject mo)
    {
        return true;
    }

    @Override
    public boolean isEnabled(ManagedObject mo)
    {
        return true;
    }

    @Override
    public boolean isVisible(ManagedObject mo)
    {
        return true;
    }

    @Override
    public String getToolTip(ManagedObject mo)
    {
        // No tooltip for any row.
        return null;
    }

    @Override
    public ImageIcon toIcon(ManagedObject graphicalIndicatorMo)
    {
        // Returns null when the row has no audit record, so only audited rows get the icon.
        return (hasAudit(graphicalIndicatorMo)
            ? IconsResource.getImageIcon("audit.blue.12")
            : null);
    }

    @Override
    public MoStringifier getStringifier()
    {
        // Gives "TRUE" or "FALSE" as the row's text value, from the same check that decides the
        // icon.
        return (mo, moSet) -> hasAudit(mo)
            ? "TRUE"
            : "FALSE";
    }

    private boolean hasAudit(ManagedObject graphicalIndicatorMo)
    {
        // The key values are read once here, not again for each audit record the predicate tests.
        final Date date = externalIndicatorTypeHandler.getDate(graphicalIndicatorMo);
        final Integer instrId = externalIndicatorTypeHandler.getInstrId(graphicalIndicatorMo);
        final Integer dataProviderId = externalIndicatorTypeHandler.getDataProviderId(graphicalIndicatorMo);

        // A record must have an indicator type id to count as an indicator audit. Its date,
        // instrument and data provider must also equal the row's values.
        return moSet.hasObjects(AuditInstrDataType.INSTANCE, auditInstrDataMo ->
            (auditInstrDataMo.get(AuditInstrDataType.INDICATOR_TYPE_ID) != null) &&
            (DateUtils.equals(date, auditInstrDataMo.get(AuditInstrDataType.INSTR_DATE))) &&
            (Utils.equals(instrId, auditInstrDataMo.get(AuditInstrDataType.INSTR_ID))) &&
            (Utils.equals(dataProviderId, auditInstrDataMo.get(AuditInstrDataType.DATA_PROVIDER_ID))));
    }

}
