/*
 * Defines DI_FORMAT: a format with numeric id, mandatory name, unique code, read-only flag and
 * mandatory XML body. It also links to a data import group and a folder. The static block
 * registers NAME as display name and CODE as code field and functional key. It also registers
 * DI_GROUP_ID with SecurityGroupUtils as the field that ties each format to a group.
 */
package com.brabetor.metamodel.di;

import com.brabetor.core.metamodel.FunctionalKeyUtils;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.metamodel.di.group.DataImportGroupType;
import com.brabetor.metamodel.misc.FolderType;
import com.brabetor.metamodel.tech.securitygroup.SecurityGroupUtils;

public class DIFormatType {

    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("DIFormat").setTableName("DI_FORMAT");
    public static final ObjectType INSTANCE = builder.getObjectType();

    public static final IntegerField ID = FieldFactory.init(builder, "id", "FORMAT_ID").setNullAllowed(false).asInteger();

    public static final StringField NAME = FieldFactory.init(builder, "name", "NAME").setNullAllowed(false).asString();

    /**
     * FQDN : DI_FORMAT.CODE
     */
    public static final StringField CODE = FieldFactory.init(builder, "code", "CODE").setAsUnique().asString(40);

    /**
     * FQDN : DI_FORMAT.IS_READ_ONLY
     */
    public static final BooleanField IS_READ_ONLY = FieldFactory.init(builder, "isReadOnly", "IS_READ_ONLY") //
	    .setDefaultValue(Boolean.FALSE) //
	    .setNullAllowed(false) //
	    .asBoolean();

    /**
     * FQDN : DI_FORMAT.XML
     */
    public static final StringField XML = FieldFactory.init(builder, "xml", "XML").setNullAllowed(false).asXml();

    /**
     * Declared with asSoftLink to DIPackageType, unlike the asLink fields for group and folder,
     * and takes no part in the key or registrations below.
     */
    @Deprecated
    public static final LinkField PACKAGE_ID = FieldFactory.init(builder, "packageId", "PACKAGE_ID").asSoftLink(DIPackageType.INSTANCE);

    /**
     * FQDN : DI_FORMAT.DI_GROUP_ID
     */
    public static final LinkField DI_GROUP_ID = FieldFactory.init(builder, "diGroupId", "DI_GROUP_ID")
	    .setDefaultValue(SecurityGroupUtils.SHARED_GROUP_ID)//
	    .asLink(DataImportGroupType.INSTANCE);

    /**
     * FQDN : DI_FORMAT.FOLDER_ID
     */
    public static final LinkField FOLDER_ID = FieldFactory.init(builder, "folderId", "FOLDER_ID") //
	    .setDefaultValue(-5) //
	    .asLink(FolderType.INSTANCE);

    /**
     * Optional string up to 255 characters; nothing in the static block refers to it.
     */
    @Deprecated
    public static final StringField DICTIONARY_MAINTABLE = FieldFactory.init(builder, "dictionaryMainTable", "DICTIONARY_MAINTABLE")
	    .setNullAllowed(true).asString(255);

    static {
	// ID is the primary key, and the index built from it follows. CODE is declared unique
	// separately and is made the functional key at the end.
	builder.addKey(ID);
	builder.createIndexFromPk();
	TypeStringifiers.setNamingField(builder, NAME);
	TypeStringifiers.setCodeField(builder, CODE);
	// DI_GROUP_ID defaults to SecurityGroupUtils.SHARED_GROUP_ID, so a format created without a
	// group falls into that group.
	SecurityGroupUtils.registerEntityGroupIdField(INSTANCE, DI_GROUP_ID);
	// CODE, capped at 40 characters, is the functional key here, unlike the package and external
	// transco types, which use NAME.
	FunctionalKeyUtils.registerFunctionalKey(INSTANCE, CODE);
    }

}
