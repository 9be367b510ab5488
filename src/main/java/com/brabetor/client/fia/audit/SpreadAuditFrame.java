/*
 * Builds the HTML audit page for the spread performance attribution of one instrument. The frame
 * registers three metamodel types and creates one SpreadValueProvider per instrument.
 * getHtmlSpecific then appends five tables to a shared StringBuilder: information, returns,
 * prices, performance decomposition and indicators. The Field arrays returned by the private
 * getters set each table's rows, grouped under localized titles, and the providers gathered by
 * getPeriodProviders supply the values. Only the returns table is given SpreadStyleProvider, which
 * supplies a color for four performance rows and for subtitles.
 */
package com.brabetor.client.fia.audit;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.fia.audit.valueproviders.SpreadValueProvider;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectTypesRepository;
import com.brabetor.core.metamodel.builders.ObjectTypeRepositoryBuilder;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.gui.mo.html.HtmlTableBuilder;
import com.brabetor.gui.mo.html.StyleProvider;
import com.brabetor.gui.mo.html.ValueProvider;
import com.brabetor.interfaces.fia.types.audit.Audit;
import com.brabetor.metamodel.results.AttxPerfEffectsType;
import com.brabetor.metamodel.results.audit.AttxSpreadAuditResultsType;
import com.brabetor.metamodel.results.audit.AttxSpreadAuditType;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Frame qui permet d'auditer la performance.
 * 
 */
public class SpreadAuditFrame extends DefaultAuditFrame {

	/**
	 * Construction de l'audit de la performance des taux.
	 * 
	 * @param moAccess
	 *            l'accesseur des objets métiers
	 */
	SpreadAuditFrame(final MoAccess moAccess) {
		// Both the accessor and its description handler are kept; createValueProvider hands the
		// description handler to every SpreadValueProvider it builds.
		this.moAccess = moAccess;
		// The handler is read once here, so a frame keeps the handler that moAccess returned at
		// construction time.
		this.moDescriptionHandler = moAccess.getDescriptionHandler();
	}

	@Override
	protected ObjectTypesRepository getRepository() {
		// A fresh builder is initialised on each call, so each call returns a repository built
		// from scratch rather than a shared one.
		ObjectTypeRepositoryBuilder repositoryBuilder = ObjectTypeRepositoryBuilder.init();
		// The three registered types are the same three whose Field constants fill every group
		// below: AttxPerfEffectsType, AttxSpreadAuditType and AttxSpreadAuditResultsType.
		repositoryBuilder.add(AttxPerfEffectsType.INSTANCE);
		repositoryBuilder.add(AttxSpreadAuditType.INSTANCE);
		repositoryBuilder.add(AttxSpreadAuditResultsType.INSTANCE);
		return repositoryBuilder.getRepository();
	}

	/**
	 * The beginDate argument is not passed on; the provider depends only on the instrument id, the
	 * description handler and the set of business objects.
	 */
	@Override
	protected ValueProvider createValueProvider(final Integer instrId, final MoSet moSet, final Date beginDate) {
		return new SpreadValueProvider(instrId, moDescriptionHandler, moSet);
	}

