/*
 * Tests a treatment result against a set of message ids; a result with no message id never
 * matches, whatever the set holds.
 */
package com.brabetor.client.tech.processes.followup;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.metamodel.functions.treatment.TreatmentResultType;

import java.util.Set;

class FollowUpUtils {
	
	public static boolean hasSeverityLevel(ManagedObject resultMo, Set<Integer> msgIds) {
		
		Integer messageId = resultMo.get(TreatmentResultType.MESSAGE_ID);
		return messageId != null && msgIds.contains(messageId);
	}

}
