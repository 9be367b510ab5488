/*
 * Builds a split-pane tab. On the left is a filterable table of the parent context's portfolios,
 * with an icon column showing whether any composite-strategy association points at each one. On
 * the right are the strategy-description definition panel, the association panel and a
 * locking-date alert. The definition side uses its own mo set, loaded once at construction, and
 * its own selection handler. When the parent selection moves to a different portfolio, pending
 * definition edits for the previous one are shown in a summary dialog and then applied through
 * MoAccess or cancelled, before the version manager and definition selection follow the new
 * portfolio. createLayout must run before initListeners, because the selection listener uses
 * lockingDateHandler, which is created while the layout is built.
 */
package com.brabetor.client.composites.gips.settings.strategy;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.composites.gips.settings.strategy.utils.ComponentFactory;
import com.brabetor.client.composites.gips.settings.strategy.utils.CompositeStrategyUtils;
import com.brabetor.client.composites.gips.settings.strategy.utils.LockingDateHandler;
import com.brabetor.client.datamgt.portfolio.versioning.PortfolioModificationsSummaryPanel;
import com.brabetor.client.datamgt.portfolio.versioning.PortfolioSummaryDialog;
import com.brabetor.client.datamgt.portfolio.versioning.PortfolioVersionManager;
import com.brabetor.client.utils.panel.MoPanelContext;
import com.brabetor.core.mo.AuditCommentFunctor;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.checks.MoSetStatusHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.core.util.functions.BooleanAccessor;
import com.brabetor.core.util.functions.DataAccessor;
import com.brabetor.gips.datalocking.DataLockingManager;
import com.brabetor.gui.label.AlertLabel;
import com.brabetor.gui.mo.jtree.JMoPopupMenu;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.table.JMoTablePanel;
import com.brabetor.gui.mo.table.filter.JMoFilterDialog;
import com.brabetor.gui.mo.table.renderers.IconConverter;
import com.brabetor.gui.mo.table.renderers.RendererParameters;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.gui.mo.utils.TableUtils;
import com.brabetor.gui.textfield.SearchTextField;
import com.brabetor.metamodel.gips.CompositeStrategyAssocType;
import com.brabetor.metamodel.gips.DeltaValueUpdaterVisitor;
import com.brabetor.metamodel.gips.GipsHistoricCharacType;
import com.brabetor.metamodel.gips.GipsHistoricalDefinition;
import com.brabetor.metamodel.misc.ATTRParamType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeType;
import com.brabetor.metamodel.typology.internaltypology.TGipsHistoricCharacTypeType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Collections;
import java.util.Date;
import java.util.function.Consumer;
import java.util.stream.Stream;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JSplitPane;

import org.jetbrains.annotations.NotNull;

/**
 * StrategiesTab displayed in the Composite strategy management PPY.
 */
class StrategiesTabPanel extends AbstractJMoPanel {
    /**
     * Shared by the composites table and the association panel, both built in createLayout.
     */
    private final MoSetStatusHandler statusProvider;
    private final MoPanelContext panelContext;
    /**
     * Assigned in createCompositesTable; refresh and the search-field refresh callback depend on
     * it being set.
     */
    private JMoTablePanel compositesTablePanel;
    /**
     * Re-initialised on every non-null portfolio selection and recomputed through the definition
     * panel callback; its getDateForNewDelta supplies both the summary effective date and the
     * END_DATE of the built historic charac.
     */
    private final PortfolioVersionManager ptfVersionManager = new PortfolioVersionManager();
    /**
     * Portfolio from the definition mo set that is currently shown; null until the first non-null
     * selection, and commitDefinitionStrategy and the version-recompute callback both read it.
     */
    private ManagedObject previousSelectedMo;
    private StrategiesTabAssocPanel strategiesTabAssocPanel;

    private final ComponentFactory componentFactory;
    /**
     * Separate mo set and selection handler, so strategy-description edits stay out of the parent
     * mo set until they are applied through MoAccess.
     */
    private final MoPanelContext definitionPanelContext;
    /**
     * True only around the definition-context select call in the selection listener; while true,
     * any portfolio update in the definition set is reverted.
     */
    private final BooleanAccessor pauseTextAreaUpdateListeners;
    private final BooleanAccessor lockChangeMoSet;
    private final DataLockingManager dataLockingManager;

    /**
     * Not final because it is created inside buildRightPanel, so it stays null until createLayout
     * has run.
     */
    private LockingDateHandler lockingDateHandler;