	/**
	 * Appends the five audit tables, in a fixed order and each followed by a line break, to the
	 * caller's buffer. Nothing is written when no instrument is selected.
	 */
	@Override
	protected void getHtmlSpecific(final Audit audit, final Integer instrId, final StringBuilder buffer) {
		// With a null instrument id, the method returns before getPeriodProviders is called, so
		// the buffer is left exactly as received.
		if (instrId == null) {
			return;
		}
		// Variables
		List<ValueProvider> globalProviders = new ArrayList<>();
		// The period providers feed four of the five tables, so the returns, prices, decomposition
		// and indicators tables all show the same per-period columns.
		List<ValueProvider> periodProviders = new ArrayList<>();
		List<ValueProvider> analyticsProviders = new ArrayList<>();
		// The labels collected here become the column headers of the period tables, one label per
		// period, in the order the inherited call adds them.
		List<String> periods = new ArrayList<>();
		List<String> dates = new ArrayList<>();
		// Récupération des providers
		getPeriodProviders(audit, instrId, globalProviders, periodProviders, periods, analyticsProviders, dates);
		// The same header array is reused by all four period tables, which keeps their columns
		// aligned. For example, two collected periods give two header cells in each of those
		// tables.
		String[] periodsHeaders = periods.toArray(new String[periods.size()]);

		// Informations, Données et Indicateurs
		
		// Informations
		String information = ATRResource.getString("audit.FIA.information");
		// The information table renders the global providers with an empty header array, so it
		// gets no period column titles, unlike the tables that follow.
		HtmlTableBuilder.initialise(information, globalProviders, false).startRendering(new String[] {}, buffer)
				.createGroup(ATRResource.getString("Instrument"), getInfoInstrumentsFields())
				.createGroup(ATRResource.getString("audit.FIA.analysisPeriod"), getInfoPeriodFields())
				.createGroup(ATRResource.getString("audit.FIA.curves"), getInfoCurvesFields())
				.createGroup(ATRResource.getString("audit.FIA.settings"), getInfoParamFields()).complete();
		// Each table is closed by complete() before the break is appended, so the tables follow
		// one another in the buffer separated by an HTML line break.
		buffer.append("<br>");
		
		// Données
		String returns = ATRResource.getString("audit.FIA.returns");
		// This is the only table started with a style provider. Rows for portfolio, buy-and-hold,
		// benchmark and reference performance receive the highlight color here and nowhere else.
		HtmlTableBuilder.initialise(returns, periodProviders, false)
				.startRendering(periodsHeaders, buffer, new SpreadStyleProvider())
				.createGroup(ATRResource.getString("audit.FIA.portfolioData"), getPtfReturnsFields())
				.createGroup(ATRResource.getString("audit.FIA.benchmarkData"), getBmkReturnsFields())
				.createGroup(ATRResource.getString("audit.FIA.referenceData"), getRefReturnsFields())
				.createGroup(ATRResource.getString("audit.FIA.effectsData"), getEffectsReturnsFields())
				.createGroup(ATRResource.getString("audit.FIA.crossCurrency"), getCrossCurrencyFields())
				.createGroup(ATRResource.getString("riskFreeRate"), getForwardRateFields())
				.createGroup(ATRResource.getString("audit.FIA.specificData"), getSpecificReturnsFields())
				.createGroup(ATRResource.getString("audit.FIA.currencyAnalytics"), getCurrencyReturnsFields())
				.complete();
		buffer.append("<br>");
		
		// Prix
		String prices = ATRResource.getString("audit.FIA.prices");
		// The first group here is created without a title, so the initial price row stands apart
		// from the titled carry, curve and spread groups.
		HtmlTableBuilder.initialise(prices, periodProviders, false)
				.startRendering(periodsHeaders, buffer)
				.createGroup(getBeginPricesFields())
				.createGroup(ATRResource.getString("audit.FIA.carryPrices"), getCarryPricesFields())
				.createGroup(ATRResource.getString("audit.FIA.curvePrices"), getCurvesPricesFields())
				.createGroup(ATRResource.getString("audit.FIA.spreadPrices"), getSpreadPricesFields())
				.complete();
		buffer.append("<br>");
		
		// Décomposition de la performance
		String decomposition = ATRResource.getString("audit.FIA.decomposition");
		// Every group in the decomposition table is untitled. The groups run in the order
		// currency, cross currency, carry, curves, spread, and the Field array order decides the
		// row order inside each one.
		HtmlTableBuilder.initialise(decomposition, periodProviders, false)
				.startRendering(periodsHeaders, buffer)
				.createGroup(getCurrencyEffectsFields())
				.createGroup(getCrossEffectsFields())
				.createGroup(getCarryEffectsFields())
				.createGroup(getCurvesEffectsFields())
				.createGroup(getSpreadEffectsFields())
				.complete();
		buffer.append("<br>");
		
		// Indicateurs
		String indicators = ATRResource.getString("audit.FIA.indicators");
		// The indicator groups each pair portfolio and benchmark values. Shift has two rows, and
		// each of the other seven groups has begin and end values for both sides.
		HtmlTableBuilder.initialise(indicators, periodProviders, false)
				.startRendering(periodsHeaders, buffer)
				.createGroup(ATRResource.getString("audit.FIA.shift"), getShiftIndicatorsFields())
				.createGroup(ATRResource.getString("audit.FIA.spread"), getSpreadIndicatorsFields())
				.createGroup(ATRResource.getString("audit.FIA.maturity"), getMaturityIndicatorsFields())
				.createGroup(ATRResource.getString("audit.FIA.yield"), getYieldIndicatorsFields())
				.createGroup(ATRResource.getString("audit.FIA.modifDuration"), getModifDurationIndicatorsFields())
				.createGroup(ATRResource.getString("audit.FIA.durationIndicators"), getDurationIndicatorsFields())
				.createGroup(ATRResource.getString("audit.FIA.convexity"), getConvexityIndicatorsFields())
				.createGroup(ATRResource.getString("audit.FIA.bpv"), getBPVIndicatorsFields()).complete();
		buffer.append("<br>");
	}

