package com.brabetor.metamodel.typology.utils;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.util.Utils;
import com.brabetor.metamodel.typology.TCurrencyType;

import java.util.Comparator;

/**
 * Comparator to handle currency sorting.<br/>
 * Preferred currencies (and currencies sharing their ISO code) are displayed first.
 * Otherwise, the sort is performed on the name of the currencies.
 *
 */
public class CurrencyMoComparator implements Comparator<ManagedObject> {
	/** The specified moSet. */
	private final ReadOnlyMoSet moSet;

	/**
	 * Constructor.
	 * @param moSet the mo set to consider.
	 */
	public CurrencyMoComparator(ReadOnlyMoSet moSet) {
		this.moSet = moSet;
	}

	@Override
	public int compare(ManagedObject currencyMo1, ManagedObject currencyMo2) {
		// Objects with the same key compare as equal before any null or name check.
		if (areEquals(currencyMo1, currencyMo2)) {
			return 0;
		}

		// Managing null cases
		if (currencyMo1 == null) {
			// Null is sorted before any currency.
			return (currencyMo2 == null) ? 0 : -1;
		}
		if (currencyMo2 == null) {
			return 1;
		}
		return compareCurrencies(currencyMo1, currencyMo2);
	}

	/**
	 * Test the equality between two managed object.
	 * Null Managed object are never equal
	 * The id of each managed object are compared to test the equality.
	 *
	 * @param currencyMo1 the first currency Managed Object
	 * @param currencyMo2 the second currency Managed Object
	 * @return true if currencyMo1 and currencyMo2 are equal (non null and same id).
	 */
	private boolean areEquals(ManagedObject currencyMo1, ManagedObject currencyMo2) {
		if ((currencyMo1 == null) || (currencyMo2 == null)) {
			return false;
		}
		return currencyMo1.getKey().equals(currencyMo2.getKey());
	}

	/**
	 * Compare currencies, both cannot be null.
	 * <p>Some checks to determine which managed object should go first
	 * <ol>
	 * <li> if currencyMo1 is the prefered currency and currencyMo2 not, currencyMo1 is considerer lower than currencyMo2
	 * <li> if currencyMo1 is not the prefered currency and currencyMo2 is, currencyMo2 is considerer lower than currencyMo1
	 * <li> if currencyMo1 and currencyMo2 have the same prefered status, we compare them on their string. By default, the TCurrencyType one is applied
	 * </ol>
	 * @param currencyMo1 the first mo. cannot be null
	 * @param currencyMo2 the second mo. cannot be null
	 * @return -1,0,1.
	 */
	private int compareCurrencies(ManagedObject currencyMo1, ManagedObject currencyMo2) {
		boolean currency1IsPrefered = isPrefered(currencyMo1);
		boolean currency2IsPrefered = isPrefered(currencyMo2);

		// Preferred currencies come first, and only currencies with the same preferred status are
		// compared by name.
		if (currency1IsPrefered && !currency2IsPrefered) {
			return -1;
		} else if (!currency1IsPrefered && currency2IsPrefered) {
			return 1;
		}

		// Uses the stringifier registered for the currency type, so the name order follows that
		// stringifier.
		MoStringifier stringifier = TypeStringifiers.getStringifier(TCurrencyType.INSTANCE);

		return Utils.compare(stringifier.toString(currencyMo1, moSet), stringifier.toString(currencyMo2, moSet));
	}

	/**
	 * Know if the currency is prefered, or if there is a prefered currency with the same ISO code.
	 *
	 * @param currencyMo the currency mo to test
	 * @return true if the currency is prefered or shares its ISO code with a prefered currency, false otherwise
	 */
	private boolean isPrefered(ManagedObject currencyMo) {
		if (Boolean.TRUE.equals(currencyMo.get(TCurrencyType.PREFERED_CURRENCY))) {
			return true;
		}

		// A currency counts as preferred if any currency in the mo set with the same ISO code is
		// preferred; this searches the set on every comparison.
		return moSet.hasObjects(TCurrencyType.INSTANCE, new AndFilter(new MoFilter[] { //
				new MoFieldFilter(TCurrencyType.CURRENCY_ISO_CODE, currencyMo.get(TCurrencyType.CURRENCY_ISO_CODE)), //
				new MoFieldFilter(TCurrencyType.PREFERED_CURRENCY, Boolean.TRUE) }));
	}
}
