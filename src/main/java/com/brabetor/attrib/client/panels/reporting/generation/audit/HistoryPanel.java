/*
 * Shows the file history of one audit detail as a single-selection table, with a toolbar above it
 * and an editor for the selected row's comment below it. The table, both buttons and the editor
 * share one selection handler and the object set passed in. The preview button passes the selected
 * row to ViewHistoryAction. The rollback button is enabled only when a newer history row exists
 * for the same detail. When pressed, it copies the old file over the current document and makes a
 * second timestamped copy. It then saves a new history row for that copy and rebases the shared
 * set.
 */
package com.brabetor.attrib.client.panels.reporting.generation.audit;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.utils.comparable.SimpleDateMoComparableProvider;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.Changes;
import com.brabetor.core.mo.DeltaExtractor;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoChangesListener;
import com.brabetor.core.mo.MoFunctor;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.operations.MoOperationErrorCallback;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.MoOperationErrorCallbackDialog;
import com.brabetor.gui.mo.JMoButton;
import com.brabetor.gui.mo.JMoButtonBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.interfaces.reporting.operations.CopyReportOperationContext;
import com.brabetor.metamodel.reporting.audit.RepAuditDetailsType;
import com.brabetor.metamodel.reporting.audit.RepAuditFileHistoryType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;

class HistoryPanel extends JPanel {

    private final MoSet moSet;
    private final MoAccess moAccess;
    /**
     * Shared by the table, the toolbar buttons and the comment editor, so the buttons act on the
     * row the table has selected and the editor shows that same row.
     */
    private final MoSelectionHandler selectionHandler;
    private final ManagedObject auditDetailMo;
    /**
     * Assigned by createHistoryTable during construction; GetOldVersionAction refreshes it after a
     * rollback.
     */
    private JMoTable historyTable;

    HistoryPanel(MoSet moSet, MoAccess moAccess, ManagedObject auditDetailMo) {

        this.moSet = moSet;
        this.moAccess = moAccess;
        this.auditDetailMo = auditDetailMo;
        this.selectionHandler = new MoSelectionHandler();
        this.setLayout(new BorderLayout());
        add(createHistoryPanel(), BorderLayout.CENTER);
    }

    private JPanel createHistoryPanel() {
        // Stacks three rows: the toolbar, then the history table, then the comment panel.
        return GUIGridPanelBuilder.init().add(createToolBar()).newRow().
                add(createHistoryTable(), true).newRow().add(createDetailsPanel(), true).getPanel();
    }

    private JToolBar createToolBar() {
        JToolBar toolBar = new JToolBar();
        // Bound to the same set and selection handler as the table, so the buttons built here
        // receive the selected history row.
        JMoEditorFactory editorFactory = new JMoEditorFactory(moSet, selectionHandler, moAccess.getDescriptionHandler(), false);
        toolBar.add(createViewHistoryButton(editorFactory));
        toolBar.add(createGetOldVersionButton(editorFactory));
        return toolBar;
    }

    private JMoButton createGetOldVersionButton(JMoEditorFactory editorFactory) {
        // The button is typed on RepAuditFileHistoryType, so its action functor is given the
        // selected history row.
        JMoButton versionButton = editorFactory.getJMoButton(
                JMoButtonBuilder.initWithObjectType(new ObjectType[]{RepAuditFileHistoryType.INSTANCE}).
                withIcon(IconsResource.getImageIcon("rollback")).
                withName("getOldVersionButton").
                withTooltip(ATRResource.getString("ReportGenerator.history.getOldVersion")).
                withActionFunctor(new GetOldVersionAction()));
        // enabled only when a newer history entry exists for the same audit detail
        versionButton.setUpdateFunctor(historyMo -> {
            // With no row selected the button is disabled.
            if (historyMo == null) {
                return false;
            }
            // Example: the same detail has rows dated 10:00, 11:00 and 12:00. Selecting 12:00
            // finds no later row and disables the button. Selecting 10:00 finds two later rows and
            // enables it. The AND with the field filter keeps the search to rows of the same audit
            // detail.
            MoList moList = moSet.getAll(RepAuditFileHistoryType.INSTANCE,
                    new AndFilter(new MoFilter[]{new StrictlyGreatherThanDateTimeMoFilter(historyMo), new MoFieldFilter((Field) RepAuditFileHistoryType.REP_AUDIT_DETAILS_ID, historyMo.get((Field) RepAuditFileHistoryType.REP_AUDIT_DETAILS_ID))}));
            return moList.isNotEmpty();
        });
        return versionButton;
    }

