/*
 * Builds a Swing launcher panel where the user picks a portfolio or a portfolio lot, a portfolio
 * configuration and dates, then starts an ex-ante multi-factor risk batch. The constructor loads
 * one local MoSet, and the selection panel and the date panel both build on it and share one
 * selection handler. Listeners on that handler react to portfolio, lot and configuration choices.
 * They reload calculation option values for the current selection and decide whether the period,
 * calculation step and begin date fields are shown. commit validates the inputs, passes them to
 * the risk batch wrapper and reports any failure in a dialog.
 */
package com.brabetor.client.risk.multifactor.launcher;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.bfw.exception.BsmApplicationException;
import com.brabetor.client.dialogs.AbstractCalculationOptionInfoDialog;
import com.brabetor.client.dialogs.ExceptionDialog;
import com.brabetor.client.risk.RiskBatchWrapper;
import com.brabetor.client.risk.RiskDateSelectionPanel;
import com.brabetor.client.risk.multifactor.RiskMultiFactorCalculationOptionInfoDialog;
import com.brabetor.client.risk.utils.InfoDialogFunctor;
import com.brabetor.client.risk.utils.SelectionPanel;
import com.brabetor.client.risk.utils.SelectionPanelBuilder;
import com.brabetor.core.message.ClientSideMessageParamStringifier;
import com.brabetor.core.message.Message;
import com.brabetor.core.message.MessageParamStringifier;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.StringToFieldValueConverterVisitor;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUIUtils;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.interfaces.datamgt.operations.lotcomposition.PortfolioLotCompositionOperationContext;
import com.brabetor.metamodel.BrabetorObjectTypeProvider;
import com.brabetor.metamodel.param.PortfolioLotCompoType;
import com.brabetor.metamodel.param.PortfolioLotType;
import com.brabetor.metamodel.portfolio.ATTRLinkAttrPtfBenchType;
import com.brabetor.metamodel.portfolio.CalcOptionType;
import com.brabetor.metamodel.portfolio.CalcOptionValueType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.TFrequencyLgType;
import com.brabetor.metamodel.typology.TFrequencyType;
import com.brabetor.metamodel.typology.TPortfConfigLgType;
import com.brabetor.metamodel.typology.TPortfConfigType;
import com.brabetor.metamodel.typology.internaltypology.PortfolioConstraints;

import java.awt.BorderLayout;
import java.util.Date;
import java.util.List;

import javax.swing.JOptionPane;

/**
 * Panel for the launcher of multi-factor risk.
 */
public class RiskMultiFactorLauncherPanel extends AbstractJMoPanel {
	
	/**
	 * Source of cached types, queries and operations. Its portfolio filtering is switched on in
	 * the constructor before loadData runs any query.
	 */
	private final MoAccess moAccess;
	
	/**
	 * Shared with the selection and date panels, so the listeners registered in addListeners and
	 * every getLastSelectedMo lookup see the choices made in either panel.
	 */
	private final MoSelectionHandler selectionHandler;
	
	/**
	 * Local data {@link MoSet}
	 */
	private MoSet moSet;
	
	/**
	 * The panel which allows to select the dates
	 */
	private RiskDateSelectionPanel dateSelectionPanel;
	
	/**
	 * Formats functional message parameters for the warning shown in commit. It is built from
	 * moSet, so it can only be created after loadData.
	 */
	private final MessageParamStringifier paramStringifier;
	
	/**
	 * Built in createLayout. Its isPortfolioSelected and isPortfolioLotSelected decide whether the
	 * single-portfolio path or the lot path is taken in the methods below.
	 */
	private SelectionPanel selectionPanel;
	
