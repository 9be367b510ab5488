/*
 * Holds the mutable description of one object type: its fields by name, its ordered key fields,
 * table name, flags, keyed extra data, initial managed objects, named constraints, indexes and
 * deferred post-init callbacks. Package-private mutators are meant for ObjectTypeBuilder, and the
 * public ObjectType getters are for the rest of the program. Each instance takes a provisional
 * creation order from a counter shared by all instances, and ObjectTypeRepositoryBuilder later
 * replaces that order with one based on the types' dependencies. Index and constraint data live in
 * the nested IndexImpl and DefaultConstraint.
 */
package com.brabetor.core.metamodel.builders;

import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.KeyInfo;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.metadescription.TypologyType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * description du type. Rq: un type doit déclarer ses champs après lui avoir donné un nom.
 */
class ObjectTypeImpl implements ObjectType {

    /**
     * Orders at or above this value are provisional; smaller values are treated as final by the
     * repository builder and left untouched.
     */
    public static final int FIRST_NOT_ORDERED = 10_000;
    /**
     * Static and shared by every instance, so the provisional order reflects global creation
     * sequence: the first type gets 10000, the next 10001 and so on.
     */
    private static int lastNumber = FIRST_NOT_ORDERED;
    private final String name;
    private final String fullTargetClassName;
    private String tableName;
    /**
     * Insertion-ordered, so getFields and findFieldForColumn follow declaration order.
     */
    private final Map<String, Field> fields = new LinkedHashMap<>();
    /**
     * The list keeps key order for index and key building, while keysSet gives fast membership
     * checks; addKey updates both so they stay in step.
     */
    private final List<Field> keys = new ArrayList<>();
    private final Set<Field> keysSet = new HashSet<>();
    private final Map<KeyInfo, Object> additionalData = new HashMap<>();
    private final MoList initialMos = new MoList();
    /**
     * Constraints keyed by name; fields added under the same name accumulate as pairs of one
     * composite constraint.
     */
    private final Map<String, Constraint> multiKeys = new HashMap<>();
    /**
     * lower orders should be created first and deleted last.
     */
    private Integer order = lastNumber++;
    private final List<CompleteInit> postInit = new ArrayList<>();
    private boolean isSystem = false;
    private boolean isNullNeeded = false;
    private boolean isClientTypo = false;
    /**
     * has a unique identifier human sensible
     */
    private boolean softKey = false;
    private final Map<String, Index> indexes = new HashMap<>();
    private boolean isNotInDatabase = false;

    /**
     * At most one clustered index is allowed; addAsClustered enforces this.
     */
    private IndexImpl clusteredIndex;
    private boolean isCompoLot = false;

    ObjectTypeImpl(String targetClassName) {
        // Keeps the simple class name, e.g. "com.x.Customer" becomes "Customer"; with no dot,
        // lastIndexOf returns -1 and the whole string is kept.
        name = targetClassName.substring(targetClassName.lastIndexOf(".") + 1);
        // A type whose simple name is exactly "Typology" is rejected with a bare RuntimeException.
        if ("Typology".equals(name)) {
            throw new RuntimeException();
        }
        this.fullTargetClassName = targetClassName;
    }

