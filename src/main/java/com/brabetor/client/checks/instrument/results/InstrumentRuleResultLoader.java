/*
 * Runs the instrument-check results operation for a chosen template and period and loads what it
 * returns into the panel's shared MoSet. The caller first sets the template and period with reset,
 * then calls load. load builds and runs the operation, then reads its results to replace each
 * result-related object type in the MoSet. It finally narrows the rule objects in the MoSet to
 * those that the loaded rule results or acknowledgements refer to. isLimitReach reports the limit
 * flag of the last operation that ran.
 */
package com.brabetor.client.checks.instrument.results;

import com.brabetor.client.utils.panel.MoPanelContext;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.filter.InMoFilter;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.period.Period;
import com.brabetor.gui.MoOperationErrorCallbackDialog;
import com.brabetor.interfaces.checks.operations.InstrumentCheckResultsOperationContext;
import com.brabetor.metamodel.audit.AuditLinkedType;
import com.brabetor.metamodel.instrument.ATTRInstrRefType;
import com.brabetor.metamodel.instrument.ATTRInstrumentType;
import com.brabetor.metamodel.instrument.AttrInstrumentTypogenType;
import com.brabetor.metamodel.instrument.InstrExternalCodeType;
import com.brabetor.metamodel.instrument.InstrFreeIndicatorsType;
import com.brabetor.metamodel.instrument.KeyRatesType;
import com.brabetor.metamodel.instrument.QuoteType;
import com.brabetor.metamodel.instrument.checks.InstrumentCheckRuleXmlType;
import com.brabetor.metamodel.results.instrument.InstrumentCheckAckType;
import com.brabetor.metamodel.results.instrument.InstrumentCheckRuleResultType;
import com.brabetor.metamodel.results.instrument.InstrumentCheckTemplateResultType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.typology.generic.TIndicatorTypeLgType;

import java.awt.Component;
import java.util.Set;

public class InstrumentRuleResultLoader {

    /**
     * Set by reset and read only when load builds the operation; it is passed on as is, so it is
     * null if reset was never called.
     */
    private Integer templateId;

    private Period checkPeriod;

    private final Component component;

    private final MoPanelContext moPanelContext;

    /**
     * Full rule list supplied by the caller; fullResetMoSet only filters it and never changes it.
     */
    private final MoList allRules;

    /**
     * Null until the first load, which is why isLimitReach must handle null.
     */
    private InstrumentCheckResultsOperationContext operation;

    InstrumentRuleResultLoader(Component component,
                               MoPanelContext moPanelContext, MoList allRules) {
        this.component = component;
        this.moPanelContext = moPanelContext;
        this.allRules = allRules;
    }

    public void load() {
        // A new operation is created on every load, so results and the limit flag always come from
        // the latest run.
        this.operation = new InstrumentCheckResultsOperationContext(templateId, checkPeriod,
                new MoOperationErrorCallbackDialog(component));

        moPanelContext.getMoAccess().runOperation(operation);

        // Results are read from the operation right after runOperation returns, so this step
        // relies on that call having finished the operation.
        fullResetMoSet();
    }

    public void reset(Integer templateId, Period period) {
        this.templateId = templateId;
        this.checkPeriod = period;
    }

    boolean isLimitReach() {
        if (operation != null) {
            return operation.isLimitReach();
        }
        // Before any load, the loader reports itself as at the limit rather than below it.
        return true;
    }

    private void fullResetMoSet() {
        final MoSet moSet = moPanelContext.getMoSet();

        MoList initalMos = operation.getResults();
        // Graphical overview objects already in the MoSet are added to the returned results, so
        // they are part of the list the rule ids below are taken from.
        initalMos.addAll(moSet.getAll(GraphicalResultOverviewType.INSTANCE));
        partialResetMoSet(initalMos);

        // Rule ids come from both rule results and acknowledgements, so a rule that has only an
        // acknowledgement is still kept; for example, result ids {3,5} and acknowledgement ids
        // {5,7} give {3,5,7}.
        Set<Integer> ruleIds = initalMos.filter(InstrumentCheckRuleResultType.INSTANCE).getUniqueValues(InstrumentCheckRuleResultType.RULE_ID);
        ruleIds.addAll(initalMos.filter(InstrumentCheckAckType.INSTANCE).getUniqueValues(InstrumentCheckAckType.RULE_ID));
        // Only rules from allRules whose id is in that set replace the rule type in the MoSet, so
        // rules with no result drop out of the panel.
        MoList ruleMos = allRules.filter(new InMoFilter(InstrumentCheckRuleXmlType.ID, ruleIds));
        moSet.reset(InstrumentCheckRuleXmlType.INSTANCE, ruleMos);
    }

    private void partialResetMoSet(MoList results) {
        final MoSet moSet = moPanelContext.getMoSet();
        // Listeners stay paused until every type is reset, so no listener sees some types new and
        // others old. They are resumed even if an exception is thrown in between.
        moSet.pauseListeners();
        try {
        final MoList instrumentMos = results.filter(ATTRInstrumentType.INSTANCE);
        // Acknowledgements are filtered before the query because their ids limit which audit
        // entries are fetched.
        final MoList ackMos = results.filter(InstrumentCheckAckType.INSTANCE);
        final MoList instrumentRefMos = results.filter(ATTRInstrRefType.INSTANCE);
        // audit entries linked to the loaded acknowledgements (entity type 109)
        final MoList auditMos = moPanelContext.getMoAccess()
                .startQuery(
                        AuditLinkedType.INSTANCE,
                        Constraints.and(Constraints.equal(AuditLinkedType.ENTITY_TYPE_ID, Integer.valueOf(TEntityTypeType.INSTRUMENT_CHECK_ACK)),
                                Constraints.in(AuditLinkedType.ENTITY_ID, ackMos.getUniqueValues(InstrumentCheckAckType.ID))))
                .selectAll().execute();
        // Every type is reset from the filtered results, even when a filter returns nothing, so
        // data from an earlier load does not stay behind.
        moSet.reset(InstrumentCheckTemplateResultType.INSTANCE, results.filter(InstrumentCheckTemplateResultType.INSTANCE));
        moSet.reset(InstrumentCheckRuleResultType.INSTANCE, results.filter(InstrumentCheckRuleResultType.INSTANCE));
        moSet.reset(InstrumentCheckAckType.INSTANCE, ackMos);
        moSet.reset(AuditLinkedType.INSTANCE, auditMos);
        moSet.reset(AttrInstrumentTypogenType.INSTANCE, results.filter(AttrInstrumentTypogenType.INSTANCE));
        moSet.reset(InstrExternalCodeType.INSTANCE, results.filter(InstrExternalCodeType.INSTANCE));
        moSet.reset(ATTRInstrumentType.INSTANCE, instrumentMos);
        moSet.reset(ATTRInstrRefType.INSTANCE, instrumentRefMos);
        moSet.reset(InstrFreeIndicatorsType.INSTANCE, results.filter(InstrFreeIndicatorsType.INSTANCE));
        moSet.reset(KeyRatesType.INSTANCE, results.filter(KeyRatesType.INSTANCE));
        moSet.reset(QuoteType.INSTANCE, results.filter(QuoteType.INSTANCE));
        moSet.reset(TIndicatorTypeLgType.INSTANCE, results.filter(TIndicatorTypeLgType.INSTANCE));
        } finally {
            moSet.resumeListeners();
        }
    }
}
