/*
 * Lets the user pick a portfolio and one of its configurations, then shows the classification
 * group tree of the segment linked to that pair, where each group can be marked as carved out. All
 * data lives in one shared MoSet: loadData fills it with portfolios, portfolio–configuration link
 * rows and cached configurations, and each view action replaces its classification and carve-out
 * objects for the chosen pair. The selection handler drives the flow: choosing a portfolio filters
 * and enables the configuration combo, choosing a configuration enables the view button, and the
 * view action rebuilds the tree. Carve-out rows are keyed by portfolio id, configuration id and
 * group id, and are created or deleted as groups are checked. The global enable toggle decides
 * whether commit keeps them or deletes them before the impact dialog applies the changes.
 */
package com.brabetor.client.eqafia.params.carveout;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.actions.ActionPropertiesProvider;
import com.brabetor.client.actions.OpenFrameActionCreatorRepository;
import com.brabetor.client.actions.classif.OpenClassificationGroupFrameAction;
import com.brabetor.client.actions.portfolio.OpenPortfConfigReleaseFrameAction;
import com.brabetor.client.components.portfolio.PortfolioComboBoxBuilder;
import com.brabetor.client.framemanager.types.CarveOutSettingFrameType;
import com.brabetor.client.impact.impact.MoSetImpactVisitor;
import com.brabetor.client.impact.impact.ResultImpactDialog;
import com.brabetor.client.utils.classification.UdGroupSorter;
import com.brabetor.client.utils.icons.ClassificationIcons;
import com.brabetor.client.utils.icons.IconRepository;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.hierarchy.HierarchyManager;
import com.brabetor.core.mo.hierarchy.HierarchyManagerBuilder;
import com.brabetor.core.mo.hierarchy.MoCheckFunctor;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.rights.Access;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.JButtonBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.MoAction;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableCombo;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableComboBuilder;
import com.brabetor.gui.mo.framebuttons.JMoFrameButton;
import com.brabetor.gui.mo.framebuttons.MoOpenFrameAction;
import com.brabetor.gui.mo.jtree.DefaultMoTreeModel;
import com.brabetor.gui.mo.jtree.JMoPopupMenu;
import com.brabetor.gui.mo.jtree.JMoTree;
import com.brabetor.gui.mo.jtree.JMoTreeBuilder;
import com.brabetor.gui.mo.jtree.JMoTreePanel;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.metamodel.portfolio.ATTRLinkAttrPtfBenchType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.segmentation.CarveOutType;
import com.brabetor.metamodel.segmentation.UdGroupLgType;
import com.brabetor.metamodel.segmentation.UdGroupType;
import com.brabetor.metamodel.segmentation.UdHierarchyType;
import com.brabetor.metamodel.segmentation.UdSegmentLgType;
import com.brabetor.metamodel.segmentation.UdSegmentType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.metamodel.typology.TPortfConfigLgType;
import com.brabetor.metamodel.typology.TPortfConfigType;
import com.brabetor.metamodel.typology.internaltypology.PortfolioConstraints;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

public class CarveOutSettingPanel extends AbstractJMoPanel {
    /**
     * Chooses which link-row flag (equity or fixed income) filters the portfolios and link rows
     * loaded at start.
     */
    private final CarveOutSettingFrameType.Type type;
    private final MoAccess moAccess;
    /**
     * Passed on to the tree builder when the classification tree is created.
     */
    private final boolean isRightReadOnly;
    private final CarveOutSettingFrameType.PortfolioConfigContext portfolioConfigContext;
    /**
     * Whether carve-out editing is on for the pair shown; it is reset from the loaded data on each
     * view and flipped by the toolbar toggle.
     */
    private boolean carveOutEnabled = false;
    /**
     * Shared object store read by the combos, filters, tree and check functor; its classification
     * and carve-out types are replaced for each viewed pair.
     */
    private MoSet moSet;
    private final MoSelectionHandler selectionHandler;
    private final MoDescriptionHandler descriptionHandler;
    private JPanel classifPanel;
    private JMoFilterableCombo portfolioCombo;
    private JMoFilterableCombo portfConfigCombo;
    private JButton viewButton;
    private OpenClassificationGroupFrameAction openClassifAction;
    /**
     * Ids of the portfolio and configuration whose tree is shown; the check functor builds
     * carve-out keys from them and the border title reads them, so they must be set before the
     * tree is built.
     */
    private Integer selectedPortfConfigId;
    private Integer selectedPortfId;

