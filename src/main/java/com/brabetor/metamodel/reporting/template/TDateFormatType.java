/*
 * Declares a system typology of date format patterns in T_DATE_FORMAT and seeds it with eight
 * fixed rows during class initialization. Each row is a MoTDateFormatType whose constructor fills
 * ID, NAME and IS_DEFAULT and then adds itself to the shared builder. The seed rows therefore
 * exist once this class has been initialized. RepTemplateType links to INSTANCE for a template's
 * date format.
 */
package com.brabetor.metamodel.reporting.template;

import com.brabetor.core.metamodel.FunctionalKeyUtils;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.WritableManagedObject;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;

/**
 * Date format
 */
public class TDateFormatType {

    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("TDateFormat")
        .setTableName("T_DATE_FORMAT")
        .setAsTypology()
        .setAsSystem();

    public static final ObjectType INSTANCE = builder.getObjectType();

    public static final IntegerField ID = FieldFactory.init(
        builder, "id", "DATE_FORMAT_ID"
    )
        .setNullAllowed(false)
        .asInteger();

    public static final StringField NAME = FieldFactory.init(
        builder, "name", "DATE_FORMAT_NAME"
    )
        .setNullAllowed(false)
        .asString(255);

    public static final BooleanField IS_DEFAULT = FieldFactory.init(
            builder, "isDefault", "IS_DEFAULT"
        )
        .setNullAllowed(false)
        .asBoolean();

    static {
        builder.addKey(ID);
        builder.createIndexFromPk();

        TypeStringifiers.setNamingField(builder, NAME);
        FunctionalKeyUtils.registerFunctionalKey(INSTANCE, NAME);

        // Default values
        new MoTDateFormatType(-1, "-", Boolean.FALSE);
        // Only row 1 has IS_DEFAULT set to TRUE; of the eight rows, row -1 named "-" and rows 2 to
        // 7 are all FALSE.
        new MoTDateFormatType(1, "dd/MM/yyyy", Boolean.TRUE); // Default value
        new MoTDateFormatType(2, "MM/dd/yyyy", Boolean.FALSE);
        new MoTDateFormatType(3, "dd-MM-yyyy", Boolean.FALSE);
        new MoTDateFormatType(4, "MM-dd-yyyy", Boolean.FALSE);
        new MoTDateFormatType(5, "yyyy/MM/dd", Boolean.FALSE);
        new MoTDateFormatType(6, "yyyyMMdd", Boolean.FALSE);
        new MoTDateFormatType(7, "d MMMM yyyy 00:00:00", Boolean.FALSE);
    }

    /**
     * Each construction reads INSTANCE and builder and adds one more row through builder.add, so
     * every call, including any made outside the static block, adds a row to this type.
     */
    public static class MoTDateFormatType extends WritableManagedObject {

        public MoTDateFormatType(Integer id, String name, Boolean isDefault) {
            super(INSTANCE);
            set(ID, id);
            set(NAME, name);
            set(IS_DEFAULT, isDefault);

            builder.add(this);
        }
    }
}