	/**
	 * @return les fields des informations sur l'instrument
	 */
	private Field[] getInfoInstrumentsFields() {
		// Each getter returns a new array on every call. The order of the elements is the row
		// order in the rendered group.
		return new Field[] { AttxSpreadAuditType.INSTR_ID, AttxSpreadAuditType.INSTR_NAME,
				AttxSpreadAuditType.INSTR_CURRENCY_ID, AttxSpreadAuditType.PTF_CURRENCY_ID };
	}

	/**
	 * @return les fields des informations sur la période d'analyse
	 */
	private Field[] getInfoPeriodFields() {
		return new Field[] { AttxSpreadAuditType.BEGIN_DATE, AttxSpreadAuditType.END_DATE };
	}

	/**
	 * @return les fields des informations sur les courbes
	 */
	private Field[] getInfoCurvesFields() {
		return new Field[] { AttxSpreadAuditType.CURVE_NAME, AttxSpreadAuditType.SWAP_CURVE_NAME,
				AttxSpreadAuditType.SYSTEMIC_CURVE_NAME };
	}

	/**
	 * @return les fields des informations sur les paramètres
	 */
	private Field[] getInfoParamFields() {
		// Ten parameter rows: three flags, the shift maturity, and six distortion fields shown one
		// after another.
		return new Field[] { AttxSpreadAuditType.IS_REFERENCE_PRICE, AttxSpreadAuditType.IS_CASH_CARRY,
				AttxSpreadAuditType.IS_BUY_AND_HOLD_MODE, AttxSpreadAuditType.SHIFT_MATURITY,
				AttxSpreadAuditType.DISTORTION1, AttxSpreadAuditType.DISTORTION2, AttxSpreadAuditType.DISTORTION3,
				AttxSpreadAuditType.DISTORTION4, AttxSpreadAuditType.DISTORTION5, AttxSpreadAuditType.DISTORTION6 };
	}

	/**
	 * @return les fields des données de retour du portefeuille
	 */
	private Field[] getPtfReturnsFields() {
		// Mixes fields from two metamodel types in one group, which is why both types are
		// registered in getRepository.
		return new Field[] { AttxSpreadAuditType.PTF_BEGIN_PRICE, AttxSpreadAuditType.PTF_END_PRICE,
				AttxSpreadAuditType.PTF_COUPON, AttxSpreadAuditType.ABMV, AttxPerfEffectsType.PORTF_WEIGHTING,
				AttxPerfEffectsType.PORTF_PERF, AttxPerfEffectsType.PORTF_CONTRIB, AttxSpreadAuditType.PTF_BH_PERF,
				AttxPerfEffectsType.PORTF_ADJUSTED_WEIGHT, AttxPerfEffectsType.PORTF_ASSET_WEIGHT,
				AttxPerfEffectsType.PORTF_LOCAL_ADJUST_PERF };
	}

	/**
	 * @return les fields des données de retour du benchmark
	 */
	private Field[] getBmkReturnsFields() {
		// The benchmark group begins with the benchmark identifier and otherwise mirrors the
		// portfolio group, except that it has no buy-and-hold performance row.
		return new Field[] { AttxSpreadAuditType.BMK_ID, AttxSpreadAuditType.BMK_BEGIN_PRICE,
				AttxSpreadAuditType.BMK_END_PRICE, AttxSpreadAuditType.BMK_COUPON, AttxPerfEffectsType.BENCH_WEIGHTING,
				AttxPerfEffectsType.BENCH_PERF, AttxPerfEffectsType.BENCH_CONTRIB,
				AttxPerfEffectsType.BENCH_ADJUSTED_WEIGHT, AttxPerfEffectsType.BENCH_ASSET_WEIGHT,
				AttxPerfEffectsType.BENCH_LOCAL_ADJUST_PERF };
	}