    /**
     * Constructor.
     *
     * @param panelContext       parent panelContext
     * @param statusProvider     MoSetStatusHandler
     * @param lockChangeMoSet    lock variable for change made on mo from outside the panel
     * @param dataLockingManager data locking manager
     */
    StrategiesTabPanel(MoPanelContext panelContext, MoSetStatusHandler statusProvider, BooleanAccessor lockChangeMoSet, DataLockingManager dataLockingManager) {
        this.statusProvider = statusProvider;
        this.panelContext = panelContext;
        this.componentFactory = new ComponentFactory(panelContext);
        this.lockChangeMoSet = lockChangeMoSet;
        this.dataLockingManager = dataLockingManager;

        this.pauseTextAreaUpdateListeners = new BooleanAccessor(false);
        // Cloned from the parent context but given a new mo set from loadDefinitionData and a
        // fresh MoSelectionHandler, so selecting in the definition panel does not drive the parent
        // selection.
        this.definitionPanelContext = panelContext.cloneBuilder().withMoSet(loadDefinitionData(panelContext)).withMoSelectionHandler(new MoSelectionHandler()).getPanelContext();

        // Layout first: the listeners registered next call lockingDateHandler, which only exists
        // after buildRightPanel.
        createLayout();
        initListeners();
    }

    /**
     * Copies the parent's portfolios and adds every ATTRParam row plus the GipsHistoricCharac rows
     * whose charac is the portfolio strategy description and whose entity type is portfolio; the
     * queries run once per construction.
     */
    private MoSet loadDefinitionData(MoPanelContext panelContext) {
        return MoSetBuilder.init()
                .addAll(panelContext.getMoSet().getAll(PortfolioType.INSTANCE))
                .addAll(panelContext.getMoAccess().startQuery(ATTRParamType.INSTANCE).selectAll().execute())
                .addAll(panelContext.getMoAccess().startQuery(GipsHistoricCharacType.INSTANCE, Constraints.and(
                        Constraints.equal(GipsHistoricCharacType.CHARAC_ID, TGipsHistoricCharacTypeType.MO_PTF_STRATEGY_DESC.getId()),
                        Constraints.equal(GipsHistoricCharacType.ENTITY_TYPE_ID, TEntityTypeType.PORTFOLIO)))
                        .selectAll().execute())
                .getMoSet();
    }

    /**
     * Creates layout components.
     */
    protected void createLayout() {
        // Left side is a toolbar (search field and view-composite action) over the composites
        // table; the same search field feeds the table filter, and the same action appears in the
        // toolbar and the table popup.
        setLayout(new BorderLayout(5, 5));

        SearchTextField searchField = CompositeStrategyUtils.buildSearchFilter("compositeFilter", ATRResource.getString("compositeStrategyManagement.byComposite.hint"));
        JComponentUtils.resizeComponent(searchField, new Dimension(240, 20));

        Action viewCompositeAction = CompositeStrategyUtils.createViewCompositeAction(panelContext);

        JPanel compositeListPanel = new JPanel();
        compositeListPanel.setLayout(new BorderLayout(5, 5));
        compositeListPanel.add(componentFactory.createToolBar(searchField, viewCompositeAction), BorderLayout.NORTH);
        compositeListPanel.add(createCompositesTable(searchField, viewCompositeAction), BorderLayout.CENTER);
        compositeListPanel.setBorder(CompositeStrategyUtils.EMPTY_BORDER);

        // Also creates strategiesTabAssocPanel and lockingDateHandler, which the delegate methods
        // and the selection listener use later.
        JPanel rightPanel = buildRightPanel();

        JSplitPane splitPane = new JSplitPane();
        splitPane.setLeftComponent(compositeListPanel);
        splitPane.setRightComponent(rightPanel);
        add(splitPane, BorderLayout.CENTER);
    }

    /**
     * Definition edits are not reported here; callers use isDefinitionStrategyModified and
     * commitDefinitionStrategy instead.
     */
    @Override
    public boolean isModified() {
        return false;
    }

    /**
     * Return true if the strategy definition has been modified.
     *
     * @return true if the definition mo set contains changes
     */
    boolean isDefinitionStrategyModified() {
        // Counts changes of any type in the definition set, whereas isDefinitionModified counts
        // only portfolio and GipsHistoricCharac changes.
        return definitionPanelContext.getMoSet().containsChanges();
    }

    @Override
    public boolean commit() {
        return true;
    }

    public void refresh() {
        // Re-rendering the table re-evaluates the has-rules icon and tooltip for each row.
        compositesTablePanel.getTable().refresh();
    }

    void setRuleSelectionConsumer(Consumer<ManagedObject> ruleSelectionConsumer) {
        strategiesTabAssocPanel.setRuleSelectionConsumer(ruleSelectionConsumer);
    }

