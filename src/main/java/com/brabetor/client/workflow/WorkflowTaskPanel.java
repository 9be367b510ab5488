/*
 * Annotation type with no members, passed to the repository's reflective initializer.
 */
package com.brabetor.client.workflow;

public @interface WorkflowTaskPanel
{
}
