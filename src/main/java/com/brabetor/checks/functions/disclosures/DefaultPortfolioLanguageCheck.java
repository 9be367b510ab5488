package com.brabetor.checks.functions.disclosures;

import com.brabetor.core.message.Message;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.checks.AbstractMoCheck;
import com.brabetor.core.mo.checks.MoReport;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.sql.select.QueryBuilderFactory;
import com.brabetor.metamodel.portfolio.PortfolioLanguageType;
import com.brabetor.metamodel.portfolio.PortfolioType;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * Checks that there is exactly one default language by portfolio.<br>
 * <br>
 * Applied to
 * <ul>
 * <li>{@link PortfolioLanguageType} {@link ManagedObject}</li>
 * </ul>
 * <br>
 * Checks
 * <ul>
 * <li>If portfolio language is default</li>
 * </ul>
 * 
 * @see PortfolioLanguageType
 */
public class DefaultPortfolioLanguageCheck extends AbstractMoCheck {
	/**
	 * Constructor
	 */
	public DefaultPortfolioLanguageCheck() {
		super(PortfolioLanguageType.INSTANCE);
	}

	/**
	 * @see MoCheck#process
	 */
	public void process(final ManagedObject ptfLgMo, final Date beginDate, final Date endDate, final ReadOnlyMoSet moSet, final QueryBuilderFactory queryBuilderFactory,
			final MoReport report) {
		// The portfolio id is unboxed in the filter, so a language row without PORTF_ID throws
		// there.
		final Integer portfId = ptfLgMo.get(PortfolioLanguageType.PORTF_ID);
		ManagedObject portfMo = moSet.findMo(KeyBuilder.createSingle(PortfolioType.INSTANCE, portfId));
		// Nothing is reported when the portfolio is not in the set, since its name is needed for
		// the message.
		if ((!isAlreadyDefaultLanguage(portfId, moSet)) && (portfMo != null)) {
			report.addMessage(ptfLgMo.getKey(), PortfolioLanguageType.IS_DEFAULT, Message.error("msg.portfLang.missingDefaultLg").set("PORTF_NAME", (Serializable) portfMo.get(PortfolioType.NAME)));
		}
	}

	// Test if the portfolio has exactly one default language
	private boolean isAlreadyDefaultLanguage(final Integer portfId, final ReadOnlyMoSet moSet) {
		// Collects every default language row of this portfolio; the filter unboxes IS_DEFAULT, so
		// a null flag throws.
		List<ManagedObject> ptfLgMos = moSet.getAll(PortfolioLanguageType.INSTANCE, new MoFilter() {
			@Override
			public boolean accept(final ManagedObject ptfLgMo) {
				return ptfLgMo != null && ptfLgMo.get(PortfolioLanguageType.PORTF_ID).intValue() == portfId.intValue()
						&& ptfLgMo.get(PortfolioLanguageType.IS_DEFAULT);
			}
		});
		// True only for exactly one default; zero or several both give the error.
		return (ptfLgMos.isEmpty() || ptfLgMos.size() != 1) ? false : true;
	}
}
// vim: set et nowrap sw=4 sts=4 ts=4 :
