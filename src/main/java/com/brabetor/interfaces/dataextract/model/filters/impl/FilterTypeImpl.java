/*
 * Describes one kind of data-extract filter (an operator, a data type and an ordered list of
 * operands) and builds a metamodel object type whose instances hold one filter's values. The
 * constructor builds that object type from the operands, and every field getter looks fields up by
 * the same derived names that create() used, so the two must stay in step. createEmptyMo gives a
 * starting instance with every operand in STATIC mode. toXml turns a filled instance into one XML
 * element named by the operator tag, with one attribute per operand that yields a value.
 */
package com.brabetor.interfaces.dataextract.model.filters.impl;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BlobField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.StringUtils;
import com.brabetor.interfaces.dataextract.model.DataType;
import com.brabetor.interfaces.dataextract.model.filters.FilterType;
import com.brabetor.interfaces.dataextract.model.filters.Mode;
import com.brabetor.interfaces.dataextract.model.filters.OperandType;
import com.brabetor.interfaces.dataextract.model.filters.Operator;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.saxstack.writer.RootXmlTag;
import org.saxstack.writer.XmlTag;

public class FilterTypeImpl implements FilterType {

    /**
     * Suffixes appended to an operand name to name its extra fields; MODE is lower case while
     * PROMPT and FIELD are capitalised, so an operand "value" gets fields "value", "valuePrompt",
     * "valueField" and "valuemode".
     */
    private static final String MODE = "mode";
    private static final String PROMPT = "Prompt";
    private static final String FIELD = "Field";
    private static final String TYPE = "type";
    private static final String FILTER = "filter";

    private final Operator operator;
    private final List<OperandType> operandTypes;
    private final DataType dataType;
    /**
     * Not serialised; it is built only from operator and operandTypes, so it can always be rebuilt
     * by create().
     */
    private transient ObjectType objectType;

    /**
     * With no operands the object type has only the id, type and filter fields, and toXml writes
     * an element with no attributes.
     */
    public FilterTypeImpl(Operator operator, DataType dataType) {
        this(operator, dataType, Collections.<OperandType>emptyList());
    }

    public FilterTypeImpl(Operator operator, DataType dataType, OperandType operandType) {
        this(operator, dataType, Collections.singletonList(operandType));
    }

    /**
     * The list is kept as passed, so its order sets the order of operand fields in the object type
     * and of attributes in the XML.
     */
    public FilterTypeImpl(Operator operator, DataType dataType, List<OperandType> operandTypes) {
        this.operator = operator;
        this.dataType = dataType;
        this.operandTypes = operandTypes;
        objectType = create();
    }

    /**
     * Matches this filter type to an XML tag by its operator's tag.
     */
    boolean isSameTag(String tag) {
        return StringUtils.equals(operator.getTag(), tag);
    }

    @Override
    public Operator getOperator() {
        return operator;
    }

    @Override
    public ObjectType getFilterObjectType() {
        // transient field: rebuilt lazily after deserialization
        if (objectType == null) {
            objectType = create();
        }
        return objectType;
    }

    @Override
    public StringField getPromptField(OperandType operandType) {
        // The cast holds because addPromptColumn builds every prompt field as a string field; an
        // unknown operand name finds no such field.
        return (StringField) getFilterObjectType().getField(operandType.getOperandName() + PROMPT);
    }

    @Override
    public StringField getFieldField(OperandType operandType) {
        return (StringField) getFilterObjectType().getField(operandType.getOperandName() + FIELD);
    }

    @Override
    public BlobField<DataType> getDataTypeField() {
        // Reads the fixed "type" blob field, which createEmptyMo fills with this filter's data
        // type.
        return (BlobField<DataType>) getFilterObjectType().getField(TYPE);
    }

    @Override
    public Field getOperandField(OperandType operandType) {
        // Returns the operand's value field, whose field type was chosen in addColumn from the
        // operand's data type.
        return getFilterObjectType().getField(operandType.getOperandName());
    }

    @Override
    public BlobField<Mode> getModeField(OperandType operandType) {
        return (BlobField<Mode>) getFilterObjectType().getField(operandType.getOperandName() + MODE);
    }

    @Override
    public BlobField<FilterType> getFilterTypeField() {
        return (BlobField<FilterType>) getFilterObjectType().getField(FILTER);
    }

    @Override
    public List<OperandType> getOperandTypes() {
        return operandTypes;
    }

    @Override
    public ManagedObject createEmptyMo() {
        // Fills id with 0, the data type and this filter type itself; operand values, prompts and
        // field names stay unset.
        ObjectType filterObjectType = getFilterObjectType();

        // The (Object) cast makes the compiler pick the set overload taking a plain Object for the
        // Integer id.
        ManagedObjectBuilder managedObjectBuilder = ManagedObjectBuilder.init(filterObjectType)
                .set(filterObjectType.getField("id"), (Object) Integer.valueOf(0))
                .set(getDataTypeField(), getDataType())
                .set(getFilterTypeField(), this);

        // STATIC makes stringify read the typed operand field, so an operand left empty is omitted
        // from the XML.
        for (OperandType operandType : operandTypes) {
            managedObjectBuilder.set(getModeField(operandType), Mode.STATIC);
        }

        return managedObjectBuilder.getMo();
    }

