/*
 * Declares the impact status typology through InternalTypologyTypeBuilder, which supplies the id
 * and ext-code fields. The static block registers three fixed statuses, and
 * ImpactAnalysisDependencyType's required STATUS_ID soft-links to these values.
 */
package com.brabetor.metamodel.impact;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.metamodel.typology.internaltypology.InternalTypologyTypeBuilder;
import com.brabetor.metamodel.typology.internaltypology.MoTInternalTypology;

/** Result calculation statuses used by impact analysis. */
public class TImpactStatusType {

	private static final InternalTypologyTypeBuilder builder = new InternalTypologyTypeBuilder("TImpactStatusType");

	// types
	public static final ObjectType INSTANCE = builder.getObjectType();

	// standard fields
	public static final IntegerField ID = builder.getIdField();
	public static final StringField EXT_CODE = builder.getExtCodeField();

	/**
	 * Ids 1 to 3 pair with ext codes resolutionToBeRun, resultToBeCalculated and
	 * resultToBeRecalculated. Only for id 1 do the constant name and the code differ.
	 */
	public static final int RESULT_RESOLUTION_TO_BE_RUN = 1;
	public static final int RESULT_TO_BE_CALCULATED = 2;
	public static final int RESULT_TO_BE_RECALCULATED = 3;

	// values
	static {
		new MoTInternalTypology(builder, RESULT_RESOLUTION_TO_BE_RUN, "resolutionToBeRun");
		new MoTInternalTypology(builder, RESULT_TO_BE_CALCULATED, "resultToBeCalculated");
		new MoTInternalTypology(builder, RESULT_TO_BE_RECALCULATED, "resultToBeRecalculated");
	}
}
