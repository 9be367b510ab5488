/*
 * For each tax-decomposition load operation, finds the enabled dividend corporate action that
 * matches the current input line's instrument code, dividend date and mil-rates flag, and fills
 * the operation's CORP_ACTION_ID only when both sum checks pass. processMoOperation looks up the
 * instrument and then the corporate action, then calls checkRootSumIsValid and
 * checkLeafSumIsValid. Each check queries the formatted input lines of the current session that
 * share that instrument, date and flag. The prepared queries, their bound operands and the
 * tax-type list are created on first use and kept until close releases them. The id and result of
 * the last checked corporate action are cached, so consecutive lines for the same corporate action
 * reuse the earlier outcome.
 */
package com.brabetor.di.rules.modification;

import com.brabetor.core.exception.InvalidDataException;
import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LongField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.utils.filter.InMoFilter;
import com.brabetor.core.mo.utils.filter.IsNullFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.Query;
import com.brabetor.core.sql.select.ValueOperand;
import com.brabetor.core.util.BooleanUtils;
import com.brabetor.core.util.DoubleUtils;
import com.brabetor.core.util.aggregator.DoubleAggregator;
import com.brabetor.di.dictionaries.Dictionary;
import com.brabetor.di.engine.dis.FormatedDataValueProvider;
import com.brabetor.di.engine.load.plans.MoOperation;
import com.brabetor.di.followup.FollowupHandler;
import com.brabetor.di.rules.Rule;
import com.brabetor.di.rules.RulesManager;
import com.brabetor.di.rules.RulesRepository;
import com.brabetor.metamodel.di.audit.DIAuditType;
import com.brabetor.metamodel.di.audit.TIntegrationStatusType;
import com.brabetor.metamodel.instrument.ATTRCorpActionType;
import com.brabetor.metamodel.instrument.ATTRInstrRefType;
import com.brabetor.metamodel.instrument.TaxDecompositionType;
import com.brabetor.metamodel.misc.TAttrStatutType;
import com.brabetor.metamodel.typology.TCorpActionTypeType;
import com.brabetor.metamodel.typology.TTaxType;

import java.util.Date;
import java.util.Set;

/**
 * Règle de modification de la default clause sur les décompositions fiscales
 * <p>
 * Cette règle permet de vérifier l&#039;exactitude de la saisie de la décomposition fiscale. Ainsi, elle fera deux
 * vérifications:
 * <ul>
 * <li>d&#039;une part si les montants root n&#039;est pas supérieur à un seuil autorisé par rapport au montant du
 * dividende saisi dans la table des corporates actions</li>
 * <li>d&#039;autre part, si la somme des montants unitaires de l&#039;ensemble des taxes d&#039;un niveau inférieur à
 * son apparteneur est égale à la déclaration de la taxe de niveau supérieur</li>
 * </ul>
 * </p>
 * Paramètres:
 * <ul>
 * <li>threshold: defaut=0.01</li>
 * </ul>
 *
 */
public class DividendSearchRuleFunctor implements ModificationMoOperationRule.ModificationRuleFunctor {
    /**
     * Tolerance for both checks, read from the "threshold" rule parameter with 0.01 as the
     * default. Only an excess of the summed rates over the reference value is compared against it;
     * a sum below the reference always passes.
     */
    private final double threshold;

    /**
     * Identifier of a formatted input line; its object type is the table queried for sibling
     * lines, and it is joined to the audit ID to read each line's integration status.
     */
    private final LongField idField;
    private final IntegerField sessionIdField;

    /**
     * Located by column name rather than field name and kept untyped, because they are only passed
     * to constraints and value lookups.
     */
    private final Field codeField;
    private final Field dateField;
    private final Field isMilRatesField;

    /**
     * Tax code and rate of each input line; both are selected from sibling lines and compared per
     * root tax.
     */
    private final StringField taxTypeField;
    private final DoubleField rateField;

    /**
     * Per-check cache keyed on the corporate action id; a repeated id returns the stored result
     * without querying the input lines again.
     */
    private Integer lastCorpActionIdRoot;
    private Integer lastCorpActionIdLeaf;
    private boolean lastCheckResultRoot;
    private boolean lastCheckResultLeaf;
    /**
     * Root sum from the last real computation; addErrorMessageForRoot reads it, so a cached
     * failure reports the same sum again.
     */
    private Double lastAggregatedTaxDecompositionValue;

