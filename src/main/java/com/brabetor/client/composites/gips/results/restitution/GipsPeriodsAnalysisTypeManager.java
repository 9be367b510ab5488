/*
 * Builds a runtime object type for tabular GIPS results and fills it with one row per composite
 * and portfolio pair. createObjectType must run first. It stores the data provider and the mode,
 * and it builds fixed columns plus one value column per period id (one-date mode) or per date
 * (otherwise). getResultMos then groups input result objects by composite id and portfolio id into
 * ManagedObjectBuilders. It writes each provider value into the column matched by the result's
 * frequency id or theoretical end date, and it merges a loaded state across each group. Both calls
 * share the field maps, the builder map and the mode flag, so a later createObjectType changes how
 * later results are placed.
 */
package com.brabetor.client.composites.gips.results.restitution;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.components.composite.CompositeCodeNameStringifier;
import com.brabetor.core.metamodel.DataTypeVisitor;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.DoubleFormat;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.datatypes.BlobType;
import com.brabetor.core.metamodel.datatypes.BooleanType;
import com.brabetor.core.metamodel.datatypes.DateType;
import com.brabetor.core.metamodel.datatypes.DoubleType;
import com.brabetor.core.metamodel.datatypes.FloatType;
import com.brabetor.core.metamodel.datatypes.IntegerType;
import com.brabetor.core.metamodel.datatypes.LinkType;
import com.brabetor.core.metamodel.datatypes.LongLinkType;
import com.brabetor.core.metamodel.datatypes.LongType;
import com.brabetor.core.metamodel.datatypes.ShortType;
import com.brabetor.core.metamodel.datatypes.StringType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.LongField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.stringifier.MoLinkStringifier;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.util.KeyPair;
import com.brabetor.core.util.Utils;
import com.brabetor.metamodel.gips.CompositeReturnSettingType;
import com.brabetor.metamodel.gips.GipsCompositeResultType;
import com.brabetor.metamodel.gips.GipsCompositeType;
import com.brabetor.metamodel.gips.TConfigReferenceTypeType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.resources.IconsResource;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;

import javax.swing.ImageIcon;

public class GipsPeriodsAnalysisTypeManager {

    private ObjectType objectType;
    private LongField keyField;
    private LinkField compositeField;
    private LinkField portfolioField;
    private IntegerField loadedField;
    private LinkField currencyField;
    private LinkField referenceSlotField;
    private LinkField returnSettingField;

    /**
     * Only one of these two maps is filled by a createObjectType call, chosen by atOneDate. A
     * value can be null when the provider's data type produced no column.
     */
    private final Map<Integer, Field> fieldByPeriodId = new HashMap<>();
    private final Map<Date, Field> fieldByDate = new HashMap<>();
    /**
     * Holds one row builder per distinct (composite id, portfolio id) pair. It is cleared at the
     * start of every getResultMos call, so rows never carry over between calls.
     */
    private final Map<KeyPair<Integer, Integer>, ManagedObjectBuilder> resultMoBuilderByCompositeIdAndPortfolioId = new HashMap<>();
    private CurrentIndicatorDataProvider dataProvider;
    private boolean atOneDate;

    public GipsPeriodsAnalysisTypeManager() {

    }