    @Override
    public String toXml(ManagedObject values) {
        try {
            StringWriter writer = new StringWriter();
            RootXmlTag writerXmlTag = new RootXmlTag(writer);

            // For an INTEGER operand "value" in STATIC mode holding 42, the element gets the
            // attribute value="42".
            XmlTag childTag = writerXmlTag.createChildTag(operator.getTag());
            for (OperandType operandType : operandTypes) {
                //on stringifie la données identifien par le field
                String stringify = stringify(operandType.getType(), operandType, values);
                // A null result leaves the attribute out entirely instead of writing an empty one.
                if (stringify == null) {
                    continue;
                }

                //ajoute l'attribut portant le nom de l'operande contenant la chaine de caractere résultant
                String operandName = operandType.getOperandName();
                childTag.addAttribute(operandName, stringify);
            }
            // The element is closed before the writer is read, so the returned string holds the
            // complete element.
            childTag.end();

            return writer.toString();

        } catch (IOException e) {
            return null;
        }
    }

    DataType getDataType() {
        return dataType;
    }

    private ObjectType create() {
        // The object type is named by the operator tag, so filter types sharing an operator get
        // object types of the same name.
        ObjectTypeBuilder builder = new ObjectTypeBuilder(operator.getTag());
        // Three fixed, non-null fields come first; id alone becomes the key once all fields exist.
        IntegerField idField = FieldFactory.init(builder, "id", "id").setNullAllowed(false).asInteger();
        FieldFactory.init(builder, TYPE, "type").setNullAllowed(false).asBlob(DataType.class);
        FieldFactory.init(builder, FILTER, "filter").setNullAllowed(false).asBlob(FilterType.class);

        // Each operand adds four fields in this order: value, prompt, field name and mode.
        for (OperandType operandType : operandTypes) {
            addColumn(builder, operandType);
            addPromptColumn(builder, operandType);
            addFieldColumn(builder, operandType);
            addModeColumn(builder, operandType);
        }

        builder.addKey(idField);

        return builder.getObjectType();
    }

    /**
     * Picks the value field's type from the operand's data type; the value itself may be null.
     */
    private void addColumn(ObjectTypeBuilder builder, OperandType operandType) {
        FieldFactory factory = FieldFactory.init(builder, operandType.getOperandName(), operandType.getOperandName());
        factory.setNullAllowed(true);

        DataType type = operandType.getType();
        switch (type) {
            case DATE:
                factory.asDate();
                break;

            case INTEGER:
                factory.asInteger();
                break;

            case DOUBLE:
                factory.asDouble();
                break;

            case STRING:
                factory.asString();
                break;

            case BOOLEAN:
                factory.asBoolean();
                break;

            default:
                break;
        }
    }

    private void addModeColumn(ObjectTypeBuilder builder, OperandType operandType) {
        FieldFactory.init(builder, operandType.getOperandName() + MODE, operandType.getOperandName() + MODE)
                .setNullAllowed(true).asBlob(Mode.class);
    }

    private void addPromptColumn(ObjectTypeBuilder builder, OperandType operandType) {
        FieldFactory.init(builder, operandType.getOperandName() + PROMPT, operandType.getOperandName() + PROMPT)
                .setNullAllowed(true).asString();
    }

    private void addFieldColumn(ObjectTypeBuilder builder, OperandType operandType) {
        FieldFactory.init(builder, operandType.getOperandName() + FIELD, operandType.getOperandName() + FIELD)
                .setNullAllowed(true).asString();
    }

    /**
     * The operand's mode picks the source: STATIC formats the typed value, PROMPT returns the
     * prompt text and FIELD returns the field-name text, either of which may be null.
     */
    private String stringify(DataType type, OperandType operandType, ManagedObject values) {
        BlobField<Mode> modeField = getModeField(operandType);
        Mode mode = values.get(modeField);
        switch (mode) {
            case STATIC:
                Field dataField = getOperandField(operandType);
                Object dataValue = values.get(dataField);
                if (dataValue == null) {
                    return null;
                }
                switch (type) {
                    case DATE:
                        // Dates go through DateUtils.format, while integers, doubles and strings
                        // use toString, e.g. 3.5 becomes "3.5".
                        return DateUtils.format((Date) dataValue);

                    case INTEGER:
                        return dataValue.toString();

                    case DOUBLE:
                        return dataValue.toString();

                    case STRING:
                        return dataValue.toString();

                    case BOOLEAN:
                        // Only Boolean.TRUE gives "true"; any other non-null value gives "false".
                        return Boolean.TRUE.equals(dataValue) ? "true" : "false";

                    default:
                        return null;
                }

            case PROMPT:
                StringField promptField = getPromptField(operandType);
                return values.get(promptField);

            case FIELD:
                StringField fieldField = getFieldField(operandType);
                return values.get(fieldField);

            default:
                break;
        }
        return null;
    }

}
