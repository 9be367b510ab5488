/*
 * Builds a Swing panel where the user picks an instrument universe (portfolio, benchmark or index)
 * and one entity in it, chooses portfolio or user classification, and previews the classified
 * instruments. The constructor loads a shared MoSet first and then builds the layout. The editor
 * factory, the entity combos and the typology list all read from that MoSet and report picks
 * through one selection handler. The View button asks an injected provider for classification rows
 * and shows them in the lower split pane. Callers then read the universe filter, entity id,
 * classification choice and checked instrument ids through the public getters.
 */
package com.brabetor.client.risk.exante.whatif;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.components.benchmark.BenchmarkComboBoxBuilder;
import com.brabetor.client.components.portfolio.PortfolioComboBoxBuilder;
import com.brabetor.client.utils.icons.ClassificationIcons;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.DateUtils;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUIGridRadioButtonPanelBuilder;
import com.brabetor.gui.mo.IconProvider;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.JMoSelectedElementList;
import com.brabetor.gui.mo.JMoSelectedElementListBuilder;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableCombo;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableComboBuilder;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.interfaces.risk.operations.exante.InstrumentClassificationType;
import com.brabetor.interfaces.risk.operations.exante.InstrumentFilter;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.index.CompositeIndexType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.risk.AtrskScenarioType;
import com.brabetor.metamodel.segmentation.ClassificationDefinition;
import com.brabetor.metamodel.segmentation.typology.TypologyDescriptionType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeLgType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeType;
import com.brabetor.metamodel.typology.internaltypology.BenchmarkConstraints;
import com.brabetor.metamodel.typology.internaltypology.PortfolioConstraints;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSplitPane;

/**
 * Instruments Panel to get user selection for exposures.
 */
public class RiskExAnteWhatIfInstrumentCriteriaPanel extends AbstractJMoPanel {

	private final MoAccess moAccess;
	private final ManagedObject scenarioMo;
	private final JPanel parentPanel;
	/**
	 * Null until setInstrClassifiedMoProvider runs; the View handler calls it without a null
	 * check.
	 */
	private InstrClassifiedMoProvider instrClassifiedMoProvider;

	/**
	 * Built in loadData and later reset for typology descriptions; the same set feeds the editor
	 * factory, the typology list and every tree panel.
	 */
	private MoSet moSet;
	/**
	 * Tracks the last selected object per object type; the entity combos report here, and its
	 * listeners drive the View button's enabled state.
	 */
	private final MoSelectionHandler selectionHandler;
	private final MoDescriptionHandler descriptionHandler;

	// G U I components
	private JMoEditorFactory editorFactory;
	private JMoSelectedElementList typoDescrList;
	private JRadioButton portfolioClassificationRadioBtn;
	/**
	 * Lower half of the split pane; its content is replaced on each View press with either a tree
	 * or a message label.
	 */
	private JPanel instrListPanel;
	/**
	 * Null before the first successful View and again after an empty result, which makes
	 * getSelectedInstrCodes return an empty list.
	 */
	private WhatIfInstrumentsClassifiedTreePanel instrTreePanel;

	/**
	 * Caps the user classification list at three typology descriptions.
	 */
	private static final int MAX_CATEGORIES = 3;

	private JComboBox universeComboBox;
	/**
	 * Kept in step with the universe combo by displayEntityCombo; read later by the message text
	 * and the selection listeners.
	 */
	private ObjectType currentObjectType;
	/**
	 * Set.add returns false for a type already present, so each object type gets at most one
	 * selection listener however often the universe changes.
	 */
	private final Set<ObjectType> listenedObjectTypes = new HashSet<ObjectType>();

	/**
	 * The combo's selected item is matched against these strings by equals; any item that matches
	 * neither the portfolio nor the benchmark label is treated as the index universe.
	 */
	public static final String PORTFOLIO_UNIVERSE = ATRResource.getString("other.ptf");
	public static final String BENCHMARK_UNIVERSE = ATRResource.getString("bench.instr");
	public static final String INDEX_UNIVERSE = ATRResource.getString("Index");

	private JMoFilterableCombo entityComboBox;
	private JButton viewInstrBtn;

