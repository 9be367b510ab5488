/*
 * Builds the purge panel for inspection results, offering one of three entity pickers plus a date
 * range or keep-history choice, and starts the matching batch purge. The inspection type id picks
 * both the entity detail panel built in createEntitiesPanel and the batch call made in
 * launchPurge. A check type purges check results for the selected treatment definition, and any
 * other type purges inspections of that type. loadData gathers every object the pickers can show
 * into one shared moSet, and the detail panel supplies the entity type and id read by the
 * validation and purge steps.
 */
package com.brabetor.client.datamgt.purge.checks;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.datamgt.PurgeBatchWrapper;
import com.brabetor.client.datamgt.purge.AbstractPurgePanel;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUIGridRadioButtonPanelBuilder;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.functions.rate.YieldCurveType;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionLgType;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionType;
import com.brabetor.metamodel.gips.GipsCompositeType;
import com.brabetor.metamodel.gips.GipsFirmType;
import com.brabetor.metamodel.index.CompositeIndexType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.segmentation.UdSegmentLgType;
import com.brabetor.metamodel.segmentation.UdSegmentType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.TInspectionTypeType;
import com.brabetor.metamodel.typology.TPortfConfigLgType;
import com.brabetor.metamodel.typology.TValuationPointType;
import com.brabetor.metamodel.typology.internaltypology.PortfolioConstraints;
import com.brabetor.treatments.repository.BrabetorTreatmentsTypeRepository;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class InspectionPurgePanel extends AbstractPurgePanel {

    /**
     * Compared with the check and classification type ids. It is set in the constructor and may be
     * replaced by initializeSelection.
     */
    private Integer inspectionTypeId;

    /**
     * Created once in createEntitiesPanel, and the source of the entity type, entity id and
     * treatment definition id. Every getter here needs it built first.
     */
    private DataEntityDetail dataEntityDetail;

    public InspectionPurgePanel(boolean isGipsAlone, MoAccess moAccess, Integer inspectionTypeId) {
        super(isGipsAlone, moAccess);
        this.inspectionTypeId = inspectionTypeId;
        createLayout();
    }

    //Used to propagate the initial selection of the calling frame to this panel.
    void initializeSelection(Date beginDate, Date endDate, Integer entityId, Integer inspectionTypeId) {
        this.inspectionTypeId = inspectionTypeId;
        beginDateComboBox.setDate(beginDate);
        endDateComboBox.setDate(endDate);
        dataEntityDetail.setEntity(entityId);
    }

    @Override
    protected void launchPurge() throws Exception {
        // The check branch passes the selected treatment definition id in place of the inspection
        // type id.
        if (isCheck()) {
            PurgeBatchWrapper.getInstance().launchChecksResultsPurge(dataEntityDetail.getTreatmentDefId(), getEntityTypeId(), getEntityId(),
                    getBeginDate(), getEndDate(), moAccess.getUserId());
        } else {
            PurgeBatchWrapper.getInstance().launchInpectionPurge(inspectionTypeId, getEntityTypeId(), getEntityId(), getBeginDate(), getEndDate(),
                    moAccess.getUserId());
        }
    }

    @Override
    protected void loadData() {
        // Check definition ids bound both treatment definition queries below, so only check
        // definitions and their language rows are loaded.
        List<Integer> checkIds = TreatmentDefinitionType.getChecksDefIds(isGipsAlone, BrabetorTreatmentsTypeRepository.get());
        // Kept in its own variable because the same portfolio list also filters the GIPS
        // composites added after the batch query.
        List<ManagedObject> allPtfs = moAccess.runQueries(moAccess.startQuery(PortfolioType.INSTANCE,
                PortfolioConstraints.getAliveWithoutAllPortfolioConstraint()).select(PortfolioType.CODE).select(PortfolioType.NAME));
        MoSetBuilder moSetBuilder = MoSetBuilder.init(moAccess.getLocale()).addAll(allPtfs)
                .addAll(moAccess.runQueries(
                        moAccess.startQuery(CompositeIndexType.INSTANCE, Constraints
                                .notEqual((Field) CompositeIndexType.ID, Integer.valueOf(-1))).select(
                                CompositeIndexType.INDEX_CODE).select(CompositeIndexType.INDEX_NAME),
                        moAccess.startQuery(UdSegmentType.INSTANCE).selectAll(),
                        moAccess.startQuery(UdSegmentLgType.INSTANCE,
                                Constraints.equal(TPortfConfigLgType.LANGUAGE_ISO_CODE, moAccess.getLocale().getLanguage())).selectAll(),
                        moAccess.startQuery(YieldCurveType.INSTANCE).select(YieldCurveType.NAME), moAccess.startQuery(GipsFirmType.INSTANCE)
                                .selectAll(),
                        moAccess.startQuery(BenchmarkType.INSTANCE).selectAll(),
                        moAccess.startQuery(TreatmentDefinitionType.INSTANCE, Constraints.in(TreatmentDefinitionType.ID, checkIds)).select(
                                TreatmentDefinitionType.NAME),
                        moAccess.startQuery(TreatmentDefinitionLgType.INSTANCE, Constraints.in(TreatmentDefinitionLgType.ID, checkIds)).selectAll(),
                        moAccess.startQuery(TCurrencyType.INSTANCE).selectAll(),
                        moAccess.startQuery(TValuationPointType.INSTANCE).selectAll()));
        addGipsCompositeInMoSetBuilderWithoutRestrictedAccess(moSetBuilder, allPtfs);
        this.moSet = moSetBuilder.getMoSet();
    }

    /**
     * Adds a GIPS composite only when its id equals the id of one of the alive portfolios loaded
     * above. With portfolio ids {4, 9} and composites {4, 7}, only composite 4 is added. An empty
     * portfolio list adds nothing.
     */
    private void addGipsCompositeInMoSetBuilderWithoutRestrictedAccess(MoSetBuilder moSetBuilder, List<ManagedObject> allPtfs) {
        final HashSet<Integer> allGipsIds = new HashSet<Integer>();
        for (ManagedObject managedObject : allPtfs) {
            allGipsIds.add(managedObject.get(PortfolioType.ID));
        }
        // A set, so each matching composite is added once.
        HashSet<ManagedObject> gipsCompositeToAdd = new HashSet<ManagedObject>();
        List<ManagedObject> mos = moAccess.runQueries(moAccess.startQuery(GipsCompositeType.INSTANCE).selectAll());
        for (ManagedObject gipsComposite : mos) {
            if (allGipsIds.contains(gipsComposite.get(GipsCompositeType.ID))) {
                gipsCompositeToAdd.add(gipsComposite);
            }
        }
        moSetBuilder.addAll(gipsCompositeToAdd);
    }

    protected void createLayout() {
        setBorder(BorderFactory.createTitledBorder(""));
        // Row 0 gets weighty 0, so it keeps its preferred height and the date panel below takes
        // any extra vertical space.
        add(createEntitiesPanel(), new GridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5,
                5, 5, 5), 0, 0));
        // A gridwidth of 0 equals GridBagConstraints.REMAINDER, so the date panel spans the rest
        // of its row.
        add(createDatePanel(), new GridBagConstraints(0, 1, 0, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5,
                5, 5), 0, 0));
    }

    @Override
    protected String getTitle() {
        return ATRResource.getString("Dialog.deletion");
    }

    @Override
    protected boolean checkAllEntitiesAreSelected() {
        // A null type means nothing is chosen. An entity id may be left empty only when the type
        // id is -1. Type -1 with no id passes, while type 5 with no id shows the message and
        // returns false.
        Integer entityTypeId = getEntityTypeId();
        if (entityTypeId == null) {
            JOptionPane.showMessageDialog(this, ATRResource.getString("PurgeIFrame.dialog.missingSelection.msg"), getTitle(),
                    JOptionPane.INFORMATION_MESSAGE);
            return false;
        } else {
            Integer entityId = getEntityId();
            if (entityId == null && entityTypeId != -1) {
                JOptionPane.showMessageDialog(this, ATRResource.getString("PurgeIFrame.dialog.missingSelection.msg"), getTitle(),
                        JOptionPane.INFORMATION_MESSAGE);
                return false;
            }
        }
        return true;
    }

    @Override
    protected boolean checkOther() {
        // No further condition beyond the entity selection.
        return true;
    }

    private JPanel createDatePanel() {
        // Runs before the builder below reads beginDateComboBox and endDateComboBox.
        createDatesComboBox(false);
        JPanel datePanel = GUIGridPanelBuilder.init().add(beginDateComboBox).add(new JLabel(ATRResource.getString("fia.purge.endDate"))).add(
                endDateComboBox).getFilledPanel();
        JPanel keepHistoricPanel = createKeepHistoryPanel();
        GUIGridRadioButtonPanelBuilder radioBtnBuilder = GUIGridRadioButtonPanelBuilder.init(editorFactory);
        // Two radio rows, the date range and keep history, each enabling or disabling its own
        // sub-panel. getPanel(0) returns the assembled grid.
        JPanel performanceEndDate = radioBtnBuilder.addRadioButton(ATRResource.getString("fia.purge.beginDate"), datePanel,
                GUIGridRadioButtonPanelBuilder.RadioSelection.NULL).newRow().addRadioButton(ATRResource.getString("purge.keep.history"),
                keepHistoricPanel, GUIGridRadioButtonPanelBuilder.RadioSelection.NULL).enableDisableAllSubComponents().getPanel(0);
        initialiseRadioButtons(radioBtnBuilder);
        performanceEndDate.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("purge.performance.end.date")));
        return performanceEndDate;
    }

    private JPanel createEntitiesPanel() {
        // Tested in this order: classification first, then check, and every other type, including
        // a null id, gets the yield curve panel.
        if (isClassificationInspection()) {
            dataEntityDetail = new DataClassifEntityDetailPanel(moSet, editorFactory, moAccess, selectionHandler);
        } else if (isCheck()) {
            dataEntityDetail = new DataCheckPanel(moSet, selectionHandler, moAccess);
        } else {// its a listing (yield curve)
            dataEntityDetail = new DataYieldCurvePanel(moSet, selectionHandler, descriptionHandler);
        }
        JPanel panel = dataEntityDetail.getPanel();
        panel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("purge.entity")));
        return panel;
    }

    private boolean isClassificationInspection() {
        // Calling equals on the constant's id makes a null inspectionTypeId simply not match.
        return TInspectionTypeType.MO_ASSIGNMENT_CLASSIF.getId().equals(inspectionTypeId);
    }

    private boolean isCheck() {
        return TInspectionTypeType.MO_CHECK.getId().equals(inspectionTypeId);
    }

    public Integer getEntityId() {
        return dataEntityDetail.getEntityId();
    }

    private Integer getEntityTypeId() {
        return dataEntityDetail.getEntityTypeId();
    }

}
