/*
 * Declares the typology of MAR reference kinds (reference 0, risk-free rate 1, target annual
 * return 2) and helpers that read a portfolio's MAR settings. Unlike the files built on
 * InternalTypologyTypeBuilder, this one builds its type with an ObjectTypeBuilder marked not in
 * database, typology and system. It declares ID, EXT_CODE and EXT_NAME by hand and, in the static
 * block, sets ID as the key and EXT_CODE as the code and naming field. visitType turns an id into
 * one visitor call and rejects null or unknown ids.
 */
package com.brabetor.metamodel.typology.internaltypology;

import com.brabetor.core.exception.InvalidDataException;
import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.metamodel.portfolio.PortfolioType;

public class TMarReferenceType {
	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("TMarReferenceType").setNotInDatabase().setAsTypology().setAsSystem();
	
	public static final ObjectType INSTANCE = builder.getObjectType();
	public static final IntegerField ID = FieldFactory.init(builder, "id", "ID").setNullAllowed(false).asInteger();
	public static final StringField EXT_CODE = FieldFactory.init(builder, "extCode", "EXT_CODE").asString(20);
	public static final StringField EXT_NAME = FieldFactory.init(builder, "extName", "EXT_NAME").asString(40);
	
	public static final int REFERENCE_ID   = 0;
	public static final int RISK_FREE_RATE_ID   = 1;
	public static final int TARGET_ANNUAL_RETURN_ID   = 2;
	
	/**
	 * As a field initializer, this row is created before the two rows in the static block and
	 * before addKey and the stringifier setup run.
	 */
	public static final MoTInternalTypology MO_TARGET_ANNUAL_RETURN = new MoTInternalTypology(builder, TARGET_ANNUAL_RETURN_ID, "targetAnnualReturn");
	
	static {
		new MoTInternalTypology(builder, REFERENCE_ID, "reference");
		new MoTInternalTypology(builder, RISK_FREE_RATE_ID, "riskRreeRate");
		
		builder.addKey(ID);
		TypeStringifiers.setCodeField(builder, EXT_CODE);
		TypeStringifiers.setNamingField(builder, EXT_CODE, new MoTInternalTypologyStringifier());
	}
	
	public interface MarReferenceTypeVisitor {
		
		void visitReference();
		void visitRiskFreeRate();
		void visitTargetAnnualReturn();
	}
	
	/**
	 * Returns false for a null portfolio, and true only when its MAR_REFERENCE_TYPE equals 2. The
	 * constant is boxed before comparing, so an unset field compares as unequal instead of failing
	 * on unboxing.
	 */
	public static boolean isTargetAnnualReturn(ManagedObject portfMo) {
		if (portfMo == null) {
			return false;
		}
		
		return Integer.valueOf(TARGET_ANNUAL_RETURN_ID).equals(portfMo.get(PortfolioType.MAR_REFERENCE_TYPE));
	}
	
	/**
	 * Example: a portfolio whose reference type is 1 gets null rather than its ANNUAL_MAR value.
	 * Only type 2 reads ANNUAL_MAR.
	 */
	public static Double getAnnualMar(ManagedObject portfMo) {
		if (!isTargetAnnualReturn(portfMo)) {
			return null;
		}
		return portfMo.get(PortfolioType.ANNUAL_MAR);
	}
	
	public static void visitType(Integer marReferenceType, MarReferenceTypeVisitor visitor) {
		
		// Checked before the switch because switching on a null Integer would throw
		// NullPointerException; here the caller gets an InvalidDataException with ID set to "null"
		// instead.
		if (marReferenceType == null) {
			throw new InvalidDataException(Message.error("msg.marReference.unknownType").set("ID", "null"));
		}
		
		switch (marReferenceType) {
		case REFERENCE_ID:
			visitor.visitReference();
			break;
		case RISK_FREE_RATE_ID:
			visitor.visitRiskFreeRate();
			break;
		case TARGET_ANNUAL_RETURN_ID:
			visitor.visitTargetAnnualReturn();
			break;
		// Any other value, for example 3, also raises InvalidDataException, with that value as ID.
		default:
			throw new InvalidDataException(Message.error("msg.marReference.unknownType").set("ID", marReferenceType));
		}
	}
}
