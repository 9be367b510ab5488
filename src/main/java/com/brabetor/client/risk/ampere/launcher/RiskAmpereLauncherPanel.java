/*
 * Swing panel for launching the risk ampere batch. It collects the entity to run on (a single
 * portfolio, a portfolio group or all portfolios), a configuration, a calculation date and a
 * calculation method, then either starts the batch or opens the audit frame. loadData fills one
 * shared MoSet that the selection panel, date panel and editor factory all read. Selection
 * listeners then replace the calc option values in that set and decide which date fields are
 * visible. commit and the audit action both run checkDataReady before acting, and both read
 * selectedCalculMethod, which the radio buttons write.
 */
package com.brabetor.client.risk.ampere.launcher;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.bfw.exception.BsmApplicationException;
import com.brabetor.client.dialogs.AbstractCalculationOptionInfoDialog;
import com.brabetor.client.dialogs.ExceptionDialog;
import com.brabetor.client.framemanager.FrameManager;
import com.brabetor.client.framemanager.types.RiskAmpereAuditFrameType;
import com.brabetor.client.risk.RiskBatchWrapper;
import com.brabetor.client.risk.RiskDateSelectionPanel;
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
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.StringToFieldValueConverterVisitor;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.ValueOperand;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUIGridRadioButtonPanelBuilder;
import com.brabetor.gui.GUIUtils;
import com.brabetor.gui.mo.JMoEditorFactory;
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
import com.brabetor.resources.IconsResource;
import com.brabetor.treatments.repository.risk.RiskAmpereCalculMethod;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.util.Date;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Panel for input of portf/configId and dates for risk ampere
 */
public class RiskAmpereLauncherPanel extends AbstractJMoPanel {
	
	private final MoAccess moAccess;
	private final MoDescriptionHandler descriptionHandler;
	private final MoSelectionHandler selectionHandler;
	/**
	 * Shared object set built once by loadData; afterwards only its CalcOptionValue rows are
	 * replaced, by loadCalcOptionValueMos.
	 */
	private MoSet moSet;
	private JMoEditorFactory editorFactory;
	private RiskDateSelectionPanel dateSelectionPanel;
	/**
	 * Null until getAuditButton is called; updateAuditButton does nothing while it is null.
	 */
	private JButton auditButton;
	/**
	 * Holds "ALL", "EXANTE" or "EXPOST", as written by the last radio selection callback; null
	 * until a radio button reports a selection.
	 */
	private String selectedCalculMethod;
	/**
	 * Formats functional error messages in commit; it is bound to moSet, so it can only be built
	 * after loadData.
	 */
	private final MessageParamStringifier paramStringifier;
	private SelectionPanel selectionPanel;

	/**
	 * Construction order matters: loadData must fill moSet before the stringifier and the
	 * sub-panels use it, and createLayout must create dateSelectionPanel and selectionPanel before
	 * addListeners registers callbacks that dereference them.
	 */
	public RiskAmpereLauncherPanel(MoAccess moAcces) {
		this.moAccess = moAcces;
		this.moAccess.useFiltering(PortfolioType.INSTANCE);
		this.descriptionHandler = moAccess.getDescriptionHandler();
		this.selectionHandler = new MoSelectionHandler();
		this.moAccess.useReadOnlyFiltering(PortfolioType.INSTANCE);

		this.loadData();
		paramStringifier = ClientSideMessageParamStringifier.get(moSet, descriptionHandler,
				BrabetorObjectTypeProvider.get(), moAccess.getLocale());
		this.createLayout();
		this.addListeners();
	}

	/**
	 * Always false: the panel keeps no pending edits, since commit launches a batch rather than
	 * saving data.
	 */
	public boolean isModified() {
		return false;
	}

