/*
 * Combines a sequence of task execution status codes into one overall status. Each possible status
 * has its own state object, which reacts to each incoming code. triggerStatusChange passes the
 * code to the current state, which sends it through TTaskExecStatusType.visitType to one of that
 * state's visit callbacks. The callback stores the next state, which is returned and becomes the
 * current state. The engine reports null until the first code arrives. The transition tables set a
 * ranking: RUNNING outranks everything, then BLOCKED, ERROR, ENFORCED, warnings, OK and
 * NOTHING_TO_DO. NOT_STARTED combined with any code other than NOT_STARTED or RUNNING gives
 * BLOCKED.
 */
package com.brabetor.interfaces.workflow.utils;

import com.brabetor.metamodel.workflow.TTaskExecStatusType;

/**
 * Describes the state transitions of a workflow task.
 */
class TaskStateEngine implements StatusAggregator.StateEngine {

	/**
	 * Holds the state reached after every code fed so far; each trigger replaces it with the state
	 * the current one returns.
	 */
	private State currentStatus;

	{
		// Starts in InitialState, whose first transition maps a code straight to its own state:
		// for example, a first OK code gives OkState.
		currentStatus = new InitialState();
	}

	@Override
	public void triggerStatusChange(Integer status) {
		// The reassignment is what advances the machine; on a self-transition the same instance
		// comes back, otherwise a new state object does.
		currentStatus = this.currentStatus.triggerStatusChange(status);
	}

	@Override
	public Integer getCurrentStatus() {
		// Returns null until the first trigger, because InitialState reports no status.
		return currentStatus.getCurrentStatus();
	}


	/**
	 * One node of the machine: triggerStatusChange returns the successor, possibly this, and
	 * getCurrentStatus returns the TTaskExecStatusType code the node stands for.
	 */
	private interface State {
		State triggerStatusChange(Integer status);
		Integer getCurrentStatus();
	}

	private static class InitialState implements State, TTaskExecStatusType.TypeVisitor {

		/**
		 * Written by whichever visit callback visitType invokes and read right afterwards, a
		 * pattern every state repeats; if no callback runs, the value left by an earlier call
		 * (null the first time) is returned.
		 */
		private State nextState;

		@Override
		public State triggerStatusChange(Integer status) {
			// visitType must run before nextState is read, since only the callback sets it.
			TTaskExecStatusType.visitType(status, this);
			return nextState;
		}

		@Override
		public Integer getCurrentStatus() {
			// There is no status to report before any code has been seen.
			return null;
		}

		@Override
		public void visitError() {
			nextState = new ErrorState();
		}
		/**
		 * Both the warning code and the done-with-warning code lead to WarningState, which reports
		 * DONE_WITH_WARNING, so a plain warning input is reported as DONE_WITH_WARNING.
		 */
		@Override
		public void visitWarning() {
			nextState = new WarningState();
		}
		@Override
		public void visitOk() {
			nextState = new OkState();
		}
		@Override
		public void visitBlocking() {
			nextState = new BlockingState();
		}
		@Override
		public void visitDoneWithWarning() {
			nextState = new WarningState();
		}
		@Override
		public void visitEnforced() {
			nextState = new EnforcedState();
		}
		@Override
		public void visitNotStarted() {
			nextState = new NotStartedState();
		}
		@Override
		public void visitRunning() {
			nextState = new RunningState();
		}
		@Override
		public void visitNothingToDo() {
			nextState = new NothingToDoState();
		}		
	}

	/**
	 * Absorbing state: once any code is RUNNING, the result stays RUNNING whatever follows, so
	 * every callback keeps this instance.
	 */
	private static class RunningState implements State, TTaskExecStatusType.TypeVisitor {

		private State nextState;

		@Override
		public State triggerStatusChange(Integer status) {
			TTaskExecStatusType.visitType(status, this);
			return nextState;
		}

		@Override
		public Integer getCurrentStatus() {
			return TTaskExecStatusType.RUNNING;
		}

		@Override
		public void visitNotStarted() {
			nextState = this;
		}
		@Override
		public void visitRunning() {
			nextState = this;
		}
		@Override
		public void visitEnforced() {
			nextState = this;
		}
		@Override
		public void visitError() {
			nextState = this;
		}
		@Override
		public void visitWarning() {
			nextState = this;
		}
		@Override
		public void visitOk() {
			nextState = this;
		}
		@Override
		public void visitBlocking() {
			nextState = this;
		}
		@Override
		public void visitDoneWithWarning() {
			nextState = this;
		}
		@Override
		public void visitNothingToDo() {
			nextState = this;
		}
	}

