/*
 * Reads typed values out of a list of workflow task prompt objects. Each method filters the list
 * on PROMPT_ID equal to the requested id, keeps the first match and converts its VALUE field
 * through a core conversion helper. They differ in what a missing prompt yields: null for the
 * nullable getters, the caller's default for booleans, -1 for the config id and an empty array for
 * the array getter.
 */
package com.brabetor.treatments.taskFunctor;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.util.BooleanUtils;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.core.util.StringUtils;
import com.brabetor.metamodel.workflow.WFTaskPromptType;
import com.brabetor.treatments.repository.utils.TreatmentsUtils;

import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class PromptMosUtils {

	@Nullable
	public static Integer getIntegerValue(List<ManagedObject> promptMos,Integer promptId) {
		// When several prompts share the id, only the first one in the filtered list is used and
		// the others are ignored.
		MoList mos = MoUtils.filter(promptMos,(Field) WFTaskPromptType.PROMPT_ID,promptId);
		ManagedObject promptMo = mos.getFirstOrNull();
		if (promptMo == null) {
			return null;
		}
		return IntegerUtils.getInteger(promptMo.get(WFTaskPromptType.VALUE));
	}

	@Nullable
	public static String getStringValue(List<ManagedObject> promptMos, Integer promptId) {
		final MoList mos = MoUtils.filter(promptMos, (Field) WFTaskPromptType.PROMPT_ID, promptId);
		final ManagedObject promptMo = mos.getFirstOrNull();
		// VALUE is checked for null before conversion, so a prompt that exists but holds no value
		// gives null rather than whatever StringUtils.toString makes of null.
		return promptMo == null || promptMo.get(WFTaskPromptType.VALUE) == null ? null : StringUtils.toString(promptMo.get(WFTaskPromptType.VALUE));
	}

	@Nullable
	public static Date getDateValue(List<ManagedObject> promptMos,Integer promptId) {
		MoList mos = MoUtils.filter(promptMos,(Field) WFTaskPromptType.PROMPT_ID,promptId);
		ManagedObject promptMo = mos.getFirstOrNull();
		if (promptMo != null) {
			return DateUtils.parse(promptMo.get(WFTaskPromptType.VALUE));
		} else {
			return null;
		}
	}

	public static boolean getBooleanPromptValue(List<ManagedObject> promptMos, int promptId, boolean defaultValue) {
		ManagedObject promptMo = MoUtils.filter(promptMos,(Field) WFTaskPromptType.PROMPT_ID,Integer.valueOf(promptId)).getFirstOrNull();
		if (promptMo == null) {
			return defaultValue;
		}
		// The default covers a missing prompt above; a present prompt is handed to BooleanUtils
		// with the same default for its value.
		return BooleanUtils.getBooleanValue(promptMo.get(WFTaskPromptType.VALUE),defaultValue);
	}

	public static Integer getPortfConfigId(List<ManagedObject> promptMos, int promptConfigId) {
		ManagedObject promptMo = MoUtils.filter(promptMos,(Field) WFTaskPromptType.PROMPT_ID,Integer.valueOf(promptConfigId)).getFirstOrNull();

		if (promptMo == null) {
			return -1;
		}
		Integer configId = IntegerUtils.getInteger(promptMo.get(WFTaskPromptType.VALUE));
		// A missing prompt and a value that IntegerUtils cannot turn into an Integer both end as
		// -1, so callers cannot tell the two apart.
		return configId == null ? -1 : configId;
	}

	public static int[] getIntegerArray(List<ManagedObject> promptMos,int promptId) {
		ManagedObject promptMo = MoUtils.filter(promptMos,(Field) WFTaskPromptType.PROMPT_ID,Integer.valueOf(promptId)).getFirstOrNull();

		if (promptMo == null) {
			// An empty array rather than null lets callers iterate without a null check.
			return new int[0];
		}
		return TreatmentsUtils.getIntegerArray(promptMo.get(WFTaskPromptType.VALUE));
	}
}