	/**
	 * @return les fields des données de retour de la référence
	 */
	private Field[] getRefReturnsFields() {
		// The proxy flag and proxy name come first, so the reader sees whether the reference
		// prices and performance that follow relate to a proxy.
		return new Field[] { AttxSpreadAuditType.IS_PROXY, AttxSpreadAuditType.PROXY_NAME,
				AttxSpreadAuditType.REF_BEGIN_PRICE, AttxSpreadAuditType.REF_BEGIN_ACCRUED,
				AttxSpreadAuditType.REF_END_PRICE, AttxSpreadAuditType.REF_END_ACCRUED, AttxSpreadAuditType.REF_COUPON,
				AttxSpreadAuditType.REF_PERF };
	}

	/**
	 * @return les fields des effets
	 */
	private Field[] getEffectsReturnsFields() {
		return new Field[] { AttxPerfEffectsType.TRADING_EFFECT, AttxPerfEffectsType.PORTF_VALO_EFFECT,
				AttxPerfEffectsType.PORTF_UNDECOMPOSED_EFFECT, AttxPerfEffectsType.BENCH_VALO_EFFECT,
				AttxPerfEffectsType.BENCH_UNDECOMPOSED_EFFECT };
	}

	/**
	 * @return les fields des cotations croisées
	 */
	private Field[] getCrossCurrencyFields() {
		return new Field[] { AttxSpreadAuditType.BEGIN_CROSS_CURRENCY, AttxSpreadAuditType.END_CROSS_CURRENCY };
	}

	/**
	 * @return les fields des taux sans risque forward
	 */
	private Field[] getForwardRateFields() {
		return new Field[] { AttxSpreadAuditType.INSTR_RISK_FREE_RATE, AttxSpreadAuditType.PORTF_RISK_FREE_RATE };
	}

	/**
	 * @return les fields des données spécifiques
	 */
	private Field[] getSpecificReturnsFields() {
		return new Field[] { AttxSpreadAuditType.DELTA, AttxSpreadAuditType.CONVERSION_FACTOR,
				AttxSpreadAuditType.ROLL_SPREAD, AttxSpreadAuditType.CDS_PRIME, AttxSpreadAuditType.ADDITIVE_MARGIN };
	}

	/**
	 * @return les fields des retours en devise
	 */
	private Field[] getCurrencyReturnsFields() {
		return new Field[] { AttxSpreadAuditType.BMK_TOTAL_CCY_RETURN, AttxSpreadAuditType.INSTR_CCY_RETURN,
				AttxSpreadAuditType.EXCESS_CURRENCY_RETURN };
	}

	/**
	 * @return les fields des prix initiaux
	 */
	private Field[] getBeginPricesFields() {
		// A one-element array, shown in the untitled first group of the prices table.
		return new Field[] { AttxSpreadAuditResultsType.INITIAL_PRICE };
	}

	/**
	 * @return les fields des prix pour le carry
	 */
	private Field[] getCarryPricesFields() {
		return new Field[] { AttxSpreadAuditResultsType.CARRY_PRICE, AttxSpreadAuditResultsType.ROLLDOWN_PRICE };
	}

	/**
	 * @return les fields des prix pour les courbes
	 */
	private Field[] getCurvesPricesFields() {
		// Two shift prices followed by six numbered curve prices; the decomposition table lists
		// the matching shift and numbered curve effects in the same order.
		return new Field[] { AttxSpreadAuditResultsType.SHORT_TERM_SHIFT_PRICE,
				AttxSpreadAuditResultsType.LONG_TERM_SHIFT_PRICE, AttxSpreadAuditResultsType.CURVE_PRICE1,
				AttxSpreadAuditResultsType.CURVE_PRICE2, AttxSpreadAuditResultsType.CURVE_PRICE3,
				AttxSpreadAuditResultsType.CURVE_PRICE4, AttxSpreadAuditResultsType.CURVE_PRICE5,
				AttxSpreadAuditResultsType.CURVE_PRICE6 };
	}

