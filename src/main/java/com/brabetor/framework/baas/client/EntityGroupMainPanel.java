/*
 * Wraps an EntityGroupPanel with a right-aligned apply button that commits its pending changes,
 * and forwards refresh requests to it. init builds the inner panel during construction with the
 * given MoAccess and connection mode, so refresh can be called as soon as the constructor returns.
 */
package com.brabetor.framework.baas.client;

import com.brabetor.client.access.UserConnectionMode;
import com.brabetor.client.functor.RefreshFunctor;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.framework.baas.client.panel.EntityGroupPanel;
import com.brabetor.gui.GUIResource;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JPanel;

class EntityGroupMainPanel extends JPanel implements RefreshFunctor {
	
	private EntityGroupPanel entityGroupPanel;
	private final MoAccess moAccess;
	private final UserConnectionMode userConnectionMode;
	
	EntityGroupMainPanel(final MoAccess moAccess, final UserConnectionMode userConnectionMode) {
		super(new BorderLayout());
		this.moAccess = moAccess;
		this.userConnectionMode = userConnectionMode;
		init();
		// The same 640x480 size serves as preferred and minimum size, so layouts that respect
		// minimum sizes keep the panel at least that large.
		Dimension dimension = new Dimension(640, 480);
		setPreferredSize (dimension);
		setMinimumSize (dimension);
	}

    private void init() {
		// init panels
        entityGroupPanel = new EntityGroupPanel(moAccess, userConnectionMode);
        // init apply button
		JButton applyButton = new JButton(GUIResource.getGuiString("button.text.apply"), IconsResource.getImageIcon("button.ok.icon"));
		applyButton.addActionListener(ae -> {
		    // Apply does nothing when the inner panel reports no modification, so commit only runs
		    // after actual edits.
		    if (!entityGroupPanel.isModified()) {
		        return;
            }
            entityGroupPanel.commit();
		});		
		// layout
		JPanel bottomButtonsPanel = new JPanel();
		bottomButtonsPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		bottomButtonsPanel.add(applyButton);
		JPanel mainPanel = new JPanel(new BorderLayout());
		mainPanel.add(BorderLayout.CENTER, entityGroupPanel);
		mainPanel.add(BorderLayout.SOUTH, bottomButtonsPanel);
		add(BorderLayout.CENTER, mainPanel);
	}

	@Override
	public void refresh() {
		entityGroupPanel.refresh();
	}

}
