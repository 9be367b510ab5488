/*
 * Declares the in-memory system typology of importable source types and a dispatcher over them.
 * Five rows (csv, sql, xls, xml and rimes) are static constants whose constructor adds each row to
 * the shared builder. They are declared after the builder, INSTANCE, the fields and the static
 * block, so textual order sets up all of these first. The display label translates the external
 * name, and visit maps a source type id to the matching TypeVisitor method.
 */
package com.brabetor.di.metamodel.format;

import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.WritableManagedObject;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.metamodel.resources.ModelContentResource;

/**
 * This table will host the types of sources to import available
 * This is a kind of typology but the managed objects of this type are NOT saved in database
 */
public class TSourceTypeType {
    private static final ObjectTypeBuilder builder =
            new ObjectTypeBuilder("TSourceType")
            .setNotInDatabase()
            .setAsTypology()
            .setAsSystem();
    public static final ObjectType INSTANCE = builder.getObjectType();
    /**
     * The column is SOURCE_TYPE_ID rather than ID.
     */
    public static final IntegerField ID = FieldFactory.init(builder, "id", "SOURCE_TYPE_ID")
            .setNullAllowed(false)
            .asInteger();
    private static final StringField EXT_CODE = FieldFactory.init(builder, "extCode", "EXT_CODE")
            .asString(20);
    public static final StringField EXT_NAME = FieldFactory.init(builder, "extName", "EXT_NAME")
            .asString(40);

    public static final Integer CSV = 0;
    public static final Integer SQL = 1;
    private static final Integer XLS = 2;
    public static final Integer XML = 3;
    public static final Integer RIMES = 4;

    static {
        builder.addKey(ID);
        // The naming field is EXT_NAME, whereas TImpactAnalysisModeType names by EXT_CODE.
        TypeStringifiers.setNamingField(builder, EXT_NAME);

        // Calls translate with the type name and the external name; for example, the csv row calls
        // translate with the type name and "csv". A null object gives an empty string.
        TypeStringifiers.registerStringifier(INSTANCE, (o, readOnlyMoSet) -> {
            if (o == null) {
                return "";
            }
            ModelContentResource resource = ModelContentResource.getResource(readOnlyMoSet.getCurrentLocale());
            return resource.translate(INSTANCE.getName(), o.get(EXT_NAME));
        });
    }

    /**
     * These run after the static block because of textual order, so the key and stringifier are
     * already set when each constructor adds its row.
     */
    public static final MoTSourceTypeType MO_CSV = new MoTSourceTypeType(CSV, "csv", "csv");
    public static final MoTSourceTypeType MO_SQL = new MoTSourceTypeType(SQL, "sql", "sql");
    public static final MoTSourceTypeType MO_XLS = new MoTSourceTypeType(XLS, "xls", "xls");
    public static final MoTSourceTypeType MO_XML = new MoTSourceTypeType(XML, "xml", "xml");
    public static final MoTSourceTypeType MO_RIMES = new MoTSourceTypeType(RIMES, "rimes", "rimes");

    /**
     * Compares with Integer.equals, so a null id, or any value other than 0 to 4, falls through to
     * InvalidCodeException. For example, id 2 calls visitXls and id 5 throws.
     */
    public static void visit(TypeVisitor typeVisitor, Integer sourceTypeId) {
        if (CSV.equals(sourceTypeId)) {
            typeVisitor.visitCsv();
        } else if (SQL.equals(sourceTypeId)) {
            typeVisitor.visitSql();
        } else if (XLS.equals(sourceTypeId)) {
            typeVisitor.visitXls();
        } else if (XML.equals(sourceTypeId)) {
            typeVisitor.visitXml();
        } else if (RIMES.equals(sourceTypeId)) {
            typeVisitor.visitRimes();
        } else {
            throw new InvalidCodeException("Source type is not valid");
        }
    }

    /**
     * The constructor is package-private, and every construction calls builder.add, so creating
     * another instance would add another row.
     */
    public static class MoTSourceTypeType extends WritableManagedObject {
        MoTSourceTypeType(Integer id, String extCode, String extName) {
            super(INSTANCE);
            set(ID, id);
            set(EXT_CODE, extCode);
            set(EXT_NAME, extName);

            // each source type registers itself with the type builder
            builder.add(this);
        }
    }


    /**
     * Callers implement one method per source type and pass the implementation to visit together
     * with an id.
     */
    public interface TypeVisitor {
        void visitCsv();
        void visitSql();
        void visitXls();
        void visitXml();
        void visitRimes();
    }
}
