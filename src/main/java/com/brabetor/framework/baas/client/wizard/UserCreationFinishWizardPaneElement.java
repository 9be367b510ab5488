/*
 * Shows a read-only summary of the user being created or edited, as the last wizard pane. Each
 * call to updateComponents reads the user and its module record from the creation pane, stores the
 * profiles chosen on the profile pane into that module, and copies the values into disabled
 * fields. The profile list is rebuilt from the profiles the service returns for the user's group,
 * flagged as inherited and painted red by the local renderer, followed by the chosen profiles not
 * already listed.
 */
package com.brabetor.framework.baas.client.wizard;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.exception.ApplicationException;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.framework.baas.UserManagementDataAccess;
import com.brabetor.framework.baas.client.AASIcons;
import com.brabetor.gui.GUIMutableList;
import com.brabetor.gui.GUITextField;
import com.brabetor.gui.LabelledItemPanel;
import com.brabetor.gui.MultiLineLabel;
import com.brabetor.model.tech.TechProfile;
import com.brabetor.model.tech.TechUser;
import com.brabetor.model.tech.TechUserModule;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Last pane of the user creation wizard.
 */
public class UserCreationFinishWizardPaneElement extends LabelledItemPanel
	implements UserWizardPaneElement {

	protected static Log log = LogFactory.getLog(UserCreationFinishWizardPaneElement.class);
	private final GUITextField tfName = new GUITextField();
	private final GUITextField tfLongName = new GUITextField();
	private final GUITextField tfCode = new GUITextField();
	private final GUITextField tfLang = new GUITextField();
	private final GUITextField tfGroup = new GUITextField();
	private final GUITextField tfLogin = new GUITextField();
	private final GUITextField tfPassword = new GUITextField();
	private final GUIMutableList listProfiles = new GUIMutableList();
	private UserWizardPanel wizardContainer;
	private final MoAccess moAccess;

	public UserCreationFinishWizardPaneElement(final MoAccess moAccess) {
		this.moAccess = moAccess;
		createLayout();
	}

	private void createLayout() {
		// Every field is disabled because this pane only displays what earlier panes collected.
		tfName.setEnabled(false);
		tfLongName.setEnabled(false);
		tfCode.setEnabled(false);
		tfLang.setEnabled(false);
		tfGroup.setEnabled(false);
		tfLogin.setEnabled(false);
		tfPassword.setEnabled(false);

		JScrollPane spListProfiles = new JScrollPane();
		spListProfiles.setVerticalScrollBarPolicy(
			JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		spListProfiles.getViewport().add(listProfiles);
		// All three sizes are 320 by 120, fixing the list box at that size.
		spListProfiles.setMinimumSize(new Dimension(320, 120));
		spListProfiles.setMaximumSize(new Dimension(320, 120));
		spListProfiles.setPreferredSize(new Dimension(320, 120));

		addItem(ATRResource.getString("label.text.short_username") + " :", tfName);
		addItem(ATRResource.getString("label.text.long_username") + " :", tfLongName);
		addItem(ATRResource.getString("label.text.code") + " :", tfCode);
		addItem(" :", AASIcons.LANG_ICON_16, tfLang);
		addItem(ATRResource.getString("label.text.login") + " :", tfLogin);
		addItem(" :", AASIcons.GROUP_ICON_16, tfGroup);
		addItem(ATRResource.getString("label.text.profiles"), spListProfiles);
		addItem("", new MultiLineLabel(ATRResource.getString(
			"label.text.inheritance_profiles")));

		class MyCellRenderer extends JLabel
			implements ListCellRenderer {
            
            /**
             * A JLabel is not opaque by default, so without this the per-cell background colour
             * would not be painted.
             */
            MyCellRenderer() {
                setOpaque(true);
            }

			public Component getListCellRendererComponent(JList list,
				Object value, int index, boolean isSelected, boolean
				cellHasFocus) {
				// The cast assumes every list entry is a TechProfile, which holds because
				// updateComponents adds nothing else.
				TechProfile profile = (TechProfile) value;
				boolean isInherited = profile.isInherited();
				setText(value.toString());
				setBackground(isInherited ? Color.red : Color.white);
				return this;
			}
		}

		listProfiles.setCellRenderer(new MyCellRenderer());
	}

	public void updateComponents() {
		TechUser user = wizardContainer.getUserCreationPane().getUserData();
		TechUserModule userModule = wizardContainer.getUserCreationPane().
			getUserInfoData();

		Set<TechProfile> userModuleProfiles = wizardContainer.
			getProfileAssocPane().getUserModuleProfiles();

		// As a side effect the module object now carries the profile pane's selection after this
		// pane is shown.
		userModule.setProfiles(userModuleProfiles);

		tfName.setText(user.getTechUserName());
		tfLongName.setText(user.getTechUserLongName());
		tfCode.setText(user.getTechUserCode());
		tfLang.setText((user.getLanguage() != null) ? user.getLanguage().
			toString() : "");
		tfGroup.setText((userModule.getTechGroup() != null)
			? userModule.getTechGroup().toString() : "");
		tfLogin.setText(userModule.getTechUserLogin());
        tfPassword.setText(userModule.getTechUserPasswd());

		// Clearing first stops repeated visits to this pane from piling up duplicate entries.
		listProfiles.getContents().removeAllElements();

		Collection<TechProfile> profiles = null;

		// Inherited profiles are looked up only when a group is set; otherwise the list holds just
		// the chosen profiles.
		if (userModule.getTechGroup() != null) {
			UserManagementDataAccess userManagementDataAccess =
				UserManagementDataAccess.getProvider();
			try {
				profiles = userManagementDataAccess.getUserService()
					.getAllProfiles(userManagementDataAccess.getModule(
						moAccess.getUserId()), userModule.getTechGroup());
			} catch (ApplicationException ex) {
				log.error("An error occured while retrieving profiles " +
					"information", ex);
			}
		}

		// Copying into a HashSet drops profiles that compare equal and yields a non-null
		// collection in both branches.
		if (profiles == null) {
			profiles = new HashSet<TechProfile>();
		} else {
			profiles = new HashSet<TechProfile>(profiles);			
		}
		
		if (!profiles.isEmpty()) {
			for (TechProfile p : profiles) {
				// The flag is set on the profile objects the service returned, which is what makes
				// the renderer paint them red.
				p.setInherited(true);
				listProfiles.getContents().addElement(p);
			}
		}

		if (userModule.getProfiles() != null && !userModule.getProfiles().
			isEmpty()) {
			for (TechProfile p : userModule.getProfiles()) {
				// Profiles already listed from the group are skipped, so one that is both
				// inherited and chosen appears once, as inherited. For example, group profiles A
				// and B with chosen profiles B and C give A and B in red, in any order, then C.
				if (!listProfiles.getContents().contains(p)) {
					listProfiles.getContents().addElement(p);
				}
			}
		}
	}

	public String getTitle() {
		return ATRResource.getString("wizard.title.user_finish");
	}

	public String getDescription() {
		return "";
	}

	public Icon getIcon() {
		return null;
	}

	/**
	 * Must happen before updateComponents, which reads the creation and profile panes through this
	 * container.
	 */
	public void setWizardContainer(UserWizardPanel wizardContainer) {
		this.wizardContainer = wizardContainer;
	}

	public String getEditionDescription() {
		return "";
	}

	public String getEditionTitle() {
		return ATRResource.getString("wizard.description.modif_user_finish");
	}
}
