/*
 * Defines the composite firm type typology with three fixed values, GIPS (1), LOM (2) and combined
 * GIPS/LOM (3), plus helpers that classify a firm from its COMPOSITE_TYPE_ID. A composite is
 * classified by following its FIRM_ID link to the firm, either within a supplied object set or
 * through the database, and then applying isLom to the firm found.
 */
package com.brabetor.metamodel.gips;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.sql.Db;
import com.brabetor.metamodel.typology.internaltypology.InternalTypologyTypeBuilder;
import com.brabetor.metamodel.typology.internaltypology.MoTInternalTypology;

public class TCompositeFirmTypeType {

	private static final InternalTypologyTypeBuilder builder = new InternalTypologyTypeBuilder("TCompositeFirmType");
	public static final ObjectType INSTANCE = builder.getObjectType();

	public static final IntegerField ID = builder.getIdField();
	public static final StringField EXT_CODE = builder.getExtCodeField();

	public static final int GIPS_TYPE = 1;
	public static final int LOM_TYPE = 2;
	public static final int GIPS_LOM_TYPE = 3;

	public static final MoTInternalTypology MO_GIPS_TYPE = new MoTInternalTypology(builder, GIPS_TYPE, "gips");
	public static final MoTInternalTypology MO_LOM_TYPE = new MoTInternalTypology(builder, LOM_TYPE, "lom");
	public static final MoTInternalTypology MO_GIPS_LOM_TYPE = new MoTInternalTypology(builder, GIPS_LOM_TYPE, "gipsLom");

	// ////////////////////////////////////////////////////////////////////////////////////////////
	// ///////////////////////// GETTER
	public static boolean isInLomFirm(ManagedObject compositeMo, ReadOnlyMoSet moSet) {
		// A null composite yields false before any link lookup is tried.
		if (compositeMo == null) {
			return false;
		}

		// Resolves the firm inside moSet; a null result from the lookup also gives false, because
		// isLom checks for null.
		return isLom(MoLinkUtils.findTargetMo(compositeMo, GipsCompositeType.FIRM_ID, moSet));
	}

	public static boolean isInLomFirm(ManagedObject compositeMo, Db db) {
		if (compositeMo == null) {
			return false;
		}
		// Same as the set-based overload, but resolves the firm through db.
		return isLom(MoLinkUtils.findTargetMo(compositeMo, GipsCompositeType.FIRM_ID, db));
	}

	public static boolean isLom(ManagedObject firmMo) {
		// Only an exact type of 2 counts as LOM; a firm of type 3 (GIPS and LOM) or with no type
		// set is not LOM. The null checks run before the comparison.
		return (firmMo != null && firmMo.get(GipsFirmType.COMPOSITE_TYPE_ID) != null && TCompositeFirmTypeType.LOM_TYPE == firmMo.get(GipsFirmType.COMPOSITE_TYPE_ID));
	}

	public static boolean isGips(ManagedObject firmMo) {
		// Plain negation of isLom, so a null firm, a firm with no type and a type-3 firm all count
		// as GIPS.
		return !isLom(firmMo);
	}
}