    private JButton createViewHistoryButton(JMoEditorFactory editorFactory) {
        return editorFactory.getJMoButton(
                JMoButtonBuilder.initWithObjectType(new ObjectType[]{RepAuditFileHistoryType.INSTANCE}).
                withIcon(IconsResource.getImageIcon("preview.icon")).
                withName("previewButton").
                withTooltip(ATRResource.getString("ReportGenerator.preview")).
                withActionFunctor(new ViewHistoryAction(this, moAccess)));

    }

    private JPanel createDetailsPanel() {
        JMoEditorFactory editorFactory = new JMoEditorFactory(moSet, selectionHandler, moAccess.getDescriptionHandler(), false);
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(new JLabel(ATRResource.getString("Comment")), BorderLayout.NORTH);
        // Editor for the USER_COMMENT field of whichever history row is selected.
        panel.add(editorFactory.getEditor(RepAuditFileHistoryType.USER_COMMENT, true, true), BorderLayout.CENTER);
        return panel;
    }

    private JScrollPane createHistoryTable() {

        JMoTableBuilder builder = JMoTableBuilder.init(RepAuditFileHistoryType.INSTANCE, moSet, selectionHandler, moAccess.getDescriptionHandler(), MoStatusProvider.NULL, false);
        // The date column is added right after sortOnNextColumn and is given a date comparable
        // provider. Single selection guarantees that each button acts on exactly one history row.
        historyTable = builder.sortOnNextColumn().addColumn((Field) RepAuditFileHistoryType.MODIF_DATE,
                new SimpleDateMoComparableProvider(RepAuditFileHistoryType.MODIF_DATE, false)).addColumn((Field) RepAuditFileHistoryType.FILE_NAME).
                addColumn((Field) RepAuditFileHistoryType.TECH_USER_ID).setSelectionMultiple(false).getTable();

        return new JScrollPane(historyTable);
    }

    /**
     * Restores the selected old version as the current document and records the restore as a new,
     * newest history entry.
     */
    private class GetOldVersionAction implements MoFunctor {

        @Override
        public void accept(ManagedObject historyMo) {
            // The source file comes from the selected history row, and the target comes from the
            // audit detail the panel was opened for.
            String oldVersionFileName = (String) historyMo.get((Field) RepAuditFileHistoryType.FILE_NAME);
            String oldVersionFilePath = (String) historyMo.get((Field) RepAuditFileHistoryType.FILE_PATH);
            String currentVersionFileName = (String) auditDetailMo.get((Field) RepAuditDetailsType.DOCUMENT_TMP_NAME);
            String currentVersionFilePath = (String) auditDetailMo.get((Field) RepAuditDetailsType.DOCUMENT_TMP_PATH);
            MoOperationErrorCallback operationErrorFunctor = new MoOperationErrorCallbackDialog(HistoryPanel.this);
            // The target is the current path, the platform file separator, then the current name.
            // For example, "/out" and "r.pdf" give "/out/r.pdf".
            CopyReportOperationContext copyReportOperationContext =
                    CopyReportOperationContext.init(oldVersionFilePath + oldVersionFileName, currentVersionFilePath + System.getProperty("file.separator") + currentVersionFileName, operationErrorFunctor);

            // Failures from this copy and the next one are reported through the dialog callback
            // tied to this panel.
            moAccess.runOperation(copyReportOperationContext);
            // A second copy places the restored content in the old version's directory under a
            // timestamped name derived from the current document name. The new history row points
            // at that copy.
            String timeStampedReportFileName = GenerationAuditUtils.generateTimestampedFileName(currentVersionFileName);
            copyReportOperationContext =
                    CopyReportOperationContext.init(oldVersionFilePath + oldVersionFileName,
                    oldVersionFilePath + timeStampedReportFileName, operationErrorFunctor);
            moAccess.runOperation(copyReportOperationContext);
            // The new row's comment is the localized rollback message, filled in with the old file
            // name.
            createAndSaveHistoryMo(HistoryPanel.this.auditDetailMo,
                    timeStampedReportFileName,
                    oldVersionFilePath, ATRResource.getMessage("ReportGenerator.history.rollback", oldVersionFileName));
            // Redraws the table from the shared set after the save call, so the new row can
            // appear.
            historyTable.refresh();
            JOptionPane.showMessageDialog(HistoryPanel.this, ATRResource.getMessage("ReportGenerator.history.getOldVersionDone", currentVersionFileName));
        }

