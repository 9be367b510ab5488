/*
 * Defines the metadata for a per-period administration check record, marked setNotInDatabase
 * rather than given a table name. A shared builder collects the typed fields in the order they are
 * declared, and INSTANCE exposes the resulting object type. The static block runs after every
 * field initializer above it, makes ID the key and registers how REFERENCE_SLOT_ID is shown as
 * text. Compared with GipsAdministrationCheckType, it adds BEGIN_DATE and lacks the account-size,
 * market-value, cash-flow, threshold and performance fields.
 */
package com.brabetor.metamodel.checks;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.utils.stringifier.FieldStringifiers;
import com.brabetor.metamodel.gips.GipsCompositeType;
import com.brabetor.metamodel.gips.TConfigReferenceTypeType;
import com.brabetor.metamodel.gips.TGipsCheckStatusTypeType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.internaltypology.TGipsCheckDataTypeType;

public class GipsAdministrationCheckByPeriodType {
    /**
     * Declared before every field because each field initializer passes it to FieldFactory.init;
     * Java runs static initializers top to bottom, so moving it lower would leave it null at those
     * calls.
     */
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("GipsAdministrationCheckByPeriod").setNotInDatabase();

    public static final ObjectType INSTANCE = builder.getObjectType();
    
    public static final IntegerField ID = FieldFactory.init(builder, "id", "ID").setNullAllowed(false).asInteger();
    public static final LinkField CHECK_TYPE_ID = FieldFactory.init(builder, "checkTypeId", "CHECK_TYPE_ID").setNullAllowed(false).asSoftLink(TGipsCheckDataTypeType.INSTANCE);
    public static final LinkField COMPOSITE_ID = FieldFactory.init(builder, "compositeId", "COMPOSITE_ID").setNullAllowed(true).asLink(GipsCompositeType.INSTANCE);


	public static final DateField BEGIN_DATE = FieldFactory.init(builder, "beginDate", "BEGIN_DATE" ).setNullAllowed(true).asDate();
    public static final DateField END_DATE = FieldFactory.init(builder, "endDate", "END_DATE" ).setNullAllowed(true).asDate();
    public static final LinkField PORTFOLIO_ID = FieldFactory.init(builder, "portfolioId", "PORTFOLIO_ID").setNullAllowed(true).asSoftLink(PortfolioType.INSTANCE);
    public static final BooleanField MUST_BE_ASSIGNED = FieldFactory.init(builder, "mustBeAssigned", "MUST_BE_ASSIGNED").setNullAllowed(false).setDefaultValue(Boolean.FALSE).asBoolean();
    public static final BooleanField DISCRETIONARY = FieldFactory.init(builder, "discretionary", "DISCRETIONARY").setNullAllowed(false).setDefaultValue(Boolean.FALSE).asBoolean();
    public static final BooleanField FEE_PAYING = FieldFactory.init(builder, "feePaying", "FEE_PAYING").setNullAllowed(false).setDefaultValue(Boolean.FALSE).asBoolean();
    /**
     * Defaults to 1 but still accepts null, and a null slot is rendered by the stringifier
     * registered below as a localized label instead of a number.
     */
    public static final LinkField REFERENCE_SLOT_ID = FieldFactory.init(builder, "referenceSlotId", "REFERENCE_SLOT_ID").setDefaultValue(1).setNullAllowed(true).asLink(TConfigReferenceTypeType.INSTANCE);
    public static final LinkField STATUS = FieldFactory.init(builder, "status", "STATUS").setNullAllowed(false).setDefaultValue(1).asSoftLink(TGipsCheckStatusTypeType.INSTANCE);

	static {
		builder.addKey(ID);
		
		// The lambda reads the slot as an Integer: null yields the resource text under
		// "gips.composite.check.all.referenceSlot", and any other value yields its decimal string,
		// so slot 3 shows as "3".
		FieldStringifiers.registerStringifier(REFERENCE_SLOT_ID, (mo,moSet) -> {
			Integer referenceSlotId = mo.get(REFERENCE_SLOT_ID);
			if (referenceSlotId == null) {
				return ATRResource.getString("gips.composite.check.all.referenceSlot");
			} else {
				return referenceSlotId + "";
			}
		});
	}
}
