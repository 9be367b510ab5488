/*
 * Callbacks group actions use to reach the hosting panel: its Swing panel, the tree selection, the
 * classification id, a delete functor, group creation and tree refresh.
 */
package com.brabetor.client.classification.mo.actions;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.DeleteMoFunctor;

import java.util.List;

import javax.swing.JPanel;

public interface PanelHandlerForGroupAction {
    public JPanel getPanel();
    
    public ManagedObject getSelectedMoInTree();
    
    public List<ManagedObject> getSelectedMosInTree();
    
    public Integer getClassificationId();
    
    public DeleteMoFunctor createDeleteFunctor();
    
    /**
     * Creates a group under parentMo in the given set.
     */
    public ManagedObject createUdGroup(ManagedObject parentMo, String groupName, MoSet moSet, MoAccess moAccess);

    public void updateTree(ManagedObject mo);
}
