/*
 * Builds the HTML text that a dialog shows to describe the fixed-income attribution calculation
 * options of a selected portfolio. initMoSet loads cached typology objects, the portfolio's
 * default share class, its preferred source holding and the option objects into moSet. The
 * constructor then reads that default share class from moSet to fix a net- or gross-of-fees label
 * once. getCalcOptionHtmlInfo writes an accounting-effects section, a factor-based method section
 * whose entries depend on the result type and the chosen factor-based option, and then the
 * reference-price and data-provider options.
 */
package com.brabetor.attribtaux.client.restitution.fixedIncome;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.attribtaux.client.restitution.fixedIncome.summarypanels.FixedIncomeResultsPanel;
import com.brabetor.client.dialogs.AbstractCalculationOptionInfoDialog;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.gui.MoOperationErrorCallbackDialog;
import com.brabetor.interfaces.datamgt.operations.sources.ShareSourceHoldingRetrieverContext;
import com.brabetor.metamodel.portfolio.CalcOptionType;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.portfolio.ShareSourceHoldingType;
import com.brabetor.metamodel.results.AttxKeyRatesEffectsType;
import com.brabetor.metamodel.results.AttxPerfEffectsType;
import com.brabetor.metamodel.typology.TDataProviderType;
import com.brabetor.metamodel.typology.TFrequencyLgType;
import com.brabetor.metamodel.typology.TFrequencyType;
import com.brabetor.metamodel.typology.internaltypology.TFactorBasedOptionType;
import com.brabetor.metamodel.typology.internaltypology.TFactorBasedShiftCalculationType;
import com.brabetor.metamodel.typology.internaltypology.TTotalReturnNetOrGrossShareValueType;

import java.util.List;

public class FIACalculationOptionInfoDialog extends AbstractCalculationOptionInfoDialog {

	/**
	 * Chooses which factor-based entries are listed: AttxPerfEffectsType adds the shift options,
	 * AttxKeyRatesEffectsType adds the key-rate options, and any other type gets only the entries
	 * common to all.
	 */
	private final ObjectType resultType;
	/**
	 * Net- or gross-of-fees label shown under accounting effects; empty when the portfolio has no
	 * default share class.
	 */
	private final String valuationType;

	public FIACalculationOptionInfoDialog(final ObjectType resultType,
			final List<ManagedObject> calcOptionValueMos,
			final ManagedObject selectedPortfMo, final MoAccess access,
			final FixedIncomeResultsPanel fixedIncomeResultsPanel) {

		super(selectedPortfMo, calcOptionValueMos, access);
		this.resultType = resultType;
		// The label is computed once here, so it reflects moSet and the retriever operation as
		// they stand at construction.
		valuationType = getValuationType(fixedIncomeResultsPanel, access);
	}

	/**
	 * Takes the first default share class of the selected portfolio found in moSet and runs a
	 * share source holding retriever for its share id, currency and preferred source. It returns
	 * the stringified gross-of-fees value when the retriever reports gross share value with
	 * hierarchy, and the net-of-fees value otherwise. Operation errors go to a callback dialog
	 * parented on the results panel.
	 */
	private String getValuationType(
			final FixedIncomeResultsPanel fixedIncomeResultsPanel,
			final MoAccess access) {
		final MoStringifier optionValueStringifier = descriptionHandler
				.getStringifier(TTotalReturnNetOrGrossShareValueType.INSTANCE);
		// get default portfolio share related to the portfolio
		final ManagedObject defaultShareMo = moSet
				.getAll(
						PortfolioShareClassType.INSTANCE,
						new AndFilter(new MoFilter[] {
								new MoFieldFilter(
										PortfolioShareClassType.PORTF_ID,
										selectedPortfMo
												.get(PortfolioType.ID)),
								new MoFieldFilter(
										PortfolioShareClassType.IS_DEFAULT,
										Boolean.TRUE) })).getFirstOrNull();
		// No default share class means no retriever can be built, so an empty label is returned.
		if (null != defaultShareMo) {
			final Integer portfolioShareId = defaultShareMo
					.get(PortfolioShareClassType.PORTF_SHARE_ID);
			final Integer sourceHoldingId = defaultShareMo
					.get(PortfolioShareClassType.PREFERRED_SOURCE_ID);
			final Integer portfolioCurrencyId = defaultShareMo
					.get(PortfolioShareClassType.CURRENCY_ID);
			final ShareSourceHoldingRetrieverContext ctx = new ShareSourceHoldingRetrieverContext(
					portfolioShareId, portfolioCurrencyId, sourceHoldingId,
					new MoOperationErrorCallbackDialog(fixedIncomeResultsPanel));
			// The operation must run before the gross flag is read, since the context only holds
			// the result afterwards.
			access.runOperation(ctx);
			final boolean grossShareValueWithHierarchy = ctx
					.isGrossShareValueWithHierarchy();
			if (grossShareValueWithHierarchy) {
				return optionValueStringifier.toString(
						TTotalReturnNetOrGrossShareValueType.MO_GROSS_OF_FEES,
						moSet);
			} else {
				return optionValueStringifier.toString(
						TTotalReturnNetOrGrossShareValueType.MO_NET_OF_FEES,
						moSet);
			}
		} else {
			return "";
		}
	}

