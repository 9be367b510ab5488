/*
 * Builds a Swing dashboard that lists composite portfolios with their GIPS composite data, filters
 * them, and offers buttons that open related frames or change whether a composite is alive. The
 * constructor loads every needed managed object into one MoSet, then builds the filter panel,
 * table and actions panel over that set and a shared MoSelectionHandler, so all widgets read and
 * edit the same in-memory data. Selecting a portfolio row force-selects the composite that shares
 * its ID, and that drives the composite-bound buttons. Edits such as deactivation only change the
 * MoSet and stay pending until commit() applies them through moAccess.
 */
package com.brabetor.attrib.client.panels.portfolio.gips.dashboard;

import com.brabetor.attrib.client.panels.portfolio.DashboardActionUtils;
import com.brabetor.attrib.client.panels.portfolio.audit.PortfolioAuditPanel;
import com.brabetor.attrib.client.panels.portfolio.gips.actions.DisclosureMoOpenFrameAction;
import com.brabetor.attrib.client.panels.portfolio.gips.actions.ReportingCurrenciesMoOpenFrameAction;
import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.actions.FrameActionChangesListener;
import com.brabetor.client.actions.composite.CompositeReturnSettingsAssociationsAction;
import com.brabetor.client.actions.composite.ShowCompositionsForGipsCompositeAction;
import com.brabetor.client.actions.portfolio.PortfolioLanguageMoOpenFrameAction;
import com.brabetor.client.audit.DefaultAuditDialog;
import com.brabetor.client.components.firm.GipsFirmComboBoxBuilder;
import com.brabetor.client.components.firm.GipsFirmPanel;
import com.brabetor.client.components.portfolio.PortfolioCharacteristicsAction;
import com.brabetor.client.datamgt.fees.actions.FeeAssociationsViewAction;
import com.brabetor.client.dialogs.ExceptionDialog;
import com.brabetor.client.framemanager.FrameManager;
import com.brabetor.client.framemanager.types.LaunchCompositeChecksFrameType;
import com.brabetor.client.framemanager.types.ReferenceAssociationFrameType;
import com.brabetor.client.utils.icons.IconRepository;
import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.AuditCommentFunctor;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoFunctor;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.rights.AccessFactory;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.StringUtils;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUIUtils;
import com.brabetor.gui.mo.DesactiveJMoButton;
import com.brabetor.gui.mo.JButtonBuilder;
import com.brabetor.gui.mo.JMoButton;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableCombo;
import com.brabetor.gui.mo.framebuttons.JMoFrameButton;
import com.brabetor.gui.mo.framebuttons.MoOpenFrameAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.table.renderers.ActionConverter;
import com.brabetor.gui.mo.table.renderers.DeletedTableStyle;
import com.brabetor.gui.mo.table.renderers.IconConverter;
import com.brabetor.gui.mo.table.renderers.RendererParameters;
import com.brabetor.gui.mo.table.renderers.Style;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.gui.mo.utils.TableUtils;
import com.brabetor.metamodel.audit.AuditType;
import com.brabetor.metamodel.gips.GipsCompositeType;
import com.brabetor.metamodel.gips.GipsFirmType;
import com.brabetor.metamodel.gips.PortfolioManagerType;
import com.brabetor.metamodel.gips.TCompositeFirmTypeType;
import com.brabetor.metamodel.gips.TGipsFirmTypeType;
import com.brabetor.metamodel.param.CompositeLotCompoType;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.tech.EntityGroupType;
import com.brabetor.metamodel.tech.EntityUserGroupAssocType;
import com.brabetor.metamodel.tech.TechEntityType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.metamodel.typology.TCurrencyLgType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.entities.EntitySelectionMode;
import com.brabetor.metamodel.typology.internaltypology.GipsCompositeConstraints;
import com.brabetor.metamodel.typology.internaltypology.PortfolioConstraints;
import com.brabetor.metamodel.typology.internaltypology.TPooledFundTypeType;
import com.brabetor.metamodel.workflow.WFProcessEntityAssocType;
import com.brabetor.metamodel.workflow.WFProcessType;
import com.brabetor.resources.IconsResource;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.StringJoiner;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

/**
 * The constructor creates panel state in a fixed order: data first, then components, then
 * listeners. Most helper methods assume moSet, selectionHandler and the filter widgets already
 * exist.
 */
public class GipsDashboardPanel extends AbstractJMoPanel {

    /**
     * Handed to createCharacteristicsButton to mark that the portfolios handled here are
     * composites; it never changes.
     */
    private static final boolean IS_COMPOSITE = true;

    private final MoAccess moAccess;
    /**
     * Shared by the table, editor factory, firm combo and every action button; addListeners links
     * the portfolio and composite selections through it.
     */
    private final MoSelectionHandler selectionHandler;
    /**
     * Supplies the field and type labels used in filters, columns and tool tips.
     */
    private final MoDescriptionHandler descriptionHandler;
    /**
     * Set once in the constructor and handed to the editor factory when the layout is built.
     */
    private final boolean isRightReadOnly;

    // to have a cache of all portfolios which have audits
    private final Set<Integer> hasAuditPtfIds = new HashSet<>();

    // Data
    private MoSet moSet;

    // GUI Components
    private JTextField nameField;
    private JTextField codeField;
    private JCheckBox isGipsUsedBox;
    private JMoTable portfolioTable;
    /**
     * Built in createLayout from moSet, so it cannot exist before loadData has run.
     */
    private JMoEditorFactory editorFactory;

    /**
     * Firm picked in the filter panel; a null selection means PortfolioMoFilter applies no firm
     * restriction.
     */
    private JMoFilterableCombo firmComboBox;
    /**
     * Each of these check boxes narrows the table when selected and is ignored when cleared; an
     * action listener refreshes the table on every click.
     */
    private JCheckBox isAliveBox;
    private JCheckBox isAdministrativeBox;
    private JCheckBox isPooledFundBox;

    public GipsDashboardPanel(final MoAccess moAccess, boolean isRightReadOnly) {
        this.moAccess = moAccess;
        // Enabled for portfolios before any query runs, so loadData and loadMos already go through
        // it.
        this.moAccess.useFiltering(PortfolioType.INSTANCE);
        this.selectionHandler = new MoSelectionHandler();
        this.descriptionHandler = moAccess.getDescriptionHandler();

        this.isRightReadOnly = isRightReadOnly;

        // Load Data
        loadData();
        // loadData must run before createLayout, because the editor factory, the firm combo and
        // the table are all bound to the moSet it fills.
        createLayout();
        // Listeners are added after the layout so the firm-selection listener finds portfolioTable
        // already built.
        addListeners();
        // Registered last, once moSet exists, because each listener is tied to that set.
        registerMoAccessListener();

        // At first only alive composites are shown. setSelected does not fire action events, so
        // the table would not re-filter by itself; the explicit refresh below applies these
        // defaults.
        isGipsUsedBox.setSelected(false);
        isAliveBox.setSelected(true);
        isAdministrativeBox.setSelected(false);
        isPooledFundBox.setSelected(false);
        portfolioTable.refresh();

    }