	/**
	 * Returns true only when validation passed and the launch call returned normally. A
	 * BsmApplicationException shows its functional message as a warning, and any other exception
	 * goes to ExceptionDialog; both paths return false. The finally block restores the cursor on
	 * every path.
	 */
	public boolean commit() {
		try {
			GUIUtils.busyOn(this);
			Date calculDate = dateSelectionPanel.getCalculDate();
			Integer portfConfigId = getPortfConfigId();

			boolean okToBeLaunch = checkDataReady(calculDate, portfConfigId);
			if (okToBeLaunch) {
				// The portfolio-lot flag tells the batch whether the entity id is a group id or a
				// portfolio id; ALL_PORTFOLIOS_ID is passed with the flag false.
				RiskBatchWrapper.getInstance().launchRiskAmpere(getEntityId(), selectionPanel.isPortfolioLotSelected(),
						portfConfigId, calculDate, dateSelectionPanel.getBeginDate(), selectedCalculMethod,
						moAccess.getUserId());
			}
			return okToBeLaunch;

		} catch (BsmApplicationException msgExc) {
			Message msg = msgExc.getFunctionalMessage();
			JOptionPane.showMessageDialog(this, msg.format(paramStringifier),
					ATRResource.getString("answer.message.title"), JOptionPane.WARNING_MESSAGE);
			return false;
		} catch (Exception e) {
			ExceptionDialog.showException(e);
			return false;
		} finally {
			GUIUtils.busyOff(this);
		}
	}

	/**
	 * Mode precedence is all portfolios, then group, then single portfolio. In commit this runs
	 * only after checkDataReady has confirmed that a group or a portfolio is selected in those two
	 * modes, so the selected object is present there.
	 */
	private int getEntityId() {
		if (selectionPanel.isAllPortfoliosSelected()) {
			return PortfolioType.ALL_PORTFOLIOS_ID;
		} else if (selectionPanel.isPortfolioLotSelected()) {
			return selectionHandler.getLastSelectedMo(PortfolioLotType.INSTANCE).get(PortfolioLotType.ID);
		}
		return selectionHandler.getLastSelectedMo(PortfolioType.INSTANCE).get(PortfolioType.ID);
	}

	@Override
	protected void loadData() {
		// only load risk reconciliation configurations
		Constraint flagConstraint = Constraints.equal(ATTRLinkAttrPtfBenchType.IS_RISK_RECONCILIATION, Boolean.TRUE);
		// Combines cached typology (configurations and frequencies, with their language rows) with
		// four queries: group names, group compositions, the three id columns of the
		// reconciliation link rows, and portfolios matching the attrib-without-GIPS constraint.
		// The link rows later map portfolio plus configuration to a calc setting id in
		// hasPeriodAdHoc and getCalcOptionValueMos.
		moSet = MoSetBuilder.init(moAccess.getLocale())
				.addAll(moAccess.getFromCache(TPortfConfigType.INSTANCE, TPortfConfigLgType.INSTANCE,
						TFrequencyType.INSTANCE, TFrequencyLgType.INSTANCE))
				.addAll(moAccess.runQueries(
						moAccess.startQuery(PortfolioLotType.INSTANCE).select(PortfolioLotType.NAME), moAccess
								.startQuery(PortfolioLotCompoType.INSTANCE).selectAll(),
						moAccess.startQuery(ATTRLinkAttrPtfBenchType.INSTANCE, flagConstraint)
								.select(ATTRLinkAttrPtfBenchType.ATPTF_ID)
								.select(ATTRLinkAttrPtfBenchType.PORTF_CONFIG_ID)
								.select(ATTRLinkAttrPtfBenchType.CALC_SETTING_ID),
						moAccess.startQuery(PortfolioType.INSTANCE, Constraints.or(
								PortfolioConstraints.getAttribWithoutGipsConstraint(),
								// also include the "All Portfolios" entry
								Constraints.equal(new ValueOperand(PortfolioType.ALL_PORTFOLIOS_ID, PortfolioType.ID))))
								.select(PortfolioType.NAME).select(PortfolioType.CODE)))
				.getMoSet();
	}

	protected void createLayout() {
		this.setName("riskAmpereLauncherPanel");
		// Must exist before createCalculMethodPanel, which builds its radio buttons through this
		// factory.
		editorFactory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, false);

		// create wrapping panel
		this.setLayout(new BorderLayout());