	/**
	 * @return les fields des prix pour le spread
	 */
	private Field[] getSpreadPricesFields() {
		return new Field[] { AttxSpreadAuditResultsType.SWAP_SPREAD_PRICE, AttxSpreadAuditResultsType.SYST_SPREAD_PRICE,
				AttxSpreadAuditResultsType.SPECIFIC_SPREAD_PRICE };
	}

	/**
	 * @return les fields des résultats de l'effet devise
	 */
	private Field[] getCurrencyEffectsFields() {
		// Total currency effect followed by its expected and unexpected parts.
		return new Field[] { AttxSpreadAuditResultsType.CURRENCY_EFFECT, AttxSpreadAuditResultsType.EXPECTED_CURRENCY_EFFECT, 
			AttxSpreadAuditResultsType.UNEXPECTED_CURRENCY_EFFECT };
	}

	/**
	 * @return les fields des résultats de l'effet cross currency
	 */
	private Field[] getCrossEffectsFields() {
		return new Field[] { AttxSpreadAuditResultsType.CROSS_CURRENCY_EFFECT };
	}

	/**
	 * @return les fields des résultats du carry
	 */
	private Field[] getCarryEffectsFields() {
		// The total carry effect row comes first, followed by the five individual carry and
		// rolldown components.
		return new Field[] { AttxSpreadAuditResultsType.TOTAL_CARRY_EFFECT, AttxSpreadAuditResultsType.GOV_CARRY_EFFECT,
				AttxSpreadAuditResultsType.ROLLDOWN_EFFECT, AttxSpreadAuditResultsType.SPREAD_CARRY_EFFECT,
				AttxSpreadAuditResultsType.ROLLDOWN_SPREAD_EFFECT, AttxSpreadAuditResultsType.INFLATION_CARRY_EFFECT };
	}

	/**
	 * @return les fields des résultats des courbes
	 */
	private Field[] getCurvesEffectsFields() {
		// The total comes first, then the short and long term shifts and the six numbered curve
		// effects, in the same order as the curve prices.
		return new Field[] { AttxSpreadAuditResultsType.TOTAL_CURVE_EFFECT, AttxSpreadAuditResultsType.SHORT_TERM_SHIFT_EFFECT,
				AttxSpreadAuditResultsType.LONG_TERM_SHIFT_EFFECT, AttxSpreadAuditResultsType.CURVE_EFFECT1, AttxSpreadAuditResultsType.CURVE_EFFECT2,
				AttxSpreadAuditResultsType.CURVE_EFFECT3, AttxSpreadAuditResultsType.CURVE_EFFECT4,
				AttxSpreadAuditResultsType.CURVE_EFFECT5, AttxSpreadAuditResultsType.CURVE_EFFECT6 };
	}
	
	/**
	 * @return les fields des résultats du spread
	 */
	private Field[] getSpreadEffectsFields() {
		// The total spread effect, then its swap, systemic and specific parts, in the same order
		// as the spread prices.
		return new Field[] { AttxSpreadAuditResultsType.TOTAL_SPREAD_EFFECT, AttxSpreadAuditResultsType.SWAP_SPREAD_EFFECT,
				AttxSpreadAuditResultsType.SYST_SPREAD_EFFECT, AttxSpreadAuditResultsType.SPECIFIC_SPREAD_EFFECT };
	}
	
	/**
	 * @return les fields des indicateurs de décallage de courbe
	 */
	private Field[] getShiftIndicatorsFields() {
		// The one indicator group with just two rows: portfolio shift and benchmark shift.
		return new Field[] { AttxPerfEffectsType.PORTF_SHIFT, AttxPerfEffectsType.BENCH_SHIFT };
	}
	
	/**
	 * @return les fields des indicateurs de spread
	 */
	private Field[] getSpreadIndicatorsFields() {
		return new Field[] { AttxPerfEffectsType.PORTF_BEGIN_SPREAD, AttxPerfEffectsType.PORTF_END_SPREAD,
				AttxPerfEffectsType.BENCH_BEGIN_SPREAD, AttxPerfEffectsType.BENCH_END_SPREAD };
	}
	
