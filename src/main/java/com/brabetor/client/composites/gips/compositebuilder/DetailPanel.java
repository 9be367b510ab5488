/*
 * A card-layout pane that shows details for the hierarchy change selected in the shared selection
 * handler. It picks one of three cards from the change's CHANGE_TYPE: an empty card, a
 * composite-creation card or a portfolio in/out card. The constructor loads the ids of parent
 * composites once, builds all three cards and then adds the listener that switches cards. While
 * the cards are built, more listeners on the same selection are added; they fill the currency
 * field, the strategy filter text and a locking-date warning. For a type 1 change, the switching
 * listener also selects the linked composite and firm and shows or hides the rule and filter
 * panels by firm kind, administrative flag and parent status.
 */
package com.brabetor.client.composites.gips.compositebuilder;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.composites.gips.utils.GipsGuiStrategyRulesProvider;
import com.brabetor.client.utils.panel.MoPanelContext;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.hierarchy.HierarchyManager;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.InMoFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.DateUtils;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.label.AlertLabel;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.ReadOnlyFunctor;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.gui.mo.utils.MoGuiUtils;
import com.brabetor.metamodel.gips.CompositeStrategyAssocType;
import com.brabetor.metamodel.gips.GipsCompositeType;
import com.brabetor.metamodel.gips.GipsFirmType;
import com.brabetor.metamodel.gips.GipsHierarchyChangeType;
import com.brabetor.metamodel.gips.setting.CompositeStrategyRuleXmlType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.Insets;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;

class DetailPanel extends JPanel {
	/**
	 * Keys under which the three cards are added to the CardLayout and later passed to show.
	 */
	private static final String EMPTY = "EMPTY";
	private static final String VIEW_COMPOSITE = "VIEW_COMPOSITE";
	private static final String PTF_IN_OUT = "PTF_IN_OUT";
	/**
	 * Flags checked in this order on an administrative composite; the administrative filter panel
	 * appears as soon as one of them holds a value accepted by fieldValueIsValid.
	 */
	private static final List<? extends Field>  ADMINISTRATIVE_COMPOSITE_NOT_NULL_FIELDS
			= Arrays.asList(GipsCompositeType.IS_USER_DEFINED,
			GipsCompositeType.IS_SIGNIFICANT_CASH_FLOW,
			GipsCompositeType.IS_BELOW_MIN_SIZE_ACCOUNT,
			GipsCompositeType.IS_RESTRUCTURING,
			GipsCompositeType.IS_NON_DISCRETIONARY,
			GipsCompositeType.IS_NON_FEE_PAYING);

    private final MoSet moSet;
    private final MoSelectionHandler selectionHandler;
    private final MoDescriptionHandler descriptionHandler;
	private CardLayout cardLayout;
	private JPanel significantCashFlowPanel;
	private JPanel masDetailsPanel;
	private JPanel strategyFilterPanel;
	private JPanel administrativeCompositeFilterPanel;
	/**
	 * Own selection handler for the minimum account size rule panel, so its rule selection stays
	 * apart from the main handler, which drives the significant cash flow panel.
	 */
	private final MoSelectionHandler masSelectionHandler;
	private final ReadOnlyFunctor readOnlyFunctor;
	private final GipsChangesPanel.AcceptedChanges changes;
	private final HierarchyManager hierarchyManager;
	private final int firmId;
	private final GipsWizardPanel.Period period;
	private final MoAccess moAccess;
	/**
	 * Ids of composites that are the parent of at least one other composite; queried once in the
	 * constructor and not reloaded by this class.
	 */
	private final Set<Integer> compositeOfCompositeIds;

