/*
 * Declares the tracking-error result table as an object type marked not-in-database, with a
 * non-null integer key and percent-formatted double columns. Each column is tied either to a field
 * of the underlying risk result type or to an expression over it or over other table columns.
 * Static initialization runs top to bottom: the builder, then the fields created against it, then
 * the static block. That block sets the key, links the underlying type and registers column
 * sources with ex-ante, ex-post or gap tags. It ends by handing the builder a callback that builds
 * the default column layout.
 */
package com.brabetor.tablemodel.restitution.risk.ampere;

import static com.brabetor.core.metamodel.builders.DoubleFormat.PERCENT;
import static com.brabetor.core.mo.utils.operators.Ops.diff;
import static com.brabetor.core.mo.utils.operators.Ops.ops;
import static com.brabetor.core.mo.utils.operators.Ops.sqrt;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.ObjectType.CompleteInit;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.mo.utils.TableModels;
import com.brabetor.core.mo.utils.Tag;
import com.brabetor.metamodel.results.RiskAmpereResultType;

public class RiskAmpereTrackingErrorResultTableType {

	/**
	 * Declared ahead of every field because each field initializer passes it to FieldFactory.init,
	 * and static initializers run in textual order.
	 */
	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("RiskAmpereTEResultTable").setNotInDatabase();
	/**
	 * Taken from the builder before any field is declared; registerUnderlyingType and the
	 * Instances class use this same object.
	 */
	public static final ObjectType INSTANCE = builder.getObjectType();

	/**
	 * Made the table's key in the static block.
	 */
	public static final IntegerField ID = FieldFactory.init(builder, "id", "ID").setNullAllowed(false).asInteger();
	public static final DoubleField REA_CONTRIB = FieldFactory.init(builder, "reaContrib", "REA_CONTRIB").asDouble(PERCENT);
	public static final DoubleField REA_VARIANCE = FieldFactory.init(builder, "reaVariance", "REA_VARIANCE").asDouble(PERCENT);
	public static final DoubleField REA_VARIANCE_STRUCTURE = FieldFactory.init(builder, "reaVarianceStructure", "REA_VARIANCE_STRUCTURE")
			.asDouble(PERCENT);
	public static final DoubleField REA_TRACKING_ERROR = FieldFactory.init(builder, "reaTrackingError", "REA_TRACKING_ERROR").asDouble(PERCENT);
	public static final DoubleField REA_CONTRIB_TE_GLOBAL = FieldFactory.init(builder, "reaContribTEGlobal", "REA_CONTRIB_TE_GLOBAL").asDouble(PERCENT);
	/**
	 * Registered and tagged EX_ANTE below but absent from the default layout.
	 */
	public static final DoubleField REA_AVERAGE_WEIGHT = FieldFactory.init(builder, "reaAverageWeight", "REA_AVERAGE_WEIGHT").asDouble(PERCENT);

	public static final DoubleField REP_CONTRIB = FieldFactory.init(builder, "repContrib", "REP_CONTRIB").asDouble(PERCENT);
	public static final DoubleField REP_VARIANCE = FieldFactory.init(builder, "repVariance", "REP_VARIANCE").asDouble(PERCENT);
	public static final DoubleField REP_VARIANCE_STRUCTURE = FieldFactory.init(builder, "repVarianceStructure", "REP_VARIANCE_STRUCTURE")
			.asDouble(PERCENT);
	public static final DoubleField REP_TRACKING_ERROR = FieldFactory.init(builder, "repTrackingError", "REP_TRACKING_ERROR").asDouble(PERCENT);
	public static final DoubleField REP_CONTRIB_TE_GLOBAL = FieldFactory.init(builder, "repContribTEGlobal", "REP_CONTRIB_TE_GLOBAL").asDouble(PERCENT);
	/**
	 * Ex-post only, with no ex-ante counterpart, and not in the default layout.
	 */
	public static final DoubleField REP_EXCESS_RETURN_VARIANCE_GLOBAL = FieldFactory.init(builder, "repExcessReturnVarianceGlobal",
			"REP_EXCESS_RETURN_VARIANCE_GLOBAL")
			.asDouble(PERCENT);
	public static final DoubleField REP_AVERAGE_WEIGHT = FieldFactory.init(builder, "repAverageWeight", "REP_AVERAGE_WEIGHT").asDouble(PERCENT);

	public static final DoubleField GAP_VARIANCE = FieldFactory.init(builder, "gapVariance", "GAP_VARIANCE").asDouble(PERCENT);

	/**
	 * Carries no tag; it serves as an operand of GAP_ENVIRONMENT and GAP_STRATEGY.
	 */
	public static final DoubleField MIXED_EFFECT = FieldFactory.init(builder, "mixedEffect", "MIXED_EFFECT").asDouble(PERCENT);
	public static final DoubleField GAP_ENVIRONMENT = FieldFactory.init(builder, "gapEnvironment", "GAP_ENVIRONMENT").asDouble(PERCENT);
	public static final DoubleField GAP_STRATEGY = FieldFactory.init(builder, "gapStrategy", "GAP_STRATEGY").asDouble(PERCENT);