	/**
	 * Order matters here. Filtering is set before loadData so the portfolio query honours data
	 * rights. loadData fills moSet before the stringifier and the sub-panels use it. Listeners
	 * come last because they touch panels that createLayout builds.
	 */
	public RiskMultiFactorLauncherPanel(MoAccess moAccess) {
		this.moAccess = moAccess;
		this.moAccess.useFiltering(PortfolioType.INSTANCE); // To filter with data rights on objects "Portfolio".
		this.selectionHandler = new MoSelectionHandler();
		this.moAccess.useReadOnlyFiltering(PortfolioType.INSTANCE); // To filter with data rights on objects "Portfolio" in readonly mode
		loadData();
		paramStringifier = ClientSideMessageParamStringifier.get(moSet, moAccess.getDescriptionHandler(), BrabetorObjectTypeProvider.get(), moAccess.getLocale());
		createLayout();
		addListeners();
	}
	
	@Override
	protected void loadData() {
		// Only portfolio-configuration links flagged for ex-ante risk are loaded, so every later
		// lookup of links in moSet sees just those links.
		Constraint flagConstraint = Constraints.equal(ATTRLinkAttrPtfBenchType.IS_EX_ANTE_RISK, Boolean.TRUE);
		// Mixes cached typology objects with query results. No CalcOptionValue objects are loaded
		// here; loadCalcOptionValueMos adds them once a configuration is chosen.
		this.moSet =
			MoSetBuilder.init(moAccess.getLocale())
				.addAll(moAccess.getFromCache(TPortfConfigType.INSTANCE, TPortfConfigLgType.INSTANCE, TFrequencyType.INSTANCE, TFrequencyLgType.INSTANCE))
				.addAll(moAccess.runQueries(
					moAccess.startQuery(PortfolioLotType.INSTANCE).select(PortfolioLotType.NAME),
					moAccess.startQuery(PortfolioLotCompoType.INSTANCE).selectAll(),
					moAccess.startQuery(ATTRLinkAttrPtfBenchType.INSTANCE, flagConstraint)
						.select(ATTRLinkAttrPtfBenchType.ATPTF_ID).select(ATTRLinkAttrPtfBenchType.PORTF_CONFIG_ID).select(ATTRLinkAttrPtfBenchType.CALC_SETTING_ID),
					moAccess.startQuery(PortfolioLotCompoType.INSTANCE).selectAll(),
					moAccess.startQuery(PortfolioType.INSTANCE, PortfolioConstraints.getAttribWithoutGipsConstraint()).select(PortfolioType.NAME).select(PortfolioType.CODE)
				))
				.getMoSet();

	}
	
	/**
	 * Must run after loadData, because both sub-panels are built on moSet.
	 */
	protected void createLayout() {
		setLayout(new BorderLayout());
		
		// The functor passed to withDialog supplies the multi-factor option dialog that the
		// selection panel opens.
		this.selectionPanel = SelectionPanelBuilder.init(this.selectionHandler, this.moSet, this.moAccess)
				.withoutAllPortfolios()
				.withDialog(new RiskMultiFactorInfoDialogFunctor())
				.createPanel();
		
		// The selection handler is shared, so date panel choices and portfolio choices are tracked
		// in one place.
		this.dateSelectionPanel = new RiskDateSelectionPanel(this.moAccess, this.selectionHandler, this.moSet,
				Integer.valueOf(414));
		// Period and step start hidden, and the portfolio and lot listeners hide them again on
		// each change.
		this.dateSelectionPanel.setVisiblePeriodAndCalculationStep(false);
		this.dateSelectionPanel.setVisibleBeginDate(false); // Because no portfolio selected in portfolio panel by default.
		add(GUIGridPanelBuilder.init()
				.add(this.selectionPanel)
				.newRow()
				.add(this.dateSelectionPanel, 2)
				.getFilledPanel()
			, BorderLayout.CENTER);
	}
	
	public boolean isModified() {
		return false; // The launcher is never modified
	}
	
	/**
	 * Sets portfolio and configuration through the selection panel. A null date leaves the
	 * matching date field as it was.
	 */
	void initializeSelection(ManagedObject portfolioMo, ManagedObject configMo, Date beginDate, Date calculDate) {
		selectionPanel.setPortfolioAndConfig(portfolioMo, configMo);
		if (calculDate != null) {
			this.dateSelectionPanel.setCalculDate(calculDate);
		}
		if (beginDate != null) {
			this.dateSelectionPanel.setBeginDate(beginDate);
		}
	}
	
