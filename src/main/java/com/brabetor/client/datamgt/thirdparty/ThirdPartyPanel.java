/*
 * Builds a Swing editor for third parties. It loads one shared MoSet from cached typologies and
 * from queries on third parties, portfolios, data providers, third-party/portfolio links and an
 * optional extended type. The left side is a filter panel above a filtered table, and the right
 * side is a header above a tabbed pane of editors. Every editor, tab and action shares that MoSet
 * and one main selection handler, so selecting a row in the table drives all of them. Two further
 * selection handlers let the parent combos write their pick back into the selected third party.
 * Commit runs status checks, turns graphical ratings into typogen objects, then applies the set.
 */
package com.brabetor.client.datamgt.thirdparty;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.datamgt.thirdparty.ratings.GraphicalThirdPartyRatingType;
import com.brabetor.client.datamgt.thirdparty.ratings.ThirdPartyRatingsPanel;
import com.brabetor.client.extended.ExtendedModelPanel;
import com.brabetor.client.utils.panel.MoPanelContext;
import com.brabetor.client.utils.panel.MoPanelContextBuilder;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.AuditCommentFunctor;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.checks.MoSetStatusHandler;
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.mo.checks.NotEmptyFieldMoCheck;
import com.brabetor.core.mo.checks.ReportMessage;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.util.BooleanUtils;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.framework.baas.client.TechEntityPanelUtils;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUISplitPanelBuilder;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableCombo;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableComboBuilder;
import com.brabetor.gui.mo.model.MoLinkComboModel;
import com.brabetor.gui.mo.model.MoLinkComboModelBuilder;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.panel.utils.AddActionBuilder;
import com.brabetor.gui.mo.panel.utils.RemoveActionBuilder;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.table.renderers.DeletedTableStyle;
import com.brabetor.gui.mo.table.renderers.RendererParameters;
import com.brabetor.gui.mo.table.renderers.Style;
import com.brabetor.gui.mo.table.status.JMoStatusTableDialog;
import com.brabetor.gui.mo.utils.TableUtils;
import com.brabetor.metamodel.BrabetorTypesRepository;
import com.brabetor.metamodel.ExtendedModel;
import com.brabetor.metamodel.misc.ThirdPartyPortfolioType;
import com.brabetor.metamodel.misc.ThirdPartyType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.tech.EntityGroupType;
import com.brabetor.metamodel.tech.TechEntityType;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.metamodel.thirdparty.ThirdPartyTypogenType;
import com.brabetor.metamodel.typology.TCountryLgType;
import com.brabetor.metamodel.typology.TCountryType;
import com.brabetor.metamodel.typology.TDataProviderType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.typology.TNaceCategoryLgType;
import com.brabetor.metamodel.typology.TNaceCategoryType;
import com.brabetor.metamodel.typology.TPortfConfigLgType;
import com.brabetor.metamodel.typology.TPortfConfigType;
import com.brabetor.metamodel.typology.TSicCategoryLgType;
import com.brabetor.metamodel.typology.TSicCategoryType;
import com.brabetor.metamodel.typology.TThirdPartRoleLgType;
import com.brabetor.metamodel.typology.TThirdPartRoleType;
import com.brabetor.metamodel.typology.generic.TTypogenClassType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeLgType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeType;
import com.brabetor.metamodel.typology.generic.TTypogenValueLgType;
import com.brabetor.metamodel.typology.generic.TTypogenValueType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.border.TitledBorder;

import org.jetbrains.annotations.NotNull;

/**
 * Edit panel for third parties. The constructor depends on a fixed order: data first, then the
 * context and layout that capture the MoSet, then listeners on the components the layout created,
 * and the status handler last.
 */
public class ThirdPartyPanel extends AbstractJMoPanel {

    /**
     * Built only after loadData so it wraps the loaded MoSet. The add action and both portfolio
     * tabs receive it.
     */
    private final MoPanelContext moPanelContext;
    private final MoAccess moAccess;
    /**
     * Passed on to every editor, table, panel and remove action built here, so each one honours
     * the same read-only right.
     */
    private final boolean isRightReadOnly;
    /**
     * Main selection shared by the table, the editors, the tabs, the parent-combo filter and the
     * duplicate action. Listeners registered on it in addListeners react to third-party and role
     * selections.
     */
    private final MoSelectionHandler selectionHandler;
    private final MoDescriptionHandler descriptionHandler;
    /**
     * Checks the MoSet before commit; commit reads its messages to decide whether to save.
     */
    private final MoSetStatusHandler statusHandler;
    /**
     * Single working set that loadData assigns; isModified reports its pending changes and commit
     * applies them.
     */
    private MoSet moSet;
    private JMoEditorFactory editorFactory;
    private JMoTable thirdPartiesTable;
    private JMoFilterableCombo parentComboBox;
    private JMoFilterableCombo ultimateParentComboBox;
    /**
     * Null when no extended model exists for third parties. In that case no extended query runs,
     * no cascade delete is added and no extended tab is shown.
     */
    private final ObjectType extendedType;
    /**
     * Kept apart from the main handler so that picking a parent in the combo does not change the
     * main third-party selection; its listener only writes PARENT_ID.
     */
    private final MoSelectionHandler parentSelectionHandler = new MoSelectionHandler();
    private final MoSelectionHandler ultimateParentSelectionHandler = new MoSelectionHandler();
    private ThirdPartyRatingsPanel thirdPartyRatingsPanel;
    private ThirdPartyFilterPanel thirdPartyFilterPanel;
    private JTabbedPane tabbedPane;

