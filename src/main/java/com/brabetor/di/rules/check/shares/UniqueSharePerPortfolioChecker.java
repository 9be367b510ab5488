/*
 * Validates the Boolean share flags (default, GIPS, LOM) of one portfolio's scoped staged lines:
 * at most one share may carry each flag, and at least one share must be default. checkScopedLines
 * resolves the portfolio through PortfolioProvider, then ShareDataProvider loads stored
 * share-class flags and staged flags, both keyed by share code. It overlays staged values onto
 * stored ones according to each column's overwrite parameters, and the merged map is counted per
 * flag. Failures accumulate in errorMessages, which logErrorOrWarning forwards afterwards, so it
 * relies on checkScopedLines having run first for the same scope.
 */
package com.brabetor.di.rules.check.shares;

import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.QueryBuilder;
import com.brabetor.di.dictionaries.Dictionary;
import com.brabetor.di.engine.dis.FormatedDataValueProvider;
import com.brabetor.di.followup.FollowupHandler;
import com.brabetor.di.formats.ParametersProvider;
import com.brabetor.di.rules.RuleKey;
import com.brabetor.di.rules.RulesManager;
import com.brabetor.di.rules.check.generics.MultipleLinesConsistencyChecker;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.portfolio.PortfolioType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Only one share per portfolio can be default, GIPS or LOM, and a portfolio needs at least one default share.
 */
@SuppressWarnings("unchecked")
public class UniqueSharePerPortfolioChecker extends MultipleLinesConsistencyChecker {


    /**
     * Rebuilt on each checkScopedLines call and read later by logErrorOrWarning, so the two calls
     * share state on this instance.
     */
    private final List<Message> errorMessages = new ArrayList<>();
    private final ShareDataProvider shareDataProvider;
    private final PortfolioProvider portfolioProvider;

    /**
     * The casts assume PORTF_CODE and SHARE_CODE are string columns of the stream's type; any
     * other field type throws ClassCastException here.
     */
    UniqueSharePerPortfolioChecker(RuleKey ruleKey, Dictionary dictionary, Dictionary.Stream stream) {
        ObjectType formatedDataType = dictionary.getObjectType(stream.getName());
        final StringField portfolioCodeField = (StringField) formatedDataType.getFieldForColumn("PORTF_CODE");
        final StringField sourceTypeField = (StringField) formatedDataType.getFieldForColumn("SHARE_CODE");

        // Portfolio code is the only grouping field handed to init, and the share-code column
        // becomes the column that messages are attached to.
        final List<Field> groupingFields = new ArrayList<>();
        groupingFields.add(portfolioCodeField);
        init(ruleKey, sourceTypeField.getColumnName(), formatedDataType, groupingFields);
        this.shareDataProvider = new ShareDataProvider(formatedDataType, sourceTypeField, stream);
        this.portfolioProvider = new PortfolioProvider(formatedDataType, portfolioCodeField);
    }

    @Override
    protected boolean checkScopedLines(Constraint scopedLinesConstraint, FollowupHandler followupHandler, RulesManager.RulesContext rulesContext, Db db) {
        // Clearing first stops messages from a previous scope being reported again for this one.
        errorMessages.clear();
        portfolioProvider.refresh(scopedLinesConstraint, db);

        // Stored values come first because the merge below needs both maps; with no matching
        // portfolio this map is empty and only staged values count.
        final Map<String, ManagedObject> dbValuesByShare = shareDataProvider.loadValuesFromDb(db, portfolioProvider.portfolioId);
        final Map<String, ManagedObject> disValuesByShare = shareDataProvider.loadValuesFromDIS(db, scopedLinesConstraint);
        final Map<String, ManagedObject> mergedValuesByShare = shareDataProvider.mergeResults(rulesContext, disValuesByShare, dbValuesByShare);

        // checkResult uses &= so every flag is checked and every message is collected even after
        // an earlier flag fails; with no flag columns in the type the loop is empty and the result
        // is true.
        boolean checkResult = true;
        for (ShareBooleanField shareBooleanField : shareDataProvider.getShareBooleanFields()) {
            boolean checkField = true;
            // A flag is checked only when at least one staged line carries a value for it, so
            // stored data alone never produces an error.
            if (!allDISValuesAreNull(disValuesByShare, shareBooleanField.databaseField)) {
                // The at-least-one rule applies only to the default flag; GIPS and LOM may
                // legitimately be absent from every share.
                if (shareBooleanField.isDefaultField()) {
                    checkField = checkAtLeastOneTrueValue(mergedValuesByShare);
                }
                // &= still evaluates the call, so a portfolio with zero defaults can report only
                // the missing-default message while one with two defaults reports the too-many
                // message.
                checkField &= checkOnlyOneTrueValue(shareBooleanField.databaseField, mergedValuesByShare);
            }
            checkResult &= checkField;
        }
        return checkResult;
    }

