/*
 * Opens one history version by downloading the file named in the history row's FILE_NAME into a
 * local temporary file. The suffix is built from that name's extension, so "a_stamped.docx" gives
 * ".docx", and the file is deleted when the JVM exits. Any exception, from creating the file or
 * from the download, goes to the panel's error handler.
 */
package com.brabetor.attrib.client.panels.reporting.generation.audit;

import com.brabetor.attrib.client.panels.reporting.utils.GenerationPanelUtils;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoFunctor;
import com.brabetor.metamodel.reporting.audit.RepAuditFileHistoryType;

import java.io.File;

import javax.swing.JPanel;

import org.apache.commons.io.FilenameUtils;

class ViewHistoryAction implements MoFunctor {
	private final JPanel parentPanel;
	private final MoAccess moAccess;

	ViewHistoryAction(JPanel parentPanel, MoAccess moAccess) {
		this.parentPanel = parentPanel;
		this.moAccess = moAccess;
	}

	@Override
	public void accept(ManagedObject mo) {
		viewResults(mo);
	}

	private void viewResults(ManagedObject mo) {
		try {
			String sourceFileName = mo.get(RepAuditFileHistoryType.FILE_NAME);
			String fileExtension = "." + FilenameUtils.getExtension(sourceFileName);

			File tempFile = File.createTempFile("Report", fileExtension);
			tempFile.deleteOnExit();

			GenerationAuditUtils.downloadResults(sourceFileName, tempFile, moAccess);
		} catch (Exception ex) {
			GenerationPanelUtils.processOperationError(ex, parentPanel);
		}
	}
}
