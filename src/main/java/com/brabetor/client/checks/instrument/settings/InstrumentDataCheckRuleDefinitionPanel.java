package com.brabetor.client.checks.instrument.settings;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.audit.DefaultAuditPanel;
import com.brabetor.client.checks.instrument.settings.panel.DataCheckInstrumentFilterPanel;
import com.brabetor.client.components.instrument.filterPanel.InstrumentFilterPanel;
import com.brabetor.client.utils.panel.MoPanelContext;
import com.brabetor.core.metamodel.builders.DoubleFormat;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.util.BooleanUtils;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GuiTabbedPanelBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.filter.MoFilterPanel;
import com.brabetor.gui.mo.filter.SourceProvider;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.metamodel.instrument.checks.InstrumentCheckRuleType;
import com.brabetor.metamodel.instrument.checks.InstrumentCheckRuleXmlType;
import com.brabetor.metamodel.instrument.checks.TInstrumentCheckCategoryTypeType;
import com.brabetor.metamodel.instrument.checks.TInstrumentCheckRuleChangeTypeType;
import com.brabetor.metamodel.instrument.checks.TInstrumentCheckRuleTypeType;
import com.brabetor.metamodel.typology.TDataProviderType;
import com.brabetor.metamodel.typology.TFrequencyInstances;
import com.brabetor.tablemodel.TableModelInstanceType;
import com.brabetor.tablemodel.data.instruments.ATTRInstrumentTableType;
import com.brabetor.tablemodel.data.instruments.InstrFreeIndicatorsTableType;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * Défini le panel de définition d'une règle de contrôle des données instrument
 */

public class InstrumentDataCheckRuleDefinitionPanel extends AbstractJMoPanel {
	/**
	 * Panel context
	 */
	private MoPanelContext localPanelContext;
	/**
	 * Created in init and reused by the fillPanelForRuleWithPeriod calls, so every editor is bound
	 * to the same panel context.
	 */
	private JMoEditorFactory editorFactory;

	/**
	 * Holds one card per rule type, keyed by that type's EXT_CODE, plus the NO_RULE_TYPE_SELECTED
	 * card.
	 */
	private CardLayout ruleDefinitionlayout;
	private JPanel ruleDefinitionPanel;

	// les listes indexées par type de règle
	// fréquence des données analysées
	private final Map<ManagedObject, JMoComboBox> periodCombos = new HashMap<>();
	// type de changement
	private final Map<ManagedObject, JMoComboBox> changeTypeCombos = new HashMap<>();

	/**
	 * Filter panels keyed by rule type ID; commit and getCurrentFilterXmlValue read the entry for
	 * the rule type stored on checkRuleXmlMo.
	 */
	private final Map<Integer, InstrumentFilterPanel> filterPanelMap = new HashMap<>();

	// identifiant de la carte à utiliser lorsqu'aucun panel de règle n'est défini
	// (cas de l'initialisation du composant ou de la sélection d'une ligne)
	private static final String NO_RULE_TYPE_SELECTED = "NoRuleTypeSelected";

	/**
	 * Must be set before init runs, because initRuleDefinitionPanel reads its RULE_TYPE_ID, FILTER
	 * and CHANGE_TYPE_ID.
	 */
	private ManagedObject checkRuleXmlMo;

	/**
	 * Constructeur du panel
	 * 
	 * @param localPanelContext
	 *            contexte du panel
	 */
	public InstrumentDataCheckRuleDefinitionPanel(final MoPanelContext localPanelContext) {
		// The whole content is built later by selectXmlMoAndCreatePanel; until then the panel is
		// empty.
		super(new BorderLayout());
		this.localPanelContext = localPanelContext;
	}

