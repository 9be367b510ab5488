/*
 * Builds the Swing panel for editing one composite strategy rule: editors for the rule's code,
 * name and type, and below them a card area with one parameter panel per rule type. The
 * constructor builds the layout first, which fills the cards through an inner visitor, and then
 * registers selection listeners. When the selected rule changes, one listener shows the card whose
 * name matches the rule type's external code and reloads the criterion filter from the rule's
 * stored XML. Another listener refreshes the locking-date border. Editability is decided from the
 * panel context and from the locking manager.
 */
package com.brabetor.client.composites.gips.settings.strategy;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.composites.gips.settings.strategy.utils.LockingDateHandler;
import com.brabetor.client.composites.gips.utils.GipsGuiStrategyRulesProvider;
import com.brabetor.client.panels.condition.ConditionFilterComponentBuilder;
import com.brabetor.client.panels.condition.ConditionFilterPanelBuilder;
import com.brabetor.client.utils.panel.MoPanelContext;
import com.brabetor.client.utils.typologies.TypogenTypeManager;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.functionaltools.util.xmlFilter.EntityTypeProviderImpl;
import com.brabetor.gips.datalocking.DataLockingManager;
import com.brabetor.gips.datalocking.EntityLockingDate;
import com.brabetor.gips.strategyfilters.xml.XmlConditionFilterParser;
import com.brabetor.gips.strategyfilters.xml.XmlStrategyParser;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.filter.MoFilterPanel;
import com.brabetor.gui.mo.filter.filteroperation.FilterOperation;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.metamodel.gips.setting.CompositeStrategyRuleXmlType;
import com.brabetor.metamodel.gips.setting.TStrategyRuleTypeType;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.StringReader;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import static com.brabetor.gui.mo.filter.filteroperation.FilterOperation.*;

/**
 * Package-private panel that reads and writes rule objects of the shared MoSet through the editors
 * created for it.
 */
class RulesTabRuleDefinitionPanel extends JPanel {

	/**
	 * Card name for the empty panel shown while no rule, or no rule with a resolvable type, is
	 * selected.
	 */
	private static final String NO_RULE_TYPE_SELECTED = "NoRuleTypeSelected";

	private final MoPanelContext parentPanelContext;
	private final MoDescriptionHandler descriptionHandler;
	/**
	 * Captured once in the constructor from the rule selected at that moment; later lock checks go
	 * through isLocked on the current selection.
	 */
	private final boolean isReadOnly;
	private final MoSelectionHandler localSelectionHandler;
	private final MoSet moSet;

	private final DataLockingManager dataLockingManager;

	/**
	 * Card container holding one parameter panel per rule type, keyed by that type's EXT_CODE.
	 */
	private JPanel definitionPrametersPanel;
	private CardLayout definitionParametersLayout;

	/**
	 * Assigned only by PanelRuleTypeVisitor.visitCriterion; the criterion selection listener and
	 * filter callbacks rely on it.
	 */
	private ConditionFilterPanelBuilder.MoFilterPanelDecorator criterionFilterPanel;
	/**
	 * Created in createLayout, so initListeners must run after it or the selection listener would
	 * hit null.
	 */
	private LockingDateHandler lockingDateHandler;

	RulesTabRuleDefinitionPanel(MoPanelContext parentPanelContext, DataLockingManager dataLockingManager) {
		super(new BorderLayout());
		this.parentPanelContext = parentPanelContext;
		this.moSet = parentPanelContext.getMoSet();
		this.dataLockingManager = dataLockingManager;
		// The rule is treated as read-only if the context is read-only or the rule selected at
		// construction is locked.
		this.isReadOnly = parentPanelContext.isReadOnly()
				|| isLocked(parentPanelContext.getSelectionHandler().getLastSelectedMo(CompositeStrategyRuleXmlType.INSTANCE));
		this.descriptionHandler = parentPanelContext.getDescriptionHandler();
		this.localSelectionHandler = parentPanelContext.getSelectionHandler();
		createLayout();
		initListeners();
	}