    /**
     * Counts merged shares whose flag is exactly TRUE; null and FALSE both count as unset.
     * Example: staged share A default true plus stored share B default true gives a count of 2, so
     * an error is added and false returned.
     */
    private boolean checkOnlyOneTrueValue(BooleanField dbShareClassField, Map<String, ManagedObject> shareBooleanValuesByShare) {
        final long nbDefaultShares = shareBooleanValuesByShare
                .values()
                .stream()
                .filter(value -> {
                    final Boolean booleanValue = value
                            .get(ShareBooleanFieldValuesType
                                    .getCorrespondingField(dbShareClassField));
                    return booleanValue != null && booleanValue;
                })
                .count();

        if (nbDefaultShares > 1) {
            errorMessages.add(
                    Message.error("msg.portfolio.tooManySharesByField")
                            .set("PTF", portfolioProvider.portfolioName)
                            .set("FIELD", dbShareClassField.getName())
            );
            return false;
        }
        return true;
    }

    /**
     * Reads DEFAULT_SHARE directly instead of mapping a stored field, since only the default flag
     * has this rule.
     */
    private boolean checkAtLeastOneTrueValue(Map<String, ManagedObject> shareBooleanValuesByShare) {
        final long nbDefaultShares = shareBooleanValuesByShare
                .values()
                .stream()
                .filter(value -> {
                    final Boolean booleanValue = value.get(ShareBooleanFieldValuesType.DEFAULT_SHARE);
                    return booleanValue != null && booleanValue;
                })
                .count();

        // Zero happens both when every share is false or null and when the merged map is empty.
        if (nbDefaultShares == 0) {
            errorMessages.add(
                    Message.error("msg.portfolio.atLeastOneDefaultShare")
                            .set("PTF_NAME", portfolioProvider.portfolioName)
            );

            return false;
        }
        return true;
    }

    /**
     * The current line and stopOnError are not used; every collected message goes on the
     * share-code column.
     */
    @Override
    protected void logErrorOrWarning(FormatedDataValueProvider currentDISLine, boolean stopOnError, FollowupHandler followupHandler) {
        errorMessages.forEach(errorMessage -> followupHandler.addMessage(columnNameToCheck, errorMessage, null));
    }


    /**
     * Returns true for an empty map as well, so a scope with no staged lines skips all flag
     * checks.
     */
    private boolean allDISValuesAreNull(Map<String, ManagedObject> shareBooleanValuesByShare, BooleanField dbShareBooleanField) {
        return shareBooleanValuesByShare
                .values()
                .stream()
                .noneMatch(managedObject -> {
                    Field field = ShareBooleanFieldValuesType.getCorrespondingField(dbShareBooleanField);
                    return managedObject.get(field) != null;
                });
    }

    /**
     * Loads staged and stored flags into ShareBooleanFieldValuesType objects keyed by share code,
     * and merges them.
     */
    static class ShareDataProvider {
        private final ObjectType formatedDataType;
        private final StringField sourceTypeField;
        private final List<ShareBooleanField> shareBooleanFields = new ArrayList<>();

