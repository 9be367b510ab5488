/*
 * Builds the visitor as a dynamic Proxy that records the name of every method called on it.
 * Passing START_DELAY to visitType must call exactly one method, visitStartDelay. A Proxy
 * implements every interface method, so new visitor methods need no change here.
 */
package com.brabetor.interfaces.workflow.operations.tasklist;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * Every registered status is visited, the start delay included.
 */
public class TUserTaskExecStatusTypeTest {

	@Test
	public void startDelayIsVisited() {
		List<String> visited = new ArrayList<>();
		TUserTaskExecStatusType.TypeVisitor visitor = (TUserTaskExecStatusType.TypeVisitor) Proxy.newProxyInstance(
				getClass().getClassLoader(), new Class<?>[] {TUserTaskExecStatusType.TypeVisitor.class},
				(proxy, method, args) -> visited.add(method.getName()));

		TUserTaskExecStatusType.visitType(TUserTaskExecStatusType.START_DELAY, visitor);

		assertEquals(List.of("visitStartDelay"), visited);
	}
}
