/*
 * Opens an audit detail's current report by downloading it into a local temporary file. The
 * temporary file keeps the source's extension, so "x.pdf" gives ".pdf", while a name without an
 * extension gives just "." as the suffix. The file is deleted when the JVM exits. Any failure,
 * including I/O when the temporary file is created, goes to the panel's error handler.
 */
package com.brabetor.attrib.client.panels.reporting.generation.audit;

import com.brabetor.attrib.client.panels.reporting.utils.GenerationPanelUtils;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoFunctor;
import com.brabetor.metamodel.reporting.audit.RepAuditDetailsType;

import java.io.File;

import javax.swing.JPanel;

import org.apache.commons.io.FilenameUtils;

class ViewAction implements MoFunctor {
	private final JPanel parentPanel;
	private final MoAccess moAccess;

	ViewAction(JPanel parentPanel, MoAccess moAccess) {
		this.parentPanel = parentPanel;
		this.moAccess = moAccess;
	}

	@Override
	public void accept(ManagedObject mo) {
		viewResults(mo);
	}

	private void viewResults(ManagedObject mo) {
		try {
			String sourceFileName = mo.get(RepAuditDetailsType.DOCUMENT_TMP_NAME);
			String fileExtension = "." + FilenameUtils.getExtension(sourceFileName);

			File tempFile = File.createTempFile("Report", fileExtension);
			tempFile.deleteOnExit();

			GenerationAuditUtils.downloadResults(sourceFileName, tempFile, moAccess);
		} catch (Exception ex) {
			GenerationPanelUtils.processOperationError(ex, parentPanel);
		}
	}
}