	/**
	 * Method to retrieve WITHOUT MoAccess all the CalcOptionValue related to a CalcSetting of a portfolio and a configuration.
	 * @param configMo the selected configuration.
	 * @param selectedPortfMo the selected portfolio.
	 * @return all the CalcOptionValue related to a CalcSetting of a portfolio and a configuration, or empty if there is no CalcSetting for this couple.
	 */
	private MoList getCalcOptionValueMos(ManagedObject configMo, ManagedObject selectedPortfMo) {
		if (selectedPortfMo == null || configMo == null) {
			return MoList.empty();
		}
		// Reads moSet only, with no query. The AND of configuration id and portfolio id matches
		// among the ex-ante-flagged links loaded in loadData.
		MoList portfConfigMos = this.moSet.getAll(ATTRLinkAttrPtfBenchType.INSTANCE,
				new AndFilter(
						new MoFieldFilter(ATTRLinkAttrPtfBenchType.PORTF_CONFIG_ID, configMo.get(TPortfConfigType.ID)),	
						new MoFieldFilter(ATTRLinkAttrPtfBenchType.ATPTF_ID, selectedPortfMo.get(PortfolioType.ID))
				));
		if (portfConfigMos.isEmpty()) {
			return MoList.empty();
		}
		// Only the first matching link is used. Its calculation setting id selects option values
		// from whatever loadCalcOptionValueMos last put into moSet.
		ManagedObject currentPortfConfigMo = portfConfigMos.getFirstOrNull();
		Integer settingId = currentPortfConfigMo.get(ATTRLinkAttrPtfBenchType.CALC_SETTING_ID);
		return this.moSet.find(CalcOptionValueType.INSTANCE, CalcOptionValueType.CALC_SETTING_ID, settingId);
	}
	
	private void addListeners() {
		
		this.selectionHandler.addListener(PortfolioType.INSTANCE, new MoSingleSelectionListener() {
			@Override
			public void moSelected(ManagedObject portfMo) {
				// A portfolio change hides period, step and begin date until a configuration is
				// chosen. A null selection also clears the date fields.
				dateSelectionPanel.setVisiblePeriodAndCalculationStep(false);
				dateSelectionPanel.setVisibleBeginDate(false);
				if (portfMo == null) {
					dateSelectionPanel.clear();
				}
			}
		});
		
		this.selectionHandler.addListener(PortfolioLotType.INSTANCE, new MoSingleSelectionListener() {
			@Override
			public void moSelected(ManagedObject portfLotMo) {
				// Clearing the lot empties the dates. Choosing a lot recomputes whether any
				// portfolio in it uses the ad hoc period with the current configuration.
				if (portfLotMo == null) {
					dateSelectionPanel.clear();
					dateSelectionPanel.setVisiblePeriodAndCalculationStep(false);
				} else {
					hidePeriodAndStepAndShowBeginDateIfAdHoc();
				}
			}
		});
		
		this.selectionHandler.addListener(TPortfConfigType.INSTANCE, new MoSingleSelectionListener() {
			@Override
			public void moSelected(ManagedObject configMo) {
				if (configMo != null) {
					// Option values are reloaded first, because updateDateSelectionPanel and the
					// ad hoc checks read them from moSet.
					loadCalcOptionValueMos(configMo);
					// With a single portfolio, its stored period and step are pushed into the date
					// panel. For a lot or no selection, only begin date visibility is decided.
					if (selectionPanel.isPortfolioSelected()) {
						updateDateSelectionPanel(configMo);
					}
					else {
						hidePeriodAndStepAndShowBeginDateIfAdHoc();
					}
					
				}
				else {
					if (dateSelectionPanel != null) {
						dateSelectionPanel.clear();
					}
				}
			}
		});
	}
	
	
	