    private void initListeners() {
        MoSet definitionMoSet = definitionPanelContext.getMoSet();
        // Selecting a composite can write to the portfolio in the definition set; with the pause
        // flag set, those writes are cancelled so they are not kept as pending user edits.
        definitionMoSet.addUpdateChangeListener(PortfolioType.INSTANCE, (mo, field, value) -> {
            if (pauseTextAreaUpdateListeners.get()) {
                definitionMoSet.cancelAllChanges(mo.getKey());
            }
        });

        panelContext.getSelectionHandler().addListener(PortfolioType.INSTANCE, (MoSingleSelectionListener) mo -> {
            if (mo != null) {
                ManagedObject compositeMo = definitionMoSet.findMo(mo.getKey());
                // Commits only when edits exist and the new portfolio ID differs from the previous
                // one. For example, moving from ID 12 to ID 15 with a changed description opens
                // the summary dialog, while reselecting ID 12 keeps the pending edits untouched.
                if (previousSelectedMo != null && isDefinitionModified() && IntegerUtils.notEquals(compositeMo.get(PortfolioType.ID), previousSelectedMo.get(PortfolioType.ID))) {
                    commitDefinitionStrategy();
                }
                // The version manager receives only the definition-set historic characs whose
                // ENTITY_ID matches the new portfolio.
                ptfVersionManager.initialise(compositeMo, getSelectedHistoCharac(compositeMo), MoList.empty());
                // The flag is set just for the select call, so the update listener above reverts
                // only writes caused by the selection itself.
                pauseTextAreaUpdateListeners.setData(true);
                definitionPanelContext.getSelectionHandler().select(compositeMo);
                pauseTextAreaUpdateListeners.setData(false);
                // Updated after the commit, so commitDefinitionStrategy still works on the
                // portfolio being left.
                previousSelectedMo = compositeMo;
            }
            // Runs for null selections too, so the locking alert is refreshed even when no
            // composite is selected.
            lockingDateHandler.checkComposite(mo);
            lockingDateHandler.alert();
        });
    }

    /**
     * Commit the modification on the GipsHistoricCharac if the user has confirmed them.
     */
    void commitDefinitionStrategy() {
        // Precondition: previousSelectedMo is set. Saving pushes the whole definition set through
        // MoAccess with the default audit comment, while refusing cancels changes only for the
        // previous portfolio's key.
        MoSet definitionMoSet = this.definitionPanelContext.getMoSet();
        if (handleStrategyDefinitionModification()) {
            panelContext.getMoAccess().applyChanges(definitionMoSet, AuditCommentFunctor.DEFAULT);
        } else {
            definitionMoSet.cancelAllChanges(previousSelectedMo.getKey());
        }
    }

    /**
     * Changes to ATTRParam rows in the definition set do not count here, so they alone never
     * trigger the summary dialog.
     */
    private boolean isDefinitionModified() {
        return Stream.of(definitionPanelContext.getMoSet().getChangedTypes())
                .anyMatch(objectType -> PortfolioType.INSTANCE.equals(objectType) || GipsHistoricCharacType.INSTANCE.equals(objectType));
    }

    private JPanel buildRightPanel() {
        // The recompute callback uses previousSelectedMo, which after each selection is the
        // portfolio currently displayed.
        JPanel definitionPanel = componentFactory.createDefinitionPanel(() -> ptfVersionManager.recomputeVersions(previousSelectedMo, getSelectedHistoCharac(previousSelectedMo), MoList.empty()),
                definitionPanelContext, ptfVersionManager, this);
        // Works on the parent context rather than the definition context, so rule associations are
        // edited in the parent mo set.
        strategiesTabAssocPanel = new StrategiesTabAssocPanel(panelContext, statusProvider, lockChangeMoSet, dataLockingManager);

        JPanel panel = new JPanel(new BorderLayout());
        panel.add(definitionPanel, BorderLayout.NORTH);
        panel.add(strategiesTabAssocPanel, BorderLayout.CENTER);

        AlertLabel lockingDateLabel = new AlertLabel();
        // The handler writes its alert into this label at the bottom of the right panel.
        lockingDateHandler = new LockingDateHandler(lockingDateLabel, dataLockingManager);
        panel.add(lockingDateLabel, BorderLayout.SOUTH);

        panel.setBorder(CompositeStrategyUtils.EMPTY_BORDER);
        return panel;
    }

