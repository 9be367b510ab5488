/*
 * Defines the calc-setting-type typology. A builder creates the object type with its ID and
 * EXT_CODE fields, and four integer codes are each paired with an ext code through
 * MoTInternalTypology. isDefault tests a managed object against code 0.
 */
package com.brabetor.metamodel.typology.internaltypology;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.util.Utils;

public class TCalcSettingTypeType {




    private static final InternalTypologyTypeBuilder builder = new InternalTypologyTypeBuilder("TCalcSettingType", 40);
    public static final ObjectType INSTANCE = builder.getObjectType();
    public static final IntegerField ID = builder.getIdField();
    public static final StringField EXT_CODE = builder.getExtCodeField();
    public final static int DEFAULT = 0;
    public final static int SECURITY_RETURN = 1;
    public final static int ATTRIB_RISK = 2;
    public final static int TOTAL_RETURN = 3;

    public final static MoTInternalTypology MO_TOTAL_RETURN = new MoTInternalTypology(builder, TOTAL_RETURN, "totalReturn");
    public final static MoTInternalTypology MO_SECURITY_RETURN = new MoTInternalTypology(builder, SECURITY_RETURN, "securityReturn");
    static {
        // These two values are built without keeping a reference, so only the constructor call
        // with builder has any effect here, unlike the two public constants above.
        new MoTInternalTypology(builder, DEFAULT, "default");
        new MoTInternalTypology(builder, ATTRIB_RISK, "attribRisk");
	}

    /**
     * Returns false for a null object rather than reading its ID; otherwise its ID must equal
     * DEFAULT (0).
     */
    public static boolean isDefault(ManagedObject calcSettingTypeMo) {
        return calcSettingTypeMo != null && Utils.equals(calcSettingTypeMo.get(ID), DEFAULT);
    }
}