	private void createLayout() {
		final JMoEditorFactory editorFactory = new JMoEditorFactory(moSet, localSelectionHandler, descriptionHandler,
				isReadOnly);
		// Unlike the fixed isReadOnly flag, this functor re-checks the lock of the currently
		// selected rule each time it is evaluated.
		editorFactory.setReadOnlyFunctor(() -> isReadOnly
				|| isLocked(localSelectionHandler.getLastSelectedMo(CompositeStrategyRuleXmlType.INSTANCE)));
		// Separate factory fixed to read-only; the type combo comes from it, so the rule type
		// cannot be changed in this panel.
		final JMoEditorFactory readOnlyEditorFactory = new JMoEditorFactory(moSet, localSelectionHandler,
				descriptionHandler, true);
		final JComponent codeTextBox = editorFactory.getEditor(CompositeStrategyRuleXmlType.CODE);
		final JComponent nameTextBox = editorFactory.getEditor(CompositeStrategyRuleXmlType.NAME);
		final JMoComboBox typeCombo = (JMoComboBox) readOnlyEditorFactory.getEditor(CompositeStrategyRuleXmlType.TYPE);
		final JPanel panel = GUIGridPanelBuilder.init()
				.add(descriptionHandler.getName(CompositeStrategyRuleXmlType.CODE), codeTextBox)
				.add(descriptionHandler.getName(CompositeStrategyRuleXmlType.TYPE), typeCombo).newRow()
				.add(descriptionHandler.getName(CompositeStrategyRuleXmlType.NAME), nameTextBox).getFilledPanel();
		JComponentUtils.resizeComponent(codeTextBox, new Dimension(250, 20));
		JComponentUtils.resizeComponent(nameTextBox, new Dimension(250, 20));

		// Cards are added here and in initRuleDefinitionPanel; the empty card is added and shown
		// first so nothing type-specific appears before a selection.
		definitionParametersLayout = new CardLayout();
		definitionPrametersPanel = new JPanel(definitionParametersLayout);

		definitionPrametersPanel.add(new JPanel(), NO_RULE_TYPE_SELECTED);
		definitionParametersLayout.show(definitionPrametersPanel, NO_RULE_TYPE_SELECTED);
		initRuleDefinitionPanel(editorFactory);
		final JPanel ruleDefinitionPanel = GUIGridPanelBuilder.init().add(panel)
				.insertSeparator(ATRResource.getString("rule.definition.parameters"))
				.add(definitionPrametersPanel, true)
				.getFilledPanel();
		TitledBorder definitionPanelBorder = BorderFactory.createTitledBorder(ATRResource.getString("rule.definition"));
		ruleDefinitionPanel.setBorder(definitionPanelBorder);
		ruleDefinitionPanel.setName("RuleDefinitionPanel");
		// The handler receives the titled border so that locking information can be shown on it
		// when the selection changes.
		lockingDateHandler = new LockingDateHandler(definitionPanelBorder, dataLockingManager);
		this.add(ruleDefinitionPanel, BorderLayout.CENTER);

		this.setMinimumSize(new Dimension(800, 265));
		typeCombo.setMinimumSize(new Dimension(150, 20));
	}

	/**
	 * Returns true only for a non-null rule whose TYPE equals 3 and whose locking date from the
	 * manager reports locked at DateUtils.MIN_DATE; every other rule, including null, counts as
	 * unlocked.
	 */
	private boolean isLocked(ManagedObject ruleMo) {
		if (ruleMo != null && IntegerUtils.equals(Integer.valueOf(3), ruleMo.get(CompositeStrategyRuleXmlType.TYPE))) {
			EntityLockingDate ruleEntityLockingDate = dataLockingManager.getCompositeStrategyRuleEntityLockingDate(ruleMo.get(CompositeStrategyRuleXmlType.ID));
			return ruleEntityLockingDate.isLocked(DateUtils.MIN_DATE);
		}
		return false;
	}

	/**
	 * Registers a listener that re-checks the newly selected rule's lock, alerts and repaints, so
	 * the border reflects the current rule.
	 */
	private void initListeners() {
		// Attaches the rules provider's listener to the shared MoSet as part of listener setup.
		GipsGuiStrategyRulesProvider.addMASListener(moSet);
		localSelectionHandler.addListener(CompositeStrategyRuleXmlType.INSTANCE, (MoSingleSelectionListener) mo -> {
			ManagedObject selectedMo = localSelectionHandler.getLastSelectedMo(CompositeStrategyRuleXmlType.INSTANCE);
			lockingDateHandler.checkRule(selectedMo);
			lockingDateHandler.alert();
			this.repaint();
		});

	}

