/*
 * Builds a form for launching classification checks and, on commit, passes the chosen portfolio or
 * index, the classification, the date range and the flags to the ChecksBatchWrapper singleton. The
 * constructor first fills a shared MoSet with portfolios, composite indexes and segments. It then
 * builds an editor factory over that set and the caller's selection handler, and only after that
 * lays out the widgets, because every combo and checkbox comes from that factory. Radio-button
 * callbacks keep the ptfSelected and classificationsSelected flags in step with the user's
 * choices. commit checks the dates, reads those flags and the handler's last selections, and
 * routes to launchOnPortfolio or launchOnIndex.
 */
package com.brabetor.client.checks.classification;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.actions.ActionPropertiesProvider;
import com.brabetor.client.actions.OpenFrameActionCreatorRepository;
import com.brabetor.client.checks.ChecksBatchWrapper;
import com.brabetor.client.components.index.IndexComboBoxBuilder;
import com.brabetor.client.components.index.IndexPanel;
import com.brabetor.client.components.portfolio.PortfolioComboBoxBuilder;
import com.brabetor.client.components.portfolio.PortfolioPanel;
import com.brabetor.client.dialogs.ExceptionDialog;
import com.brabetor.client.dialogs.MessageDialog;
import com.brabetor.core.message.Message;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.DateUtils;
import com.brabetor.gui.GUIDateComboBox;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUIGridRadioButtonPanelBuilder;
import com.brabetor.gui.GUIUtils;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableCombo;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableComboBuilder;
import com.brabetor.gui.mo.framebuttons.JMoFrameButton;
import com.brabetor.gui.mo.framebuttons.MoOpenFrameAction;
import com.brabetor.gui.mo.framebuttons.NavigationFrameButtonHelper;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.utils.MoGuiUtils;
import com.brabetor.metamodel.index.CompositeIndexType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.segmentation.UdSegmentType;
import com.brabetor.metamodel.typology.TSegmentTypeType;
import com.brabetor.metamodel.typology.internaltypology.PortfolioConstraints;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * UI panel for launching classification checks on portfolios or indexes.
 * Allows selection of portfolio/index, date range, and classifications.
 *
 */
public class LaunchClassificationChecksPanel extends AbstractJMoPanel {

    // ========== Constants ==========

    private static final Insets INSETS = new Insets(5, 5, 5, 5);

    // ========== Fields ==========

    private final MoAccess moAccess;
    /**
     * Shared with the editor factory and the combo builders; the launch methods and the id getters
     * read the chosen portfolio, index and segment from it rather than from the combos.
     */
    private final MoSelectionHandler selectionHandler;
    /**
     * Filled once by loadData and read by the editor factory, the frame-open action and
     * createSelectionPanel for its locale.
     */
    private MoSet moSet;
    private final JMoEditorFactory editorFactory;
    /**
     * Both date combos are created in createSelectionPanel before any sub-panel, because the index
     * combo builder receives them as arguments.
     */
    private GUIDateComboBox beginDateCombo;
    private GUIDateComboBox endDateCombo;

    /**
     * Enabled only while the portfolio radio is selected; only launchOnPortfolio reads it.
     */
    private JCheckBox chkBenchmark;
    private JCheckBox chkOnlyError;

    /**
     * Kept as a field so the portfolio radio callback can disable the "attached" option and force
     * the "other" option.
     */
    private GUIGridRadioButtonPanelBuilder classifPanelBuilder;

    /**
     * Starts false, so commit takes the index path until the portfolio radio callback reports a
     * selection.
     */
    private boolean ptfSelected;
    /**
     * Chooses which portfolio check overload launchOnPortfolio calls; set only by the "other
     * classifications" radio callback.
     */
    private boolean classificationsSelected;
    private JCheckBox useHeadStockCharacCheckBox;
    /**
     * Kept as a field so the "other classifications" callback can enable it, since it starts
     * disabled.
     */
    private JMoFrameButton classificationBtn;

    // ========== Constructor ==========