	/**
	 * Only a RUNNING code leaves this state; every other code, finished or not, keeps the result
	 * BLOCKED.
	 */
	private static class BlockingState implements State, TTaskExecStatusType.TypeVisitor {

		private State nextState;

		@Override
		public State triggerStatusChange(Integer status) {
			TTaskExecStatusType.visitType(status, this);
			return nextState;
		}

		@Override
		public Integer getCurrentStatus() {
			return TTaskExecStatusType.BLOCKED;
		}


		@Override
		public void visitError() {
			nextState = this;
		}
		@Override
		public void visitWarning() {
			nextState = this;
		}
		@Override
		public void visitOk() {
			nextState = this;
		}
		@Override
		public void visitBlocking() {
			nextState = this;
		}
		@Override
		public void visitDoneWithWarning() {
			nextState = this;
		}
		@Override
		public void visitNotStarted() {
			nextState = this;
		}
		@Override
		public void visitRunning() {
			nextState = new RunningState();
		}
		@Override
		public void visitEnforced() {
			nextState = this;
		}	
		@Override
		public void visitNothingToDo() {
			nextState = this;
		}
	}

	/**
	 * A repeated NOT_STARTED keeps this state and RUNNING wins, but any other code gives BLOCKED;
	 * for example, NOT_STARTED then OK yields BLOCKED.
	 */
	private static class NotStartedState implements State, TTaskExecStatusType.TypeVisitor {

		private State nextState;

		@Override
		public State triggerStatusChange(Integer status) {
			TTaskExecStatusType.visitType(status, this);
			return nextState;
		}

		@Override
		public Integer getCurrentStatus() {
			return TTaskExecStatusType.NOT_STARTED;
		}


		@Override
		public void visitNotStarted() {
			nextState = this;
		}
		@Override
		public void visitRunning() {
			nextState = new RunningState();
		}
		@Override
		public void visitEnforced() {
			nextState = new BlockingState();
		}
		@Override
		public void visitOk() {
			nextState = new BlockingState();
		}
		@Override
		public void visitWarning() {
			nextState = new BlockingState();
		}
		@Override
		public void visitError() {
			nextState = new BlockingState();
		}
		@Override
		public void visitBlocking() {
			nextState = new BlockingState();
		}
		@Override
		public void visitDoneWithWarning() {
			nextState = new BlockingState();
		}
		@Override
		public void visitNothingToDo() {
			nextState = new BlockingState();
		}
	}

	/**
	 * OK ranks just above NOTHING_TO_DO, so every other finished or active code replaces it, while
	 * OK and NOTHING_TO_DO keep it; for example, OK, then WARNING, then ERROR ends in ErrorState.
	 */
	private static class OkState implements State, TTaskExecStatusType.TypeVisitor {

		private State nextState;

		@Override
		public State triggerStatusChange(Integer status) {
			TTaskExecStatusType.visitType(status, this);
			return nextState;
		}

		@Override
		public Integer getCurrentStatus() {
			return TTaskExecStatusType.OK;
		}


		/**
		 * A NOT_STARTED code after a finished one gives BLOCKED, not NOT_STARTED.
		 */
		@Override
		public void visitNotStarted() {
			nextState = new BlockingState();
		}
		@Override
		public void visitRunning() {
			nextState = new RunningState();
		}
		@Override
		public void visitError() {
			nextState = new ErrorState();
		}
		@Override
		public void visitWarning() {
			nextState = new WarningState();
		}
		@Override
		public void visitOk() {
			nextState = this;
		}
		@Override
		public void visitBlocking() {
			nextState = new BlockingState();
		}
		@Override
		public void visitDoneWithWarning() {
			nextState = new WarningState();
		}
		@Override
		public void visitEnforced() {
			nextState = new EnforcedState();
		}
		@Override
		public void visitNothingToDo() {
			nextState = this;
		}		

	}

	/**
	 * Reports DONE_WITH_WARNING; OK and NOTHING_TO_DO cannot lower it, while ENFORCED, ERROR,
	 * BLOCKING and RUNNING replace it, and NOT_STARTED turns it into BLOCKED.
	 */
	private static class WarningState implements State, TTaskExecStatusType.TypeVisitor {

		private State nextState;

		@Override
		public State triggerStatusChange(Integer status) {
			TTaskExecStatusType.visitType(status, this);
			return nextState;
		}

		@Override
		public Integer getCurrentStatus() {
			return TTaskExecStatusType.DONE_WITH_WARNING;
		}


