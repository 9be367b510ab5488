/*
 * Defines a @Screen object type, built with setNotInDatabase, for the fee characteristics frame.
 * It has optional links to a fee, a fee type and a fee version, plus a version date. The factory
 * methods split into two modes: edition sets the fee and optionally its version, while creation
 * sets the fee type and version date. No method fills both groups.
 */
package com.brabetor.client.framemanager.types;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.metadescription.Screen;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.metamodel.fee.FeeType;
import com.brabetor.metamodel.fee.FeeVersionType;
import com.brabetor.metamodel.typology.internaltypology.TFeeTypeType;

import java.util.Date;

@Screen
public class FeeCharactericticsFrameType {

    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("feeCharactericticsFrame").setNotInDatabase();

    public static final ObjectType INSTANCE = builder.getObjectType();

    public static final LinkField FEE_ID = FieldFactory.init(builder, "feeId", "FEE_ID").setNullAllowed(true).asLink(FeeType.INSTANCE);

    public static final LinkField FEE_TYPE_ID = FieldFactory.init(builder, "feeTypeId", "FEE_TYPE_ID").setNullAllowed(true).asLink(
            TFeeTypeType.INSTANCE);

    public static final LinkField FEE_VERSION_ID = FieldFactory.init(builder, "feeVersionId", "FEE_VERSION_ID").setNullAllowed(true).asLink(
            FeeVersionType.INSTANCE);

    /**
     * Unlike the three links, VERSION_DATE is created without setNullAllowed.
     */
    public static final DateField VERSION_DATE = FieldFactory.init(builder, "versionDate", "VERSION_DATE").asDate();

    /**
     * Sets only FEE_ID; FEE_VERSION_ID, FEE_TYPE_ID and VERSION_DATE stay unset.
     */
    public static ManagedObject frameMoForEdition(Integer feeId) {
        return ManagedObjectBuilder.init(INSTANCE).set(FEE_ID, feeId).getMo();
    }

    public static ManagedObject frameMoForEdition(Integer feeId, Integer feeVersionId) {
        return ManagedObjectBuilder.init(INSTANCE).set(FEE_ID, feeId).set(FEE_VERSION_ID, feeVersionId).getMo();
    }

    /**
     * Creation mode carries no FEE_ID; for example, frameMoForCreation(3, date) fills only
     * FEE_TYPE_ID = 3 and VERSION_DATE.
     */
    public static ManagedObject frameMoForCreation(Integer feeTypeId, Date versionDate) {
        return ManagedObjectBuilder.init(INSTANCE).set(FEE_TYPE_ID, feeTypeId).set(VERSION_DATE, versionDate).getMo();
    }

}
