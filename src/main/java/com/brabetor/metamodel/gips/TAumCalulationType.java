/*
 * Describes a system typology with two fixed values, total (1) and aggregated (2), which the
 * builder marks as not in the database. ID is the key and the sort order. EXT_CODE serves as both
 * the code and, through the internal typology stringifier, the display name. Java runs static
 * blocks in textual order, so the rows in the second block are created after the key and
 * stringifiers are set in the first.
 */
package com.brabetor.metamodel.gips;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.utils.Comparators;
import com.brabetor.core.mo.utils.MoComparableProviderImpl;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.metamodel.typology.internaltypology.MoTInternalTypology;
import com.brabetor.metamodel.typology.internaltypology.MoTInternalTypologyStringifier;

public class TAumCalulationType {

	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("TAumCalulationType").setNotInDatabase().setAsTypology().setAsSystem();
	public static final ObjectType INSTANCE = builder.getObjectType();

	public static final IntegerField ID = FieldFactory.init(builder, "id", "ID").setNullAllowed(false).asInteger();
	public static final StringField EXT_CODE = FieldFactory.init(builder, "extCode", "EXT_CODE").asString(40);

	static {
		builder.addKey(ID);

		TypeStringifiers.setNamingField(builder, EXT_CODE, new MoTInternalTypologyStringifier());
		TypeStringifiers.setCodeField(builder, EXT_CODE);

		// Objects of this type are compared by ID, so total (1) sorts before aggregated (2).
		Comparators.registerComparator(INSTANCE, new MoComparableProviderImpl(ID));
	}

	public static final int AUM_TOTAL = 1;
	public static final int AUM_AGREGATED = 2;

	static {
		new MoTInternalTypology(builder, AUM_TOTAL, "total");
		new MoTInternalTypology(builder, AUM_AGREGATED, "aggregated");
	}

}
