/*
 * Post-load rule that makes sure each loaded portfolio hierarchy composition has "reason in" and
 * "reason out" disclosure texts matching the current input line. process reads the four reason
 * strings, then looks up the stored composition by parent, child and begin date to find any
 * existing disclosure ids. For each side it either inserts a new disclosure with its language row,
 * or queues an update of the existing language row. Compositions missing a disclosure id are
 * queued for relinking in a Batch that is created lazily and shared across process calls. apply
 * flushes the Batch and drops it. Disclosure ids all come from one next-id provider kept for the
 * functor's lifetime.
 */
package com.brabetor.di.rules.load.gips;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.accessors.UpdatableGenericAccessor;
import com.brabetor.core.mo.utils.nextid.NextIdProvider;
import com.brabetor.core.mo.utils.nextid.NextIdUtils;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.Query;
import com.brabetor.core.sql.select.ValueOperand;
import com.brabetor.core.sql.update.BatchUpdater;
import com.brabetor.core.util.StringUtils;
import com.brabetor.di.dictionaries.Dictionary;
import com.brabetor.di.engine.dis.FormatedDataValueProvider;
import com.brabetor.di.followup.FollowupHandler;
import com.brabetor.di.operation.Parameters.IsoCodeFunctor;
import com.brabetor.di.rules.Rule;
import com.brabetor.di.rules.RulesManager;
import com.brabetor.di.rules.RulesRepository;
import com.brabetor.di.rules.postload.PostLoadRule;
import com.brabetor.metamodel.gips.DisclosureLgType;
import com.brabetor.metamodel.gips.DisclosureType;
import com.brabetor.metamodel.gips.TDisclosureTypeType;
import com.brabetor.metamodel.portfolio.PortfolioHierarchyCompositionType;
import com.brabetor.metamodel.typology.MoTTypoType;
import com.brabetor.metamodel.typology.TLanguageType;

import java.util.Date;

/**
 * One instance serves many process calls followed by apply, so the batch and id provider fields
 * carry state between those calls.
 */
public class GipsMembershipReasonsModificationRuleFunctor implements PostLoadRule.PostLoadFunctor {

    /**
     * Resolved once in the constructor from the rule's named parameters, and then read against
     * every input line.
     */
    private final Dictionary.StreamField reasonInStreamField;
    private final Dictionary.StreamField reasonInHtmlStreamField;
    private final Dictionary.StreamField reasonOutStreamField;
    private final Dictionary.StreamField reasonOutHtmlStreamField;
    private final Dictionary.StreamField lgIsoCode;
    
    /**
     * Null until the first process call that needs it, and set back to null by apply once its
     * updaters are closed.
     */
    private Batch batch;
    /**
     * Created on the first disclosure insert and reused afterwards, so ids keep increasing across
     * lines.
     */
    private NextIdProvider nextIdProvider;

    /**
     * Each parameter name ("reasonIn", "reasonInHtml", "reasonOut", "reasonOutHtml",
     * "languageCode") is looked up among the rule parameters, and the value found names the stream
     * field to read.
     */
    GipsMembershipReasonsModificationRuleFunctor(Rule.RuleParameter[] parameters, Dictionary.Stream stream) {
        reasonInStreamField = stream.getField(RulesRepository.getParamValue("reasonIn", parameters));
        reasonInHtmlStreamField = stream.getField(RulesRepository.getParamValue("reasonInHtml", parameters));
        reasonOutStreamField = stream.getField(RulesRepository.getParamValue("reasonOut", parameters));
        reasonOutHtmlStreamField = stream.getField(RulesRepository.getParamValue("reasonOutHtml", parameters));
        lgIsoCode =  stream.getField(RulesRepository.getParamValue("languageCode", parameters));
    }


