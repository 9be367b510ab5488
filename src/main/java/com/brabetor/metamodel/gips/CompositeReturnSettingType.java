/*
 * Declares the COMPOSITE_RETURN_SETTING table through an XmlSettingsTypeBuilder, which supplies
 * the id, code, name and XML fields instead of having them declared one by one. The id is the key,
 * code and name each get their own unique index, and the stringifier registry is told to show rows
 * by name and identify them by code.
 */
package com.brabetor.metamodel.gips;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.XmlSettingsTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;

public class CompositeReturnSettingType {

    private static final XmlSettingsTypeBuilder builder = new XmlSettingsTypeBuilder(
            "CompositeReturnSetting").setTableName("COMPOSITE_RETURN_SETTING");

    public static final ObjectType INSTANCE = builder.getObjectType();

    public static final IntegerField ID = builder.getIdField();

    public static final StringField CODE = builder.getCodeField();

    public static final StringField NAME = builder.getNameField();

    public static final StringField XML = builder.getXmlField();

    public static final int UNKNOWN = -1;

    static {
        builder.addKey(ID);
        builder.createIndexFromPk();

        {
            // Because the two unique indexes are separate, two settings can share neither a code
            // nor a name, even when the other column differs.
            builder.createIndexUnique("IDX_COMPOSITE_SETTING_CODE").add(CODE);
            builder.createIndexUnique("IDX_COMPOSITE_SETTING_NAME").add(NAME);
        }

        {
	        TypeStringifiers.setNamingField(builder, NAME);
            TypeStringifiers.setCodeField(builder, CODE);
        }

	}

}
