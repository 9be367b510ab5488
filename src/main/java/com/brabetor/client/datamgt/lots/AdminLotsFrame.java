/*
 * Provides an internal frame whose content, change detection and saving are all handled by one
 * GroupMoPanel placed in the centre of the window. The no-argument constructor supplies the
 * group-settings right and the group-management screen code to the main constructor. The command
 * bar is reduced to Apply, which shows the OK icon, and Close, which shows the Cancel icon.
 * selectGroupMo forwards a "groupKey" frame parameter to the panel, which the constructor must
 * already have built.
 */
package com.brabetor.client.datamgt.lots;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.framemanager.genericframefunctor.FrameBuilder;
import com.brabetor.client.framemanager.genericframefunctor.FrameInit;
import com.brabetor.client.framemanager.genericframefunctor.FrameParameter;
import com.brabetor.client.frames.ATRInternalFrame;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.metamodel.misc.ScreenCodesType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Dimension;

public class AdminLotsFrame extends ATRInternalFrame {

	private final GroupMoPanel groupMoPanel;

	@FrameBuilder
	public AdminLotsFrame() {
		this(TechUnitRightType.GROUPS_SETTINGS, ScreenCodesType.GROUP_MANAGEMENT);
	}

	public AdminLotsFrame(ManagedObject unitRightMo, ManagedObject codeMo) {
		super(unitRightMo, codeMo);

		setTitle(ATRResource.getString("menu.lots"));
		setFrameIcon(IconsResource.getImageIcon("Icon.management.lots"));
		setName(AdminLotsFrame.class.getName());
		
		// Seul le bouton "Appliquer" est proposé, avec l'icône du bouton "OK".
		getBtApply().setVisible(true);
		// OK is hidden rather than removed, so its icon is still available to copy onto Apply.
		getBtOk().setVisible(false);
		getBtApply().setIcon(getBtOk().getIcon());

		getBtClose().setIcon(getBtCancel().getIcon());
		// Cancel is taken out of the command panel, not just hidden, and Close takes its icon.
		pnCommand.remove(btCancel);
		getBtClose().setVisible(true);
		
		// moAccess and isRightReadOnly are inherited fields, so this must follow the super call.
		groupMoPanel = new GroupMoPanel(isGipsAlone(), moAccess, isRightReadOnly);
		getContentPane().add(groupMoPanel, BorderLayout.CENTER);

		pack();

		// These sizes are set only after pack(), so pack() sizes the frame from its contents.
		setMinimumSize(new Dimension(900, 550));
		setPreferredSize(new Dimension(900, 550));
	}

	@Override
	protected boolean isModified() {
		return groupMoPanel.isModified();
	}

	@Override
	protected boolean commit() {
		// Saving is delegated entirely to the panel, and its success flag is returned unchanged.
		return groupMoPanel.commit();
	}

	@FrameInit
	public void selectGroupMo(@FrameParameter("groupKey") Key groupKey) {
		groupMoPanel.selectGroupMo(groupKey);
	}
}
