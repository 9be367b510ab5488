/*
 * Defines the TStaticDynamicType typology with values static (1) and dynamic (2), ordered by a
 * comparator built on ID. isDynamicFuaManagement uses the dynamic id to tell whether a FUA
 * management object's universe type is dynamic.
 */
package com.brabetor.metamodel.typology.internaltypology;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.Comparators;
import com.brabetor.core.mo.utils.MoComparableProviderImpl;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.metamodel.fua.FUAManagementType;

public class TStaticDynamicTypeType {

    private static final InternalTypologyTypeBuilder builder = new InternalTypologyTypeBuilder("TStaticDynamicType", 40);
    
    public static final ObjectType INSTANCE = builder.getObjectType();
    public static final IntegerField ID = builder.getIdField();
    public static final StringField EXT_CODE = builder.getExtCodeField();

    public static final int STATIC = 1;
    public static final int DYNAMIC = 2;
    
    static {
        // Static fields and blocks run in textual order, so placing this above the MO fields
        // registers the comparator before either value is built.
        Comparators.registerComparator(INSTANCE, new MoComparableProviderImpl(ID));
    }
    
    public static final MoTInternalTypology MO_STATIC = new MoTInternalTypology(builder, STATIC, "static");
    public static final MoTInternalTypology MO_DYNAMIC  = new MoTInternalTypology(builder, DYNAMIC, "dynamic");
    
    
    /**
     * A null object gives false. Otherwise the result is true only when the object's universe type
     * id equals 2, so a static universe type (1) gives false.
     */
    public static boolean isDynamicFuaManagement(ManagedObject fuaManagementMo){
        if(fuaManagementMo != null){
            Integer universeTypeId = fuaManagementMo.get(FUAManagementType.UNIVERSE_TYPE_ID);
            return IntegerUtils.equals(universeTypeId, Integer.valueOf(TStaticDynamicTypeType.DYNAMIC));
        }
        return false;
    }
}
