/*
 * Warns when a share class was created, or got its initial NAV, before its portfolio's
 * begin-invest date. The portfolio is found from the share through the inherited getPortfolioMo,
 * and both share dates are compared with it through DateUtils.isBefore. Each failing date adds its
 * own warning on the matching share field, so one share yields zero, one or two messages. A
 * portfolio with no begin-invest date produces no message at all.
 */
package com.brabetor.checks.portfolio;

import com.brabetor.core.message.Message;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.checks.MoReport;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.sql.select.QueryBuilderFactory;
import com.brabetor.core.util.DateUtils;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.portfolio.PortfolioType;

import java.util.Date;

public class ShareCreationDateBeforePortfolioCreationDateCheck extends AbstractShareCheck {

	public ShareCreationDateBeforePortfolioCreationDateCheck() {
		super(PortfolioShareClassType.INSTANCE);
	}

	@Override
	public void process(ManagedObject shareMo, Date beginDate, Date endDate, ReadOnlyMoSet moSet,
	        QueryBuilderFactory queryBuilderFactory, MoReport report) {

		ManagedObject portfolioMo = getPortfolioMo(shareMo, moSet);

		Date portfolioBeginInvestDate = portfolioMo.get(PortfolioType.PORTF_BEGIN_INVEST_DATE);
		Date shareCreationDate = shareMo.get(PortfolioShareClassType.PSH_CREATION_DATE);
		Date shareInitialNavDate = shareMo.get(PortfolioShareClassType.PSH_INITIAL_NAV_DATE);

		// Without a portfolio reference date neither comparison has a lower bound, so the check
		// stops here.
		if (portfolioBeginInvestDate == null) {
			return;
		}

		// The warning is keyed to the share and its creation-date field, and the share's NAME
		// fills the SHARE placeholder.
		if (DateUtils.isBefore(shareCreationDate, portfolioBeginInvestDate)) {
			report.addMessage(
			        shareMo.getKey(),
			        PortfolioShareClassType.PSH_CREATION_DATE,
			        Message.warning("msg.portfolio.shareCreationDateBeforePortfolioBeginInvestDate").set("SHARE",
			                shareMo.get(PortfolioShareClassType.NAME)));

		}
		// This test runs whatever the first one found, so a share with both dates too early gets
		// two separate warnings.
		if (DateUtils.isBefore(shareInitialNavDate, portfolioBeginInvestDate)) {
			report.addMessage(
			        shareMo.getKey(),
			        PortfolioShareClassType.PSH_INITIAL_NAV_DATE,
			        Message.warning("msg.portfolio.shareInitialDateBeforePortfolioBeginInvestDate").set("SHARE",
			                shareMo.get(PortfolioShareClassType.NAME)));
		}

	}

}