    public CarveOutSettingPanel(MoAccess moAccess, CarveOutSettingFrameType.Type type, boolean isRightReadOnly, final CarveOutSettingFrameType.PortfolioConfigContext portfolioConfigContext) {
        this.moAccess = moAccess;
        this.type = type;
        this.isRightReadOnly = isRightReadOnly;
        this.portfolioConfigContext = portfolioConfigContext;
        this.selectionHandler = new MoSelectionHandler();
        this.descriptionHandler = moAccess.getDescriptionHandler();

        // Order matters: the combos are built from the loaded MoSet, and the listeners reference
        // the combos and view button created by createLayout.
        loadData();
        createLayout();
        registerListeners();
    }

    protected void loadData() {
        // Portfolios are loaded with only name and code, joined to link rows through the type
        // constraint; link rows come from their own query and configurations come from the cache.
        this.moSet = MoSetBuilder.init(moAccess.getLocale())
                .addAll(moAccess.runQueries(
                        moAccess.startQuery(PortfolioType.INSTANCE, getPortfolioConstraint()).select(PortfolioType.NAME).select(PortfolioType.CODE),
                        moAccess.startQuery(ATTRLinkAttrPtfBenchType.INSTANCE, getConfigConstraint()).selectAll()
                )).addAll(moAccess.getFromCache(TPortfConfigType.INSTANCE, TPortfConfigLgType.INSTANCE))
                .getMoSet();
    }

    private void registerListeners() {

        // mettre a jour la combo box des configurations de portefeuille
        selectionHandler.addListener(PortfolioType.INSTANCE, (MoSingleSelectionListener) portfMo -> {
            // Refreshing re-runs ConfigMoFilter against the newly selected portfolio, so the model
            // size read next counts only that portfolio's configurations.
            portfConfigCombo.refresh();

            final boolean portfolioIsSelected = (portfMo != null);
            final boolean portfolioHasConfigurations = (portfConfigCombo.getModel().getSize() > 0);
            portfConfigCombo.resize();
            // The configuration combo stays disabled when no portfolio is selected or when the
            // selected portfolio has no configuration, so the view button cannot be reached for an
            // invalid pair.
            portfConfigCombo.setEnabled(portfolioIsSelected && portfolioHasConfigurations);
        });

        // activer le bouton voir selon la configuration de portefeuille selectionnee
        selectionHandler.addListener(TPortfConfigType.INSTANCE, (MoSingleSelectionListener) portfConfigMo -> viewButton.setEnabled(portfConfigMo != null));

        selectionHandler.addListener(UdGroupType.INSTANCE, (MoSingleSelectionListener)
                udGroupMo -> openClassifAction.setEnabled(udGroupMo != null));

        // Without a context the panel opens with nothing preselected and waits for the user.
        if (CarveOutSettingFrameType.PortfolioConfigContext.NULL.equals(portfolioConfigContext)) {
            return;
        }

        Integer portfolioId = portfolioConfigContext.getPortfolioId();
        Key portfolioKey = KeyBuilder.createSingle(PortfolioType.INSTANCE, portfolioId);
        // The portfolio may be absent because loadData only kept portfolios matching the type
        // constraint; in that case nothing is preselected.
        ManagedObject portfolioMo = moSet.findMo(portfolioKey);
        if (portfolioMo == null) {
            return;
        }
        portfolioCombo.setSelectedItem(portfolioMo);

        Integer portfolioConfigId = portfolioConfigContext.getPortfolioConfigId();
        Key portfolioConfigKey = KeyBuilder.createSingle(TPortfConfigType.INSTANCE, portfolioConfigId);
        // If the configuration is not found, the portfolio stays selected but no tree is loaded.
        ManagedObject portfolioConfigMo = moSet.getMo(portfolioConfigKey);
        if (portfolioConfigMo == null) {
            return;
        }

        portfConfigCombo.setSelectedItem(portfolioConfigMo);

        // Loads the tree for the context pair directly, without going through the view action and
        // its save prompt.
        updateCarveOutClassificationData(portfolioMo, portfolioConfigMo);
    }

