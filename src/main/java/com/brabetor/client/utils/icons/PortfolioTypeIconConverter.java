/*
 * Turns a portfolio's type code into a small icon and a label for table cells. A
 * PortfolioTypeFunctor decides where the code comes from. The default reads the PORTFOLIO_TYPE
 * field, and callers can pass another functor to take the code from elsewhere.
 */
package com.brabetor.client.utils.icons;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.gui.mo.table.renderers.IconConverter;
import com.brabetor.metamodel.portfolio.PortfolioType;

import com.brabetor.metamodel.typology.internaltypology.TPortfolioTypeType;
import javax.swing.ImageIcon;

public class PortfolioTypeIconConverter implements IconConverter {
	
	private final PortfolioTypeFunctor portfolioTypeFunctor;

	public static interface PortfolioTypeFunctor {
		public Integer getPortfolioType(ManagedObject portfolioMo);

		/**
		 * DEFAULT does no null check of its own; toIcon and the stringifier guard against a null
		 * object before calling it.
		 */
		public final static PortfolioTypeFunctor DEFAULT = new PortfolioTypeFunctor(){
			@Override
			public Integer getPortfolioType(final ManagedObject portfolioMo) {
				return portfolioMo.get(PortfolioType.PORTFOLIO_TYPE);
			}
		};
	}

	public PortfolioTypeIconConverter(final PortfolioTypeFunctor portfolioTypeFunctor) {
		this.portfolioTypeFunctor = portfolioTypeFunctor;
	}

	public PortfolioTypeIconConverter() {
		this.portfolioTypeFunctor = PortfolioTypeFunctor.DEFAULT;
	}

	@Override
	public ImageIcon toIcon(final ManagedObject mo) {
		if (mo == null) {
			return null;
		}

		Integer portfolioType = portfolioTypeFunctor.getPortfolioType(mo);

		// A null type is replaced by -9999 before the switch, because switching on a null Integer
		// would throw NullPointerException when unboxing.
		switch (portfolioType == null ? -9999 : portfolioType) {
			case TPortfolioTypeType.AGGREGATED:
				return IconRepository.AGGREGATED_ICON_ONE_LETTER;
			case TPortfolioTypeType.GIPS_COMPOSITE:
				return IconRepository.GIPS_ICON_ONE_LETTER;
			case TPortfolioTypeType.LINKED_FUND:
				return IconRepository.LINKED_FUND_ICON;
			default:
				// The standard type has no case here, so it gets EMPTY_ICON like any unknown code,
				// whereas a null object returns null above.
				return IconRepository.EMPTY_ICON;
		}
	}

	@Override
	public MoStringifier getStringifier() {
		return new MoStringifier() {
			@Override
			public String toString(final ManagedObject mo, final ReadOnlyMoSet moSet) {
				if (mo == null) {
					// A null object gives an empty label, the same result as an unknown type.
					return "";
				}

				Integer portfolioType = portfolioTypeFunctor.getPortfolioType(mo);

				// Unlike the icon switch, the standard type gets a label here. Null or unknown types give an
				// empty string.
				switch (portfolioType == null ? -9999 : portfolioType) {
					case TPortfolioTypeType.STANDARD:
						return ATRResource.getString("standard.portfolio");
					case TPortfolioTypeType.AGGREGATED:
						return ATRResource.getString("aggregated.portfolio");
					case TPortfolioTypeType.GIPS_COMPOSITE:
						return ATRResource.getString("gips.portfolio");
					case TPortfolioTypeType.LINKED_FUND:
						return ATRResource.getString("linkedFund");
					default:
						return "";
				}
			}
		};
	}
}
