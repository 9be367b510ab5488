/*
 * Tells the menu layer how to open or reuse a follow-up frame. An init factory fixes the
 * definition ids, the main id and an optional execution; create builds a MoFollowUpIFrame from
 * them, getContext names it, and updatePreviouslyOpened points an already open frame at the stored
 * execution. The ids are sorted ascending once, in the constructor, so the context name depends on
 * the smallest id, not on the main one.
 */
package com.brabetor.client.tech.processes.followup;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.gui.menus.FrameBuilder;
import com.brabetor.gui.menus.SimpleContext;

import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.JInternalFrame;

public class MoFollowUpFrameBuilder implements FrameBuilder {

    private final Integer mainTreatmendDefId;
    private final Long execId;
    /**
     * Ascending copy of the ids passed in; it must hold at least one element because getContext
     * reads index 0.
     */
    private final Integer[] treatmentDefIds;

    private MoFollowUpFrameBuilder(Integer[] treatmentDefIds, Integer mainTreatmendDefId, Long execId) {
        this.mainTreatmendDefId = mainTreatmendDefId;
        this.execId = execId;
        this.treatmentDefIds = sort(treatmentDefIds);
    }


    public static MoFollowUpFrameBuilder init(int treatmentDefId) {
        return new MoFollowUpFrameBuilder(new Integer[] { treatmentDefId }, treatmentDefId, null);
    }

    public static MoFollowUpFrameBuilder init(Integer[] treatmentDefIds, Integer mainTreatmendDefId) {
        return new MoFollowUpFrameBuilder(treatmentDefIds, mainTreatmendDefId, null);
    }

    public static MoFollowUpFrameBuilder init(Integer[] treatmentDefIds, Integer mainTreatmendDefId, Long execId) {
        return new MoFollowUpFrameBuilder(treatmentDefIds, mainTreatmendDefId, execId);
    }

    @Override
    public JInternalFrame create(ManagedObject unitRight, ManagedObject screenCode, Context context, ActionListener actionListener) throws Exception {
        return new MoFollowUpIFrame(unitRight, treatmentDefIds, mainTreatmendDefId, screenCode, execId);
    }

    @Override
    public Context getContext() {
        // Uses the smallest id after sorting: init(new Integer[]{12, 5}, 12) yields "Followup -
        // Type : 5".
        return new SimpleContext(MoFollowUpIFrame.getFrameName(treatmentDefIds[0]));
    }

    @Override
    public void updatePreviouslyOpened(JInternalFrame frame) {
        MoFollowUpIFrame followUpIFrame = (MoFollowUpIFrame) frame;
        // Rebuilds the open frame's panel, even when execId is null.
        followUpIFrame.selectTreatmentExec(execId);
    }


    /**
     * Copies into a new list so the caller's array keeps its order; a null entry would make the
     * natural-order sort throw.
     */
    private Integer[] sort(Integer[] treatmentDefIds) {
        List<Integer> orderedTreatmentDefIds = new ArrayList<>(Arrays.asList(treatmentDefIds));
        Collections.sort(orderedTreatmentDefIds);
        return orderedTreatmentDefIds.toArray(new Integer[orderedTreatmentDefIds.size()]);
    }


    
}
