/*
 * Builds a two-row editor: a segmentation picker on top and, below it, a holder showing a
 * ClassifYieldCurveAssignmentPanel for the classification segment the user picks. loadData fills
 * the shared moSet from the cache and from queries for portfolios, their links,
 * instrument-classification segments with their names in the current locale's language, and yield
 * curves with curve type id 3. createLayout must run after loadData because the picker is built
 * from moSet. Edits live in the child panel's tree MoSet, which isModified reads and commit checks
 * and then applies. Switching segment with pending edits asks whether to save, and a failed save
 * keeps the current child panel.
 */
package com.brabetor.client.eqafia.params.classifassignment;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.eqafia.params.ClassifParamPanelLoader;
import com.brabetor.client.eqafia.params.SegmentationSelectionPanelBuilder;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.AuditCommentFunctor;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.checks.MoSetStatusHandler;
import com.brabetor.core.mo.hierarchy.HierarchyManager;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.table.status.JMoStatusTableDialog;
import com.brabetor.metamodel.functions.rate.YieldCurveType;
import com.brabetor.metamodel.portfolio.ATTRLinkAttrPtfBenchType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.segmentation.UdGroupType;
import com.brabetor.metamodel.segmentation.UdSegmentLgType;
import com.brabetor.metamodel.segmentation.UdSegmentType;
import com.brabetor.metamodel.typology.TCurrencyLgType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.TPortfConfigLgType;
import com.brabetor.metamodel.typology.TPortfConfigType;
import com.brabetor.metamodel.typology.TSegmentTypeType;
import com.brabetor.metamodel.typology.internaltypology.PortfolioConstraints;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class ClassificationAssignmentPanel extends AbstractJMoPanel implements ClassifParamPanelLoader {

    /**
     * Null before loadData and after reset; isModified and commit treat null as nothing to do.
     */
    private MoSet moSet;
    private final MoAccess moAccess;
    private final boolean isRightReadOnly;
    private final MoDescriptionHandler descriptionHandler;
    private final MoSelectionHandler selectionHandler;
    /**
     * Filled by createClassificationPanel during createLayout; the selection callback returns
     * early while it is still null.
     */
    private JPanel classifPanel;
    /**
     * Child panel currently shown; it is kept when the selection is cleared and replaced only when
     * a different segment is picked.
     */
    private ClassifYieldCurveAssignmentPanel createCurveClassifPanel;
    /**
     * Written by askForSaveOfModifications; when true, the selection callback keeps the current
     * child panel so unsaved edits stay on screen.
     */
    private boolean saveFailed;

    public ClassificationAssignmentPanel(MoAccess moAccess, boolean isRightReadOnly) {
        this.moAccess = moAccess;
        this.isRightReadOnly = isRightReadOnly;
        descriptionHandler = moAccess.getDescriptionHandler();
        selectionHandler = new MoSelectionHandler();
    }

    @Override
    protected void createLayout() {
        // The picker is built before classifPanel exists, which is why the selection callback
        // guards against a null holder.
        final JPanel panel = GUIGridPanelBuilder.init().add(createSegmentationSelectionPanel()).newRow().add(createClassificationPanel(), true).getPanel();
        setLayout(new BorderLayout());
        add(panel);
    }

    private SegmentationSelectionPanelBuilder.SegmentationSelectionPanel createSegmentationSelectionPanel() {
        return SegmentationSelectionPanelBuilder
                .init(moSet, descriptionHandler, false)
                .withoutPortfolioAndConfigComboboxes()
                .withAfterSelectionFunctor(selectionHandler, () -> {
                    // Null when the selection is cleared.
                    final ManagedObject selectedSegmentMo = selectionHandler.getLastSelectedMo(UdSegmentType.INSTANCE);
                    // Reselecting the classification already shown does nothing, so the child
                    // panel and its pending edits survive.
                    if (createCurveClassifPanel != null && createCurveClassifPanel.isTheSameClassifSelected(selectedSegmentMo)){
                        return;
                    }
                    // With pending edits the user is asked first: "yes" runs commit, and a false
                    // result aborts the switch; "no" rebases the tree MoSet before the switch goes
                    // on.
                    if (isModified()) {
                        askForSaveOfModifications();
                        if (saveFailed) return;
                    }
                    if (classifPanel == null) return;
                    classifPanel.removeAll();
                    // With nothing selected, the previous child panel is put back rather than
                    // leaving the holder empty.
                    if (selectedSegmentMo == null) {
                        if (createCurveClassifPanel != null){
                            classifPanel.add(createCurveClassifPanel);
                        }
                        return;
                    }
                    // A new child panel for each newly picked segment, sharing this panel's moSet,
                    // moAccess and selection handler.
                    createCurveClassifPanel = new ClassifYieldCurveAssignmentPanel(selectedSegmentMo, selectionHandler, moSet, moAccess, isRightReadOnly);
                    classifPanel.add(createCurveClassifPanel);
                    classifPanel.revalidate();

                    revalidate();
                })
                .get();
    }

    @Override
    protected void loadData() {
        moSet = MoSetBuilder
                .init(moAccess.getLocale())
                .addAll(moAccess.getFromCache(TCurrencyType.INSTANCE, TCurrencyLgType.INSTANCE, TPortfConfigType.INSTANCE, TPortfConfigLgType.INSTANCE, TSegmentTypeType.INSTANCE))
                .addAll(moAccess.runQueries(
                        moAccess.startQuery(PortfolioType.INSTANCE, PortfolioConstraints.getWithoutGipsConstraint(true)).select(PortfolioType.NAME).select(PortfolioType.CODE),
                        moAccess.startQuery(ATTRLinkAttrPtfBenchType.INSTANCE, Constraints.and(Constraints.equal(ATTRLinkAttrPtfBenchType.ATPTF_ID, PortfolioType.ID), PortfolioConstraints.getAttribWithoutGipsConstraint()))
                                .select(ATTRLinkAttrPtfBenchType.ATPTF_ID)
                                .select(ATTRLinkAttrPtfBenchType.PORTF_CONFIG_ID)
                                .select(ATTRLinkAttrPtfBenchType.SEGMENT_ID),
                        moAccess.startQuery(UdSegmentType.INSTANCE, Constraints.and(UdSegmentType.getIsNotExternalConstraint(), Constraints.equal(UdSegmentType.SEGMENT_TYPE_ID, TSegmentTypeType.INSTRUMENT_CLASSIFICATION_ID)))
                                .select(UdSegmentType.ID)
                                .select(UdSegmentType.EXT_NAME)
                                .select(UdSegmentType.EXT_CODE),
                        moAccess.startQuery(UdSegmentLgType.INSTANCE, Constraints.and(
                                Constraints.equal(UdSegmentLgType.UD_SEGMENT_ID, UdSegmentType.ID),
                                Constraints.equal(UdSegmentLgType.LANGUAGE_ISO_CODE, moAccess.getLocale().getLanguage()),
                                UdSegmentType.getIsNotExternalConstraint(),
                                Constraints.equal(UdSegmentType.SEGMENT_TYPE_ID, TSegmentTypeType.INSTRUMENT_CLASSIFICATION_ID)))
                                .selectAll(),
                        moAccess.startQuery(YieldCurveType.INSTANCE, Constraints.equal(YieldCurveType.CURVE_TYPE_ID, Integer.valueOf(3))).selectAll()
                ))
                .getMoSet();
    }

    @Override
    public boolean isModified() {
        // Nothing is loaded yet, or no segment has been opened, so nothing can be modified.
        if (moSet == null) return false;
        if (createCurveClassifPanel == null) return false;
       return createCurveClassifPanel.getTreeMoSet().containsChanges();
    }

    @Override
    public void reset() {
        // Drops all components and the data, so isModified and commit report nothing to do until
        // reload.
        removeAll();
        moSet = null;
    }

    @Override
    public void reload() {
        // loadData must come before createLayout because the picker reads moSet when it is built.
        removeAll();
        loadData();
        createLayout();
    }

    @Override
    public boolean commit() {
        // With nothing loaded or no child panel there is nothing to save, and this counts as
        // success.
        if (moSet == null) return true;
        if (createCurveClassifPanel == null) return true;
        // The check only shows warnings; whatever it reports, the apply below still runs.
        checkClassif();
        if (createCurveClassifPanel.getTreeMoSet().containsChanges()) {
            return moAccess.applyChanges(createCurveClassifPanel.getTreeMoSet(), AuditCommentFunctor.DEFAULT);
        }
        // Returns false when the tree set holds no changes, and askForSaveOfModifications reads
        // that as a failed save.
        return false;
    }

    /**
     * Runs a ClassifMoCheck over the UdGroup objects of the child's tree MoSet; the data provider
     * reads the child panel on each call, so it sees the current hierarchy. Any messages appear in
     * a status table dialog titled with the "segm.param.warning" resource.
     */
    private void checkClassif() {
        final MoSetStatusHandler moSetStatusHandler = new MoSetStatusHandler(createCurveClassifPanel.getTreeMoSet(), new ObjectType[]{UdGroupType.INSTANCE}, true, descriptionHandler);
        final ClassifMoCheck classifCheck = new ClassifMoCheck(UdGroupType.INSTANCE, new ClassifMoCheck.DataProvider() {
            @Override
            public HierarchyManager getHierarchyManager() {
                return createCurveClassifPanel.getHierarchyManager();
            }

            @Override
            public ReadOnlyMoSet getTreeMoSet() {
                return createCurveClassifPanel.getTreeMoSet();
            }
        }, selectionHandler, descriptionHandler);
        moSetStatusHandler.addCheck(classifCheck);
        moSetStatusHandler.refresh();
        if (moSetStatusHandler.hasMessages()) {
            JMoStatusTableDialog.init(createCurveClassifPanel.getTreeMoSet(), moSetStatusHandler.getReportMessages(), moAccess.getDescriptionHandler(), this)
                    .withTitle(ATRResource.getString("segm.param.warning"))
                    .get()
                    .showDialog();
        }
    }

    private JComponent createClassificationPanel() {
        classifPanel = new JPanel(new BorderLayout());
        return classifPanel;
    }

    private void askForSaveOfModifications() {
        final int choice = JOptionPane.showConfirmDialog(this, ATRResource.getString("answer.message.doYouWantToSaveModif"), ATRResource.getString("answer.message.title"), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
        // Any answer other than YES, including closing the dialog, takes the rebase path.
        if (choice == JOptionPane.YES_OPTION) {
            saveFailed = !commit();
        } else {
            saveFailed = false;
            if (createCurveClassifPanel != null){
                createCurveClassifPanel.getTreeMoSet().rebase();
            }
        }
    }

}
