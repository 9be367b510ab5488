/*
 * Callbacks for TaskStatusAnalyzer.analyse, which invokes exactly one per task; every callback
 * except visitUndefined receives the task's offset.
 */
package com.brabetor.interfaces.workflow.operations.tasklist;

public interface TaskStatusVisitor {
    
    void visitUndefined();
    void visitNotFinishedButOnTime(int offset);
    void visitToBeFinishedToday(int offset);
    void visitNotFinishedAndLate(int offset);
    void visitFinishedOnTime(int offset);
    void visitFinishedLate(int offset);
}
