/*
 * Records, for portfolio or portfolio-typology loads, the earlier value of each tracked
 * characteristic that a load changes, as rows of the historic characteristic table ending at the
 * line's effective date. run reads the effective date from the current input line, lazily builds
 * one Batch holding reusable query, insert and delete statements, and hands it the updated object,
 * its previous state and the changed fields. Batch.process either stores the previous value or
 * replaces later-ending history rows with one row ending at the effective date. The on-commit
 * functor closes the Batch statements and drops the Batch, so the first qualifying line after a
 * commit builds a fresh one.
 */
package com.brabetor.di.rules.load;

import com.brabetor.core.exception.MessageException;
import com.brabetor.core.message.Message;
import com.brabetor.core.message.MessageParamStringifier;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.FieldVisitor;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.FloatField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.LongField;
import com.brabetor.core.metamodel.fields.LongLinkField;
import com.brabetor.core.metamodel.fields.ShortField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.accessors.UpdatableGenericAccessor;
import com.brabetor.core.mo.comparators.MoFieldComparator;
import com.brabetor.core.mo.utils.filter.GreaterThanFilter;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.Query;
import com.brabetor.core.sql.select.ValueOperand;
import com.brabetor.core.sql.update.Creator;
import com.brabetor.core.sql.update.Deleter;
import com.brabetor.core.util.StringUtils;
import com.brabetor.core.util.Utils;
import com.brabetor.di.dictionaries.Dictionary;
import com.brabetor.di.engine.dis.FormatedDataValueProvider;
import com.brabetor.di.followup.FollowupHandler;
import com.brabetor.di.rules.Rule;
import com.brabetor.di.rules.RuleKey;
import com.brabetor.di.rules.RulesManager;
import com.brabetor.di.rules.RulesRepository;
import com.brabetor.metamodel.gips.GipsHistoricCharacType;
import com.brabetor.metamodel.gips.GipsHistoricalDefinition;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.portfolio.PortfolioTypogenType;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeType;
import com.brabetor.metamodel.typology.internaltypology.TGipsHistoricCharacTypeType;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.Set;

public class PortfolioVersionningFunctor implements LoadFunctor.LoadFunctorWithUpdatedFieldsAndPreviousMo {

    // Resolves the versioned entity id and typology type from the loaded object
    private static interface EntityIdProvider {
        Integer getEntityId(ManagedObject mo);
        Integer getTypoGenTypeId(ManagedObject mo);

        /**
         * Used when the stream's main type is the portfolio itself: the id comes from the
         * portfolio object and the typology type is always the undefined one, so every history row
         * for a plain portfolio load carries that same typology id.
         */
        EntityIdProvider PORTFOLIO = new EntityIdProvider() {
            @Override
            public Integer getEntityId(ManagedObject mo) {
                return mo.get(PortfolioType.ID);
            }

            @Override
            public Integer getTypoGenTypeId(ManagedObject mo) {
                return TTypogenTypeType.UNDEFINED.getId();
            }
        };

        /**
         * Used for any other main type: the loaded row links a portfolio to a typology type, so
         * both the portfolio id and the typology type come from that row, and history is kept
         * apart per typology type.
         */
        EntityIdProvider PORTFOLIO_UNLIMITED = new EntityIdProvider() {
            @Override
            public Integer getEntityId(ManagedObject mo) {
                return mo.get(PortfolioTypogenType.PORTF_ID);
            }

            @Override
            public Integer getTypoGenTypeId(ManagedObject mo) {
                return mo.get(PortfolioTypogenType.TYPOGEN_TYPE_ID);
            }
        };
    }

    /**
     * Formatted-data field of the input line that holds the effective date; it is read again on
     * each run.
     */
    private final Field effectiveDateField;
    /**
     * Created on the first run that has a non-null effective date and cleared on commit; lines in
     * between share it, so its statements are prepared once per commit cycle.
     */
    private Batch batch = null;
    private final EntityIdProvider entityIdProvider;

