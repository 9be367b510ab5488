/*
 * Builds a form that launches the index coefficient integration batch over a date range, for all
 * indices, for all indices of the ticked classes, for one chosen index or for one index lot. The
 * constructor loads composite indices and index lots into one MoSet, then lays out the radio
 * group, the date combos and the class checkboxes, which all share one MoSelectionHandler. Radio
 * callbacks set the two selection flags and enable or disable the checkboxes, and each checkbox
 * click refreshes the index combo, whose filter reads the checkbox states. commit reads the flags,
 * the handler's last selections and the dates to build the batch arguments. initialiseSelection
 * can preselect an index once the panel is built.
 */
package com.brabetor.client.datamgt.integration;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.components.EntityRadioSelection;
import com.brabetor.client.components.index.IndexComboBoxBuilder;
import com.brabetor.client.components.index.IndexGroupComboBoxBuilder;
import com.brabetor.client.components.index.IndexGroupPanel;
import com.brabetor.client.components.index.IndexPanel;
import com.brabetor.client.datamgt.DataMgtBatchWrapper;
import com.brabetor.client.dialogs.ExceptionDialog;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.gui.GUIDateComboBox;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUIGridRadioButtonPanelBuilder;
import com.brabetor.gui.GUIUtils;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableCombo;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.help.HelpContextIDProvider;
import com.brabetor.help.HelpModule;
import com.brabetor.help.ScreenBasedHelpContext;
import com.brabetor.metamodel.index.CompositeIndexType;
import com.brabetor.metamodel.param.IndexLotType;
import com.brabetor.metamodel.typology.TIndexClassType;
import com.brabetor.metamodel.typology.internaltypology.TIndexFilteredMethodType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Lance l'integration des coefficients d'indices.
 * 
 */

@SuppressWarnings("serial")
public class LaunchIndexCoefIntegrationPanel extends AbstractJMoPanel {

    /**
     * Used for the queries, the locale, the description handler and the user id passed to the
     * batch.
     */
    private final MoAccess moAccess;
    /**
     * Filled once by loadData; createLayout builds the editor factory and reads the locale from
     * it, so it must be loaded first.
     */
    private MoSet moSet;
    /**
     * Shared by the editor factory and both combo builders; commit and the radio callbacks read
     * the last index or lot chosen through it.
     */
    private final MoSelectionHandler selectionHandler;

    private GUIDateComboBox beginDateCombo;
    private GUIDateComboBox endDateCombo;
    /**
     * Set by the first radio button's callback; when true, commit sends every index class id and
     * first asks for confirmation.
     */
    private boolean allIndicesSelected;

    /**
     * The four class checkboxes drive both the index combo filter and, in the selected-classes
     * mode, the class list sent to the batch.
     */
    private final JCheckBox equityCheckBox = new JCheckBox(ATRResource.getString("panel.integration.indexCoef.equity"));
    private final JCheckBox fiaCheckBox = new JCheckBox(ATRResource.getString("panel.integration.indexCoef.bond"));
    private final JCheckBox moneyMarketCheckBox = new JCheckBox(
            ATRResource.getString("panel.integration.indexCoef.monetary"));
    private final JCheckBox peerGroupCheckBox = new JCheckBox(
            ATRResource.getString("panel.integration.indexCoef.peerGroup"));

    /**
     * Kept so the checkbox listeners, commit and initialiseSelection can reach the single-index
     * combo.
     */
    private JMoFilterableCombo indexComboBox;
    private JMoFilterableCombo indexLotComboBox;
    /**
     * Set by the second radio button's callback; commit then builds the class list from the ticked
     * checkboxes.
     */
    private boolean allClassesIndicesSelected;
    private JMoEditorFactory editorFactory;
    /**
     * Kept from the radio builder so initialiseSelection can switch the panel to single-index
     * mode.
     */
    private JRadioButton selectedIndexRadioButton;

    public LaunchIndexCoefIntegrationPanel(MoAccess moAccess) {
        this.moAccess = moAccess;
        this.selectionHandler = new MoSelectionHandler();
        // Called before loadData, so the filtering it sets on composite indices is already in
        // place when the queries run.
        this.moAccess.useReadOnlyFiltering(CompositeIndexType.INSTANCE);
        // loadData must run before createLayout, because the layout builds its editor factory from
        // the loaded MoSet.
        loadData();
        createLayout();
    }