    /**
     * Every tax type with its external code and parent id, loaded once; a null parent marks a root
     * tax.
     */
    private MoList allTaxTypeMos = null;

    /**
     * Prepared once and left open between calls so that only the operand values change per line;
     * close releases them.
     */
    private Query instrumentCodeQuery = null;
    private Query corpActionQuery = null;

    /**
     * Bound parameters of the two prepared queries, reassigned before each execution.
     */
    private final ValueOperand instrumentCodeOperand = new ValueOperand(ATTRInstrRefType.CODE);
    private final ValueOperand corpActionInstrIdOperand = new ValueOperand(ATTRCorpActionType.ATINS_ID);
    private final ValueOperand corpActionDateOperand = new ValueOperand(ATTRCorpActionType.ATCOR_DATE);
    private final ValueOperand corpActionMilRatesOperand = new ValueOperand(ATTRCorpActionType.IS_MIL_RATES);

    /**
     * The casts require the stream's object type to declare these fields with exactly these field
     * classes, otherwise construction fails with a ClassCastException.
     */
    public DividendSearchRuleFunctor(Rule.RuleParameter[] parameters, Dictionary dictionary, Dictionary.Stream stream) {
        // Configuration
        String thresholdParam = RulesRepository.getParamValue("threshold", parameters);
        // Parses the parameter value, passing 0.01 as the fallback.
        this.threshold = DoubleUtils.getDouble(thresholdParam, 0.01);

        // Recherche des champs utiles
        ObjectType formatedDataType = dictionary.getObjectType(stream.getName());
        // The id and session fields are looked up by field name, the data fields by column name.
        this.idField = (LongField) formatedDataType.getField("FORMATED_DATA_ID");
        this.sessionIdField = (IntegerField) formatedDataType.getField("SESSION_ID");
        this.codeField = formatedDataType.getFieldForColumn("INSTR_CODE");
        this.dateField = formatedDataType.getFieldForColumn("DIVIDEND_DATE");
        this.taxTypeField = (StringField) formatedDataType.getFieldForColumn("TAX_TYPE");
        this.rateField = (DoubleField) formatedDataType.getFieldForColumn("RATE");
        this.isMilRatesField = formatedDataType.getFieldForColumn("IS_MIL_RATES");
    }

    /**
     * Clears only the loaded data and queries; processMoOperation rebuilds each one on its next
     * call because it tests for null. The cached check results are not reset here.
     */
    @Override
    public void close(FollowupHandler followupHandler, Db db) {
        // Nettoyage des données de travail utilisées pour l'intégration.
        if (this.allTaxTypeMos != null) {
            this.allTaxTypeMos.clear();
            this.allTaxTypeMos = null;
        }
        if (this.instrumentCodeQuery != null) {
            this.instrumentCodeQuery.close();
            this.instrumentCodeQuery = null;
        }
        if (this.corpActionQuery != null) {
            this.corpActionQuery.close();
            this.corpActionQuery = null;
        }
    }