    private JPanel createTreeClassifPanel(Integer segmentId) {
        // The root of the tree is the group whose id equals the segment id; when there is none, an
        // empty panel is shown in place of the tree.
        ManagedObject rootUdGroupMo = moSet.findMo(KeyBuilder.createSingle(UdGroupType.INSTANCE, segmentId));

        if (rootUdGroupMo == null) {
            return new JPanel();
        }

        // Groups are linked through hierarchy rows (ancestor id to group id); the checker decides
        // the check state per group from the carve-out rows and the sorter orders siblings.
        HierarchyManager hierarchyManager = HierarchyManagerBuilder.init(moSet)
                .declare(UdGroupType.ID, UdGroupType.ID, UdHierarchyType.ANCESTOR_ID, UdHierarchyType.GROUP_ID)
                .registerChecker(UdGroupType.INSTANCE, new CarveOutMoCheckFunctor())
                .registerSorter(UdGroupType.INSTANCE, new UdGroupSorter(moSet))
                .get(rootUdGroupMo);

        JMoTreePanel treePanel = JMoTreeBuilder
                .init(new DefaultMoTreeModel(hierarchyManager), moSet, selectionHandler, descriptionHandler, isRightReadOnly)
                .useObjectTypeRenderer(UdGroupType.INSTANCE, new UdGroupRenderer())
                .getTreePanel();

        treePanel.setName("treePanel");

        // The action is recreated with each tree, so the toolbar and popup menu always hold the
        // current instance.
        openClassifAction = createOpenClassifAction();
        JToggleButton enableButton = new JToggleButton();
        enableButton.setSelected(carveOutEnabled);
        // Both the handler's and the tree's own selection are cleared so no group stays selected
        // across the mode change; the flag is then flipped and the button and title are refreshed
        // to match it.
        enableButton.addActionListener(e -> {
            selectionHandler.clearSelection(UdGroupType.INSTANCE);
            treePanel.getTree().clearSelection();
            carveOutEnabled = enableButton.isSelected();
            updateEnable(enableButton);
            repaint();
        });
        // Sets the initial text, icon and title from the flag loaded for this pair.
        updateEnable(enableButton);

        final JToolBar treeToolBar = treePanel.getTreeToolBar();
        treeToolBar.addSeparator();
        treeToolBar.add(openClassifAction).setName("openClassifAction");
        treeToolBar.add(enableButton);
        enableButton.setName("enableCarveOut");

        JMoTree moTree = treePanel.getTree();
        JMoPopupMenu jMoPopupMenu = JMoPopupMenu.getDefaultTreePopupMenu(moTree);
        jMoPopupMenu.addAction(openClassifAction);
        moTree.setPopupMenu(jMoPopupMenu);
        // The root is shown because it is the segment's own group and can itself be checked.
        moTree.setRootVisible(true);
        return treePanel;
    }

    /**
     * Labels describe the action a click would perform: while carve-out is enabled the button
     * reads as disable, otherwise as enable, with a grey icon for the off state.
     */
    private void updateEnable(JToggleButton enableButton) {
        enableButton.setToolTipText(carveOutEnabled ? ATRResource.getString("disable.carve.out")
                : ATRResource.getString("enable.carve.out"));

        enableButton.setText(carveOutEnabled ? ATRResource.getString("disable.carve.out")
                : ATRResource.getString("enable.carve.out"));

        enableButton.setIcon(carveOutEnabled ? IconsResource.getImageIcon("carve.out")
                : IconsResource.getImageIcon("carve.out.gray"));
        // The panel title includes the enabled or disabled state, so it is rebuilt each time the
        // flag changes.
        classifPanel.setBorder(getTitleClassifPanel());
    }