    public LaunchClassificationChecksPanel(MoAccess moAccess, MoSelectionHandler selectionHandler) {
        this.moAccess = moAccess;
        // Enabled on moAccess before loadData runs its queries.
        moAccess.useFiltering(PortfolioType.INSTANCE);

        this.selectionHandler = selectionHandler;

        // Must run before the factory is built, because the factory is given moSet and would
        // otherwise get null.
        loadData();

        editorFactory = new JMoEditorFactory(moSet, selectionHandler, moAccess.getDescriptionHandler(), false);

        // Runs last, because the panel builders pull widgets from editorFactory.
        createLayout();
    }

    // ========== Layout ==========

    @Override
    protected void createLayout() {
        // Selection panel in row 0 with vertical weight 0, so it keeps its preferred height.
        add(createSelectionPanel(), new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.HORIZONTAL, INSETS, 0, 0));
        // Glue in row 1 takes all extra vertical space (weighty 1.0), which pins the selection
        // panel to the top.
        add(Box.createGlue(), new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.BOTH, INSETS, 0, 0));
    }

    // ========== Data Loading ==========

    @Override
    protected void loadData() {
        // Runs three queries in one call: portfolios under the constraint from
        // getWithoutGipsConstraint (code and name), composite indexes (name and code), and
        // non-external segments whose type is neither portfolio nor share classification. The
        // segments supply the EXT_NAME values shown in the classification combo.
        moSet = MoSetBuilder.init(moAccess.getLocale()) //
                .addAll(moAccess.runQueries(new MoQuery[]{moAccess
                                .startQuery(PortfolioType.INSTANCE, PortfolioConstraints.getWithoutGipsConstraint()) //
                                .select(PortfolioType.CODE) //
                                .select(PortfolioType.NAME),
                        moAccess.startQuery(CompositeIndexType.INSTANCE) //
                                .select(CompositeIndexType.INDEX_NAME) //
                                .select(CompositeIndexType.INDEX_CODE), //
                        moAccess //
                                .startQuery(UdSegmentType.INSTANCE,
                                        Constraints.and(UdSegmentType.getIsNotExternalConstraint(), Constraints.notIn(
                                                UdSegmentType.SEGMENT_TYPE_ID, Arrays.asList(
                                                        TSegmentTypeType.PORTFOLIO_CLASSIFICATION_ID, TSegmentTypeType.SHARE_CLASSIFICATION_ID)))) //
                                .select(UdSegmentType.EXT_NAME)})) //
                .getMoSet();
    }

    // ========== Commit / Validation ==========

    @Override
    public boolean isModified() {
        // Always false, so the panel never reports unsaved changes; its only action is the launch
        // in commit.
        return false;
    }

    @Override
    public boolean commit() {
        // A begin date is required; the launch is refused with an error message when it is empty.
        Date beginDate = beginDateCombo.getDate();
        if (beginDate == null) {
            MessageDialog.showMessageDialog(this, Message.error(ATRResource.getString("Message.UnknownBeginDate")));
            return false;
        }

        Date endDate = endDateCombo.getDate();
        // An empty end date falls back to the current moment, so leaving "to" blank checks up to
        // now.
        if (endDate == null) {
            endDate = new Date();
        }

        // When DateUtils.compare returns a negative value for this pair, the user sees the
        // end-before-begin message and nothing is launched.
        if (DateUtils.compare(beginDate, endDate) < 0) {
            MessageDialog.showMessageDialog(this, ATRResource.getString("EndDateBeforeBeginDate"));
            return false;
        }

        try {
            // The finally block turns busy mode off on every exit: a successful launch, a
            // validation refusal inside the launch methods, or an exception.
            GUIUtils.busyOn(this);
            // ptfSelected picks the target. For example, after the user clicks the index radio the
            // callback sets it to false and the index path runs.
            if (ptfSelected) {
                return launchOnPortfolio(beginDate, endDate);
            }
            return launchOnIndex(beginDate, endDate);
        } catch (Exception e) {
            // Any exception from the batch call is shown in a dialog and reported as a failed
            // commit instead of propagating.
            ExceptionDialog.showException(e);
            return false;
        } finally {
            GUIUtils.busyOff(this);
        }
    }

    // ========== Public Getters ==========

    public Date getBeginDate() {
        // Returns the raw combo value with no fallback, so it can be null, unlike the end date
        // used inside commit.
        return beginDateCombo.getDate();
    }

    public Date getEndDate() {
        return endDateCombo.getDate();
    }

    public Integer getPortfolioId() {
        // Returns an id only in portfolio mode, so at most one of getPortfolioId and getIndexId is
        // non-null.
        if (ptfSelected) {
            ManagedObject ptf = selectionHandler.getLastSelectedMo(PortfolioType.INSTANCE);
            // Null when no portfolio has been selected in the shared handler yet.
            return ptf == null ? null : ptf.get(PortfolioType.ID);
        }
        return null;
    }

    public Integer getIndexId() {
        // Mirror of getPortfolioId: gives an id only in index mode.
        if (!ptfSelected) {
            ManagedObject index = selectionHandler.getLastSelectedMo(CompositeIndexType.INSTANCE);
            return index == null ? null : index.get(CompositeIndexType.ID);
        }
        return null;
    }

    // ========== Panel Creation ==========

    /**
     * A {@link JPanel} containing the selection panel, including the selection of the securities and the selection of
     * the dates
     *
     * @return a {@link JPanel}
     */
    private JPanel createSelectionPanel() {
        // Both date combos use the MoSet's current locale, which comes from moAccess.getLocale()
        // in loadData.
        Locale locale = moSet.getCurrentLocale();
        beginDateCombo = new GUIDateComboBox(locale);
        beginDateCombo.setName("StartDate");
        Locale locale1 = moSet.getCurrentLocale();
        endDateCombo = new GUIDateComboBox(locale1);
        endDateCombo.setName("EndDate");

        // The security radio group is built before the classification group, so
        // classifPanelBuilder is still null when that group is created; the radio callback guards
        // against this.
        JPanel panel = GUIGridPanelBuilder.init() //
                .add(createCheckOnSecuritiestRadioGroupPanel()) //
                .newRow() //
                .add(createDatePanel()) //
                .newRow() //
                .add(createCheckClassifications()) //
                .newRow() //
                .getFilledPanel(); //

        panel.setBorder(BorderFactory.createTitledBorder(""));
        return panel;
    }

    /**
     * A {@link JPanel} containing two comboboxes for dates selection.
     *
     * @return a {@link JPanel}
     */
    private JPanel createDatePanel() {
        // Puts the two date combos created earlier in createSelectionPanel under their labels.
        JPanel panel = GUIGridPanelBuilder.init() //
                .add(ATRResource.getString("date.from"), beginDateCombo) //
                .add(ATRResource.getString("date.to"), endDateCombo) //
                .getFilledPanel();
        panel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("classification.check.Dates")));
        return panel;
    }

    /**
     * A {@link JPanel} containing a radio group button which checks on _the portfolio or on the index.
     *
     * @return a {@link JPanel}
     */
    private JPanel createCheckOnSecuritiestRadioGroupPanel() {
        // The portfolio combo, the index combo and the checkboxes all come from editorFactory and
        // share selectionHandler, so picking an item there becomes the last selection that the
        // launch methods read.
        PortfolioPanel portfolioComboPanel = PortfolioComboBoxBuilder.init(editorFactory).get(moAccess,
                selectionHandler);
        chkBenchmark = editorFactory.getJCheckBox(ATRResource.getString("classification.check.includeBenchmark"));
        // The index combo receives the begin and end date combos, which ties it to the chosen
        // period.
        IndexPanel indexComboPanel = IndexComboBoxBuilder.init(editorFactory).get(moAccess, selectionHandler,
                beginDateCombo, endDateCombo);
        JPanel includeAttachedBenchmarksPanel = GUIGridPanelBuilder.init()
                .add(chkBenchmark, new Insets(5, 5, 5, 5)).getFilledPanel();

        // Portfolio and index are exclusive radio options; only the portfolio option has a
        // callback and a side panel holding the benchmark checkbox.
        JPanel radioPanel = GUIGridRadioButtonPanelBuilder.init(editorFactory)
                .addRadioButton(ATRResource.getString("classification.check.inPortfolio"), //
                        portfolioComboPanel, includeAttachedBenchmarksPanel, (isSelected) -> {
                            // The benchmark flag only applies to portfolio checks, so it follows
                            // the portfolio radio's state.
                            chkBenchmark.setEnabled(isSelected);
                            ptfSelected = isSelected;
                            // Skipped while classifPanelBuilder is still null, because it is built
                            // after this group.
                            if (classifPanelBuilder != null) {
                                // Option 0 is "classifications attached", which only the portfolio
                                // check supports.
                                classifPanelBuilder.getRadioButton(0).setEnabled(ptfSelected);
                                if (!ptfSelected) {
                                    // Without a portfolio, option 1, "other classifications", is
                                    // the only path; forcing it runs that option's callback and
                                    // enables the classification combo that launchOnIndex needs.
                                    classifPanelBuilder.getRadioButton(1).setSelected(true);
                                }
            }
                        }) //
                .newRow() //
                .addRadioButton(ATRResource.getString("classification.check.inIndex"), //
                        indexComboPanel, GUIGridRadioButtonPanelBuilder.RadioSelection.NULL) //
                .getPanel(0);

        // Resizes the portfolio and index combos together.
        MoGuiUtils.autoAdjustComboBoxSize(new JComponent[]{portfolioComboPanel.getCombo(), indexComboPanel.getCombo()});
        JPanel panel = new JPanel(new GridBagLayout());
        panel.add(radioPanel, new GridBagConstraints(0, 0, 2, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.HORIZONTAL, new Insets(5, 0, 5, 5), 0, 0));
        // The "only errors" checkbox sits under the radio group and applies to both targets.
        panel.add(createOnlyErrorCheckBox(), new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        panel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("classification.check.ApplyCheck")));
        return panel;
    }

    /**
     * A {@link JCheckBox} in order to check only the errors.
     *
     * @return a {@link JCheckBox}
     */
    private JCheckBox createOnlyErrorCheckBox() {
        // Read by both launch methods and sent to the batch as the saveOnlyError flag.
        chkOnlyError = editorFactory.getJCheckBox(ATRResource.getString("classification.check.onlyError"));
        return chkOnlyError;
    }

    /**
     * A frame button which opens the frame of the selected classification.
     *
     * @return a {@link JMoFrameButton}.
     */
    private JMoFrameButton createClassificationButton() {
        // The action opens the frame of the segment that is last selected in selectionHandler.
        MoOpenFrameAction openClassifAction = OpenFrameActionCreatorRepository.getOpenFrameAction(UdSegmentType.INSTANCE,
                selectionHandler, moAccess, moSet, this, ActionPropertiesProvider.NULL);
        classificationBtn = NavigationFrameButtonHelper.createFrameButton(openClassifAction, "view.classification",
                "openClassif", UdSegmentType.INSTANCE, selectionHandler);
        // Disabled until the "other classifications" radio enables it.
        classificationBtn.setEnabled(false);
        classificationBtn.setPreferredSize(new Dimension(20, 20));
        classificationBtn.setName("viewClassifBtn");
        return classificationBtn;
    }

    /**
     * An {@link JPanel} containing checkboxes and combos for portfolio classification selection.
     *
     * @return a {@link JPanel}
     */
    private JPanel createCheckClassifications() {
        // Filterable combo over segment EXT_NAME values from loadData; disabled until "other
        // classifications" is chosen.
        JMoFilterableCombo classificationsCombo = editorFactory
                .getFilterableComboBox(JMoFilterableComboBuilder.initWith(UdSegmentType.EXT_NAME));
        classificationsCombo.setEnabled(false);

        classifPanelBuilder = GUIGridRadioButtonPanelBuilder.init(editorFactory);
        useHeadStockCharacCheckBox = editorFactory
                .getJCheckBox(ATRResource.getString("classification.check.useHeadStockCharacteristics"));
        // The head-stock option is sent only with an explicit segment, so it starts disabled
        // together with the combo.
        useHeadStockCharacCheckBox.setEnabled(false);

        JPanel otherClassificationPanel = GUIGridPanelBuilder.init()
                .add(classificationsCombo, new Insets(0, 0, 5, 5))
                .add(createClassificationButton(), new Insets(0, 5, 5, 5))
                .add(useHeadStockCharacCheckBox, new Insets(0, 5, 5, 5)).getFilledPanel();

        // Option 0 is "attached" (no side panel, no callback) and option 1 is "other"; the
        // portfolio callback refers to them by these indexes.
        JPanel panelCheck = classifPanelBuilder
                .addRadioButton(ATRResource.getString("classification.check.classificationsAttached"),
                        GUIGridRadioButtonPanelBuilder.RadioSelection.NULL)
                .newRow()
                .addRadioButton(ATRResource.getString("classification.check.otherClassifications"),
                        otherClassificationPanel, (selected) -> {
                            // Enables or disables the combo, the frame button and the head-stock
                            // checkbox together with the flag.
                            classificationsSelected = selected;
                            classificationsCombo.setEnabled(selected);
                            classificationBtn.setEnabled(selected);
                            useHeadStockCharacCheckBox.setEnabled(selected);
                        }, true)

                .getPanel();
        panelCheck.setBorder(
                BorderFactory.createTitledBorder(ATRResource.getString("classification.check.checkClassifications")));
        MoGuiUtils.autoAdjustComboBoxSize(new JComponent[]{classificationsCombo});
        return panelCheck;
    }

    // ========== Launch Operations ==========

    private boolean launchOnPortfolio(Date beginDate, Date endDate) throws Exception {
        // Reads the checkbox states when the launch happens.
        boolean includeConfig = chkBenchmark.isSelected();
        boolean saveOnlyError = chkOnlyError.isSelected();

        // Read again instead of reusing getPortfolioId, so an empty selection is reported to the
        // user.
        ManagedObject ptf = selectionHandler.getLastSelectedMo(PortfolioType.INSTANCE);
        if (ptf == null) {
            MessageDialog.showMessageDialog(this, Message.error(ATRResource.getString("NoPortfolioSelected")));
            return false;
        }
        int ptfId = ptf.get(PortfolioType.ID);
        // With an explicit segment the call also sends the segment id and the head-stock flag.
        if (classificationsSelected) {
            ManagedObject classification = selectionHandler.getLastSelectedMo(UdSegmentType.INSTANCE);
            if (classification == null) {
                MessageDialog.showMessageDialog(this,
                        Message.error(ATRResource.getString("NoSegmentationSelected")));
                return false;
            }
            // The segment id comes from the handler's last selection and so matches what the
            // classification combo shows.
            int segmentId = classification.get(UdSegmentType.ID);
            ChecksBatchWrapper
                    .getInstance().checkClassificationForPortfolio(ptfId, segmentId, includeConfig, saveOnlyError,
                            useHeadStockCharacCheckBox.isSelected(), beginDate, endDate, moAccess.getUserId());
        } else {
            // Checks the classifications attached to the portfolio
            ChecksBatchWrapper.getInstance().checkClassificationForPortfolio(ptfId, includeConfig, saveOnlyError,
                    beginDate, endDate, moAccess.getUserId());
        }
        // true tells commit the launch was handed to the batch wrapper.
        return true;
    }

    private boolean launchOnIndex(Date beginDate, Date endDate) throws Exception {
        // The benchmark checkbox is not read here, as index checks take no benchmark flag.
        boolean saveOnlyError = chkOnlyError.isSelected();
        ManagedObject index = selectionHandler.getLastSelectedMo(CompositeIndexType.INSTANCE);
        // Refuses to launch with an error message when no index is selected.
        if (index == null) {
            MessageDialog.showMessageDialog(this,
                    Message.error(ATRResource.getString("panel.integration.indexCoef.message.index_empty")));
            return false;
        }
        int indexId = (int) index.get(CompositeIndexType.ID);
        // Index checks always need a segment, which is why the portfolio callback switches to
        // "other classifications" when index is chosen.
        ManagedObject classification = selectionHandler.getLastSelectedMo(UdSegmentType.INSTANCE);
        if (classification == null) {
            MessageDialog.showMessageDialog(this, Message.error(ATRResource.getString("NoSegmentationSelected")));
            return false;
        }
        int segmentId = (int) classification.get(UdSegmentType.ID);
        // Same flags as the explicit-segment portfolio call, except that no benchmark flag is
        // sent.
        ChecksBatchWrapper
                .getInstance().checkClassificationForIndex(indexId, segmentId, saveOnlyError, useHeadStockCharacCheckBox.isSelected(), beginDate,
                        endDate, moAccess.getUserId());
        return true;
    }
}
