/*
 * Builds the stream-side metamodel fields for one dictionary stream field, choosing their types
 * from the field operation it is visited with. getFields dispatches the operation back into one of
 * the accept methods, which set two result slots: a formatted-data field named after the stream
 * field and, for transcoding operations, a companion integer field prefixed with X_. Types come
 * either from the targeted field's own type, through the nested TypeVisitor, or from a type name
 * string for mapping operations. Operations that copy values or supply constants, parameters or
 * rule-provided values throw InvalidCodeException instead of building fields.
 */
package com.brabetor.di.dictionaries.internal;

import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.FieldVisitor;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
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
import com.brabetor.di.dictionaries.Dictionary;
import com.brabetor.di.operation.CopyFromDirectValue;
import com.brabetor.di.operation.CopyFromTranscodedValue;
import com.brabetor.di.operation.DirectAssignementOperation;
import com.brabetor.di.operation.DirectConstantValue;
import com.brabetor.di.operation.DirectParameterValue;
import com.brabetor.di.operation.DistantTableTranscoOperation;
import com.brabetor.di.operation.FieldOperation;
import com.brabetor.di.operation.MappingFieldOperation;
import com.brabetor.di.operation.ProvidedByRuleOperation;
import com.brabetor.di.operation.RuleBasedTranscoOperation;
import com.brabetor.di.operation.SelfTableTranscoOperation;
import com.brabetor.di.operation.TranscodedConstantValue;
import com.brabetor.di.parsers.BooleanParser;
import com.brabetor.di.parsers.DateParser;
import com.brabetor.di.parsers.DateTimeParser;
import com.brabetor.di.parsers.DoubleParser;
import com.brabetor.di.parsers.IntegerParser;
import com.brabetor.di.parsers.LongParser;
import com.brabetor.di.parsers.Parser;
import com.brabetor.di.parsers.StringParser;
import com.brabetor.di.utils.DatabaseNamesUtils;

/**
 * One instance serves one stream field; its two result slots are overwritten on each visit, so
 * they are meant to be read through getFields right after dispatching.
 */
class FieldBuilder implements FieldOperation.Visitor {

    private final Dictionary.StreamField streamField;
    private final ObjectTypeBuilder objectTypeBuilder;

    /**
     * Field holding the incoming value as parsed from the stream; set by every accept method that
     * does not throw.
     */
    private Field formatedDataField;
    /**
     * Companion X_ field for transcoding operations; reset to null by the direct and mapping
     * operations so getFields never returns a companion left over from an earlier call.
     */
    private IntegerField transcodedField;

    FieldBuilder(Dictionary.StreamField streamField, ObjectTypeBuilder objectTypeBuilder) {
        this.streamField = streamField;
        this.objectTypeBuilder = objectTypeBuilder;
    }

    @Override
    public void acceptNoTransco(DirectAssignementOperation directAssignement) {
        String name=streamField.getName();
        String columnName=DatabaseNamesUtils.getDatabaseString(name);
        FieldFactory fieldFactory = FieldFactory.init(objectTypeBuilder, name, columnName);
        Field drimField = directAssignement.getTargetedField();
        TypeVisitor visitor = new TypeVisitor(fieldFactory);
        drimField.safeVisitField(visitor);
        formatedDataField = visitor.typedField;
        transcodedField = null;
    }

    @Override
    public void acceptDistantTableTransco(DistantTableTranscoOperation transco) {
        createPairOfFields(transco.getTargetedField(), (StringField) transco.getExternalDrimField());
    }

    @Override
    public void acceptSelfTableTransco(SelfTableTranscoOperation transco) {
        createPairOfFields(transco.getTargetedField(), (StringField) transco.getExternalDrimField());
    }

    @Override
    public void acceptExternalRule(RuleBasedTranscoOperation transco) {
        createPairOfFields(transco.getTargetedField(), transco.getExternalDrimField());
    }

    @Override
    public void acceptCopyFromDirect(CopyFromDirectValue directValue) {
        throw new InvalidCodeException("BUG");
    }

    @Override
    public void acceptCopyFromTranscoded(CopyFromTranscodedValue transcodedValue) {
        throw new InvalidCodeException("BUG");
    }

    @Override
    public void acceptDirectConstant(DirectConstantValue directConstantValue) {
        throw new InvalidCodeException("BUG");
    }

    @Override
    public void acceptTranscodedConstant(TranscodedConstantValue transcodedConstantValue) {
        throw new InvalidCodeException("BUG");
    }

    @Override
    public void acceptDirectParameter(DirectParameterValue directParameterValue) {
        throw new InvalidCodeException("BUG");
    }

    @Override
    public void acceptMappingField(MappingFieldOperation mappingFieldOperation) {
        String name = streamField.getName();
        String columnName = DatabaseNamesUtils.getDatabaseString(name);
        FieldFactory fieldFactory = FieldFactory.init(objectTypeBuilder, name, columnName);
        switch (mappingFieldOperation.getType()) {
            case "Date":
                formatedDataField = fieldFactory.asDate();
                formatedDataField.registerAdditionalData(Parser.PARSER, DateParser.FACTORY);
                break;
            case "Boolean":
                formatedDataField = fieldFactory.asBoolean();
                formatedDataField.registerAdditionalData(Parser.PARSER, BooleanParser.FACTORY);
                break;
            case "Integer":
                formatedDataField = fieldFactory.asInteger();
                formatedDataField.registerAdditionalData(Parser.PARSER, IntegerParser.FACTORY);
                break;
            case "Double":
                formatedDataField = fieldFactory.asDouble();
                formatedDataField.registerAdditionalData(Parser.PARSER, DoubleParser.FACTORY);
                break;
            // String and any unrecognised type name both become a string field of length 255 with
            // the string parser.
            case "String":
            default:
                formatedDataField = fieldFactory.asString(255);
                formatedDataField.registerAdditionalData(Parser.PARSER, StringParser.FACTORY);
                break;
        }
        transcodedField = null;
    }

