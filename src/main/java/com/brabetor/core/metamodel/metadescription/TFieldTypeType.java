/*
 * Defines the T_FIELD_TYPE typology, a system object type whose rows are the field data types. It
 * builds eleven fixed rows as managed objects, each with a constant integer id and a name. The
 * visit method dispatches an id to one Visitor callback, while FieldTypeForDataTypeVisitor maps a
 * metamodel data type back to an id and a row. Static initialisation order matters: INSTANCE, ID
 * and NAME must exist before the rows are constructed. The static block then registers the key,
 * the index, the naming and code fields, and the functional key on NAME.
 */
package com.brabetor.core.metamodel.metadescription;

import com.brabetor.core.exception.InvalidDataException;
import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.DataTypeVisitor;
import com.brabetor.core.metamodel.FunctionalKeyUtils;
import com.brabetor.core.metamodel.ObjectType;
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
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.WritableManagedObject;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;

public class TFieldTypeType {

    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("TFieldType")
            .setTableName("T_FIELD_TYPE")
            .setAsTypology()
            .setAsSystem();

    public static final ObjectType INSTANCE = builder.getObjectType();

    public static final IntegerField ID =
            FieldFactory.init(builder, "id", "ID").setNullAllowed(false).asInteger();
    public static final StringField NAME =
            FieldFactory.init(builder, "name", "NAME").asString();

    /**
     * These ids are stored in each row's ID and are also the case labels in visit, which needs
     * them as compile-time constants; they run from 1 to 11 without gaps. Adding a type means
     * adding a constant, a row, a switch case and a Visitor method.
     */
    public static final int LINK_ID = 1;
    public static final int INTEGER_ID = 2;
    public static final int DOUBLE_ID = 3;
    public static final int FLOAT_ID = 4;
    public static final int SHORT_ID = 5;
    public static final int BOOLEAN_ID = 6;
    public static final int DATE_ID = 7;
    public static final int TIMESTAMP_ID = 8;
    public static final int STRING_ID = 9;
    public static final int LONG_ID = 10;
    public static final int LONG_LINK_ID = 11;

    /**
     * Each row is created after INSTANCE, ID and NAME because the constructor uses all three.
     * Placed above those fields, it would see them still null.
     */
    public static final MoTFieldTypeType LINK = new MoTFieldTypeType(LINK_ID, "link", builder);
    public static final MoTFieldTypeType INTEGER = new MoTFieldTypeType(INTEGER_ID, "integer", builder);
    public static final MoTFieldTypeType DOUBLE = new MoTFieldTypeType(DOUBLE_ID, "double", builder);
    public static final MoTFieldTypeType FLOAT = new MoTFieldTypeType(FLOAT_ID, "float", builder);
    public static final MoTFieldTypeType SHORT = new MoTFieldTypeType(SHORT_ID, "short", builder);
    public static final MoTFieldTypeType BOOLEAN = new MoTFieldTypeType(BOOLEAN_ID, "boolean", builder);
    public static final MoTFieldTypeType DATE = new MoTFieldTypeType(DATE_ID, "date", builder);
    public static final MoTFieldTypeType TIMESTAMP = new MoTFieldTypeType(TIMESTAMP_ID, "timestamp", builder);
    public static final MoTFieldTypeType STRING = new MoTFieldTypeType(STRING_ID, "string", builder);
    public static final MoTFieldTypeType LONG = new MoTFieldTypeType(LONG_ID, "long", builder);
    public static final MoTFieldTypeType LONG_LINK = new MoTFieldTypeType(LONG_LINK_ID, "longLink", builder);

    static {
        // Runs after all rows exist. ID becomes the key and the primary-key index is built. NAME
        // serves as both the naming and the code field for stringifying, and it is registered as
        // the type's functional key.
        builder.addKey(ID);
        builder.createIndexFromPk();
        TypeStringifiers.setNamingField(builder, NAME);
        TypeStringifiers.setCodeField(builder, NAME);
        FunctionalKeyUtils.registerFunctionalKey(INSTANCE, NAME);
    }

