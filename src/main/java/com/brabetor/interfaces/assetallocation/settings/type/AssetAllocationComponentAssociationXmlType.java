/*
 * Declares the field layout of the XML-only record that places a report component in a template,
 * optionally at a given position. The record is keyed by template code and component code
 * together.
 */
package com.brabetor.interfaces.assetallocation.settings.type;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.metamodel.fields.StringLinkField;
import com.brabetor.interfaces.assetallocation.settings.pojo.AssetAllocationReportSetting;

public class AssetAllocationComponentAssociationXmlType {

    /**
     * The type is marked as not stored in the database, so it only describes XML data.
     */
    private static final ObjectTypeBuilder builder =
        new ObjectTypeBuilder("AssetAllocationComponentAssociationXml").setNotInDatabase();

    public static final ObjectType INSTANCE = builder.getObjectType();

    public static final StringField TEMPLATE_CODE =
        FieldFactory.init(builder, "templateCode", "TEMPLATE_CODE").setNullAllowed(false).asString();

    public static final StringField COMPONENT_NAME =
        FieldFactory.init(builder, "componentName", "COMPONENT_NAME").setNullAllowed(false).asString();

    /**
     * The component code is a soft link to the component setting code, which ties each association
     * to a declared component by its code.
     */
    public static final StringLinkField COMPONENT_CODE =
        FieldFactory.init(builder, "componentCode", "COMPONENT_CODE").setNullAllowed(false)
            .asSoftStringLink(AssetAllocationReportComponentSettingXmlType.CODE);

    /**
     * Position sets no null rule and no default, unlike the three string fields.
     */
    public static final IntegerField POSITION =
        FieldFactory.init(builder, "position", "POSITION").asInteger();

    public static final AssetAllocationReportSetting DEFAULT = new AssetAllocationReportSetting();

    static {
        // Two keys together mean a template may hold many components and a component may sit in
        // many templates, but each pair may appear only once.
        builder.addKey(TEMPLATE_CODE);
        builder.addKey(COMPONENT_CODE);
    }

}
