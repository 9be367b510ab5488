/*
 * Deletes a whole classification: the segment last selected in the selection handler, unless it is
 * external, is removed by id through DeletionActions while the parent panel shows a busy state.
 */
package com.brabetor.client.classification.mo.actions.delete;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.rights.Access;
import com.brabetor.gui.GUIUtils;
import com.brabetor.gui.mo.MoAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.metamodel.segmentation.UdSegmentType;
import com.brabetor.resources.IconsResource;

import javax.swing.Action;
import javax.swing.JPanel;

class DeleteClassificationMoAction extends MoAction{

    private final  MoSet moSet;
    private final JPanel parentPanel;
    
   
    DeleteClassificationMoAction(final MoSelectionHandler selectionHandler, final MoSet moSet, final Access access, JPanel parentPanel){
        super(UdSegmentType.INSTANCE, selectionHandler, access);
        this.moSet = moSet;
        this.parentPanel = parentPanel;
        this.putValue(Action.NAME, "delete");
        this.putValue(Action.SMALL_ICON, IconsResource.getImageIcon("button-delete"));
        this.putValue(Action.SHORT_DESCRIPTION,ATRResource.getString("delete.tooltip"));
        this.putValue(Action.LONG_DESCRIPTION,ATRResource.getString("delete.tooltip"));
        // Each single segment selection re-enables the action; the selected object itself is not
        // used.
        selectionHandler.addListener(UdSegmentType.INSTANCE, (MoSingleSelectionListener) mo -> setEnabled(true));
    }
    
    @Override
    protected  boolean specificallyEnabled(){
    	ManagedObject lastSelectedMo = this.selectionHandler.getLastSelectedMo(UdSegmentType.INSTANCE);
    	// An empty selection or an external segment keeps the action disabled.
    	return lastSelectedMo != null && !UdSegmentType.isExternal(lastSelectedMo);
    }
    
    @Override
    public  void actionPerformed(){
        ManagedObject udSegmentMo = this.selectionHandler.getLastSelectedMo(UdSegmentType.INSTANCE);
        // The finally block turns the busy state off even when the deletion throws, so the panel
        // is not left busy.
        try
        {
          GUIUtils.busyOn(this.parentPanel);
          DeletionActions.deleteClassification(udSegmentMo.get(UdSegmentType.ID), this.moSet, this.selectionHandler, this.parentPanel);
            
        }
        finally
        {
          GUIUtils.busyOff(this.parentPanel);
        }
    }
}