    /**
     * The switch unboxes id, so a null id throws NullPointerException before any case is tried. An
     * id outside 1 to 11 throws InvalidDataException with the id in the message. For example,
     * visit(9, v) calls only v.visitString().
     */
    public static void visit(final Integer id, final Visitor visitor) {
        switch (id) {
            case LINK_ID:
                visitor.visitLink();
                break;
            case INTEGER_ID:
                visitor.visitInteger();
                break;
            case DOUBLE_ID:
                visitor.visitDouble();
                break;
            case FLOAT_ID:
                visitor.visitFloat();
                break;
            case SHORT_ID:
                visitor.visitShort();
                break;
            case BOOLEAN_ID:
                visitor.visitBoolean();
                break;
            case DATE_ID:
                visitor.visitDate();
                break;
            case TIMESTAMP_ID:
                visitor.visitTimestamp();
                break;
            case STRING_ID:
                visitor.visitString();
                break;
            case LONG_ID:
                visitor.visitLong();
                break;
            case LONG_LINK_ID:
                visitor.visitLongLink();
                break;
            default:
                throw new InvalidDataException(Message.error("msg.metamodel.unknownFieldType").set("ID", id));
        }
    }

    /**
     * One callback per field type id, including timestamp. Implementations receive no argument and
     * keep any result in their own state.
     */
    public interface Visitor {
        void visitLink();

        void visitInteger();

        void visitDouble();

        void visitFloat();

        void visitShort();

        void visitBoolean();

        void visitDate();

        void visitTimestamp();

        void visitString();

        void visitLong();

        void visitLongLink();
    }

    public static class MoTFieldTypeType extends WritableManagedObject {
        /**
         * Adds this object to the builder and then sets ID and NAME on it. Every call in this
         * class passes the outer builder, so each row joins the same typology.
         */
        public MoTFieldTypeType(int id, String name, ObjectTypeBuilder builder) {
            super(TFieldTypeType.INSTANCE);
            builder.add(this);
            this.set(ID, id);
            this.set(NAME, name);
        }
    }

    /**
     * Maps a metamodel data type to its field type id and row. After one visit method has run,
     * getTFieldType and getMo hold the result; for example, visitString leaves type 9 and mo
     * STRING. The starting values -1 and null remain if no visit method has run, or if only
     * visitBlob has. TIMESTAMP_ID is never produced here.
     */
    public static class FieldTypeForDataTypeVisitor implements DataTypeVisitor {
        int type = -1;
        MoTFieldTypeType mo = null;

        public int getTFieldType() {
            return type;
        }

        public MoTFieldTypeType getMo() {
            return mo;
        }

        @Override
        public void visitLink(LinkType linkType) throws Exception {
            type = LINK_ID;
            mo = LINK;
        }

        @Override
        public void visitInteger(IntegerType integerType) throws Exception {
            type = INTEGER_ID;
            mo = INTEGER;
        }

        @Override
        public void visitLong(LongType longType) throws Exception {
            type = LONG_ID;
            mo = LONG;
        }

        @Override
        public void visitLongLink(LongLinkType longLinkType) throws Exception {
            type = LONG_LINK_ID;
            mo = LONG_LINK;
        }

        @Override
        public void visitDouble(DoubleType doubleType) throws Exception {
            type = DOUBLE_ID;
            mo = DOUBLE;
        }

        @Override
        public void visitDate(DateType dateType) throws Exception {
            type = DATE_ID;
            mo = DATE;
        }

        @Override
        public void visitString(StringType stringType) throws Exception {
            type = STRING_ID;
            mo = STRING;
        }

        @Override
        public void visitBoolean(BooleanType booleanType) throws Exception {
            type = BOOLEAN_ID;
            mo = BOOLEAN;
        }

        @Override
        public void visitFloat(FloatType floatType) throws Exception {
            type = FLOAT_ID;
            mo = FLOAT;
        }

        @Override
        public void visitShort(ShortType shortType) throws Exception {
            type = SHORT_ID;
            mo = SHORT;
        }

        /**
         * Leaves type and mo untouched, so a reused instance keeps the result of its previous
         * visit.
         */
        @Override
        public void visitBlob(BlobType type) throws Exception {
            // blobs have no TFieldType
        }
    }
}