    private void registerMoAccessListener() {
        // Both change listeners are tied to moSet. For portfolios, a MoFieldFilter keeps only
        // those whose PORTFOLIO_TYPE equals 2, the same value the audit query in loadMos uses; for
        // composites, MoFilter.ALL accepts every one.
        moAccess.registerChangesListener(new FrameActionChangesListener(PortfolioType.INSTANCE, moSet, new MoFieldFilter(PortfolioType.PORTFOLIO_TYPE, 2)));
        moAccess.registerChangesListener(new FrameActionChangesListener(GipsCompositeType.INSTANCE, moSet, MoFilter.ALL));
    }

    /**
     * Applies every pending change held in moSet, such as IS_ALIVE updates and deleted workflow
     * links, with the default audit comment, and returns what applyChanges reports.
     */
    public boolean commit() {
        return moAccess.applyChanges(moSet, AuditCommentFunctor.DEFAULT);
    }

    /**
     * True while moSet holds edits that commit() has not yet applied.
     */
    public boolean isModified() {
        return moSet.containsChanges();
    }

    protected void createLayout() {
        setLayout(new GridBagLayout());
        // The editor factory shares moSet, the selection handler and the read-only flag;
        // createFilterPanel and createNewCompositeButton use it, so it must be built before them.
        this.editorFactory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, this.isRightReadOnly);

