/*
 * Lets a user pick the child portfolios of one parent portfolio or GIPS composite and edit those
 * memberships over time. Candidate portfolios live in availablePtfsMoSet and are shown on the
 * left. Memberships, share details and reference data live in mainMoSet, which collects every
 * pending edit. The constructor must load data, then build the layout, then attach listeners,
 * because each step reads fields set by the one before. commit validates, then applies mainMoSet
 * and runs follow-up operations. For GIPS composites, the strategy check fills matchingPtfIds and
 * missingPtfIds, which drive row colours and warning icons until a date filter changes.
 */
package com.brabetor.attrib.client.panels.portfolio.compositions.panel;

import com.brabetor.attrib.client.panels.portfolio.compositions.DataLockingContext;
import com.brabetor.attrib.client.panels.portfolio.compositions.DisclosureUtils;
import com.brabetor.attrib.client.panels.portfolio.compositions.HierarchyCompositionDateFiltersVisitor;
import com.brabetor.attrib.client.panels.portfolio.compositions.PortfolioColorRenderer;
import com.brabetor.attrib.client.panels.portfolio.compositions.PortfolioCompositionErrorDetector;
import com.brabetor.attrib.client.panels.portfolio.compositions.PtfHierarchyCompositionComparableProvider;
import com.brabetor.attrib.client.panels.portfolio.compositions.actions.AddHierarchyCompositionAction;
import com.brabetor.attrib.client.panels.portfolio.compositions.actions.CheckStrategyAction;
import com.brabetor.attrib.client.panels.portfolio.compositions.actions.DeleteHierachyCompositionAction;
import com.brabetor.attrib.client.panels.portfolio.compositions.actions.EditHierarchyCompositionAction;
import com.brabetor.attrib.client.panels.portfolio.compositions.actions.EditHierarchyCompositionDateAction;
import com.brabetor.attrib.client.panels.portfolio.compositions.functor.ApplyBeginDateFunctor;
import com.brabetor.attrib.client.panels.portfolio.compositions.functor.ApplyEndDateFunctor;
import com.brabetor.attrib.client.panels.portfolio.compositions.panel.checks.LOMCompositionGlobalChecker;
import com.brabetor.attrib.client.panels.portfolio.compositions.panel.checks.PooledFundCompositeCompositionGlobalChecker;
import com.brabetor.attrib.client.panels.portfolio.compositions.panel.impact.PtfCompositionsImpactRetriever;
import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.actions.ActionPropertiesProvider;
import com.brabetor.client.actions.OpenFrameActionCreatorRepository;
import com.brabetor.client.actions.portfolio.PortfolioLanguageMoOpenFrameAction;
import com.brabetor.client.audit.DefaultAuditDialog;
import com.brabetor.client.audit.DefaultAuditPanel;
import com.brabetor.client.components.ATRDialog;
import com.brabetor.client.components.firm.FirmFilterChoice;
import com.brabetor.client.dialogs.EntityFilteringDialog;
import com.brabetor.client.dialogs.MessageDialog;
import com.brabetor.client.dialogs.PortfFilteringFunctor;
import com.brabetor.client.framemanager.FrameManager;
import com.brabetor.client.framemanager.types.IATriggerDialogType;
import com.brabetor.client.framemanager.types.PortfolioFrameEditionType;
import com.brabetor.client.impact.impacttrigger.ResultImpactTriggerDialog;
import com.brabetor.client.panels.OperationFollowUpPanel;
import com.brabetor.client.panels.datefilters.DateFiltersPanel;
import com.brabetor.client.panels.datefilters.DateFiltersVisitor;
import com.brabetor.client.utils.CommitFunctor;
import com.brabetor.client.utils.icons.IconRepository;
import com.brabetor.client.utils.icons.PortfolioTypeIconConverter;
import com.brabetor.core.exception.InvalidDataException;
import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.FieldValueFunctor;
import com.brabetor.core.metamodel.FieldValueSet;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ChangeSetVisitor;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.InMoFilter;
import com.brabetor.core.mo.utils.filter.IsNullFilter;
import com.brabetor.core.mo.utils.filter.LesserThanFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.filter.NotFilter;
import com.brabetor.core.mo.utils.filter.OrFilter;
import com.brabetor.core.mo.utils.filter.StrictlyGreaterThanFilter;
import com.brabetor.core.rights.AccessFactory;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.core.util.Stringifier;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUIResource;
import com.brabetor.gui.GUISplitPanelBuilder;
import com.brabetor.gui.GUIUtils;
import com.brabetor.gui.MoOperationErrorCallbackDialog;
import com.brabetor.gui.MultiLineToolTip;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.gui.calendar.GUIMonthComboBox;
import com.brabetor.gui.label.AlertLabel;
import com.brabetor.gui.mo.JMoButton;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.framebuttons.JMoFrameButton;
import com.brabetor.gui.mo.framebuttons.MoOpenFrameAction;
import com.brabetor.gui.mo.jtree.JMoPopupMenu;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSelectionListener;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.table.dualtable.JMoDualTablePanel;
import com.brabetor.gui.mo.table.renderers.ActionConverter;
import com.brabetor.gui.mo.table.renderers.IconConverter;
import com.brabetor.gui.mo.table.renderers.RendererParameters;
import com.brabetor.gui.mo.table.renderers.Style;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.gui.mo.utils.JMoComboUtils;
import com.brabetor.gui.mo.utils.TableUtils;
import com.brabetor.gui.table.excel.ExcelSupportBuilder;
import com.brabetor.interfaces.composites.operations.gips.ApprovalDateUpdaterOperationContext;
import com.brabetor.interfaces.composites.operations.gips.GipsMembershipsUpdaterOperationContext;
import com.brabetor.interfaces.composites.operations.gips.strategy.MatchingMembershipsOperationContext;
import com.brabetor.interfaces.datamgt.operations.portfolio.PortfolioCompositionSynchroniserOperationContext;
import com.brabetor.interfaces.datamgt.operations.portfolio.PortfolioHierarchyCheckOperationContext;
import com.brabetor.interfaces.datamgt.operations.sources.ShareSourceHoldingRetrieverContext;
import com.brabetor.metamodel.gips.CompositeStrategyAssocType;
import com.brabetor.metamodel.gips.GipsCompositeType;
import com.brabetor.metamodel.gips.GipsFirmAssocType;
import com.brabetor.metamodel.gips.GipsFirmType;
import com.brabetor.metamodel.gips.TAumCalulationType;
import com.brabetor.metamodel.gips.TCompositeFirmTypeType;
import com.brabetor.metamodel.gips.TDisclosureTypeLgType;
import com.brabetor.metamodel.gips.TDisclosureTypeType;
import com.brabetor.metamodel.gips.TReasonTypeType;
import com.brabetor.metamodel.misc.ATTRParamType;
import com.brabetor.metamodel.portfolio.PortfolioComposition;
import com.brabetor.metamodel.portfolio.PortfolioCompositionDetails;
import com.brabetor.metamodel.portfolio.PortfolioHierarchyCompositionDetailsType;
import com.brabetor.metamodel.portfolio.PortfolioHierarchyCompositionType;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.portfolio.ShareSourceHoldingType;
import com.brabetor.metamodel.portfolio.audit.PortfolioCompositionAuditType;
import com.brabetor.metamodel.tech.EntityGroupAssocType;
import com.brabetor.metamodel.tech.EntityGroupType;
import com.brabetor.metamodel.tech.EntityUserGroupAssocType;
import com.brabetor.metamodel.tech.TechEntityType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.metamodel.typology.TCurrencyLgType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.TLanguageLgType;
import com.brabetor.metamodel.typology.TLanguageType;
import com.brabetor.metamodel.typology.TSourceHoldingLgType;
import com.brabetor.metamodel.typology.TSourceHoldingType;
import com.brabetor.metamodel.typology.TValuationPointType;
import com.brabetor.metamodel.typology.internaltypology.PortfolioConstraints;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Set;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.JToolTip;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.plaf.basic.BasicSplitPaneUI;

/**
 * Also serves as the PortfolioCompositionErrorDetector handed to PortfolioColorRenderer and
 * CheckStrategyAction. It answers through isCompositionMatchStrategy from the result of the last
 * strategy check.
 */
public class PtfCompositionsEditionPanel extends AbstractJMoPanel implements PortfolioCompositionErrorDetector {
    /**
     * Loaded once and shared by both warning converters: the missing-candidate column on the left
     * and the invalid-membership column on the right.
     */
    private static final ImageIcon WARNING_ICON = IconsResource.getImageIcon("warning.icon");

// ------------------------------------------------------------------------------------------------------------------
// Fields
// ------------------------------------------------------------------------------------------------------------------

    private final Integer selectedPortfId;
    /**
     * Only read when building the toolbar, where it hides the action that opens the composite
     * characteristics frame.
     */
    private final boolean isPooledFundCompositeCreation;
    /**
     * Passed to editors, tables and actions to block edits. The selected-portfolio table is built
     * with a literal false instead, so its button columns stay clickable, and the actions decide
     * on their own.
     */
    private final boolean isRightReadOnly;
    private final MoAccess moAccess;
    /**
     * Lets the caller put extra objects into the main builder before createMoSet adds the standard
     * content. LoadFunctor.EMPTY adds nothing.
     */
    private final PtfCompositionsEditionPanel.LoadFunctor loadFunctor;
    /**
     * Switches on everything specific to GIPS: composition-detail and share-class loading, the
     * firm filter controls, the extra table columns, the share details panel and the strategy
     * check action.
     */
    private final boolean isGipsComposite;

    /**
     * Shared by the available table, the selected table, the share table and every action, so
     * selecting a row in one place drives enabling and filtering elsewhere. The validity-period
     * table and the language button use their own handlers, so they do not alter this selection.
     */
    private final MoSelectionHandler selectionHandler;
    private final MoDescriptionHandler descriptionHandler;
    /**
     * Built from the selected id and answers isLockedDate. Membership edits, share edits and the
     * AUM combo are disabled when a composition's begin date is locked.
     */
    private final DataLockingContext dataLockingContext;

    /**
     * When ticked, the availability filter hides every portfolio that is already the child of a
     * composition held in mainMoSet.
     */
    private final JCheckBox viewUnassignedPortfCheckBox = new JCheckBox(ATRResource.getString("portfolios.only.unassigned"));
    /**
     * Built from mainMoSet right after loading. It is handed to the commit dialog, the edit action
     * and the begin-date functor so they can report the impact of pending changes.
     */
    private final PtfCompositionsImpactRetriever ptfCompositionsImpactRetriever;

    /**
     * Holds the parent, its children, reference data, compositions, audit rows and, for GIPS,
     * firm, share and detail objects. All user edits are pending changes here until commit applies
     * them through moAccess.applyChanges.
     */
    private MoSet mainMoSet;
    /**
     * Kept separate from mainMoSet. Filtering or loading candidates only resets this set, and a
     * candidate is copied into mainMoSet only when a composition that references it is created.
     */
    private MoSet availablePtfsMoSet;
    private JMoEditorFactory editorFactory;
    private JMoTable availablePtfTable;
    /**
     * Shows the validity periods of the portfolios selected in the available table. It is
     * refreshed by the selection listener in addListeners.
     */
    private JMoTable portfolioVersionsTable;
    private JMoTable selectedPtfTable;
    private DateFiltersPanel dateFiltersPanel;
    /**
     * Created in createSelectedPtfPanel and reset whenever compositions are created or deleted or
     * the date filters change, so its colours follow the visible compositions.
     */
    private PortfolioColorRenderer portfolioColorRenderer;

    // Filter for "available" portfolios
    private JComboBox firmFilterComboBox;
    /**
     * Created lazily by getOrCreatePtfFilteringDialog and then reused. While it is null,
     * updateFilterButton shows the no-filter state.
     */
    private EntityFilteringDialog entityFilteringDialog;
    private JButton filterButton;

    /**
     * Exists only for GIPS composites. Elsewhere it stays null, which the date-filter functor
     * checks before touching it.
     */
    private CheckStrategyAction checkAction;
    /**
     * Null until checkComposition runs and set back to null whenever the date filters change. Null
     * means no check result: no colours, no warning icons, and isCompositionMatchStrategy returns
     * null.
     */
    private List<Integer> matchingPtfIds;
    /**
     * Candidates that match the strategy but are not yet children of a visible composition. It is
     * computed only while matchingPtfIds is non-null.
     */
    private List<Integer> missingPtfIds;

    /**
     * Filter of the selected-portfolio table. computeMissingMemberships and the colour renderer
     * reuse it, so they work on exactly the compositions the user sees.
     */
    private MoFilter compoTableFilter;
    /**
     * Created only for GIPS composites and hidden unless the firm filter is FIRM_AT_DATE.
     * Elsewhere it is null, which is why addListeners guards its listener with isGipsComposite.
     */
    private GUIMonthComboBox firmDateComboBox;

// ------------------------------------------------------------------------------------------------------------------
// Constructors
// ------------------------------------------------------------------------------------------------------------------

    public PtfCompositionsEditionPanel(final Integer selectedPortfId, final boolean isGipsComposite,
                                       final Key selectedCompoKey, final boolean isPooledFundCompositeCreation,
                                       final boolean isRightReadOnly, final MoAccess moAccess,
                                       final PtfCompositionsEditionPanel.LoadFunctor loadFunctor) {
        // selectedCompoKey is optional and only picks the composition to select initially. The
        // remaining arguments are stored before loadData, because loadData reads moAccess,
        // loadFunctor, selectedPortfId and isGipsComposite.
        this.selectedPortfId = selectedPortfId;
        this.isPooledFundCompositeCreation = isPooledFundCompositeCreation;
        this.isRightReadOnly = isRightReadOnly;
        this.moAccess = moAccess;
        this.loadFunctor = loadFunctor;
        this.descriptionHandler = moAccess.getDescriptionHandler();
        this.selectionHandler = new MoSelectionHandler();
        this.isGipsComposite = isGipsComposite;

        // The order matters. The impact retriever needs mainMoSet from loadData. createLayout
        // needs the locking context and the retriever for its actions. addListeners needs the
        // tables, the colour renderer and the firm date combo created by the layout. initSelection
        // runs last so the listeners react to it.
        loadData();
        this.ptfCompositionsImpactRetriever = new PtfCompositionsImpactRetriever(this.mainMoSet, isGipsComposite);
        // The id is supplied through a lambda, so DataLockingContext reads it when it needs it
        // instead of receiving a copy.
        this.dataLockingContext = new DataLockingContext(() -> selectedPortfId, isGipsComposite, moAccess);
        createLayout();

        addListeners();
        initSelection(selectedCompoKey);
    }

