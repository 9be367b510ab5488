/*
 * Maps between two status codes of the workflow engine using the visitor callbacks of TStatusType
 * and TTaskExecStatusType. Each conversion creates a fresh visitor, lets the type dispatch to the
 * callback matching the input, and reads the field that callback set.
 */
package com.brabetor.treatments.taskFunctor;

import com.brabetor.metamodel.typology.TStatusType;
import com.brabetor.metamodel.workflow.TTaskExecStatusType;

public class StatusConverter {

	public static Integer convertToTaskStatus(int status,int returnCode) {
		// Code retour 100 : statut de tâche 9, sans tenir compte du statut
		if (100 == returnCode) {
			return 9;
		}
		final CalculTreatmentVisitor visitor = new CalculTreatmentVisitor();
		TStatusType.visit(status, visitor);
		return visitor.taskExecStatusId;
	}

	public static Integer convertToTreatmentStatus(Integer taskExecStatus) {
		final ToTreatmentStatusVisitor visitor = new ToTreatmentStatusVisitor();
		TTaskExecStatusType.visitType(taskExecStatus, visitor);
		return visitor.status;
	}

	private static class CalculTreatmentVisitor implements TStatusType.StatusTypeVisitor {

		/**
		 * Any status routed to visitOthers keeps this initial 1, which is the same code that
		 * to-be-started and waiting set.
		 */
		public Integer taskExecStatusId = 1;

		@Override
		public void visitOthers() {
			// On garde la valeur initiale
		}

		@Override
		public void visitToBeStarted() {
			this.taskExecStatusId = 1;
		}

		@Override
		public void visitWaiting() {
			this.taskExecStatusId = 1;
		}

		@Override
		public void visitRunning() {
			this.taskExecStatusId = 2;
		}

		@Override
		public void visitExecutedSuccessfully() {
			this.taskExecStatusId = 6;
		}

		@Override
		public void visitExecutedWithWarning() {
			this.taskExecStatusId = 4;
		}

		@Override
		public void visitExecutedWithError() {
			this.taskExecStatusId = 5;
		}

		@Override
		public void visitDeleted() {
			// Deleted yields 5, the same code as executed with error.
			this.taskExecStatusId = 5;
		}
	}

	private static class ToTreatmentStatusVisitor implements TTaskExecStatusType.TypeVisitor {
		/**
		 * Stays at the int default 0 when visitBlocking or visitDoneWithWarning is called, because
		 * those callbacks assign nothing.
		 */
		public int status;

		@Override
		public void visitBlocking() {
		}

		@Override
		public void visitDoneWithWarning() {
		}

		@Override
		public void visitEnforced() {
			// Enforced, ok and nothing-to-do all collapse to 10, so the result cannot show which
			// of the three it came from.
			status = 10;
		}

		@Override
		public void visitError() {
			status = 11;
		}

		@Override
		public void visitNotStarted() {
			status = 1001;
		}

		@Override
		public void visitOk() {
			status = 10;
		}

		@Override
		public void visitRunning() {
			status = 8;
		}

		@Override
		public void visitWarning() {
			status = 1;
		}

		@Override
		public void visitNothingToDo() {
			status = 10;
		}

	};
}