        //Filtercriterias
        JPanel filterPanel = createFilterPanel();
        filterPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("filterCriteria")));
        // The filter panel spans both grid columns on row 0 and grows only horizontally.
        add(filterPanel, new GridBagConstraints(0, 0, 2, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                new Insets(5, 5, 5, 5), 0, 0));

        JComponent tablePanel = createTablePanel();
        TitledBorder border = BorderFactory.createTitledBorder(ATRResource.getString("gips.composites"));
        tablePanel.setBorder(border);
        // The table takes all extra width and height in column 0, row 1. The actions panel in
        // column 1 has zero horizontal weight and only stretches vertically.
        add(tablePanel, new GridBagConstraints(0, 1, 1, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
                new Insets(5, 5, 5, 5), 0, 0));

        JPanel buttonPanel = createButtonsPanel();
        buttonPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("dashboard.Actions")));
        add(buttonPanel, new GridBagConstraints(1, 1, 1, 1, 0, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.VERTICAL,
                new Insets(5, 5, 5, 5), 0, 0));

    }

    private void addListeners() {
        // A portfolio row and its composite share one ID. When the portfolio selection becomes
        // null, the composite selection is cleared; when the portfolio has no composite in moSet,
        // the composite selection is left as it was.
        this.selectionHandler.addListener(PortfolioType.INSTANCE, (MoSingleSelectionListener) portfMo -> {
                    if (portfMo == null) {
                        selectionHandler.clearSelection(GipsCompositeType.INSTANCE);
                        return;
                    }
                    ManagedObject compositeMo = getComposite(portfMo);
                    if (compositeMo == null) {
                        return;
                    }
                    // forceSelect keeps the composite selection in step with the table, so buttons
                    // bound to GipsCompositeType, such as the checks button, follow the selected
                    // row.
                    selectionHandler.forceSelect(compositeMo);
                }
        );
        // PortfolioMoFilter reads the firm combo, so a firm change needs a refresh; the null check
        // covers a selection event that arrives before the table exists.
        this.selectionHandler.addListener(GipsFirmType.INSTANCE, (MoSingleSelectionListener) firmMo -> {
            if (portfolioTable != null) {
                portfolioTable.refresh();
            }
        });
    }

    private ManagedObject getComposite(ManagedObject portfMo) {
        // Builds a single GipsCompositeType key from the portfolio ID and returns null when moSet
        // holds no composite with that key. Example: portfolio ID 42 looks up composite key 42.
        return moSet.findMo(KeyBuilder.createSingle(GipsCompositeType.INSTANCE, portfMo.get(PortfolioType.ID)));
    }

    protected void loadData() {
        // Gathers everything the dashboard shows into one MoSet: cached currencies and their
        // language rows, the result of loadMos, the initial rows of the firm-type and
        // pooled-fund-type typologies, the entity groups that link the current user to the current
        // tech entity, that tech entity, and all portfolio managers.
        this.moSet = MoSetBuilder.init(moAccess.getLocale())
                .addAll(this.moAccess.getFromCache(new ObjectType[]{TCurrencyType.INSTANCE, TCurrencyLgType.INSTANCE}))
                .addAll(loadMos())
                .addAll(TGipsFirmTypeType.INSTANCE.getInitialMos())
                .addAll(TPooledFundTypeType.INSTANCE.getInitialMos())
                .addAll(moAccess
                        .runQueries(
                                moAccess.startQuery(EntityGroupType.INSTANCE, Constraints.and(
                                                Constraints.equal(EntityGroupType.TECH_ENTITY_ID, moAccess.getTechEntityId()),
                                                Constraints.equal(EntityUserGroupAssocType.GROUP_ID, EntityGroupType.ID),
                                                Constraints.equal(EntityUserGroupAssocType.USER_ID, moAccess.getUserId())))
                                        .selectAll(),
                                moAccess.startQuery(TechEntityType.INSTANCE, Constraints.equal(TechEntityType.ID, moAccess.getTechEntityId())).selectAll(),
                                moAccess.startQuery(PortfolioManagerType.INSTANCE).selectAll()
                        )
                )
                .getMoSet();

        // Caches the ENTITY_ID of each loaded audit so the audit column tests for history with a
        // set lookup instead of scanning moSet. The cache is filled only here, so audits created
        // after loading do not show until the panel is rebuilt.
        hasAuditPtfIds.addAll(
                MoUtils.getValues(moSet.getAll(AuditType.INSTANCE), AuditType.ENTITY_ID)
        );
    }

    private List<ManagedObject> loadMos() {
        // Runs all queries in one call. Portfolios and composites bring only the columns the
        // table, filters and deactivation read. Firms exclude the ALL_FIRMS entry. Audits are
        // limited to portfolios whose PORTFOLIO_TYPE is 2 and fetch only ENTITY_ID, the one field
        // the audit cache reads.
        return moAccess.runQueries(
                moAccess.startQuery(PortfolioType.INSTANCE, PortfolioConstraints.getAllCompositePortfolios())
                        .select(PortfolioType.NAME)
                        .select(PortfolioType.CODE)
                        .select(PortfolioType.PORTFOLIO_TYPE)
                        .select(PortfolioType.GIPS_USED)
                        .select(PortfolioType.IS_ALIVE)
                        .select(PortfolioType.CURRENCY_ID)
                        .select(PortfolioType.SHARE_NAV_VALUATION_TYPE_ID)
                        .select(PortfolioType.JURIDICAL_FORM_TYPE_ID),
                moAccess.startQuery(GipsCompositeType.INSTANCE, GipsCompositeConstraints.get())
                        .select(GipsCompositeType.FIRM_ID)
                        .select(GipsCompositeType.IS_ADMINISTRATIVE)
                        .select(GipsCompositeType.POOLED_FUND_TYPE)
                        .select(GipsCompositeType.PARENT_COMPOSITE_PORTF_ID),
                moAccess.startQuery(CompositeLotCompoType.INSTANCE)
                        .select(CompositeLotCompoType.COMPOSITE_ID),
                moAccess.startQuery(GipsFirmType.INSTANCE, Constraints.notEqual(GipsFirmType.ID, GipsFirmType.ALL_FIRMS))
                        .selectAll(),
                moAccess.startQuery(TechUserType.INSTANCE, Constraints.equal(TechUserType.ID, moAccess.getUserId()))
                        .select(TechUserType.TECH_USER_ENTITY_ID),
                moAccess.startQuery(TechEntityType.INSTANCE).selectAll(),
                moAccess.startQuery(AuditType.INSTANCE, Constraints.and(
                                                        Constraints.equal(AuditType.ENTITY_TYPE_ID, 1), // portfolio & composite
                                                        Constraints.equal(AuditType.ENTITY_ID, PortfolioType.ID),
                                                        Constraints.equal(PortfolioType.PORTFOLIO_TYPE, 2)
                                                    ))
                        .select(AuditType.ENTITY_ID)

        );
    }

    private JPanel createFilterPanel() {
        // The firm panel is built with the shared selection handler, on which addListeners
        // registers the GipsFirmType listener that refreshes the table.
        GipsFirmPanel gipsFirmPanel = GipsFirmComboBoxBuilder.init(editorFactory).get(moAccess, moSet, selectionHandler);
        this.firmComboBox = gipsFirmPanel.getCombo();
        this.nameField = new JTextField();
        // Component names such as NameFilter identify the widgets by name; they are not displayed.
        this.nameField.setName("NameFilter");
        this.codeField = new JTextField();
        this.codeField.setName("CodeFilter");

        // The first row holds the firm panel across four cells; the second pairs the name and code
        // labels with their text fields.
        GUIGridPanelBuilder builder = GUIGridPanelBuilder.init()
                .add(descriptionHandler.getName(GipsFirmType.INSTANCE), gipsFirmPanel, 4).newRow()
                .add(new JLabel(descriptionHandler.getName(PortfolioType.NAME))).add(this.nameField, new Insets(5, 10, 5, 5))
                .add(new JLabel(descriptionHandler.getName(PortfolioType.CODE)), new Insets(5, 5, 5, 5)).add(this.codeField).newRow();

        // The check boxes start unselected here; the constructor then turns the alive filter on.
        this.isAliveBox = createCheckBox("IsAliveFilter", ATRResource.getString("gips.composite.isAliveOnly"));
        this.isGipsUsedBox = createCheckBox("isGipsUsedFilter", ATRResource.getString("gips.composite.isGipsUsedOnly"));
        this.isAdministrativeBox = createCheckBox("isAdministrativeFilter", ATRResource.getString("gips.composite.isAdministrativeOnly"));
        this.isPooledFundBox = createCheckBox("isPooledFundFilter", ATRResource.getString("gips.composite.isPooledFundOnly"));
        JPanel checkBoxPanel = GUIGridPanelBuilder.init()
                .add(this.isGipsUsedBox)
                .add(this.isAliveBox)
                .add(this.isAdministrativeBox)
                .add(this.isPooledFundBox)
                .getFilledPanel();

        // The check-box row spans five cells below the text filters.
        builder.add(checkBoxPanel, 5, new Insets(5, 0, 5, 5));

        JPanel filterPanel = builder.getFilledPanel();

        // Gives the name field, code field and firm combo the same 250 by 20 size so the filter
        // rows line up.
        Dimension dim = new Dimension(250, 20);
        JComponentUtils.resizeComponent(this.nameField, dim);
        JComponentUtils.resizeComponent(this.codeField, dim);
        JComponentUtils.resizeComponent(this.firmComboBox, dim);
        return filterPanel;
    }

    private JComponent createTablePanel() {
        // Column layout: 0 is the GIPS-used icon, 1 the firm-type icon and 2 the audit button,
        // then name, code, firm code and currency. Rows whose portfolio is not alive get the
        // deleted style.
        RendererParameters rendererParams = createRenderer();
        IconConverter gipsUsedIconConverter = new GipsUsedIconConverter();
        // Each row value is a portfolio MO. The firm-code column goes through
        // CompositeFirmStringifier to reach the firm through the row's composite and shows the
        // firm name as its cell tool tip. PortfolioMoFilter decides which rows appear.
        this.portfolioTable = JMoTableBuilder.init(PortfolioType.INSTANCE, moSet, selectionHandler, descriptionHandler,
                        MoStatusProvider.NULL, false)
                .addIconColumn("", gipsUsedIconConverter)
                .setCurrentColumnHeaderToolTip(descriptionHandler.getName(PortfolioType.GIPS_USED))
                .addIconColumn("", new FirmTypeIconConverter())
                .setCurrentColumnHeaderToolTip(descriptionHandler.getName(TGipsFirmTypeType.INSTANCE))
                .addButtonColumn(
                        ATRResource.getString("Abbreviation.History"),
                        ATRResource.getString("btn.audit"),
                        createAuditActionConverter()
                ).sortOnNextColumn()
                .addColorColumn(PortfolioType.NAME, rendererParams)
                .addColorColumn(PortfolioType.CODE, rendererParams)
                .addColorColumn(ATRResource.getString("gips.firm.code"), new CompositeFirmStringifier(GipsFirmType.CODE), rendererParams)
                    .setCurrentColumnToolTip(new CompositeFirmStringifier(GipsFirmType.NAME))
                    .setCurrentColumnHeaderToolTip(ATRResource.getString("gips.firm.code"))
                .addColorColumn(PortfolioType.CURRENCY_ID, rendererParams)
                .setFilter(new PortfolioMoFilter())
                .getTable();

        // Indices 0 to 2 are the two icon columns and the audit button column, which are kept
        // narrow.
        TableUtils.resizeIconColumn(this.portfolioTable, 0);
        TableUtils.resizeIconColumn(this.portfolioTable, 1);
        TableUtils.resizeIconColumn(this.portfolioTable, 2);

        // Typing in either filter field re-runs PortfolioMoFilter on each key release.
        registerTableFilterField(portfolioTable, nameField);
        registerTableFilterField(portfolioTable, codeField);

        // Wires the check boxes and the double click; it needs portfolioTable, so it runs only
        // after getTable has returned.
        listenersToUpdatePortfolioTable();


        return new JScrollPane(portfolioTable);
    }

    private void listenersToUpdatePortfolioTable() {
        // Listeners pour mettre à jour le tableau lors des clics sur les checkbox
        ActionListener listener = e -> portfolioTable.refresh();
        // Clicking a check box changes its state and fires an action event, so each click
        // re-filters the table.
        isGipsUsedBox.addActionListener(listener);
        isAliveBox.addActionListener(listener);
        isAdministrativeBox.addActionListener(listener);
        isPooledFundBox.addActionListener(listener);
        portfolioTable.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                // Only a double click with a selected row opens anything; getSelectedRow returns
                // -1 when no row is selected.
                if (e.getClickCount() == 2 && portfolioTable.getSelectedRow() > -1) {
                    // DashboardFunctor adds the busy cursor and shows any exception in a dialog.
                    // The portfolio frame opens only when the user holds the GIPS composite data
                    // right.
                    DashboardFunctor functor = new DashboardFunctor() {

                        @Override
                        void processForGui(ManagedObject ptfMo) {
                            if (isOpenFrameButtonAccessible())
                                PortfolioCharacteristicsAction.showPortfolioIFrame(ptfMo);
                        }

                    };
                    // Column 0 of the model yields the row's portfolio MO, which is passed to the
                    // functor.
                    functor.accept((ManagedObject) portfolioTable.getModel().getValueAt(portfolioTable.getSelectedRow(), 0));
                }
            }
        });
    }

    private RendererParameters createRenderer() {
        return mo -> {
            // Boolean.TRUE.equals treats both false and a null IS_ALIVE as not alive, so those
            // rows get the deleted style.
            if(!Boolean.TRUE.equals(mo.get(PortfolioType.IS_ALIVE))) {
                return DeletedTableStyle.STYLE;
            }
            return Style.NULL;
        };
    }

    private JPanel createButtonsPanel() {
        // Buttons are stacked one per row in this order, in three groups separated by newRow(10):
        // the frame-opening buttons, the create and deactivate buttons, and the checks panel.
        GUIGridPanelBuilder builder = GUIGridPanelBuilder.init()
                .add(DashboardActionUtils.createCharacteristicsButton(IS_COMPOSITE, moSet, selectionHandler, moAccess)).newRow()
                .add(DashboardActionUtils.createCompositionsButton(new ShowCompositionsForGipsCompositeAction(moAccess, new ShowCompositionsForGipsCompositeAction.CompositionProvider() {

                    @Override
                    public ManagedObject getPortfMo() {
                        // The compositions action reads the current portfolio selection each time
                        // it asks, not the selection at build time.
                        return selectionHandler.getLastSelectedMo(PortfolioType.INSTANCE);
                    }

                    @Override
                    public Key getPortfCompoKey() {
                        // No composition key is supplied; the action gets only the selected
                        // portfolio.
                        return null;
                    }
                }), selectionHandler))
                .newRow()
                .add(createReferenceAssocButton())
                .newRow()
                .add(createDisclosuresButton())
                .newRow()
                .add(createPortfolioLanguageButton())
                .newRow()
                .add(createReportingCurrenciesButton())
                .newRow()
                .add(createCompositeReturnSettingsAssociationsButton())
                .newRow()
                .add(createCompositeFeeAssociationsButton())
                .newRow(10)
                .add(createNewCompositeButton())
                .newRow()
                .add(createDesactivateCompositeButton())
                .newRow(10)
                .add(createProcessPanel())
                .newRow();

        return builder.getFilledPanel();

    }

    private JComponent createCompositeReturnSettingsAssociationsButton() {
        MoOpenFrameAction action = CompositeReturnSettingsAssociationsAction.createOnComposite(moAccess, new CompositeReturnSettingsAssociationsAction.CompositeFunctor() {
            @Override
            public ManagedObject getCompositeMo() {
                // Reads the selected portfolio's ID and returns the composite with the same ID, or
                // null when moSet holds none.
                Integer compositeId = selectionHandler.getLastSelectedMo(PortfolioType.INSTANCE).get(PortfolioType.ID);
                return moSet.find(GipsCompositeType.INSTANCE, GipsCompositeType.ID, compositeId).getFirstOrNull();
            }
        });
        // The frame button is bound to the portfolio selection of the shared handler.
        JMoFrameButton openCompositeReturnSettingAssocBtn = new JMoFrameButton(action, PortfolioType.INSTANCE, selectionHandler);
        openCompositeReturnSettingAssocBtn.setName("openCompositeReturnSettingAssocBtn");
        openCompositeReturnSettingAssocBtn.setHorizontalAlignment(SwingConstants.LEFT);
        return openCompositeReturnSettingAssocBtn;
    }

    private JComponent createCompositeFeeAssociationsButton() {
        FeeAssociationsViewAction viewFeeAssocsAction = FeeAssociationsViewAction.initForCompositeFeeAssociations(new FeeAssociationsViewAction.FeeAssociationProvider() {
            @Override
            public Integer getCompositeId() {
                // Returns null when no portfolio is selected; otherwise returns the portfolio ID,
                // which is also the composite ID.
                ManagedObject selectedCompositeMo = selectionHandler.getLastSelectedMo(PortfolioType.INSTANCE);
                if (selectedCompositeMo == null) {
                    return null;
                }
                return selectedCompositeMo.get(PortfolioType.ID);
            }
        }, selectionHandler, moAccess);

        JButton feeAssocsButton = new JButton(viewFeeAssocsAction);
        feeAssocsButton.setHorizontalAlignment(SwingConstants.LEFT);
        feeAssocsButton.setName("compositeFeeAssocsButton");
        return feeAssocsButton;
    }

    private JComponent createPortfolioLanguageButton() {
        // Created with a null second argument; the overriding actionPerformed passes the portfolio
        // selection that is current at click time instead.
        PortfolioLanguageMoOpenFrameAction openFrameAction = new PortfolioLanguageMoOpenFrameAction(this.moAccess, null, this.moSet) {

            @Override
            public void actionPerformed() {
                showPortfolioLanguageFrame(selectionHandler.getLastSelectedMo(PortfolioType.INSTANCE));
            }
        };
        JMoFrameButton openPtfLanguagesBtn = new JMoFrameButton(openFrameAction, PortfolioType.INSTANCE, selectionHandler);
        // Replaces the action's text with the languages label followed by an ellipsis.
        openPtfLanguagesBtn.setText(ATRResource.getString("languages") + "...");
        openPtfLanguagesBtn.setName("openPtfLanguagesBtn");
        openPtfLanguagesBtn.setHorizontalAlignment(SwingConstants.LEFT);
        return openPtfLanguagesBtn;
    }

    private DesactiveJMoButton createDesactivateCompositeButton() {
        // The deactivate button calls activateComposite, which toggles the selected row's status
        // either way. The lambda ignores the MO it receives and works from the table selection.
        return DashboardActionUtils.createDesactivatePortfolioButton(mo -> activateComposite(), editorFactory, this.selectionHandler, this.moSet);
    }

    private void activateComposite() {
        // Nothing happens unless a table row is selected.
        if (this.portfolioTable.getSelectedRow() == -1) {
            return;
        }
        GUIUtils.busyOn(this);
        // The portfolio comes from column 0 of the model at the selected row, as in the
        // double-click handler.
        ManagedObject portfolio = (ManagedObject) portfolioTable.getModel().getValueAt(portfolioTable.getSelectedRow(), 0);
        Boolean currentStatut = portfolio.get(PortfolioType.IS_ALIVE);
        Integer portfolioId = portfolio.get(PortfolioType.ID);
        Key ptfKey = KeyBuilder.createSingle(PortfolioType.INSTANCE, portfolioId);
        // An alive composite goes through the deactivation path, which may also deactivate
        // descendants and remove workflow links after confirmation. A composite that is not alive,
        // including one with a null status, is reactivated alone; its descendants are left
        // unchanged.
        if(Boolean.TRUE.equals(currentStatut)) {
            // inactivation de la composite
            desactivateCompositeAndChilds(portfolio, portfolioId, ptfKey);
        } else {
            // Reactivation sets the composite and all its share classes alive in moSet; nothing is
            // saved until commit().
            moSet.update(ptfKey, PortfolioType.IS_ALIVE, Boolean.TRUE);
            updateAliveFieldOnAllPtfShares(portfolioId, true);
        }
        // Selecting the updated MO from moSet again passes it to the selection listeners,
        // including the composite sync set up in addListeners.
        this.selectionHandler.select(moSet.getMo(ptfKey));

        this.portfolioTable.revalidate();

        GUIUtils.busyOff(this);

    }
    /**
     * Example: composite 10 has child 11, which has child 12, and no workflow link.
     * childrenCompositeIds is {11, 12}, the dialog shows the children notice and the question, and
     * on OK 11, 12 and then 10 are set not alive. With no children and no links, no dialog appears
     * and only 10 changes.
     */
    private void desactivateCompositeAndChilds(ManagedObject portfolio, Integer portfolioId, Key ptfKey) {
        // Collects all descendants, at any depth, from the PARENT_COMPOSITE_PORTF_ID links in
        // moSet.
        Set<Integer> childrenCompositeIds = getAllChildrenCompositeIds(new HashSet<>(), portfolioId);
        // Queries the server for workflow links of the composite and of those descendants.
        MoList staticPortfolioAssignements =
                loadWfProcessStaticCompositeAssignement(portfolio, childrenCompositeIds);
            // si une composite enfant ou si elle est associée à un wkf, on prévient l'utilisateur
        if (!childrenCompositeIds.isEmpty() || staticPortfolioAssignements.isNotEmpty()) {
            // The message joins up to three lines: a children notice, a workflow notice carrying
            // the composite code, and the confirmation question.
            StringJoiner joiner = new StringJoiner("\n");
            if (!childrenCompositeIds.isEmpty()) {
                joiner.add(ATRResource.getMessage("composite.inactivate", portfolio.get(PortfolioType.NAME)));
            }
            if (staticPortfolioAssignements.isNotEmpty()) {
                joiner.add(Message.warning("composite.is.part.of.workflow.version")
                                .set("PTF_CODE", portfolio.get(PortfolioType.CODE))
                                .toString()
                );
            }
            joiner.add(ATRResource.getMessage("composite.inactivate.askConfirmation", portfolio.get(PortfolioType.NAME)));

            // showConfirmDialog returns 0 for OK. Cancel or closing the dialog returns another
            // value and abandons the whole deactivation, parent included.
            int ret = JOptionPane.showConfirmDialog(this, joiner.toString(), ATRResource.getString("answer.message.title"), JOptionPane.OK_CANCEL_OPTION,
                    JOptionPane.WARNING_MESSAGE
            );
            if (0 != ret) {
                return;
            }

            // on désactive toutes les enfants et leur association aux wkf
            for (Integer childrenCompositeId : childrenCompositeIds) {
                // Each descendant and its share classes are set not alive in moSet.
                disableCompositeAndShare(childrenCompositeId, KeyBuilder.createSingle(PortfolioType.INSTANCE, childrenCompositeId));
            }

            // The workflow links came from a direct query, so they are first put into moSet with
            // reset and then deleted there; the deletions reach the server only through commit().
            this.moSet.reset(WFProcessEntityAssocType.INSTANCE, staticPortfolioAssignements);
            for (ManagedObject staticPortfolioAssignement : staticPortfolioAssignements) {
                this.moSet.delete(staticPortfolioAssignement.getKey());
            }

        }
        // on désactive aussi la composite parente
        disableCompositeAndShare(portfolioId, ptfKey);
    }

        /**
         * Matches workflow-process links whose ENTITY_ID is the composite or one of its
         * descendants and whose process has ENTITY_TYPE_ID 60. The query runs on the server, and
         * this method does not add its rows to moSet.
         */
        private MoList loadWfProcessStaticCompositeAssignement(ManagedObject portfMo, Set<Integer> childrenCompositeIds) {
        // Copies the set so that adding the parent ID leaves the caller's set of descendants
        // unchanged.
        Set<Integer> allIds = new HashSet<>(childrenCompositeIds);
        allIds.add(portfMo.get(PortfolioType.ID));
        return moAccess.startQuery(WFProcessEntityAssocType.INSTANCE,
                Constraints.and(
                        Constraints.in(WFProcessEntityAssocType.ENTITY_ID, allIds),
                        Constraints.equal(WFProcessEntityAssocType.PROCESS_ID, WFProcessType.ID),
                        Constraints.equal(WFProcessType.ENTITY_TYPE_ID, 60)
                )
        ).selectAll().execute();
    }

    /**
     * Depth-first walk: finds the composites in moSet whose parent is parentCompositeId, adds them
     * to the accumulator, then recurses into each one. Example: with 11 and 13 under 10 and 12
     * under 11, a call for 10 returns {11, 12, 13}. Only composites loaded into moSet are found.
     */
    private Set<Integer> getAllChildrenCompositeIds(Set<Integer> childrenCompositeIds, Integer parentCompositeId) {
        Set<Integer> childrenIds = MoUtils.getUniqueValues(
                this.moSet.getAll(
                        GipsCompositeType.INSTANCE,
                        new MoFieldFilter(GipsCompositeType.PARENT_COMPOSITE_PORTF_ID, parentCompositeId)
                ),
                GipsCompositeType.ID
        );
        childrenCompositeIds.addAll(childrenIds);
        for (Integer childrenId : childrenIds) {
            getAllChildrenCompositeIds(childrenCompositeIds, childrenId);
        }
        return childrenCompositeIds;
    }

    /**
     * Marks the composite portfolio not alive and does the same for its share classes; both
     * changes stay pending in moSet.
     */
    private void disableCompositeAndShare(Integer portfolioId, Key ptfKey) {
        this.moSet.update(ptfKey, PortfolioType.IS_ALIVE, Boolean.FALSE);
        updateAliveFieldOnAllPtfShares(portfolioId, Boolean.FALSE);
    }

    /**
     * Share classes are not loaded with the dashboard. They are fetched for the portfolio and
     * placed into moSet with reset, and only then updated, so moSet holds the change. An empty
     * result changes nothing.
     */
    private void updateAliveFieldOnAllPtfShares(Integer portfolioId, boolean enable) {
        List<ManagedObject> shares = moAccess.startQuery(PortfolioShareClassType.INSTANCE, Constraints.equal(PortfolioShareClassType.PORTF_ID, portfolioId))
                .select(PortfolioShareClassType.PORTF_SHARE_ID)
                .select(PortfolioShareClassType.IS_ALIVE)
                .execute();
        this.moSet.reset(new ObjectType[]{PortfolioShareClassType.INSTANCE, PortfolioShareClassType.INSTANCE}, shares);
        for (ManagedObject mo : shares) {
            this.moSet.update(mo.getKey(), PortfolioShareClassType.IS_ALIVE, enable);
        }
    }

    private JComponent createDisclosuresButton() {
        // The disclosure action gets the selection handler, and its button is bound to the
        // portfolio selection.
        DisclosureMoOpenFrameAction openFrameAction = new DisclosureMoOpenFrameAction(moAccess, selectionHandler);
        JMoFrameButton openDisclosureBtn = new JMoFrameButton(openFrameAction, PortfolioType.INSTANCE, selectionHandler);
        openDisclosureBtn.setName("openDisclosureBtn");
        openDisclosureBtn.setHorizontalAlignment(SwingConstants.LEFT);
        return openDisclosureBtn;
    }

    private JComponent createReportingCurrenciesButton() {
        // The reporting-currency action is built over moSet and the selection handler; its button
        // is bound to the portfolio selection.
        ReportingCurrenciesMoOpenFrameAction openFrameAction = new ReportingCurrenciesMoOpenFrameAction(moSet, moAccess, selectionHandler);
        JMoFrameButton openDisclosureBtn = new JMoFrameButton(openFrameAction, PortfolioType.INSTANCE, selectionHandler);
        openDisclosureBtn.setName("openCurrenciesBtn");
        openDisclosureBtn.setHorizontalAlignment(SwingConstants.LEFT);
        return openDisclosureBtn;
    }

    private JComponent createReferenceAssocButton() {
        // Opens the reference-association frame for the selected portfolio; the action's
        // constructor ties its access to the benchmark-association right.
        MoOpenFrameAction openReferenceAssocAction = new CompositeAssocBmkMoOpenFrameAction();
        JMoFrameButton openRefAssocBtn = new JMoFrameButton(openReferenceAssocAction, PortfolioType.INSTANCE, selectionHandler);
        openRefAssocBtn.setName("openRefAssocBtn");
        openRefAssocBtn.setHorizontalAlignment(SwingConstants.LEFT);
        return openRefAssocBtn;
    }

    private JButton createNewCompositeButton() {
        // Opens FirmChooserDialog over the shared moSet with a busy cursor, which is turned off
        // once setVisible returns.
        AbstractAction action = new AbstractAction(ATRResource.getStringWithEllipse("dashboard.Create"), IconsResource.getImageIcon("new.gips")) {
            public void actionPerformed(ActionEvent e) {
                GUIUtils.busyOn(GipsDashboardPanel.this);
                FirmChooserDialog dialog = new FirmChooserDialog(moSet, moAccess, GipsDashboardPanel.this);
                dialog.setVisible(true);
                GUIUtils.busyOff(GipsDashboardPanel.this);
            }
        };
        // The short and long descriptions reuse the button label.
        action.putValue(Action.SHORT_DESCRIPTION, ATRResource.getStringWithEllipse("dashboard.Create"));
        action.putValue(Action.LONG_DESCRIPTION, ATRResource.getStringWithEllipse("dashboard.Create"));

        // Built through editorFactory, which was created with the read-only flag.
        JButton createPtfButton = editorFactory.getJButton(JButtonBuilder.init().withAbstractAction(action));
        createPtfButton.setHorizontalAlignment(SwingConstants.LEFT);
        return createPtfButton;
    }

    private JPanel createProcessPanel() {
        // Bound to the composite selection that addListeners forces from the portfolio row. It
        // opens the composite checks frame for the selected composite's key, and its predicate
        // rejects administrative composites.
        JMoButton dataConsistencyControlsButton =
                new JMoButton(ATRResource.getString("check.gips.composite") + "...",
                        IconsResource.getImageIcon("run.check"), new ObjectType[]{GipsCompositeType.INSTANCE},
                        selectionHandler,
                        mo -> FrameManager.open(
                                LaunchCompositeChecksFrameType.frameMo(EntitySelectionMode.COMPOSITE, mo.getKey())
                        ),
                        compositeMo -> !GipsCompositeType.isAdministrative(compositeMo)
                );

        dataConsistencyControlsButton.setName("dataConsistencyControlsButton");
        JPanel processPanel = GUIGridPanelBuilder.init()
                .add(dataConsistencyControlsButton)
                .applyToAllComponents(component -> {
                    if(component instanceof JButton) {
                        ((JButton)component).setHorizontalAlignment(SwingConstants.LEFT);
                    }
                })
        .getFilledPanel();

        processPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("batch.BatchPanel.label.Treatments")));
        return processPanel;
    }

    private void showReferenceAssocFrame() {
        // Uses the last selected portfolio and leaves the frame's other two arguments null.
        ManagedObject selectedPtfMo = selectionHandler.getLastSelectedMo((PortfolioType.INSTANCE));
        ManagedObject frameMo = ReferenceAssociationFrameType.frameMo(selectedPtfMo, null, null);
        FrameManager.open(frameMo);
    }

    private boolean isOpenFrameButtonAccessible() {
        // Guard for the double-click frame: true when the user holds the GIPS composite data
        // right.
        return moAccess.isAccessible(TechUnitRightType.GIPS_COMPOSITE_DATA);
    }

    private ActionConverter createAuditActionConverter() {
        // Converter for the audit column. Every row gets an enabled, visible button, and the icon
        // marks rows that have audit history.
        return new ActionConverter() {

            @Override
            public void process(ManagedObject compositeMo) {
                // With a row MO, opens the audit dialog over moSet; the finally block turns the
                // busy cursor off even when building or showing the dialog throws.
                if(compositeMo != null) {
                    GUIUtils.busyOn(GipsDashboardPanel.this);
                    try {
                        PortfolioAuditPanel portfolioAuditPanel = new PortfolioAuditPanel(moAccess, selectionHandler, compositeMo);
                        new DefaultAuditDialog(compositeMo.getKey(), portfolioAuditPanel, GipsDashboardPanel.this, moSet).setVisible(true);
                    } finally {
                        GUIUtils.busyOff(GipsDashboardPanel.this);
                    }
                }
            }

            @Override
            public boolean hasAction(ManagedObject mo) {
                return true;
            }

            @Override
            public boolean isEnabled(ManagedObject mo) {
                return true;
            }

            @Override
            public boolean isVisible(ManagedObject mo) {
                return true;
            }

            @Override
            public String getToolTip(ManagedObject mo) {
                return null;
            }

            @Override
            public ImageIcon toIcon(ManagedObject mo) {
                // Shows the blue audit icon when the row's portfolio ID is in the cache filled by
                // loadData, and no icon otherwise.
                if(hasAudit(mo)) return IconsResource.getImageIcon("audit.blue.12");
                return null;

            }

            public MoStringifier getStringifier() {
                // The column's text form is TRUE or FALSE, from the same cache test as the icon.
                return (mo, moSet) -> hasAudit(mo)?"TRUE":"FALSE";
            }

            private boolean hasAudit(ManagedObject mo) {
                return hasAuditPtfIds.contains(mo.get(PortfolioType.ID));
            }
        };
    }

    private static void registerTableFilterField(JMoTable table, JTextField textField) {
        // keyReleased runs after the character has reached the field, so the refresh filters on
        // the current text.
        textField.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent e) {
                table.refresh();
            }
        });
    }

    private static JCheckBox createCheckBox(String checkBoxName, String label) {
        JCheckBox checkBox = new JCheckBox(label);
        // Puts the label left of the box, starts unselected and fixes the preferred width at 200
        // while keeping the computed height.
        checkBox.setHorizontalTextPosition(SwingConstants.LEFT);
        checkBox.setName(checkBoxName);
        checkBox.setSelected(false);
        checkBox.setPreferredSize(new Dimension(200, checkBox.getPreferredSize().height));
        return checkBox;
    }

    // INTERNAL CLASSES

    abstract class DashboardFunctor implements MoFunctor {

        /**
         * Runs processForGui under a busy cursor. On an exception the cursor is turned off before
         * the exception dialog appears, so it is released on both paths.
         */
        abstract void processForGui(ManagedObject ptfMo);

        public final void accept(ManagedObject mo) {
            try {
                GUIUtils.busyOn(GipsDashboardPanel.this);
                processForGui(mo);
                GUIUtils.busyOff(GipsDashboardPanel.this);
            } catch (Exception ex) {
                GUIUtils.busyOff(GipsDashboardPanel.this);
                ExceptionDialog.showException(ex);
            }
        }

    }

    private class GipsUsedIconConverter implements IconConverter {

        /**
         * Check icon only when GIPS_USED is TRUE; false, null or a null row give no icon.
         */
        public ImageIcon toIcon(ManagedObject mo) {
            if(mo == null) return null;

            if(Boolean.TRUE.equals(mo.get(PortfolioType.GIPS_USED))) {
                return IconsResource.getImageIcon("button.ok.icon");
            }
            return null;

        }


        public MoStringifier getStringifier() {
            // Text form: the GIPS-used field name when the portfolio is included, the not-included
            // label otherwise, and empty for a null row.
            return (portfMo, moSetView) -> {
                if (portfMo == null) return "";

                return Boolean.TRUE.equals(portfMo.get(PortfolioType.GIPS_USED)) ?
                        descriptionHandler.getName(PortfolioType.GIPS_USED):
                        ATRResource.getString("not.included.in.gips");
            };
        }

    }

    private class PortfolioMoFilter implements MoFilter {

        /**
         * Every criterion must hold; they are checked in order and stop at the first failure. The
         * administrative and pooled-fund checks return false when getComposite finds nothing, so
         * portfolios without a composite in moSet are never shown, whatever the boxes say.
         */
        public boolean accept(ManagedObject portfMo) {
            return acceptMo(portfMo, PortfolioType.NAME, nameField)
                    && acceptMo(portfMo, PortfolioType.CODE, codeField)
                    && acceptMo(portfMo, PortfolioType.IS_ALIVE, isAliveBox)
                    && acceptMo(portfMo, PortfolioType.GIPS_USED, isGipsUsedBox)
                    && acceptAdministrativeCompositeMo(portfMo, isAdministrativeBox)
                    && acceptPooledFundCompositeMo(portfMo)
                    && acceptCompositeMo(portfMo);
        }

        private boolean acceptCompositeMo(ManagedObject portfMo) {
            if (portfMo == null) return false;

            // With no firm selected, the firm criterion accepts every row.
            ManagedObject firmMo = firmComboBox.getSelectedItem();
            if (firmMo == null) return true;

            ManagedObject compositeMo = getComposite(portfMo);
            if (compositeMo == null) return false;
            // The composite's FIRM_ID must equal the chosen firm's ID.
            return compositeMo.get(GipsCompositeType.FIRM_ID).equals(firmMo.get(GipsFirmType.ID));
        }

        private boolean acceptAdministrativeCompositeMo(ManagedObject portfMo, JCheckBox isAdministrativeBox) {
            if (portfMo == null) return false;

            ManagedObject compositeMo = getComposite(portfMo);
            if (compositeMo == null) return false;

            // Unchecked, every composite passes; checked, only composites whose IS_ADMINISTRATIVE
            // is true pass.
            boolean expectedBoolean = isAdministrativeBox.getModel().isSelected();

            if (expectedBoolean) {
                Boolean isAdmnistrative = compositeMo.get(GipsCompositeType.IS_ADMINISTRATIVE);
                return isAdmnistrative.equals(true);
            }
            return true;
        }

        private boolean acceptPooledFundCompositeMo(ManagedObject portfMo) {
            if (portfMo == null) return false;

            ManagedObject compositeMo = getComposite(portfMo);
            if (compositeMo == null) return false;

            // When the box is checked, the pooled-fund test is delegated to
            // GipsCompositeType.isPooledFund.
            if (isPooledFundBox.getModel().isSelected()) return GipsCompositeType.isPooledFund(compositeMo);
            return true;
        }


        /**
         * Case-insensitive substring match. Empty filter text accepts every row, and a non-empty
         * filter rejects rows whose value is empty. Example: filter "eq" against "Equity Fund"
         * checks whether "EQUITY FUND" contains "EQ", which it does.
         */
        private boolean acceptMo(ManagedObject portfMo, StringField field, JTextField textField) {
            String expectedText = textField.getText();
            if (StringUtils.isEmptyString(expectedText)) {
                return true;
            }

            String value = portfMo.get(field);
            if (StringUtils.isEmptyString(value)) {
                return false;
            }
            return value.toUpperCase().contains(expectedText.toUpperCase());
        }

        /**
         * A checked box requires the field to be TRUE, with null counted as false; an unchecked or
         * null box accepts every row.
         */
        private boolean acceptMo(ManagedObject portfMo, BooleanField field, JCheckBox checkBox) {
            if (checkBox == null) {
                return true;
            }

            boolean expectedBoolean = checkBox.getModel().isSelected();
            if (expectedBoolean) {
                Boolean value = portfMo.get(field);
                return value != null && value;
            }
            return true;
        }

    }

    /**
     * Renders a firm field for a portfolio row by going from the portfolio to the composite with
     * the same ID, then to the firm linked by FIRM_ID.
     */
    private class CompositeFirmStringifier implements MoStringifier {

        /**
         * Chooses which firm field to show: the code for the cell and the name for its tool tip.
         */
        private final StringField firmStringField;

        private CompositeFirmStringifier(StringField firmStringField) {
            this.firmStringField = firmStringField;
        }

        @Override
        public String toString(ManagedObject portfMo, ReadOnlyMoSet moSet) {
            if (portfMo == null) return "";

            ManagedObject compositeMo = getComposite(portfMo);
            if (compositeMo == null) return "";

            // Looks the firm up in the set passed to toString, not in the panel's moSet field.
            ManagedObject targetMo = MoLinkUtils.findTargetMo(compositeMo, GipsCompositeType.FIRM_ID, moSet);
            // When the linked firm is absent from that set, the cell shows the restricted label
            // with the raw ID. Example: a FIRM_ID of 7 that is not loaded gives the label followed
            // by " [7]".
            if (targetMo == null) return ATRResource.getString("group.management.restricted") +
                    " [" + compositeMo.get(GipsCompositeType.FIRM_ID) + "]";
            return targetMo.get(firmStringField);
        }
    }

    /**
     * Picks one icon per row by first match: classification firm, administrative, limited pooled
     * fund, broad pooled fund, then LOM firm. A row matching none gets no icon.
     */
    private class FirmTypeIconConverter implements IconConverter {

        @Override
        public ImageIcon toIcon(ManagedObject portfMo) {
            if(portfMo == null) return null;
            ManagedObject compositeMo = getComposite(portfMo);
            if (TGipsFirmTypeType.isInClassificationFirm(compositeMo, moSet)) {
                return IconRepository.CLASSIFICATION_ICON;
            }
            if (GipsCompositeType.isAdministrative(compositeMo)) {
                return IconRepository.ADMINISTRATIVE_COMPOSITE_ICON;
            }
            if (GipsCompositeType.isLimitedPooledFund(compositeMo)) {
                return IconRepository.LIMITED_POOLED_FUND_COMPOSITE_ICON;
            }
            if (GipsCompositeType.isBroadPooledFund(compositeMo)) {
                return IconRepository.BROAD_POOLED_FUND_COMPOSITE_ICON;
            }
            if (TCompositeFirmTypeType.isInLomFirm(compositeMo, moSet)) {
                return IconRepository.LOM_FIRM_ICON;
            }
            return null;
        }

        @Override
        public MoStringifier getStringifier() {
            // The text form checks in a different order from toIcon: classification firm, LOM
            // firm, administrative, limited pooled fund, broad pooled fund. When none match it
            // returns the strategy-type label instead of empty text.
            return (portfMo, moSet1) -> {
                if (portfMo == null) {
                    return "";
                }
                ManagedObject compositeMo = getComposite(portfMo);
                // The read-only set is cast to MoSet for isInClassificationFirm.
                if (TGipsFirmTypeType.isInClassificationFirm(compositeMo, (MoSet) moSet1)) {
                    return descriptionHandler.getStringifier(TGipsFirmTypeType.INSTANCE)
                            .toString(TGipsFirmTypeType.MO_CLASSIFICATION_TYPE, moSet1);
                }
                if (TCompositeFirmTypeType.isInLomFirm(compositeMo, moSet1)) {
                    return descriptionHandler.getStringifier(TGipsFirmTypeType.INSTANCE)
                            .toString(TCompositeFirmTypeType.MO_LOM_TYPE, moSet1);
                }
                if (GipsCompositeType.isAdministrative(compositeMo)) {
                    return descriptionHandler.getName(GipsCompositeType.IS_ADMINISTRATIVE);
                }
                if (GipsCompositeType.isLimitedPooledFund(compositeMo)) {
                    return ATRResource.getString("gips.composite.limitedPooledFund");
                }
                if (GipsCompositeType.isBroadPooledFund(compositeMo)) {
                    return ATRResource.getString("gips.composite.broadPooledFund");
                }
                return descriptionHandler.getStringifier(TGipsFirmTypeType.INSTANCE)
                        .toString(TGipsFirmTypeType.MO_STRATEGY_TYPE, moSet1);

            };
        }

    }

    /**
     * Frame action for benchmark associations; its access is computed once, in the constructor,
     * from the assoc-bmk right.
     */
    private class CompositeAssocBmkMoOpenFrameAction extends MoOpenFrameAction {
        private CompositeAssocBmkMoOpenFrameAction() {
            putValue(SMALL_ICON, IconRepository.GIPS_COMPOSITE_ASSOC_BMK_ICON);
            putValue(NAME, ATRResource.getString("gips.bmk.assoc.title") + "...");
            putValue(LONG_DESCRIPTION, ATRResource.getString("gips.bmk.assoc.title") + "...");
            putValue(SHORT_DESCRIPTION, ATRResource.getString("gips.bmk.assoc.title") + "...");
            changeAccess(AccessFactory.init(moAccess, moAccess.getLocale()).accessible(TechUnitRightType.GIPS_COMPOSITE_ASSOC_BMK));
        }

        @Override
        public void actionPerformed() {
            // A busy cursor surrounds the frame opening in showReferenceAssocFrame.
            GUIUtils.busyOn(GipsDashboardPanel.this);
            showReferenceAssocFrame();
            GUIUtils.busyOff(GipsDashboardPanel.this);
        }
    }

}