	/**
	 * @return les fields des indicateurs de maturité
	 */
	private Field[] getMaturityIndicatorsFields() {
		return new Field[] { AttxPerfEffectsType.PORTF_BEGIN_MATURITY, AttxPerfEffectsType.PORTF_END_MATURITY,
				AttxPerfEffectsType.BENCH_BEGIN_MATURITY, AttxPerfEffectsType.BENCH_END_MATURITY };
	}
	
	/**
	 * @return les fields des indicateurs de rendement
	 */
	private Field[] getYieldIndicatorsFields() {
		return new Field[] { AttxPerfEffectsType.PORTF_BEGIN_YTM, AttxPerfEffectsType.PORTF_END_YTM,
				AttxPerfEffectsType.BENCH_BEGIN_YTM, AttxPerfEffectsType.BENCH_END_YTM };
	}
	
	/**
	 * @return les fields des indicateurs de duration modifiée
	 */
	private Field[] getModifDurationIndicatorsFields() {
		return new Field[] { AttxPerfEffectsType.PORTF_BEGIN_MODIF_DUR, AttxPerfEffectsType.PORTF_END_MODIF_DUR,
				AttxPerfEffectsType.BENCH_BEGIN_MODIF_DUR, AttxPerfEffectsType.BENCH_END_MODIF_DUR };
	}
	
	/**
	 * @return les fields des indicateurs de duration
	 */
	private Field[] getDurationIndicatorsFields() {
		return new Field[] { AttxPerfEffectsType.PORTF_BEGIN_DURATION, AttxPerfEffectsType.PORTF_END_DURATION,
				AttxPerfEffectsType.BENCH_BEGIN_DURATION, AttxPerfEffectsType.BENCH_END_DURATION };
	}
	
	/**
	 * @return les fields des indicateurs de convexité
	 */
	private Field[] getConvexityIndicatorsFields() {
		return new Field[] { AttxPerfEffectsType.PORTF_BEGIN_CONVEXITY, AttxPerfEffectsType.PORTF_END_CONVEXITY,
				AttxPerfEffectsType.BENCH_BEGIN_CONVEXITY, AttxPerfEffectsType.BENCH_END_CONVEXITY };
	}
	
	/**
	 * @return les fields des indicateurs de BPV
	 */
	private Field[] getBPVIndicatorsFields() {
		return new Field[] { AttxPerfEffectsType.PORTF_BEGIN_BPV, AttxPerfEffectsType.PORTF_END_BPV,
				AttxPerfEffectsType.BENCH_BEGIN_BPV, AttxPerfEffectsType.BENCH_END_BPV };
	}

	/**
	 * Cette classe permet la mise en forme de l'audit de la performance
	 * des spreads.
	 */
	private static class SpreadStyleProvider implements StyleProvider {

		// Couleur des sous-titres
		private static final Color LEVEL_0 = Color.GRAY.brighter();
		// Couleur des lignes de performance
		private static final Color LEVEL_1 = Color.CYAN.brighter();

		/**
		 * Returns the highlight color for exactly four performance fields and null for every other
		 * field.
		 */
		@Override
		public Color getColor(final Field field) {
			// Each comparison calls equals on the constant, so a null field matches nothing and
			// returns null without an exception. For example, PORTF_CONTRIB returns null, while
			// BENCH_PERF returns LEVEL_1.
			if (AttxPerfEffectsType.PORTF_PERF.equals(field) ||
				AttxSpreadAuditType.PTF_BH_PERF.equals(field) ||
				AttxPerfEffectsType.BENCH_PERF.equals(field) ||
				AttxSpreadAuditType.REF_PERF.equals(field)) {
				// One color is shared by the portfolio, buy-and-hold, benchmark and reference
				// performance rows.
				return LEVEL_1;
			}
			// A null result marks a row that has no specific color.
			return null;
		}

		/**
		 * The same subtitle color is returned for every group, whatever the field.
		 */
		@Override
		public Color getSubTitleColor() {
			return LEVEL_0;
		}

	}

}
