package com.brabetor.metamodel.instrument.checks;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.metamodel.typology.internaltypology.MoTInternalTypology;
import com.brabetor.metamodel.typology.internaltypology.MoTInternalTypologyStringifier;

/**
 * TInstrumentCheckRuleChangeType
 *    <pre>
 *    This typology contains the possible change types of some rules
 *    </pre>
 *    <p>
 *    Key mapping : {@link TInstrumentCheckRuleChangeTypeType#INSTANCE}
 */
public class TInstrumentCheckRuleChangeTypeType {
	/**
	 * The type is built once here as a system typology kept out of the database; the fields and
	 * values below all register on this builder, so static field order matters.
	 */
	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("TInstrumentCheckRuleChangeType").setNotInDatabase().setAsTypology().setAsSystem();
	
	/** TInstrumentCheckRuleChangeType entity */
	public static final ObjectType INSTANCE = builder.getObjectType();
	
	/** Technical ID (primary key) */
	public static final IntegerField ID = FieldFactory.init(builder, "id", "ID").setNullAllowed(false).asInteger();
	
	/** External code */
	public static final StringField EXT_CODE = FieldFactory.init(builder, "extCode", "EXT_CODE").asString(20);
	
	/** Absolute value of the spike */
	private static final int ABSOLUTE = 1;
	
	/** Relative value of the spike */
	public static final int RELATIVE = 2;
	
	/** Difference between the two values */
	private static final int DIFFERENCE = 3;
	
	static {
		// The key and stringifier setup run before the MO_ constants below are created, since
		// static initializers execute in textual order.
		builder.addKey(ID);
		TypeStringifiers.setCodeField(builder, EXT_CODE);
		// Display names come from EXT_CODE, so the codes "absolute", "relative" and "difference"
		// are what users see.
		TypeStringifiers.setNamingField(builder, EXT_CODE, new MoTInternalTypologyStringifier());
	}
	
	/** Absolute value of the spike */
	public static final MoTInternalTypology MO_ABSOLUTE = new MoTInternalTypology(builder, ABSOLUTE, "absolute");
	
	/** Relative value of the spike */
	public static final MoTInternalTypology MO_RELATIVE = new MoTInternalTypology(builder, RELATIVE, "relative");
	
	/** Difference between the two values */
	public static final MoTInternalTypology MO_DIFFERENCE = new MoTInternalTypology(builder, DIFFERENCE, "difference");

}
