/*
 * Builds the Swing panels, toolbars and buttons of a composite strategy settings screen, all on
 * top of a shared MoPanelContext. The rule-viewing buttons start disabled and are enabled by
 * listeners on selection handlers. When clicked, they pass the last selected strategy rule to
 * whatever consumer the DataAccessor currently holds. The definition panel pairs a description
 * editor with preview and wizard buttons. Its portfolio selection listener selects the composite
 * whose key is built from the portfolio ID, or clears the composite selection when no portfolio is
 * selected.
 */
package com.brabetor.client.composites.gips.settings.strategy.utils;

import static com.brabetor.attrib.client.resources.ATRResource.getString;
import static com.brabetor.attrib.client.resources.ATRResource.getStringWithEllipse;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.composites.gips.compositebuilder.OpenWizardMoAction;
import com.brabetor.client.composites.gips.settings.strategy.PreviewPanel;
import com.brabetor.client.datamgt.portfolio.versioning.PortfolioVersionManager;
import com.brabetor.client.utils.panel.MoPanelContext;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.util.Callback;
import com.brabetor.core.util.functions.DataAccessor;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.JMoButton;
import com.brabetor.gui.mo.JMoButtonBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.LabelHyperLinkFunctor;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableCombo;
import com.brabetor.gui.mo.field.JMoTextArea;
import com.brabetor.gui.mo.jtree.JMoPopupMenu;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSelectionListener;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.table.JMoTablePanel;
import com.brabetor.gui.mo.table.filter.JMoFilterDialog;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.gui.mo.utils.TableUtils;
import com.brabetor.gui.textfield.SearchTextField;
import com.brabetor.metamodel.gips.GipsCompositeType;
import com.brabetor.metamodel.gips.setting.CompositeStrategyRuleXmlType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.function.Consumer;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;

import org.jetbrains.annotations.NotNull;

public class ComponentFactory {
	/**
	 * Preferred size given to the rule-viewing buttons so they stay small beside their combos and
	 * search field.
	 */
	private static final Dimension BUTTON_DIMENSION = new Dimension(20, 21);
	/**
	 * Drives the criterion rule table, the criterion button's selection handler and the definition
	 * panel's preview and wizard buttons; it is separate from the definitionPanelContext passed to
	 * createDefinitionPanel.
	 */
	private final MoPanelContext panelContext;

	public ComponentFactory(MoPanelContext panelContext) {
		this.panelContext = panelContext;
	}

