/*
 * Shows a Swing panel where the user picks a portfolio, a portfolio configuration and an end date.
 * It then fetches the latest multi-factor risk result at or before that date and passes its
 * calculation date to two tabs: one by factor and one by classification. Combo data comes from one
 * MoSet built in the constructor. Selecting a portfolio re-filters the configuration combo down to
 * configurations linked to it and selects the first one. The View button or initialiseSelection
 * runs viewResults, which retitles the tab border with the result's period and frequency and
 * stores its begin and end dates for SelectionProvider.
 */
package com.brabetor.client.risk.multifactor.restitution;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.components.portfolio.PortfolioComboBoxBuilder;
import com.brabetor.client.components.portfolio.PortfolioPanel;
import com.brabetor.client.dialogs.MessageDialog;
import com.brabetor.client.risk.multifactor.RiskMultiFactorCalculationOptionInfoDialog;
import com.brabetor.client.risk.multifactor.restitution.byclassif.ByClassifPanel;
import com.brabetor.client.risk.multifactor.restitution.byfactor.ByFactorPanel;
import com.brabetor.client.tablemodels.TechWrapper;
import com.brabetor.core.message.ClientSideMessageParamStringifier;
import com.brabetor.core.message.Message;
import com.brabetor.core.message.MessageParamStringifier;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoFunctor;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.DateUtils;
import com.brabetor.gui.GUIDateComboBox;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUIUtils;
import com.brabetor.gui.MoOperationErrorCallbackDialog;
import com.brabetor.gui.mo.JMoButton;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableCombo;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableComboBuilder;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.interfaces.tech.operations.maxdates.MaxDateResultOperationContext;
import com.brabetor.metamodel.BrabetorObjectTypeProvider;
import com.brabetor.metamodel.portfolio.ATTRLinkAttrPtfBenchType;
import com.brabetor.metamodel.portfolio.CalcOptionType;
import com.brabetor.metamodel.portfolio.CalcOptionValueType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.results.RiskMultiFactorResultType;
import com.brabetor.metamodel.typology.TFrequencyLgType;
import com.brabetor.metamodel.typology.TFrequencyType;
import com.brabetor.metamodel.typology.TPortfConfigLgType;
import com.brabetor.metamodel.typology.TPortfConfigType;
import com.brabetor.metamodel.typology.internaltypology.PortfolioConstraints;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

public class RiskMultiFactorRestitutionPanel extends AbstractJMoPanel {

	private final MoAccess moAccess;

	private final MoSelectionHandler selectionHandler;

	private final MoDescriptionHandler descriptionHandler;

	private final TechWrapper techWrapper;

	/**
	 * Built once by loadData and read later by the editor factory, the configuration filter,
	 * getCalcSettingId, initialiseSelection and getFrequencyName; none of them query again.
	 */
	private MoSet moSet;

	private GUIDateComboBox endDateCombo;

	private JMoFilterableCombo configCombo;

	private JMoEditorFactory editorFactory;

	private JMoFilterableCombo portfolioCombo;

	private ByFactorPanel byFactorRestitutionPanel;

	private ByClassifPanel byClassifRestitutionPanel;

	private JTabbedPane tabbedPane;

	private final MessageParamStringifier paramStringifier;

	/**
	 * Set only in createTitledBorder when a result is found; a later search with no result leaves
	 * both dates at the previous result's values.
	 */
	private Date resultsEndDate;

	private Date resultsBeginDate;

	/**
	 * Order matters here: loadData must fill moSet before createLayout builds editors on it, and
	 * registerListeners needs configCombo, which createLayout creates.
	 */
	RiskMultiFactorRestitutionPanel(final MoAccess moAccess, final TechWrapper techWrapper) {
		this.moAccess = moAccess;
		this.techWrapper = techWrapper;
		selectionHandler = new MoSelectionHandler();
		descriptionHandler = moAccess.getDescriptionHandler();
		moAccess.useFiltering(PortfolioType.INSTANCE);
		loadData();
		createLayout();
		registerListeners();
		// Built last because it reads moSet's locale; it is first used in createTitledBorder,
		// which only runs after construction.
		paramStringifier = ClientSideMessageParamStringifier.get(moSet, descriptionHandler, BrabetorObjectTypeProvider.get(), moSet.getCurrentLocale());
	}

