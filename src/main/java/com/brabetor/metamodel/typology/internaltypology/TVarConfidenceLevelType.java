/*
 * Declares the "TVarConfidenceLevel" typology with three values, ids 0, 1 and 2 with codes "95",
 * "975" and "99". It also turns an id into its confidence level as a fraction. visit dispatches an
 * id to one of three visitor methods. getVarConfidenceLevel passes an anonymous visitor that
 * writes 0.95, 0.975 or 0.99 into a one-element array, then returns whatever was written.
 */
package com.brabetor.metamodel.typology.internaltypology;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;

public class TVarConfidenceLevelType {

	private static final InternalTypologyTypeBuilder builder = new InternalTypologyTypeBuilder("TVarConfidenceLevel", 40);

	public static final ObjectType INSTANCE = builder.getObjectType();
	// Fields
	public static final IntegerField ID = builder.getIdField();
	public static final StringField EXT_CODE = builder.getExtCodeField();

	// enum values
	private static final int VAR_CONFIDENCE_LEVEL_95 = 0;
	private static final int VAR_CONFIDENCE_LEVEL_975 = 1;
	private static final int VAR_CONFIDENCE_LEVEL_99 = 2;
	
	public static final MoTInternalTypology MO_VAR_CONFIDENCE_LEVEL_95 = new MoTInternalTypology(builder,
			VAR_CONFIDENCE_LEVEL_95, "95");
	public static final MoTInternalTypology MO_VAR_CONFIDENCE_LEVEL_975 = new MoTInternalTypology(builder,
			VAR_CONFIDENCE_LEVEL_975, "975");
	public static final MoTInternalTypology MO_VAR_CONFIDENCE_LEVEL_99 = new MoTInternalTypology(builder,
			VAR_CONFIDENCE_LEVEL_99, "99");

	public static void visit(final Integer varConfidenceLevelId, final TVarConfidenceLevelVisitor visitor) {
		// Switching on the Integer unboxes it, so a null id throws a NullPointerException. Any id
		// other than 0, 1 or 2 falls to default and calls no visitor method.
		switch (varConfidenceLevelId) {
		case VAR_CONFIDENCE_LEVEL_95:
			visitor.visitVarConfidence95();
			break;
		case VAR_CONFIDENCE_LEVEL_975:
			visitor.visitVarConfidence975();
			break;
		case VAR_CONFIDENCE_LEVEL_99:
			visitor.visitVarConfidence99();
			break;

		default:
			break;
		}
	}

	/**
	 * Each method is called only for its matching id, and at most one is called per visit.
	 */
	public interface TVarConfidenceLevelVisitor {
		void visitVarConfidence95();

		void visitVarConfidence975();

		void visitVarConfidence99();
	}

	public static Double getVarConfidenceLevel(final Integer id) {
		// The anonymous visitor cannot assign to a local variable, so it writes into this array.
		// If no visitor method runs, the slot stays null. Example: id 1 returns 0.975, and id 7
		// returns null.
		final Double[] value = new Double[1];

		visit(id, new TVarConfidenceLevelVisitor() {

			@Override
			public void visitVarConfidence95() {
				value[0] = 0.95;
			}

			@Override
			public void visitVarConfidence975() {
				value[0] = 0.975;
			}

			@Override
			public void visitVarConfidence99() {
				value[0] = 0.99;
			}

		});

		return value[0];

	}
}