    /**
     * The order of the calls below matters. The MoSet must exist before the context and layout,
     * and the components must exist before the listeners.
     */
    ThirdPartyPanel(MoAccess moAccess, boolean isRightReadOnly) {
        this.moAccess = moAccess;
        this.isRightReadOnly = isRightReadOnly;
        this.selectionHandler = new MoSelectionHandler();
        descriptionHandler = moAccess.getDescriptionHandler();
        extendedType = ExtendedModel.getExtendedType(ThirdPartyType.INSTANCE);

        // Must run first, because moPanelContext and every editor built in createLayout capture
        // the moSet field.
        loadData();

        this.moPanelContext = MoPanelContextBuilder.createFullPanelContext(moAccess, moSet, selectionHandler, descriptionHandler, isRightReadOnly);
        // Must come before addListeners, which dereferences the filter panel, the combos, the
        // table and tabbedPane that this call creates.
        createLayout();
        addListeners();

        // Watches ThirdPartyType and GraphicalThirdPartyRatingType objects of the set. The two
        // checks added below require a begin date and a typogen value on each graphical rating.
        statusHandler = MoSetStatusHandler.initWithOnlyModifiedMo(moSet,
                descriptionHandler, ThirdPartyType.INSTANCE, GraphicalThirdPartyRatingType.INSTANCE);
        statusHandler.addCheck(new NotEmptyFieldMoCheck(GraphicalThirdPartyRatingType.BEGIN_DATE));
        statusHandler.addCheck(new NotEmptyFieldMoCheck(GraphicalThirdPartyRatingType.TYPOGEN_VALUE_ID));
    }

    @Override
    protected void loadData() {

        // MoQuery.NULL keeps the runQueries argument list the same shape whether or not an
        // extended type exists.
        MoQuery extendedTypeQuery = MoQuery.NULL;
        if (extendedType != null) {
            extendedTypeQuery = moAccess.startQuery(extendedType).selectAll();
        }

        // Instantiate MoSet
        moSet =
                MoSetBuilder.init(moAccess.getLocale())
                        .addAll(
                                moAccess.getFromCache(TThirdPartRoleType.INSTANCE, TThirdPartRoleLgType.INSTANCE,
                                        TechEntityType.INSTANCE, TechUserType.INSTANCE,
                                        TCountryType.INSTANCE, TCountryLgType.INSTANCE,
                                        TSicCategoryType.INSTANCE, TSicCategoryLgType.INSTANCE,
                                        TNaceCategoryType.INSTANCE, TNaceCategoryLgType.INSTANCE,
                                        TEntityTypeType.INSTANCE,
                                        TTypogenTypeType.INSTANCE, TTypogenTypeLgType.INSTANCE, TTypogenValueType.INSTANCE, TTypogenValueLgType.INSTANCE, TTypogenClassType.INSTANCE,
                                        TPortfConfigType.INSTANCE, TPortfConfigLgType.INSTANCE, ThirdPartyTypogenType.INSTANCE))
                        .add(TTypogenTypeType.ALL_RATINGS)
                        .addAll(
                                moAccess.runQueries(
                                        moAccess.startQuery(ThirdPartyType.INSTANCE).selectAll(),
                                        moAccess.startQuery(PortfolioType.INSTANCE)
                                                .select(PortfolioType.CODE)
                                                .select(PortfolioType.NAME)
                                                .select(PortfolioType.CLI_T_ID)
                                                .select(PortfolioType.PORTFOLIO_TYPE),
                                        moAccess.startQuery(TDataProviderType.INSTANCE)
                                                .select(TDataProviderType.ID)
                                                .select(TDataProviderType.EXT_CODE)
                                                .select(TDataProviderType.EXT_NAME),
                                        moAccess.startQuery(ThirdPartyPortfolioType.INSTANCE).selectAll(),
                                        extendedTypeQuery)
                        )
                        .getMoSet();
    }

