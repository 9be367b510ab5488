/*
 * Swing panel that lets a user pick a portfolio, attribution frequency, end date, configuration
 * and floor, then loads fixed-income attribution results into five tabs and offers buttons that
 * open breakdown, indicator, audit, reporting and calculation frames for the selected result.
 * Everything reads from one shared moSet, which holds cached frequency and configuration typology,
 * the portfolios, and the per-portfolio link and calc-option objects. The selectionHandler records
 * the last selected object of each type. Choosing a portfolio fires a listener that reloads those
 * link and option objects, refreshes the configuration combo and updates the method label. The
 * View button, Enter in the floor field, or initialiseSelection then calls
 * loadResultAndApplyFloorValue. That call derives the result type from the calc options and
 * rebuilds the tabs.
 */
package com.brabetor.attribtaux.client.restitution.fixedIncome.mainpanels;

import com.brabetor.attrib.client.panels.reporting.reporter.LaunchReportingDialog;
import com.brabetor.attrib.client.panels.reporting.reporter.ReportDisplayFunctor;
import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.attribtaux.client.restitution.AttxEffectsProvider;
import com.brabetor.attribtaux.client.restitution.RestitutionTauxIndicsCrossTabFrame;
import com.brabetor.attribtaux.client.restitution.RestitutionTauxIndicsEvolFrame;
import com.brabetor.attribtaux.client.restitution.RestitutionTauxIndicsFrame;
import com.brabetor.attribtaux.client.restitution.fixedIncome.FirstLevelClassifBuilder;
import com.brabetor.attribtaux.client.restitution.fixedIncome.RestitutionFIAPeriodFrame;
import com.brabetor.attribtaux.client.restitution.fixedIncome.action.AuditMoAction;
import com.brabetor.attribtaux.client.restitution.fixedIncome.classifpanels.RestitutionFIAClassifFrame;
import com.brabetor.attribtaux.client.restitution.fixedIncome.summarypanels.FixedIncomeResultsPanel;
import com.brabetor.attribtaux.client.restitution.fixedIncome.summarypanels.KeyRatesBrinsonAnalysisPanel;
import com.brabetor.client.components.portfolio.PortfolioComboBoxBuilder;
import com.brabetor.client.components.portfolio.PortfolioPanel;
import com.brabetor.client.dialogs.ExceptionDialog;
import com.brabetor.client.dialogs.MessageDialog;
import com.brabetor.client.framemanager.FrameManager;
import com.brabetor.client.framemanager.types.ExecutionCalculFrameType;
import com.brabetor.client.utils.icons.IconRepository;
import com.brabetor.core.message.Message;
import com.brabetor.core.message.MessageParamStringifier;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.DateUtils;
import com.brabetor.gui.GUIDateComboBox;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUINumericField;
import com.brabetor.gui.GUIUtils;
import com.brabetor.gui.mo.JMoButton;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableCombo;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.model.SelectionChange;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.metamodel.portfolio.ATTRLinkAttrPtfBenchType;
import com.brabetor.metamodel.portfolio.CalcOptionType;
import com.brabetor.metamodel.portfolio.CalcOptionValueType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.reporting.template.RepTemplateType;
import com.brabetor.metamodel.reporting.template.TPromptTypeType;
import com.brabetor.metamodel.reporting.template.TTemplateCategoryType;
import com.brabetor.metamodel.results.AttrResult;
import com.brabetor.metamodel.results.AttxKeyRatesEffectsType;
import com.brabetor.metamodel.results.AttxPerfEffectsType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.metamodel.typology.TFrequencyLgType;
import com.brabetor.metamodel.typology.TFrequencyType;
import com.brabetor.metamodel.typology.TPortfConfigLgType;
import com.brabetor.metamodel.typology.TPortfConfigType;
import com.brabetor.metamodel.typology.internaltypology.PortfolioConstraints;
import com.brabetor.metamodel.typology.internaltypology.TFactorBasedOptionType;
import com.brabetor.metamodel.typology.utils.TFrequencyUtils;
import com.brabetor.model.attr.AttxPerfEffects;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

/**
 * Display main calculation result for fia.
 */
public class RestitutionFIAMainPanel extends AbstractJMoPanel {
	
	/**
	 * The two result object types every JMoButton is bound to; resultType is later set to one of
	 * them, depending on the configuration's factor-based option.
	 */
	private static final ObjectType[] RESULT_TYPES = new ObjectType[] { AttxKeyRatesEffectsType.INSTANCE, AttxPerfEffectsType.INSTANCE };
	/**
	 * Preferred and minimum size, in pixels, of the read-only method field, so that the field
	 * keeps a width of 194 whatever text it holds.
	 */
	private static final Dimension DIMENSION = new Dimension(194, 20);
	/**
	 * Index of the synthesis tab, which the View button brings to the front after each reload.
	 */
	private static final int DEFAULT_TAB_INDEX = 0;
	private final MoAccess moAccess;
	private final MoDescriptionHandler descriptionHandler;
	private final MoSelectionHandler selectionHandler;
	private final JMoEditorFactory editorFactory;
	