    /**
     * Works only through side effects on the operation and the followup handler; the returned
     * provider is NULL on every path.
     */
    @Override
    public ModificationMoOperationRule.LoadOperationProvider processMoOperation(MoOperation moOperation,
            RulesManager.RulesContext rulesContext) {
        // Operations on any other object type are ignored.
        if (!TaxDecompositionType.INSTANCE.equals(moOperation.getObjectType())) {
            return ModificationMoOperationRule.LoadOperationProvider.NULL;
        }

        final FormatedDataValueProvider currentDISLine = rulesContext.getCurrentDISLine();
        final Dictionary.Stream stream = currentDISLine.getStream();

        String codeValue = (String) currentDISLine.getValue(codeField);
        Date dateValue = (Date) currentDISLine.getValue(dateField);
        // The flag is normalised through BooleanUtils, and the same value is bound to the
        // corporate-action query and used for the input-line constraints.
        Boolean isMilRates = BooleanUtils.getBoolean((Boolean) currentDISLine.getValue(isMilRatesField));

        // An InvalidDataException raised by these lookups is handled below as a failed transcoding
        // of the instrument code: a warning is logged and the corporate action id is cleared.
        try {
            // Recherceh de l'instrument par son code
            if (this.instrumentCodeQuery == null) {
                // Built on the first call only, selecting just the instrument ID for a code equal
                // to the bound operand.
                this.instrumentCodeQuery = rulesContext.getDb()
                        .getQueryBuilder(ATTRInstrRefType.INSTANCE,
                                Constraints.equal((Field) ATTRInstrRefType.CODE, this.instrumentCodeOperand))
                        .select((Field) ATTRInstrRefType.ID).getNotAutoClosedQuery();
            }
            // The operand must be set before each execution; the prepared query reads its current
            // value.
            this.instrumentCodeOperand.setValue(codeValue);
            ManagedObject instrMo = this.instrumentCodeQuery.executeAsUniqueMo(Query.MessageFunctor.DEFAULT);

            // On recherche en base le montant du coupon pour cet instrument à la date donnée
            if (this.corpActionQuery == null) {
                // Matches an enabled corporate action of the dividend type on the instrument, at
                // the dividend date, with the same mil-rates flag.
                this.corpActionQuery = rulesContext.getDb()
                        .getQueryBuilder(
                                ATTRCorpActionType.INSTANCE,
                                Constraints.and(Constraints.equal((Field) ATTRCorpActionType.ATINS_ID,
                                                this.corpActionInstrIdOperand),
                                        Constraints.equal((Field) ATTRCorpActionType.CORP_ACTION_TYPE_ID,
                                                TCorpActionTypeType.DIVIDEND_TYPE_ID),
                                        Constraints.equal((Field) ATTRCorpActionType.STATUT,
                                                TAttrStatutType.ENABLED),
                                        Constraints.equal((Field) ATTRCorpActionType.ATCOR_DATE,
                                                this.corpActionDateOperand),
                                        Constraints.equal((Field) ATTRCorpActionType.IS_MIL_RATES,
                                                this.corpActionMilRatesOperand)))
                        .selectAll().getNotAutoClosedQuery();
            }

            this.corpActionInstrIdOperand.setValue(instrMo.get((Field) ATTRInstrRefType.ID));
            this.corpActionDateOperand.setValue(dateValue);
            this.corpActionMilRatesOperand.setValue(isMilRates);

            // When several corporate actions match, only the first returned row is used.
            MoList corpActionMos = this.corpActionQuery.executeAsMoList();
            final ManagedObject corpActionMo = corpActionMos.getFirstOrNull();

            // With no corporate action, the id is cleared and an error is logged. Both caches are
            // reset, so the next corporate action found is checked again even if its id equals the
            // last one.
            if (corpActionMo == null) {
                moOperation.set((Field) TaxDecompositionType.CORP_ACTION_ID, null);
                rulesContext.getFollowupHandler().addMessage(null,
                        Message.error("msg.di.corpaction.not.found").set("INSTR", codeValue).set("DATE", dateValue),
                        null);
                lastCorpActionIdRoot = null;
                lastCorpActionIdLeaf = null;
            } else {
                // Charger tous les tax types de la base
                if (this.allTaxTypeMos == null) {
                    // All rows are read, with no constraint, the first time a corporate action is
                    // found, and are then reused until close.
                    this.allTaxTypeMos = rulesContext.getDb()
                            .getQueryBuilder(TTaxType.INSTANCE, Constraint.NULL_CONSTRAINT)
                            .select((Field) TTaxType.EXT_CODE).select((Field) TTaxType.PARENT_TAX_ID)
                            .getQuery().executeAsMoList();
                }

                // Because && short-circuits, the leaf check runs only when the root check passes.
                // If both checks fail the field is not set, so any value already on the operation
                // stays.
                if (checkRootSumIsValid(corpActionMo, stream, rulesContext, codeValue, dateValue, isMilRates)
                        && checkLeafSumIsValid(corpActionMo, rulesContext, codeValue, dateValue, isMilRates)) {
                    moOperation.set((Field) TaxDecompositionType.CORP_ACTION_ID,
                            corpActionMo.get((Field) ATTRCorpActionType.ID));
                }
            }
        } catch (InvalidDataException e) {
            // Pas de corp_action_id trouvé
            rulesContext.getFollowupHandler().addMessage(null,
                    Message.warning("msg.di.externalTranscoFailed").set("VALUE", codeValue)
                            .set("TRANSCO", ATTRInstrRefType.INSTANCE.getTableName())
                            .set("FIELD", ATTRInstrRefType.CODE.getColumnName()),
                    null);
            moOperation.set((Field) TaxDecompositionType.CORP_ACTION_ID, null);
        }

        return ModificationMoOperationRule.LoadOperationProvider.NULL;
    }