	/**
	 * Period and step are hidden every time. The begin date is shown only when a matching link has
	 * an ad hoc period: the lot's links when a lot is selected, otherwise any link with the
	 * selected configuration.
	 */
	private void hidePeriodAndStepAndShowBeginDateIfAdHoc() {
		this.dateSelectionPanel.setVisiblePeriodAndCalculationStep(false);
		boolean hasAdHocPeriod;
		if (selectionPanel.isPortfolioLotSelected()) {
			hasAdHocPeriod = hasAdHocPeriodInPortfLot();
		}
		else {// portfolio or nothing selected
			hasAdHocPeriod = hasAdHocPeriodInPortfMos();
		}
		this.dateSelectionPanel.setVisibleBeginDate(hasAdHocPeriod);
	}
	
	private boolean hasAdHocPeriodInPortfLot() {
		ManagedObject portfLotMo = selectionHandler.getLastSelectedMo(PortfolioLotType.INSTANCE);
		ManagedObject configMo = selectionHandler.getLastSelectedMo(TPortfConfigType.INSTANCE);
		if (portfLotMo == null || configMo == null  ) {
			return false;
		}
		// Resolves the lot's member portfolio ids with a server operation on each call; nothing is
		// kept between calls.
		PortfolioLotCompositionOperationContext context = 
			PortfolioLotCompositionOperationContext.resolveNoDate(portfLotMo.get(PortfolioLotType.ID));
		this.moAccess.runOperation(context);
		List<Integer> portfIdsInSelectedPtfLot = context.getPortfolioIds();
		// Example: a lot holding portfolios 5 and 8 with configuration 3 matches links (5,3) and
		// (8,3) but not (5,4). An empty lot gives false without scanning any link.
		return !portfIdsInSelectedPtfLot.isEmpty() && hasPeriodAdHoc(selectedConfigMo ->
			portfIdsInSelectedPtfLot.contains(selectedConfigMo.get(ATTRLinkAttrPtfBenchType.ATPTF_ID))
			&& selectedConfigMo.get(ATTRLinkAttrPtfBenchType.PORTF_CONFIG_ID).equals(configMo.get(TPortfConfigType.ID))
		);
	}
	
	private boolean hasAdHocPeriodInPortfMos() {
		ManagedObject configMo = selectionHandler.getLastSelectedMo(TPortfConfigType.INSTANCE);
		if (configMo == null) {
			return false;
		}
		// Matches each loaded link for the configuration, whichever portfolio it belongs to.
		return hasPeriodAdHoc(new MoFieldFilter(ATTRLinkAttrPtfBenchType.PORTF_CONFIG_ID, configMo.get(TPortfConfigType.ID)));
	}
	