    /**
     * Build the composite list table. This table displays the composites ordered by composite code.
     */
    private JMoTablePanel createCompositesTable(SearchTextField searchField, Action viewCompositeAction) {
        RendererParameters inactivePortfolioRenderer = CompositeStrategyUtils.inactivePortfolioRenderer();
        HasRulesConverter hasRulesConverter = new HasRulesConverter();

        // This column contains an icon indicating if the composite has rules for it's management.
        compositesTablePanel = JMoTableBuilder.init(PortfolioType.INSTANCE, panelContext, statusProvider)
                .addIconColumn("", hasRulesConverter, inactivePortfolioRenderer)
                .setCurrentColumnHeaderToolTip(ATRResource.getString("compositeStrategyManagement.strategies.header.tooltip.hasRule"))
                .setCurrentColumnToolTip(hasRulesConverter)
                .addColorColumn(PortfolioType.CODE, inactivePortfolioRenderer).setDefaultSorted()
                .addColorColumn(PortfolioType.NAME, inactivePortfolioRenderer)
                .setFilter(CompositeStrategyUtils.buildMoFilter(searchField, PortfolioType.INSTANCE))
                .getTablePanel(JMoFilterDialog.ParentProvider.NULL);

        compositesTablePanel.getTable().setName("compositesTable");

        JMoPopupMenu jPopupMenu = new JMoPopupMenu();
        jPopupMenu.add(viewCompositeAction);
        compositesTablePanel.getTable().setPopupMenu(jPopupMenu);

        // Editing the search text refreshes the table panel, which re-applies the filter built
        // from the same field.
        searchField.setRefreshFunctor(() -> compositesTablePanel.refresh());

        // Indices follow the column order above, giving 100 for code and 190 for name.
        TableUtils.resizeIconColumn(compositesTablePanel.getTable(), 0);
        TableUtils.resizeColumn(compositesTablePanel.getTable(), 1, 100);
        TableUtils.resizeColumn(compositesTablePanel.getTable(), 2, 190);
        return compositesTablePanel;
    }

    @NotNull
    private boolean handleStrategyDefinitionModification() {
        BooleanAccessor commitAccessor = new BooleanAccessor(false);

        // Describes the version being closed: the previous strategy description value ending at
        // the new delta date.
        ManagedObject currentVersionGipsHistoricalMo = buildGipsHistoricCharacMo(previousSelectedMo);
        PortfolioModificationsSummaryPanel modificationsSummaryPanel = new PortfolioModificationsSummaryPanel(Collections.singletonList(currentVersionGipsHistoricalMo), definitionPanelContext.getMoSet(), panelContext.getMoAccess());
        // The same date is used as END_DATE in buildGipsHistoricCharacMo, so the summary and the
        // built row agree.
        modificationsSummaryPanel.setEffectiveDate(ptfVersionManager.getDateForNewDelta());

        String title = ATRResource.getString("compositeStrategyManagement.dialog.modification.summary");

        PortfolioSummaryDialog summaryDialog = new PortfolioSummaryDialog(this, title, PortfolioSummaryDialog.DialogType.WITH_SAVE);
        summaryDialog.addContent(modificationsSummaryPanel);

        summaryDialog.addDialogDismissListener(evt -> {
            if (evt.isCancelled()) {
                return;
            }

            // Applies the summary panel's content before reporting success, so the later
            // applyChanges includes it.
            modificationsSummaryPanel.apply();
            commitAccessor.setData(true);
            summaryDialog.setVisible(false);
        });

        summaryDialog.showSummaryDialog(800, 250);
        return commitAccessor.get();
    }