    /**
     * Sums the RATE of every root-tax line for the same instrument, date and flag in the session,
     * then compares that sum with the corporate action's ATCOR_VALUE.
     */
    private boolean checkRootSumIsValid(final ManagedObject corpActionMo, final Dictionary.Stream stream,
                                        final RulesManager.RulesContext rulesContext, String codeValue, Date dateValue,
                                        Boolean milRates) {
        // The rate field is resolved from the stream definition here, while
        // checkLeafDecompositionMos uses the field resolved in the constructor.
        final DoubleField sumField = (DoubleField) stream.getField("RATE").getFormattedDataField();

        Double corpActionValue = (Double) corpActionMo.get((Field) ATTRCorpActionType.ATCOR_VALUE);

        // On a cache hit the error is logged again, so every input line of a failing decomposition
        // gets its own message.
        if (((Integer) corpActionMo.get((Field) ATTRCorpActionType.ID)).equals(lastCorpActionIdRoot)) {
            if (!lastCheckResultRoot) {
                this.addErrorMessageForRoot(rulesContext.getFollowupHandler(), codeValue, dateValue, corpActionValue);
            }
            return lastCheckResultRoot;
        }

        // On recherche les taxes root de chaque mvt de décompo root et on les additionne
        lastCorpActionIdRoot = (Integer) corpActionMo.get((Field) ATTRCorpActionType.ID);

        // Root tax codes are the external codes of tax types that have no parent.
        final Set<String> rootTaxTypeCodes = allTaxTypeMos
                .filter(new IsNullFilter((Field) TTaxType.PARENT_TAX_ID))
                .getUniqueValues((Field) TTaxType.EXT_CODE);
        Constraint constraint = getDisRootConstraint(rulesContext.getCurrentDISLine(), codeValue, dateValue, milRates,
                rootTaxTypeCodes);

        // One SUM query over the filtered input lines; it returns a null sum when the query yields
        // no value.
        lastAggregatedTaxDecompositionValue = (Double) (rulesContext.getDb()
                .getAggregateBuilder(this.idField.getObjectType(), constraint))
                        .getSumQuery((Field) sumField).getUniqueValue();

        // delta = sum − corporate action value. With threshold 0.01 and a value of 1.00, a sum of
        // 1.005 gives 0.005 and passes, while a sum of 1.02 gives 0.02 and fails. A null delta
        // counts as a failure.
        final Double delta = DoubleUtils.substractNullSafe(lastAggregatedTaxDecompositionValue, corpActionValue);

        if (delta == null || delta > (this.threshold + DoubleUtils.BASE_PRECISION)) {
            this.addErrorMessageForRoot(rulesContext.getFollowupHandler(), codeValue, dateValue, corpActionValue);
            lastCheckResultRoot = false;
        } else {
            lastCheckResultRoot = true;
        }

        return lastCheckResultRoot;
    }

