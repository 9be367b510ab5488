/*
 * Defines the T_INDEX_CLASS typology through one TypologyTypeBuilder, adding a className string
 * and an optional link to TInstrumentTypeType. It seeds five initial entries: -1 plus four fixed
 * classes with ids 1 to 4. Those ids are exposed as boxed constants, listed by the two id helpers,
 * and dispatched by visit to the matching IndexClassVisitor callback. Adding a class means
 * changing the int constants, an addInitialMo entry, getAllIndexClassTypeIds, the visitor
 * interface and the switch together, so that they stay in step.
 */
package com.brabetor.metamodel.typology;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;

import java.util.ArrayList;
import java.util.List;

public class TIndexClassType {
		
	private final static TypologyTypeBuilder builder = TypologyTypeBuilder.codeAsUnique("TIndexClass", "T_INDEX_CLASS", "INDEX_CLASS_ID", true, true, TypologyTypeBuilder.initCodeNameLength(20, 40));

	public final static ObjectType INSTANCE = builder.getObjectType();
	public final static IntegerField ID = builder.getIdField();
	public final static StringField EXT_CODE = builder.getExtCodeField();
	public final static StringField EXT_NAME = builder.getExtNameField();
	private final static StringField INDEX_CLASS_NAME = FieldFactory.init(builder, "className", "INDEX_CLASS_NAME").asString(80);
	public final static LinkField INSTR_TYPE_ID = FieldFactory.init(builder, "instrTypeId", "INSTR_TYPE_ID").setNullAllowed(true).asLink(TInstrumentTypeType.INSTANCE);
	
	public final static LgObjectType LG_INSTANCE = builder.createLgInstance();

	/**
	 * These are primitive int constants because switch case labels must be compile-time constants,
	 * and the boxed Integer *_ID fields below are not.
	 */
	private static final int EQUITY = 1, FIXED_INCOME = 2, MONEY_MARKET = 3, PEER_GROUP = 4;

	public final static Integer UNDEFINED_ID = -1;
	public final static Integer EQUITY_ID = EQUITY;
	public final static Integer FIXED_INCOME_ID = FIXED_INCOME;
	public final static Integer MONEY_MARKET_ID = MONEY_MARKET;
	public final static Integer PEER_GROUP_ID = PEER_GROUP;

	static {
		// This runs before the MO_* fields below, since static initialisers run in textual order,
		// so the -1 entry is added first, with className '-'.
		builder.addInitialMo(UNDEFINED_ID, "-1", "-", "-")
		.with((Field) INDEX_CLASS_NAME, "-");
	}

	public final static MoTTypoType MO_EQUITY = builder.addInitialMo(EQUITY_ID, "EQ", "Action", "Equity", "Actions")
			.with((Field) INDEX_CLASS_NAME, "Action");

	public final static MoTTypoType MO_FIXED_INCOME = builder.addInitialMo(FIXED_INCOME_ID, "FI", "Taux", "Bond", "Taux")
			.with((Field) INDEX_CLASS_NAME, "Taux");

	public final static MoTTypoType MO_MONEY_MARKET = builder.addInitialMo(MONEY_MARKET_ID, "MM", "Monétaire", "Money Market", "Monétaire")
			.with((Field) INDEX_CLASS_NAME, "Monétaire");

	public final static MoTTypoType MO_PEER_GROUP = builder.addInitialMo(PEER_GROUP_ID, "PG", "Peer Group", "Peer Group")
			.with((Field) INDEX_CLASS_NAME, "Peer Group");

	/**
	 * Returns a new two-element array on each call, equity then fixed income, so a caller changing
	 * it does not affect later calls.
	 */
	public static Integer[] getAttributionClassIds() {
		return new Integer[]{EQUITY_ID, FIXED_INCOME_ID};
	}

	/**
	 * Builds a new mutable list of the four class ids in the order 1, 2, 3, 4; UNDEFINED_ID (-1)
	 * is left out.
	 */
	public static List<Integer> getAllIndexClassTypeIds() {
		List<Integer> list = new ArrayList<Integer>();
		list.add(EQUITY_ID);
		list.add(FIXED_INCOME_ID);
		list.add(MONEY_MARKET_ID);
		list.add(PEER_GROUP_ID);
		return list;
	}

	/**
	 * One callback per index class; each call to visit invokes exactly one of these methods.
	 */
	public interface IndexClassVisitor {
		void visitUndefined();
		void visitEquity();
		void visitFia();
		void visitMoneyMarket();
		void visitPeerGroup();
	}

	/**
	 * Null is tested before the switch because switching on a null Integer throws
	 * NullPointerException on unboxing. Any id other than 1 to 4 falls to visitUndefined: visit(v,
	 * 3) calls visitMoneyMarket, while visit(v, -1) and visit(v, null) both call visitUndefined.
	 */
	public static void visit(IndexClassVisitor visitor, Integer classeTypeId) {
		if (classeTypeId == null){
			visitor.visitUndefined();
		}
		else{
			switch(classeTypeId) {
				case EQUITY: visitor.visitEquity(); break;
				case FIXED_INCOME: visitor.visitFia(); break;
				case MONEY_MARKET: visitor.visitMoneyMarket(); break;
				case PEER_GROUP: visitor.visitPeerGroup(); break;
				default: visitor.visitUndefined();
			}
		}
	}
}
