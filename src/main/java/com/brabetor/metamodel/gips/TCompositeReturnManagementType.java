/*
 * Defines the typology of five ways to handle composite returns, ids 0 to 4, and a visitor that
 * maps an id to one callback per way, with visitUnknown for anything else. isValid runs that
 * dispatch with a private visitor that only records whether one of the five known callbacks fired.
 * A new return type therefore counts as valid only once it has both a switch case and an interface
 * callback.
 */
package com.brabetor.metamodel.gips;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.metamodel.typology.internaltypology.InternalTypologyTypeBuilder;
import com.brabetor.metamodel.typology.internaltypology.MoTInternalTypology;

public class TCompositeReturnManagementType {

	private static final InternalTypologyTypeBuilder builder = new InternalTypologyTypeBuilder("TCompositeReturnManagement");
	public static final ObjectType INSTANCE = builder.getObjectType();

	public static final IntegerField ID = builder.getIdField();
	public static final StringField EXT_CODE = builder.getExtCodeField();
	
	public static final int AGGREGATE_BOTH = 0;
	public static final int AGGREGATE_GROSS = 1;
	public static final int AGGREGATE_NET = 2;
	public static final int GROSS_UP_NET_RETURNS = 3;
	public static final int NET_DOWN_GROSS_RETURNS = 4;

	static {
		new MoTInternalTypology(builder, AGGREGATE_BOTH, "aggregateBoth");
		new MoTInternalTypology(builder, AGGREGATE_GROSS, "aggregateGross");
		new MoTInternalTypology(builder, AGGREGATE_NET, "aggregateNet");
		new MoTInternalTypology(builder, GROSS_UP_NET_RETURNS, "grossUpNetReturns");
		new MoTInternalTypology(builder, NET_DOWN_GROSS_RETURNS, "netDownGrossReturns");
	}

	/**
	 * Callbacks for visit; an implementation receives exactly one call per visit.
	 */
	public interface SettingsReturnTypeVisitor {
		public void visitAggregateBoth();

		public void visitAggregateGross();

		public void visitAggregateNet();

		public void visitGrossUpNetReturns();

		public void visitNetDownGrossReturns();

		public void visitUnknown();
	}

	/**
	 * Selects the callback by the int value alone; any id outside 0 to 4, for example 5 or -1,
	 * goes to visitUnknown.
	 */
	public static void visit(int returnType, SettingsReturnTypeVisitor visitor) {
		switch (returnType) {
		case AGGREGATE_BOTH:
			visitor.visitAggregateBoth();
			break;
		case AGGREGATE_GROSS:
			visitor.visitAggregateGross();
			break;
		case AGGREGATE_NET:
			visitor.visitAggregateNet();
			break;
		case GROSS_UP_NET_RETURNS:
			visitor.visitGrossUpNetReturns();
			break;
		case NET_DOWN_GROSS_RETURNS:
			visitor.visitNetDownGrossReturns();
			break;
		default:
			visitor.visitUnknown();
			break;
		}
	}

	public static boolean isValid(Integer returnType) {
		// A null id is rejected here because visit takes a primitive int.
		if (returnType == null) {
			return false;
		}
		// A fresh detector per call starts with isValid false. For example, 3 reaches
		// visitGrossUpNetReturns and sets it true, while 7 reaches visitUnknown and leaves it
		// false.
		ReturnManagementDetection returnManagementDetection = new ReturnManagementDetection();
		visit(returnType, returnManagementDetection);
		return (returnManagementDetection.isValid && true);// return method is valid
	}

	/**
	 * Visitor whose only state is the flag; every known case sets it and the unknown case leaves
	 * it untouched.
	 */
	private static class ReturnManagementDetection implements SettingsReturnTypeVisitor {
		private boolean isValid = false;

		@Override
		public void visitAggregateBoth() {
			isValid = true;
		}

		@Override
		public void visitAggregateGross() {
			isValid = true;
		}

		@Override
		public void visitAggregateNet() {
			isValid = true;
		}

		@Override
		public void visitGrossUpNetReturns() {
			isValid = true;
		}

		@Override
		public void visitNetDownGrossReturns() {
			isValid = true;
		}

		@Override
		public void visitUnknown() {

		}
	}
}
