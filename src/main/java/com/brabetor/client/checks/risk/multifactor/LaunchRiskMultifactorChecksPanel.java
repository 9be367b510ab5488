/*
 * Builds a Swing panel for launching ex-ante multifactor risk checks on one portfolio or a
 * portfolio lot, then submits them as a treatment sequence. The constructor loads portfolios,
 * lots, configurations, frequencies and ex-ante risk link rows into one shared MoSet, then builds
 * the sub-panels, then wires selection listeners. Choosing a portfolio narrows the configuration
 * combo to the configurations linked to it. Choosing a configuration reloads its calculation
 * option values, which drive the displayed period and which date fields are enabled. commit()
 * validates the inputs, turns the ticked checks into treatments, writes the sequence as XML and
 * hands it to the process wrapper under the current user id.
 */
package com.brabetor.client.checks.risk.multifactor;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.access.ProcessWrapperImpl;
import com.brabetor.client.components.EntityRadioSelection;
import com.brabetor.client.components.portfolio.ConfigComboMoFilter;
import com.brabetor.client.components.portfolio.PortfolioComboBoxBuilder;
import com.brabetor.client.components.portfolio.PortfolioGroupComboBoxBuilder;
import com.brabetor.client.components.portfolio.PortfolioGroupPanel;
import com.brabetor.client.components.portfolio.PortfolioPanel;
import com.brabetor.client.dialogs.ExceptionDialog;
import com.brabetor.client.dialogs.MessageDialog;
import com.brabetor.client.framemanager.FrameManager;
import com.brabetor.client.framemanager.types.RiskMFCalculOptionInfoDialogType;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.DoubleFormat;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoFunctor;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.StringUtils;
import com.brabetor.gui.GUIDateComboBox;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUIGridRadioButtonPanelBuilder;
import com.brabetor.gui.GUIUtils;
import com.brabetor.gui.mo.JMoButton;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableCombo;
import com.brabetor.gui.mo.field.DoubleFormatterFactory;
import com.brabetor.gui.mo.model.MoSelectionComboModel;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.model.SelectionChange;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.utils.MoGuiUtils;
import com.brabetor.interfaces.datamgt.operations.lotcomposition.PortfolioLotCompositionOperationContext;
import com.brabetor.metamodel.benchmark.BenchmarkType;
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
import com.brabetor.treatments.ParallelTreatments;
import com.brabetor.treatments.Sequence;
import com.brabetor.treatments.SequenceBuilder;
import com.brabetor.treatments.SequenceXmlWriter;
import com.brabetor.treatments.SequencialTreatments;
import com.brabetor.treatments.repository.checks.exantemultifactor.AnalyticsCheckTreatmentType;
import com.brabetor.treatments.repository.checks.exantemultifactor.ExchangeRatesCheckTreatmentType;
import com.brabetor.treatments.repository.checks.exantemultifactor.PricesCheckTreatmentType;
import com.brabetor.treatments.repository.checks.exantemultifactor.YieldCurvesCheckTreatmentType;
import com.brabetor.treatments.repository.checks.portfolio.PortfolioCheckTreatmentType;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;

public class LaunchRiskMultifactorChecksPanel extends AbstractJMoPanel {

	/**
	 * Shared padding for the root panel's single grid cell.
	 */
	private static final Insets INSETS = new Insets(2, 5, 2, 5);
	private final MoAccess moAccess;
	private final MoDescriptionHandler descriptionHandler;
	private final MoSelectionHandler selectionHandler;
	/**
	 * Local store that the editor factory, combos and lookups all read; loadData fills it and
	 * loadCalcOptionValueMos later swaps its calculation option values.
	 */
	private MoSet moSet;
	private GUIDateComboBox adHocStartDateCombo, adHocEndDateCombo, fromConfigStartDateCombo, fromConfigEndDateCombo;
	private JRadioButton ptfLotRadioButton, ptfRadioButton, adHocConfigRadioButton, fromConfigRadioButton;
	private JFormattedTextField analyticsThresholdTextField;
	private JCheckBox analyticsThresholdCheckBox, analyticsCheckBox, securitiesPricesCheckBox, marketDataCheckBox, exchangeRatesCheckBox;
	private ConfigComboMoFilter configFilter;
	private JMoComboBox configCombo;
	private JMoEditorFactory editorFactory;
	private JMoButton viewInfoBtn;
	private JMoComboBox periodCombo;

	/**
	 * The order matters: createLayout needs the MoSet from loadData to build the editor factory,
	 * and addListener needs the combos, buttons and radio buttons that createLayout creates.
	 */
	public LaunchRiskMultifactorChecksPanel(MoAccess moAccess, MoSelectionHandler selectionHandler) {
		this.moAccess = moAccess;
		this.moAccess.useFiltering(PortfolioType.INSTANCE);
		this.descriptionHandler = moAccess.getDescriptionHandler();
		this.selectionHandler = selectionHandler;
		loadData();
		createLayout();
		addListener();
	}

