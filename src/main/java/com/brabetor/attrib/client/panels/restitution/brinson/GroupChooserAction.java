/*
 * Opens a chooser for the groups of one user-defined segment of an attribution result and passes
 * the picked result row back through Functor. Everything the chooser shows is loaded once, in the
 * constructor, into a MoSet: the results sharing the selected result's portfolio, calculation
 * date, frequency and, when present, configuration, plus the names and labels of the instruments,
 * portfolios, segment, groups and hierarchy they refer to. Each click reuses that MoSet and the
 * context's selection handler, shows the dialog, then reads the last selected result row, calling
 * applySelectedSector only when there is one.
 */
package com.brabetor.attrib.client.panels.restitution.brinson;

import com.brabetor.attrib.client.panels.restitution.brinson.data.BrinsonResultKey;
import com.brabetor.client.utils.panel.MoPanelContext;
import com.brabetor.client.utils.panel.MoPanelContextBuilder;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.metamodel.instrument.ATTRInstrRefType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.results.AttrResult;
import com.brabetor.metamodel.segmentation.UdGroupLgType;
import com.brabetor.metamodel.segmentation.UdGroupType;
import com.brabetor.metamodel.segmentation.UdHierarchyType;
import com.brabetor.metamodel.segmentation.UdSegmentLgType;
import com.brabetor.metamodel.segmentation.UdSegmentType;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;
import java.util.List;

import javax.swing.JComponent;

class GroupChooserAction implements ActionListener {
    private final Integer segmentId;
    private final AttrResult attrResult;
    private final ManagedObject resultMo;
    private final Functor functor;
    private final ObjectType objectType;
    private final MoPanelContext moPanelContext;

    /**
     * The queries run here rather than on click, so every opening of the chooser shows the data as
     * it was when this listener was built.
     */
    GroupChooserAction(ManagedObject resultMo, Integer segmentId, AttrResult attrResult, MoAccess moAcces,
            Functor functor) {
        this.segmentId = segmentId;
        this.attrResult = attrResult;
        this.resultMo = resultMo;
        this.functor = functor;

        objectType = attrResult.getObjectType();
        moPanelContext = MoPanelContextBuilder.init(moAcces, loadData(moAcces)).withMoSelectionHandler(
            new MoSelectionHandler()).getPanelContext();
    }

    /**
     * The selection is read right after show returns, from the handler that the panel context
     * carries into the dialog.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        RestitutionBrinsonGroupChooserDialog.show(objectType, moPanelContext, attrResult, segmentId,
            functor.getParentComponent());

        ManagedObject lastSelectedResultMo = moPanelContext.getSelectionHandler().getLastSelectedMo(objectType);

        if (lastSelectedResultMo != null) {
            // The whole MoSet is passed along with the key so the receiver can resolve the names
            // and groups loaded for this result.
            functor.applySelectedSector(new BrinsonResultKey(lastSelectedResultMo, attrResult), moPanelContext.getMoSet());
        }
    }

    private MoSet loadData(MoAccess moAcces) {
        return MoSetBuilder.init(moAcces.getLocale()).addAll(loadSegmentationDataAndResults(moAcces)).getMoSet();
    }

    /**
     * All nine queries run in one runQueries call and their rows are merged into a single list for
     * the MoSet.
     */
    private List<ManagedObject> loadSegmentationDataAndResults(MoAccess moAccess) {
        Integer configId = getConfigId();
        Integer ptfId = resultMo.get(attrResult.getPortfolioField());
        Date calculDate = resultMo.get(attrResult.getCalculDateField());
        Integer frequencyId = resultMo.get(attrResult.getFrequencyField());

        // Shared by the instrument, child portfolio and result queries so all three cover the same
        // set of result rows.
        Constraint resultConstraint =
            Constraints.and(Constraints.equal(attrResult.getPortfolioField(), ptfId),
                Constraints.equal(attrResult.getCalculDateField(), calculDate), getConfigConstraint(configId),
                Constraints.equal(attrResult.getFrequencyField(), frequencyId));
        // Where Constraints.equal compares two fields, such as ATTRInstrRefType.ID with the
        // instrument field, it links the queried type to the result or group rows, so only
        // instruments, group labels and hierarchy entries tied to this segment or these results
        // load; label queries keep only rows in the locale's language.
        return moAccess.runQueries(new MoQuery[] {
            moAccess.startQuery(
                ATTRInstrRefType.INSTANCE,
                Constraints.and(Constraints.equal(ATTRInstrRefType.ID, attrResult.getInstrumentField()), Constraints
                    .isNotNull(attrResult.getInstrumentField()), resultConstraint)).select(ATTRInstrRefType.NAME),
            moAccess.startQuery(UdSegmentType.INSTANCE, Constraints.equal(UdSegmentType.ID, segmentId)).selectAll(),
            moAccess
                .startQuery(
                    UdSegmentLgType.INSTANCE,
                    Constraints.and(Constraints.equal(UdSegmentLgType.LANGUAGE_ISO_CODE, moAccess.getLocale()
                        .getLanguage()), Constraints.equal(UdSegmentLgType.UD_SEGMENT_ID, segmentId))).selectAll(),
            moAccess.startQuery(UdGroupType.INSTANCE, Constraints.equal(UdGroupType.UD_SEGMENT_ID, segmentId))
                .selectAll(),
            moAccess
                .startQuery(
                    UdGroupLgType.INSTANCE,
                    Constraints.and(Constraints.equal(UdGroupLgType.UD_GROUP_ID, UdGroupType.ID),
                        Constraints.equal(UdGroupType.UD_SEGMENT_ID, segmentId),
                        Constraints.equal(UdGroupLgType.LANGUAGE_ISO_CODE, moAccess.getLocale().getLanguage()))).selectAll(),

            moAccess
                .startQuery(UdHierarchyType.INSTANCE,
                    Constraints.and(Constraints.equal(UdHierarchyType.GROUP_ID, UdGroupType.ID),
                        Constraints.equal(UdGroupType.UD_SEGMENT_ID, segmentId)))
                .selectAll(),
            getChildPortfolioQuery(resultConstraint, moAccess),
            moAccess.startQuery(PortfolioType.INSTANCE,
                Constraints.equal(PortfolioType.ID, resultMo.get(attrResult.getPortfolioField()))).select(
                PortfolioType.NAME), getResultQuery(resultConstraint, moAccess) });
    }

