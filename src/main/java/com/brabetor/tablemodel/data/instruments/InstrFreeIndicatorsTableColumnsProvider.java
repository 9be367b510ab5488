/*
 * Builds, at runtime, an object type of extra double columns for the instrument free indicators
 * table. It creates one column for each free indicator type and data provider pair. It also
 * creates one for each non-key double field of key rates and of quotes, per data provider. Every
 * column records its provider id and gets a value accessor, a header stringifier and a tag. The
 * accessor reads, at query time, the last matching object for the row's ATTR instrument ID. Field
 * names are made unique within the builder by appending a numbered suffix.
 */
package com.brabetor.tablemodel.data.instruments;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.SimpleStringifier;
import com.brabetor.core.mo.utils.TableModels;
import com.brabetor.core.mo.utils.Tag;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.filter.StrictlyGreaterThanFilter;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.mo.utils.tables.DynamicAccessor;
import com.brabetor.core.util.StringUtils;
import com.brabetor.metamodel.BrabetorMoDescriptionHandler;
import com.brabetor.metamodel.instrument.ATTRInstrumentType;
import com.brabetor.metamodel.instrument.InstrFreeIndicatorsType;
import com.brabetor.metamodel.instrument.KeyRatesType;
import com.brabetor.metamodel.instrument.QuoteType;
import com.brabetor.metamodel.typology.TDataProviderType;
import com.brabetor.metamodel.typology.generic.TIndicatorTypeType;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

public class InstrFreeIndicatorsTableColumnsProvider implements TableModels.DynamicColumnsProvider {
    private static final String FREE_INDICATOR_TYPE = "freeIndicatorType";

    @Override
    public List<ObjectType> getRequestedTypesToLoad() {
        // Indicator types and data providers must be loaded because getDynamicColumnsType reads
        // both from the object set it is given.
        return Arrays.asList(TIndicatorTypeType.INSTANCE, TDataProviderType.INSTANCE);
    }

    @Override
    public ObjectType getDynamicColumnsType(ReadOnlyMoSet moSet) {
        ObjectTypeBuilder freeIndicatorBuilder = new ObjectTypeBuilder(FREE_INDICATOR_TYPE);

        // Data providers are narrowed by the filter that TDataProviderType supplies for sources
        // that are not settings.
        MoList dataProviderMos = moSet.getAll(TDataProviderType.INSTANCE, TDataProviderType.getNotSourceSettingMoFilter());
        // Keeps indicator types whose ID is strictly above DEFAULT_TYPE_ID and that pass the
        // free-indicator filter.
        MoList indicatorTypeMos = moSet.getAll(TIndicatorTypeType.INSTANCE, new AndFilter(
                new StrictlyGreaterThanFilter(TIndicatorTypeType.ID, TIndicatorTypeType.DEFAULT_TYPE_ID),
                TIndicatorTypeType.isFreeIndicatorFilter()
        ));

        // Indicator types are the outer loop and providers the inner one; for example 2 indicator
        // types and 3 providers give 6 columns in that order.
        for (ManagedObject indicatorTypeMo : indicatorTypeMos) {
            for (ManagedObject dataProviderMo : dataProviderMos) {
                addIndicatorField(freeIndicatorBuilder, indicatorTypeMo, dataProviderMo);
            }
        }

        // The description handler for the current locale names the key-rate and quote fields, both
        // in field names and in headers.
        MoDescriptionHandler descriptionHandler = BrabetorMoDescriptionHandler.getInstanceForCurrent(moSet.getCurrentLocale());

        for (Field field : getDoubleFields(KeyRatesType.INSTANCE)) {
            for (ManagedObject dataProviderMo : dataProviderMos) {
                addDoubleField(freeIndicatorBuilder, field, dataProviderMo, descriptionHandler);
            }
        }

        for (Field field : getDoubleFields(QuoteType.INSTANCE)) {
            for (ManagedObject dataProviderMo : dataProviderMos) {
                addDoubleField(freeIndicatorBuilder, field, dataProviderMo, descriptionHandler);
            }
        }

        return freeIndicatorBuilder.getObjectType();
    }

    private void addIndicatorField(ObjectTypeBuilder freeIndicatorBuilder, ManagedObject indicatorTypeMo, ManagedObject dataProviderMo) {
        FieldFactory fieldFactory = initFieldFactory(freeIndicatorBuilder, indicatorTypeMo, dataProviderMo);

        // Every free indicator column is a double field.
        Field field = fieldFactory.asDouble();

        Integer sourceId = dataProviderMo.get(TDataProviderType.ID);
        Integer freeIndicatorTypeId = indicatorTypeMo.get(TIndicatorTypeType.ID);
        // The provider id and indicator type id are stored on the field itself as additional data,
        // next to the accessor that uses them.
        field.registerAdditionalData(TableModels.SOURCE_KEY, sourceId);
        field.registerAdditionalData(InstrFreeIndicatorsTableType.FREE_INDICATOR_TYPE_KEY, freeIndicatorTypeId);

        TableModels.registerDynamicColumn(field, getFreeIndicatorValueAccessor(sourceId, freeIndicatorTypeId))
                .registerHeaderStringifier(new FreeIndicatorHeaderStringifier(freeIndicatorTypeId, sourceId))
                .addTag(Tag.INSTRUMENT_USER_DEFINED_INDICATORS);
    }

