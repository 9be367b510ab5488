/*
 * Builds the read-mostly characteristics form for one GIPS composite, keyed by portfolioId, on top
 * of a shared MoSet, selection handler and description handler from the panel context. The
 * constructor loads typology lists and the portfolio's direct hierarchy children into the MoSet,
 * then builds four titled sub-panels whose editors all come from one JMoEditorFactory. It then
 * selects a benchmark taken from the composite's reference associations. Several rows are shown or
 * hidden depending on whether the composite is administrative, pooled-fund or LOM. When the
 * composite's firm is not in the MoSet, a stand-alone read-only firm combo is shown and the firm
 * button stays disabled.
 */
package com.brabetor.attrib.client.panels.portfolio.characs;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.actions.ActionPropertiesProvider;
import com.brabetor.client.actions.OpenFrameActionCreatorRepository;
import com.brabetor.client.utils.panel.MoPanelContext;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.comparators.MoFieldComparator;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.rights.Access;
import com.brabetor.core.rights.AccessFactory;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.JMoCheckBox;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.JMoLabel;
import com.brabetor.gui.mo.LabelHyperLinkFunctor;
import com.brabetor.gui.mo.ReadOnlyFunctor;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableComboBuilder;
import com.brabetor.gui.mo.field.JMoYearField;
import com.brabetor.gui.mo.framebuttons.JMoFrameButton;
import com.brabetor.gui.mo.framebuttons.MoOpenFrameAction;
import com.brabetor.gui.mo.model.MoLinkComboModel;
import com.brabetor.gui.mo.model.MoLinkComboModelBuilder;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.gui.mo.utils.MoGuiUtils;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.gips.GipsCompositeType;
import com.brabetor.metamodel.gips.GipsFirmType;
import com.brabetor.metamodel.gips.GipsReferenceAssocType;
import com.brabetor.metamodel.portfolio.PortfolioHierarchyCompositionType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.metamodel.typology.internaltypology.TLogarithmicReturnSerieType;
import com.brabetor.metamodel.typology.internaltypology.TMasRefDateType;
import com.brabetor.metamodel.typology.internaltypology.TPooledFundTypeType;
import com.brabetor.metamodel.typology.internaltypology.TPopulationSerieType;
import com.brabetor.metamodel.typology.internaltypology.TStastisticsLevelType;
import com.brabetor.metamodel.typology.internaltypology.TStatisticsExcessReturnGeometricType;
import com.brabetor.metamodel.typology.utils.CurrencyIsoCodeStringifier;
import com.brabetor.metamodel.typology.utils.MainCurrencyMoFilter;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

class GipsCompositeCharacteristicsPanel extends JPanel {

	/**
	 * Passed as the null-handling flag both to the begin-date comparator and to the
	 * portfolio-manager editor.
	 */
	private static final boolean NULL_NOT_ALLOWED = false;
	/**
	 * Used only for the isolated editor factory behind the restricted firm combo.
	 */
	private static final boolean IS_READ_ONLY = true;

	/**
	 * Key of the composite (and its portfolio) that every findMo lookup in this panel uses.
	 */
	private Integer portfolioId;
	private MoSet moSet;
	private MoAccess moAccess;
	private JPanel parentPanel;
	private MoSelectionHandler selectionHandler;
	private MoDescriptionHandler descriptionHandler;
	/**
	 * Shared by all editors except the restricted firm combo and the compute-IRR checkbox, so
	 * read-only and hyperlink functors apply to nearly every field.
	 */
	private JMoEditorFactory editorFactory;
	private JMoFrameButton firmButton;
	/**
	 * Set by getFirmRestrictedCombo and read by the firm button's setEnabled override on every
	 * call, so enablement requests after the combo is built are refused.
	 */
	private boolean firmRestricted = false;

	GipsCompositeCharacteristicsPanel(final Integer portfolioId, final MoPanelContext moPanelContext, final ReadOnlyFunctor readOnlyFunctor, final LabelHyperLinkFunctor hyperLinkFunctor, final JPanel parentPanel) {
		this.portfolioId = portfolioId;
		init(moPanelContext, readOnlyFunctor, hyperLinkFunctor, parentPanel);
	}

