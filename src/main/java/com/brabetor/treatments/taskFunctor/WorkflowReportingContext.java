/*
 * Records and looks up audit ids during a reporting run, keyed either by entity id, entity type id
 * and generation task id, or by process execution id. It also answers whether a generation task is
 * global.
 */
package com.brabetor.treatments.taskFunctor;

import com.brabetor.core.mo.ManagedObject;

/**
 * L'interface est destinée à gérer l'utilisation des auditId dans le cadre d'un report complet.
 * Permet également d'indiquer si la tache est globale.
 */
public interface WorkflowReportingContext {

	void addAuditId(final Integer entityId, final Integer entityTypeId, final Integer generationTaskId, final Integer auditId);

	/**
	 * The argument order differs from the four-argument overload: auditId comes second and
	 * generationTaskId last, so swapping them compiles but stores the wrong value.
	 */
	void addAuditId(final Integer processExecId, final Integer auditId, final Integer generationTaskId);

	public Integer getAuditId(final Integer entityId, final Integer entityTypeId, final Integer generationTaskId);

	Integer getAuditId(final Integer processExecId);

	void addAlreadyLaunchedAuditId(final ManagedObject taskExecMo, final ManagedObject headerMo);

	/**
	 * Indique si la tache est globale
	 */
	public boolean isGlobalTask(final Integer generationTaskId);

	/**
	 * This context does nothing: additions are dropped, lookups give null and no task counts as
	 * global, so adding a value and then reading it back still returns null.
	 */
	WorkflowReportingContext NULL= new WorkflowReportingContext() {
		@Override
		public void addAuditId(Integer entityId, Integer entityTypeId, Integer generationTaskId, Integer auditId) {

		}

		@Override
		public void addAuditId(Integer processExecId, Integer auditId, Integer generationTaskId) {

		}

		@Override
		public Integer getAuditId(Integer entityId, Integer entityTypeId, Integer generationTaskId) {
			return null;
		}

		@Override
		public Integer getAuditId(Integer processExecId) {
			return null;
		}
		@Override
		public void addAlreadyLaunchedAuditId(ManagedObject taskExecMo, ManagedObject headerMo) {}

		@Override
		public boolean isGlobalTask(Integer generationTaskId) {
			return false;
		}
	};
}