	/**
	 * The five tab containers are built once and only their contents are replaced on each reload.
	 * Their tab indexes follow the order of addition in createLayout: 0 synthesis, 1 fixed income,
	 * 2 Brinson, 3 price/income, 4 first level. The update methods enable tabs 2 and 3 by
	 * position, so changing that order breaks them.
	 */
	private final JPanel synthesisPanel = new JPanel(new BorderLayout());
	private final JPanel fixedIncomePanel = new JPanel(new BorderLayout()); 
	private final JPanel brinsonPanel = new JPanel(new BorderLayout());
	private final JPanel priceIncomePanel = new JPanel(new BorderLayout());
	private final JPanel detailsPanel = new JPanel(new BorderLayout());
	/**
	 * Border of the tabbed pane; updateBorder rewrites its title to the result's date range and
	 * recolours it.
	 */
	private final TitledBorder synthesisPanelBorder = createTitledBorder(ATRResource.getString("RestitutionTauxFrame.Results"));
	/**
	 * Default title colour, captured so updateBorder can restore it after showing the title in
	 * red.
	 */
	private final Color titleColor = synthesisPanelBorder.getTitleColor();
	private final JTextField fiaMethodDetailLabel = new JTextField();
	/**
	 * Built by loadData. Its link and calc-option objects are later replaced whenever the
	 * portfolio or configuration changes, and the config filter, getResultType and
	 * hasABrinsonMethod all read them from here.
	 */
	private MoSet moSet;
	private JMoFilterableCombo portfolioCombo;
	private JMoComboBox frequencyCombo;
	private GUIDateComboBox endDate;
	private GUINumericField floorTextBox;
	private JButton crossIndicButton;
	private JButton indicsExposButton;
	private JButton indicsEvolsButton;
	/**
	 * Provider and effects are filled lazily by loadHibernateEffects and shared by the three
	 * indicator buttons; hibernateEffects is cleared on every reload.
	 */
	private AttxEffectsProvider rtProvider;
	private AttxPerfEffects hibernateEffects;
	/**
	 * Set by loadResultAndApplyFloorValue, or null when no portfolio or configuration is selected;
	 * the calculation and reporting buttons look up the selected result by this type.
	 */
	private ObjectType resultType;
	private JMoComboBox configCombo;
	private JTabbedPane resultsTabbedPane;
	
