/*
 * Defines a system typology type for risk effects that is kept out of the database. It holds the
 * type's fields, the fixed rows built when the class loads, and a map from each effect id to the
 * ValueProvider that reads that effect's figures from a result object. The static block runs once,
 * in textual order. It first creates the rows through the nested managed-object class, which adds
 * each row to the shared builder, and then fills the provider map. Callers look up providers with
 * getFieldProvider, list the ids for each measure with the two id-list methods, and dispatch on an
 * id through visit and its visitor interface.
 */
package com.brabetor.metamodel.results.riskampere;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.WritableManagedObject;
import com.brabetor.core.mo.utils.Comparators;
import com.brabetor.core.mo.utils.MoComparableProviderImpl;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;

import java.util.HashMap;
import java.util.Map;

import static com.brabetor.metamodel.results.AttrskAmpereType.*;

public class TRiskAmpereEffectType {

	/**
	 * The builder must be the first static field, because INSTANCE and every field below are
	 * created from it during class initialization, and the row constructors in the nested class
	 * add themselves to it.
	 */
	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("TRiskAmpereEffect")
			.setNotInDatabase().setAsTypology().setAsSystem();
	public static final ObjectType INSTANCE = builder.getObjectType();

	public static final IntegerField ID = FieldFactory.init(builder, "id", "ID")
			.setNullAllowed(false).asInteger();
	/**
	 * The link points back at this same type, so a row can name another row as its parent;
	 * INSTANCE must already be set before this line for that to work.
	 */
	public static final LinkField PARENT_ID = FieldFactory.init(builder, "parentId", "PARENT_ID")
			.setNullAllowed(true).asLink(INSTANCE);
	/**
	 * Defaults to false; only the constructor taking a boolean sets it, and here only the
	 * OTHER_CROSS_EFFECT row passes true.
	 */
	public static final BooleanField IS_AGGREGATION = FieldFactory.init(builder, "isAggregation", "IS_AGGREGATION")
			.setDefaultValue(false).asBoolean();
	private static final StringField EXT_CODE = FieldFactory.init(builder, "extCode", "EXT_CODE").asString(20);
	public static final StringField EXT_NAME = FieldFactory.init(builder, "extName", "EXT_NAME").asString(40);
	/**
	 * Declared above the static block so the map exists when register runs; if it were moved below
	 * the block, the map would still be null at that point and the first register call would throw
	 * a NullPointerException.
	 */
	private static final Map<Integer, ValueProvider> fieldProviderByEffectId = new HashMap<>();

	/**
	 * Ids 1 to 13 each get a row below; id 14 gets neither a row nor a provider, so
	 * getFieldProvider(14) returns null.
	 */
	public static final int ALLOCATION_ID = 1;
	public static final int FUND_IN_FUND_MANGEMENT_ID = 2;
	public static final int ALPHA_ID = 3;
	public static final int CURRENCY_ID = 4;
	public static final int VOLAT_SYNC_ALPHA_MARKET_ID = 5;
	public static final int OTHER_CROSS_EFFECT_ID = 6;
	public static final int VOLAT_CROSS_EFFECT_CURRENCY_ID = 7;
	public static final int VOLAT_CROSS_FUND_IN_FUND_REFERENCE_ID = 8;
	public static final int VOLAT_CROSS_CURRENCY_CROSS_ID = 9;
	public static final int VOLAT_CROSS_CURRENCY_ID = 10;
	public static final int TE_CROSS_ALLOCATION_CURRENCY_ID = 11;
	public static final int TE_CROSS_FUND_IN_FUND_ALPHA_CURRENCY_ID = 12;
	public static final int TE_ALLOCATION_ALPHA_HYBRID_ID = 13;
	public static final int VOLAT_CONTRIB_VARIANCE_GLOBAL_ID = 14;

