/*
 * Swing screen for editing fund-in-fund settings. A tree on the left groups settings names under
 * their master portfolios, and a card area on the right shows either a static or a dynamic editor
 * for the selected name. The constructor must call loadData, then createLayout, then
 * initListeners: the tree and editors are built over the data set that loadData fills, and the
 * listener needs the editors and the card layout to exist. One selection handler and one data set
 * are shared by the tree, the toolbar actions, the search action and both editors, so an edit made
 * in any of them is seen by the others. Saving is handed to whichever editors report changes.
 */
package com.brabetor.client.datamgt.portfolio.fundinfund;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.components.portfolio.PortfolioTreeSorter;
import com.brabetor.client.datamgt.portfolio.fundinfund.actions.DeleteFifSettingsNameAction;
import com.brabetor.client.datamgt.portfolio.fundinfund.actions.EditFifSettingsNameAction;
import com.brabetor.client.datamgt.portfolio.fundinfund.actions.NewFifSettingsNameAction;
import com.brabetor.client.framemanager.types.FundInFundSettingsPanelContext;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.hierarchy.HierarchyAssocType;
import com.brabetor.core.mo.hierarchy.HierarchyManager;
import com.brabetor.core.mo.hierarchy.HierarchyManagerBuilder;
import com.brabetor.core.mo.hierarchy.HierarchyRootType;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.gui.GUISplitPanelBuilder;
import com.brabetor.gui.mo.jtree.DefaultMoTreeModel;
import com.brabetor.gui.mo.jtree.JMoTreeBuilder;
import com.brabetor.gui.mo.jtree.JMoTreePanel;
import com.brabetor.gui.mo.jtree.actions.SearchMoAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.help.HelpContextIDProvider;
import com.brabetor.help.HelpModule;
import com.brabetor.help.ScreenBasedHelpContext;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.misc.ATTRParamType;
import com.brabetor.metamodel.portfolio.ATTRLinkAttrPtfBenchType;
import com.brabetor.metamodel.portfolio.FundInFundDynamicSettingsType;
import com.brabetor.metamodel.portfolio.FundInFundSettingsNameType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.TIndicatorLgType;
import com.brabetor.metamodel.typology.TIndicatorType;
import com.brabetor.metamodel.typology.TInstrumentTypeLgType;
import com.brabetor.metamodel.typology.TInstrumentTypeType;
import com.brabetor.metamodel.typology.TSysInstrTypeLgType;
import com.brabetor.metamodel.typology.TSysInstrTypeType;
import com.brabetor.metamodel.typology.generic.TTypogenClassType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeLgType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeType;
import com.brabetor.metamodel.typology.internaltypology.PortfolioConstraints;
import com.brabetor.metamodel.typology.internaltypology.TDateSearchAlgorithmType;
import com.brabetor.metamodel.typology.internaltypology.TFundInFundSettingsNameTypeType;
import com.brabetor.metamodel.typology.internaltypology.TLookThroughTypeType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Font;
import java.util.Collections;
import java.util.Set;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;

import org.jfree.util.Log;

/**
 * Portfolio nodes sit directly under a hidden root, and settings-name nodes sit under the
 * portfolio whose ID is in their MASTER_PORTF_ID; the selected settings name decides which
 * right-hand card is visible.
 */
public class FundInFundSettingsPanel extends AbstractJMoPanel {

    // Panels
    private static final String STATIC_RIGHT_PANEL  = "STATIC_RIGHT_PANEL";

    /**
     * The three card names are the keys passed to both rightPanel.add and cardLayout.show, so a
     * name must match in both places or show has no card to bring up.
     */
    private static final String DYNAMIC_RIGHT_PANEL = "DYNAMIC_RIGHT_PANEL";

    private static final String EMPTY_PANEL         = "EMPTY_PANEL";

    /**
     * Portfolio filtering is switched on in the constructor before any query runs, so the
     * portfolios that loadData fetches pass through that filter.
     */
    private final MoAccess moAccess;

    private final MoDescriptionHandler descriptionHandler;

    private final MoSelectionHandler selectionHandler;

    /**
     * Passed unchanged to the three toolbar actions and both editors.
     */
    private final boolean isReadOnly;

    /**
     * Single working set built by loadData and shared with the tree, search, actions and editors;
     * createSettingsNameRootMo also rewrites its root and association objects whenever the tree is
     * rebuilt.
     */
    private MoSet dataMoSet;

    // Hierarchy manager
    private HierarchyManager fifSettingsNameHierarchyManager;