    public PortfolioVersionningFunctor(Rule.RuleParameter[] parameters, Dictionary.Stream stream, RuleKey ruleKey) {
        // The rule must name a stream field through its EffectiveDate parameter; an empty or
        // missing value fails construction with an invalid-parameter message naming the rule and
        // the table.
        String effectiveDateField = RulesRepository.getParamValue("EffectiveDate", parameters);
        if (StringUtils.isEmptyString(effectiveDateField)) {
            throw new MessageException(Message.error("msg.di.invalidRuleParam")
                    .set("PARAM_NAME", "EffectiveDate")
                    .set("PARAM_VALUE", effectiveDateField)
                    .set("RULE_NAME", ruleKey.getRuleName())
                    .set("TABLE", stream.getMainDrimType().getTableName()));
        }

        // The parameter is a stream field name; on each input line the date is read from that
        // field's formatted-data counterpart.
        Dictionary.StreamField field = stream.getField(effectiveDateField);
        this.effectiveDateField = field.getFormattedDataField();
        // Only an exact match on the portfolio type selects PORTFOLIO; every other main type is
        // handled as a portfolio-typology link.
        entityIdProvider = (stream.getMainDrimType().equals(PortfolioType.INSTANCE) ? EntityIdProvider.PORTFOLIO : EntityIdProvider.PORTFOLIO_UNLIMITED);
    }

    @Override
    public void run(ManagedObject updatedPtfMo, ManagedObject previousMo, Set<Field> updatedFields, RulesManager.RulesContext rulesContext) {
        Db db = rulesContext.getDb();
        final FormatedDataValueProvider currentDISLine = rulesContext.getCurrentDISLine();
        final Date effectiveDate = (Date) currentDISLine.getValue(effectiveDateField);
        // Lines without an effective date write no history and do not create the Batch.
        if (effectiveDate != null) {
            // The Batch keeps the db, context and user of the first qualifying line; later lines
            // up to the commit reuse them, so the creation user and the disclosure text stay those
            // of that first line.
            if (batch == null) {
                batch = new Batch(db, currentDISLine.getUserId(), entityIdProvider, rulesContext);
            }
            batch.process(updatedPtfMo, previousMo, updatedFields, effectiveDate);
        }
    }

    @Override
    public RulesManager.OnCommitFunctor getOnCommitFunctor() {
        return new RulesManager.OnCommitFunctor() {
            @Override
            public void run(FollowupHandler followupHandler) {
                // Closing releases the statements that do not close themselves; resetting to null
                // makes the next run rebuild them against the current context.
                if (batch != null) {
                    batch.close();
                    batch = null;
                }
            }
        };
    }

    private static class Batch {
        /**
         * Operands bound into the prepared query and the deleter; setting their values before an
         * execute or a delete chooses the rows. portfolioOperand is shared by both, so the deleter
         * targets the entity last set in process.
         */
        private final ValueOperand portfolioOperand;
        private final ValueOperand endDateOperand;
        private final ValueOperand characIdOperand;
        private final ValueOperand typogenIdOperand;
        /**
         * Accessors that deltaCreator reads at each create call; callers set every one of them
         * before creating a row.
         */
        private final UpdatableGenericAccessor<Integer> portfolioIdAccessor;
        private final UpdatableGenericAccessor<Date> dateAccessor;
        private final UpdatableGenericAccessor<Integer> characIdAccessor;
        private final UpdatableGenericAccessor<Integer> typoGenTypeAccessor;
        private final UpdatableGenericAccessor<Date> dateValueAccessor;
        private final UpdatableGenericAccessor<Integer> intValueAccessor;
        private final UpdatableGenericAccessor<Double> doubleValueAccessor;
        private final UpdatableGenericAccessor<String> stringValueAccessor;
        private final Query deltaQuery;
        private final Creator deltaCreator;
        private final Deleter deleter;
        private final EntityIdProvider entityIdProvider;
        private final RulesManager.RulesContext rulesContext;