    /**
     * Runs two queries together: composite indices whose filtered method type is the customized
     * one or that have no underlying index, keeping only name, code and class id, and every index
     * lot with all columns; both results are merged into one MoSet for the access locale.
     */
    @Override
    protected void loadData() {

        // Chargement des indices et des lots d'indices
        this.moSet = MoSetBuilder.init(this.moAccess.getLocale())
                .addAll(this.moAccess.runQueries(
                        this.moAccess
                                .startQuery(CompositeIndexType.INSTANCE,
                                        Constraints.or(
                                                Constraints.equal(
                                                        CompositeIndexType.IDX_FILTERED_METHOD_TYPE_ID,
                                                        TIndexFilteredMethodType.MO_CUSTOMIZED
                                                                .getId()),
                                                Constraints
                                                        .isNull(CompositeIndexType.UNDERLYING_INDEX_ID)))
                                .select(CompositeIndexType.INDEX_NAME).select(CompositeIndexType.INDEX_CODE)
                                .select(CompositeIndexType.INDEX_CLASS_ID),
                        this.moAccess.startQuery(IndexLotType.INSTANCE).selectAll()))
                .getMoSet();
    }

    /**
     * The editor factory is built first because the radio builder and both combo builders take it;
     * createRadioGroupPanel also assigns the two combo fields that the resize calls at the end
     * need.
     */
    protected void createLayout() {
        setLayout(new BorderLayout());
        this.editorFactory = new JMoEditorFactory(this.moSet, this.selectionHandler,
                this.moAccess.getDescriptionHandler(), false);
        Locale locale = this.moSet.getCurrentLocale();

        this.beginDateCombo = new GUIDateComboBox(locale);
        this.endDateCombo = new GUIDateComboBox(locale);

        JPanel datePanel = GUIGridPanelBuilder.init()
                .add(new JLabel(ATRResource.getString("Portfolio.from.date"))).add(this.beginDateCombo)
                .add(new JLabel(ATRResource.getString("Portfolio.to.date"))).add(this.endDateCombo).getFilledPanel();
        datePanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("periods")));

        // Stacks three rows: selection radios, period, class checkboxes; createRadioGroupPanel
        // runs first in this chain.
        add(GUIGridPanelBuilder.init().add(createRadioGroupPanel()).newRow().add(datePanel).newRow()
                .add(getCheckBoxPanel()).getFilledPanel(), BorderLayout.CENTER);
        this.resizeComponent(this.indexComboBox);
        this.resizeComponent(this.indexLotComboBox);
    }

    /**
     * Permet d'aggrandir un component.
     * 
     * @param combo
     *            Le component a aggrandir.
     */
    private void resizeComponent(JComponent combo) {
        // Preferred and minimum size are both 300 by 20, so a layout that honours minimum size
        // keeps the combo at least 300 pixels wide.
        combo.setPreferredSize(new Dimension(300, 20));
        combo.setMinimumSize(new Dimension(300, 20));
    }

    /**
     * Permet d'afficher la liste des checkbox relatif au class d'indices.
     * 
     * @return Une JPanel qui contient les checkbox.
     */
    private JPanel getCheckBoxPanel() {
        this.equityCheckBox.setName("equityCheckBox");
        this.moneyMarketCheckBox.setName("moneyMarketCheckBox");
        this.peerGroupCheckBox.setName("peerGroupCheckBox");
        this.fiaCheckBox.setName("fiaCheckBox");

        JPanel processPanel = GUIGridPanelBuilder.init().add(this.equityCheckBox).add(this.fiaCheckBox).newRow()
                .add(this.moneyMarketCheckBox).add(this.peerGroupCheckBox).newRow().getFilledPanel();

        processPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("Treatments")));

        // Every tick or untick refreshes the index combo so its filter, which reads these checkbox
        // states, is applied again.
        this.equityCheckBox.addActionListener(e -> this.indexComboBox.refresh());
        this.fiaCheckBox.addActionListener(e -> this.indexComboBox.refresh());
        this.moneyMarketCheckBox.addActionListener(e -> this.indexComboBox.refresh());
        this.peerGroupCheckBox.addActionListener(e -> this.indexComboBox.refresh());

        return processPanel;
    }

    @Override
    public boolean isModified() {
        return false;
    }

    @Override
    public boolean commit() {

        // These defaults stand for the two all-indices modes; the single-index and lot branches
        // overwrite them.
        int entityId = CompositeIndexType.ALL_INDICES_ID_5;
        boolean isLot = false;

        List<Integer> indexClassIds = new ArrayList<>();
        if (this.allIndicesSelected) {
            indexClassIds = TIndexClassType.getAllIndexClassTypeIds();
            int dialogResult = JOptionPane.showConfirmDialog(this, ATRResource.getString("msg.dialog.index.msg"),
                    ATRResource.getString("msg.dialog.confirmation.title"), JOptionPane.YES_NO_OPTION,
                    JOptionPane.QUESTION_MESSAGE, IconsResource.getImageIcon("help.icon"));

            // JOptionPane returns 0 for Yes, so No or closing the dialog cancels the launch.
            if (dialogResult != 0) {
                return false;
            }
        } else if (this.allClassesIndicesSelected) {
            // Example: with equity and peer group ticked the list becomes [EQUITY_ID,
            // PEER_GROUP_ID] and entityId keeps the all-indices value; with nothing ticked the
            // user is told and nothing starts.
            fillIndexClassIds(indexClassIds);
            if (indexClassIds.isEmpty()) {
                JOptionPane.showMessageDialog(this,
                        ATRResource.getString("panel.integration.indexCoef.message.index_class_empty"),
                        ATRResource.getString("panel.integration.IndexCoef.title"), JOptionPane.INFORMATION_MESSAGE);

                return false;
            }
        } else {
            // The enabled state of each combo decides which single-entity mode applies; if neither
            // is enabled, the defaults go through with an empty class list.
            if (this.indexComboBox.isEnabled()) {
                ManagedObject index = this.selectionHandler.getLastSelectedMo(CompositeIndexType.INSTANCE);
                if (index == null) {
                    JOptionPane.showMessageDialog(this,
                            ATRResource.getString("panel.integration.indexCoef.message.index_empty"),
                            ATRResource.getString("panel.integration.IndexCoef.title"),
                            JOptionPane.INFORMATION_MESSAGE);

                    return false;
                } else {
                    // A single index sends its own class id in the list and its id as the entity.
                    indexClassIds.add(index.get(CompositeIndexType.INDEX_CLASS_ID));
                    entityId = index.get(CompositeIndexType.ID);
                }

            } else if (this.indexLotComboBox.isEnabled()) {
                // A lot sends only its id and the lot flag; the class list stays empty.
                isLot = true;
                ManagedObject indexLot = this.selectionHandler.getLastSelectedMo(IndexLotType.INSTANCE);
                if (indexLot == null) {
                    JOptionPane.showMessageDialog(this,
                            ATRResource.getString("panel.integration.indexCoef.message.index_lot_empty"),
                            ATRResource.getString("panel.integration.IndexCoef.title"),
                            JOptionPane.INFORMATION_MESSAGE);

                    return false;
                } else {
                    entityId = indexLot.get(IndexLotType.ID);
                }
            }
        }

        // A begin date is required, while an empty end date falls back to the current moment.
        Date beginDate = this.beginDateCombo.getDate();
        if (beginDate == null) {
            JOptionPane.showMessageDialog(this, ATRResource.getString("Message.UnknownBeginDate"),
                    ATRResource.getString("panel.integration.IndexCoef.title"), JOptionPane.INFORMATION_MESSAGE);
            return false;
        }

        Date endDate = this.endDateCombo.getDate();
        if (endDate == null) {
            endDate = new Date();
        }

        // When DateUtils.compare returns zero or less, only a message is shown and no batch
        // starts.
        if (DateUtils.compare(beginDate, endDate) <= 0) {
            JOptionPane.showMessageDialog(this, ATRResource.getString("EndDateBeforeBeginDate"),
                    ATRResource.getString("panel.integration.IndexCoef.title"), JOptionPane.INFORMATION_MESSAGE);
        } else {

            try {
                // busyOff sits in finally so the busy state is cleared even when the launch
                // throws; a failure is shown in a dialog instead of being thrown on.
                GUIUtils.busyOn(this);

                // lancement du batch
                DataMgtBatchWrapper.getInstance().launchIntegrationIndexCoef(entityId, isLot,
                        IntegerUtils.convert(indexClassIds), beginDate, endDate, this.moAccess.getUserId());

            } catch (Exception e) {
                ExceptionDialog.showException(e);
            } finally {
                GUIUtils.busyOff(this);
            }
        }
        // Returns false on every path, including after a launch.
        return false;

    }

    /**
     * Recuperer la liste des "class d'indice" a executer.
     * 
     * @param indexClassIds
     *            La list a fill.
     */
    private void fillIndexClassIds(List<Integer> indexClassIds) {
        // Appends the id of each ticked class to the caller's list in the order equity, fixed
        // income, money market, peer group; an empty list afterwards means nothing is ticked.
        if (this.equityCheckBox.isSelected()) {
            indexClassIds.add(TIndexClassType.EQUITY_ID);
        }
        if (this.fiaCheckBox.isSelected()) {
            indexClassIds.add(TIndexClassType.FIXED_INCOME_ID);
        }
        if (this.moneyMarketCheckBox.isSelected()) {
            indexClassIds.add(TIndexClassType.MONEY_MARKET_ID);
        }
        if (this.peerGroupCheckBox.isSelected()) {
            indexClassIds.add(TIndexClassType.PEER_GROUP_ID);
        }
    }

    /**
     * Creer le panel de radio button.
     * 
     * @return Une JPanel de radio button.
     */
    private JPanel createRadioGroupPanel() {

        // The index and lot panels are built before the radio buttons because they are attached to
        // the third and fourth buttons.
        GUIGridRadioButtonPanelBuilder builder = GUIGridRadioButtonPanelBuilder.init(this.editorFactory);

        // construction des panels de selection
        IndexPanel indexPanel = createIndexPanel();
        IndexGroupPanel indexGroupPanel = createIndexLotCombo();

        // First button: selecting it sets the all-indices flag and disables the class checkboxes,
        // deselecting re-enables them; the second button only sets the selected-classes flag.
        JPanel panel = builder.addRadioButton(ATRResource.getString("AllIndexes"), isSelected -> {
            this.allIndicesSelected = isSelected;
            setEnabledProcessPanel(isSelected);
        }).newRow().addRadioButton(ATRResource.getString("AllIndicesOfSelectedClasses"),
                isSelected -> this.allClassesIndicesSelected = isSelected)
                .newRow().addRadioButton(ATRResource.getString("SelectedIndex"), indexPanel,
                        new EntityRadioSelection(indexPanel, isSelected -> {
                            // On each toggle of the single-index button, selected or not, the last
                            // chosen index is re-selected through forceSelect if there is one.
                            ManagedObject indexMo = this.selectionHandler.getLastSelectedMo(CompositeIndexType.INSTANCE);
                            if (indexMo != null) {
                                this.selectionHandler.forceSelect(indexMo);
                            }
                        }))
                .newRow()
                .addRadioButton(ATRResource.getString("SelectedIndexLot"), indexGroupPanel,
                        new EntityRadioSelection(
                                indexGroupPanel, isSelected -> {
                                    // Lot mode also disables the class checkboxes while selected,
                                    // then re-selects the last chosen lot if there is one.
                                    setEnabledProcessPanel(isSelected);
                                    ManagedObject indexLotMo = this.selectionHandler
                                            .getLastSelectedMo(IndexLotType.INSTANCE);
                                    if (indexLotMo != null) {
                                        this.selectionHandler.forceSelect(indexLotMo);
                                    }
                                }))
                .newRow().getPanel(1);

        // Position 2 in the builder is kept as the single-index button used by
        // initialiseSelection.
        this.selectedIndexRadioButton = builder.getRadioButton(2);

        panel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("Selection")));
        return panel;
    }

    /**
     * Active ou desactive les checkbox des classes d'indices.
     * 
     * @param isSelected
     *            true pour desactiver les checkbox.
     */
    private void setEnabledProcessPanel(boolean isSelected) {
        // Each checkbox is enabled exactly when the flag is false, so the all-indices and lot
        // buttons disable them while selected.
        this.equityCheckBox.setEnabled(!isSelected);
        this.fiaCheckBox.setEnabled(!isSelected);
        this.moneyMarketCheckBox.setEnabled(!isSelected);
        this.peerGroupCheckBox.setEnabled(!isSelected);
    }

    /**
     * Creer le panel de selection d'un indice, filtre selon les classes cochees.
     * 
     * @return Une IndexPanel.
     */
    private IndexPanel createIndexPanel() {

        // A fresh visitor is made for each index because it holds the accept result. An undefined
        // class always passes, any other class only while its checkbox is ticked, and an index for
        // which no visit method runs is rejected. Example: with only equity ticked, equity and
        // undefined-class indices pass, a fixed income index does not.
        MoFilter moFilter = (ManagedObject mo) -> {
            Integer indexClassId = mo.get(CompositeIndexType.INDEX_CLASS_ID);
            IndexClassVisitor visitor = new IndexClassVisitor();
            TIndexClassType.visit(visitor, indexClassId);
            return visitor.getIsAcceptable();
        };

        IndexPanel indexComboPanel = IndexComboBoxBuilder.init(this.editorFactory).withMoFilter(moFilter)
                .get(this.moAccess, this.selectionHandler);
        this.indexComboBox = indexComboPanel.getCombo();
        return indexComboPanel;
    }

    /**
     * Creer le panel de selection d'un lot d'indices.
     * 
     * @return Une IndexGroupPanel.
     */
    private IndexGroupPanel createIndexLotCombo() {

        IndexGroupPanel indexGroupPanel = IndexGroupComboBoxBuilder.init(this.editorFactory).get(this.moAccess,
                this.selectionHandler);
        // The lot combo has no class filter; it is kept for the enabled-state test in commit and
        // for resizing.
        this.indexLotComboBox = indexGroupPanel.getCombo();
        return indexGroupPanel;
    }

    /**
     * Selectionne l'indice donne et coche la checkbox de sa classe.
     * 
     * @param indexMo
     *            L'indice a selectionner.
     */
    public void initialiseSelection(ManagedObject indexMo) {
        // Switches to single-index mode, ticks the checkbox of the index's class (none for an
        // undefined class; earlier ticks stay), then selects the index; ticking first lets the
        // index pass the class filter. indexMo must not be null.
        this.selectedIndexRadioButton.setSelected(true);
        Integer indexClassId = indexMo.get(CompositeIndexType.INDEX_CLASS_ID);
        TIndexClassType.IndexClassVisitor indexClassVisitor = new TIndexClassType.IndexClassVisitor() {

            @Override
            public void visitUndefined() {
                return;
            }

            @Override
            public void visitEquity() {
                LaunchIndexCoefIntegrationPanel.this.equityCheckBox.setSelected(true);
            }

            @Override
            public void visitFia() {
                LaunchIndexCoefIntegrationPanel.this.fiaCheckBox.setSelected(true);
            }

            @Override
            public void visitMoneyMarket() {
                LaunchIndexCoefIntegrationPanel.this.moneyMarketCheckBox.setSelected(true);
            }

            @Override
            public void visitPeerGroup() {
                LaunchIndexCoefIntegrationPanel.this.peerGroupCheckBox.setSelected(true);
            }
        };
        TIndexClassType.visit(indexClassVisitor, indexClassId);
        this.indexComboBox.setSelectedItem(indexMo);
    }

    public HelpContextIDProvider getHelpIDProvider() {
        // Builds a new help context for the pre-calculation module on each call.
        return new ScreenBasedHelpContext(HelpModule.PRE_CALC.getModuleName());
    }

    /**
     * Determine si un indice est accepte selon la checkbox de sa classe.
     *
     */
    private class IndexClassVisitor implements TIndexClassType.IndexClassVisitor {

        /**
         * Starts false and is overwritten by whichever visit method runs.
         */
        boolean isAcceptable = false;

        public boolean getIsAcceptable() {
            return this.isAcceptable;
        }

        @Override
        public void visitUndefined() {
            // Indices without a defined class pass whatever is ticked.
            this.isAcceptable = true;
        }

        @Override
        public void visitEquity() {
            this.isAcceptable = LaunchIndexCoefIntegrationPanel.this.equityCheckBox.isSelected();
        }

        @Override
        public void visitFia() {
            this.isAcceptable = LaunchIndexCoefIntegrationPanel.this.fiaCheckBox.isSelected();
        }

        @Override
        public void visitMoneyMarket() {
            this.isAcceptable = LaunchIndexCoefIntegrationPanel.this.moneyMarketCheckBox.isSelected();
        }

        @Override
        public void visitPeerGroup() {
            this.isAcceptable = LaunchIndexCoefIntegrationPanel.this.peerGroupCheckBox.isSelected();
        }
    }
}