    @Override
    public void process(ManagedObject portfolioHierarchyCompositionMo, RulesManager.RulesContext rulesContext) {
        // Objects of any other type pass through untouched.
        if (!portfolioHierarchyCompositionMo.getObjectType().equals(PortfolioHierarchyCompositionType.INSTANCE)) {
            return;
        }

        final Db db = rulesContext.getDb();
        final FormatedDataValueProvider currentDISLine = rulesContext.getCurrentDISLine();
        // Any of these may be null; on the update path a null keeps the stored text instead of
        // clearing it.
        final String reasonIn = (String) currentDISLine.getValue(reasonInStreamField.getFormattedDataField());
        final String reasonInHtml = (String) currentDISLine.getValue(reasonInHtmlStreamField.getFormattedDataField());
        final String reasonOut = (String) currentDISLine.getValue(reasonOutStreamField.getFormattedDataField());
        final String reasonOutHtml = (String) currentDISLine.getValue(reasonOutHtmlStreamField.getFormattedDataField());

        final Integer parentPtfId = portfolioHierarchyCompositionMo.get(PortfolioHierarchyCompositionType.PARENT_PTF_ID);
        final Integer childPtfId = portfolioHierarchyCompositionMo.get(PortfolioHierarchyCompositionType.CHILD_PTF_ID);
        final Date beginDate =  portfolioHierarchyCompositionMo.get(PortfolioHierarchyCompositionType.BEGIN_DATE);

        // When the composition is not yet in the database, this yields null, both ids stay null,
        // and both disclosures are created.
        ManagedObject portfolioHierarchyCompositionMoFromDb =
                db.getQueryBuilder(PortfolioHierarchyCompositionType.INSTANCE, Constraints.and(
                        Constraints.equal(PortfolioHierarchyCompositionType.PARENT_PTF_ID, parentPtfId),
                        Constraints.equal(PortfolioHierarchyCompositionType.CHILD_PTF_ID, childPtfId),
                        Constraints.equal(PortfolioHierarchyCompositionType.BEGIN_DATE,beginDate)
                ))
                .select(PortfolioHierarchyCompositionType.DISCLOSURE_IN)
                .select(PortfolioHierarchyCompositionType.DISCLOSURE_OUT)
                .getQuery()
                        .executeAsMoList().getFirstOrNull();

        Integer reasonInId = null;
        Integer reasonOutId = null;

        if (portfolioHierarchyCompositionMoFromDb != null) {
            reasonInId = portfolioHierarchyCompositionMoFromDb.get(PortfolioHierarchyCompositionType.DISCLOSURE_IN);
            reasonOutId = portfolioHierarchyCompositionMoFromDb.get(PortfolioHierarchyCompositionType.DISCLOSURE_OUT);
        }

        // the composition only needs relinking when one of its disclosures does not exist yet
        final boolean update = reasonInId == null || reasonOutId == null;

        // Example: stored in=12 and out=null gives update=true. Disclosure 12 gets its text
        // refreshed, out gets a new id such as 40 (or stays null if both out texts are empty), and
        // the composition is then relinked to (12, 40).
        reasonInId = createOrUpdateDisclosure(currentDISLine, reasonIn, reasonInHtml, reasonInId, TDisclosureTypeType.MO_DEFAULT_REASON_IN, db);
        reasonOutId = createOrUpdateDisclosure(currentDISLine, reasonOut, reasonOutHtml, reasonOutId, TDisclosureTypeType.MO_DEFAULT_REASON_OUT, db);

        // updateDisclosure may already have built the batch; this covers the path where only
        // creations happened.
        if (batch == null) {
            batch = new Batch(db);
        }

        if (update) {
            batch.updateHierarchyCompo(reasonInId, reasonOutId, parentPtfId, childPtfId, beginDate);
        }
    }

    /**
     * After the flush the updaters are closed, so the field is cleared to make the next process
     * call build fresh ones.
     */
    @Override
    public void apply(FollowupHandler followupHandler, Db db) {
        if (batch == null) {
            return;
        }
        batch.applyAndClose();
        batch = null;
    }

    /**
     * Returns the existing id unchanged, or else the new id, or null when there was nothing to
     * create.
     */
    private Integer createOrUpdateDisclosure(final FormatedDataValueProvider currentDISLine, final String reason, final String reasonHtml, Integer reasonId,
                                             final MoTTypoType disclosureType, final Db db) {

        if (reasonId == null) {
            reasonId = createDisclosure(currentDISLine, reason, reasonHtml, disclosureType, db);
        } else {
            updateDisclosure(reasonId, reason, reasonHtml, db);
        }

        return reasonId;
    }

