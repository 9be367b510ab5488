/*
 * A modal dialog where the user picks instruments for an ex-ante risk matrix: it puts the criteria
 * panel in the center and the Apply and Close buttons below it. The panel gets a provider that, on
 * each View press, builds an operation context and runs it through moAccess. The context combines
 * the constructor's portfolio, configuration, date, period, step and simulation values with the
 * panel's current universe and classification choice, and the provider returns the classified
 * instruments. Apply copies the panel's selected codes. If there are no more of them than
 * matrixSize, it writes the panel's summary into the caller's resumeLabel and closes the dialog;
 * otherwise it warns and keeps the earlier selection. Callers read the outcome through
 * getSelectedInstrCodes and getInstrumentFilter once display returns.
 */
package com.brabetor.client.risk.exante.matrix.instrument.selection;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUIUtils;
import com.brabetor.gui.MoOperationErrorCallbackDialog;
import com.brabetor.interfaces.risk.operations.exante.GetClassifiedInstrumentsForMatrixOperationContext;
import com.brabetor.interfaces.risk.operations.exante.InstrumentFilter;
import com.brabetor.metamodel.segmentation.typology.TypologyDescriptionType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.util.Date;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class RiskExAnteMatrixInstrumentCriteriaDialog extends JDialog {
    private RiskExAnteMatrixInstrumentCriteriaPanel riskExAnteMatrixInstrumentCriteriaPanel;
    private final Integer portfId;
    private final Integer portfConfigId;
    private final Date calculDate;
    private final Integer periodId;
    private final Integer calculationStepId;
    private final boolean isSimulation;
    /**
     * Upper bound on the number of codes Apply accepts; the check is strictly greater-than, so
     * selecting exactly matrixSize codes passes.
     */
    private final int matrixSize;
    private final MoAccess moAccess;
    private final JLabel resumeLabel;
    private final JPanel parentPanel;
    /**
     * Stays null until an Apply press is accepted; it is set only by the Apply handler.
     */
    private List<String> selectedInstrCodes;

    public RiskExAnteMatrixInstrumentCriteriaDialog(final Integer portfId,
                                                    final Integer portfConfigId,
                                                    final Date calculDate,
                                                    final Integer periodId,
                                                    final Integer calculationStepId,
                                                    final boolean isSimulation,
                                                    final int matrixSize,
                                                    final MoAccess moAccess,
                                                    final JLabel resumeLabel,
                                                    final JPanel parentPanel) {
        // The owner is the window that holds parentPanel, cast to Frame, so parentPanel must sit
        // inside a Frame (or in no window, giving null); the final true makes the dialog modal.
        super((Frame) SwingUtilities.getWindowAncestor(parentPanel), ATRResource.getString("instr.criteria.definition"), true);
        this.portfId = portfId;
        this.portfConfigId = portfConfigId;
        this.calculDate = calculDate;
        this.periodId = periodId;
        this.calculationStepId = calculationStepId;
        this.isSimulation = isSimulation;
        this.matrixSize = matrixSize;
        this.moAccess = moAccess;
        this.resumeLabel = resumeLabel;
        this.parentPanel = parentPanel;
        // Runs last because the provider built inside copies the fields assigned above.
        createLayout();
    }

    private void createLayout() {
        // Building the panel already loads its typology data through moAccess, so constructing
        // this dialog runs those queries.
        riskExAnteMatrixInstrumentCriteriaPanel = new RiskExAnteMatrixInstrumentCriteriaPanel(moAccess, parentPanel);
        // portfId and portfConfigId are unboxed into int parameters here, so both must be
        // non-null. The provider keeps the panel so that it reads the choices current at each View
        // press, and it keeps this dialog as the owner of its error callback dialog.
        final RiskExAnteMatrixInstrumentCriteriaPanel.InstrClassifiedMoProvider classifiedMoProvider
                = new SimpleInstrClassifiedMoProvider(portfId, portfConfigId, moAccess, calculDate, periodId, calculationStepId,
                isSimulation, riskExAnteMatrixInstrumentCriteriaPanel, this);
        // The panel's View button calls this provider directly, so it has to be installed before
        // the dialog is shown.
        riskExAnteMatrixInstrumentCriteriaPanel.setInstrClassifiedMoProvider(classifiedMoProvider);
        getContentPane().add(riskExAnteMatrixInstrumentCriteriaPanel, BorderLayout.CENTER);
        getContentPane().add(createButtonsPanel(), BorderLayout.SOUTH);
    }

    public void display() {
        pack();
        // Replaces the packed size with a fixed 530 by 600 window.
        setSize(530, 600);
        GUIUtils.centerWindow(this);
        // Because the dialog is modal, this call blocks until Apply is accepted or Close is
        // pressed, so display returns only after the dialog is gone.
        setVisible(true);
    }

    private JPanel createButtonsPanel() {
        return GUIGridPanelBuilder.initAnchorRight()
                .add(createApplyButton())
                .add(createCloseButton())
                .getFilledPanel();
    }

    private JButton createCloseButton() {
        final JButton closeButton = new JButton(ATRResource.getString("button.Close"), IconsResource.getImageIcon("cancelButton"));
        // Close discards the choice without updating resumeLabel. selectedInstrCodes keeps the
        // value from the last accepted Apply press, or null if none was accepted.
        closeButton.addActionListener(e -> dispose());
        return closeButton;
    }

    private JButton createApplyButton() {
        final JButton applyBtn = new JButton(ATRResource.getString("Apply"),
                IconsResource.getImageIcon("button.ok.icon"));
        // Example: with matrixSize 10 and 12 instruments ticked, the message ends with "(12 >
        // 10)", selectedInstrCodes returns to its earlier value and the dialog stays open; with 10
        // ticked, the label is updated and the dialog closes.
        applyBtn.addActionListener(e -> {
            // selectedInstrCodes is stored before the size check and restored to its previous
            // value when the Apply is rejected.
            final List<String> previousInstrCodes = selectedInstrCodes;
            // The panel returns an empty list when no tree has been viewed yet, so Apply then
            // succeeds with an empty selection.
            selectedInstrCodes = riskExAnteMatrixInstrumentCriteriaPanel.getSelectedInstrCodes();
            if (!isNbSelectedIntrGreaterThanMatrixSize()) {
                resumeLabel.setText(riskExAnteMatrixInstrumentCriteriaPanel.getResumeText());
                dispose();
            } else {
                selectedInstrCodes = previousInstrCodes;
            }
        });
        return applyBtn;
    }

    /**
     * Besides answering, it shows the warning message whenever the limit is exceeded; it expects
     * selectedInstrCodes to be non-null, which the Apply handler ensures.
     */
    private boolean isNbSelectedIntrGreaterThanMatrixSize() {
        if (selectedInstrCodes.size() > matrixSize) {
            JOptionPane.showMessageDialog(this, ATRResource.getString("nb.instr.selected.greater.than.matrix.size.param")
                    + " (" + selectedInstrCodes.size() + " > " + matrixSize + ")");
            return true;
        }
        return false;
    }

    /**
     * Reads the panel's combo box at call time rather than a value captured on Apply, so after
     * Close it still reflects the last universe shown.
     */
    public InstrumentFilter getInstrumentFilter() {
        return riskExAnteMatrixInstrumentCriteriaPanel.getInstrumentFilter();
    }

    public List<String> getSelectedInstrCodes() {
        return selectedInstrCodes;
    }

    static class SimpleInstrClassifiedMoProvider implements RiskExAnteMatrixInstrumentCriteriaPanel.InstrClassifiedMoProvider {
        private final int portfolioId;
        private final int portfConfigId;
        private final MoAccess moAccess;
        private final Date calculDate;
        private final Integer periodId;
        private final Integer calculationStepId;
        private final boolean isSimulation;
        private final RiskExAnteMatrixInstrumentCriteriaPanel matrixInstrumentCriteriaPanel;
        private final JDialog parent;

        SimpleInstrClassifiedMoProvider(final int portfolioId, final int portfConfigId, final MoAccess moAccess, final Date calculDate,
                                        final Integer periodId, final Integer calculationStepId, final boolean isSimulation,
                                        final RiskExAnteMatrixInstrumentCriteriaPanel matrixInstrumentCriteriaPanel,
                                        final JDialog parent) {
            this.portfolioId = portfolioId;
            this.portfConfigId = portfConfigId;
            this.moAccess = moAccess;
            this.calculDate = calculDate;
            this.periodId = periodId;
            this.calculationStepId = calculationStepId;
            this.isSimulation = isSimulation;
            this.matrixInstrumentCriteriaPanel = matrixInstrumentCriteriaPanel;
            this.parent = parent;
        }

        /**
         * Chooses the static context when portfolio classification is selected; otherwise it
         * builds a dynamic context from the ids of the typologies ticked in the panel.
         */
        @Override
        public List<ManagedObject> getMos() {
            final GetClassifiedInstrumentsForMatrixOperationContext context;
            if (matrixInstrumentCriteriaPanel.isPortfolioClassification()) {
                context = GetClassifiedInstrumentsForMatrixOperationContext.initForStaticClassification(
                        portfolioId,
                        portfConfigId,
                        calculDate,
                        periodId,
                        calculationStepId,
                        isSimulation,
                        matrixInstrumentCriteriaPanel.getInstrumentFilter(),
                        moAccess.getLocale(),
                        new MoOperationErrorCallbackDialog(parent));
            } else {
                final List<ManagedObject> typoDescrMos = matrixInstrumentCriteriaPanel.getSelectedTypoDescrMos();
                // An empty typology list yields an empty id list, which is still passed to the
                // dynamic context.
                final List<Integer> descrIds = MoUtils.getValues(typoDescrMos, TypologyDescriptionType.TYPOLOGY_DESCR_ID);
                context = GetClassifiedInstrumentsForMatrixOperationContext.initForDynamicClassification(
                        portfolioId,
                        portfConfigId,
                        calculDate,
                        periodId,
                        calculationStepId,
                        isSimulation,
                        matrixInstrumentCriteriaPanel.getInstrumentFilter(),
                        descrIds,
                        moAccess.getLocale(),
                        new MoOperationErrorCallbackDialog(parent)
                );
            }

            // The operation fills the context in place; the error callback in the context is built
            // on the dialog given as parent.
            moAccess.runOperation(context);
            // The result is read from the same context object after the run.
            return context.getClassifiedInstruments();
        }

    }

}