        /**
         * Builds the new history row in a temporary set, saves it through the server, and then
         * merges the same changes into the panel's set.
         */
        private void createAndSaveHistoryMo(ManagedObject auditDetailMo, String fileToUploadName, String targetDirectory, String uploadComment) {
            // The key uses a fresh id obtained from the server for RepAuditFileHistoryType.
            Key repAuditFileHistoryKey = KeyBuilder.createSingle(RepAuditFileHistoryType.INSTANCE, moAccess.getNextId(RepAuditFileHistoryType.INSTANCE));

            MoSetBuilder moSetBuilder = MoSetBuilder.init(moSet.getCurrentLocale());
            // The temporary set is seeded with the audit detail before the new history row is
            // created and filled in.
            moSetBuilder.add(auditDetailMo);

            MoSet tempMoSet = moSetBuilder.getMoSet();
            tempMoSet.create(repAuditFileHistoryKey);
            tempMoSet.update(repAuditFileHistoryKey, (Field) RepAuditFileHistoryType.REP_AUDIT_DETAILS_ID, (Integer) auditDetailMo.get((Field) RepAuditDetailsType.ID));
            tempMoSet.update(repAuditFileHistoryKey, (Field) RepAuditFileHistoryType.FILE_PATH, targetDirectory);
            tempMoSet.update(repAuditFileHistoryKey, (Field) RepAuditFileHistoryType.FILE_NAME, fileToUploadName);
            // The current client time makes this row the newest one, so the rollback button stays
            // disabled for it.
            tempMoSet.update(repAuditFileHistoryKey, (Field) RepAuditFileHistoryType.MODIF_DATE, new Date());
            tempMoSet.update(repAuditFileHistoryKey, (Field) RepAuditFileHistoryType.USER_COMMENT, uploadComment);
            tempMoSet.update(repAuditFileHistoryKey, (Field) RepAuditFileHistoryType.TECH_USER_ID, moAccess.getUserId());

            // Changes are extracted before the save and captured by the callback below.
            Changes changes = DeltaExtractor.extract(tempMoSet).filter(MoChangesListener.ChangesFilter.NO_FILTER);

            // After the server applies the changes, the callback rebases the shared set with them,
            // so the new row appears without reloading the history.
            moAccess.applyChanges(tempMoSet, () -> {
                        moSet.rebase(changes);
                    }, new ObjectType[0]);
        }
    }

    /**
     * Accepts rows whose MODIF_DATE is strictly later than the reference row's date; rows with an
     * equal timestamp are rejected.
     */
    private static class StrictlyGreatherThanDateTimeMoFilter implements MoFilter {

        private final ManagedObject historyMo;

        private StrictlyGreatherThanDateTimeMoFilter(ManagedObject historyMo) {
            this.historyMo = historyMo;
        }

        @Override
        public boolean accept(ManagedObject historyMoToFilter) {
            Date selectedHistoryMoDate = (Date) historyMo.get((Field) RepAuditFileHistoryType.MODIF_DATE);
            // A null candidate, or a reference row without a date, is rejected, which keeps the
            // rollback button disabled.
            if (historyMoToFilter == null || selectedHistoryMoDate == null) {
                return false;
            }
            Date historyMoToFilterDate = (Date) historyMoToFilter.get((Field) RepAuditFileHistoryType.MODIF_DATE);
            return historyMoToFilterDate.after(selectedHistoryMoDate);
        }
    }
}