	static {
		// ID is the key of the type, and the comparator registered next orders rows by it.
		builder.addKey(ID);
		Comparators.registerComparator(INSTANCE, new MoComparableProviderImpl(ID));
		// When rows are turned into strings, EXT_NAME serves as the display name and EXT_CODE as
		// the code.
		TypeStringifiers.setNamingField(builder, EXT_NAME);
		TypeStringifiers.setCodeField(builder, EXT_CODE);

		// The callback runs when the builder invokes CompleteInit, not inline in this block; it
		// attaches the language type and translates the name through that type's NAME field.
		builder.postInit(new ObjectType.CompleteInit() {

			@Override
			public void complete() {
				builder.createLg(TRiskAmpereEffectLgType.INSTANCE).translateName(TRiskAmpereEffectLgType.NAME);
			}
		});

		// Rows 1 to 5 and 11 to 13 are top-level with no parent; row 6 is the only aggregation
		// row, and rows 7 to 10 take 6 as their parent, forming a two-level tree under Cross
		// Effects.
		new MoRiskAmpereEffectType(ALLOCATION_ID, "ALLOCATION", "Market Allocation");
		new MoRiskAmpereEffectType(FUND_IN_FUND_MANGEMENT_ID, "FUND_IN_FUND_MANGEMENT", "Multi-Management");
		new MoRiskAmpereEffectType(ALPHA_ID, "ALPHA", "Alpha");
		new MoRiskAmpereEffectType(CURRENCY_ID, "CURRENCY", "Currency Allocation");

		new MoRiskAmpereEffectType(VOLAT_SYNC_ALPHA_MARKET_ID, "SYNC_ALPHA_MARKET", "Market/Alpha");
		new MoRiskAmpereEffectType(OTHER_CROSS_EFFECT_ID, true, "OTHER_CROSS_EFFECT", "Cross Effects");
		new MoRiskAmpereEffectType(VOLAT_CROSS_EFFECT_CURRENCY_ID, OTHER_CROSS_EFFECT_ID, "CROSS_EFFECT_CURRENCY", "Currency");
		new MoRiskAmpereEffectType(VOLAT_CROSS_FUND_IN_FUND_REFERENCE_ID, OTHER_CROSS_EFFECT_ID, "CROSS_FUND_IN_FUND_REFERENCE", "Market/Multi-Management");
		new MoRiskAmpereEffectType(VOLAT_CROSS_CURRENCY_CROSS_ID, OTHER_CROSS_EFFECT_ID, "CROSS_CURRENCY_CROSS", "Ptf Local Return/Adjusted Currency Return");
		new MoRiskAmpereEffectType(VOLAT_CROSS_CURRENCY_ID, OTHER_CROSS_EFFECT_ID, "CROSS_CURRENCY", "Currency Return/Adjusted Currency Return");

		new MoRiskAmpereEffectType(TE_CROSS_ALLOCATION_CURRENCY_ID, "TE_CROSS_ALLOCATION_CURRENCY", "Market/Currency");
		new MoRiskAmpereEffectType(TE_CROSS_FUND_IN_FUND_ALPHA_CURRENCY_ID, "TE_CROSS_FUND_IN_FUND_ALPHA_CURRENCY", "Multi-Management/Alpha/Currency");
		new MoRiskAmpereEffectType(TE_ALLOCATION_ALPHA_HYBRID_ID, "TE_ALLOCATION_ALPHA_HYBRID", "Hybrid Effects Allocation/Alpha");

		// A later register call for the same id would replace this one, because HashMap.put
		// overwrites. The four base effects configure line, diagonal and contribution groups for
		// both volatility and tracking error; each group passes a REA and a REP field, plus a
		// MIXED field in every group except contributions.
		register(ALLOCATION_ID,
				ValueProviderBuilder.init()
					.withVolatilityLineFieldEffects(REA_ALLOCATION_CORREL, REP_ALLOCATION_CORREL, MIXED_ALLOCATION_CORREL)
					.withTrackingErrorLineFieldEffects(TE_REA_ALLOCATION_CORREL, TE_REP_ALLOCATION_CORREL, MIXED_TE_ALLOCATION_CORREL)
					.withVolatilityDiagFieldEffects(REA_ALLOCATION, REP_ALLOCATION, MIXED_ALLOCATION)
					.withTrackingErrorDiagFieldEffects(TE_REA_ALLOCATION, TE_REP_ALLOCATION, MIXED_TE_ALLOCATION)
					.withVolatilityContribFieldEffects(REA_ALLOCATION_CONTRIB, REP_ALLOCATION_CONTRIB)
					.withTrackingErrorContribFieldEffects(TE_REA_ALLOCATION_CONTRIB, TE_REP_ALLOCATION_CONTRIB)
					.get());
		register(FUND_IN_FUND_MANGEMENT_ID,
				ValueProviderBuilder.init()
					.withVolatilityLineFieldEffects(REA_FIF_MGT_CORREL, REP_FIF_MGT_CORREL, MIXED_FIF_MGT_CORREL)
					.withTrackingErrorLineFieldEffects(TE_REA_FIF_MGT_CORREL, TE_REP_FIF_MGT_CORREL, MIXED_TE_FIF_MGT_CORREL)
					.withVolatilityDiagFieldEffects(REA_FIF_MGT, REP_FIF_MGT, MIXED_FIF_MGT)
					.withTrackingErrorDiagFieldEffects(TE_REA_FIF_MGT, TE_REP_FIF_MGT, MIXED_TE_FIF_MGT)
					.withVolatilityContribFieldEffects(REA_FIF_MGT_CONTRIB, REP_FIF_MGT_CONTRIB)
					.withTrackingErrorContribFieldEffects(TE_REA_FIF_MGT_CONTRIB, TE_REP_FIF_MGT_CONTRIB)
					.get());

		register(ALPHA_ID,
				ValueProviderBuilder.init()
					.withVolatilityLineFieldEffects(REA_ALPHA_CORREL, REP_ALPHA_CORREL, MIXED_ALPHA_CORREL)
					.withTrackingErrorLineFieldEffects(TE_REA_ALPHA_CORREL, TE_REP_ALPHA_CORREL, MIXED_TE_ALPHA_CORREL)
					.withVolatilityDiagFieldEffects(REA_ALPHA, REP_ALPHA, MIXED_ALPHA)
					.withTrackingErrorDiagFieldEffects(TE_REA_ALPHA, TE_REP_ALPHA, MIXED_TE_ALPHA)
					.withVolatilityContribFieldEffects(REA_ALPHA_CONTRIB, REP_ALPHA_CONTRIB)
					.withTrackingErrorContribFieldEffects(TE_REA_ALPHA_CONTRIB, TE_REP_ALPHA_CONTRIB)
					.get());

		register(CURRENCY_ID,
				ValueProviderBuilder.init()
					.withVolatilityLineFieldEffects(REA_CCY_ALLOC_CORREL, REP_CCY_ALLOC_CORREL, MIXED_CCY_ALLOC_CORREL)
					.withTrackingErrorLineFieldEffects(TE_REA_CCY_ALLOC_CORREL, TE_REP_CCY_ALLOC_CORREL, MIXED_TE_CCY_ALLOC_CORREL)
					.withVolatilityDiagFieldEffects(REA_CCY_ALLOC, REP_CCY_ALLOC, MIXED_CCY_ALLOC)
					.withTrackingErrorDiagFieldEffects(TE_REA_CCY_ALLOC, TE_REP_CCY_ALLOC, MIXED_TE_CCY_ALLOC)
					.withVolatilityContribFieldEffects(REA_CCY_ALLOC_CONTRIB, REP_CCY_ALLOC_CONTRIB)
					.withTrackingErrorContribFieldEffects(TE_REA_CCY_ALLOC_CONTRIB, TE_REP_CCY_ALLOC_CONTRIB)
					.get());

		// These are volatility-only effects, so they configure just the volatility groups; 5, 8, 9
		// and 10 omit contribution fields, while 7 includes them.
		register(VOLAT_SYNC_ALPHA_MARKET_ID,
				ValueProviderBuilder.init()
						.withVolatilityLineFieldEffects(REA_SYNC_MKT_ALLOC_CORREL, REP_SYNC_MKT_ALLOC_CORREL, MIXED_SYNC_MKT_ALLOC_CORREL)
						.withVolatilityDiagFieldEffects(REA_SYNC_MKT_ALLOC, REP_SYNC_MKT_ALLOC, MIXED_SYNC_MKT_ALLOC)
						.get());

		register(VOLAT_CROSS_EFFECT_CURRENCY_ID,
				ValueProviderBuilder.init()
					.withVolatilityLineFieldEffects(REA_X_EFFECT_CCY_CORREL, REP_X_EFFECT_CCY_CORREL, MIXED_X_EFFECT_CCY_CORREL)
					.withVolatilityDiagFieldEffects(REA_X_EFFECT_CCY, REP_X_EFFECT_CCY, MIXED_X_EFFECT_CCY)
					.withVolatilityContribFieldEffects(REA_X_EFFECT_CCY_CONTRIB, REP_X_EFFECT_CCY_CONTRIB)
					.get());
		register(VOLAT_CROSS_FUND_IN_FUND_REFERENCE_ID,
				ValueProviderBuilder.init()
					.withVolatilityLineFieldEffects(REA_X_FIF_REF_CORREL, REP_X_FIF_REF_CORREL, MIXED_X_FIF_REF_CORREL)
					.withVolatilityDiagFieldEffects(REA_X_FIF_REF, REP_X_FIF_REF, MIXED_X_FIF_REF)
					.get());
		register(VOLAT_CROSS_CURRENCY_CROSS_ID,
				ValueProviderBuilder.init()
					.withVolatilityLineFieldEffects(REA_X_CCY_X_CORREL, REP_X_CCY_X_CORREL, MIXED_X_CCY_X_CORREL)
					.withVolatilityDiagFieldEffects(REA_X_CCY_X, REP_X_CCY_X, MIXED_X_CCY_X)
					.get());
		register(VOLAT_CROSS_CURRENCY_ID,
				ValueProviderBuilder.init()
					.withVolatilityLineFieldEffects(REA_X_CCY_CORREL, REP_X_CCY_CORREL, MIXED_X_CCY_CORREL)
					.withVolatilityDiagFieldEffects(REA_X_CCY, REP_X_CCY, MIXED_X_CCY)
					.get());
		// These are tracking-error-only effects; 11 and 12 include contribution fields, 13 does
		// not.
		register(TE_CROSS_ALLOCATION_CURRENCY_ID,
				ValueProviderBuilder.init()
					.withTrackingErrorLineFieldEffects(TE_REA_X_ALLOC_CCY_CORREL, TE_REP_X_ALLOC_CCY_CORREL, MIXED_TE_X_ALLOC_CCY_CORREL)
					.withTrackingErrorDiagFieldEffects(TE_REA_X_ALLOC_CCY, TE_REP_X_ALLOC_CCY, MIXED_TE_X_ALLOC_CCY)
					.withTrackingErrorContribFieldEffects(TE_REA_X_ALLOC_CCY_CONTRIB, TE_REP_X_ALLOC_CCY_CONTRIB)
					.get());

		register(TE_CROSS_FUND_IN_FUND_ALPHA_CURRENCY_ID,
				ValueProviderBuilder.init()
					.withTrackingErrorLineFieldEffects(TE_REA_X_FIF_ALPHA_CCY_CORREL, TE_REP_X_FIF_ALPHA_CCY_CORREL, MIXED_TE_X_FIF_ALPHA_CCY_CORREL)
					.withTrackingErrorDiagFieldEffects(TE_REA_X_FIF_ALPHA_CCY, TE_REP_X_FIF_ALPHA_CCY, MIXED_TE_X_FIF_ALPHA_CCY)
					.withTrackingErrorContribFieldEffects(TE_REA_X_FIF_ALPHA_CCY_CONTRIB, TE_REP_X_FIF_ALPHA_CCY_CONTRIB)
					.get());

		register(TE_ALLOCATION_ALPHA_HYBRID_ID,
				ValueProviderBuilder.init()
					.withTrackingErrorLineFieldEffects(TE_REA_ALLOC_ALPHA_HYBRID_CORREL, TE_REP_ALLOC_ALPHA_HYBRID_CORREL, MIXED_TE_ALLOC_ALPHA_HYBRID_CORREL)
					.withTrackingErrorDiagFieldEffects(TE_REA_ALLOC_ALPHA_HYBRID, TE_REP_ALLOC_ALPHA_HYBRID, MIXED_TE_ALLOC_ALPHA_HYBRID)
					.get());

		// The aggregation row gets its own provider class instead of a builder-made one.
		register(OTHER_CROSS_EFFECT_ID, new OtherCrossEffectValueProvider());
	}

