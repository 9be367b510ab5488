package com.brabetor.attrib.client;

import com.brabetor.attrib.client.menus.functors.WhatsNew;
import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.bfw.VersionManager;
import com.brabetor.core.mo.AuditCommentFunctor;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.BooleanUtils;
import com.brabetor.core.util.DoubleUtils;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUIResource;
import com.brabetor.metamodel.tech.TechBrabetorModuleType;
import com.brabetor.metamodel.tech.TechUserPreferenceType;

import java.awt.Frame;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Decides at startup whether to offer the "what's new" documents. The decision uses two per-user
 * preferences: the last major version the user was shown, and whether the user still wants the
 * popup.
 */
public class ShowWhatsNewDialogUtils {

	/**
	 * Affiche la boîte de dialogue demandant, si besoin et en fonction des
	 * préférences de l'utilisateur, s'il veut voir les documents des nouveautés.
	 * 
	 * @param moAccess
	 *            l'accès objet
	 * @param mainFrame
	 *            (warning : a priori la fenêtre pourrait être nulle)
	 */
	static void addWhatsNewAskingDialog(MoAccess moAccess, Frame mainFrame) {
		// The default action opens the what's-new documents. The overload below lets callers
		// supply a different action.
		addWhatsNewAskingDialog(moAccess, mainFrame, WhatsNew::displayWhatsNewDocument);
	}