	/**
	 * Construction du panel
	 * 
	 * @param checkRuleMo
	 */
	private void init(final ManagedObject checkRuleMo) {
		// déclaration des composants utilisés dans le panel :
		final MoDescriptionHandler descriptionHandler = localPanelContext.getDescriptionHandler();
		final MoSelectionHandler selectionHandler = localPanelContext.getSelectionHandler();

		// The factory is rebuilt on each init because selectXmlMoAndCreatePanel replaces
		// localPanelContext with a new selection handler.
		editorFactory = new JMoEditorFactory(localPanelContext);

		// création d'un panel lambda pour les différents champs essentiels de la MO
		// code
		final JComponent codeTextBox = editorFactory.getEditor(InstrumentCheckRuleXmlType.CODE);
		// nom
		final JComponent nameTextBox = editorFactory.getEditor(InstrumentCheckRuleXmlType.NAME);
		// catégorie
		final JMoComboBox categoryCombo = (JMoComboBox) editorFactory.getEditor(InstrumentCheckRuleXmlType.CATEGORY_TYPE_ID);
		// type de la règle
		final JMoComboBox typeCombo = createRuleTypeCombo(selectionHandler, editorFactory);
		// type de la table de modèle associée
		final JMoComboBox tableModelCombo = createTableModelCombo(selectionHandler, editorFactory);

		// ajout des listeners
		initListeners(selectionHandler, typeCombo, tableModelCombo);
		// insertion des composant dans un GridBagLayout
		final JPanel panel = GUIGridPanelBuilder.init().add(descriptionHandler.getName(InstrumentCheckRuleXmlType.CODE), codeTextBox)
				.newRow().add(descriptionHandler.getName(InstrumentCheckRuleXmlType.NAME), nameTextBox, 3).newRow()
				.add(descriptionHandler.getName(InstrumentCheckRuleXmlType.CATEGORY_TYPE_ID), categoryCombo).add(descriptionHandler.getName(InstrumentCheckRuleXmlType.RULE_TYPE_ID), typeCombo)
				.newRow()
				.add(descriptionHandler.getName(InstrumentCheckRuleXmlType.TABLE_MODEL_ID), tableModelCombo).getFilledPanel();

		// redimensionnement de certains cellules
		JComponentUtils.resizeComponent(codeTextBox, new Dimension(250, 20));
		// Width 493 lets the name field span the three columns given to it in the grid above.
		JComponentUtils.resizeComponent(nameTextBox, new Dimension(493, 20));

		// initialisation de la carte et des différents panels associés aux
		// différentes règles
		ruleDefinitionlayout = new CardLayout();
		ruleDefinitionPanel = new JPanel(ruleDefinitionlayout);
		// The empty placeholder card must exist before show is called, otherwise CardLayout has no
		// card of that name to display.
		ruleDefinitionPanel.add(new JPanel(), NO_RULE_TYPE_SELECTED);
		ruleDefinitionlayout.show(ruleDefinitionPanel, NO_RULE_TYPE_SELECTED);
		// initialisation des différents panels contenants les critères et autres
		// param de la règle
		initRuleDefinitionPanel(editorFactory);

		// panel global
		final JTabbedPane jTabbedPane = GuiTabbedPanelBuilder.initHorizontal()
				.add(ATRResource.getString("rule.definition"), GUIGridPanelBuilder.init().add(panel)
						.insertSeparator(ATRResource.getString("rule.definition.parameters"))
						.add(ruleDefinitionPanel, true).getPanel(ATRResource.getString("rule.definition.definition")))
				.add(ATRResource.getString("Audit"), addAuditPanel(checkRuleMo)).getPanel();
		jTabbedPane.setName("jTabbedPane");
		// assemblage de tout ça dans le panel principal
		add(jTabbedPane, BorderLayout.CENTER);
	}

	/**
	 * The audit tab is keyed on the rule MO, not on the XML MO.
	 */
	private JComponent addAuditPanel(final ManagedObject checkRuleMo) {
		return DefaultAuditPanel.Builder//
				.initWithKey(localPanelContext.getMoAccess(), localPanelContext.getSelectionHandler(), checkRuleMo.getKey()).get();
	}

