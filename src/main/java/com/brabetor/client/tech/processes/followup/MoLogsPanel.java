/*
 * Shows the logs of one treatment execution, taking its definition id and execution id from the
 * execution object given to the constructor. createLayout adds a GridBag logs panel that fills the
 * view and builds the object tree. A new treatment definition empties the logs panel. A new stage
 * rebuilds it with a result split panel and, when a specific follow-up is registered for the
 * definition, adds a click action on the result table. The panel never edits anything: isModified
 * and commit both return false, and the title comes from a FollowUpTitleVisitor run on the
 * definition id.
 */
package com.brabetor.client.tech.processes.followup;

import com.brabetor.client.tech.processes.followup.specific.SpecificFollowUp;
import com.brabetor.client.tech.processes.followup.specific.SpecificFollowUpRepositoryImpl;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionType;
import com.brabetor.metamodel.functions.treatment.TreatmentExecType;
import com.brabetor.metamodel.functions.treatment.TreatmentResultType;
import com.brabetor.metamodel.typology.TMsgType;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JPanel;
import javax.swing.JSplitPane;

/**
 * Panneau de suivi des logs d'une exécution, prenant en entrée un
 * {@link ManagedObject} de type {@link TreatmentExecType}
 */
public class MoLogsPanel extends AbstractMoFollowUpPanel {

    private JPanel logsPanel;

    /**
     * Read from the execution at construction time and used to look up a specific follow-up action
     * for its definition.
     */
    private final int treatmentDefId;

    /**
     * Kept so that the specific action receives the execution together with the selected stage and
     * result.
     */
    private final ManagedObject treatmentExecMo;



    public MoLogsPanel(final MoAccess moAccess, final MoSelectionHandler selectionHandler,
                       ManagedObject treatmentExecMo) {
        // Defaults to the BULK entities loading policy.
        this(moAccess, selectionHandler, treatmentExecMo, EntitiesLoadingPolicy.BULK);
    }



    public MoLogsPanel(final MoAccess moAccess, final MoSelectionHandler selectionHandler,
                       ManagedObject treatmentExecMo, EntitiesLoadingPolicy entitiesLoadingPolicy) {
        // The definition id is passed as a one-element array, and the execution id is passed as
        // well.
        super(moAccess, selectionHandler, new Integer[] {treatmentExecMo.get(TreatmentExecType.TREATMENT_DEF_ID)},
                treatmentExecMo.get(TreatmentExecType.ID),
                false, entitiesLoadingPolicy);

        treatmentDefId = treatmentExecMo.get(TreatmentExecType.TREATMENT_DEF_ID);
        this.treatmentExecMo = treatmentExecMo;
    }

    @Override
    protected Set<Integer> getErrorMessageIds() {
        // Builds a new set on each call, with the id read from TMsgType.MO_MESSAGE_ERROR plus five
        // fixed ids; any duplicate ids would be counted only once.
        return new HashSet<>(Arrays.asList(
                TMsgType.MO_MESSAGE_ERROR.get(TMsgType.ID),
                36,
                80,
                81,
                155,
                130
                ));
    }



    @Override
    protected void createLayout() {
        logsPanel = new JPanel(new GridBagLayout());
        // Weights of 1 with BOTH fill let the logs panel take all the space at the top-left cell.
        add(logsPanel, new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.NORTHWEST,
                GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        createMoTree();
    }



    @Override
    protected void addListeners() {
        // Ajout d'un listener pour que lors de la sélection d'une nouvelle classe de traitement
        // on vide le panneau des logs.
        selectionHandler.addListener(TreatmentDefinitionType.INSTANCE, new MoSingleSelectionListener() {
            @Override
            public void moSelected(ManagedObject treatmentDefMo) {
                // The contents are removed, then the panel is laid out and painted again so the
                // old results disappear at once.
                logsPanel.removeAll();
                logsPanel.revalidate();
                logsPanel.repaint();
            }
        });

        addFollowUpTypeListener();
    }



    void addFollowUpTypeListener() {
        // Ajout d'un listener pour que lors de la sélection d'un nouvel étage,
        // on affiche le panel des résultats.
        selectionHandler.addListener(FollowUpType.INSTANCE, new MoSingleSelectionListener() {
            @Override
            public void moSelected(ManagedObject followUpMo) {
                // The result selection and the panel contents are cleared first; when the stage is
                // deselected, the panel stays empty.
                selectionHandler.clearSelection(TreatmentResultType.INSTANCE);
                logsPanel.removeAll();

                if (followUpMo == null) {
                    return;
                }

                JSplitPane resultSplitPanel = followUpResultsPanelManager.createResultSplitPanel(true);
                // GridBagLayout falls back to minimum sizes when space is short, so the split
                // panel keeps at least 200 by 200 pixels.
                resultSplitPanel.setMinimumSize(new Dimension(200, 200));
                logsPanel.add(resultSplitPanel, new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.NORTHWEST,
                        GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));


                // The bottom panel is emptied so that no details from the previous stage remain.
                followUpResultsPanelManager.removeAllFromBottomPanel();

                // Ajout d'une éventuelle action spécifique sur la table des résultats
                SpecificFollowUp followUpAdditionalAction = SpecificFollowUpRepositoryImpl.getInstance()
                        .get(treatmentDefId);
                // When no specific follow-up is registered for the definition id, the result table
                // gets no extra action.
                if (followUpAdditionalAction != null) {
                    followUpResultsPanelManager.addActionOnResultTable(lastSelectedTreatmentResultMo -> {
                        // The stage is read when the click happens rather than captured here, so
                        // the action always uses the stage selected at that moment.
                        ManagedObject selectedFollowUpMo = selectionHandler.getLastSelectedMo(FollowUpType.INSTANCE);
                        followUpAdditionalAction.clickInFollowUpOccured(treatmentExecMo, selectedFollowUpMo,
                                lastSelectedTreatmentResultMo, moSet, moAccess, MoLogsPanel.this);
                    });
                }
            }
        });
    }

    @Override
    public boolean isModified() {
        return false;
    }

    @Override
    public boolean commit() {
        return false;
    }

    @Override
    public FollowUpTitleProvider getFollowUpTitle(int treatmentDefId) {
        // The visitor is dispatched on the definition id and produces the matching title provider.
        FollowUpTitleVisitor visitor = new FollowUpTitleVisitor(treatmentDefId, descriptionHandler, moSet);
        TreatmentDefinitionType.visit(treatmentDefId, visitor);
        return visitor.getTitleProvider();
    }
}
