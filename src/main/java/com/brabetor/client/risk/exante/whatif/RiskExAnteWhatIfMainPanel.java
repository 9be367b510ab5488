/*
 * Builds a split panel for managing what-if risk scenarios: a left table of scenario records with
 * add and delete buttons, and a right RiskExAnteWhatIfPanel that shares the same MoSet and
 * selection handler. The constructor loads the record set first and then builds the layout,
 * because the editor factory, the table and the right panel all take that set. Adding a scenario
 * creates a record with a fresh id in the set, then shows a modal dialog that reopens until the
 * values pass checkValues or the user cancels, in which case the record is deleted again. The
 * config choices in that dialog are narrowed to the selected portfolio through portfolio-config
 * link records. All edits stay in the MoSet until commit hands them to MoAccess.
 */
package com.brabetor.client.risk.exante.whatif;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.AuditCommentFunctor;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoFunctor;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoSetUtils;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.StringUtils;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUISplitPanelBuilder;
import com.brabetor.gui.mo.JMoButtonBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.model.MoLinkComboModel;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.metamodel.portfolio.ATTRLinkAttrPtfBenchType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.risk.AtrskScenarioDetailsType;
import com.brabetor.metamodel.risk.AtrskScenarioType;
import com.brabetor.metamodel.risk.TModifCounterPartyLgType;
import com.brabetor.metamodel.risk.TModifCounterPartyType;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.metamodel.typology.TPortfConfigLgType;
import com.brabetor.metamodel.typology.TPortfConfigType;
import com.brabetor.metamodel.typology.internaltypology.PortfolioConstraints;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;

public class RiskExAnteWhatIfMainPanel extends AbstractJMoPanel {

    private final MoAccess moAccess;
    private final MoDescriptionHandler descriptionHandler;
    /**
     * Not final because loadData assigns it after construction starts; it is the single in-memory
     * store that the table, the dialog editors, the right panel and the delete action all read and
     * change, and commit sends its changes.
     */
    private MoSet moSet;
    /**
     * Shared by the table, the editor factory, the config combo and the right panel, so choosing a
     * scenario or portfolio in one place drives what the others show.
     */
    private final MoSelectionHandler selectionHandler;
    /**
     * Holds the most recently built config combo; each dialog opening replaces it, and the
     * portfolio listener reads this field so it always acts on the current combo.
     */
    private JMoComboBox tPortfConfigCombo;
    /**
     * Created in createLayout, so it is null until then; the dialog and the delete button both
     * depend on it.
     */
    private JMoEditorFactory editorFactory;

    public RiskExAnteWhatIfMainPanel(MoAccess moAccess) {
        this.moAccess = moAccess;
        this.descriptionHandler = moAccess.getDescriptionHandler();
        this.selectionHandler = new MoSelectionHandler();
        // Order matters: createLayout passes moSet to the editor factory and table builders, so
        // the set must be loaded first.
        this.loadData();
        this.createLayout();
    }

    protected void createLayout() {
        // The factory is bound to moSet and the selection handler; the dialog uses this by
        // force-selecting the new scenario before showing editors from it.
        this.editorFactory = new JMoEditorFactory(this.moSet, this.selectionHandler, this.descriptionHandler, false);

        this.setLayout(new BorderLayout());

        // The divider starts at 250 pixels, which sets the initial width of the scenario table.
        JSplitPane splitPane = GUISplitPanelBuilder.initHorizontal()
                                                   .setLeft(this.createLeftPanel())
                                                   .setRight(this.createRightPanel())
                                                   .setDividerLocation(250)
                                                   .getSplitPane();
        add(splitPane, BorderLayout.CENTER);
    }

    private JPanel createRightPanel() {
        // Passing the same selection handler and set means the right side follows the scenario
        // picked on the left, and its edits land in the set that commit applies.
        return new RiskExAnteWhatIfPanel(this.selectionHandler,
                                         this.moSet,
                                         this.moAccess);
    }