    /**
     * Unlike the root check, a cache hit returns silently, so leaf errors are logged only for the
     * first line of each corporate action.
     */
    private boolean checkLeafSumIsValid(final ManagedObject corpActionMo, final RulesManager.RulesContext rulesContext,
                                        String codeValue, Date dateValue, Boolean milRates) {

        if (((Integer) corpActionMo.get((Field) ATTRCorpActionType.ID)).equals(lastCorpActionIdLeaf)) {
            return lastCheckResultLeaf;
        }

        lastCorpActionIdLeaf = (Integer) corpActionMo.get((Field) ATTRCorpActionType.ID);

        final Set<String> rootTaxTypeCodes = allTaxTypeMos
                .filter(new IsNullFilter((Field) TTaxType.PARENT_TAX_ID))
                .getUniqueValues((Field) TTaxType.EXT_CODE);

        // Both constraints share the base filter: the root set keeps the lines whose tax code is a
        // root code, and the leaf set keeps all other lines.
        Constraint rootConstraint = getDisRootConstraint(rulesContext.getCurrentDISLine(), codeValue, dateValue,
                milRates, rootTaxTypeCodes);
        Constraint leafConstraint = getDisLeafConstraint(rulesContext.getCurrentDISLine(), codeValue, dateValue,
                milRates, rootTaxTypeCodes);

        lastCheckResultLeaf = checkLeafDecompositionMos(rulesContext.getFollowupHandler(), codeValue, dateValue,
                getDisDecompositionMos(rulesContext.getDb(), rootConstraint),
                getDisDecompositionMos(rulesContext.getDb(), leafConstraint));

        return lastCheckResultLeaf;
    }

    /**
     * Used for both root and leaf constraints despite the parameter name; it selects only the tax
     * type and rate columns.
     */
    private MoList getDisDecompositionMos(final Db db, Constraint rootConstraint) {
        return db.getQueryBuilder(this.idField.getObjectType(), rootConstraint).select((Field) taxTypeField)
                .select((Field) rateField).getQuery().executeAsMoList();
    }

    /**
     * For each root line, adds up the rates of the leaf lines whose tax type is a direct child of
     * that root and compares the total with the root's rate. The loop does not stop at the first
     * mismatch, so every failing root is reported.
     */
    private boolean checkLeafDecompositionMos(final FollowupHandler followupHandler, String codeValue, Date dateValue,
                                              final MoList rootDisDecompositionMos,
                                              final MoList leafDisDecompositionMos) {
        boolean isValid = true;

        for (final ManagedObject rootDisDecompositionMo : rootDisDecompositionMos) {
            final String rootTaxCode = (String) rootDisDecompositionMo.get((Field) taxTypeField);

            final MoList filteredLeafDisDecompositionMos = this.filterLeafByTaxCode(leafDisDecompositionMos,
                    rootTaxCode);

            // A root tax with no child lines has nothing to compare and is skipped.
            if (filteredLeafDisDecompositionMos.isEmpty()) {
                // Normal, c'est une racine (ex GBA)
                continue;
            }

            DoubleAggregator aggregator = new DoubleAggregator();

            for (final ManagedObject filteredLeafDisDecompositionMo : filteredLeafDisDecompositionMos) {
                aggregator.add((Double) filteredLeafDisDecompositionMo.get((Field) rateField));
            }

            final Double rootValue = (Double) rootDisDecompositionMo.get((Field) rateField);
            final Double sum = aggregator.getValue();
            // For example, a root rate of 0.30 with child rates 0.20 and 0.15 gives a sum of 0.35
            // and a delta of 0.05. That exceeds the 0.01 threshold, so the check fails.
            final Double delta = DoubleUtils.substractNullSafe(sum, rootValue);

            if (delta == null || delta > (this.threshold + DoubleUtils.BASE_PRECISION)) {
                this.addErrorMessageForLeaf(followupHandler, rootTaxCode, codeValue, dateValue, sum, rootValue);
                isValid = false;
            }
        }

        return isValid;
    }

    /**
     * Finds the tax type of the root code, then keeps the leaf lines whose code belongs to a tax
     * type whose parent is that root. Grandchild taxes are therefore never summed under the root.
     */
    private MoList filterLeafByTaxCode(final MoList leafDisTaxDecompositionMos, final String rootTaxCode) {
        final ManagedObject rootTaxTypeMo = this.allTaxTypeMos
                .filter(new MoFieldFilter((Field) TTaxType.EXT_CODE, rootTaxCode)).getFirstOrNull();

        final Set<String> leafTaxTypeCodes = this.allTaxTypeMos.filter((Field) TTaxType.PARENT_TAX_ID,
                (Integer) rootTaxTypeMo.get((Field) TTaxType.ID))
                .getUniqueValues((Field) TTaxType.EXT_CODE);

        return leafDisTaxDecompositionMos.filter(new InMoFilter((Field) taxTypeField, leafTaxTypeCodes));
    }

