/*
 * Reports an error on a portfolio whose vintage year is set but rejected by
 * DateUtils.isNotValidYear. The accepted range is decided entirely inside that helper, so changing
 * which years pass means changing DateUtils.
 */
package com.brabetor.checks.portfolio;

import com.brabetor.core.message.Message;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.checks.AbstractMoCheck;
import com.brabetor.core.mo.checks.MoReport;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.sql.select.QueryBuilderFactory;
import com.brabetor.core.util.DateUtils;
import com.brabetor.metamodel.portfolio.PortfolioType;

import java.util.Date;

public class VintageYearCheck extends AbstractMoCheck {

	public VintageYearCheck() {
		super(PortfolioType.INSTANCE);
	}

	@Override
	public void process(ManagedObject mo, Date beginDate, Date endDate, ReadOnlyMoSet readOnlyMoSet,
	        QueryBuilderFactory queryBuilderFactory, MoReport report) {
		Integer vintageYear = mo.get(PortfolioType.VINTAGE_YEAR);

		// Null is skipped before the validity test, so an empty vintage year never raises the
		// error.
		if (vintageYear != null) {
			if (DateUtils.isNotValidYear(vintageYear)) {
				report.addMessage(mo.getKey(), PortfolioType.VINTAGE_YEAR,
				        Message.error("msg.vintage.year.min.max.value"));
			}
		}
	}

}