    /**
     * The language row is read first so that a null input can fall back to the stored value. An
     * empty string is not null, so it replaces the stored text.
     */
    private void updateDisclosure(final int reasonId, String reason, String reasonHtml, final Db db) {
        if (batch == null) {
            batch = new Batch(db);
        }

        // The filter is by disclosure id only, so this expects exactly one language row for the
        // disclosure.
        final ManagedObject disclosureLgMo = db.getQueryBuilder(DisclosureLgType.INSTANCE, Constraints.equal(DisclosureLgType.DISCLOSURE_ID, reasonId))
                .select(DisclosureLgType.DISCLOSURE).select(DisclosureLgType.HTML_DISCLOSURE).getQuery().executeAsUniqueMo(Query.MessageFunctor.DEFAULT);

        if (reason == null) {
            reason = disclosureLgMo.get(DisclosureLgType.DISCLOSURE);
        }

        if (reasonHtml == null) {
            reasonHtml = disclosureLgMo.get(DisclosureLgType.HTML_DISCLOSURE);
        }

        batch.updateDisclosure(reasonId, reason, reasonHtml);
    }

    private Integer createDisclosure(final FormatedDataValueProvider currentDISLine, final String reason, final String reasonHtml,
                                     final MoTTypoType reasonMo, final Db db) {

        // The id is drawn before the emptiness check below, so a skipped creation still advances
        // the provider.
        final NextIdProvider idProvider = getOrCreateNextIdProvider(db);
        final int id = idProvider.nextId();

        // With both texts empty, no disclosure is written and null is returned, which leaves that
        // side of the composition unlinked.
        if (StringUtils.isEmptyString(reason) && StringUtils.isEmptyString(reasonHtml)) {
            return null;
        }

        // May be null; getLanguage then falls back to the default code.
        final String languageIsoCode = (String) currentDISLine.getValue(lgIsoCode.getFormattedDataField());

        // The disclosure header row is inserted first, and the language row below reuses the same
        // id to refer to it.
        db.getCreateBuilder(DisclosureType.INSTANCE)
                .insert(DisclosureType.ID, id)
                .insert(DisclosureType.DISCLOSURE_TYPE_ID, reasonMo.getId())
                .insert(DisclosureType.CREATION_DATE, new Date())
                .insert(DisclosureType.MODIF_DATE, new Date())
                .insert(DisclosureType.TECH_USER, currentDISLine.getUserId())
                .insert(DisclosureType.TECH_USER_MODIF, currentDISLine.getUserId())
                .getCreator().create();

        final String language = getLanguage(db, languageIsoCode);

        db.getCreateBuilder(DisclosureLgType.INSTANCE)
                .insert(DisclosureLgType.DISCLOSURE_ID, id)
                .insert(DisclosureLgType.LANGUAGE_ISO_CODE, language)
                .insert(DisclosureLgType.DISCLOSURE, reason)
                .insert(DisclosureLgType.HTML_DISCLOSURE, reasonHtml)
                .insert(DisclosureLgType.CREATION_DATE, new Date())
                .insert(DisclosureLgType.MODIF_DATE, new Date())
                .insert(DisclosureLgType.TECH_USER, currentDISLine.getUserId())
                .insert(DisclosureLgType.TECH_USER_MODIF, currentDISLine.getUserId())
                .getCreator().create();

        return id;
    }

    private NextIdProvider getOrCreateNextIdProvider(Db db) {
        if (nextIdProvider == null) {
            nextIdProvider =  NextIdUtils.getNextIdProvider(1, DisclosureType.INSTANCE, db);
        }
        return nextIdProvider;
    }

    /**
     * Maps the line's ISO code to the language's EXT_CODE. When the code is null or the lookup
     * gives no row, it uses IsoCodeFunctor's value for a null argument instead.
     */
    private String getLanguage(final Db db, String languageIsoCode) {
        String language = null;
        if (languageIsoCode != null) {
            final ManagedObject languageMo = db.getQueryBuilder(TLanguageType.INSTANCE, Constraints.equal(TLanguageType.ID_ISO_CODE, languageIsoCode))
                    .selectAll().getQuery().executeAsUniqueMo(Query.MessageFunctor.DEFAULT);
            if (languageMo != null) {
                language = languageMo.get(TLanguageType.EXT_CODE);
            }
        }

        if (language == null) {
            language = IsoCodeFunctor.INSTANCE.getValue(null, db);
        }

        return language;
    }


