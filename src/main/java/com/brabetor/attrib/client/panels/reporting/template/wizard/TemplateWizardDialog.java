package com.brabetor.attrib.client.panels.reporting.template.wizard;

import com.brabetor.attrib.client.panels.reporting.template.DocumentProvider;
import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.wizard.DisposeCallback;
import com.brabetor.gui.mo.wizard.JMoWizardStepFollower;
import com.brabetor.metamodel.reporting.template.TTemplateCategoryType;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;

import javax.swing.JDialog;

/**
 * This is the dialog for creating new templates.
 */
public class TemplateWizardDialog extends JDialog implements DisposeCallback {
	TemplateWizard templateWizard;

	/**
	 * Instantiates a new TemplateWizardDialog.
	 *
	 * @param moAccess          access to MOs
	 * @param managedObject     which should be pre-selected. Only categories are accepted.
	 * @param owner             the owner
	 * @param documentProvider  the document provider
	 */
	public TemplateWizardDialog(MoAccess moAccess, ManagedObject managedObject, Frame owner, DocumentProvider documentProvider) {
		super(owner);
		create(moAccess, managedObject, documentProvider);
	}

	/**
	 * Create the dialog.
	 */
	private void create(MoAccess moAccess, ManagedObject managedObject, DocumentProvider documentProvider) {
		setTitle(ATRResource.getString("TemplateWizard"));
		// The selection handler is created fresh for each dialog, so no earlier selection carries
		// over.
		templateWizard = new TemplateWizard(moAccess, new MoSelectionHandler(), new Dimension(800, 500), documentProvider);

		JMoWizardStepFollower jMoWizardStepFollower = new JMoWizardStepFollower(templateWizard);
		// Only a category pre-selects anything; any other MO type is ignored. The selection is
		// made before start so step 1 can put the last selected category into its combo box.
		if (managedObject != null) {
			if (managedObject.getObjectType() == TTemplateCategoryType.INSTANCE) {
				templateWizard.select(managedObject.get(TTemplateCategoryType.ID));
			}
		}
		// Closing or cancelling the wizard disposes this dialog through disposeCalled.
		templateWizard.setDisposeCallback(this);
		getContentPane().add(jMoWizardStepFollower, BorderLayout.CENTER);
		// pack before start so the dialog is sized from the step follower's contents.
		pack();
		templateWizard.start();
	}

	@Override
	public void disposeCalled(boolean isCanceled) {
		dispose();
	}

	/**
	 * commit MOs from wizard
	 */
	public void commit() {
		// Commits every MO gathered in the shared context set, not just the template.
		templateWizard.getContext().commit();
	}

	/**
	 * Get the information if the Dialog has been canceled by user.
	 *
	 * @return true if the dialog has been canceled
	 */
	public boolean isCanceled() {
		// Cancelled means no template key was recorded on the context; a dialog closed before the
		// key is set reports true.
		return templateWizard.getCreatedTemplateMoKey() == null;
	}

}