    private JMoTreePanel fifSettingsNameTreePanel;

    /**
     * Replaced by a new object on every call to createSettingsNameRootMo.
     */
    private ManagedObject settingsNameRootMo;

    // Right panel
    private CardLayout cardLayout;

    private JPanel rightPanel;

    private StaticPanel staticPanel;

    private DynamicPanel dynamicPanel;

    /**
     * The context ID is resolved only after the tree exists, because selecting a node needs the
     * tree panel and the selection listener in place.
     */
    public FundInFundSettingsPanel(MoAccess moAccess, boolean isReadOnly, FundInFundSettingsPanelContext fundInFundSettingsPanelContext) {
        this.moAccess = moAccess;
        descriptionHandler = moAccess.getDescriptionHandler();
        // Must run before loadData, whose portfolio query is the one this filtering applies to.
        moAccess.useFiltering(PortfolioType.INSTANCE);
        this.isReadOnly = isReadOnly;
        selectionHandler = new MoSelectionHandler();

        loadData();
        createLayout();
        initListeners();

        // Select the settings with the provided id, if it exists
        Integer fundInFundSettingsNameId = fundInFundSettingsPanelContext.getFundInFundSettingsNameId();
        // If no loaded settings name has this ID, the constructor returns with nothing selected
        // and the empty card, added first, stays visible.
        Key fundInFundSettingsNameKey = KeyBuilder.createSingle(FundInFundSettingsNameType.INSTANCE, fundInFundSettingsNameId);
        ManagedObject fundInFundSettingsNameMo = dataMoSet.findMo(fundInFundSettingsNameKey);
        if (fundInFundSettingsNameMo == null) {
            return;
        }
        // Selecting the node notifies the listener registered in initListeners, which fills and
        // shows the matching editor.
        fifSettingsNameTreePanel.selectNode(fundInFundSettingsNameMo);
    }

    public DynamicPanel getDynamicPanel() {
        return dynamicPanel;
    }

    @Override
    public boolean isModified() {
        // Changes in either editor count, so one unsaved static or dynamic edit is enough to
        // report the screen as modified.
        return staticPanel.isModified() || dynamicPanel.isModified();
    }

    @Override
    public boolean commit() {
        // Each editor commits only if it has changes, and the method returns true without reading
        // any result from the editors.
        if (staticPanel.isModified()) {
            staticPanel.commit();
        }

        if (dynamicPanel.isModified()) {
            dynamicPanel.commit();
        }

        return true;
    }

    /**
     * The root and association objects are rebuilt from the current settings names before the
     * hierarchy manager is reset, so portfolios that gained their first settings name or lost
     * their last one appear or vanish in the tree.
     */
    public void refreshSettingsNameTreeTable() {
        createSettingsNameRootMo();
        fifSettingsNameHierarchyManager.reset();
        fifSettingsNameTreePanel.revalidate();
    }

    public void selectSettingsNameInTheTreeTable(ManagedObject managedObject) {
        fifSettingsNameTreePanel.selectNode(managedObject);
    }

    public HelpContextIDProvider getHelpIDProvider() {
        return new ScreenBasedHelpContext(HelpModule.ASSET_ALLOCATION.getModuleName());
    }

