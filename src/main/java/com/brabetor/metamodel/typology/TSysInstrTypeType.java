/*
 * Defines the system instrument-type typology. One TypologyTypeBuilder is set up once, its object
 * type and fields are published as constants, and 22 rows with fixed ids are registered, each with
 * a French and an English label. Integer constants mirror those ids and are grouped into sets of
 * futures, zero-return futures, options and bonds. The getters hand these sets out as read-only
 * views or as fresh lists. visitType maps an id onto exactly one TypeVisitor callback, so callers
 * can branch on instrument type without writing their own switch.
 */
package com.brabetor.metamodel.typology;

import com.brabetor.core.exception.InvalidDataException;
import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

public class TSysInstrTypeType {

	/**
	 * Every field below, and LG_INSTANCE, is read from this builder. Java runs static initializers
	 * in textual order, so this line must stay above all of them.
	 */
	private static final TypologyTypeBuilder builder = TypologyTypeBuilder.codeAsUnique("TSysInstrType",
			"T_SYS_INSTR_TYPE", "SYS_INSTR_TYPE_ID", true, true, TypologyTypeBuilder.initCodeNameLength(20, 40));

	public static final ObjectType INSTANCE = builder.getObjectType();
	public static final IntegerField ID = builder.getIdField();
	public static final StringField EXT_CODE = builder.getExtCodeField();
	public static final StringField EXT_NAME = builder.getExtNameField();

	/**
	 * Declared before the static block, so this field already exists when addLgMo registers the
	 * per-language labels there.
	 */
	public static final LgObjectType LG_INSTANCE = builder.createLgInstanceWithReverseKeyOrder();

	static {
		// These ids must equal the int constants declared further down, because visitType and the
		// id sets use those constants. Code and name are identical for every row.
		builder.addInitialMo(1, "Currency", "Currency");
		builder.addInitialMo(2, "Equity", "Equity");
		builder.addInitialMo(3, "Bond", "Bond");
		builder.addInitialMo(4, "Convertible Bond", "Convertible Bond");
		builder.addInitialMo(5, "Inflation Linker", "Inflation Linker");
		builder.addInitialMo(6, "Bond Future", "Bond Future");
		builder.addInitialMo(7, "Index Future", "Index Future");
		builder.addInitialMo(8, "Equity Future", "Equity Future");
		builder.addInitialMo(9, "Money Market Future", "Money Market Future");
		builder.addInitialMo(10, "Forward Contract", "Forward Contract");
		builder.addInitialMo(11, "Equity Option", "Equity Option");
		builder.addInitialMo(12, "Index Option", "Index Option");
		builder.addInitialMo(13, "Future Option", "Future Option");
		builder.addInitialMo(14, "Currency Option", "Currency Option");
		builder.addInitialMo(15, "Mutual Fund", "Mutual Fund");
		builder.addInitialMo(16, "CDS", "CDS");
		builder.addInitialMo(17, "MBS", "MBS");
		builder.addInitialMo(18, "Derivative Offset", "Derivative Offset");
		builder.addInitialMo(19, "Floating Rate Bond", "Floating Rate Bond");
		builder.addInitialMo(20, "Bond Exposure Offset", "Bond Exposure Offset");
		builder.addInitialMo(21, "Currency Future", "Currency Future");
		builder.addInitialMo(22, "Tracker", "Tracker");

		// Each of the 22 ids registered above gets two labels, French first and then English.
		builder.addLgMo(1, "fr", "Devise");
		builder.addLgMo(1, "en", "Currency");
		builder.addLgMo(2, "fr", "Action");
		builder.addLgMo(2, "en", "Equity");
		builder.addLgMo(3, "fr", "Obligation");
		builder.addLgMo(3, "en", "Bond");
		builder.addLgMo(4, "fr", "Obligation Convertible");
		builder.addLgMo(4, "en", "Convertible Bond");
		builder.addLgMo(5, "fr", "Obligation Indexée");
		builder.addLgMo(5, "en", "Inflation Linker");
		builder.addLgMo(6, "fr", "Future sur obligation");
		builder.addLgMo(6, "en", "Bond Future");
		builder.addLgMo(7, "fr", "Future sur indice");
		builder.addLgMo(7, "en", "Index Future");
		builder.addLgMo(8, "fr", "Future sur action");
		builder.addLgMo(8, "en", "Equity Future");
		builder.addLgMo(9, "fr", "Future sur taux");
		builder.addLgMo(9, "en", "Money Market Future");
		builder.addLgMo(10, "fr", "Change à terme");
		builder.addLgMo(10, "en", "Forward contract");
		builder.addLgMo(11, "fr", "Option sur action");
		builder.addLgMo(11, "en", "Equity Option");
		builder.addLgMo(12, "fr", "Option sur indice");
		builder.addLgMo(12, "en", "Index Option");
		builder.addLgMo(13, "fr", "Option sur future");
		builder.addLgMo(13, "en", "Future Option");
		builder.addLgMo(14, "fr", "Option sur devise");
		builder.addLgMo(14, "en", "Currency Option");
		builder.addLgMo(15, "fr", "Fonds");
		builder.addLgMo(15, "en", "Mutual Fund");
		builder.addLgMo(16, "fr", "CDS");
		builder.addLgMo(16, "en", "CDS");
		builder.addLgMo(17, "fr", "MBS");
		builder.addLgMo(17, "en", "MBS");
		builder.addLgMo(18, "fr", "Contrepartie Dérivé");
		builder.addLgMo(18, "en", "Derivative Offset");
		builder.addLgMo(19, "fr", "Obligation taux flottant");
		builder.addLgMo(19, "en", "Floating Rate Bond");
		builder.addLgMo(20, "fr", "Contrepartie Exposition Taux");
		builder.addLgMo(20, "en", "Bond Exposure Offset");
		builder.addLgMo(21, "fr", "Future sur devise");
		builder.addLgMo(21, "en", "Currency Future");
		builder.addLgMo(22, "fr", "Tracker");
		builder.addLgMo(22, "en", "Tracker");
	}

