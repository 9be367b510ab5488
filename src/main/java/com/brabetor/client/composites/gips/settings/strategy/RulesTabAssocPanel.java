/*
 * Swing panel that pairs a searchable table of portfolios (composites) with a table of the
 * composite associations of the strategy rule currently selected in the shared selection handler.
 * Add and remove buttons sit between the two tables and only run callbacks supplied by the owner.
 * All selection state comes from panelContext's selection handler, which filters the association
 * table and decides whether cells can be edited. Group and date cells refuse editing for rules
 * whose type is in RULES_WITH_UNICITY and for values that fall before the composite's data locking
 * date. Owners call refreshAssociationTable after they change associations.
 */
package com.brabetor.client.composites.gips.settings.strategy;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.composites.gips.settings.strategy.utils.ComponentFactory;
import com.brabetor.client.composites.gips.settings.strategy.utils.CompositeStrategyUtils;
import com.brabetor.client.utils.panel.MoPanelContext;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.stringifier.MoLinkStringifier;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.util.Callback;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.gips.datalocking.DataLockingManager;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSelectionListener;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.table.JMoTablePanel;
import com.brabetor.gui.mo.table.editor.DefaultCellEditorProvider;
import com.brabetor.gui.mo.table.filter.JMoFilterDialog;
import com.brabetor.gui.mo.table.renderers.RendererParameters;
import com.brabetor.gui.mo.utils.TableUtils;
import com.brabetor.gui.textfield.SearchTextField;
import com.brabetor.metamodel.gips.CompositeStrategyAssocType;
import com.brabetor.metamodel.gips.setting.CompositeStrategyRuleXmlType;
import com.brabetor.metamodel.gips.setting.TStrategyRuleTypeType;
import com.brabetor.metamodel.portfolio.PortfolioType;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.Date;
import java.util.Objects;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.border.TitledBorder;

/**
 * Panel that handles composite-rule association.
 *
 */
class RulesTabAssocPanel extends JPanel {
	private final MoPanelContext panelContext;
	private final MoStatusProvider statusProvider;
	private final ComponentFactory componentFactory;
	private JMoTablePanel ruleAssociatedCompositesPanel;
	private CompositeStrategyUtils.ButtonsPanel buttonsPanel;
	private final Callback addAssocCallBack;
	private final Callback deleteAssocCallback;
	private final DataLockingManager dataLockingManager;

	/**
	 * Every field is assigned before createLayout runs, because building the layout already uses
	 * componentFactory, panelContext, statusProvider and deleteAssocCallback.
	 */
	RulesTabAssocPanel(
			MoPanelContext panelContext,
			MoStatusProvider statusProvider,
			Callback addAssocCallBack,
			Callback deleteAssocCallback,
			DataLockingManager dataLockingManager) {
		super(new BorderLayout(5, 5));

		this.componentFactory = new ComponentFactory(panelContext);
		this.panelContext = panelContext;
		this.statusProvider = statusProvider;
		this.addAssocCallBack = addAssocCallBack;
		this.deleteAssocCallback = deleteAssocCallback;
		this.dataLockingManager = dataLockingManager;

		// createLayout must come before initListeners, since it assigns buttonsPanel, which the
		// selection listener receives.
		createLayout();
		initListeners();
	}

	private void createLayout() {
		setBorder(new TitledBorder(ATRResource.getString("compositeStrategyManagement.compositeAssociations.title")));
		SearchTextField searchField = CompositeStrategyUtils.buildSearchFilter("compositeFilter", ATRResource.getString("compositeStrategyManagement.byComposite.hint"));

		JPanel compositeListPanel = new JPanel();
		compositeListPanel.setLayout(new BorderLayout(5, 5));
		Action viewCompositeAction = CompositeStrategyUtils.createViewCompositeAction(panelContext);

		JMoTablePanel allCompositesTablePanel = buildAllCompositesPanel(searchField, viewCompositeAction);

		compositeListPanel.add(componentFactory.createToolBar(searchField, viewCompositeAction), BorderLayout.NORTH);
		compositeListPanel.add(allCompositesTablePanel, BorderLayout.CENTER);
		compositeListPanel.setBorder(CompositeStrategyUtils.EMPTY_BORDER);

		// AddAction is an inner class that reads the addAssocCallBack field, while the static
		// RemoveAction gets its callback passed in.
		buttonsPanel = CompositeStrategyUtils.buildButtonsPanel(new AddAction(), new RemoveAction(deleteAssocCallback));

		ruleAssociatedCompositesPanel = createRuleAssociatedCompositesPanel();
		JPanel assocContainer = new JPanel(new BorderLayout());
		assocContainer.add(buttonsPanel, BorderLayout.WEST);
		assocContainer.add(ruleAssociatedCompositesPanel, BorderLayout.CENTER);

		JSplitPane splitPane = new JSplitPane();
		splitPane.setLeftComponent(compositeListPanel);
		splitPane.setRightComponent(assocContainer);
		// Gives the left portfolio list an initial width of 250 pixels.
		splitPane.setDividerLocation(250);
		add(splitPane, BorderLayout.CENTER);

		// This runs after buildAllCompositesPanel has set a functor that refreshes only the
		// portfolio table, so a search change redraws both tables.
		searchField.setRefreshFunctor(() -> {
			allCompositesTablePanel.refresh();
			ruleAssociatedCompositesPanel.refresh();
		});
	}