	/**
	 * The description label and text area come from definitionPanelContext, while the buttons at
	 * the bottom are built from the factory's own panelContext, so the two contexts can differ.
	 */
	public JPanel createDefinitionPanel(Callback recomputeVersionCallback, MoPanelContext definitionPanelContext,
			PortfolioVersionManager ptfVersionManager, Component parent) {
		JMoEditorFactory definitionEditorFactory = new JMoEditorFactory(definitionPanelContext);
		// nextVersionExists serves as the read-only check, so whether the description can be
		// edited follows the portfolio version state.
		definitionEditorFactory.setReadOnlyFunctor(ptfVersionManager::nextVersionExists);

		LabelHyperLinkFunctor hyperLinkFunctor = new StrategyDefinitionHyperLinkFunctor(recomputeVersionCallback, definitionPanelContext,
				ptfVersionManager, parent);
		definitionEditorFactory.setLabelHyperLinkFunctor(hyperLinkFunctor);

		JLabel descriptionLabel = definitionEditorFactory.getLabel(PortfolioType.STRATEGY_DESCRIPTION);
		descriptionLabel.setOpaque(true);
		descriptionLabel.setFont(descriptionLabel.getFont().deriveFont(Font.BOLD));
		JPanel definitionTextPanel = new JPanel(new BorderLayout());
		JMoTextArea definitionTextArea = definitionEditorFactory.getJMoTextArea(PortfolioType.STRATEGY_DESCRIPTION);
		definitionTextPanel.add(definitionTextArea, BorderLayout.CENTER);

		JScrollPane scrollPane = new JScrollPane(definitionTextPanel, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
				JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

		// Fixing the scroll pane at 100x100 keeps the text area from growing the panel; with
		// horizontal scrolling disabled, only vertical scrolling is offered.
		JComponentUtils.resizeComponent(scrollPane, new Dimension(100, 100));

		JPanel descriptionPanel = GUIGridPanelBuilder.init().add(descriptionLabel, 90, new Insets(0, 5, 0, 5), GridBagConstraints.NORTHWEST, 1.0)
				.add(scrollPane).getFilledPanel();
		// Names set with setName give components fixed identifiers for lookup by name.
		descriptionPanel.setName("definitionText");
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(descriptionPanel, BorderLayout.CENTER);
		panel.add(buildButtonsPanel(panelContext, parent), BorderLayout.SOUTH);
		return panel;
	}

	@NotNull
	public JPanel createToolBar(SearchTextField searchField, Action viewCompositeAction) {
		JPanel toolBarPanel = new JPanel(new BorderLayout());
		JButton button = new JButton(viewCompositeAction);
		// Clearing the text leaves the button showing only what else the action supplies, such as
		// an icon or tooltip.
		button.setText("");
		button.setName("viewCompositeButton");
		toolBarPanel.add(GUIGridPanelBuilder.init().add(button, new Insets(0, 2, 0, 7)).getFilledPanel(), BorderLayout.WEST);
		toolBarPanel.add(searchField, BorderLayout.CENTER);
		return toolBarPanel;
	}

	/**
	 * The same Action instance backs the toolbar button and this menu entry, so disabling the
	 * action disables both.
	 */
	public void addToJMoPopupMenu(Action viewCompositeAction, JMoTablePanel compositesPanel) {
		JMoPopupMenu popupMenu = new JMoPopupMenu();
		popupMenu.add(viewCompositeAction);
		compositesPanel.getTable().setPopupMenu(popupMenu);
	}

	/**
	 * Builds two rows, each with a combo and a view button tied to its own selection handler; both
	 * buttons feed the same rule consumer accessor.
	 */
	public JPanel buildMasAndScfRulesPanel(DataAccessor<Consumer<ManagedObject>> ruleSelectionConsumerAccessor,
			MoSelectionHandler minimumAccountSizeSelectionHandler, MoSelectionHandler significantCashFlowSelectionHandler,
			JMoFilterableCombo minimumAccountSizeComboBox, JMoFilterableCombo significantCashFlowsComboBox) {
		JButton viewMasRuleButton = new JButton(new ViewRuleAction(ruleSelectionConsumerAccessor, minimumAccountSizeSelectionHandler,
				getStringWithEllipse("compositeStrategyManagement.viewMinimumAccountSize")));
		viewMasRuleButton.setName("viewMasRuleButton");
		viewMasRuleButton.setEnabled(false);
		viewMasRuleButton.setIcon(CompositeStrategyUtils.RULE_ICON);
		// The button is enabled only for a non-null selection whose key is not Key.NULL, so an
		// object carrying Key.NULL counts as no rule and keeps the button disabled.
		minimumAccountSizeSelectionHandler.addListener(CompositeStrategyRuleXmlType.INSTANCE,
				(MoSingleSelectionListener) mo -> viewMasRuleButton.setEnabled(mo != null && !Key.NULL.equals(mo.getKey())));
		JButton viewScfRuleButton = new JButton(new ViewRuleAction(ruleSelectionConsumerAccessor, significantCashFlowSelectionHandler,
				getStringWithEllipse("compositeStrategyManagement.viewSignificantCashFlow")));
		viewScfRuleButton.setName("viewScfRuleButton");
		viewScfRuleButton.setEnabled(false);
		viewScfRuleButton.setIcon(CompositeStrategyUtils.RULE_ICON);
		significantCashFlowSelectionHandler.addListener(CompositeStrategyRuleXmlType.INSTANCE,
				(MoSingleSelectionListener) mo -> viewScfRuleButton.setEnabled(mo != null && !Key.NULL.equals(mo.getKey())));
		JButton previewButton = new JButton(getString("btn.preview"));
		previewButton.setIcon(IconsResource.getImageIcon("preview.icon"));
		previewButton.setName("previewButton");
		previewButton.setEnabled(false);
		JPanel filledPanel = GUIGridPanelBuilder.init()
				.add(getString("compositeStrategyManagement.minimumAccountSize"), minimumAccountSizeComboBox).add(viewMasRuleButton)
				.insertGlue().newRow().add(getString("compositeStrategyManagement.significantCashFlow"), significantCashFlowsComboBox)
				.add(viewScfRuleButton).insertGlue().newRow().getFilledPanel();
		JPanel panel = new JPanel(new BorderLayout(5, 5));
		panel.add(filledPanel, BorderLayout.CENTER);
		viewMasRuleButton.setPreferredSize(BUTTON_DIMENSION);
		viewScfRuleButton.setPreferredSize(BUTTON_DIMENSION);
		return panel;
	}

	/**
	 * The table allows multiple selection, but the view button reacts through panelContext's
	 * selection handler and is enabled only for a single selected rule.
	 */
	public JMoTablePanelWithToolBar createCriterionRulePanel(SearchTextField searchField, MoFilter compositeStrategyRuleFilter,
			MoStatusProvider statusProvider, DataAccessor<Consumer<ManagedObject>> ruleSelectionConsumerAccessor) {
		JButton viewCriterionRuleButton = createViewCriterionRuleButton(ruleSelectionConsumerAccessor);
		JPanel toolBar = createSearchToolBar(searchField, viewCriterionRuleButton);

		// One NAME column, sorted by default and filtered by compositeStrategyRuleFilter;
		// ParentProvider.NULL is given as the filter dialog's parent provider.
		JMoTablePanel criterionRulesPanel = JMoTableBuilder.init(CompositeStrategyRuleXmlType.INSTANCE, panelContext, statusProvider)
				.addColumn(CompositeStrategyRuleXmlType.NAME).setDefaultSorted().setFilter(compositeStrategyRuleFilter).setSelectionMultiple(true)
				.getTablePanel(JMoFilterDialog.ParentProvider.NULL);
		criterionRulesPanel.getTable().setName("strategyRulesTable");
		// Column 0 is the only column (NAME), set here to width 80.
		TableUtils.resizeColumn(criterionRulesPanel.getTable(), 0, 80);
		criterionRulesPanel.setBorder(new EmptyBorder(0, 0, 0, 0));

		viewCriterionRuleButton.setPreferredSize(BUTTON_DIMENSION);
		// Width 0 leaves the width to the enclosing layout, while setting both preferred and
		// minimum height to 250 keeps the table at least 250 pixels tall.
		criterionRulesPanel.setPreferredSize(new Dimension(0, 250));
		criterionRulesPanel.setMinimumSize(new Dimension(0, 250));
		return new JMoTablePanelWithToolBar(criterionRulesPanel, toolBar);
	}

	@NotNull
	private JButton createViewCriterionRuleButton(DataAccessor<Consumer<ManagedObject>> ruleSelectionConsumerAccessor) {
		MoSelectionHandler selectionHandler = panelContext.getSelectionHandler();
		ViewRuleAction viewRuleAction = new ViewRuleAction(ruleSelectionConsumerAccessor, selectionHandler,
				getStringWithEllipse("compositeStrategyManagement.viewCriterion"));
		JButton viewCriterionRuleButton = new JButton(viewRuleAction);
		// A single selection enables the button only when non-null. Any multi-selection disables
		// it, since ViewRuleAction hands over just the last selected rule.
		selectionHandler.addListener(CompositeStrategyRuleXmlType.INSTANCE, new MoSelectionListener() {
			@Override
			public void moSelected(ManagedObject mo) {
				viewCriterionRuleButton.setEnabled(mo != null);
			}

			@Override
			public void mosSelected(ManagedObject[] mos) {
				viewCriterionRuleButton.setEnabled(false);
			}
		});
		viewCriterionRuleButton.setName("viewCriterionRuleButton");
		// Stays disabled until the first selection event arrives.
		viewCriterionRuleButton.setEnabled(false);
		viewCriterionRuleButton.setIcon(CompositeStrategyUtils.RULE_ICON);
		return viewCriterionRuleButton;
	}

	@NotNull
	private JPanel createSearchToolBar(SearchTextField searchField, JButton button) {
		JPanel searchToolBarPanel = new JPanel(new BorderLayout(5, 5));
		searchToolBarPanel.add(button, BorderLayout.WEST);
		searchToolBarPanel.add(searchField, BorderLayout.CENTER);
		searchToolBarPanel.setBorder(new EmptyBorder(5, 4, 5, 4));
		return searchToolBarPanel;
	}

	/**
	 * The panelContext parameter shadows the field; createDefinitionPanel passes the field, not
	 * the definition context.
	 */
	private JPanel buildButtonsPanel(MoPanelContext panelContext, Component parent) {

		JButton previewButton = new JButton(getString("btn.preview"));
		previewButton.setIcon(IconsResource.getImageIcon("preview.icon"));
		previewButton.setName("previewButton");
		previewButton.setEnabled(false);

		// Each click builds a fresh PreviewPanel. The dialog from JOptionPane.createDialog is
		// modal, so setVisible blocks until it closes, and dispose then frees its native
		// resources.
		previewButton.addActionListener(e -> {
			JPanel previewPanel = new PreviewPanel(panelContext);
			JOptionPane optionPane = new JOptionPane(previewPanel);

			JDialog dialog = optionPane.createDialog(parent, ATRResource.getString("gips.composite.composition"));
			dialog.pack();
			dialog.setVisible(true);
			dialog.dispose();
		});

		JMoButton wizardButton = createWizardButton(panelContext);

		// keep the selected composite in sync with the selected portfolio
		panelContext.getSelectionHandler().addListener(PortfolioType.INSTANCE, (MoSingleSelectionListener) mo -> {
			// Preview is possible only while a portfolio is selected.
			previewButton.setEnabled(mo != null);
			if (mo == null) {
				panelContext.getSelectionHandler().clearSelection(GipsCompositeType.INSTANCE);
			} else {
				// The composite key reuses the portfolio's ID, so a portfolio with ID 42 is
				// matched to the GipsCompositeType object keyed 42; whatever findMo returns is
				// passed straight to select.
				ManagedObject compositeMo = panelContext.getMoSet().findMo(KeyBuilder.createSingle(GipsCompositeType.INSTANCE, mo.get(PortfolioType.ID)));
				panelContext.getSelectionHandler().select(compositeMo);
			}
		});

		// Both buttons are anchored to the right, with preview before the wizard button.
		return GUIGridPanelBuilder.initAnchorRight().add(previewButton).add(wizardButton).getFilledPanel();
	}

	private JMoButton createWizardButton(MoPanelContext panelContext) {
		// The wizard button gets its own editor factory over the same context, with an
		// OpenWizardMoAction configured for composites.
		JMoEditorFactory editorFactory = new JMoEditorFactory(panelContext);
		JMoButtonBuilder.JMoButtonBuilderAction wizardButtonBuilder = JMoButtonBuilder.init().withMoAction(OpenWizardMoAction.Builder.initForComposite(panelContext).get()).withName(
				"wizardButton");
		JMoButton wizardButton = editorFactory.getJMoButton(wizardButtonBuilder);
		wizardButton.setToolTipText(ATRResource.getString("gips.hierarchy.wizard"));
		return wizardButton;
	}

	/**
	 * Sets no NAME value, so buttons built from it show no text; the given string becomes both the
	 * tooltip and the long description.
	 */
	private static class ViewRuleAction extends AbstractAction {
		private final DataAccessor<Consumer<ManagedObject>> ruleSelectionConsumerAccessor;
		private final MoSelectionHandler selectionHandler;

		ViewRuleAction(final DataAccessor<Consumer<ManagedObject>> ruleSelectionConsumerAccessor, MoSelectionHandler selectionHandler,
				final String toolTipText) {
			this.ruleSelectionConsumerAccessor = ruleSelectionConsumerAccessor;
			this.selectionHandler = selectionHandler;
			putValue(Action.LONG_DESCRIPTION, toolTipText);
			putValue(Action.SHORT_DESCRIPTION, toolTipText);
		}

		@Override
		public void actionPerformed(final ActionEvent e) {
			// If the accessor holds no consumer, a no-op consumer is used and the click does
			// nothing; otherwise the consumer receives the rule last selected in the handler.
			ruleSelectionConsumerAccessor.orElse(mo -> {
			}).accept(selectionHandler.getLastSelectedMo(CompositeStrategyRuleXmlType.INSTANCE));
		}
	}

}