	/**
	 * These are compile-time constants, which is what lets visitType use them as case labels.
	 * Their values must stay equal to the ids passed to addInitialMo above.
	 */
	public static final int CURRENCY_ID = 1;
	public static final int EQUITY_ID = 2;
	public static final int BOND_ID = 3;
	public static final int CONVERTIBLE_BOND_ID = 4;
	public static final int INFLATION_LINKER_ID = 5;
	public static final int BOND_FUTURE_ID = 6;
	public static final int INDEX_FUTURE_ID = 7;
	public static final int EQUITY_FUTURE_ID = 8;
	public static final int MONEY_MARKET_FUTURE_ID = 9;
	public static final int FORWARD_CONTRACT_ID = 10;
	public static final int EQUITY_OPTION_ID = 11;
	public static final int INDEX_OPTION_ID = 12;
	public static final int FUTURE_OPTION_ID = 13;
	public static final int CURRENCY_OPTION_ID = 14;
	public static final int MUTUAL_FUND_ID = 15;
	public static final int CDS_ID = 16;
	public static final int MBS_ID = 17;
	public static final int DERIVATIVE_OFFSET_ID = 18;
	public static final int FLOATING_RATE_BOND_ID = 19;
	public static final int BOND_EXPOSURE_OFFSET_ID = 20;
	public static final int CURRENCY_FUTURE_ID = 21;
	public static final int TRACKER_ID = 22;

