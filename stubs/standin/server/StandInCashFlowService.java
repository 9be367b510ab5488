/*
 * Stand-in of the application server (the client's host, which is not part of this code): its
 * CashFlowService, the cash flows of the instruments of its database.
 */
package standin.server;

import static com.brabetor.core.sql.constraints.Constraints.equal;

import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.dao.InstrumentDAO;
import com.brabetor.metamodel.instrument.CashFlowType;
import com.brabetor.model.attr.ATTRInstrumentPK;
import com.brabetor.model.drim.CashFlow;

import java.util.ArrayList;
import java.util.List;

/**
 * The cash flows of an instrument; a save replaces all of them with the ones given and sets the
 * instrument's cash flow flag through the code's {@link InstrumentDAO}.
 */
public class StandInCashFlowService {

	public List<CashFlow> getInstrumentCashFlows(Integer instrId) {
		return StandInRows.read(db -> {
			List<CashFlow> cashFlows = new ArrayList<>();
			StandInRows.rows(db, CashFlowType.INSTANCE, equal(CashFlowType.INSTR_ID, instrId)).forEach(mo -> cashFlows.add(CashFlow.of(mo)));
			return cashFlows;
		});
	}

	public boolean saveCashFlows(Integer instrId, List<CashFlow> cashFlows, boolean cashFlowFlag) {
		return StandInRows.write(db -> {
			db.getDeleteBuilder(CashFlowType.INSTANCE, equal(CashFlowType.INSTR_ID, instrId)).getDeleter().delete();
			for (CashFlow cashFlow : cashFlows) {
				db.insert(ManagedObjectBuilder.init(CashFlowType.INSTANCE)
						.set(CashFlowType.INSTR_ID, instrId)
						.set(CashFlowType.FLOW_TYPE_ID, cashFlow.getPk().getFlowType().getId())
						.set(CashFlowType.DATE, cashFlow.getDate())
						.set(CashFlowType.INTEREST_AMOUNT, cashFlow.getInterestAmount())
						.set(CashFlowType.PRINCIPAL_AMOUNT, cashFlow.getPrincipalAmount())
						.set(CashFlowType.GROSS_AMOUNT, cashFlow.getGrossAmount())
						.set(CashFlowType.NET_AMOUNT, cashFlow.getNetAmount())
						.set(CashFlowType.CF_SETTLEMENT_DATE, cashFlow.getSettlementDate())
						.getMo());
			}
			ATTRInstrumentPK instrKey = new ATTRInstrumentPK();
			instrKey.setId(instrId);
			new InstrumentDAO(db).updateInstrumentCashFlowFlag(instrKey, cashFlowFlag);
		});
	}
}