    /**
     * Selects the fields the chooser needs from each result row; the segment and child portfolio
     * fields are added only when the result type defines them.
     */
    private MoQuery getResultQuery(Constraint resultConstraint, MoAccess moAccess) {
        MoQuery moQuery =
            moAccess.startQuery(attrResult.getObjectType(), resultConstraint)
                .select(attrResult.getInstrumentField())
                .select(attrResult.getUserDefinedGroupField()).select(attrResult.getHeadStockIdField())
                .select(attrResult.getIsHeadStockField()).select(attrResult.getFrequencyField());

        if (attrResult.getUdSegmentField() != null) {
            moQuery.select(attrResult.getUdSegmentField());
        }

        if (attrResult.getChildPortfolioField() != null) {
            moQuery.select(attrResult.getChildPortfolioField());
        }

        return moQuery;
    }

    /**
     * MoQuery.NULL stands in when the result type has no child portfolio field, so the query array
     * passed to runQueries keeps its layout.
     */
    private MoQuery getChildPortfolioQuery(Constraint resultConstraint, MoAccess moAccess) {
        if (attrResult.getChildPortfolioField() == null) {
            return MoQuery.NULL;
        }

        return moAccess.startQuery(PortfolioType.INSTANCE,
            Constraints.and(Constraints.equal(PortfolioType.ID, attrResult.getChildPortfolioField()), resultConstraint)).select(
            PortfolioType.NAME);
    }

    /**
     * A missing configuration yields Constraint.NULL_CONSTRAINT, which is passed to
     * Constraints.and in place of the configuration filter.
     */
    private Constraint getConfigConstraint(Integer configId) {
        if (configId == null) {
            return Constraint.NULL_CONSTRAINT;
        }

        return Constraints.equal(attrResult.getConfigurationField(), configId);
    }

    /**
     * Returns null in two cases: the result type has no configuration field, or the selected row
     * holds null in it.
     */
    private Integer getConfigId() {
        if (attrResult.getConfigurationField() == null) {
            return null;
        }
        return resultMo.get(attrResult.getConfigurationField());
    }


    /**
     * Lets the caller provide the dialog's parent component and receive the chosen result row.
     */
    interface Functor {
        JComponent getParentComponent();

        void applySelectedSector(BrinsonResultKey brinsonResultKey, MoSet moSet);
    }
}
