/*
 * Puts a UserGroupExplorer in the centre of a BorderLayout panel sized 820x580 and hides its
 * table's delete button, so users cannot be deleted from this panel. Its RefreshFunctor refresh
 * does nothing.
 */
package com.brabetor.framework.baas.client;

import com.brabetor.client.access.UserConnectionMode;
import com.brabetor.client.functor.RefreshFunctor;
import com.brabetor.core.mo.MoAccess;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JPanel;

class UserGroupExplorerPanel extends JPanel implements RefreshFunctor {
    
    UserGroupExplorerPanel(boolean isGipsAlone, MoAccess moAccess, final UserConnectionMode userConnectionMode) {
        super(new BorderLayout());
        
        final UserGroupExplorer userGroupExplorer = new UserGroupExplorer(isGipsAlone, moAccess, userConnectionMode);
        userGroupExplorer.getUserTablePanel().getDeleteButton().setVisible(false);
        
        this.setPreferredSize(new Dimension(820, 580));
        this.setMinimumSize(new Dimension(820, 580));
        this.add("Center", userGroupExplorer);
    }
    
    public void refresh() {
    	//do nothing for the userGroupExplorer:
    	//no possible refresh in UserGroupNode
    }
}
