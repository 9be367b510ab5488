/*
 * Marks the selected portfolio classification segment as the reporting one and clears the flag on
 * the segment that held it before. Selection listeners keep the action enabled only for a
 * portfolio segment that is not already reporting. Selecting any folder disables the action. After
 * the update, the action disables itself and the tree is redrawn.
 */
package com.brabetor.client.classification.mo.actions.edition;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.classification.mo.utils.ClassificationMoUtils;
import com.brabetor.client.panels.selectiontree.SelectionTreePanelBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.rights.Access;
import com.brabetor.gui.mo.MoAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.model.NotNullMoSingleSelectionListener;
import com.brabetor.metamodel.misc.FolderType;
import com.brabetor.metamodel.segmentation.UdSegmentType;
import com.brabetor.resources.IconsResource;

import java.util.function.Supplier;

public class ReportingClassifAction extends MoAction {

    private final MoSet moSet;

    /**
     * Gives the tree panel lazily. It is fetched only after an update, to refresh the display.
     */
    private final Supplier<SelectionTreePanelBuilder.SelectionTreePanelDecorator> treeSupplier;

    public ReportingClassifAction(MoSet moSet, MoSelectionHandler selectionHandler,
            Access access,
            Supplier<SelectionTreePanelBuilder.SelectionTreePanelDecorator> treeSupplier) {
        super(UdSegmentType.INSTANCE, selectionHandler, access);
        this.moSet = moSet;
        this.treeSupplier = treeSupplier;
        putValue(NAME, "reporting");
        putValue(SMALL_ICON, IconsResource.getImageIcon("reporting"));
        putValue(SHORT_DESCRIPTION, ATRResource.getString("set.as.reporting.classif"));
        // A segment selection, including a cleared one, re-evaluates the enabled state.
        selectionHandler.addListener(UdSegmentType.INSTANCE, (MoSingleSelectionListener) segmentMo -> setEnabled(isEnabled()));
        // Selecting a non-null folder always disables the action, whatever segment was selected
        // before.
        selectionHandler.addListener(FolderType.INSTANCE, (NotNullMoSingleSelectionListener) folderMo -> setEnabled(false));
    }

    @Override
    protected boolean specificallyEnabled() {
        // The last selected segment decides the state. A null segment means nothing to mark.
        ManagedObject segmentMo = selectionHandler.getLastSelectedMo(UdSegmentType.INSTANCE);
        if (segmentMo == null) {
            return false;
        }
        if (!ClassificationMoUtils.isPortfolioClassifType(segmentMo)) {
            return false;
        }
        // Boolean.TRUE.equals treats a null flag as not reporting, so such a segment can be
        // marked.
        return !Boolean.TRUE.equals(segmentMo.get(UdSegmentType.IS_REPORTING));
    }

    @Override
    public void actionPerformed() {

        ManagedObject segmentMo = selectionHandler.getLastSelectedMo(UdSegmentType.INSTANCE);
        // The current reporting segments are looked up before the new flag is written, so the
        // result reflects the state prior to this change.
        MoList oldReportingSegmentMos = moSet.find(UdSegmentType.INSTANCE, UdSegmentType.IS_REPORTING, true);

        // update new segment type to be the reporting one
        moSet.update(segmentMo.getKey(), UdSegmentType.IS_REPORTING, true);

        // update old segment to not be reporting anymore
        if (oldReportingSegmentMos.isNotEmpty()) {
            // Only the first segment found is cleared. For example, with one old reporting segment
            // A, A goes to false after the selected segment goes to true.
            moSet.update(oldReportingSegmentMos.getFirst().getKey(), UdSegmentType.IS_REPORTING, false);
        }

        // The selected segment is now reporting, so it no longer meets the enabling rule.
        setEnabled(false);
        // updateUI makes the tree repaint, so rows show the changed reporting flag.
        treeSupplier.get().getTreePanel().getTree().updateUI();
    }

}
