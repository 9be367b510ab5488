/*
 * Defines the "GipsFirmResultsFrame" object type. It identifies firm results through links to a
 * firm, a frequency type, a currency type, a composite return setting and a configuration
 * reference type, plus an optional CALCUL_DATE. frameMo sets all six fields from plain ids and a
 * Date.
 */
package com.brabetor.client.framemanager.types;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.metadescription.Screen;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.metamodel.gips.CompositeReturnSettingType;
import com.brabetor.metamodel.gips.GipsFirmType;
import com.brabetor.metamodel.gips.TConfigReferenceTypeType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.TFrequencyType;

import java.util.Date;

import static com.brabetor.core.metamodel.builders.FieldFactory.init;
import static com.brabetor.core.mo.ManagedObjectBuilder.init;

@Screen
public class GipsFirmResultsFrameType {

    /**
     * Public and reused for the builder, so the object type name is kept in one constant.
     */
    public static final String OBJECT_TYPE_NAME = "GipsFirmResultsFrame";
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder(OBJECT_TYPE_NAME).setNotInDatabase();
    public static final ObjectType INSTANCE = builder.getObjectType();

    public static final LinkField FIRM_ID = init(builder, "firmId", "FIRM_ID").asLink(GipsFirmType.INSTANCE);
    public static final LinkField PERIOD_ID = init(builder, "periodId", "PERIOD_ID").asLink(TFrequencyType.INSTANCE);
    public static final LinkField CURRENCY_ID = init(builder, "currencyId", "CURRENCY_ID").asLink(TCurrencyType.INSTANCE);
    /**
     * This is the only field built with asSoftLink; the other link fields here use asLink.
     */
    public static final LinkField RETURN_SETTING_ID = init(builder, "returnSettingId", "RETURN_SETTING_ID").asSoftLink(CompositeReturnSettingType.INSTANCE);
    public static final LinkField REFERENCE_SLOT_ID = init(builder, "referenceSlotId", "REFERENCE_SLOT_ID").asLink(TConfigReferenceTypeType.INSTANCE);
    /**
     * This is the only field declared null-allowed; none of the five link fields call
     * setNullAllowed(true).
     */
    public static final DateField CALCUL_DATE = init(builder, "calculDate", "CALCUL_DATE").setNullAllowed(true).asDate();

    /**
     * The five Integer ids are positional and share a type, so passing currencyId where periodId
     * belongs compiles without complaint. The argument order must be firm, period, currency,
     * return setting, reference slot, then date.
     */
    public static ManagedObject frameMo(Integer firmId, Integer periodId, Integer currencyId, Integer returnSettingId, Integer referenceSlotId, Date calculDate) {
        return init(INSTANCE)
                .set(FIRM_ID, firmId)
                .set(PERIOD_ID, periodId)
                .set(CURRENCY_ID, currencyId)
                .set(RETURN_SETTING_ID, returnSettingId)
                .set(REFERENCE_SLOT_ID, referenceSlotId)
                .set(CALCUL_DATE, calculDate)
                .getMo();
    }

}
