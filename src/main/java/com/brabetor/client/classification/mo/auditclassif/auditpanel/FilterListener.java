/*
 * Callback that receives the new group id after AuditTableMoFilter switches groups.
 */
package com.brabetor.client.classification.mo.auditclassif.auditpanel;

interface FilterListener {
	void refreshFilter(Integer groupId);
}
