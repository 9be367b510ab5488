/*
 * Checks that AcceptanceHelper.updateAcceptanceLinksBeforeDelete, given a set of acceptance links
 * and the task about to be deleted, adds a link from the task's dependant straight to the task it
 * depended on, at the dependant's level.
 */
package com.brabetor.attrib.client.panels.workflow.process;

import static org.junit.Assert.assertEquals;

import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.metamodel.workflow.WFTaskAcceptanceLinkType;
import com.brabetor.metamodel.workflow.WFTaskType;

import org.junit.Test;

public class AcceptanceHelperTest {

	/**
	 * Builds a link of taskId from fromId at levelId. TASK_ID and FROM_ID are the fields the test
	 * later uses to find a link by key.
	 */
	private static ManagedObject link(int taskId, int fromId, int levelId) {
		return ManagedObjectBuilder.init(WFTaskAcceptanceLinkType.INSTANCE)
				.set(WFTaskAcceptanceLinkType.TASK_ID, taskId)
				.set(WFTaskAcceptanceLinkType.FROM_ID, fromId)
				.set(WFTaskAcceptanceLinkType.LEVEL_ID, levelId)
				.getMo();
	}

	/** Links C<-B (level 20) and B<-A (level 10): deleting B links C<-A at the dependent's level 20. */
	@Test
	public void deletingMiddleTaskKeepsDependentLevel() {
		// Task 3 depends on 2 at level 20, and task 2 depends on 1 at level 10. Task 2 is the one
		// being deleted.
		MoSet moSet = MoSetBuilder.init().add(link(3, 2, 20)).add(link(2, 1, 10)).getMoSet();
		ManagedObject taskB = ManagedObjectBuilder.init(WFTaskType.INSTANCE).set(WFTaskType.ID, 2).getMo();

		AcceptanceHelper.updateAcceptanceLinksBeforeDelete(moSet, taskB);

		// The new link is found by task 3 and from 1. Its level must be 20, taken from the
		// dependant's link, not 10.
		Key newLink = KeyBuilder.init(WFTaskAcceptanceLinkType.INSTANCE).set(WFTaskAcceptanceLinkType.TASK_ID, 3)
				.set(WFTaskAcceptanceLinkType.FROM_ID, 1).getKey();
		assertEquals(Integer.valueOf(20), moSet.findMo(newLink).get(WFTaskAcceptanceLinkType.LEVEL_ID));
	}
}