    /**
     * Must be called before getResultMos, which reads dataProvider, atOneDate, objectType and the
     * field maps set here. Each call builds a new object type and returns this for chaining.
     */
    public GipsPeriodsAnalysisTypeManager createObjectType(final CurrentIndicatorDataProvider dataProvider,
            final List<Integer> periodIds, final SortedSet<Date> dates, boolean atOneDate) {
        this.dataProvider = dataProvider;
        this.atOneDate = atOneDate;
        // Clearing both maps keeps the lookups from returning columns that belong to an earlier
        // object type.
        fieldByPeriodId.clear();
        fieldByDate.clear();
        final ObjectTypeBuilder builder = ObjectTypeBuilder.init("PeriodsResultType").setTableName("PERIODS_RESULT_TYPE");
        keyField = FieldFactory.init(builder, "id", "ID").asLong();
        builder.addKey(keyField);
        compositeField = FieldFactory.init(builder, "compositeId", "COMPOSITE_ID").asLink(GipsCompositeType.INSTANCE);
        portfolioField = FieldFactory.init(builder, "portfolioId", "PORTFOLIO_ID").asLink(PortfolioType.INSTANCE);
        loadedField = FieldFactory.init(builder, "loaded", "LOADED").setNullAllowed(false).asInteger();
        currencyField = FieldFactory.init(builder, "currencyId", "CURRENCY_ID").setNullAllowed(false)
                .asLink(TCurrencyType.INSTANCE);
        referenceSlotField = FieldFactory.init(builder, "referenceSlot", "REFERENCE_SLOT_ID")
                .asLink(TConfigReferenceTypeType.INSTANCE);
        returnSettingField = FieldFactory.init(builder, "returnSetting", "RETURN_SETTING")
                .asSoftLink(CompositeReturnSettingType.INSTANCE);

        // One column per period id, with "period_" prepended. For example, period id 12 yields
        // field "period_12" and column "PERIOD_12".
        if (atOneDate) {
            for (final Integer periodId : periodIds) {
                final ResultDataTypeVisitor dataTypeVisitor = new ResultDataTypeVisitor(builder, periodId, dataProvider.getDoubleFormat(), "period_");
                dataProvider.getFieldDataType().safeVisit(dataTypeVisitor);
                fieldByPeriodId.put(periodId, dataTypeVisitor.getPeriodField());
            }
        } else {
            // Columns are numbered by iteration order of the sorted set, so the earliest date gets
            // "date_0", the next "date_1", and so on. Lookup is by Date equality, so a result's
            // end date must match a set entry to the millisecond.
            int i = 0;
            for (final Date date : dates) {
                final ResultDataTypeVisitor dataTypeVisitor = new ResultDataTypeVisitor(builder, i++, dataProvider.getDoubleFormat(), "date_");
                dataProvider.getFieldDataType().safeVisit(dataTypeVisitor);
                fieldByDate.put(date, dataTypeVisitor.getPeriodField());
            }
        }

        objectType = builder.getObjectType();
        final MoStringifier portfolioLinkStringifier = new MoLinkStringifier(portfolioField,
                CompositeCodeNameStringifier.initWithPortfolio());
        // Registers a link stringifier on the portfolio field for the newly built type. Each call
        // registers against its own new ObjectType.
        TypeStringifiers.registerStringifier(objectType, portfolioLinkStringifier);
        return this;
    }

    /**
     * Results sharing a composite and portfolio collapse into one row, each contributing at most
     * one column value. Two results hitting the same column leave the last one's value.
     */
    public List<ManagedObject> getResultMos(final List<ManagedObject> gipsCompositeResultMos) {
        resultMoBuilderByCompositeIdAndPortfolioId.clear();
        for (final ManagedObject gipsCompositeResultMo : gipsCompositeResultMos) {
            final ManagedObjectBuilder resultMoBuilder = getOrCreateResultMoBuilder(gipsCompositeResultMo);
            // The value is fetched for every input, but it is stored only when a matching column
            // exists.
            final Object value = dataProvider.getValue(gipsCompositeResultMo);
            if (atOneDate) {
                // In one-date mode the result's FREQUENCY_ID serves as the period id looked up in
                // fieldByPeriodId.
                final Integer id = gipsCompositeResultMo.get(GipsCompositeResultType.FREQUENCY_ID);
                final Field field = getFieldForPeriod(id);
                // Null when the id was not in the periodIds passed to createObjectType, or when
                // the visitor made no column for the data type. The row is still created and its
                // loaded state still merged.
                if (field != null) {
                    resultMoBuilder.set(field, value);
                }
            } else {

                final Field field = getFieldForDate(gipsCompositeResultMo.get(GipsCompositeResultType.THEORETICAL_END_DATE));
                if (field != null) {
                    resultMoBuilder.set(field, value);
                }
            }
            // Runs for every input result, whether or not a value was stored, so the row's loaded
            // state reflects all results of its group.
            resultMoBuilder.set(loadedField, getLoadedValue(resultMoBuilder, gipsCompositeResultMo));
        }

        final List<ManagedObject> resultMos = new ArrayList<>();
        // Iterates HashMap values, so the returned rows follow no particular order relative to the
        // input list.
        for (final ManagedObjectBuilder resultMoBuilder : resultMoBuilderByCompositeIdAndPortfolioId.values()) {
            resultMos.add(resultMoBuilder.getMo());
        }
        return resultMos;
    }

