package com.brabetor.attrib.client.panels.reporting.template.wizard;

import com.brabetor.attrib.client.panels.reporting.template.DocumentProvider;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.wizard.JMoWizardContext;

/**
 * JMoWizardContext for the report wizard
 */
class TemplateWizardContext extends JMoWizardContext {
	/**
	 * Null until set; the dialog treats null as "cancelled".
	 */
	private Key templateMokey;
	private final DocumentProvider documentProvider;

	/**
	 * Instantiates a new TemplateWizardContext.
	 *
	 * @param data             the data
	 * @param selectionHandler the selection handler
	 * @param moAccess         the mo access
	 * @param documentProvider the document provider
	 */
	TemplateWizardContext(MoSet data, MoSelectionHandler selectionHandler, MoAccess moAccess, DocumentProvider documentProvider) {
		// The MoSet passed in is the one steps read and update through getMoSet.
		super(data, selectionHandler, moAccess);
		this.documentProvider = documentProvider;
	}

	/**
	 * return the key of the mo which has been created
	 *
	 * @return the TemplateMokey
	 */
	public Key getTemplateMokey() {
		return templateMokey;
	}

	/**
	 * @param templateMokey the TemplateMokey to set
	 */
	public void setTemplateMokey(Key templateMokey) {
		this.templateMokey = templateMokey;
	}

	/**
	 * Get the documentProvider.
	 *
	 * @return the documentProvider.
	 */
	public DocumentProvider getDocumentProvider() {
		return documentProvider;
	}

}
