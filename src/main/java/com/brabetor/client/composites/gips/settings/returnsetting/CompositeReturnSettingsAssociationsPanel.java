/*
 * Builds a Swing panel for editing which composite return settings are linked to which GIPS
 * composites. It loads settings, firms, composites, composite portfolios and existing associations
 * into one shared MoSet, which both tabs and the firm filter read and edit. One tab picks a
 * composite and moves settings between dual tables; the other picks a setting and moves
 * composites. A shared MoSelectionHandler carries the firm, composite and setting selections
 * between the combos and tables, and each move creates or deletes an association object in the
 * MoSet. Saving goes through commit, which refuses while any loaded composite has no association
 * and otherwise applies the changes through MoAccess.
 */
package com.brabetor.client.composites.gips.settings.returnsetting;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.actions.composite.CompositeReturnSettingsAction;
import com.brabetor.client.components.composite.CompositeComboBoxBuilder;
import com.brabetor.client.components.composite.CompositePanel;
import com.brabetor.client.components.firm.GipsFirmComboBoxBuilder;
import com.brabetor.client.components.firm.GipsFirmPanel;
import com.brabetor.client.components.portfolio.PortfolioCharacteristicsAction;
import com.brabetor.client.utils.params.EntityStringificationSwitchListener;
import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.AuditCommentFunctor;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.checks.ReportMessage;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.InMoFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.stringifier.MoLinkStringifier;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.gips.CompositeReturnSettingUtils;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GuiTabbedPanelBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableCombo;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableComboBuilder;
import com.brabetor.gui.mo.framebuttons.JMoFrameButton;
import com.brabetor.gui.mo.framebuttons.MoOpenFrameAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.table.dualtable.JMoDualTablePanel;
import com.brabetor.gui.mo.table.dualtable.JMoDualTablePanelBuilder;
import com.brabetor.gui.mo.table.renderers.IconConverter;
import com.brabetor.gui.mo.table.status.JMoStatusTableDialog;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.gui.mo.utils.TableUtils;
import com.brabetor.help.HelpContextIDProvider;
import com.brabetor.help.HelpModule;
import com.brabetor.help.ScreenBasedHelpContext;
import com.brabetor.metamodel.gips.CompositeReturnSettingAssocType;
import com.brabetor.metamodel.gips.CompositeReturnSettingType;
import com.brabetor.metamodel.gips.GipsCompositeType;
import com.brabetor.metamodel.gips.GipsFirmType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.internaltypology.GipsCompositeConstraints;
import com.brabetor.metamodel.typology.internaltypology.PortfolioConstraints;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class CompositeReturnSettingsAssociationsPanel extends AbstractJMoPanel {

    /**
     * Component name given to the icon-only view-setting button in the by-setting tab;
     * package-private so it is visible throughout the package.
     */
    static final String SHORTCUT_SETTING_NAME = "viewSettingBtn";

    private final MoAccess moAccess;

    /**
     * Passed unchanged to every editor factory and dual table builder in this panel, so both tabs
     * share one read-only mode.
     */
    private final boolean isRightReadOnly;

    /**
     * Shared by both tabs and the firm filter; association creations and deletions stay in it as
     * pending changes until commit applies them.
     */
    private MoSet moSet;

    /**
     * Created in loadData and shared by both tabs, so a firm chosen in the filter is seen by the
     * composite combo and by the by-setting listener.
     */
    private MoSelectionHandler selectionHandler;

    private final MoDescriptionHandler descriptionHandler;

    /**
     * Settings picked out of the full setting list by CompositeReturnSettingUtils; used only to
     * draw the default icon and tooltip in the by-composite tab.
     */
    private MoList defaultSettings;

    /**
     * Tab indices must match the order in which createLayout adds the tabs: by composite first,
     * then by setting.
     */
    private static final int BY_COMPOSITE_PANEL_INDEX = 0;

    private static final int BY_SETTING_PANEL_INDEX = 1;

    private JTabbedPane tabbedPane;

    private ByCompositeAssociationPanel byCompositeAssociationPanel;

    private BySettingAssociationPanel bySettingAssociationPanel;

    /**
     * Construct a composite return settings associations panel.
     * 
     * @param moAccess
     *            Contract for retrieving data
     * @param isRightReadOnly
     *            whether this panel is opened in read only mode
     */
    CompositeReturnSettingsAssociationsPanel(MoAccess moAccess, boolean isRightReadOnly) {
        this.moAccess = moAccess;
        this.isRightReadOnly = isRightReadOnly;
        this.descriptionHandler = moAccess.getDescriptionHandler();
        // loadData must run before createLayout, because the layout passes moSet, selectionHandler
        // and defaultSettings to the tabs and these are only assigned in loadData.
        loadData();
        createLayout();
    }

    /**
     * Switches to the by-composite tab before selecting, so the selection lands in the visible
     * tab; a null composite only switches tabs. Changing the tab triggers the change listener,
     * which may first ask whether to save.
     */
    void selectComposite(ManagedObject compositeMo) {
        tabbedPane.setSelectedIndex(BY_COMPOSITE_PANEL_INDEX);
        if (compositeMo != null) {
            selectionHandler.select(compositeMo);
        }
    }

    /**
     * Mirror of selectComposite for the by-setting tab; a null setting only switches tabs.
     */
    void selectSetting(ManagedObject settingMo) {
        tabbedPane.setSelectedIndex(BY_SETTING_PANEL_INDEX);
        if (settingMo != null) {
            selectionHandler.select(settingMo);
        }
    }

    /**
     * Returns true without saving when nothing changed. With changes, every composite must still
     * have at least one association; otherwise the errors are shown in a status dialog, false is
     * returned and the edits stay pending in moSet.
     */
    @Override
    public boolean commit() {
        boolean committed = true;
        if (moSet.containsChanges()) {
            List<ReportMessage> reportMessages = processCheckRules();
            if (!reportMessages.isEmpty()) {
                JMoStatusTableDialog.init(moSet, reportMessages, descriptionHandler, this).get().showDialog();
                return false;
            }
            // Only reached when the check rules reported nothing; the result of applyChanges
            // becomes the commit result.
            committed = moAccess.applyChanges(moSet, AuditCommentFunctor.DEFAULT);
        }
        return committed;
    }

    @Override
    public boolean isModified() {
        return moSet.containsChanges();
    }

    /**
     * Load data to be displayed in GIPS - Settings / Composite Associations.
     */
    protected void loadData() {
        // Settings are loaded with all fields because they are shown in the tables and also used
        // to work out the default settings.
        List<ManagedObject> compositeReturnSettingMos = moAccess.runQueries(moAccess
                .startQuery(CompositeReturnSettingType.INSTANCE).selectAll());
        // Defaults are computed from the plain query result, before the settings are added to the
        // shared MoSet.
        defaultSettings = CompositeReturnSettingUtils.defaultSettings(new MoList(compositeReturnSettingMos));
        // The other types are loaded with only the fields the panel reads: firm names, the firm of
        // each composite, name and code of composite portfolios, and every association.
        moSet = MoSetBuilder
                .init(moAccess.getLocale())
                .addAll(compositeReturnSettingMos)
                .addAll(moAccess.runQueries(moAccess.startQuery(GipsFirmType.INSTANCE).select(GipsFirmType.NAME),
                        moAccess.startQuery(GipsCompositeType.INSTANCE, GipsCompositeConstraints.get()).select(
                                GipsCompositeType.FIRM_ID),
                        moAccess.startQuery(PortfolioType.INSTANCE, PortfolioConstraints.getAllCompositePortfolios())
                                .select(PortfolioType.NAME).select(PortfolioType.CODE),
                        moAccess.startQuery(CompositeReturnSettingAssocType.INSTANCE))).getMoSet();
        // A fresh handler per load, so listeners registered by the tabs only see selections made
        // in this panel.
        selectionHandler = new MoSelectionHandler();
    }

    /**
     * Create gips composite association Layout.
     */
    protected void createLayout() {
        setLayout(new BorderLayout());

        // Both tabs receive the same moSet and selectionHandler, so an association edited in one
        // tab is already in the data the other tab reads.
        byCompositeAssociationPanel = new ByCompositeAssociationPanel(moAccess, isRightReadOnly, moSet,
                selectionHandler, defaultSettings);
        bySettingAssociationPanel = new BySettingAssociationPanel(moAccess, isRightReadOnly, moSet, selectionHandler);
        tabbedPane = GuiTabbedPanelBuilder.initHorizontal()
                .add(ATRResource.getString("by.composite"), byCompositeAssociationPanel)
                .add(ATRResource.getString("by.setting"), bySettingAssociationPanel).getPanel();
        tabbedPane.setName("tabbedPane");
        // Any tab switch goes through saveAndReloadWhenTabChange, which offers to save pending
        // edits.
        tabbedPane.addChangeListener(e -> saveAndReloadWhenTabChange());

        // This factory is used only for the firm filter combo; each tab builds its own.
        JMoEditorFactory editorFactory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler,
                isRightReadOnly);

        GipsFirmPanel gipsFirmPanel = GipsFirmComboBoxBuilder.init(editorFactory).withName("firmCombo")
                .withIconProvider(moSet)
                .get(moAccess, moSet, selectionHandler);

        JPanel filterPanel = GUIGridPanelBuilder.init()
                .add(descriptionHandler.getName(GipsFirmType.INSTANCE), gipsFirmPanel)
                .getFilledPanel(ATRResource.getString("Filter"));

        // Starts on the all-firms entry; both tabs treat a firm whose ID equals
        // GipsFirmType.ALL_FIRMS as no firm restriction.
        gipsFirmPanel.getCombo().setSelectedItem(GipsFirmType.MO_ALL_FIRMS);

        add(filterPanel, BorderLayout.NORTH);
        add(tabbedPane, BorderLayout.CENTER);
    }

    /**
     * Asks only when moSet holds changes. Option type 0 is JOptionPane.YES_NO_OPTION. On yes,
     * commit runs and both dual tables are refreshed even if the commit was rejected by the check
     * rules. On no, the edits stay pending and carry over into the newly shown tab.
     */
    private void saveAndReloadWhenTabChange() {
        if (isModified()) {
            int choice = JOptionPane.showConfirmDialog(this,
                    ATRResource.getString("answer.message.doYouWantToSaveModif"),
                    ATRResource.getString("answer.message.title"), 0, JOptionPane.WARNING_MESSAGE);
            if (choice == JOptionPane.YES_OPTION) {
                commit();
                bySettingAssociationPanel.refresh();
                byCompositeAssociationPanel.refresh();
            }
        }
    }

    /**
     * Returns one error per composite that no association references, computed as the set of all
     * composite IDs minus the composite IDs found in associations. Example: composites 1, 2 and 3
     * with associations for composites 1 and 3 leave {2}, so one error keyed to composite 2 is
     * returned; an empty list means commit may proceed.
     */
    private List<ReportMessage> processCheckRules() {
        Set<Integer> compositeWithAssoc = moSet.getAll(CompositeReturnSettingAssocType.INSTANCE)
                .getUniqueValues(CompositeReturnSettingAssocType.COMPOSITE_ID);
        Set<Integer> compositesWithoutAssoc = moSet.getAll(GipsCompositeType.INSTANCE).getUniqueValues(
                GipsCompositeType.ID);
        compositesWithoutAssoc.removeAll(compositeWithAssoc);
        List<ReportMessage> reportMessages = new ArrayList<>();
        for (Integer compositeId : compositesWithoutAssoc) {
            // The error is keyed to the composite so the status dialog can point at the composite
            // lacking a setting.
            reportMessages.add(new ReportMessage(KeyBuilder.createSingle(GipsCompositeType.INSTANCE, compositeId),
                    null, Message.error("msg.gips.composite.return.setting.noSettingAssociated")));
        }
        return reportMessages;
    }

    /**
     * Help for this panel opens the composite module's screen-based help context.
     */
    public HelpContextIDProvider getHelpIDProvider() {
        return new ScreenBasedHelpContext(HelpModule.COMPOSITE.getModuleName());
    }

    /**
     * Tab where the user picks a composite and moves settings between the two tables of a dual
     * table panel; each move becomes an association created in or deleted from the shared moSet.
     */
    private static class ByCompositeAssociationPanel extends JPanel {

        private final MoAccess moAccess;

        private final boolean isRightReadOnly;

        private final MoSelectionHandler selectionHandler;

        /**
         * Same list as the outer panel's defaultSettings; feeds the default icon column and its
         * tooltip.
         */
        private final MoList defaultSettings;

        private JMoEditorFactory editorFactory;

        private final MoDescriptionHandler descriptionHandler;

        private final MoSet moSet;

        private JMoDualTablePanel dualTablePanel;

        /**
         * Separate MoSet that only supplies the dual tables' rows; it gets all settings while a
         * composite is selected and is empty otherwise. Association edits never go into it.
         */
        private MoSet dualTableMoset;

        private ByCompositeAssociationPanel(MoAccess moAccess, boolean isRightReadOnly, MoSet moSet,
                MoSelectionHandler selectionHandler, MoList defaultSettings) {
            this.moAccess = moAccess;
            this.isRightReadOnly = isRightReadOnly;
            this.moSet = moSet;
            this.selectionHandler = selectionHandler;
            this.defaultSettings = defaultSettings;
            this.descriptionHandler = moAccess.getDescriptionHandler();
            loadData();
            createLayout();
            addListeners();
        }

        /**
         * Rereads both tables, for example after a commit or after dualTableMoset was reset.
         */
        public void refresh() {
            dualTablePanel.refreshTables();
        }

        /**
         * Load data to be displayed in GIPS - Settings / Composite Associations.
         */
        void loadData() {
            // Starts empty, so the tables show no settings until a composite is selected.
            dualTableMoset = MoSetBuilder.init(moAccess.getLocale()).getMoSet();
        }

        /**
         * Create gips composite association panel.
         */
        void createLayout() {
            setLayout(new BorderLayout());

            editorFactory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, isRightReadOnly);

            // Setting is the row type of both tables. The interceptor writes association changes
            // into the shared moSet. Each getDualTableAction call builds its own functor, so the
            // source and destination toolbars each track their own setting.
            JMoDualTablePanelBuilder dualTablePanelBuilder = JMoDualTablePanelBuilder
                    .init(CompositeReturnSettingType.INSTANCE, selectionHandler, descriptionHandler, dualTableMoset,
                            isRightReadOnly)
                    .setMultipleFunctor(new SettingSelectionFunctor(moSet, selectionHandler, defaultSettings))
                    .addActionInSourceToolbar(getDualTableAction())
                    .addActionInDestinationToolbar(getDualTableAction())
                    .setListLabel(ATRResource.getString("gips.composite.return.settings.settings"));
            dualTablePanel = dualTablePanelBuilder.get();
            dualTablePanel.setBorder(BorderFactory.createTitledBorder(""));

            // Column 0 is the default icon column added by SettingSelectionFunctor.addColumns and
            // column 1 is the setting name, widened to 150.
            TableUtils.resizeIconColumn(dualTablePanel.getSourceTable(), 0);
            TableUtils.resizeColumn(dualTablePanel.getSourceTable(), 1, 150);
            TableUtils.resizeIconColumn(dualTablePanel.getDestinationTable(), 0);
            TableUtils.resizeColumn(dualTablePanel.getDestinationTable(), 1, 150);
            add(createCompositePanel(), BorderLayout.NORTH);
            add(dualTablePanel, BorderLayout.CENTER);
        }

        private void addListeners() {
            // When a composite is selected every setting from the shared moSet is loaded into the
            // tables, whatever its association; clearing the composite empties them. Refresh,
            // validate and repaint then show the new rows and layout.
            selectionHandler.addListener(GipsCompositeType.INSTANCE, (MoSingleSelectionListener) mo -> {
                if (mo != null) {
                    dualTableMoset.reset(CompositeReturnSettingType.INSTANCE,
                            moSet.getAll(CompositeReturnSettingType.INSTANCE));
                } else {
                    dualTableMoset.reset(CompositeReturnSettingType.INSTANCE, Collections.emptyList());
                }
                refresh();
                ByCompositeAssociationPanel.this.validate();
                ByCompositeAssociationPanel.this.repaint();
            });
        }

        /**
         * Builds a toolbar action that opens the settings frame. The override stores the row's
         * setting in the functor, which the action reads through getSettingMo; a null row keeps
         * the setting stored earlier.
         */
        private JMoDualTablePanel.DefaultDualJMoActionInToolbar getDualTableAction() {
            ReturnSettingInDualFunctor functor = new ReturnSettingInDualFunctor();
            MoOpenFrameAction action = CompositeReturnSettingsAction.create(moAccess, functor);
            return new JMoDualTablePanel.DefaultDualJMoActionInToolbar(action) {
                @Override
                public void processBeforeAction(ManagedObject mo) {
                    if (mo == null) {
                        return;
                    }
                    functor.setSettingMo(mo);
                }
            };
        }

        /**
         * Composite combo limited by the firm filter: a null composite is never offered. With no
         * firm selected, or the all-firms entry, every composite passes; otherwise only composites
         * whose FIRM_ID equals the firm ID. Example: with firm 7 selected, a composite with
         * FIRM_ID 7 is kept and one with FIRM_ID 8 is dropped.
         */
        private JPanel createCompositePanel() {
            CompositePanel compositePanel = CompositeComboBoxBuilder.init(editorFactory).withName("compositeCombo")
                    .withMoFilter(compositeMo -> {
                        if (compositeMo == null) {
                            return false;
                        }
                        ManagedObject selectedFirmMo = selectionHandler
                                .getLastSelectedMo(GipsFirmType.INSTANCE);
                        boolean result = true;
                        if (selectedFirmMo != null) {
                            Integer selectedFirmId = selectedFirmMo.get(GipsFirmType.ID);
                            result = IntegerUtils.equals(selectedFirmId, GipsFirmType.ALL_FIRMS)
                                    || IntegerUtils.equals(selectedFirmId, compositeMo.get(GipsCompositeType.FIRM_ID));
                        }
                        return result;
                    }).withStringificationSwitch(EntityStringificationSwitchListener.forComposite())
                    .get(moAccess, selectionHandler, moSet);
            JMoFilterableCombo compositeCombo = compositePanel.getCombo();
            // On each firm change the combo reapplies the filter above and clears its selection,
            // so the chosen composite is never left over from another firm.
            selectionHandler.addListener(GipsFirmType.INSTANCE, (MoSingleSelectionListener) firmMo -> {
                compositeCombo.refresh();
                compositeCombo.clearSelection();
            });

            return GUIGridPanelBuilder.init()
                    .add(new JLabel(descriptionHandler.getName(GipsCompositeType.INSTANCE)), new Insets(10, 5, 5, 2))
                    .add(compositePanel, new Insets(10, 2, 5, 2)).insertGlue().getFilledPanel();
        }

        /**
         * Turns moves in the dual table into association edits keyed by the selected composite's
         * ID and each moved setting's ID. With no composite selected, addMos and removeMos do
         * nothing.
         */
        private static class SettingSelectionFunctor implements JMoDualTablePanel.AddRemoveInterceptor {

            private final MoSet moSet;

            private final MoSelectionHandler selectionHandler;

            private final MoList defaultSettings;

            private SettingSelectionFunctor(MoSet moSet, MoSelectionHandler selectionHandler, MoList defaultSettings) {
                this.moSet = moSet;
                this.selectionHandler = selectionHandler;
                this.defaultSettings = defaultSettings;
            }

            @Override
            public void addMos(ManagedObject[] mos) {
                ManagedObject compositeMo = selectionHandler.getLastSelectedMo(GipsCompositeType.INSTANCE);
                if (compositeMo != null) {
                    for (ManagedObject mo : mos) {
                        // An association's key is made of the composite ID and the setting ID, so
                        // the same pair always yields the same key for create and delete.
                        Key assocKey = KeyBuilder.init(CompositeReturnSettingAssocType.INSTANCE)
                                .set(CompositeReturnSettingAssocType.COMPOSITE_ID,
                                        compositeMo.get(GipsCompositeType.ID))
                                .set(CompositeReturnSettingAssocType.SETTING_ID, mo.get(CompositeReturnSettingType.ID))
                                .getKey();
                        moSet.create(assocKey);
                    }
                }
            }

            /**
             * Single-row hooks are left empty; this panel makes all association changes through
             * addMos and removeMos.
             */
            @Override
            public void addMo(ManagedObject mo) {
                // Nothing to do
            }

            @Override
            public void removeMo(ManagedObject mo) {
                // Nothing to do
            }

            @Override
            public ObjectType getLeadingObjectType() {
                return CompositeReturnSettingType.INSTANCE;
            }

            @Override
            public void removeMos(ManagedObject[] mos) {
                ManagedObject compositeMo = selectionHandler.getLastSelectedMo(GipsCompositeType.INSTANCE);
                if (compositeMo != null) {
                    for (ManagedObject mo : mos) {
                        Key assocKey = KeyBuilder.init(CompositeReturnSettingAssocType.INSTANCE)
                                .set(CompositeReturnSettingAssocType.COMPOSITE_ID,
                                        compositeMo.get(GipsCompositeType.ID))
                                .set(CompositeReturnSettingAssocType.SETTING_ID, mo.get(CompositeReturnSettingType.ID))
                                .getKey();
                        moSet.delete(assocKey);
                    }
                }
            }

            @Override
            public void addColumns(JMoTableBuilder builder, boolean isLeftTable) {
                // Column 0 shows the default icon with a default tooltip for settings in
                // defaultSettings. Sorting is set on the next column, so sorting goes by name,
                // followed by a code column.
                builder.addIconColumn("", new IsDefaultIconConverter(defaultSettings))
                        .setCurrentColumnToolTip(new SettingToolTipMoStringifier(defaultSettings))
                        .setCurrentColumnHeaderToolTip(ATRResource.getString("gips.composite.return.setting.default"))
                        .sortOnNextColumn()
                        .addColumn(CompositeReturnSettingType.NAME)
                        .addColumn(CompositeReturnSettingType.CODE);
            }

            @Override
            public boolean isAssociated(ManagedObject mo) {
                // True only when the shared moSet holds an association with this setting's ID and
                // the selected composite's ID; false when either object is null.
                ManagedObject compositeMo = selectionHandler.getLastSelectedMo(GipsCompositeType.INSTANCE);
                if (compositeMo != null && mo != null) {
                    return moSet.getAll(CompositeReturnSettingAssocType.INSTANCE, new AndFilter(
                            new MoFilter[] {
                                    new MoFieldFilter(CompositeReturnSettingAssocType.SETTING_ID,
                                            mo.get(CompositeReturnSettingType.ID)),
                                    new MoFieldFilter(CompositeReturnSettingAssocType.COMPOSITE_ID,
                                            compositeMo.get(GipsCompositeType.ID))
                            })).isNotEmpty();
                }
                return false;
            }
        }

        /**
         * Holds the setting that the open-settings action should show; filled by
         * processBeforeAction before the action reads it.
         */
        private static class ReturnSettingInDualFunctor implements CompositeReturnSettingsAction.Functor {

            private ManagedObject settingMo;

            @Override
            public ManagedObject getSettingMo() {
                return settingMo;
            }

            void setSettingMo(ManagedObject settingMo) {
                this.settingMo = settingMo;
            }
        }

        /**
         * Shows the default icon for settings found in defaultSettings and no icon for others; the
         * empty stringifier leaves the cell without text.
         */
        private static class IsDefaultIconConverter implements IconConverter {

            private final MoList defaultSettings;

            private IsDefaultIconConverter(MoList defaultSettings) {
                this.defaultSettings = defaultSettings;
            }

            @Override
            public ImageIcon toIcon(ManagedObject mo) {
                if (defaultSettings.contains(mo)) {
                    return IconsResource.getImageIcon("default");
                }
                return null;
            }

            @Override
            public MoStringifier getStringifier() {
                return MoStringifier.NULL;
            }
        }

        /**
         * Tooltip for the icon column: the default label for default settings, null for others.
         */
        private static class SettingToolTipMoStringifier implements MoStringifier {

            private final MoList defaultSettings;

            private SettingToolTipMoStringifier(MoList defaultSettings) {
                this.defaultSettings = defaultSettings;
            }

            @Override
            public String toString(ManagedObject mo, ReadOnlyMoSet moSet) {
                if (defaultSettings.contains(mo)) {
                    return ATRResource.getString("gips.composite.return.setting.default");
                }
                return null;
            }
        }
    }

    /**
     * Mirror of the by-composite tab: the user picks a setting and moves composites between the
     * two tables, and each move creates or deletes an association in the shared moSet.
     */
    private static class BySettingAssociationPanel extends JPanel {

        private final MoAccess moAccess;

        private final boolean isRightReadOnly;

        private final MoSelectionHandler selectionHandler;

        private JMoEditorFactory editorFactory;

        private final MoDescriptionHandler descriptionHandler;

        /**
         * Package-private rather than private; the toolbar action reads it through
         * BySettingAssociationPanel.this to find a composite's portfolio.
         */
        final MoSet moSet;

        private JMoDualTablePanel dualTablePanel;

        /**
         * Receives the composites that pass the firm filter, plus their portfolios, while a
         * setting is selected; empty otherwise.
         */
        private MoSet dualTableMoset;

        private BySettingAssociationPanel(MoAccess moAccess, boolean isRightReadOnly, MoSet moSet,
                MoSelectionHandler selectionHandler) {
            this.moAccess = moAccess;
            this.isRightReadOnly = isRightReadOnly;
            this.moSet = moSet;
            this.selectionHandler = selectionHandler;
            this.descriptionHandler = moAccess.getDescriptionHandler();
            loadData();
            createLayout();
            addListeners();
        }

        public void refresh() {
            dualTablePanel.refreshTables();
        }

        /**
         * Load data to be displayed in GIPS - Settings / Composite Associations.
         */
        void loadData() {
            // Starts empty, so no composites are listed until a setting is chosen.
            dualTableMoset = MoSetBuilder.init(moAccess.getLocale()).getMoSet();
        }

        /**
         * Create gips composite association panel.
         */
        void createLayout() {
            setLayout(new BorderLayout());

            editorFactory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, isRightReadOnly);

            // Composite is the row type here. This interceptor receives the description handler,
            // which it needs for the portfolio column headers, rather than the default settings.
            JMoDualTablePanelBuilder dualTablePanelBuilder = JMoDualTablePanelBuilder
                    .init(GipsCompositeType.INSTANCE, selectionHandler, descriptionHandler, dualTableMoset,
                            isRightReadOnly)
                    .setMultipleFunctor(new SettingSelectionFunctor(moSet, selectionHandler, descriptionHandler))
                    .addActionInSourceToolbar(getDualTableAction())
                    .addActionInDestinationToolbar(getDualTableAction());
            dualTablePanel = dualTablePanelBuilder.get();
            // Column 0 is the portfolio name column added by addColumns, widened to 200 in both
            // tables.
            TableUtils.resizeColumn(dualTablePanel.getSourceTable(), 0, 200);
            TableUtils.resizeColumn(dualTablePanel.getDestinationTable(), 0, 200);
            dualTablePanel.setBorder(BorderFactory.createTitledBorder(""));
            add(createSettingPanel(), BorderLayout.NORTH);
            add(dualTablePanel, BorderLayout.CENTER);
        }

        private void addListeners() {
            // One listener serves both firm and setting changes and ignores its argument: it
            // rereads the last selected setting and firm, so a firm change also refilters the
            // list. Without a selected setting both tables are emptied.
            MoSingleSelectionListener listener = mo -> {
                ManagedObject selectedSettingMo = selectionHandler
                        .getLastSelectedMo(CompositeReturnSettingType.INSTANCE);
                if (selectedSettingMo != null) {
                    ManagedObject selectedFirmMo = selectionHandler.getLastSelectedMo(GipsFirmType.INSTANCE);
                    // No firm or the all-firms entry keeps every composite; any other firm keeps
                    // only composites whose FIRM_ID matches.
                    MoFilter compositeFilter = MoFilter.ALL;
                    if (selectedFirmMo != null) {
                        Integer selectedFirmId = selectedFirmMo.get(GipsFirmType.ID);
                        if (IntegerUtils.notEquals(selectedFirmId, GipsFirmType.ALL_FIRMS)) {
                            compositeFilter = new MoFieldFilter(GipsCompositeType.FIRM_ID, selectedFirmId);
                        }
                    }
                    MoList filteredCompositeMos = moSet.getAll(GipsCompositeType.INSTANCE, compositeFilter);
                    // Once any firm, including all-firms, is selected, portfolios are limited to
                    // those whose ID is among the filtered composite IDs. Example: firm 4 owning
                    // composites 10 and 11 keeps portfolios 10 and 11. With no firm selected,
                    // every loaded portfolio is kept.
                    MoFilter portfolioFilter = MoFilter.ALL;
                    if (selectedFirmMo != null) {
                        portfolioFilter = new InMoFilter(PortfolioType.ID,
                                filteredCompositeMos.getUniqueValues(GipsCompositeType.ID));
                    }
                    MoList filteredPortfolioMos = moSet.getAll(PortfolioType.INSTANCE, portfolioFilter);

                    // Portfolios go into the table MoSet with the composites because the name and
                    // code columns resolve each composite's portfolio through
                    // GipsCompositeType.ID.
                    dualTableMoset.reset(GipsCompositeType.INSTANCE, filteredCompositeMos);
                    dualTableMoset.reset(PortfolioType.INSTANCE, filteredPortfolioMos);
                } else {
                    dualTableMoset.reset(GipsCompositeType.INSTANCE, Collections.emptyList());
                    dualTableMoset.reset(PortfolioType.INSTANCE, Collections.emptyList());
                }
                refresh();
                BySettingAssociationPanel.this.validate();
                BySettingAssociationPanel.this.repaint();
            };
            selectionHandler.addListener(GipsFirmType.INSTANCE, listener);
            selectionHandler.addListener(CompositeReturnSettingType.INSTANCE, listener);
        }

        /**
         * Builds a toolbar action that opens portfolio characteristics for a composite. Before it
         * runs, the row's composite is resolved to its linked portfolio in the shared moSet; a
         * null row leaves the functor's previous portfolio.
         */
        private JMoDualTablePanel.DefaultDualJMoActionInToolbar getDualTableAction() {
            CompositeFunctor functor = new CompositeFunctor();
            PortfolioCharacteristicsAction compositeAction = PortfolioCharacteristicsAction.Builder
                    .initialise(moAccess).forComposite(true).withFunctor(functor).getAction();
            return new JMoDualTablePanel.DefaultDualJMoActionInToolbar(compositeAction) {
                @Override
                public void processBeforeAction(ManagedObject mo) {
                    if (mo == null) {
                        return;
                    }
                    functor.setPortfolioMo(MoLinkUtils.findTargetMo(mo, GipsCompositeType.ID,
                            BySettingAssociationPanel.this.moSet));
                }
            };
        }

        private JPanel createSettingPanel() {
            // Setting combo built on the shared moSet through this tab's editor factory, showing
            // each setting by its naming field.
            JMoFilterableCombo returnSettingComboBox = editorFactory.getFilterableComboBox(
                    JMoFilterableComboBuilder.initWith(TypeStringifiers.getNamingField(CompositeReturnSettingType.INSTANCE))
                            .withName("settingCombo"));

            Insets insets = new Insets(10, 5, 5, 5);
            return GUIGridPanelBuilder.init()
                    .add(new JLabel(descriptionHandler.getName(CompositeReturnSettingType.INSTANCE)), insets)
                    .add(returnSettingComboBox, insets)
                    .add(createViewCompositeReturnSettingsButton(), insets)
                    .insertGlue().getFilledPanel();
        }

        /**
         * The action opens the setting currently last selected in the handler. The override
         * enables the button only if the action is enabled as well; it starts disabled and hides
         * the action text so only its icon shows.
         */
        private JMoFrameButton createViewCompositeReturnSettingsButton() {
            MoOpenFrameAction action = CompositeReturnSettingsAction.create(moAccess, () -> selectionHandler
                    .getLastSelectedMo(CompositeReturnSettingType.INSTANCE));
            JMoFrameButton viewBtn = new JMoFrameButton(action, CompositeReturnSettingType.INSTANCE,
                    selectionHandler) {
                @Override
                public void setEnabled(boolean enabled) {
                    super.setEnabled(enabled && action.isEnabled());
                }
            };
            viewBtn.setName(SHORTCUT_SETTING_NAME);
            viewBtn.setPreferredSize(JComponentUtils.PREFERRED_BUTTON_SIZE);
            viewBtn.setEnabled(false);
            viewBtn.setHideActionText(true);
            return viewBtn;
        }

        /**
         * Mirror of the by-composite interceptor: each moved composite is paired with the selected
         * setting. With no setting selected, addMos and removeMos do nothing.
         */
        private static class SettingSelectionFunctor implements JMoDualTablePanel.AddRemoveInterceptor {

            private final MoSet moSet;

            private final MoSelectionHandler selectionHandler;

            private final MoDescriptionHandler descriptionHandler;

            private SettingSelectionFunctor(MoSet moSet, MoSelectionHandler selectionHandler,
                    MoDescriptionHandler descriptionHandler) {
                this.moSet = moSet;
                this.selectionHandler = selectionHandler;
                this.descriptionHandler = descriptionHandler;
            }

            @Override
            public void addMos(ManagedObject[] mos) {
                ManagedObject settingMo = selectionHandler.getLastSelectedMo(CompositeReturnSettingType.INSTANCE);
                if (settingMo != null) {
                    for (ManagedObject mo : mos) {
                        // The key is built from the same two fields as in the by-composite tab, so
                        // associations created in either tab are the same objects.
                        Key assocKey = KeyBuilder.init(CompositeReturnSettingAssocType.INSTANCE)
                                .set(CompositeReturnSettingAssocType.COMPOSITE_ID, mo.get(GipsCompositeType.ID))
                                .set(CompositeReturnSettingAssocType.SETTING_ID,
                                        settingMo.get(CompositeReturnSettingType.ID))
                                .getKey();
                        moSet.create(assocKey);
                    }
                }
            }

            /**
             * Single-row hooks are left empty; all changes go through addMos and removeMos.
             */
            @Override
            public void addMo(ManagedObject mo) {
                // Nothing to do
            }

            @Override
            public void removeMo(ManagedObject mo) {
                // Nothing to do
            }

            @Override
            public ObjectType getLeadingObjectType() {
                return CompositeReturnSettingType.INSTANCE;
            }

            @Override
            public void removeMos(ManagedObject[] mos) {
                ManagedObject settingMo = selectionHandler.getLastSelectedMo(CompositeReturnSettingType.INSTANCE);
                if (settingMo != null) {
                    for (ManagedObject mo : mos) {
                        Key assocKey = KeyBuilder.init(CompositeReturnSettingAssocType.INSTANCE)
                                .set(CompositeReturnSettingAssocType.COMPOSITE_ID, mo.get(GipsCompositeType.ID))
                                .set(CompositeReturnSettingAssocType.SETTING_ID,
                                        settingMo.get(CompositeReturnSettingType.ID))
                                .getKey();
                        moSet.delete(assocKey);
                    }
                }
            }

            @Override
            public void addColumns(JMoTableBuilder builder, boolean isLeftTable) {
                // The name column is titled after the portfolio name field and shows the value
                // reached through GipsCompositeType.ID; the code column follows that link to the
                // portfolio and prints its CODE.
                builder.addColumn(descriptionHandler.getName(PortfolioType.NAME), GipsCompositeType.ID)
                        .addColumn(descriptionHandler.getName(PortfolioType.CODE),
                                new MoLinkStringifier(GipsCompositeType.ID,
                                        descriptionHandler.getStringifier(PortfolioType.CODE)));
            }

            @Override
            public boolean isAssociated(ManagedObject mo) {
                // True only when the shared moSet holds an association with the selected setting's
                // ID and this composite's ID; false when either object is null.
                ManagedObject settingMo = selectionHandler.getLastSelectedMo(CompositeReturnSettingType.INSTANCE);
                if (mo != null && settingMo != null) {
                    return moSet.getAll(CompositeReturnSettingAssocType.INSTANCE, new AndFilter(
                            new MoFilter[] {
                                    new MoFieldFilter(CompositeReturnSettingAssocType.SETTING_ID,
                                            settingMo.get(CompositeReturnSettingType.ID)),
                                    new MoFieldFilter(CompositeReturnSettingAssocType.COMPOSITE_ID,
                                            mo.get(GipsCompositeType.ID))
                            })).isNotEmpty();
                }
                return false;
            }
        }

        /**
         * Holds the portfolio that the characteristics action should open; set in
         * processBeforeAction from the composite's link.
         */
        private static class CompositeFunctor implements PortfolioCharacteristicsAction.PortfolioCharacteristicsFunctor {

            ManagedObject portfolioMo;

            @Override
            public ManagedObject getPortfolioMo() {
                return portfolioMo;
            }

            public void setPortfolioMo(ManagedObject portfolioMo) {
                this.portfolioMo = portfolioMo;
            }
        }
    }
}
