package com.brabetor.client.utils.icons;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.gui.mo.table.renderers.IconConverter;
import com.brabetor.metamodel.portfolio.PortfolioType;

import javax.swing.ImageIcon;

/**
 * Table icon and label for a portfolio's type code. The functor lets callers read the type from
 * another object than a portfolio.
 */
public class PortfolioTypeIconConverter implements IconConverter {
	
	private final PortfolioTypeFunctor portfolioTypeFunctor;

	public static interface PortfolioTypeFunctor {
		public Integer getPortfolioType(ManagedObject portfolioMo);

		public final static PortfolioTypeFunctor DEFAULT = new PortfolioTypeFunctor(){
			@Override
			public Integer getPortfolioType(final ManagedObject portfolioMo) {
				// The default reads PORTFOLIO_TYPE directly, so the object passed in must carry
				// that field.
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
		// A null row gives no icon, while an unknown type gives EMPTY_ICON.
		if (mo == null) {
			return null;
		}

		Integer portfolioType = portfolioTypeFunctor.getPortfolioType(mo);

		// 0 : standard, 1 : agrégé, 2 : composite GIPS, 3 : linked fund
		switch (portfolioType == null ? -9999 : portfolioType) {
			case 1:
				return IconRepository.AGGREGATED_ICON_ONE_LETTER;
			case 2:
				return IconRepository.GIPS_ICON_ONE_LETTER;
			case 3:
				return IconRepository.LINKED_FUND_ICON;
			default:
				return IconRepository.EMPTY_ICON;
		}
	}

	@Override
	public MoStringifier getStringifier() {
		return new MoStringifier() {
			@Override
			public String toString(final ManagedObject mo, final ReadOnlyMoSet moSet) {
				if (mo == null) {
					return "";
				}

				Integer portfolioType = portfolioTypeFunctor.getPortfolioType(mo);

				// Unlike the icon switch, type 0 gets a label here. Null or unknown types give an
				// empty string.
				switch (portfolioType == null ? -9999 : portfolioType) {
					case 0:
						return ATRResource.getString("standard.portfolio");
					case 1:
						return ATRResource.getString("aggregated.portfolio");
					case 2:
						return ATRResource.getString("gips.portfolio");
					case 3:
						return ATRResource.getString("linkedFund");
					default:
						return "";
				}
			}
		};
	}
}