	/**
	 * Ajout des listeners sur les liens afin de modifier les combos en conséquence
	 * 
	 * @param selectionHandler
	 * @param typeCombo
	 * @param tableModelCombo
	 */
	private void initListeners(final MoSelectionHandler selectionHandler, final JMoComboBox typeCombo, final JMoComboBox tableModelCombo) {
		// lorsque la catégorie change, on effectue un refresh des combos filtrées en
		// conséquence
		selectionHandler.addListener(TInstrumentCheckCategoryTypeType.INSTANCE,
				(MoSingleSelectionListener) categoryTypeMo -> {
					// Both combos filter their items on the last selected category, so they have
					// to be refreshed to apply the new one.
					typeCombo.refresh();
					tableModelCombo.refresh();
				});

		// lorsque la règle change, on fait la jonction avec la carte du panel
		// correspondant à la règle d'analyse sélectionné + récup des infos sur les
		// gestion de la période et sur le type de changement
		selectionHandler.addListener(TInstrumentCheckRuleTypeType.INSTANCE, new MoSingleSelectionListener() {
			@Override
			public void moSelected(final ManagedObject checkRuleType) {
				if (checkRuleType != null) {
					// The EXT_CODE must match the name under which initRuleDefinitionPanel
					// registered that rule type's card.
					ruleDefinitionlayout.show(ruleDefinitionPanel, checkRuleType.get(TInstrumentCheckRuleTypeType.EXT_CODE));
					// Rule types that have a period combo get a one day default; for the others
					// the field is cleared on the XML MO.
					resetField(checkRuleType, periodCombos, InstrumentCheckRuleXmlType.PERIOD_ID, TFrequencyInstances.Period.MO_1_DAY);
					resetField(checkRuleType, changeTypeCombos, InstrumentCheckRuleXmlType.CHANGE_TYPE_ID,
							TInstrumentCheckRuleChangeTypeType.MO_ABSOLUTE);
				} else {
					ruleDefinitionlayout.show(ruleDefinitionPanel, NO_RULE_TYPE_SELECTED);
				}
			}

			private void resetField(final ManagedObject checkRuleType, final Map<ManagedObject, JMoComboBox> combosByRuleType, final LinkField field,
					final ManagedObject defaultValue) {
				final JMoComboBox comboBox = combosByRuleType.get(checkRuleType);
				if (comboBox != null) {
					comboBox.setSelectedItem(defaultValue);
				} else {
					// Clearing the value keeps a period or change type from a previous rule type
					// from staying on a rule type that has no such combo.
					localPanelContext.getMoSet().update(checkRuleXmlMo.getKey(), field, null);
				}
			}
		});

		selectionHandler.addListener(TInstrumentCheckRuleChangeTypeType.INSTANCE, (MoSingleSelectionListener) changeTypeMo -> {
			// Relies on an InstrumentCheckRuleXmlType MO having been selected;
			// selectXmlMoAndCreatePanel force-selects it right after init.
			final Integer ruleTypeId = localPanelContext.getSelectionHandler().getLastSelectedMo(InstrumentCheckRuleXmlType.INSTANCE)
					.get(InstrumentCheckRuleXmlType.RULE_TYPE_ID);
			final InstrumentFilterPanel instrumentFilterPanel = this.filterPanelMap.get(ruleTypeId);
			// A relative change is entered as a percentage; any other or null change type restores
			// the panel's default operand format.
			if (changeTypeMo != null && changeTypeMo.equals(TInstrumentCheckRuleChangeTypeType.MO_RELATIVE)) {
				if (instrumentFilterPanel != null) {
					instrumentFilterPanel.overrideOperandFormat(DoubleFormat.PERCENT);
				}
			} else {
				if (instrumentFilterPanel != null) {
					instrumentFilterPanel.overrideOperandFormat(null);
				}
			}
		});

	}

	/**
	 * Méthode fournissant le combox box pour le type de règle
	 * 
	 * @param selectionHandler
	 * @param editorFactory
	 * @return la combo box associée au champs type de règle
	 */
	private JMoComboBox createRuleTypeCombo(final MoSelectionHandler selectionHandler, final JMoEditorFactory editorFactory) {
		return (JMoComboBox) editorFactory.getEditor(InstrumentCheckRuleXmlType.RULE_TYPE_ID, false, (ruleTypeMo) -> {
			// With no category selected every rule type is offered.
			ManagedObject categoryTypeMo = selectionHandler.getLastSelectedMo(TInstrumentCheckCategoryTypeType.INSTANCE);
			if (categoryTypeMo == null) {
				return true;
			}
			Integer categoryId = categoryTypeMo.get(TInstrumentCheckCategoryTypeType.ID);
			// l'id = 0 correspond à la catégorie des analyses statiques
			if (IntegerUtils.equals(0, categoryId)) {
				// The casts assume IS_STATIC is never null; a null value would throw on unboxing.
				return (boolean) ruleTypeMo.get(TInstrumentCheckRuleTypeType.IS_STATIC);
			} else {
				return !(boolean) (ruleTypeMo.get(TInstrumentCheckRuleTypeType.IS_STATIC));
			}
		});
	}