    public ObjectType getObjectType() {
        return objectType;
    }

    public LongField getKeyField() {
        return keyField;
    }

    public LinkField getCompositeField() {
        return compositeField;
    }

    public LinkField getPortfolioField() {
        return portfolioField;
    }

    public IntegerField getLoadedField() {
        return loadedField;
    }

    public LinkField getCurrencyField() {
        return currencyField;
    }

    public LinkField getReferenceSlotField() {
        return referenceSlotField;
    }

    public LinkField getReturnSettingField() {
        return returnSettingField;
    }

    // Combines the loaded state already aggregated with the one of the given result
    private Integer getLoadedValue(final ManagedObjectBuilder resultMoBuilder, final ManagedObject gipsCompositeResultMo) {
        // Example trace: the row starts at UNDEFINED (0). A result with IS_LOADED true gives
        // LOADED (1), then one with false gives CALCULATED (2), which differs, so the row becomes
        // LOADED_AND_CALCULATED (3). Any later result differs from 3, so the row stays at 3.
        final Integer lastLoadedTypeId = resultMoBuilder.getMo().get(loadedField);
        final Boolean isLoaded = gipsCompositeResultMo.get(GipsCompositeResultType.IS_LOADED);
        // A result with no loaded flag leaves the row's state unchanged.
        if (isLoaded == null) {
            return lastLoadedTypeId;
        }
        final Integer newLoadedTypeId = isLoaded.booleanValue() ? LoadedType.LOADED.getId() : LoadedType.CALCULATED.getId();
        // The first result with a flag replaces UNDEFINED outright instead of being combined with
        // it.
        if (LoadedType.UNDEFINED.getId().equals(lastLoadedTypeId)) {
            return newLoadedTypeId;
        }
        return newLoadedTypeId.equals(lastLoadedTypeId) ? newLoadedTypeId : LoadedType.LOADED_AND_CALCULATED.getId();
    }

    /**
     * Adds at most one value column to the builder, based on the provider's field data type. Only
     * integer, long and double types create a field. For every other type periodField stays null,
     * so the map entry is null and values for that column are dropped.
     */
    private static class ResultDataTypeVisitor implements DataTypeVisitor {

        private final ObjectTypeBuilder builder;
        private final Integer periodId;
        private final DoubleFormat doubleFormat;
        private Field periodField;
        /**
         * Prepended to periodId to form both the field name and, upper-cased, the column name.
         */
        private final String suffix;

        private ResultDataTypeVisitor(final ObjectTypeBuilder builder, final Integer periodId, final DoubleFormat doubleFormat,
                final String suffix) {
            this.builder = builder;
            this.periodId = periodId;
            this.doubleFormat = doubleFormat;
            this.suffix = suffix;
        }

        @Override
        public void visitLink(final LinkType linkType) throws Exception {
        }

        @Override
        public void visitInteger(final IntegerType integerType) throws Exception {
            // Integer data gives an integer column named from the prefix and id, for example
            // "date_3" / "DATE_3".
            periodField = FieldFactory.init(builder, suffix + periodId, suffix.toUpperCase() + periodId).asInteger();
        }

        @Override
        public void visitLong(final LongType longType) throws Exception {
            periodField = FieldFactory.init(builder, suffix + periodId, suffix.toUpperCase() + periodId).asLong();
        }

        @Override
        public void visitLongLink(final LongLinkType type) throws Exception {
        }

        @Override
        public void visitDouble(final DoubleType doubleType) throws Exception {
            // Double columns take the provider's DoubleFormat passed in at construction.
            periodField = FieldFactory.init(builder, suffix + periodId, suffix.toUpperCase() + periodId).asDouble(doubleFormat);
        }

        @Override
        public void visitDate(final DateType dataType) throws Exception {
        }

        @Override
        public void visitString(final StringType stringType) throws Exception {
        }

        @Override
        public void visitBoolean(final BooleanType booleanType) throws Exception {
        }

        @Override
        public void visitFloat(final FloatType floatType) throws Exception {
        }

        @Override
        public void visitShort(final ShortType shortType) throws Exception {
        }

        @Override
        public void visitBlob(final BlobType type) throws Exception {
        }

        Field getPeriodField() {
            return periodField;
        }
    }

