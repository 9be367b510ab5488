/*
 * Builds the Swing parameter panel for a mixed-sources analytics generation task. The static
 * create method is the only entry point. The private constructor reads the task parameter id from
 * the task object, then getPanel hands that id, the object set and the description handler to a
 * dedicated parameter panel. The nested enum pairs each parameter with a prompt number and a
 * default-selection flag, and builds that parameter's prompt key for a given task parameter id.
 */
package com.brabetor.client.datamgt.workflow;

import com.brabetor.client.datamgt.integration.mixedsources.MixedSourcesAnalyticsGenerationParameterPanel;
import com.brabetor.client.workflow.PanelParameterUtils;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.metamodel.workflow.WFTaskType;

import javax.swing.JPanel;

/**
 * Builds the parameter panel linked to Mixed Source Generation
 */
public class MixedSourcesAnalyticsGenerationPanelBuilder {
	private final ManagedObject taskMo;
	private final MoSet moSet;
	private final MoDescriptionHandler descriptionHandler;
	/**
	 * Set once by loadData during construction, before getPanel reads it.
	 */
	private Integer taskParamId;

	public static JPanel create(ManagedObject taskMo, MoSet moSet, 
			MoDescriptionHandler descriptionHandler) {
		
		MixedSourcesAnalyticsGenerationPanelBuilder builder = 
				new MixedSourcesAnalyticsGenerationPanelBuilder(taskMo, moSet, descriptionHandler);
		return builder.getPanel();
	}

	/**
	 * Each constant holds the prompt number that locates its prompt under a task parameter id, and
	 * whether it starts selected. Only MultiDate starts unselected.
	 */
	public static enum ParametersKey {
		KeyRates(3), Quotes(2), Indicator(4), UserDefinedIndicator(1), 
		MultiDate(5, false);

		private final int promptId;
		private final boolean defaultSelection;
		
		private ParametersKey(int promptId) {
			this(promptId, true);
		}
		
		private ParametersKey(int promptId, boolean defaultSelection) {
			this.promptId = promptId;
			this.defaultSelection = defaultSelection;
		}

		/**
		 * Passes this constant's prompt number to the shared helper along with the fixed 6 used by
		 * the other builders. For example, Quotes with task parameter id 10 asks for prompt 2
		 * under id 10.
		 */
		public Key createPrompKey(MoSet moSet, int taskParamId) {
			return PanelParameterUtils.createPromptKey(taskParamId, promptId, 6, moSet);
		}
		
		public boolean isDefaultSelection() {
			return defaultSelection;
		}
	}
	
	private MixedSourcesAnalyticsGenerationPanelBuilder(ManagedObject taskMo, MoSet moSet, 
			MoDescriptionHandler descriptionHandler) {
		
		this.taskMo = taskMo;
		this.moSet = moSet;
		this.descriptionHandler = descriptionHandler;
		// Must run here so that taskParamId is already set when create calls getPanel.
		loadData();
	}

	private void loadData() {
		taskParamId = taskMo.get(WFTaskType.TASK_PARAM_ID);
	}

	private JPanel getPanel() {
		return new MixedSourcesAnalyticsGenerationParameterPanel(descriptionHandler, 
				moSet, taskParamId);
	}
}