	private JMoComboBox createTableModelCombo(final MoSelectionHandler selectionHandler, final JMoEditorFactory editorFactory) {
		// Passes true for this editor, where the rule type combo passes false.
		return (JMoComboBox) editorFactory.getEditor(InstrumentCheckRuleXmlType.TABLE_MODEL_ID, true, (tableModelMo) -> {
			ManagedObject categoryTypeMo = selectionHandler.getLastSelectedMo(TInstrumentCheckCategoryTypeType.INSTANCE);
			if (categoryTypeMo == null) {
				return true;
			}
			Integer categoryId = categoryTypeMo.get(TInstrumentCheckCategoryTypeType.ID);
			// l'id = 0 correspond à la catégorie des analyses statiques
			if (IntegerUtils.equals(0, categoryId)) {
				// Static category offers only the ATTRInstrumentTableType model; the others offer
				// only the InstrFreeIndicatorsTableType model.
				return ATTRInstrumentTableType.INSTANCE.getName().equals(tableModelMo.get(TableModelInstanceType.MODEL_NAME));
			} else {
				return InstrFreeIndicatorsTableType.INSTANCE.getName().equals(tableModelMo.get(TableModelInstanceType.MODEL_NAME));
			}
		});
	}

	/**
	 * Initialise l'ensemble des panels associés à chaque type de règle permet de construire tous les paneau
	 * 
	 * @param editorFactory
	 */
	private void initRuleDefinitionPanel(final JMoEditorFactory editorFactory) {

		// un panel par type de règle est construit.
		for (final ManagedObject checkRuleType : TInstrumentCheckRuleTypeType.INSTANCE.getInitialMos()) {

			// initialisation du GridBagLayout
			GUIGridPanelBuilder guiGridPanelBuilder = GUIGridPanelBuilder.init();

			InstrumentFilterPanel.FilterChoice choice;
			// Rule type 3 gets ONLY_TYPOGENS whatever its IS_STATIC flag; for static types the
			// period check comes before the ID 2 check.
			if (checkRuleType.get(TInstrumentCheckRuleTypeType.ID).equals(TInstrumentCheckRuleTypeType.STATIC_ACROSS_SOURCES)) {
				choice = InstrumentFilterPanel.FilterChoice.ONLY_TYPOGENS;
			} else if (BooleanUtils.getBoolean(checkRuleType.get(TInstrumentCheckRuleTypeType.IS_STATIC))) {
				// a-t-on une périodicité à gérer ?
				if (checkRuleType.get(TInstrumentCheckRuleTypeType.WITH_PERIOD)) {
					choice = InstrumentFilterPanel.FilterChoice.TYPOGENS_WITH_ALL_EXT_CODES;
				} else if (checkRuleType.get(TInstrumentCheckRuleTypeType.ID).equals(TInstrumentCheckRuleTypeType.STATIC_ACROSS_ONE_CRITERIA)) {
					choice = InstrumentFilterPanel.FilterChoice.MAIN_CHARAC_WITH_ALL_EXT_CODES_AND_UNDER_INSTR;
				} else {
					choice = InstrumentFilterPanel.FilterChoice.MAIN_CHARAC_WITH_ALL_EXT_CODES;
				}
			} else {
				choice = InstrumentFilterPanel.FilterChoice.ONLY_INDICATORS;
			}

			Integer checkRuleId = checkRuleType.get(TInstrumentCheckRuleTypeType.ID);
			// Unknown IDs give a null type, which is passed as is to the filter panel.
			MoFilterPanel.Type type = determineFilterType(checkRuleId);

			// fréquence des données analysées par la règle
			if (checkRuleType.get(TInstrumentCheckRuleTypeType.WITH_PERIOD)) {
				fillPanelForRuleWithPeriod(editorFactory, checkRuleType, guiGridPanelBuilder);
			}

			// le panel de critères
			MoSelectionHandler selectionHandler = localPanelContext.getSelectionHandler();
			// on ne récupère pas les sources paramètrées
			SourceProvider sourceProvider = new SourceProvider(TDataProviderType.ID, localPanelContext.getMoSet(), selectionHandler,
					localPanelContext.getDescriptionHandler(), TDataProviderType.getNotSourceSettingMoFilter());

			InstrumentFilterPanel instrumentFilterPanel = new DataCheckInstrumentFilterPanel(InstrumentCheckRuleXmlType.FILTER, selectionHandler,
					localPanelContext.getMoAccess(), localPanelContext.getMoSet(), type, choice, sourceProvider, checkRuleType);

			// Only the panel of the rule's current type is seeded with the saved filter; the
			// others start empty.
			if (IntegerUtils.equals(checkRuleId, checkRuleXmlMo.get(InstrumentCheckRuleXmlType.RULE_TYPE_ID))) {
				instrumentFilterPanel.getXmlFilterChange().init(checkRuleXmlMo.get(InstrumentCheckRuleXmlType.FILTER));
			} else {
				instrumentFilterPanel.getXmlFilterChange().init(null);
			}
			// Change type ID 2 gets the percent format on opening, like MO_RELATIVE in the change
			// type listener.
			if (IntegerUtils.equals(checkRuleXmlMo.get(InstrumentCheckRuleXmlType.CHANGE_TYPE_ID), Integer.valueOf(2))) {
				instrumentFilterPanel.overrideOperandFormat(DoubleFormat.PERCENT);
			}

			this.filterPanelMap.put(checkRuleId, instrumentFilterPanel);
			guiGridPanelBuilder.add(instrumentFilterPanel, true);

			// ajout de cette cellule
			ruleDefinitionPanel.add(guiGridPanelBuilder.getPanel(), checkRuleType.get(TInstrumentCheckRuleTypeType.EXT_CODE));
		}

	}

