/*
 * Describes an object type: its table, fields and key fields, indexes, named field-pair
 * constraints, initial objects and flags. Default methods derive the single key and the id field
 * from getKeyFields and pass code and naming field lookups to TypeStringifiers. Extra metadata is
 * attached to each type through registerAdditionalData and getAdditionalData keyed by KeyInfo,
 * which helpers such as PkObjectTypeUtils and FunctionalKeyUtils rely on.
 */
package com.brabetor.core.metamodel;

import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public interface ObjectType {
    public String getName();

    public String getFullTargetClassName();

    public String getTableName();

    public Field getField(String name) throws InvalidCodeException;

    public boolean hasField(String name);

    public Field getFieldForColumn(String columnName) throws InvalidCodeException;

    public Field findFieldForColumn(String columnName);

    public boolean containsKeyField(Field field);

    public Collection<Field> getFields();

    public int getFieldCount();

    public List<Field> getKeyFields();

    /**
     * Throws InvalidCodeException unless there is exactly one key field, including when there are
     * none; otherwise it returns the same field as getIdField.
     */
    default public Field getSingleKey() {
        if (this.getKeyFields().size() != 1) {
            throw new InvalidCodeException("Object type '" + this + "' with more than one field in the PK");
        } else {
            return getIdField();
        }
    }

    /**
     * Get the first key field
     * 
     * @return the first key field
     */
    default public Field getIdField() {
        // An empty key list makes List.get throw IndexOutOfBoundsException; a composite key yields
        // only its first field.
        return this.getKeyFields().get(0);
    }

    default public StringField getCodeField() {
        return TypeStringifiers.getCodeField(this);
    }

    default public StringField getNamingField() {
        return TypeStringifiers.getNamingField(this);
    }

    List<Field> getFieldsWithoutKeyFields();

    public <U> U getAdditionalData(KeyInfo<U> id);

    public <U> void registerAdditionalData(KeyInfo<U> id, U data);

    public Integer getOrder();

    public MoList getInitialMos();

    public Map<String, Constraint> getAdditionnalConstraint();

    public boolean isSystem();

    public boolean isTypology();

    public boolean isLgTypology();

    public boolean isCompoLot();

    public boolean isNullNeeded();

    public boolean isNotInDatabase();

    public boolean hasSoftKey();

    public void postInit();

    public Map<String, Index> getIndexes();

    public Index getClusteredIndex();

    public static interface CompleteInit {
        void complete();
    }

    /**
     * A named constraint given as from and to field pairs, one FieldPairConstraint per matched
     * field.
     */
    public static interface Constraint {
        public List<FieldPairConstraint> getFieldsPair();

        public String getName();
    }

    /**
     * One field of an index with its sort direction; isAsc is a boxed Boolean and can hold null.
     */
    public static class IndexElement {

        private final Field field;
        private final Boolean isAsc;

        public IndexElement(final Field field, final Boolean asc) {
            this.field = field;
            this.isAsc = asc;
        }

        public Field getField() {
            return field;
        }

        public Boolean isAsc() {
            return isAsc;
        }
    }

    /**
     * Index of a type with ordered elements, extra included fields and a kind. visit dispatches to
     * an IndexTypeVisitor, which has one method for each of the four IndexType values.
     */
    public static interface Index {
        public String getName();

        public static enum IndexType {
            STANDARD, STANDARD_WITH_INCLUDE, UNIQUE, CLUSTERED
        }

        public static interface IndexTypeVisitor {
            public void visitStandardWithInclude(Index indexElements);
        
            public void visitStandard(Index indexElements);

            public void visitUnique(Index indexElements);

            public void visitClustered(Index indexElements);
        }

        public void visit(IndexTypeVisitor indexTypeVisitor);

        public IndexType getIndexType();

        public List<IndexElement> getIndexElements();

        public List<Field> getIncludeFields();

        public ObjectType getObjectType();
    }

    /**
     * Pairs a field on the constraining side with the field it maps to; both are kept exactly as
     * passed in.
     */
    public static class FieldPairConstraint {

        private final Field fromField;
        private final Field toField;

        public FieldPairConstraint(final Field fromField, final Field toField) {
            this.fromField = fromField;
            this.toField = toField;
        }

        public Field getFromField() {
            return fromField;
        }

        public Field getToField() {
            return toField;
        }
    }

}