	private static void register(int effectId, ValueProvider valueProvider) {
		fieldProviderByEffectId.put(effectId, valueProvider);
	}

	/**
	 * Returns a fresh array on each call, so a caller may modify it without affecting others; it
	 * lists the four base effects plus ids 11 to 13, the ids whose providers are configured with
	 * tracking-error fields.
	 */
	public static Integer[] getTrackingErrorEffectIds() {
		return new Integer[] {
				ALLOCATION_ID,
				FUND_IN_FUND_MANGEMENT_ID,
				ALPHA_ID,
				CURRENCY_ID,
				TE_CROSS_ALLOCATION_CURRENCY_ID,
				TE_CROSS_FUND_IN_FUND_ALPHA_CURRENCY_ID,
				TE_ALLOCATION_ALPHA_HYBRID_ID
		};
	}

	/**
	 * Lists eleven volatility ids, including aggregation row 6 and id 14, which has no row and no
	 * registered provider, so a caller passing every entry to getFieldProvider receives null for
	 * 14.
	 */
	public static Integer[] getVolatilityEffectIds() {
		return new Integer[] {
				ALLOCATION_ID,
				FUND_IN_FUND_MANGEMENT_ID,
				ALPHA_ID,
				CURRENCY_ID,
				VOLAT_SYNC_ALPHA_MARKET_ID,
				OTHER_CROSS_EFFECT_ID,
				VOLAT_CROSS_EFFECT_CURRENCY_ID,
				VOLAT_CROSS_FUND_IN_FUND_REFERENCE_ID,
				VOLAT_CROSS_CURRENCY_CROSS_ID,
				VOLAT_CROSS_CURRENCY_ID,
				VOLAT_CONTRIB_VARIANCE_GLOBAL_ID
		};
	}

