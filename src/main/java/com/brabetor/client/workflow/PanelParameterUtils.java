/*
 * Static helpers for workflow task prompt MOs keyed by task parameter id and prompt id: creating
 * one on demand and reading its VALUE as a string or boolean.
 */
package com.brabetor.client.workflow;

import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.util.BooleanUtils;
import com.brabetor.metamodel.workflow.WFTaskPromptType;

import org.jetbrains.annotations.Nullable;

public class PanelParameterUtils {
    /**
     * Creation and the FIELD_TYPE_ID update happen only when the key is absent, so repeated calls
     * return the same key and keep any existing field type.
     */
    public static Key createPromptKey(Integer taskParamId, int promptId, int fieldTypeId, MoSet moSet) {
        Key promptKey = getPromptKey(taskParamId, promptId);
        if (!moSet.contains(promptKey)) {
            moSet.create(promptKey);
            moSet.update(promptKey, WFTaskPromptType.FIELD_TYPE_ID, fieldTypeId);
        }
        return promptKey;
    }

    public static Key getPromptKey(Integer taskParamId, int promptId) {
        return KeyBuilder.init(WFTaskPromptType.INSTANCE)
                .set(WFTaskPromptType.TASK_PARAM_ID, taskParamId)
                .set(WFTaskPromptType.PROMPT_ID, promptId)
                .getKey();
    }

    /**
     * Uses getMo, which needs the prompt MO to exist; findBooleanPromptValue is the variant for a
     * prompt that may be missing.
     */
    public static boolean getBooleanPromptValue(Key key, boolean defaultValue, MoSet moSet) {
        return BooleanUtils.getBooleanValue(moSet.getMo(key).get(WFTaskPromptType.VALUE), defaultValue);
    }

    public static boolean findBooleanPromptValue(Key key, boolean defaultValue, MoSet moSet) {
        String booleanValue = findPromptValue(key, moSet);
        // For a missing prompt or unset VALUE, null is handed to BooleanUtils.getBooleanValue
        // together with the default.
        return BooleanUtils.getBooleanValue(booleanValue, defaultValue);
    }

    @Nullable
    public static String findPromptValue(Key key, MoSet moSet) {
        // Returns null both when the prompt MO is absent and when its VALUE is unset.
        ManagedObject promptMo = moSet.findMo(key);
        String booleanValue = null;
        if(promptMo != null) {
            booleanValue = promptMo.get(WFTaskPromptType.VALUE);
        }
        return booleanValue;
    }

}
