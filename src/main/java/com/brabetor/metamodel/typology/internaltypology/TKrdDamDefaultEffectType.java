/*
 * Declares the typology of default effects: each effect is a writable object with an integer id,
 * an external code, a non-null soft link to an effect category and a non-null order within that
 * category. Class initialization builds the type, registers a comparator built from category and
 * order, and creates the 22 default rows. getExtCode maps an id back to its code by scanning the
 * type's initial objects, and visitType turns an id into one call on a visitor. Building
 * CATEGORY_ID reads TKrdDamEffectCategoryType.INSTANCE, which initializes that class if it has not
 * been initialized yet.
 */
package com.brabetor.metamodel.typology.internaltypology;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.WritableManagedObject;
import com.brabetor.core.mo.utils.Comparators;
import com.brabetor.core.mo.utils.MoComparableProviderImpl;

import java.util.List;

/**
* TKrdDamDefaultEffect is a type for KRD-DAM default effects
 */
public class TKrdDamDefaultEffectType {

	/**
	 * Declared first because every later static field and the static block read it; Java runs
	 * static initializers in source order, so moving it lower would leave it null when they run.
	 */
	private static final InternalTypologyTypeBuilder builder = new InternalTypologyTypeBuilder("TKrdDamDefaultEffect", 40);

	public static final ObjectType INSTANCE = builder.getObjectType();
	public static final IntegerField ID = builder.getIdField();
	public static final StringField EXT_CODE = builder.getExtCodeField();
	/**
	 * Soft link to an effect category row. The category numbers 1 to 6 used in the rows below
	 * match the CARRY to MODEL_RESIDUAL constants of TKrdDamEffectCategoryType, and nulls are
	 * refused.
	 */
	public static final LinkField CATEGORY_ID = FieldFactory.init(builder, "categoryId", "CATEGORY_ID").setNullAllowed(false).asSoftLink(TKrdDamEffectCategoryType.INSTANCE);
	public static final IntegerField ORDER = FieldFactory.init(builder, "order", "ORDER").setNullAllowed(false).asInteger();

	/**
	 * Effect ids. They are compile-time constants used as case labels in visitType, so they must
	 * stay distinct: two equal values would make the switch fail to compile. Their declaration
	 * order differs from their numeric order, and no constant uses 5.
	 */
	public static final int GOV_CARRY = 1;
	public static final int CREDIT_CARRY = 2;
	public static final int SWAP_CARRY = 3;
	public static final int DURATION = 6;
	public static final int MARKET_ALLOCATION = 15;
	public static final int CURVE = 16;
	public static final int CONVEXITY = 7;
	public static final int TREASURY_ROLLDOWN = 8;
	public static final int EXPECTED_COUNTRY = 17;
	public static final int IDIOSYNCRATIC_COUNTRY = 18;
	public static final int SWAP_SPREAD_ROLLDOWN = 10;
	public static final int SWAP_SPREAD_CHANGE = 9;
	public static final int SPREAD_ROLLDOWN = 19;
	public static final int SPREAD_CHANGE_ALLOCATION = 20;
	public static final int SPREAD_CHANGE_SELECTION = 21;
	public static final int OVERALL_SPREAD_CHANGE = 22;
	public static final int INFLATION_CARRY = 4;
	public static final int EXP_INFLATION_CHANGE = 13;
	public static final int PREPAYMENT_RISK = 14;
	public static final int MBS_SPREAD = 12;
	public static final int VOLATILITY = 11;
	public static final int MODEL_RESIDUAL = 23;

