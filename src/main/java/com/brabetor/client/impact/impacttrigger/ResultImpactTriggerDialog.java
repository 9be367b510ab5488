/*
 * Runs impact analysis over the impacts and entities supplied by registered retrievers and, when
 * the analysis yields results, shows them in a modal dialog whose Apply button records whether the
 * commit succeeded; otherwise it falls back to the ordinary commit with an optional yes/no prompt.
 * Callers build an instance with init, add retrievers with the with... methods, then call
 * showDialog. In the client path initDialog opens a modal dialog on a spinner card while a
 * single-thread executor computes the results. The worker then either swaps in the summary panel
 * or disposes the dialog, which releases the blocked setVisible call.
 */
package com.brabetor.client.impact.impacttrigger;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.components.ATRDialog;
import com.brabetor.client.dialogs.ExceptionDialog;
import com.brabetor.client.framemanager.types.IATriggerDialogType;
import com.brabetor.client.utils.CommitFunctor;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.gui.GUIUtils;
import com.brabetor.gui.InfiniteProgressPanel;
import com.brabetor.gui.MoOperationErrorCallbackDialog;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.interfaces.impact.operations.ImpactAnalysisTriggerContext;
import com.brabetor.interfaces.impact.types.Impact;
import com.brabetor.interfaces.impact.types.ImpactAnalysisEntityMosRetriever;
import com.brabetor.interfaces.impact.types.ImpactRetriever;
import com.brabetor.interfaces.impact.types.ImpactTriggerResultType;
import com.brabetor.metamodel.impact.ImpactAnalysisDependencyType;
import com.brabetor.metamodel.misc.ATTRParamType;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Frame;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class ResultImpactTriggerDialog {

    /**
     * Card names for mainPanel's CardLayout: GLASS_PANE holds the spinner and waiting label, and
     * SUMMARY_PANEL holds the results panel once the analysis finds results.
     */
    private static final String SUMMARY_PANEL = "SUMMARY_PANEL";
    private static final String GLASS_PANE = "GLASS_PANE";

    private final MoAccess moAccess;
    private final Component parentPanel;
    private final CommitFunctor commitFunctor;
    private final ImpactAnalysisResultTriggerPanel.SequenceLauncher sequenceLauncher;
    private final ImpactAnalysisTriggerContext impactAnalysisTriggerContext;
    /**
     * Retrievers are queried in the order they were added each time the analysis runs; with none
     * registered, the context receives an empty impact list and an empty entity list.
     */
    private final List<ImpactRetriever> impactRetrievers = new ArrayList<>();
    private final List<ImpactAnalysisEntityMosRetriever> impactAnalysisEntityMosRetrievers = new ArrayList<>();
    /**
     * Only process sets this, to what summaryPanel.complete returns after doCommit approves. It
     * stays false if Apply never succeeds, and it is the outcome whenever results were shown or
     * the confirmation path threw.
     */
    private boolean commitResultAfterApply = false;
    private final IATriggerDialogType.Mode changesMode;
    /**
     * These UI fields are set only by initDialog, so startGlassPanel, stopGlassPanel and
     * showImpactAnalysisPanel work only on the client path and only after it.
     */
    private CardLayout layout;
    private InfiniteProgressPanel glassPanePanel;
    private JPanel mainPanel;
    private JPanel summaryPanelContainer;
    private ATRDialog dialog;
    private JLabel waitingLabel;

    /**
     * Production entry point, which fixes the sequence launcher to REAL; the package-private
     * overload below lets same-package code supply another launcher.
     */
    public static ResultImpactTriggerDialog init(final MoAccess moAccess, final Component parentPanel,
                                                 final CommitFunctor commitFunctor,
                                                 IATriggerDialogType.Mode changesMode) {
        return init(moAccess, parentPanel, ImpactAnalysisResultTriggerPanel.SequenceLauncher.REAL, commitFunctor,
                changesMode);
    }

    static ResultImpactTriggerDialog init(final MoAccess moAccess, final Component parentPanel,
                                          final ImpactAnalysisResultTriggerPanel.SequenceLauncher sequenceLauncher,
                                          final CommitFunctor commitFunctor,
                                          IATriggerDialogType.Mode changesMode) {
        return new ResultImpactTriggerDialog(moAccess, parentPanel, commitFunctor, sequenceLauncher, changesMode);
    }

    /**
     * Rejects null with IllegalArgumentException and returns this for chaining. Call it before
     * showDialog, because retrievers are read only when the analysis runs.
     */
    public ResultImpactTriggerDialog withImpactRetriever(final ImpactRetriever customImpactRetriever) {
        if (customImpactRetriever == null) {
            throw new IllegalArgumentException();
        }
        this.impactRetrievers.add(customImpactRetriever);
        return this;
    }

    public ResultImpactTriggerDialog withImpactEntitiesRetriever(
            final ImpactAnalysisEntityMosRetriever customImpactEntitiesRetriever) {
        if (customImpactEntitiesRetriever == null) {
            throw new IllegalArgumentException();
        }
        this.impactAnalysisEntityMosRetrievers.add(customImpactEntitiesRetriever);
        return this;
    }

    private ResultImpactTriggerDialog(final MoAccess moAccess, final Component parentPanel,
                                      final CommitFunctor commitFunctor,
                                      final ImpactAnalysisResultTriggerPanel.SequenceLauncher sequenceLauncher,
                                      IATriggerDialogType.Mode changesMode) {
        this.moAccess = moAccess;
        this.parentPanel = parentPanel;
        this.commitFunctor = commitFunctor;
        this.sequenceLauncher = sequenceLauncher;
        this.changesMode = changesMode;
        // One context per instance, with errors reported through a callback dialog parented to
        // parentPanel; every registered retriever feeds this same context.
        this.impactAnalysisTriggerContext = ImpactAnalysisTriggerContext.init(
                new MoOperationErrorCallbackDialog(parentPanel));
    }

    /**
     * Returns whether the commit happened. When analysis is disabled or finds no results, that is
     * the commit functor's result after the optional prompt; when results were shown, it is
     * commitResultAfterApply. For example, with analysis disabled and a No answer, it returns
     * false without launching the commit.
     */
    public boolean showDialog(final boolean askForConfirmationIfNoImpact) {
        if (isInGuiTest()) {
            return showDialogForTest(askForConfirmationIfNoImpact);
        }
        return showDialogForClient(askForConfirmationIfNoImpact);
    }

    private boolean showDialogForTest(final boolean askForConfirmationIfNoImpact) {
        // Runs synchronously on the calling thread with no spinner. When results exist,
        // showTestImpactAnalysisDialog blocks on its own modal dialog until it closes, and the
        // Apply outcome is then returned.
        if (!ATTRParamType.isImpactAnalysisDisabled(moAccess)) {
            MoSet resultAndDependencyMoSet;
            try {
                resultAndDependencyMoSet = computeResultAndDependenciesMoSet();
            } catch (Exception e) {
                // A failure while computing returns false, and no commit is attempted.
                return false;
            }
            if (handleResultAndDependenciesMoSet(resultAndDependencyMoSet, new GuiAction() {
                @Override
                public void handleWithResult(MoSet resultAndDependencyMoSet) {
                    showTestImpactAnalysisDialog(moAccess, parentPanel, commitFunctor, resultAndDependencyMoSet);
                }

                @Override
                public void handleWithoutResult() {
                }
            })) {
                return commitResultAfterApply;
            }
        }
        return commitConfirmed(askForConfirmationIfNoImpact);
    }

    private boolean showDialogForClient(final boolean askForConfirmationIfNoImpact) {
        if (!ATTRParamType.isImpactAnalysisDisabled(moAccess)) {
            // Must run before the worker starts, because the worker's callbacks use dialog, layout
            // and summaryPanelContainer.
            initDialog();
            // The analysis runs off the calling thread so the modal dialog can show its spinner.
            // The worker returns true only when no results were found and the ordinary commit
            // confirmation must follow.
            Future<Boolean> submit = Executors.newSingleThreadExecutor().submit(() -> {
                MoSet resultAndDependencyMoSet;
                try {
                    resultAndDependencyMoSet = computeResultAndDependenciesMoSet();
                } catch (Exception e1) {
                    return false;
                }
                if (handleResultAndDependenciesMoSet(resultAndDependencyMoSet, new GuiAction() {
                    @Override
                    public void handleWithResult(MoSet resultAndDependencyMoSet) {
                        showImpactAnalysisPanel(moAccess, parentPanel, commitFunctor, resultAndDependencyMoSet);
                    }
                    @Override
                    public void handleWithoutResult() {
                        // Disposing here releases the setVisible call below, so the caller can
                        // move on to the commit confirmation.
                        dialog.dispose();
                    }
                })) {
                    // Results are shown; the outcome is whatever Apply records before the dialog
                    // closes, and the normal commit confirmation is then skipped.
                    return false;
                }
                return true;
            });
            // The dialog is modal, so this blocks until either the worker or the Apply handler
            // disposes it.
            dialog.setVisible(true);
            try {
                // Blocks until the worker finishes. Without the confirmation, the outcome is what
                // Apply recorded, false after a worker failure or an interrupt.
                boolean mustSubmit = submit.get();
                return mustSubmit ? commitConfirmed(askForConfirmationIfNoImpact) : commitResultAfterApply;
            } catch (InterruptedException e) {
                return false;
            } catch (ExecutionException e) {
                return false;
            }
        }
        return commitConfirmed(askForConfirmationIfNoImpact);
    }

    /**
     * Gathers impacts and entity MOs from every retriever, loads them into the trigger context,
     * runs the context as an operation and wraps its results and dependencies in a MoSet.
     * Exceptions from the retrievers or from runOperation propagate unchanged; only failures while
     * loading the context are shown to the user before being rethrown.
     */
    private MoSet computeResultAndDependenciesMoSet() throws Exception {
        List<Impact> impacts = new ArrayList<>();
        for (ImpactRetriever impactRetriever : this.impactRetrievers) {
            impacts.addAll(impactRetriever.retrieveImpacts());
        }

        MoList impactAnalysisEntityMos = new MoList();
        for (ImpactAnalysisEntityMosRetriever impactAnalysisEntityMosRetriever : this.impactAnalysisEntityMosRetrievers) {
            impactAnalysisEntityMos.addAll(impactAnalysisEntityMosRetriever.retrieveImpactAnalysisEntityMos());
        }
        try {
            this.impactAnalysisTriggerContext.addImpacts(impacts);
            this.impactAnalysisTriggerContext.addImpactAnalysisEntityMos(impactAnalysisEntityMos);
        } catch (Exception e) {
            ExceptionDialog.showException(e);
            // The busy state on parentPanel is turned off before rethrowing, and the caller then
            // returns false.
            GUIUtils.busyOff(parentPanel);
            throw e;
        }
        moAccess.runOperation(this.impactAnalysisTriggerContext);
        return MoSetBuilder.createFromList(this.impactAnalysisTriggerContext.getResultsAndDependencies());
    }

    /**
     * Returns true only when at least one ImpactTriggerResultType MO exists, after passing the set
     * to handleWithResult. Otherwise, if dependency MOs exist, they are updated, stamped with
     * status 2 and saved, and then handleWithoutResult runs. With neither kind present, only
     * handleWithoutResult runs, so exactly one callback fires per call.
     */
    private boolean handleResultAndDependenciesMoSet(MoSet resultAndDependencyMoSet, GuiAction actionHandlingMoSet) {
        if (resultAndDependencyMoSet.getAll(ImpactTriggerResultType.INSTANCE).isNotEmpty()) {
            actionHandlingMoSet.handleWithResult(resultAndDependencyMoSet);
            return true;
        } else if (resultAndDependencyMoSet.getAll(ImpactAnalysisDependencyType.INSTANCE).isNotEmpty()) {
            ImpactAnalysisTriggerDependencyUtils.updateResultAndDependencies(resultAndDependencyMoSet, moAccess);
            updateDependenciesStatus(resultAndDependencyMoSet);
            ImpactAnalysisTriggerDependencyUtils.saveMosInDb(
                    resultAndDependencyMoSet.getAll(ImpactAnalysisDependencyType.INSTANCE), moAccess);
        }
        actionHandlingMoSet.handleWithoutResult();
        return false;
    }

    /**
     * Returns false on a No answer, the commit functor's result when the commit runs, or null when
     * the prompt or the commit throws (after showing the exception). The finally clears the busy
     * state in every case.
     */
    private Boolean confirmCommit(boolean askForConfirmationIfNoImpact) {
        try {
            GUIUtils.busyOn(parentPanel);

            if (askForConfirmationIfNoImpact) {
                int choice = JOptionPane.showConfirmDialog(
                        parentPanel,
                        ATRResource.getString("UpdateModifications"),
                        ATRResource.getString("Save"),
                        JOptionPane.YES_NO_OPTION,
                        JOptionPane.QUESTION_MESSAGE
                );

                // Only an explicit No stops the commit: closing the prompt yields CLOSED_OPTION,
                // which falls through to launchCommit.
                if (choice == JOptionPane.NO_OPTION) {
                    return false;
                }
            }

            return commitFunctor.launchCommit();
        } catch (Exception e) {
            ExceptionDialog.showException(e);
        } finally {
            GUIUtils.busyOff(parentPanel);
        }
        return null;
    }

    /**
     * Writes 2 into STATUS_ID of every dependency MO, found by its key. It runs between
     * updateResultAndDependencies and saveMosInDb, so the saved MOs carry this value.
     */
    private void updateDependenciesStatus(MoSet resultAndDependencyMoSet) {
        for (ManagedObject dependencyMo : resultAndDependencyMoSet.getAll(ImpactAnalysisDependencyType.INSTANCE)) {
            resultAndDependencyMoSet.update(dependencyMo.getKey(),
                    (Field) ImpactAnalysisDependencyType.STATUS_ID, 2);
        }
    }

    /**
     * complete runs, and its result replaces commitResultAfterApply, only when doCommit approves;
     * a declined doCommit or an exception leaves the previous value. On exception the busy state
     * is cleared before the error is shown.
     */
    private void process(
            ImpactAnalysisResultTriggerPanel summaryPanel,
            CommitFunctor commitFunctor) {
        try {
            GUIUtils.busyOn(summaryPanel);
            if (summaryPanel.doCommit()) {
                this.commitResultAfterApply = summaryPanel.complete(commitFunctor);
            }
            GUIUtils.busyOff(summaryPanel);
        } catch (Exception e) {
            GUIUtils.busyOff(summaryPanel);
            ExceptionDialog.showException(e);
        }
    }

    private void initDialog() {
        // The owner is the Frame that encloses parentPanel.
        Frame frame = (Frame) SwingUtilities.getAncestorOfClass(Frame.class, parentPanel);
        dialog = new ATRDialog(frame, ATRResource.getString("ResultImpactDialog.title"), true,
                getDialogStyle(changesMode));
        layout = new CardLayout();
        mainPanel = new JPanel(layout);
        final JPanel waitingPanel = new JPanel(new BorderLayout());
        glassPanePanel = new InfiniteProgressPanel();
        waitingPanel.add(glassPanePanel, BorderLayout.CENTER);
        waitingLabel = new JLabel();
        waitingLabel.setFont(waitingLabel.getFont());
        waitingPanel.add(waitingLabel, BorderLayout.SOUTH);
        mainPanel.add(waitingPanel, GLASS_PANE);
        summaryPanelContainer = new JPanel(new BorderLayout());
        mainPanel.add(summaryPanelContainer, SUMMARY_PANEL);
        dialog.getMainContainer().add(mainPanel, BorderLayout.CENTER);
        // Preferred, minimum and maximum are set to the same dimension before pack, which fixes
        // the size; setResizable(false) keeps it there.
        dialog.setPreferredSize(JComponentUtils.MAX_DIMENSION);
        dialog.setMinimumSize(JComponentUtils.MAX_DIMENSION);
        dialog.setMaximumSize(JComponentUtils.MAX_DIMENSION);
        dialog.pack();
        dialog.setResizable(false);
        dialog.getBtOk().setText(ATRResource.getString("Apply"));
        // Drop the default OK handler; the apply handler is added once the results are shown.
        JButton btOk = dialog.getBtOk();
        if (btOk.getActionListeners().length > 0) {
            btOk.removeActionListener(btOk.getActionListeners()[0]);
        }
        // The dialog opens on the waiting card with both buttons hidden by startGlassPanel, so
        // nothing can be applied or cancelled while dependencies resolve.
        layout.show(mainPanel, GLASS_PANE);
        startGlassPanel("ResultImpactDialog.resolving.dependencies");
    }

    /**
     * Uses the same summary panel and Apply wiring as the client path, but in a fresh dialog built
     * and shown on the calling thread. Apply calls process directly, with no waiting card, and the
     * default OK handler is not removed here.
     */
    private void showTestImpactAnalysisDialog(MoAccess moAccess, Component parentPanel, CommitFunctor commitFunctor,
                                          MoSet resultAndDependencyMoSet) {
        final ImpactAnalysisResultTriggerPanel summaryPanel = new ImpactAnalysisResultTriggerPanel(moAccess, resultAndDependencyMoSet, sequenceLauncher, changesMode);
        Frame frame = (Frame) SwingUtilities.getAncestorOfClass(Frame.class, parentPanel);
        ATRDialog testDialog = new ATRDialog(frame,
                ATRResource.getString("ResultImpactDialog.title"), true, getDialogStyle(changesMode));
        testDialog.getMainContainer().add(summaryPanel, BorderLayout.CENTER);
        testDialog.setPreferredSize(JComponentUtils.MAX_DIMENSION);
        testDialog.setMinimumSize(JComponentUtils.MAX_DIMENSION);
        testDialog.setMaximumSize(JComponentUtils.MAX_DIMENSION);
        testDialog.pack();
        testDialog.setResizable(false);
        testDialog.getBtOk().setText(ATRResource.getString("Apply"));
        testDialog.getBtOk().addActionListener(e -> process(summaryPanel, commitFunctor));
        GUIUtils.centerWindow(testDialog);
        testDialog.setVisible(true);
    }

    /**
     * Registers the Apply handler first, then shows the summary card with its buttons restored.
     * The worker returns false right after this call, while the dialog stays open until Apply
     * disposes it.
     */
    private void showImpactAnalysisPanel(MoAccess moAccess, Component parentPanel, CommitFunctor commitFunctor,
                                          MoSet resultAndDependencyMoSet) {
        final ImpactAnalysisResultTriggerPanel summaryPanel = new ImpactAnalysisResultTriggerPanel(moAccess, resultAndDependencyMoSet, sequenceLauncher, changesMode);

        dialog.getBtOk().addActionListener(e -> {
            layout.show(mainPanel, GLASS_PANE);
            // Apply's work runs on a new thread. stopGlassPanel(false) keeps the buttons hidden,
            // dispose releases the blocked setVisible in showDialogForClient, and the success
            // message appears only when commitResultAfterApply became true.
            new Thread(() -> {
                startGlassPanel("ResultImpactDialog.tagging.results");
                process(summaryPanel, commitFunctor);
                stopGlassPanel(false);
                dialog.dispose();
                if (commitResultAfterApply) {
                    JOptionPane.showMessageDialog(
                            parentPanel,
                            ATRResource.getString("ResultImpactDialog.tag.successful"),
                            "",
                            JOptionPane.INFORMATION_MESSAGE
                    );
                }
            }).start();
        });
        summaryPanelContainer.add(summaryPanel, BorderLayout.CENTER);
        stopGlassPanel(true);
        layout.show(mainPanel, SUMMARY_PANEL);
    }

    /**
     * The label is a resource key, resolved with an ellipsis appended. Both buttons are hidden
     * while the spinner runs.
     */
    private void startGlassPanel(String label) {
        waitingLabel.setText(ATRResource.getStringWithEllipse(label));
        dialog.getBtOk().setVisible(false);
        dialog.getCancelBtn().setVisible(false);
        glassPanePanel.start();
    }

    /**
     * Passing true restores the buttons once results are ready; passing false keeps them hidden
     * just before the dialog is disposed after Apply.
     */
    private void stopGlassPanel(boolean buttonsVisible) {
        dialog.getBtOk().setVisible(buttonsVisible);
        dialog.getCancelBtn().setVisible(buttonsVisible);
        glassPanePanel.stop();
    }

    /**
     * A null from confirmCommit means it threw, and the result then falls back to
     * commitResultAfterApply, which stays false unless Apply succeeded.
     */
    private boolean commitConfirmed(boolean askForConfirmationIfNoImpact) {
        Boolean commitConfirmed = confirmCommit(askForConfirmationIfNoImpact);
        if (commitConfirmed != null) {
            return commitConfirmed;
        }
        return commitResultAfterApply;
    }

    /**
     * Style code passed to ATRDialog: 5 for DATA_IMPORT_DATA_CHANGES and 1 for any other mode,
     * including null.
     */
    private int getDialogStyle(IATriggerDialogType.Mode changesMode){
        if(changesMode == IATriggerDialogType.Mode.DATA_IMPORT_DATA_CHANGES){
            return 5;
        }
        return 1;
    }

    /**
     * Any value of disableUiSpec other than "true" counts as a GUI test. brabetor.gui.test="true" is
     * consulted only when disableUiSpec is unset.
     */
    private boolean isInGuiTest() {
        String disableuiSpec = System.getProperty("disableUiSpec");
        if ((disableuiSpec != null) && !"true".equals(disableuiSpec)) {
            return true;
        }
        if ((disableuiSpec == null) && "true".equals(System.getProperty("brabetor.gui.test"))) {
            return true;
        }
        return false;
    }

    /**
     * Lets the client and test paths share the decision in handleResultAndDependenciesMoSet while
     * doing their own UI work in each branch.
     */
    private interface GuiAction {

        void handleWithResult(MoSet resultAndDependencyMoSet);

        void handleWithoutResult();
    }
}