	/**
	 * Runs the visitor once per initial rule type; each visit builds a fresh panel, which is then
	 * added as a card named by that type's EXT_CODE.
	 */
	private void initRuleDefinitionPanel(JMoEditorFactory editorFactory) {
		PanelRuleTypeVisitor panelRuleTypeVisitor = new PanelRuleTypeVisitor(editorFactory, parentPanelContext, moSet);
		for (ManagedObject strategyRuleType : TStrategyRuleTypeType.INSTANCE.getInitialMos()) {
			TStrategyRuleTypeType.visit(strategyRuleType.get(TStrategyRuleTypeType.ID), panelRuleTypeVisitor);
			// The card name must equal the EXT_CODE read in the criterion selection listener, or
			// that listener's show call cannot find the card.
			definitionPrametersPanel.add(panelRuleTypeVisitor.getPanel(), strategyRuleType.get(TStrategyRuleTypeType.EXT_CODE));
		}
	}

	/**
	 * Visitor that builds the parameter panel for one rule type per visit; getPanel returns the
	 * panel from the latest visit.
	 */
	private class PanelRuleTypeVisitor implements TStrategyRuleTypeType.StrategyRuleVisitor {
		private final JMoEditorFactory editorFactory;
		private final MoPanelContext parentPanelContext;
		JPanel panel;
		private final MoSet moSet;
		/**
		 * Key of the selected rule, set by the criterion selection listener; the filter callbacks
		 * write the FILTER field of this object.
		 */
		private Key ruleXmlKey;

		private PanelRuleTypeVisitor(JMoEditorFactory editorFactory, MoPanelContext parentPanelContext, MoSet moSet) {
			this.editorFactory = editorFactory;
			this.parentPanelContext = parentPanelContext;
			this.moSet = moSet;
		}

		/**
		 * Band editors for upper, lower and exclusion bands, two band periods, currency, and a
		 * reference date.
		 */
		@Override
		public void visitMinimumAccountSize() {
			JComponent upperBandPeriodComponent = editorFactory.getEditor(CompositeStrategyRuleXmlType.UPPER_BAND_PERIOD);
			JComponent lowerBandPeriodComponent = editorFactory.getEditor(CompositeStrategyRuleXmlType.LOWER_BAND_PERIOD);
			panel = GUIGridPanelBuilder.init()
					.add(editorFactory, CompositeStrategyRuleXmlType.UPPER_BAND)
					.add(ATRResource.getString("compositeStrategyRuleXml.upperBandPeriod"), upperBandPeriodComponent).newRow()
					.add(editorFactory, CompositeStrategyRuleXmlType.LOWER_BAND)
					.add(ATRResource.getString("compositeStrategyRuleXml.lowerBandPeriod"), lowerBandPeriodComponent).newRow()
					.add(editorFactory, CompositeStrategyRuleXmlType.EXCLUSION_BAND)
					.add(editorFactory, CompositeStrategyRuleXmlType.CURRENCY).newRow()
					.add(editorFactory, CompositeStrategyRuleXmlType.REFERENCE_DATE, false)
					.getFilledPanel();
		}

		/**
		 * Only a single significant cash flow value editor is needed.
		 */
		@Override
		public void visitSignificantCashFlow() {
			panel = GUIGridPanelBuilder.init()
					.add(editorFactory, CompositeStrategyRuleXmlType.SIGNIFICANT_CASH_FLOW_VALUE)
					.getFilledPanel();
		}

		/**
		 * Builds a single-criterion filter editor and registers the selection listener that
		 * switches cards and reloads the filter.
		 */
		@Override
		public void visitCriterion() {
			// The field manager built here also supplies the fields used later when parsing stored
			// filter XML back into components.
			final TypogenTypeManager typogenTypeManager = new TypogenTypeManager(parentPanelContext.getMoSet(), 1);
			RulesTabRuleDefinitionPanel.this.criterionFilterPanel = ConditionFilterPanelBuilder
					.init(typogenTypeManager, parentPanelContext.getMoAccess())
					.withFilterChangeFunctor(new ConditionFilterPanelBuilder.FilterChangeFunctor() {
						@Override
						public void end(String currentXmlFilter) {
							// Stores the XML only when the parser reports it defined; otherwise
							// FILTER is cleared to null rather than kept as an undefined filter.
							if (XmlStrategyParser.isDefined(currentXmlFilter)) {
								moSet.update(ruleXmlKey, CompositeStrategyRuleXmlType.FILTER, currentXmlFilter);
							} else {
								moSet.update(ruleXmlKey, CompositeStrategyRuleXmlType.FILTER, null);
							}
						}

						// An emptied filter clears the rule's FILTER field.
						public void empty() {
							moSet.update(ruleXmlKey, CompositeStrategyRuleXmlType.FILTER, null);
						}
					})
					.setRightReadOnly(parentPanelContext.isReadOnly())
					.withReadOnlyFunctor(() -> RulesTabRuleDefinitionPanel.this.isReadOnly || isRuleLocked())
					.setFilterType(MoFilterPanel.Type.SINGLE_CRITERION_WITH_OPERATOR)
					.getFilterPanel();
			final MoFilterPanel filterPanel = criterionFilterPanel.getMoFilterPanel();
			// Restricts the offered operators per field kind before the panel is placed.
			specifyOperations(filterPanel);
			panel = new JPanel(new GridBagLayout());
			panel.add(filterPanel, new GridBagConstraints(0, 0, 1, 1,
					1f, 1f, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 10), 0, 0));

