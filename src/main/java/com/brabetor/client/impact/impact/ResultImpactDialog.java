/*
 * Runs an impact analysis before committing pending changes. showDialog collects impacts from each
 * registered ImpactRetriever and feeds them to an ImpactAnalysisContext that MoAccess runs. When
 * that yields results, they are shown in an ImpactAnalysisResultPanel dialog whose Apply button
 * performs the commit. When analysis is disabled or yields no results, the CommitFunctor runs
 * directly, optionally after a yes/no confirmation. Callers build an instance with init, register
 * retrievers through withImpactRetriever, then call showDialog; the commitResultAfterApply flag
 * carries the Apply commit outcome back to showDialog's return value.
 */
package com.brabetor.client.impact.impact;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.components.ATRDialog;
import com.brabetor.client.dialogs.ExceptionDialog;
import com.brabetor.client.utils.CommitFunctor;
import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.AuditCommentFunctor;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.gui.GUIUtils;
import com.brabetor.gui.MoOperationErrorCallbackDialog;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.interfaces.impact.operations.ImpactAnalysisContext;
import com.brabetor.interfaces.impact.types.Impact;
import com.brabetor.interfaces.impact.types.ImpactRetriever;
import com.brabetor.metamodel.misc.ATTRParamType;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class ResultImpactDialog {

  private final MoAccess moAccess;
  private final JPanel parentPanel;
  private final CommitFunctor commitFunctor;
  private final ImpactAnalysisResultPanel.SequenceLauncher sequenceLauncher;
  private final ImpactAnalysisContext impactAnalysisContext;
  /**
   * Filled by withImpactRetriever in call order, and showDialog queries the retrievers in that
   * order; with none registered, the analysis receives an empty impact list.
   */
  private final List<ImpactRetriever> impactRetrievers = new ArrayList<ImpactRetriever>();
  /**
   * Set only by process when Apply commits. showDialog returns it after showImpactAnalysisDialog
   * returns and on its exception path, so it stays false unless an Apply commit on this instance
   * returned true.
   */
  private boolean commitResultAfterApply = false;
  private final Mode changesMode;

  public static ResultImpactDialog init(MoAccess moAccess, JPanel parentPanel, CommitFunctor commitFunctor, Mode changesMode) {
    // The public entry point uses the REAL sequence launcher; the package-level overload below
    // lets callers supply another launcher.
    return init(moAccess, parentPanel, ImpactAnalysisResultPanel.SequenceLauncher.REAL, commitFunctor, changesMode);
  }

  static ResultImpactDialog init(MoAccess moAccess, JPanel parentPanel, ImpactAnalysisResultPanel.SequenceLauncher sequenceLauncher, CommitFunctor commitFunctor, Mode changesMode) {
    return new ResultImpactDialog(moAccess, parentPanel, commitFunctor, sequenceLauncher, changesMode);
  }

  public ResultImpactDialog withImpactRetriever(ImpactRetriever customImpactRetriever) {
    if (customImpactRetriever == null) {
      // Null is rejected here so that showDialog never calls retrieveImpacts on a null entry.
      throw new IllegalArgumentException();
    }
    impactRetrievers.add(customImpactRetriever);
    return this;//for chained calls
  }

  /**
   * Both overloads defer the commit: applyChanges runs with the default audit comment only when
   * launchCommit is called, and the second overload also passes objectTypeInstance.
   */
  public static CommitFunctor applyChangesFunctor(final MoAccess moAccess, final MoSet moSet) {
    return new CommitFunctor() {
      @Override
      public boolean launchCommit() throws Exception {
        return moAccess.applyChanges(moSet, AuditCommentFunctor.DEFAULT);
      }
    };
  }

  public static CommitFunctor applyChangesFunctor(final MoAccess moAccess, final MoSet moSet, final ObjectType objectTypeInstance) {
    return new CommitFunctor() {
      @Override
      public boolean launchCommit() throws Exception {
        return moAccess.applyChanges(moSet, AuditCommentFunctor.DEFAULT, objectTypeInstance);
      }
    };
  }

  private ResultImpactDialog(MoAccess moAccess, JPanel parentPanel, CommitFunctor commitFunctor, ImpactAnalysisResultPanel.SequenceLauncher sequenceLauncher, Mode changesMode) {
    this.moAccess = moAccess;
    this.parentPanel = parentPanel;
    this.commitFunctor = commitFunctor;
    this.sequenceLauncher = sequenceLauncher;
    this.changesMode = changesMode;
    // The context reports operation errors through a dialog tied to parentPanel; it is created
    // once and reused by every showDialog call on this instance.
    this.impactAnalysisContext = ImpactAnalysisContext.init(new MoOperationErrorCallbackDialog(parentPanel));
  }

  public boolean showDialog(boolean askForConfirmationIfNoImpact) {
    // When the parameter disables impact analysis, this whole block is skipped and control falls
    // through to the direct commit below.
    if (!ATTRParamType.isImpactAnalysisDisabled(moAccess)) {
      List<Impact> impacts = new ArrayList<Impact>();
      for (ImpactRetriever impactRetriever : impactRetrievers) {
        impacts.addAll(impactRetriever.retrieveImpacts());
      }
      try {
        // If adding the impacts fails, the error is shown, busy state on parentPanel is turned off
        // and false is returned without committing.
        impactAnalysisContext.addImpacts(impacts);
      } catch (Exception exception) {
        ExceptionDialog.showException(exception);
        GUIUtils.busyOff(parentPanel);
        return false;
      }
      // Results are read only after runOperation returns; a null and an empty list both count as
      // no impact and lead to the direct commit.
      moAccess.runOperation(impactAnalysisContext);
      List<ManagedObject> results = impactAnalysisContext.getResults();
      if (results != null && !results.isEmpty()) {
        showImpactAnalysisDialog(moAccess, parentPanel, commitFunctor, results);
        //Let return here to do not apply changes in case of cancel
        return commitResultAfterApply;
      }
    }
    //No impact found, apply changes
    try {
      // Busy state stays on through the confirmation and the commit. The finally block turns it
      // off on every exit, including the early return when the user declines.
      GUIUtils.busyOn(parentPanel);
      if (askForConfirmationIfNoImpact) {
        int choice = JOptionPane.showConfirmDialog(parentPanel, ATRResource.getString("UpdateModifications"), ATRResource.getString("Save"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
        // Closing the confirmation window returns CLOSED_OPTION rather than NO_OPTION, so only
        // YES_OPTION proceeds to commit.
        if (choice != JOptionPane.YES_OPTION) {
          return false;
        }
      }
      // Returns the functor's own result. If it throws, the error is shown and the method falls
      // through to return commitResultAfterApply.
      return commitFunctor.launchCommit();
    } catch (Exception ex) {
      ExceptionDialog.showException(ex);
    } finally {
      GUIUtils.busyOff(parentPanel);
    }
    //If exception, let return here to do not apply real changes
    return commitResultAfterApply;
  }

  /**
   * Runs when Apply is pressed. doCommit decides whether to go ahead, and the selected actions are
   * processed only after launchCommit returns without throwing, even when it returned false. If
   * the commit throws, the actions are skipped, busy state is cleared and the error is shown.
   */
  private void process(final ImpactAnalysisResultPanel summaryPanel, CommitFunctor commitFunctor) {
    try {
      GUIUtils.busyOn(summaryPanel);

      if (summaryPanel.doCommit()) {
        commitResultAfterApply = commitFunctor.launchCommit();
        summaryPanel.processSelectedActions();
      }
      GUIUtils.busyOff(summaryPanel);
    } catch (Exception exception) {
      GUIUtils.busyOff(summaryPanel);
      ExceptionDialog.showException(exception);
    }
  }

  private void showImpactAnalysisDialog(MoAccess moAccess, JPanel parentPanel, final CommitFunctor commitFunctor, List<ManagedObject> resultMos) {
    // The panel receives the sequence launcher and mode that were given to init.
    final ImpactAnalysisResultPanel summaryPanel = new ImpactAnalysisResultPanel(moAccess, resultMos, sequenceLauncher, changesMode);

    // The dialog's owner is the nearest Frame found by walking up the parents of parentPanel.
    Frame frame = (Frame) SwingUtilities.getAncestorOfClass(Frame.class, parentPanel);
    final ATRDialog dialog = new ATRDialog(frame, ATRResource.getString("ResultImpactDialog.title"), true);
    dialog.getMainContainer().add(summaryPanel, BorderLayout.CENTER);
    // Setting the preferred, minimum and maximum sizes to the same dimension, then turning off
    // resizing, fixes the dialog at MAX_DIMENSION.
    dialog.setPreferredSize(JComponentUtils.MAX_DIMENSION);
    dialog.setMinimumSize(JComponentUtils.MAX_DIMENSION);
    dialog.setMaximumSize(JComponentUtils.MAX_DIMENSION);
    dialog.pack();
    dialog.setResizable(false);
    dialog.getBtOk().setText(ATRResource.getString("Apply"));
    // The relabelled OK button is the only caller of process, so the commit after an analysis
    // happens only when the user presses Apply.
    dialog.getBtOk().addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        process(summaryPanel, commitFunctor);
      }
    });
    GUIUtils.centerWindow(dialog);
    dialog.setVisible(true);
  }


  /**
   * One callback per Mode constant, used with Mode.visit so that callers branch on the mode
   * without writing their own switch.
   */
  public static interface ChangeModeVisitor {

    void visitTreatmentChanges();

    void visitScreenDataChanges();

    void visitDataImportDataChanges();
  }

  public static enum Mode {
    TREATMENT_CHANGES,
    SCREEN_DATA_CHANGES,
    DATA_IMPORT_DATA_CHANGES;

    public void visit(ChangeModeVisitor visitor) {
      switch (this) {
        case TREATMENT_CHANGES:
          visitor.visitTreatmentChanges();
          break;
        case SCREEN_DATA_CHANGES:
          visitor.visitScreenDataChanges();
          break;
        case DATA_IMPORT_DATA_CHANGES:
          visitor.visitDataImportDataChanges();
          break;
        default:
          // Cannot be reached with the three constants above; it fails loudly if a constant is
          // added without a matching case.
          throw new InvalidCodeException("Mode not supported");
      }
    }
  }
}