    /**
     * Builds an in-memory GipsHistoricCharac row for the portfolio: entity type portfolio,
     * END_DATE set to the new delta date with its time removed, charac ID taken from the
     * strategy-description historical definition, and creation and modification stamps set to now
     * and the current user.
     */
    private ManagedObject buildGipsHistoricCharacMo(ManagedObject portfolioMo) {
        MoAccess moAccess = panelContext.getMoAccess();
        ManagedObjectBuilder gipsHistoricCharacMoBuilder = ManagedObjectBuilder.init(GipsHistoricCharacType.INSTANCE)
                .set(GipsHistoricCharacType.ENTITY_TYPE_ID, TEntityTypeType.PORTFOLIO)
                .set(GipsHistoricCharacType.ENTITY_ID, portfolioMo.get(PortfolioType.ID))
                .set(GipsHistoricCharacType.END_DATE, DateUtils.removeTimeFromDate(ptfVersionManager.getDateForNewDelta()))
                .set(GipsHistoricCharacType.CHARAC_ID, GipsHistoricalDefinition.findHistoricalCharacMo(PortfolioType.STRATEGY_DESCRIPTION).get(TGipsHistoricCharacTypeType.ID))
                .set(GipsHistoricCharacType.TYPOGEN_TYPE_ID, TTypogenTypeType.UNDEFINED.getId())
                .set(GipsHistoricCharacType.CREATION_DATE, new Date())
                .set(GipsHistoricCharacType.CREATION_USER_ID, moAccess.getUserId())
                .set(GipsHistoricCharacType.MODIF_DATE, new Date())
                .set(GipsHistoricCharacType.MODIF_USER_ID, moAccess.getUserId());
        // Captures the previous value of STRATEGY_DESCRIPTION from the field callback; if that
        // field is never visited, oldValue stays null.
        DataAccessor<Object> valueAccessor = new DataAccessor<>();
        portfolioMo.safeApplyOnFields((field, value, previousValue) -> {
            if (PortfolioType.STRATEGY_DESCRIPTION.equals(field)) {
                valueAccessor.setData(previousValue);
            }
        });
        Object oldValue = valueAccessor.get();
        // The visitor writes the old description value into the builder, so the row records what
        // the description was before the edit.
        PortfolioType.STRATEGY_DESCRIPTION.safeVisitField(new DeltaValueUpdaterVisitor(oldValue, gipsHistoricCharacMoBuilder));
        return gipsHistoricCharacMoBuilder.getMo();
    }

    /**
     * Matches on ENTITY_ID only; the rows were loaded already restricted to portfolio entity type
     * and the strategy-description charac.
     */
    private MoList getSelectedHistoCharac(ManagedObject mo) {
        return definitionPanelContext.getMoSet().getAll(GipsHistoricCharacType.INSTANCE).filter(GipsHistoricCharacType.ENTITY_ID, mo.get(PortfolioType.ID));
    }

    /**
     * Custom column for composites table which displays a specific icon if a composite has rules defined.
     */
    private class HasRulesConverter implements IconConverter, MoStringifier {
        @Override
        public ImageIcon toIcon(ManagedObject mo) {
            // A null icon leaves the cell blank for composites without rules.
            if (hasRule(mo)) {
                return IconsResource.getImageIcon("compositeStrategy.hasStrategy");
            } else {
                return null;
            }
        }

        @Override
        public MoStringifier getStringifier() {
            // No stringifier is supplied for the icon column; the tooltip text comes from toString
            // below.
            return MoStringifier.NULL;
        }

        @Override
        public String toString(ManagedObject mo, ReadOnlyMoSet moSet) {
            if (hasRule(mo)) {
                return ATRResource.getString("compositeStrategyManagement.strategies.tooltip.hasRule");
            } else {
                return ATRResource.getString("compositeStrategyManagement.strategies.tooltip.hasNoRule");
            }

        }

        /**
         * True when the parent mo set holds at least one CompositeStrategyAssoc whose COMPOSITE_ID
         * equals this portfolio's ID; icon and tooltip both call it on each render.
         */
        boolean hasRule(ManagedObject mo) {
            return panelContext.getMoSet().getAll(CompositeStrategyAssocType.INSTANCE, new MoFieldFilter(CompositeStrategyAssocType.COMPOSITE_ID, mo.get(PortfolioType.ID))).isNotEmpty();
        }
    }

    /**
     * Refresh the composite and sub composite tree.
     */
    void refreshTree() {
        // This and the following refresh and select methods forward to strategiesTabAssocPanel,
        // which exists only after createLayout.
        strategiesTabAssocPanel.refreshTree();
    }

    /**
     * Refresh the rule selector mas and scf composite combo boxes.
     */
    void refreshMasScfComboBoxes() {
        strategiesTabAssocPanel.refreshMasScfComboBoxes();
    }

    /**
     * Refresh the criterion rule table left hand side.
     */
    void refreshCriterionTable() {
        strategiesTabAssocPanel.refreshLeftComponent();
    }

    /**
     * Select the rule in the corresponding combo box (mas or scf selector).
     *
     * @param ruleXmlMo rule to select
     */
    void selectValueOnMasAndScfComboBox(ManagedObject ruleXmlMo) {
        // The association panel decides whether the rule belongs in the minimum-account-size or
        // significant-cash-flow selector.
        strategiesTabAssocPanel.selectValueOnMasAndScfComboBox(ruleXmlMo);
    }

    /**
     * Unselect the rule in the corresponding combo box (mas or scf selector)
     *
     * @param ruleMo the rule unselect
     */
    void unselectMasAndScfComboBox(ManagedObject ruleMo) {
        strategiesTabAssocPanel.unselectMasAndScfComboBox(ruleMo);
    }
}