	private void initListeners() {
		// A single listener is registered for three types, so selecting a portfolio, a rule or an
		// association re-evaluates the button state, which also depends on the read-only flag.
		MoSelectionListener enableButtonsListener = new EnableCompositeAssocButtonsListener(buttonsPanel, panelContext.getSelectionHandler(), panelContext.isReadOnly());
		panelContext.getSelectionHandler().addListener(PortfolioType.INSTANCE, enableButtonsListener);
		panelContext.getSelectionHandler().addListener(CompositeStrategyRuleXmlType.INSTANCE, enableButtonsListener);
		panelContext.getSelectionHandler().addListener(CompositeStrategyAssocType.INSTANCE, enableButtonsListener);
	}

	private JMoTablePanel buildAllCompositesPanel(SearchTextField searchField, Action viewCompositeAction) {
		RendererParameters inactivePortfolioRenderer = CompositeStrategyUtils.inactivePortfolioRenderer();
		// The code column is sorted by default, and both columns use the inactive-portfolio colour
		// renderer. Rows pass only when they match the search text, and multiple rows can be
		// selected for adding.
		JMoTablePanel compositesPanel = JMoTableBuilder.init(PortfolioType.INSTANCE, panelContext, statusProvider)
		.addColorColumn(PortfolioType.CODE, inactivePortfolioRenderer)
		.setDefaultSorted()
		.addColorColumn(PortfolioType.NAME, inactivePortfolioRenderer)
		.setFilter(CompositeStrategyUtils.buildMoFilter(searchField, PortfolioType.INSTANCE))
		.setSelectionMultiple(true).getTablePanel(JMoFilterDialog.ParentProvider.NULL);
		compositesPanel.getTable().setName("allCompositesTable");
		componentFactory.addToJMoPopupMenu(viewCompositeAction, compositesPanel);
		searchField.setRefreshFunctor(compositesPanel::refresh);

		// Column 0 is the code column, fixed to 80 pixels so that the name gets the remaining
		// width.
		TableUtils.resizeColumn(compositesPanel.getTable(), 0, 80);
		compositesPanel.setBorder(BorderFactory.createEmptyBorder());

		return compositesPanel;
	}

	private JMoTablePanel createRuleAssociatedCompositesPanel() {
		// Both stringifiers follow the association's COMPOSITE_ID to the linked portfolio, so the
		// association table shows that portfolio's code and name instead of its id.
		MoLinkStringifier compositeCodeStringifier = new MoLinkStringifier(
				CompositeStrategyAssocType.COMPOSITE_ID,
				panelContext.getDescriptionHandler().getStringifier(TypeStringifiers.getCodeField(PortfolioType.INSTANCE)));
		MoLinkStringifier compositeNameStringifier = new MoLinkStringifier(
				CompositeStrategyAssocType.COMPOSITE_ID,
				panelContext.getDescriptionHandler().getStringifier(TypeStringifiers.getNamingField(PortfolioType.INSTANCE)));

		// The selected rule is read again every time a row is evaluated, so the rows change with
		// the rule selection. With no rule selected the table is empty, and with rule ID 7
		// selected only associations whose RULE_ID is 7 are shown.
		MoFilter ruleFilter = assocMo -> {
			ManagedObject selectedRuleMo = panelContext.getSelectionHandler().getLastSelectedMo(CompositeStrategyRuleXmlType.INSTANCE);
			if (selectedRuleMo == null) {
				return false;
			}
			return IntegerUtils.equals(assocMo.get(CompositeStrategyAssocType.RULE_ID), selectedRuleMo.get(CompositeStrategyRuleXmlType.ID));
		};

		// Code and name are display-only. Group, start date and end date are editable through
		// CustomCellEditorProvider, where the group may not be null but either date may.
		JMoTablePanel tablePanel = JMoTableBuilder.init(CompositeStrategyAssocType.INSTANCE, panelContext,	statusProvider)
		.addColumn(ATRResource.getString("Code"), compositeCodeStringifier)
		.setDefaultSorted()
		.addColumn(ATRResource.getString("Name"), compositeNameStringifier)
		.addEditableColumn(CompositeStrategyAssocType.GROUP_ID, new CustomCellEditorProvider(CompositeStrategyAssocType.GROUP_ID, false), RendererParameters.NULL)
		.addEditableColumn(CompositeStrategyAssocType.START_DATE, new CustomCellEditorProvider(CompositeStrategyAssocType.START_DATE, true), RendererParameters.NULL)
		.addEditableColumn(CompositeStrategyAssocType.END_DATE, new CustomCellEditorProvider(CompositeStrategyAssocType.END_DATE, true), RendererParameters.NULL)
		.setFilter(ruleFilter).setSelectionMultiple(true).getTablePanel(JMoFilterDialog.ParentProvider.NULL);
		tablePanel.getTable().setName("ruleAssociatedCompositesTable");

		TableUtils.resizeColumn(tablePanel.getTable(), 0, 80);
		tablePanel.setBorder(BorderFactory.createEmptyBorder());

		return tablePanel;
	}