	/**
	 * Returns null for any id that was never registered, such as 14 or an unknown value; there is
	 * no fallback provider.
	 */
	public static ValueProvider getFieldProvider(int effectId) {
		return fieldProviderByEffectId.get(effectId);
	}

	/**
	 * Every constructor ends by adding the new row to the shared builder, so any instance created
	 * anywhere joins this type's rows.
	 */
	public static class MoRiskAmpereEffectType extends WritableManagedObject {

		/**
		 * Builds a child row: the parent link is set to the given id and IS_AGGREGATION stays at
		 * its default.
		 */
		public MoRiskAmpereEffectType(int id, int parentId, String extCode, String extName) {
			super(INSTANCE);
			set(TRiskAmpereEffectType.ID, id);
			set(PARENT_ID, parentId);
			set(EXT_CODE, extCode);
			set(EXT_NAME, extName);
			TRiskAmpereEffectType.builder.add(this);
		}

		/**
		 * Builds a top-level row with an explicit aggregation flag; the parent is left null.
		 */
		public MoRiskAmpereEffectType(int id, boolean isAggregation, String extCode, String extName) {
			super(INSTANCE);
			set(TRiskAmpereEffectType.ID, id);
			set(PARENT_ID, (Boolean)null);
			set(IS_AGGREGATION, isAggregation);
			set(EXT_CODE, extCode);
			set(EXT_NAME, extName);
			TRiskAmpereEffectType.builder.add(this);
		}