	DetailPanel(MoPanelContext panelContext, ReadOnlyFunctor readOnlyFunctor, GipsChangesPanel.AcceptedChanges changes, HierarchyManager hierarchyManager, int firmId, GipsWizardPanel.Period period) {
        this.moSet = panelContext.getMoSet();
        this.selectionHandler = panelContext.getSelectionHandler();
        this.descriptionHandler = panelContext.getDescriptionHandler();
		this.changes = changes;
		this.hierarchyManager = hierarchyManager;
		this.firmId = firmId;
		this.period = period;
		moAccess = panelContext.getMoAccess();
		// Queries every composite with a non-null parent and keeps the distinct parent ids, so an
		// id found here belongs to a composite that has child composites.
		compositeOfCompositeIds = panelContext.getMoAccess()
				.startQuery(GipsCompositeType.INSTANCE, Constraints.isNotNull(GipsCompositeType.PARENT_COMPOSITE_PORTF_ID))
				.select(GipsCompositeType.PARENT_COMPOSITE_PORTF_ID)
				.execute()
				.getUniqueValues(GipsCompositeType.PARENT_COMPOSITE_PORTF_ID);
		masSelectionHandler = new MoSelectionHandler();
		this.readOnlyFunctor = readOnlyFunctor;
		// createLayout must run first because the listener added by initListeners uses cardLayout
		// and the rule and filter panels that createLayout assigns.
		createLayout();
		initListeners();
	}

	private void createLayout() {
		cardLayout = new CardLayout();
		setLayout(cardLayout);
		// The empty card is added first, so it is the card CardLayout shows before any selection.
		add(new JPanel(), EMPTY);
		add(createCreateCompositeDetailPanel(), VIEW_COMPOSITE);
		add(createInOutDetailPanel(readOnlyFunctor), PTF_IN_OUT);
	}

	private void initListeners() {
		// A null selection or an unknown change type shows the empty card; type 1 shows the
		// composite card; types 2 and 3 share the in/out card.
		selectionHandler.addListener(GipsHierarchyChangeType.INSTANCE, (MoSingleSelectionListener)gipsHierarchyChangeMo -> {
			if (gipsHierarchyChangeMo == null) {
				cardLayout.show(this, EMPTY);
				return;
			}
			int state = gipsHierarchyChangeMo.get(GipsHierarchyChangeType.CHANGE_TYPE);
			// The composite selection is cleared for every change; only type 1 selects a composite
			// again below, so other types leave no composite selected.
			selectionHandler.clearSelection(GipsCompositeType.INSTANCE);
			if (state == 1) {
				cardLayout.show(this, VIEW_COMPOSITE);
				selectCompositeAndFirm(gipsHierarchyChangeMo);
				// rule type 1: minimum account size, rule type 2: significant cash flow
				showRulePanel(1, masDetailsPanel, gipsHierarchyChangeMo, masSelectionHandler);
				// The significant cash flow editors come from the factory bound to the main
				// selectionHandler, so its rule is selected there rather than in
				// masSelectionHandler.
				showRulePanel(2, significantCashFlowPanel, gipsHierarchyChangeMo, selectionHandler);
				strategyFilterPanel.setVisible(strategyFilterPanelShouldBeVisible(gipsHierarchyChangeMo));
				administrativeCompositeFilterPanel.setVisible(administrativeCompositeFilterPanelShouldBeVisible(gipsHierarchyChangeMo));
			} else if (state == 2) {
				cardLayout.show(this, PTF_IN_OUT);
			} else if (state == 3) {
				cardLayout.show(this, PTF_IN_OUT);
			} else {
				cardLayout.show(this, EMPTY);
			}
		});
	}