	/**
	 * These fields are assigned and filled in the following static block. HashSet gives no
	 * iteration order, so callers can't rely on the order of getter results built from these sets.
	 */
	public static final Collection<Integer> FUTURE_IDS ;
	private static final Collection<Integer> ZERO_RETURN_FUTURE_IDS;
	public static final Collection<Integer> OPTION_IDS ;
	private static final Collection<Integer> BOND_IDS;
	static {
		FUTURE_IDS = new HashSet<>();
		ZERO_RETURN_FUTURE_IDS = new HashSet<>();
		OPTION_IDS = new HashSet<>();
		BOND_IDS = new HashSet<>();
		FUTURE_IDS.add(BOND_FUTURE_ID);
		FUTURE_IDS.add(INDEX_FUTURE_ID);
		FUTURE_IDS.add(EQUITY_FUTURE_ID);
		FUTURE_IDS.add(MONEY_MARKET_FUTURE_ID);
		FUTURE_IDS.add(CURRENCY_FUTURE_ID);
		// Zero-return futures are a subset of FUTURE_IDS: bond, index and equity futures. Money
		// market (9) and currency (21) futures are left out.
		ZERO_RETURN_FUTURE_IDS.add(BOND_FUTURE_ID);
		ZERO_RETURN_FUTURE_IDS.add(INDEX_FUTURE_ID);
		ZERO_RETURN_FUTURE_IDS.add(EQUITY_FUTURE_ID);
		OPTION_IDS.add(EQUITY_OPTION_ID);
		OPTION_IDS.add(INDEX_OPTION_ID);
		OPTION_IDS.add(FUTURE_OPTION_ID);
		OPTION_IDS.add(CURRENCY_OPTION_ID);
		// Only the four plain bond kinds go here. MBS (17) is left out and is added only by
		// getAllBondIds.
		BOND_IDS.add(BOND_ID);
		BOND_IDS.add(FLOATING_RATE_BOND_ID);
		BOND_IDS.add(CONVERTIBLE_BOND_ID);
		BOND_IDS.add(INFLATION_LINKER_ID);

	}

	/**
	 * Allow visiting All know SysInstrTypeIds by the Visitor pattern
	 *
	 */
	public static interface TypeVisitor {
		/**
		 * Every callback is a no-op default, so an implementation overrides only the types it
		 * cares about. For any other known id, visitType returns without effect.
		 */
		default void visitCurrency() {}
		default void visitEquity() {}
		default void visitBond() {}
		default void visitFloatingRateBond() {}
		default void visitConvertibleBond() {}
		default void visitInflationLinker() {}
		default void visitBondFuture() {}
		default void visitIndexFuture() {}
		default void visitEquityFuture() {}
		default void visitMoneyMarketFuture() {}
		default void visitForwardContract() {}
		default void visitCurrencyFuture() {}
		default void visitEquityOption() {}
		default void visitIndexOption() {}
		default void visitFutureOption() {}
		default void visitCurrencyOption() {}
		default void visitMutualFund() {}
		default void visitCDS() {}
		default void visitMBS() {}
		default void visitDerivativeOffset() {}
		default void visitBondExposureOffset() {}
		default void visitTracker() {}
	}

