/*
 * Builds the side panel of clickable labels that open the user, profile and entity management
 * tasks. The constructor groups the labels into three titled sections stacked in one column.
 * createButton turns each action into a label, enabled only if the current user may access the
 * right tied to that action. Clicking an enabled label runs its action, and hovering brightens the
 * label's background.
 */
package com.brabetor.framework.baas.client;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.framework.baas.client.action.EntitiesAction;
import com.brabetor.framework.baas.client.action.EntityDataAction;
import com.brabetor.framework.baas.client.action.EntityGroupAction;
import com.brabetor.framework.baas.client.action.NewEntityAction;
import com.brabetor.framework.baas.client.action.NewProfileAction;
import com.brabetor.framework.baas.client.action.NewUserAccountAction;
import com.brabetor.framework.baas.client.action.ProfilesAction;
import com.brabetor.framework.baas.client.action.TaskActions;
import com.brabetor.framework.baas.client.action.UserAccountsAction;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.metamodel.tech.TechUnitRightType;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * <p>Displays a task panel :</p>
 * <p>
 * - actions available for users, profiles, entities<br>
 * 
 */
class TaskPanel extends JPanel {

    TaskPanel(final MoAccess moAccess, final TaskActions taskActions) {
		super();
		this.setLayout(new BorderLayout(0, 0));
		// Initialisations
		JPanel usersPanel;
		JPanel profilesPanel;
		JPanel entitiesPanel;

		// Users accounts
		Insets insetFirstVLevel = new Insets(5, 5, 5, 20);
		// Each action is tied to a right: both user labels check USER_ACCOUNT and both profile
		// labels check PROFILE. In the entity section only the first two check ENTITY, while
		// entity data and entity groups check their own rights.
		usersPanel = GUIGridPanelBuilder
			.init(1, true)
			.add(createButton(moAccess, new UserAccountsAction(taskActions), TechUnitRightType.USER_ACCOUNT), insetFirstVLevel)
			.newRow()
			.add(createButton(moAccess, new NewUserAccountAction(taskActions), TechUnitRightType.USER_ACCOUNT), insetFirstVLevel)
			.newRow()
			.getFilledPanel(ATRResource.getString("label.text.users.accounts"));
		// Profiles / roles
		profilesPanel = GUIGridPanelBuilder
			.init(1, true)
			.add(createButton(moAccess, new ProfilesAction(taskActions), TechUnitRightType.PROFILE), insetFirstVLevel)
			.newRow()
			.add(createButton(moAccess, new NewProfileAction(taskActions), TechUnitRightType.PROFILE), insetFirstVLevel)
			.newRow()
			.getFilledPanel(ATRResource.getString("label.text.profiles.roles"));
		// Entity management
		entitiesPanel = GUIGridPanelBuilder
			.init(1, true)
			.add(createButton(moAccess, new EntitiesAction(taskActions), TechUnitRightType.ENTITY), insetFirstVLevel)
			.newRow()
			.add(createButton(moAccess, new NewEntityAction(taskActions), TechUnitRightType.ENTITY), insetFirstVLevel)
			.newRow()
			.add(createButton(moAccess, new EntityDataAction(taskActions), TechUnitRightType.PTF_BY_ENTITY), insetFirstVLevel)
			.newRow()
			.add(createButton(moAccess, new EntityGroupAction(taskActions), TechUnitRightType.ENTITY_SET_BY_ENTITY), insetFirstVLevel)
			.newRow()
			.getFilledPanel(ATRResource.getString("label.text.entities.management"));

		// A 15-pixel gap above each section separates the three blocks; the column goes to NORTH
		// so it keeps its preferred height instead of stretching.
		Insets insetSecondVLevel = new Insets(15, 0, 0, 0);
		JPanel panel = GUIGridPanelBuilder.init(1, true)
				.add(usersPanel, insetSecondVLevel).newRow()
				.add(profilesPanel, insetSecondVLevel).newRow()
				.add(entitiesPanel, insetSecondVLevel).newRow().getFilledPanel();
		this.add(BorderLayout.NORTH, panel);
		this.setBorder(BorderFactory.createLineBorder(Color.BLACK));
	}

	private JLabel createButton(final MoAccess moAccess, final CustomAbstractAction abstractAction, final ManagedObject rightMo) {
	
		// Access is checked only here, when the label is created, and the label's enabled look is
		// copied from the action just below.
		abstractAction.setEnabled(moAccess.isAccessible(rightMo));
		
		String toolTip = (String) abstractAction.getValue(Action.SHORT_DESCRIPTION);
		String text = (String) abstractAction.getValue(Action.NAME);
		ImageIcon icon = (ImageIcon) abstractAction.getValue(Action.SMALL_ICON);
		// Create and configure label
		final JLabel jLabel = new JLabel(text, icon, SwingConstants.LEFT);
		jLabel.setEnabled(abstractAction.isEnabled());
		jLabel.setToolTipText(toolTip);
		jLabel.addMouseListener(new MouseAdapter() {
			private Color defaultBackground;

			@Override
			public void mouseClicked(final MouseEvent e) {
				super.mouseClicked(e);
				// The click re-checks the action, because a disabled JLabel still delivers mouse
				// events and would otherwise trigger a disabled action.
				if (abstractAction.isEnabled()) {
					abstractAction.actionPerformed();
				}
			}

			@Override
			public void mouseEntered(final MouseEvent e) {
				super.mouseEntered(e);
				// The current background is saved on entry and the label made opaque, since a
				// transparent JLabel paints no background; mouseExited restores both.
				defaultBackground = jLabel.getBackground();
				jLabel.setOpaque(true);
				jLabel.setBackground(defaultBackground.brighter());
			}

			@Override
			public void mouseExited(final MouseEvent e) {
				super.mouseExited(e);
				jLabel.setOpaque(false);
				jLabel.setBackground(defaultBackground);
			}

		});
		return jLabel;
	}
}