	/**
	 * Stores the new id and returns this panel; the data loaded and the components built by init
	 * are left as they were.
	 */
	public JPanel initialise(final Integer portfolioId) {
		this.portfolioId = portfolioId;
		return this;
	}

	/**
	 * Order matters: the editor factory must exist before createLayout asks it for editors, and
	 * loadData fills the MoSet first so the portfolio-dependent queries and the rows chosen in
	 * createLayout see current data. The benchmark selection runs last, after every editor has
	 * been created on the same selection handler.
	 */
	private void init(final MoPanelContext moPanelContext, final ReadOnlyFunctor readOnlyFunctor, final LabelHyperLinkFunctor hyperLinkFunctor, final JPanel parentPanel) {
		moSet = moPanelContext.getMoSet();
		moAccess = moPanelContext.getMoAccess();
		this.parentPanel = parentPanel;
		descriptionHandler = moAccess.getDescriptionHandler();
		selectionHandler = moPanelContext.getSelectionHandler();

		editorFactory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, moPanelContext.isReadOnly());
		editorFactory.setReadOnlyFunctor(readOnlyFunctor);
		editorFactory.setLabelHyperLinkFunctor(hyperLinkFunctor);

		loadData();
		createLayout(readOnlyFunctor, moPanelContext.isReadOnly());