	/**
	 * Only link rows flagged as ex-ante risk are loaded, so getTPortfConfigIds and
	 * getCalcOptionValueMos only ever see configurations set up for ex-ante risk.
	 */
	protected void loadData() {
		Constraint flagConstraint = Constraints.equal(ATTRLinkAttrPtfBenchType.IS_EX_ANTE_RISK, Boolean.TRUE);
		moSet = MoSetBuilder.init(moAccess.getLocale())
				.addAll(moAccess.getFromCache(TPortfConfigType.INSTANCE, TPortfConfigLgType.INSTANCE, TFrequencyType.INSTANCE, TFrequencyLgType.INSTANCE))
				.addAll(moAccess.runQueries(
						moAccess.startQuery(PortfolioType.INSTANCE, PortfolioConstraints.getAttribWithoutGipsConstraint()).select(PortfolioType.CODE)
								.select(PortfolioType.NAME),
						moAccess.startQuery(PortfolioLotType.INSTANCE).select(PortfolioLotType.NAME),
						moAccess.startQuery(ATTRLinkAttrPtfBenchType.INSTANCE, flagConstraint).select(ATTRLinkAttrPtfBenchType.ATPTF_ID)
								.select(ATTRLinkAttrPtfBenchType.PORTF_CONFIG_ID).select(ATTRLinkAttrPtfBenchType.CALC_SETTING_ID)
								.select(ATTRLinkAttrPtfBenchType.IS_DEFAULT)))
				.getMoSet();
	}