    private JPanel createLeftPanel() {
        JPanel leftPanel = new JPanel(new BorderLayout());

        // The table lists scenario records from moSet and reports row selection to the shared
        // selection handler; MoStatusProvider.NULL is passed as the status provider.
        JMoTableBuilder builder = JMoTableBuilder.init(AtrskScenarioType.INSTANCE,
                                                       this.moSet,
                                                       this.selectionHandler,
                                                       this.descriptionHandler,
                                                       MoStatusProvider.NULL,
                                                       false);
        // sortOnNextColumn is called just before the name column is added, so the table is sorted
        // by scenario name; that column's header is the scenario type's display name.
        builder.sortOnNextColumn()
               .addColumn(this.descriptionHandler.getName(AtrskScenarioType.INSTANCE),
                          AtrskScenarioType.NAME)
               .addColumn(AtrskScenarioType.PORTF_ID)
               .addColumn(AtrskScenarioType.CONFIG_ID);
        JMoTable scenarioTable = builder.getTable();

        leftPanel.add(this.createToolBar(), BorderLayout.NORTH);
        leftPanel.add(new JScrollPane(scenarioTable), BorderLayout.CENTER);

        return leftPanel;
    }

    private JToolBar createToolBar() {
        JToolBar toolBar = new JToolBar();
        toolBar.add(this.createAddScenarioBtn());
        toolBar.add(this.createDeleteScenarioBtn());
        return toolBar;
    }

