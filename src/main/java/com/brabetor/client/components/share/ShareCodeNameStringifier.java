/*
 * Turns a share into display text following the user's share stringification preference. The
 * preference chooses between the type's default stringifier, the code field and the name field.
 * Instances built for tooltips also mark inactive shares.
 */
package com.brabetor.client.components.share;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.stringifier.MoFieldStringifier;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.gui.UserPreferencesManager;
import com.brabetor.gui.mo.combo.filterable.StringifierType;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;

public class ShareCodeNameStringifier implements MoStringifier {
	/**
	 * If for tooltip, add translation for 'desactivated' if share is not alive.
	 */
	final private boolean forToolTip;

	public ShareCodeNameStringifier(final boolean forToolTip) {
		this.forToolTip = forToolTip;
	}

	@Override
	public String toString(final ManagedObject shareMo, final ReadOnlyMoSet moSet) {
		// A missing share renders as an empty string rather than failing.
		if (shareMo == null) {
			return "";
		}

		final StringifierType stringifierType = UserPreferencesManager.retrieveShareStringification();

		final MoStringifier defaultStringifier
				= TypeStringifiers.getStringifier(PortfolioShareClassType.INSTANCE);

		// With no stored preference, the default stringifier is used and the method returns here,
		// so the tooltip marker for inactive shares is not added on this path.
		if (stringifierType == null) {
			return defaultStringifier.toString(shareMo, moSet);
		}

		final MoStringifier codeStringifier
				= new MoFieldStringifier(PortfolioShareClassType.PSH_CODE);
		final MoStringifier nameStringifier
				= new MoFieldStringifier(PortfolioShareClassType.NAME);

		// StringifierType maps the preference onto one of the three candidate stringifiers.
		final MoStringifier stringifier = StringifierType
				.getStringifier(stringifierType,
				                defaultStringifier,
				                codeStringifier,
				                nameStringifier);

		final String finalString = stringifier.toString(shareMo, moSet);


		// Example: a tooltip for an inactive share shown by code gets the code followed by the
		// translated 'desactivated' text in brackets.
		if (forToolTip && !shareMo.get(PortfolioShareClassType.IS_ALIVE)) {
			return finalString + " (" + ATRResource.getString("desactivated") + ")";
		} else {
			return finalString;
		}
	}
}
