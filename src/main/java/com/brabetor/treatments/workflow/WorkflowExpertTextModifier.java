/*
 * Contract for rewriting placeholders in query text; NULL returns its input unchanged.
 */
package com.brabetor.treatments.workflow;

public interface WorkflowExpertTextModifier {

    WorkflowExpertTextModifier NULL = query -> query;

    String modifyQuery(String query);
}
