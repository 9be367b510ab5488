/*
 * Reads the repository-account prompt from a task's prompt objects for the portfolio flag update
 * treatment.
 */
package com.brabetor.treatments.taskFunctor.plm;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.metamodel.workflow.WFTaskPromptType;

import java.util.List;

public class UpdateFactsetPortfolioFlagTaskFunctorUtils {

	public static final int PROMPT_IS_REPOSITORY_ACCT_ID = 1;

	/**
	 * @return true if the account belongs to the repository
	 */
	public static boolean isRepositoryAcct(List<ManagedObject> promptMos) {
		// Only the first prompt with id 1 counts, and later matches are ignored. A missing prompt,
		// or any value other than a case-insensitive "true", gives false.
		MoList mos = MoUtils.filter(promptMos, WFTaskPromptType.PROMPT_ID, PROMPT_IS_REPOSITORY_ACCT_ID);
		ManagedObject managedObject = mos.getFirstOrNull();
		return managedObject != null
				&& Boolean.parseBoolean(managedObject.get(WFTaskPromptType.VALUE));
	}
}