	private boolean hasPeriodAdHoc(MoFilter filter) {
		// Collects the calculation setting ids of the matching links. The next step keeps only
		// option values of those settings whose option code is the multi-factor period.
		MoList configMos = moSet.getAll(ATTRLinkAttrPtfBenchType.INSTANCE, filter);
		List<Integer> calcSettingIds = MoUtils.getValues(configMos, ATTRLinkAttrPtfBenchType.CALC_SETTING_ID);
		MoList calcOptionValueMos = moSet.getAll(CalcOptionValueType.INSTANCE, calcOptionValueMo -> {
			return calcSettingIds.contains(calcOptionValueMo.get(CalcOptionValueType.CALC_SETTING_ID))
				&& calcOptionValueMo.get(CalcOptionValueType.CALC_OPTION_CODE).equals(CalcOptionType.RISK_MULTI_FACTOR_PERIOD_ID.getColumnName());
		});
		for (ManagedObject calcOptionValueMo: calcOptionValueMos) {
			String value = calcOptionValueMo.get(CalcOptionValueType.VALUE);
			StringToFieldValueConverterVisitor visitor = new StringToFieldValueConverterVisitor(value);
			// The period option's own field type drives the conversion, so getConvertedValue
			// yields the typed period id parsed from the stored string.
			CalcOptionType.RISK_MULTI_FACTOR_PERIOD_ID.safeVisitField(visitor);
			Integer periodId = (Integer) visitor.getConvertedValue();
			// 117 is the ad hoc period
			if (117 == periodId.intValue()) {
				// Stops at the first ad hoc period found; one match is enough to show the begin
				// date.
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Load/reset {@link CalcOptionValueType} of the {@link #moSet}.
	 * The Portfolio and PortfolioLot, if already selected, are taken into account in the query.
	 * @param configMo the selected configuration.
	 */
	private void loadCalcOptionValueMos(ManagedObject configMo) {
		MoList calcOptionValueMos;
		// Each query branch joins option values to links by calculation setting id and restricts
		// them to the selected configuration.
		if (selectionPanel.isPortfolioSelected()) {
			ManagedObject portfMo = selectionHandler.getLastSelectedMo(PortfolioType.INSTANCE);
			if (portfMo==null) {
				// Returning early leaves the option values already in moSet unchanged.
				return;
			}
			calcOptionValueMos =
				moAccess.startQuery(CalcOptionValueType.INSTANCE, Constraints.and(
					Constraints.equal(CalcOptionValueType.CALC_SETTING_ID, ATTRLinkAttrPtfBenchType.CALC_SETTING_ID),
					Constraints.equal(ATTRLinkAttrPtfBenchType.ATPTF_ID, portfMo.get(PortfolioType.ID)),
					Constraints.equal(ATTRLinkAttrPtfBenchType.PORTF_CONFIG_ID, configMo.get(TPortfConfigType.ID))
				)).selectAll().execute();
		}
		else if (selectionPanel.isPortfolioLotSelected()) {
			ManagedObject portfLotMo = selectionHandler.getLastSelectedMo(PortfolioLotType.INSTANCE);
			if (portfLotMo==null) {
				return;
			}
			PortfolioLotCompositionOperationContext context = 
				PortfolioLotCompositionOperationContext.resolveNoDate(portfLotMo.get(PortfolioLotType.ID));
			this.moAccess.runOperation(context);
			List<Integer> portfolioIds = context.getPortfolioIds();
			calcOptionValueMos =
				moAccess.startQuery(CalcOptionValueType.INSTANCE, Constraints.and(
					Constraints.equal(CalcOptionValueType.CALC_SETTING_ID, ATTRLinkAttrPtfBenchType.CALC_SETTING_ID),
					Constraints.in(ATTRLinkAttrPtfBenchType.ATPTF_ID, portfolioIds),
					Constraints.equal(ATTRLinkAttrPtfBenchType.PORTF_CONFIG_ID, configMo.get(TPortfConfigType.ID))
				)).selectAll().execute();
		}
		else {
			// With neither a portfolio nor a lot selected, every option value is loaded. That lets
			// the ad hoc check look at all links for the configuration.
			calcOptionValueMos =
				moAccess.startQuery(CalcOptionValueType.INSTANCE).selectAll().execute();
		}
		// Only the CalcOptionValue type is named, which scopes the reset to that type's objects in
		// moSet.
		moSet.reset(new ObjectType[] {CalcOptionValueType.INSTANCE}, calcOptionValueMos);
	}
	
	/**
	 * Reads the period and calculation step options for the last selected portfolio and the given
	 * configuration. getCalcOptionValueMos gives an empty list when either is missing or no link
	 * exists.
	 */
	private void updateDateSelectionPanel(ManagedObject configMo) {
		MoList calcOptionValueMos = getCalcOptionValueMos(configMo,
				selectionHandler.getLastSelectedMo(PortfolioType.INSTANCE));
		Integer periodId = (Integer) CalcOptionType.getOptionValue(CalcOptionType.RISK_MULTI_FACTOR_PERIOD_ID, calcOptionValueMos);
		Integer calculationStepId = (Integer) CalcOptionType.getOptionValue(CalcOptionType.RISK_MULTI_FACTOR_CALCULATION_STEP_ID, calcOptionValueMos);
		this.dateSelectionPanel.selectPeriodAndCalculationStep(periodId, calculationStepId, true);
	}

	public boolean commit() {
		try {
			// The busy state is switched on before validation and always switched off in finally,
			// even when a dialog is shown or the launch throws.
			GUIUtils.busyOn(this);
			Date calculDate = this.dateSelectionPanel.getCalculDate();
			Integer portfConfigId = selectionPanel.getPortfConfigId();
			boolean okToBeLaunch = checkDataReady(calculDate, portfConfigId);
			if (okToBeLaunch) {
				// The lot flag tells the wrapper whether the id from getEntityId is a lot id or a
				// portfolio id. The begin date may be null, since checkDataReady does not check
				// it.
				RiskBatchWrapper.getInstance().launchRiskExAnteMultiFactor(getEntityId(), selectionPanel.isPortfolioLotSelected(), 
					portfConfigId, calculDate, this.dateSelectionPanel.getBeginDate(), moAccess.getUserId());
			}
			return okToBeLaunch;
		}
		catch (BsmApplicationException msgExc) {
			// Functional errors are shown as a warning with their formatted message; any other
			// exception goes to the generic exception dialog. Both paths return false.
			Message msg = msgExc.getFunctionalMessage();
			JOptionPane.showMessageDialog(this, msg.format(paramStringifier), ATRResource.getString("answer.message.title"), JOptionPane.WARNING_MESSAGE);
			return false;
		}
		catch (Exception e) {
			ExceptionDialog.showException(e);
			return false;
		}
		finally {
			GUIUtils.busyOff(this);
		}
	}
	
	/**
	 * Checks run in this order: selection, configuration, calculation date. Only the first failure
	 * is shown. When neither portfolio mode nor lot mode is active, the selection check is
	 * skipped.
	 */
	boolean checkDataReady(Date calculDate, Integer portfConfigId) {
		if (selectionPanel.isPortfolioSelected()) {
			ManagedObject portfMo = selectionHandler.getLastSelectedMo(PortfolioType.INSTANCE);
			if (portfMo == null) {
				JOptionPane.showMessageDialog(this, ATRResource.getString("message.portfolio_empty"));
				return false;
			}
		} else if (selectionPanel.isPortfolioLotSelected()) {
			ManagedObject portfLotMo = selectionHandler.getLastSelectedMo(PortfolioLotType.INSTANCE);
			if (portfLotMo == null) {
				JOptionPane.showMessageDialog(this, ATRResource.getString("message.portfolio_group_empty"));
				return false;
			}
		}
		if (portfConfigId == null) {
			JOptionPane.showMessageDialog(this, ATRResource.getString("PurgeIFrame.dialog.config.msg"));
			return false;
		}
		if (calculDate == null) {
			JOptionPane.showMessageDialog(this, ATRResource.getString("RiskTreatmentFrame.InputCalculationDate"));
			return false;
		}
		return true;
	}
	
	/**
	 * Takes the id of the last selected lot or portfolio, following the same lot flag that commit
	 * passes alongside it.
	 */
	private int getEntityId() {
		if (selectionPanel.isPortfolioLotSelected()) {
			return selectionHandler.getLastSelectedMo(PortfolioLotType.INSTANCE).get(PortfolioLotType.ID);
		}
		else {
			return selectionHandler.getLastSelectedMo(PortfolioType.INSTANCE).get(PortfolioType.ID);
		}
	}
	
	/**
	 * Lets the selection panel open the multi-factor option dialog for the option values and
	 * portfolio handed to process.
	 */
	public static class RiskMultiFactorInfoDialogFunctor implements InfoDialogFunctor {
		@Override
		public AbstractCalculationOptionInfoDialog process(MoList calcOptionValueMos, ManagedObject selectedPortfMo, MoAccess moAccess) {
			return new RiskMultiFactorCalculationOptionInfoDialog(calcOptionValueMos, selectedPortfMo, moAccess);
		}
	}
	
}
