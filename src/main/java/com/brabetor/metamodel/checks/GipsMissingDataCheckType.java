/*
 * Defines the persisted metadata for missing-data check results, mapped to table
 * GIPS_MISSING_DATA_CHECK. Each row names a check type and the entity it concerns, through a
 * type-and-id pair plus nullable typed links to a share class or a source. A second type-and-id
 * pair names the checked entity. Five non-null flags default to false and mark which values are
 * missing. The static block runs after all fields exist, sets ID as the key, builds the index from
 * it and registers the text form of REFERENCE_SLOT_ID.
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
import com.brabetor.metamodel.gips.TConfigReferenceTypeType;
import com.brabetor.metamodel.gips.TGipsCheckStatusTypeType;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.typology.TSourceHoldingType;
import com.brabetor.metamodel.typology.internaltypology.TGipsCheckDataTypeType;

public class GipsMissingDataCheckType {
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("GipsMissingDataCheck").setTableName("GIPS_MISSING_DATA_CHECK");

    public static final ObjectType INSTANCE = builder.getObjectType();
    
    public static final IntegerField ID = FieldFactory.init(builder, "id", "ID").setNullAllowed(false).asInteger();
    public static final LinkField CHECK_TYPE_ID = FieldFactory.init(builder, "checkTypeId", "CHECK_TYPE_ID").setNullAllowed(false).asSoftLink(TGipsCheckDataTypeType.INSTANCE);

    // referenced entity, either a source, or a share class.
    public static final LinkField ENTITY_TYPE_ID = FieldFactory.init(builder, "entityTypeId", "ENTITY_TYPE_ID").asSoftLink(TEntityTypeType.INSTANCE); 
    /**
     * Paired with ENTITY_TYPE_ID, this plain integer identifies a row only when read together with
     * its type, whereas PORTF_SHARE_ID and SOURCE_ID below are typed links that may be null.
     */
    public static final IntegerField ENTITY_ID = FieldFactory.init(builder, "entityId", "ENTITY_ID").asInteger();
	public static final LinkField PORTF_SHARE_ID = FieldFactory.init(builder, "portfShareId", "PORTF_SHARE_ID" ).setNullAllowed(true).asLink(PortfolioShareClassType.INSTANCE);
	public static final LinkField SOURCE_ID = FieldFactory.init(builder, "sourceId", "SOURCE_ID" ).setNullAllowed(true).asLink(TSourceHoldingType.INSTANCE);
	/**
	 * A second type-and-id pair, kept separate from ENTITY_TYPE_ID and ENTITY_ID, so the checked
	 * entity can differ from the referenced one.
	 */
	public static final LinkField CHECKED_ENTITY_TYPE_ID = FieldFactory.init(builder, "checkedEntityTypeId", "CHECKED_ENTITY_TYPE_ID").asSoftLink(TEntityTypeType.INSTANCE); 
    public static final IntegerField CHECKED_ENTITY_ID = FieldFactory.init(builder, "checkedEntityId", "CHECKED_ENTITY_ID").asInteger();

    public static final DateField END_DATE = FieldFactory.init(builder, "endDate", "END_DATE" ).setNullAllowed(true).asDate();
    /**
     * Each missing-value flag is a non-null boolean that defaults to false, so a new row reports
     * nothing missing until a flag is set.
     */
    public static final BooleanField MISSING_PPERF_NET = FieldFactory.init(builder, "missingPperfNet", "MISSING_PPERF_NET").setNullAllowed(false).setDefaultValue(Boolean.FALSE).asBoolean();
    public static final BooleanField MISSING_PPERF_GROSS = FieldFactory.init(builder, "missingPperfGross", "MISSING_PPERF_GROSS").setNullAllowed(false).setDefaultValue(Boolean.FALSE).asBoolean();
    public static final BooleanField MISSING_BEGIN_MARKET_VALUE = FieldFactory.init(builder, "missingBeginMarketValue", "MISSING_BEGIN_MARKET_VALUE").setNullAllowed(false).setDefaultValue(Boolean.FALSE).asBoolean();
    public static final BooleanField MISSING_END_MARKET_VALUE = FieldFactory.init(builder, "missingEndMarketValue", "MISSING_END_MARKET_VALUE").setNullAllowed(false).setDefaultValue(Boolean.FALSE).asBoolean();
    public static final BooleanField MISSING_BENCHMARK_RETURN = FieldFactory.init(builder, "missingBenchmarkReturn", "MISSING_BENCHMARK_RETURN").setNullAllowed(false).setDefaultValue(Boolean.FALSE).asBoolean();

    public static final DateField CHECKED_SINCE_DATE = FieldFactory.init(builder, "checkedSinceDate" , "CHECKED_SINCE_DATE").setNullAllowed(true).asDate();

    /**
     * Unlike the same field in the administration check types, this slot sets no default value,
     * and a null slot is shown by the stringifier as the localized label.
     */
    public static final LinkField REFERENCE_SLOT_ID = FieldFactory.init(builder, "referenceSlotId", "REFERENCE_SLOT_ID").setNullAllowed(true).asLink(TConfigReferenceTypeType.INSTANCE);
    public static final LinkField STATUS = FieldFactory.init(builder, "status", "STATUS").setNullAllowed(false).setDefaultValue(1).asSoftLink(TGipsCheckStatusTypeType.INSTANCE);

	static {
		builder.addKey(ID);
        builder.createIndexFromPk();
		
		// Same rendering as in GipsAdministrationCheckByPeriodType: null gives the text under
		// "gips.composite.check.all.referenceSlot", and any other slot gives its number as a
		// string, so 2 becomes "2".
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
