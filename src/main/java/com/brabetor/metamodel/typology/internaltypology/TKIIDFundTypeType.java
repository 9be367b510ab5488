/*
 * Defines the KIID fund type typology with a general object type builder that has id, code and
 * name fields, with id as the key. Six entries are created in the static block. Five are exposed
 * as fields, and the life-cycle entry is reachable only through its registration with the builder.
 * visit maps a type id to one of six visitor callbacks and sends any id without its own case to
 * visitUndefined.
 */
package com.brabetor.metamodel.typology.internaltypology;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.WritableManagedObject;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;

public class TKIIDFundTypeType {
	/**
	 * The type is flagged as not stored in the database, as a typology and as a system type.
	 */
	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("TKIIDFundType").setNotInDatabase()
			.setAsTypology().setAsSystem();

	public static final ObjectType INSTANCE = builder.getObjectType();
	/**
	 * The id may not be null. The code is capped at 20 characters and the name at 40.
	 */
	public static final IntegerField ID = FieldFactory.init(builder, "id", "KIID_FUND_TYPE_ID").setNullAllowed(false)
			.asInteger();
	public static final StringField EXT_CODE = FieldFactory.init(builder, "extCode", "EXT_CODE").asString(20);
	public static final StringField EXT_NAME = FieldFactory.init(builder, "extName", "EXT_NAME").asString(40);

	private static final int UNDEFINED_ID = -1;
	private static final int MARKET_FUND_ID = 1;
	private static final int ABSOLUTE_RETURN_ID = 2;
	private static final int TOTAL_RETURN_ID = 3;
	private static final int LIFE_CYCLE_ID = 4;
	private static final int STRUCTURED_ID = 5;


	public static final MoTKIIDFundTypeType MO_UNDEFINED_TYPE;
	public static final MoTKIIDFundTypeType MO_MARKET_FUND;
	public static final MoTKIIDFundTypeType MO_ABSOLUTE_RETURN_FUND;
	public static final MoTKIIDFundTypeType MO_TOTAL_RETURN_FUND;
	public static final MoTKIIDFundTypeType MO_STRUCTURED_FUND;

	static {
		// The key and the stringifiers are configured before the entries below are created and
		// added to the builder.
		builder.addKey(ID);
		TypeStringifiers.setCodeField(builder, EXT_CODE);
		// Naming uses EXT_CODE, formatted by MoTInternalTypologyStringifier, while EXT_NAME is
		// filled on each entry.
		TypeStringifiers.setNamingField(builder, EXT_CODE, new MoTInternalTypologyStringifier());

		// The undefined entry uses id -1, with "-" as both its code and its name.
		MO_UNDEFINED_TYPE = new MoTKIIDFundTypeType(UNDEFINED_ID, "-", "-");
		MO_MARKET_FUND = new MoTKIIDFundTypeType(MARKET_FUND_ID, "marketFund", "Market Fund");
		MO_ABSOLUTE_RETURN_FUND = new MoTKIIDFundTypeType(ABSOLUTE_RETURN_ID,
				"absoluteReturnFund", "Absolute Return Fund");
		MO_TOTAL_RETURN_FUND = new MoTKIIDFundTypeType(TOTAL_RETURN_ID,
				"totalReturnFund", "Total Return Fund");
		MO_STRUCTURED_FUND = new MoTKIIDFundTypeType(STRUCTURED_ID,
				"structuredFund", "Structured Fund");
		// The life-cycle entry gets no field, but it is still added to the type through the
		// constructor's builder.add call.
		new MoTKIIDFundTypeType(LIFE_CYCLE_ID, "lifeCycleFund", "Life Cycle Fund");
	}

	public static class MoTKIIDFundTypeType extends WritableManagedObject {
		public MoTKIIDFundTypeType(int id, String code, String name) {
			super(INSTANCE);
			set(ID, id);
			set(EXT_CODE, code);	
			set(EXT_NAME, name);
			// Each new instance adds itself to the shared builder, so constructing one outside the
			// static block adds one more entry to the type.
			builder.add(this);
		}

		public Integer getId() {
			return get(ID);
		}
	}

	public interface KIIDFundTypeVisitor {
		void visitUndefined();

		void visitMarketFund();

		void visitAbsoluteReturnFund();

		void visitTotalReturnFund();

		void visitLifeCycleFund();

		void visitStructuredFund();
	}

	public static void visit(Integer typeId, KIIDFundTypeVisitor typeVisitor) {
		// The switch unboxes typeId, so a null id throws NullPointerException instead of reaching
		// visitUndefined.
		switch (typeId) {
		case MARKET_FUND_ID:
			typeVisitor.visitMarketFund();
			break;
		case ABSOLUTE_RETURN_ID:
			typeVisitor.visitAbsoluteReturnFund();
			break;
		case TOTAL_RETURN_ID:
			typeVisitor.visitTotalReturnFund();
			break;
		case LIFE_CYCLE_ID:
			typeVisitor.visitLifeCycleFund();
			break;
		case STRUCTURED_ID:
			typeVisitor.visitStructuredFund();
			break;
		
		// Ids with no case of their own go here, including UNDEFINED_ID (-1) and an unlisted id
		// such as 6.
		default:
			typeVisitor.visitUndefined();
			break;
		}
	}
}
