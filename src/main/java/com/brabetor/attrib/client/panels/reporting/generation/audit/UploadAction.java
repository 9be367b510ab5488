/*
 * Uploads a user-chosen file as a new version of an audited report and records each stored version
 * as a history managed object. Applied to an audit-detail object, it shows the upload dialog and
 * then, inside a worker with a progress overlay, resolves the temporary storage directory. If the
 * detail has no history yet, it first copies the current report to a timestamped name and records
 * that copy as the initial version. It then uploads the chosen file twice: once under a
 * timestamped name, recorded in history with the user's comment, and once under the report's own
 * name. Any exception goes to the panel's error handler, and the overlay is stopped on every path.
 */
package com.brabetor.attrib.client.panels.reporting.generation.audit;

import com.brabetor.attrib.client.panels.reporting.utils.GenerationPanelUtils;
import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.mo.AuditCommentFunctor;
import com.brabetor.core.mo.Changes;
import com.brabetor.core.mo.DeltaExtractor;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoChangesListener;
import com.brabetor.core.mo.MoFunctor;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.StringUtils;
import com.brabetor.gui.InfiniteProgressPanel;
import com.brabetor.gui.MoOperationErrorCallbackDialog;
import com.brabetor.gui.util.SwingWorker;
import com.brabetor.interfaces.reporting.operations.CopyReportOperationContext;
import com.brabetor.interfaces.reporting.utils.ReportingParamManager;
import com.brabetor.metamodel.misc.ATTRParamType;
import com.brabetor.metamodel.reporting.audit.RepAuditDetailsType;
import com.brabetor.metamodel.reporting.audit.RepAuditFileHistoryType;

import java.io.File;
import java.util.Date;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Applied to one audit-detail managed object per accept call; moSet is the caller's set, used for
 * its locale and rebased with each saved history row.
 */
class UploadAction implements MoFunctor {
	private final JPanel parentPanel;
	private final MoAccess moAccess;
	private final MoSet moSet;
	/**
	 * Pre-fills the dialog's file field; stays null when the three-argument constructor is used.
	 */
	private String defaultUploadedFilePath;

	UploadAction(JPanel parentPanel, MoAccess moAccess, MoSet moSet) {
		this.parentPanel = parentPanel;
		this.moAccess = moAccess;
		this.moSet = moSet;
	}

	UploadAction(JPanel parentPanel, MoAccess moAccess, MoSet moSet, String defaultUploadedFilePath) {
		this(parentPanel, moAccess, moSet);
		this.defaultUploadedFilePath = defaultUploadedFilePath;
	}

	@Override
	public void accept(ManagedObject mo) {
		uploadResults(mo);
	}

	/**
	 * Returns without side effects unless the dialog ends with OK and a non-empty file path.
	 */
	private void uploadResults(final ManagedObject auditDetailMo) {
		final UploadReportDialog uploadReportDialog = new UploadReportDialog(parentPanel, defaultUploadedFilePath);
		Object returnValue = uploadReportDialog.display();
		// getValue is an Object that can be null when the window is closed, so the comparison is
		// made on Integer.valueOf(OK_OPTION), which handles null without a NullPointerException.
		if (!Integer.valueOf(JOptionPane.OK_OPTION).equals(returnValue)) {
			return;
		}

		final String fileToUploadName = uploadReportDialog.getFileToUploadName();
		if (StringUtils.isEmptyString(fileToUploadName)) {
			return;
		}

		// The work runs in the worker's construct, started by start(); it returns null because no
		// result is read.
		new SwingWorker() {
			@Override
			public Object construct() {
				// Created outside the try so that the finally block can always stop it.
				InfiniteProgressPanel glassPane = new InfiniteProgressPanel();
				try {
					// Sized to the root pane so the overlay covers the whole window while the
					// upload runs.
					glassPane.setSize(parentPanel.getRootPane().getSize());
					glassPane.setPreferredSize(parentPanel.getRootPane().getSize());
					parentPanel.getRootPane().setGlassPane(glassPane);
					glassPane.start();

					UploadServiceFactory.UploadService uploadService = UploadServiceFactory.init().createUploadService();
					String targetTempDirectory = getTargetTempReportDirectory();

					// DOCUMENT_TMP_NAME is the name of the live report inside the temporary
					// directory; the timestamped variants are derived from it.
					String reportFileName = auditDetailMo.get(RepAuditDetailsType.DOCUMENT_TMP_NAME);
					String timeStampedReportFileName = GenerationAuditUtils.generateTimestampedFileName(reportFileName);

					if (hasNoHistoryMos(auditDetailMo)) {
						createInitialVersion(auditDetailMo, targetTempDirectory, reportFileName, timeStampedReportFileName);
					}

					// The uploaded version gets its own timestamped name, generated after the
					// initial-version step.
					timeStampedReportFileName = GenerationAuditUtils.generateTimestampedFileName(reportFileName);
					uploadService.upload(fileToUploadName, timeStampedReportFileName, targetTempDirectory);
					// Recorded only after the versioned upload returns, so a failed upload leaves
					// no history row.
					createAndSaveHistoryMo(auditDetailMo, timeStampedReportFileName, targetTempDirectory,
							uploadReportDialog.getUploadComment());

					// Comes last so that if an earlier step throws, nothing has been written under
					// the live report name.
					uploadService.upload(fileToUploadName, reportFileName, targetTempDirectory);

					// Shown only when every preceding step returned without an exception.
					JOptionPane.showMessageDialog(parentPanel, ATRResource.getMessage("ReportGenerator.uploadDone",
							fileToUploadName));
				} catch (Exception ex) {
					GenerationPanelUtils.processOperationError(ex, parentPanel);
				} finally {
					glassPane.stop();
				}
				return null;
			}
		}.start();
	}