    private void addDoubleField(ObjectTypeBuilder freeIndicatorBuilder, Field field, ManagedObject dataProviderMo,
                                MoDescriptionHandler descriptionHandler) {
        FieldFactory fieldFactory = initFieldFactory(freeIndicatorBuilder, field, dataProviderMo, descriptionHandler);

        Field doubleField = fieldFactory.asDouble();

        Integer sourceId = dataProviderMo.get(TDataProviderType.ID);
        doubleField.registerAdditionalData(TableModels.SOURCE_KEY, sourceId);

        // The field's object type selects the instrument and provider link fields for the accessor
        // and the tag for the column.
        if (Objects.equals(field.getObjectType(), KeyRatesType.INSTANCE)) {
            TableModels.registerDynamicColumn(doubleField, field, getValueAccessor(field, KeyRatesType.INSTR_ID, KeyRatesType.DATA_PROVIDER_ID, sourceId))
                    .registerHeaderStringifier(new HeaderStringifier(field, sourceId, descriptionHandler))
                    .addTag(Tag.INSTRUMENT_KEY_RATES);
        } else if (Objects.equals(field.getObjectType(), QuoteType.INSTANCE)) {
            TableModels.registerDynamicColumn(doubleField, field, getValueAccessor(field, QuoteType.INSTR_ID, QuoteType.DATA_PROVIDER_ID, sourceId))
                    .registerHeaderStringifier(new HeaderStringifier(field, sourceId, descriptionHandler))
                    .addTag(Tag.INSTRUMENT_PRICES);
        }
    }

    private DynamicAccessor.ValueAccessor getValueAccessor(final Field valueField, final LinkField instrIdField, final LinkField sourceIdField, final Integer sourceId) {
        return new DynamicAccessor.ValueAccessor() {

            @Override
            public Object get(ManagedObject mo, ReadOnlyMoSet moSet) {
                // Finds objects of the link field's type for this row's ATTR instrument ID and the
                // captured provider id. When several match, the last one wins; when none match,
                // the cell is null.
                ManagedObject managedObject = moSet.getAll(instrIdField.getObjectType(), new AndFilter(
                        new MoFieldFilter(instrIdField, mo.get(ATTRInstrumentType.ID)),
                        new MoFieldFilter(sourceIdField, sourceId))
                ).getLastOrNull();
                
                if (managedObject == null) {
                    return null;
                }
                
                return managedObject.get(valueField);
            }

            @Override
            public DynamicAccessor.DynamicTypeEnum getDynamicType() {
                return DynamicAccessor.DynamicTypeEnum.FREE_INDICATOR;
            }
        };
    }

    private DynamicAccessor.ValueAccessor getFreeIndicatorValueAccessor(final Integer sourceId, final Integer freeIndicatorTypeId) {
        return new DynamicAccessor.ValueAccessor() {

            @Override
            public Object get(ManagedObject mo, ReadOnlyMoSet moSet) {
                // Matches on instrument, provider and indicator type together and takes the last
                // match; the cell is null when nothing matches.
                ManagedObject instrFreeIndicatorMo = moSet.getAll(InstrFreeIndicatorsType.INSTANCE, new AndFilter(
                        new MoFieldFilter(InstrFreeIndicatorsType.INSTR_ID, mo.get(ATTRInstrumentType.ID)),
                        new MoFieldFilter(InstrFreeIndicatorsType.DATA_PROVIDER_ID, sourceId),
                        new MoFieldFilter(InstrFreeIndicatorsType.INDICATOR_TYPE_ID, freeIndicatorTypeId))
                ).getLastOrNull();

                if (instrFreeIndicatorMo == null) {
                    return null;
                }

                return instrFreeIndicatorMo.get(InstrFreeIndicatorsType.VALUE);
            }

            @Override
            public DynamicAccessor.DynamicTypeEnum getDynamicType() {
                return DynamicAccessor.DynamicTypeEnum.FREE_INDICATOR;
            }
        };
    }

    @NotNull
    private FieldFactory initFieldFactory(ObjectTypeBuilder freeIndicatorBuilder, ManagedObject indicatorTypeMo, ManagedObject dataProviderMo) {
        String fieldName = getFieldName(freeIndicatorBuilder, indicatorTypeMo, dataProviderMo);
        // The column name is built from the indicator's EXT_CODE, while the field name uses its
        // EXT_NAME.
        String columnName = getColumnName(indicatorTypeMo.get(TIndicatorTypeType.EXT_CODE), dataProviderMo);
        return FieldFactory.init(freeIndicatorBuilder, fieldName, columnName);
    }