    @Override
    protected void loadData() {
        // Merges cached typology tables, queried rows and the built-in values of two typologies
        // into one set. The parameter query keeps only the fund-in-fund date-search algorithm
        // parameter, and the link query keeps only rows whose FIF_SETTINGS_NAME_ID is not null,
        // fetching that column alone.
        dataMoSet = MoSetBuilder.init(moAccess.getLocale())
                .addAll(moAccess.getFromCache(
                        TSysInstrTypeType.INSTANCE,
                        TSysInstrTypeLgType.INSTANCE,
                        TInstrumentTypeType.INSTANCE,
                        TInstrumentTypeLgType.INSTANCE,
                        TTypogenTypeType.INSTANCE,
                        TTypogenTypeLgType.INSTANCE,
                        TTypogenClassType.INSTANCE,
                        TIndicatorType.INSTANCE,
                        TIndicatorLgType.INSTANCE))
                .addAll(moAccess.runQueries(
                        moAccess.startQuery(ATTRParamType.INSTANCE, Constraints.equal(ATTRParamType.ATTR_NAME, ATTRParamType.MO_FIF_DATE_SEARCH_ALGORITHM
                                .getParamName())).selectAll(),
                        moAccess.startQuery(FundInFundSettingsNameType.INSTANCE).selectAll(),
                        moAccess.startQuery(FundInFundDynamicSettingsType.INSTANCE).selectAll(),
                        moAccess.startQuery(PortfolioType.INSTANCE, PortfolioConstraints.getWithoutGipsConstraint(true)).selectAll(),
                        moAccess.startQuery(ATTRLinkAttrPtfBenchType.INSTANCE, Constraints.isNotNull(ATTRLinkAttrPtfBenchType.FIF_SETTINGS_NAME_ID)).select(
                                ATTRLinkAttrPtfBenchType.FIF_SETTINGS_NAME_ID),
                        moAccess.startQuery(BenchmarkType.INSTANCE).selectAll()))
                .addAll(TDateSearchAlgorithmType.INSTANCE.getInitialMos())
                .addAll(TLookThroughTypeType.INSTANCE.getInitialMos())
                .getMoSet();

        // The undefined portfolio is inserted only when the queries did not already return it, so
        // it is never added twice; rebase is then called on its key.
        ManagedObject undefinedPortfolioMo = PortfolioType.MO_UNDEFINED;
        if (!dataMoSet.contains(undefinedPortfolioMo.getKey())) {
            dataMoSet.insertMo(undefinedPortfolioMo);
            dataMoSet.rebase(undefinedPortfolioMo.getKey());
        }
    }

    /**
     * The left side is built first, with the divider at 200 pixels, and the right side holds the
     * three cards.
     */
    protected void createLayout() {
        setLayout(new BorderLayout());
        JSplitPane splitPane = GUISplitPanelBuilder.initHorizontal()
                .setLeft(createSettingsNameTreeTablePanel())
                .setRight(createRightPanel())
                .setDividerLocation(200)
                .getSplitPane();
        add(splitPane, BorderLayout.CENTER);
    }

    /**
     * The root and its associations must exist before the hierarchy manager is built on them, and
     * the tree panel must exist before createSearchMoAction reads its tree. Because the root is
     * hidden, portfolios show as top-level nodes, and they get their own label stringifier and
     * icon renderer.
     */
    private JPanel createSettingsNameTreeTablePanel() {
        JPanel settingsNameTreeTablePanel = new JPanel();
        settingsNameTreeTablePanel.setLayout(new BorderLayout());

        createSettingsNameRootMo();

        fifSettingsNameHierarchyManager = createSettingsNameHierarchyManager();

        fifSettingsNameTreePanel = JMoTreeBuilder.init(
                new DefaultMoTreeModel(fifSettingsNameHierarchyManager),
                dataMoSet,
                selectionHandler,
                descriptionHandler,
                false)
                .setSpecificLabelStringifier(PortfolioType.INSTANCE, new StaticOrDynamicSettingsMoStringifier(descriptionHandler))
                .useObjectTypeRenderer(PortfolioType.INSTANCE, new StaticOrDynamicSettingsItemRenderer())
                .useObjectTypeRenderer(FundInFundSettingsNameType.INSTANCE, new SettingItemRenderer())
                .setRootAsNotVisible()
                .getTreePanel();

        // The toolbar buttons get names so that they can be found by name; each action is given
        // this panel so it can refresh or select nodes in the tree.
        JToolBar toolBar = fifSettingsNameTreePanel.getTreeToolBar();
        toolBar.addSeparator();
        toolBar.add(new NewFifSettingsNameAction(selectionHandler, moAccess, dataMoSet, isReadOnly, this)).setName("newFifSettingsNameButton");
        toolBar.add(new DeleteFifSettingsNameAction(selectionHandler, moAccess, dataMoSet, isReadOnly, this)).setName("deleteFifSettingsNameButton");
        toolBar.add(new EditFifSettingsNameAction(selectionHandler, moAccess, dataMoSet, isReadOnly, this)).setName("editFifSettingsNameButton");
        JButton search = toolBar.add(createSearchMoAction());
        search.setName("search");

        settingsNameTreeTablePanel.add(fifSettingsNameTreePanel, BorderLayout.CENTER);
        settingsNameTreeTablePanel.revalidate();
        return settingsNameTreeTablePanel;
    }