    /**
     * Does nothing when no key is given or the key is not in mainMoSet. Otherwise it forces the
     * selection through the shared handler, so the tables and the GIPS share panel react as if the
     * user had clicked the composition.
     */
    private void initSelection(final Key selectedCompoKey) {
        if (selectedCompoKey == null) {
            return;
        }
        final ManagedObject mo = this.mainMoSet.findMo(selectedCompoKey);
        if (mo == null) {
            return;
        }
        this.selectionHandler.forceSelect(mo);
    }

// ------------------------------------------------------------------------------------------------------------------
// Creating layout with default data
// ------------------------------------------------------------------------------------------------------------------

    @Override
    protected void loadData() {
        // The builder is kept reachable through the creation listener below. That listener adds
        // objects to mainMoSet through it after loading is finished.
        final MoSetBuilder mainMoSetBuilder = MoSetBuilder.init(this.moAccess.getLocale());
        this.loadFunctor.initialiseMoSet(mainMoSetBuilder);

        this.mainMoSet = createMoSet(mainMoSetBuilder, this.selectedPortfId, this.moAccess, this.isGipsComposite);
        // When a new composition names a child not yet in mainMoSet, the child's portfolio object
        // is copied from availablePtfsMoSet, so name, code and icon columns can resolve it.
        // Example: adding candidate 42 creates a composition with CHILD_PTF_ID 42; if portfolio 42
        // is missing from mainMoSet, it is copied in. The listener only fires on later creations,
        // after availablePtfsMoSet has been assigned below.
        this.mainMoSet.addCreationChangeListener(PortfolioHierarchyCompositionType.INSTANCE, compositionMo -> {
            final Key ptfKey = KeyBuilder.createSingle(PortfolioType.INSTANCE,
                    compositionMo.get(PortfolioHierarchyCompositionType.CHILD_PTF_ID));
            if (this.mainMoSet.findMo(ptfKey) == null) {
                mainMoSetBuilder.add(this.availablePtfsMoSet.findMo(ptfKey));
            }
        });

        // Candidates start as the portfolios already loaded (the parent and current children) plus
        // cached valuation point and currency data. The filtering dialog later replaces only the
        // portfolio part.
        this.availablePtfsMoSet = MoSetBuilder.init(this.moAccess.getLocale())
                .addAll(this.mainMoSet.getAll(PortfolioType.INSTANCE))
                .addAll(this.moAccess.getFromCache(TValuationPointType.INSTANCE, TCurrencyType.INSTANCE,
                        TCurrencyLgType.INSTANCE)).getMoSet();
    }


    /**
     * Public and static, so other screens can build the same data set for a given parent without
     * creating the panel.
     */
    public static MoSet createMoSet(final MoSetBuilder mainMoSetBuilder, final Integer selectedPortfId,
                                    final MoAccess moAccess, final boolean isGipsComposite) {
        // A single batch through runQueries loads the data. The parent portfolio by id and its
        // children, joined through the hierarchy composition, come with the same field list. Also
        // loaded: the composite row, the firm associations and the firm joined through the
        // composite's FIRM_ID, all compositions and audit rows of the parent, the composite-reason
        // parameter, composition details (MoQuery.NULL outside GIPS) and strategy associations.
        // Initial values of the AUM-calculation and reason types are added without a query.
        final MoSet tempMoSet = mainMoSetBuilder.addAll(TAumCalulationType.INSTANCE.getInitialMos())
                .addAll(moAccess.getFromCache(TLanguageType.INSTANCE, TLanguageLgType.INSTANCE,
                        TDisclosureTypeType.INSTANCE, TDisclosureTypeLgType.INSTANCE, TSourceHoldingType.INSTANCE,
                        TSourceHoldingLgType.INSTANCE))
                .addAll(moAccess.runQueries(moAccess.startQuery(TechEntityType.INSTANCE).selectAll(),
                        // Selected portfolio (with some fields)
                        moAccess.startQuery(PortfolioType.INSTANCE, Constraints.equal(PortfolioType.ID, selectedPortfId))
                                .select(PortfolioType.NAME).select(PortfolioType.CODE)
                                .select(PortfolioType.PORTFOLIO_TYPE).select(PortfolioType.CURRENCY_ID)
                                .select(PortfolioType.TECH_ENTITY_ID).select(PortfolioType.FREQUENCY_ID)
                                .select(PortfolioType.IS_ALIVE).select(PortfolioType.SOURCE_HOLDING_ID)
                                .select(PortfolioType.LOM_SOURCE_HOLDING_ID),
                        // Son portfolio (with some fields)
                        moAccess.startQuery(PortfolioType.INSTANCE, Constraints
                                .and(Constraints.equal(PortfolioHierarchyCompositionType.CHILD_PTF_ID, PortfolioType.ID),
                                        Constraints.equal(PortfolioHierarchyCompositionType.PARENT_PTF_ID,
                                                selectedPortfId)))
                                .select(PortfolioType.NAME).select(PortfolioType.CODE)
                                .select(PortfolioType.PORTFOLIO_TYPE).select(PortfolioType.CURRENCY_ID)
                                .select(PortfolioType.TECH_ENTITY_ID).select(PortfolioType.FREQUENCY_ID)
                                .select(PortfolioType.IS_ALIVE).select(PortfolioType.SOURCE_HOLDING_ID)
                                .select(PortfolioType.LOM_SOURCE_HOLDING_ID),
                        // GipsCompositeType: selected composite
                        moAccess.startQuery(GipsCompositeType.INSTANCE,
                                Constraints.equal(GipsCompositeType.ID, selectedPortfId))
                                .select(GipsCompositeType.FIRM_ID)
                                .select(GipsCompositeType.PARENT_COMPOSITE_PORTF_ID)
                                .select(GipsCompositeType.START_DATE)
                                .select(GipsCompositeType.END_DATE)
                                .select(GipsCompositeType.POOLED_FUND_TYPE),

                        moAccess.startQuery(EntityGroupType.INSTANCE).selectAll(),
                        moAccess.startQuery(EntityGroupAssocType.INSTANCE).selectAll(),
                        moAccess.startQuery(EntityUserGroupAssocType.INSTANCE).selectAll(),

                        moAccess.startQuery(GipsFirmAssocType.INSTANCE,
                                Constraints.and(Constraints.equal(GipsFirmAssocType.FIRM_ID, GipsCompositeType.FIRM_ID),
                                        Constraints.equal(GipsCompositeType.ID, selectedPortfId))).selectAll(),
                        moAccess.startQuery(GipsFirmType.INSTANCE,
                                Constraints.and(Constraints.equal(GipsFirmType.ID, GipsCompositeType.FIRM_ID),
                                        Constraints.equal(GipsCompositeType.ID, selectedPortfId)))
                                .select(GipsFirmType.COMPOSITE_TYPE_ID),

                        // Compositions/Hierarchy relations: business relation between portfolios
                        moAccess.startQuery(PortfolioHierarchyCompositionType.INSTANCE,
                                Constraints.equal(PortfolioHierarchyCompositionType.PARENT_PTF_ID, selectedPortfId))
                                .selectAll(),

                        // Audit data corresponding to composition management history
                        moAccess.startQuery(PortfolioCompositionAuditType.INSTANCE,
                                Constraints.equal(PortfolioCompositionAuditType.PARENT_PTF_ID, selectedPortfId))
                                .selectAll(),

                        moAccess.startQuery(ATTRParamType.INSTANCE,
                                Constraints.equal(ATTRParamType.ATTR_NAME,
                                        ATTRParamType.MO_COMPOSITE_REASON_IN_MODE.getParamName()))
                                .select(ATTRParamType.ATTR_VALUE),

                        getPortfolioHierarchyCompositionDetailsMoQuery(selectedPortfId, isGipsComposite, moAccess),
                        moAccess.startQuery(CompositeStrategyAssocType.INSTANCE))).addAll(
                        TReasonTypeType.INSTANCE.getInitialMos())
                .getMoSet();

        // Runs after the set is built, because DisclosureUtils is given the set and works from it.
        DisclosureUtils.loadDisclosureFor(selectedPortfId, tempMoSet, moAccess);

        // Load isLom / isGips for shares
        final ManagedObject firmMo = tempMoSet.getAll(GipsFirmType.INSTANCE).getFirstOrNull();
        if (firmMo != null) {
            tempMoSet.reset(PortfolioShareClassType.INSTANCE,
                    getPortfolioShareClassMoList(selectedPortfId, isGipsComposite, moAccess));
        }

        return tempMoSet;
    }

    public DataLockingContext getDataLockingContext() {
        return this.dataLockingContext;
    }

    /**
     * The editor factory is created first because createFirmFilterComponents, called while
     * building the available panel, takes its combo box from it.
     */
    protected void createLayout() {
        final Insets insets = new Insets(5, 5, 5, 5);

        this.editorFactory = new JMoEditorFactory(this.mainMoSet, this.selectionHandler, this.descriptionHandler,
                this.isRightReadOnly);
        // Column 0 holds the candidates and stretches both ways. Column 1 holds the add button at
        // its natural size. Column 2 holds the selected memberships and stretches horizontally
        // only.
        add(createAvailablePtfPanel(),
                new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, insets,
                        0, 0));
        add(createAddButtonPanel(),
                new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
                        new Insets(0, 0, 0, 0), 0, 0));
        add(createSelectedPtfPanel(),
                new GridBagConstraints(2, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, insets,
                        0, 0));
    }

    /**
     * True on any pending change, including share details, AUM calculation type updates and the
     * automatic AUM update made by HierarchyCompositionSelectionListener.
     */
    public boolean isModified() {
        return this.mainMoSet.containsChanges();
    }

    public boolean commit() {
        // Both global checks run on a local copy built from mainMoSet by PtfCompositionPanelUtils,
        // not on mainMoSet itself.
        final MoSet compositionLocalMoSet = PtfCompositionPanelUtils.createLocalCompositionMoSet(this.mainMoSet);

        // LOM composition check
        String errorMessage = LOMCompositionGlobalChecker.init(this.selectedPortfId, compositionLocalMoSet).run()
                .getErrorMessage();
        // The first failing check shows its message and returns false before any data is sent,
        // leaving every pending change in place.
        if (errorMessage != null) {
            MessageDialog.showMessageDialog(this, errorMessage);
            return false;
        }

        // Composition validation
        errorMessage = PooledFundCompositeCompositionGlobalChecker.init(this.selectedPortfId, compositionLocalMoSet)
                .run().getErrorMessage();
        if (errorMessage != null) {
            MessageDialog.showMessageDialog(this, errorMessage);
            return false;
        }

        // The impact dialog receives the commit functor and the impact retriever, and commit
        // returns whatever showDialog(false) reports.
        return ResultImpactTriggerDialog
                .init(this.moAccess, this, commitImpl(), IATriggerDialogType.Mode.SCREEN_DATA_CHANGES)
                .withImpactRetriever(this.ptfCompositionsImpactRetriever).showDialog(false);
    }

    /**
     * Runs when the impact dialog commits. The change scan happens first, while the changes are
     * still pending in mainMoSet, and the cycle check runs before applyChanges, so a cycle aborts
     * the commit before anything is applied.
     */
    private CommitFunctor commitImpl() {
        return () -> {
            MoOperationErrorCallbackDialog errorCallback = new MoOperationErrorCallbackDialog(this);

            // The visitor's flag decides below whether the parent composite's memberships must be
            // recomputed.
            DetectChangesOnCompositions changeSetVisitor = new DetectChangesOnCompositions();
            this.mainMoSet.safeVisitChanges(changeSetVisitor);

            checkHierarchyCycle(errorCallback);
            // The callback runs after the changes are applied. It always runs the composition
            // synchroniser for the parent. When a composite row is loaded, a top-level composite
            // (no parent composite) always gets its approval dates updated, whether or not
            // memberships changed.
            return this.moAccess.applyChanges(this.mainMoSet, () -> {
                this.moAccess.runOperation(
                        new PortfolioCompositionSynchroniserOperationContext(this.selectedPortfId, errorCallback));

                final ManagedObject mo = PtfCompositionPanelUtils.getCompositeMo(selectedPortfId, this.mainMoSet);
                if (mo != null) {
                    //Parent composite
                    final Integer parentCompositeId = mo.get(GipsCompositeType.PARENT_COMPOSITE_PORTF_ID);

                    if (parentCompositeId == null) {
                        this.moAccess.runOperation(
                                new ApprovalDateUpdaterOperationContext(this.selectedPortfId, errorCallback));
                    } else if (changeSetVisitor.hasCompositionChanges) {
                        // A sub-composite triggers a membership update of its parent composite
                        // only when a composition was created, deleted, or updated on a field
                        // other than the two disclosure fields.
                        this.moAccess.runOperation(
                                new GipsMembershipsUpdaterOperationContext(parentCompositeId, errorCallback));
                    }
                }
            });
        };
    }

    /**
     * Sends the newly created compositions to a server-side hierarchy check. Updates and deletions
     * are not collected. An error message from the check is thrown as InvalidDataException, which
     * stops the commit.
     */
    private void checkHierarchyCycle(final MoOperationErrorCallbackDialog errorCallback) {
        // Despite its name, the list receives the composition objects found by key in mainMoSet,
        // not portfolio ids.
        final MoList sonPortfolioIds = new MoList();
        this.mainMoSet.safeVisitChanges(new ChangeSetVisitor() {
            @Override
            public void visitCreate(Key moKey, FieldValueSet fieldValues, int changeCount) {
                if (moKey.getObjectType().equals(PortfolioHierarchyCompositionType.INSTANCE)) {
                    sonPortfolioIds.add(mainMoSet.findMo(moKey));
                }
            }

            @Override
            public void visitUpdate(Key moKey, FieldValueSet fieldValues, int changeCount) {
            }

            @Override
            public void visitDelete(Key moKey) {
            }
        });

        PortfolioHierarchyCheckOperationContext context = new PortfolioHierarchyCheckOperationContext(
                this.selectedPortfId, sonPortfolioIds, errorCallback);
        this.moAccess.runOperation(context);

        final Message errorMessage = context.getErrorMessage();
        if (errorMessage != null) {
            throw new InvalidDataException(errorMessage);
        }
    }

// ------------------------------------------------------------------------------------------------------------------
// GUI utilities
// ------------------------------------------------------------------------------------------------------------------

    void refreshAvailableTable(Integer techEntityId) {
        // Used when the tech entity is only known from outside, as when the parent does not exist
        // yet. The filter is rebuilt with that entity, which createAvailableFilter uses only when
        // the parent portfolio is absent from mainMoSet.
        availablePtfTable.setFilter(createAvailableFilter(createAvailaPtfFilter(), techEntityId));
        refreshAvailableTable();
    }

