/*
 * Stand-in of the application server (the client's host, which is not part of this code): its
 * FixedIncomeAuditService.
 */
package standin.server;

import com.brabetor.interfaces.fia.types.audit.Audit;

import java.util.Date;

/**
 * The fixed income calculation is not in the code: the audit of a computation is that of one with no
 * result, in the serialized form the client's audit frames read.
 */
public class StandInFixedIncomeAuditService {

	public String computeForAudit(Date beginDate, Date endDate, Integer portfId, Integer instrId, Integer configId) {
		return new Audit().serialize();
	}
}
