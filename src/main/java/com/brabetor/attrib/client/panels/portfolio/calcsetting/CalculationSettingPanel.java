/*
 * Provides the screen for browsing and editing calculation settings and their option values.
 * loadData puts settings, option value rows, audit rows and typology data into one shared MoSet,
 * and adds one CalcOption object per setting, keyed by the setting's id. Every editor, table and
 * listener works on that set. Selecting a setting in the left-hand table selects its CalcOption
 * object and rebuilds the option tabs according to the setting type. An update listener then
 * mirrors each edited CalcOption field into a CalcOptionValue row, stored as a string and keyed by
 * setting id and column name. commit runs status checks, then an impact dialog that applies the
 * changes, then reloads the audit rows.
 */
package com.brabetor.attrib.client.panels.portfolio.calcsetting;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.actions.NavigationShortcutBuilder;
import com.brabetor.client.audit.AuditTablePanel;
import com.brabetor.client.audit.DefaultAuditDialog;
import com.brabetor.client.framemanager.types.CalculationSettingFrameType;
import com.brabetor.client.framemanager.types.IATriggerDialogType;
import com.brabetor.client.impact.impact.MoSetImpactVisitor;
import com.brabetor.client.impact.impact.ResultImpactDialog;
import com.brabetor.client.impact.impacttrigger.ResultImpactTriggerDialog;
import com.brabetor.client.risk.exante.RiskExAnteAndExPostStepFrequencyFilter;
import com.brabetor.client.utils.calcoptions.CalcOptionUtils;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.FieldValueSet;
import com.brabetor.core.metamodel.InvalidFieldValueException;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.ObjectTypesRepository;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoFunctor;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.checks.MoSetStatusHandler;
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.mo.listeners.triggers.MoDeletionTrigger;
import com.brabetor.core.mo.utils.FieldValueToStringConverterVisitor;
import com.brabetor.core.mo.utils.LinkedTypesProvider;
import com.brabetor.core.mo.utils.MoComparableProvider;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoSetUtils;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.InMoFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.filter.NotFilter;
import com.brabetor.core.mo.utils.nextid.NextIdProvider;
import com.brabetor.core.mo.utils.nextid.NextIdUtils;
import com.brabetor.core.rights.Access;
import com.brabetor.core.sql.audit.AuditInfo;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.core.util.StringUtils;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUISplitPanelBuilder;
import com.brabetor.gui.GUIUtils;
import com.brabetor.gui.GuiTabbedPanelBuilder;
import com.brabetor.gui.mo.JMoButton;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.field.JMoDoubleField;
import com.brabetor.gui.mo.field.JMoNumberField;
import com.brabetor.gui.mo.framebuttons.JMoFrameButton;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.table.renderers.ActionConverter;
import com.brabetor.gui.mo.table.status.JMoStatusTableDialog;
import com.brabetor.gui.mo.treecombo.JMoCategoryComboBox;
import com.brabetor.gui.mo.treecombo.JMoCategoryComboBoxBuilder;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.gui.mo.utils.MoGuiUtils;
import com.brabetor.gui.mo.utils.TableUtils;
import com.brabetor.interfaces.impact.types.ChangeType;
import com.brabetor.interfaces.impact.types.Impact;
import com.brabetor.interfaces.impact.types.ImpactUtils;
import com.brabetor.metamodel.BrabetorTypesRepository;
import com.brabetor.metamodel.ExtendedBrabetorTypeRepository;
import com.brabetor.metamodel.audit.AuditCommentAssocType;
import com.brabetor.metamodel.audit.AuditCommentType;
import com.brabetor.metamodel.audit.AuditLinkedType;
import com.brabetor.metamodel.functions.audit.AuditUtils;
import com.brabetor.metamodel.functions.rate.DataControlTemplateType;
import com.brabetor.metamodel.index.CompositeIndexType;
import com.brabetor.metamodel.misc.ATTRParamType;
import com.brabetor.metamodel.portfolio.ATTRLinkAttrPtfBenchType;
import com.brabetor.metamodel.portfolio.CalcOptionCategory;
import com.brabetor.metamodel.portfolio.CalcOptionType;
import com.brabetor.metamodel.portfolio.CalcOptionValueType;
import com.brabetor.metamodel.portfolio.CalcSettingType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.TDataProviderType;
import com.brabetor.metamodel.typology.TFrequencyLgType;
import com.brabetor.metamodel.typology.TFrequencyType;
import com.brabetor.metamodel.typology.TIndexClassType;
import com.brabetor.metamodel.typology.internaltypology.TAnnualizedReturnMethodologyType;
import com.brabetor.metamodel.typology.internaltypology.TCalcSettingTypeType;
import com.brabetor.metamodel.typology.internaltypology.TMatrixManagmentModeType;
import com.brabetor.metamodel.typology.internaltypology.TMissingQuoteMethodType;
import com.brabetor.metamodel.typology.internaltypology.TSpecificSpreadManagementType;
import com.brabetor.metamodel.typology.internaltypology.TSpecificSpreadSegmentCategoryType;
import com.brabetor.metamodel.typology.internaltypology.TSpecificSpreadSegmentType;
import com.brabetor.metamodel.typology.utils.TFrequencyUtils;
import com.brabetor.resources.IconsResource;
import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import static com.brabetor.core.sql.constraints.Constraints.and;
import static com.brabetor.core.sql.constraints.Constraints.equal;

/**
 * Owns the shared MoSet for the whole screen and wires the table, toolbar buttons, tab panels and
 * listeners to it through one selection handler. The constructor's call order is required: data
 * first, then layout, then listeners.
 */
public class CalculationSettingPanel extends AbstractJMoPanel {

    /**
     * Used only by createOptionValueMos, to warn when a field's default value cannot be stored.
     */
    private static final Log log = LogFactory.getLog(CalculationSettingPanel.class);

    /**
     * Passed as the allowNull flag to several combo editors and to the MoSetStatusHandler, so
     * those editors and checks reject an empty value.
     */
    private static final boolean NULL_NOT_ALLOWED = false;
    /**
     * Passed unchanged to the equity and fixed income panels.
     */
    private static final boolean SHOW_AD_HOC = false;
    /**
     * Applied to the composite index view button, so it stays small next to the risk-free rate
     * combo.
     */
    private static final Dimension BUTTON_PREFERRED_SIZE = new Dimension(30, 20);
    /**
     * Labels and icons are resolved once, when the class loads. The same constants are used when
     * the tabbed pane is first built and when initialiseComponents re-adds tabs, so re-added tabs
     * look identical.
     */
    private static final String SECURITY_RETURNS_LABEL = ATRResource.getString("security.returns");
    private static final String TOTAL_RETURN_LABEL = ATRResource.getString("External.Performances");
    private static final String EQUITY_LABEL = ATRResource.getString("menu.attrib_action");
    private static final String IRR_LABEL = ATRResource.getString("menu.irr_action");
    private static final String FIXED_INCOME_LABEL = ATRResource.getString("menu.attrib_taux");
    private static final String RISK_EX_ANTE_LABEL = ATRResource.getString("riskExAnte");
    private static final String RISK_AMPERE_LABEL = ATRResource.getString("riskAmpere");
    private static final ImageIcon SECURITY_RETURNS_ICON = IconsResource.getImageIcon("IN01");
    private static final ImageIcon TOTAL_RETURN_ICON =  IconsResource.getImageIcon("restTotalReturn");
    private static final ImageIcon EQUITY_ICON = IconsResource.getImageIcon("action.restitution-action");
    private static final ImageIcon IRR_ICON = IconsResource.getImageIcon("irr.run");
    private static final ImageIcon FIXED_INCOME_ICON = IconsResource.getImageIcon("action.restitution-taux");
    private static final ImageIcon RISK_EX_ANTE_ICON = IconsResource.getImageIcon("action.restitution-risk-Exante");
    private static final ImageIcon RISK_AMPERE_ICON = IconsResource.getImageIcon("action.restitution-risk-Ampere");

    /**
     * Gives access to queries, the cache, next ids, the locale and the description handler.
     */
    private final MoAccess moAccess;
    /**
     * When true, editors and buttons are built read-only, and the update functor disables the
     * delete, rename and duplicate buttons.
     */
    private final boolean isRightReadOnly;
    private final MoDescriptionHandler descriptionHandler;
    private final MoSelectionHandler selectionHandler;
    /**
     * Ids of the calc settings that have at least one AuditLinkedType row in moSet. The audit
     * column reads it to choose its icon and text. loadData fills it, and reloadAudits adds to it
     * after each commit.
     */
    private final Set<Integer> hasAuditCalcSettingIds = new HashSet<>();
    /**
     * Created as the last step of the constructor over moSet, and refreshed at the start of every
     * commit.
     */
    private final MoSetStatusHandler statusHandler;

    /**
     * The single object set that the table, the editor factory, the sub-panels and all listeners
     * read and write. loadData assigns it before createLayout needs it.
     */
    private MoSet moSet;
    private JMoTable calcSettingTable;
    private JMoEditorFactory editorFactory;
    /**
     * Kept as a field so initialiseRiskExAnteComponents can disable it when a setting is selected.
     */
    private JMoNumberField matrixSearchLagTxt;
    private SecurityReturnsPanel securityReturnsPanel;
    private EquityAttribPanel equityAttribPanel;
    private FixedIncomeAttribPanel fixedIncomeAttribPanel;
    /**
     * Kept as a field because both the spread-management listener and
     * initialiseRiskMultiFactorComponents switch it on and off.
     */
    private JMoCategoryComboBox segmentCategoryComboBox;
    /**
     * Built in loadData over the setting, option value and option types. It is reused by the audit
     * panel to seed its local set.
     */
    private LinkedTypesProvider typesProvider;

    /**
     * Rebuilt by initialiseComponents on every setting selection, so its tab count and order
     * depend on the selected setting type.
     */
    private JTabbedPane tabbedPane;
    /**
     * Each scroll pane is created once in createOptionEditionPanel and kept, so
     * initialiseComponents can remove and re-add the same component instead of rebuilding the
     * panels.
     */
    private JScrollPane securityReturnsScrollPane;
    private JScrollPane totalReturnScrollPane;
    private JScrollPane equityScrollPane;
    private JScrollPane irrScrollPane;
    private JScrollPane fixedIncomeScrollPane;
    private JScrollPane riskExAnteScrollPane;
    private JScrollPane riskAmpereScrollPane;

    /**
     * Create new panel.
     * @param moAccess       provider to use.
     * @param rightReadOnly  read only flag.
     */
    public CalculationSettingPanel(MoAccess moAccess, boolean rightReadOnly) {
        // Fields are set before loadData because the queries and description lookups below depend
        // on them.
        this.moAccess = moAccess;
        this.isRightReadOnly = rightReadOnly;
        this.descriptionHandler = moAccess.getDescriptionHandler();
        this.selectionHandler = new MoSelectionHandler();

        // Enables read-only filtering on the access object for PortfolioType before any query
        // runs.
        this.moAccess.useReadOnlyFiltering(PortfolioType.INSTANCE);

        // loadData must come first: createLayout builds the editor factory over moSet, and
        // registerListeners attaches change listeners to it.
        loadData();
        createLayout();
        // Listeners come after the layout because their callbacks refresh calcSettingTable and
        // repopulate tabbedPane, which must already exist.
        registerListeners();

        // Selecting the first row fires the setting selection listener that was just registered,
        // so the option tabs open already filled for that setting.
        TableUtils.selectFirstLine(calcSettingTable);
        // Built last, over the fully loaded moSet. It checks only CalcSettingType objects, with
        // null values not allowed.
        statusHandler = new MoSetStatusHandler(moSet, new ObjectType[]{CalcSettingType.INSTANCE}, NULL_NOT_ALLOWED,
                descriptionHandler);
    }

