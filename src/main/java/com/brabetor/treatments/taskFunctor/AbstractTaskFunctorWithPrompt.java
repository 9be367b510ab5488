/*
 * Keeps, for each workflow prompt id, a function that resolves the prompt's object type and a flag
 * for whether the prompt is multi-valued. Subclasses fill both maps through the register methods.
 * getObjectTypePrompt reads PROMPT_ID from the prompt object and applies the matching function,
 * and isMultiPrompt reads the flag.
 */
package com.brabetor.treatments.taskFunctor;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.metamodel.workflow.WFTaskPromptType;
import com.brabetor.setting.SettingFinder;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiFunction;

import org.apache.commons.lang.BooleanUtils;

public abstract class AbstractTaskFunctorWithPrompt implements TaskFunctor.TaskFunctorWithStaticPromptIdParameters {
	private final Map<Integer, BiFunction<ManagedObject, SettingFinder, ObjectType>> objectTypeByPromptId;
	private final Map<Integer, Boolean> isMultiPromptByPromptId;

	public AbstractTaskFunctorWithPrompt() {
		objectTypeByPromptId = new HashMap<>();
		isMultiPromptByPromptId = new HashMap<>();
	}

	@Override
	public ObjectType getObjectTypePrompt(ManagedObject managedObject, SettingFinder settingFinder) {
		// An unregistered prompt id has no function, so the result is null.
		BiFunction<ManagedObject, SettingFinder, ObjectType> function = objectTypeByPromptId
				.get(managedObject.get(WFTaskPromptType.PROMPT_ID));
		if (function == null) {
			return null;
		}
		return function.apply(managedObject, settingFinder);
	}

	/**
	 * Registering an id again replaces both its function and its flag.
	 */
	protected void registerPrompt(int promptId, ObjectType objectType) {
		objectTypeByPromptId.put(promptId, (mo, sf) -> objectType);
		isMultiPromptByPromptId.put(promptId, false);
	}

	/**
	 * The type is computed on each call from the prompt object and settings, yet the prompt still
	 * counts as single-valued.
	 */
	protected void registerMultipleTargetPrompt(int promptId,
			BiFunction<ManagedObject, SettingFinder, ObjectType> objectTypeFinder) {
		objectTypeByPromptId.put(promptId, objectTypeFinder);
		isMultiPromptByPromptId.put(promptId, false);
	}

	protected void registerMultiPrompt(int promptId, ObjectType objectType) {
		objectTypeByPromptId.put(promptId, (mo, sf) -> objectType);
		isMultiPromptByPromptId.put(promptId, true);
	}

	@Override
	public boolean isMultiPrompt(Integer promptId) {
		// An unregistered id gives a null flag, which toBoolean turns into false.
		return BooleanUtils.toBoolean(isMultiPromptByPromptId.get(promptId));
	}

}
