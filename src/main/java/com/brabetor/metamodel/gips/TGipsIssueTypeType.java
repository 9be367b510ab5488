/*
 * Declares the non-persisted system typology of issue kinds and fills it with four values built
 * through the nested GipsIssueTypeMo. The type is keyed by a non-null integer ID and uses a
 * required EXT_CODE as its code and name. Each value registers itself with the shared builder when
 * it is constructed, so creating one is enough to add it, whether or not a constant keeps the
 * reference.
 */
package com.brabetor.metamodel.gips;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.WritableManagedObject;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.metamodel.typology.internaltypology.MoTInternalTypologyStringifier;

public class TGipsIssueTypeType {

	/**
	 * Unlike the builders of the sibling typologies, this one is public, so other code can
	 * construct further GipsIssueTypeMo values against it.
	 */
	public final static ObjectTypeBuilder builder = new ObjectTypeBuilder("TGipsIssueType")
		.setNotInDatabase()
		.setAsTypology()
		.setAsSystem();
	public  static final ObjectType INSTANCE = builder.getObjectType();

	public static final IntegerField ID = FieldFactory.init(builder, "id", "ID")
		.setNullAllowed(false).asInteger();
	public static final StringField EXT_CODE = FieldFactory.init(builder, "extCode", "EXT_CODE")
		.setNullAllowed(false).asString();
	static {
		builder.addKey(ID);
		TypeStringifiers.setCodeField(builder, EXT_CODE);
		TypeStringifiers.setNamingField(builder, EXT_CODE, new MoTInternalTypologyStringifier());
	}

	
	/**
	 * The value -1 marks the absence of an issue; it is exposed as MO_NO_DISPERSION, with "-" as
	 * its code.
	 */
	public static final int NO_ISSUE = -1;

	public static final int DISPERSION = 300;
	public static final int DISPERSION_MISSING_RETURN = 301;
	public static final int DISPERSION_MISSING_COMPOSITE_RESULT = 302;

	public final static GipsIssueTypeMo MO_NO_DISPERSION = new GipsIssueTypeMo(builder, NO_ISSUE, "-");
	static {
		// The 300 value is only registered and is held by no field, so it is reached through the
		// builder's type rather than through a constant.
		new GipsIssueTypeMo(builder, DISPERSION, "dispersion");
	}

	public final static GipsIssueTypeMo MO_DISPERSION_MISSING_RETURN = new GipsIssueTypeMo(builder, DISPERSION_MISSING_RETURN, "dispersionMissingReturn");
	public final static GipsIssueTypeMo MO_DISPERSION_MISSING_COMPOSITE_RESULT = new GipsIssueTypeMo(builder, DISPERSION_MISSING_COMPOSITE_RESULT, "dispersionMissingCompositeResult");

	public static class GipsIssueTypeMo extends WritableManagedObject {

		public GipsIssueTypeMo(ObjectTypeBuilder builder, final int id, final String extCode) {
			// The fields are set before builder.add, so the value is registered with its ID and
			// EXT_CODE already filled in. This runs during class initialization, after the static
			// ID and EXT_CODE have been assigned.
			super(builder.getObjectType());
			set(ID, id);
			set(EXT_CODE, extCode);
			builder.add(this);
		}

		public Integer getId() {
			return get(ID);
		}

	}

}