    /**
     * Looks up the setting by a single-field key built from the given id, force-selects it so the
     * selection listener rebuilds the tabs, and scrolls the table to it.
     */
    public void initialiseSelection(Integer calcSettingId) {
        ManagedObject calcSettingMo = moSet.findMo(KeyBuilder.createSingle(CalcSettingType.INSTANCE, calcSettingId));
        selectionHandler.forceSelect(calcSettingMo);
        calcSettingTable.ensureSelectedRowIsVisible();
    }

    /**
     * The index refers to the tabs currently present. After a security-returns or total-return
     * setting is selected only one tab exists, so only index 0 is valid then.
     */
    public void selectTab(int tabIndex) {
        tabbedPane.setSelectedIndex(tabIndex);
    }

    @Override
    protected void loadData() {
        // The provider is initialised with the setting, option value and option types and
        // processed against the types repository. It supplies initial objects for the types those
        // three link to.
        typesProvider = LinkedTypesProvider
                .initialise(CalcSettingType.INSTANCE, CalcOptionValueType.INSTANCE, CalcOptionType.INSTANCE)
                .process(BrabetorTypesRepository.get());

        // Built once and shared by the audit-link query below and the audit-comment queries, so
        // both read the same set of audit rows.
        Constraint auditConstraint = getAuditConstraint();

        // Starts with cached provider and frequency typologies and the linked-type initial
        // objects. It then runs one batch of queries: all settings; the parameter row named after
        // the equity breakdown-mode parameter; all option value rows; money-market composite
        // indexes, restricted to id, class and name; audit links for settings; and all data
        // control templates.
        MoSetBuilder moSetBuilder = MoSetBuilder
                .init(moAccess.getLocale())
                .addAll(moAccess.getFromCache(
                        TDataProviderType.INSTANCE,
                        TFrequencyType.INSTANCE,
                        TFrequencyLgType.INSTANCE))
                .addAll(typesProvider.getInnerTypeInitialMos())
                .addAll(moAccess.runQueries(
                        moAccess.startQuery(CalcSettingType.INSTANCE).selectAll(),
                        moAccess.startQuery(ATTRParamType.INSTANCE, equal(ATTRParamType.ATTR_NAME, ATTRParamType.MO_EQA_BREAKDOWN_MODE.getParamName())).selectAll(),
                        moAccess.startQuery(CalcOptionValueType.INSTANCE).selectAll(),
                        moAccess.startQuery(CompositeIndexType.INSTANCE, equal(CompositeIndexType.INDEX_CLASS_ID, TIndexClassType.MONEY_MARKET_ID))
                            .select(CompositeIndexType.ID)
                            .select(CompositeIndexType.INDEX_CLASS_ID)
                            .select(CompositeIndexType.INDEX_NAME),
                        moAccess.startQuery(AuditLinkedType.INSTANCE, auditConstraint).selectAll(),
                        moAccess.startQuery(DataControlTemplateType.INSTANCE).selectAll()
                ));

        // moSet is taken here because createOptionMos further down reads the settings from it and
        // may create the default setting in it. The later addAll calls go through the same
        // builder.
        moSet = moSetBuilder.getMoSet();

        // Audit comments and their association rows are fetched only when the access object
        // reports that audit comments are in use. Otherwise those types stay empty.
        if (moAccess.isWithAuditComment()) {
            moSetBuilder.addAll(moAccess.runQueries(getAuditCommentQueries(auditConstraint)));
        }

        // Every distinct parent id among the loaded audit links is a setting that has audit
        // history. This set decides which table rows show the audit icon.
        hasAuditCalcSettingIds.addAll(moSet.getAll(AuditLinkedType.INSTANCE).getUniqueValues(AuditLinkedType.PARENT_ID));

        // Adds the initial objects for every type that a used CalcOption link field targets, one
        // CalcOption object per setting (createOptionMos also creates the default setting with id
        // -1 if it is absent), and the segment category typology that the multi-factor combo
        // needs.
        moSetBuilder
                .addAll(getOptionsInitialMos())
                .addAll(createOptionMos(moSet))
                .addAll(TSpecificSpreadSegmentCategoryType.INSTANCE.getInitialMos());
    }

    /**
     * Ties each audit link to a setting by comparing PARENT_ID with the CalcSettingType ID column,
     * and fixes the parent entity type to 78. CalcSettingAuditPanel filters on the same pair.
     */
    private Constraint getAuditConstraint() {
        return and(
                equal(AuditLinkedType.PARENT_ID, CalcSettingType.ID),
                equal(AuditLinkedType.PARENT_ENTITY_TYPE_ID, 78)
        );
    }

    /**
     * Returns two queries: the comment association rows, and the comment rows joined to them
     * through COMMENT_ID. Both are limited to the audit id and audit type that AuditUtils gives
     * for CalcSettingType, plus the given setting constraint. reloadAudits resets both comment
     * types together from their combined result.
     */
    private MoQuery[] getAuditCommentQueries(Constraint constraint) {
        AuditInfo auditInfo = AuditUtils.getAuditInfo(CalcSettingType.INSTANCE);

        MoQuery auditCommentAssocMoQuery = moAccess.startQuery(AuditCommentAssocType.INSTANCE,
                and(
                        equal(AuditCommentAssocType.AUDIT_ID, auditInfo.getAuditId()),
                        constraint,
                        equal(AuditCommentAssocType.AUDIT_TYPE_ID, auditInfo.getAuditTypeId())
                )).selectAll();

        MoQuery auditCommentMoQuery =  moAccess.startQuery(AuditCommentType.INSTANCE,
                and(
                        equal(AuditCommentType.COMMENT_ID, AuditCommentAssocType.COMMENT_ID),
                        equal(AuditCommentAssocType.AUDIT_ID, auditInfo.getAuditId()),
                        constraint,
                        equal(AuditCommentAssocType.AUDIT_TYPE_ID, auditInfo.getAuditTypeId())
                )).selectAll();

        return new MoQuery[] {auditCommentAssocMoQuery, auditCommentMoQuery};
    }

    /**
     * Create the layout.
     */
    protected void createLayout() {
        // Each editor this factory creates is bound to moSet, the shared selection handler and the
        // read-only flag, so editing a field writes straight into moSet.
        editorFactory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, isRightReadOnly);

        // The setting list goes on the left and the option editors on the right. The divider
        // starts at 190 pixels, and 40 percent of any extra width goes to the left side.
        JSplitPane splitPane = GUISplitPanelBuilder.initHorizontal()
                .setLeft(createSettingListPanel())
                .setRight(createOptionEditionPanel())
                .setDividerLocation(190)
                .setResizeWeight(0.4)
                .getSplitPane();