	/**
	 * DYNAMIC_PRESENCE and DYNAMIC_SPIKE share one filter type; any other unlisted ID returns null.
	 */
	private MoFilterPanel.Type determineFilterType(int ruleTypeId) {
		switch (ruleTypeId) {
		case TInstrumentCheckRuleTypeType.STATIC_PRESENCE:
			return MoFilterPanel.Type.SINGLE_CRITERION_WITH_CHARAC;
		case TInstrumentCheckRuleTypeType.STATIC_CHARACTERISTICS_CHANGE:
			return MoFilterPanel.Type.SINGLE_CRITERION_WITHOUT_OPERATOR;
		case TInstrumentCheckRuleTypeType.STATIC_ACROSS_ONE_CRITERIA:
			return MoFilterPanel.Type.MULTI_CRITERION_WITHOUT_OPERATOR;
		case TInstrumentCheckRuleTypeType.STATIC_ACROSS_SOURCES:
			return MoFilterPanel.Type.STANDARD;
		case TInstrumentCheckRuleTypeType.STATIC_CONDITIONAL_RULE:
			return MoFilterPanel.Type.MULTI_CRITERION_WITH_CHARAC;
		case TInstrumentCheckRuleTypeType.DYNAMIC_PRESENCE:
		case TInstrumentCheckRuleTypeType.DYNAMIC_SPIKE:
			return MoFilterPanel.Type.SINGLE_CRITERION_WITH_OPERATOR;
		default:
			return null;
		}

	}

	/**
	 * Permet de remplir le panel spécifique d'une règle d'analyse
	 * 
	 * @param editorFactory
	 * 
	 * @param checkRuleType la règle à gérer
	 * @param guiGridPanelBuilder la cellule où positionner les informations
	 */
	private void fillPanelForRuleWithPeriod(final JMoEditorFactory editorFactory, final ManagedObject checkRuleType,
			final GUIGridPanelBuilder guiGridPanelBuilder) {
		MoDescriptionHandler descriptionHandler = localPanelContext.getDescriptionHandler();
		// création d'un panel lambda pour les différents champs essentiels
		final JMoComboBox periodCombo = (JMoComboBox) editorFactory.getEditor(InstrumentCheckRuleXmlType.PERIOD_ID, false);
		// pour faciliter la recette on lui donne un name facilement accessible:
		periodCombo.setName(checkRuleType.get(TInstrumentCheckRuleTypeType.EXT_CODE) + InstrumentCheckRuleXmlType.PERIOD_ID.getName());

		// insertion des composant dans un GridBagLayout
		GUIGridPanelBuilder panelBuilder = GUIGridPanelBuilder.init().add(descriptionHandler.getName(InstrumentCheckRuleXmlType.PERIOD_ID), periodCombo);

		// Stored per rule type so the rule type listener can reset this combo to its default.
		periodCombos.put(checkRuleType, periodCombo);
		// The change type combo is only built for rule types that also have a period.
		if (checkRuleType.get(TInstrumentCheckRuleTypeType.WITH_CHANGE_TYPE)) {
			JMoComboBox changeTypeComboBox = (JMoComboBox) editorFactory.getEditor(InstrumentCheckRuleXmlType.CHANGE_TYPE_ID, false);
			panelBuilder.add(descriptionHandler.getName(InstrumentCheckRuleXmlType.CHANGE_TYPE_ID), changeTypeComboBox);
			changeTypeCombos.put(checkRuleType, changeTypeComboBox);
		}

		// ajout du champs utilisé pour la périodicité de l'analyse
		guiGridPanelBuilder.add(panelBuilder.getFilledPanel()).newRow();
	}

