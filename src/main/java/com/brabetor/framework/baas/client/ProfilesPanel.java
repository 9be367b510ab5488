package com.brabetor.framework.baas.client;

import com.brabetor.client.functor.RefreshFunctor;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.rights.RightsChangesListener;
import com.brabetor.framework.baas.client.panel.ListOfProfilesPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JPanel;

/**
 * <p>
 * It is a simple container for {@link ListOfProfilesPanel}.
 * </p>
 *
 * @see ListOfProfilesPanel
 */
public class ProfilesPanel extends JPanel implements RefreshFunctor {
    
    private final ListOfProfilesPanel profileTablePanel;

	
	/**
	 * <p>
	 * Simple container for the profiles management panel.
	 * </p>
	 * 
	 * @param isGipsAlone 	 <tt>true</tt> if the GIPS module is activated alone
	 */
	public ProfilesPanel(boolean isGipsAlone, final MoAccess moAccess, 
	        final UserManagementPanel.FrameHandler frameHandler,	       
	        final RightsChangesListener rightsChangesListener){
		super(new BorderLayout());

		// components
		this.profileTablePanel = new ListOfProfilesPanel(isGipsAlone, 
		        moAccess, frameHandler,	rightsChangesListener );
		
		//layout
		setPreferredSize(new Dimension(820, 620));
		// The minimum size matches the preferred size so the profiles list keeps its full 820 by
		// 620 area.
		setMinimumSize(new Dimension(820, 620));
		add(BorderLayout.CENTER, profileTablePanel);
	}

	@Override
	public void refresh() {
		profileTablePanel.refresh();
	}

}