	/**
	 * Stacks four rows, top to bottom: entity choice, configuration, period, checks. The portfolio
	 * panel is built before the configuration combo exists, which is why its callbacks and
	 * updateConfigCombo test configFilter, configCombo and periodCombo for null.
	 */
	protected void createLayout() {
		editorFactory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, false);
		GUIGridPanelBuilder panelBuilder = GUIGridPanelBuilder.init().add(createPtfPanel()).newRow()
				.add(createConfigComboPanel()).newRow().add(createPeriodPanel()).newRow().add(createChecksPanel());
		// Weights 1.0 and BOTH fill let the content grow with the panel, anchored at the top left.
		add(panelBuilder.getFilledPanel(), new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
				INSETS, 0, 0));
	}

	private void addListener() {
		// A null portfolio means it was deselected. The configuration filter is reset, the combo
		// model is refreshed so its list is rebuilt, and the configuration and period selections
		// plus the info button are cleared. A real portfolio narrows the configuration list to its
		// own configurations.
		selectionHandler.addListener(PortfolioType.INSTANCE, new MoSingleSelectionListener() {
			@Override
			public void moSelected(ManagedObject portfMo) {
				if (portfMo == null) {
					configFilter.reset(null);
					((MoSelectionComboModel) configCombo.getModel()).update();
					configCombo.clearSelection();
					periodCombo.clearSelection();
					viewInfoBtn.setEnabled(false);
				} else {
					updateConfigCombo(portfMo);
				}
			}
		});

		// On each configuration change the from-config start date is emptied, so a date typed for
		// one configuration is not carried to another. Option values are loaded before
		// updatePeriodCombo runs, because updatePeriodCombo reads them back from the MoSet.
		// Choosing the all-configurations entry forces the ad hoc period and disables the
		// from-configuration choice, since there is no single configuration period to use.
		selectionHandler.addListener(TPortfConfigType.INSTANCE, new MoSingleSelectionListener() {
			@Override
			public void moSelected(ManagedObject configMo) {
				viewInfoBtn.setEnabled(isOneRealConfigForPtf(configMo));
				periodCombo.setVisible(isOneRealConfigForPtf(configMo));
				fromConfigStartDateCombo.setDate(null);
				if (configMo != null) {
					loadCalcOptionValueMos(configMo);
					updatePeriodCombo(configMo);
					boolean isAllConfigurations = isAllConfigurations(configMo);
					if (isAllConfigurations) {
						adHocConfigRadioButton.setSelected(true);
					}
					fromConfigRadioButton.setEnabled(!isAllConfigurations);
				}
			}
		});
	}

	/**
	 * The all-configurations pseudo entry is recognised by its id of -1.
	 */
	private boolean isAllConfigurations(ManagedObject configMo) {
		return -1 == configMo.get(TPortfConfigType.ID);
	}

	/**
	 * True only for a real configuration (not the -1 entry) while the single-portfolio radio is
	 * on. This gates the info button and the period combo, which only make sense for one portfolio
	 * and one configuration.
	 */
	private boolean isOneRealConfigForPtf(ManagedObject configMo) {
		return configMo != null && -1 != configMo.get(TPortfConfigType.ID) && ptfRadioButton.isSelected();
	}

	private JPanel createPtfPanel() {
		PortfolioPanel portfPanel = PortfolioComboBoxBuilder.init(editorFactory).get(moAccess, selectionHandler);
		JMoFilterableCombo portfolioCombo = portfPanel.getCombo();
		// When this radio toggles, the last chosen portfolio is selected again through
		// forceSelect, so that the listeners rerun for it. On activation the configuration list is
		// also narrowed to that portfolio.
		EntityRadioSelection ptfRadioSelection = new EntityRadioSelection(portfPanel, isSelected -> {
			ManagedObject portfMo = selectionHandler.getLastSelectedMo(PortfolioType.INSTANCE);
			if (portfMo != null) {
				selectionHandler.forceSelect(portfMo);
			}
			if (isSelected) {
				updateConfigCombo(selectionHandler.getLastSelectedMo(PortfolioType.INSTANCE));
			}
		});
		PortfolioGroupPanel portfolioGroupPanel = PortfolioGroupComboBoxBuilder.init(editorFactory).get(moAccess, selectionHandler);
		JMoFilterableCombo portfolioLotCombo = portfolioGroupPanel.getCombo();
		// Switching to lots hides the period combo and clears the frequency selection, because a
		// lot has no single configuration period. When the lot radio is activated, the
		// configuration filter is reset with null. The last chosen lot is then selected again so
		// that dependent components pick it up.
		EntityRadioSelection ptfLotRadioSelection = new EntityRadioSelection(portfolioGroupPanel, isSelected -> {
			if (periodCombo != null) {
				periodCombo.setVisible(false);
				selectionHandler.clearSelection(TFrequencyType.INSTANCE);
			}
			if (isSelected && configFilter != null) {
				configFilter.reset(null);
				((MoSelectionComboModel) configCombo.getModel()).update();
			}
			ManagedObject portfGroupMo = selectionHandler.getLastSelectedMo(PortfolioLotType.INSTANCE);
			if (portfGroupMo != null) {
				selectionHandler.forceSelect(portfGroupMo);
			}
		});

		// Gives both entity combos one common size so the two radio rows line up.
		MoGuiUtils.autoAdjustComboBoxSize(new JComponent[]{portfolioCombo, portfolioLotCombo});

		GUIGridRadioButtonPanelBuilder guiGridRadioButtonPanelBuilder = GUIGridRadioButtonPanelBuilder.init(editorFactory);
		guiGridRadioButtonPanelBuilder.addRadioButton(ATRResource.getString("LotPortfolios"), portfolioGroupPanel, ptfLotRadioSelection).newRow()
				.addRadioButton(descriptionHandler.getName(PortfolioType.INSTANCE), portfPanel, ptfRadioSelection);
		// Index 0 is the lot row and index 1 is the portfolio row, following the order of the
		// addRadioButton calls.
		ptfLotRadioButton = guiGridRadioButtonPanelBuilder.getRadioButton(0);
		ptfRadioButton = guiGridRadioButtonPanelBuilder.getRadioButton(1);
		JPanel ptfPanel = GUIGridPanelBuilder.init().add(guiGridRadioButtonPanelBuilder.getPanel(1)).getPanel();
		ptfPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("portfolio")));
		return ptfPanel;
	}

	private void createViewCalcOptionInfoButton() {
		// Opens the calculation option dialog for the configuration passed in and the last
		// selected portfolio. It does nothing if either is missing, for example in lot mode with
		// no portfolio chosen.
		MoFunctor moFunctor = mo -> {
			ManagedObject configMo = mo;
			if (configMo == null) {
				return;
			}
			ManagedObject selectedPortfMo = selectionHandler.getLastSelectedMo(PortfolioType.INSTANCE);
			if (selectedPortfMo == null) {
				return;
			}
			MoList calcOptionValueMos = getCalcOptionValueMos(configMo, selectedPortfMo);
			FrameManager.showDialog(RiskMFCalculOptionInfoDialogType.frameMo(calcOptionValueMos, selectedPortfMo, moAccess),
					SwingUtilities.getRoot(this));
		};
		// The button follows configuration selection; its predicate enables it only for a non-null
		// configuration in single-portfolio mode. It also starts disabled and the configuration
		// listener switches it on and off.
		viewInfoBtn = new JMoButton("", IconsResource.getImageIcon("help.icon"), new ObjectType[] { TPortfConfigType.INSTANCE }, selectionHandler,
				moFunctor, mo -> (mo != null && ptfRadioButton.isSelected()));
		viewInfoBtn.setPreferredSize(new Dimension(30, 20));
		viewInfoBtn.setEnabled(false);
		viewInfoBtn.setName("viewInfoBtn");
		viewInfoBtn.setToolTipText(descriptionHandler.getName(CalcOptionType.INSTANCE) + " " + ATRResource.getString("Restitution.Informations"));
	}

	/**
	 * The info button is created before the panel that places it, and configFilter before the
	 * combo that uses it.
	 */
	private JPanel createConfigComboPanel() {
		createViewCalcOptionInfoButton();
		configFilter = new ConfigComboMoFilter();
		configCombo = createConfigCombo();
		configCombo.resize();

		JPanel configurationPanel = GUIGridPanelBuilder.init(GridBagConstraints.LINE_START).add(ATRResource.getString("configuration"), configCombo)
				.add(viewInfoBtn).getFilledPanel();
		configurationPanel.setBorder(BorderFactory.createTitledBorder(descriptionHandler.getName(BenchmarkType.INSTANCE)));
		return configurationPanel;
	}

	private JMoComboBox createConfigCombo() {
		// The custom label function shows a localized all-configurations label for the pseudo
		// entry and the normal stringified name for every other configuration; a null item shows
		// as an empty string.
		return editorFactory.getSelectionComboBox(TPortfConfigType.EXT_NAME, configFilter, false,
				new SelectionChange.Default(TPortfConfigType.INSTANCE, selectionHandler), (mo, moSet) -> {
					if (mo == null) {
						return "";
					}
					MoStringifier stringifier = descriptionHandler.getStringifier(TPortfConfigType.INSTANCE);
					if (!TPortfConfigType.ALL_CONFIG_MO.getId().equals(mo.get(TPortfConfigType.ID))) {
						return stringifier.toString(mo, moSet);
					}
					return ATRResource.getString("ResultImpactDialog.allConfigs");
				});
	}

	private JPanel createPeriodPanel() {
		GUIGridRadioButtonPanelBuilder builder = GUIGridRadioButtonPanelBuilder.init(editorFactory);
		// From-configuration row: the period combo plus its own start and end dates. When it is
		// selected, the ad hoc dates are disabled. The end date is enabled, and the start date
		// only when the configuration's period is the ad hoc one (see isAdHocPeriod). The period
		// combo is shown only once a portfolio is chosen. With no portfolio and no lot chosen, the
		// configuration combo is emptied through updateConfigCombo(null).
		builder.addRadioButton(ATRResource.getString("fromConfiguration"), createPeriodCombo(), false, createFromConfigurationComponents(), true,
				2, isSelected -> {
					ManagedObject portfolioMo = selectionHandler.getLastSelectedMo(PortfolioType.INSTANCE);
					ManagedObject portfolioLotMo = selectionHandler.getLastSelectedMo(PortfolioLotType.INSTANCE);
					if (portfolioMo == null && portfolioLotMo == null) {
						updateConfigCombo(null);
					}
					adHocStartDateCombo.setEnabled(!isSelected);
					adHocEndDateCombo.setEnabled(!isSelected);
					fromConfigStartDateCombo.setEnabled(isAdHocPeriod());
					fromConfigEndDateCombo.setEnabled(isSelected);

					ManagedObject portfMo = selectionHandler.getLastSelectedMo(PortfolioType.INSTANCE);
					periodCombo.setVisible(isSelected && portfMo != null);
				}).newRow().addRadioButton(ATRResource.getString("checkBox.Options.adHoc"), createAdHocPeriodComponents(), isSelected -> {
					periodCombo.setVisible(!isSelected);
					adHocStartDateCombo.setEnabled(isSelected);
					adHocEndDateCombo.setEnabled(isSelected);
					fromConfigStartDateCombo.setEnabled(!isSelected);
					fromConfigEndDateCombo.setEnabled(!isSelected);
				}, true);

		// Index 0 is the from-configuration row and index 1 is the ad hoc row, in the order they
		// were added.
		fromConfigRadioButton = builder.getRadioButton(0);
		fromConfigRadioButton.setName("fromConfigRadioButton");
		adHocConfigRadioButton = builder.getRadioButton(1);
		adHocConfigRadioButton.setName("adHocConfigRadioButton");
		JPanel periodPanel = builder.getPanel(0);
		periodPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("period")));
		return periodPanel;
	}

	private JComponent createAdHocPeriodComponents() {
		Locale locale = moSet.getCurrentLocale();
		// Both ad hoc date fields start disabled and are enabled only by the ad hoc radio
		// callback.
		adHocStartDateCombo = new GUIDateComboBox(locale);
		adHocStartDateCombo.setEnabled(false);
		adHocStartDateCombo.setName("adHocStartDate");
		Locale endLocale = moSet.getCurrentLocale();
		adHocEndDateCombo = new GUIDateComboBox(endLocale);
		adHocEndDateCombo.setEnabled(false);
		adHocEndDateCombo.setName("adHocEndDate");
		return GUIGridPanelBuilder.init().add(ATRResource.getString("beginDate"), adHocStartDateCombo).newRow()
				.add(ATRResource.getString("endDate"), adHocEndDateCombo).getFilledPanel();
	}

	private JPanel createFromConfigurationComponents() {
		Locale locale = moSet.getCurrentLocale();
		// Both date fields start disabled. The end date opens when from-configuration is selected;
		// the start date opens only for a configuration whose period is the ad hoc one.
		fromConfigStartDateCombo = new GUIDateComboBox(locale);
		fromConfigStartDateCombo.setName("startDate");
		fromConfigStartDateCombo.setEnabled(false);
		Locale endLocale = moSet.getCurrentLocale();
		fromConfigEndDateCombo = new GUIDateComboBox(endLocale);
		fromConfigEndDateCombo.setName("endDate");
		fromConfigEndDateCombo.setEnabled(false);

		return GUIGridPanelBuilder.init().add(ATRResource.getString("beginDate"), fromConfigStartDateCombo).newRow()
				.add(ATRResource.getString("endDate"), fromConfigEndDateCombo).getFilledPanel();
	}

	private JPanel createPeriodCombo() {
		// The combo is disabled and hidden at first, and its selection change is not propagated.
		// It only displays the period stored in the chosen configuration's options, set by
		// updatePeriodCombo.
		periodCombo = editorFactory.getSelectionComboBox(TFrequencyType.EXT_NAME, new TFrequencyType.RiskExAntePeriodFilter(false), false,
				SelectionChange.NULL);
		periodCombo.setPreferredSize(periodCombo.adjustSize());
		periodCombo.setName("periodCombo");
		periodCombo.setEnabled(false);
		periodCombo.setVisible(false);

		return GUIGridPanelBuilder.init().add(periodCombo).getFilledPanel();
	}

	/**
	 * Does nothing while the layout is still being built. Otherwise it hides the period combo
	 * until a configuration is chosen again, and restricts the configuration filter to the ids
	 * linked to the portfolio. A null portfolio gives an empty id set.
	 */
	private void updateConfigCombo(ManagedObject portfMo) {
		if (configCombo == null) {
			return;
		}
		periodCombo.setVisible(false);
		configFilter.reset(getTPortfConfigIds(portfMo));
		((MoSelectionComboModel) configCombo.getModel()).update();
	}

	/**
	 * Collects the configuration ids of the portfolio's ex-ante risk link rows; the set removes
	 * repeats. Example: link rows for portfolio 10 with configurations 3, 5 and 3 give {3, 5}.
	 */
	private Set<Integer> getTPortfConfigIds(ManagedObject selectedPortfMo) {
		if (selectedPortfMo == null) {
			return Collections.emptySet();
		}
		MoList configMos = moSet.find(ATTRLinkAttrPtfBenchType.INSTANCE, ATTRLinkAttrPtfBenchType.ATPTF_ID, selectedPortfMo.get(PortfolioType.ID));
		List<Integer> ids = MoUtils.getValues(configMos, ATTRLinkAttrPtfBenchType.PORTF_CONFIG_ID);
		return new HashSet<>(ids);
	}

	/**
	 * Reads the configuration's risk multifactor period option. It returns false when no real
	 * configuration is chosen, no option values are found, or the option is unset.
	 */
	private boolean isAdHocPeriod() {
		ManagedObject configMo = selectionHandler.getLastSelectedMo(TPortfConfigType.INSTANCE);
		if (configMo == null || isAllConfigurations(configMo)) {
			return false;
		}
		MoList calcOptionValueMos = getCalcOptionValueMos(configMo, selectionHandler.getLastSelectedMo(PortfolioType.INSTANCE));
		if (calcOptionValueMos.isEmpty()) {
			return false;
		}
		Integer periodId = (Integer) CalcOptionType.getOptionValue(CalcOptionType.RISK_MULTI_FACTOR_PERIOD_ID, calcOptionValueMos);
		// 117 is the ad hoc period id
		return periodId != null && periodId == 117;
	}

	/**
	 * Does nothing without a portfolio or a real configuration, or when no option values match.
	 * Otherwise it selects the configuration's stored period in the combo. It shows the combo only
	 * in single-portfolio, from-configuration mode, and enables the start date only for the period
	 * id 117 under from-configuration.
	 */
	private void updatePeriodCombo(ManagedObject configMo) {
		ManagedObject portfMo = selectionHandler.getLastSelectedMo(PortfolioType.INSTANCE);
		if (portfMo == null || configMo == null || isAllConfigurations(configMo)) {
			return;
		}

		MoList calcOptionValueMos = getCalcOptionValueMos(configMo, portfMo);
		if (calcOptionValueMos.isEmpty()) {
			return;
		}
		Integer periodId = (Integer) CalcOptionType.getOptionValue(CalcOptionType.RISK_MULTI_FACTOR_PERIOD_ID, calcOptionValueMos);
		if (periodId != null) {
			ManagedObject periodMo = moSet.findMo(KeyBuilder.createSingle(TFrequencyType.INSTANCE, periodId));
			// Example: period 117 with from-configuration selected enables the start date; the
			// same period under ad hoc leaves it disabled here.
			boolean isAdHoc = (periodId == 117 && fromConfigRadioButton.isSelected());

			periodCombo.getModel().setSelectedItem(periodMo);
			periodCombo.setVisible(isOneRealConfigForPtf(configMo) && fromConfigRadioButton.isSelected());
			fromConfigStartDateCombo.setEnabled(isAdHoc);
		}
	}

	/**
	 * Queries the calculation option values for the current entity and configuration and replaces
	 * all CalcOptionValue objects in the MoSet with the result. If the needed portfolio or lot is
	 * missing it returns early, and values from the previous load stay in place.
	 */
	private void loadCalcOptionValueMos(ManagedObject configMo) {
		MoList calcOptionValueMos;
		if (ptfRadioButton.isSelected()) {
			ManagedObject portfMo = selectionHandler.getLastSelectedMo(PortfolioType.INSTANCE);
			if (portfMo == null) {
				return;
			}
			// The constraint joins option values to the link table on the calculation setting id,
			// then filters the join by portfolio and configuration.
			calcOptionValueMos = moAccess
					.startQuery(CalcOptionValueType.INSTANCE,
							Constraints.and(
									Constraints.equal(CalcOptionValueType.CALC_SETTING_ID, ATTRLinkAttrPtfBenchType.CALC_SETTING_ID),
									Constraints.equal(ATTRLinkAttrPtfBenchType.ATPTF_ID, portfMo.get(PortfolioType.ID)),
									Constraints.equal(ATTRLinkAttrPtfBenchType.PORTF_CONFIG_ID, configMo.get(TPortfConfigType.ID))))
					.selectAll().execute();
		} else if (ptfLotRadioButton.isSelected()) {
			ManagedObject portfLotMo = selectionHandler.getLastSelectedMo(PortfolioLotType.INSTANCE);
			if (portfLotMo == null) {
				return;
			}
			// The lot's member portfolios are resolved by running the lot composition operation,
			// and their ids are then used in an IN constraint.
			PortfolioLotCompositionOperationContext context = PortfolioLotCompositionOperationContext.resolveNoDate(portfLotMo.get(PortfolioLotType.ID));
			moAccess.runOperation(context);
			List<Integer> portfolioIds = context.getPortfolioIds();
			calcOptionValueMos = moAccess.startQuery(CalcOptionValueType.INSTANCE, Constraints.and(
					Constraints.equal(CalcOptionValueType.CALC_SETTING_ID, ATTRLinkAttrPtfBenchType.CALC_SETTING_ID),
					Constraints.in(ATTRLinkAttrPtfBenchType.ATPTF_ID, portfolioIds),
					Constraints.equal(ATTRLinkAttrPtfBenchType.PORTF_CONFIG_ID, configMo.get(TPortfConfigType.ID)))).selectAll().execute();
		} else {
			// With neither entity radio selected, every calculation option value is loaded.
			calcOptionValueMos = moAccess.startQuery(CalcOptionValueType.INSTANCE).selectAll().execute();
		}

		moSet.reset(new ObjectType[] { CalcOptionValueType.INSTANCE }, calcOptionValueMos);
	}

	/**
	 * Works only from the MoSet, so it sees what loadCalcOptionValueMos last stored. It finds the
	 * link row for the configuration and portfolio and takes the calculation setting id of the
	 * first match. It then returns the option values carrying that setting id, or an empty list
	 * when an input is null or no link row matches.
	 */
	private MoList getCalcOptionValueMos(ManagedObject configMo, ManagedObject selectedPortfMo) {
		if (selectedPortfMo == null || configMo == null) {
			return MoList.empty();
		}
		MoList portfConfigMos = moSet.getAll(ATTRLinkAttrPtfBenchType.INSTANCE,
				new AndFilter(new MoFieldFilter(ATTRLinkAttrPtfBenchType.PORTF_CONFIG_ID, configMo.get(TPortfConfigType.ID)),
						new MoFieldFilter(ATTRLinkAttrPtfBenchType.ATPTF_ID, selectedPortfMo.get(PortfolioType.ID))));

		if (portfConfigMos.isEmpty()) {
			return MoList.empty();
		}
		ManagedObject currentPortfConfigMo = portfConfigMos.get(0);
		Integer settingId = currentPortfConfigMo.get(ATTRLinkAttrPtfBenchType.CALC_SETTING_ID);

		return moSet.getAll(CalcOptionValueType.INSTANCE, new MoFieldFilter(CalcOptionValueType.CALC_SETTING_ID, settingId));

	}

	private JPanel createChecksPanel() {
		GUIGridPanelBuilder panelBuilder = GUIGridPanelBuilder.init();
		analyticsCheckBox = new JCheckBox(ATRResource.getString("audit.FIA.analytics"));
		analyticsThresholdCheckBox = new JCheckBox(ATRResource.getString("checkThreshold.label"));
		analyticsThresholdTextField = new JFormattedTextField(DoubleFormatterFactory.createFormatterFactory(DoubleFormat.BP));

		// The threshold field is enabled only when the threshold box is both ticked and enabled.
		// Example: unticking analytics disables the threshold box, so the field is disabled even
		// if the box stays ticked.
		ActionListener thresholdEnabler = e -> {
			boolean isSelected = analyticsThresholdCheckBox.isSelected() && analyticsThresholdCheckBox.isEnabled();
			analyticsThresholdTextField.setEnabled(isSelected);
		};

		analyticsCheckBox.addActionListener(e -> {
			boolean isSelected = analyticsCheckBox.isSelected();
			analyticsThresholdCheckBox.setEnabled(isSelected);
			// The enabler is rerun after the threshold box's enabled state changes, so the field
			// follows it at once.
			thresholdEnabler.actionPerformed(e);
		});

		analyticsThresholdCheckBox.addActionListener(thresholdEnabler);
		analyticsThresholdCheckBox.setEnabled(false);
		analyticsThresholdTextField.setEnabled(false);
		analyticsThresholdTextField.setName("thresholdTextField");

		securitiesPricesCheckBox = new JCheckBox(ATRResource.getString("check.securities"));
		marketDataCheckBox = new JCheckBox(ATRResource.getString("check.yieldCurves"));
		exchangeRatesCheckBox = new JCheckBox(ATRResource.getString("check.exchangeRate"));
		panelBuilder.add(analyticsCheckBox).add(analyticsThresholdCheckBox).add(analyticsThresholdTextField)
				.add(new JLabel(ATRResource.getString("bps.with.paranthesis")), new Insets(5, 5, 5, 5)).newRow().add(securitiesPricesCheckBox)
				.newRow().add(marketDataCheckBox).newRow().add(exchangeRatesCheckBox);

		JPanel checksPanel = panelBuilder.getFilledPanel();
		checksPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("controls")));
		return checksPanel;
	}

	/**
	 * The panel never reports pending edits.
	 */
	public boolean isModified() {
		return false;
	}

	/**
	 * Returns true only when validation passes and the sequence is built and launched. A thrown
	 * exception is shown in a dialog and gives false. The finally block always clears the busy
	 * state, even when launching fails.
	 */
	public boolean commit() {
		if (checkDataReady()) {
			try {
				GUIUtils.busyOn(this);
				String sequenceXML = createAndLaunchSequence();
				ProcessWrapperImpl.getInstance().launchTreatments(sequenceXML, moAccess.getUserId());
				return true;
			} catch (Exception e) {
				ExceptionDialog.showException(e);
			} finally {
				GUIUtils.busyOff(this);
			}
		}
		return false;
	}

	/**
	 * Checks stop at the first failure, in this order: dates for the active period mode, a chosen
	 * lot or portfolio for the active radio, a chosen configuration, a threshold value when both
	 * analytics boxes are ticked, and at least one ticked check. Each failure shows its own
	 * message.
	 */
	private boolean checkDataReady() {
		boolean checkDates;
		if (fromConfigRadioButton.isSelected()) {
			checkDates = checkDates(fromConfigStartDateCombo.getDate(), fromConfigEndDateCombo.getDate());
		} else {
			checkDates = checkDates(adHocStartDateCombo.getDate(), adHocEndDateCombo.getDate());
		}
		if (!checkDates) {
			return false;
		}
		if (ptfLotRadioButton.isSelected() && selectionHandler.getLastSelectedMo(PortfolioLotType.INSTANCE) == null) {
			MessageDialog.showMessageDialog(this, ATRResource.getString("Message.UnselectedPtfLot"));
			return false;
		}
		if (ptfRadioButton.isSelected() && selectionHandler.getLastSelectedMo(PortfolioType.INSTANCE) == null) {
			MessageDialog.showMessageDialog(this, ATRResource.getString("Message.UnselectedPtf"));
			return false;
		}
		if (selectionHandler.getLastSelectedMo(TPortfConfigType.INSTANCE) == null) {
			MessageDialog.showMessageDialog(this, ATRResource.getString("Message.UnselectedConfig"));
			return false;
		}
		if (analyticsCheckBox.isSelected() && analyticsThresholdCheckBox.isSelected()
				&& (analyticsThresholdTextField.getText() == null || StringUtils.isEmptyString(analyticsThresholdTextField.getText()))) {
			MessageDialog.showMessageDialog(this, ATRResource.getString("Message.UnknownThresholdField"));
			return false;
		}
		if (!analyticsCheckBox.isSelected() && !securitiesPricesCheckBox.isSelected() && !marketDataCheckBox.isSelected()
				&& !exchangeRatesCheckBox.isSelected()) {
			MessageDialog.showMessageDialog(this, ATRResource.getString("message.empty.function"));
			return false;
		}
		return true;
	}

	/**
	 * The start date is required only when a price, yield curve or exchange rate check is ticked,
	 * and only if the period is ad hoc, or from-configuration with the start field enabled.
	 * Example: analytics alone under ad hoc accepts an empty start date.
	 */
	private boolean isStartDateRequired() {
		return (securitiesPricesCheckBox.isSelected() || marketDataCheckBox.isSelected() || exchangeRatesCheckBox.isSelected())
				&& ((fromConfigStartDateCombo.isEnabled() && fromConfigRadioButton.isSelected()) || adHocConfigRadioButton.isSelected());
	}

	/**
	 * The end date is always required. The start date and the end-before-begin check apply only
	 * when isStartDateRequired holds.
	 */
	private boolean checkDates(Date fromDate, Date toDate) {
		if (fromDate == null && isStartDateRequired()) {
			MessageDialog.showMessageDialog(this, ATRResource.getString("Message.UnknownBeginDate"));
			return false;
		}
		if (toDate == null) {
			MessageDialog.showMessageDialog(this, ATRResource.getString("Message.UnknownEndDate"));
			return false;
		}
		if (DateUtils.isAfter(fromDate, toDate) && isStartDateRequired()) {
			MessageDialog.showMessageDialog(this, ATRResource.getString("EndDateBeforeBeginDate"));
			return false;
		}
		return true;
	}

	/**
	 * Assumes checkDataReady has passed, so the configuration and the active entity are selected.
	 * Treatments are gathered in a fixed order: analytics, prices, yield curves, exchange rates.
	 * Each receives the entity id, configuration id, dates, the lot flag and the ad hoc flag.
	 */
	String createAndLaunchSequence() throws Exception {
		Integer entityId = getEntityId();
		Integer configId = selectionHandler.getLastSelectedMo(TPortfConfigType.INSTANCE).get(TPortfConfigType.ID);
		Date beginDate, endDate;
		if (fromConfigRadioButton.isSelected()) {
			beginDate = fromConfigStartDateCombo.getDate();
			endDate = fromConfigEndDateCombo.getDate();
		} else {
			beginDate = adHocStartDateCombo.getDate();
			endDate = adHocEndDateCombo.getDate();
		}

		List<ManagedObject> treatmentMos = new ArrayList<>();
		if (analyticsCheckBox.isSelected()) {
			String thresholdAsText = analyticsThresholdTextField.getText();
			// The text is parsed with the field's own basis point formatter, so the threshold has
			// the same format the user saw.
			Double threshold = (Double) analyticsThresholdTextField.getFormatter().stringToValue(thresholdAsText);
			ManagedObject analyticsCheckTreatmentMo = AnalyticsCheckTreatmentType.createTreatmentMo(entityId, configId, beginDate, endDate,
					ptfLotRadioButton.isSelected(), adHocConfigRadioButton.isSelected(), threshold);
			treatmentMos.add(analyticsCheckTreatmentMo);
		}

		if (securitiesPricesCheckBox.isSelected()) {
			ManagedObject securitiesPricesTreatmentMo = PricesCheckTreatmentType.createTreatmentMo(entityId, configId, beginDate, endDate,
					ptfLotRadioButton.isSelected(), adHocConfigRadioButton.isSelected());
			treatmentMos.add(securitiesPricesTreatmentMo);
		}

		if (marketDataCheckBox.isSelected()) {
			ManagedObject marketDataTreatmentMo = YieldCurvesCheckTreatmentType.createTreatmentMo(entityId, configId, beginDate, endDate,
					ptfLotRadioButton.isSelected(), adHocConfigRadioButton.isSelected());
			treatmentMos.add(marketDataTreatmentMo);
		}

		if (exchangeRatesCheckBox.isSelected()) {
			ManagedObject exchangeRatesTreatmentMo = ExchangeRatesCheckTreatmentType.createTreatmentMo(entityId, configId, beginDate, endDate,
					ptfLotRadioButton.isSelected(), adHocConfigRadioButton.isSelected());
			treatmentMos.add(exchangeRatesTreatmentMo);
		}

		// With exactly one check, the sequence is built around that treatment alone. With several
		// checks, a portfolio check treatment becomes the root and the checks run in parallel
		// beneath it.
		if (treatmentMos.size() == 1) {
			SequencialTreatments sequencialTreatments = SequenceBuilder.init("launch checks", treatmentMos.get(0));
			sequencialTreatments.addTreatment(treatmentMos.get(0));
			Sequence sequence = sequencialTreatments.get();
			return SequenceXmlWriter.writeXML(sequence);
		} else {
			ManagedObject rootMo = getRoot(entityId, beginDate, endDate, ptfLotRadioButton.isSelected());
			SequencialTreatments sequencialTreatments = SequenceBuilder.init("launch checks", rootMo);
			ParallelTreatments parallelTreatments = sequencialTreatments.inParallel();
			for (ManagedObject treatmentMo : treatmentMos) {
				parallelTreatments.addTreatment(treatmentMo);
			}
			Sequence sequence = parallelTreatments.endParallel().get();
			return SequenceXmlWriter.writeXML(sequence);
		}
	}

	/**
	 * Returns the lot id when the lot radio is on, and the portfolio id in every other case.
	 */
	private Integer getEntityId() {
		Integer entityId;
		if (ptfLotRadioButton.isSelected()) {
			entityId = selectionHandler.getLastSelectedMo(PortfolioLotType.INSTANCE).get(PortfolioLotType.ID);
		} else {
			entityId = selectionHandler.getLastSelectedMo(PortfolioType.INSTANCE).get(PortfolioType.ID);
		}
		return entityId;
	}

	/**
	 * The root carries the entity, the dates and the lot flag, but no configuration id.
	 */
	private ManagedObject getRoot(Integer entityId, Date beginDate, Date endDate, boolean lotPortfolioSelected) {
		return PortfolioCheckTreatmentType.createTreatmentMo(entityId, beginDate, endDate, lotPortfolioSelected);
	}
}