	/**
	 * Blocks editing by returning a null editor, depending on the selected rule's type and the
	 * composite's data locking date.
	 */
	private class CustomCellEditorProvider extends DefaultCellEditorProvider {
		private final Field localField;

		private CustomCellEditorProvider(Field field, boolean nullAllowed) {
			super(field, nullAllowed);
			this.localField = field;
		}

		@Override
		public Component getEditor(MoSet moSet, MoSelectionHandler isolatedSelectionHandler, MoDescriptionHandler handler) {
			// The rule type comes from the last selected rule, not from the row being edited.
			Integer ruleTypeId = panelContext.getSelectionHandler().getLastSelectedMo(CompositeStrategyRuleXmlType.INSTANCE).get(CompositeStrategyRuleXmlType.TYPE);
			// For rules with unicity, no association cell is editable at all.
			if (TStrategyRuleTypeType.RULES_WITH_UNICITY.contains(ruleTypeId)) {
				return null;
			} else {
				// Dates and the composite id come from the last selected association rather than
				// from the moSet argument.
				ManagedObject assocMo = panelContext.getSelectionHandler().getLastSelectedMo(CompositeStrategyAssocType.INSTANCE);
				Integer compositeId = assocMo.get(CompositeStrategyAssocType.COMPOSITE_ID);
				Date startDate = assocMo.get(CompositeStrategyAssocType.START_DATE);
				Date endDate = assocMo.get(CompositeStrategyAssocType.END_DATE);

				// A null locking date means the composite has no lock, and each locking check
				// below then lets the default editor through.
				Date lockingDate = dataLockingManager.getCompositeEntityLockingDate(compositeId).getDate();

				// Group and start date stay fixed when the start date is missing or falls before
				// the locking date. For example, a start date one day before the lock returns
				// null, while a start date on or after the lock is editable.
				if ((Objects.equals(localField, CompositeStrategyAssocType.START_DATE) || Objects.equals(localField, CompositeStrategyAssocType.GROUP_ID))
						&& lockingDate != null && (startDate == null || DateUtils.isBefore(startDate, lockingDate))) {
					return null;
				} else if (Objects.equals(localField, CompositeStrategyAssocType.END_DATE) && lockingDate != null
						&& DateUtils.isBefore(endDate, lockingDate)) {
					// The end date alone stays fixed once it lies before the locking date, so a
					// period that ended before the lock cannot be changed.
					return null;
				} else {
					// Only unlocked cells of non-unicity rules get the default editor, with the
					// nullability given in the constructor.
					return super.getEditor(moSet, isolatedSelectionHandler, handler);
				}
			}
		}
	}

	/**
	 * Delegates to the owner's callback, which performs the actual association.
	 */
	private class AddAction extends AbstractAction {
		@Override
		public void actionPerformed(ActionEvent e) {
			addAssocCallBack.run();
		}
	}

	/**
	 * Static, so it holds its own reference to the delete callback instead of reaching the outer
	 * panel.
	 */
	private static class RemoveAction extends AbstractAction {
		private final Callback deleteAssocCallback;
		RemoveAction(Callback deleteAssocCallback) {
			this.deleteAssocCallback = deleteAssocCallback;
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			deleteAssocCallback.run();
		}
	}

	/**
	 * Only the association table is refreshed. The portfolio list is left as it is, since
	 * associating does not change it.
	 */
	void refreshAssociationTable() {
		ruleAssociatedCompositesPanel.getTable().refresh();
	}
}
