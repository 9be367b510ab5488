/*
 * Defines the internal typology TAssetAllocationComponentType with two values, INTERNAL as -1 and
 * EXTERNAL as 1, registered through one InternalTypologyTypeBuilder. Static fields initialise in
 * textual order, so the builder exists before INSTANCE, ID, EXT_CODE and the two value objects use
 * it. isExternal tests an asset allocation component setting object against the EXTERNAL value.
 */
package com.brabetor.gips;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.metamodel.assetAllocation.setting.AssetAllocationReportComponentSettingType;
import com.brabetor.metamodel.typology.internaltypology.InternalTypologyTypeBuilder;
import com.brabetor.metamodel.typology.internaltypology.MoTInternalTypology;

public class TAssetAllocationComponentTypeType {
    /**
     * Must stay declared above every field that calls it, because static fields initialise top to
     * bottom.
     */
    private static final InternalTypologyTypeBuilder builder = new InternalTypologyTypeBuilder("TAssetAllocationComponentType");
    // définition du type
    public static final ObjectType INSTANCE = builder.getObjectType();
    public static final IntegerField ID = builder.getIdField();
    public static final StringField EXT_CODE = builder.getExtCodeField();

    // définition des constantes
    public static final int INTERNAL = -1;
    public static final int EXTERNAL = 1;

    // définition des valeurs
    public static final MoTInternalTypology MO_INTERNAL = new MoTInternalTypology(builder, INTERNAL, "INTERNAL");
    public static final MoTInternalTypology MO_EXTERNAL = new MoTInternalTypology(builder, EXTERNAL, "EXTERNAL");
    
    /**
     * Gives false for a null object or a null component type id. Both checks run before the
     * comparison, because comparing with the int constant unboxes the value and would throw on
     * null. An id of 1 gives true; -1 or any other id gives false.
     */
    public static boolean isExternal(ManagedObject mo) {
        return mo != null
                && mo.get(AssetAllocationReportComponentSettingType.COMPONENT_TYPE_ID) != null
                && EXTERNAL == (mo.get(AssetAllocationReportComponentSettingType.COMPONENT_TYPE_ID));
    }
}
