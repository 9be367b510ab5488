/*
 * Keeps the checked nodes of a template tree in step with a workflow task prompt that stores
 * template ids as text. On construction it parses the prompt value and checks each listed template
 * that is present in the moSet. After every node change it rewrites the prompt from the
 * superclass's templateIds.
 */
package com.brabetor.client.checks.instrument.workflow;

import com.brabetor.client.checks.instrument.AbstractSelectTemplateFunctor;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.metamodel.instrument.checks.InstrumentCheckTemplateType;
import com.brabetor.metamodel.workflow.WFTaskPromptType;
import com.brabetor.treatments.repository.utils.TreatmentsUtils;

import java.util.List;
import java.util.Set;

public class SelectTemplatesCheckForWorkflowFunctor extends AbstractSelectTemplateFunctor {
	private final Key templatePromptKey;

	SelectTemplatesCheckForWorkflowFunctor(final MoSet innerMoSet, final Key templatePromptKey) {
		super(innerMoSet);

		this.templatePromptKey = templatePromptKey;

		// Called here rather than from the superclass constructor because the override needs
		// templatePromptKey, which is assigned just above.
		initialiseDataCheckTemplatesTree();
	}

	@Override
	protected void initialiseDataCheckTemplatesTree() {
		ManagedObject promptMo = moSet.getMo(templatePromptKey);
		String templateIdsString = promptMo.get(WFTaskPromptType.VALUE);
		List<Integer> templateIds = TreatmentsUtils.getIntegerList(templateIdsString);

		ManagedObject templateMo;
		for (final Integer templateId : templateIds) {
			templateMo = moSet.findMo(KeyBuilder.createSingle(InstrumentCheckTemplateType.INSTANCE, templateId));
			// Ids with no matching template in the moSet are skipped instead of causing a failure.
			if (templateMo != null) {
				setChecked(templateMo, true);
			}
		}
	}

	@Override
	protected void impactCurrentNode(final ManagedObject managedObject, final boolean isChecked, final IntegerField idField, final Set<Integer> nodeIds) {
		super.impactCurrentNode(managedObject, isChecked, idField, nodeIds);

		// When no template is left checked, the prompt is set to null rather than to an empty
		// formatted list.
		String promptValue = !templateIds.isEmpty() ? TreatmentsUtils.getFormatedArray(templateIds) : null;
		moSet.update(templatePromptKey, WFTaskPromptType.VALUE, promptValue);
	}
}