        ShareDataProvider(ObjectType formatedDataType, StringField sourceTypeField, Dictionary.Stream stream) {
            this.formatedDataType = formatedDataType;
            this.sourceTypeField = sourceTypeField;
            // A flag takes part in the check only when the stream's type declares its column, so
            // the three blocks below are independent.
            if (formatedDataType.hasField("DEFAULT_SHARE")) {
                shareBooleanFields.add(
                        new ShareBooleanField(
                                PortfolioShareClassType.IS_DEFAULT,
                                (BooleanField) formatedDataType.getField("DEFAULT_SHARE"),
                                stream
                        )
                );
            }
            if (formatedDataType.hasField("GIPS_SHARE")) {
                shareBooleanFields.add(
                        new ShareBooleanField(
                                PortfolioShareClassType.IS_GIPS,
                                (BooleanField) formatedDataType.getField("GIPS_SHARE"),
                                stream
                        )
                );
            }
            if (formatedDataType.hasField("LOM_SHARE")) {
                shareBooleanFields.add(
                        new ShareBooleanField(
                                PortfolioShareClassType.IS_LOM,
                                (BooleanField) formatedDataType.getField("LOM_SHARE"),
                                stream
                        )
                );
            }
        }

        @NotNull
        private Map<String, ManagedObject> mergeResults(RulesManager.RulesContext rulesContext, Map<String, ManagedObject> disShareBooleanValuesByShare, Map<String, ManagedObject> dbShareBooleanValuesByShare) {
            final Set<String> allKeys = new HashSet<>();
            allKeys.addAll(disShareBooleanValuesByShare.keySet());
            allKeys.addAll(dbShareBooleanValuesByShare.keySet());

            final Map<String, ManagedObject> mergeResult = new HashMap<>();
            allKeys.forEach(shareCode -> {
                if (disShareBooleanValuesByShare.containsKey(shareCode)) {
                    final ManagedObject disShareBooleanValue = disShareBooleanValuesByShare.get(shareCode);
                    final ManagedObject dbShareBooleanValue = dbShareBooleanValuesByShare.get(shareCode);
                    final ManagedObject mergedMo;
                    if (dbShareBooleanValue != null) {
                        final ManagedObjectBuilder builder = dbShareBooleanValue.cloneBuilder();
                        final ParametersProvider parametersProvider = rulesContext.getParametersProvider();
                        // Each flag is decided separately with the overwrite parameters of its own
                        // stream column.
                        shareBooleanFields
                                .forEach(shareBooleanField -> {
                                    ParametersProvider.FieldFormatParameters parameters = parametersProvider.getParameters(shareBooleanField.streamField);
                                    BooleanField field = ShareBooleanFieldValuesType
                                            .getCorrespondingField(shareBooleanField.databaseField);
                                    // The stored side counts as null when its flag is null.
                                    final ManagedObject dbFlagHolder = dbShareBooleanValue.get(field) != null ? dbShareBooleanValue : null;
                                    if (shouldUpdateWithDisValue(dbFlagHolder, disShareBooleanValue, parameters)) {
                                        Boolean value = disShareBooleanValue.get(field);
                                        // Even when overwriting is allowed, a null staged value
                                        // leaves the stored flag in place.
                                        if (value != null) {
                                            builder.set(field, value);
                                        }
                                    }
                                });
                        mergedMo = builder.getMo();
                    } else {
                        mergedMo = disShareBooleanValue;
                    }
                    mergeResult.put(shareCode, mergedMo);
                } else {
                    mergeResult.put(shareCode, dbShareBooleanValuesByShare.get(shareCode));
                }
            });
            return mergeResult;
        }

