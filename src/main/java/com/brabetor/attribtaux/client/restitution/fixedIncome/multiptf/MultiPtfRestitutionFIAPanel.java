/*
 * Swing panel for viewing FIA attribution results (KRD & DAM or successive pricing) across several
 * portfolios. The user picks dates, an attribution frequency, a method, a configuration and a
 * portfolio scope. The View action validates these criteria, selects the method through the
 * visitor callbacks, then queries result rows together with their instrument references.
 * Double-clicking a row drills down: portfolio results feed an elementary-period tab, and
 * elementary periods feed an instrument tab. All three tables share currentMethod, which gives
 * their table type and model ids, so every drill-down depends on a successful View first. Each
 * level refills its own MoSet with reset and then rebuilds its table from scratch.
 */
package com.brabetor.attribtaux.client.restitution.fixedIncome.multiptf;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.attribtaux.client.restitution.fixedIncome.action.AuditMoAction;
import com.brabetor.client.actions.instrument.OpenInstrumentAction;
import com.brabetor.client.actions.instrument.OpenKeyRatesAction;
import com.brabetor.client.components.EntityRadioSelection;
import com.brabetor.client.components.portfolio.PortfolioComboBoxBuilder;
import com.brabetor.client.components.portfolio.PortfolioGroupComboBoxBuilder;
import com.brabetor.client.components.portfolio.PortfolioGroupPanel;
import com.brabetor.client.components.portfolio.PortfolioPanel;
import com.brabetor.client.dialogs.MessageDialog;
import com.brabetor.client.table.TableModelInstanceProvider;
import com.brabetor.client.tablemodels.TableModelBuilderFactory;
import com.brabetor.client.tablemodels.TechWrapper;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoSetUtils;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.format.ATRFormat;
import com.brabetor.framework.baas.client.AASIcons;
import com.brabetor.gui.GUIComboBox;
import com.brabetor.gui.GUIDateComboBox;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUIGridRadioButtonPanelBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableCombo;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.SelectionChange;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.filter.MoTableNameRowFilter;
import com.brabetor.gui.mo.table.tableModels.TableModelChangesListener;
import com.brabetor.gui.mo.utils.ColorComponentProvider;
import com.brabetor.gui.mo.utils.JComboUtils;
import com.brabetor.gui.mo.utils.MoGuiUtils;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.instrument.ATTRInstrRefType;
import com.brabetor.metamodel.param.PortfolioLotType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.results.AttrResult;
import com.brabetor.metamodel.results.AttxKeyRatesEffectsType;
import com.brabetor.metamodel.results.AttxPerfEffectsType;
import com.brabetor.metamodel.tech.TechModuleOptionType;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.metamodel.typology.TFrequencyLgType;
import com.brabetor.metamodel.typology.TFrequencyType;
import com.brabetor.metamodel.typology.TPortfConfigLgType;
import com.brabetor.metamodel.typology.TPortfConfigType;
import com.brabetor.metamodel.typology.internaltypology.PortfolioConstraints;
import com.brabetor.metamodel.typology.internaltypology.TFactorBasedOptionType;
import com.brabetor.metamodel.typology.utils.TFrequencyUtils;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;

/**
 * 
 * PANEL Restitution - Méthode FIA (KRD & DAM / successive pricing) pour plusieurs portefeuilles
 *
 * en haut de panel il y a les critères et la sélection de portefeuille ou groupe de portefeuilles
 * la zone centrale est un panel d'onglets (tabbed pane) : résultats par portefeuille, périodes élémentaires, instruments
 *
 */

public class MultiPtfRestitutionFIAPanel extends AbstractJMoPanel implements TFactorBasedOptionType.MethodComboVisitorInterface
{
	/**
	 * Title of the first tab, which holds the portfolio results table.
	 */
	public static final String PORTFOLIO_TAB_TITLE = ATRResource.getString("Restitution");

	/**
	 * Highest number of elementary periods a drill-down will show. The query asks for one more row
	 * than this so an overflow can be detected, for example 34 rows returned means the warning is
	 * shown instead of the tab.
	 */
	static final int LIMIT_OF_ELEMENTARY_PERIOD = 33;
	private static final String LABEL_INTRUMENT_FILTER = ATRResource.getString("multiPtfRestitutionFIAPanel.label.instrumentFilter");
	/**
	 * These constants are resource keys, not text; they are resolved through ATRResource.getString
	 * only when a message is displayed.
	 */
	private static final String CRITERE_INCOMPLETED_MESSAGE = "MessageDialog.Message.CritereIncompleted";
	private static final String PERIOD_OVER_ONE_MONTH_WARNING = "multiPtfRestitutionFIAPanel.warning.exceedOneMonth";
	private static final String NO_ELEMENTARY_PERIOD_WARNING = "multiPtfRestitutionFIAPanel.warning.noElementaryPeriod";
	private static final String METHOD_MANDATORY_WARNING = "multiPtfRestitutionFIAPanel.warning.mandatoryMethod";
	private static final String BEGIN_DATE_AFTER_END_DATE_WARNING = "Message.InvalidBeginOrEndDate";
	private static final String ONE_DATE_MANDATORY_WARNING = "Message.UnknownDate";
	private static final String CONFIG_MANDATORY_WARNING = "Message.UnselectedConfig";
	private static final String PERIOD_MANDATORY_WARNING = "NoFrequencySelected";
	private static final String LOT_PORTFOLIO_UNSET_WARNING = "Message.UnselectedPtfLot";
	private static final String PORTFOLIO_UNSET_WARNING = "Message.UnselectedPtf";