	/**
	 * visit the matching Type method with the specific type id.
	 * @param sysInstrTypeId the value for which visit is looked
	 * @param visitor The visitor to visit with
	 * @throws InvalidDataException if the instr type id is unknown
	 */
	public static void visitType(Integer sysInstrTypeId, TypeVisitor visitor) {
		// The switch unboxes the Integer, so a null id throws NullPointerException rather than
		// InvalidDataException. Each case returns right after its single callback; for example, id
		// 19 calls only visitFloatingRateBond.
		switch(sysInstrTypeId) {
			case CURRENCY_ID: visitor.visitCurrency(); return;
			case EQUITY_ID: visitor.visitEquity(); return;
			case BOND_ID: visitor.visitBond(); return;
			case CONVERTIBLE_BOND_ID: visitor.visitConvertibleBond(); return;
			case INFLATION_LINKER_ID: visitor.visitInflationLinker(); return;
			case BOND_FUTURE_ID: visitor.visitBondFuture(); return;
			case INDEX_FUTURE_ID: visitor.visitIndexFuture(); return;
			case EQUITY_FUTURE_ID: visitor.visitEquityFuture(); return;
			case MONEY_MARKET_FUTURE_ID: visitor.visitMoneyMarketFuture(); return;
			case FORWARD_CONTRACT_ID: visitor.visitForwardContract(); return;
			case EQUITY_OPTION_ID: visitor.visitEquityOption(); return;
			case INDEX_OPTION_ID: visitor.visitIndexOption(); return;
			case FUTURE_OPTION_ID: 	visitor.visitFutureOption(); return;
			case CURRENCY_OPTION_ID: 	visitor.visitCurrencyOption(); return;
			case MUTUAL_FUND_ID: visitor.visitMutualFund(); return;
			case CDS_ID: visitor.visitCDS(); return;
			case MBS_ID: visitor.visitMBS(); return;
			case DERIVATIVE_OFFSET_ID: visitor.visitDerivativeOffset(); return;
			case FLOATING_RATE_BOND_ID: visitor.visitFloatingRateBond(); return;
			case BOND_EXPOSURE_OFFSET_ID: visitor.visitBondExposureOffset(); return;
			case CURRENCY_FUTURE_ID: visitor.visitCurrencyFuture(); return;
			case TRACKER_ID: visitor.visitTracker(); return;
			// Any id outside 1 to 22, such as 0 or 23, ends here, and the message carries the
			// offending id under the key ID.
			default: throw new InvalidDataException(Message.error("msg.instrument.unknownSysType").set("ID",  sysInstrTypeId));
		}
	}

	public static Collection<Integer> getFutureIds() {
		// This is a read-only view over the live set, not a copy.
		return Collections.unmodifiableCollection(FUTURE_IDS);
	}

	/**
	 * Contains all future ids with a zero return.
	 */
	public static Collection<Integer> getZeroReturnFutureIds() {
		return Collections.unmodifiableCollection(ZERO_RETURN_FUTURE_IDS);
	}

	public static Collection<Integer> getFutureAndForwardIds() {
		// Returns a fresh modifiable list holding the five futures in the set's iteration order,
		// then 10 appended last, six ids in all. Changing this list leaves FUTURE_IDS untouched.
		List<Integer> futuresAndForward = new ArrayList<>(FUTURE_IDS);
		futuresAndForward.add(FORWARD_CONTRACT_ID);
		return futuresAndForward;
	}

	public static Collection<Integer> getFutureAndCDSIds() {
		// Works the same way as getFutureAndForwardIds, but appends CDS (16) after the five
		// futures.
		List<Integer> futuresAndCDS = new ArrayList<>(FUTURE_IDS);
		futuresAndCDS.add(CDS_ID);
		return futuresAndCDS;
	}

	public static Collection<Integer> getOptionIds() {
		return Collections.unmodifiableCollection(OPTION_IDS);
	}

	public static Collection<Integer> getBondIds() {
		return Collections.unmodifiableCollection(BOND_IDS);
	}

	/**
	 * Copies the four BOND_IDS and appends MBS (17), giving five ids in a list the caller can read
	 * but not modify.
	 */
	public static Collection<Integer> getAllBondIds() {
		List<Integer> allBondIds = new ArrayList<>();
		allBondIds.addAll(BOND_IDS);
		allBondIds.add(MBS_ID);
		return Collections.unmodifiableCollection(allBondIds);
	}

	public static Collection<Integer> getAllCurrencyIds() {
		// The order is fixed: currency future 21, then currency option 14, then currency 1.
		List<Integer> allCurrencyIds = new ArrayList<>();
		allCurrencyIds.add(CURRENCY_FUTURE_ID);
		allCurrencyIds.add(CURRENCY_OPTION_ID);
		allCurrencyIds.add(CURRENCY_ID);

		return Collections.unmodifiableCollection(allCurrencyIds);
	}
}
