/*
 * Declares the volatility result table, an object type marked not-in-database with a non-null
 * integer key and percent-formatted double columns. Each column is mapped to a field of the
 * underlying risk result type or to an expression over that type or over other columns. Static
 * fields initialize first against the shared builder. The static block then sets the key, links
 * the underlying type, registers sources with EX_ANTE, EX_POST or GAP tags, and leaves a post-init
 * callback that builds the default layout. The column set and gap arithmetic mirror the
 * tracking-error table, but the sources are the result type's plain variance and contribution
 * fields.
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

public class RiskAmpereVolatilityResultTableType {

	/**
	 * Must precede the field declarations, which all pass it to FieldFactory.init while static
	 * initializers run in order.
	 */
	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("RiskAmpereVolatResultTable").setNotInDatabase();
	/**
	 * The same object is linked to the result type below and used by the Instances class to build
	 * the layout.
	 */
	public static final ObjectType INSTANCE = builder.getObjectType();

	/**
	 * Becomes the key in the static block.
	 */
	public static final IntegerField ID = FieldFactory.init(builder, "id", "ID").setNullAllowed(false).asInteger();
	public static final DoubleField REA_CONTRIB = FieldFactory.init(builder, "reaContrib", "REA_CONTRIB").asDouble(PERCENT);
	public static final DoubleField REA_VARIANCE = FieldFactory.init(builder, "reaVariance", "REA_VARIANCE").asDouble(PERCENT);
	public static final DoubleField REA_VARIANCE_STRUCTURE = FieldFactory.init(builder, "reaVarianceStructure", "REA_VARIANCE_STRUCTURE")
			.asDouble(PERCENT);
	public static final DoubleField REA_VOLATILITY = FieldFactory.init(builder, "reaVolatility", "REA_VOLATILITY").asDouble(PERCENT);
	public static final DoubleField REA_CONTRIB_VOLAT_GLOBAL = FieldFactory.init(builder, "reaContribVolatGlobal", "REA_CONTRIB_VOLAT_GLOBAL")
			.asDouble(PERCENT);
	public static final DoubleField REA_AVERAGE_WEIGHT = FieldFactory.init(builder, "reaAverageWeight", "REA_AVERAGE_WEIGHT").asDouble(PERCENT);

	/**
	 * Ex-post only, with no ex-ante counterpart; it is tagged EX_POST but kept out of the default
	 * layout.
	 */
	public static final DoubleField REP_CONTRIB_VARIANCE_GLOBAL = FieldFactory.init(builder, "repContribVarianceGlobal", "REP_CONTRIB_VARIANCE_GLOBAL")
			.asDouble(PERCENT);

	public static final DoubleField REP_CONTRIB = FieldFactory.init(builder, "repContrib", "REP_CONTRIB").asDouble(PERCENT);
	public static final DoubleField REP_VARIANCE = FieldFactory.init(builder, "repVariance", "REP_VARIANCE").asDouble(PERCENT);
	public static final DoubleField REP_VARIANCE_STRUCTURE = FieldFactory.init(builder, "repVarianceStructure", "REP_VARIANCE_STRUCTURE")
			.asDouble(PERCENT);
	public static final DoubleField REP_VOLATILITY = FieldFactory.init(builder, "repVolatility", "REP_VOLATILITY").asDouble(PERCENT);
	public static final DoubleField REP_CONTRIB_VOLAT_GLOBAL = FieldFactory.init(builder, "repContribVolatGlobal", "REP_CONTRIB_VOLAT_GLOBAL")
			.asDouble(PERCENT);
	public static final DoubleField REP_AVERAGE_WEIGHT = FieldFactory.init(builder, "repAverageWeight", "REP_AVERAGE_WEIGHT").asDouble(PERCENT);

	public static final DoubleField GAP_VARIANCE = FieldFactory.init(builder, "gapVariance", "GAP_VARIANCE").asDouble(PERCENT);

	/**
	 * Untagged operand shared by GAP_ENVIRONMENT and GAP_STRATEGY.
	 */
	public static final DoubleField MIXED_EFFECT = FieldFactory.init(builder, "mixedEffect", "MIXED_EFFECT").asDouble(PERCENT);
	public static final DoubleField GAP_ENVIRONMENT = FieldFactory.init(builder, "gapEnvironment", "GAP_ENVIRONMENT").asDouble(PERCENT);
	public static final DoubleField GAP_STRATEGY = FieldFactory.init(builder, "gapStrategy", "GAP_STRATEGY").asDouble(PERCENT);

	static {
		builder.addKey(ID);

		// Every result-type field passed to registerColumn below belongs to this linked type.
		TableModels.registerUnderlyingType(INSTANCE, RiskAmpereResultType.INSTANCE);

		TableModels.registerColumn(REA_CONTRIB, RiskAmpereResultType.REA_CONTRIB).addTag(Tag.EX_ANTE);
		// Tagged GAP too, as an operand of GAP_VARIANCE and GAP_ENVIRONMENT.
		TableModels.registerColumn(REA_VARIANCE, RiskAmpereResultType.REA_VARIANCE).addTag(Tag.EX_ANTE, Tag.GAP);
		// Volatility is the square root of the variance field: a variance of 0.0025 gives 0.05.
		// REP_VOLATILITY is derived the same way from REP_VARIANCE.
		TableModels.registerColumn(REA_VOLATILITY, sqrt(RiskAmpereResultType.REA_VARIANCE)).addTag(Tag.EX_ANTE);
		TableModels.registerColumn(REA_VARIANCE_STRUCTURE, RiskAmpereResultType.REA_VARIANCE_STRUCTURE).addTag(Tag.EX_ANTE);
		TableModels.registerColumn(REA_CONTRIB_VOLAT_GLOBAL, RiskAmpereResultType.REA_CONTRIB_VOLAT_GLOBAL).addTag(Tag.EX_ANTE);
		TableModels.registerColumn(REA_AVERAGE_WEIGHT, RiskAmpereResultType.REA_AVERAGE_WEIGHT).addTag(Tag.EX_ANTE);

		TableModels.registerColumn(REP_CONTRIB_VARIANCE_GLOBAL, RiskAmpereResultType.REP_CONTRIB_VARIANCE_GLOBAL).addTag(Tag.EX_POST);
		TableModels.registerColumn(REP_CONTRIB, RiskAmpereResultType.REP_CONTRIB).addTag(Tag.EX_POST);
		TableModels.registerColumn(REP_VARIANCE, RiskAmpereResultType.REP_VARIANCE).addTag(Tag.EX_POST, Tag.GAP);
		TableModels.registerColumn(REP_VOLATILITY, sqrt(RiskAmpereResultType.REP_VARIANCE)).addTag(Tag.EX_POST);
		TableModels.registerColumn(REP_VARIANCE_STRUCTURE, RiskAmpereResultType.REP_VARIANCE_STRUCTURE).addTag(Tag.EX_POST);
		TableModels.registerColumn(REP_CONTRIB_VOLAT_GLOBAL, RiskAmpereResultType.REP_CONTRIB_VOLAT_GLOBAL).addTag(Tag.EX_POST);
		TableModels.registerColumn(REP_AVERAGE_WEIGHT, RiskAmpereResultType.REP_AVERAGE_WEIGHT).addTag(Tag.EX_POST);

		// The only column registered with no tag.
		TableModels.registerColumn(MIXED_EFFECT, RiskAmpereResultType.MIXED_EFFECT);

		// Reads the REP_VARIANCE and REA_VARIANCE columns above, not result-type fields: 0.0036
		// minus 0.0025 gives 0.0011.
		TableModels.registerColumn(GAP_VARIANCE, diff(ops(REP_VARIANCE), ops(REA_VARIANCE))).addTag(Tag.GAP);
		// Mixed effect less ex-ante variance; with mixed 0.0030 and ex-ante 0.0025 this is 0.0005.
		TableModels.registerColumn(GAP_ENVIRONMENT, diff(ops(MIXED_EFFECT), ops(REA_VARIANCE))).addTag(Tag.GAP);
		// Ex-post variance less mixed effect, 0.0036 minus 0.0030 giving 0.0006, so environment
		// plus strategy equals GAP_VARIANCE (0.0005 + 0.0006 = 0.0011).
		TableModels.registerColumn(GAP_STRATEGY, diff(ops(REP_VARIANCE), ops(MIXED_EFFECT))).addTag(Tag.GAP);

		// The layout is built in this callback when the builder calls complete(), not inline in
		// this block.
		builder.postInit(new CompleteInit() {
			@Override
			public void complete() {
				RiskAmpereVolatilityResultTableInstances.registerAllInitialInstances();
			}
		});
	}
}