	/**
	 * Declared as the provider interface but filled with the TechWrapper given to the constructor;
	 * it is only passed on to the table builder.
	 */
	private final TableModelInstanceProvider techWrapper;
	private final JMoEditorFactory editorFactory;
	private final MoAccess moAccess;
	private final MoDescriptionHandler descriptionHandler;
	/**
	 * Shared by the criteria combos built from editorFactory (frequency, portfolio, group) and
	 * read by ViewAction to fetch the last selected frequency, portfolio and group.
	 */
	private final MoSelectionHandler selectionHandler;

	/**
	 * Holds the reference data (frequencies, configurations, portfolios, groups, benchmarks,
	 * users) plus the current top-level results, which ViewAction replaces with reset.
	 */
	private MoSet moSet; // default moSet
	/**
	 * Rows of the elementary-period drill-down. It starts as a copy of the reference data, so the
	 * portfolio name lookup used for the tab title finds portfolios in it.
	 */
	private MoSet elementaryPeriodMoSet;
	private MoSet instrumentMoSet;

	private GUIDateComboBox beginDate;
	private GUIDateComboBox endDate;
	private GUIComboBox fiaMethodCombo;
	private JRadioButton portfolioGroupRadioBtn;
	private JRadioButton onePortfolioRadioBtn;
	private JMoComboBox configCombo;
	private JTabbedPane tabResults;
	private JPanel portfoliosResultPanel;
	private JPanel portfolioElementaryPeriodPanel;
	private JPanel portfolioInstrumentPanel;

	/**
	 * Null until the first View that passes validation, which sets it through one of the visit
	 * callbacks; every table builder and drill-down handler reads it.
	 */
	private MethodParameters currentMethod;

	/**
	 * Order matters: loadData must run before editorFactory is built on moSet, and createLayout
	 * needs editorFactory and creates the date combos that are set to today afterwards. Portfolio
	 * filtering is switched on before loadData runs the portfolio query.
	 */
	public MultiPtfRestitutionFIAPanel(MoAccess moAccess, TechWrapper techWrapper) {
		this.techWrapper = techWrapper;
		this.moAccess = moAccess;
		this.moAccess.useFiltering(PortfolioType.INSTANCE);
		descriptionHandler = moAccess.getDescriptionHandler();
		selectionHandler = new MoSelectionHandler();

		loadData();
		editorFactory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, false);
		createLayout();

