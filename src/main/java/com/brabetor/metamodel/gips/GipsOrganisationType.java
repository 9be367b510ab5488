/*
 * Defines the GipsOrganisation object type, mapped to the GIPS_ORGANISATION table, along with a
 * writable object class for its instances. Static initialisation runs in textual order: the
 * builder and type come first, then each field is added by its FieldFactory call. The static block
 * then sets the key, index, naming field and audit user fields, and only after that is the default
 * organisation built.
 */
package com.brabetor.metamodel.gips;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.WritableManagedObject;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.metamodel.tech.TechUserType;

public class GipsOrganisationType {
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("GipsOrganisation").setTableName("GIPS_ORGANISATION");
    public static final ObjectType INSTANCE = builder.getObjectType();

    /**
     * ID and NAME are the only fields declared non-nullable, so both must be set on every
     * instance.
     */
    public static final IntegerField ID = FieldFactory.init(builder, "id", "ID")
            .setNullAllowed(false).asInteger();

    public static final StringField NAME = FieldFactory.init(builder, "name", "NAME")
            .setNullAllowed(false).asString(80);

    public static final StringField CODE = FieldFactory.init(builder, "code", "CODE")
            .asString(20);

    public static final StringField DESCRIPTION = FieldFactory.init(builder, "description", "DESCRIPTION")
            .asString(255);

    public static final DateField CREATION_DATE = FieldFactory.init(builder, "creationDate", "REC_CREATION_DATE")
            .asCreationDate();

    /**
     * The modification date and modification user are both marked non-auditable, unlike their
     * creation counterparts.
     */
    public static final DateField MODIF_DATE = FieldFactory.init(builder, "modifDate", "REC_MODIF_DATE")
            .setAuditable(false).asModificationDate();

    public static final LinkField CREATION_USER_ID = FieldFactory.init(builder, "creationUserId", "CREATION_USER_ID")
            .asLink(TechUserType.INSTANCE);

    public static final LinkField MODIF_USER_ID = FieldFactory.init(builder, "modificationUserId", "MODIF_USER_ID")
            .setAuditable(false).asLink(TechUserType.INSTANCE);

    static {
        builder.addKey(ID);
        builder.createIndexFromPk();
        // NAME becomes the naming field, so stringified organisations show their name.
        TypeStringifiers.setNamingField(builder, NAME);
        // Attaches the two user link fields to the type under the TechUserType keys, so code
        // holding only the type can find which fields record the creating and modifying user.
        INSTANCE.registerAdditionalData(TechUserType.CREATION_USER_FIELD_KEY, CREATION_USER_ID);
        INSTANCE.registerAdditionalData(TechUserType.MODIF_USER_FIELD_KEY, MODIF_USER_ID);
    }

    /**
     * Constructing an instance sets all four fields and hands the object to the type builder, so
     * creating one also has an effect on the type.
     */
    public static class MoOrganisationType extends WritableManagedObject {
        public MoOrganisationType(int id, String name, String code, String descr) {
            super(INSTANCE);

            set(ID, id);
            set(NAME, name);
            set(CODE, code);
            set(DESCRIPTION, descr);

            builder.add(this);
        }

        public Integer getId() {
            return get(ID);
        }
    }

    /**
     * Declared after the static block, so it is built only after the key is set; it uses id -1 and
     * a dash for name, code and description.
     */
    public static final MoOrganisationType DEFAULT_ORGANISATION_MO = new MoOrganisationType(-1, "-", "-", "-");


}