    /**
     * Search matches portfolio nodes using the same labels the tree shows, and those labels are
     * also used for tooltips.
     */
    private SearchMoAction createSearchMoAction() {
        SearchMoAction searchMoAction = new SearchMoAction(
                new SearchMoAction.Context(fifSettingsNameTreePanel.getTree(), fifSettingsNameHierarchyManager, dataMoSet, descriptionHandler),
                PortfolioType.INSTANCE,
                this);

        searchMoAction.useNodeStringifierForToolTip();
        searchMoAction.setNodeStringifiers(new StaticOrDynamicSettingsMoStringifier(descriptionHandler));

        // Search only on portfolio with a settings
        searchMoAction.setMoFilter(ptfMo -> dataMoSet.hasObjects(FundInFundSettingsNameType.INSTANCE,
                FundInFundSettingsNameType.MASTER_PORTF_ID, ptfMo.get(PortfolioType.ID)));

        return searchMoAction;
    }

    /**
     * Root links to portfolios through association objects, and portfolios link to settings names
     * through MASTER_PORTF_ID. Portfolios under the root use PortfolioTreeSorter, and the settings
     * names under each portfolio are sorted by EXT_NAME.
     */
    private HierarchyManager createSettingsNameHierarchyManager() {
        return HierarchyManagerBuilder.init(dataMoSet)
                .declareHierarchyAssocType(HierarchyRootType.ID, PortfolioType.ID)
                .declare(PortfolioType.ID, FundInFundSettingsNameType.MASTER_PORTF_ID)
                .registerSorter(HierarchyRootType.INSTANCE, new PortfolioTreeSorter(dataMoSet, true))
                .registerSorter(PortfolioType.INSTANCE, new HierarchyManagerBuilder.SimpleFieldSorter(FundInFundSettingsNameType.EXT_NAME))
                .get(settingsNameRootMo);
    }

    /**
     * Both reset calls replace every object of the given type, so repeated refreshes never pile up
     * old roots or associations.
     */
    private void createSettingsNameRootMo() {
        settingsNameRootMo = HierarchyRootType.createRoot("root", 1);
        dataMoSet.reset(new ObjectType[] { HierarchyRootType.INSTANCE }, Collections.singletonList(settingsNameRootMo));

        MoList settingNameMos = dataMoSet.getAll(FundInFundSettingsNameType.INSTANCE);
        // Duplicates collapse here: settings names with master portfolios 5, 5 and 9 yield two
        // associations, one for 5 and one for 9.
        Set<Integer> masterPtfIds = settingNameMos.getUniqueValues(FundInFundSettingsNameType.MASTER_PORTF_ID);

        MoList mosToAdd = new MoList();

        for (Integer masterPtfId : masterPtfIds) {
            ManagedObject associationMo = HierarchyAssocType.createAssociation(masterPtfId, settingsNameRootMo);
            mosToAdd.add(associationMo);
        }

        dataMoSet.reset(new ObjectType[] { HierarchyAssocType.ASSOCIATION_TYPE }, mosToAdd);
    }

    /**
     * The empty card is added first, so CardLayout shows it until a settings name is selected.
     */
    private JPanel createRightPanel() {
        cardLayout = new CardLayout();
        rightPanel = new JPanel(cardLayout);

        rightPanel.add(EMPTY_PANEL, new JPanel());
        rightPanel.add(STATIC_RIGHT_PANEL, createStaticRightPanel());
        rightPanel.add(DYNAMIC_RIGHT_PANEL, createDynamicRightPanel());

        return rightPanel;
    }

    private JPanel createStaticRightPanel() {
        staticPanel = new StaticPanel(selectionHandler, dataMoSet, isReadOnly, moAccess);
        staticPanel.setName("staticPanel");
        return staticPanel;
    }

    private JPanel createDynamicRightPanel() {
        dynamicPanel = new DynamicPanel(selectionHandler, isReadOnly, dataMoSet, moAccess);
        return dynamicPanel;
    }

    /**
     * A null selection shows the empty card. A type ID equal to the static type's ID opens the
     * static editor, and every other type ID opens the dynamic editor.
     */
    private void initListeners() {
        selectionHandler.addListener(FundInFundSettingsNameType.INSTANCE, (MoSingleSelectionListener) settingsNameMo -> {
            if (settingsNameMo == null) {
                hideRightPanel();
            } else {
                if (settingsNameMo.get(FundInFundSettingsNameType.TYPE_ID).equals(TFundInFundSettingsNameTypeType.MO_STATIC.getId())) {
                    staticPanel.updatePanel(settingsNameMo);
                    showStaticRightPanel();
                } else {
                    // Wait until the dynamic panel table is shown
                    while (!dynamicPanel.tableShown) {
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            Log.error("Stop Screen display", e);
                        }
                    }
                    // The editor is filled before its card is shown, so the card never appears
                    // with the previous selection's data.
                    dynamicPanel.updatePanel(settingsNameMo);
                    showDynamicRightPanel();
                }
                repaint();
            }
        });

