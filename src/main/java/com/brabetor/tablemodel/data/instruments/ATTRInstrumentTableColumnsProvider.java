/*
 * Builds, from typology data in the mo set, an extra object type whose fields become dynamic
 * instrument table columns. For each instrument typogen type there is one column per data
 * provider, or only default-source providers when the type is not multi-sourced. There is also one
 * column per external code type. Each field carries its ids as additional data and is registered
 * with a value accessor, which reads the row's value when the cell is shown, and a header
 * stringifier that names the column. Typogen columns of one typogen class share a single tag.
 */
package com.brabetor.tablemodel.data.instruments;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.KeyInfo;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.utils.TypeKeyInfoGenerator;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSorter;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.SimpleStringifier;
import com.brabetor.core.mo.utils.TableModelColumnBuilder;
import com.brabetor.core.mo.utils.TableModels;
import com.brabetor.core.mo.utils.Tag;
import com.brabetor.core.mo.utils.TagImpl;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.DateInMoPeriodFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.filter.StrictlyGreaterThanFilter;
import com.brabetor.core.mo.utils.operators.OpStringifierProperties;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.mo.utils.tables.DynamicAccessor;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.core.util.StringUtils;
import com.brabetor.metamodel.instrument.ATTRInstrumentType;
import com.brabetor.metamodel.instrument.AttrInstrumentTypogenType;
import com.brabetor.metamodel.instrument.InstrExternalCodeType;
import com.brabetor.metamodel.typology.TDataProviderType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.typology.TExternalCodeTypeType;
import com.brabetor.metamodel.typology.generic.TTypogenCharacteristicType;
import com.brabetor.metamodel.typology.generic.TTypogenCharacteristicType.TypogenCharacteristic;
import com.brabetor.metamodel.typology.generic.TTypogenClassType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeType;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class ATTRInstrumentTableColumnsProvider implements TableModels.DynamicColumnsProvider {
    /** Name given to the objectType built for the dynamic columns. */
    public static final String TYPOGEN_AND_EXTERNAL_CODES_TYPE = "typogenAndExternalCodesType";
    /** Key valued with the instrument typogen link field. */
    public static final KeyInfo<LinkField> INSTRUMENT_TYPOGEN_ID_FIELD = TypeKeyInfoGenerator.createKey();
    /** Key valued with the date on which you want the instruments typogens values. */
    public static final KeyInfo<DateField> INSTRUMENT_TYPOGEN_DATE_FIELD = TypeKeyInfoGenerator.createKey();

    /**
     * These four typology types are exactly the ones getDynamicColumnsType reads from the mo set,
     * so each must be present there before it runs.
     */
    @Override
    public List<ObjectType> getRequestedTypesToLoad() {
        return Arrays.<ObjectType>asList(
                TTypogenTypeType.INSTANCE,
                TDataProviderType.INSTANCE,
                TTypogenClassType.INSTANCE,
                TExternalCodeTypeType.INSTANCE
        );
    }

    /**
     * Order matters: all typogen fields are added first, then
     * registerColumnForAttrInstrumentTypogen registers every non-key field on the builder so far,
     * and only afterwards are external code fields added. Adding external code fields earlier
     * would get them registered a second time with a typogen accessor.
     */
    @Override
    public ObjectType getDynamicColumnsType(ReadOnlyMoSet moSet) {
        ObjectTypeBuilder dynamicColumnsTypeBuilder = new ObjectTypeBuilder(TYPOGEN_AND_EXTERNAL_CODES_TYPE);

        // Only providers accepted by the provider type's filter become column sources; every
        // typogen field is built against one of these.
        MoList dataProviderMos = moSet.getAll(TDataProviderType.INSTANCE, TDataProviderType.getNotSourceSettingMoFilter());
        // Typogen types and classes are both restricted to the instrument entity type. A type that points at a
        // class outside that set finds no class here.
        MoList typogenTypeMos = moSet.find(TTypogenTypeType.INSTANCE, TTypogenTypeType.ENTITY_TYPE_ID, TEntityTypeType.INSTRUMENT);
        MoList typogenClassMos = moSet.getAll(TTypogenClassType.INSTANCE, new MoFieldFilter(TTypogenClassType.ENTITY_TYPE_ID, Integer.valueOf(TEntityTypeType.INSTRUMENT)));

        Map<Field, Integer> typogenClassMoByField = new HashMap<Field, Integer>();

        ManagedObject typogenClassMo = null;

        for (ManagedObject typogenTypeMo : typogenTypeMos) {
            Integer typogenClassId = typogenTypeMo.get(TTypogenTypeType.TYPOGEN_CLASS_ID);

            if (typogenClassId != null) {
                // findMo searches only classes of the instrument entity type, so a class of
                // another entity type yields null here.
                typogenClassMo = typogenClassMos.findMo(TTypogenClassType.ID, typogenClassId);
            }

            for (ManagedObject dataProviderMo : dataProviderMos) {
                // Example: with three providers of which one is the default source, a
                // multi-sourced type gets three columns and any other type gets one.
                if (TTypogenTypeType.isMultiSourced(typogenTypeMo) || TDataProviderType.isDefaultSource(dataProviderMo)) {
                    Field field = addFieldWithSourceAndTypogenType(dynamicColumnsTypeBuilder, typogenTypeMo, dataProviderMo);

                    // The map ties a field to its typogen class id;
                    // registerColumnForAttrInstrumentTypogen tags only fields whose mapped id is
                    // non-null.
                    if (typogenClassMo != null) {
                        typogenClassMoByField.put(field, typogenClassId);
                    }
                }
            }
        }

        // Reads the object type built so far, so it sees the typogen fields only.
        registerColumnForAttrInstrumentTypogen(dynamicColumnsTypeBuilder, typogenClassMoByField);

        // Only external code types whose ID is strictly greater than DEFAULT get a column.
        MoList externalCodeTypeMos = moSet.getAll(
                TExternalCodeTypeType.INSTANCE,
                new StrictlyGreaterThanFilter(TExternalCodeTypeType.ID, TExternalCodeTypeType.DEFAULT)
        );

        for (ManagedObject externalCodeTypeMo : externalCodeTypeMos) {
            addExternalCodeField(dynamicColumnsTypeBuilder, externalCodeTypeMo);
        }

        return dynamicColumnsTypeBuilder.getObjectType();
    }

    /**
     * The field stores its external code type id so the column can be traced back to that type;
     * the accessor reads the code for each row and the column is tagged as an additional
     * instrument code.
     */
    private void addExternalCodeField(ObjectTypeBuilder dynamicBuilder, ManagedObject externalCodeTypeMo) {
        Field field = initFieldFactory(dynamicBuilder, externalCodeTypeMo).asString();
        Integer externalCodeTypeId = externalCodeTypeMo.get(TExternalCodeTypeType.ID);

        field.registerAdditionalData(ATTRInstrumentTableType.EXTERNAL_CODE_TYPE_KEY, externalCodeTypeId);

        TableModels.registerDynamicColumn(field, getExternalCodeValueAccessor(externalCodeTypeId))
                .registerHeaderStringifier(new ExternalCodeHeaderStringifier(externalCodeTypeId))
                .addTag(Tag.INSTRUMENT_ADDITIONAL_CODE);
    }

    @NotNull
    private FieldFactory initFieldFactory(ObjectTypeBuilder dynamicBuilder, ManagedObject externalCodeTypeMo) {
        String fieldName = getFieldName(dynamicBuilder, externalCodeTypeMo);
        String columnName = getColumnName(externalCodeTypeMo.<String>get(TExternalCodeTypeType.EXT_CODE));

        return FieldFactory.init(dynamicBuilder, fieldName, columnName);
    }

    private static String getFieldName(ObjectTypeBuilder dynamicBuilder, ManagedObject externalCodeTypeMo) {
        String externalCodeName = externalCodeTypeMo.get(TExternalCodeTypeType.EXT_NAME);
        externalCodeName = renameFieldIfNeeded(externalCodeName, dynamicBuilder);

        return externalCodeName;
    }

    private String getColumnName(String fieldName) {
        return StringUtils.toUpperCaseWithUnderscores(fieldName);
    }

    /**
     * The accessor scans instrument external codes matching the row's instrument ID and this type
     * id; when several match, the last is used, and when none match the cell value is null.
     */
    private DynamicAccessor.ValueAccessor getExternalCodeValueAccessor(final Integer externalCodeTypeId) {
        return new DynamicAccessor.ValueAccessor() {
            @Override
            public Object get(ManagedObject mo, ReadOnlyMoSet moSet) {
                ManagedObject instrExternalCodeMo = moSet.getAll(InstrExternalCodeType.INSTANCE, new AndFilter(
                                new MoFieldFilter(InstrExternalCodeType.INSTR_ID, mo.get(ATTRInstrumentType.ID)),
                                new MoFieldFilter(InstrExternalCodeType.EXTERNAL_CODE_TYPE_ID, externalCodeTypeId)
                        )
                ).getLastOrNull();

                if (instrExternalCodeMo == null) {
                    return null;
                }

                return instrExternalCodeMo.get(InstrExternalCodeType.EXTERNAL_CODE);
            }

            @Override
            public DynamicAccessor.DynamicTypeEnum getDynamicType() {
                return DynamicAccessor.DynamicTypeEnum.EXTERNAL_CODE;
            }
        };
    }

    /**
     * The typogen type's characteristic decides which kind of field is created. The source id,
     * typogen type id and characteristic stored here let registerColumnForAttrInstrumentTypogen
     * rebuild the accessor and header from the field alone.
     */
    @NotNull
    private Field addFieldWithSourceAndTypogenType(ObjectTypeBuilder typogenBuilder, ManagedObject typogenTypeMo, ManagedObject dataProviderMo) {
        String fieldName = getFieldName(typogenBuilder, typogenTypeMo, dataProviderMo);
        String columnName = getColumnName(typogenTypeMo, dataProviderMo);

        TypogenCharacteristic typogenCharacteristic = findTypogenCharacteristic(typogenTypeMo);

        Field field = typogenCharacteristic.createField(typogenBuilder, fieldName, columnName, typogenTypeMo.<Integer>get(TTypogenTypeType.ID));

        field.registerAdditionalData(TableModels.SOURCE_KEY, dataProviderMo.get(TDataProviderType.ID));
        field.registerAdditionalData(ATTRInstrumentTableType.TYPOGEN_TYPE_KEY, typogenTypeMo.get(TTypogenTypeType.ID));
        field.registerAdditionalData(TTypogenCharacteristicType.CHARACTERISTIC_TYPE, typogenCharacteristic);

        return field;
    }

    /**
     * One TypogenClassTag is created per class id and cached, so columns of the same class share
     * one instance. Example: fields A and B in class 7 and C in class 9 yield two tags, with A and
     * B carrying the same one.
     */
    private static void registerColumnForAttrInstrumentTypogen(ObjectTypeBuilder typogenBuilder, Map<Field, Integer> typogenClassMoByField) {
        Map<Integer, Tag> tagByTypogenClassId = new HashMap<Integer, Tag>();
        ObjectType tempObjectType = typogenBuilder.getObjectType();

        for (Field distantField : tempObjectType.getFieldsWithoutKeyFields()) {
            // Both ids are read back from the additional data that
            // addFieldWithSourceAndTypogenType put on the field.
            Integer sourceId = TableModels.SOURCE_KEY.getAdditionalData(distantField);
            Integer typogenTypeId = ATTRInstrumentTableType.TYPOGEN_TYPE_KEY.getAdditionalData(distantField);

            TableModelColumnBuilder tableModelColumnBuilder = TableModels.registerDynamicColumn(distantField, getTypogenValueAccessor(sourceId, typogenTypeId))
                    .registerHeaderStringifier(new TypogenSourceHeaderStringifier(typogenTypeId, sourceId));

            Integer typogenClassId = typogenClassMoByField.get(distantField);

            if (typogenClassId != null) {
                Tag typogenTag = tagByTypogenClassId.computeIfAbsent(typogenClassId, k -> new TypogenClassTag(typogenClassId));

                tableModelColumnBuilder.addTag(typogenTag);
            }
        }
    }



    /**
     * The row's object type must carry INSTRUMENT_TYPOGEN_ID_FIELD as additional data, since its
     * value is the instrument id used in every lookup; INSTRUMENT_TYPOGEN_DATE_FIELD is optional
     * and narrows the match to the period holding that date.
     */
    public static DynamicAccessor.ValueAccessor getTypogenValueAccessor(final Integer sourceId, final Integer typogenTypeId) {
        return new DynamicAccessor.ValueAccessor() {
            private Object getValue(ManagedObject mo, ReadOnlyMoSet moSet) {
                ManagedObject instrumentTypogenMo = findInstrumentTypogenMo(sourceId, typogenTypeId, mo, moSet);
                // The characteristic is resolved through the mo set on each call and turns the
                // found typogen object into its display string.
                TypogenCharacteristic typogenCharacteristic = TTypogenTypeType.findTypogenCharacteristic(typogenTypeId, moSet);

                if (instrumentTypogenMo != null) {
                    return typogenCharacteristic.getStringifiedValue(instrumentTypogenMo, typogenTypeId, moSet, OpStringifierProperties.DEFAULT_PROPERTY);
                }

                // With no matching typogen object, the cell shows an empty string rather than
                // null.
                return "";
            }

            private ManagedObject findInstrumentTypogenMo(Integer sourceId, Integer typogenTypeId, ManagedObject mo, ReadOnlyMoSet moSet) {
                // A null row gives null, which getValue turns into an empty string.
                if (mo == null) {
                    return null;
                }

                LinkField instrumentIdField = mo.getObjectType().getAdditionalData(INSTRUMENT_TYPOGEN_ID_FIELD);
                DateField instrumentTypogenDate = mo.getObjectType().getAdditionalData(INSTRUMENT_TYPOGEN_DATE_FIELD);

                // Without a date field or a date value, every period is accepted and the key below
                // holds a null BEGIN_DATE.
                MoFilter dateFilter = MoFilter.ALL;
                Date typogenDate = null;
                if (instrumentTypogenDate != null) {
                    typogenDate = mo.get(instrumentTypogenDate);

                    if (typogenDate != null) {
                        dateFilter = new DateInMoPeriodFilter(AttrInstrumentTypogenType.BEGIN_DATE, AttrInstrumentTypogenType.END_DATE, typogenDate);
                    }
                }

                // Builds a full key (instrument, null release number, source, type, date) for a
                // direct lookup before falling back to a scan.
                Key key = KeyBuilder.init(AttrInstrumentTypogenType.INSTANCE)
                        .set(AttrInstrumentTypogenType.ATINS_ID, mo.get(instrumentIdField))
                        .set(AttrInstrumentTypogenType.RELEASE_NUMBER, null)
                        .set(AttrInstrumentTypogenType.SOURCE_ID, sourceId)
                        .set(AttrInstrumentTypogenType.TYPOGEN_TYPE_ID, typogenTypeId)
                        .set(AttrInstrumentTypogenType.BEGIN_DATE, typogenDate)
                        .getKey();

                ManagedObject moFromDelegate = moSet.findMo(key);

                // A plain null falls through to the scan; ManagedObject.NULL is turned into null
                // and ends the search without scanning.
                if (moFromDelegate != null) {
                    if (moFromDelegate == ManagedObject.NULL) {
                        return null;
                    }

                    return moFromDelegate;
                }

                // Scans typogen rows for this instrument, source and type within the date filter,
                // sorts them on BEGIN_DATE and returns the last one, or null when none match.
                return moSet.getAll(
                        AttrInstrumentTypogenType.INSTANCE,
                        new AndFilter(
                                new MoFieldFilter(AttrInstrumentTypogenType.ATINS_ID, mo.get(instrumentIdField)),
                                new MoFieldFilter(AttrInstrumentTypogenType.SOURCE_ID, sourceId),
                                new MoFieldFilter(AttrInstrumentTypogenType.TYPOGEN_TYPE_ID, typogenTypeId),
                                dateFilter
                        )
                )
                .sort(MoSorter.initWithField(AttrInstrumentTypogenType.BEGIN_DATE))
                .getLastOrNull();
            }

            @Override
            public Object get(ManagedObject mo, ReadOnlyMoSet moSet) {
                return getValue(mo, moSet);
            }

            @Override
            public DynamicAccessor.DynamicTypeEnum getDynamicType() {
                return DynamicAccessor.DynamicTypeEnum.TYPOGEN;
            }
        };
    }

    /**
     * The typogen type's CHARAC_TYPE_ID selects the characteristic through fromId.
     */
    private TypogenCharacteristic findTypogenCharacteristic(ManagedObject typogenTypeMo) {
        Integer characId = typogenTypeMo.get(TTypogenTypeType.CHARAC_TYPE_ID);
        return TTypogenCharacteristicType.TypogenCharacteristic.fromId(characId);
    }

    /**
     * The type's EXT_CODE and the provider's EXT_NAME are joined with "_" and the whole string
     * passes through toUpperCaseWithUnderscores.
     */
    private String getColumnName(ManagedObject typogenTypeMo, ManagedObject dataProviderMo) {
        return StringUtils.toUpperCaseWithUnderscores(typogenTypeMo.<String>get(TTypogenTypeType.EXT_CODE) + "_" + dataProviderMo.<String>get(TDataProviderType.EXT_NAME));
    }

    /**
     * Example: type name "Rating" with provider name "Main" gives "Rating (Main)" before any
     * uniqueness suffix.
     */
    private static String getFieldName(ObjectTypeBuilder typogenBuilder, ManagedObject typogenTypeMo, ManagedObject dataProviderMo) {
        String typogenName = typogenTypeMo.get(TTypogenTypeType.EXT_NAME);
        String fieldName = typogenName + " " + StringUtils.surroundWithParentheses(dataProviderMo.<String>get(TDataProviderType.EXT_NAME));
        fieldName = renameFieldIfNeeded(fieldName, typogenBuilder);

        return fieldName;
    }

    /**
     * Suffixes are always built from the original name, not stacked. Example: if "Rating (Main)"
     * and "Rating (Main) (1)" exist, the loop tries " (1)" and then " (2)", and returns "Rating
     * (Main) (2)".
     */
    private static String renameFieldIfNeeded(String fieldName, ObjectTypeBuilder builder) {
        String name = fieldName;
        int suffixIndex = 0;
        while (builder.hasField(name)) {
            name = fieldName + " " + StringUtils.surroundWithParentheses("" + (++suffixIndex));
        }

        return name;
    }

    /** Header stringifier for a dynamic field linked with an externalCodeType. */
    public static class ExternalCodeHeaderStringifier implements SimpleStringifier {
        private final Integer externalCodeTypeId;

        public ExternalCodeHeaderStringifier(Integer externalCodeTypeId) {
            this.externalCodeTypeId = externalCodeTypeId;
        }

        @Override
        public String toString(ReadOnlyMoSet moSet) {
            MoStringifier stringifier = TypeStringifiers.getStringifier(TExternalCodeTypeType.INSTANCE);
            ManagedObject mo = moSet.find(TExternalCodeTypeType.INSTANCE, TExternalCodeTypeType.ID, externalCodeTypeId).getFirstOrNull();

            return stringifier.toString(mo, moSet);
        }
    }

    private static class TypogenClassTag extends TagImpl {
        TypogenClassTag(Integer typogenClassId) {
            // The key is the typogen class id; the order comes from pre-decrementing dynamicId on
            // each construction.
            key = IntegerUtils.get(typogenClassId);
            order = --dynamicId;
        }
    }

    /**
     * Names a column from the typogen type alone, without any source; the type is looked up when
     * the header is rendered.
     */
    public static class TypogenHeaderStringifier implements SimpleStringifier {
        private final Integer typogenTypeId;

        public TypogenHeaderStringifier(Integer typogenTypeId) {
            this.typogenTypeId = typogenTypeId;
        }

        @Override
        public String toString(ReadOnlyMoSet moSet) {
            MoStringifier stringifier = TypeStringifiers.getStringifier(TTypogenTypeType.INSTANCE);
            ManagedObject mo = moSet.find(TTypogenTypeType.INSTANCE, TTypogenTypeType.ID, typogenTypeId).getFirstOrNull();

            return stringifier.toString(mo, moSet);
        }
    }

    /**
     * Produces "<typogen type> (<provider EXT_NAME>)", which mirrors the field name built by
     * getFieldName but is read from the mo set on each render.
     */
    public static class TypogenSourceHeaderStringifier implements SimpleStringifier {
        private final Integer typogenTypeId;
        private final Integer sourceId;

        TypogenSourceHeaderStringifier(Integer typogenTypeId, Integer sourceId) {
            this.typogenTypeId = typogenTypeId;
            this.sourceId = sourceId;
        }

        @Override
        public String toString(ReadOnlyMoSet moSet) {
            MoStringifier stringifier = TypeStringifiers.getStringifier(TTypogenTypeType.INSTANCE);
            ManagedObject mo = moSet.find(TTypogenTypeType.INSTANCE, TTypogenTypeType.ID, typogenTypeId).getFirstOrNull();

            String typogenName = stringifier.toString(mo, moSet);

            // The provider is looked up by the stored sourceId; the next line reads EXT_NAME
            // directly from the object found here.
            ManagedObject sourceMo = moSet.find(TDataProviderType.INSTANCE, TDataProviderType.ID, sourceId).getFirstOrNull();

            return typogenName + " " + StringUtils.surroundWithParentheses(sourceMo.<String>get(TDataProviderType.EXT_NAME));
        }
    }
}
