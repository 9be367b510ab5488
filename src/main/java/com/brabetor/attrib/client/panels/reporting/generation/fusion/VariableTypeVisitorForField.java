package com.brabetor.attrib.client.panels.reporting.generation.fusion;

import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.metamodel.DataTypeVisitor;
import com.brabetor.core.metamodel.Field;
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
import com.brabetor.core.metamodel.metadescription.TFieldTypeType;

/**
 * Visitor that creates a {@link Field} object for a specified Template variable. Created {@link Field} and corresponding
 * field-type id can be obtained from this visitor.<br/>
 * When a {@link TFieldTypeType} MO is found from the Template variable, this visitor will be
 * called for its data type (it creates the {@link Field} and stores its corresponding field-type id).
 */
class VariableTypeVisitorForField implements TFieldTypeType.Visitor, DataTypeVisitor {

    /** The {@link Field} corresponding to the specified Template-variable given in constructor; null until visited. */
    private Field field;
    /** Reference to the ObjectTypeBuilder used to build the {@link Field}. */
    private final ObjectTypeBuilder objectTypeBuilder;
    /** The label of variable for which the {@link Field} will be created (variable defined in constructor). */
    private final String variableLabel;
    /**
     * The id of TFieldTypeType MO corresponding to the {@link Field} that will be created for the variable given in the constructor.
     */
    private int fieldTypeId;

    /**
     * Creates an instance of the visitor.
     * @param objectTypeBuilder reference to the ObjectTypeBuilder used to build the {@link Field}.
     * @param variableLabel label of variable for which the {@link Field} will be created.
     */
    VariableTypeVisitorForField(ObjectTypeBuilder objectTypeBuilder, String variableLabel) {
        // The builder and label are kept as given; every visitX method passes the label as both
        // name arguments of FieldFactory.init, so the field's two names always match.
        this.variableLabel = variableLabel;
        this.objectTypeBuilder = objectTypeBuilder;
    }

    /**
     * Returns the {@link Field} created for the variable specified in this visitor's constructor. Returns null if not visited.
     * @return the {@link Field} created for the variable specified in this visitor's constructor.
     */
    public Field getField() {
        // Stays null after visiting link, long link or boolean, since those visits build nothing;
        // callers have to handle a null field.
        return field;
    }

    /**
     * Returns the field-type id of the {@link Field} visited for the variable specified in this visitor's constructor.
     * Returns 0 if not visited.
     * @return the id of {@link TFieldTypeType} MO corresponding to {@link Field} visited
     * for the variable specified in this visitor's constructor.
     */
    public Integer getFieldTypeId() {
        // Autoboxes the int field, so an unvisited or unsupported type gives 0 rather than null.
        return fieldTypeId;
    }

    /** {@inheritDoc} Link type unsupported, nothing will be visited. */
    public void visitLink() {
        // Link data type not supported!
    }

    /** {@inheritDoc} Creates the {@link Field} corresponding to the data type of variable specified in constructor. */
    public void visitInteger() {
        // Every supported type builds a field with nulls disallowed, and each sets its own fixed
        // fieldTypeId; these numbers are paired with the factory call on the line above and must
        // change with it.
        field = FieldFactory.init(objectTypeBuilder, variableLabel, variableLabel).setNullAllowed(false).asInteger();
        fieldTypeId = 2;
    }

    /** {@inheritDoc} Creates the {@link Field} corresponding to the data type of variable specified in constructor. */
    public void visitDouble() {
        field = FieldFactory.init(objectTypeBuilder, variableLabel, variableLabel).setNullAllowed(false).asDouble();
        fieldTypeId = 3;
    }

    /** {@inheritDoc} Creates the {@link Field} corresponding to the data type of variable specified in constructor. */
    public void visitFloat() {
        field = FieldFactory.init(objectTypeBuilder, variableLabel, variableLabel).setNullAllowed(false).asFloat();
        fieldTypeId = 4;
    }

    /** {@inheritDoc} Creates the {@link Field} corresponding to the data type of variable specified in constructor. */
    public void visitShort() {
        field = FieldFactory.init(objectTypeBuilder, variableLabel, variableLabel).setNullAllowed(false).asShort();
        fieldTypeId = 5;
    }

    /** {@inheritDoc} Boolean data type not implemented. */
    public void visitBoolean() {
        // Boolean data type not implemented yet!
    }

    /** {@inheritDoc} Creates the {@link Field} corresponding to the data type of variable specified in constructor. */
    public void visitDate() {
        field = FieldFactory.init(objectTypeBuilder, variableLabel, variableLabel).setNullAllowed(false).asDate();
        fieldTypeId = 7;
    }

    /** {@inheritDoc} Creates the {@link Field} corresponding to the data type of variable specified in constructor. */
    public void visitTimestamp() {
        // Timestamp maps to asDateTime with id 8, apart from the plain date id 7.
        field = FieldFactory.init(objectTypeBuilder, variableLabel, variableLabel).setNullAllowed(false).asDateTime();
        fieldTypeId = 8;
    }

    /** {@inheritDoc} Creates the {@link Field} corresponding to the data type of variable specified in constructor. */
    public void visitString() {
        field = FieldFactory.init(objectTypeBuilder, variableLabel, variableLabel).setNullAllowed(false).asString();
        fieldTypeId = 9;
    }

    /**
     * Each DataTypeVisitor overload forwards to the matching no-argument TFieldTypeType visit, so
     * both visitor paths produce the same field and id.
     */
    public void visitLink(LinkType linkType) throws Exception {
        visitLink();
    }

    public void visitInteger(IntegerType integerType) throws Exception {
        visitInteger();
    }

    /** {@inheritDoc} Creates the {@link Field} corresponding to the data type of variable specified in constructor. */
    public void visitLong() {
        field = FieldFactory.init(objectTypeBuilder, variableLabel, variableLabel).setNullAllowed(false).asLong();
        fieldTypeId = 10;
    }

    /**
     * Does nothing, so getField stays null and getFieldTypeId stays 0 for a long link.
     */
    public void visitLongLink() {
        // long link data type not supported!
    }

    public void visitLong(LongType longType) throws Exception {
        visitLong();
    }

    /**
     * Does not forward to visitLongLink, though the outcome is the same: nothing is built.
     */
    public void visitLongLink(LongLinkType type) throws Exception {
    }

    public void visitDouble(DoubleType doubleType) throws Exception {
        visitDouble();
    }

    public void visitDate(DateType dateType) throws Exception {
        visitDate();
    }

    public void visitString(StringType stringType) throws Exception {
        visitString();
    }

    public void visitBoolean(BooleanType booleanType) throws Exception {
        visitBoolean();
    }

    public void visitFloat(FloatType floatType) throws Exception {
        visitFloat();
    }

    public void visitShort(ShortType shortType) throws Exception {
        visitShort();
    }

    /**
     * Blob is the only type here that fails loudly; the other unsupported types are skipped
     * without an error.
     */
    public void visitBlob(BlobType type) throws Exception {
        throw new InvalidCodeException("Unsupported type");
    }
}
