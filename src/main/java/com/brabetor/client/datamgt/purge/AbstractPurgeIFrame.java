/*
 * Internal frame base for purge screens: the constructor replaces the inherited command panel's
 * contents with a launch button and the inherited cancel button, puts the subclass's panel from
 * getPurgePanel in the centre, then packs and fixes the size. Clicking launch calls the subclass's
 * purge, so every subclass must supply both hooks.
 */
package com.brabetor.client.datamgt.purge;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.frames.ATRInternalFrame;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;

public abstract class AbstractPurgeIFrame extends ATRInternalFrame {
	protected AbstractPurgeIFrame(ManagedObject unitRightMo,
			Dimension minimumSize, ManagedObject screenCodeMo, String title,
			String name) {
		super(unitRightMo, screenCodeMo);
		JButton launchPurgeBtn = new JButton(
				ATRResource.getString("purge.launch"),
				IconsResource.getImageIcon("button-delete"));
		launchPurgeBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				purge();
			}
		});
		// Clearing first leaves exactly two commands, launch then cancel.
		pnCommand.removeAll();
		pnCommand.add(launchPurgeBtn);
		pnCommand.add(btCancel);
		btCancel.setVisible(true);
		this.setFrameIcon(IconsResource.getImageIcon("purge"));
		this.setTitle(title);
		this.setName(name);
		this.getContentPane().add(getPurgePanel(), BorderLayout.CENTER);
		this.pack();
		this.setMinimumSize(minimumSize);
		setMaximizable(false);
		setResizable(false);
	}

	protected abstract void purge();

	/**
	 * Called from this constructor, so it runs before any subclass field initializer or
	 * constructor body.
	 */
	protected abstract JPanel getPurgePanel();

}
