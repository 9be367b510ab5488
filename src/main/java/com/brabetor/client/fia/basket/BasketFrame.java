package com.brabetor.client.fia.basket;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.dialogs.ExceptionDialog;
import com.brabetor.client.frames.ATRInternalFrame;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Dimension;

/**
 * Internal frame for editing baskets. It delegates editing, saving and change tracking to
 * BasketPanel.
 */
@SuppressWarnings("serial")
public class BasketFrame extends ATRInternalFrame {

	/**
	 * Panel d'édition de la frame
	 */
	private final BasketPanel basketPanel;

	/**
	 * Constructeur de la classe BasketFrame
	 */
	public BasketFrame(ManagedObject unitRightMo, ManagedObject codeMo) {
		super(unitRightMo, codeMo);

		// With no OK button, Cancel serves as the close button and takes its label.
		getBtCancel().setText(getBtClose().getText());

		getBtApply().setVisible(true);
		getBtOk().setVisible(false);

		setTitle(ATRResource.getString("menus.Gisements"));
		setName(BasketFrame.class.getName());

		// Users with read-only rights can view the data but can never apply changes.
		getBtApply().setEnabled(!isRightReadOnly);

		basketPanel = new BasketPanel(moAccess, isRightReadOnly);
		getContentPane().add(basketPanel, BorderLayout.CENTER);
		setFrameIcon(IconsResource.getImageIcon("b-one.appli"));

		setMinimumSize(new Dimension(580, 400));
		setPreferredSize(new Dimension(600, 500));
		pack();

	}

	/**
	 * Sauvegarde les données via le panel de gisements.
	 * 
	 * Renvoie false si quelque chose s'est mal passé.
	 */
	protected boolean commit() {
		// Any exception during saving is shown to the user and reported as a failed commit, so the
		// frame stays open.
		try {
			return basketPanel.commit();
		} catch (Exception ex) {
			ExceptionDialog.showException(ex);
			return false;
		}
	}

	/**
	 * Permet à la classe parente d'interroger l'objet afin de savoir si des modifications ont été faites dans le
	 * {@link BasketPanel}.
	 */
	protected boolean isModified() {
		return basketPanel.isModified();
	}

}