    private JButton createAddScenarioBtn() {
        JButton addScenarioBtn = new JButton(IconsResource.getImageIcon("button-new"));
        addScenarioBtn.setName("addScenarioBtn");
        addScenarioBtn.setToolTipText(ATRResource.getString("new.scenario"));
        addScenarioBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The record exists in moSet before the dialog opens, so the dialog editors have
                // something to edit; cancelling removes it again.
                Key scenarioMoKey = RiskExAnteWhatIfMainPanel.this.createScenarioMo();
                openCreateScenarioDialog(scenarioMoKey);
            }
        });
        return addScenarioBtn;
    }

    private void openCreateScenarioDialog(Key scenarioMoKey) {
        // The name editor is fetched separately so it can be resized below; the other rows are
        // added straight through the factory.
        JComponent nameTxt = this.editorFactory.getEditor(AtrskScenarioType.NAME);
        // Five rows: name, portfolio, config, date and counterparty; the config row uses the
        // filtered combo built here instead of the factory's default editor.
        JPanel panel = GUIGridPanelBuilder.init()
                                          .add(this.descriptionHandler.getName(AtrskScenarioType.NAME), nameTxt)
                                          .newRow()
                                          .add(this.editorFactory, AtrskScenarioType.PORTF_ID, false)
                                          .newRow()
                                          .add(this.descriptionHandler.getName(AtrskScenarioType.CONFIG_ID),
                                               createTPortfConfigCombo())
                                          .newRow()
                                          .add(this.editorFactory, AtrskScenarioType.SCENARIO_DATE, false)
                                          .newRow()
                                          .add(this.editorFactory, AtrskScenarioType.MODIF_COUNTER_PARTY_ID, false)
                                          .getFilledPanel();
        // Force-selecting the new record makes it the current scenario before the panel is shown.
        this.selectionHandler.forceSelect(this.moSet.getMo(scenarioMoKey));
        String title = this.descriptionHandler.getName(AtrskScenarioType.INSTANCE);

        // Both editors get a fixed 250 by 20 size.
        JComponentUtils.resizeComponent(nameTxt, new Dimension(250, 20));
        JComponentUtils.resizeComponent(this.tPortfConfigCombo, new Dimension(250, 20));

        JOptionPane opt = new JOptionPane(panel,
                                          JOptionPane.PLAIN_MESSAGE,
                                          JOptionPane.OK_CANCEL_OPTION);
        // The dialog is created once and reused by the loop, so values typed in a rejected attempt
        // are still there when it reopens.
        JDialog dialog = opt.createDialog(this, title);
        opt.selectInitialValue();

        // Show the dialog again until the values are valid or the user cancels
        while (true) {
            // The dialog from createDialog is modal, so this call blocks until the dialog is
            // closed.
            dialog.setVisible(true);
            // Cancel: the selection is cleared before the delete so no view keeps pointing at a
            // removed record.
            if (Integer.valueOf(JOptionPane.CANCEL_OPTION).equals(opt.getValue())) {
                this.selectionHandler.clearSelection(AtrskScenarioType.INSTANCE);
                this.moSet.delete(scenarioMoKey);
                break;
            }

            // On an accepted dialog the loop ends only if checkValues passes; a missing field
            // reopens the dialog with no message, while a duplicate also shows a warning.
            if (this.checkValues(this.moSet.getMo(scenarioMoKey))) {
                break;
            }
        }
        dialog.dispose();
    }

    private JMoComboBox createTPortfConfigCombo() {
        // Config choices depend on the selected portfolio. The filter reads the portfolio
        // selection each time it runs, so the model has to be refreshed whenever that selection
        // changes. The listener is registered once and always refreshes the latest combo.
        boolean firstCombo = this.tPortfConfigCombo == null;
        // Each call builds a new combo and model with a fresh filter, and the field is repointed
        // to it.
        this.tPortfConfigCombo = this.editorFactory.getJMoComboBox(AtrskScenarioType.CONFIG_ID,
                                                                   new TPortfConfigComboModel(this.moSet,
                                                                                              this.selectionHandler,
                                                                                              this.descriptionHandler,
                                                                                              createTPortfConfigFilter()));
        if (firstCombo) {
            this.selectionHandler.addListener(PortfolioType.INSTANCE, new MoSingleSelectionListener() {
                public void moSelected(ManagedObject portfMo) {
                    ((TPortfConfigComboModel) RiskExAnteWhatIfMainPanel.this.tPortfConfigCombo.getModel()).refresh();
                    // The combo is disabled while no portfolio is selected, since the filter then
                    // accepts no config at all.
                    RiskExAnteWhatIfMainPanel.this.tPortfConfigCombo.setEnabled(portfMo != null);
                }
            });
        }

        return this.tPortfConfigCombo;
    }

    /**
     * Accepts a config record only when a link record joins the last selected portfolio to that
     * config's id; for example, with portfolio ID 7 and links (7,3), (7,5), (8,3), configs 3 and 5
     * are accepted and every other config is rejected.
     */
    private MoFilter createTPortfConfigFilter() {
        return new MoFilter() {
            public boolean accept(ManagedObject tPortfConfigMo) {
                ManagedObject portfMo = RiskExAnteWhatIfMainPanel.this.selectionHandler.getLastSelectedMo(PortfolioType.INSTANCE);
                // No portfolio selected means the combo offers no configs.
                if (portfMo == null) {
                    return false;
                }

                // The link records are scanned again for every candidate config the filter is
                // asked about.
                List<ManagedObject> configMos = RiskExAnteWhatIfMainPanel.this.moSet.getAll(ATTRLinkAttrPtfBenchType.INSTANCE,
                                                                                            new MoFilter() {
                                                                                                public boolean accept(ManagedObject mo) {
                                                                                                    return mo != null && mo.get(ATTRLinkAttrPtfBenchType.ATPTF_ID).equals(portfMo.get(PortfolioType.ID));
                                                                                                }
                                                                                            });
                // Gathers the PORTF_CONFIG_ID of each matching link, then tests the candidate's ID
                // against that list.
                List<Integer> tPortfConfigIds = MoUtils.getValues(configMos, ATTRLinkAttrPtfBenchType.PORTF_CONFIG_ID);
                return tPortfConfigMo != null && tPortfConfigIds.contains(tPortfConfigMo.get(TPortfConfigType.ID));
            }
        };
    }

    /**
     * Returns true only when name, portfolio, config, date and counterparty are all filled and no
     * other scenario has the same portfolio, config and date.
     */
    private boolean checkValues(ManagedObject scenarioMo) {
        if (StringUtils.isEmptyString(scenarioMo.get(AtrskScenarioType.NAME))) {
            return false;
        }

        if (scenarioMo.get(AtrskScenarioType.PORTF_ID) == null) {
            return false;
        }

        if (scenarioMo.get(AtrskScenarioType.CONFIG_ID) == null) {
            return false;
        }

        if (scenarioMo.get(AtrskScenarioType.SCENARIO_DATE) == null) {
            return false;
        }

        if (scenarioMo.get(AtrskScenarioType.MODIF_COUNTER_PARTY_ID) == null) {
            return false;
        }

        // The edited record is already in moSet, so it matches its own filter and is counted here.
        List<ManagedObject> sameScenarioMos = this.moSet.getAll(AtrskScenarioType.INSTANCE,
                                                                new AndFilter(new MoFilter[]{new MoFieldFilter(AtrskScenarioType.PORTF_ID, scenarioMo.get(AtrskScenarioType.PORTF_ID)),
                                                                                             new MoFieldFilter(AtrskScenarioType.CONFIG_ID, scenarioMo.get(AtrskScenarioType.CONFIG_ID)),
                                                                                             new MoFieldFilter(AtrskScenarioType.SCENARIO_DATE, scenarioMo.get(AtrskScenarioType.SCENARIO_DATE)),}));

        // The edited scenario itself must be the only match
        boolean notAlreadyExist = sameScenarioMos.size() == 1;
        // For example, if another scenario has the same portfolio, config and date, the list has
        // two entries, the warning is shown and the dialog reopens.
        if (!notAlreadyExist) {
            JOptionPane.showMessageDialog(this,
                                          ATRResource.getString("risk.scenario.already.exists"),
                                          ATRResource.getString("answer.message.title"),
                                          JOptionPane.WARNING_MESSAGE);
        }

        return notAlreadyExist;
    }

    private JButton createDeleteScenarioBtn() {
        // Removes a scenario together with its detail records; confirmation is asked only when
        // details exist.
        MoFunctor deleteFunctor = new MoFunctor() {
            public void accept(ManagedObject scenarioMo) {
                Integer scenarioId = scenarioMo.get(AtrskScenarioType.ID);
                List<ManagedObject> scenarioDetailsMos = RiskExAnteWhatIfMainPanel.this.moSet.getAll(AtrskScenarioDetailsType.INSTANCE,
                                                                                                    new MoFieldFilter(AtrskScenarioDetailsType.SCENARIO_ID, scenarioId));

                // A scenario with no detail records is deleted without asking.
                if (scenarioDetailsMos.isEmpty()) {
                    RiskExAnteWhatIfMainPanel.this.selectionHandler.clearSelection(AtrskScenarioType.INSTANCE);
                    RiskExAnteWhatIfMainPanel.this.moSet.delete(scenarioMo.getKey());
                } else {
                    int ret = JOptionPane.showConfirmDialog(RiskExAnteWhatIfMainPanel.this,
                                                            ATRResource.getString("msg.what.if.deletion.confirmation"),
                                                            ATRResource.getString("answer.message.title"),
                                                            JOptionPane.YES_NO_OPTION,
                                                            JOptionPane.WARNING_MESSAGE);
                    // Zero is JOptionPane.YES_OPTION; any other answer leaves the scenario and its
                    // details untouched.
                    if (ret == 0) {
                        RiskExAnteWhatIfMainPanel.this.selectionHandler.clearSelection(AtrskScenarioType.INSTANCE);

                        // Details are deleted before their scenario, and only inside moSet;
                        // nothing reaches MoAccess until commit.
                        MoSetUtils.deleteAllMos(AtrskScenarioDetailsType.INSTANCE,
                                                AtrskScenarioDetailsType.SCENARIO_ID,
                                                scenarioId,
                                                RiskExAnteWhatIfMainPanel.this.moSet);
                        RiskExAnteWhatIfMainPanel.this.moSet.delete(scenarioMo.getKey());
                    }
                }
            }
        };

        // The button is built for the scenario type and given the shared selection handler along
        // with the delete functor.
        return this.editorFactory.getJMoButton(JMoButtonBuilder.initWithObjectType(AtrskScenarioType.INSTANCE)
                                                               .withSelectionHandler(this.selectionHandler)
                                                               .withActionFunctor(deleteFunctor)
                                                               .withIcon(IconsResource.getImageIcon("button-delete"))
                                                               .withName("deleteScenarioBtn")
                                                               .withTooltip(ATRResource.getString("delete.scenario")));
    }

    /**
     * Asks MoAccess for one new scenario id, creates the record under that key in moSet and stamps
     * the current user as creator; only the key is returned, and the caller looks the record up
     * again.
     */
    private Key createScenarioMo() {
        Integer scenarioId = this.moAccess.getNextId(AtrskScenarioType.INSTANCE, 1);
        Key key = KeyBuilder.init(AtrskScenarioType.INSTANCE)
                            .set(AtrskScenarioType.ID, scenarioId)
                            .getKey();
        this.moSet.create(key);
        this.moSet.update(key, AtrskScenarioType.CREATION_USER_ID, this.moAccess.getUserId());
        return key;
    }

    @Override
    protected void loadData() {
        // Called from the constructor, so the set is ready before createLayout runs.
        this.moSet = MoSetWhatIfBuilder.initFrom(this.moAccess).getMoSet();
    }

    public boolean isModified() {
        // True as soon as moSet holds any uncommitted change, including a scenario added or
        // deleted through this panel.
        return this.moSet.containsChanges();
    }

    public boolean commit() {
        // Applies every pending change in moSet with the default audit comment and returns the
        // result of applyChanges.
        return this.moAccess.applyChanges(this.moSet, AuditCommentFunctor.DEFAULT);
    }

    /**
     * Assembles the panel's MoSet: config records and their Lg records from the cache; portfolios
     * under the standard attribution constraint with only their name; all scenario and
     * scenario-detail records; user names; portfolio-config links joined to portfolios under the
     * same constraint; and the initial counterparty records with their Lg records.
     */
    static class MoSetWhatIfBuilder {
        private final MoAccess moAccess;

        static MoSetWhatIfBuilder initFrom(MoAccess moAccess) {
            return new MoSetWhatIfBuilder(moAccess);
        }

        MoSetWhatIfBuilder(MoAccess moAccess) {
            this.moAccess = moAccess;
        }

        public MoSet getMoSet() {
            return MoSetBuilder.init(this.moAccess.getLocale())
                               .addAll(this.moAccess.getFromCache(new ObjectType[]{TPortfConfigType.INSTANCE, TPortfConfigLgType.INSTANCE}))
                               .addAll(this.moAccess.runQueries(new MoQuery[]{this.moAccess.startQuery(PortfolioType.INSTANCE,
                                                                                                       PortfolioConstraints.getAttribStandardConstraint())
                                                                                           .select(PortfolioType.NAME),
                                                                              this.moAccess.startQuery(AtrskScenarioType.INSTANCE).selectAll(),
                                                                              this.moAccess.startQuery(AtrskScenarioDetailsType.INSTANCE).selectAll(),
                                                                              this.moAccess.startQuery(TechUserType.INSTANCE).select(TechUserType.NAME),
                                                                              this.moAccess.startQuery(ATTRLinkAttrPtfBenchType.INSTANCE,
                                                                                                       Constraints.and(Constraints.equal(ATTRLinkAttrPtfBenchType.ATPTF_ID,
                                                                                                                                         PortfolioType.ID),
                                                                                                                       PortfolioConstraints.getAttribStandardConstraint()))
                                                                                           .selectAll()}))
                               .addAll(TModifCounterPartyType.INSTANCE.getInitialMos())
                               .addAll(TModifCounterPartyLgType.INSTANCE.getInitialMos())
                               .getMoSet();
        }
    }

    /**
     * Combo model for the scenario's CONFIG_ID link whose candidates come only through the
     * supplied filter, with display text, tooltips and sort order taken from the config target
     * type.
     */
    private static class TPortfConfigComboModel extends MoLinkComboModel {
        private TPortfConfigComboModel(MoSet moSet, MoSelectionHandler selectionHandler,
                                       MoDescriptionHandler descriptionHandler, MoFilter tPortfConfigFilter) {
            super(AtrskScenarioType.CONFIG_ID,
                  moSet,
                  descriptionHandler,
                  selectionHandler,
                  tPortfConfigFilter,
                  false,
                  false,
                  false,
                  descriptionHandler.getStringifier(AtrskScenarioType.CONFIG_ID.getTargetType()),
                  descriptionHandler.getTooltipStringifier(AtrskScenarioType.CONFIG_ID.getTargetType()),
                  descriptionHandler.getComparableProvider(AtrskScenarioType.CONFIG_ID.getTargetType()));
        }

        /**
         * Drops the current choice and reloads candidates through the filter, so a config picked
         * for an earlier portfolio does not carry over to a new one.
         */
        protected void refresh() {
            this.selectedMo = null;
            this.addMosToModel(this.reloadMos());
        }
    }
}