	@Override
	protected void initMoSet(final MoAccess access) {

		final Integer portfolioId = selectedPortfMo
				.get(PortfolioType.ID);

		// The first query loads the portfolio's default share class with PORTF_ID and IS_DEFAULT,
		// which getValuationType filters on, and with PREFERRED_SOURCE_ID and CURRENCY_ID, which
		// feed the retriever. The second query matches source holdings to that share on both share
		// id and preferred source id, so only the preferred source holding of the default share is
		// loaded.
		moSet = MoSetBuilder
				.init(access.getLocale())
				// Objects from cache
				.addAll(access.getFromCache(new ObjectType[] { TFrequencyType.INSTANCE,
						TFrequencyLgType.INSTANCE, TDataProviderType.INSTANCE }))
				// Load default portfolio share related to the portfolio
				// Load source holding related to the portfolio share
				.addAll(access
						.runQueries(
								new MoQuery[] {
										
										access.startQuery(
										PortfolioShareClassType.INSTANCE,
										Constraints.and(Constraints.equal(PortfolioShareClassType.PORTF_ID,
												portfolioId),
												Constraints.equal(PortfolioShareClassType.IS_DEFAULT,
														Boolean.TRUE)))
										.select(PortfolioShareClassType.PORTF_SHARE_ID)
										.select(PortfolioShareClassType.PORTF_ID)
										.select(PortfolioShareClassType.IS_DEFAULT)
										.select(PortfolioShareClassType.PREFERRED_SOURCE_ID)
										.select(PortfolioShareClassType.VALUATION_TYPE_ID)
										.select(PortfolioShareClassType.CURRENCY_ID),
										access.startQuery(
										ShareSourceHoldingType.INSTANCE,
										Constraints.and(new Constraint[] {
												Constraints.equal(ShareSourceHoldingType.PORTF_SHARE_ID,
												PortfolioShareClassType.PORTF_SHARE_ID),
												Constraints.equal(ShareSourceHoldingType.SOURCE_HOLDING_ID,
														PortfolioShareClassType.PREFERRED_SOURCE_ID),
												Constraints.equal(PortfolioShareClassType.PORTF_ID,
														portfolioId),
												Constraints.equal(PortfolioShareClassType.IS_DEFAULT,
														Boolean.TRUE) }))
										.select(ShareSourceHoldingType.PORTF_SHARE_ID)
										.select(ShareSourceHoldingType.SOURCE_HOLDING_ID)
										.select(ShareSourceHoldingType.CURRENCY_ID)
										.select(ShareSourceHoldingType.IS_MAIN_CURRENCY)
										.select(ShareSourceHoldingType.VALUATION_TYPE_ID) }))
				// get options Mos
				.addAll(getOptionsInitialMos()).getMoSet();

	}

	@Override
	protected String getCalcOptionHtmlInfo() {
		// Sections are written in a fixed order: accounting effects, factor-based method, use of
		// reference price, then data provider.
		final StringBuffer stringBuffer = new StringBuffer(
				"<html><body  bgcolor='#FFFFFF'>");
		writeAccountingEffectsInfo(stringBuffer);
		writeFactorBasedMethodName(stringBuffer);
		writeHtml(stringBuffer, CalcOptionType.FIA_USE_REFERENCE_PRICE);
		writeHtml(stringBuffer, CalcOptionType.FIA_DATA_PROVIDER);
		stringBuffer.append("</body></html>");
		return stringBuffer.toString();

	}

