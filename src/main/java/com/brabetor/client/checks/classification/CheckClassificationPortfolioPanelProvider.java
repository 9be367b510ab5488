/*
 * Validates the portfolio check's configuration prompt when the workflow task is committed. A
 * missing prompt or a null value passes without a message. An empty string adds an error asking
 * for configurations. Otherwise, if the decoded ID count equals the number of configurations in
 * the MoSet, the value is reset to null, which the builder shows as all selected.
 */
package com.brabetor.client.checks.classification;

import com.brabetor.client.workflow.PanelParameterUtils;
import com.brabetor.client.workflow.TaskPanelProvider;
import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.checks.MoReport;
import com.brabetor.core.util.StringUtils;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.metamodel.typology.TPortfConfigType;
import com.brabetor.metamodel.workflow.WFTaskPromptType;
import com.brabetor.metamodel.workflow.WFTaskType;
import com.brabetor.treatments.repository.checks.classification.CheckClassificationPortfolioTreatmentType;
import com.brabetor.treatments.repository.utils.ConfigurationsParamTranslation;

import javax.swing.JPanel;

public class CheckClassificationPortfolioPanelProvider implements TaskPanelProvider {
    
    public static final TaskPanelProvider INSTANCE = new CheckClassificationPortfolioPanelProvider();
    
    @Override
    public ObjectType getTreatmentType() {
        return CheckClassificationPortfolioTreatmentType.INSTANCE;
    }

    @Override
    public JPanel getSpecializedPanel(ManagedObject taskMo, MoSet moSet, MoAccess moAccess, MoSelectionHandler selectionHandler, boolean rightReadOnly) {
        return CheckClassificationPortfolioPanelBuilder.create(taskMo, moSet, moAccess, rightReadOnly);
    }
    
    @Override
    public void checkOnCommit(ManagedObject taskMoToCheck, ManagedObject processTemplateMo, MoSet moSet, MoReport report) {
        Integer taskParamId = taskMoToCheck.get(WFTaskType.TASK_PARAM_ID);
        // Index 2 must match the index that CheckClassificationPortfolioPanelBuilder uses for
        // configurationIdsPromptKey.
        Key configIdsPromptKey = PanelParameterUtils.getPromptKey(taskParamId, 2);
        
        ManagedObject configIdsPromptMo = moSet.findMo(configIdsPromptKey);
        // No prompt MO means there is nothing to check.
        if(configIdsPromptMo == null) {
            return;
        }
        String configurationIdsString = PanelParameterUtils.findPromptValue(configIdsPromptKey, moSet);
        if(configurationIdsString == null) {
            return;
        }
        // An empty string is the only case that adds an error, and the error is reported against
        // the task's key.
        if(StringUtils.isEmptyString(configurationIdsString)) {
            report.addMessage(taskMoToCheck.getKey(), null, Message.error("please.select.configs"));
            return;
        }
        int[] configurationIds = ConfigurationsParamTranslation.initialise().readConfigurationIds(configurationIdsString);
        // Compares counts only; for example, with 4 configurations loaded and 4 IDs stored, the
        // value becomes null.
        if(configurationIds.length == moSet.getAll(TPortfConfigType.INSTANCE).size()) {
            moSet.update(configIdsPromptKey, WFTaskPromptType.VALUE, null);
        }
    }

}