        private Batch(Db db, Integer userId, EntityIdProvider entityIdProvider, RulesManager.RulesContext rulesContext) {
            this.entityIdProvider = entityIdProvider;
            this.rulesContext = rulesContext;

            portfolioOperand = new ValueOperand(GipsHistoricCharacType.ENTITY_ID);
            endDateOperand = new ValueOperand(GipsHistoricCharacType.END_DATE);
            characIdOperand = new ValueOperand(GipsHistoricCharacType.CHARAC_ID);
            typogenIdOperand = new ValueOperand(GipsHistoricCharacType.TYPOGEN_TYPE_ID);

            // Selects every history row of entity type portfolio for the entity id bound in
            // portfolioOperand, across all characteristics and typology types.
            deltaQuery = db.getQueryBuilder(GipsHistoricCharacType.INSTANCE,
                    Constraints.and(
                            Constraints.equal(GipsHistoricCharacType.ENTITY_TYPE_ID, TEntityTypeType.PORTFOLIO),
                            Constraints.equal(portfolioOperand)
                    ))
                    .selectAll().getNotAutoClosedQuery();

            portfolioIdAccessor = new UpdatableGenericAccessor<>();
            dateAccessor = new UpdatableGenericAccessor<>();
            characIdAccessor = new UpdatableGenericAccessor<>();
            typoGenTypeAccessor = new UpdatableGenericAccessor<>();
            dateValueAccessor = new UpdatableGenericAccessor<>();
            intValueAccessor = new UpdatableGenericAccessor<>();
            doubleValueAccessor = new UpdatableGenericAccessor<>();
            stringValueAccessor = new UpdatableGenericAccessor<>();
            // The creation date is evaluated once here, so every row inserted by this Batch
            // carries the time the Batch was built. The disclosure text is likewise formatted
            // once, with that user's name.
            deltaCreator = db.getCreateBuilder(GipsHistoricCharacType.INSTANCE)
                    .insert(GipsHistoricCharacType.ENTITY_TYPE_ID, TEntityTypeType.PORTFOLIO)
                    .insertWithAccessor(GipsHistoricCharacType.ENTITY_ID, portfolioIdAccessor)
                    .insertWithAccessor(GipsHistoricCharacType.END_DATE, dateAccessor)
                    .insertWithAccessor(GipsHistoricCharacType.CHARAC_ID, characIdAccessor)
                    .insertWithAccessor(GipsHistoricCharacType.TYPOGEN_TYPE_ID, typoGenTypeAccessor)
                    .insert(GipsHistoricCharacType.CREATION_DATE, new Date())
                    .insert(GipsHistoricCharacType.CREATION_USER_ID, userId)
                    .insertWithAccessor(GipsHistoricCharacType.DATE_VALUE, dateValueAccessor)
                    .insertWithAccessor(GipsHistoricCharacType.INT_VALUE, intValueAccessor)
                    .insertWithAccessor(GipsHistoricCharacType.DOUBLE_VALUE, doubleValueAccessor)
                    .insertWithAccessor(GipsHistoricCharacType.STRING_VALUE, stringValueAccessor)
                    .insert(GipsHistoricCharacType.DISCLOSURE, getDisclosureMsg(db, userId).format(MessageParamStringifier.NULL))
                    .getNotAutoClosedCreator();

            // Deletes the rows that match entity, end date, characteristic and typology type,
            // using the operand values set just before each delete.
            deleter = db.getDeleteBuilder(GipsHistoricCharacType.INSTANCE,
                    Constraints.and(
                        Constraints.equal(GipsHistoricCharacType.ENTITY_TYPE_ID, TEntityTypeType.PORTFOLIO),
                        Constraints.equal(GipsHistoricCharacType.ENTITY_ID, portfolioOperand),
                        Constraints.equal(GipsHistoricCharacType.END_DATE, endDateOperand),
                        Constraints.equal(GipsHistoricCharacType.CHARAC_ID, characIdOperand),
                        Constraints.equal(GipsHistoricCharacType.TYPOGEN_TYPE_ID, typogenIdOperand)
                    ))
                    .getNotAutoCloseDeleter();
        }

        private Message getDisclosureMsg(Db db, Integer userId) {
            // Reads the loading user's name as a unique object to fill the disclosure message.
            ManagedObject userMo = db.getQueryBuilder(TechUserType.INSTANCE, Constraints.equal(TechUserType.ID, userId))
                    .select(TechUserType.NAME)
                    .getQuery().executeAsUniqueMo(Query.MessageFunctor.DEFAULT);
            return Message.info("msg.di.fillDisclosure")
                    .set("USER", (Serializable)userMo.get(TechUserType.NAME));
        }