	static {
		builder.addKey(ID);

		// The result-type fields passed to registerColumn below belong to the type linked here.
		TableModels.registerUnderlyingType(INSTANCE, RiskAmpereResultType.INSTANCE);

		TableModels.registerColumn(REA_CONTRIB, RiskAmpereResultType.REA_TRACKING_ERROR_CONTRIB).addTag(Tag.EX_ANTE);
		// Tagged GAP as well as EX_ANTE because it is an operand of GAP_VARIANCE and
		// GAP_ENVIRONMENT; REP_VARIANCE gets the same pair of tags for the ex-post side.
		TableModels.registerColumn(REA_VARIANCE, RiskAmpereResultType.REA_TRACKING_ERROR_VARIANCE).addTag(Tag.EX_ANTE, Tag.GAP);
		// Tracking error is the square root of the result's variance, so a variance of 0.0004
		// gives 0.02; the source is the result-type field, not the REA_VARIANCE column.
		TableModels.registerColumn(REA_TRACKING_ERROR, sqrt(RiskAmpereResultType.REA_TRACKING_ERROR_VARIANCE)).addTag(Tag.EX_ANTE);
		TableModels.registerColumn(REA_VARIANCE_STRUCTURE, RiskAmpereResultType.REA_TRACKING_ERROR_VARIANCE_STRUCTURE).addTag(Tag.EX_ANTE);
		TableModels.registerColumn(REA_CONTRIB_TE_GLOBAL, RiskAmpereResultType.REA_TRACKING_ERROR_CONTRIB_GLOBAL).addTag(Tag.EX_ANTE);
		TableModels.registerColumn(REA_AVERAGE_WEIGHT, RiskAmpereResultType.REA_AVERAGE_WEIGHT).addTag(Tag.EX_ANTE);

		TableModels.registerColumn(REP_CONTRIB, RiskAmpereResultType.REP_TRACKING_ERROR_CONTRIB).addTag(Tag.EX_POST);
		TableModels.registerColumn(REP_VARIANCE, RiskAmpereResultType.REP_TRACKING_ERROR_VARIANCE).addTag(Tag.EX_POST, Tag.GAP);
		TableModels.registerColumn(REP_TRACKING_ERROR, sqrt(RiskAmpereResultType.REP_TRACKING_ERROR_VARIANCE)).addTag(Tag.EX_POST);
		TableModels.registerColumn(REP_VARIANCE_STRUCTURE, RiskAmpereResultType.REP_TRACKING_ERROR_VARIANCE_STRUCTURE).addTag(Tag.EX_POST);
		TableModels.registerColumn(REP_CONTRIB_TE_GLOBAL, RiskAmpereResultType.REP_TRACKING_ERROR_CONTRIB_GLOBAL).addTag(Tag.EX_POST);
		TableModels.registerColumn(REP_AVERAGE_WEIGHT, RiskAmpereResultType.REP_AVERAGE_WEIGHT).addTag(Tag.EX_POST);
		TableModels.registerColumn(REP_EXCESS_RETURN_VARIANCE_GLOBAL, RiskAmpereResultType.REP_EXCESS_RETURN_VARIANCE_GLOBAL).addTag(Tag.EX_POST);

		// Registered without a tag, unlike every other column here.
		TableModels.registerColumn(MIXED_EFFECT, RiskAmpereResultType.MIXED_TRACKING_ERROR_EFFECT);

		// ops wraps table columns rather than result-type fields, so this reads the REP_VARIANCE
		// and REA_VARIANCE registrations above: 0.0009 minus 0.0004 gives 0.0005.
		TableModels.registerColumn(GAP_VARIANCE, diff(ops(REP_VARIANCE), ops(REA_VARIANCE))).addTag(Tag.GAP);
		// Environment part of the gap, the mixed effect less the ex-ante variance: with mixed
		// 0.0006 and ex-ante 0.0004 it is 0.0002.
		TableModels.registerColumn(GAP_ENVIRONMENT, diff(ops(MIXED_EFFECT), ops(REA_VARIANCE))).addTag(Tag.GAP);
		// Strategy part, ex-post variance less the mixed effect: 0.0009 minus 0.0006 gives 0.0003.
		// Added to the environment part it equals GAP_VARIANCE, since the mixed effect cancels
		// (0.0002 + 0.0003 = 0.0005).
		TableModels.registerColumn(GAP_STRATEGY, diff(ops(REP_VARIANCE), ops(MIXED_EFFECT))).addTag(Tag.GAP);

		// Layout building is passed to the builder as a callback instead of being run inline, so
		// it runs when the builder calls complete().
		builder.postInit(new CompleteInit() {
			@Override
			public void complete() {
				RiskAmpereTrackingErrorResultTableInstances.registerAllInitialInstances();
			}
		});
	}
}