    /**
     * Selects the same session's input lines whose audit status is TRANSCOS_OK, LOAD_OK or
     * LOAD_FAILED and that carry the same code, date and flag. Lines marked as duplicates or
     * aggregations are excluded, so each line is counted once.
     */
    private Constraint getDisDecompositionConstraint(final FormatedDataValueProvider formatedDataValueProvider,
                                                     String codeValue, Date dateValue, Boolean milRates) {
        return Constraints.and(Constraints.equal((Field) this.idField, (Field) DIAuditType.ID),
                Constraints.equal((Field) this.sessionIdField, formatedDataValueProvider.getCurrentSessionId()),
                Constraints.or(
                        Constraints.equal((Field) DIAuditType.STATUS, TIntegrationStatusType.STATUS_TRANSCOS_OK),
                        Constraints.equal((Field) DIAuditType.STATUS, TIntegrationStatusType.STATUS_LOAD_OK),
                        Constraints.equal((Field) DIAuditType.STATUS, TIntegrationStatusType.STATUS_LOAD_FAILED)),
                Constraints.equal(this.codeField, codeValue), Constraints.equal(this.dateField, dateValue),
                getIsMilRatesConstraints(milRates), Constraints.isNull((Field) DIAuditType.DUPLICATED_LINE_ID),
                Constraints.isNull((Field) DIAuditType.AGGREGATION_LINE_ID));
    }

    /**
     * A true flag matches only true, while false or null also matches lines whose flag column is
     * null, so an unset flag counts as not mil-rates.
     */
    private Constraint getIsMilRatesConstraints(Boolean milRates) {
        return BooleanUtils.getBoolean(milRates)
                ? Constraints.equal(this.isMilRatesField, milRates)
                : Constraints.or(Constraints.equal(this.isMilRatesField, milRates),
                Constraints.isNull(this.isMilRatesField));
    }

    private Constraint getDisRootConstraint(final FormatedDataValueProvider formatedDataValueProvider, String codeValue,
                                            Date dateValue, Boolean milRates, final Set<String> rootTaxTypeCodes) {
        return Constraints.and(getDisDecompositionConstraint(formatedDataValueProvider, codeValue, dateValue, milRates),
                Constraints.in((Field) this.taxTypeField, rootTaxTypeCodes));
    }

    private Constraint getDisLeafConstraint(final FormatedDataValueProvider formatedDataValueProvider, String codeValue,
                                            Date dateValue, Boolean milRates, final Set<String> rootTaxTypeCodes) {
        return Constraints.and(getDisDecompositionConstraint(formatedDataValueProvider, codeValue, dateValue, milRates),
                Constraints.notIn((Field) this.taxTypeField, rootTaxTypeCodes));
    }

    /**
     * Reads lastAggregatedTaxDecompositionValue, so it must only be called after
     * checkRootSumIsValid has stored that sum.
     */
    private void addErrorMessageForRoot(final FollowupHandler followupHandler, String codeValue, Date dateValue,
                                        Double corpActionValue) {
        followupHandler.addMessage(null,
                Message.error("msg.di.tax.decomposition.sum.error.root").set("INSTR", codeValue).set("DATE", dateValue)
                        .set("SUM", this.lastAggregatedTaxDecompositionValue)
                        .set("CORP_ACTION_VALUE", corpActionValue),
                null);
    }

    /**
     * Reports the root tax code, the summed child rates and the root's own rate.
     */
    private void addErrorMessageForLeaf(final FollowupHandler followupHandler, String taxName, String codeValue,
                                        Date dateValue, Double sum, Double amount) {
        followupHandler.addMessage(null,
                Message.error("msg.di.tax.decomposition.sum.error").set("TAX_NAME", taxName).set("INSTR", codeValue)
                        .set("DATE", dateValue).set("SUM", sum).set("AMOUNT", amount),
                null);
    }
}