    private Integer getSegmentId(Integer portfId, Integer portfConfigId) {
        // Finds the link row for the portfolio and configuration pair; only the first match is
        // used, and null means the pair has no segment and so no classification.
        final MoList configMos = moSet.getAll(ATTRLinkAttrPtfBenchType.INSTANCE,
                new AndFilter(
                        new MoFieldFilter(ATTRLinkAttrPtfBenchType.ATPTF_ID, portfId),
                        new MoFieldFilter(ATTRLinkAttrPtfBenchType.PORTF_CONFIG_ID, portfConfigId)));
        final ManagedObject configMo = configMos.getFirstOrNull();

        if (configMo == null) {
            return null;
        }

        return configMo.get(ATTRLinkAttrPtfBenchType.SEGMENT_ID);
    }

    protected void createLayout() {
        // The editor factory shares the MoSet and selection handler, so selections in the combos
        // are published to the same listeners the tree and actions use.
        final JMoEditorFactory editorFactory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, false);

        portfolioCombo = PortfolioComboBoxBuilder.init(editorFactory).get();

        // filter the combo box for portfolio configuration: do not show those
        // who do not match the portfolio
        portfConfigCombo = editorFactory.getFilterableComboBox(JMoFilterableComboBuilder.initWith(TPortfConfigType.EXT_NAME)
                .withMoFilter(new ConfigMoFilter()));
        portfConfigCombo.setEnabled(false);

        viewButton = editorFactory.getJButton(JButtonBuilder.init().withAbstractAction(new ViewPortfConfigAction(selectionHandler)));
        // Disabled until a configuration is selected, as handled by the configuration listener.
        viewButton.setEnabled(false);

        final JPanel topSelectionPanel = GUIGridPanelBuilder.init()
                .add(descriptionHandler.getName(PortfolioType.INSTANCE), portfolioCombo).add(createOpenPortfolioButtonPanel(), 2)
                .newRow()
                .add(ATRResource.getString("configuration"), portfConfigCombo).add(createOpenPortfolioConfigButtonPanel())
                .add(GUIGridPanelBuilder.initAnchorRight().add(viewButton).getPanel(), 4).getFilledPanel();

        topSelectionPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("Selection")));

        final JPanel mainPanel = new JPanel(new BorderLayout());

        mainPanel.add(topSelectionPanel, BorderLayout.NORTH);
        // The classification panel starts empty and is filled each time a pair is viewed.
        mainPanel.add(createClassifPanel(), BorderLayout.CENTER);

        this.setLayout(new BorderLayout());
        this.add(mainPanel);
    }

    private JPanel createOpenPortfolioButtonPanel() {
        // The provider gives an empty name, so the 40x22 button carries only the portfolio icon;
        // the description supplies the text for the action.
        MoOpenFrameAction action = OpenFrameActionCreatorRepository.getOpenFrameAction(PortfolioType.INSTANCE,
                selectionHandler, moAccess, moSet, this, new ActionPropertiesProvider() {
                    @Override
                    public String getName() {
                        return "";
                    }

                    @Override
                    public String getDescription() {
                        return ATRResource.getStringWithEllipse("view.portfolio");
                    }

                    @Override
                    public Icon getIcon() {
                        return IconRepository.STANDARD_PORTFOLIO_ICON;
                    }

                    @Override
                    public ManagedObject getUnitRight() {
                        // Ties the action to the portfolio-data unit right.
                        return TechUnitRightType.PORTFOLIO_DATA;
                    }
                });

        JMoFrameButton openPortfolioJMoButton = new JMoFrameButton(action, PortfolioType.INSTANCE, selectionHandler);
        // The name is emptied again on the action after the button is built, keeping the button
        // text empty.
        action.putValue(AbstractAction.NAME, "");
        openPortfolioJMoButton.setPreferredSize(new Dimension(40, 22));
        openPortfolioJMoButton.setName("openPtf");
        return GUIGridPanelBuilder.init().add(openPortfolioJMoButton).insertGlue().getFilledPanel();
    }

    private JPanel createOpenPortfolioConfigButtonPanel() {
        // Same icon-only layout as the portfolio button, but bound to configuration selection.
        MoOpenFrameAction action = new OpenPortfConfigReleaseFrameAction(moAccess, selectionHandler);
        JMoFrameButton openPortfolioJMoButton = new JMoFrameButton(action, TPortfConfigType.INSTANCE, selectionHandler);
        action.putValue(AbstractAction.NAME, "");
        openPortfolioJMoButton.setPreferredSize(new Dimension(40, 22));
        openPortfolioJMoButton.setName("openPtfConfig");
        return GUIGridPanelBuilder.init().add(openPortfolioJMoButton).insertGlue().getFilledPanel();
    }


    private OpenClassificationGroupFrameAction createOpenClassifAction() {
        // Both ids are read from the last selected group at the time of the call; each returns
        // null when no group is selected.
        OpenClassificationGroupFrameAction action = new OpenClassificationGroupFrameAction(moAccess, new OpenClassificationGroupFrameAction.GroupProvider() {
            @Override
            public Integer getClassifId() {
                ManagedObject selectedMo = selectionHandler.getLastSelectedMo(UdGroupType.INSTANCE);
                if (selectedMo == null) {
                    return null;
                }
                return selectedMo.get(UdGroupType.UD_SEGMENT_ID);
            }

            @Override
            public Integer getUdGroupId() {
                ManagedObject selectedMo = selectionHandler.getLastSelectedMo(UdGroupType.INSTANCE);
                if (selectedMo == null) {
                    return null;
                }
                return selectedMo.get(UdGroupType.ID);
            }
        });

        // Starts disabled; the group selection listener enables it once a group is selected.
        action.setEnabled(false);

        return action;
    }

    private JPanel createClassifPanel() {
        classifPanel = new JPanel(new BorderLayout());
        classifPanel.setName("classifPanel");

        return classifPanel;
    }

    /**
     * EQA keeps portfolios having an equity-flagged link row, FIA those with a
     * fixed-income-flagged one; both also apply the constraint from getWithoutGipsConstraint, and
     * any other type loads without constraint.
     */
    private Constraint getPortfolioConstraint() {
        switch (type) {
            case EQA:
                return Constraints.and(
                        Constraints.equal(PortfolioType.ID, ATTRLinkAttrPtfBenchType.ATPTF_ID),
                        Constraints.equal(ATTRLinkAttrPtfBenchType.IS_EQUITY, Boolean.TRUE),
                        PortfolioConstraints.getWithoutGipsConstraint()
                );
            case FIA:
                return Constraints.and(
                        Constraints.equal(PortfolioType.ID, ATTRLinkAttrPtfBenchType.ATPTF_ID),
                        Constraints.equal(ATTRLinkAttrPtfBenchType.IS_FIXED_INCOME, Boolean.TRUE),
                        PortfolioConstraints.getWithoutGipsConstraint()
                );
        }
        return Constraint.NULL_CONSTRAINT;
    }

    /**
     * Same flag choice as for portfolios, applied to the link rows so ConfigMoFilter and
     * getSegmentId see only rows of this panel's type.
     */
    private Constraint getConfigConstraint() {
        switch (type) {
            case EQA:
                return Constraints.equal(ATTRLinkAttrPtfBenchType.IS_EQUITY, Boolean.TRUE);
            case FIA:
                return Constraints.equal(ATTRLinkAttrPtfBenchType.IS_FIXED_INCOME, Boolean.TRUE);
        }
        return Constraint.NULL_CONSTRAINT;
    }

    @Override
    public boolean isModified() {
        // Also true when carve-out is disabled but carve-out rows are still loaded: for example,
        // three rows loaded and the toggle switched off gives no MoSet change yet, but commit will
        // delete those three rows, so the panel counts as modified.
        return moSet.containsChanges() || (!carveOutEnabled && moSet.hasObjects(CarveOutType.INSTANCE));
    }

    @Override
    public boolean commit() {
        // Turning carve-out off means dropping every carve-out row of the viewed pair, which are
        // the only carve-out rows kept in the MoSet after reset.
        if (!carveOutEnabled) {
            final MoList moList = moSet.getAll(CarveOutType.INSTANCE);
            moList.forEachMoRun(mo -> moSet.delete((mo.getKey())));
        }

        if (isModified()) {
            // The impact dialog shows what the MoSet changes affect and applies them; its result
            // becomes the commit result, while an unmodified panel commits trivially with true.
            return ResultImpactDialog.init(moAccess, this, ResultImpactDialog.applyChangesFunctor(moAccess, moSet),
                            ResultImpactDialog.Mode.SCREEN_DATA_CHANGES)
                    .withImpactRetriever(new MoSetImpactVisitor(moSet)).showDialog(false);
        }
        return true;
    }

    private Border getTitleClassifPanel() {
        // A pair without a segment gets a red title saying there is no classification.
        Integer segmentId = getSegmentId(selectedPortfId, selectedPortfConfigId);
        if (segmentId == null) {
            TitledBorder border = BorderFactory.createTitledBorder(ATRResource.getString("carve.out.no.classif"));
            border.setTitleColor(Color.RED);
            return border;
        }

        ManagedObject portfMo = moSet.findMo(KeyBuilder.createSingle(PortfolioType.INSTANCE, selectedPortfId));
        ManagedObject portfConfigMo = moSet.findMo(KeyBuilder.createSingle(TPortfConfigType.INSTANCE, selectedPortfConfigId));
        final MoStringifier portfolioStringifier = descriptionHandler.getStringifier(PortfolioType.INSTANCE);
        final MoStringifier portfConfigStringifier = descriptionHandler.getStringifier(TPortfConfigType.INSTANCE);
        String portfName = portfolioStringifier.toString(portfMo, moSet);
        String configName = portfConfigStringifier.toString(portfConfigMo, moSet);

        // Example title: portfolio text, configuration text and the enabled or disabled label
        // joined by " - ".
        return BorderFactory.createTitledBorder(portfName + " - " + configName
                + " - " + (carveOutEnabled ? ATRResource.getString("carve.out.enabled") : ATRResource.getString("carve.out.disabled")));
    }

    private void updateCarveOutClassificationData(final ManagedObject portfMo, final ManagedObject portfConfigMo) {
        // The ids are stored before anything else because getSegmentId, the check functor and the
        // title all read them.
        classifPanel.removeAll();
        selectedPortfConfigId = portfConfigMo.get(TPortfConfigType.ID);
        selectedPortfId = portfMo.get(PortfolioType.ID);
        final Integer segmentId = getSegmentId(selectedPortfId, selectedPortfConfigId);
        List<ManagedObject> classificationDataMos = new ArrayList<>();

        // With no segment the list stays empty, so the reset below clears the previous pair's
        // classification and carve-out objects.
        if (segmentId != null) {
            classificationDataMos = loadClassificationData(selectedPortfId, selectedPortfConfigId, segmentId);
        }

        // Reset replaces every object of these six types with the freshly loaded ones, discarding
        // unsaved changes to them; the view action offers to save before calling this.
        moSet.reset(new ObjectType[]{UdSegmentType.INSTANCE, UdSegmentLgType.INSTANCE, UdGroupType.INSTANCE, UdGroupLgType.INSTANCE, UdHierarchyType.INSTANCE, CarveOutType.INSTANCE}, classificationDataMos);

        // Carve-out counts as enabled exactly when the pair already has at least one stored
        // carve-out row.
        carveOutEnabled = moSet.hasObjects(CarveOutType.INSTANCE);

        final JPanel treeClassifPanel = createTreeClassifPanel(segmentId);
        classifPanel.add(treeClassifPanel, BorderLayout.CENTER);
        classifPanel.setBorder(getTitleClassifPanel());
        classifPanel.repaint();
        // Revalidate is needed because components were removed and added, not only repainted.
        classifPanel.revalidate();
    }

    private List<ManagedObject> loadClassificationData(final Integer portfId, final Integer portConfigId, final Integer segmentId) {
        // Six queries: the segment, its language rows, its groups, the groups' language rows and
        // hierarchy rows (each joined to groups of the segment by group id), and the carve-out
        // rows of this portfolio and configuration.
        return moAccess.runQueries(
                moAccess.startQuery(UdSegmentType.INSTANCE,
                        Constraints.equal(UdSegmentType.ID, segmentId)
                ).selectAll(),

                moAccess.startQuery(UdSegmentLgType.INSTANCE,
                        Constraints.equal(UdSegmentLgType.UD_SEGMENT_ID, segmentId)
                ).selectAll(),

                moAccess.startQuery(UdGroupType.INSTANCE,
                        Constraints.equal(UdGroupType.UD_SEGMENT_ID, segmentId)
                ).selectAll(),

                moAccess.startQuery(UdGroupLgType.INSTANCE,
                        Constraints.and(
                                Constraints.equal(UdGroupType.UD_SEGMENT_ID, segmentId),
                                Constraints.equal(UdGroupType.ID, UdGroupLgType.UD_GROUP_ID)
                        )
                ).selectAll(),

                moAccess.startQuery(UdHierarchyType.INSTANCE,
                        Constraints.and(
                                Constraints.equal(UdGroupType.UD_SEGMENT_ID, segmentId),
                                Constraints.equal(UdGroupType.ID, UdHierarchyType.GROUP_ID)
                        )
                ).selectAll(),

                moAccess.startQuery(CarveOutType.INSTANCE,
                        Constraints.and(
                                Constraints.equal(CarveOutType.PORTF_ID, portfId),
                                Constraints.equal(CarveOutType.CONFIG_ID, portConfigId)
                        )
                ).selectAll()
        );
    }

    private class ViewPortfConfigAction extends MoAction {
        private ViewPortfConfigAction(final MoSelectionHandler selectionHandler) {
            // Built for the configuration type with full access; specificallyEnabled returns true,
            // so enabling is left to the configuration listener.
            super(TPortfConfigType.INSTANCE, selectionHandler, Access.FULL);
            putValue(Action.NAME, ATRResource.getString("view.button"));
            putValue(Action.SMALL_ICON, IconsResource.getImageIcon("preview.icon"));
            putValue(Action.SHORT_DESCRIPTION, ATRResource.getString("view.button"));
        }

        @Override
        public void actionPerformed() {
            // Viewing replaces the classification data, so pending edits are offered for saving
            // first; answering no lets them be discarded by the reset.
            if (isModified()) {
                int choice = JOptionPane.showConfirmDialog(CarveOutSettingPanel.this,
                        ATRResource.getString("answer.message.doYouWantToSaveModif"),
                        ATRResource.getString("answer.message.title"),
                        JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);

                // A failed or cancelled commit stops the view and keeps the current tree and
                // edits.
                if (choice == JOptionPane.YES_OPTION && !commit()) {
                    return;
                }
            }

            final ManagedObject portfMo = selectionHandler.getLastSelectedMo(PortfolioType.INSTANCE);
            final ManagedObject portfConfigMo = selectionHandler.getLastSelectedMo(TPortfConfigType.INSTANCE);

            // Without both selections the stored ids are cleared and the current tree is left as
            // is.
            if (portfMo == null || portfConfigMo == null) {
                selectedPortfConfigId = null;
                selectedPortfId = null;
                return;
            }
            updateCarveOutClassificationData(portfMo, portfConfigMo);
        }

        @Override
        protected boolean specificallyEnabled() {
            return true;
        }
    }

    private class ConfigMoFilter implements MoFilter {
        @Override
        public boolean accept(final ManagedObject portfConfigMo) {
            // A configuration is listed only when a link row ties it to the selected portfolio;
            // for example, a portfolio with link rows for configurations 3 and 5 lists only those
            // two, and no portfolio selected lists nothing.
            if (portfConfigMo == null) {
                return false;
            }

            ManagedObject portfMo = selectionHandler.getLastSelectedMo(PortfolioType.INSTANCE);
            if (portfMo == null) {
                return false;
            }

            Integer portfId = portfMo.get(PortfolioType.ID);
            Integer portfConfigId = portfConfigMo.get(TPortfConfigType.ID);

            return moSet.hasObjects(ATTRLinkAttrPtfBenchType.INSTANCE, new AndFilter(
                    new MoFieldFilter(ATTRLinkAttrPtfBenchType.ATPTF_ID, portfId),
                    new MoFieldFilter(ATTRLinkAttrPtfBenchType.PORTF_CONFIG_ID, portfConfigId)));
        }
    }

    private static class UdGroupRenderer implements JMoTreeBuilder.ItemRenderer {
        @Override
        public ImageIcon getIcon(ManagedObject groupMo, boolean selected, boolean expanded, boolean leaf) {
            // Open and closed group icons follow the node's expanded state; leaves use the closed
            // icon.
            if (expanded) {
                return ClassificationIcons.UD_GROUP_OPENED_ICON;
            } else {
                return ClassificationIcons.UD_GROUP_CLOSED_ICON;
            }
        }

        @Override
        public Font getFont(Font defaultFont, ManagedObject groupMo, boolean selected, boolean expanded, boolean leaf) {
            return defaultFont.deriveFont(Font.PLAIN);
        }

        @Override
        public Color getTextColor(ManagedObject groupMo, boolean selected, boolean expanded, boolean leaf) {
            // White text on selection, black otherwise; font is always the default made plain.
            if (selected) {
                return Color.WHITE;
            } else {
                return Color.BLACK;
            }
        }
    }

    private class CarveOutMoCheckFunctor implements MoCheckFunctor {
        @Override
        public boolean isChecked(ManagedObject groupMo) {
            // A group is checked when the MoSet holds a carve-out row keyed by the viewed
            // portfolio, configuration and this group's id.
            Integer groupId = groupMo.get(UdGroupType.ID);
            Key carveOutKey = KeyBuilder.init(CarveOutType.INSTANCE)
                    .set(CarveOutType.PORTF_ID, selectedPortfId)
                    .set(CarveOutType.CONFIG_ID, selectedPortfConfigId)
                    .set(CarveOutType.UD_GROUP_ID, groupId)
                    .getKey();

            return moSet.findMo(carveOutKey) != null;
        }

        @Override
        public boolean isEnable(ManagedObject managedObject) {
            // Check boxes can be changed only while carve-out is enabled.
            return carveOutEnabled;
        }

        public void setChecked(ManagedObject selectedGroupMo, boolean isChecked) {
            Integer groupId = selectedGroupMo.get(UdGroupType.ID);
            Key carveOutKey = KeyBuilder.init(CarveOutType.INSTANCE)
                    .set(CarveOutType.PORTF_ID, selectedPortfId)
                    .set(CarveOutType.CONFIG_ID, selectedPortfConfigId)
                    .set(CarveOutType.UD_GROUP_ID, groupId)
                    .getKey();

            // Create and delete run only when the state actually changes, so repeated calls with
            // the same value neither duplicate nor remove a missing row.
            if (isChecked && !moSet.contains(carveOutKey)) {
                moSet.create(carveOutKey);
            } else if (!isChecked && moSet.contains(carveOutKey)) {
                moSet.delete(carveOutKey);
            }
        }

        @Override
        public CustomRenderer getCustomRenderer() {
            // While carve-out is disabled every group shows the ok icon; while enabled, a true
            // argument gives the ok icon and false the cancel icon.
            return isSelected -> {
                if (!carveOutEnabled) {
                    return IconsResource.getImageIcon("button.ok.icon");
                }
                if (isSelected) {
                    return IconsResource.getImageIcon("button.ok.icon");
                } else {
                    return IconsResource.getImageIcon("cancelButton");
                }
            };
        }
    }
}
