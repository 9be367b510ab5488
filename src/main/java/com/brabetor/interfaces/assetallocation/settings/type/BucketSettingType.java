/*
 * Declares an XML-only bucket entry that is named by a code and belongs to a report component
 * setting through a soft link to that setting's code.
 */
package com.brabetor.interfaces.assetallocation.settings.type;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.metamodel.fields.StringLinkField;

public class BucketSettingType {

    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("BucketSettingType").setNotInDatabase();
    public static final ObjectType INSTANCE = builder.getObjectType();

    /**
     * The code may not be null and forms half of the key.
     */
    public static final StringField CODE = FieldFactory.init(builder, "code", "CODE").setNullAllowed(false).asString();

    public static final StringLinkField REPORT_COMPONENT_SETTING =
        FieldFactory.init(builder, "reportComponentSetting", "REPORT_COMPONENT_SETTING").setNullAllowed(false)
            .asSoftStringLink(AssetAllocationReportComponentSettingXmlType.CODE);

    static {
        // Both fields form the key, so the same bucket code may be used under different components
        // but only once within each.
        builder.addKey(CODE);
        builder.addKey(REPORT_COMPONENT_SETTING);
    }
}