        // The split pane takes cell 0,0 with full weight in both directions, so it fills the whole
        // panel.
        add(splitPane, new GridBagConstraints(0, 0, 1, 1, 1, 1,
                GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    }

    /**
     * Check if data has been modified.
     *
     * @return true if modified.
     */
    public boolean isModified() {
        // True as soon as moSet holds any created, updated or deleted object, including the
        // CalcOptionValue rows written by the listeners.
        return moSet.containsChanges();
    }

    /**
     * Submit changes to database thru the sanity checker.
     *
     * @return true if commit the changes.
     */
    public boolean commit() {
        // The status handler is refreshed first, so the checks see the current edits rather than
        // the state from the last commit.
        statusHandler.refresh();

        // Warnings are shown but do not block. Only when at least one message is an error does
        // commit return false, before any impact dialog or database write.
        if (statusHandler.hasMessages()) {
            JMoStatusTableDialog
                    .init(moSet, statusHandler.getReportMessages(), moAccess.getDescriptionHandler(), this)
                        .get()
                        .showDialog();
            if (statusHandler.hasAtLeastOneError()) {
                return false;
            }
        }

        // Overrides only the update visit. When a CalcOptionValue row changes, the visitor finds
        // that row in moSet by its ID, builds the key of its owning setting from CALC_SETTING_ID,
        // and adds an impact whose change set comes from the category of the row's option code.
        MoSetImpactVisitor customImpactRetriever = new MoSetImpactVisitor(moSet) {
            public void visitUpdate(Key moKey,
                                    FieldValueSet fieldValues,
                                    int changeCount) throws Exception {
                if (CalcOptionValueType.INSTANCE.equals(moKey.getObjectType())) {
                    MoList calcOptionValueMos = moSet.getAll(CalcOptionValueType.INSTANCE,
                            new MoFieldFilter(CalcOptionValueType.ID, moKey.getValue(CalcOptionValueType.ID)));

                     // If no value row with that ID is left in moSet, this update adds no impact.
                     if (calcOptionValueMos.isNotEmpty()) {
                         ManagedObject calcOptionValueMo = calcOptionValueMos.get(0);
                         Key key = KeyBuilder.createSingle(CalcSettingType.INSTANCE,
                                 calcOptionValueMo.get(CalcOptionValueType.CALC_SETTING_ID));
                         String code = calcOptionValueMo.get(CalcOptionValueType.CALC_OPTION_CODE);
                         Integer optionTypeCategory = CalcOptionCategory.getCategory(code);
                         getImpacts().add(new Impact(key, ImpactUtils.getCalcChanges(optionTypeCategory)));
                     }
                }
            }
        };

        // Starts true and turns false at the first impact that is not a total-return option
        // change. With no impacts at all the loop never runs, so the flag stays true and the
        // trigger dialog is used.
        boolean justTotalReturnImpacts = true;

        for (Impact impact: customImpactRetriever.retrieveImpacts()) {
            if (ChangeType.CALC_OPTION_TOTAL_RETURN_CHANGE != impact.getChangeType()) {
                justTotalReturnImpacts = false;
                break;
            }
        }

        boolean isCommitted;

        // Both branches apply the changes with the same functor and the same custom impact
        // retriever. They differ only in the dialog class and its mode enum. A commit whose
        // impacts are all total-return changes goes through ResultImpactTriggerDialog.
        if (justTotalReturnImpacts) {
            isCommitted = ResultImpactTriggerDialog.init(
                            moAccess,
                            this,
                            ResultImpactDialog.applyChangesFunctor(moAccess, moSet, CalcOptionType.INSTANCE),
                            IATriggerDialogType.Mode.SCREEN_DATA_CHANGES
                            )
                            .withImpactRetriever(customImpactRetriever)
                            .showDialog(false);
        } else {
            // run the dialog.
            isCommitted = ResultImpactDialog.init(
                            moAccess,
                            this,
                            ResultImpactDialog.applyChangesFunctor(moAccess, moSet, CalcOptionType.INSTANCE),
                            ResultImpactDialog.Mode.SCREEN_DATA_CHANGES
                            )
                            .withImpactRetriever(customImpactRetriever)
                            .showDialog(false);
        }

        // Audits are reloaded whatever the dialog returned, so audit rows written by an applied
        // commit appear in the table straight away.
        reloadAudits();

        // The refresh redraws the audit icon column from the updated hasAuditCalcSettingIds.
        calcSettingTable.refresh();

        return isCommitted;
    }

    /**
     * Re-runs the audit-link query with the same constraint as loadData. moSet.reset then replaces
     * all objects of that type with the fresh result, and the comment types are replaced the same
     * way when comments are in use.
     */
    private void reloadAudits() {
        Constraint auditConstraint = getAuditConstraint();

        List<ManagedObject> auditMos = moAccess.runQueries(
                moAccess.startQuery(AuditLinkedType.INSTANCE, auditConstraint).selectAll());

        moSet.reset(new ObjectType[]{AuditLinkedType.INSTANCE}, auditMos);

        if (moAccess.isWithAuditComment()) {
            List<ManagedObject> auditCommentMos = moAccess.runQueries(getAuditCommentQueries(auditConstraint));

            moSet.reset(new ObjectType[]{AuditCommentType.INSTANCE, AuditCommentAssocType.INSTANCE}, auditCommentMos);
        }

        // New parent ids are added to the existing set. Ids from before this call stay in it.
        hasAuditCalcSettingIds.addAll(moSet.getAll(AuditLinkedType.INSTANCE).getUniqueValues(AuditLinkedType.PARENT_ID));
    }

    /**
     * The three moSet listeners keep CalcOption, CalcOptionValue and CalcSetting objects
     * consistent with each other. The selection listener then drives which option object the
     * editors show.
     */
    private void registerListeners() {
        addDeletionListener();
        addCreationListener();
        addUpdateListener();

        // When a setting is selected, its CalcOption object (same id) is selected too, so every
        // option editor bound to CalcOptionType shows that setting's values. The tabs are then
        // rebuilt for the setting type and the first tab is shown. A null selection, or a setting
        // without an option object, clears the option selection instead.
        selectionHandler.addListener(CalcSettingType.INSTANCE, new MoSingleSelectionListener() {
            @Override
            public void moSelected(ManagedObject settingMo) {
                // update options.
                if (settingMo != null) {
                    ManagedObject optionMo = getCalcOption(settingMo);
                    if (optionMo != null) {
                        selectionHandler.select(optionMo);
                        initialiseComponents(optionMo, settingMo.get(CalcSettingType.SETTING_TYPE));
                        selectTab(0);
                        return;
                    }
                }
                selectionHandler.clearSelection(CalcOptionType.INSTANCE);
            }
        });
    }

    /**
     * Mirrors every CalcOption field edit into the CalcOptionValue row identified by the option's
     * id as setting id and the field's column name as option code. If no such row exists, one is
     * created with a fresh id from getNextId. The edited value is stored as the string the field
     * converter visitor produces.
     */
    private void addUpdateListener() {
        moSet.addUpdateChangeListener(CalcOptionType.INSTANCE, (calcOptionMo, field, value) -> {
            // A CalcOption object's ID is the id of its setting, as getCalcOption shows, so it
            // serves directly as CALC_SETTING_ID.
            Integer calcSettingId = calcOptionMo.get(CalcOptionType.ID);

            MoList calcOptionMos = moSet.getAll(
                    CalcOptionValueType.INSTANCE,
                    new AndFilter(
                            new MoFieldFilter(CalcOptionValueType.CALC_SETTING_ID, calcSettingId),
                            new MoFieldFilter(CalcOptionValueType.CALC_OPTION_CODE, field.getColumnName())));

            Key calcOptionValueKey;

            if (calcOptionMos.isEmpty()) {
                Integer calcOptionValueId = moAccess.getNextId(CalcOptionValueType.INSTANCE, 1);
                calcOptionValueKey = KeyBuilder.createSingle(CalcOptionValueType.INSTANCE, calcOptionValueId);

                moSet.create(calcOptionValueKey);
                moSet.update(calcOptionValueKey, CalcOptionValueType.CALC_SETTING_ID, calcSettingId);
                moSet.update(calcOptionValueKey, CalcOptionValueType.CALC_OPTION_CODE, field.getColumnName());
            } else {
                // When more than one row matches the setting and code, the first one found is
                // updated.
                calcOptionValueKey = calcOptionMos.get(0).getKey();
            }

            FieldValueToStringConverterVisitor visitor = new FieldValueToStringConverterVisitor(value);
            field.safeVisitField(visitor);
            moSet.update(calcOptionValueKey, CalcOptionValueType.VALUE, visitor.getValue());
        });
    }

    /**
     * Reacts only to updates of a setting's SETTING_TYPE field. It builds a CalcOption object for
     * that setting, writes the default value rows for the new type, and replaces every CalcOption
     * object in moSet with the old list plus the new one. Finally it reselects the setting and
     * refreshes the table.
     */
    private void addCreationListener() {
        moSet.addUpdateChangeListener(CalcSettingType.INSTANCE, (updatedMo, field, value) -> {

            if (!CalcSettingType.SETTING_TYPE.equals(field)) {
                return;
            }

            Integer settingId = updatedMo.get(CalcSettingType.ID);
            Integer settingType = updatedMo.get(CalcSettingType.SETTING_TYPE);
            ManagedObject calcOptionMo = CalcOptionUtils.createCalcOptionMo(settingId, moSet);

            // The new option object is appended to the list of all current ones, so the reset
            // below keeps the existing options and adds this one.
            List<ManagedObject> calcOptionMos = moSet.getAll(CalcOptionType.INSTANCE);
            calcOptionMos.add(calcOptionMo);

            // Default value rows are written before the option objects are reset.
            // createOptionValueMos updates CalcOptionValue rows directly, not through the option
            // mirror listener.
            createOptionValueMos(settingId, settingType, moSet, moAccess);
            moSet.reset(new ObjectType[]{CalcOptionType.INSTANCE}, calcOptionMos);

            refreshCalcSettingTableWithSelection(updatedMo);
        });
    }

    /**
     * Selecting first and then refreshing keeps the setting highlighted after the table re-reads
     * moSet. The last call scrolls it into view.
     */
    private void refreshCalcSettingTableWithSelection(ManagedObject updatedMo) {
        selectionHandler.select(updatedMo);
        calcSettingTable.refresh();
        calcSettingTable.ensureSelectedRowIsVisible();
    }

    /**
     * Runs for every CalcSettingType deletion in moSet and removes all CalcOptionValue rows whose
     * CALC_SETTING_ID matches the deleted key.
     */
    private void addDeletionListener() {
        moSet.addDeletionChangeListener(CalcSettingType.INSTANCE, new MoDeletionTrigger() {
            @Override
            public void moDeleted(Key settingKey) {
                // The setting type has a single key field, so its value in the deleted key is the
                // setting id.
                Field result = settingKey.getObjectType().getSingleKey();
                Integer settingId = (Integer) settingKey.getValue(result);
                MoSetUtils.deleteAllMos(CalcOptionValueType.INSTANCE, CalcOptionValueType.CALC_SETTING_ID, settingId, moSet);
            }
        });
    }

    /**
     * Builds a CalcOption key from the setting's ID, because each option object shares its
     * setting's id. Returns null when moSet has no such object, which the selection listener
     * checks for.
     */
    private ManagedObject getCalcOption(ManagedObject settingMo) {
        Key optionKey =
                KeyBuilder.createSingle(CalcOptionType.INSTANCE,
                        settingMo.get(CalcSettingType.ID));

        return moSet.findMo(optionKey);
    }

    /**
     * Create the calculation setting list panel.
     *
     * @return list panel.
     */
    private JComponent createSettingListPanel() {
        // The settings table sits in the centre under its toolbar, with a border titled by the
        // setting type's display name.
        JPanel calcSettingPanel = new JPanel(new BorderLayout());
        calcSettingPanel.add(new JScrollPane(createCalcSettingTable()), BorderLayout.CENTER);
        calcSettingPanel.add(createCalcSettingToolbar(), BorderLayout.NORTH);
        calcSettingPanel.setBorder(BorderFactory.createTitledBorder(descriptionHandler.getName(CalcSettingType.INSTANCE)));

        // The cast relies on the factory returning the description editor wrapped in a
        // JScrollPane.
        JScrollPane descriptionPane = (JScrollPane) editorFactory.getEditor(CalcSettingType.DESCRIPTION);
        descriptionPane.setBorder(BorderFactory.createTitledBorder(descriptionHandler.getName(CalcSettingType.DESCRIPTION)));

        // The list sits above the description editor. The divider starts at 480 pixels, and the
        // top gets 60 percent of any extra height.
        return GUISplitPanelBuilder
                .initVertical()
                .setTop(calcSettingPanel)
                .setDividerLocation(480)
                .setResizeWeight(0.6)
                .setBottom(descriptionPane)
                .getSplitPane();
    }

    private JToolBar createCalcSettingToolbar() {
        JToolBar toolbar = new JToolBar();

        // The create action gets NONE access when the screen is read-only and FULL access
        // otherwise, through getAccess.
        JButton newBtn =
                new JButton(new CreateCalcSettingMoAction(moSet,
                        moAccess,
                        selectionHandler,
                        this,
                        getAccess(isRightReadOnly),
                        descriptionHandler));
        newBtn.setName("new");
        toolbar.add(newBtn);

        toolbar.add(createDeleteCalcSettingButton());

        toolbar.add(createRenameCalcSettingButton());

        toolbar.add(createDuplicateCalcSettingButton());

        return toolbar;
    }

    /**
     * Create the calculation settings table.
     *
     * @return calculation setting type table
     */
     private JMoTable createCalcSettingTable() {
        // The name column and the type column each sort through a CalcSettingMoComparableProvider
        // built on the stringifier used for display, so the sort order follows the displayed text.
        String name = descriptionHandler.getName(CalcSettingType.NAME);
        MoStringifier nameStringifier = descriptionHandler.getStringifier(CalcSettingType.NAME);
        MoComparableProvider comparableProvider =
                new CalcSettingMoComparableProvider(nameStringifier);

        String type = descriptionHandler.getName(CalcSettingType.SETTING_TYPE);
        MoStringifier optionTypeStringifier = descriptionHandler.getStringifier(CalcSettingType.SETTING_TYPE);
        MoComparableProvider optionTypeComparableProvider =
                new CalcSettingMoComparableProvider(optionTypeStringifier);

         // Column 0 is the audit button column, handled by createAuditActionConverter. The name
         // column is sorted by default, and the type column shows SETTING_TYPE.
         calcSettingTable = JMoTableBuilder
                .init(CalcSettingType.INSTANCE, moSet, selectionHandler, descriptionHandler, MoStatusProvider.NULL, isRightReadOnly)
                .addButtonColumn("", ATRResource.getString("btn.audit"), createAuditActionConverter())
                .addColorColumn(name, nameStringifier, comparableProvider,
                        new CalcSettingRendererParameters(),
                        CalcSettingType.NAME).setDefaultSorted()
                .addColorColumn(type, optionTypeStringifier, optionTypeComparableProvider,
                        new CalcSettingRendererParameters(),
                        CalcSettingType.SETTING_TYPE).getTable();

        // Narrows column 0, the audit icon column, to icon width.
        TableUtils.resizeIconColumn(calcSettingTable, 0);

        return calcSettingTable;
    }

    private JPanel createOptionEditionPanel() {
        // All seven scroll panes are built here, in one pass. The sub-panels that
        // initialiseComponents needs later are stored in fields as they are created.
        securityReturnsScrollPane = new JScrollPane(createSecurityReturnsPanel());
        totalReturnScrollPane = new JScrollPane(createTotalReturnPanel());
        equityScrollPane = new JScrollPane(createEquityAttribPanel());
        fixedIncomeScrollPane = new JScrollPane(createFixedIncomePanel());
        irrScrollPane = new JScrollPane(createIrrPanel());
        riskExAnteScrollPane = new JScrollPane(createRiskExAntePanel());
        riskAmpereScrollPane = new JScrollPane(createRiskAmperePanel());

        securityReturnsScrollPane.putClientProperty(0, CalculationSettingFrameType.Tab.SECURITY.getTabIndex());
        totalReturnScrollPane.putClientProperty(3, CalculationSettingFrameType.Tab.TOTAL_RETURN.getTabIndex());
        equityScrollPane.putClientProperty(2, CalculationSettingFrameType.Tab.EQUITY.getTabIndex());
        fixedIncomeScrollPane.putClientProperty(2, CalculationSettingFrameType.Tab.FIXED_INCOME.getTabIndex());
        irrScrollPane.putClientProperty(2, CalculationSettingFrameType.Tab.IRR.getTabIndex());
        riskExAnteScrollPane.putClientProperty(2, CalculationSettingFrameType.Tab.RISK_EX_ANTE.getTabIndex());
        riskAmpereScrollPane.putClientProperty(2, CalculationSettingFrameType.Tab.RISK_AMPERE.getTabIndex());

        // Starts with all seven tabs. Once a setting is selected, initialiseComponents replaces
        // them with the subset for that setting type.
        tabbedPane = GuiTabbedPanelBuilder
                .initHorizontal()
                .add(SECURITY_RETURNS_LABEL, SECURITY_RETURNS_ICON, securityReturnsScrollPane)
                .add(TOTAL_RETURN_LABEL, TOTAL_RETURN_ICON, totalReturnScrollPane)
                .add(EQUITY_LABEL, EQUITY_ICON, equityScrollPane)
                .add(IRR_LABEL, IRR_ICON, irrScrollPane)
                .add(FIXED_INCOME_LABEL, FIXED_INCOME_ICON, fixedIncomeScrollPane)
                .add(RISK_EX_ANTE_LABEL, RISK_EX_ANTE_ICON, riskExAnteScrollPane)
                .add(RISK_AMPERE_LABEL, RISK_AMPERE_ICON, riskAmpereScrollPane)
                .getPanel();

        // The name and code editors sit above the tabs, outside any tab, and both are sized to 250
        // by 20.
        JComponent nameEditor = editorFactory.getEditor(CalcSettingType.NAME);
        JComponent codeEditor = editorFactory.getEditor(CalcSettingType.CODE);
        JPanel namePanel = GUIGridPanelBuilder.init()
                .add(descriptionHandler.getName(CalcSettingType.NAME), nameEditor)
                .add(descriptionHandler.getName(CalcSettingType.CODE), codeEditor)
                .getFilledPanel();
        namePanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        JComponentUtils.resizeComponent(nameEditor, new Dimension(250, 20));
        JComponentUtils.resizeComponent(codeEditor, new Dimension(250, 20));

        JPanel panel = new JPanel(new BorderLayout());
        panel.add(namePanel, BorderLayout.NORTH);
        panel.add(tabbedPane, BorderLayout.CENTER);

        return panel;
    }

    /**
     * The panel is stored so initialiseComponents can pass it each newly selected option object.
     */
    private JPanel createSecurityReturnsPanel() {
        securityReturnsPanel = new SecurityReturnsPanel(editorFactory, moSet, descriptionHandler, selectionHandler);

        return securityReturnsPanel;
    }

    /**
     * Builds the total-return tab: general options with the annualized-return method and its
     * dependent day-count convention, log-return series and risk-free rate with a view-index
     * shortcut, then a formula block with VaR, IRR-since-inception, population and excess-return
     * options.
     */
    private JPanel createTotalReturnPanel() {
        JMoFrameButton viewIndexButton = NavigationShortcutBuilder
                .init(moAccess, moSet, selectionHandler, false, this)
                .createViewCompositionIndexShortcut();
        viewIndexButton.setPreferredSize(BUTTON_PREFERRED_SIZE);

        // The risk-free rate combo allows an empty value and leaves out the composite index with
        // id -1.
        JComponent riskFreeRateCombo = editorFactory.getEditor(CalcOptionType.STATISTICS_RISK_FREE_RATE, true, new NotFilter(new MoFieldFilter(CompositeIndexType.ID, -1)));
        JComponent returnMethodEditor = editorFactory.getEditor(CalcOptionType.TOTAL_RETURN_ANNUALIZED_RETURN_METHOD, false);
        // The day-count editor is created together with listeners that enable it only for an
        // arithmetic annualized-return method.
        JComponent dayCountConventionEditor = getDayCountConventionComboBox((JComboBox) returnMethodEditor);

        JPanel otherPanel =
                GUIGridPanelBuilder.init()
                        // annual return
                        .add(descriptionHandler.getName(CalcOptionType.TOTAL_RETURN_ANNUALIZED_RETURN_METHOD), returnMethodEditor)
                        .add(new JLabel(descriptionHandler.getName(CalcOptionType.TOTAL_RETURN_DAY_COUNT_CONVENTION)), 2)
                        .add(dayCountConventionEditor).newRow()
                        // generic
                        .addField(editorFactory, CalcOptionType.STATISTICS_LOGARITHMIC_RETURN_SERIE).newRow()
                        .add(descriptionHandler.getName(CalcOptionType.STATISTICS_RISK_FREE_RATE), riskFreeRateCombo)
                        .add(viewIndexButton)
                        .insertGlue()
                        .resizeAllComboBox()
                        .getFilledPanel();
        otherPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("general.label")));