    /**
     * editorFactory must be created before createRightPanel, whose characteristics, contact and
     * header panels all take their editors from it. The split divider starts 300 pixels from the
     * left.
     */
    protected void createLayout() {
        setLayout(new BorderLayout());
        editorFactory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, isRightReadOnly);

        add(
                GUISplitPanelBuilder.initHorizontal()
                        .setLeft(createLeftPanel())
                        .setRight(createRightPanel())
                        .setDividerLocation(300)
                        .getSplitPane());
    }

    @Override
    public boolean isModified() {
        return moSet.containsChanges();
    }

    @Override
    public boolean commit() {
        // Checks are re-evaluated at each commit so that edits made since the last attempt are
        // taken into account.
        statusHandler.refresh();
        if (statusHandler.hasMessages()) {
            List<ReportMessage> customReportMessages = getCustomReportMessages();

            final JMoStatusTableDialog dialog =
                    JMoStatusTableDialog.init(moSet, customReportMessages, descriptionHandler, this).get();
            dialog.showDialog();
            return false;
        }

        // Runs before applyChanges so that the typogen objects it creates are part of the set when
        // it is applied.
        thirdPartyRatingsPanel.createThirdPartyTypogenMosFromGraphicalRatingMos();

        boolean changes = moAccess.applyChanges(moSet, AuditCommentFunctor.DEFAULT, GraphicalThirdPartyRatingType.INSTANCE);
        if (changes) {
            thirdPartiesTable.refresh();
        }

        return changes;
    }

    /**
     * A null id leaves the current selection untouched. Otherwise the matching third party is
     * selected and the table scrolls so the row is visible.
     */
    void initSelection(Integer thirdPartyId) {
        if (thirdPartyId != null) {
            ManagedObject thirdPartyMo = moSet.findMo(KeyBuilder.createSingle(ThirdPartyType.INSTANCE, thirdPartyId));
            selectionHandler.select(thirdPartyMo);
            thirdPartiesTable.ensureSelectedRowIsVisible();
        }
    }

    /**
     * Copies the handler's messages, then drops the generic null-not-allowed messages raised on
     * the begin date and typogen value fields. Example: given a nullNotAllowed message on
     * BEGIN_DATE and another on NAME, only the NAME message is returned.
     */
    private List<ReportMessage> getCustomReportMessages() {
        List<Field> fieldToCheck = Arrays.asList(GraphicalThirdPartyRatingType.BEGIN_DATE, GraphicalThirdPartyRatingType.TYPOGEN_VALUE_ID);

        // Removal is done on this copy while the loop walks the handler's own list, so the list
        // being iterated is never modified.
        List<ReportMessage> customReportMessages = new ArrayList<>(statusHandler.getReportMessages());
        for (ReportMessage message : statusHandler.getReportMessages()) {
            boolean excludeGenericMessage = fieldToCheck.contains(message.getField()) && "msg.check.nullNotAllowed".equals(message.getMessage().getKey());
            if (excludeGenericMessage) {
                customReportMessages.remove(message);
            }
        }

        return customReportMessages;
    }

    private void addListeners() {
        // Refreshes on key release, so the table filter is re-evaluated with the text as it stands
        // after each keystroke in the code or name field.
        KeyAdapter keyAdapter =
                new KeyAdapter() {
                    @Override
                    public void keyReleased(KeyEvent e) {
                        thirdPartiesTable.refresh();
                    }
                };
        thirdPartyFilterPanel.getCodeFilterTextField().addKeyListener(keyAdapter);
        thirdPartyFilterPanel.getNameFilterTextField().addKeyListener(keyAdapter);
        thirdPartyFilterPanel.getActiveFilterCheckBox().addActionListener(e -> thirdPartiesTable.refresh());

        // The parent combos filter candidates by role, so a change in the selected role makes them
        // refresh their list of offered third parties.
        selectionHandler.addListener(TThirdPartRoleType.INSTANCE, (MoSingleSelectionListener) selected -> {
            parentComboBox.refresh();
            ultimateParentComboBox.refresh();
        });

        // Indexes 4 and 5 are the portfolio summary and look-through tabs, given the order in
        // which createTabPanel adds its tabs. Both are enabled only when the selected third party
        // is a client, and the two methods must keep the same indexes.
        selectionHandler.addListener(ThirdPartyType.INSTANCE, (MoSingleSelectionListener) selected -> {
            boolean isClient = ThirdPartyType.isClientType(selected);
            // Portfolios
            tabbedPane.setEnabledAt(4, isClient);
            // Portfolios look-through
            tabbedPane.setEnabledAt(5, isClient);

            // The combos are synced only when a third party is selected; on an empty selection
            // they keep their previous content.
            if (selected != null) {
                selectItemParent(selected, parentComboBox, ThirdPartyType.PARENT_ID);
                selectItemParent(selected, ultimateParentComboBox, ThirdPartyType.ULTIMATE_PARENT_ID);
            }
        });

        // Writes the ID of the picked parent into PARENT_ID of the third party currently selected
        // in the main handler. A null pick writes nothing here.
        parentSelectionHandler.addListener(
                ThirdPartyType.INSTANCE,
                (MoSingleSelectionListener) selectedParent -> {
                    if (selectedParent != null) {
                        ManagedObject thirdPartySelectedMo = selectionHandler.getLastSelectedMo(ThirdPartyType.INSTANCE);
                        moSet.update(
                                thirdPartySelectedMo.getKey(),
                                ThirdPartyType.PARENT_ID,
                                selectedParent.get(ThirdPartyType.ID));
                    }
                });

        // Same as the parent listener above, but for ULTIMATE_PARENT_ID and the ultimate-parent
        // combo.
        ultimateParentSelectionHandler.addListener(
                ThirdPartyType.INSTANCE,
                (MoSingleSelectionListener) selectedParent -> {
                    if (selectedParent != null) {
                        ManagedObject thirdPartySelectedMo = selectionHandler.getLastSelectedMo(ThirdPartyType.INSTANCE);
                        moSet.update(
                                thirdPartySelectedMo.getKey(),
                                ThirdPartyType.ULTIMATE_PARENT_ID,
                                selectedParent.get(ThirdPartyType.ID));
                    }
                });
    }

    /**
     * The parameter hides the parentComboBox field, so this one method serves both combos. The
     * link value is read from the copy of mo held in moSet. A null link clears the combo;
     * otherwise the combo shows the target object that MoLinkUtils resolves from the set.
     */
    private void selectItemParent(ManagedObject mo, JMoFilterableCombo parentComboBox, LinkField parentLinkField) {
        Integer parentId = moSet.findMo(mo.getKey()).get(parentLinkField);
        if (parentId == null) {
            parentComboBox.clearSelection();
        } else {
            parentComboBox.setSelectedItem(MoLinkUtils.findTargetMo(mo, parentLinkField, moSet));
        }
    }

    /**
     * The filter panel's callback refreshes the table. The null guard is needed because the table
     * is created later in this method, after the filter panel, so the callback may fire while the
     * table does not exist yet.
     */
    private JPanel createLeftPanel() {
        thirdPartyFilterPanel =
                new ThirdPartyFilterPanel(
                        moSet,
                        descriptionHandler,
                        isRightReadOnly,
                        () -> {
                            if (thirdPartiesTable != null) {
                                thirdPartiesTable.refresh();
                            }
                        });
        return GUIGridPanelBuilder.init()
                .add(thirdPartyFilterPanel.getPanel())
                .newRow()
                .add(createThirdPartiesTablePanel(), true)
                .getPanel();
    }

    private JPanel createThirdPartiesTablePanel() {

        JPanel thirdPartiesTablePanel = new JPanel(new BorderLayout());

        thirdPartiesTablePanel.setBorder(BorderFactory.createTitledBorder(descriptionHandler.getName(ThirdPartyType.INSTANCE)));

        RendererParameters rendererParams = createRenderer();

        // The table gets no status provider, so status markers come only from the commit dialog.
        // The row style comes from createRenderer.
        JMoTableBuilder thirdPartyTableBuilder = JMoTableBuilder.init(ThirdPartyType.INSTANCE, moSet, selectionHandler, descriptionHandler, MoStatusProvider.NULL, isRightReadOnly)
                .addColorColumn(ThirdPartyType.NAME, rendererParams)
                .addColorColumn(ThirdPartyType.CODE, rendererParams)
                .addColorColumn(ThirdPartyType.THIRD_PART_ROLE_ID, rendererParams)
                .setFilter(mo -> {
                    String code = mo.get(ThirdPartyType.CODE);
                    String codeFilter = thirdPartyFilterPanel.getCodeFilterTextField().getText();
                    boolean codeOk = codeFilter.isEmpty() || (code != null && code.toUpperCase().contains(codeFilter.toUpperCase()));

                    String name = mo.get(ThirdPartyType.NAME);
                    String nameFilter = thirdPartyFilterPanel.getNameFilterTextField().getText();
                    boolean nameOk = nameFilter.isEmpty() || (name != null && name.toUpperCase().contains(nameFilter.toUpperCase()));

                    Integer type = mo.get(ThirdPartyType.THIRD_PART_ROLE_ID);
                    ManagedObject typeFilter = thirdPartyFilterPanel.getFilterSelectionHandler().getLastSelectedMo(TThirdPartRoleType.INSTANCE);
                    boolean typeOk = typeFilter == null || IntegerUtils.equals(type, typeFilter.get(TThirdPartRoleType.ID));

                    boolean isAliveOk = !thirdPartyFilterPanel.getActiveFilterCheckBox().isSelected() || BooleanUtils.getBoolean(mo.get(ThirdPartyType.IS_ALIVE));
                    return codeOk && nameOk && typeOk && isAliveOk;
                });

        thirdPartiesTable = thirdPartyTableBuilder.getTable();
        thirdPartiesTable.setName("thirdPartyList");
        // Column 0 is NAME, the first column added above; it is set to 200 pixels wide.
        TableUtils.resizeColumn(thirdPartiesTable, 0, 200);

        JToolBar toolBar = new JToolBar();
        // New third parties are created with a prompt for THIRD_PART_ROLE_ID as an extra input.
        toolBar
                .add(
                        AddActionBuilder.init(ThirdPartyType.INSTANCE, moPanelContext, this)
                                .withAdditionalInputFields(Collections.singletonList(ThirdPartyType.THIRD_PART_ROLE_ID))
                                .get())
                .setName("AddButton");
        toolBar.add(new DuplicateAction(moAccess, moSet, selectionHandler)).setName("DuplicateButton");
        // Removal runs the repository check first, and also deletes the ThirdPartyTypogen rows
        // that point to the removed third party through THIRD_PARTY_ID.
        RemoveActionBuilder removeActionBuilder = RemoveActionBuilder
                .init(ThirdPartyType.INSTANCE, selectionHandler, moSet, isRightReadOnly, this)
                .withCheck(moAccess, BrabetorTypesRepository.get())
                .cascadeDeleteOn(ThirdPartyTypogenType.INSTANCE, ThirdPartyTypogenType.THIRD_PARTY_ID);
        if (extendedType != null) {
            // The link back to the third party is found in the extended type by the name of
            // ThirdPartyType.ID, and is cast to LinkField.
            removeActionBuilder.cascadeDeleteOn(extendedType, (LinkField) extendedType.getField(ThirdPartyType.ID.getName()));
        }
        toolBar.add(removeActionBuilder.getRemoveAction()).setName("DeleteButton");

        thirdPartiesTablePanel.add(toolBar, BorderLayout.NORTH);
        thirdPartiesTablePanel.add(new JScrollPane(thirdPartiesTable), BorderLayout.CENTER);

        return thirdPartiesTablePanel;
    }

    /**
     * Rows whose IS_ALIVE is false or null get the deleted style; only Boolean.TRUE gives the
     * default style.
     */
    private RendererParameters createRenderer() {
        return mo -> {
            if (!Boolean.TRUE.equals(mo.get(ThirdPartyType.IS_ALIVE))) {
                return DeletedTableStyle.STYLE;
            } else {
                return Style.NULL;
            }
        };
    }

    private JPanel createRightPanel() {
        JPanel rightPanel = new JPanel(new BorderLayout());
        rightPanel.add(createHeaderPanel(), BorderLayout.NORTH);
        rightPanel.add(createTabPanel(), BorderLayout.CENTER);
        return rightPanel;
    }

    /**
     * Tab order is characteristics 0, ratings 1, typogen 2, contact 3, portfolios 4 and
     * look-through 5, with the extended tab last. Inserting a tab before index 6 would shift the
     * indexes that the third-party listener enables.
     */
    private JTabbedPane createTabPanel() {
        tabbedPane = new JTabbedPane();
        tabbedPane.add(
                ATRResource.getString("mainCharac.label"),
                createCharacteristicsPanel());

        // Kept in a field because commit calls it to convert graphical ratings before saving.
        thirdPartyRatingsPanel = new ThirdPartyRatingsPanel(moAccess, moSet, selectionHandler, isRightReadOnly);
        tabbedPane.add(
                ATRResource.getString("thirdParty.ratings"),
                thirdPartyRatingsPanel);

        tabbedPane.add(
                ATRResource.getString("typogen.title"),
                new ThirdPartyTypogenPanel(moAccess, moSet, selectionHandler, isRightReadOnly));

        tabbedPane.add(
                ATRResource.getString("thirdParty.contactDetails"),
                createContactDetailsPanel());

        tabbedPane.add(
                ATRResource.getString("thirdParty.portfolios"),
                new ClientPortfolioSummaryPanel(moPanelContext));

        tabbedPane.add(
                ATRResource.getString("thirdParty.portfolios.lookthrough"),
                new ClientPortfolioSelectionPanel(moPanelContext));
        // Both portfolio tabs start disabled until the third-party listener sees a client
        // selected.
        tabbedPane.setEnabledAt(4, false);
        tabbedPane.setEnabledAt(5, false);


        // Added last and only when an extended type exists, so its presence does not shift the
        // fixed tab indexes.
        JComponent extendedDataPanel = createExtendedPanel();
        if (extendedDataPanel != null) {
            tabbedPane.add(ATRResource.getString("extended.data.title"), extendedDataPanel);
        }

        tabbedPane.setName("tabbedPane");
        return tabbedPane;
    }

    private JPanel createCharacteristicsPanel() {
        // Offers a candidate parent only while a third party is selected, and only when the
        // candidate has the same role as that third party or has no ID. Example: with the selected
        // third party in role 3, only third parties in role 3 are offered.
        MoFilter thirdPartyParentFilter = mo -> {
            ManagedObject thirdPartySelected = selectionHandler.getLastSelectedMo(ThirdPartyType.INSTANCE);
            Integer currentThirdPartyRoleId = mo.get(ThirdPartyType.THIRD_PART_ROLE_ID);
            return thirdPartySelected != null &&
                    (IntegerUtils.equals(currentThirdPartyRoleId, thirdPartySelected.get(ThirdPartyType.THIRD_PART_ROLE_ID)) || mo.get(ThirdPartyType.ID) == null);
        };

        // Each combo reports picks to its own handler, whose listener writes the link field.
        // allowNull lets the combo show an empty entry.
        parentComboBox = editorFactory.getFilterableComboBox(JMoFilterableComboBuilder
                .initWith(ThirdPartyType.PARENT_ID, false)
                .withSelectionHandler(parentSelectionHandler)
                .withMoFilter(thirdPartyParentFilter)
                .allowNull()
                .withName("parentCombobox"));

        ultimateParentComboBox = editorFactory.getFilterableComboBox(JMoFilterableComboBuilder
                .initWith(ThirdPartyType.ULTIMATE_PARENT_ID, false)
                .withSelectionHandler(ultimateParentSelectionHandler)
                .withMoFilter(thirdPartyParentFilter)
                .allowNull()
                .withName("ultimateParentCombobox"));

        JComponent nameEditor = editorFactory.getEditor(ThirdPartyType.NAME);
        JComponent extNameEditor = editorFactory.getEditor(ThirdPartyType.EXT_NAME);

        JPanel generalPanel =
                GUIGridPanelBuilder
                        .init()
                        .add(
                                descriptionHandler.getName(ThirdPartyType.NAME),
                                decorateWithPanel(nameEditor),
                                2)
                        .add(editorFactory.getJMoCheckBox(ThirdPartyType.IS_ALIVE), new Insets(0, 5, 0, 0))
                        .newRow()
                        .add(
                                descriptionHandler.getName(ThirdPartyType.CODE),
                                decorateWithPanel(editorFactory.getEditor(ThirdPartyType.CODE)))
                        .newRow()
                        .add(
                                descriptionHandler.getName(ThirdPartyType.THIRD_PART_ROLE_ID),
                                decorateWithPanel(editorFactory.getEditor(ThirdPartyType.THIRD_PART_ROLE_ID)))
                        .add(
                                descriptionHandler.getName(ThirdPartyType.SHORT_NAME),
                                decorateWithPanel(editorFactory.getEditor(ThirdPartyType.SHORT_NAME)))
                        .newRow()
                        .add(
                                descriptionHandler.getName(ThirdPartyType.EXT_NAME),
                                decorateWithPanel(extNameEditor),
                                2)
                        .newRow()
                        .add(
                                descriptionHandler.getName(ThirdPartyType.EXT_CODE),
                                decorateWithPanel(editorFactory.getEditor(ThirdPartyType.EXT_CODE)))
                        .add(
                                descriptionHandler.getName(ThirdPartyType.LEI_CODE),
                                decorateWithPanel(editorFactory.getEditor(ThirdPartyType.LEI_CODE)))
                        .newRow()
                        .add(
                                descriptionHandler.getName(ThirdPartyType.NATIO_COUNTRY_ID),
                                decorateWithPanel(editorFactory.getEditor(ThirdPartyType.NATIO_COUNTRY_ID)))
                        .add(
                                descriptionHandler.getName(ThirdPartyType.ADR_COUNTRY_ID),
                                decorateWithPanel(editorFactory.getEditor(ThirdPartyType.ADR_COUNTRY_ID)))
                        .newRow()
                        .add(
                                descriptionHandler.getName(ThirdPartyType.PARENT_ID),
                                decorateWithPanel(parentComboBox))
                        .add(
                                descriptionHandler.getName(ThirdPartyType.ULTIMATE_PARENT_ID),
                                decorateWithPanel(ultimateParentComboBox))
                        .getFilledPanel(ATRResource.getString("general.label"));

        // Both classification combos display the external code of the linked category rather than
        // its default description.
        JPanel classificationPanel =
                GUIGridPanelBuilder
                        .init()
                        .add(
                                descriptionHandler.getName(ThirdPartyType.SIC_CATEGORY_ID),
                                createComboBoxWithStringifierOnCode(ThirdPartyType.SIC_CATEGORY_ID, TSicCategoryType.EXT_CODE))
                        .add(
                                descriptionHandler.getName(ThirdPartyType.NACE_CATEGORY_ID),
                                createComboBoxWithStringifierOnCode(ThirdPartyType.NACE_CATEGORY_ID, TNaceCategoryType.EXT_CODE))
                        .getFilledPanel();
        classificationPanel.setBorder(
                BorderFactory.createTitledBorder(ATRResource.getString("Classification")));

        return GUIGridPanelBuilder.init().add(generalPanel).newRow().add(classificationPanel).getFilledPanel();
    }

    /**
     * Returns null when no extended type exists, and createTabPanel then adds no tab. Otherwise it
     * returns the extended fields editor in a scroll pane.
     */
    private JComponent createExtendedPanel() {
        ObjectType extObjectType = ExtendedModel.getExtendedType(ThirdPartyType.INSTANCE);
        if (extObjectType != null) {
            ExtendedModelPanel extendedModelPanel = new ExtendedModelPanel(
                    ThirdPartyType.INSTANCE, extObjectType, moAccess, moSet, isRightReadOnly, selectionHandler, descriptionHandler);
            return new JScrollPane(extendedModelPanel);
        }
        return null;
    }


    /**
     * The stringifier shows the extCode of the linked object, and null for an empty entry.
     * withNullableValue(true) lets the link be left empty.
     */
    private JMoComboBox createComboBoxWithStringifierOnCode(LinkField linkField, StringField extCode) {
        MoStringifier moStringifier = (mo, table) -> (mo != null) ? mo.get(extCode) : null;

        MoLinkComboModel linkComboModel = MoLinkComboModelBuilder.init(linkField, moSet, descriptionHandler, selectionHandler).withStringifier(moStringifier, true, false).withNullableValue(true).getMoLinkComboModel();
        return editorFactory.getJMoComboBox(linkField, linkComboModel);
    }

    private JPanel createContactDetailsPanel() {

        return GUIGridPanelBuilder.init()
                .add(editorFactory, ThirdPartyType.COMP_SIRET)
                .newRow()
                .add(editorFactory, ThirdPartyType.CONTACT_LNAME)
                .add(editorFactory, ThirdPartyType.CONTACT_FNAME)
                .newRow()
                .add(descriptionHandler.getName(ThirdPartyType.ADRS_LINE_1), decorateWithPanel(editorFactory.getEditor(ThirdPartyType.ADRS_LINE_1)), 3)
                .newRow()
                .add("", decorateWithPanel(editorFactory.getEditor(ThirdPartyType.ADRS_LINE_2)), 3)
                .newRow()
                .add("", decorateWithPanel(editorFactory.getEditor(ThirdPartyType.ADRS_LINE_3)), 3)
                .newRow()
                .add("", decorateWithPanel(editorFactory.getEditor(ThirdPartyType.ADRS_LINE_4)), 3)
                .newRow()
                .add("", decorateWithPanel(editorFactory.getEditor(ThirdPartyType.ADRS_LINE_5)), 3)
                .newRow()
                .add("", decorateWithPanel(editorFactory.getEditor(ThirdPartyType.ADRS_LINE_6)), 3)
                .newRow()
                .add(descriptionHandler.getName(ThirdPartyType.CONTACT_MAIL), decorateWithPanel(editorFactory.getEditor(ThirdPartyType.CONTACT_MAIL)), 3)
                .newRow()

                .add(editorFactory, ThirdPartyType.ADR_PHONE)
                .add(editorFactory, ThirdPartyType.ADR_FAX)
                .newRow()
                .add(descriptionHandler.getName(ThirdPartyType.WEB_URL), decorateWithPanel(editorFactory.getEditor(ThirdPartyType.WEB_URL)), 3)
                .resizeAllComponentsWithoutLabels()
                .getFilledPanel(ATRResource.getString("thirdParty.contactDetails"));
    }

    /**
     * The tech entity section appears only when TechEntityPanelUtils reports it visible. The
     * description panel with the ID is always added.
     */
    private JPanel createHeaderPanel() {

        GUIGridPanelBuilder builder = GUIGridPanelBuilder.init();
        if (TechEntityPanelUtils.isTechEntityVisible(moSet, moAccess)) {

            // The tech entity is shown read-only: it cannot be set here
            JMoComboBox techEntityCombo = (JMoComboBox) editorFactory.getEditor(ThirdPartyType.TECH_ENTITY_ID, false);
            JLabel entityGroupLabel = new JLabel(descriptionHandler.getName(EntityGroupType.INSTANCE));

            JMoComboBox entityGroupComboBox = TechEntityPanelUtils.createEntityGroupComboBox(editorFactory, selectionHandler);

            builder.add(TechEntityPanelUtils.createEntityPanel(
                    moPanelContext,
                    techEntityCombo,
                    entityGroupLabel,
                    entityGroupComboBox,
                    TechEntityPanelUtils.NULL_FUNCTOR));
            // Adjusted after createEntityPanel has laid them out. The entity combo is cleared and
            // disabled, and the entity group label and combo are hidden.
            techEntityCombo.setSelectedIndex(-1);
            techEntityCombo.setEnabled(false);
            entityGroupLabel.setVisible(false);
            entityGroupComboBox.setVisible(false);

        }

        builder.add(createDescriptionPanel());

        return builder.getFilledPanel();
    }

    private JPanel createDescriptionPanel() {
        // Shows the selected third party's ID as a read-only label; insertBlank fills the rest of
        // the row.
        JPanel descriptionPanel = GUIGridPanelBuilder
                .init()
                .add(ATRResource.getString("Id"), editorFactory.getJMoLabel(ThirdPartyType.ID))
                .insertBlank()
                .getFilledPanel();
        descriptionPanel.setBorder(new TitledBorder(ATRResource.getString("Description")));
        return descriptionPanel;
    }



    @NotNull
    private JPanel decorateWithPanel(JComponent component) {
        JPanel panel = new JPanel(new GridBagLayout());
        panel.add(component,
                new GridBagConstraints(1, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
                        GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        return panel;
    }

    /**
     * Toolbar action that copies the selected third party into a new object of the set. It is
     * disabled at first, and its selection listener keeps it enabled only while a third party is
     * selected.
     */
    static class DuplicateAction extends CustomAbstractAction {
        private final MoAccess moAccess;
        final MoSet moSet;
        final MoSelectionHandler selectionHandler;


        DuplicateAction(MoAccess moAccess, MoSet moSet, MoSelectionHandler selectionHandler) {
            this.moAccess = moAccess;
            this.moSet = moSet;
            this.selectionHandler = selectionHandler;

            putValue(Action.NAME, ATRResource.getString("button.Duplicate"));
            putValue(
                    Action.SMALL_ICON,
                    IconsResource.getImageIcon("copy.icon"));
            putValue(
                    Action.SHORT_DESCRIPTION,
                    ATRResource.getString("button.Duplicate"));
            putValue(
                    Action.LONG_DESCRIPTION,
                    ATRResource.getString("button.Duplicate"));

            setEnabled(false);
            selectionHandler.addListener(ThirdPartyType.INSTANCE, (MoSingleSelectionListener) mo -> setEnabled(mo != null));
        }

        @Override
        public void actionPerformed() {
            ManagedObject thirdPartyToDuplicate = selectionHandler.getLastSelectedMo(ThirdPartyType.INSTANCE);

            Integer nextId = moAccess.getNextId(ThirdPartyType.INSTANCE);
            Key key = KeyBuilder.createSingle(ThirdPartyType.INSTANCE, nextId);

            moSet.create(key);
            for (Field field : ThirdPartyType.INSTANCE.getFieldsWithoutKeyFields()) {
                if (field.equals(ThirdPartyType.CODE)) {
                    moSet.update(key, field, generateNextCode(thirdPartyToDuplicate.get(ThirdPartyType.CODE)));
                } else {
                    moSet.update(key, field, thirdPartyToDuplicate.get(field));
                }
            }
        }

        /**
         * Returns the initial code followed by the smallest number from 1 not yet used as a code
         * in moSet. Example: for "ACME", with "ACME (1)" present, it returns "ACME (2)". A null
         * code is concatenated as "null (1)".
         */
        private String generateNextCode(String initialCode) {
            int i = 1;
            while (moSet.hasObjects(ThirdPartyType.INSTANCE, ThirdPartyType.CODE, initialCode + " (" + i + ")")) {
                i++;
            }
            return initialCode + " (" + i + ")";
        }
    }
}
