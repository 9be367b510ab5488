/*
 * Stand-in of the application server (the client's host, which is not part of this code): the reads of
 * its BatchService, the executions of the treatments in its database.
 */
package standin.server;

import static com.brabetor.core.sql.constraints.Constraints.and;
import static com.brabetor.core.sql.constraints.Constraints.equal;
import static com.brabetor.core.sql.constraints.Constraints.in;

import com.brabetor.core.message.MessageSerializer;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.MoList;
import com.brabetor.metamodel.functions.treatment.TreatmentExecType;
import com.brabetor.metamodel.functions.treatment.TreatmentResultType;
import com.brabetor.metamodel.typology.TMsgType;
import com.brabetor.metamodel.typology.TMsgTypeType;

import java.util.ArrayList;
import java.util.List;

/**
 * The status and return code of an execution (TREATMENT_EXEC), 0 when there is none, and the texts of
 * its results (TREATMENT_RESULT) of the message types asked: the message, else the result value.
 */
public class StandInBatchService {

	public int getStatus(long execId) {
		return execValue(execId, TreatmentExecType.STATUS_ID);
	}

	public List<Integer> getStatuses(List<Long> execIds) {
		List<Integer> statuses = new ArrayList<>();
		execIds.forEach(execId -> statuses.add(getStatus(execId)));
		return statuses;
	}

	public int getReturnCode(long execId) {
		return execValue(execId, TreatmentExecType.EXEC_RETURN_CODE);
	}

	public List<Integer> getReturnCodes(List<Long> execIds) {
		List<Integer> returnCodes = new ArrayList<>();
		execIds.forEach(execId -> returnCodes.add(getReturnCode(execId)));
		return returnCodes;
	}

	public List<String> getTreatmentResults(long execId, boolean printMessageInfo, boolean printMessageWarning, boolean printMessageError) {
		List<Integer> messageTypes = new ArrayList<>();
		if (printMessageInfo) {
			messageTypes.add(TMsgTypeType.INFO_MSG_TYPE_ID);
		}
		if (printMessageWarning) {
			messageTypes.add(TMsgTypeType.WARNING_MSG_TYPE_ID);
		}
		if (printMessageError) {
			messageTypes.add(TMsgTypeType.ERROR_MSG_TYPE_ID);
		}
		List<String> texts = new ArrayList<>();
		if (!messageTypes.isEmpty()) {
			StandInRows.read(db -> StandInRows.rows(db, TreatmentResultType.INSTANCE, and(equal(TreatmentResultType.EXEC_ID, execId),
					equal(TreatmentResultType.MESSAGE_ID, TMsgType.ID), in(TMsgType.MESSAGE_TYPE_ID, messageTypes)))).forEach(mo -> {
				String serializedMessage = mo.get(TreatmentResultType.SERIALIZED_MSG);
				texts.add(serializedMessage != null ? MessageSerializer.readBASE64(serializedMessage).toString() : mo.get(TreatmentResultType.RESULT_VALUE));
			});
		}
		return texts;
	}

	private static int execValue(long execId, Field<Integer> field) {
		MoList mos = StandInRows.read(db -> StandInRows.rows(db, TreatmentExecType.INSTANCE, equal(TreatmentExecType.ID, execId)));
		Integer value = mos.isEmpty() ? null : mos.get(0).get(field);
		return value == null ? 0 : value;
	}
}