    @NotNull
    private FieldFactory initFieldFactory(ObjectTypeBuilder freeIndicatorBuilder, Field field, ManagedObject dataProviderMo, MoDescriptionHandler descriptionHandler) {
        String fieldName = getFieldName(freeIndicatorBuilder, dataProviderMo, descriptionHandler.getName(field));
        String columnName = getColumnName(descriptionHandler.getName(field), dataProviderMo);
        return FieldFactory.init(freeIndicatorBuilder, fieldName, columnName);
    }

    private String getColumnName(String fieldName, ManagedObject dataProviderMo) {
        // The name and the provider's EXT_NAME are joined with an underscore before being
        // converted to upper case with underscores.
        return StringUtils.toUpperCaseWithUnderscores(fieldName + "_" + dataProviderMo.get(TDataProviderType.EXT_NAME));
    }

    private List<Field> getDoubleFields(ObjectType objectType) {
        // Key fields and fields of any non-double class are left out.
        return objectType.getFieldsWithoutKeyFields().stream().filter(field -> field instanceof DoubleField).collect(Collectors.toList());
    }

    private static String getFieldName(ObjectTypeBuilder freeIndicatorBuilder, ManagedObject indicatorTypeMo, ManagedObject dataProviderMo) {
        String indicatorName = indicatorTypeMo.get(TIndicatorTypeType.EXT_NAME);
        return getFieldName(freeIndicatorBuilder, dataProviderMo, indicatorName);
    }

    private static String getFieldName(ObjectTypeBuilder freeIndicatorBuilder, ManagedObject dataProviderMo, String indicatorName) {
        // The display name is the indicator or field name, a space, and the provider's EXT_NAME in
        // parentheses.
        String fieldName = indicatorName + " " + StringUtils.surroundWithParentheses(dataProviderMo.get(TDataProviderType.EXT_NAME));
        fieldName = renameFieldIfNeeded(fieldName, freeIndicatorBuilder);
        return fieldName;
    }

    /**
     * Appends an increasing number until the builder has no field of that name. Example: if "Yield
     * (P)" and "Yield (P) (1)" exist, the result is "Yield (P) (2)".
     */
    private static String renameFieldIfNeeded(String fieldName, ObjectTypeBuilder builder) {
        int suffix = 0;
        String uniqueName = fieldName;
        while (builder.hasField(uniqueName)) {
            suffix++;
            uniqueName = fieldName + " " + StringUtils.surroundWithParentheses("" + suffix);
        }
        return uniqueName;
    }

    /**
     * Builds the header each time it is rendered, looking up the indicator type and provider in
     * the given object set; typogenTypeId holds the indicator type id.
     */
    private static class FreeIndicatorHeaderStringifier implements SimpleStringifier {
        private final Integer typogenTypeId;
        private final Integer sourceId;

        FreeIndicatorHeaderStringifier(Integer typogenTypeId, Integer sourceId) {
            this.typogenTypeId = typogenTypeId;
            this.sourceId = sourceId;
        }

        @Override
        public String toString(ReadOnlyMoSet moSet) {
            MoStringifier stringifier = TypeStringifiers.getStringifier(TIndicatorTypeType.INSTANCE);
            // The indicator name comes from the type's registered stringifier, while the provider
            // lookup uses getFirst.
            ManagedObject mo = moSet.find(TIndicatorTypeType.INSTANCE, TIndicatorTypeType.ID, typogenTypeId).getFirstOrNull();
            String typogenName = stringifier.toString(mo, moSet);
            ManagedObject sourceMo = moSet.find(TDataProviderType.INSTANCE, TDataProviderType.ID, sourceId).getFirst();
            return typogenName + " " + StringUtils.surroundWithParentheses(sourceMo.get(TDataProviderType.EXT_NAME));
        }
    }

    private static class HeaderStringifier implements SimpleStringifier {
        private final Field field;
        private final Integer sourceId;
        private final MoDescriptionHandler descriptionHandler;

        private HeaderStringifier(Field field, Integer sourceId, MoDescriptionHandler descriptionHandler) {
            this.field = field;
            this.sourceId = sourceId;
            this.descriptionHandler = descriptionHandler;
        }

        @Override
        public String toString(ReadOnlyMoSet moSet) {
            // The field name comes from the handler captured when the column was built, so its
            // locale is fixed at that point.
            String name = descriptionHandler.getName(field);
            ManagedObject sourceMo = moSet.find(TDataProviderType.INSTANCE, TDataProviderType.ID, sourceId).getFirstOrNull();
            return name + " " + StringUtils.surroundWithParentheses(sourceMo.get(TDataProviderType.EXT_NAME));
        }
    }
}