		/**
		 * Builds a top-level row with no parent, leaving IS_AGGREGATION at its default of false.
		 */
		public MoRiskAmpereEffectType(int id, String extCode, String extName) {
			super(INSTANCE);
			set(TRiskAmpereEffectType.ID, id);
			set(PARENT_ID, (Boolean)null);
			set(EXT_CODE, extCode);
			set(EXT_NAME, extName);
			TRiskAmpereEffectType.builder.add(this);
		}

		public Integer getId() {
			return get(TRiskAmpereEffectType.ID);
		}

	}

	/**
	 * Has one callback per effect id that visit dispatches, plus visitUnknown for any other id.
	 */
	public interface RiskAmpereEffectTypeVisitor
	{
		void visitAllocation();

		void visitAlpha();

		void visitMultiManagement();

		void visitCurrencyAllocation();

		void visitMarketCurrency();

		void visitMultiManagementAlphaCurrency();

		void visitHybridEffects();

		void visitMarketAlpha();

		void visitCurrency();

		void visitMarketMultiManagement();

		void visitPtfLocalReturnCurrency();

		void visitCurrencyReturnCurrency();

		void visitUnknown();
	}

	/**
	 * A null effectTypeId throws a NullPointerException, because the switch unboxes it. Ids 6, 14
	 * and any unlisted value reach visitUnknown; for example, visit(6, v) calls v.visitUnknown()
	 * even though row 6 exists.
	 */
	public static void visit(Integer effectTypeId, RiskAmpereEffectTypeVisitor effectTypeVisitor)
	{
		switch(effectTypeId)
		{
			case ALLOCATION_ID:
				effectTypeVisitor.visitAllocation();
				break;
			case FUND_IN_FUND_MANGEMENT_ID:
				effectTypeVisitor.visitMultiManagement();
				break;
			case ALPHA_ID:
				effectTypeVisitor.visitAlpha();
				break;
			case CURRENCY_ID:
				effectTypeVisitor.visitCurrencyAllocation();
				break;
			case TE_CROSS_ALLOCATION_CURRENCY_ID:
				effectTypeVisitor.visitMarketCurrency();
				break;
			case TE_CROSS_FUND_IN_FUND_ALPHA_CURRENCY_ID:
				effectTypeVisitor.visitMultiManagementAlphaCurrency();
				break;
			case TE_ALLOCATION_ALPHA_HYBRID_ID:
				effectTypeVisitor.visitHybridEffects();
				break;
			case VOLAT_SYNC_ALPHA_MARKET_ID:
				effectTypeVisitor.visitMarketAlpha();
				break;
			case VOLAT_CROSS_EFFECT_CURRENCY_ID:
				effectTypeVisitor.visitCurrency();
				break;
			case VOLAT_CROSS_FUND_IN_FUND_REFERENCE_ID:
				effectTypeVisitor.visitMarketMultiManagement();
				break;
			case VOLAT_CROSS_CURRENCY_CROSS_ID:
				effectTypeVisitor.visitPtfLocalReturnCurrency();
				break;
			case VOLAT_CROSS_CURRENCY_ID:
				effectTypeVisitor.visitCurrencyReturnCurrency();
				break;
			default:
				effectTypeVisitor.visitUnknown();
		}

	}

}