    @Override
    public String getFullTargetClassName() {
        return fullTargetClassName;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getTableName() {
        return tableName;
    }

    /**
     * Unlike hasField, a missing name throws InvalidCodeException instead of returning null.
     */
    @Override
    public Field getField(String attrName) {
        Field field = fields.get(attrName);
        if (field == null) {
            throw new InvalidCodeException("Field '" + attrName + "' not found in object type '" + getName() + "'");
        }
        return field;
    }

    @Override
    public boolean hasField(String attrName) {
        Field field = fields.get(attrName);
        return field != null;
    }

    @Override
    public boolean containsKeyField(Field field) {
        return keysSet.contains(field);
    }

    @Override
    public List<Field> getKeyFields() {
        return Collections.unmodifiableList(keys);
    }

    /**
     * Builds a fresh list in declaration order and removes the key fields by equality, so callers
     * can modify the result freely.
     */
    @Override
    public List<Field> getFieldsWithoutKeyFields() {
        ArrayList<Field> allFields = new ArrayList<>(getFields());
        allFields.removeAll(keys);
        return allFields;
    }

    @Override
    public Collection<Field> getFields() {
        return fields.values();
    }

    @Override
    public <U> U getAdditionalData(KeyInfo<U> keyInfo) {
        // Unchecked cast: the stored value is returned as the KeyInfo's type parameter, so a value
        // registered with a mismatched type fails only where the caller uses it.
        return (U) additionalData.get(keyInfo);
    }

    @Override
    public void registerAdditionalData(KeyInfo keyInfo, Object value) {
        additionalData.put(keyInfo, value);
    }

    @Override
    public Integer getOrder() {
        return order;
    }

    @Override
    public MoList getInitialMos() {
        // Hands out a new MoList built from the stored list, so adding to the result does not go
        // through addMo.
        return new MoList(initialMos);
    }

    @Override
    public Map<String, Constraint> getAdditionnalConstraint() {
        // Returns the internal map itself, so changes made through it are shared with this type.
        return multiKeys;
    }

    @Override
    public boolean isSystem() {
        return isSystem;
    }

    @Override
    public boolean isTypology() {
        return isClientTypo;
    }

    /**
     * Only a stored Boolean.TRUE counts; an absent value or any other value reads as false.
     */
    @Override
    public boolean isLgTypology() {
        return Boolean.TRUE.equals(TypologyType.IS_LG_TYPO.getAdditionalData(this));
    }

    @Override
    public boolean isCompoLot() {
        return isCompoLot;
    }

    @Override
    public boolean isNullNeeded() {
        return isNullNeeded;
    }

    @Override
    public boolean hasSoftKey() {
        return softKey;
    }

    /**
     * Runs the callbacks in registration order; nothing here stops them from running again on a
     * second call.
     */
    @Override
    public void postInit() {
        for (CompleteInit completeInit : postInit) {
            completeInit.complete();
        }
    }

    @Override
    public Field getFieldForColumn(String columnName) {
        Field field = findFieldForColumn(columnName);
        if (field == null) {
            throw new InvalidCodeException(columnName + " not found on objectType " + getName());
        }
        return field;
    }

    /**
     * Linear scan over the fields in declaration order, returning the first field whose column
     * name matches, or null when none does.
     */
    @Override
    public Field findFieldForColumn(String columnName) {
        for (Field field : fields.values()) {
            if (field.getColumnName().equals(columnName)) {
                return field;
            }
        }
        return null;
    }

    @Override
    public Map<String, Index> getIndexes() {
        return indexes;
    }

    @Override
    public Index getClusteredIndex() {
        return clusteredIndex;
    }

    /**
     * Called by the repository builder to replace the provisional order with the final one.
     */
    public void setOrder(int order) {
        this.order = order;
    }

    @Override
    public int getFieldCount() {
        return fields.size();
    }

    void setTableName(String tableName) {
        this.tableName = tableName;
    }

    /**
     * Duplicate names throw before the map is touched, so an existing field is never replaced.
     */
    void addField(Field field) {
        if (fields.containsKey(field.getName())) {
            throw new RuntimeException(
                "field " + field.getObjectType().getName() + "." + field.getName() + " already added");
        }
        fields.put(field.getName(), field);
    }

    void addKey(Field field) {
        keys.add(field);
        keysSet.add(field);
    }

    @Override
    public String toString() {
        return getName();
    }

    void addMo(ManagedObject mo) {
        initialMos.add(mo);
    }

    /**
     * The cast assumes every stored constraint was created here as a DefaultConstraint; a new name
     * starts a constraint with one pair, and an existing name gets another pair appended.
     */
    void addConstraints(String name, Field fromField, Field toField) {
        DefaultConstraint constraint = (DefaultConstraint) multiKeys.get(name);
        if (constraint != null) {
            constraint.add(fromField, toField);
        } else {
            multiKeys.put(name, new DefaultConstraint(fromField, toField, name));
        }
    }

    void addPostInit(CompleteInit completeInit) {
        this.postInit.add(completeInit);
    }

    void setNullNeeded() {
        isNullNeeded = true;
    }

    void setAsSystem() {
        isSystem = true;
    }

    void setAsTypology() {
        isClientTypo = true;
    }

    void setAsNotInDatabase() {
        isNotInDatabase = true;
    }

    @Override
    public boolean isNotInDatabase() {
        return isNotInDatabase;
    }

    public void setSoftKey() {
        this.softKey = true;
    }

    /**
     * A clustered index is checked before it is stored, so a rejected second clustered index never
     * reaches the map; for other types a repeated name replaces the earlier index.
     */
    public IndexImpl addIndex(String name, Index.IndexType indexType) {
        IndexImpl index = new IndexImpl(name, indexType);
        if (Index.IndexType.CLUSTERED == indexType) {
            addAsClustered(index);
        }
        indexes.put(name, index);
        return index;
    }

    private void addAsClustered(IndexImpl index) {
        if (clusteredIndex != null) {
            throw new InvalidCodeException("Only one clustered index by table allowed " + getTableName());
        }
        clusteredIndex = index;
    }

    public void setAsCompoLot() {
        isCompoLot = true;
    }

    /**
     * Keeps the ordered key columns with their direction and, separately, the included (non-key)
     * columns.
     */
    static class IndexImpl implements Index {
        private final String name;
        private final IndexType indexType;
        private final List<IndexElement> indexElements = new ArrayList<>();
        private final List<Field> includeElements = new ArrayList<>();

        IndexImpl(String name, IndexType indexType) {
            this.name = name;
            this.indexType = indexType;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public void visit(IndexTypeVisitor indexTypeVisitor) {
            // Dispatches to the visitor method for this index's type; any other type value calls
            // nothing.
            switch (indexType) {
                case CLUSTERED:
                    indexTypeVisitor.visitClustered(this);
                    break;
                case STANDARD:
                    indexTypeVisitor.visitStandard(this);
                    break;
                case STANDARD_WITH_INCLUDE:
                    indexTypeVisitor.visitStandardWithInclude(this);
                    break;
                case UNIQUE:
                    indexTypeVisitor.visitUnique(this);
                    break;
                default:
                    break;
            }
        }

        @Override
        public IndexType getIndexType() {
            return indexType;
        }

        /**
         * asc is TRUE for ascending, FALSE for descending and null for no stated direction.
         */
        public void add(Field field, Boolean asc) {
            indexElements.add(new IndexElement(field, asc));
        }

        public void addInclude(Field field) {
            includeElements.add(field);
        }

        @Override
        public List<IndexElement> getIndexElements() {
            return Collections.unmodifiableList(indexElements);
        }

        @Override
        public List<Field> getIncludeFields() {
            return Collections.unmodifiableList(includeElements);
        }

        /**
         * The owning type comes from the first indexed field, so an index with no element throws
         * IndexOutOfBoundsException here.
         */
        @Override
        public ObjectType getObjectType() {
            return indexElements.get(0).getField().getObjectType();
        }

    }

    /**
     * A named constraint made of one or more from/to field pairs, kept in the order they were
     * added.
     */
    private static class DefaultConstraint implements Constraint {

        private final java.util.List<FieldPairConstraint> fieldPair = new ArrayList<>();
        private final String name;

        private DefaultConstraint(Field fromField, Field toField, String name) {
            this.fieldPair.add(new FieldPairConstraint(fromField, toField));
            this.name = name;
        }

        @Override
        public List<FieldPairConstraint> getFieldsPair() {
            return fieldPair;
        }

        @Override
        public String getName() {
            return name;
        }

        private void add(Field fromField, Field toField) {
            this.fieldPair.add(new FieldPairConstraint(fromField, toField));
        }
    }

}