	/**
	 * The paths are built by plain concatenation, so targetTempDirectory must end with the
	 * separator; for example "/tmp/rep/" and "a.docx" give "/tmp/rep/a.docx". The copy runs as a
	 * server operation, and its errors are reported through a callback dialog on the panel.
	 */
	private void createInitialVersion(ManagedObject auditDetailMo, String targetTempDirectory,
			String reportFileName, String timeStampedReportFileName) {
		CopyReportOperationContext copyReportOperationContext = CopyReportOperationContext.init(
				targetTempDirectory + reportFileName, targetTempDirectory + timeStampedReportFileName,
				new MoOperationErrorCallbackDialog(parentPanel));
		moAccess.runOperation(copyReportOperationContext);
		createAndSaveHistoryMo(auditDetailMo, timeStampedReportFileName, targetTempDirectory,
				ATRResource.getString("ReportGenerator.history.initialVersion"));
	}

	/**
	 * The count is the length of the array returned by getCount for history rows whose
	 * REP_AUDIT_DETAILS_ID equals the detail's ID.
	 */
	private boolean hasNoHistoryMos(ManagedObject auditDetailMo) {
		int count = moAccess.getCount(RepAuditFileHistoryType.INSTANCE, Constraints.equal(
				RepAuditFileHistoryType.REP_AUDIT_DETAILS_ID, auditDetailMo.get(RepAuditDetailsType.ID)))
				.length;
		return count == 0;
	}

	/**
	 * Builds the new row in a temporary set seeded with the detail object and the caller's locale.
	 * FILE_PATH and FILE_NAME together locate the stored file.
	 */
	private void createAndSaveHistoryMo(ManagedObject auditDetailMo, String fileToUploadName, String targetDirectory,
			String uploadComment) {
		Key repAuditFileHistoryKey = KeyBuilder.createSingle(RepAuditFileHistoryType.INSTANCE,
				moAccess.getNextId(RepAuditFileHistoryType.INSTANCE));
		MoSetBuilder moSetBuilder = MoSetBuilder.init(moSet.getCurrentLocale());
		moSetBuilder.add(auditDetailMo);
		final MoSet tempMoSet = moSetBuilder.getMoSet();

		// The key must be created before the updates, because each update targets that key.
		tempMoSet.create(repAuditFileHistoryKey);
		tempMoSet.update(repAuditFileHistoryKey, RepAuditFileHistoryType.REP_AUDIT_DETAILS_ID,
				auditDetailMo.get(RepAuditDetailsType.ID));
		tempMoSet.update(repAuditFileHistoryKey, RepAuditFileHistoryType.FILE_PATH, targetDirectory);
		tempMoSet.update(repAuditFileHistoryKey, RepAuditFileHistoryType.FILE_NAME, fileToUploadName);
		tempMoSet.update(repAuditFileHistoryKey, RepAuditFileHistoryType.MODIF_DATE, new Date());
		tempMoSet.update(repAuditFileHistoryKey, RepAuditFileHistoryType.USER_COMMENT, uploadComment);
		// MODIF_DATE uses the client clock, and TECH_USER_ID is the user of this MoAccess.
		tempMoSet.update(repAuditFileHistoryKey, RepAuditFileHistoryType.TECH_USER_ID, moAccess.getUserId());

		// The delta is taken before applyChanges so that it holds the created row, which onSave
		// replays onto the caller's set without a reload.
		final Changes changes = DeltaExtractor.extract(tempMoSet).filter(MoChangesListener.ChangesFilter.NO_FILTER);
		moAccess.applyChanges(tempMoSet, new AuditCommentFunctor() {
			@Override
			public void onSave() {
				moSet.rebase(changes);
			}

			// On cancel the temporary set is dropped and the caller's set keeps its prior state.
			public void onCancelWithoutSaving() {
			}
		});
	}

	/**
	 * The temporary storage directory comes from the reporting parameter named by
	 * MO_REPORTING_TMP_STORAGE_PATH, returned as an absolute path ending with the file separator,
	 * as the history's FILE_PATH is read (see HistoryPanel).
	 */
	private String getTargetTempReportDirectory() {
		// Looks up the parameter row whose ATTR_NAME matches the temporary-storage parameter and
		// hands its ATTR_VALUE to the manager.
		ReportingParamManager paramManager = new ReportingParamManager(
				moAccess.startQuery(
						ATTRParamType.INSTANCE,
						Constraints.equal(ATTRParamType.ATTR_NAME,
								ATTRParamType.MO_REPORTING_TMP_STORAGE_PATH.get(ATTRParamType.ATTR_NAME)))
						.select(ATTRParamType.ATTR_VALUE).execute());
		return paramManager.getTempDirectory().getAbsolutePath() + File.separator;
	}
}
