/*
 * Stores and reads table-model configuration as additional data attached to metamodel fields and
 * object types, using the KeyInfo constants as slots. Setup code calls the register methods, each
 * of which puts an Accessor on the table field under COLUMN_MODEL_KEY. Most of them also put a
 * back-reference to that column on the source side under COLUMN_SOURCE_MODEL_KEY, then return a
 * builder that adds per-column extras to the same field. Join-based registrations read the join
 * description that registerUnderlyingJoinedType stored on the table type, so that call must come
 * first. The get and is methods read the same slots back, falling back to NULL objects or simple
 * defaults when nothing was registered.
 */
package com.brabetor.core.mo.utils;

import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.KeyInfo;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.LongField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.metamodel.utils.TypeKeyInfoGenerator;
import com.brabetor.core.mo.utils.operators.OpStringifierProperties;
import com.brabetor.core.mo.utils.operators.Operation;
import com.brabetor.core.mo.utils.operators.Ops;
import com.brabetor.core.mo.utils.tables.DynamicAccessor;
import com.brabetor.core.mo.utils.tables.JoinedMultipleKeyAccessor;
import com.brabetor.core.mo.utils.tables.JoinedSimpleKeyAccessor;
import com.brabetor.core.mo.utils.tables.OperatorAccessor;
import com.brabetor.core.mo.utils.tables.ParenthoodKeyAccessor;
import com.brabetor.core.mo.utils.tables.ProviderBasedAccessor;
import com.brabetor.core.mo.utils.tables.SimpleAccessor;
import com.brabetor.core.mo.utils.tables.SimpleLinkAccessor;
import com.brabetor.core.mo.utils.tables.SimpleLinkDefaultNameAccessor;
import com.brabetor.core.mo.utils.tables.headers.TableModelsColumnsHelper;
import com.brabetor.core.sql.xml.FieldVisitorForTableModel;
import com.brabetor.core.util.KeyPair;
import com.brabetor.core.util.KeyTriple;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Helper class to build table models.
 * To create a table, one has to create an ObjectType that represent the table. This ObjectType will be used to store all the necessary information to display the table information
 * such as columns format, column names, etc.
 * One also needs a source ObjectType that contains the data displayed inside the table.
 *
 * Binding column to fields has to be done manually at the time the table model is created.
 * Such a binding can be done following several methods:
 * <ul>
 * <li>{@link #registerColumn(Field, Field)} to bind a table model field with a source field.</li>
 * <li>{@link #registerJoinedColumn(Field, Field)} to bind a table model field with a joined displayed field. Joins are initialized by the {@link #registerUnderlyingJoinedType(ObjectType, LongField, LongField)}
 * or the other variant.</li>
 * <li>{@link #registerDynamicColumn(Field, DynamicAccessor.ValueAccessor)} which is useful if the column is not bound to the source model; its value is provided by the given value accessor.</li>
 * <li>{@link #registerDynamicColumn(Field, Field, DynamicAccessor.ValueAccessor)} which additionally records the source field of the column.</li>
 * <li>{@link #registerExtendedColumn(Field, Field)} for two objects type {@link ObjectType} joined through {@link #registerUnderlyingJoinedType(ObjectType, ObjectType, ObjectType)} or its variant.</li>
 * <li>{@link #registerExtendedColumnsInTableType(ObjectType, ObjectTypeBuilder)} which maps all non-key columns of one extended {@link ObjectType} into the table type.</li>
 * <li>{@link #registerColumn(LinkField, LinkField)} which binds a link column using the default name accessor.</li>
 * <li>{@link #registerColumn(Field, Operation)} to register a formula through a table model field.</li>
 * <li>{@link #registerColumn(Field)} for free fields.</li>
 * </ul>
 */
public class TableModels {

    /**
     * Slots under which configuration is kept on fields or object types; each createKey call
     * yields a separate key, and the public ones can also be read outside this class.
     */
    private static final KeyInfo<Boolean> HIDDEN_COLUMN_KEY = TypeKeyInfoGenerator.createKey();
    private static final KeyInfo<Boolean> IS_COLUMN_MODEL_FREE_KEY = TypeKeyInfoGenerator.createKey();
    private static final KeyInfo<FieldStringifierProviderFactory> PROVIDER = TypeKeyInfoGenerator.createKey();
    private static final KeyInfo<ObjectType> UNDERLYING_TYPE = TypeKeyInfoGenerator.createKey();
    /**
     * Per table type, maps the object type of the pair's second field to the pair passed to
     * registerUnderlyingJoinedType; registerJoinedColumn reads the first field as the main-table
     * id and the second as the joined-table id.
     */
    private static final KeyInfo<Map<ObjectType, KeyPair<? extends Field, ? extends Field>>> UNDERLYING_JOINED_TYPE = TypeKeyInfoGenerator.createKey();
    /**
     * The extended join of a table type: origin type, joined type and an optional origin id field,
     * which is null when the three-argument form was used.
     */
    private static final KeyInfo<KeyTriple<ObjectType, ObjectType, Field>> EXTENDED_JOINED_TYPE = TypeKeyInfoGenerator.createKey();
    private static final KeyInfo<Integer> SWING_ID_KEY = TypeKeyInfoGenerator.createKey();
    private static final KeyInfo<List<Tag>> TAGS_KEY = TypeKeyInfoGenerator.createKey();
    private static final KeyInfo<DynamicColumnsProvider> DYNAMIC_COLUMNS_KEY = TypeKeyInfoGenerator.createKey();
    private static final KeyInfo<MoStringifier> SPECIFIC_TOOLTIP_STRINGIFIER_KEY = TypeKeyInfoGenerator.createKey();
    public static final KeyInfo<Accessor> COLUMN_MODEL_KEY = TypeKeyInfoGenerator.createKey();
    public static final KeyInfo<Field> EXTENDED_COLUMN_SOURCE_MODEL_KEY = TypeKeyInfoGenerator.createKey();
    public static final KeyInfo<Field> COLUMN_SOURCE_MODEL_KEY = TypeKeyInfoGenerator.createKey();
    public static final KeyInfo<Integer> SOURCE_KEY = TypeKeyInfoGenerator.createKey();


    /**
     * Describes how one table column gets its value; visitors dispatch on the concrete accessor
     * kind through safeVisit.
     */
    public interface Accessor {

        Field getModelField();

        void safeVisit(AccessorVisitor visitor);

        Field getSortingField();

        Operation getOperation();

        boolean isEditable();

    }

    /**
     * One callback per accessor kind that the register methods below can store.
     */
    public interface AccessorVisitor {

        void acceptSimple(SimpleAccessor simple);

        void acceptSimpleLinkWithDefaultStringifier(SimpleLinkDefaultNameAccessor simpleLinkDefault);

        void acceptSimpleLink(SimpleLinkAccessor simpleLink);

        void acceptJoinedSimpleKey(JoinedSimpleKeyAccessor simpleKey);

        void acceptJoinedMultipleKey(JoinedMultipleKeyAccessor multipleKey);

        void acceptOperator(OperatorAccessor operator);

        void acceptProviderBasedAccessor(ProviderBasedAccessor accessor);

        void acceptDynamic(DynamicAccessor accessor);

        /**
         * Only visitors that override this handle parenthood accessors; the rest fail with
         * InvalidCodeException.
         */
        default void acceptParenthoodKey(ParenthoodKeyAccessor accessor) {
            throw new InvalidCodeException("Not Supported");
        }

    }

    public interface FieldStringifierProviderFactory {

        /**
         * Sentinel factory returned by getDistantFieldProviderFactory when none is registered;
         * registerColumn(Field) compares against this instance to reject free columns.
         */
        FieldStringifierProviderFactory NULL = descriptionHandler -> FieldStringifierProvider.NULL;

        FieldStringifierProvider create(MoDescriptionHandler moDescriptionHandler);

    }

    public interface FieldStringifierProvider {


        /**
         * No-op provider: Ops.NULL for every operation, MoStringifier.NULL for every stringifier,
         * and nothing to clear.
         */
        FieldStringifierProvider NULL = new FieldStringifierProvider() {
            @Override
            public Operation getOperation(Field field) {
                return Ops.NULL;
            }

            @Override
            public MoStringifier getStringifier(Field field, Locale locale, OpStringifierProperties.Floor floor, OpStringifierProperties.ExternalPrecision externalPrecision) {
                return MoStringifier.NULL;
            }

            @Override
            public void clearCache() {

            }
        };

        Operation getOperation(Field distantField);

        MoStringifier getStringifier(Field distantField, Locale locale, OpStringifierProperties.Floor tableFloor, OpStringifierProperties.ExternalPrecision defaultExternalPrecision);

        void clearCache();
    }


    /**
     * Base for providers that override only what they need; unlike FieldStringifierProvider.NULL,
     * its getStringifier returns null, not MoStringifier.NULL.
     */
    public static abstract class FieldStringifierProviderAdapter implements FieldStringifierProvider {


        @Override
        public void clearCache() {
            //nothing by default
        }

        @Override
        public Operation getOperation(Field field) {
            return Ops.NULL;
        }

        @Override
        public MoStringifier getStringifier(Field field, Locale locale, OpStringifierProperties.Floor floor, OpStringifierProperties.ExternalPrecision externalPrecision) {
            return null;
        }

    }


    public interface DynamicColumnsProvider {

        /**
         * Default when no dynamic columns are registered: nothing to load and a null column type.
         */
        DynamicColumnsProvider NULL = new DynamicColumnsProvider() {
            @Override
            public List<ObjectType> getRequestedTypesToLoad() {
                return Collections.emptyList();
            }

            @Override
            public ObjectType getDynamicColumnsType(ReadOnlyMoSet typeMos) {
                return null;
            }
        };

        List<ObjectType> getRequestedTypesToLoad();

        ObjectType getDynamicColumnsType(ReadOnlyMoSet typeMos);
    }


    public static void registerUnderlyingType(ObjectType objectType, ObjectType underlyingType) {
        objectType.registerAdditionalData(UNDERLYING_TYPE, underlyingType);
    }

    /**
     * Creates the join map on first registration and keeps it on the table type, so several joined
     * types can be registered; a later call for the same joined type replaces its entry. Example:
     * passing (table.otherId, other.id) stores the pair under other.id's object type.
     */
    public static void registerUnderlyingJoinedType(ObjectType tableType, LongField joinedTableIdField, LongField joinedTableField) {
        Map<ObjectType, KeyPair<? extends Field, ? extends Field>> joinedTypes = tableType.getAdditionalData(UNDERLYING_JOINED_TYPE);
        if (joinedTypes == null) {
            joinedTypes = new HashMap<>();
            tableType.registerAdditionalData(UNDERLYING_JOINED_TYPE, joinedTypes);
        }
        joinedTypes.put(joinedTableField.getObjectType(), new KeyPair<>(joinedTableIdField, joinedTableField));
    }

    /**
     * Same as the LongField variant, for integer keys; both write into the same map.
     */
    public static void registerUnderlyingJoinedType(ObjectType tableType, Field<Integer> joinedTableIdField, Field<Integer> joinedTableField) {
        Map<ObjectType, KeyPair<? extends Field, ? extends Field>> joinedTypes = tableType.getAdditionalData(UNDERLYING_JOINED_TYPE);
        if (joinedTypes == null) {
            joinedTypes = new HashMap<>();
            tableType.registerAdditionalData(UNDERLYING_JOINED_TYPE, joinedTypes);
        }
        joinedTypes.put(joinedTableField.getObjectType(), new KeyPair<>(joinedTableIdField, joinedTableField));
    }

    /**
     * The origin id field is left null, so registerExtendedColumn falls back to the origin type's
     * id field.
     */
    public static void registerUnderlyingJoinedType(ObjectType tableType, ObjectType originType, ObjectType joinedTable) {
        tableType.registerAdditionalData(EXTENDED_JOINED_TYPE, new KeyTriple<>(originType, joinedTable, null));
    }

    public static void registerUnderlyingJoinedType(ObjectType tableType, ObjectType originType, ObjectType joinedTable, Field originIdField) {
        tableType.registerAdditionalData(EXTENDED_JOINED_TYPE, new KeyTriple<>(originType, joinedTable, originIdField));
    }

    public static void registerFreeFieldProvider(ObjectType objectType, FieldStringifierProviderFactory factory) {
        objectType.registerAdditionalData(PROVIDER, factory);
    }


    public static void hideColumn(Field field) {
        field.registerAdditionalData(HIDDEN_COLUMN_KEY, Boolean.TRUE);
    }

    /**
     * Stores a SimpleAccessor on the table field and records the table field on the source field,
     * so each side can find the other.
     */
    public static TableModelColumnBuilder registerColumn(Field modelField, Field sourceField) {
        modelField.registerAdditionalData(COLUMN_MODEL_KEY, new SimpleAccessor(modelField, sourceField));
        sourceField.registerAdditionalData(COLUMN_SOURCE_MODEL_KEY, modelField);
        return new TableModelColumnBuilderImpl(modelField);
    }

    /**
     * Link columns without an explicit name field get SimpleLinkDefaultNameAccessor; the
     * IntegerField and StringField overloads below do the same for other display types.
     */
    public static TableModelColumnBuilder registerColumn(LinkField modelField, LinkField sourceLink) {
        modelField.registerAdditionalData(COLUMN_MODEL_KEY, new SimpleLinkDefaultNameAccessor(modelField, sourceLink));
        sourceLink.registerAdditionalData(COLUMN_SOURCE_MODEL_KEY, modelField);
        return new TableModelColumnBuilderImpl(modelField);
    }

    public static TableModelColumnBuilder registerColumn(IntegerField modelField, LinkField sourceLink) {
        modelField.registerAdditionalData(COLUMN_MODEL_KEY, new SimpleLinkDefaultNameAccessor(modelField, sourceLink));
        sourceLink.registerAdditionalData(COLUMN_SOURCE_MODEL_KEY, modelField);
        return new TableModelColumnBuilderImpl(modelField);
    }

    public static TableModelColumnBuilder registerColumn(StringField modelField, LinkField sourceLink) {
        modelField.registerAdditionalData(COLUMN_MODEL_KEY, new SimpleLinkDefaultNameAccessor(modelField, sourceLink));
        sourceLink.registerAdditionalData(COLUMN_SOURCE_MODEL_KEY, modelField);
        return new TableModelColumnBuilderImpl(modelField);
    }

    /**
     * With an explicit name field, SimpleLinkAccessor is used instead of the default-name
     * accessor.
     */
    public static TableModelColumnBuilder registerColumn(StringField modelField, LinkField sourceLink, StringField name) {
        modelField.registerAdditionalData(COLUMN_MODEL_KEY, new SimpleLinkAccessor(modelField, sourceLink, name));
        sourceLink.registerAdditionalData(COLUMN_SOURCE_MODEL_KEY, modelField);
        return new TableModelColumnBuilderImpl(modelField);
    }

    /**
     * Requires registerUnderlyingJoinedType to have been called on the model field's table type
     * for the displayed field's type, since the map and its entry are used without null checks.
     */
    public static <T> TableModelColumnBuilder registerJoinedColumn(Field<T> modelField, Field<T> displayedTableField) {
        ObjectType mainObjectType = modelField.getObjectType();
        ObjectType joinedType = displayedTableField.getObjectType();
        KeyPair<? extends Field, ? extends Field> joineds = mainObjectType.getAdditionalData(UNDERLYING_JOINED_TYPE).get(joinedType);
        Field mainTableIdField = joineds.getFirst();
        Field joinedTableIdField = joineds.getSecond();
        // Rejects a pair whose second field does not belong to the displayed field's object type.
        if (!joinedTableIdField.getObjectType().equals(joinedType)) {
            throw new InvalidCodeException("Joined Table is not consistent with displayed field");
        }
        modelField.registerAdditionalData(COLUMN_MODEL_KEY, new JoinedSimpleKeyAccessor<>(modelField, mainTableIdField, joinedTableIdField, displayedTableField));
        // The back-reference goes on the joined key field, not on the displayed field.
        joinedTableIdField.registerAdditionalData(COLUMN_SOURCE_MODEL_KEY, modelField);
        return new TableModelColumnBuilderImpl(modelField);
    }


    /**
     * The column has no source field; its value comes entirely from valueAccessor.
     */
    public static TableModelColumnBuilder registerDynamicColumn(Field distantField, DynamicAccessor.ValueAccessor valueAccessor) {
        distantField.registerAdditionalData(COLUMN_MODEL_KEY, new DynamicAccessor(distantField, valueAccessor));
        return new TableModelColumnBuilderImpl(distantField);
    }

    public static TableModelColumnBuilder registerDynamicColumn(Field distantField, Field sourceField, DynamicAccessor.ValueAccessor valueAccessor) {
        distantField.registerAdditionalData(COLUMN_MODEL_KEY, new DynamicAccessor(distantField, valueAccessor));
        // Unlike the other registrations, the source field is recorded on the column field itself,
        // not on the source field.
        distantField.registerAdditionalData(COLUMN_SOURCE_MODEL_KEY, sourceField);
        return new TableModelColumnBuilderImpl(distantField);
    }

    /**
     * Reads the extended join stored by the ObjectType form of registerUnderlyingJoinedType, which
     * must have been called on the table type first.
     */
    public static <T> TableModelColumnBuilder registerExtendedColumn(Field<T> modelField, Field<T> extendedField) {
        ObjectType mainObjectType = modelField.getObjectType();
        ObjectType joinedType = extendedField.getObjectType();
        KeyTriple<ObjectType, ObjectType, Field> jointures = mainObjectType.getAdditionalData(EXTENDED_JOINED_TYPE);
        ObjectType mainType = jointures.getFirst();
        ObjectType joinedExtendedType = jointures.getSecond();
        if (!joinedExtendedType.equals(joinedType)) {
            throw new InvalidCodeException("Joined Table is not consistent with displayed field");
        }
        // Joined types keyed by more than one field need the multi-key accessor; a type with keys
        // (a, b) takes this branch, while a single-key type gets a simple-key accessor joining on
        // ids.
        boolean manyKeyTable = joinedExtendedType.getKeyFields().size() > 1;
        if (manyKeyTable) {
            modelField.registerAdditionalData(COLUMN_MODEL_KEY, new JoinedMultipleKeyAccessor(modelField, joinedExtendedType, extendedField));
        } else {
            Field mainTableId = jointures.getThird();
            // Null when the three-argument registerUnderlyingJoinedType was used.
            if (mainTableId == null) {
                mainTableId = mainType.getIdField();
            }
            modelField.registerAdditionalData(COLUMN_MODEL_KEY, new JoinedSimpleKeyAccessor<>(modelField, mainTableId, joinedExtendedType.getIdField(), extendedField));
        }
        extendedField.registerAdditionalData(COLUMN_SOURCE_MODEL_KEY, modelField);
        return new TableModelColumnBuilderImpl(modelField);
    }

    /**
     * Key fields of the source type are never copied.
     */
    public static void registerExtendedColumnsInTableType(ObjectType sourceType, ObjectTypeBuilder tableType) {
        for (Field foreignField : sourceType.getFieldsWithoutKeyFields()) {
            FieldVisitorForTableModel visitor = new FieldVisitorForTableModel(tableType);
            foreignField.safeVisitField(visitor);
            // A null field means the visitor produced no table column for this source field, so it
            // is skipped.
            Field field = visitor.getField();
            if (field == null) {
                continue;
            }
            // Each column registered here is tagged EXTENDED, so isMatchingTag(field,
            // Tag.EXTENDED) accepts it while untagged columns are rejected.
            TableModelColumnBuilder column = registerExtendedColumn(field, foreignField);
            column.addTag(Tag.EXTENDED);
        }
    }


    /**
     * Formula column: the operation computes the value, and no source field is recorded.
     */
    public static TableModelColumnBuilder registerColumn(Field distantField, Operation operation) {
        distantField.registerAdditionalData(COLUMN_MODEL_KEY, new OperatorAccessor(distantField, operation));
        return new TableModelColumnBuilderImpl(distantField);
    }

    /**
     * Uses the caller's accessor as given and records no source field.
     */
    public static TableModelColumnBuilder registerColumn(LinkField modelField, Accessor accessor) {
        modelField.registerAdditionalData(COLUMN_MODEL_KEY, accessor);
        return new TableModelColumnBuilderImpl(modelField);
    }

    /**
     * Binds a free column whose values come from the stringifier provider factory registered on its table type.
     *
     * @param distantField distant field
     * @return column builder
     */
    public static TableModelColumnBuilder registerColumn(Field distantField) {
        // A free column needs a stringifier provider factory registered first, through
        // registerFreeFieldProvider on the same object type.
        if (FieldStringifierProviderFactory.NULL.equals(getDistantFieldProviderFactory(distantField.getObjectType()))) {
            throw new Error("Free field not allowed without previous declaration of 'Stringifier Provider Factory'");
        }
        distantField.registerAdditionalData(COLUMN_MODEL_KEY, new ProviderBasedAccessor(distantField));
        // isFreeColumn only checks that this entry is non-null.
        distantField.registerAdditionalData(IS_COLUMN_MODEL_FREE_KEY, IS_COLUMN_MODEL_FREE_KEY);
        return new TableModelColumnBuilderImpl(distantField);
    }

    public static void registerDynamicColumns(ObjectType tableType, DynamicColumnsProvider dynamicColumnsProvider) {
        tableType.registerAdditionalData(DYNAMIC_COLUMNS_KEY, dynamicColumnsProvider);
    }

    /**
     * Never returns null.
     */
    public static FieldStringifierProviderFactory getDistantFieldProviderFactory(ObjectType columnTableType) {
        FieldStringifierProviderFactory data = columnTableType.getAdditionalData(PROVIDER);
        if (data == null) {
            return FieldStringifierProviderFactory.NULL;
        }
        return data;
    }

    public static boolean isHiddenField(Field field) {
        // Boolean.TRUE.equals treats a missing entry as not hidden.
        return Boolean.TRUE.equals(HIDDEN_COLUMN_KEY.getAdditionalData(field));
    }

    /**
     * @return the accessor of the column or null if this column is not configured.
     */
    public static Accessor getAccessor(Field columnField) {
        return COLUMN_MODEL_KEY.getAdditionalData(columnField);
    }

    public static Field getSourceField(Field field) {
        return COLUMN_SOURCE_MODEL_KEY.getAdditionalData(field);
    }

    /**
     * Null unless registerUnderlyingType was called for this table type.
     */
    public static ObjectType getUnderlyingType(ObjectType tableType) {
        return tableType.getAdditionalData(UNDERLYING_TYPE);
    }


    public static Integer getSwingModelId(Field field) {
        return SWING_ID_KEY.getAdditionalData(field);
    }

    public static boolean isFreeColumn(Field columnField) {
        return IS_COLUMN_MODEL_FREE_KEY.getAdditionalData(columnField) != null;
    }

    public static MoStringifier getToolTipStringifier(Field columnField) {
        return SPECIFIC_TOOLTIP_STRINGIFIER_KEY.getAdditionalData(columnField);
    }

    /**
     * Union of the tags of all fields; the set drops duplicates and its order is not defined, and
     * the array is empty when no field is tagged.
     */
    public static Tag[] getTags(ObjectType tableType) {
        Set<Tag> tags = new HashSet<>();

        Collection<Field> fields = tableType.getFields();
        for (Field field : fields) {
            List<Tag> data = TAGS_KEY.getAdditionalData(field);
            if (data != null) {
                tags.addAll(data);
            }
        }
        return tags.toArray(new Tag[]{});
    }

    /**
     * Lenient match: a null tag accepts every field, and an untagged field accepts every tag
     * except EXTENDED. Example: an untagged field gives false for Tag.EXTENDED and true for any
     * other tag, while a field tagged [EXTENDED] matches only EXTENDED.
     */
    public static boolean isMatchingTag(Field field, Tag tag) {
        if (tag == null) {
            return true;
        }
        List<Tag> data = TAGS_KEY.getAdditionalData(field);
        if (data == null && Tag.EXTENDED.equals(tag)) {
            return false;
        }
        // A field with an empty tag list falls through to contains and matches no non-null tag.
        if (data == null) {
            return true;
        }
        return data.contains(tag);
    }

    /**
     * Strict match: a null tag or an untagged field gives false.
     */
    public static boolean isStrictlyMatchingTag(Field field, Tag tag) {
        if (tag == null) {
            return false;
        }
        List<Tag> data = TAGS_KEY.getAdditionalData(field);
        if (data == null) {
            return false;
        }
        return data.contains(tag);
    }

    /**
     * Keeps the order of tableType.getFields() and applies the strict rule, so untagged fields are
     * excluded.
     */
    public static List<Field> getFieldsMatchingTag(ObjectType tableType, Tag tag) {
        Collection<Field> fields = tableType.getFields();
        List<Field> response = new ArrayList<>();
        for (Field field : fields) {
            if (isStrictlyMatchingTag(field, tag)) {
                response.add(field);
            }

        }
        return response;
    }

    public static boolean isTagged(Field field) {
        List<Tag> data = TAGS_KEY.getAdditionalData(field);
        // An empty list, as left by addTag with no arguments, counts as untagged.
        return data != null && !data.isEmpty();
    }

    /**
     * Never returns null.
     */
    public static DynamicColumnsProvider getDynamicColumns(ObjectType tableType) {
        DynamicColumnsProvider columnsProvider = tableType.getAdditionalData(DYNAMIC_COLUMNS_KEY);
        if (columnsProvider == null) {
            return DynamicColumnsProvider.NULL;
        }
        return columnsProvider;
    }


    /**
     * Each builder method writes onto the same model field and returns this for chaining after any
     * register method.
     */
    private static class TableModelColumnBuilderImpl implements TableModelColumnBuilder {

        private final Field modelField;

        private TableModelColumnBuilderImpl(Field modelField) {
            this.modelField = modelField;
        }


        @Override
        public TableModelColumnBuilder setSwingModel(int swingModelColumnId) {
            // Boxed to Integer and read back by getSwingModelId.
            modelField.registerAdditionalData(SWING_ID_KEY, swingModelColumnId);
            return this;
        }

        @Override
        public TableModelColumnBuilder addTag(Tag... tags) {
            // Tags accumulate across calls; the list is created on first use and duplicates are
            // kept.
            List<Tag> data = TAGS_KEY.getAdditionalData(modelField);
            if (data == null) {
                data = new ArrayList<>();
                modelField.registerAdditionalData(TAGS_KEY, data);
            }
            Collections.addAll(data, tags);
            return this;
        }

        @Override
        public TableModelColumnBuilder registerHeaderStringifier(SimpleStringifier stringifier) {
            // Stored under TableModelsColumnsHelper's key rather than under one of this class's
            // keys.
            modelField.registerAdditionalData(TableModelsColumnsHelper.HEADER_STRINGIFIER_KEY, stringifier);
            return this;
        }

        @Override
        public TableModelColumnBuilder registerSpecificToolTipStringifier(DoubleField field, MoStringifier stringifier) {
            // Read back by getToolTipStringifier for this column.
            modelField.registerAdditionalData(SPECIFIC_TOOLTIP_STRINGIFIER_KEY, stringifier);
            return this;
        }

    }

}