		beginDate.setDate(new Date());
		endDate.setDate(new Date());
	}

	/**
	 * Criteria panel at the top; the result tabs fill the center but stay hidden until View finds
	 * data.
	 */
	@Override
	protected void createLayout() {
		setLayout(new BorderLayout());
		add(createTopPanel(), BorderLayout.NORTH);
		add(initAllHiddenTabPanels(), BorderLayout.CENTER);
	}

	/**
	 * Creates the three tab contents but adds no tab to the pane; ViewAction and the double-click
	 * handlers add the tabs later.
	 */
	private JTabbedPane initAllHiddenTabPanels() {
		portfoliosResultPanel = new JPanel(new BorderLayout());
		portfoliosResultPanel.setName("allPortfolioResultsTabPanel");

		portfolioElementaryPeriodPanel = new JPanel(new BorderLayout());
		portfolioElementaryPeriodPanel.setName("allElementaryPeriodTabPanel");

		portfolioInstrumentPanel = new JPanel(new BorderLayout());
		portfolioInstrumentPanel.setName("instrumentTabPanel");

		tabResults = new JTabbedPane();
		tabResults.setName("allPortfolioResultsTab");
		tabResults.setVisible(false);

		return tabResults;
	}

	/**
	 * Zero weights keep the area from taking extra space, and fill BOTH stretches its content
	 * across the cells it spans.
	 */
	private GridBagConstraints createGridBagConstraintsForArea(int x, int y, int sizeX, int sizeY) {
		GridBagConstraints bg = new GridBagConstraints();
		bg.gridx = x;
		bg.gridy = y;
		bg.gridwidth = sizeX;
		bg.gridheight = sizeY;
		bg.weightx = 0.0;
		bg.weighty = 0.0;
		bg.anchor = GridBagConstraints.NORTHWEST;
		bg.fill = GridBagConstraints.BOTH;
		return bg;
	}

	/**
	 * createConfigCombo assigns the configCombo field used in the builder chain below. The method
	 * and frequency combos are kept as locals only for the UI harmonisation step.
	 */
	private JPanel createTopPanel() {
		beginDate = new GUIDateComboBox(moAccess.getLocale());
		beginDate.setName("StartDate");

		endDate = new GUIDateComboBox(moAccess.getLocale());
		endDate.setName("EndDate");

		createConfigCombo();
		JComboBox methodCombo = createMethodCombo();
		JMoComboBox frequencyCombo = createFrequencyCombo();

		JPanel panel = GUIGridPanelBuilder.init()
			.add(ATRResource.getString("MultiplePtfRestitutionFrame.lbBeginDate"), beginDate) //
			.add(ATRResource.getString("MultiplePtfRestitutionFrame.lbEndDate"), endDate) //
			.add(descriptionHandler.getName(TFrequencyType.IS_PERIOD), frequencyCombo) //
			.newRow()
			.insertBlank(4)
			.add(ATRResource.getString("Method"), methodCombo) //
			.newRow()
			.insertBlank(4)
			.add("Configuration", configCombo) //
			.newRow()
			.insertBlank(5)
			.add(GUIGridPanelBuilder.initAnchorRight().add(createViewButton()).getFilledPanel())
			.newRow()
			.getFilledPanel();
		// Places the portfolio scope panel in the grid area starting at column 0, row 1, spanning
		// 4 columns and 3 rows. That area is the space left free by the blanks at the start of the
		// method, configuration and button rows.
		panel.add(createPortfolioSelectionPanel(), createGridBagConstraintsForArea(0, 1, 4, 3));

		JComboUtils.harmonizeComboUI( //
			configCombo, methodCombo, frequencyCombo);

		panel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("ApplyTo")));//$NON-NLS-1$

		return panel;
	}

	/**
	 * Builds a table for the current method's table type using the model id reported by the
	 * listener, with Excel features and the locale's decimal separator. currentMethod must already
	 * be set.
	 */
	private JMoTable createNewJmoTable(String name, TableModelChangesListener modelTableChangeListener, MoSet moSet, MoSelectionHandler tableHandler) {
		JMoTable table = TableModelBuilderFactory
			.initTable(currentMethod.getTableType(), techWrapper, modelTableChangeListener.getCurrentModelId(),
				modelTableChangeListener, tableHandler, moSet, moAccess)
			.useExcelFunctionalities(true, true, ATRFormat.getInstance().getExcelDecimalSeparator())
			.getJMoTable();
		table.setName(name);
		return table;
	}

	/**
	 * Removes tabs from the last one downward so indices still to be removed do not shift. For
	 * example, with tabs 0, 1 and 2 and fromIndex 1, tab 2 goes first, then tab 1, leaving only
	 * tab 0.
	 */
	private void removeAllTabsFromIndex(int fromIndex) {
		for (int idx = tabResults.getTabCount() - 1; idx >= fromIndex; idx--) {
			tabResults.removeTabAt(idx);
		}
	}

	/**
	 * Rebuilds the portfolio results table. When the user picks another table model, the listener
	 * stores its id in currentMethod and calls this method again, so the whole table is recreated
	 * with that model.
	 */
	private void updatePortfoliosResultsPanel() {
		TableModelChangesListener modelTableChangeListener = new TableModelChangesListener() {
			@Override
			public Integer getCurrentModelId() {
				return currentMethod.getResultsTableModelId();
			}

			@Override
			public void newModelSelected(ObjectType tableType, Integer modelId) {
				currentMethod.setResultsTableModelId(modelId);
				updatePortfoliosResultsPanel();
			}
		};
		// A handler separate from the panel's selectionHandler, so row selection does not disturb
		// the criteria combos; it is also what the constraint builder reads as the selection.
		MoSelectionHandler tableHandler = new MoSelectionHandler();
		JMoTable table = createNewJmoTable("tablePortfolioResults", modelTableChangeListener, moSet, tableHandler);

		table.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// On double-click, takes the clicked result row's portfolio, configuration and
				// period, and queries the elementary periods it covers. The fixed frequency
				// argument shown is used here rather than the frequency chosen in the criteria.
				if (e.getClickCount() == 2) {
					AttrResult attrResult = currentMethod.getAttrResult();
					ManagedObject selectedPtfResultMo = tableHandler.getLastSelectedMo(attrResult.getObjectType());

					Integer portfolioId = selectedPtfResultMo.get(attrResult.getPortfolioField());
					Integer configurationId = selectedPtfResultMo.get(attrResult.getConfigurationField());

					Date portfolioResultBeginPeriod = selectedPtfResultMo.get(attrResult.getBeginDateField());
					Date portfolioResultEndPeriod = selectedPtfResultMo.get(attrResult.getEndDateField());

					// Limits the query to the clicked row's period and configuration and to the
					// selection in this table, using the builder's non-exact date bounds.
					Constraint constraint = new MultiPtfConstraintsBuilder(moAccess, currentMethod, -3, false)
						.withBeginDate(portfolioResultBeginPeriod)
						.withEndDate(portfolioResultEndPeriod)
						.withNotAllConfig(configurationId)
						.withPortfolioSelection("INSTRUMENT_SELECTION", tableHandler)
						.build();

					MoQuery moQueryToSelectElementaryPeriod = moAccess.startQuery(attrResult.getObjectType(), constraint);
					moQueryToSelectElementaryPeriod.setMaxRowCount(LIMIT_OF_ELEMENTARY_PERIOD + 1);
					List<ManagedObject> mosOfElementaryPeriod = new ArrayList<>(moAccess
						.runQueries(moQueryToSelectElementaryPeriod.selectAll()));
					int numberOfElementaryPeriod = mosOfElementaryPeriod.size();
					// No rows shows a warning, and more than the limit shows the over-one-month
					// warning; exactly LIMIT_OF_ELEMENTARY_PERIOD rows are still accepted.
					if (numberOfElementaryPeriod == 0) {
						MessageDialog.showMessageDialog(MultiPtfRestitutionFIAPanel.this, ATRResource.getString(NO_ELEMENTARY_PERIOD_WARNING));
						return;
					} else if (numberOfElementaryPeriod > LIMIT_OF_ELEMENTARY_PERIOD) {
						MessageDialog.showMessageDialog(MultiPtfRestitutionFIAPanel.this, ATRResource.getString(PERIOD_OVER_ONE_MONTH_WARNING));
						return;
					}
					// Instrument references matching the same constraint are appended so the table
					// can resolve instrument names and codes.
					mosOfElementaryPeriod.addAll(moAccess.runQueries(createInstrumentQuery(attrResult, constraint)));

					elementaryPeriodMoSet.reset(new ObjectType[] { attrResult.getObjectType(), ATTRInstrRefType.INSTANCE }, mosOfElementaryPeriod);
					updateElementaryPeriodsResultsPanel();

					// The portfolio id of the row is looked up among the portfolios in moSet to
					// title the tab as "name - [begin - end]".
					ManagedObject portfolioMo = MoSetUtils.findMo(moSet, PortfolioType.ID, portfolioId);
					String portfolioName = portfolioMo.get(PortfolioType.NAME);
					// Drops any earlier elementary-period and instrument tabs so the new tab
					// always lands at index 1.
					removeAllTabsFromIndex(1);
					tabResults.addTab(portfolioName + " - [" + DateUtils.formatLocalised(portfolioResultBeginPeriod) + " - "
						+ DateUtils.formatLocalised(portfolioResultEndPeriod) + "]", portfolioElementaryPeriodPanel);
					tabResults.setSelectedIndex(1);
				}
			}
		});

		portfoliosResultPanel.removeAll();
		portfoliosResultPanel.add(new JScrollPane(table));
		updateUI();
	}

	/**
	 * Same rebuild pattern as the portfolio results table, one level down, reading and storing the
	 * elementary-period model id.
	 */
	private void updateElementaryPeriodsResultsPanel() {
		TableModelChangesListener modelTableChangeListener = new TableModelChangesListener() {
			@Override
			public Integer getCurrentModelId() {
				return currentMethod.getElementaryPeriodTableModelId();
			}

			@Override
			public void newModelSelected(ObjectType tableType, Integer modelId) {
				currentMethod.setElementaryPeriodTableModelId(modelId);
				updateElementaryPeriodsResultsPanel();
			}
		};
		MoSelectionHandler tableHandler = new MoSelectionHandler();
		JMoTable table = createNewJmoTable("tableElementaryPeriod", modelTableChangeListener, elementaryPeriodMoSet, tableHandler);

		table.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2) {
					AttrResult attrResult = currentMethod.getAttrResult();

					ManagedObject selectedPtfResultMo = tableHandler.getLastSelectedMo(attrResult.getObjectType());

					Integer portfolioId = selectedPtfResultMo.get(attrResult.getPortfolioField());

					Date portfolioResultBeginPeriod = selectedPtfResultMo.get(attrResult.getBeginDateField());
					Date portfolioResultEndPeriod = selectedPtfResultMo.get(attrResult.getEndDateField());

					// The builder gets true here, and dates must equal the clicked row's bounds
					// exactly. The configuration comes from the criteria combo, not from the row
					// as on the level above.
					Constraint constraint = new MultiPtfConstraintsBuilder(moAccess, currentMethod, -3, true)
						.withBeginDateEquals(portfolioResultBeginPeriod)
						.withEndDateEquals(portfolioResultEndPeriod)
						.withNotAllConfig(configCombo.getSelectedItem())
						.withPortfolioSelection("INSTRUMENT_SELECTION", tableHandler)
						.build();

					MoQuery moQueryToSelectElementaryPeriod = moAccess.startQuery(attrResult.getObjectType(), constraint);
					// Result rows and their instrument references are fetched in one call; there
					// is no row limit at this level.
					List<ManagedObject> mosOfInstrumentPeriod = moAccess
						.runQueries(moQueryToSelectElementaryPeriod.selectAll(), createInstrumentQuery(attrResult, constraint));

					instrumentMoSet.reset(new ObjectType[] { attrResult.getObjectType(), ATTRInstrRefType.INSTANCE }, mosOfInstrumentPeriod);
					updateInstrumentResultsPanel();

					// Keeps the results and elementary-period tabs and replaces only the
					// instrument tab at index 2.
					removeAllTabsFromIndex(2);
					// The name comes from the portfolio matching the row's portfolio id in
					// elementaryPeriodMoSet, which holds a copy of the reference portfolios.
					ManagedObject instrumentMo = MoSetUtils.findMo(elementaryPeriodMoSet, PortfolioType.ID, portfolioId);
					String instrumentName = instrumentMo.get(PortfolioType.NAME);
					tabResults.addTab(instrumentName + " - [" + DateUtils.formatLocalised(portfolioResultBeginPeriod) + " - "
						+ DateUtils.formatLocalised(portfolioResultEndPeriod) + "]", portfolioInstrumentPanel);
					tabResults.setSelectedIndex(2);
				}
			}
		});

		portfolioElementaryPeriodPanel.removeAll();
		portfolioElementaryPeriodPanel.add(new JScrollPane(table));
		updateUI();
	}

	/**
	 * Reuses the result constraint and adds an equality between the instrument id and the result's
	 * instrument field. Only instruments referenced by the matching results are fetched, with
	 * their name and codes.
	 */
	private MoQuery createInstrumentQuery(AttrResult attrResult, Constraint constraint) {
		return moAccess.startQuery(ATTRInstrRefType.INSTANCE, Constraints.and(constraint, Constraints.equal(ATTRInstrRefType.ID, attrResult.getInstrumentField())))
			.select(ATTRInstrRefType.NAME)
			.select(ATTRInstrRefType.CODE)
			.select(ATTRInstrRefType.EXTERNAL_CODE_1)
			.select(ATTRInstrRefType.EXTERNAL_CODE_2)
			.select(ATTRInstrRefType.EXTERNAL_CODE_3);
	}

	/**
	 * Rebuilds the instrument table, re-entered when its table model changes. It puts the filter
	 * and action toolbar above the table.
	 */
	private void updateInstrumentResultsPanel() {
		TableModelChangesListener modelTableChangeListener = new TableModelChangesListener() {
			@Override
			public Integer getCurrentModelId() {
				return currentMethod.getInstrumentTableModelId();
			}

			@Override
			public void newModelSelected(ObjectType tableType, Integer modelId) {
				currentMethod.setInstrumentTableModelId(modelId);
				updateInstrumentResultsPanel();
			}
		};
		MoSelectionHandler tableHandler = new MoSelectionHandler();
		JMoTable table = createNewJmoTable("tableInstruments", modelTableChangeListener, instrumentMoSet, tableHandler);
		portfolioInstrumentPanel.removeAll();

		JToolBar toolBar = createInstrumentTableAction(table, tableHandler);
		portfolioInstrumentPanel.add(toolBar, BorderLayout.NORTH);
		portfolioInstrumentPanel.add(new JScrollPane(table), BorderLayout.CENTER);
		updateUI();
	}

	/**
	 * The action manager listens to selection of result rows in this table, so the audit and open
	 * actions follow the selected row; the accessor maps that row to its instrument.
	 */
	private JToolBar createInstrumentTableAction(JMoTable table, MoSelectionHandler tableHandler) {
		AttrResult attrResult = currentMethod.getAttrResult();
		ToolBarsAction actionManager = new ToolBarsAction(table.getPopupMenu());
		tableHandler.addListener(attrResult.getObjectType(), actionManager);
		actionManager.addSeparator();
		actionManager
			.addActionOnSelection(new AuditMoAction(attrResult.getObjectType(), tableHandler, ATRResource.getString("RestitutionTauxFrame.audit"), moAccess));
		AttrTableSelectionAccessor accessor = new AttrTableSelectionAccessor(attrResult, tableHandler);
		actionManager.addActionOnSelection(new OpenInstrumentAction(moAccess, accessor));
		actionManager.addActionOnSelection(new OpenKeyRatesAction(moAccess, accessor));

		// Rows are matched by the name of their linked instrument, following the result's
		// instrument field to ATTRInstrRefType.ID and reading NAME.
		MoTableNameRowFilter rowFilter = MoTableNameRowFilter.initWithLinkField(instrumentMoSet, attrResult.getInstrumentField(), ATTRInstrRefType.ID,
			ATTRInstrRefType.NAME);
		table.setFilter(rowFilter);

		JToolBar toolBar = actionManager.getToolBar();
		toolBar.setName("intrumentToolBar");
		JTextField field = new JTextField();
		field.setName("filterTextField");

		// Shared by the text field, where Enter triggers it, and the Apply button. It sets the
		// contains filter to the typed text and refreshes the table.
		AbstractAction refreshFilterAction = new AbstractAction(ATRResource.getString("Apply"), AASIcons.ENABLE_ICON_16) {
			@Override
			public void actionPerformed(ActionEvent evt) {
				rowFilter.updateContainsFilter(field.getText());
				table.refresh();
			}
		};
		field.setAction(refreshFilterAction);
		toolBar.addSeparator();
		toolBar.add(new JLabel(LABEL_INTRUMENT_FILTER));
		toolBar.addSeparator();
		toolBar.add(field);
		toolBar.add(new JButton(refreshFilterAction));
		// Empties both the text field and the filter, then refreshes so all rows show again.
		toolBar.add(new JButton(new AbstractAction(ATRResource.getString("Clear"), AASIcons.DISABLE_ICON_16) {
			@Override
			public void actionPerformed(ActionEvent evt) {
				field.setText("");
				rowFilter.updateContainsFilter("");
				table.refresh();
			}
		}));
		toolBar.addSeparator();

		return toolBar;
	}

	/**
	 * No default selection, which ViewAction reports as missing. The stringifier shows an empty
	 * string for null, a fixed "all configurations" label for ALL_CONFIG_MO, and the standard
	 * configuration text otherwise.
	 */
	private JMoComboBox createConfigCombo() {
		configCombo = editorFactory.getSelectionComboBox(
			TPortfConfigType.EXT_NAME, //propriété
			MoFilter.ALL, //filtre de sélection
			false, //pas de sélection par défaut
			SelectionChange.NULL,
			new MoStringifier() {
				@Override
				public String toString(ManagedObject mo, ReadOnlyMoSet moSet) {
					if (mo == null) { return ""; }

					MoStringifier stringifier = descriptionHandler.getStringifier(TPortfConfigType.INSTANCE);
					if (!TPortfConfigType.ALL_CONFIG_MO.getId().equals(mo.get(TPortfConfigType.ID))) { return stringifier.toString(mo, moSet); }

					return ATRResource.getString("ResultImpactDialog.allConfigs");
				}
			});

		configCombo.setName("configCombo");
		return configCombo;
	}

	/**
	 * Offers only the methods whose module options are accessible: KRD & DAM if either FIA_OBLI or
	 * FIA_OBLI_KR is, successive pricing if FIA_SPREAD_METHOD is. Each entry is {code, label}, and
	 * the code is the selected key that ViewAction passes to TFactorBasedOptionType.visit. With no
	 * option accessible the combo is empty, and the method check always fails.
	 */
	private JComboBox createMethodCombo() {
		ArrayList<Object[]> methods = new ArrayList<Object[]>();

		boolean obli = moAccess.isAccessible(TechModuleOptionType.FIA_OBLI);
		boolean keyrate = moAccess.isAccessible(TechModuleOptionType.FIA_OBLI_KR);
		boolean spread = moAccess.isAccessible(TechModuleOptionType.FIA_SPREAD_METHOD);

		if (keyrate || obli) {
			methods.add(new Object[] {
				TFactorBasedOptionType.MO_KRD_ANALYSIS.getCode(),
				ATRResource.getString("krdDam.shortName") });
		}

		if (spread) {
			methods.add(new Object[] {
				TFactorBasedOptionType.MO_SUCCESSIVE_PRICING.getCode(),
				ATRResource.getString("successivePricing.shortName") });
		}

		Object[][] objects = methods.toArray(new Object[methods.size()][2]);

		fiaMethodCombo = new GUIComboBox();
		fiaMethodCombo.setDataModel(objects);
		fiaMethodCombo.setPreferredSize(new Dimension(200, 20));
		fiaMethodCombo.setMaximumSize(new Dimension(250, 20));
		fiaMethodCombo.setMinimumSize(new Dimension(150, 20));
		fiaMethodCombo.setName("methodCombo");

		// Starts with the error background since nothing is selected. A DESELECTED event sets it
		// back, and any other item event restores the default colour.
		final ColorComponentProvider colorComponentProvider = ColorComponentProvider.init(fiaMethodCombo);
		fiaMethodCombo.setBackground(colorComponentProvider.getErrorBgColor());
		fiaMethodCombo.addItemListener(e -> {
			if (e.getStateChange() == ItemEvent.DESELECTED)
				fiaMethodCombo.setBackground(colorComponentProvider.getErrorBgColor());
			else
				fiaMethodCombo.setBackground(colorComponentProvider.getDefaultBgColor());
		});
		return fiaMethodCombo;
	}

	/**
	 * Builds the three scope radio buttons: all portfolios, a portfolio group, or one portfolio.
	 * When the one-portfolio button is selected, its callback re-selects the last chosen portfolio
	 * in selectionHandler. The group callback forces the last chosen group whenever it runs,
	 * whatever the value of isSelected.
	 */
	private JPanel createPortfolioSelectionPanel() {

		// ------------------ Création du combo de portefeuilles ------------------
		PortfolioPanel portfPanel = PortfolioComboBoxBuilder.init(editorFactory).get(moAccess, selectionHandler);
		final JMoFilterableCombo portfolioCombo = portfPanel.getCombo();

		EntityRadioSelection ptfRadioSelection = new EntityRadioSelection(portfPanel, isSelected -> {
			if (isSelected) {
				ManagedObject portfMo = selectionHandler.getLastSelectedMo(PortfolioType.INSTANCE);
				if (portfMo != null) {
					selectionHandler.forceSelect(portfMo);
				}
			}
		});

		// ------------------ Création du combo de groupe de portefeuilles ------------------
		PortfolioGroupPanel portfolioGroupPanel = PortfolioGroupComboBoxBuilder.init(editorFactory).get(moAccess, selectionHandler);
		JMoFilterableCombo portfolioLotCombo = portfolioGroupPanel.getCombo();
		EntityRadioSelection ptfLotRadioSelection = new EntityRadioSelection(portfolioGroupPanel, isSelected -> {
			ManagedObject portfGroupMo = selectionHandler.getLastSelectedMo(PortfolioLotType.INSTANCE);
			if (portfGroupMo != null) {
				selectionHandler.forceSelect(portfGroupMo);
			}
		});

		// Adaptation de la taille des combo en fonction du contenu. On utilise une taille minimum pour
		// éviter des combos trop petits.
		MoGuiUtils.autoAdjustComboBoxSize(new JComponent[] { portfolioCombo, portfolioLotCombo }, 160.0);

		GUIGridRadioButtonPanelBuilder guiGridRadioButtonPanelBuilder = GUIGridRadioButtonPanelBuilder
			.init(editorFactory);
		guiGridRadioButtonPanelBuilder
			.addRadioButton(ATRResource.getString("AllPortfolios"), GUIGridRadioButtonPanelBuilder.RadioSelection.NULL) // bouton "Tous les portefeuilles"
			.newRow()
			.addRadioButton(ATRResource.getString("LotPortfolios"), portfolioGroupPanel, ptfLotRadioSelection) // bouton "Groupe"
			.newRow()
			.addRadioButton(ATRResource.getString("LaunchCalculSelectedPortfolio"), portfPanel, ptfRadioSelection); // bouton portefeuille sélectionné

		// Buttons are fetched by the order they were added: 0 all, 1 group, 2 one portfolio.
		// ViewAction reads only 1 and 2 and treats neither being selected as all portfolios.
		JRadioButton allPortfolioRadioBtn = guiGridRadioButtonPanelBuilder.getRadioButton(0);
		allPortfolioRadioBtn.setName("allPortfolioRadioBtn");

		portfolioGroupRadioBtn = guiGridRadioButtonPanelBuilder.getRadioButton(1);
		portfolioGroupRadioBtn.setName("portfolioGroupRadioBtn");

		onePortfolioRadioBtn = guiGridRadioButtonPanelBuilder.getRadioButton(2);
		onePortfolioRadioBtn.setName("onePortfolioRadioBtn");

		return guiGridRadioButtonPanelBuilder.getPanel(2);
	}

	/**
	 * The chosen frequency is pushed into selectionHandler, where ViewAction reads it back as the
	 * last selected TFrequencyType.
	 */
	private JMoComboBox createFrequencyCombo() {
		return editorFactory.getSelectionComboBox(TFrequencyType.ID, // propriété
			periodMo -> (periodMo != null) && TFrequencyUtils.isAttributionPeriod(periodMo), // uniquement les périodes d'attribution
			false, // pas de sélection par défaut
			new SelectionChange.Default(TFrequencyType.INSTANCE, selectionHandler));
	}

	private JPanel createViewButton() {
		final JButton viewBtn = new JButton(ATRResource.getString("button.View"), IconsResource.getImageIcon("preview.icon"));
		viewBtn.addActionListener(new ViewAction());
		return GUIGridPanelBuilder.initAnchorRight().add(viewBtn).getFilledPanel();
	}

	/**
	 * The two drill-down sets start as copies of the reference data so name lookups by portfolio
	 * id work in them.
	 */
	@Override
	protected void loadData() {
		moSet = createMoSet();
		elementaryPeriodMoSet = cloneMoSet(moSet);
		instrumentMoSet = cloneMoSet(moSet);
	}

	/**
	 * Combines cached frequency and configuration typologies with queried portfolios (under the
	 * attribution-without-GIPS constraint), all portfolio groups, benchmarks and users.
	 */
	private MoSet createMoSet() {
		return MoSetBuilder
			.init(moAccess.getLocale())
			.addAll(moAccess.getFromCache(TFrequencyType.INSTANCE, TFrequencyLgType.INSTANCE, //
				TPortfConfigType.INSTANCE, TPortfConfigLgType.INSTANCE))
			.addAll(moAccess.runQueries(
				moAccess //
					.startQuery(PortfolioType.INSTANCE, PortfolioConstraints.getAttribWithoutGipsConstraint())
					.select(PortfolioType.NAME)
					.select(PortfolioType.CODE)
					.select(PortfolioType.APPROVAL_TO_DATE),
				//
				moAccess //
					.startQuery(PortfolioLotType.INSTANCE)
					.selectAll(),
				moAccess //
					.startQuery(BenchmarkType.INSTANCE)
					.select(BenchmarkType.BENCH_ID)
					.select(BenchmarkType.BENCH_CODE)
					.select(BenchmarkType.BENCH_NAME),
				moAccess //
					.startQuery(TechUserType.INSTANCE)
					.select(TechUserType.ID)
					.select(TechUserType.NAME)
					.select(TechUserType.CODE)))
			.getMoSet();
	}

	/**
	 * Builds a new set from cached typologies plus the portfolios, groups, benchmarks and users of
	 * the given set; result rows in that set are not carried over.
	 */
	private MoSet cloneMoSet(MoSet reference) {
		return MoSetBuilder
			.init(moAccess.getLocale())//
			.addAll(moAccess.getFromCache(TFrequencyType.INSTANCE, TFrequencyLgType.INSTANCE, TPortfConfigType.INSTANCE,
				TPortfConfigLgType.INSTANCE))//
			.addAll(reference.getAll(PortfolioType.INSTANCE))//
			.addAll(reference.getAll(PortfolioLotType.INSTANCE))//
			.addAll(reference.getAll(BenchmarkType.INSTANCE))//
			.addAll(reference.getAll(TechUserType.INSTANCE))//
			.getMoSet();
	}

	/**
	 * The panel only displays results, so it never reports changes and never commits.
	 */
	@Override
	public boolean isModified() {
		return false;
	}

	@Override
	public boolean commit() {
		return false;
	}

	/**
	 * Visitor callbacks invoked by TFactorBasedOptionType.visit; KRD and DAM both map to the same
	 * parameters.
	 */
	@Override
	public void visitSuccessivePricingMethod() {
		currentMethod = MethodParameters.SUCCESSIVE_PRICING;
	}

	@Override
	public void visitKRDMethod() {
		currentMethod = MethodParameters.KRD_DAM_ANALYSIS;

	}

	@Override
	public void visitDAMMethod() {
		currentMethod = MethodParameters.KRD_DAM_ANALYSIS;
	}

	/**
	 * Handles the View button: validates the criteria, builds the query constraint, refreshes
	 * moSet and shows the results tab.
	 */
	private class ViewAction implements ActionListener
	{
		/**
		 * Both are filled by checks() and read by actionPerformed, so checks() must run first.
		 */
		private String group;
		private ManagedObject frequencyMo;

		/**
		 * Collects every failing check rather than stopping at the first one, so the dialog lists
		 * all missing criteria at once.
		 */
		private List<String> checks() {

			List<String> allChecks = new ArrayList<>();

			if (fiaMethodCombo.getSelectedKey() == null) {
				allChecks.add(METHOD_MANDATORY_WARNING);
			}

			if (configCombo.getSelectedItem() == null) {
				allChecks.add(CONFIG_MANDATORY_WARNING);
			}

			frequencyMo = selectionHandler.getLastSelectedMo(TFrequencyType.INSTANCE);
			if (frequencyMo == null) {
				allChecks.add(PERIOD_MANDATORY_WARNING);
			}

			Date lBeginDate = beginDate.getDate();
			Date lEndDate = endDate.getDate();

			// One date may be left empty; the dates are only compared when both are set, and an
			// error is raised only if begin is strictly after end.
			if ((lBeginDate == null) && (lEndDate == null)) {
				allChecks.add(ONE_DATE_MANDATORY_WARNING);
			} else if ((lBeginDate != null) && (lEndDate != null) && lBeginDate.after(lEndDate)) {
				allChecks.add(BEGIN_DATE_AFTER_END_DATE_WARNING);
			}

			// The group string tells the constraint builder which scope to apply, using the
			// selection held in selectionHandler.
			if (portfolioGroupRadioBtn.isSelected()) {
				group = "GROUP_PORTFOLIO_SELECTION";
				ManagedObject lotMo = selectionHandler.getLastSelectedMo(PortfolioLotType.INSTANCE);
				if (lotMo == null) {
					allChecks.add(LOT_PORTFOLIO_UNSET_WARNING);
				}

			} else if (onePortfolioRadioBtn.isSelected()) {
				ManagedObject portfMo = selectionHandler.getLastSelectedMo(PortfolioType.INSTANCE);
				if (portfMo == null) {
					allChecks.add(PORTFOLIO_UNSET_WARNING);
				}
				group = "ONE_PORTFOLIO_SELECTION";

			} else {
				group = "ALL_PORTFOLIO_SELECTION";
			}
			return allChecks;
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			List<String> checks = checks();
			if (!checks.isEmpty()) {
				StringBuilder msg = new StringBuilder();
				for (String check : checks) {
					msg.append("- ").append(ATRResource.getString(check)).append("\n");
				}
				JOptionPane.showMessageDialog(MultiPtfRestitutionFIAPanel.this, msg.toString(), ATRResource.getString(CRITERE_INCOMPLETED_MESSAGE),
					JOptionPane.INFORMATION_MESSAGE);
				return;
			}

			// visit sets currentMethod before it is read by the constraint builder and the queries
			// below.
			String fiaMethod = (String) fiaMethodCombo.getSelectedKey();
			TFactorBasedOptionType.visit(fiaMethod, MultiPtfRestitutionFIAPanel.this);

			Integer frequencyId = frequencyMo.get(TFrequencyType.ID);
			Constraint constraint = new MultiPtfConstraintsBuilder(moAccess, currentMethod, frequencyId, false)
				.withBeginDateBeforeEndDate(beginDate.getDate())
				.withEndDate(endDate.getDate())
				.withNotAllConfig(configCombo.getSelectedItem())
				.withPortfolioSelection(group, selectionHandler)
				.build();

			// The result rows of the method's type and their instrument references are fetched in
			// one call.
			@SuppressWarnings("unchecked")
			MoList mos = new MoList(
				moAccess.runQueries( //
					moAccess //
						.startQuery( //
							currentMethod.getResultType(), //
							constraint)
						.selectAll(), //
					createInstrumentQuery(currentMethod.getAttrResult(), constraint)));

			// Old results are replaced before the empty check, so a query with no data also clears
			// the previous results from moSet.
			moSet.reset(new ObjectType[] { AttxKeyRatesEffectsType.INSTANCE, AttxPerfEffectsType.INSTANCE, ATTRInstrRefType.INSTANCE }, mos);

			// Returns before the tabs are rebuilt, so the tab pane is left as it was.
			if (mos.isEmpty()) {
				MessageDialog.showNoDataDialog(MultiPtfRestitutionFIAPanel.this);
				return;
			}
			updatePortfoliosResultsPanel();

			// ajout des onglets au tabbed pane
			tabResults.removeAll();
			tabResults.addTab(PORTFOLIO_TAB_TITLE, portfoliosResultPanel);
			tabResults.setVisible(true);
		}
	}
}