	/**
	 * Builds the in/out card: an editor for the change's DISCLOSURE field above an alert label
	 * that warns when the change falls before the composite's locking date.
	 */
	private JPanel createInOutDetailPanel(ReadOnlyFunctor readOnlyFunctor) {
		final JMoEditorFactory editorFactory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, false);
		editorFactory.setReadOnlyFunctor(readOnlyFunctor);
		JComponent jComponent = editorFactory.getEditor(GipsHierarchyChangeType.DISCLOSURE);
		final JPanel reasonInOutPanel = GUIGridPanelBuilder.init().add(ATRResource.getString("gips.disclosure"), jComponent).getFilledPanel();
		jComponent.setMinimumSize(new Dimension(150, 100));
		jComponent.setPreferredSize(new Dimension(200, 200));
		reasonInOutPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("gips.hierarchy.change.update")));

        final JPanel panel = new JPanel(new BorderLayout());
		panel.add(reasonInOutPanel, BorderLayout.CENTER);
		final AlertLabel lockingDateAlertLabel = new AlertLabel();
		panel.add(lockingDateAlertLabel, BorderLayout.SOUTH);
		// Each card registers its own locking-date listener and label, so both labels are updated
		// on every change selection whichever card is visible.
		selectionHandler.addListener(GipsHierarchyChangeType.INSTANCE, new LockingDateSelectionListener(lockingDateAlertLabel, changes, hierarchyManager, moSet));
		return panel;
	}

	/**
	 * Builds the composite card: name and currency, then four rows that span both grid columns,
	 * for minimum account size, significant cash flow, strategy filter and administrative filter,
	 * plus a locking-date label.
	 */
	private JScrollPane createCreateCompositeDetailPanel() {
		final JMoEditorFactory editorFactory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, true);
		JComponent nameEditor = editorFactory.getEditor(GipsHierarchyChangeType.COMPOSITE_NAME);
		JComponent currencyComponent;
		ManagedObject firmMo = moSet.findMo(KeyBuilder.createSingle(GipsFirmType.INSTANCE, firmId));
		// For a strategy firm the currency is a disabled text field filled from the change's
		// currency link; otherwise it is an editor for COMPOSITE_CCY_ID.
		if (GipsFirmType.isStrategyFirm(firmMo)) {
            currencyComponent = getCurrencyComponentForStrategy();
        } else {
			currencyComponent = editorFactory.getEditor(GipsHierarchyChangeType.COMPOSITE_CCY_ID, false);
		}
		final Insets strategyPanelsInsets = new Insets(0, -1, 0, 0);

		masDetailsPanel = new JPanel(new BorderLayout());
		masDetailsPanel.add(GipsGuiStrategyRulesProvider.createMinimumAccountSizeDetailsPanel(moSet, masSelectionHandler, descriptionHandler), BorderLayout.CENTER);
		masDetailsPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("mas.title")));
		masDetailsPanel.setName("masDetailsPanel");
		significantCashFlowPanel = new JPanel(new BorderLayout());
		significantCashFlowPanel.add(GipsGuiStrategyRulesProvider.createSignificantCashFlowDetailsPanel(editorFactory), BorderLayout.CENTER);
		significantCashFlowPanel.setName("significantCashFlowPanel");
		strategyFilterPanel = getStrategyFilterPanel();
		strategyFilterPanel.setName("strategyFilterPanel");
		administrativeCompositeFilterPanel = getAdministrativeCompositeFilterPanel(editorFactory);
        JPanel compositeDetailPanel = GUIGridPanelBuilder.init()
                .add(descriptionHandler.getName(PortfolioType.NAME), nameEditor)
                .newRow()
                .add(descriptionHandler.getName(PortfolioType.CURRENCY_ID), currencyComponent)
                .newRow()
                .add(masDetailsPanel , 2, strategyPanelsInsets)
                .newRow()
                .add(significantCashFlowPanel , 2, strategyPanelsInsets)
                .newRow()
                .add(strategyFilterPanel , 2, strategyPanelsInsets)
                .newRow()
                .add(administrativeCompositeFilterPanel , 2, strategyPanelsInsets)
				.getFilledPanel();
		// Fixes the name editor's width at 200 while keeping the height it reports itself.
		Dimension preferredSize = nameEditor.getPreferredSize();
		nameEditor.setPreferredSize(new Dimension(200, preferredSize.height));
        compositeDetailPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("gips.hierarchy.change.composite")));
        JComponentUtils.resizeAllPanelLabels(compositeDetailPanel);

        final JPanel panel = new JPanel(new BorderLayout());
        panel.add(compositeDetailPanel, BorderLayout.CENTER);
        AlertLabel lockingDateAlertLabel = new AlertLabel();
        panel.add(lockingDateAlertLabel, BorderLayout.SOUTH);
        selectionHandler.addListener(GipsHierarchyChangeType.INSTANCE, new LockingDateSelectionListener(lockingDateAlertLabel, changes, hierarchyManager, moSet));

        return new JScrollPane(panel);
      }

    /**
     * The filter text pane is read-only and refreshed from the composite selection; the text comes
     * from StrategyXmlStringParser for the wizard's period.
     */
    private JPanel getStrategyFilterPanel() {
		final JTextPane strategyFilterTextPane = new JTextPane();
		strategyFilterTextPane.setEnabled(false);
		strategyFilterTextPane.setEditable(false);
		final CompositeStrategyFilterStringifier strategyFilterStringifier = new CompositeStrategyFilterStringifier(period, moAccess, moSet);
		final String strategyPanelLabel = descriptionHandler.getName(CompositeStrategyRuleXmlType.FILTER);
		// A null composite selection empties the text instead of calling the stringifier.
		selectionHandler.addListener(GipsCompositeType.INSTANCE, (MoSingleSelectionListener)gipsMo -> {
			if (gipsMo == null) {
				strategyFilterTextPane.setText("");
				return;
			}
			strategyFilterTextPane.setText(strategyFilterStringifier.toString(gipsMo, moSet));
		});
		strategyFilterTextPane.setName(MoGuiUtils.getFieldFullName(CompositeStrategyRuleXmlType.FILTER));
		return GUIGridPanelBuilder
				.init()
				.add(strategyPanelLabel, new JScrollPane(strategyFilterTextPane))
				.getPanel();
	}

	/**
	 * One editor per administrative flag, in the same order as
	 * ADMINISTRATIVE_COMPOSITE_NOT_NULL_FIELDS.
	 */
	private JPanel getAdministrativeCompositeFilterPanel(final JMoEditorFactory editorFactory) {
		final GUIGridPanelBuilder administrativeCompositePanelBuilder = GUIGridPanelBuilder.init();
		administrativeCompositePanelBuilder
				.add(editorFactory, GipsCompositeType.IS_USER_DEFINED, true)
				.newRow()
				.add(editorFactory, GipsCompositeType.IS_SIGNIFICANT_CASH_FLOW, true)
				 .newRow()
				.add(editorFactory, GipsCompositeType.IS_BELOW_MIN_SIZE_ACCOUNT, true)
				 .newRow()
				.add(editorFactory, GipsCompositeType.IS_RESTRUCTURING, true)
				 .newRow()
				.add(editorFactory, GipsCompositeType.IS_NON_DISCRETIONARY, true)
				.newRow()
				.add(editorFactory, GipsCompositeType.IS_NON_FEE_PAYING, true);
		final JPanel administrativeCompositePanel = administrativeCompositePanelBuilder.getFilledPanel();
		administrativeCompositePanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("administrative.composite.filter")));
		return administrativeCompositePanel;
	}

	/**
	 * Selects the change's composite and then the firm given by firmId, both in the main selection
	 * handler.
	 */
	private void selectCompositeAndFirm(ManagedObject gipsHierarchyChangeMo) {
		selectionHandler.select(getCompositeMo(gipsHierarchyChangeMo, moSet));
		selectionHandler.select(getFirmMo());
	}

   	/**
   	 * Hides the rule panel when the firm isn't a strategy firm, the composite is administrative or
   	 * the composite is a parent. Otherwise it shows the panel and selects the composite's rule of
   	 * ruleTypeId in the given handler. Example: strategy firm, non-administrative composite 42
   	 * that is not in compositeOfCompositeIds, so the panel is visible and its rule is selected.
   	 */
   	private void showRulePanel(int ruleTypeId, JPanel ruleDetailPanel, ManagedObject gipsHierarchyChangeMo, MoSelectionHandler selectionHandler) {
		ManagedObject compositeMo = getCompositeMo(gipsHierarchyChangeMo, moSet);
		// IS_ADMINISTRATIVE must be non-null here, since the cast unboxes it.
		boolean isAdministrativeComposite = (boolean) compositeMo.get(GipsCompositeType.IS_ADMINISTRATIVE);
		boolean isParentComposite = compositeOfCompositeIds.contains(compositeMo.get(GipsCompositeType.ID));
        if (isNotStrategyComposite(compositeMo) || isAdministrativeComposite || isParentComposite) {
			ruleDetailPanel.setVisible(false);
		} else {
			ruleDetailPanel.setVisible(true);
			selectAssociatedRuleMo(compositeMo, ruleTypeId, selectionHandler);
		}
	}

	/**
	 * Visible only for a non-administrative composite of a strategy firm that has no child
	 * composites.
	 */
	private boolean strategyFilterPanelShouldBeVisible(ManagedObject gipsHierarchyChangeMo) {
		ManagedObject compositeMo = getCompositeMo(gipsHierarchyChangeMo, moSet);
		boolean isParentComposite = compositeOfCompositeIds.contains(compositeMo.get(GipsCompositeType.ID));
		return !isNotStrategyComposite(compositeMo) && !isParentComposite;
	}

	/**
	 * True only for an administrative composite with at least one flag in
	 * ADMINISTRATIVE_COMPOSITE_NOT_NULL_FIELDS whose value passes fieldValueIsValid; the loop
	 * returns at the first such flag.
	 */
	private boolean administrativeCompositeFilterPanelShouldBeVisible(ManagedObject gipsHierarchyChangeMo) {
		ManagedObject compositeMo = getCompositeMo(gipsHierarchyChangeMo, moSet);
		boolean isAdministrativeComposite = (boolean) compositeMo.get(GipsCompositeType.IS_ADMINISTRATIVE);
		if (isAdministrativeComposite){
			final Iterator<? extends Field> iterator = ADMINISTRATIVE_COMPOSITE_NOT_NULL_FIELDS.iterator();
			while (iterator.hasNext()) {
				Field field = iterator.next();
				if (fieldValueIsValid(compositeMo, field))
					return true;
			}
		}
		return false;
	}

	/**
	 * COMPOSITE_ID is unboxed into an int, so the change must carry a composite id;
	 * LockingDateSelectionListener swaps in the parent node's change when it does not.
	 */
	private static ManagedObject getCompositeMo(ManagedObject gipsHierarchyChangeMo, MoSet moSet) {
		final int compositeId = gipsHierarchyChangeMo.get(GipsHierarchyChangeType.COMPOSITE_ID);
		return moSet.getMo(KeyBuilder.createSingle(GipsCompositeType.INSTANCE, compositeId));
	}

	/**
	 * Disabled text field, three columns wide, that the change-selection listener fills with the
	 * stringified currency; a null selection leaves the previous text in place.
	 */
	private JComponent getCurrencyComponentForStrategy() {
		JTextField currencyLabel = new JTextField("", 3);
		currencyLabel.setEnabled(false);
		currencyLabel.setName(MoGuiUtils.getFieldFullName(GipsHierarchyChangeType.COMPOSITE_CCY_ID));
		selectionHandler.addListener(GipsHierarchyChangeType.INSTANCE, (MoSingleSelectionListener)gipsHierarchyChangeMo -> {
			if (gipsHierarchyChangeMo != null) {
				final ManagedObject currencyMo = MoLinkUtils.findTargetMo(gipsHierarchyChangeMo, GipsHierarchyChangeType.COMPOSITE_CCY_ID, moSet);
				currencyLabel.setText(descriptionHandler.getStringifier(TCurrencyType.INSTANCE).toString(currencyMo, moSet));
			}
		});
		return currencyLabel;
	}

	private ManagedObject getFirmMo() {
		return moSet.getMo(KeyBuilder.createSingle(GipsFirmType.INSTANCE, firmId));
	}

	/**
	 * True when the firm is not a strategy firm or when the composite is administrative.
	 */
	private boolean isNotStrategyComposite(ManagedObject compositeMo) {
		ManagedObject firmMo = moSet.findMo(KeyBuilder.createSingle(GipsFirmType.INSTANCE, firmId));
		return !GipsFirmType.isStrategyFirm(firmMo) ||
                (boolean) compositeMo.get(GipsCompositeType.IS_ADMINISTRATIVE);
	}

	/**
	 * A null value is rejected. A link field must also differ from -1 and from the field's default
	 * value. Any other non-null value passes, so a Boolean flag set to false still counts as
	 * valid.
	 */
	private boolean fieldValueIsValid(ManagedObject compositeMo, Field field) {
		if (compositeMo.get(field) == null)
			return false;
		else if (field instanceof LinkField) {
			final LinkField masLinkField = (LinkField)field;
			Integer masLinkFieldValue = compositeMo.get(masLinkField);
			return masLinkFieldValue.intValue() != -1 && !masLinkFieldValue.equals(masLinkField.getDefaultValue());
		}
		return true;
	}

	/**
	 * Collects the rule ids linked to the composite through CompositeStrategyAssocType and keeps
	 * the rules of the given type. It force-selects the result only when exactly one rule matches.
	 * Example: two linked rules of types 1 and 2 with ruleTypeId 2 leave one match, which is
	 * selected; no match or several matches clear the rule selection.
	 */
	private void selectAssociatedRuleMo(ManagedObject compositeMo, int ruleTypeId, MoSelectionHandler selectionHandler) {
		Set<Integer> associatedRuleIds = moSet.getAll(CompositeStrategyAssocType.INSTANCE, new MoFieldFilter(CompositeStrategyAssocType.COMPOSITE_ID, compositeMo.get(GipsCompositeType.ID)))
				.getUniqueValues(CompositeStrategyAssocType.RULE_ID);
		MoList ruleMos = moSet.getAll(CompositeStrategyRuleXmlType.INSTANCE, new AndFilter(
				new InMoFilter(CompositeStrategyRuleXmlType.ID, associatedRuleIds),
				new MoFieldFilter(CompositeStrategyRuleXmlType.TYPE, ruleTypeId)));
		if (ruleMos.size() == 1)
			selectionHandler.forceSelect(ruleMos.get(0));
		else
            selectionHandler.clearSelection(CompositeStrategyRuleXmlType.INSTANCE);
	}

	/**
	 * On each change selection it clears the label. When the change is not enabled in the accepted
	 * changes, it shows a warning with the composite's localised CLOSED_PERIOD_DATE.
	 */
	private static class LockingDateSelectionListener implements MoSingleSelectionListener {
        private final AlertLabel lockingDateAlertLabel;
        private final GipsChangesPanel.AcceptedChanges changes;
		private final HierarchyManager hierarchyManager;
		private final MoSet moSet;

        LockingDateSelectionListener(AlertLabel lockingDateAlertLabel, GipsChangesPanel.AcceptedChanges changes, HierarchyManager hierarchyManager, MoSet moSet) {
				this.lockingDateAlertLabel = lockingDateAlertLabel;
				this.changes = changes;
				this.hierarchyManager = hierarchyManager;
				this.moSet = moSet;
		}

		@Override
		public void moSelected(ManagedObject mo) {
			ManagedObject gipsHierarchyChangeMo = mo;
			lockingDateAlertLabel.clear();
            if (gipsHierarchyChangeMo != null && !changes.isEnabled(gipsHierarchyChangeMo)) {
				if (gipsHierarchyChangeMo.get(GipsHierarchyChangeType.COMPOSITE_ID) == null) { // no composite on this change: use the parent node's change
					HierarchyManager.TreePath path = hierarchyManager.findPath(gipsHierarchyChangeMo.getKey());
                    HierarchyManager.Node lastPathComponent = path.getParentPath().getLastPathComponent();
					// When the parent node has no parent of its own, that is, it is the tree root,
					// the method stops and the label stays cleared.
					if (lastPathComponent.getParent() == null) {
						return;
					}
					gipsHierarchyChangeMo = lastPathComponent.getMo();
				}
				Date compositeLockingdate = getCompositeMo(gipsHierarchyChangeMo, moSet).get(GipsCompositeType.CLOSED_PERIOD_DATE);
				lockingDateAlertLabel.warning(ATRResource.getMessage("unable.change.composition.before.composite.locking.date", DateUtils.formatLocalised(compositeLockingdate))
                        , IconsResource.getImageIcon("closed"));
            }
		}
	}

    /**
     * Adapts StrategyXmlStringParser to MoStringifier, using the period fixed at construction and
     * ignoring the set passed to toString.
     */
    private static class CompositeStrategyFilterStringifier implements MoStringifier {
        private final StrategyXmlStringParser strategyXmlStringParser;
        private final GipsWizardPanel.Period period;

        private CompositeStrategyFilterStringifier(GipsWizardPanel.Period period, MoAccess moAccess, MoSet moSet) {
            this.period = period;
            this.strategyXmlStringParser = new StrategyXmlStringParser(moAccess, moSet);
        }

        @Override
		public String toString(ManagedObject compositeMo, ReadOnlyMoSet moSet) {
            return strategyXmlStringParser.toString(compositeMo, period);
        }
    }
}