	@Override
	protected void createLayout() {
		// code vide car le panel est recréé dans selectXmlMoAndCreatePanel
	}

	public boolean isModified() {
		return localPanelContext.getMoSet().containsChanges(InstrumentCheckRuleXmlType.INSTANCE);
	}

	public boolean commit() {
		updateRuleFilter();
		return true;
	}

	/**
	 * An empty filter is stored as null rather than as the panel's XML.
	 */
	private void updateRuleFilter() {
		String filter = null;
		Integer ruleTypeId = checkRuleXmlMo.get(InstrumentCheckRuleXmlType.RULE_TYPE_ID);
		InstrumentFilterPanel instrumentFilterPanel = filterPanelMap.get(ruleTypeId);

		if (instrumentFilterPanel != null && !instrumentFilterPanel.getXmlFilterChange().isEmpty()) {
			filter = instrumentFilterPanel.getXmlFilter();
		}
		localPanelContext.getMoSet().update(checkRuleXmlMo.getKey(), InstrumentCheckRuleXmlType.FILTER, filter);
	}

	/**
	 * Unlike updateRuleFilter, this returns the panel's XML even when the filter is empty, and
	 * writes nothing.
	 */
	public String getCurrentFilterXmlValue() {
		String filter = null;
		Integer ruleTypeId = checkRuleXmlMo.get(InstrumentCheckRuleXmlType.RULE_TYPE_ID);
		InstrumentFilterPanel instrumentFilterPanel = filterPanelMap.get(ruleTypeId);

		if (instrumentFilterPanel != null) {
			filter = instrumentFilterPanel.getXmlFilter();
		}
		return filter;
	}

	/**
	 * Rebuilds the whole panel for the given rule; createLayout is left empty for this reason.
	 */
	public void selectXmlMoAndCreatePanel(final ManagedObject checkRuleMo) {
		// On créé un nouveau MoSelectionHandler pour ce panel
		localPanelContext = localPanelContext.cloneBuilder().withMoSelectionHandler(new MoSelectionHandler()).getPanelContext();

		MoList instrummentCheckRuleXmlMo = localPanelContext.getMoSet().getAll(InstrumentCheckRuleXmlType.INSTANCE,
				new MoFieldFilter(InstrumentCheckRuleXmlType.CODE, checkRuleMo.get(InstrumentCheckRuleType.CODE)));
		Optional<ManagedObject> checkRuleXmlOption = Optional.ofNullable(instrummentCheckRuleXmlMo.getFirstOrNull());
		// When no XML MO has the rule's code, one is created with the rule's ID as key and its
		// code and name copied over.
		checkRuleXmlMo = checkRuleXmlOption.orElseGet(() -> {
			Key newXmlKey = KeyBuilder.createSingle(InstrumentCheckRuleXmlType.INSTANCE, checkRuleMo.get(InstrumentCheckRuleType.ID));
			ManagedObject localCheckRuleXmlMo = localPanelContext.getMoSet().create(newXmlKey);
			localPanelContext.getMoSet().update(localCheckRuleXmlMo.getKey(), InstrumentCheckRuleXmlType.CODE, checkRuleMo.getCode());
			localPanelContext.getMoSet().update(localCheckRuleXmlMo.getKey(), InstrumentCheckRuleXmlType.NAME, checkRuleMo.getName());
			return localCheckRuleXmlMo;
		});
		// Components from the previous rule are dropped before init adds the new tab pane.
		removeAll();
		init(checkRuleMo);
		// Selecting the XML MO last lets the listeners added in init switch to the matching card
		// and combos.
		localPanelContext.getSelectionHandler().forceSelect(checkRuleXmlMo);
	}

}