        // Only STOP_LEVEL updates trigger this; clearing the stop level sets
        // ATTRIBUTION_LOOK_THROUGH_TYPE to 1, and any non-null value sets it to 2.
        dataMoSet.addUpdateChangeListener(FundInFundDynamicSettingsType.INSTANCE, (mo, field, value) -> {
            if (FundInFundDynamicSettingsType.STOP_LEVEL.equals(field)) {
                if (value == null) {
                    dataMoSet.update(mo.getKey(), FundInFundDynamicSettingsType.ATTRIBUTION_LOOK_THROUGH_TYPE, 1);
                } else {
                    dataMoSet.update(mo.getKey(), FundInFundDynamicSettingsType.ATTRIBUTION_LOOK_THROUGH_TYPE, 2);
                }
            }
        });
    }

    /**
     * Each helper just flips the card layout to one of the three named cards.
     */
    private void hideRightPanel() {
        cardLayout.show(rightPanel, EMPTY_PANEL);
    }

    private void showStaticRightPanel() {
        cardLayout.show(rightPanel, STATIC_RIGHT_PANEL);
    }

    private void showDynamicRightPanel() {
        cardLayout.show(rightPanel, DYNAMIC_RIGHT_PANEL);
    }

    /**
     * The pseudo-portfolio whose ID equals ALL_PORTFOLIOS_ID is labelled with a resource string,
     * and every other portfolio uses the handler's normal portfolio stringifier; tree labels and
     * search results both use this.
     */
    private static class StaticOrDynamicSettingsMoStringifier implements MoStringifier {

        private final MoDescriptionHandler descriptionHandler;

        private StaticOrDynamicSettingsMoStringifier(MoDescriptionHandler descriptionHandler) {
            this.descriptionHandler = descriptionHandler;
        }

        @Override
        public String toString(ManagedObject mo, ReadOnlyMoSet moSet) {
            Integer portfolioId = mo.get(PortfolioType.ID);

            if (portfolioId.equals(PortfolioType.ALL_PORTFOLIOS_ID)) {
                return ATRResource.getString("fundInFund.dynamic.settings");
            }
            return descriptionHandler.getStringifier(PortfolioType.INSTANCE).toString(mo, moSet);
        }
    }

    /**
     * The icon is loaded once in the constructor and returned for every settings-name node,
     * whatever its state.
     */
    private static class SettingItemRenderer implements JMoTreeBuilder.ItemRenderer {

        private final ImageIcon icon;

        private SettingItemRenderer() {
            icon = IconsResource.getImageIcon("configuration.action");
        }

        public ImageIcon getIcon(ManagedObject managedObject, boolean selected, boolean expanded, boolean leaf) {
            return icon;
        }

        public Font getFont(Font defaultFont, ManagedObject managedObject, boolean selected, boolean expanded, boolean leaf) {
            return null;
        }

        public Color getTextColor(ManagedObject managedObject, boolean selected, boolean expanded, boolean leaf) {
            return null;
        }
    }

    /**
     * Picks the icon by portfolio ID: the ALL_PORTFOLIOS_ID pseudo-portfolio gets the
     * configuration icon, and every other portfolio gets the portfolio icon.
     */
    private static class StaticOrDynamicSettingsItemRenderer implements JMoTreeBuilder.ItemRenderer {

        private final ImageIcon dynamicSettingIcon;

        private final ImageIcon ptfIcon;

        private StaticOrDynamicSettingsItemRenderer() {
            ptfIcon = IconsResource.getImageIcon("portfolio");
            dynamicSettingIcon = IconsResource.getImageIcon("configuration");
        }

        public ImageIcon getIcon(ManagedObject managedObject, boolean selected, boolean expanded, boolean leaf) {
            Integer portfolioId = managedObject.get(PortfolioType.ID);

            if (portfolioId.equals(PortfolioType.ALL_PORTFOLIOS_ID)) {
                return dynamicSettingIcon;
            }
            return ptfIcon;
        }

        public Font getFont(Font defaultFont, ManagedObject managedObject, boolean selected, boolean expanded, boolean leaf) {
            return null;
        }

        public Color getTextColor(ManagedObject managedObject, boolean selected, boolean expanded, boolean leaf) {
            return null;
        }
    }
}