    /**
     * Holds two prepared batch updaters. Their match values and new column values are bound
     * through mutable operands and accessors, so each queuing method must set all of them before
     * calling update.
     */
    private static class Batch {
        final BatchUpdater hierarchyCompoUpdater;
        private final UpdatableGenericAccessor<Integer>  reasonInAccessor =  new UpdatableGenericAccessor<>();
        private final UpdatableGenericAccessor<Integer>  reasonOutAccessor =  new UpdatableGenericAccessor<>();
        private final ValueOperand parentPtfIdOperand =  new ValueOperand(PortfolioHierarchyCompositionType.PARENT_PTF_ID);
        private final ValueOperand childPtfIdOperand =  new ValueOperand(PortfolioHierarchyCompositionType.CHILD_PTF_ID);
        private final ValueOperand beginDateOperand =  new ValueOperand(PortfolioHierarchyCompositionType.BEGIN_DATE);


        private final BatchUpdater disclosureLgUpdater;
        private final ValueOperand disclosureLgIdOperand =  new ValueOperand(DisclosureLgType.DISCLOSURE_ID);
        private final UpdatableGenericAccessor<String>  disclosureAccessor =  new UpdatableGenericAccessor<>();
        private final UpdatableGenericAccessor<String>  htmlDisclosureAccessor =  new UpdatableGenericAccessor<>();


        /**
         * The composition updater matches on parent, child and begin date and writes both
         * disclosure columns. The language updater matches rows by disclosure id alone.
         */
        private Batch(Db db) {
            hierarchyCompoUpdater =
                    db.getUpdateBuilder(PortfolioHierarchyCompositionType.INSTANCE,
                            Constraints.and(
                            Constraints.equal(parentPtfIdOperand),
                            Constraints.equal(childPtfIdOperand),
                            Constraints.equal(beginDateOperand)))
                    .updateWithAccessor(PortfolioHierarchyCompositionType.DISCLOSURE_IN, reasonInAccessor)
                    .updateWithAccessor(PortfolioHierarchyCompositionType.DISCLOSURE_OUT, reasonOutAccessor)
                    .getBatchUpdater();

            disclosureLgUpdater =
                    db.getUpdateBuilder(DisclosureLgType.INSTANCE, Constraints.equal(disclosureLgIdOperand))
                            .updateWithAccessor(DisclosureLgType.DISCLOSURE, disclosureAccessor)
                            .updateWithAccessor(DisclosureLgType.HTML_DISCLOSURE, htmlDisclosureAccessor)
                            .getBatchUpdater();
        }


        /**
         * Composition relinks are applied before the text updates. Both updaters are then closed,
         * which is why the owning field is cleared after this call.
         */
        private void applyAndClose() {
            hierarchyCompoUpdater.applyAll();
            hierarchyCompoUpdater.close();

            disclosureLgUpdater.applyAll();
            disclosureLgUpdater.close();
        }

        /**
         * When only one id is null, that null is still written to its column. For example, (12,
         * null) sets DISCLOSURE_IN to 12 and DISCLOSURE_OUT to null.
         */
        private void updateHierarchyCompo(Integer reasonIn, Integer reasonOut, Integer parentPtfId, Integer childPtfId, Date beginDate) {

            // Nothing to link when both sides were empty and none existed before.
            if (reasonIn == null && reasonOut == null) {
                return;
            }

            // The updater reads the operands and accessors when update is called, so they must all
            // hold this row's values first.
            parentPtfIdOperand.setValue(parentPtfId);
            childPtfIdOperand.setValue(childPtfId);
            beginDateOperand.setValue(beginDate);
            reasonInAccessor.setValue(reasonIn);
            reasonOutAccessor.setValue(reasonOut);

            hierarchyCompoUpdater.update();
        }

        /**
         * Both texts are always written, so callers pass the stored values for any side they do
         * not want changed.
         */
        private  void updateDisclosure(final int disclosureId, String reason, String reasonHtml) {
            disclosureLgIdOperand.setValue(disclosureId);
            disclosureAccessor.setValue(reason);
            htmlDisclosureAccessor.setValue(reasonHtml);
            disclosureLgUpdater.update();
        }

    }
}