	/**
	 * Writes a bold factor-based heading and a list that starts with the chosen method, adds
	 * entries chosen by resultType and the factor-based option id, and always closes with
	 * buy-and-hold mode and cash carry.
	 */
	private void writeFactorBasedMethodName(final StringBuffer stringBuffer) {
		stringBuffer.append("<b>")
				.append(ATRResource.getString("CalOption.FactorBased"))
				.append("</b>").append("<ul>");

		final Integer factorBasedOptionid = (Integer) CalcOptionType
				.getOptionValue(
						CalcOptionType.FIA_FACTOR_BASED_OPTION,
						calcOptionValueMos);

		stringBuffer.append("<li><b>")
				.append(ATRResource.getString("Method"))
				.append(ATRResource.getString("separator.html"))
				.append("</b> ")
				.append(getCalcOptionValueStringified(CalcOptionType.FIA_FACTOR_BASED_OPTION))
				.append("</li>");

		if (((Object) AttxPerfEffectsType.INSTANCE).equals(resultType)) {

			// For performance effects the shift calculation is always shown, and the maturity
			// shift only for one case below.
			writeHtml(stringBuffer, CalcOptionType.FACTOR_BASED_SHIFT_CALCULATION);
			final Integer factorBasedShiftCalculation = (Integer) CalcOptionType
					.getOptionValue(
							CalcOptionType.FACTOR_BASED_SHIFT_CALCULATION,
							calcOptionValueMos);

			// The maturity entry is added only when the shift calculation id equals the
			// maturity-shift id; a missing option value never matches.
			if (TFactorBasedShiftCalculationType.MO_MATURITY_SHIFT.getId()
					.equals(factorBasedShiftCalculation)) {
				writeHtml(stringBuffer,
						CalcOptionType.FACTOR_BASED_SHIFT_MATURITY);
			}
			writeHtml(stringBuffer,
					CalcOptionType.FACTOR_BASED_RELATIVE_ATTRIBUTION);
		} else if (((Object) AttxKeyRatesEffectsType.INSTANCE).equals(resultType)) {

			// Activated options
			if (TFactorBasedOptionType.MO_DAM.getId().equals(
					factorBasedOptionid)) {
				// The DAM option entry is listed only when the factor-based option is DAM.
				writeHtml(stringBuffer,
						CalcOptionType.FACTOR_BASED_DAM_OPTION);
			}
			// Zero return on offset futures and derivative cost of carry are left out for
			// successive pricing, the same test that hides the accounting-effects section.
			if (!TFactorBasedOptionType.MO_SUCCESSIVE_PRICING.getId().equals(
					factorBasedOptionid)) {

				writeActivatedOption(stringBuffer,
						CalcOptionType.ZERO_RETURN_ON_OFFSET_FUTURE,
						"InfoOptionsDialog.ZeroReturnFuture");
				writeActivatedOption(stringBuffer,
						CalcOptionType.DERIVATIVE_COST_OF_CARRY,
						"InfoOptionsDialog.DerivativeCostOfCarry");
			}
			writeHtml(stringBuffer,
					CalcOptionType.FACTOR_BASED_OFF_BMK_BETS_SHIFT);
			writeHtml(stringBuffer,
					CalcOptionType.FACTOR_BASED_KRD_RESHAPING_EFFECT);
			writeHtml(stringBuffer,
					CalcOptionType.FACTOR_BASED_FUND_IN_FUND);
			writeHtml(stringBuffer,
					CalcOptionType.FACTOR_BASED_BMK_PUBLISHED_VALUES);
			
		}
		// These two entries are written for every result type, after any type-specific ones.
		writeHtml(stringBuffer,
				CalcOptionType.FACTOR_BASED_BUY_AND_HOLD_MODE);
		writeHtml(stringBuffer,
				CalcOptionType.FACTOR_BASED_CASH_CARRY);
		stringBuffer.append("</ul>");
	}

	/**
	 * Writes the accounting-effects section with the valuation label unless the factor-based
	 * option is successive pricing, in which case nothing is written.
	 */
	private void writeAccountingEffectsInfo(final StringBuffer stringBuffer) {

		final Integer factorBasedOptionid = (Integer) CalcOptionType
				.getOptionValue(
						CalcOptionType.FIA_FACTOR_BASED_OPTION,
						calcOptionValueMos);
		// equals is called on the known id, so a null option value counts as not successive
		// pricing and the section is written, possibly with an empty label.
		if (!TFactorBasedOptionType.MO_SUCCESSIVE_PRICING.getId().equals(
				factorBasedOptionid)) {
			stringBuffer
					.append("<b>")
					.append(ATRResource.getString("Accounting.effects"))
					.append("</b>").append("<ul>")
					.append("<li><b>")
					.append(descriptionHandler
							.getName(TTotalReturnNetOrGrossShareValueType.INSTANCE))
					.append(ATRResource.getString("separator.html"))
					.append("</b> ").append(valuationType).append("</li>")
					.append("</ul>");
		}

	}

}
