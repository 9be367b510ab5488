/*
 * Hosts an EntityUserGroupAssocPanel built from the given MoAccess, with a right-aligned apply
 * button beneath it that commits the panel's changes. Its refresh delegates to the inner panel's
 * refreshData.
 */
package com.brabetor.framework.baas.client;

import com.brabetor.client.functor.RefreshFunctor;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.framework.baas.client.panel.EntityUserGroupAssocPanel;
import com.brabetor.gui.GUIResource;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JPanel;

class EntityUserGroupExplorerPanel extends JPanel implements RefreshFunctor {
	
	private final EntityUserGroupAssocPanel entityUserGroupAssocPanel;
		
	EntityUserGroupExplorerPanel(final MoAccess moAccess) {
		super(new BorderLayout());
		entityUserGroupAssocPanel = new EntityUserGroupAssocPanel(moAccess);
		JButton applyButton = new JButton(GUIResource.getGuiString("button.text.apply"),IconsResource.getImageIcon("button.ok.icon"));
		applyButton.addActionListener(ae -> {
			// Clicking apply when the inner panel reports no modification returns early, so commit
			// only runs after real edits.
			if (!entityUserGroupAssocPanel.isModified()) {
				return;
			}
			entityUserGroupAssocPanel.commit();
		});
		JPanel bottomButtonsPanel = new JPanel();
		bottomButtonsPanel.setLayout (new FlowLayout(FlowLayout.RIGHT));
		bottomButtonsPanel.add(applyButton);
		JPanel mainPanel = new JPanel(new BorderLayout());
		mainPanel.add(BorderLayout.CENTER, entityUserGroupAssocPanel);
		mainPanel.add(BorderLayout.SOUTH, bottomButtonsPanel);		
		setPreferredSize (new Dimension(820,580));
		setMinimumSize (new Dimension(820,580));
		add(BorderLayout.CENTER, mainPanel);
	}

	@Override
	public void refresh() {
		entityUserGroupAssocPanel.refreshData();
	}

}