	static {
		// The comparator is built from the category link and then the order. Each (category,
		// order) pair in the rows below is unique; for example, duration is (2, 1) and
		// treasuryRolldown is (2, 5).
		Comparators.registerComparator(INSTANCE, new MoComparableProviderImpl(CATEGORY_ID, ORDER));

		// Each row passes id, external code, category number and position within that category,
		// and the constructor adds it to the builder. Category 1 holds the three carry effects at
		// positions 1 to 3.
		new KrdDamDefaultEffectMo(builder, GOV_CARRY,"govCarry", 1, 1);
		new KrdDamDefaultEffectMo(builder, CREDIT_CARRY,"creditCarry", 1, 2);
		new KrdDamDefaultEffectMo(builder, SWAP_CARRY,"swapCarry", 1, 3);

		// Ids and positions are independent. For example, marketAllocation has id 15 but position
		// 2 in category 2.
		new KrdDamDefaultEffectMo(builder, DURATION,"duration", 2, 1);
		new KrdDamDefaultEffectMo(builder, MARKET_ALLOCATION,"marketAllocation", 2, 2);
		new KrdDamDefaultEffectMo(builder, CURVE,"curve", 2, 3);
		new KrdDamDefaultEffectMo(builder, CONVEXITY,"convexity", 2, 4);
		new KrdDamDefaultEffectMo(builder, TREASURY_ROLLDOWN,"treasuryRolldown", 2, 5);

		new KrdDamDefaultEffectMo(builder, EXPECTED_COUNTRY,"expectedCountry", 3, 1);
		new KrdDamDefaultEffectMo(builder, IDIOSYNCRATIC_COUNTRY,"idiosyncraticCountry", 3, 2);
		new KrdDamDefaultEffectMo(builder, SWAP_SPREAD_ROLLDOWN,"swapSpreadRolldown", 3, 3);
		new KrdDamDefaultEffectMo(builder, SWAP_SPREAD_CHANGE,"swapSpreadChange", 3, 4);
		new KrdDamDefaultEffectMo(builder, SPREAD_ROLLDOWN,"spreadRolldown", 3, 5);
		new KrdDamDefaultEffectMo(builder, SPREAD_CHANGE_ALLOCATION,"spreadChangeAllocation", 3, 6);
		new KrdDamDefaultEffectMo(builder, SPREAD_CHANGE_SELECTION,"spreadChangeSelection", 3, 7);
		new KrdDamDefaultEffectMo(builder, OVERALL_SPREAD_CHANGE,"overallSpreadChange", 3, 8);

		new KrdDamDefaultEffectMo(builder, INFLATION_CARRY,"inflationCarry", 4, 1);
		new KrdDamDefaultEffectMo(builder, EXP_INFLATION_CHANGE,"expInflationChange", 4, 2);

		new KrdDamDefaultEffectMo(builder, PREPAYMENT_RISK,"prepaymentRisk", 5, 1);
		new KrdDamDefaultEffectMo(builder, MBS_SPREAD,"mbsSpread", 5, 2);
		new KrdDamDefaultEffectMo(builder, VOLATILITY,"volatility", 5, 3);


		new KrdDamDefaultEffectMo(builder, MODEL_RESIDUAL,"modelResidual", 6, 1);

	}


	/**
	 * Writable object for one default effect row. Constructing one both fills its four fields and
	 * adds it to the given builder, so creating an instance changes the builder's content.
	 */
	public static class KrdDamDefaultEffectMo extends WritableManagedObject {

		public KrdDamDefaultEffectMo(InternalTypologyTypeBuilder typeBuilder, int id, String extCode, Integer categoryId, Integer order) {
			// Takes the builder's object type; all rows in this file pass the same builder, so
			// this is INSTANCE.
			super(typeBuilder.getObjectType());
			this.set(ID, id);
			this.set(EXT_CODE, extCode);
			this.set(CATEGORY_ID, categoryId);
			this.set(ORDER, order);

			// Called only after all four fields are set, so the builder never receives a partly
			// filled object.
			typeBuilder.add(this);
		}

		/**
		 * Returns the stored category link value; for example, 3 for any of the spread rows
		 * created above.
		 */
		public Integer getCategoryId() { return this.get(CATEGORY_ID); }
	}