        /**
         * Queries the scoped staged lines for the share code plus each flag column present in the
         * stream.
         */
        private HashMap<String, ManagedObject> loadValuesFromDIS(Db db, Constraint scopedLinesConstraint) {
            final QueryBuilder diQueryBuilder = db
                    .getQueryBuilder(formatedDataType, scopedLinesConstraint)
                    .select(sourceTypeField);

            shareBooleanFields.forEach(shareBooleanField -> diQueryBuilder.select(shareBooleanField.diStreamField));
            final MoList disShareMos = diQueryBuilder.getQuery().executeAsMoList();

            final HashMap<String, ManagedObject> shareBooleanValuesByShare = new HashMap<>();
            // Two staged lines with the same share code collapse to one entry; the later line in
            // query order wins.
            disShareMos.forEach(diShareMo -> {
                final String shareCode = diShareMo.get(sourceTypeField);
                final ManagedObjectBuilder builder = ManagedObjectBuilder.initWithDefaultValues(ShareBooleanFieldValuesType.INSTANCE);
                // Every flag field is set, so a staged null is stored as null and read by
                // allDISValuesAreNull as absent.
                shareBooleanFields.forEach(shareBooleanField -> {
                    builder.set(
                            ShareBooleanFieldValuesType.getCorrespondingField(shareBooleanField.databaseField),
                            diShareMo.get(shareBooleanField.diStreamField)
                    );
                });
                shareBooleanValuesByShare.put(shareCode, builder.getMo());
            });
            return shareBooleanValuesByShare;
        }

        /**
         * Null parameters always allow the update; otherwise never-overwrite blocks it, and
         * overwrite-if-old-value-is-null allows it only when the stored flag was null. The two
         * do-not-overwrite-with-null conditions test the whole staged object, not the individual
         * flag.
         */
        private boolean shouldUpdateWithDisValue(ManagedObject dbShareBooleanValue, ManagedObject disShareBooleanValue, ParametersProvider.FieldFormatParameters fieldFormatParameters) {
            return fieldFormatParameters == null
                    || !fieldFormatParameters.isNeverOverwriteMode()
                    && (!fieldFormatParameters.isDoNotOverwriteWithNullValuesMode() || disShareBooleanValue != null)
                    && (!fieldFormatParameters.isDoNotOverwriteWithNullValuesOrManualChangesMode() || disShareBooleanValue != null)
                    && (!fieldFormatParameters.isOverwriteIfOldValueIsNull() || dbShareBooleanValue == null);
        }

        /**
         * A null id means no stored portfolio matched the code, so there is nothing stored to
         * merge.
         */
        private HashMap<String, ManagedObject> loadValuesFromDb(Db db, Integer portfolioId) {
            final HashMap<String, ManagedObject> valuesByShare = new HashMap<>();
            if (portfolioId != null) {
                final MoList dbShareMos = getSharesFromDb(db, portfolioId);
                dbShareMos.forEach(dbShareMo -> {
                    final String shareCode = dbShareMo.get(PortfolioShareClassType.PSH_CODE);
                    valuesByShare.put(shareCode, buildShareValuesMo(dbShareMo));
                });
            }
            return valuesByShare;
        }

        /**
         * Selects only the flag columns that also exist in the stream, matching the fields
         * buildShareValuesMo copies.
         */
        private MoList getSharesFromDb(Db db, Integer portfolioId) {
            final QueryBuilder dbQueryBuilder = db
                    .getQueryBuilder(PortfolioShareClassType.INSTANCE, Constraints.equal(PortfolioShareClassType.PORTF_ID, portfolioId))
                    .select(PortfolioShareClassType.PSH_CODE)
                    .select(PortfolioShareClassType.NAME);
            shareBooleanFields.forEach(fieldCheckParam -> dbQueryBuilder.select(fieldCheckParam.databaseField));
            return dbQueryBuilder.getQuery().executeAsMoList();
        }

        /**
         * Copies each stored flag onto the common field type so stored and staged objects can be
         * compared field by field.
         */
        private ManagedObject buildShareValuesMo(ManagedObject dbShareMo) {
            final ManagedObjectBuilder builder = ManagedObjectBuilder.init(ShareBooleanFieldValuesType.INSTANCE);
            shareBooleanFields.forEach(shareBooleanField -> {
                builder.set(ShareBooleanFieldValuesType.getCorrespondingField(shareBooleanField.databaseField), dbShareMo.get(shareBooleanField.databaseField));
            });
            return builder.getMo();
        }