// ------------------------------------------------------------------------------------------------------------------
// Building sub components
// ------------------------------------------------------------------------------------------------------------------

    private void addListeners() {
        // On changing selected portfolio, refresh validity dates table
        this.selectionHandler.addListener(PortfolioType.INSTANCE, new MoSelectionListener() {
            @Override
            public void moSelected(ManagedObject mo) {
                // The validity-period filter reads the last selected portfolios each time it is
                // evaluated, so a refresh is enough to follow the new selection.
                portfolioVersionsTable.refresh();
            }

            @Override
            public void mosSelected(ManagedObject[] mos) {
                portfolioVersionsTable.refresh();
            }
        });

        // On adding a MO, updating the table
        this.mainMoSet.addCreationChangeListener(PortfolioHierarchyCompositionType.INSTANCE, mo -> {
            // Creating or deleting a composition changes which candidates are missing and which
            // rows are unassigned, so the colour reference, the missing list and both tables are
            // refreshed. computeMissingMemberships does nothing when no check has run.
            this.portfolioColorRenderer.resetReference();
            computeMissingMemberships();
            refreshAvailableTable();
            selectedPtfTable.refresh();
        });

        this.mainMoSet.addPostDeletionChangeListener(PortfolioHierarchyCompositionType.INSTANCE, moKey -> {
            this.portfolioColorRenderer.resetReference();
            computeMissingMemberships();
            refreshAvailableTable();
            selectedPtfTable.refresh();
        });

        // An update can move a composition into or out of the date filter, so the missing list and
        // both tables are recomputed. Unlike creation and deletion, the colour reference is not
        // reset here.
        this.mainMoSet.addUpdateChangeListener(PortfolioHierarchyCompositionType.INSTANCE, (mo, field, value) -> {
            computeMissingMemberships();
            refreshAvailableTable();
            selectedPtfTable.refresh();
        });

        // A ChangeListener is notified on every button-model change, such as press or rollover,
        // not only on toggling, so the table may refresh several times per click.
        this.viewUnassignedPortfCheckBox.addChangeListener(e -> refreshAvailableTable());

        // Add a listener on the combobox for available portfolio
        if (this.isGipsComposite) {
            // The date combo is null outside GIPS, hence the guard.
            this.firmDateComboBox.addActionListener(e -> refreshAvailableTable());
        }
    }

    private JPanel createAvailablePtfPanel() {
        // The firm components must exist before the toolbar below places them and before
        // addListeners attaches to the date combo.
        if (this.isGipsComposite) {
            createFirmFilterComponents();
        }

        createAvailablePtfTable();
        ExcelSupportBuilder.addExcelSupport(this.availablePtfTable, this.mainMoSet);

        // available portfolios popup menu
        final JMoPopupMenu availablePtfMenu = this.availablePtfTable.getPopupMenu();
        availablePtfMenu.addSeparator();
        // Opens the frame of the portfolio selected in the candidate table, offered from the
        // table's popup menu.
        MoOpenFrameAction openPtfAction =
                OpenFrameActionCreatorRepository.getOpenFrameAction(PortfolioType.INSTANCE, this.selectionHandler,
                        this.moAccess, this.mainMoSet, this, ActionPropertiesProvider.NULL);
        availablePtfMenu.addAction(openPtfAction);

        // Create a toolbar for the panel
        JToolBar toolbar = new JToolBar();
        toolbar.add(createFilterButton());
        toolbar.add(createLoadAllPortfoliosButton());

        // The firm choice and month combos sit in the toolbar only for GIPS composites.
        if (this.isGipsComposite) {
            toolbar.add(GUIGridPanelBuilder.init().add(this.firmFilterComboBox, new Insets(2, 5, 2, 0))
                    .add(this.firmDateComboBox).getFilledPanel());
        }

        // Toolbar on top, scrollable candidate table in the centre, unassigned checkbox at the
        // bottom.
        JPanel ptfsPanel = new JPanel(new BorderLayout());
        ptfsPanel.add(toolbar, BorderLayout.NORTH);
        ptfsPanel.add(new JScrollPane(this.availablePtfTable), BorderLayout.CENTER);
        ptfsPanel.add(this.viewUnassignedPortfCheckBox, BorderLayout.SOUTH);

        ptfsPanel.setName("availablePtfPanel");
        this.viewUnassignedPortfCheckBox.setName("viewUnassignedPortfCheckBox");

        ptfsPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("available.portfolios")));

        // Resizing the combo for available portfolio
        if (this.isGipsComposite) {
            // Sizes the firm combo to its widest choice text so the toolbar does not stretch it.
            final Dimension dimension = JMoComboUtils
                    .computeMaxDimension(this.firmFilterComboBox.getModel(), Stringifier.TO_STRING);
            JComponentUtils.resizeComponent(this.firmFilterComboBox, dimension);
        }

        // Validity dates panel
        JSplitPane availablePtfSplitPane = GUISplitPanelBuilder.initVertical().setTop(ptfsPanel)
                .setBottom(createValidityDatesPanel()).setDividerLocation(400).getSplitPane();
        // The split pane sits inside another titled panel, so its own border is removed. Its
        // divider starts 400 pixels down, leaving the validity periods below.
        availablePtfSplitPane.setBorder(BorderFactory.createEmptyBorder());

        JPanel availablePtfPanel = new JPanel(new BorderLayout());
        availablePtfPanel.add(availablePtfSplitPane, BorderLayout.CENTER);

        return availablePtfPanel;
    }

    /**
     * Acts on the CHILD_PTF_ID of the selected composition, so it opens the child portfolio's
     * frame. The text is cleared to leave an icon-only toolbar button.
     */
    private JMoFrameButton createOpenPortfolioButton() {
        MoOpenFrameAction action = OpenFrameActionCreatorRepository
                .getOpenFrameAction(PortfolioHierarchyCompositionType.CHILD_PTF_ID, this.selectionHandler,
                        this.moAccess, this.mainMoSet, this, ActionPropertiesProvider.NULL);
        JMoFrameButton button = new JMoFrameButton(action, PortfolioHierarchyCompositionType.INSTANCE,
                this.selectionHandler);
        button.setName("openPtf");
        button.setText("");
        return button;
    }

    private JButton createFilterButton() {
        // The anonymous subclass returns a multi-line tooltip, because the tooltip text is the
        // filtering dialog's description, which can span several lines.
        this.filterButton = new JButton(IconsResource.getImageIcon("filter.off")) {
            @Override
            public JToolTip createToolTip() {
                MultiLineToolTip tip = new MultiLineToolTip();
                tip.setComponent(this);
                return tip;
            }
        };

        // The dialog is created on first use, so panels whose filter is never opened do not build
        // it.
        this.filterButton.addActionListener(e -> getOrCreatePtfFilteringDialog().showDialog());

        this.filterButton.setName("filterButton");

        // Runs while entityFilteringDialog is still null, so the button starts in the filter-off,
        // no-filter state.
        updateFilterButton();
        return this.filterButton;
    }

    /**
     * One dialog is shared by the filter button, the load-all button and checkComposition, so they
     * all see the same filter settings.
     */
    private EntityFilteringDialog getOrCreatePtfFilteringDialog() {
        if (this.entityFilteringDialog != null) {
            return this.entityFilteringDialog;
        }

        final EntityFilteringDialog.Functor dialogFunctor = new PortfFilteringFunctor(PortfolioType.GIPS_USED) {
            @Override
            public Constraint getAdditionalConstraint() {
                // For GIPS composites, candidates are alive portfolios linked to the composite's
                // firm through GipsFirmAssoc. When the firm is a LOM firm, portfolio -500 is also
                // accepted. Outside GIPS, only the alive-without-all constraint applies.
                if (isGipsComposite) {
                    final ManagedObject gipsMo = mainMoSet
                            .getMo(KeyBuilder.createSingle(GipsCompositeType.INSTANCE, selectedPortfId));

                    final Integer selectedPortfFirmId = gipsMo.get(GipsCompositeType.FIRM_ID);
                    final ManagedObject selectedPortfFirmMo = mainMoSet
                            .getMo(KeyBuilder.createSingle(GipsFirmType.INSTANCE, selectedPortfFirmId));

                    Constraint portfolioConstraint = PortfolioConstraints.getAliveWithoutAllPortfolioConstraint();
                    if (GipsFirmType.isFirmLom(selectedPortfFirmMo)) {
                        portfolioConstraint = Constraints.or(PortfolioConstraints.getAliveWithoutAllPortfolioConstraint(),
                                Constraints.equal(PortfolioType.ID, -500));
                    }
                    return Constraints.and(portfolioConstraint,
                            Constraints.equal(PortfolioType.ID, GipsFirmAssocType.PORTFOLIO_ID),
                            Constraints.equal(GipsFirmAssocType.FIRM_ID, selectedPortfFirmId));
                }
                return PortfolioConstraints.getAliveWithoutAllPortfolioConstraint();
            }

            @Override
            public void apply(List<ManagedObject> portfMos) {
                // Only the PortfolioType content of availablePtfsMoSet is replaced, so the
                // currency and valuation reference data stay. The button then shows the new filter
                // state.
                availablePtfsMoSet.reset(new ObjectType[]{PortfolioType.INSTANCE}, portfMos);
                updateFilterButton();
            }//apply
        }; // Functor

        this.entityFilteringDialog = new EntityFilteringDialog(dialogFunctor, this, this.moAccess);
        return this.entityFilteringDialog;

    }

    private JButton createLoadAllPortfoliosButton() {
        final JButton loadAllPtfButton = new JButton(IconsResource.getImageIcon("refresh.icon"));
        loadAllPtfButton.setName("loadAllPtfButton");
        loadAllPtfButton.setToolTipText(ATRResource.getString("Portfolio.load.all"));
        // Runs the dialog's loadAll without showing the dialog.
        loadAllPtfButton.addActionListener(e -> getOrCreatePtfFilteringDialog().loadAll());
        return loadAllPtfButton;
    }

    private void updateFilterButton() {
        // The icon is on only when the dialog exists and reports an applied filter. The tooltip is
        // the dialog's description, or the generic no-filter text before the dialog exists.
        this.filterButton.setIcon(
                IconsResource.getImageIcon(this.entityFilteringDialog != null && this.entityFilteringDialog.isFilteringApplied() ?
                        "filter.on" : "filter.off"));
        this.filterButton.setToolTipText(this.entityFilteringDialog != null ? this.entityFilteringDialog.getDescription() :
                GUIResource.getGuiString("filter.nofilter"));
        this.filterButton.revalidate();
    }

    /**
     * Columns are 0 type icon, 1 name (sorted), 2 code, 3 currency and, for GIPS, 4
     * missing-membership icon. The resizes at 0 and 4 rely on this order. The colour columns take
     * their colours from RendererParametersImpl, which changes them only after a strategy check.
     */
    private void createAvailablePtfTable() {
        final RendererParametersImpl params = new RendererParametersImpl();
        final IconConverter ptfIconConverter = new PortfolioTypeIconConverter();

        // The initial filter passes no tech entity. refreshAvailableTable(Integer) rebuilds it
        // with one later.
        final JMoTableBuilder builder = JMoTableBuilder
                .init(PortfolioType.INSTANCE, this.availablePtfsMoSet, this.selectionHandler, this.descriptionHandler,
                        MoStatusProvider.NULL, this.isRightReadOnly)
                .setFilter(createAvailableFilter(createAvailaPtfFilter(), null))
                .setSelectionMultiple(true).addIconColumn("", ptfIconConverter)
                .setCurrentColumnHeaderToolTip(this.descriptionHandler.getName(PortfolioType.PORTFOLIO_TYPE))
                .sortOnNextColumn().addColorColumn(PortfolioType.NAME, params)
                .addColorColumn(PortfolioType.CODE, params).addColorColumn(PortfolioType.CURRENCY_ID, params);

        // Specific gestion of GIPS composite
        if (this.isGipsComposite) {
            builder.addIconColumn("", new PtfMissingInCompoIconConverter());
        }

        this.availablePtfTable = builder.getTable();
        this.availablePtfTable.setName("availablePtfTable");
        TableUtils.resizeIconColumn(this.availablePtfTable, 0);
        if (isGipsComposite) {
            TableUtils.resizeIconColumn(this.availablePtfTable, 4);
        }
    }

    private MoFilter createAvailaPtfFilter() {
        // Both lambdas are evaluated for each row at refresh time, so they read the current
        // checkbox and combo state without the filter being rebuilt.
        return new AndFilter(
                // Accepting unassigned portfolios
                ptfMo -> {
                    // With the box unticked every row passes. With it ticked, a portfolio is
                    // rejected as soon as any composition in mainMoSet names it as child.
                    if (!this.viewUnassignedPortfCheckBox.isSelected()) {
                        return true;
                    }
                    return !this.mainMoSet.hasObjects(PortfolioHierarchyCompositionType.INSTANCE,
                            new MoFieldFilter(PortfolioHierarchyCompositionType.CHILD_PTF_ID, ptfMo.get(PortfolioType.ID)));
                },

                // Firm filter
                ptfMo -> {
                    // Outside GIPS, and with SHOW_ALL selected, every row passes the firm part.
                    // The combo fields are only read in GIPS mode, where they exist.
                    if (!this.isGipsComposite) {
                        return true;
                    }

                    final FirmFilterChoice selectedItem = (FirmFilterChoice) this.firmFilterComboBox.getSelectedItem();
                    if (FirmFilterChoice.FIRM_AT_DATE == selectedItem) {
                        final Date date = this.firmDateComboBox.getDate();
                        // FIRM_AT_DATE with no month chosen yet accepts everything, so switching
                        // the choice alone does not empty the table.
                        if (date == null) {
                            return true;
                        }

                        ManagedObject compositeMo = PtfCompositionPanelUtils.getCompositeMo(selectedPortfId, this.mainMoSet);
                        // Keeps a portfolio when one of its associations with the composite's firm
                        // covers the date. The begin date must be null or pass LesserThanFilter
                        // against the date, and the end date must be null or be strictly after it.
                        // Only the composite firm's associations are loaded in createMoSet.
                        return this.mainMoSet.hasObjects(GipsFirmAssocType.INSTANCE,
                                new AndFilter(
                                        new MoFieldFilter(GipsFirmAssocType.PORTFOLIO_ID,
                                                ptfMo.get(PortfolioType.ID)),
                                        new MoFieldFilter(GipsFirmAssocType.FIRM_ID,
                                                compositeMo.get(GipsCompositeType.FIRM_ID)),
                                        new OrFilter(new IsNullFilter(GipsFirmAssocType.BEGIN_DATE),
                                                new LesserThanFilter(GipsFirmAssocType.BEGIN_DATE,
                                                        date)),
                                        new OrFilter(new IsNullFilter(GipsFirmAssocType.END_DATE),
                                                new StrictlyGreaterThanFilter(GipsFirmAssocType.END_DATE,
                                                        date))));
                    }
                    return true;
                });
    }

    /**
     * Creates the filter used on the table of available portfolios.
     */
    private MoFilter createAvailableFilter(final MoFilter availablePtfFilter, final Integer techEntityId) {

        MoFilter commonFilter;
        // GIPS candidates are limited to portfolio types 0, 3 and 1, without excluding the parent
        // itself. Outside GIPS, the parent and type 2 are excluded.
        if (this.isGipsComposite) {
            commonFilter = new AndFilter(availablePtfFilter,
                    new OrFilter(new MoFieldFilter(PortfolioType.PORTFOLIO_TYPE, 0),
                            new MoFieldFilter(PortfolioType.PORTFOLIO_TYPE, 3),
                            new MoFieldFilter(PortfolioType.PORTFOLIO_TYPE, 1)));
        } else {
            // A portfolio cannot be a child of itself
            commonFilter = new AndFilter(new NotFilter(new MoFieldFilter(PortfolioType.ID, this.selectedPortfId)),
                    new NotFilter(
                            new MoFieldFilter(PortfolioType.PORTFOLIO_TYPE, 2)),
                    availablePtfFilter);
        }

        // Outside the BRABETOR secured entity, no filter on the technical entity.
        // Inside it, available portfolios of a group based entity are restricted to
        // the portfolios of its groups and the portfolios of the BRABETOR shared entity
        if (!TechEntityType.BRABETOR_SECURED_ENTITY_ID.equals(this.moAccess.getTechEntityId())) {
            // Outside the secured entity, no further restriction is added.
            return commonFilter;
        }

        // When the parent is loaded, its own tech entity is used. When it is not, the entity comes
        // from the techEntityId argument.
        final ManagedObject parentSelectedPortfMo = this.mainMoSet
                .findMo(KeyBuilder.createSingle(PortfolioType.INSTANCE, this.selectedPortfId));
        //Selected portfolio case
        ManagedObject techEntityMo;
        if (parentSelectedPortfMo != null) {
            techEntityMo = MoLinkUtils
                    .findTargetMo(parentSelectedPortfMo, PortfolioType.TECH_ENTITY_ID, this.mainMoSet);
        } else {
            //Creation case
            techEntityMo = this.mainMoSet.findMo(KeyBuilder.createSingle(TechEntityType.INSTANCE, techEntityId));
        }
        if (TechEntityType.isGroupBased(techEntityMo)) {
            // For a group-based entity, a candidate must also belong to one of the entity's groups
            // or to the shared entity.
            return new AndFilter(commonFilter, new OrFilter(
                    createPortfolioEntityAcceptableMoFilter(techEntityMo.get(TechEntityType.ID)),
                    //From SHARED entity
                    new MoFieldFilter(PortfolioType.TECH_ENTITY_ID, TechEntityType.BRABETOR_SHARED_ENTITY_ID)));
        } else {
            return commonFilter;
        }
    }

    /**
     * Accepts the portfolios associated with a group of the given technical entity.
     */
    private MoFilter createPortfolioEntityAcceptableMoFilter(final Integer techEntityId) {
        // The entity's groups are found first, then the group associations with ENTITY_TYPE_ID 1
        // in those groups, whose ENTITY_ID values become the allowed portfolio ids. Example:
        // entity 7 owns groups 10 and 11, with associations (group 10, entity 55) and (group 11,
        // entity 56). The allowed ids are 55 and 56.
        final List<ManagedObject> entityGroupMos = this.mainMoSet.getAll(EntityGroupType.INSTANCE,
                new InMoFilter(EntityGroupType.TECH_ENTITY_ID, techEntityId));
        final List<Integer> entityGroupIds = MoUtils.getValues(entityGroupMos, EntityGroupType.ID);
        final List<ManagedObject> assocMos = this.mainMoSet.getAll(EntityGroupAssocType.INSTANCE,
                new AndFilter(
                        new MoFieldFilter(EntityGroupAssocType.ENTITY_TYPE_ID, 1),
                        new InMoFilter(EntityGroupAssocType.GROUP_ID, entityGroupIds)));
        return new InMoFilter(PortfolioType.ID, MoUtils.getValues(assocMos, EntityGroupAssocType.ENTITY_ID));
    }

    @SuppressWarnings("unchecked")
    private void createFirmFilterComponents() {
        final DefaultComboBoxModel model = new DefaultComboBoxModel();
        model.addElement(FirmFilterChoice.SHOW_ALL);
        model.addElement(FirmFilterChoice.FIRM_AT_DATE);

        // Taken from the editor factory so it follows the panel's read-only setting.
        this.firmFilterComboBox = this.editorFactory.getJComboBox(model);
        this.firmFilterComboBox.setName("firmFilterComboBox");

        // The initial selection is set before the listener is attached. The listener uses
        // firmDateComboBox, which does not exist until a few lines further down.
        this.firmFilterComboBox.setSelectedItem(FirmFilterChoice.SHOW_ALL);
        this.firmFilterComboBox.addActionListener(e -> {
            final FirmFilterChoice selectedItem = (FirmFilterChoice) this.firmFilterComboBox.getSelectedItem();
            // The month combo is shown only for FIRM_AT_DATE. Hiding it does not clear its date,
            // but the filter ignores the date unless FIRM_AT_DATE is chosen.
            this.firmDateComboBox.setVisible(FirmFilterChoice.FIRM_AT_DATE == selectedItem);

            refreshAvailableTable();
        });

        // Month date
        this.firmDateComboBox = new GUIMonthComboBox(this.moAccess.getLocale());
        this.firmDateComboBox.setName("firmDateComboBox");
        // Hidden at first to match the initial SHOW_ALL choice.
        this.firmDateComboBox.setVisible(false);
    }

    private JPanel createValidityDatesPanel() {
        // Uses its own MoSelectionHandler, so clicking a period does not change the shared
        // selection. Its filter shows the compositions whose child is among the portfolios
        // selected in the candidate table.
        this.portfolioVersionsTable = JMoTableBuilder.init(PortfolioHierarchyCompositionType.INSTANCE,
                this.mainMoSet, new MoSelectionHandler(), this.descriptionHandler, MoStatusProvider.NULL,
                this.isRightReadOnly).addColumn(PortfolioHierarchyCompositionType.CHILD_PTF_ID).sortOnNextColumn()
                .addColumn(PortfolioHierarchyCompositionType.BEGIN_DATE,
                        new PtfHierarchyCompositionComparableProvider(this.descriptionHandler))
                .addColumn(PortfolioHierarchyCompositionType.END_DATE)
                .setFilter(new PortfolioVersionsTableMoFilter(this.selectionHandler))
                .setScrollable(true).getTable();
        this.portfolioVersionsTable.setName("validityDatesTable");
        ExcelSupportBuilder.addExcelSupport(this.portfolioVersionsTable, this.mainMoSet);

        // Column 0 (child) starts at 150 pixels and can be resized. The begin and end date columns
        // are fixed at 80.
        TableUtils.resizeColumn(this.portfolioVersionsTable, 0, 150);
        TableUtils.fixSizeColumn(this.portfolioVersionsTable, 1, 80);
        TableUtils.fixSizeColumn(this.portfolioVersionsTable, 2, 80);

        JPanel versionsPanel = new JPanel(new BorderLayout());
        versionsPanel.add(new JScrollPane(this.portfolioVersionsTable));
        versionsPanel.setName("validityDatesPanel");
        versionsPanel
                .setBorder(BorderFactory.createTitledBorder(ATRResource.getString("portfolio.validity.periods")));
        versionsPanel.setMinimumSize(new Dimension(200, 100));
        versionsPanel.setPreferredSize(new Dimension(200, 100));
        return versionsPanel;
    }

    private JPanel createAddButtonPanel() {
        // The action gets the locking context and the panel so it can refuse locked dates and open
        // dialogs over the panel.
        final AddHierarchyCompositionAction action = new AddHierarchyCompositionAction(this.selectedPortfId,
                this.selectionHandler, this.mainMoSet, this.dataLockingContext, this.moAccess, this, this.isRightReadOnly);

        final JMoButton addButton = new JMoButton(action);
        // No selected candidate disables the button. With one candidate, only the action's access
        // counts. With several, the object handed to the functor must also not have id -500.
        addButton.setUpdateFunctor(mo -> {
            final ManagedObject[] lastSelectedMos = this.selectionHandler.getLastSelectedMos(PortfolioType.INSTANCE);
            if (lastSelectedMos == null) return false;
            if (lastSelectedMos.length == 1)
                return action.getAccess().isAllowed();
            else
                return action.getAccess().isAllowed() && IntegerUtils.notEquals(mo.get(PortfolioType.ID), -500);
        });
        addButton.setName("addButton");
        return GUIGridPanelBuilder.init().add(addButton, new Insets(0, 0, 0, 0)).getPanel();
    }

    /**
     * Three-valued: null when no check has run, otherwise whether the id is among the matching
     * portfolios.
     */
    @Override
    public Boolean isCompositionMatchStrategy(final Integer ptfId) {
        if (this.matchingPtfIds == null) return null;
        return this.matchingPtfIds.contains(ptfId);
    }

    private JPanel createSelectedPtfPanel() {
        // Must run before the filter is built, because CompositionDateFilter reads
        // dateFiltersPanel at every evaluation.
        createDateFilters();

        // Compositions whose child portfolio is not loaded (restricted access) are hidden
        final MoFilter excludeRestrictedAccessChildPortfolios = ptfCompoMo -> {
            final ManagedObject childPtfMo = MoLinkUtils
                    .findTargetMo(ptfCompoMo, PortfolioHierarchyCompositionType.CHILD_PTF_ID, this.mainMoSet);
            return childPtfMo != null;
        };
        // A composition is shown only if its parent is the selected portfolio, it passes the
        // current date filter, and its child portfolio is loaded in mainMoSet.
        this.compoTableFilter = new AndFilter(
                new MoFieldFilter(PortfolioHierarchyCompositionType.PARENT_PTF_ID, this.selectedPortfId),
                new SelectedPortfoliosMoFilter(new CompositionDateFilter()), excludeRestrictedAccessChildPortfolios);

        final PtfHierarchyCompositionComparableProvider compositionComparableProvider = new
                PtfHierarchyCompositionComparableProvider(this.descriptionHandler);
        // The renderer is given the same table filter, so its reference rows are the visible
        // compositions.
        this.portfolioColorRenderer = new PortfolioColorRenderer(this.mainMoSet, this.compoTableFilter,
                compositionComparableProvider, this);

        // The type icon comes from the child portfolio. It is null when the composition or its
        // child is not found.
        final IconConverter ptfIconConverter = new PortfolioTypeIconConverter(portfolioHierarchyCompositionMo -> {
            if (portfolioHierarchyCompositionMo == null) return null;
            ManagedObject portfolioMo = this.mainMoSet.findMo(KeyBuilder.createSingle(PortfolioType.INSTANCE,
                    portfolioHierarchyCompositionMo.get(PortfolioHierarchyCompositionType.CHILD_PTF_ID)));
            if (portfolioMo == null) return null;
            return portfolioMo.get(PortfolioType.PORTFOLIO_TYPE);
        });

        // Table of selected portfolios
        final JMoTableBuilder builder = JMoTableBuilder
                .init(PortfolioHierarchyCompositionType.INSTANCE, this.mainMoSet, this.selectionHandler, this.descriptionHandler,
                        MoStatusProvider.NULL, false)
                .addButtonColumn(ATRResource.getString("Abbreviation.History"), ATRResource.getString("btn.audit"), createAuditActionConverter())
                .addIconColumn("", ptfIconConverter, this.portfolioColorRenderer)
                .setCurrentColumnHeaderToolTip(this.descriptionHandler.getName(PortfolioType.PORTFOLIO_TYPE))
                .addColorColumn(PortfolioHierarchyCompositionType.CHILD_PTF_ID, compositionComparableProvider, this.portfolioColorRenderer)
                .setDefaultSorted()
                .addColorColumn(this.descriptionHandler.getName(PortfolioType.CODE), new PtfStringMoStringifier(), this.portfolioColorRenderer)
                .addColorColumn(PortfolioHierarchyCompositionType.BEGIN_DATE, this.portfolioColorRenderer)
                .addColorColumn(PortfolioHierarchyCompositionType.END_DATE, this.portfolioColorRenderer);

        // Specif of Gips composite:
        if (this.isGipsComposite) {
            // GIPS adds column 6 (editable source holding), column 7 (invalid-membership warning)
            // and column 8 (add-shares button). The resizes of 7 and 8 rely on this order.
            builder.addEditableColumn(PortfolioHierarchyCompositionType.SOURCE_HOLDING_ID, false , MoFilter.ALL, this.portfolioColorRenderer);

            // Adding icon column
            builder.addIconColumn("", new InvalidMembershipIconConverter(), this.portfolioColorRenderer);
            builder.addButtonColumn("", "", createAddSharesActionConverter());
        }

        // The filter is set last, after every column is defined, on a multi-selection table.
        this.selectedPtfTable = builder.setFilter(this.compoTableFilter).disableSort().setSelectionMultiple(true).getTable();
        this.selectedPtfTable.setName("selectedPtfTable");
        TableUtils.resizeIconColumn(this.selectedPtfTable, 0);
        TableUtils.resizeIconColumn(this.selectedPtfTable, 1);
        if (isGipsComposite) {
            TableUtils.resizeIconColumn(this.selectedPtfTable, 7);
            TableUtils.resizeIconColumn(this.selectedPtfTable, 8);
        }

        // The menu gets Excel support here. createSelectedPortfoliosToolbar then adds the edit
        // actions, so the menu and the toolbar share the same action objects.
        final JMoPopupMenu menu = JMoPopupMenu.getDefaultTablePopupMenu(this.selectedPtfTable);
        ExcelSupportBuilder.addExcelSupportToJMo(this.selectedPtfTable, menu, this.mainMoSet);
        this.selectedPtfTable.setPopupMenu(menu);

        JPanel selectedPtfPanel = new JPanel(new BorderLayout());
        // Create a toolbar for the panel
        selectedPtfPanel.add(createSelectedPortfoliosToolbar(menu), BorderLayout.NORTH);
        selectedPtfPanel.add(new JScrollPane(this.selectedPtfTable), BorderLayout.CENTER);

        JPanel mainPtfPanel = new JPanel(new BorderLayout());
        mainPtfPanel.add(this.dateFiltersPanel, BorderLayout.NORTH);
        mainPtfPanel.add(selectedPtfPanel, BorderLayout.CENTER);

        mainPtfPanel.setName("selectedPtfPanel");
        mainPtfPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("selected.portfolios")));
        JComponentUtils.resizeComponent(mainPtfPanel, new Dimension(350, 100));

        // GIPS composites get the share details panel under the memberships. Other parents get the
        // memberships panel alone.
        if (this.isGipsComposite) {
            return createGipsCompositeSelectedPtfPanel(mainPtfPanel);
        }
        return mainPtfPanel;
    }

    /**
     * Adds a bottom pane with the shares of the selected composition, their effective dates, share
     * add/remove buttons and the AUM calculation type editor. Visibility and enabling are driven
     * by HierarchyCompositionSelectionListener.
     */
    private JPanel createGipsCompositeSelectedPtfPanel(final JPanel mainPtfPanel) {
        ManagedObject compositeMo = PtfCompositionPanelUtils.getCompositeMo(this.selectedPortfId, this.mainMoSet);
        RendererParameters rendererParams = PtfCompositionPanelUtils.createGipsLomShareRenderer(compositeMo, this.mainMoSet);

        JMoTable compositionDetailsTable = JMoTableBuilder.init(PortfolioShareClassType.INSTANCE, this.mainMoSet,
                this.selectionHandler, this.descriptionHandler, MoStatusProvider.NULL, this.isRightReadOnly)
                .addIconColumn("", new PtfCompositionPanelUtils.GipsLomShareTypeIconConverter(compositeMo,
                        this.mainMoSet, this.descriptionHandler))
                .addColorColumn(PortfolioShareClassType.NAME, rendererParams)
                .addColorColumn(PortfolioShareClassType.PSH_CODE, rendererParams)
                .addColorColumn(ATRResource.getString("Label.BeginDate"), new ShareDateStringifier(true), rendererParams)
                .addColorColumn(ATRResource.getString("Label.EndDate"), new ShareDateStringifier(false), rendererParams)
                .setSelectionMultiple(true)
                .setFilter(shareMo -> {
                    // A share is listed only if the last selected composition has a composition
                    // detail with that share id. With no details, or no selection, the table is
                    // empty.
                    final ManagedObject compositionMo = this.selectionHandler
                            .getLastSelectedMo(PortfolioHierarchyCompositionType.INSTANCE);
                    final MoList compositionDetailsMos = PortfolioCompositionDetails.Utils
                            .getCompositionDetailsMos(compositionMo, this.mainMoSet);
                    if (compositionDetailsMos.isNotEmpty()) {
                        return compositionDetailsMos.filter(PortfolioHierarchyCompositionDetailsType.SHARE_ID,
                                shareMo.get(PortfolioShareClassType.PORTF_SHARE_ID)).isNotEmpty();
                    }
                    return false;
                }).getTable();
        TableUtils.resizeIconColumn(compositionDetailsTable, 0);

        JPanel compositionDetailsPanel = new JPanel(new BorderLayout());
        // Create a toolbar for the panel
        JToolBar toolbar = new JToolBar();
        compositionDetailsPanel.add(toolbar, BorderLayout.NORTH);
        compositionDetailsPanel.add(new JScrollPane(compositionDetailsTable), BorderLayout.CENTER);

        compositionDetailsPanel.setName("compositionDetailsPanel");
        compositionDetailsPanel.setBorder(
                BorderFactory.createTitledBorder(ATRResource.getString("selected.shares")));
        JComponentUtils.resizeComponent(compositionDetailsPanel, new Dimension(200, 100));

        // Starts disabled. The action's own selection listener enables it later.
        JButton deleteSharesButton = toolbar
                .add(new DeleteCompositionSharesAction(this.selectionHandler, this.mainMoSet,
                        this.isRightReadOnly,
                        this.dataLockingContext));
        deleteSharesButton.setName("deleteSharesButton");
        deleteSharesButton.setEnabled(false);
        JButton selectSharesButton = toolbar
                .add(new SelectCompositionSharesAction(this.selectionHandler, this.descriptionHandler,
                        this.mainMoSet,
                        this.editorFactory, this));
        selectSharesButton.setName("selectSharesButton");
        // The AUM label and combo come from the shared editor factory and the shared selection
        // handler, so they edit the selected composition. The listener below enables the combo
        // only for unlocked begin dates.
        JLabel aumCalculationTypeLabel = this.editorFactory
                .getLabel(PortfolioHierarchyCompositionType.AUM_CALCULATION_TYPE_ID);
        JMoComboBox aumCalculationTypeComboBox = (JMoComboBox) this.editorFactory
                .getEditor(PortfolioHierarchyCompositionType.AUM_CALCULATION_TYPE_ID, false);
        toolbar.add(GUIGridPanelBuilder.init().add(aumCalculationTypeLabel).add(aumCalculationTypeComboBox)
                .insertGlue().getFilledPanel());

        JSplitPane splitPane = GUISplitPanelBuilder.initVertical().setTop(mainPtfPanel)
                .setBottom(compositionDetailsPanel).getSplitPane();
        // Both the divider and the bottom pane start hidden. The listener shows them once a
        // composition with details is selected.
        BasicSplitPaneUI basicSplitPane = (BasicSplitPaneUI) splitPane.getUI();
        basicSplitPane.getDivider().setVisible(false);
        splitPane.getBottomComponent().setVisible(false);

        AlertLabel compositionDetailsAlertLabel = new AlertLabel();
        compositionDetailsAlertLabel.setName("compositionDetailsAlertLabel");

        JPanel jPanel = new JPanel(new BorderLayout());
        jPanel.add(splitPane, BorderLayout.CENTER);
        jPanel.add(compositionDetailsAlertLabel, BorderLayout.SOUTH);

        // One listener on composition selection drives the pane, the alert label, the share table,
        // the AUM combo and the select-shares button.
        this.selectionHandler.addListener(PortfolioHierarchyCompositionType.INSTANCE,
                new HierarchyCompositionSelectionListener(splitPane,
                        compositionDetailsAlertLabel, compositionDetailsTable,
                        aumCalculationTypeComboBox, selectSharesButton));
        return jPanel;
    }

    private JToolBar createSelectedPortfoliosToolbar(final JMoPopupMenu menu) {
        // Separates the default table entries from the actions added below. Each action goes into
        // both the menu and the toolbar.
        menu.addSeparator();
        final JToolBar jToolBar = new JToolBar();

        // Delete button
        final DeleteHierachyCompositionAction deleteAction = new DeleteHierachyCompositionAction(this,
                this.selectedPortfId, this.selectionHandler, this.dataLockingContext, this.isRightReadOnly, this.moAccess,
                this.mainMoSet);
        menu.add(deleteAction);
        jToolBar.add(deleteAction).setName("deleteButton");

        // Edit button
        final EditHierarchyCompositionAction editAction = new EditHierarchyCompositionAction(this.selectionHandler,
                this.mainMoSet, this.dataLockingContext, this.moAccess, this, this.isRightReadOnly, this.ptfCompositionsImpactRetriever);
        menu.add(editAction);
        jToolBar.add(editAction).setName("editButton");

        // Edit dates button
        final ApplyBeginDateFunctor beginDateFunctor = new ApplyBeginDateFunctor(this.dataLockingContext, this.mainMoSet, this.ptfCompositionsImpactRetriever);
        // The begin-date functor receives the impact retriever, while the end-date functor below
        // does not. Both date actions otherwise share the same construction.
        final EditHierarchyCompositionDateAction editBeginDateAction = new EditHierarchyCompositionDateAction(
                this.selectionHandler, this.moAccess,
                this.mainMoSet, this.dataLockingContext, this, this.isRightReadOnly, beginDateFunctor);
        menu.add(editBeginDateAction);
        jToolBar.add(editBeginDateAction).setName("editBeginDateButton");

        final ApplyEndDateFunctor endDateFunctor = new ApplyEndDateFunctor(this.dataLockingContext, this.mainMoSet);
        final EditHierarchyCompositionDateAction editEndDateAction = new EditHierarchyCompositionDateAction(
                this.selectionHandler, this.moAccess,
                this.mainMoSet, this.dataLockingContext, this, this.isRightReadOnly, endDateFunctor);
        menu.add(editEndDateAction);
        jToolBar.add(editEndDateAction).setName("editEndDateButton");

        // Opening of the frame associated to the selected portfolio MO
        menu.addSeparator();
        // Opens the selected composition's child portfolio from the popup menu, like the toolbar
        // button built by createOpenPortfolioButton.
        final MoOpenFrameAction openPortfAction = OpenFrameActionCreatorRepository
                .getOpenFrameAction(PortfolioHierarchyCompositionType.CHILD_PTF_ID, this.selectionHandler, this.moAccess,
                        this.mainMoSet, this, ActionPropertiesProvider.NULL);
        menu.addAction(openPortfAction);
        jToolBar.addSeparator();
        jToolBar.add(createOpenPortfolioButton()).setName("openPortfAction");
        jToolBar.add(createOpenPortfolioLanguageBtn());

        if (this.isGipsComposite) {
            jToolBar.addSeparator();
            // Only created for GIPS composites. Its access and enabling are handled by
            // CheckStrategyAction itself. This panel only swaps its icon in checkComposition and
            // createDateFilters.
            this.checkAction = new CheckStrategyAction(this.selectedPortfId, this.mainMoSet,
                    this.moAccess, this.selectionHandler, this.isRightReadOnly, this);

            menu.add(this.checkAction);
            jToolBar.add(this.checkAction).setName("checkStrategyButton");

            // Not available while a pooled fund composite is being created
            if (!this.isPooledFundCompositeCreation) {
                // Hidden while a pooled-fund composite is being created.
                final MoOpenFrameAction openGipsAndSelectStrategyTabAction = new OpenGipsCharacteristicsAndSelectStrategyFrameAction();
                menu.add(openGipsAndSelectStrategyTabAction);
                jToolBar.add(openGipsAndSelectStrategyTabAction).setName("openCompositeAction");
            }
        }
        return jToolBar;
    }

    private JMoFrameButton createOpenPortfolioLanguageBtn() {
        // The overridden actionPerformed ignores any selection and always opens the language frame
        // of the parent portfolio. It is disabled when there is no parent id.
        PortfolioLanguageMoOpenFrameAction openFrameAction = new PortfolioLanguageMoOpenFrameAction(this.moAccess,
                null, this.mainMoSet) {
            @Override
            public void actionPerformed() {
                final ManagedObject portfMo = PtfCompositionsEditionPanel.this.mainMoSet.findMo(
                        KeyBuilder.createSingle(PortfolioType.INSTANCE, PtfCompositionsEditionPanel.this.selectedPortfId));
                showPortfolioLanguageFrame(portfMo);
            }
        };

        JMoFrameButton openPortfolioLanguageBtn = new JMoFrameButton(openFrameAction, PortfolioType.INSTANCE,
                new MoSelectionHandler());
        openPortfolioLanguageBtn.setName("editPtfLanguageButton");
        openPortfolioLanguageBtn.setEnabled(selectedPortfId != null);
        return openPortfolioLanguageBtn;
    }

    /**
     * Checks which portfolios match the strategy of the composite.
     */
    public void checkComposition() {
        // atDate stays null unless the date filter is in at-one-date mode with a date.
        final DateFiltersVisitorImpl filtersVisitor = new DateFiltersVisitorImpl();
        this.dateFiltersPanel.visit(filtersVisitor);

        // Every composition of the parent is sent, not only the date-filtered ones in the table.
        final MoList compoMos = this.mainMoSet.getAll(PortfolioHierarchyCompositionType.INSTANCE,
                new MoFieldFilter(PortfolioHierarchyCompositionType.PARENT_PTF_ID, this.selectedPortfId));

        // The activated icon stays until a date filter change puts the normal one back.
        this.checkAction.putValue(Action.SMALL_ICON, IconsResource.getImageIcon("gips.hierarchy.wizard.activated"));

        final MatchingMembershipsOperationContext context = new MatchingMembershipsOperationContext(
                this.selectedPortfId, filtersVisitor.atDate, compoMos, new MoOperationErrorCallbackDialog(this),
                PortfolioHierarchyCompositionType.INSTANCE.getAdditionalData(PortfolioComposition.ID));
        this.moAccess.runOperation(context);

        // Stores the matching candidates' ids. From here on, colours, warnings and
        // isCompositionMatchStrategy use this list.
        this.matchingPtfIds = new ArrayList<>(MoUtils.getValues(context.getMatchingAvailablePtfMos(), PortfolioType.ID));

        final List<Message> messages = context.getMessages();
        if (!messages.isEmpty()) {
            Frame frame = (Frame) SwingUtilities.getAncestorOfClass(Frame.class, this);
            // Messages from the check appear in a non-modal dialog, so the code below runs while
            // it is open.
            ATRDialog dialog = new ATRDialog(frame, ATRResource.getString("check.raise.mas"), false, 2);
            OperationFollowUpPanel panel = new OperationFollowUpPanel(moAccess, messages,
                    OperationFollowUpPanel.Loader.NULL, false);
            dialog.getMainContainer().add(panel, BorderLayout.CENTER);
            dialog.setSize(new Dimension(700, 300));
            dialog.setPreferredSize(JComponentUtils.MAX_DIMENSION);
            dialog.centerFrame();
            dialog.setVisible(true);
        }

        // Calls the filtering dialog's loadAll, as the load-all button does, before computing
        // which matching candidates are missing.
        getOrCreatePtfFilteringDialog().loadAll();
        computeMissingMemberships();
        this.availablePtfTable.refresh();
        this.selectedPtfTable.refresh();
    }

    /**
     * Rebuilt from scratch each time. A candidate is missing when it matches the strategy and is
     * not the child of a visible composition. Example: matching {10, 20, 30}, visible children
     * {20}, candidates 10, 20 and 40 give missing {10}. 30 is not a candidate and is ignored.
     */
    private void computeMissingMemberships() {
        if (checkActivated()) {
            this.missingPtfIds = new ArrayList<>();

            final List<ManagedObject> compoMos = this.mainMoSet
                    .getAll(PortfolioHierarchyCompositionType.INSTANCE, this.compoTableFilter);
            final List<Integer> childPtfIds = MoUtils.getValues(compoMos, PortfolioHierarchyCompositionType.CHILD_PTF_ID);
            final List<ManagedObject> ptfMos = this.availablePtfsMoSet.getAll(PortfolioType.INSTANCE);
            for (ManagedObject ptfMo : ptfMos) {
                final Integer ptfId = ptfMo.get(PortfolioType.ID);
                if (this.matchingPtfIds.contains(ptfId)) {
                    if (!childPtfIds.contains(ptfId)) {
                        this.missingPtfIds.add(ptfId);
                    }
                }
            }
        }
    }

    private boolean checkActivated() {
        return this.matchingPtfIds != null;
    }

    /**
     * Both the date and the choice callbacks share one functor. Any change there clears the
     * strategy check, because the result was computed for the previous dates.
     */
    private void createDateFilters() {
        this.dateFiltersPanel = DateFiltersPanel
                .initWithLabel(ATRResource.getString("memberships"), this.isGipsComposite, DateFiltersPanel.Choice.NONE,
                        this.moAccess, this.isRightReadOnly);

        final DateFiltersPanel.OnSelectionFunctor dateFiltersSelectionFunctor = () -> {
            this.portfolioColorRenderer.resetReference();
            // Only GIPS has a check action. Clearing both lists here keeps them null together,
            // which isPortfolioMissingInCompo relies on.
            if (this.checkAction != null) {
                this.checkAction.putValue(Action.SMALL_ICON, IconsResource.getImageIcon("gips.hierarchy.wizard"));
                this.matchingPtfIds = null;
                this.missingPtfIds = null;
                this.checkAction.setEnabled(true);
            }
            this.selectedPtfTable.refresh();
            this.availablePtfTable.refresh();
        };

        this.dateFiltersPanel.setOnSelectionDateFunctor(dateFiltersSelectionFunctor);
        this.dateFiltersPanel.setOnSelectionChoiceFunctor(dateFiltersSelectionFunctor);
    }

    /**
     * True only in at-date mode with a date set. Periods and no filter give false.
     */
    public boolean isCompositionShownAtOneDate() {
        DateFiltersVisitorImpl filtersVisitor = new DateFiltersVisitorImpl();
        this.dateFiltersPanel.visit(filtersVisitor);
        return filtersVisitor.atOneDate;
    }

    /**
     * Revalidating after the refresh lets the table's size follow a changed row count.
     */
    private void refreshAvailableTable() {
        this.availablePtfTable.refresh();
        this.availablePtfTable.revalidate();
    }

    private static MoQuery getPortfolioHierarchyCompositionDetailsMoQuery(final Integer compositeId, final boolean isGipsComposite,
                                                                          final MoAccess moAccess) {
        // MoQuery.NULL stands in for the query outside GIPS, so the runQueries argument list in
        // createMoSet stays the same.
        if (!isGipsComposite) {
            return MoQuery.NULL;
        }
        return moAccess.startQuery(PortfolioHierarchyCompositionDetailsType.INSTANCE,
                Constraints.equal(PortfolioHierarchyCompositionDetailsType.PARENT_PTF_ID, compositeId)).selectAll();
    }

    private static MoList getPortfolioShareClassMoList(final Integer compositeId, final boolean isGipsComposite,
                                                       final MoAccess moAccess) {
        if (!isGipsComposite) {
            return new MoList();
        }
        // Loads the share classes of every portfolio associated with the composite's firm, not
        // only those of current children.
        return moAccess.startQuery(PortfolioShareClassType.INSTANCE,
                Constraints.and(Constraints.equal(PortfolioShareClassType.PORTF_ID, GipsFirmAssocType.PORTFOLIO_ID),
                        Constraints.equal(GipsFirmAssocType.FIRM_ID, GipsCompositeType.FIRM_ID),
                        Constraints.equal(GipsCompositeType.ID, compositeId)))
                .select(PortfolioShareClassType.PSH_CODE).select(PortfolioShareClassType.NAME)
                .select(PortfolioShareClassType.PORTF_ID).select(PortfolioShareClassType.IS_GIPS)
                .select(PortfolioShareClassType.IS_LOM).select(PortfolioShareClassType.PSH_CREATION_DATE)
                .select(PortfolioShareClassType.PSH_INITIAL_NAV_DATE).select(PortfolioShareClassType.PSH_CLOSING_DATE)
                .execute();
    }

    /**
     * Column 0 of the selected table. It opens the audit history of the clicked composition, and
     * the icon shows when audit rows exist.
     */
    private ActionConverter createAuditActionConverter() {
        return new ActionConverter() {

            @Override
            public void process(final ManagedObject compoMo) {
                if (compoMo != null) {
                    // The busy cursor is cleared in finally, so a failure while building the audit
                    // panel does not leave the panel busy.
                    GUIUtils.busyOn(PtfCompositionsEditionPanel.this);
                    try {
                        final DefaultAuditPanel auditPanel = DefaultAuditPanel.Builder
                                .initWithKey(PtfCompositionsEditionPanel.this.moAccess,
                                        PtfCompositionsEditionPanel.this.selectionHandler, compoMo.getKey())
                                .get();

                        new DefaultAuditDialog(compoMo.getKey(), auditPanel, PtfCompositionsEditionPanel.this,
                                PtfCompositionsEditionPanel.this.mainMoSet).setVisible(true);
                    } finally {
                        GUIUtils.busyOff(PtfCompositionsEditionPanel.this);
                    }
                }
            }

            @Override
            public boolean hasAction(final ManagedObject mo) {
                return true;
            }

            @Override
            public boolean isEnabled(final ManagedObject mo) {
                return true;
            }

            @Override
            public boolean isVisible(final ManagedObject mo) {
                return true;
            }

            @Override
            public String getToolTip(final ManagedObject mo) {
                return null;
            }

            @Override
            public ImageIcon toIcon(final ManagedObject compoMo) {
                if (hasAudit(compoMo)) {
                    return IconsResource.getImageIcon("audit.blue.12");
                }
                return null;
            }

            @Override
            public MoStringifier getStringifier() {
                // The TRUE or FALSE text gives the icon column a plain value when the table is
                // shown as text.
                return (mo, moSet) -> hasAudit(mo) ? "TRUE" : "FALSE";
            }

            private boolean hasAudit(final ManagedObject compoMo) {
                // A composition has an audit when some loaded audit row has the same parent, child
                // and begin date. Only audit rows of this parent are loaded.
                final AndFilter filter = new AndFilter(
                        // Equality of parents
                        new MoFieldFilter(PortfolioCompositionAuditType.PARENT_PTF_ID,
                                compoMo.get(PortfolioHierarchyCompositionType.PARENT_PTF_ID)),

                        // Equality of children
                        new MoFieldFilter(PortfolioCompositionAuditType.CHILD_PTF_ID,
                                compoMo.get(PortfolioHierarchyCompositionType.CHILD_PTF_ID)),

                        // Equality of begin dates
                        new MoFieldFilter(PortfolioCompositionAuditType.BEGIN_DATE,
                                compoMo.get(PortfolioHierarchyCompositionType.BEGIN_DATE)));

                return !PtfCompositionsEditionPanel.this.mainMoSet.getAll(PortfolioCompositionAuditType.INSTANCE, filter).isEmpty();
            }
        };
    }

    /**
     * Button in GIPS column 8. It opens the same share selection dialog as the toolbar button, for
     * the clicked composition instead of the selected one.
     */
    private ActionConverter createAddSharesActionConverter() {
        return new ActionConverter() {

            @Override
            public void process(ManagedObject compositionMo) {
                if (compositionMo != null) {
                    GUIUtils.busyOn(PtfCompositionsEditionPanel.this);
                    try {
                        // A new action is built on each click, only to reuse its dialog code.
                        new SelectCompositionSharesAction(PtfCompositionsEditionPanel.this.selectionHandler,
                                PtfCompositionsEditionPanel.this.descriptionHandler,
                                PtfCompositionsEditionPanel.this.mainMoSet,
                                PtfCompositionsEditionPanel.this.editorFactory,
                                PtfCompositionsEditionPanel.this).openCompositionDetailsScreen(compositionMo);
                    } finally {
                        GUIUtils.busyOff(PtfCompositionsEditionPanel.this);
                    }
                }
            }

            @Override
            public boolean hasAction(ManagedObject mo) {
                return true;
            }

            @Override
            public boolean isEnabled(ManagedObject mo) {
                // Disabled when the composition's begin date is locked.
                Date beginDate = mo.get(PortfolioHierarchyCompositionType.BEGIN_DATE);
                return !PtfCompositionsEditionPanel.this.dataLockingContext.isLockedDate(beginDate);
            }

            @Override
            public boolean isVisible(ManagedObject mo) {
                return true;
            }

            @Override
            public String getToolTip(ManagedObject mo) {
                return ATRResource.getString("add.shares");
            }

            @Override
            public ImageIcon toIcon(ManagedObject mo) {
                return IconsResource.getImageIcon("duplicate.from.share");
            }

            @Override
            public MoStringifier getStringifier() {
                return (mo, moSet) -> "TRUE";
            }
        };
    }