	/**
	 * loadData must run before createLayout because createLayout builds the editor factory from
	 * moSet.
	 */
	public RiskExAnteWhatIfInstrumentCriteriaPanel(MoAccess moAccess, ManagedObject scenarioMo, JPanel parentPanel) {
		this.moAccess = moAccess;
		this.scenarioMo = scenarioMo;
		this.parentPanel = parentPanel;
		this.selectionHandler = new MoSelectionHandler();
		this.descriptionHandler = moAccess.getDescriptionHandler();

		loadData();
		createLayout();
	}

	protected void createLayout() {
		// Must exist before any combo, radio or list builder below runs, since they all take this
		// factory.
		this.editorFactory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, false);

		setLayout(new BorderLayout());
		JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
		splitPane.add(createCriteriaMainPanel(), JSplitPane.TOP);
		splitPane.add(createInstrumentsClassifiedPanel(), JSplitPane.BOTTOM);
		splitPane.setDividerLocation(265);
		add(splitPane, BorderLayout.CENTER);
	}

	private JPanel createCriteriaMainPanel() {
		// Created before the grid is assembled because displayEntityCombo, reached from
		// createInstrumentPanel, already calls setEnabled on viewInstrBtn.
		createViewInstrButton();
		JPanel criteriaMainPanel = GUIGridPanelBuilder.init()
								.add(createInstrumentPanel()).newRow()
								.add(createClassificationPanel()).newRow()
								.add(GUIGridPanelBuilder.initAnchorRight().add(viewInstrBtn).getFilledPanel(), 2)
							.getFilledPanel();
		criteriaMainPanel.setName("criteriaMainPanel");
		return criteriaMainPanel;
	}

	private JPanel createClassificationPanel() {
		// Built first so that the portfolio radio callback can capture it and toggle its
		// components.
		final JPanel userClassifPanel = createUserClassificationPanel();

		GUIGridRadioButtonPanelBuilder classifGuiGridRadioButtonPanelBuilder = GUIGridRadioButtonPanelBuilder.init(editorFactory).enableDisableAllSubComponents();
		JPanel classifPanel = classifGuiGridRadioButtonPanelBuilder
				.addRadioButton(ATRResource.getString("ptf.classif"), new GUIGridRadioButtonPanelBuilder.RadioSelection() {
									@Override
									public void select(boolean isSelected) {
										// Selecting portfolio classification disables the user
										// typology list, and deselecting it enables the list
										// again.
										JComponentUtils.enableAllComponents(!isSelected, userClassifPanel);
									}
								}).newRow()
				.addRadioButton(ATRResource.getString("user.classif"), userClassifPanel, new GUIGridRadioButtonPanelBuilder.RadioSelection() {
												@Override
												public void select(boolean isSelected) {}
											}, true).getPanel(0);

		// Indices follow the order of the addRadioButton calls: 0 is portfolio, 1 is user
		// classification.
		this.portfolioClassificationRadioBtn = classifGuiGridRadioButtonPanelBuilder.getRadioButton(0);
		portfolioClassificationRadioBtn.setName("portfolioClassificationRadioBtn");
		JRadioButton userClassificationRadioBtn = classifGuiGridRadioButtonPanelBuilder.getRadioButton(1);
		userClassificationRadioBtn.setName("userClassificationRadioBtn");

		classifPanel.setName("classifPanel");
		classifPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("Classification")));
		return classifPanel;
	}

	private JPanel createInstrumentPanel() {
		// create elements
		String[] items = {PORTFOLIO_UNIVERSE, BENCHMARK_UNIVERSE, INDEX_UNIVERSE};
		universeComboBox = new JComboBox(items);
		universeComboBox.setName("universeComboBox");

		// The layout is replaced with GridBagLayout so the entity combo can stretch horizontally
		// inside this panel.
		final JPanel entityPanel = GUIGridPanelBuilder.initAnchorRight().getFilledPanel();
		entityPanel.setLayout(new GridBagLayout());

		// Runs before the action listener is attached, so choosing the benchmark default does not
		// trigger a rebuild.
		setDefaultValue();
		displayEntityCombo(entityPanel);
		createEntityComboBox();

		// put them on a panel
		GUIGridPanelBuilder builder = GUIGridPanelBuilder.init()
														.add(universeComboBox)
														.add(entityPanel);
		JPanel instrPanel = builder.getFilledPanel();
		instrPanel.setName("instrumentPanel");

		// add listeners
		universeComboBox.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				displayEntityCombo(entityPanel);
			}
		});

		instrPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("instr.universe")));
		return instrPanel;
	}

	private void displayEntityCombo(final JPanel entityPanel) {
		// Cleared first so that only the newly built combo is shown.
		entityPanel.removeAll();
		currentObjectType = getCurrentObjectType();
		createEntityComboBox();

		// Example: switching benchmark to portfolio and back to benchmark registers two listeners,
		// not three.
		if(listenedObjectTypes.add(currentObjectType)) {
			selectionHandler.addListener(currentObjectType, new MoSingleSelectionListener() {
				@Override
				public void moSelected(ManagedObject mo) {
					// Reads the field currentObjectType when the event fires, not the type the
					// listener was registered for.
					viewInstrBtn.setEnabled(selectionHandler.getLastSelectedMo(currentObjectType) != null);
				}
			});
		}
		// Fills the cell horizontally with weightx 1.0 and a 5-pixel left inset.
		entityPanel.add(entityComboBox, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 0), 0, 0));

		entityPanel.revalidate();

		// Restores the button state for the new type, so returning to a universe where an entity
		// was picked earlier re-enables View.
		viewInstrBtn.setEnabled(selectionHandler.getLastSelectedMo(currentObjectType) != null);
	}

	private void setDefaultValue() {
		universeComboBox.setSelectedItem(BENCHMARK_UNIVERSE);
		currentObjectType = BenchmarkType.INSTANCE;
	}

	private void createEntityComboBox() {
		// Portfolios use their own builder without icons and benchmarks use theirs; any other
		// type, here composite indexes, gets a generic filterable combo keyed on the type's naming
		// field.
		if(PortfolioType.INSTANCE.equals(currentObjectType)) {
			entityComboBox = PortfolioComboBoxBuilder.init(editorFactory).withoutIconProvider().get();
		} else if(BenchmarkType.INSTANCE.equals(currentObjectType)) {
			entityComboBox = BenchmarkComboBoxBuilder.init(editorFactory).get();
		} else {
			entityComboBox = editorFactory.getFilterableComboBox(JMoFilterableComboBuilder.initWith(TypeStringifiers.getNamingField(currentObjectType)));
		}
		// Fixed at 250 by 20 pixels so switching universes does not resize the panel.
		JComponentUtils.resizeComponent(entityComboBox, new Dimension(250, 20));
		entityComboBox.setName("entityComboBox");
	}

	private void createViewInstrButton() {
		this.viewInstrBtn = new JButton(ATRResource.getString("button.View"), IconsResource.getImageIcon("preview.icon"));
		viewInstrBtn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				getClassifiedInstrMos();
			}
		});
		viewInstrBtn.setToolTipText(ATRResource.getString("view.instr.classified"));
		viewInstrBtn.setName("viewInstrBtn");
	}

	private ObjectType getCurrentObjectType() {
		// Same mapping as getInstrumentFilter: portfolio, benchmark, otherwise composite index.
		if(isPortfolioUniverseSelected()) {
			return PortfolioType.INSTANCE;
		} else if(isBenchmarkUniverseSelected()) {
			return BenchmarkType.INSTANCE;
		} else {
			return CompositeIndexType.INSTANCE;
		}
	}

	private boolean isPortfolioUniverseSelected() {
		return PORTFOLIO_UNIVERSE.equals(universeComboBox.getSelectedItem());
	}

	private boolean isBenchmarkUniverseSelected() {
		return BENCHMARK_UNIVERSE.equals(universeComboBox.getSelectedItem());
	}

	public void setInstrClassifiedMoProvider(InstrClassifiedMoProvider instrClassifiedMoProvider) {
		this.instrClassifiedMoProvider = instrClassifiedMoProvider;
	}

	/**
	 * Needs setInstrClassifiedMoProvider to have been called first. An empty result replaces the
	 * bottom panel with a message and clears instrTreePanel.
	 */
	private void getClassifiedInstrMos() {
		// The list must not be null, since isEmpty is called on it directly.
		List<ManagedObject> instrMos = instrClassifiedMoProvider.getMos();

		if(instrMos.isEmpty()) {
			instrListPanel.removeAll();
			instrListPanel.add(new JLabel(getMessage()), BorderLayout.NORTH);
			instrListPanel.revalidate();
			// Dropping the old tree stops earlier selections from leaking into
			// getSelectedInstrCodes.
			instrTreePanel = null;
		} else {
			creatreTreePanel(instrMos);
		}
	}

	private String getMessage() {
		Date scenarioDate = scenarioMo.get(AtrskScenarioType.SCENARIO_DATE);
		// Example: the noInstrFound text, then the type name, then " 'ABC' at " and the localised
		// scenario date, then a full stop.
		return ATRResource.getString("noInstrFound") + descriptionHandler.getName(currentObjectType) + " '" + getSelectedEntityName() + "' at " + DateUtils.formatLocalised(scenarioDate) + ".";
	}

	private String getSelectedEntityName() {
		ManagedObject mo = entityComboBox.getSelectedItem();
		// Uses the same naming field that the generic combo is keyed on for the current type.
		return mo.get(TypeStringifiers.getNamingField(currentObjectType));
	}

	/**
	 * A new tree is built on every View press; it shares moSet and selectionHandler with this
	 * panel and replaces whatever was shown before.
	 */
	private void creatreTreePanel(List<ManagedObject> classifiedInstrMos) {
		instrTreePanel = new WhatIfInstrumentsClassifiedTreePanel(classifiedInstrMos,
																	moSet,
																	selectionHandler,
																	descriptionHandler,
																	parentPanel);

		instrListPanel.removeAll();
		instrListPanel.add(instrTreePanel, BorderLayout.CENTER);
		instrListPanel.revalidate();
	}

	/** returns the instrument source in the Universe Panel */
	public InstrumentFilter getInstrumentFilter() {
		// Follows the same universe order as getCurrentObjectType, with index as the fallback.
		if(isPortfolioUniverseSelected()) {
			return InstrumentFilter.PORTFOLIO_ONLY;
		} else if(isBenchmarkUniverseSelected()) {
			return InstrumentFilter.REFERENCE_ONLY;
		} else {
			return InstrumentFilter.INDEX_ONLY;
		}
	}

	/** returns true if the 'PTF Classification' option is selected in the Cassification options */
	public boolean isPortfolioClassification() {
		return portfolioClassificationRadioBtn.isSelected();
	}

	/** returns the checked user classification category, by default 'isPortfolioClassification' should be called first */
	public List<ManagedObject> getSelectedTypoDescrMos() {
		return typoDescrList.getSelectedMos();
	}

	/**
	 * Each universe stores its key in a different field; benchmarks use BENCH_ID rather than an ID
	 * column.
	 */
	public int getEntityId() {
		if(isPortfolioUniverseSelected()) {
			ManagedObject portfMo = entityComboBox.getSelectedItem();
			return portfMo.get(PortfolioType.ID);
		} else if(isBenchmarkUniverseSelected()) {
			ManagedObject benchMo = entityComboBox.getSelectedItem();
			return benchMo.get(BenchmarkType.BENCH_ID);
		} else {
			ManagedObject indexMo = entityComboBox.getSelectedItem();
			return indexMo.get(CompositeIndexType.ID);
		}
	}

	/** Main user classification panel */
	private JPanel createUserClassificationPanel() {
		// Lists the typology descriptions held in moSet, with no "all" entry, a limit of
		// MAX_CATEGORIES and the same typology icon for every row.
		typoDescrList = JMoSelectedElementListBuilder.init(TypologyDescriptionType.TYPOLOGY_TABLE_NAME, descriptionHandler, moSet)
														.setTitle(ATRResource.getString("select.filter.to.classify.instr"))
														.withoutAllItem()
														.setMaxElements(MAX_CATEGORIES)
														.setIconProvider(new IconProvider() {
															public Icon getIcon(ManagedObject typoDescrMo) {
																return ClassificationIcons.TYPOLOGY_ICON;
															}
														})
														.getJMoSelectedElementList();
		return GUIGridPanelBuilder.init().add(typoDescrList).getFilledPanel();
	}

	/** bottom panel of the split pane */
	private JPanel createInstrumentsClassifiedPanel() {
		instrListPanel = new JPanel();
		instrListPanel.setLayout(new BorderLayout());
		instrListPanel.setName("instrumentListPanel");
		return instrListPanel;
	}

	/** loads all the main datasets (MOSet) */
	@Override
	protected void loadData() {
		// Loads cached typogen types, every portfolio except the scenario's own one that also
		// meets the standard attribution constraint, the benchmarks allowed by
		// BenchmarkConstraints, and all composite indexes with only their name selected.
		moSet = MoSetBuilder.init(moAccess.getLocale())
				.addAll(moAccess.getFromCache(TTypogenTypeType.INSTANCE,
						TTypogenTypeLgType.INSTANCE))
				.addAll(
						moAccess.runQueries(
								moAccess.startQuery(PortfolioType.INSTANCE,
										Constraints.and(
												Constraints.notEqual(PortfolioType.ID, scenarioMo.get(AtrskScenarioType.PORTF_ID)),
												PortfolioConstraints.getAttribStandardConstraint()))
										.select(PortfolioType.NAME)
										.select(PortfolioType.CODE),
								moAccess.startQuery(BenchmarkType.INSTANCE, BenchmarkConstraints.get())
										.select(BenchmarkType.BENCH_NAME)
										.select(BenchmarkType.BENCH_CODE),
								moAccess.startQuery(CompositeIndexType.INSTANCE)
										.select(CompositeIndexType.INDEX_NAME)))
				.getMoSet();
		// Runs after the main set is built because it only resets the typology description type
		// within it.
		loadTypologyDescriptions();
	}

	private void loadTypologyDescriptions() {
		List<ManagedObject> typoDescMos = moAccess.runQueries(moAccess.startQuery(TypologyDescriptionType.INSTANCE, getConstraintsForClassificationType())
																		.selectAll());

		// The first reset loads every matching description so ClassificationDefinition can see the
		// full set; the second reset keeps only the descriptions that are not shared categories.
		moSet.reset(new ObjectType[]{TypologyDescriptionType.INSTANCE}, typoDescMos);
		final ClassificationDefinition classificationDefinition = ClassificationDefinition.create(moSet);

		List<ManagedObject> filteredTypoDescrMos = MoUtils.filter(typoDescMos, new MoFilter() {
			@Override
			public boolean accept(ManagedObject mo) {
				return mo != null && ! classificationDefinition.isSharedCategory(mo.get(TypologyDescriptionType.TYPOLOGY_DESCR_ID));
			}
		});

		moSet.reset(new ObjectType[]{TypologyDescriptionType.INSTANCE}, filteredTypoDescrMos);
	}

	private Constraint getConstraintsForClassificationType() {
		// Keeps a description only if at least one of its two instrument column names is set.
		return Constraints.or(Constraints.isNotNull(TypologyDescriptionType.ATTR_INSTRUMENT_COLUMN_NAME),
								Constraints.isNotNull(TypologyDescriptionType.INSTRUMENT_COLUMN_NAME));
	}

	/**
	 * Reports no pending edits; callers read the selections through the getters instead.
	 */
	public boolean isModified() {
		return false;
	}

	/**
	 * Nothing is saved from this panel, so commit returns false.
	 */
	public boolean commit() {
		return false;
	}

	public List<Integer> getSelectedInstrCodes() {
		// Null before the first View and after an empty result.
		if(instrTreePanel == null) {
			return Collections.emptyList();
		}

		List<ManagedObject> instrClassifMos = instrTreePanel.getSelectedInstrClassifMos();

		if(instrClassifMos.isEmpty()) {
			return Collections.emptyList();
		}

		// Rows whose INSTR_ID is null are dropped, so the returned list holds only non-null ids.
		List<ManagedObject> selectedInstrMos = MoUtils.filter(instrClassifMos, new MoFilter() {
			@Override
			public boolean accept(ManagedObject instrClassifMo) {
				return instrClassifMo != null && instrClassifMo.get(InstrumentClassificationType.INSTR_ID) != null;
			}
		});

		return MoUtils.getValues(selectedInstrMos, InstrumentClassificationType.INSTR_ID);
	}

	/** Interface provider of list of instrClassifMos which will be form the hierarchy in the tree. */
	interface InstrClassifiedMoProvider {
		/**
		 * The result becomes the tree rows; an empty list shows the not-found message, and null is
		 * not handled.
		 */
		List<ManagedObject> getMos();
	}
}