	/**
	 * Constructor.
	 * @param moAccess MoAccess
	 */
	public RestitutionFIAMainPanel(MoAccess moAccess) {
		this.moAccess = moAccess;
		// Filtering on portfolios is switched on before loadData runs its portfolio query, so that
		// query is made with it in place.
		this.moAccess.useFiltering(PortfolioType.INSTANCE);
		descriptionHandler = moAccess.getDescriptionHandler();
		selectionHandler = new MoSelectionHandler();
		// loadData must come before the editor factory, because the factory is given moSet.
		loadData();
		editorFactory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, false);
		// createLayout is what creates endDate, so the current date can only be set after it.
		createLayout();
		//by default we have the current date
		endDate.setDate(new Date());
	}

	/**
	 * Initialise with preselection.
	 * @param portfId portf
	 * @param calculDate date
	 * @param periodId freq
	 * @param portfConfigId config
	 */
	public void initialiseSelection(final Integer portfId, final Date calculDate, final Integer periodId, final Integer portfConfigId) {
		// Null ids leave the portfolio and frequency combos as they are; the end date is always
		// overwritten, even with null.
		if (portfId != null) {
			ManagedObject portfMo = moSet.findMo(KeyBuilder.createSingle(PortfolioType.INSTANCE, portfId));
			portfolioCombo.setSelectedItem(portfMo);
		}
		endDate.setDate(calculDate);
		if (periodId != null) {
			ManagedObject frequencyMo = moSet.findMo(KeyBuilder.createSingle(TFrequencyType.INSTANCE, periodId));
			frequencyCombo.setSelectedItem(frequencyMo);
		}
		// A configuration id of -1 selects the first listed configuration, if any. An id not found
		// in moSet leaves the current configuration selected.
		if (-1 == portfConfigId) {
			if (configCombo.getItemCount() > 0) {
				configCombo.setSelectedIndex(0);
			}
		} else {
			ManagedObject configMo = moSet.findMo(KeyBuilder.createSingle(TPortfConfigType.INSTANCE, portfConfigId));
			if (configMo != null) {
				configCombo.getModel().setSelectedItem(configMo);
			}
		}
		// Loads and displays the results straight away, as if View had been pressed.
		loadResultAndApplyFloorValue();
	}
	
	/**
	 * Load data.
	 * @see com.brabetor.gui.mo.panel.AbstractJMoPanel#loadData()
	 */
	@Override
	protected void loadData() {
		// Combines the cached frequency and configuration typology, including language rows, with
		// the portfolios allowed by the attribution constraint. Only name, code and
		// approval-to-date are selected; getApprovalToDate later reads the approval-to-date from
		// the selected portfolio.
		moSet = MoSetBuilder.init(moAccess.getLocale())
			.addAll(moAccess.getFromCache(
					TFrequencyType.INSTANCE,
					TFrequencyLgType.INSTANCE,
					TPortfConfigType.INSTANCE,
					TPortfConfigLgType.INSTANCE)
					)
			.addAll(moAccess.runQueries(
					moAccess.startQuery(PortfolioType.INSTANCE, PortfolioConstraints.getAttribWithoutGipsConstraint())
							.select(PortfolioType.NAME)
							.select(PortfolioType.CODE)
							.select(PortfolioType.APPROVAL_TO_DATE))
				).getMoSet();
	}
	
	
	/**
	 * Create panel layout.
	 */
	protected void createLayout() {
		synthesisPanel.setName("synthesisPanel");
		fixedIncomePanel.setName("fixedIncomePanel");
		brinsonPanel.setName("brinsonPanel");
		priceIncomePanel.setName("priceIncomePanel");
		detailsPanel.setName("detailPanel");
		
		//RESULTS
		resultsTabbedPane = new JTabbedPane();
		// Named components let the panels be located by name; the tabs are added in the fixed
		// order that the index-based setEnabledAt calls rely on.
		resultsTabbedPane.setName("tabbedPane");
		resultsTabbedPane.add(synthesisPanel, ATRResource.getString("RestitutionTauxFrame.Synthesis"));
		resultsTabbedPane.add(fixedIncomePanel, ATRResource.getString("RestitutionTauxFrame.Synthese"));
		resultsTabbedPane.add(brinsonPanel, ATRResource.getString("RestitutionTauxFrame.Brinson"));
		resultsTabbedPane.add(priceIncomePanel, ATRResource.getString("RestitutionTauxFrame.PriceIncome"));
		resultsTabbedPane.add(detailsPanel, ATRResource.getString("RestitutionTauxFrame.FirstLevel"));
		resultsTabbedPane.setBorder(synthesisPanelBorder);
		
		// The search criteria span both columns of row 0. The tabbed pane in column 0 takes all
		// spare width and height, and the button groups in column 1 keep their natural size.
		add(createTopPanel(resultsTabbedPane), new GridBagConstraints(0, 0, 2, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		add(resultsTabbedPane, new GridBagConstraints(0, 1, 1, 2, 1.0, 1.0, GridBagConstraints.SOUTHEAST,
				GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
		add(createButtonsPanel(), new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
	}

	private JPanel createButtonsPanel() {
		// Stacks the breakdown, actions and indicators groups vertically in the right-hand column.
		return GUIGridPanelBuilder.init()
				.add(createLinksPanel())
				.newRow()
				.add(createActionsPanel())
				.newRow()
				.add(createIndicatorsPanel())
				.getPanel();
	}

	private JPanel createLinksPanel() {
		// The trailing glue absorbs spare vertical space so the buttons stay packed at the top.
		JPanel panel = GUIGridPanelBuilder.init()
				.add(createCompositionButton())
				.newRow(5)
				.add(createPeriodsButton())
				.newRow(5)
				.add((JComponent) Box.createGlue())
				.getPanel();
		panel.setBorder(createTitledBorder(ATRResource.getString("RestitutionFrame.Breakdown")));
		return panel;
	}
	
	/**
	 * Groups calculation launch, audit and reporting; the glue keeps them at the top.
	 */
	private JPanel createActionsPanel() {
		JPanel panel = GUIGridPanelBuilder.init()
						.add(createLaunchCalculButton())
						.newRow()
						.add(createAuditButton())
						.newRow()
						.add(createReportingButton())
						.newRow(5)
						.add((JComponent) Box.createGlue())
						.getPanel();
		panel.setBorder(createTitledBorder(ATRResource.getString("RestitutionTauxFrame.pnActions.title")));
		return panel;
	}

	/**
	 * Groups the three indicator buttons, which start disabled and are toggled together by
	 * loadResultAndApplyFloorValue.
	 */
	private JPanel createIndicatorsPanel() {
		JPanel panel = GUIGridPanelBuilder.init()
				.add(createIndicsExposButton())
				.newRow(5)
				.add(createIndicsEvolsButton())
				.newRow(5)
				.add(createCrossIndicatorsButton())
				.newRow(5)
				.add((JComponent) Box.createGlue())
				.getPanel();
		panel.setBorder(createTitledBorder(ATRResource.getString("RestitutionTauxFrame.pnIndicators")));
		return panel;
	}
	
	private JButton createCrossIndicatorsButton() {
		final String name = ATRResource.getString("RestitutionTauxFrame.btIndicsCrossTab") + "..."; 
		// On click, loads the cached effects for the clicked result. If none could be loaded it
		// shows an error and stops; otherwise it opens the cross-tab frame with those effects.
		crossIndicButton = new JMoButton(name, RESULT_TYPES, selectionHandler, resultMo -> {
				loadHibernateEffects(resultMo);
				if (hibernateEffects == null) {
					JOptionPane.showMessageDialog(RestitutionFIAMainPanel.this, ATRResource.getString("ExecutionCalculIFrame.dialog.load.msg"),
							ATRResource.getString("error"), JOptionPane.ERROR_MESSAGE);
					return;
				}

				RestitutionTauxIndicsCrossTabFrame iFrame = new RestitutionTauxIndicsCrossTabFrame(rtProvider, resultMo, moAccess);
				iFrame.loadPerfEffects(hibernateEffects);
				FrameManager.open(iFrame);
			}); 
		
		// Disabled until a reload finds a root result of the performance-effects type.
		crossIndicButton.setEnabled(false);
		crossIndicButton.setIcon(IconRepository.EMPTY_ICON);
		crossIndicButton.setHorizontalAlignment(SwingConstants.LEFT);
		return crossIndicButton;
	}
	
	private JButton createIndicsEvolsButton() {
		final String name = ATRResource.getString("RestitutionTauxFrame.btIndicsEvols") + "..."; 
		// Same flow as the cross-tab button, opening the evolution frame instead.
		indicsEvolsButton = new JMoButton(name, RESULT_TYPES, selectionHandler, resultMo -> {
				loadHibernateEffects(resultMo);
				if (hibernateEffects == null) {
					JOptionPane.showMessageDialog(RestitutionFIAMainPanel.this, ATRResource.getString("ExecutionCalculIFrame.dialog.load.msg"),
							ATRResource.getString("error"), JOptionPane.ERROR_MESSAGE);
					return;
				}
				
				RestitutionTauxIndicsEvolFrame iFrame = new RestitutionTauxIndicsEvolFrame(rtProvider, resultMo, moAccess);
				iFrame.loadPerfEffects(hibernateEffects);
				FrameManager.open(iFrame);
			}); 
		indicsEvolsButton.setEnabled(false);
		indicsEvolsButton.setIcon(IconRepository.EMPTY_ICON);
		indicsEvolsButton.setHorizontalAlignment(SwingConstants.LEFT);
		return indicsEvolsButton;
	}
	
	private JButton createIndicsExposButton() {
		final String name = ATRResource.getString("RestitutionTauxFrame.btIndicsExpos") + "..."; 
		// Same flow as the cross-tab button, opening the exposure frame instead.
		indicsExposButton = new JMoButton(name, RESULT_TYPES, selectionHandler, resultMo -> {
				loadHibernateEffects(resultMo);
				if (hibernateEffects == null) {
					JOptionPane.showMessageDialog(RestitutionFIAMainPanel.this, ATRResource.getString("ExecutionCalculIFrame.dialog.load.msg"),
							ATRResource.getString("error"), JOptionPane.ERROR_MESSAGE);
					return;
				}
				
				RestitutionTauxIndicsFrame iFrame = new RestitutionTauxIndicsFrame(rtProvider, resultMo, moAccess);
				iFrame.loadPerfEffects(hibernateEffects);
				FrameManager.open(iFrame);
			});
		indicsExposButton.setEnabled(false);
		indicsExposButton.setIcon(IconRepository.EMPTY_ICON);
		indicsExposButton.setHorizontalAlignment(SwingConstants.LEFT);
		return indicsExposButton;
	}
	
	/**
	 * Returns early once effects are cached. The cache is cleared only by
	 * loadResultAndApplyFloorValue, so after one load the three indicator buttons reuse the same
	 * effects until the next reload. A missing provider or a failed load leaves hibernateEffects
	 * null, and the caller then shows its load error.
	 */
	private void loadHibernateEffects(ManagedObject resultMo) {
		if (hibernateEffects != null) {
			return;
		}
		rtProvider = AttxEffectsProvider.getInstance(resultMo.getObjectType());
		if (rtProvider == null) {
			return;
		}
		
		try {
			// The AttrResult descriptor attached to the object type gives the field holding each
			// value. The same code therefore reads date, portfolio, frequency, configuration and
			// segment from either result type.
			AttrResult result = resultMo.getObjectType().getAdditionalData(AttrResult.ID);
			Date calculDate = resultMo.get(result.getCalculDateField());
			Integer portfId = resultMo.get(result.getPortfolioField());
			Integer freqId = resultMo.get(result.getFrequencyField());
			Integer portfConfigId = resultMo.get(result.getConfigurationField());
			Integer segmentationId = resultMo.get(result.getUdSegmentField());

			hibernateEffects = rtProvider.getPortfolioPerfEffects(portfId, portfConfigId, calculDate, freqId, segmentationId);
		} catch (Exception e) {
			ExceptionDialog.showException(e);
		}
	}
	
	
	private JButton createCompositionButton() {
		final String name = ATRResource.getString("button.PocheDecomposition") + "...";
		// Opens the classification breakdown frame for the result passed to the button callback.
		JMoButton button = new JMoButton(name, RESULT_TYPES, selectionHandler, resultMo -> {
				RestitutionFIAClassifFrame classifTreeFrame = new RestitutionFIAClassifFrame(moAccess, resultMo);
					FrameManager.open(classifTreeFrame);
			});
		button.setIcon(IconRepository.EMPTY_ICON);
		button.setHorizontalAlignment(SwingConstants.LEFT);
		return button;
	}

	private JButton createAuditButton() {
		final String name = ATRResource.getString("RestitutionTauxFrame.audit") + "...";
		JMoButton jMoButton = new JMoButton(name, RESULT_TYPES, selectionHandler, resultMo -> {
				// The configuration id is read from the combo at click time, not from the result.
				AuditMoAction auditMoAction = new AuditMoAction(resultMo.getObjectType(), selectionHandler, name, resultMo, moAccess, getConfigId());
				auditMoAction.actionPerformed();
			});
		// Enabled only when the user holds the audit right and an object is passed in.
		jMoButton.setUpdateFunctor(mo -> moAccess.isAccessible(TechUnitRightType.AUDIT_FIA) && mo != null);
		jMoButton.setIcon(IconsResource.getImageIcon("audit.fia"));
		jMoButton.setHorizontalAlignment(SwingConstants.LEFT);
		return jMoButton;
	}
	
	/**
	 * Returns null when no configuration is selected.
	 */
	private Integer getConfigId() {
		Integer configId = null;
		ManagedObject configMo = (ManagedObject) configCombo.getSelectedItem();
		if (configMo != null) {
			configId = configMo.get(TPortfConfigType.ID);
		}
		return configId;
	}
	
	private JComponent createReportingButton() {
		// The last lambda enables the button only when an object is present; the click ignores the
		// object and reads the current selections instead.
		JMoButton reportButton = new JMoButton(ATRResource.getString("button.Report") + "...", IconsResource.getImageIcon("generation"),
				RESULT_TYPES, selectionHandler, resultMo -> launchReporting(), mo -> mo != null);
		reportButton.setHorizontalAlignment(SwingConstants.LEFT);
		return reportButton;
	}
	
	/**
	 * Expects a portfolio, frequency, configuration and a result of resultType to be selected,
	 * since their ids are read directly. The busy cursor is cleared in finally even if building
	 * the dialog throws. Templates are limited to the fixed-income attribution category.
	 */
	private void launchReporting() {
		GUIUtils.busyOn(this);
		try {
			ManagedObject portfolioMo = selectionHandler.getLastSelectedMo(PortfolioType.INSTANCE);
			ManagedObject frequencyMo = selectionHandler.getLastSelectedMo(TFrequencyType.INSTANCE);
			ManagedObject resultMo = selectionHandler.getLastSelectedMo(resultType);
			ManagedObject configMo = getSelectedConfigMo();
			
			AttrResult attrResultDesc = resultType.getAdditionalData(AttrResult.ID);
			Constraint templateConstraint = Constraints.equal(RepTemplateType.CATEGORY_ID, TTemplateCategoryType.MO_ATTRIB_FIA.getId());
			LaunchReportingDialog launchReportingDialog = new LaunchReportingDialog(
					portfolioMo.get(PortfolioType.ID),
					frequencyMo.get(TFrequencyType.ID),
					resultMo.get(attrResultDesc.getCalculDateField()),
					resultMo.get(attrResultDesc.getBeginDateField()),
					configMo.get(TPortfConfigType.ID),
					templateConstraint,
					ReportDisplayFunctor.DEFAULT,
					this,
					moAccess,
					getSupportedPrompts());
			launchReportingDialog.setVisible(true);
		} finally {
			GUIUtils.busyOff(this);
		}
	}

	/**
	 * Prompt types the reporting dialog may fill from the current selection.
	 */
	private List<TPromptTypeType.MoTPromptTypeType> getSupportedPrompts() {
		return Arrays.asList(TPromptTypeType.MO_PRODUCTION_DATE, TPromptTypeType.MO_BEGIN_DATE, TPromptTypeType.MO_LANGUAGE,
				TPromptTypeType.MO_PERIOD, TPromptTypeType.MO_PERIOD_NAME, TPromptTypeType.MO_PERIOD_NAME,
				TPromptTypeType.MO_PORTFOLIO, TPromptTypeType.MO_PORTFOLIO_NAME, TPromptTypeType.MO_CONFIG,
				TPromptTypeType.MO_CONFIG_NAME);
	}

	private JButton createPeriodsButton() {
		final String name = ATRResource.getString("button.DecompPeriod") + "...";
		// Opens the period breakdown frame for the result passed to the callback.
		JMoButton button = new JMoButton(name, RESULT_TYPES, selectionHandler, resultMo -> {
				RestitutionFIAPeriodFrame decompParPeriode = new RestitutionFIAPeriodFrame(resultMo);
				FrameManager.open(decompParPeriode);
			});
		button.setIcon(IconRepository.EMPTY_ICON);
		button.setHorizontalAlignment(SwingConstants.LEFT);
		return button;
	}

	/**
	 * Creates the date and floor editors before they are placed. The config listener is registered
	 * on selectionHandler before the portfolio combo exists, so the first portfolio selection
	 * already refreshes the configurations.
	 */
	private JPanel createTopPanel(final JTabbedPane resultTabPane) {
		Locale locale = moAccess.getLocale();
		endDate = new GUIDateComboBox(locale);
		endDate.setName("endDate");
		floorTextBox = new GUINumericField();
		floorTextBox.setName("floorTextBox");
		// Pressing Enter in the floor field reloads the results with the new floor.
		floorTextBox.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_ENTER) {
					loadResultAndApplyFloorValue();
				}
			}
		});
		createConfigListener();
		// The portfolio combo is tied to selectionHandler, from which the rest of the panel reads
		// the selected portfolio.
		PortfolioPanel portfolioPanel = PortfolioComboBoxBuilder.init(editorFactory).withMaximumWidth(350).get(moAccess, selectionHandler);
		portfolioCombo = portfolioPanel.getCombo();
		frequencyCombo = createFrequencyCombo();
		
		JPanel panel = GUIGridPanelBuilder.init()
			.add(new JLabel(descriptionHandler.getName(PortfolioType.INSTANCE)))
			.add(portfolioPanel, 5, new Insets(5, 0, 5, 5))
			.newRow()
			.add(descriptionHandler.getName(TFrequencyType.IS_PERIOD), frequencyCombo)
			.add(ATRResource.getString("endDate"), endDate, 2)
			.newRow()
			.add("Configuration", createConfigurationComboBox())
			.newRow()
			.resizeAllComboBox()
			.add(ATRResource.getString("Method"), fiaMethodDetailLabel)
			.add(ATRResource.getString("stringifier.floor"), floorTextBox)
			.add(new JLabel(ATRResource.getString("bps.with.paranthesis")), new Insets(5, 5, 5, 5))
			.newRow()
			.add(GUIGridPanelBuilder.initAnchorRight().add(createViewButton(resultTabPane)).getPanel(), 6)
			.getFilledPanel(ATRResource.getString("SearchCriteria"));
		// Fixed sizes keep the floor field 80 pixels wide and the method field at DIMENSION,
		// whatever they contain.
		floorTextBox.setPreferredSize(new Dimension(80, 20));
		floorTextBox.setMinimumSize(new Dimension(80, 20));
		fiaMethodDetailLabel.setName("fiaMethodDetailLabel");
		fiaMethodDetailLabel.setEditable(false);
		fiaMethodDetailLabel.setPreferredSize(DIMENSION);
		fiaMethodDetailLabel.setMinimumSize(DIMENSION);
		return panel;
	}

	private JButton createLaunchCalculButton() {
		JButton button = new JButton(ATRResource.getStringWithEllipse("button.Calcul"), IconsResource.getImageIcon("action.running.fia"));
		button.setHorizontalAlignment(SwingConstants.LEFT);
		// Collects the current portfolio, date, frequency and configuration and opens an execution
		// frame preset with them; any of the ids may be null.
		button.addActionListener(e -> {
            ManagedObject ptfMo = selectionHandler.getLastSelectedMo(PortfolioType.INSTANCE);
            ManagedObject resultMo = selectionHandler.getLastSelectedMo(resultType);
            Integer ptfId = ptfMo == null ? null : (Integer) ptfMo.get(PortfolioType.ID);

            Date launchDate = new Date();
            // Date priority is the selected result's calculation date, then the end date field,
            // then now. With no result selected and an empty end date, the frame opens on the
            // current date.
            if (resultMo != null) {
                AttrResult attrResult = resultMo.getObjectType().getAdditionalData(AttrResult.ID);
                launchDate = resultMo.get(attrResult.getCalculDateField());
            } else if (endDate.getDate() != null) {
                launchDate = endDate.getDate();
            }

            ManagedObject periodMo = selectionHandler.getLastSelectedMo(TFrequencyType.INSTANCE);
            Integer freqId = periodMo == null ? null : (Integer) periodMo.get(TFrequencyType.ID);
            ManagedObject configMo = getSelectedConfigMo();
            Integer configId = configMo != null ? (Integer) configMo.get(TPortfConfigType.ID) : null;
            ManagedObject frameMo = ExecutionCalculFrameType.frameMoForFia(ptfId, launchDate, freqId, configId);
            FrameManager.open(frameMo);
        });
		button.setHorizontalAlignment(SwingConstants.LEFT);
		// Enabled once at creation from the full-access launch right; it is not re-evaluated
		// later.
		button.setEnabled(moAccess.isFullAccess(TechUnitRightType.LAUNCH_FIA));
		return button;
	}
	
	private JMoComboBox createFrequencyCombo() {
		// Lists only frequencies that are attribution periods. The SelectionChange ties choices to
		// selectionHandler, where getLastSelectedField reads them back.
		return editorFactory.getSelectionComboBox(TFrequencyType.ID,
				mo -> mo != null && TFrequencyUtils.isAttributionPeriod(mo),
				false, new SelectionChange.Default(TFrequencyType.INSTANCE, selectionHandler));
	}	
	

	private JMoComboBox createConfigurationComboBox() {
		// Keeps only configurations whose id appears as PORTF_CONFIG_ID on a link object now in
		// moSet. For example, links for configs 3 and 7 leave only configs 3 and 7 in the combo,
		// so the list follows the last portfolio loaded.
		MoFilter configFilter = mo -> mo != null
				&& MoUtils.getValues(moSet.getAll(ATTRLinkAttrPtfBenchType.INSTANCE), ATTRLinkAttrPtfBenchType.PORTF_CONFIG_ID).contains(mo.get(TPortfConfigType.ID));
		// When a configuration is chosen while a portfolio is selected, the calc options and
		// method label are refreshed for that pair.
		configCombo = editorFactory.getSelectionComboBox(TPortfConfigType.ID, configFilter, false, mo -> {
            ManagedObject portfMo = selectionHandler.getLastSelectedMo(PortfolioType.INSTANCE);
            if (portfMo != null && mo != null) {
                refreshConfig(portfMo);
            }
        });
		if (this.configCombo.getItemCount() > 0) {
			this.configCombo.setSelectedIndex(0);
		}
		configCombo.setName("configCombo");
		return configCombo;
	}

	/**
	 * Replaces the calc-option objects in moSet with those of the selected portfolio and
	 * configuration only, so getResultType and hasABrinsonMethod then see just that
	 * configuration's options. With no configuration selected, the options are left unchanged and
	 * the label is built from all of them.
	 */
	private void refreshConfig(ManagedObject portfMo) {
		ManagedObject configMo = getSelectedConfigMo();
		Integer configId = null;
		Integer portfId = portfMo.get(PortfolioType.ID);
		if (configMo != null) {
			configId = configMo.get(TPortfConfigType.ID);
			List<ManagedObject> calcOptionValueMos = getCalcOptionValueMos(portfId, configId);
			moSet.reset(new ObjectType[] { CalcOptionValueType.INSTANCE }, calcOptionValueMos);
		}
		fiaMethodDetailLabel.setText(getFiaMethodDescription(portfId, configId));
	}

	private List<ManagedObject> getCalcOptionValueMos(Integer portfId, Integer configId) {
		// Joins option values to the link table via the calc setting id and keeps only the
		// factor-based option and Brinson method codes for the given configuration and portfolio.
		return moAccess.runQueries(moAccess.startQuery(CalcOptionValueType.INSTANCE, Constraints.and(
				Constraints.equal(CalcOptionValueType.CALC_SETTING_ID, ATTRLinkAttrPtfBenchType.CALC_SETTING_ID),
				Constraints.equal(ATTRLinkAttrPtfBenchType.PORTF_CONFIG_ID, configId),
				Constraints.equal(ATTRLinkAttrPtfBenchType.ATPTF_ID, portfId),
				Constraints.or(
						Constraints.equal(CalcOptionValueType.CALC_OPTION_CODE, CalcOptionType.FIA_FACTOR_BASED_OPTION.getColumnName()),
						Constraints.equal(CalcOptionValueType.CALC_OPTION_CODE, CalcOptionType.FIA_BRINSON_METHOD.getColumnName())
						)
				)).selectAll());
	}
	
	private void createConfigListener() {
		// Runs on every portfolio selection change, including clearing it.
		selectionHandler.addListener(PortfolioType.INSTANCE, new MoSingleSelectionListener() {
			@Override
            public void moSelected(ManagedObject portfolioMo) {
                // The old configuration is cleared first so it cannot stay selected for a
                // portfolio it does not belong to.
                configCombo.clearSelection();
                // certainly launched when we click on 'clear button of the portfolioFilterableCombo'
                if (portfolioMo == null) {
                    return;
                }

                Integer portfId = portfolioMo.get(PortfolioType.ID);
                loadConfigAndCalcOptions(portfId);

                // The refresh re-applies the config filter against the newly loaded link objects.
                configCombo.refresh();

                // Selects the first configuration when the portfolio has at least one fixed-income
                // link; refreshConfig then narrows the options to it.
                if (moSet.hasObjects(ATTRLinkAttrPtfBenchType.INSTANCE)) {
                    configCombo.getModel().setSelectedItem(configCombo.getModel().getElementAt(0));
                }
                refreshConfig(portfolioMo);
            }
		});
	}
	
	private void loadConfigAndCalcOptions(Integer portfId) {
		// Runs both queries together: the portfolio's fixed-income link objects, and every
		// calc-option value of their calc settings.
		List<ManagedObject> mos = moAccess.runQueries(
           moAccess.startQuery(ATTRLinkAttrPtfBenchType.INSTANCE, Constraints.and(
                   Constraints.equal(ATTRLinkAttrPtfBenchType.ATPTF_ID, portfId), 
                   Constraints.equal(ATTRLinkAttrPtfBenchType.IS_FIXED_INCOME, Boolean.TRUE)))
                   .selectAll(), 
           moAccess.startQuery(CalcOptionValueType.INSTANCE, Constraints.and(
   				Constraints.equal(CalcOptionValueType.CALC_SETTING_ID, ATTRLinkAttrPtfBenchType.CALC_SETTING_ID),
   				Constraints.equal(ATTRLinkAttrPtfBenchType.ATPTF_ID, portfId),
   				Constraints.equal(ATTRLinkAttrPtfBenchType.IS_FIXED_INCOME, Boolean.TRUE)))
   				.selectAll()
			);
		// The reset replaces the link and calc-option objects in moSet with those just loaded.
		moSet.reset(new ObjectType[] { ATTRLinkAttrPtfBenchType.INSTANCE, 
				CalcOptionValueType.INSTANCE }, mos);
	}

	/**
	 * Returns "-" when there is no portfolio, no link for the configuration, or an unrecognised
	 * factor-based option. With a configuration, only the options of the first link's calc setting
	 * are read. For example, setting 12 with a value equal to the DAM id gives the DAM long name.
	 */
	private String getFiaMethodDescription(Integer portfId, Integer portfConfigId) {
		String str = "-";
		if (portfId != null) {
			MoList calcOptionValueMos;
			if (portfConfigId != null) {
				MoList moList = moSet.getAll(ATTRLinkAttrPtfBenchType.INSTANCE, 
						new MoFieldFilter(ATTRLinkAttrPtfBenchType.PORTF_CONFIG_ID, portfConfigId));
				if (moList.isEmpty()) {
					return str;
				}
				List<Integer> settingIds = MoUtils.getValues(moList, ATTRLinkAttrPtfBenchType.CALC_SETTING_ID);
				calcOptionValueMos = moSet.getAll(CalcOptionValueType.INSTANCE, 
						new MoFieldFilter(CalcOptionValueType.CALC_SETTING_ID, settingIds.get(0)));
			} else {
				calcOptionValueMos = moSet.getAll(CalcOptionValueType.INSTANCE);
			}
			Integer factorBasedOption = (Integer) CalcOptionType.getOptionValue(CalcOptionType.FIA_FACTOR_BASED_OPTION, calcOptionValueMos);
			if (TFactorBasedOptionType.MO_SUCCESSIVE_PRICING.getId().equals(factorBasedOption)) {
				str = ATRResource.getString("successivePricing.longName");
			} else if (TFactorBasedOptionType.MO_DAM.getId().equals(factorBasedOption)) {
				str = ATRResource.getString("dam.longName");
			} else if (TFactorBasedOptionType.MO_KRD_ANALYSIS.getId().equals(factorBasedOption)) {
				str = ATRResource.getString("krd.longName");
			}
		}
		return str;
	}
	
	private JButton createViewButton(final JTabbedPane resultTabPane) {
		JButton viewButton = new JButton(ATRResource.getString("button.View"), IconsResource.getImageIcon("preview.icon"));
		// Reloads the results and then shows the synthesis tab.
		viewButton.addActionListener(e -> {
            loadResultAndApplyFloorValue();
            resultTabPane.setSelectedIndex(DEFAULT_TAB_INDEX);
        });
		return viewButton;
	}

	private void loadResultAndApplyFloorValue() {
		final Integer portfId = getLastSelectedField(PortfolioType.INSTANCE, PortfolioType.ID);
		ManagedObject tPortfConfigMo = getSelectedConfigMo();
		// Without both a portfolio and a configuration, the user gets the no-data dialog and the
		// border resets. Four of the tab containers are emptied and resultType becomes null, so
		// lookups by result type find nothing.
		if (portfId == null || tPortfConfigMo == null) {
			MessageDialog.showNoDataDialog(this);
			updateBorder(null);
			synthesisPanel.removeAll();
			fixedIncomePanel.removeAll();
			brinsonPanel.removeAll();
			priceIncomePanel.removeAll();
			resultType = null;
			return;
		}
		resultType = getResultType();
		ManagedObject rootResult = updateResultPanels(resultType, tPortfConfigMo.get(TPortfConfigType.ID));
		// Drops the cached effects so the indicator frames load those of the new result.
		hibernateEffects = null;
		// The indicator buttons are enabled only for performance-effects results that have a root
		// result; key-rate results keep them disabled.
		boolean state = !AttxKeyRatesEffectsType.INSTANCE.equals(resultType) && rootResult != null;
		crossIndicButton.setEnabled(state);
		indicsEvolsButton.setEnabled(state);
		indicsExposButton.setEnabled(state);
	}

	private ManagedObject getSelectedConfigMo() {
		return (ManagedObject) configCombo.getModel().getSelectedItem();
	}

	/**
	 * Reads the factor-based option from the calc options in moSet. An absent option or successive
	 * pricing gives the performance-effects type, and any other value, such as DAM or key-rate
	 * analysis, gives the key-rates type.
	 */
	private ObjectType getResultType() {
		MoList calcOptionValueMos = moSet.getAll(CalcOptionValueType.INSTANCE);
		final Integer factorBasedOption = (Integer) CalcOptionType.getOptionValue(CalcOptionType.FIA_FACTOR_BASED_OPTION, calcOptionValueMos);
		if (factorBasedOption != null) {
			if (TFactorBasedOptionType.MO_SUCCESSIVE_PRICING.getId().equals(factorBasedOption)) {
				return AttxPerfEffectsType.INSTANCE;
			}
			return AttxKeyRatesEffectsType.INSTANCE;
		}
		return AttxPerfEffectsType.INSTANCE;
	}

	/**
	 * Validates the floor entry and fills an empty end date with today, so the reload that follows
	 * always has a date.
	 */
	private void checkInputData(GUINumericField floorTextBox, GUIDateComboBox endDate) {
		floorTextBox.validateInput();
		Date launchDate = endDate.getDate();
		//if no date then pick current date
		if (launchDate == null) {
			launchDate = new Date();
			endDate.setDate(launchDate);
		}
	}	
	
	/**
	 * Builds the synthesis and fixed-income tabs from two results panels that differ only in their
	 * last flag. The floor is read after validation and applied to every panel except the
	 * synthesis one. The root result comes from the synthesis panel. It drives the details tab and
	 * the border, and is returned.
	 */
	private ManagedObject updateResultPanels(ObjectType resultType, final Integer tPortfConfigId) {
	    //check floor value
		checkInputData(floorTextBox, endDate);
		final double floorValue = floorTextBox.getValue();
		final Integer portfId = getLastSelectedField(PortfolioType.INSTANCE, PortfolioType.ID);
		FixedIncomeResultsPanel fiaSynthesisPanel = FixedIncomeResultsPanel.initialise(portfId, tPortfConfigId, resultType, selectionHandler, moAccess, true);
		updateSynthesisPanel(fiaSynthesisPanel);
		FixedIncomeResultsPanel fiaSummmaryPanel = FixedIncomeResultsPanel.initialise(portfId, tPortfConfigId, resultType, selectionHandler, moAccess, false);
		updateFixedIncomeSynthesePanel(fiaSummmaryPanel);
		// we set the floor
		fiaSummmaryPanel.setFloor(floorValue);
		updateBrinsonPanel(portfId, tPortfConfigId, floorValue);
		//price income for syntese fia method 
		final FixedIncomeResultsPanel priceIncomeResultsPanel = FixedIncomeResultsPanel.initialisePriceIncome(portfId, tPortfConfigId, selectionHandler, moAccess);
		priceIncomePanel.removeAll();
		// The price/income tab, index 3, is filled and enabled only for key-rate results.
		if (AttxKeyRatesEffectsType.INSTANCE.equals(resultType)) {
			resultsTabbedPane.setEnabledAt(3, true);
			priceIncomeResultsPanel.showInformation();
			priceIncomePanel.add(priceIncomeResultsPanel);
			priceIncomeResultsPanel.setFloor(floorValue);
		} else {
			resultsTabbedPane.setEnabledAt(3, false);
		}
		Integer freqId = getLastSelectedField(TFrequencyType.INSTANCE, TFrequencyType.ID);
		// The approval-to-date is null when the user may see all results; otherwise the selected
		// portfolio's approval-to-date is passed along.
		ManagedObject rootResult = fiaSynthesisPanel.updateDisplayedResult(freqId, tPortfConfigId, endDate.getDate(), getApprovalToDate());
		fiaSummmaryPanel.updateDisplayedResult(freqId, tPortfConfigId, endDate.getDate(), getApprovalToDate());
		
		if (AttxKeyRatesEffectsType.INSTANCE.equals(resultType)) {
			//update data for price income tab
			priceIncomeResultsPanel.updateDisplayedResult(freqId, tPortfConfigId, endDate.getDate(), getApprovalToDate());
		}
		
		updateDetailsPanel(portfId, floorValue, rootResult);
		updateBorder(rootResult);
		updateUI();
		return rootResult;
	}

	/**
	 * Reads the resultType field, so the caller must set it first. The Brinson tab, index 2, is
	 * enabled only for key-rate results whose configuration has a Brinson method.
	 */
	private void updateBrinsonPanel(final Integer portfId, final Integer tPortfConfigId, final double floorValue) {
		brinsonPanel.removeAll();
		if (AttxKeyRatesEffectsType.INSTANCE.equals(resultType) && hasABrinsonMethod()) {
			resultsTabbedPane.setEnabledAt(2, true);
			FixedIncomeResultsPanel summaryBrinsonPanel = new KeyRatesBrinsonAnalysisPanel(portfId, tPortfConfigId, selectionHandler, moAccess);
			summaryBrinsonPanel.showInformation();
			summaryBrinsonPanel.setFloor(floorValue);
			brinsonPanel.add(summaryBrinsonPanel);
		} else {
			resultsTabbedPane.setEnabledAt(2, false);
		}
	}

	/**
	 * Shows the first-level classification of the root result with the floor applied, or the
	 * no-data dialog when there is no root result.
	 */
	private void updateDetailsPanel(final Integer portfId, final double floorValue, ManagedObject rootResult) {
		detailsPanel.removeAll();
		if (rootResult != null) {
			// build first level results panel
			FirstLevelClassifBuilder firstLevelBuilder = FirstLevelClassifBuilder.initialise(rootResult, portfId, moAccess, null);
			firstLevelBuilder.setFloor(floorValue);
			detailsPanel.add(firstLevelBuilder.getPanel());
		} else {
			MessageDialog.showNoDataDialog(this);
		}
	}
	
	/**
	 * Replaces the synthesis tab content with the newly built panel.
	 */
	private void updateSynthesisPanel(FixedIncomeResultsPanel fiaSummmaryPanel) {
		synthesisPanel.removeAll();
		fiaSummmaryPanel.showInformation();
		synthesisPanel.add(fiaSummmaryPanel);
	}
	
	/**
	 * Replaces the fixed-income tab content with the newly built panel.
	 */
	private void updateFixedIncomeSynthesePanel(FixedIncomeResultsPanel summaryBuilder) {
		fixedIncomePanel.removeAll();
		summaryBuilder.showInformation();
		fixedIncomePanel.add(summaryBuilder);
	}
	
	/**
	 * Users holding the all-results right get null; everyone else gets the selected portfolio's
	 * approval-to-date, or null if no portfolio is selected.
	 */
	private Date getApprovalToDate() {
		boolean accessible = moAccess.isAccessible(TechUnitRightType.ACCESS_TO_ALL_RESULTS);
		Date approvalToDate = null;
		if (!accessible) {
			approvalToDate = getLastSelectedField(PortfolioType.INSTANCE, PortfolioType.APPROVAL_TO_DATE);
		}
		return approvalToDate;
	}

	/**
	 * Returns null when nothing of that type is selected; the DateField overload below does the
	 * same for dates.
	 */
	private Integer getLastSelectedField(ObjectType type, IntegerField field) {
		ManagedObject mo = selectionHandler.getLastSelectedMo(type);
		if (mo == null) {
			return null;
		}
		return mo.get(field);
	}
	
	private Date getLastSelectedField(ObjectType type, DateField field) {
		ManagedObject mo = selectionHandler.getLastSelectedMo(type);
		if (mo == null) {
			return null;
		}
		return mo.get(field);
	}

	/**
	 * With no result, the default title and colour are restored. Otherwise the title shows the
	 * result's begin-to-end range. It turns red when the entered end date differs from the
	 * result's end date, for example an entered 31st against a result ending on the 30th.
	 */
	private void updateBorder(ManagedObject result) {
		if (result == null) {
    		synthesisPanelBorder.setTitle(ATRResource.getString("RestitutionTauxFrame.Results"));
			synthesisPanelBorder.setTitleColor(titleColor);
			return;
		}
		AttrResult additionalDataResult = result.getObjectType().getAdditionalData(AttrResult.ID);
		synthesisPanelBorder.setTitle(Message.info("msg.restitution.fromTo")
				.set("FROM", result.get(additionalDataResult.getBeginDateField()))
				.set("TO", result.get(additionalDataResult.getEndDateField()))
				.format(MessageParamStringifier.NULL));
		if (!DateUtils.equals(endDate.getDate(), result.get(additionalDataResult.getEndDateField()))) {
			synthesisPanelBorder.setTitleColor(Color.RED);
		} else {
			synthesisPanelBorder.setTitleColor(titleColor);
		}
	}
	
	/**
	 * Reports no changes and commits nothing.
	 */
	public boolean isModified() {
		return false;
	}
	
	public boolean commit() {
		return false;
	}
	
	private static TitledBorder createTitledBorder(String title) {
		return BorderFactory.createTitledBorder(title);
	}
	
	/**
	 * A missing Brinson option, or one whose value prints as "-1", means no Brinson method; any
	 * other value counts as one.
	 */
	private boolean hasABrinsonMethod() {
		MoList calcOptionValueMos = moSet.getAll(CalcOptionValueType.INSTANCE);
		Object code = CalcOptionType.getOptionValue(CalcOptionType.FIA_BRINSON_METHOD, calcOptionValueMos);
		return code != null && !"-1".equals(code.toString());
	}
	
}
