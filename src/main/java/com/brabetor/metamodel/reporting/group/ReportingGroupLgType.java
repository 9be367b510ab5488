/*
 * Defines the per-language names of reporting groups. The static block builds an object type
 * mapped to REPORTING_GROUP_LG with three fields: a link to the reporting group, a language code
 * of up to three characters and a name. Group and language together form its key. The block then
 * seeds English and French names for the shared group through the nested managed object class,
 * whose constructor adds each instance to the builder, so these rows are part of the type once the
 * class is initialized.
 */
package com.brabetor.metamodel.reporting.group;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.WritableManagedObject;
import com.brabetor.metamodel.tech.securitygroup.SecurityGroupUtils;

/**
 * ReportingGroup lg type.
 */
public class ReportingGroupLgType {

    @SuppressWarnings("hiding")
    private static final ObjectTypeBuilder builder;
    
    /**
     * ReportingGroup lg type.
     */
    public static final ObjectType INSTANCE;
    
    /**
     * {@link ReportingGroupType}.
     */
    public static final LinkField ID;
    
    /**
     * Language iso code.
     */
    public static final StringField LANGUAGE_ISO_CODE;
    
    /**
     * The group name in this language.
     */
    public static final StringField NAME;
    
    static {
        builder = new ObjectTypeBuilder("ReportingGroupLg").setTableName("REPORTING_GROUP_LG");
        INSTANCE = builder.getObjectType();
        ID = FieldFactory.init(builder, "id", "REPORTING_GROUP_ID").asLink(ReportingGroupType.INSTANCE);
        LANGUAGE_ISO_CODE = FieldFactory.init(builder, "isoCode", "LANGUAGE_ISO_CODE").setNullAllowed(false).asString(3);
        NAME = FieldFactory.init(builder, "name", "REPORTING_GROUP_NAME").setNullAllowed(false).asString(255);
        
        // Group link and language code together form the primary key, which is then turned into an
        // index, so a group's names are told apart by language.
        builder.addKey((Field) ID);
        builder.addKey((Field) LANGUAGE_ISO_CODE);
        builder.createIndexFromPk();
        
        new MoReportingGroupLgType(SecurityGroupUtils.SHARED_GROUP_ID, "en", "Shared Group");
        new MoReportingGroupLgType(SecurityGroupUtils.SHARED_GROUP_ID, "fr", "Groupe commun");
    }
    
    public static class MoReportingGroupLgType extends WritableManagedObject {
        public MoReportingGroupLgType(Integer id, String languageIsoCode, String name) {
            super(INSTANCE);
            set((Field) ID, id);
            set((Field) NAME, name);
            set((Field) LANGUAGE_ISO_CODE, languageIsoCode);
            // Adding the object to the builder is what attaches the seeded row to this type, which
            // is why the static block can drop the constructed references.
            builder.add(this);
        }
    }
}
