/*
 * Formats a portfolio as display text following the user's stringification preference: null gives
 * an empty string, no preference falls back to the portfolio type's default stringifier, and
 * otherwise StringifierType chooses among the default, code-only and name-only stringifiers.
 */
package com.brabetor.client.components.portfolio;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.stringifier.MoFieldStringifier;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.gui.UserPreferencesManager;
import com.brabetor.gui.mo.combo.filterable.StringifierType;
import com.brabetor.metamodel.portfolio.PortfolioType;

public class PortfolioCodeNameStringifier implements MoStringifier {

	@Override
	public String toString(ManagedObject portfolioMo, ReadOnlyMoSet moSet) {
		if (portfolioMo == null) {
			return "";
		}

		// Read on every call rather than held in a field.
		StringifierType stringifierType = UserPreferencesManager.retrievePortfolioStringification();

		MoStringifier defaultStringifier = TypeStringifiers.getStringifier(PortfolioType.INSTANCE);

		if (stringifierType == null) {
			return defaultStringifier.toString(portfolioMo, moSet);
		}

		MoStringifier codeStringifier = new MoFieldStringifier(PortfolioType.CODE);
		MoStringifier nameStringifier = new MoFieldStringifier(PortfolioType.NAME);
		MoStringifier stringifier = StringifierType.getStringifier(stringifierType, defaultStringifier, codeStringifier, nameStringifier);

		return stringifier.toString(portfolioMo, moSet);
	}

}