		/**
		 * Create panel with parameter controls on it.
		 */
		selectionPanel = SelectionPanelBuilder.init(selectionHandler, moSet, moAccess).withDialog(new RiskAmpereInfoDialogFunctor()).createPanel();
		dateSelectionPanel = new RiskDateSelectionPanel(moAccess, selectionHandler, moSet, Integer.valueOf(25));
		// Period/step and begin date start hidden; the selection listeners show them only once a
		// configuration and entity make them meaningful.
		dateSelectionPanel.setVisiblePeriodAndCalculationStep(false);
		dateSelectionPanel.setVisibleBeginDate(false);

		// Three stacked rows: entity and configuration selection, dates, then the calculation
		// method radio group.
		this.add(GUIGridPanelBuilder.init().add(selectionPanel).newRow().add(dateSelectionPanel, 2).newRow()
				.add(createCalculMethodPanel(), 2).getFilledPanel(), BorderLayout.CENTER);

	}

	private JPanel createCalculMethodPanel() {
		// Buttons are indexed in insertion order, so indices 0, 1 and 2 correspond to ALL, EXANTE
		// and EXPOST when they are named below.
		GUIGridRadioButtonPanelBuilder builder = GUIGridRadioButtonPanelBuilder.init(editorFactory);
		JPanel calculMethodPanel = builder
				.addRadioButton(ATRResource.getString("risk.ampere.calcul.method.launch.all"),
						new CalculMethodRadioSelection("ALL"))
				.newRow()
				.addRadioButton(ATRResource.getString("risk.ampere.calcul.method.launch.exante"),
						new CalculMethodRadioSelection("EXANTE"))
				.newRow()
				.addRadioButton(ATRResource.getString("risk.ampere.calcul.method.launch.expost"),
						new CalculMethodRadioSelection("EXPOST"))
				.getPanel();
		builder.getRadioButton(0).setName("allMethodRadioBtn");
		builder.getRadioButton(1).setName("exAnteMethodRadioBtn");
		builder.getRadioButton(2).setName("exPostMethodRadioBtn");
		calculMethodPanel.setBorder(BorderFactory.createLineBorder(Color.GRAY));
		
		return calculMethodPanel;
	}

	/**
	 * Three listeners, on portfolio, group and configuration; the configuration one drives most of
	 * the date panel state.
	 */
	private void addListeners() {
		selectionHandler.addListener(PortfolioType.INSTANCE, new MoSingleSelectionListener() {
			@Override
			public void moSelected(ManagedObject portfMo) {
				// Any portfolio change hides both optional date fields; they come back only
				// through the configuration listener, which may refill period and step for the new
				// portfolio.
				RiskAmpereLauncherPanel.this.dateSelectionPanel.setVisiblePeriodAndCalculationStep(false);
				RiskAmpereLauncherPanel.this.dateSelectionPanel.setVisibleBeginDate(false);
				updateAuditButton();
				if (portfMo == null) {
					// no period and begin date panel if portfolio is not
					// selected
					RiskAmpereLauncherPanel.this.dateSelectionPanel.clear();
				}
			}
		});

		selectionHandler.addListener(PortfolioLotType.INSTANCE, new MoSingleSelectionListener() {
			@Override
			public void moSelected(ManagedObject portfLotMo) {
				if (portfLotMo == null) {
					// Clearing the group empties the dates and hides period/step; a new group only
					// recomputes whether the begin date applies.
					RiskAmpereLauncherPanel.this.dateSelectionPanel.clear();
					RiskAmpereLauncherPanel.this.dateSelectionPanel.setVisiblePeriodAndCalculationStep(false);
				} else {
					hidePeriodAndStepAndShowBeginDateIfAdHoc();
				}
			}
		});

		selectionHandler.addListener(TPortfConfigType.INSTANCE, new MoSingleSelectionListener() {
			@Override
			public void moSelected(ManagedObject configMo) {
				if (configMo != null) {
					// Calc option values are reloaded first, so the ad hoc check and the default
					// lookup below read rows for the current selection rather than the previous
					// one.
					loadCalcOptionValueMos(configMo);
					if (RiskAmpereLauncherPanel.this.selectionPanel.isPortfolioSelected()) {
						updateDateSelectionPanel(configMo);
					} else {
						hidePeriodAndStepAndShowBeginDateIfAdHoc();
					}
				} else {
					// The date panel is cleared only when it already exists.
					if (RiskAmpereLauncherPanel.this.dateSelectionPanel != null) {
						RiskAmpereLauncherPanel.this.dateSelectionPanel.clear();
					}
				}
			}
		});
	}

	/**
	 * Enables the button only in portfolio mode with a portfolio actually selected, and switches
	 * the tooltip between the audit text and a prompt to select a portfolio.
	 */
	private void updateAuditButton() {
		if (this.auditButton == null) {
			return;
		}
		ManagedObject portfMo = this.selectionHandler.getLastSelectedMo(PortfolioType.INSTANCE);
		boolean portfolioRadioButtonIsSelected = this.selectionPanel.isPortfolioSelected();
		if (portfMo != null && portfolioRadioButtonIsSelected) {
			this.auditButton.setEnabled(true);
			this.auditButton.setToolTipText(ATRResource.getString("riskAmpere.audit"));
		} else {
			this.auditButton.setEnabled(false);
			this.auditButton.setToolTipText(ATRResource.getString("select.Portfolio"));
		}
	}

	/**
	 * Narrows CalcOptionValue rows to the current selection. In portfolio mode it joins them to
	 * link rows on calc setting id for one portfolio and one configuration. In group mode it does
	 * the same for every portfolio in the group. Otherwise, as with all portfolios, it loads all
	 * rows unfiltered. If the portfolio or group is not selected, it returns early and leaves
	 * moSet untouched.
	 */
	private void loadCalcOptionValueMos(ManagedObject configMo) {
		List<ManagedObject> calcOptionValueMos;
		if (selectionPanel.isPortfolioSelected()) {
			ManagedObject portfMo = selectionHandler.getLastSelectedMo(PortfolioType.INSTANCE);
			if (portfMo == null) {
				return;
			}
			// load calc option value only for selected portfolio
			calcOptionValueMos = moAccess
					.startQuery(CalcOptionValueType.INSTANCE,
							Constraints.and(
									Constraints.equal(CalcOptionValueType.CALC_SETTING_ID,
											ATTRLinkAttrPtfBenchType.CALC_SETTING_ID),
									Constraints.equal(ATTRLinkAttrPtfBenchType.ATPTF_ID,
											portfMo.get(PortfolioType.ID)),
									Constraints.equal(ATTRLinkAttrPtfBenchType.PORTF_CONFIG_ID,
											configMo.get(TPortfConfigType.ID))))
					.selectAll().execute();
		} else if (selectionPanel.isPortfolioLotSelected()) {
			ManagedObject portfLotMo = selectionHandler.getLastSelectedMo(PortfolioLotType.INSTANCE);
			if (portfLotMo == null) {
				return;
			}
			// load portfolios in this portfolio group
			PortfolioLotCompositionOperationContext context = PortfolioLotCompositionOperationContext
					.resolveNoDate(portfLotMo.get(PortfolioLotType.ID));
			moAccess.runOperation(context);
			List<Integer> portfolioIds = context.getPortfolioIds();
			calcOptionValueMos = moAccess
					.startQuery(CalcOptionValueType.INSTANCE,
							Constraints.and(
									Constraints.equal(CalcOptionValueType.CALC_SETTING_ID,
											ATTRLinkAttrPtfBenchType.CALC_SETTING_ID),
									Constraints.in(ATTRLinkAttrPtfBenchType.ATPTF_ID, portfolioIds),
									Constraints.equal(ATTRLinkAttrPtfBenchType.PORTF_CONFIG_ID,
											configMo.get(TPortfConfigType.ID))))
					.selectAll().execute();
		} else {
			calcOptionValueMos = moAccess.startQuery(CalcOptionValueType.INSTANCE).selectAll().execute();
		}

		// Replaces only the CalcOptionValue type in the shared set; every other type loaded by
		// loadData stays as it was.
		moSet.reset(new ObjectType[] { CalcOptionValueType.INSTANCE }, calcOptionValueMos);
	}

	/**
	 * Period and step are always hidden here. The begin date shows only if the selected group, or
	 * the selected configuration, has at least one ad hoc period value.
	 */
	private void hidePeriodAndStepAndShowBeginDateIfAdHoc() {
		dateSelectionPanel.setVisiblePeriodAndCalculationStep(false);
		boolean hasAdHocPeriod;
		if (selectionPanel.isPortfolioLotSelected()) {
			hasAdHocPeriod = hasAdHocPeriodInPortfLot();
		} else {
			hasAdHocPeriod = hasAdHocPeriodInPortfMos();
		}
		dateSelectionPanel.setVisibleBeginDate(hasAdHocPeriod);
	}

	/**
	 * @return true if ATTRLinkAttrPtfBenchType and CalcOptionValueType MOSet
	 *         have period ad hoc with at least one portfolio in selected
	 *         portfolio group and selected configuration
	 */
	private boolean hasAdHocPeriodInPortfLot() {
		ManagedObject portfLotMo = selectionHandler.getLastSelectedMo(PortfolioLotType.INSTANCE);
		ManagedObject configMo = selectionHandler.getLastSelectedMo(TPortfConfigType.INSTANCE);
		if (portfLotMo != null && configMo != null) {
			// The composition is resolved again instead of reused from loadCalcOptionValueMos. An
			// empty group yields false without scanning moSet.
			PortfolioLotCompositionOperationContext context = PortfolioLotCompositionOperationContext
					.resolveNoDate(portfLotMo.get(PortfolioLotType.ID));
			moAccess.runOperation(context);
			List<Integer> portfIdsInSelectedPtfLot = context.getPortfolioIds();
			return !(portfIdsInSelectedPtfLot.isEmpty()) && hasPeriodAdHoc(
					(ManagedObject moList) -> (portfIdsInSelectedPtfLot.contains(moList.get(ATTRLinkAttrPtfBenchType.ATPTF_ID))
							&& moList.get(ATTRLinkAttrPtfBenchType.PORTF_CONFIG_ID).equals(configMo.get(TPortfConfigType.ID))));
		}
		// if no portfolio group or no configuration is selected -> no ad hoc period
		return false;
	}

	/**
	 * @return true if ATTRLinkAttrPtfBenchType and CalcOptionValueType MOSet
	 *         have period ad hoc with selected configuration
	 */
	private boolean hasAdHocPeriodInPortfMos() {
		// Outside group mode, link rows are filtered by configuration only, not by portfolio; a
		// null configuration yields false.
		ManagedObject configMo = selectionHandler.getLastSelectedMo(TPortfConfigType.INSTANCE);
		return configMo != null && hasPeriodAdHoc(new MoFieldFilter(ATTRLinkAttrPtfBenchType.PORTF_CONFIG_ID,
				configMo.get(TPortfConfigType.ID)));
	}

	/**
	 * @param filter
	 *            filter using as criteria to search in
	 *            ATTRLinkAttrPtfBenchType moList
	 * @return true if ATTRLinkAttrPtfBenchType and CalcOptionValueType MOSet
	 *         have period ad hoc with that conditions
	 */
	private boolean hasPeriodAdHoc(MoFilter filter) {
		// Three steps. Link rows that pass the filter give their calc setting ids, CalcOptionValue
		// rows in moSet with one of those ids and the period option code are collected, and each
		// value string is converted and compared. For example, filtered link rows with setting ids
		// [3, 5] select the period values of settings 3 and 5; if either converts to 117, the
		// result is true. The answer depends on which rows loadCalcOptionValueMos left in moSet.
		List<ManagedObject> configMos = moSet.getAll(ATTRLinkAttrPtfBenchType.INSTANCE, filter);
		List<Integer> calcSettingIds = MoUtils.getValues(configMos, ATTRLinkAttrPtfBenchType.CALC_SETTING_ID);
		List<ManagedObject> calcOptionValueMos = moSet.getAll(CalcOptionValueType.INSTANCE, new MoFilter() {
			@Override
			public boolean accept(ManagedObject calcOptionValueMo) {
				return calcSettingIds.contains(calcOptionValueMo.get(CalcOptionValueType.CALC_SETTING_ID))
						&& calcOptionValueMo.get(CalcOptionValueType.CALC_OPTION_CODE)
								.equals(CalcOptionType.RISK_AMPERE_PERIOD_ID.getColumnName());
			}
		});
		for (ManagedObject calcOptionValueMo : calcOptionValueMos) {
			String value = calcOptionValueMo.get(CalcOptionValueType.VALUE);
			StringToFieldValueConverterVisitor visitor = new StringToFieldValueConverterVisitor(value);
			// The visitor converts the stored string according to the period option field's type;
			// the cast that follows relies on that type being Integer.
			CalcOptionType.RISK_AMPERE_PERIOD_ID.safeVisitField(visitor);
			Integer periodId = (Integer) visitor.getConvertedValue();
			// period id of the ad hoc period
			if (IntegerUtils.equals(Integer.valueOf(117), periodId)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Passed to SelectionPanelBuilder so the selection panel can open a risk-ampere-specific info
	 * dialog built on this panel's selectionHandler.
	 */
	private class RiskAmpereInfoDialogFunctor implements InfoDialogFunctor {
		@Override
		public AbstractCalculationOptionInfoDialog process(MoList calcOptionValueMos, ManagedObject selectedPortfMo,
				MoAccess moAccess) {
			return new RiskAmpereCalculationOptionInfoDialog(calcOptionValueMos, selectionHandler, moAccess);
		};
	}

	/**
	 * Returns an empty list when either argument is null or no link row matches. When several link
	 * rows match, only the first one's calc setting id is used to look up option values in moSet.
	 */
	private MoList getCalcOptionValueMos(final ManagedObject configMo, final ManagedObject selectedPortfMo) {
		if (selectedPortfMo == null || configMo == null) {
			return MoList.empty();
		}
		List<ManagedObject> portfConfigMos = moSet.getAll(ATTRLinkAttrPtfBenchType.INSTANCE,
				new AndFilter(new MoFieldFilter(ATTRLinkAttrPtfBenchType.PORTF_CONFIG_ID, configMo.get(TPortfConfigType.ID)),
						new MoFieldFilter(ATTRLinkAttrPtfBenchType.ATPTF_ID, selectedPortfMo.get(PortfolioType.ID))));
		if (portfConfigMos.isEmpty())
			return MoList.empty();
		ManagedObject currentPortfConfigMo = portfConfigMos.get(0);
		Integer settingId = currentPortfConfigMo.get(ATTRLinkAttrPtfBenchType.CALC_SETTING_ID);
		return moSet.find(CalcOptionValueType.INSTANCE, CalcOptionValueType.CALC_SETTING_ID, settingId);
	}

	/**
	 * The portfolio is validated under the portfolio choice and the group under the group choice;
	 * configuration and calculation date are required in every mode. Each failure shows its own
	 * message and returns false.
	 */
	boolean checkDataReady(Date calculDate, Integer portfConfigId) {
		if (this.selectionPanel.isPortfolioSelected()) {
			ManagedObject portfMo = selectionHandler.getLastSelectedMo(PortfolioType.INSTANCE);
			if (portfMo == null) {
				JOptionPane.showMessageDialog(this, ATRResource.getString("message.portfolio_empty"));
				return false;
			}
		} else if (this.selectionPanel.isPortfolioLotSelected()) {
			ManagedObject portfLotMo = selectionHandler.getLastSelectedMo(PortfolioLotType.INSTANCE);
			if (portfLotMo == null) {
				JOptionPane.showMessageDialog(this, ATRResource.getString("message.portfolio_group_empty"));
				return false;
			}
		}

		// Checks run in order, so only the first missing input is reported. In all-portfolios mode
		// the entity checks above are skipped and only configuration and date are required.
		if (portfConfigId == null) {
			JOptionPane.showMessageDialog(this, ATRResource.getString("PurgeIFrame.dialog.config.msg"));
			return false;
		}
		if (calculDate == null) {
			JOptionPane.showMessageDialog(this,
					ATRResource.getString("RiskTreatmentFrame.InputCalculationDate"));
			return false;
		}

		return true;
	}

	Integer getPortfConfigId() {
		return selectionPanel.getPortfConfigId();
	}

	public JButton getAuditButton() {
		// Each call builds a new button and overwrites the field, so updateAuditButton only
		// reaches the most recently returned button; its action starts disabled.
		auditButton = new JButton(this.new RiskAmpereAuditOpenFrameAction());
		auditButton.setToolTipText(ATRResource.getString("select.Portfolio"));
		auditButton.setName("auditButton");
		return auditButton;
	}

	/**
	 * Returns null when no portfolio is selected, whatever the current radio mode is.
	 */
	Integer getPorfolioId() {
		ManagedObject ptfMo = selectionHandler.getLastSelectedMo(PortfolioType.INSTANCE);
		if (ptfMo == null) {
			return null;
		}
		return ptfMo.get(PortfolioType.ID);
	}

	public Date getCalculDate() {
		return dateSelectionPanel.getCalculDate();
	}

	/**
	 * One instance per radio button, each bound to its method code at construction.
	 */
	private class CalculMethodRadioSelection implements GUIGridRadioButtonPanelBuilder.RadioSelection {

		private final String calculMethod;

		private CalculMethodRadioSelection(String calculMethod) {
			this.calculMethod = calculMethod;
		}
		
		@Override
		public void select(boolean isSelected) {
			// The isSelected flag is not read, so whichever button's select call comes last
			// decides the stored code.
			selectedCalculMethod = calculMethod;
		}
	}

	private class RiskAmpereAuditOpenFrameAction extends AbstractAction {
		private RiskAmpereAuditOpenFrameAction() {
			// The same audit text serves as both long and short description, and the short
			// description shows as the tooltip.
			super.putValue(Action.NAME, ATRResource.getString("Audit"));
			super.putValue(Action.SMALL_ICON, IconsResource.getImageIcon("simulation.risk.ampere"));
			super.putValue(Action.LONG_DESCRIPTION, ATRResource.getString("riskAmpere.audit"));
			super.putValue(Action.SHORT_DESCRIPTION, ATRResource.getString("riskAmpere.audit"));
			// deactivate action in any case before any portfolio was selected
			setEnabled(false);
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// Uses the same validation as commit, so a missing configuration or date shows the
			// same messages here.
			Date calculDate = dateSelectionPanel.getCalculDate();
			Integer portfConfigId = getPortfConfigId();

			if (checkDataReady(calculDate, portfConfigId)) {
				showIframe(calculDate, portfConfigId);
			}
		}

		private void showIframe(Date calculDate, Integer portfConfigId) {
			// Reads the portfolio from the last portfolio selection; the stored method code is
			// mapped to RiskAmpereCalculMethod when the frame is opened.
			Integer portfolioId = selectionHandler.getLastSelectedMo(PortfolioType.INSTANCE).get(PortfolioType.ID);
			FrameManager.open(
					RiskAmpereAuditFrameType.frameMo(portfolioId, portfConfigId, calculDate, dateSelectionPanel.getBeginDate(),
							RiskAmpereCalculMethod.getCalculMethod(selectedCalculMethod)));
		}
	}


	private void updateDateSelectionPanel(ManagedObject configMo) {

		// Only reached in portfolio mode, after the configuration listener has reloaded
		// CalcOptionValue rows for this portfolio and configuration, so the options read here
		// match the current selection.
		MoList calcOptionValueMos = getCalcOptionValueMos(configMo,
				selectionHandler.getLastSelectedMo(PortfolioType.INSTANCE));
		Integer periodId = (Integer) CalcOptionType.getOptionValue(CalcOptionType.RISK_AMPERE_PERIOD_ID, calcOptionValueMos);
		Integer calculationStepId = (Integer) CalcOptionType.getOptionValue(
				CalcOptionType.RISK_AMPERE_CALCULATION_STEP_ID, calcOptionValueMos);

		// put configuration periodicity and calculation step by default
		dateSelectionPanel.selectPeriodAndCalculationStep(periodId, calculationStepId, true);
	}
}
