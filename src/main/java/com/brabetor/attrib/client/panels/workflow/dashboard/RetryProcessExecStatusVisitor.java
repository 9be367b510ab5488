/*
 * Answers whether an execution in a given status may be retried. Pending, processing, blocked and
 * nothing-to-do allow it; undefined, cancelled, to-be-validated and validated do not. Read
 * retryIsOk after the status has accepted the visitor.
 */
package com.brabetor.attrib.client.panels.workflow.dashboard;

import com.brabetor.metamodel.workflow.TProcessExecStatusType;

class RetryProcessExecStatusVisitor implements TProcessExecStatusType.TypeVisitor {

    boolean retryIsOk = false;

    public void visitUndefined() {
        retryIsOk = false;
    }

    public void visitPending() {
        retryIsOk = true;
    }

    public void visitProcessing() {
        retryIsOk = true;
    }

    public void visitCancelled() {
        retryIsOk = false;
    }

    public void visitToBeValidated() {
        retryIsOk = false;
    }

    public void visitValidated() {
        retryIsOk = false;
    }

    public void visitBlocked() {
        retryIsOk = true;
    }

    public void visitNothingToDo() {
        retryIsOk = true;
    }

}