			parentPanelContext.getSelectionHandler()
					.addListener(CompositeStrategyRuleXmlType.INSTANCE,
							(MoSingleSelectionListener) mo -> {
								final ManagedObject typeMo = MoLinkUtils
										.findTargetMo(mo, CompositeStrategyRuleXmlType.TYPE, moSet);
								// Both the rule and its linked type object must exist; otherwise
								// the empty card is shown and the filter is left untouched.
								if (mo != null && typeMo != null) {
									ruleXmlKey = mo.getKey();
									final String type = typeMo
											.get(TStrategyRuleTypeType.EXT_CODE);

									// Example: selecting a rule whose type has EXT_CODE "X" shows
									// the card added as "X" in initRuleDefinitionPanel.
									definitionParametersLayout
											.show(definitionPrametersPanel, type);
									// Clears the previous rule's criterion before loading this
									// one, so an empty FILTER leaves a blank filter.
									criterionFilterPanel.getMoFilterPanel().reset();
									final String localFilter = mo
											.get(CompositeStrategyRuleXmlType.FILTER);
									// When FILTER holds XML, the change tracker is initialised
									// with it and the XML is parsed to rebuild the filter
									// components in the panel.
									if (localFilter != null) {
										criterionFilterPanel.getFilterChange().init(localFilter);
										XmlConditionFilterParser.parse(new StringReader(localFilter),
												new ConditionFilterComponentBuilder(filterPanel,
														typogenTypeManager.getFields()),
												new EntityTypeProviderImpl());
									}
									// Reset and refresh run for every selected rule, with or
									// without a stored filter.
									criterionFilterPanel.getMoFilterPanel().resetFilter();
									criterionFilterPanel.getMoFilterPanel().refresh();
								} else {
									definitionParametersLayout.show(definitionPrametersPanel, NO_RULE_TYPE_SELECTED);
								}
					});
		}

		public JPanel getPanel() {
			return panel;
		}

		/**
		 * String fields get equality, LIKE, null and IN operators. Link fields drop LIKE and
		 * NOT_LIKE. Date fields add ordering comparisons and BETWEEN but have no LIKE.
		 */
		private void specifyOperations(MoFilterPanel filterPanel) {
			final FilterOperation[] stringOperations = new FilterOperation[]{
					EQUALS, NOT_EQUALS, LIKE, NOT_LIKE, IS_NULL, IS_NOT_NULL,
					IN, NOT_IN};
			final FilterOperation[] linkOperations = new FilterOperation[]{
					EQUALS, NOT_EQUALS, IS_NULL, IS_NOT_NULL, IN, NOT_IN};
			final FilterOperation[] dateOperations = new FilterOperation[]{
					EQUALS, NOT_EQUALS, GREATER, STRICTLY_GREATER, LESSER,
					STRICTLY_LESSER, BETWEEN, IS_NULL, IS_NOT_NULL, IN, NOT_IN
			};

			filterPanel.specifyOperations(StringField.class, stringOperations);
			filterPanel.specifyOperations(LinkField.class, linkOperations);
			filterPanel.specifyOperations(DateField.class, dateOperations);
		}

		/**
		 * Evaluated on demand by the filter panel's read-only functor, so it follows the current
		 * selection instead of the one at construction.
		 */
		private boolean isRuleLocked() {
			ManagedObject ruleMo = localSelectionHandler.getLastSelectedMo(CompositeStrategyRuleXmlType.INSTANCE);
			return isLocked(ruleMo);
		}

	}

}