	/**
	 * Sets the portfolio before the configuration because selecting a portfolio re-filters the
	 * configuration combo and selects its first entry, which would replace a configuration chosen
	 * earlier. An ID absent from moSet makes findMo find nothing, and viewResults then shows its
	 * warning. Unlike the View button, no busy cursor is shown.
	 */
	public void initialiseSelection(final Integer portfId, final Integer configId, final Date date) {
		endDateCombo.setDate(date);
		portfolioCombo.setSelectedItem(moSet.findMo(KeyBuilder.createSingle(PortfolioType.INSTANCE, portfId)));
		configCombo.setSelectedItem(moSet.findMo(KeyBuilder.createSingle(TPortfConfigType.INSTANCE, configId)));
		viewResults();
	}

	/**
	 * The returned object is a live view: each getter reads the current combo selection or the
	 * last found result dates at call time, not a snapshot.
	 */
	public SelectionProvider getSelectionProvider() {
		return new SelectionProvider() {

			@Override
			public ManagedObject getPortfolioMo() {
				return portfolioCombo.getSelectedItem();
			}

			@Override
			public ManagedObject getConfigMo() {
				return configCombo.getSelectedItem();
			}

			@Override
			public Date getBeginDate() {
				return resultsBeginDate;
			}

			@Override
			public Date getCalculDate() {
				return resultsEndDate;
			}

		};
	}

	/**
	 * Loads frequencies and portfolio configurations from the cache, and queries the portfolios
	 * (name, code, ID and approval end date only) and all portfolio link rows. The configuration filter and
	 * getCalcSettingId read from these rows instead of querying again.
	 */
	@Override
	protected void loadData() {
		moSet = MoSetBuilder.init(moAccess.getLocale())
				.addAll(moAccess.getFromCache(TFrequencyType.INSTANCE, TFrequencyLgType.INSTANCE, TPortfConfigType.INSTANCE, TPortfConfigLgType.INSTANCE))
				.addAll(moAccess.runQueries(
						moAccess.startQuery(PortfolioType.INSTANCE, PortfolioConstraints.getAttribWithoutGipsConstraint()).select(PortfolioType.NAME).select(PortfolioType.CODE).select(PortfolioType.ID).select(PortfolioType.APPROVAL_TO_DATE),
						moAccess.startQuery(ATTRLinkAttrPtfBenchType.INSTANCE).selectAll()))
				.getMoSet();
	}