        /**
         * For each updated field that has a historical characteristic definition, looks at this
         * entity's existing history rows for that characteristic and typology type that end after
         * the effective date. With none, a changed value is stored from the previous state. With
         * some, all of them are deleted and replaced by one row ending at the effective date.
         * Fields without a definition are ignored.
         */
        private void process(ManagedObject updatedPtfMo, ManagedObject previousMo, Set<Field> updatedFields, Date effectiveDate) {
            final Integer entityId = entityIdProvider.getEntityId(updatedPtfMo);
            final Integer typogenTypeId = entityIdProvider.getTypoGenTypeId(updatedPtfMo);

            portfolioOperand.setValue(entityId);
            // Loaded once per call, before any delete or insert, so rows written for one field do
            // not appear in this list while the remaining fields are handled.
            List<ManagedObject> deltaMos = deltaQuery.executeAsMoList();
            for (Field field : updatedFields) {
                ManagedObject characMo = GipsHistoricalDefinition.findHistoricalCharacMo(field);
                if (characMo != null) {
                    Integer characId = characMo.get(TGipsHistoricCharacTypeType.ID);
                    List<ManagedObject> matchingDeltaMos = MoUtils.filter(deltaMos, GipsHistoricCharacType.CHARAC_ID, characId);
                    matchingDeltaMos = MoUtils.filter(matchingDeltaMos, GipsHistoricCharacType.TYPOGEN_TYPE_ID, typogenTypeId);
                    matchingDeltaMos = MoUtils.filter(matchingDeltaMos, new GreaterThanFilter(GipsHistoricCharacType.END_DATE, effectiveDate));
                    // No later history exists, so the previous value was current up to the
                    // effective date; it is recorded only when the load actually changed it.
                    // Example: previous value 5 and updated value 7 give a row ending at the
                    // effective date with value 5; 7 to 7 writes nothing.
                    if (matchingDeltaMos.isEmpty()) {
                        if (!Utils.equals(updatedPtfMo.get(field), previousMo.get(field))) {
                            createNewDeltaFromLatestVersion(entityId, typogenTypeId, field, characId, effectiveDate, previousMo);
                        }
                    } else {
                        // Deltas ending after the effective date are replaced by a single one ending at it
                        matchingDeltaMos.sort(new MoFieldComparator(GipsHistoricCharacType.END_DATE));
                        // The first row after sorting by end date supplies the value carried into
                        // the replacement row.
                        ManagedObject oldestMatchingDelta = matchingDeltaMos.get(0);
                        for (ManagedObject matchingDeltaMo : matchingDeltaMos) {
                            // portfolioOperand still holds entityId from the query above, so each
                            // delete removes just the one row described by these operands.
                            endDateOperand.setValue(matchingDeltaMo.get(GipsHistoricCharacType.END_DATE));
                            characIdOperand.setValue(matchingDeltaMo.get(GipsHistoricCharacType.CHARAC_ID));
                            typogenIdOperand.setValue(matchingDeltaMo.get(GipsHistoricCharacType.TYPOGEN_TYPE_ID));
                            deleter.delete();
                        }
                        // Example: rows ending on day 20 (value A) and day 30 (value B), with
                        // effective day 15, are both deleted. If the sort puts day 20 first, one
                        // row ending on day 15 with value A is written, unless A equals the newly
                        // loaded value.
                        createNewDeltaFromExistingOne(entityId, field, effectiveDate, updatedPtfMo, oldestMatchingDelta);
                    }
                }
            }
        }

        /**
         * Copies the value of the first matching history row, from the column that fits the field
         * type, into the matching accessor. It clears toBeCreated when that value equals the newly
         * loaded one, since a row ending at the effective date would then record no change.
         * Integer and link fields share the integer column. Boolean, short, float, long and
         * long-link fields set nothing, which leaves all value columns null and toBeCreated true.
         */
        private class DeltaVisitor implements FieldVisitor {
            private final Object latestPtfValue;
            private final ManagedObject oldestMatchingDelta;
            private boolean toBeCreated = true;

            private DeltaVisitor(Object latestPtfValue, ManagedObject oldestMatchingDelta) {
                this.latestPtfValue = latestPtfValue;
                this.oldestMatchingDelta = oldestMatchingDelta;
            }

            @Override
            public void visitDate(DateField field) {
                Date value = oldestMatchingDelta.get(GipsHistoricCharacType.DATE_VALUE);
                dateValueAccessor.setValue(value);
                toBeCreated = !Utils.equals(latestPtfValue, value);
            }

            @Override
            public void visitBoolean(BooleanField field) {
            }

            @Override
            public void visitLong(LongField field) {
            }

            @Override
            public void visitLongLink(LongLinkField field) {
            }

            @Override
            public void visitInteger(IntegerField field) {
                Integer value = oldestMatchingDelta.get(GipsHistoricCharacType.INT_VALUE);
                intValueAccessor.setValue(value);
                toBeCreated = !Utils.equals(latestPtfValue, value);
            }

            @Override
            public void visitShort(ShortField field) {
            }

            @Override
            public void visitString(StringField field) {
                String value = oldestMatchingDelta.get(GipsHistoricCharacType.STRING_VALUE);
                stringValueAccessor.setValue(value);
                toBeCreated = !Utils.equals(latestPtfValue, value);
            }

