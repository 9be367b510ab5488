/*
 * Checks that a portfolio has its required links set. Currency is always required, and frequency
 * is required only for portfolios that TPortfolioTypeType.isStandard accepts. Each missing link
 * adds its own error.
 */
package com.brabetor.checks.portfolio;

import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.checks.AbstractMoCheck;
import com.brabetor.core.mo.checks.MoReport;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.sql.select.QueryBuilderFactory;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.internaltypology.TPortfolioTypeType;

import java.util.Date;

public class PortfolioAttributesCheck extends AbstractMoCheck {

	/**
	 * This check is bound to the portfolio type only.
	 */
	public PortfolioAttributesCheck() {
		super(PortfolioType.INSTANCE);
	}

	@Override
	public void process(final ManagedObject portfolioMo, final Date beginDate, final Date endDate, final ReadOnlyMoSet moSet,
			final QueryBuilderFactory queryBuilderFactory, final MoReport report) {
		// Frequency required for standards portfolios only
		if (TPortfolioTypeType.isStandard(portfolioMo)) {
			// The readable field name is passed along so the message can say which attribute is
			// missing.
			checkFieldIsSet(PortfolioType.FREQUENCY_ID, "frequency", portfolioMo, report);
		}

		// Currency required for all
		checkFieldIsSet(PortfolioType.CURRENCY_ID, "currency", portfolioMo, report);
	}

	/**
	 * A link counts as unset if it is null or holds -1. For example, a currency id of -1 gives an
	 * error with NAME set to "currency".
	 */
	private void checkFieldIsSet(final LinkField field, final String fieldName, final ManagedObject portfolioMo,
			final MoReport report) {
		if (portfolioMo.get(field) == null || portfolioMo.get(field).intValue() == -1) {
			final Message message = Message.error("msg.portfolio.fieldNotSet").set("PTF", portfolioMo.get(PortfolioType.NAME))
					.set("NAME", fieldName);
			report.addMessage(portfolioMo.getKey(), field, message);
		}
	}

}