    @Override
    public void acceptProvidedByRule(ProvidedByRuleOperation providedByRuleOperation) {
        throw new InvalidCodeException("BUG");
    }

    /**
     * Dispatch runs one accept method, then returns the pair {formatted, transcoded}, whose second
     * element is null for direct and mapping operations; operation kinds that throw return
     * nothing.
     */
    public Field[] getFields(FieldOperation fieldOperation) {
        fieldOperation.visit(this);
        return new Field[]{formatedDataField, (Field) transcodedField};
    }

    /**
     * For a stream field named amount, creates a string field amount sized by the external field's
     * max length, then a field X_amount typed like the targeted field, which must come out as an
     * IntegerField for the cast below, and links X_amount back to amount under
     * TRANSCODED_TO_SOURCE.
     */
    private void createPairOfFields(Field drimField, StringField externalDrimField) {
        String name = streamField.getName();
        String columnName = DatabaseNamesUtils.getDatabaseString(name);
        FieldFactory fieldFactory = FieldFactory.init(objectTypeBuilder, name, columnName);
        formatedDataField = fieldFactory.asString(externalDrimField.getMaxLength());
        formatedDataField.registerAdditionalData(Parser.PARSER, StringParser.FACTORY);

        // companion "X_" field holding the transcoded value, linked back to the source field
        fieldFactory = FieldFactory.init(objectTypeBuilder, "X_" + name, "X_" + columnName);
        TypeVisitor visitor = new TypeVisitor(fieldFactory);
        drimField.safeVisitField(visitor);
        transcodedField = (IntegerField) visitor.typedField;
        transcodedField.registerAdditionalData(Dictionary.TRANSCODED_TO_SOURCE, formatedDataField);
    }

    /**
     * Maps a metamodel field type to a field built through the given factory, turning short and
     * link into integer, float into double and long link into long, and registers the matching
     * parser for each. The outer class reads typedField directly after the visit.
     */
    private static class TypeVisitor implements FieldVisitor {
        private final FieldFactory fieldFactory;
        private Field typedField;

        private TypeVisitor(FieldFactory fieldFactory) {
            this.fieldFactory = fieldFactory;
        }

        @Override
        public void visitDate(DateField dateField) {
            // Date-times and plain dates get distinct field types and distinct parsers.
            if (dateField.isDateTime()) {
                typedField = (Field) fieldFactory.asDateTime();
                typedField.registerAdditionalData(Parser.PARSER, DateTimeParser.FACTORY);
            } else {
                typedField = fieldFactory.asDate();
                typedField.registerAdditionalData(Parser.PARSER, DateParser.FACTORY);
            }
        }

        @Override
        public void visitBoolean(BooleanField booleanField) {
            typedField = fieldFactory.asBoolean();
            typedField.registerAdditionalData(Parser.PARSER, BooleanParser.FACTORY);
        }

        @Override
        public void visitInteger(IntegerField integerField) {
            typedField = fieldFactory.asInteger();
            typedField.registerAdditionalData(Parser.PARSER, IntegerParser.FACTORY);
        }

        @Override
        public void visitShort(ShortField shortField) {
            typedField = (Field) fieldFactory.asInteger();
            typedField.registerAdditionalData(Parser.PARSER, IntegerParser.FACTORY);
        }

        @Override
        public void visitString(StringField stringField) {
            // Text fields are built without a length; other strings keep the source field's max
            // length.
            if(stringField.isText()){
                typedField=(Field)fieldFactory.asText();
            }
            else {
                typedField = fieldFactory.asString(stringField.getMaxLength());
            }
            // Parser registration is shared by both branches, so every string field gets the
            // string parser.
            typedField.registerAdditionalData(Parser.PARSER, StringParser.FACTORY);
        }

        @Override
        public void visitFloat(FloatField floatField) {
            typedField = fieldFactory.asDouble();
            typedField.registerAdditionalData(Parser.PARSER, DoubleParser.FACTORY);
        }

        @Override
        public void visitDouble(DoubleField doubleField) {
            typedField = fieldFactory.asDouble();
            typedField.registerAdditionalData(Parser.PARSER, DoubleParser.FACTORY);
        }

        @Override
        public void visitLink(LinkField linkField) {
            // Links are stored as their integer value and parsed like any integer.
            typedField = (Field) fieldFactory.asInteger();
            typedField.registerAdditionalData(Parser.PARSER, IntegerParser.FACTORY);
        }

        @Override
        public void visitLong(LongField field) {
            typedField = (Field) fieldFactory.asLong();
            typedField.registerAdditionalData(Parser.PARSER, LongParser.FACTORY);
        }

        @Override
        public void visitLongLink(LongLinkField field) {
            // Long links are stored as their long value and parsed like any long.
            typedField = (Field) fieldFactory.asLong();
            typedField.registerAdditionalData(Parser.PARSER, LongParser.FACTORY);
        }
    }
}