            @Override
            public void visitFloat(FloatField field) {
            }

            @Override
            public void visitDouble(DoubleField field) {
                Double value = oldestMatchingDelta.get(GipsHistoricCharacType.DOUBLE_VALUE);
                doubleValueAccessor.setValue(value);
                toBeCreated = !Utils.equals(latestPtfValue, value);
            }

            @Override
            public void visitLink(LinkField field) {
                Integer value = oldestMatchingDelta.get(GipsHistoricCharacType.INT_VALUE);
                intValueAccessor.setValue(value);
                toBeCreated = !Utils.equals(latestPtfValue, value);
            }
        }

        /**
         * Identity columns come from the entity and the first matching row, and the end date from
         * the effective date. The four value accessors are cleared first, so only the column the
         * visitor picks carries a value and nothing is left over from the previous row written by
         * this Batch.
         */
        private void createNewDeltaFromExistingOne(Integer entityId, Field field, Date effectiveDate, ManagedObject updatedPtfMo, ManagedObject oldestMatchingDelta) {
            Object latestPtfValue = updatedPtfMo.get(field);

            portfolioIdAccessor.setValue(entityId);
            dateAccessor.setValue(effectiveDate);
            characIdAccessor.setValue(oldestMatchingDelta.get(GipsHistoricCharacType.CHARAC_ID));
            typoGenTypeAccessor.setValue(oldestMatchingDelta.get(GipsHistoricCharacType.TYPOGEN_TYPE_ID));
            dateValueAccessor.setValue(null);
            intValueAccessor.setValue(null);
            doubleValueAccessor.setValue(null);
            stringValueAccessor.setValue(null);
            DeltaVisitor deltaVisitor = new DeltaVisitor(latestPtfValue, oldestMatchingDelta);
            field.safeVisitField(deltaVisitor);
            // The followup handler is told of each inserted row; skipped rows are not reported.
            if (deltaVisitor.toBeCreated) {
                deltaCreator.create();
                rulesContext.getFollowupHandler().entryCreated(GipsHistoricCharacType.INSTANCE);
            }
        }

        /**
         * Always writes a row ending at the effective date, with the characteristic and typology
         * type given by process and the field's value taken from the previous state; process has
         * already checked that the value changed.
         */
        private void createNewDeltaFromLatestVersion(Integer entityId, Integer typogenTypeId, Field field, Integer characId, Date effectiveDate, final ManagedObject previousPtfMo) {
            portfolioIdAccessor.setValue(entityId);
            dateAccessor.setValue(effectiveDate);
            characIdAccessor.setValue(characId);
            typoGenTypeAccessor.setValue(typogenTypeId);
            // Cleared so that a value set for an earlier row does not carry over to a field type
            // that sets nothing.
            dateValueAccessor.setValue(null);
            intValueAccessor.setValue(null);
            doubleValueAccessor.setValue(null);
            stringValueAccessor.setValue(null);
            // Uses the same column mapping as DeltaVisitor: date, integer and link, double,
            // string; other types leave every value column null.
            field.safeVisitField(new FieldVisitor() {
                @Override
                public void visitDate(DateField field) {
                    dateValueAccessor.setValue(previousPtfMo.get(field));
                }

                @Override
                public void visitBoolean(BooleanField field) {
                }

                @Override
                public void visitInteger(IntegerField field) {
                    intValueAccessor.setValue(previousPtfMo.get(field));
                }

                @Override
                public void visitShort(ShortField field) {
                }

                @Override
                public void visitString(StringField field) {
                    stringValueAccessor.setValue(previousPtfMo.get(field));
                }

                @Override
                public void visitFloat(FloatField field) {
                }

                @Override
                public void visitDouble(DoubleField field) {
                    doubleValueAccessor.setValue(previousPtfMo.get(field));
                }

                @Override
                public void visitLink(LinkField field) {
                    intValueAccessor.setValue(previousPtfMo.get(field));
                }

                @Override
                public void visitLong(LongField field) {
                }

                @Override
                public void visitLongLink(LongLinkField field) {
                }
            });
            deltaCreator.create();
            rulesContext.getFollowupHandler().entryCreated(GipsHistoricCharacType.INSTANCE);
        }

        /**
         * Called only from the on-commit functor; the Batch is dropped right after and must not be
         * used again.
         */
        void close() {
            deltaQuery.close();
            deltaCreator.close();
            deleter.close();
        }
    }


}