        JPanel formulaPanel = GUIGridPanelBuilder.init()
                .addField(editorFactory, CalcOptionType.STATISTICS_VAR_CONFIDENCE_LEVEL)
                .addField(editorFactory, CalcOptionType.TOTAL_RETURN_IRR_SINCE_INCEPTION_MODE).newRow()
                .addField(editorFactory, CalcOptionType.STATISTICS_VAR_HORIZON)
                .newRow()
                .addField(editorFactory, CalcOptionType.STATISTICS_POPULATION_SERIE)
                .newRow()
                .addField(editorFactory, CalcOptionType.STATISTICS_EXCESS_RETURN_GEOMETRIC)
                .resizeAllComponents()
                .getFilledPanel();
        formulaPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("formula")));

        // Stacks the two blocks at zero vertical weight and puts glue underneath, so they stay at
        // the top of the scroll pane.
        JPanel panel =
                GUIGridPanelBuilder.init()
                        .add(otherPanel, 1, null, 0.0).newRow()
                        .add(formulaPanel, 1, null, 0.0)
                        .insertGlue()
                        .getFilledPanel();

        panel.setName("TotalReturn");

        return panel;
    }

    /**
     * The day-count editor starts disabled. It is re-evaluated each time the return-method combo
     * fires an action, using the last selected option object, and each time an option object is
     * selected.
     */
    private JComponent getDayCountConventionComboBox(JComboBox returnMethodEditor) {
        JComponent dayCountConventionEditor = editorFactory.getEditor(CalcOptionType.TOTAL_RETURN_DAY_COUNT_CONVENTION, false);
        dayCountConventionEditor.setEnabled(false);

        returnMethodEditor.addActionListener(e -> updateEditorState(dayCountConventionEditor,
                selectionHandler.getLastSelectedMo(CalcOptionType.INSTANCE)));

        selectionHandler.addListener(CalcOptionType.INSTANCE, new MoSingleSelectionListener() {
            @Override
            public void moSelected(ManagedObject optionMo) {
                updateEditorState(dayCountConventionEditor, optionMo);
            }
        });

        return dayCountConventionEditor;
    }

    /**
     * Enables the day-count editor only when the option's annualized-return method id equals the
     * arithmetic methodology id. Any other method disables it, and so does having no option
     * selected.
     */
    private void updateEditorState(JComponent dayCountConventionEditor, ManagedObject optionMo) {
        if (optionMo == null) {
            dayCountConventionEditor.setEnabled(false);
            return;
        }

        Integer id = optionMo.get(CalcOptionType.TOTAL_RETURN_ANNUALIZED_RETURN_METHOD);

        dayCountConventionEditor.setEnabled(id.equals(TAnnualizedReturnMethodologyType.MO_ARITHMETIC.getId()));
    }

    /**
     * The equity panel is stored so initialiseComponents can reinitialise it for each selected
     * option object.
     */
    private JPanel createEquityAttribPanel() {
        equityAttribPanel = new EquityAttribPanel(editorFactory, selectionHandler, moSet, moAccess, isRightReadOnly, SHOW_AD_HOC);

        return equityAttribPanel;
    }

    /**
     * Stored so initialiseComponents can call its fixed-income initialisation on each selection.
     */
    private FixedIncomeAttribPanel createFixedIncomePanel() {
        fixedIncomeAttribPanel = new FixedIncomeAttribPanel(editorFactory, moSet, moAccess, selectionHandler, descriptionHandler, SHOW_AD_HOC);

        return fixedIncomeAttribPanel;
    }

    /**
     * The IRR panel is not stored because initialiseComponents never reinitialises it.
     */
    private JPanel createIrrPanel() {
        return new IrrPanel(editorFactory, selectionHandler, moAccess);
    }

    /**
     * Builds the risk tab as two columns. The left column is the ex-ante model: historic, matrix,
     * performance series and parametric VaR blocks. The right column is the multi-factor model:
     * general, specific and checks blocks.
     */
    private JPanel createRiskExAntePanel() {
        // This historic data provider combo is the only data-provider combo built with allowNull
        // true. The multi-factor and Ampere ones pass false.
        JMoComboBox riskDataProviderCbo = getDataSourceWithViewComboBox(CalcOptionType.RISK_DATA_PROVIDER, editorFactory, true);
        JPanel historicPanel =
                GUIGridPanelBuilder
                        .init()
                        // period
                        .add(descriptionHandler.getName(CalcOptionType.RISK_PERIOD_ID), createRiskPeriodCombo(CalcOptionType.RISK_PERIOD_ID)).newRow()
                        // step
                        .add(descriptionHandler.getName(CalcOptionType.RISK_CALCULATION_STEP_ID), createRiskCalculationStepCombo(CalcOptionType.RISK_CALCULATION_STEP_ID)).newRow()
                        // missing quotes
                        .addField(editorFactory, CalcOptionType.RISK_MISSING_QUOTE_METHOD).newRow()
                        // data source
                        .add(descriptionHandler.getName(CalcOptionType.RISK_DATA_PROVIDER), riskDataProviderCbo)
                        .resizeAllComboBox()
                        .getFilledPanel();
        historicPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("calcOption.price.historic")));

        // The matrix search-lag field comes from createMatrixSearchLagText, which also registers
        // the listener that enables it.
        JPanel matrixPanel =
                GUIGridPanelBuilder
                        .init()
                        // Matrix managment mode
                        .addField(editorFactory, CalcOptionType.RISK_MATRIX_MANAGMENT_MODE).newRow()
                        // matrix storage mode
                        .addField(editorFactory, CalcOptionType.RISK_MATRIX_STORAGE_MODE).newRow()
                        .add(descriptionHandler.getName(CalcOptionType.RISK_MATRIX_SEARCH_LAG), createMatrixSearchLagText())
                        .resizeAllComponents()
                        .getFilledPanel();
        matrixPanel.setBorder(BorderFactory.createTitledBorder(ATRResource
                        .getString("matrix")));

        JPanel perfPanel =
                GUIGridPanelBuilder
                        .init()
                        .addField(editorFactory, CalcOptionType.RISK_LOGARITHMIC_RETURN_SERIE).newRow()
                        .addField(editorFactory, CalcOptionType.RISK_POPULATION_SERIE)
                        .resizeAllComboBox()
                        .getFilledPanel();
        perfPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("performance.serie")));

        JPanel varPanel =
                GUIGridPanelBuilder
                        .init()
                        .addField(editorFactory, CalcOptionType.RISK_VAR_CONFIDENCE_LEVEL).newRow()
                        .addField(editorFactory, CalcOptionType.RISK_VAR_HORIZON).newRow()
                        .resizeAllComponents()
                        .getFilledPanel();
        varPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("parametric.var")));

        JPanel exAnteRiskPanel =
                GUIGridPanelBuilder
                        .init()
                        .add(historicPanel, 1, null, 0.0).newRow()
                        .add(matrixPanel, 1, null, 0.0).newRow()
                        .add(perfPanel, 1, null, 0.0).newRow()
                        .add(varPanel, 1, null, 0.0).newRow()
                        .insertGlue()
                        .resizeAllComboBox()
                        .getFilledPanel();
        exAnteRiskPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("exante.risk.model")));

        // Multi-factor risk model
        JMoComboBox riskMultiFactorDataProviderCbo = getDataSourceWithViewComboBox(CalcOptionType.RISK_MULTI_FACTOR_DATA_PROVIDER, editorFactory, false);
        JPanel generalMultiFactorRiskPanel =
                GUIGridPanelBuilder
                        .init()
                        // period
                        .add(descriptionHandler.getName(CalcOptionType.RISK_MULTI_FACTOR_PERIOD_ID), createRiskMultiFactorPeriodCombo()).newRow()
                        // missing quotes
                        .add(descriptionHandler.getName(CalcOptionType.RISK_MULTI_FACTOR_MISSING_QUOTE_METHOD), createRiskMultiFactorMissingQuoteMethodCombo()).newRow()
                        // data source
                        .add(descriptionHandler.getName(CalcOptionType.RISK_MULTI_FACTOR_DATA_PROVIDER), riskMultiFactorDataProviderCbo).newRow()
                        // Factor based off bmk bets shift
                        .add(descriptionHandler.getName(CalcOptionType.FACTOR_BASED_OFF_BMK_BETS_SHIFT), createReadOnlyOffBmkBetsShiftCombo())
                        .resizeAllComboBox()
                        .getFilledPanel();
        generalMultiFactorRiskPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("general.label")));

        JPanel specificMultiFactorRiskPanel = createRiskMultiFactorSpecificPanel();
        JPanel checkMultiFactorRiskPanel = createCheckRiskMultiFactorSpecificPanel();

        JPanel multiFactorRiskPanel =
                GUIGridPanelBuilder
                        .init()
                        .add(generalMultiFactorRiskPanel, 1, null, 0.0).newRow()
                        .add(specificMultiFactorRiskPanel, 1, null, 0.0).newRow()
                        .add(checkMultiFactorRiskPanel, 1, null, 0.0).newRow()
                        .insertGlue()
                        .resizeAllComboBox()
                        .getFilledPanel();
        multiFactorRiskPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("multi.factor.risk.model")));

        // The ex-ante column spans rows 0 and 1 and the multi-factor column takes row 0 of column
        // 1. The glue at row 2, with a vertical weight of 200, pushes both to the top, and the
        // glue in column 2 takes the spare width.
        JPanel panel = new JPanel(new GridBagLayout());
        panel.add(exAnteRiskPanel,
                new GridBagConstraints(0, 0, 1, 2, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
        panel.add(multiFactorRiskPanel,
                new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
        panel.add(Box.createGlue(),
                new GridBagConstraints(0, 2, 1, 1, 0, 200, GridBagConstraints.NORTHWEST, GridBagConstraints.VERTICAL, new Insets(0, 0, 0, 0), 0, 0));
        panel.add(Box.createGlue(),
                new GridBagConstraints(2, 1, 1, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));

        panel.setName("RiskExAnte");

        return panel;
    }

    /**
     * The segment combo leaves out the segment with id -1. Choosing a segment writes its id into
     * RISK_MULTI_FACTOR_SPECIFIC_SEGMENT_ID of the last selected option object.
     */
    private JPanel createRiskMultiFactorSpecificPanel() {
        MoFilter excludedSegmentsFilter = new NotFilter(new MoFieldFilter(TSpecificSpreadSegmentType.ID, -1));
        segmentCategoryComboBox =
                JMoCategoryComboBoxBuilder.init(TSpecificSpreadSegmentType.CATEGORY_ID, moSet, selectionHandler, descriptionHandler, false, false)
                        .withFilter(excludedSegmentsFilter)
                        .withSelectionChange(segmentMo -> {
                            ManagedObject calcOptionMo = selectionHandler.getLastSelectedMo(CalcOptionType.INSTANCE);
                            moSet.update(calcOptionMo.getKey(), CalcOptionType.RISK_MULTI_FACTOR_SPECIFIC_SEGMENT_ID, segmentMo.get(TSpecificSpreadSegmentType.ID));
                        })
                        .get();
        segmentCategoryComboBox.resize();

        JMoComboBox specificSpreadMgmtComboBox = (JMoComboBox) editorFactory.getEditor(CalcOptionType.RISK_MULTI_FACTOR_SPECIFIC_SPREAD_ID, false);
        JLabel label = new JLabel(descriptionHandler.getName(CalcOptionType.RISK_MULTI_FACTOR_SPECIFIC_SEGMENT_ID));

        // The segment combo and its label are first disabled and hidden, and shown again only when
        // an option is selected and its spread management is by segment. For example, switching
        // the management mode away from by-segment hides both.
        specificSpreadMgmtComboBox.addActionListener(e -> {
            ManagedObject calcOptionMo = selectionHandler.getLastSelectedMo(CalcOptionType.INSTANCE);
            segmentCategoryComboBox.setEnabled(false);
            segmentCategoryComboBox.setVisible(false);
            label.setEnabled(false);
            label.setVisible(false);
            if (calcOptionMo == null) {
                return;
            }

            if (isBySegmentSpecificManagement(calcOptionMo)) {
                segmentCategoryComboBox.setEnabled(true);
                segmentCategoryComboBox.setVisible(true);
                label.setEnabled(true);
                label.setVisible(true);
            }
        });

        JMoComboBox riskMultiFactorMbsPaydown = (JMoComboBox) editorFactory.getEditor(CalcOptionType.RISK_MULTI_FACTOR_MBS_PAYDOWN, false);

        JPanel specificMultiFactorRiskPanel =
                GUIGridPanelBuilder.init()
                        .add(descriptionHandler.getName(CalcOptionType.RISK_MULTI_FACTOR_SPECIFIC_SPREAD_ID), specificSpreadMgmtComboBox).newRow()
                        .add(label)
                        .add(segmentCategoryComboBox).newRow()
                        .add(descriptionHandler.getName(CalcOptionType.RISK_MULTI_FACTOR_MBS_PAYDOWN), riskMultiFactorMbsPaydown)
                        .resizeAllComboBox()
                        .getFilledPanel();
        specificMultiFactorRiskPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("multi.factor.risk.option.effectOptions")));

        return specificMultiFactorRiskPanel;
    }

    /**
     * Puts the consistency threshold field next to a basis-points unit label, in a block titled
     * checks.
     */
    private JPanel createCheckRiskMultiFactorSpecificPanel() {
        JPanel checkMultiFactorRiskPanel =
                GUIGridPanelBuilder.init()
                        .add(descriptionHandler.getName(CalcOptionType.RISK_MULTI_FACTOR_CONSISTENCY_THRESHOLD), createRiskMultiFactorThresholdField())
                        .add(new JLabel(ATRResource.getString("bps.with.paranthesis")), new Insets(5, 5, 5, 5)).newRow()
                        .newRow()
                        .getFilledPanel();
        checkMultiFactorRiskPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("checks")));

        return checkMultiFactorRiskPanel;
    }

    /**
     * The cast relies on the factory returning a double field for the threshold.
     */
    private JMoDoubleField createRiskMultiFactorThresholdField() {
        return (JMoDoubleField) editorFactory.getEditor(CalcOptionType.RISK_MULTI_FACTOR_CONSISTENCY_THRESHOLD);
    }

    /**
     * The comparison is called on the by-segment id, so a null spread-management value returns
     * false instead of throwing.
     */
    private boolean isBySegmentSpecificManagement(ManagedObject calcOptionMo) {
        return TSpecificSpreadManagementType.MO_BY_SEGMENT.getId().equals(calcOptionMo.get(CalcOptionType.RISK_MULTI_FACTOR_SPECIFIC_SPREAD_ID));
    }

    /**
     * Builds the Ampere tab as a single historic block: period, calculation step, data provider, a
     * missing-quote method group headed as ex-ante only, and a multi-management checkbox group.
     */
    private JPanel createRiskAmperePanel() {
        JMoComboBox riskAmpereDataProviderCbo = getDataSourceWithViewComboBox(CalcOptionType.RISK_AMPERE_DATA_PROVIDER, editorFactory, false);
        JPanel historicPanel =
                GUIGridPanelBuilder
                        .init()
                        // period
                        .add(descriptionHandler.getName(CalcOptionType.RISK_AMPERE_PERIOD_ID), createRiskPeriodCombo(CalcOptionType.RISK_AMPERE_PERIOD_ID)).newRow()
                        // step
                        .add(descriptionHandler.getName(CalcOptionType.RISK_AMPERE_CALCULATION_STEP_ID), createRiskCalculationStepCombo(CalcOptionType.RISK_AMPERE_CALCULATION_STEP_ID)).newRow()
                        // data source
                        .add(descriptionHandler.getName(CalcOptionType.RISK_AMPERE_DATA_PROVIDER), riskAmpereDataProviderCbo).newRow()
                        // missing quotes
                        .add(createRiskAmpereMissingQuoteMethodCombo(), 2, new Insets(10, 5, 5, 5)).newRow()
                        // multi management
                        .add(createRiskAmpereMultiManagementCheckBox(), 2, new Insets(10, 5, 5, 5))
                        .resizeAllComboBox()
                        .getFilledPanel();
        historicPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("calcOption.historic")));

        JPanel panel =
                GUIGridPanelBuilder
                        .init()
                            .add(historicPanel, 1, null, 0.0)
                            .insertGlue()
                            .resizeAllComboBox()
                        .getFilledPanel();

        panel.setName("RiskAmpere");

        return panel;
    }

    /**
     * Package-visible and static, so other panels can build the same data-provider combo. Every
     * choice is filtered through TDataProviderType's not-source-setting filter.
     */
    static JMoComboBox getDataSourceWithViewComboBox(LinkField dataProviderField, JMoEditorFactory editorFactory, boolean allowNull) {
        return  (JMoComboBox) editorFactory.getEditor(dataProviderField, allowNull, TDataProviderType.getNotSourceSettingMoFilter());
    }

    /**
     * The search-lag field follows the selected matrix management mode. It is enabled only when a
     * mode is selected and that mode is not the calculated-matrix mode, so a null selection
     * disables it.
     */
    private JMoNumberField createMatrixSearchLagText() {
        matrixSearchLagTxt = (JMoNumberField) editorFactory.getEditor(CalcOptionType.RISK_MATRIX_SEARCH_LAG);
        selectionHandler.addListener(TMatrixManagmentModeType.INSTANCE, new MoSingleSelectionListener() {
            @Override
            public void moSelected(ManagedObject mo) {
                boolean isEnable = mo != null
                        && !TMatrixManagmentModeType.MO_MATRIX_CALCULATED_MODE.getId().equals(mo.get(TMatrixManagmentModeType.ID));
                matrixSearchLagTxt.setEnabled(isEnable);
            }
        });

        return matrixSearchLagTxt;
    }

     /**
      * The step combo is built non-nullable and limited by RiskExAnteAndExPostStepFrequencyFilter,
      * then explicitly enabled. The ex-ante and Ampere tabs share this method.
      */
     private JMoComboBox createRiskCalculationStepCombo(LinkField riskCalculationStepField) {
         JMoComboBox stepCombo =
                 (JMoComboBox) editorFactory.getEditor(riskCalculationStepField, NULL_NOT_ALLOWED, new RiskExAnteAndExPostStepFrequencyFilter());
         stepCombo.setEnabled(true);

         return stepCombo;
     }

    /**
     * The period combo is non-nullable and filtered by TFrequencyType.RiskExAntePeriodFilter with
     * false. The ex-ante and Ampere tabs both use it.
     */
    private JMoComboBox createRiskPeriodCombo(LinkField riskPeriodField) {
        JMoComboBox periodCombo =
                 (JMoComboBox) editorFactory.getEditor(riskPeriodField, NULL_NOT_ALLOWED, new TFrequencyType.RiskExAntePeriodFilter(false));
        periodCombo.setEnabled(true);

        return periodCombo;
    }

    /**
     * The filter rejects a null frequency object and a null frequency id. Every other period is
     * kept only when TFrequencyUtils.isRiskMultiFactorPeriod accepts its id.
     */
    private JMoComboBox createRiskMultiFactorPeriodCombo() {
        JMoComboBox periodCombo =
                (JMoComboBox) editorFactory.getEditor(CalcOptionType.RISK_MULTI_FACTOR_PERIOD_ID, NULL_NOT_ALLOWED, (MoFilter) periodMo -> {
                    if (periodMo == null) {
                        return false;
                    }

                    Integer periodId = periodMo.get(TFrequencyType.ID);
                    if (periodId == null) {
                        return false;
                    }

                    return TFrequencyUtils.isRiskMultiFactorPeriod(periodId);
                });

        periodCombo.setEnabled(true);

        return periodCombo;
    }


    /**
     * Offers only the missing-quote method ids listed in the InMoFilter. The combo is placed under
     * a separator whose title comes from the ex-ante-only resource text.
     */
    private JPanel createRiskAmpereMissingQuoteMethodCombo() {
        JMoComboBox missingQuoteMethodCombo =
                (JMoComboBox) editorFactory.getEditor(
                                CalcOptionType.RISK_AMPERE_MISSING_QUOTE_METHOD,
                                NULL_NOT_ALLOWED,
                                new InMoFilter(TMissingQuoteMethodType.ID, 2, 1));
        missingQuoteMethodCombo.setEnabled(true);

        return GUIGridPanelBuilder.init()
                .add(createSeparatorPanel(ATRResource.getString("calcOption.exante.only")), 2).newRow()
                .add(descriptionHandler.getName(CalcOptionType.RISK_AMPERE_MISSING_QUOTE_METHOD), missingQuoteMethodCombo)
                .resizeAllComboBox()
                .getFilledPanel();
    }

    /**
     * The third argument true builds the off-benchmark bets shift combo as read-only, whatever the
     * screen's own read-only flag is.
     */
    private JMoComboBox createReadOnlyOffBmkBetsShiftCombo() {
        JMoComboBox readOnlyCombo =
                (JMoComboBox) editorFactory.getEditor(CalcOptionType.FACTOR_BASED_OFF_BMK_BETS_SHIFT, NULL_NOT_ALLOWED, true);
        readOnlyCombo.setName("riskMultiFactorReadOnlyOffBmkBetsShiftCombo");

        return readOnlyCombo;
    }

    /**
     * Uses the same two missing-quote ids as the Ampere combo, but returns the bare combo, with no
     * separator panel.
     */
    private JMoComboBox createRiskMultiFactorMissingQuoteMethodCombo() {
        JMoComboBox missingQuoteMethodCombo =
                (JMoComboBox) editorFactory.getEditor(
                        CalcOptionType.RISK_MULTI_FACTOR_MISSING_QUOTE_METHOD,
                        NULL_NOT_ALLOWED,
                        new InMoFilter(TMissingQuoteMethodType.ID, 2, 1));
        missingQuoteMethodCombo.setEnabled(true);

        return missingQuoteMethodCombo;
    }

    /**
     * Places the multi-management-only editor under a separator spanning two columns.
     */
    private JPanel createRiskAmpereMultiManagementCheckBox() {
        return GUIGridPanelBuilder.init()
                .add(createSeparatorPanel(ATRResource.getString("riskAmpere.multiManagement")), 2).newRow()
                .add(editorFactory, CalcOptionType.RISK_AMPERE_MULTI_MANAGEMENT_ONLY)
                .getFilledPanel();
    }

    /**
     * Clears every tab, then re-adds the existing scroll panes for the setting type.
     * Security-return settings get one tab, attribution-and-risk settings get five, total-return
     * settings get one, and any other type gets all seven. The sub-panels are then initialised
     * with the option object, whether or not their tab is visible.
     */
    private void initialiseComponents(ManagedObject calcOptionMo, int settingTypeId) {

        tabbedPane.removeAll();

        switch (settingTypeId) {
            // security returns setting
            case TCalcSettingTypeType.SECURITY_RETURN:
                tabbedPane.addTab(SECURITY_RETURNS_LABEL, SECURITY_RETURNS_ICON, securityReturnsScrollPane);
                break;

            // attribution and risk setting
            case TCalcSettingTypeType.ATTRIB_RISK:
                tabbedPane.addTab(EQUITY_LABEL, EQUITY_ICON, equityScrollPane);
                tabbedPane.addTab(FIXED_INCOME_LABEL, FIXED_INCOME_ICON, fixedIncomeScrollPane);
                tabbedPane.addTab(IRR_LABEL, IRR_ICON, irrScrollPane);
                tabbedPane.addTab(RISK_EX_ANTE_LABEL, RISK_EX_ANTE_ICON, riskExAnteScrollPane);
                tabbedPane.addTab(RISK_AMPERE_LABEL, RISK_AMPERE_ICON, riskAmpereScrollPane);
                break;

            // total return setting
            case TCalcSettingTypeType.TOTAL_RETURN:
                tabbedPane.addTab(TOTAL_RETURN_LABEL, TOTAL_RETURN_ICON, totalReturnScrollPane);
                break;

            default:
                tabbedPane.addTab(SECURITY_RETURNS_LABEL, SECURITY_RETURNS_ICON, securityReturnsScrollPane);
                tabbedPane.addTab(TOTAL_RETURN_LABEL, TOTAL_RETURN_ICON, totalReturnScrollPane);
                tabbedPane.addTab(EQUITY_LABEL, EQUITY_ICON, equityScrollPane);
                tabbedPane.addTab(FIXED_INCOME_LABEL, FIXED_INCOME_ICON, fixedIncomeScrollPane);
                tabbedPane.addTab(IRR_LABEL, IRR_ICON, irrScrollPane);
                tabbedPane.addTab(RISK_EX_ANTE_LABEL, RISK_EX_ANTE_ICON, riskExAnteScrollPane);
                tabbedPane.addTab(RISK_AMPERE_LABEL, RISK_AMPERE_ICON, riskAmpereScrollPane);
                break;
        }

        // The hidden panels are initialised too, so their editors already reflect the selected
        // option object.
        securityReturnsPanel.initialiseComponents(calcOptionMo);
        equityAttribPanel.initialiseComponents(calcOptionMo);
        initialiseRiskExAnteComponents(calcOptionMo);
        fixedIncomeAttribPanel.initialiseFixedIncomeComponents(calcOptionMo);
        initialiseRiskMultiFactorComponents(calcOptionMo);
    }

    /**
     * Sets the segment combo to the segment stored in the option object and disables it unless
     * spread management is by segment. Enabling it again is left to the spread-management combo's
     * listener.
     */
    private void initialiseRiskMultiFactorComponents(ManagedObject calcOptionMo) {
        segmentCategoryComboBox.moSelected(TSpecificSpreadSegmentType.getSegmentMo(calcOptionMo.get(CalcOptionType.RISK_MULTI_FACTOR_SPECIFIC_SEGMENT_ID)));

        if (!isBySegmentSpecificManagement(calcOptionMo)) {
            segmentCategoryComboBox.setEnabled(false);
        }
    }

    /**
     * Disables the search-lag field when the option uses the calculated-matrix mode. In any other
     * mode its state is left to the matrix-mode selection listener.
     */
    private void initialiseRiskExAnteComponents(ManagedObject calcOptionMo) {
         Integer matrixManagmentMode = calcOptionMo.get(CalcOptionType.RISK_MATRIX_MANAGMENT_MODE);

         if (TMatrixManagmentModeType.MO_MATRIX_CALCULATED_MODE.getId().equals(matrixManagmentMode)) {
             matrixSearchLagTxt.setEnabled(false);
         }
    }

    /**
     * Collects the initial objects that CalcOption combos need. Each used CalcOption field that is
     * a LinkField contributes its target type's initial objects, provided
     * ExtendedBrabetorTypeRepository knows the target's table. Fields that are not links are
     * skipped.
     */
    public static List<ManagedObject> getOptionsInitialMos() {
        ObjectTypesRepository repository = ExtendedBrabetorTypeRepository.get();
        List<ManagedObject> initialMos = new ArrayList<>();

        for (Field field : CalcOptionType.INSTANCE.getFields()) {
            if (CalcOptionType.isUnusedField(field) || !(field instanceof LinkField)) {
                continue;
            }

            ObjectType targetType = ((LinkField)field).getTargetType();

            if (repository.findObjectTypeFromTable(targetType.getTableName()) != null) {
                initialMos.addAll(targetType.getInitialMos());
            }
        }

        return initialMos;
    }

    /**
     * Creates the default setting with id -1 in moSet if it is missing, then builds one CalcOption
     * object for every setting, the default one included. The objects are returned for the caller
     * to add, not stored here.
     */
    public static List<ManagedObject> createOptionMos(MoSet moSet) {
        Key key = KeyBuilder.createSingle(CalcSettingType.INSTANCE, -1);
        ManagedObject defaultSettingMo = moSet.findMo(key);

        if (defaultSettingMo == null) {
            moSet.create(key);
        }

        List<ManagedObject> optionMos = new ArrayList<>();
        List<ManagedObject> settingMos = moSet.getAll(CalcSettingType.INSTANCE);

        for (ManagedObject settingMo: settingMos) {
            optionMos.add(CalcOptionUtils.createCalcOptionMo(settingMo.get(CalcSettingType.ID), moSet));
        }

        return optionMos;
    }

    /**
     * Writes default option values for a setting whose type has just been set. Security-return and
     * total-return types get only their own category fields. An attribution-and-risk type gets all
     * non-key fields minus those two categories, and any other type keeps every non-key field.
     * Each used field gets a find-or-create value row holding its converted default.
     */
    private void createOptionValueMos(Integer settingId, Integer settingType, MoSet moSet, MoAccess moAccess) {
        List<Field> optionFields = CalcOptionType.INSTANCE.getFieldsWithoutKeyFields();

        // 1: security returns, 3: total return, 2: attribution and risk
        if (IntegerUtils.equals(Integer.valueOf(TCalcSettingTypeType.SECURITY_RETURN), settingType)) {
            optionFields = CalcOptionCategory.getSecurityReturnsFields();
        } else if (IntegerUtils.equals(Integer.valueOf(TCalcSettingTypeType.TOTAL_RETURN), settingType)) {
            optionFields= CalcOptionCategory.getTotalReturnFields();
        } else if (IntegerUtils.equals(Integer.valueOf(TCalcSettingTypeType.ATTRIB_RISK), settingType)) {
            // Removing both category lists leaves only the fields that belong to neither the
            // security-returns category nor the total-return category.
            optionFields.removeAll(CalcOptionCategory.getSecurityReturnsFields());
            optionFields.removeAll(CalcOptionCategory.getTotalReturnFields());
        }

        for (Field field: optionFields) {
            if (CalcOptionType.isUnusedField(field)) {
                continue;
            }

            // Looks for an existing row for this setting and column name, so a setting whose type
            // changes again reuses its rows instead of gaining duplicates.
            MoList calcOptionMos = moSet.getAll(
                    CalcOptionValueType.INSTANCE,
                    new AndFilter(
                            new MoFieldFilter(CalcOptionValueType.CALC_SETTING_ID, settingId),
                            new MoFieldFilter(CalcOptionValueType.CALC_OPTION_CODE, field.getColumnName())));

            Key key;

            if (calcOptionMos.isEmpty()) {
                Integer calcOptionId = moAccess.getNextId(CalcOptionValueType.INSTANCE, 1);
                key = KeyBuilder.createSingle(CalcOptionValueType.INSTANCE, calcOptionId);

                moSet.create(key);
                moSet.update(key, CalcOptionValueType.CALC_SETTING_ID, settingId);
                moSet.update(key, CalcOptionValueType.CALC_OPTION_CODE, field.getColumnName());
            } else {
                key = calcOptionMos.get(0).getKey();
            }

            // If the default is rejected, a warning is logged and the loop goes on. The row
            // created above keeps its setting id and code but gets no value.
            try {
                moSet.update(key, CalcOptionValueType.VALUE,
                             convertOptionValueToString(field, field.getDefaultValue()));
            } catch (InvalidFieldValueException e) {
                log.warn("Erroneous value for setting " + settingId + " - option '" + field.getColumnName() + "' = " + field.getDefaultValue());
            }
        }
    }

    /**
     * Converts a value through the field's converter visitor. If the visitor yields the literal
     * text "null", null is stored instead of that string.
     */
    private static String convertOptionValueToString(Field field, Object value) {
        FieldValueToStringConverterVisitor visitor = new FieldValueToStringConverterVisitor(value);
        field.safeVisitField(visitor);
        String convertedValue = visitor.getValue();

        if ("null".equals(convertedValue)){
            return null;
        }

        return convertedValue;
    }

    /**
     * Only two access levels are used: NONE for a read-only screen and FULL otherwise.
     */
    private Access getAccess(boolean isRightReadOnly) {
        return isRightReadOnly ? Access.NONE : Access.FULL;
    }

    /**
     * The delete action asks for confirmation, then checks the database for portfolio
     * configurations that use the setting. If any exist, it names the first linked portfolio in a
     * warning and stops. Otherwise it removes the setting's option object, its value rows and
     * finally the setting itself from moSet. Nothing reaches the database until commit.
     */
    private JMoButton createDeleteCalcSettingButton() {
        MoFunctor deleteFunctor = mo-> {
            ManagedObject calcSettingMo = mo;

            if (calcSettingMo == null) {
                return;
            }

            String message = ATRResource.getString("objectType.deletionConfirm") +
                    " '" + calcSettingMo.get(CalcSettingType.NAME) + "' ?";

            int ret = JOptionPane.showConfirmDialog(
                    this,
                    message,
                    ATRResource.getString("Dialog.deletion"),
                        JOptionPane.YES_NO_OPTION,
                        JOptionPane.WARNING_MESSAGE);

            // With a YES_NO dialog, OK_OPTION has the same value as YES_OPTION in Swing, so this
            // branch runs on Yes.
            if (ret == JOptionPane.OK_OPTION) {
                Integer calcSettingId = calcSettingMo.get(CalcSettingType.ID);

                // Queries the stored links directly, not moSet, so a link is found only once it
                // has been committed. Only the first link's portfolio is reported.
                List<ManagedObject> ptfConfigMos =
                        moAccess.startQuery(ATTRLinkAttrPtfBenchType.INSTANCE,
                                equal(ATTRLinkAttrPtfBenchType.CALC_SETTING_ID, calcSettingId)).
                                select(ATTRLinkAttrPtfBenchType.ATPTF_ID).execute();

                if (!ptfConfigMos.isEmpty()) {
                    String warningMsg;
                    ManagedObject configMo = ptfConfigMos.get(0);
                    List<ManagedObject> ptfMos = moAccess.startQuery(
                            PortfolioType.INSTANCE,
                            equal(PortfolioType.ID, configMo.get(ATTRLinkAttrPtfBenchType.ATPTF_ID))).
                            select(PortfolioType.NAME).execute();
                    ManagedObject ptfMo = ptfMos.get(0);
                    warningMsg = ATRResource.getString("calcSettingDeleteForbidden") +
                                 " '" + calcSettingMo.get(CalcSettingType.NAME) + "'. " +
                                 ATRResource.getString("calcSettingUsedByConfig") + "'" +
                                 ptfMo.get(PortfolioType.NAME) + "'";
                    JOptionPane.showMessageDialog(this, warningMsg, ATRResource.getString("label.warning"), JOptionPane.WARNING_MESSAGE);
                    return;
                }

                // The selection is cleared before anything is deleted, so the table no longer
                // points at the setting when it disappears.
                selectionHandler.clearSelection(CalcSettingType.INSTANCE);
                // The option object shares the setting's id, so its key is built from
                // calcSettingId.
                moSet.delete(KeyBuilder.createSingle(CalcOptionType.INSTANCE, calcSettingId));
                List<ManagedObject> calcOptionValueMos =
                        moSet.getAll(
                                CalcOptionValueType.INSTANCE,
                                new MoFieldFilter(CalcOptionValueType.CALC_SETTING_ID, calcSettingId)
                        );
                for (ManagedObject calcOptionValueMo: calcOptionValueMos) {
                    moSet.delete(calcOptionValueMo.getKey());
                }
                moSet.delete(calcSettingMo.getKey());
            }
        };

        // The button runs the delete functor on the selected setting. It is enabled through the
        // shared update functor, which excludes the default setting.
        JMoButton deleteButton = editorFactory.getJMoButton(
                IconsResource.getImageIcon("button-delete"),
                new ObjectType[]{CalcSettingType.INSTANCE},
                selectionHandler,
                deleteFunctor,
                createCalcSettingUpdateFunctor());
        deleteButton.setName("deleteButton");
        deleteButton.setToolTipText(ATRResource.getString("button.Remove"));
        return deleteButton;
    }

    /**
     * The rename action asks for a new name, starting from the current one. A null answer means
     * nothing changes, and any other answer updates NAME in moSet.
     */
    private Component createRenameCalcSettingButton() {
        MoFunctor renameGroupFunctor = mo -> {
            ManagedObject calcSettingMo = mo;
            String name = MoGuiUtils.askForANewName(
                    this,
                    ATRResource.getString("calcSetting.name"),
                    calcSettingMo.get(CalcSettingType.NAME),
                    moSet,
                    CalcSettingType.INSTANCE,
                    CalcSettingType.NAME);
            if (name != null) {
                moSet.update(calcSettingMo.getKey(), CalcSettingType.NAME, name);
            }
        };

        JMoButton renameCalcSettingBtn = editorFactory.getJMoButton(
                IconsResource.getImageIcon("button-rename"),
                new ObjectType[]{CalcSettingType.INSTANCE},
                selectionHandler,
                renameGroupFunctor,
                createCalcSettingUpdateFunctor());
        renameCalcSettingBtn.setName("renameCalcSettingBtn");
        renameCalcSettingBtn.setToolTipText(ATRResource.getString("button.Rename"));

        return renameCalcSettingBtn;
    }

    /**
     * Enables a button only when a setting is selected, the screen is not read-only, and the
     * setting's id is not -1. For example, selecting the default setting created by
     * createOptionMos disables delete, rename and duplicate.
     */
    private JMoButton.Functor createCalcSettingUpdateFunctor() {
        return mo -> (mo != null) && !isRightReadOnly && (mo.get(CalcSettingType.ID) != -1);
    }

    /**
     * The duplicate action asks for a name, starting from the text newCalcSetting, and does
     * nothing on a null or empty answer. Otherwise it takes a new setting id, creates the copy,
     * copies the option object and the value rows onto the new id, and force-selects the copy so
     * the tabs show it.
     */
    private JMoButton createDuplicateCalcSettingButton() {
        MoFunctor duplicateFunctor = mo -> {
            ManagedObject calcSettingMo = mo;

            if (calcSettingMo == null) {
                return;
            }

            String name = MoGuiUtils.askForANewName(
                    this,
                    ATRResource.getString("calcSetting.name"),
                    "newCalcSetting",
                    moSet,
                    CalcSettingType.INSTANCE,
                    CalcSettingType.NAME);

            if (!StringUtils.isEmptyString(name)) {
                // One id is fetched for the new setting. The option object reuses it, because each
                // option object shares its setting's id.
                Integer duplicatedCalcSettingId = moAccess.getNextId(CalcSettingType.INSTANCE, 1);
                ManagedObject duplicatedCalcSettingMo = duplicateCalcSettingMo(duplicatedCalcSettingId, calcSettingMo, name);
                duplicateCalcOptionMo(calcSettingMo, duplicatedCalcSettingId);
                duplicateCalcOptionValueMo(calcSettingMo, duplicatedCalcSettingId);
                selectionHandler.forceSelect(duplicatedCalcSettingMo);
            }
        };

        // The same enabling rule as createCalcSettingUpdateFunctor: a selection, a writable
        // screen, and a setting id other than -1.
        JMoButton.Functor updateFunctor = mo -> (mo != null) && !isRightReadOnly && (mo.get(CalcSettingType.ID) != -1);


        JMoButton duplicateButton = editorFactory.getJMoButton(
                IconsResource.getImageIcon("copy.icon"),
                new ObjectType[]{CalcSettingType.INSTANCE},
                selectionHandler,
                duplicateFunctor,
                updateFunctor);
        duplicateButton.setName("duplicateButton");
        duplicateButton.setToolTipText(ATRResource.getString("button.Duplicate"));

        return duplicateButton;
    }

    /**
     * Copies every used non-key field from the original's option object onto the option keyed by
     * the new setting id. That option was created when duplicateCalcSettingMo set SETTING_TYPE and
     * triggered the addCreationListener listener. Each field update also passes through the option
     * mirror listener, which writes the matching value row.
     */
    private void duplicateCalcOptionMo(ManagedObject originalCalcSettingMo, Integer duplicatedCalcSettingId) {
        ManagedObject originalCalcOptionMo = getCalcOption(originalCalcSettingMo);
        Key duplicatedCalcOptionKey = KeyBuilder.createSingle(CalcOptionType.INSTANCE, duplicatedCalcSettingId);

        List<Field> fields = CalcOptionType.INSTANCE.getFieldsWithoutKeyFields();

        for (Field field: fields) {
            if (CalcOptionType.isUnusedField(field)) {
                continue;
            }

            moSet.update(duplicatedCalcOptionKey, field, originalCalcOptionMo.get(field));
        }
    }

    /**
     * Creates the copied setting and uses the chosen name as both NAME and CODE. SETTING_TYPE is
     * written last, so the listener it triggers, which builds the option object and refreshes the
     * table, sees a row that already has its name.
     */
    private ManagedObject duplicateCalcSettingMo(Integer newCalcSettingId, ManagedObject calcSettingMo, String name) {
        Key calcSettingKey = KeyBuilder.createSingle(CalcSettingType.INSTANCE, newCalcSettingId);
        ManagedObject duplicatedCalcSettingMo = moSet.create(calcSettingKey);
        moSet.update(calcSettingKey, CalcSettingType.DESCRIPTION, calcSettingMo.get(CalcSettingType.DESCRIPTION));
        moSet.update(calcSettingKey, CalcSettingType.NAME, name);
        moSet.update(calcSettingKey, CalcSettingType.CODE, name);
        moSet.update(calcSettingKey, CalcSettingType.SETTING_TYPE, calcSettingMo
                .get(CalcSettingType.SETTING_TYPE));

        return duplicatedCalcSettingMo;
    }

    /**
     * Copies the original setting's value strings onto the new setting by option code. Rows with
     * that code may already exist from the defaults and the mirror listener, so a matching row is
     * reused and only a missing code gets a new row.
     */
    private void duplicateCalcOptionValueMo(
            ManagedObject originalCalcSettingMo, Integer duplicatedCalcSettingId) {
        List<ManagedObject> originalCalcOptionValueMos = moSet.getAll(
                CalcOptionValueType.INSTANCE,
                new MoFieldFilter(
                        CalcOptionValueType.CALC_SETTING_ID,
                        originalCalcSettingMo.get(CalcSettingType.ID)));

        // The provider hands out the ids for any value rows created in the loop below.
        NextIdProvider nextIdProvider = NextIdUtils.getNextIdProvider(1, CalcOptionValueType.INSTANCE, moAccess);

        for (ManagedObject originalCalcOptionValueMo: originalCalcOptionValueMos) {
            MoList calcOptionMos = moSet.getAll(
                    CalcOptionValueType.INSTANCE,
                    new AndFilter(
                            new MoFieldFilter(CalcOptionValueType.CALC_SETTING_ID, duplicatedCalcSettingId),
                            new MoFieldFilter(CalcOptionValueType.CALC_OPTION_CODE, originalCalcOptionValueMo
                                    .get(CalcOptionValueType.CALC_OPTION_CODE))));

            Key duplicatedCalcOptionValueKey;

            if (calcOptionMos.isEmpty()) {
                duplicatedCalcOptionValueKey = KeyBuilder.createSingle(CalcOptionValueType.INSTANCE,
                        nextIdProvider.nextId());

                moSet.create(duplicatedCalcOptionValueKey);
                moSet.update(duplicatedCalcOptionValueKey, CalcOptionValueType.CALC_SETTING_ID, duplicatedCalcSettingId);
                moSet.update(duplicatedCalcOptionValueKey, CalcOptionValueType.CALC_OPTION_CODE, originalCalcOptionValueMo
                        .get(CalcOptionValueType.CALC_OPTION_CODE));
            } else {
                duplicatedCalcOptionValueKey = calcOptionMos.get(0).getKey();
            }

            // The original's stored string is copied as it is, with no reconversion, so the copy
            // keeps exactly the text the original holds.
            moSet.update(duplicatedCalcOptionValueKey, CalcOptionValueType.VALUE,
                         originalCalcOptionValueMo.get(CalcOptionValueType.VALUE));
        }
    }

    /**
     * Builds a single-cell JGoodies form whose one growing column holds a titled separator. It is
     * package-visible and static, so other panels can share it.
     */
    static JPanel createSeparatorPanel(String title) {
        FormLayout layout = new FormLayout("fill:pref:grow", "fill:pref:grow");
        PanelBuilder builder = new PanelBuilder(layout);
        CellConstraints cc = new CellConstraints();
        builder.addSeparator(title, cc.xyw(1, 1, 1));

        return builder.getPanel();
    }

    /**
     * Drives the audit button column. Clicking a row opens an audit dialog for that setting, with
     * a busy cursor switched off in the finally block even if building the panel fails. The icon
     * appears only for settings listed in hasAuditCalcSettingIds, and the column's string form is
     * TRUE or FALSE for the same test.
     */
    private ActionConverter createAuditActionConverter() {
        return new ActionConverter() {

            // A null row does nothing, so no busy cursor is left on and no dialog opens.
            public void process(ManagedObject mo) {
                if (mo == null) {
                    return;
                }

                GUIUtils.busyOn(CalculationSettingPanel.this);

                try {
                    CalcSettingAuditPanel calcSettingAuditPanel =
                            new CalcSettingAuditPanel(typesProvider, moSet, moAccess, mo);

                    new DefaultAuditDialog(mo.getKey(), calcSettingAuditPanel, CalculationSettingPanel.this, moSet).setVisible(true);

                } finally {
                    GUIUtils.busyOff(CalculationSettingPanel.this);
                }
            }

            // The button is present, enabled and visible on every row. Only the icon differs
            // between rows.
            public boolean hasAction(ManagedObject mo) {
                return true;
            }

            public boolean isEnabled(ManagedObject mo) {
                return true;
            }

            public boolean isVisible(ManagedObject mo) {
                return true;
            }

            public String getToolTip(ManagedObject mo) {
                return null;
            }

            public ImageIcon toIcon(ManagedObject mo) {
                if (hasAudit(mo)) {
                    return IconsResource.getImageIcon("audit.blue.12");
                }

                return null;
            }

            public MoStringifier getStringifier() {
                return (mo, moSet1) -> hasAudit(mo) ? "TRUE" : "FALSE";
            }

            // Looks up the setting's id in the id set kept by the outer panel, so the result
            // changes after reloadAudits without rebuilding the converter.
            private boolean hasAudit(ManagedObject mo) {
                return hasAuditCalcSettingIds.contains(mo.get(CalcSettingType.ID));
            }
        };
    }

    /**
     * Shows a setting's audit history from a private MoSet holding only that setting, its value
     * rows, its audit links, all loaded audit comments and associations, and the linked-type
     * initial objects. Edits made in the audit dialog therefore never touch the screen's shared
     * set.
     */
    private static class CalcSettingAuditPanel extends JPanel {
        private final MoAccess moAccess;
        private final Integer calcSettingId;
        private final MoSet localMoSet;

        private CalcSettingAuditPanel(
                LinkedTypesProvider typesProvider,
                MoSet moSet,
                MoAccess moAccess,
                ManagedObject calcSettingMo) {
            this.moAccess = moAccess;
            this.calcSettingId = calcSettingMo.get(CalcSettingType.ID);

            // Keeps only the audit links whose parent is this setting with parent entity type 78,
            // the same pair getAuditConstraint uses.
            MoList auditCalcOptionsMos = moSet.getAll(
                    AuditLinkedType.INSTANCE,
                    new AndFilter(
                            new MoFieldFilter(AuditLinkedType.PARENT_ID, calcSettingId),
                            new MoFieldFilter(AuditLinkedType.PARENT_ENTITY_TYPE_ID, 78)
                    ));

            // The comment and association rows are not filtered by setting: every loaded one is
            // copied into the local set.
            MoList auditCommentMos = moSet.getAll(AuditCommentType.INSTANCE);
            MoList auditCommentAssocMos = moSet.getAll(AuditCommentAssocType.INSTANCE);

            localMoSet = MoSetBuilder
                    .init(moAccess.getLocale())
                    .addAll(typesProvider.getInnerTypeInitialMos())
                    .addAll(moSet.getAll(
                            CalcOptionValueType.INSTANCE,
                            new MoFieldFilter(CalcOptionValueType.CALC_SETTING_ID, calcSettingId)))
                    .addAll(moSet.getAll(
                            CalcSettingType.INSTANCE,
                            new MoFieldFilter(CalcSettingType.ID, calcSettingId)))
                    .addAll(auditCalcOptionsMos)
                    .addAll(auditCommentMos)
                    .addAll(auditCommentAssocMos)
                    .getMoSet();
            createLayout();
        }

        /**
         * A tab titled by the setting type's name is added only when audit rows with entity type
         * 78 exist, and one titled by the option value type's name only for entity type 79. With
         * neither, the dialog shows an empty tabbed pane.
         */
        private void createLayout() {
            GuiTabbedPanelBuilder builder = GuiTabbedPanelBuilder.initHorizontal();

            if (hasAudit(78)) {
                builder.add(
                        moAccess.getDescriptionHandler().getName(CalcSettingType.INSTANCE),
                        IconsResource.getImageIcon("audit.blue.16"),
                        AuditTablePanel.init(moAccess, localMoSet, 78).complete());
            }

            if (hasAudit(79)) {
                builder.add(
                        moAccess.getDescriptionHandler().getName(CalcOptionValueType.INSTANCE),
                        IconsResource.getImageIcon("audit.blue.16"),
                        AuditTablePanel.init(moAccess, localMoSet, 79).complete());
            }

            JTabbedPane auditTabbedPane = builder.getPanel();

            auditTabbedPane.setName("tabbedPane");

            setLayout(new BorderLayout());
            add(auditTabbedPane, BorderLayout.CENTER);
        }

        /**
         * Tests ENTITY_TYPE_ID of the local audit links, not PARENT_ENTITY_TYPE_ID, which the
         * constructor already used to select them.
         */
        private boolean hasAudit(Integer entityTypeId) {
            return localMoSet.hasObjects(AuditLinkedType.INSTANCE,
                    AuditLinkedType.ENTITY_TYPE_ID, entityTypeId);
        }

    }
}