// ------------------------------------------------------------------------------------------------------------------
// Inner classes
// ------------------------------------------------------------------------------------------------------------------

    // This filter keeps only the composition for the selected portfolios
    private static class PortfolioVersionsTableMoFilter implements MoFilter {

        /**
         * Reads the handler at each evaluation rather than storing the selection, so a table
         * refresh is enough to follow a new selection.
         */
        private final MoSelectionHandler selectionHandler;

        private PortfolioVersionsTableMoFilter(final MoSelectionHandler selectionHandler) {
            this.selectionHandler = selectionHandler;
        }

        @Override
        public boolean accept(final ManagedObject portfCompoMo) {
            if (portfCompoMo == null) {
                return false;
            }
            // Current selection
            final ManagedObject[] selectPtfMos = this.selectionHandler.getLastSelectedMos(PortfolioType.INSTANCE);
            // With no candidate selected, the validity-period table is empty.
            if (selectPtfMos == null || selectPtfMos.length == 0) {
                return false;
            }

            // Shown when the composition's child equals any of the selected portfolios.
            final Integer ptfCompoId = portfCompoMo.get(PortfolioHierarchyCompositionType.CHILD_PTF_ID);
            for (final ManagedObject selectPtfMo : selectPtfMos) {
                if (ptfCompoId.equals(selectPtfMo.get(PortfolioType.ID))) {
                    return true;
                }
            }
            return false;
        }
    }

    private class CompositionDateFilter implements CompoDateFilterHandler {

        @Override
        public MoFilter getFilterCompositionDate() {
            // A new visitor is built on every evaluation, so the table filter always follows the
            // panel's current date mode and dates.
            final HierarchyCompositionDateFiltersVisitor visitorComposition = new HierarchyCompositionDateFiltersVisitor();
            PtfCompositionsEditionPanel.this.dateFiltersPanel.visit(visitorComposition);
            return visitorComposition.getFilter();
        }
    }

    interface CompoDateFilterHandler {

        MoFilter getFilterCompositionDate();
    }

    /**
     * Shows the code of the composition's child portfolio. The selected table's filter has already
     * hidden compositions whose child is not loaded.
     */
    static class PtfStringMoStringifier implements MoStringifier {

        private final StringField field;

        PtfStringMoStringifier() {
            this.field = PortfolioType.CODE;
        }

        @Override
        public String toString(final ManagedObject ptfCompoMo, final ReadOnlyMoSet moSet) {
            final ManagedObject ptfMo = MoLinkUtils
                    .findTargetMo(ptfCompoMo, PortfolioHierarchyCompositionType.CHILD_PTF_ID, moSet);
            return ptfMo.get(this.field);
        }
    }

    public interface LoadFunctor {
        /**
         * Adds nothing, for callers with no extra data.
         */
        LoadFunctor EMPTY = moSetBuilder -> {
        };

        void initialiseMoSet(MoSetBuilder moSetBuilder);
    }

    static class SelectedPortfoliosMoFilter implements MoFilter {

        private final CompoDateFilterHandler compoDateFilterHandler;


        SelectedPortfoliosMoFilter(final CompoDateFilterHandler compoDateFilterHandler) {
            this.compoDateFilterHandler = compoDateFilterHandler;
        }

        @Override
        public boolean accept(final ManagedObject ptfCompoMo) {
            // Delegates to a date filter fetched anew on each call instead of one fixed at
            // construction.
            return this.compoDateFilterHandler.getFilterCompositionDate().accept(ptfCompoMo);
        }
    }

    /**
     * The flag becomes true when a composition is created or deleted, or when an update touches
     * any field other than DISCLOSURE_IN and DISCLOSURE_OUT. An update changing only
     * DISCLOSURE_OUT leaves it false, while one that also changes END_DATE sets it.
     */
    public static class DetectChangesOnCompositions implements ChangeSetVisitor, FieldValueFunctor {

        boolean hasCompositionChanges = false;

        @Override
        public void visitCreate(final Key moKey, final FieldValueSet fieldValues, final int changeCount) {
            if (moKey.getObjectType().equals(PortfolioHierarchyCompositionType.INSTANCE)) {
                this.hasCompositionChanges = true;
            }
        }

        @Override
        public void visitUpdate(final Key moKey, final FieldValueSet fieldValues, final int changeCount) {
            // Only the changed fields of composition updates go through processField. Updates of
            // other object types are ignored.
            if (moKey.getObjectType().equals(PortfolioHierarchyCompositionType.INSTANCE)) {
                fieldValues.safeApplyOnFields(this);
            }
        }

        @Override
        public void visitDelete(final Key moKey) {
            if (moKey.getObjectType().equals(PortfolioHierarchyCompositionType.INSTANCE)) {
                this.hasCompositionChanges = true;
            }
        }

        @Override
        public void processField(final Field field, final Object value, final Object oldValue) {
            if (!field.equals(PortfolioHierarchyCompositionType.DISCLOSURE_IN) &&
                    !field.equals(PortfolioHierarchyCompositionType.DISCLOSURE_OUT)) {
                this.hasCompositionChanges = true;
            }
        }
    }

    private static class DateFiltersVisitorImpl implements DateFiltersVisitor {

        /**
         * Stays false for no filter and for periods, because those visit methods do nothing.
         */
        boolean atOneDate = false;
        private Date atDate;

        @Override
        public void visitNone() {
        }

        @Override
        public void visitAtDate(Date atDate) {
            this.atDate = atDate;
            this.atOneDate = atDate != null;
        }

        @Override
        public void visitOnAPeriod(Date fromDate, Date toDate) {
        }
    }

    /**
     * False before a check and for non-matching candidates. Otherwise it depends on missingPtfIds,
     * which is computed whenever matchingPtfIds is set.
     */
    private boolean isPortfolioMissingInCompo(final ManagedObject ptfMo) {
        // After 'Check', i.e. not null
        if (this.matchingPtfIds == null) {
            return false;
        }
        if (!this.matchingPtfIds.contains(ptfMo.get(PortfolioType.ID))) {
            return false;
        }

        return this.missingPtfIds.contains(ptfMo.get(PortfolioType.ID));
    }

    // FIXME introduce static nested class
    private class RendererParametersImpl implements RendererParameters {

        /**
         * A new style is built for each row, bound to that row's portfolio.
         */
        @Override
        public Style getStyle(final ManagedObject ptfMo) {
            return new PtfCompositionsEditionPanel.RendererParametersImpl.StyleImpl(
                    ptfMo);
        }

        // FIXME introduce static nested class
        private class StyleImpl implements Style {

            private final ManagedObject ptfMo;

            private StyleImpl(final ManagedObject ptfMo) {
                this.ptfMo = ptfMo;
            }

            @Override
            public Color getForegroundColor(final boolean selected) {
                // No check result returns null, so the default colour is used.
                if (PtfCompositionsEditionPanel.this.matchingPtfIds == null) {
                    return null;
                }
                // After a check, missing candidates are red and every other candidate is darker
                // green, including candidates that do not match the strategy.
                return PtfCompositionsEditionPanel.this.isPortfolioMissingInCompo(this.ptfMo) ? Color.RED :
                        Color.GREEN.darker();
            }

            @Override
            public Color getBackgroundColor() {
                return null;
            }

            @Override
            public int getFontStyle() {
                return Font.PLAIN;
            }

            @Override
            public Color getSelectedBackgroundColor() {
                return null;
            }

            @Override
            public Border getCellSelectionBorder() {
                return null;
            }

            @Override
            public boolean isFullyFilled() {
                return false;
            }
        }
    }

    private class PtfMissingInCompoIconConverter implements IconConverter {

        @Override
        public ImageIcon toIcon(final ManagedObject mo) {
            // Warning icon and text only for candidates that match the strategy but are not
            // children of a visible composition.
            if (isPortfolioMissingInCompo(mo)) {
                return WARNING_ICON;
            }
            return null;
        }

        @Override
        public MoStringifier getStringifier() {
            return (mo, moSet) -> {
                if (isPortfolioMissingInCompo(mo)) {
                    return ATRResource.getString("gips.composite.check.missing");
                }
                return null;
            };
        }
    }

    private class InvalidMembershipIconConverter implements IconConverter {

        @Override
        public ImageIcon toIcon(final ManagedObject mo) {
            // Only a FALSE result shows the warning. No check (null) and matching children (true)
            // show nothing.
            final Boolean compositionMatchStrategy = isCompositionMatchStrategy(mo.get(PortfolioHierarchyCompositionType.CHILD_PTF_ID));
            if (Boolean.FALSE.equals(compositionMatchStrategy)) {
                return WARNING_ICON;
            }
            return null;
        }

        @Override
        public MoStringifier getStringifier() {
            return (mo, moSet) -> {
                final Boolean compositionMatchStrategy = isCompositionMatchStrategy(mo.get(PortfolioHierarchyCompositionType.CHILD_PTF_ID));

                if (Boolean.FALSE.equals(compositionMatchStrategy)) {
                    return ATRResource.getString("gips.composite.check.invalid");
                }
                return null;
            };
        }
    }

    private class OpenGipsCharacteristicsAndSelectStrategyFrameAction extends MoOpenFrameAction {

        /**
         * Looked up once at construction. If the parent is not loaded, the action stays disabled.
         */
        public final ManagedObject portfMo;

        private OpenGipsCharacteristicsAndSelectStrategyFrameAction() {
            putValue(SMALL_ICON, IconRepository.GIPS_COMPOSITE_ICON);
            putValue(SHORT_DESCRIPTION, ATRResource.getStringWithEllipse("gips.composite"));
            putValue(LONG_DESCRIPTION, ATRResource.getStringWithEllipse("gips.composite"));
            putValue(NAME, ATRResource.getStringWithEllipse("gips.composite"));
            // Requires the GIPS composite data right on top of the enabled state.
            changeAccess(AccessFactory.init(PtfCompositionsEditionPanel.this.moAccess,
                    PtfCompositionsEditionPanel.this.moAccess.getLocale())
                    .accessible(TechUnitRightType.GIPS_COMPOSITE_DATA));

            this.portfMo = PtfCompositionsEditionPanel.this.mainMoSet.findMo(KeyBuilder.createSingle(PortfolioType.INSTANCE,
                    PtfCompositionsEditionPanel.this.selectedPortfId));
            this.setEnabled(this.portfMo != null);
        }

        @Override
        public void actionPerformed() {
            //has Strategy
            final ManagedObject frameMo = PortfolioFrameEditionType
                    .frameMo(this.portfMo.get(PortfolioType.ID), this.portfMo.get(PortfolioType.PORTFOLIO_TYPE),
                            hasStrategy()/*composite*/);
            // The frame descriptor takes the parent's id and type and whether the composite has a
            // strategy association.
            FrameManager.open(frameMo);
        }

        private boolean hasStrategy() {
            // Checks the strategy associations loaded in mainMoSet for this composite.
            return PtfCompositionsEditionPanel.this.mainMoSet.getAll(CompositeStrategyAssocType.INSTANCE,
                    new MoFieldFilter(CompositeStrategyAssocType.COMPOSITE_ID, PtfCompositionsEditionPanel.this.selectedPortfId))
                    .isNotEmpty();
        }
    }

    /**
     * Removes the composition details of the shares selected in the share table.
     */
    private static class DeleteCompositionSharesAction extends CustomAbstractAction {

        private final MoSelectionHandler selectionHandler;
        private final MoSet moSet;

        private DeleteCompositionSharesAction(final MoSelectionHandler selectionHandler, final MoSet moSet,
                                              final boolean isRightReadOnly, final DataLockingContext dataLockingContext) {
            this.selectionHandler = selectionHandler;
            this.moSet = moSet;

            putValue(Action.SMALL_ICON, IconsResource.getImageIcon("button-delete"));
            final String description = ATRResource.getString("button.Remove");
            putValue(Action.LONG_DESCRIPTION, description);
            putValue(Action.SHORT_DESCRIPTION, description);
            // Starts disabled. In read-only mode no listener is attached, so it never becomes
            // enabled.
            setEnabled(false);

            if (!isRightReadOnly) {
                selectionHandler.addListener(PortfolioShareClassType.INSTANCE, new MoSelectionListener() {
                    @Override
                    public void moSelected(final ManagedObject shareMo) {
                        // A single null share disables the action. A single share enables it when
                        // its composition's begin date is not locked. With no selected composition
                        // the state is left as it was.
                        if (shareMo == null) {
                            setEnabled(false);
                            return;
                        }

                        final ManagedObject ptfHierarchyCompoMo = selectionHandler
                                .getLastSelectedMo(PortfolioHierarchyCompositionType.INSTANCE);
                        if (ptfHierarchyCompoMo != null) {
                            final Date beginDate = ptfHierarchyCompoMo
                                    .get(PortfolioHierarchyCompositionType.BEGIN_DATE);
                            setEnabled(!dataLockingContext.isLockedDate(beginDate));
                        }
                    }

                    @Override
                    public void mosSelected(final ManagedObject[] shareMos) {
                        // For a multiple selection, any non-empty selection enables it.
                        setEnabled(shareMos.length != 0);
                    }
                });
            }
        }

        @Override
        public void actionPerformed() {
            final ManagedObject[] shareMos = this.selectionHandler.getLastSelectedMos(PortfolioShareClassType.INSTANCE);
            final ManagedObject compositionMo = this.selectionHandler
                    .getLastSelectedMo(PortfolioHierarchyCompositionType.INSTANCE);
            for (final ManagedObject shareMo : shareMos) {
                // The detail key is rebuilt from the composition's parent, child and begin date
                // plus the share id, matching the key SelectCompositionSharesAction uses when it
                // creates details.
                Key newcompositionDetailsKey = KeyBuilder.init(PortfolioHierarchyCompositionDetailsType.INSTANCE)
                        .set(PortfolioHierarchyCompositionDetailsType.PARENT_PTF_ID, compositionMo.get(PortfolioHierarchyCompositionType.PARENT_PTF_ID))
                        .set(PortfolioHierarchyCompositionDetailsType.CHILD_PTF_ID, compositionMo.get(PortfolioHierarchyCompositionType.CHILD_PTF_ID))
                        .set(PortfolioHierarchyCompositionDetailsType.BEGIN_DATE, compositionMo.get(PortfolioHierarchyCompositionType.BEGIN_DATE))
                        .set(PortfolioHierarchyCompositionDetailsType.SHARE_ID, shareMo.get(PortfolioShareClassType.PORTF_SHARE_ID))
                        .getKey();
                this.moSet.delete(newcompositionDetailsKey);
            }
            // Reselecting the composition makes HierarchyCompositionSelectionListener refresh the
            // share table or hide it if no details remain.
            this.selectionHandler.forceSelect(compositionMo);
        }
    }

    private static class SelectCompositionSharesAction extends CustomAbstractAction {

        private final MoSelectionHandler selectionHandler;
        private final MoDescriptionHandler descriptionHandler;
        private final MoSet moSet;
        private final JMoEditorFactory editorFactory;
        private final PtfCompositionsEditionPanel mainPanel;

        private SelectCompositionSharesAction(final MoSelectionHandler selectionHandler,
                                              final MoDescriptionHandler descriptionHandler, final MoSet moSet,
                                              final JMoEditorFactory editorFactory,
                                              final PtfCompositionsEditionPanel panel) {
            this.selectionHandler = selectionHandler;
            this.descriptionHandler = descriptionHandler;
            this.moSet = moSet;
            this.editorFactory = editorFactory;
            this.mainPanel = panel;

            putValue(Action.SMALL_ICON, IconsResource.getImageIcon("duplicate.from.share"));
            final String description = ATRResource.getString("add.share");
            putValue(Action.LONG_DESCRIPTION, description);
            putValue(Action.SHORT_DESCRIPTION, description);
        }

        @Override
        public void actionPerformed() {
            final ManagedObject compositionMo = this.selectionHandler
                    .getLastSelectedMo(PortfolioHierarchyCompositionType.INSTANCE);
            this.openCompositionDetailsScreen(compositionMo);
        }

        /**
         * Opens a modal two-table dialog for choosing the composition's shares. Changes are
         * written to the MoSet only when the dialog is confirmed, and nothing changes on cancel.
         */
        void openCompositionDetailsScreen(ManagedObject compositionMo) {
            // The composition's details are captured before the dialog opens. The dismiss listener
            // uses this list to find existing details.
            final MoList compositionDetailsMos = PortfolioCompositionDetails.Utils
                    .getCompositionDetailsMos(compositionMo, this.moSet);
            final CompositionSharesDualTableFunctor functor = new CompositionSharesDualTableFunctor(
                    compositionMo, this.moSet, this.descriptionHandler);
            final JMoDualTablePanel dualTablePanel = this.editorFactory
                    .getJMoDualTablePanel(PortfolioShareClassType.INSTANCE, functor);
            ATRDialog dialog = new ATRDialog(
                    (Frame) SwingUtilities.getAncestorOfClass(Frame.class, this.mainPanel),
                    ATRResource.getString("add.shares"), true, 1);
            dialog.addDialogDismissListener(evt -> {
                if (evt.isCancelled()) {
                    return;
                }

                // Removed shares lose their composition detail. A share with no existing detail is
                // skipped.
                for (ManagedObject shareMo : functor.getRemovedShareMos()) {
                    final Integer shareId = shareMo.get(PortfolioShareClassType.PORTF_SHARE_ID);
                    final ManagedObject compositionDetailsMo = compositionDetailsMos
                            .filter(PortfolioHierarchyCompositionDetailsType.SHARE_ID, shareId).getFirstOrNull();
                    if (compositionDetailsMo != null) {
                        this.moSet.delete(compositionDetailsMo.getKey());
                    }
                }

                // Added shares get a new detail only if none exists. Example: share 5 was already
                // linked, removed, then added back; it ends up only in the added list, finds its
                // detail and creates nothing.
                for (ManagedObject shareMo : functor.getAddedShareMos()) {
                    final Integer shareId = shareMo.get(PortfolioShareClassType.PORTF_SHARE_ID);
                    final ManagedObject compositionDetailsMo = compositionDetailsMos
                            .filter(PortfolioHierarchyCompositionDetailsType.SHARE_ID, shareId).getFirstOrNull();
                    if (compositionDetailsMo == null) {
                        final Key newcompositionDetailsKey = KeyBuilder
                                .init(PortfolioHierarchyCompositionDetailsType.INSTANCE).set(PortfolioHierarchyCompositionDetailsType.PARENT_PTF_ID,
                                        compositionMo.get(PortfolioHierarchyCompositionType.PARENT_PTF_ID))
                                .set(PortfolioHierarchyCompositionDetailsType.CHILD_PTF_ID,
                                        compositionMo.get(PortfolioHierarchyCompositionType.CHILD_PTF_ID))
                                .set(PortfolioHierarchyCompositionDetailsType.BEGIN_DATE, compositionMo.get
                                        (PortfolioHierarchyCompositionType.BEGIN_DATE))
                                .set(PortfolioHierarchyCompositionDetailsType.SHARE_ID,
                                        shareId).getKey();
                        this.moSet.create(newcompositionDetailsKey);
                    }
                }

                // Reselecting refreshes the share pane through the selection listener.
                this.selectionHandler.forceSelect(compositionMo);
            });

            TableUtils.resizeIconColumn(dualTablePanel.getSourceTable(), 0);
            TableUtils.resizeIconColumn(dualTablePanel.getDestinationTable(), 0);
            JComponentUtils.resizeComponent(dualTablePanel, new Dimension(500, 200));

            AlertLabel compositionDetailsAlertLabel = new AlertLabel();
            compositionDetailsAlertLabel.setName("compositionDetailsSelectionAlertLabel");
            final ManagedObject compositeMo = PtfCompositionPanelUtils.getCompositeMo(
                    compositionMo.get(PortfolioHierarchyCompositionType.PARENT_PTF_ID), this.moSet);

            // The hint about the default share differs for composites of a LOM firm.
            if (TCompositeFirmTypeType.isInLomFirm(compositeMo, this.moSet)) {
                compositionDetailsAlertLabel.info(ATRResource.getString("lom.composite.memberships.default.share"));
            } else {
                compositionDetailsAlertLabel.info(ATRResource.getString("gips.composite.memberships.default.share"));
            }
            JComponentUtils.resizeComponent(compositionDetailsAlertLabel, new Dimension(200, 20));

            JPanel jPanel = new JPanel(new BorderLayout());
            jPanel.add(dualTablePanel, BorderLayout.CENTER);
            jPanel.add(compositionDetailsAlertLabel, BorderLayout.SOUTH);

            dialog.getMainContainer().add(jPanel);
            dialog.setResizable(true);
            dialog.pack();
            dialog.centerFrame();
            dialog.setVisible(true);
        }
    }

    /**
     * Tracks which of the child portfolio's shares are linked to one composition while the
     * dual-table dialog is open. It records adds and removes so the dismiss listener can apply the
     * net result.
     */
    private static class CompositionSharesDualTableFunctor implements JMoDualTablePanel.DualTableFunctor {

        private final MoList addedShareMos = new MoList();
        private final MoList removedShareMos = new MoList();
        private final Set<Integer> associatedShareIds;
        private final Set<Integer> portfolioShareIds;
        private final MoSet moSet;
        private final ManagedObject compositeMo;
        private final MoDescriptionHandler descriptionHandler;

        private CompositionSharesDualTableFunctor(final ManagedObject compositionMo, final MoSet moSet,
                                                  MoDescriptionHandler descriptionHandler) {
            this.moSet = moSet;
            this.descriptionHandler = descriptionHandler;

            // Starts from the share ids of the composition's existing details. addMo and removeMo
            // keep it current, so isAssociated tracks what the user has moved.
            this.associatedShareIds = PortfolioCompositionDetails.Utils
                    .getCompositionDetailsMos(compositionMo, moSet)
                    .getUniqueValues(PortfolioHierarchyCompositionDetailsType.SHARE_ID);
            // The child portfolio's own share ids. They restrict both tables, so shares of other
            // portfolios never appear.
            this.portfolioShareIds = moSet.getAll(PortfolioShareClassType.INSTANCE,
                    new MoFieldFilter(PortfolioShareClassType.PORTF_ID,
                            compositionMo.get(PortfolioHierarchyCompositionType.CHILD_PTF_ID)))
                    .getUniqueValues(PortfolioShareClassType.PORTF_SHARE_ID);
            this.compositeMo = PtfCompositionPanelUtils.getCompositeMo(
                    compositionMo.get(PortfolioHierarchyCompositionType.PARENT_PTF_ID), moSet);
        }

        @Override
        public ObjectType getLeadingObjectType() {
            return PortfolioShareClassType.INSTANCE;
        }

        @Override
        public void addColumns(final JMoTableBuilder builder, final boolean isLeftTable) {
            final RendererParameters rendererParams = PtfCompositionPanelUtils.createGipsLomShareRenderer(this.compositeMo,
                    this.moSet);
            builder.addIconColumn("", new PtfCompositionPanelUtils.GipsLomShareTypeIconConverter(this.compositeMo, this.moSet,
                    this.descriptionHandler));
            builder.addColorColumn(PortfolioShareClassType.NAME, rendererParams);
            builder.addColorColumn(PortfolioShareClassType.PSH_CODE, rendererParams);
        }

        @Override
        public boolean isAssociated(final ManagedObject shareMo) {
            return this.associatedShareIds.contains(shareMo.get(PortfolioShareClassType.PORTF_SHARE_ID));
        }

        @Override
        public void addMo(final ManagedObject shareMo) {
            // Adding cancels an earlier removal of the same share, so one share never sits in both
            // lists.
            this.removedShareMos.remove(shareMo.getKey());
            this.addedShareMos.add(shareMo);
            this.associatedShareIds.add(shareMo.get(PortfolioShareClassType.PORTF_SHARE_ID));
        }

        @Override
        public void removeMo(final ManagedObject shareMo) {
            // The mirror of addMo: removing cancels an earlier add.
            this.addedShareMos.remove(shareMo.getKey());
            this.removedShareMos.add(shareMo);
            this.associatedShareIds.remove(shareMo.get(PortfolioShareClassType.PORTF_SHARE_ID));
        }

        @Override
        public MoFilter getSourceAdditionalFilter() {
            return new InMoFilter(PortfolioShareClassType.PORTF_SHARE_ID, this.portfolioShareIds);
        }

        @Override
        public MoFilter getDestinationAdditionalFilter() {
            return new InMoFilter(PortfolioShareClassType.PORTF_SHARE_ID, this.portfolioShareIds);
        }

        MoList getAddedShareMos() {
            return this.addedShareMos;
        }

        MoList getRemovedShareMos() {
            return removedShareMos;
        }
    }

    /**
     * Shows a share's effective begin or end date inside the selected composition, worked out from
     * the share, the child portfolio, the composition and the share's source holding.
     */
    private class ShareDateStringifier implements MoStringifier {

        private final boolean forBeginDate;

        private ShareDateStringifier(final boolean forBeginDate) {
            this.forBeginDate = forBeginDate;
        }

        @Override
        public String toString(final ManagedObject portfShareMo, final ReadOnlyMoSet moSet) {
            if (portfShareMo != null) {
                // Uses the last selected composition, as the share table's filter does. Rows only
                // exist while a composition is selected.
                final ManagedObject compositionMo = PtfCompositionsEditionPanel.this.selectionHandler
                        .getLastSelectedMo(PortfolioHierarchyCompositionType.INSTANCE);
                final ManagedObject childPtfMo = moSet.findMo(KeyBuilder
                        .createSingle(PortfolioType.INSTANCE, compositionMo.get(PortfolioHierarchyCompositionType.CHILD_PTF_ID)));

                // Each rendered cell runs a ShareSourceHoldingRetriever operation through
                // moAccess.
                final ManagedObject shareSourceHoldingMo = this.getShareSourceHoldingMo(compositionMo, childPtfMo,
                        portfShareMo);
                Date sourceStartDate = null;
                Date sourceEndDate = null;
                if (shareSourceHoldingMo != null) {
                    sourceStartDate = shareSourceHoldingMo.get(ShareSourceHoldingType.START_DATE);
                    sourceEndDate = shareSourceHoldingMo.get(ShareSourceHoldingType.END_DATE);
                }

                if (this.forBeginDate) {
                    final Date shareInitialNavDate = portfShareMo.get(PortfolioShareClassType.PSH_INITIAL_NAV_DATE);
                    final Date beginInvestDate = childPtfMo.get(PortfolioType.PORTF_BEGIN_INVEST_DATE);
                    final Date compositionBeginDate = compositionMo.get(PortfolioHierarchyCompositionType.BEGIN_DATE);
                    Date adjustedBeginDate;
                    // A GIPS share starts at the later of the child's tracking date and the
                    // composition's begin date. Any other share starts at the latest of the source
                    // start, the initial NAV date, the child's investment begin date and the
                    // composition's begin date.
                    if (PortfolioShareClassType.isGipsShare(portfShareMo)) {
                        final Date trackingDate = childPtfMo.get(PortfolioType.PORTF_TRACKING_DATE);
                        adjustedBeginDate = DateUtils
                                .getMaxDate(Arrays.asList(trackingDate, compositionBeginDate));
                    } else {
                        adjustedBeginDate = DateUtils.getMaxDate(Arrays.asList(sourceStartDate, shareInitialNavDate,
                                beginInvestDate, compositionBeginDate));
                    }
                    return DateUtils.formatLocalised(adjustedBeginDate);

                } else {
                    final Date shareClosingDate = portfShareMo.get(PortfolioShareClassType.PSH_CLOSING_DATE);
                    final Date endInvestDate = childPtfMo.get(PortfolioType.PORTF_END_INVEST_DATE);
                    final Date compositionEndDate = compositionMo.get(PortfolioHierarchyCompositionType.END_DATE);
                    // The end is the earliest of the source end, the share's closing date, the
                    // child's investment end date and the composition's end date.
                    final Date adjustedEndDate = DateUtils
                            .getMinDate(Arrays.asList(sourceEndDate, shareClosingDate,
                                    endInvestDate, compositionEndDate));
                    return DateUtils.formatLocalised(adjustedEndDate);
                }
            }

            // A null share renders as an empty string.
            return "";
        }

        private ManagedObject getShareSourceHoldingMo(final ManagedObject compositionMo, final ManagedObject childPtfMo,
                                                      final ManagedObject portfShareMo) {
            // Without a source holding id, no operation runs and the source dates stay null.
            final Integer sourceHoldingId = getSourceHoldingId(compositionMo, childPtfMo);
            if (sourceHoldingId == null) {
                return null;
            }
            ShareSourceHoldingRetrieverContext context = new ShareSourceHoldingRetrieverContext(
                    portfShareMo.get(PortfolioShareClassType.PORTF_SHARE_ID),
                    childPtfMo.get(PortfolioType.CURRENCY_ID),
                    sourceHoldingId,
                    new MoOperationErrorCallbackDialog(PtfCompositionsEditionPanel.this));
            PtfCompositionsEditionPanel.this.moAccess.runOperation(context);
            return context.getResultMos().getFirstOrNull();
        }

        private Integer getSourceHoldingId(final ManagedObject compositionMo, final ManagedObject childPtfMo) {
            Integer sourceHoldingId = compositionMo.get(PortfolioHierarchyCompositionType.SOURCE_HOLDING_ID);
            // The composition's own source holding wins. Otherwise the child portfolio's LOM
            // source holding is used for a LOM-firm composite, and its regular source holding for
            // any other.
            if (sourceHoldingId == null) {
                final ManagedObject compositeMo = PtfCompositionPanelUtils.getCompositeMo(PtfCompositionsEditionPanel.this.selectedPortfId,
                        PtfCompositionsEditionPanel.this.mainMoSet);
                final boolean lomFirm = TCompositeFirmTypeType.isInLomFirm(compositeMo, PtfCompositionsEditionPanel.this.mainMoSet);
                sourceHoldingId = childPtfMo.get(lomFirm ? PortfolioType.LOM_SOURCE_HOLDING_ID :
                        PortfolioType.SOURCE_HOLDING_ID);
            }
            return sourceHoldingId;
        }
    }

    /**
     * Reacts to composition selection by showing or hiding the share pane, setting the alert text
     * and enabling the share controls.
     */
    private class HierarchyCompositionSelectionListener implements MoSingleSelectionListener {
        private final JSplitPane splitPane;
        private final BasicSplitPaneUI basicSplitPane;
        private final AlertLabel compositionDetailsAlertLabel;
        private final JMoTable compositionDetailsTable;
        private final JMoComboBox aumCalculationTypeComboBox;
        private final JButton selectSharesButton;

        HierarchyCompositionSelectionListener(final JSplitPane splitPane, final AlertLabel compositionDetailsAlertLabel,
                                              final JMoTable compositionDetailsTable, final JMoComboBox aumCalculationTypeComboBox,
                                              final JButton selectSharesButton) {
            this.splitPane = splitPane;
            this.basicSplitPane = (BasicSplitPaneUI) splitPane.getUI();
            this.compositionDetailsAlertLabel = compositionDetailsAlertLabel;
            this.compositionDetailsTable = compositionDetailsTable;
            this.aumCalculationTypeComboBox = aumCalculationTypeComboBox;
            this.selectSharesButton = selectSharesButton;
        }

        @Override
        public void moSelected(ManagedObject compositionMo) {
            // Buttons are set first, so they are right even on the early return for a null
            // selection.
            this.initButtonStatus(compositionMo);

            // Clearing the selection hides the pane and the divider and collapses the alert label
            // to zero height.
            if (compositionMo == null) {
                this.splitPane.getBottomComponent().setVisible(false);
                this.basicSplitPane.getDivider().setVisible(false);
                this.compositionDetailsAlertLabel.clear();
                JComponentUtils.resizeComponent(this.compositionDetailsAlertLabel, new Dimension(200, 0));
                return;
            }

            final MoList compositionDetailsMos = PortfolioCompositionDetails.Utils
                    .getCompositionDetailsMos(compositionMo, PtfCompositionsEditionPanel.this.mainMoSet);
            if (compositionDetailsMos.isEmpty()) {
                // A composition with no share details gets AUM_CALCULATION_TYPE_ID set to 2 as
                // soon as it is selected. This is a pending update in mainMoSet, so isModified can
                // turn true from a click alone.
                PtfCompositionsEditionPanel.this.mainMoSet.update(compositionMo.getKey(),
                        PortfolioHierarchyCompositionType.AUM_CALCULATION_TYPE_ID, 2);

                this.splitPane.getBottomComponent().setVisible(false);
                this.basicSplitPane.getDivider().setVisible(false);
                final ManagedObject compositeMo = PtfCompositionPanelUtils.getCompositeMo(PtfCompositionsEditionPanel.this.selectedPortfId,
                        PtfCompositionsEditionPanel.this.mainMoSet);
                // The no-share message depends on whether the composite belongs to a LOM firm.
                if (TCompositeFirmTypeType.isInLomFirm(compositeMo, PtfCompositionsEditionPanel.this.mainMoSet)) {
                    this.compositionDetailsAlertLabel.info(ATRResource.getString("lom.composite.memberships.no.share.selected"));
                } else {
                    this.compositionDetailsAlertLabel.info(ATRResource.getString("gips.composite.memberships.no.share.selected"));
                }
                JComponentUtils.resizeComponent(this.compositionDetailsAlertLabel, new Dimension(200, 20));
            } else {
                // With details, the table is refreshed before the pane is shown and the divider
                // placed at 368 pixels.
                this.compositionDetailsTable.refresh();
                this.splitPane.getBottomComponent().setVisible(true);
                this.basicSplitPane.getDivider().setVisible(true);
                this.splitPane.setDividerLocation(368);
                this.compositionDetailsAlertLabel.clear();
                JComponentUtils.resizeComponent(this.compositionDetailsAlertLabel, new Dimension(200, 0));
            }
        }

        /**
         * The AUM combo is enabled only for an unlocked begin date. The select-shares button also
         * needs write rights.
         */
        private void initButtonStatus(final ManagedObject compositionMo) {
            if (compositionMo == null) {
                this.aumCalculationTypeComboBox.setEnabled(false);
                this.selectSharesButton.setEnabled(false);
                return;
            }

            final Date beginDate = compositionMo
                    .get(PortfolioHierarchyCompositionType.BEGIN_DATE);
            final boolean isLockedDate = PtfCompositionsEditionPanel.this.dataLockingContext.isLockedDate(beginDate);
            this.aumCalculationTypeComboBox.setEnabled(!isLockedDate);
            this.selectSharesButton.setEnabled(!isLockedDate && !PtfCompositionsEditionPanel.this.isRightReadOnly);
        }
    }
}