    /**
     * States a result row can have about how its values were obtained. Each has a fixed integer id
     * stored in the loaded column, plus an icon and tooltip text.
     */
    public enum LoadedType {
        UNDEFINED(0, IconsResource.getImageIcon("yielc.c_curve"), ATRResource.getString("calculated.label")), LOADED(1, IconsResource
                .getImageIcon("yielc.i_curve"), ATRResource.getString("loaded.label")), CALCULATED(2, IconsResource
                        .getImageIcon("yielc.c_curve"), ATRResource.getString("calculated.label")), LOADED_AND_CALCULATED(3,
                                IconsResource.getImageIcon("yielc.ic_curve"), ATRResource.getString("loadedAndCalculated"));

        private final int id;
        private final ImageIcon icon;
        private final String toolTip;

        LoadedType(final int id, final ImageIcon icon, final String toolTip) {
            this.id = id;
            this.icon = icon;
            this.toolTip = toolTip;
        }

        public Integer getId() {
            return id;
        }

        public ImageIcon getIcon() {
            return icon;
        }

        public String getToolTip() {
            return toolTip;
        }

        /**
         * Maps a stored id back to a constant. Ids 1, 2 and 3 give LOADED, CALCULATED and
         * LOADED_AND_CALCULATED, and any other id gives UNDEFINED.
         */
        public static LoadedType valueOf(final Integer loadedTypeId) {
            if (Utils.equals(LOADED.id, loadedTypeId)) {
                return LOADED;
            }
            if (Utils.equals(CALCULATED.id, loadedTypeId)) {
                return CALCULATED;
            }
            if (Utils.equals(LOADED_AND_CALCULATED.id, loadedTypeId)) {
                return LOADED_AND_CALCULATED;
            }
            return UNDEFINED;
        }
    }

    /**
     * Returns null for an id with no column in the current object type.
     */
    public Field getFieldForPeriod(final Integer periodId) {
        return fieldByPeriodId.get(periodId);
    }

    /**
     * Returns null for a date not in the set given to the last createObjectType call.
     */
    public Field getFieldForDate(final Date date) {
        return fieldByDate.get(date);
    }

    /**
     * The first result seen for a pair seeds the row with its id, currency, return setting and
     * reference slot. Later results of the same pair do not change those fields, except the key
     * through aggregateResultIds.
     */
    private ManagedObjectBuilder getOrCreateResultMoBuilder(final ManagedObject gipsCompositeResultMo) {
        final Integer compositeId = gipsCompositeResultMo.get(GipsCompositeResultType.COMPOSITE_ID);
        final Integer portfolioId = gipsCompositeResultMo.get(GipsCompositeResultType.PORTFOLIO_ID);
        final KeyPair<Integer, Integer> key = new KeyPair<>(compositeId, portfolioId);
        final ManagedObjectBuilder resultMoBuilder = resultMoBuilderByCompositeIdAndPortfolioId.computeIfAbsent(key, k -> {
            return ManagedObjectBuilder.init(objectType).set(keyField, gipsCompositeResultMo.get(GipsCompositeResultType.ID))
                    .set(compositeField, compositeId).set(portfolioField, portfolioId)
                    .set(loadedField, LoadedType.UNDEFINED.getId())
                    .set(currencyField, gipsCompositeResultMo.get(GipsCompositeResultType.CURRENCY_ID))
                    .set(returnSettingField, gipsCompositeResultMo.get(GipsCompositeResultType.RETURN_SETTING))
                    .set(referenceSlotField, gipsCompositeResultMo.get(GipsCompositeResultType.REFERENCE_SLOT_ID));
        });
        // Also runs for the result that just created the builder. Its id equals the seeded key, so
        // that call changes nothing.
        aggregateResultIds(gipsCompositeResultMo, resultMoBuilder);
        return resultMoBuilder;
    }

    private void aggregateResultIds(final ManagedObject gipsCompositeResultMo, final ManagedObjectBuilder resultMoBuilder) {
        final Long aggregatedId = resultMoBuilder.getMo().get(keyField);
        final Long compositeResultId = gipsCompositeResultMo.get(GipsCompositeResultType.ID);
        // The key moves to each later result id that differs and is not negative. For example, ids
        // -1, 42, 57 in that order leave key 57, while -1, 42, -5 leave 42.
        if (!aggregatedId.equals(compositeResultId) && compositeResultId >= 0L) {
            resultMoBuilder.set(keyField, compositeResultId);
        }
    }
}