	/**
	 * editorFactory must exist before createFilterPanel, since the portfolio and configuration
	 * combos are built from it.
	 */
	protected void createLayout() {
		setLayout(new BorderLayout());
		editorFactory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, false);
		this.add(createFilterPanel(), BorderLayout.NORTH);
		byFactorRestitutionPanel = new ByFactorPanel(moAccess, techWrapper);
		byClassifRestitutionPanel = new ByClassifPanel(moAccess, techWrapper);
		tabbedPane = new JTabbedPane();
		tabbedPane.add(ATRResource.getString("riskExAnteMultiFactor.by.factor"), byFactorRestitutionPanel);
		tabbedPane.add(ATRResource.getString("riskExAnteMultiFactor.by.classif"), byClassifRestitutionPanel);
		tabbedPane.setName("tabbedPane");
		tabbedPane.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("risk.exAnte.restitution.tab.title")));
		this.add(tabbedPane, BorderLayout.CENTER);

	}

	/**
	 * The panel only displays results, so there is never anything to save.
	 */
	public boolean isModified() {
		return false;
	}

	public boolean commit() {
		return false;
	}

	/**
	 * Only the configuration combo depends on the portfolio, so only it is refreshed here.
	 */
	private void registerListeners() {
		selectionHandler.addListener(PortfolioType.INSTANCE, new MoSingleSelectionListener() {

			@Override
			public void moSelected(final ManagedObject portfMo) {
				// refresh re-runs configFilter against the newly selected portfolio.
				configCombo.refresh();
				configCombo.resize();
				configCombo.updateUI();
				selectFirstConfigMo();
			}
		});
	}

	/**
	 * When the filtered list is empty, the combo is left as it is rather than cleared.
	 */
	private void selectFirstConfigMo() {
		final ListModel configComboModel = configCombo.getModel();
		if (configComboModel.getSize() <= 0) {
			return;
		}
		configCombo.setSelectedItem(configComboModel.getElementAt(0));
	}

	private JPanel createFilterPanel() {
		endDateCombo = new GUIDateComboBox();
		endDateCombo.setName("endDate");
		final MoFilter configFilter = new MoFilter() {

			@Override
			public boolean accept(final ManagedObject configMo) {
				// Configurations with ID -1 are never offered, whatever the portfolio.
				if (configMo.get(TPortfConfigType.ID).equals(-1)) {
					return false;
				}

				final ManagedObject selectedPtfMo = selectionHandler.getLastSelectedMo(PortfolioType.INSTANCE);

				// With no portfolio selected the combo stays empty.
				if (selectedPtfMo == null) {
					return false;
				}

				// A configuration is kept only if a link row pairs it with the selected portfolio;
				// for example, a portfolio linked to configurations 2 and 5 shows exactly those
				// two.
				final List<ManagedObject> configMos = moSet.getAll(ATTRLinkAttrPtfBenchType.INSTANCE,
						new AndFilter(
								new MoFieldFilter(ATTRLinkAttrPtfBenchType.ATPTF_ID, selectedPtfMo.get(PortfolioType.ID)),
								new MoFieldFilter(ATTRLinkAttrPtfBenchType.PORTF_CONFIG_ID, configMo.get(TPortfConfigType.ID))));
				return !configMos.isEmpty();
			}
		};

		final PortfolioPanel portfolioPanel = PortfolioComboBoxBuilder.init(editorFactory).get(moAccess, selectionHandler);
		portfolioCombo = portfolioPanel.getCombo();

		// The filter reads selectionHandler at refresh time, which is why the portfolio listener
		// must call refresh after each selection.
		configCombo = editorFactory.getFilterableComboBox(JMoFilterableComboBuilder.initWith(TPortfConfigType.EXT_NAME).withMoFilter(configFilter));

		final JPanel selectionPanel = GUIGridPanelBuilder.init()
				.add(new JLabel(descriptionHandler.getName(PortfolioType.INSTANCE))).add(portfolioPanel, 3, new Insets(5, 0, 5, 5)).newRow()
				.add(ATRResource.getString("configuration"), createViewCalcOptionInfoAndConfigCombo(), 2).newRow()
				.add(ATRResource.getString("endDate"), endDateCombo).add(GUIGridPanelBuilder.initAnchorRight().add(createViewButton()).getPanel(), 4).getFilledPanel();

		selectionPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("Selection.Criteria")));
		// Gives the portfolio combo a fixed width so long names do not resize the grid.
		portfolioCombo.setMinimumSize(new Dimension(300, 24));
		portfolioCombo.setPreferredSize(new Dimension(300, 24));


		return selectionPanel;
	}

	/**
	 * Builds the configuration combo with an info button beside it that opens the calculation
	 * options used for the selected portfolio and configuration.
	 */
	private JPanel createViewCalcOptionInfoAndConfigCombo() {
		final MoFunctor actionFunctor = new MoFunctor() {

			@Override
			public void accept(final ManagedObject tPortfConfigMo) {
				// The button is tied to configuration selection only, so the portfolio is read
				// separately; without one the click does nothing.
				final ManagedObject selectedPtfMo = selectionHandler.getLastSelectedMo(PortfolioType.INSTANCE);
				if (selectedPtfMo == null) {
					return;
				}
				final Integer portfId = selectedPtfMo.get(PortfolioType.ID);
				final Integer tPortfConfigId = tPortfConfigMo.get(TPortfConfigType.ID);

				// No link row for the pair means no calculation setting, and the click is silently
				// ignored.
				final Integer calcsSettingId = getCalcSettingId(portfId, tPortfConfigId);
				if (calcsSettingId == null) {
					return;
				}

				// Unlike the cached link rows, option values are queried from the server on each
				// click, filtered by the setting, configuration and portfolio.
				final MoList calcOptionValueMos = moAccess.startQuery(CalcOptionValueType.INSTANCE, Constraints.and(
						Constraints.equal(CalcOptionValueType.CALC_SETTING_ID, calcsSettingId),
						Constraints.equal(ATTRLinkAttrPtfBenchType.PORTF_CONFIG_ID, tPortfConfigId),
						Constraints.equal(ATTRLinkAttrPtfBenchType.ATPTF_ID, portfId)))
						.selectAll().execute();
				final RiskMultiFactorCalculationOptionInfoDialog optionInfoDialog = new RiskMultiFactorCalculationOptionInfoDialog(calcOptionValueMos, selectedPtfMo, moAccess);
				optionInfoDialog.show(SwingUtilities.getRoot(RiskMultiFactorRestitutionPanel.this));
			}
		};

		// The enabled-state functor accepts every configuration object; the button starts
		// disabled.
		final JMoButton viewInfoBtn = new JMoButton("", IconsResource.getImageIcon("help.icon"), new ObjectType[] { TPortfConfigType.INSTANCE }, selectionHandler, actionFunctor, new JMoButton.Functor() {

			@Override
			public boolean shouldEnabled(final ManagedObject mo) {
				return true;
			}
		});

		JComponentUtils.resizeButton(viewInfoBtn);
		viewInfoBtn.setEnabled(false);
		viewInfoBtn.setName("viewInfoBtn");
		viewInfoBtn.setToolTipText(descriptionHandler.getName(CalcOptionType.INSTANCE) + " " + ATRResource.getString("Restitution.Informations"));

		return GUIGridPanelBuilder.init()
				.add(configCombo, new Insets(0, 0, 0, 0))
				.add(viewInfoBtn).insertGlue()
				.getFilledPanel();
	}

	/**
	 * Reads the cached link rows instead of querying; if several rows match the pair, the first
	 * one's setting wins, and null is returned when none match.
	 */
	private Integer getCalcSettingId(final Integer portfId, final Integer tPortfConfigId) {
		final MoList configMos = moSet.getAll(ATTRLinkAttrPtfBenchType.INSTANCE,
				new AndFilter(
						new MoFieldFilter(ATTRLinkAttrPtfBenchType.ATPTF_ID, portfId),
						new MoFieldFilter(ATTRLinkAttrPtfBenchType.PORTF_CONFIG_ID, tPortfConfigId)));

		final ManagedObject configMo = configMos.getFirstOrNull();
		if (configMo == null) {
			return null;
		}
		return configMo.get(ATTRLinkAttrPtfBenchType.CALC_SETTING_ID);
	}

	private JButton createViewButton() {
		final JButton viewButton = new JButton(ATRResource.getString("button.View"), IconsResource.getImageIcon("preview.icon"));
		viewButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(final ActionEvent e) {
				try {
					// busyOff runs in finally so the busy cursor is cleared even if viewResults
					// throws.
					GUIUtils.busyOn(RiskMultiFactorRestitutionPanel.this);
					viewResults();
				} finally {
					GUIUtils.busyOff(RiskMultiFactorRestitutionPanel.this);
				}
			}
		});
		return viewButton;
	}

	/**
	 * Checks the portfolio, then the configuration, warning and stopping at the first missing one;
	 * then it searches and refreshes both tabs.
	 */
	private void viewResults() {
		final ManagedObject portfolioMo = selectionHandler.getLastSelectedMo(PortfolioType.INSTANCE);

		if (portfolioMo == null) {
			MessageDialog.showMessageWarningDialog(this, ATRResource.getString("MessageDialog.Title.Message"), ATRResource.getString("NoPortfolioSelected"));
			return;
		}
		final ManagedObject configMo = selectionHandler.getLastSelectedMo(TPortfConfigType.INSTANCE);

		if (configMo == null) {
			MessageDialog.showMessageWarningDialog(this, ATRResource.getString("MessageDialog.Title.Message"), ATRResource.getString("NoConfigurationSelected"));
			return;
		}

		Date endDate = endDateCombo.getDate();

		// A missing end date defaults to now and is written back, so the combo shows the date
		// actually searched.
		if (endDate == null) {
			endDate = new Date();
			endDateCombo.setDate(endDate);
		}

		final Integer configId = configMo.get(TPortfConfigType.ID);

		final ManagedObject riskMultiFactorMo = searchNearestResultMo(portfolioMo, configId, endDate);

		Date nearestCalculDate = null;
		Integer segmentId = null;
		// When nothing is found, both tabs are still refreshed, with a null calculation date and
		// segment.
		if (riskMultiFactorMo == null) {
			tabbedPane.setBorder(createNoResultTitledBorder(endDate));
		} else {
			tabbedPane.setBorder(createTitledBorder(endDate, riskMultiFactorMo));
			nearestCalculDate = riskMultiFactorMo.get(RiskMultiFactorResultType.CALCUL_DATE);
			segmentId = riskMultiFactorMo.get(RiskMultiFactorResultType.UD_SEGMENT_ID);
		}
		// refresh panel : with nearestCalculDate

		byClassifRestitutionPanel.refresh(portfolioMo.get(PortfolioType.ID), configId, nearestCalculDate, segmentId);
		// The by-factor tab takes no segment; only the classification tab uses it.
		byFactorRestitutionPanel.refresh(portfolioMo.get(PortfolioType.ID), configId, nearestCalculDate);
	}

	/**
	 * The search date is the earlier of the chosen end date and the portfolio's approval end date,
	 * so picking a date past approval searches at the approval date. Operation errors go to a
	 * dialog on this panel, and the result is null when none is found.
	 */
	private ManagedObject searchNearestResultMo(final ManagedObject portfolioMo, final Integer configId, final Date endDate) {
		final MaxDateResultOperationContext context = new MaxDateResultOperationContext(RiskMultiFactorResultType.INSTANCE,
				portfolioMo.get(PortfolioType.ID), null, configId, DateUtils.minDate(endDate, portfolioMo.get(PortfolioType.APPROVAL_TO_DATE)),
				new MoOperationErrorCallbackDialog(this));
		moAccess.runOperation(context);
		return context.getResultMo();
	}

	/**
	 * Besides building the title, this stores the result's begin and end dates that
	 * SelectionProvider returns. The title turns red when the result's end date differs from the
	 * requested date, for example when the nearest earlier result or the approval cap was used.
	 */
	private TitledBorder createTitledBorder(final Date endDate, final ManagedObject riskMultiFactorResultMo) {
		resultsBeginDate = riskMultiFactorResultMo.get(RiskMultiFactorResultType.BEGIN_DATE);
		resultsEndDate = riskMultiFactorResultMo.get(RiskMultiFactorResultType.END_DATE);
		final String calculPeriod = getFrequencyName(riskMultiFactorResultMo, RiskMultiFactorResultType.FREQUENCY_ID);
		final TitledBorder titledBorder = BorderFactory.createTitledBorder(Message.info("msg.restitution.fromTo").set("FROM", resultsBeginDate).set("TO", resultsEndDate).format(paramStringifier)
				+ " - " + calculPeriod);
		if (!DateUtils.equals(endDate, resultsEndDate)) {
			titledBorder.setTitleColor(Color.RED);
		}
		return titledBorder;
	}

	/**
	 * Resolves the frequency ID against the frequency rows loaded from the cache into moSet, with
	 * no server query.
	 */
	private String getFrequencyName(final ManagedObject riskMultiFactorResultMo, final LinkField frequencyField) {
		final Integer frequencyId = riskMultiFactorResultMo.get(frequencyField);
		final ManagedObject frequencyMo = moSet.findMo(KeyBuilder.createSingle(TFrequencyType.INSTANCE, frequencyId));
		return TypeStringifiers.getStringifier(TFrequencyType.INSTANCE).toString(frequencyMo, moSet);
	}

	/**
	 * A red title naming the searched date tells the user that no result exists at or before it.
	 */
	private TitledBorder createNoResultTitledBorder(final Date endDate) {
		final TitledBorder titledBorder = BorderFactory.createTitledBorder(ATRResource.getString("noResultsFoundAt") + " " + DateUtils.formatLocalised(endDate));
		titledBorder.setTitleColor(Color.RED);
		return titledBorder;
	}

	/**
	 * getCalculDate returns the result's END_DATE, not its CALCUL_DATE; both dates come from the
	 * last found result.
	 */
	public static interface SelectionProvider {
		ManagedObject getPortfolioMo();

		ManagedObject getConfigMo();

		Date getBeginDate();

		Date getCalculDate();
	}
}