        List<ShareBooleanField> getShareBooleanFields() {
            return shareBooleanFields;
        }
    }

    /**
     * Pairs a stored share-class flag with its staged column and the stream field whose format
     * parameters control overwriting.
     */
    static class ShareBooleanField {
        private final BooleanField databaseField;
        private final BooleanField diStreamField;
        private final Dictionary.StreamField streamField;

        ShareBooleanField(BooleanField databaseField, BooleanField disField, Dictionary.Stream stream) {
            this.databaseField = databaseField;
            this.diStreamField = disField;
            // The stream field is looked up by the staged column's name, so the staged field must
            // be one of the stream's fields.
            this.streamField = stream.getField(disField.getColumnName());
        }

        /**
         * Compares column names rather than field identity to recognise the default flag.
         */
        private boolean isDefaultField() {
            return this.databaseField.getColumnName().equals(PortfolioShareClassType.IS_DEFAULT.getColumnName());
        }
    }

    /**
     * An in-memory type marked not-in-database whose three nullable flags hold both stored and
     * staged values under shared fields.
     */
    static class ShareBooleanFieldValuesType {
        private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("shareBooleanFieldValues").setNotInDatabase();

        static public final ObjectType INSTANCE = builder.getObjectType();

        static public final BooleanField DEFAULT_SHARE = FieldFactory.init(builder, "isDefault", "DEFAULT_SHARE").setNullAllowed(true).asBoolean();
        static public final BooleanField GIPS_SHARE = FieldFactory.init(builder, "isGips", "GIPS_SHARE").setNullAllowed(true).asBoolean();
        static public final BooleanField LOM_SHARE = FieldFactory.init(builder, "isLom", "LOM_SHARE").setNullAllowed(true).asBoolean();

        /**
         * Maps a stored share-class field to this type's field of the same name, so the stored
         * field names must match the names declared below.
         */
        static BooleanField getCorrespondingField(BooleanField dbShareBooleanField) {
            return (BooleanField) INSTANCE.getField(dbShareBooleanField.getName());
        }
    }


    /**
     * Resolves the portfolio id and display name for the current scope; its fields are overwritten
     * by each refresh.
     */
    static class PortfolioProvider {
        private final ObjectType formatedDataType;
        private final StringField portfolioCodeField;
        private Integer portfolioId;
        private String portfolioCode;
        private String portfolioName;

        PortfolioProvider(ObjectType formatedDataType, StringField portfolioCodeField) {
            this.formatedDataType = formatedDataType;
            this.portfolioCodeField = portfolioCodeField;
        }

        /**
         * Only the first scoped line's code is read, so all scoped lines are treated as one
         * portfolio.
         */
        void refresh(Constraint scopedLinesConstraint, Db db) {
            // Reset first so a code with no stored portfolio leaves the id null and
            // loadValuesFromDb returns an empty map.
            this.portfolioId = null;
            final ManagedObject firstDisShareMo = db
                    .getQueryBuilder(formatedDataType, scopedLinesConstraint)
                    .select(portfolioCodeField)
                    .getQuery().executeAsMoList().getFirstOrNull();

            if (firstDisShareMo != null) {
                this.portfolioCode = firstDisShareMo.get(portfolioCodeField);
                // The code stands in as the display name until a stored portfolio supplies a real
                // name.
                this.portfolioName = portfolioCode;
                if (this.portfolioCode != null) {
                    MoList portfolios = db
                            .getQueryBuilder(PortfolioType.INSTANCE, Constraints.equal(PortfolioType.CODE, this.portfolioCode))
                            .select(PortfolioType.ID)
                            .select(PortfolioType.NAME)
                            .getQuery().executeAsMoList();

                    // When several portfolios share the code, only the first returned row supplies
                    // the id and name.
                    if (portfolios.isNotEmpty()) {
                        final ManagedObject portfolioMo = portfolios.getFirst();
                        portfolioId = portfolioMo.get(PortfolioType.ID);
                        portfolioName = portfolioMo.get(PortfolioType.NAME);
                    }
                }
            }
        }
    }

}