		@Override
		public void visitNotStarted() {
			nextState = new BlockingState();
		}
		@Override
		public void visitRunning() {
			nextState = new RunningState();
		}
		@Override
		public void visitError() {
			nextState = new ErrorState();
		}
		@Override
		public void visitWarning() {
			nextState = this;
		}
		@Override
		public void visitOk() {
			nextState = this;
		}
		@Override
		public void visitBlocking() {
			nextState = new BlockingState();
		}
		@Override
		public void visitDoneWithWarning() {
			nextState = this;
		}
		@Override
		public void visitEnforced() {
			nextState = new EnforcedState();
		}
		@Override
		public void visitNothingToDo() {
			nextState = this;
		}
	}

	/**
	 * ENFORCED outranks warnings and OK but yields to ERROR, BLOCKING and RUNNING; NOT_STARTED
	 * turns it into BLOCKED.
	 */
	private static class EnforcedState implements State, TTaskExecStatusType.TypeVisitor {

		private State nextState;

		@Override
		public State triggerStatusChange(Integer status) {
			TTaskExecStatusType.visitType(status, this);
			return nextState;
		}

		@Override
		public Integer getCurrentStatus() {
			return TTaskExecStatusType.ENFORCED;
		}


		@Override
		public void visitNotStarted() {
			nextState = new BlockingState();
		}
		@Override
		public void visitRunning() {
			nextState = new RunningState();
		}
		@Override
		public void visitError() {
			nextState = new ErrorState();
		}
		@Override
		public void visitWarning() {
			nextState = this;
		}
		@Override
		public void visitOk() {
			nextState = this;
		}
		@Override
		public void visitBlocking() {
			nextState = new BlockingState();
		}
		@Override
		public void visitDoneWithWarning() {
			nextState = this;
		}
		@Override
		public void visitEnforced() {
			nextState = this;
		}
		@Override
		public void visitNothingToDo() {
			nextState = this;
		}
	}

	/**
	 * ERROR gives way only to BLOCKING and NOT_STARTED (both giving BLOCKED) and to RUNNING; for
	 * example, ERROR then ENFORCED stays ERROR.
	 */
	private static class ErrorState implements State, TTaskExecStatusType.TypeVisitor {

		private State nextState;

		@Override
		public State triggerStatusChange(Integer status) {
			TTaskExecStatusType.visitType(status, this);
			return nextState;
		}

		@Override
		public Integer getCurrentStatus() {
			return TTaskExecStatusType.ERROR;
		}


		@Override
		public void visitError() {
			nextState = this;
		}
		@Override
		public void visitWarning() {
			nextState = this;
		}
		@Override
		public void visitOk() {
			nextState = this;
		}
		@Override
		public void visitBlocking() {
			nextState = new BlockingState();
		}
		@Override
		public void visitDoneWithWarning() {
			nextState = this;
		}
		@Override
		public void visitNotStarted() {
			nextState = new BlockingState();
		}
		@Override
		public void visitRunning() {
			nextState = new RunningState();
		}
		@Override
		public void visitEnforced() {
			nextState = this;
		}
		@Override
		public void visitNothingToDo() {
			nextState = this;
		}
	}

	/**
	 * Lowest-ranked finished status: it maps codes like InitialState, except that NOT_STARTED
	 * gives BLOCKED and NOTHING_TO_DO keeps this instance.
	 */
	private static class NothingToDoState implements State, TTaskExecStatusType.TypeVisitor {

		private State nextState;

		@Override
		public State triggerStatusChange(Integer status) {
			TTaskExecStatusType.visitType(status, this);
			return nextState;
		}

		@Override
		public Integer getCurrentStatus() {
			return TTaskExecStatusType.NOTHING_TO_DO;
		}


		@Override
		public void visitNotStarted() {
			nextState = new BlockingState();
		}
		@Override
		public void visitRunning() {
			nextState = new RunningState();
		}
		@Override
		public void visitError() {
			nextState = new ErrorState();
		}
		@Override
		public void visitWarning() {
			nextState = new WarningState();
		}
		@Override
		public void visitOk() {
			nextState = new OkState();
		}
		@Override
		public void visitBlocking() {
			nextState = new BlockingState();
		}
		@Override
		public void visitDoneWithWarning() {
			nextState = new WarningState();
		}
		@Override
		public void visitEnforced() {
			nextState = new EnforcedState();
		}
		@Override
		public void visitNothingToDo() {
			nextState = this;			
		}
	}
}