	/**
	 * Affiche la boîte de dialogue demandant, si besoin et en fonction des
	 * préférences de l'utilisateur, s'il veut voir les documents des nouveautés.
	 * 
	 * @param moAccess
	 *            l'accès objet
	 * @param mainFrame
	 *            (warning : a priori la fenêtre pourrait être nulle)
	 * @param displayWhatsNew
	 *            ce qui doit être exécuté si l'utilisateur souhaite voir les documents
	 *            des nouveautés.
	 */
	static void addWhatsNewAskingDialog(MoAccess moAccess, Frame mainFrame, Runnable displayWhatsNew) {
		VersionManager versionManager = VersionManager.init();

		// Récupère si besoin la préférence utilisateur
		MoList doNotShowPref = moAccess
				.startQuery(TechUserPreferenceType.INSTANCE, Constraints
						.and(Constraints.equal(TechUserPreferenceType.TECH_GUID, moAccess.getUserId()), Constraints
								.equal(TechUserPreferenceType.TECH_UPRE_NAME, "WHATSNEW_POPUP_SHOW")))
				.selectAll().execute();
		// Récupère la version de la dernière fois où l'utilisateur à reçu un
		// message. Cela permet de n'envoyer le message qu'une fois par version
		// majeur.
		MoList whatsNewVersionForUser = moAccess
				.startQuery(TechUserPreferenceType.INSTANCE,
						Constraints.and(Constraints.equal(TechUserPreferenceType.TECH_GUID, moAccess.getUserId()),
								Constraints.equal(TechUserPreferenceType.TECH_UPRE_NAME, "WHATSNEW_POPUP_VERSION")))
				.selectAll().execute();

		// Both preference rows go into one set, so the later create/update calls and applyChanges
		// work on a single unit of changes.
		MoSet moSet = MoSetBuilder.init().addAll(doNotShowPref).addAll(whatsNewVersionForUser).getMoSet();
		// The keys include the module id, but the queries above filter only on user and preference
		// name. A preference stored under another module would be loaded without matching these
		// keys.
		Key versionMoKey = KeyBuilder.init(TechUserPreferenceType.INSTANCE)
				.set(TechUserPreferenceType.TECH_GUID, moAccess.getUserId())
				.set(TechUserPreferenceType.TECH_BRABETOR_MODULE_ID, TechBrabetorModuleType.B_ONE)
				.set(TechUserPreferenceType.TECH_UPRE_NAME, "WHATSNEW_POPUP_VERSION").getKey();
		Key showWhatsNewPrefMoKey = KeyBuilder.init(TechUserPreferenceType.INSTANCE)
				.set(TechUserPreferenceType.TECH_GUID, moAccess.getUserId())
				.set(TechUserPreferenceType.TECH_BRABETOR_MODULE_ID, TechBrabetorModuleType.B_ONE)
				.set(TechUserPreferenceType.TECH_UPRE_NAME, "WHATSNEW_POPUP_SHOW").getKey();
		// The stored version key is the marker for a first run. The show flag may already exist on
		// its own, which is why it is checked separately before being created.
		if (!moSet.contains(versionMoKey)) {
			// S'il n'y a pas de préférence utilisateur relative aux
			// nouveautés, c'est que l'utilisateur utilise le logiciel pour la
			// première fois. On crée les préférences utilisateur.
			moSet.create(versionMoKey);
			moSet.update(versionMoKey, TechUserPreferenceType.TECH_UPRE_VALUE,
					versionManager.publicVersion().getMajorVersion());
			if (!moSet.contains(showWhatsNewPrefMoKey)) {
				moSet.create(showWhatsNewPrefMoKey);
			}
			moSet.update(showWhatsNewPrefMoKey, TechUserPreferenceType.TECH_UPRE_VALUE, Boolean.toString(true));
			moAccess.applyChanges(moSet, AuditCommentFunctor.DEFAULT);
		} else {
			// Si la version de l'appli est plus récente que la version de
			// l'utilisateur.
			ManagedObject versionUserPrefMo = moSet.findMo(versionMoKey);
			if (isAppMajorVersionMoreRecent(versionManager, versionUserPrefMo)) {
				// On met à jour la préférence relative à la version pour que
				// l'utilisateur ne recoive qu'une fois le message.
				moSet.update(versionMoKey, TechUserPreferenceType.TECH_UPRE_VALUE,
						versionManager.publicVersion().getMajorVersion());
				// This sets the preference without checking that it exists, unlike the first-run
				// branch. A new major version therefore turns the popup back on even for a user
				// who had disabled it.
				moSet.update(showWhatsNewPrefMoKey, TechUserPreferenceType.TECH_UPRE_VALUE, Boolean.toString(true));
				moAccess.applyChanges(moSet, AuditCommentFunctor.DEFAULT);
			} else {
				// Si l'utilisateur ne souhaite pas voir les nouveautés, on sort
				// immédiatement.
				ManagedObject userPrefMo = moSet.findMo(showWhatsNewPrefMoKey);
				boolean showWhatsNewPref = BooleanUtils
						.getBooleanValue(userPrefMo.get(TechUserPreferenceType.TECH_UPRE_VALUE));
				if (!showWhatsNewPref) {
					return;
				}
			}
		}
		JCheckBox whatsNewCheckbox = new JCheckBox(ATRResource.getString("dialog.whatsnew.checkbox"));
		whatsNewCheckbox.setName("whatsNewCheckbox");
		JPanel contentPanel = new GUIGridPanelBuilder().addLabel(ATRResource.getString("dialog.whatsnew.message"))
				.newRow().add(whatsNewCheckbox).getPanel();

		// Création de la boîte de dialogue
		JOptionPane jOptionPane = new JOptionPane(contentPanel, JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION);
		JDialog dialog = jOptionPane.createDialog(mainFrame, GUIResource.getGuiString("action.help.whatsnew.name"));
		dialog.setVisible(true);
		Object value = jOptionPane.getValue();

		// Désactive les préférences relatives à la visualisation automatique.
		if (whatsNewCheckbox.isSelected()) {
			// The checkbox is honoured on both OK and Cancel, so a user can opt out without
			// opening the documents.
			disableShowWhatsNew(moAccess, moSet, showWhatsNewPrefMoKey);
		}
		// Si l'utilisateur valide, affiche les présentations de la nouvelle
		// version.
		if (value != null && 0 == (Integer) value) {
			displayWhatsNew.run();
		}
	}

	/**
	 * Returns true when the running application's major version is newer than the one stored in
	 * the user's preference.
	 */
	private static boolean isAppMajorVersionMoreRecent(VersionManager versionManager, ManagedObject versionUserPrefMo) {
		Double applicationVersion = DoubleUtils.getDouble(versionManager.publicVersion().getMajorVersion());
		Double userPrefVersion = DoubleUtils
				.getDouble(versionUserPrefMo.get(TechUserPreferenceType.TECH_UPRE_VALUE));
		// Major versions are compared as numbers, not strings, so "10" counts as newer than "9".
		// The popup reappears only when the application's major version is strictly greater than
		// the stored one.
		return applicationVersion.doubleValue() > userPrefVersion.doubleValue();
	}

	/**
	 * Persists the whole set, so any version update already made in this set is saved again along
	 * with the flag.
	 */
	private static void disableShowWhatsNew(MoAccess moAccess, MoSet moSet, Key filteringMoKey) {
		moSet.update(filteringMoKey, TechUserPreferenceType.TECH_UPRE_VALUE, Boolean.toString(false));
		moAccess.applyChanges(moSet, AuditCommentFunctor.DEFAULT);
	}

}