	/**
	 * Declares one method per effect id. visitType calls exactly one of them for each of the 22
	 * constants, so adding an effect means adding a constant, a row, a method here and a case
	 * there.
	 */
	public interface KrdDamDefaultEffectVisitor {
		void visitGovCarry();

		void visitCreditCarry();

		void visitSwapCarry();

		void visitInflationCarry();

		void visitConvexity();

		void visitCurve();

		void visitMarketAllocation();

		void visitDuration();

		void visitSwapSpreadChange();

		void visitTreasuryRolldown();

		void visitSwapSpreadRolldown();

		void visitMbsSpread();

		void visitVolatility();

		void visitPrepaymentRisk();

		void visitExpInflationChange();

		void visitExpectedCountry();

		void visitIdiosyncraticCountry();

		void visitSpreadRolldown();

		void visitSpreadChangeAllocation();

		void visitSpreadChangeSelection();

		void visitOverallSpreadChange();

		void visitModelResidual();
	}

	/**
	 * Scans the type's initial objects in order and returns the external code of the first one
	 * whose ID equals id; for example, 16 matches the row created with "curve". An id that matches
	 * no object gives the empty string. id must not be null, since equals is called on it.
	 */
	public static String getExtCode(Integer id) {
		List<ManagedObject> initialMos = INSTANCE.getInitialMos();
		for (ManagedObject initialMo : initialMos) {
			if (id.equals(initialMo.get(ID))) {
				return initialMo.get(EXT_CODE);
			}
		}
		return "";
	}

	/**
	 * The switch unboxes the id, so a null id throws NullPointerException. An id outside the 22
	 * constants matches no case and calls nothing on the visitor. Example: 9 reaches
	 * visitSwapSpreadChange.
	 */
	public static void visitType(Integer krdDamDefaultEffectId, KrdDamDefaultEffectVisitor visitor) {
		switch (krdDamDefaultEffectId) {
			case DURATION:
				visitor.visitDuration();
				break;
			case SWAP_SPREAD_CHANGE:
				visitor.visitSwapSpreadChange();
				break;
			case EXP_INFLATION_CHANGE:
				visitor.visitExpInflationChange();
				break;
			case PREPAYMENT_RISK:
				visitor.visitPrepaymentRisk();
				break;
			case MBS_SPREAD:
				visitor.visitMbsSpread();
				break;
			case VOLATILITY:
				visitor.visitVolatility();
				break;
			case SWAP_SPREAD_ROLLDOWN:
				visitor.visitSwapSpreadRolldown();
				break;
			case TREASURY_ROLLDOWN:
				visitor.visitTreasuryRolldown();
				break;
			case GOV_CARRY:
				visitor.visitGovCarry();
				break;
			case CREDIT_CARRY:
				visitor.visitCreditCarry();
				break;
			case SWAP_CARRY:
				visitor.visitSwapCarry();
				break;
			case INFLATION_CARRY:
				visitor.visitInflationCarry();
				break;
			case CONVEXITY:
				visitor.visitConvexity();
				break;
			case CURVE:
				visitor.visitCurve();
				break;
			case MARKET_ALLOCATION:
				visitor.visitMarketAllocation();
				break;
			case EXPECTED_COUNTRY:
				visitor.visitExpectedCountry();
				break;
			case IDIOSYNCRATIC_COUNTRY:
				visitor.visitIdiosyncraticCountry();
				break;
			case SPREAD_ROLLDOWN:
				visitor.visitSpreadRolldown();
				break;
			case SPREAD_CHANGE_ALLOCATION:
				visitor.visitSpreadChangeAllocation();
				break;
			case SPREAD_CHANGE_SELECTION:
				visitor.visitSpreadChangeSelection();
				break;
			case OVERALL_SPREAD_CHANGE:
				visitor.visitOverallSpreadChange();
				break;
			case MODEL_RESIDUAL:
				visitor.visitModelResidual();
				break;
		}
	}
}