		selectLastAssociatedBenchmark();
	}

	/**
	 * Return true if the firm of the given composite is a strategy firm
	 * and not a LOM firm.
	 * @param compositeMo
	 * @return boolean
	 */
	private boolean isAdministrativeComposite(final ManagedObject compositeMo) {
		// The firm comes from the composite's FIRM_ID link in the shared MoSet. It qualifies only
		// when it is a strategy firm and also not a LOM firm.
		final ManagedObject firmMo = MoLinkUtils.findTargetMo(compositeMo, GipsCompositeType.FIRM_ID, moSet);
		return !GipsFirmType.isFirmLom(firmMo) && GipsFirmType.isStrategyFirm(firmMo);
	}

	private void loadData() {
		// Each typology reset replaces what the MoSet held for that type with the type's initial
		// MOs, so combos built later offer the full fixed lists.
		moSet.reset(new ObjectType[]{TMasRefDateType.INSTANCE}, TMasRefDateType.INSTANCE.getInitialMos());
		moSet.reset(new ObjectType[]{TPopulationSerieType.INSTANCE}, TPopulationSerieType.INSTANCE.getInitialMos());
		moSet.reset(new ObjectType[]{TStastisticsLevelType.INSTANCE}, TStastisticsLevelType.INSTANCE.getInitialMos());
		moSet.reset(new ObjectType[]{TLogarithmicReturnSerieType.INSTANCE}, TLogarithmicReturnSerieType.INSTANCE.getInitialMos());
		moSet.reset(new ObjectType[]{TStatisticsExcessReturnGeometricType.INSTANCE}, TStatisticsExcessReturnGeometricType.INSTANCE.getInitialMos());
		moSet.reset(new ObjectType[]{TPooledFundTypeType.INSTANCE}, TPooledFundTypeType.INSTANCE.getInitialMos());

		/*
		 *  We only need the hierarchy composition elements which are direct children
		 *  of the currently selected portfolio
		 */
		moSet.reset(PortfolioHierarchyCompositionType.INSTANCE, moAccess.runQueries(new MoQuery[]{
				moAccess.startQuery(PortfolioHierarchyCompositionType.INSTANCE, Constraints.equal(PortfolioHierarchyCompositionType.PARENT_PTF_ID, portfolioId)).selectAll()
				}));
	}

	/**
	 *  Select the last associated benchmark (last by the begin date)
	 */
	private void selectLastAssociatedBenchmark() {

		/*
		 * Find the last GipsReferenceAssoc associated to our portfolio
		 */
		final List<ManagedObject> assocMos = moSet.getAll(GipsReferenceAssocType.INSTANCE);
		// Sorting uses the begin date with the null flag set to false, and the element at index 0
		// is then taken as the one to select, so the comparator's direction decides which
		// association wins.
		assocMos.sort(new MoFieldComparator(GipsReferenceAssocType.BEGIN_DATE, NULL_NOT_ALLOWED));
		// With no association, the current benchmark selection is left untouched.
		if (assocMos.isEmpty()) {
			return;
		}
		final ManagedObject lastAssocMo = assocMos.get(0);

		/*
		 * Select the target Benchmark for this association
		 */
		final ManagedObject lastBenchmarkAssociated = moSet.findMo(KeyBuilder.createSingle(BenchmarkType.INSTANCE, lastAssocMo.get(GipsReferenceAssocType.BENCH_ID)));

		// If the association points at a benchmark that is not in the MoSet, the benchmark
		// selection is cleared instead of being kept from an earlier state.
		if (lastBenchmarkAssociated == null) {
			selectionHandler.clearSelection(BenchmarkType.INSTANCE);
		} else {
			selectionHandler.forceSelect(lastBenchmarkAssociated);
		}
	}

	/**
	 * Grid rows: row 0 holds the general panel across two columns, row 1 places main dates and
	 * additional dates side by side, and row 2 spans the returns panel. The glue at row 4, the
	 * only cell with non-zero weights, takes up extra space so the panels stay packed at the top
	 * left.
	 */
	private void createLayout(final ReadOnlyFunctor readOnlyFunctor, final boolean isRightReadOnly) {
		setLayout(new GridBagLayout());

		add(createGipsGlobalPanel(), new GridBagConstraints(0, 0, 2, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));

		add(createGipsCompositeMainDatesPanel(), new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
		add(createGipsCompositeAdditionalDatesPanel(readOnlyFunctor, isRightReadOnly), new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));

		add(createReturnsAndStatisticsPanel(isRightReadOnly), new GridBagConstraints(0, 2, 2, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));

		add(Box.createGlue(), new GridBagConstraints(0, 4, 3, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
	}

	/**
	 * Return true if the firm of the currently selected composite qualifies for
	 * administrative composites and the composite is flagged as administrative.
	 * @return boolean
	 */
	private boolean isAdministrativeComposite() {
		// Both the firm test and the composite's own IS_ADMINISTRATIVE flag must hold. A null flag
		// fails Boolean.TRUE.equals and counts as not administrative.
		final ManagedObject compositeMo = moSet.findMo(KeyBuilder.createSingle(GipsCompositeType.INSTANCE, portfolioId));
		return isAdministrativeComposite(compositeMo)
				&& Boolean.TRUE.equals(compositeMo.get(GipsCompositeType.IS_ADMINISTRATIVE));
	}
	
	/**
	 * Return true if the currently selected composite is a pooled fund.
	 * @return boolean
	 */
	private boolean isPooledFundComposite() {
		final ManagedObject compositeMo = moSet.findMo(KeyBuilder.createSingle(GipsCompositeType.INSTANCE, portfolioId));
		return GipsCompositeType.isPooledFund(compositeMo);
	}
		
	/**
	 * For a new composite (null portfolioId) the normal factory editor is returned with no lookup.
	 */
	private JComponent getFirmCombo() {
		// if the firm_id of the current composite does not belong to the moSet (unaccessible), then
		// we display a lock combo box
		if (portfolioId != null) {
			final ManagedObject compoMo = moSet.findMo(KeyBuilder.createSingle(GipsCompositeType.INSTANCE, portfolioId));
			final Integer firmId = compoMo.get(GipsCompositeType.FIRM_ID);
			// A firm id whose firm MO is missing from the MoSet switches to the restricted combo;
			// this is also the only path that sets firmRestricted.
			if (moSet.findMo(KeyBuilder.createSingle(GipsFirmType.INSTANCE, firmId)) == null) {
				return getFirmRestrictedCombo(firmId);
			}
		}
		return editorFactory.getEditor(GipsCompositeType.FIRM_ID, false, true);
	}

	private JComponent getFirmRestrictedCombo(final Integer firmId) {
		// Builds an in-memory firm whose name is the restricted label followed by the id in
		// brackets, for example "<label> [42]" for firm 42, so the combo shows something even
		// though the real firm is absent.
		final ManagedObject firmMo = ManagedObjectBuilder.init(GipsFirmType.INSTANCE).set(GipsFirmType.ID, firmId).set(GipsFirmType.NAME, ATRResource.getString("group.management.restricted") + " [" + firmId + "]").getMo();
		final MoSet firmMoSet = MoSetBuilder.init().add(firmMo).getMoSet();

		// create a special editorFactory to get only this firm
		final JMoEditorFactory localEditorFactory = new JMoEditorFactory(firmMoSet, new MoSelectionHandler(), descriptionHandler, IS_READ_ONLY);

		// The combo gets its own one-firm MoSet, a fresh selection handler and read-only mode, so
		// it cannot change the shared selection.
		final JMoComboBox combo = (JMoComboBox) localEditorFactory.getEditor(GipsCompositeType.FIRM_ID, false, true);
		combo.setSelectedItem(firmMo);
		// This flag is set after createViewFirmButton has already built the button, so the
		// override only affects setEnabled calls made from here on.
		firmRestricted = true;
		return combo;
	}

	private JPanel createGipsGlobalPanel() {
		final JComponent nameTextBox = editorFactory.getEditor(PortfolioType.NAME, false);

		// Must run before the firm row is added, because that row embeds firmButton.
		createViewFirmButton();

		// currency model and currency combo
		MoLinkComboModel currencyComboModel = MoLinkComboModelBuilder.init(PortfolioType.CURRENCY_ID, moSet, descriptionHandler, selectionHandler).withMoFilter(MainCurrencyMoFilter.onlyMainCurrencies(moSet)).withStringifier(new CurrencyIsoCodeStringifier(), false, false).getMoLinkComboModel();
		final JMoComboBox currencyCombo = editorFactory.getJMoComboBox(PortfolioType.CURRENCY_ID, currencyComboModel, moSet, selectionHandler);

		// Valuation currency combo
		final JMoComboBox currencyValuationPointCombo = PortfolioCharacPanelBuilder.createCurrencyValuationPointCombo(moSet, editorFactory, selectionHandler, descriptionHandler);

		final GUIGridPanelBuilder panelBuilder = GUIGridPanelBuilder.init();

		// Created before it is known whether it will be added. It is disabled so the
		// administrative flag can only be displayed here.
		final JMoCheckBox administrativeCheckBox = editorFactory.getJMoCheckBox(GipsCompositeType.IS_ADMINISTRATIVE, "", true);
		administrativeCheckBox.setEnabled(false);

		panelBuilder.add(editorFactory.getLabel(PortfolioType.NAME)).add(nameTextBox, 4).newRow()
				/* row2 */
				.addField(editorFactory, PortfolioType.CODE)
				.add(new JLabel(descriptionHandler.getName(PortfolioType.GIPS_USED)))
				.add(editorFactory.getJMoCheckBox(PortfolioType.GIPS_USED, ""), new Insets(0, 5, 0, 5))
				/* row3 */
				.newRow().add(descriptionHandler.getName(PortfolioType.CURRENCY_ID), currencyCombo).add(descriptionHandler.getName(PortfolioType.CURRENCY_VALUATION_POINT_ID), currencyValuationPointCombo)
				/* row 4 */
				.newRow().add(descriptionHandler.getName(BenchmarkType.INSTANCE), createBenchmarkTextBox());

		/* row 5 */
		final boolean isAdministrativeComposite = isAdministrativeComposite();
		// Row 5 shows either the disabled administrative flag or the chief-manager filterable
		// combo, never both.
		if (isAdministrativeComposite) {
			panelBuilder.add(new JLabel(descriptionHandler.getName(GipsCompositeType.IS_ADMINISTRATIVE)));
			panelBuilder.add(administrativeCheckBox, new Insets(0, 5, 0, 5));
		} else {
			panelBuilder.add(editorFactory.getLabel(ATRResource.getString("product.manager"), PortfolioType.CHIEF_MANAGER_ID))
					.add(editorFactory.getFilterableComboBox(JMoFilterableComboBuilder.initWith(PortfolioType.CHIEF_MANAGER_ID)
							.withName(MoGuiUtils.getFieldFullName(PortfolioType.CHIEF_MANAGER_ID))));
		}

		panelBuilder.newRow()
				/* row 6 */
				.add(descriptionHandler.getName(GipsCompositeType.FIRM_ID), getEditorWithShortcutPanel(getFirmCombo(), firmButton));
	
		// Pooled-fund composites also show their fund type, always disabled, on the firm row.
		if ( isPooledFundComposite() ){

			final JComponent pooledFundTypeCombo = editorFactory.getEditor(GipsCompositeType.POOLED_FUND_TYPE, true, true);
			pooledFundTypeCombo.setEnabled(false);
			panelBuilder.add(editorFactory.getLabel(GipsCompositeType.POOLED_FUND_TYPE))
			.add(pooledFundTypeCombo, new Insets(0, 5, 0, 5));
		}
		// A LOM firm adds the portfolio-manager editor plus one filler panel; otherwise a single
		// filler spans two cells.
		if (isLomComposite()) {
			final JComponent portfolioManagerCombo = editorFactory.getEditor(GipsCompositeType.PORTFOLIO_MANAGER_ID, NULL_NOT_ALLOWED, true);
			panelBuilder.add(descriptionHandler.getName(GipsCompositeType.PORTFOLIO_MANAGER_ID), portfolioManagerCombo);
			panelBuilder.add(new JPanel());
		} else {
			panelBuilder.add(new JPanel(), 2);
		}
	
		panelBuilder.insertGlue();
		final JPanel ptfPanel = panelBuilder.getFilledPanel();
		// The name editor's preferred width of 450 is set after the panel is filled.
		nameTextBox.setPreferredSize(new Dimension(450, 20));

		ptfPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("general.label")));

		return ptfPanel;
	}

	private JPanel createGipsCompositeMainDatesPanel() {
		// The closed-period date editor gets the access built from the GIPS locking-date-edition
		// right, while the approval date editor gets Access.NONE.
		final Access lockingDateEditionAccess = AccessFactory.init(moAccess, moAccess.getLocale()).full(TechUnitRightType.GIPS_LOCKING_DATE_EDITION);
		final GUIGridPanelBuilder panelBuilder = GUIGridPanelBuilder.init();

		panelBuilder.addField(editorFactory, GipsCompositeType.START_DATE).newRow().addField(editorFactory, GipsCompositeType.END_DATE).newRow()
				.add(descriptionHandler.getName(GipsCompositeType.APPROVAL_DATE), editorFactory.getJMoMonthDateComboBox(GipsCompositeType.APPROVAL_DATE, Access.NONE)).newRow()
				.add(descriptionHandler.getName(GipsCompositeType.CLOSED_PERIOD_DATE), editorFactory.getJMoMonthDateComboBox(GipsCompositeType.CLOSED_PERIOD_DATE, lockingDateEditionAccess)).newRow();

		panelBuilder.insertBlank().resizeAllComboBox();
		final JPanel datesPanel = panelBuilder.getFilledPanel();
		datesPanel.setBorder(new TitledBorder(ATRResource.getString("main.dates")));
		return datesPanel;
	}

	private JPanel createGipsCompositeAdditionalDatesPanel(final ReadOnlyFunctor readOnlyFunctor, final boolean isRightReadOnly) {
		final GUIGridPanelBuilder panelBuilder = GUIGridPanelBuilder.init();

		panelBuilder.addField(editorFactory, PortfolioType.PORTF_CREATION_DATE).newRow();
		// Administrative composites skip both examination dates; the same check runs again below
		// for the vintage year, with a fresh lookup each time.
		if (!isAdministrativeComposite()) {
			panelBuilder.addField(editorFactory, GipsCompositeType.FIRST_EXAMINATION_DATE).newRow().addField(editorFactory, GipsCompositeType.LAST_EXAMINATION_DATE).newRow();
		}

		panelBuilder.addField(editorFactory, GipsCompositeType.LAST_AUTO_UPDATE_DATE).newRow();

		// on ne montre pas vintage year pour un composite administratif
		if (!isAdministrativeComposite()) {
			// The year field is built directly from the MoSet and selection handler, with its
			// read-only state passed in as the rights flag and the functor.
			panelBuilder.add(moAccess.getDescriptionHandler().getName(PortfolioType.VINTAGE_YEAR), new JMoYearField(PortfolioType.VINTAGE_YEAR, moSet, selectionHandler, isRightReadOnly, readOnlyFunctor), 1)
		    .insertBlank();
		}
		panelBuilder.resizeAllComboBox();
		final JPanel datesPanel = panelBuilder.getFilledPanel();
		datesPanel.setBorder(new TitledBorder(ATRResource.getString("additional.dates")));
		return datesPanel;
	}

	private JPanel createReturnsAndStatisticsPanel(final boolean isRightReadOnly) {
		final MarCharacteristicsBuilder marCharacteristicsBuilder = MarCharacteristicsBuilder.init(editorFactory, descriptionHandler, selectionHandler);
		// Built directly rather than through editorFactory, so its read-only state comes from
		// isRightReadOnly alone. setText clears its own caption because the label is added as a
		// separate JLabel.
		final JMoCheckBox computeIrrCheckBox = new JMoCheckBox(GipsCompositeType.COMPUTE_IRR, moSet, selectionHandler, descriptionHandler, isRightReadOnly);
		computeIrrCheckBox.setText("");

		final JPanel panel = GUIGridPanelBuilder.init().addField(editorFactory, GipsCompositeType.STATISTICS_LEVEL)
				.addField(editorFactory, GipsCompositeType.STATISTICS_POPULATION_SERIE).newRow()

				.addField(editorFactory, PortfolioType.ANNUALISATION_UNDER_1Y)
				.add(new JLabel(descriptionHandler.getName(GipsCompositeType.COMPUTE_IRR)))
				.add(computeIrrCheckBox, new Insets(0, 5, 0, 5)).newRow()

				// MAR configuration
				.add(marCharacteristicsBuilder.getMarReferenceTypeLabel(), marCharacteristicsBuilder.getMarReferenceTypeComboBox()).add(marCharacteristicsBuilder.getAnnualMarLabel()).add(marCharacteristicsBuilder.getAnnualMarTextBox()).resizeAllComboBox().getFilledPanel();
		panel.setBorder(new TitledBorder(ATRResource.getString("gips.returnsAndStatisticsOptions")));
		return panel;
	}

	/**
	 * The benchmark name is shown as a fixed-size, non-editable, light-gray field; setOpaque(true)
	 * makes Swing paint that background.
	 */
	private JComponent createBenchmarkTextBox() {
		final JMoLabel benchTextField = editorFactory.getJMoLabel(BenchmarkType.BENCH_NAME);
		benchTextField.setMinimumSize(new Dimension(250, 20));
		benchTextField.setPreferredSize(new Dimension(250, 20));
		benchTextField.setEditable(false);
		benchTextField.setBackground(Color.LIGHT_GRAY);
		benchTextField.setForeground(Color.black);
		benchTextField.setOpaque(true);
		// The name lets the component be found by name elsewhere.
		benchTextField.setName("benchText");
		return benchTextField;
	}

	/**
	 * Puts the editor and its shortcut button in one row with glue after them, so both keep their
	 * natural sizes.
	 */
	private JPanel getEditorWithShortcutPanel(final JComponent editor, final JButton button) {
		return GUIGridPanelBuilder.init().add(editor, new Insets(2, 0, 2, 2)).add(button, new Insets(2, 0, 2, 2)).insertGlue().getFilledPanel();
	}

	private void createViewFirmButton() {
		// open screen
		final MoOpenFrameAction action = OpenFrameActionCreatorRepository.getOpenFrameAction(GipsCompositeType.FIRM_ID, selectionHandler, moAccess, moSet, parentPanel, ActionPropertiesProvider.NULL);
		// The anonymous subclass makes every setEnabled call also check firmRestricted, so the
		// action cannot open a screen for a firm missing from the MoSet once the restricted combo
		// has been built.
		firmButton = new JMoFrameButton(action, GipsCompositeType.INSTANCE, selectionHandler) {
			@Override
			public void setEnabled(final boolean b) {
				super.setEnabled(b && !firmRestricted);
			}
		};
		firmButton.setText("");
		JComponentUtils.resizeComponent(firmButton, JComponentUtils.BUTTON_DIMENSION);
	}
	
	/**
	 * If the composite is not in the MoSet the result is false. Otherwise the firm is looked up by
	 * the composite's FIRM_ID and passed to GipsFirmType.isFirmLom, even when that lookup returns
	 * null.
	 */
	private boolean isLomComposite() {
		final ManagedObject compositeMo = moSet.findMo(KeyBuilder.createSingle(GipsCompositeType.INSTANCE, portfolioId));
		if (compositeMo != null) {
			final ManagedObject firmMo = moSet.findMo(KeyBuilder.createSingle(
					GipsFirmType.INSTANCE, compositeMo.get(GipsCompositeType.FIRM_ID)));
			return GipsFirmType.isFirmLom(firmMo);
		}
		return false;
	}
}
