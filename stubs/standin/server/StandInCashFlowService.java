/*
 * Stand-in of the application server (the client's host, which is not part of this code): its
 * CashFlowService, the cash flows of the instruments of its database.
 */
package standin.server;

import static com.brabetor.core.sql.constraints.Constraints.equal;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.services.ServicesRepository;
import com.brabetor.dao.InstrumentDAO;
import com.brabetor.functionaltools.InstrumentManager;
import com.brabetor.functionaltools.cashflow.CashFlowManager;
import com.brabetor.metamodel.instrument.ATTRInstrumentType;
import com.brabetor.metamodel.instrument.CashFlowType;
import com.brabetor.model.attr.ATTRInstrument;
import com.brabetor.model.attr.ATTRInstrumentPK;
import com.brabetor.model.attr.CashFlowParametersForScreen;
import com.brabetor.model.drim.CashFlow;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The cash flows of an instrument; a save replaces all of them with the ones given and sets the
 * instrument's cash flow flag through the code's {@link InstrumentDAO}; a generation computes them,
 * from the instrument as the call gives it, with the code's {@link CashFlowManager}.
 */
public class StandInCashFlowService {

	/**
	 * The coupons and the redemption of the instrument given (the screen's dates, face value, coupon
	 * and frequency), from its issue date (today when it has none); none for a type without flows.
	 */
	public List<CashFlow> generateCashFlows(ATTRInstrument attrInstr, CashFlowParametersForScreen scr) {
		ManagedObject instrMo = ManagedObjectBuilder.init(ATTRInstrumentType.INSTANCE)
				.set(ATTRInstrumentType.ID, attrInstr.getId())
				.set(ATTRInstrumentType.RELEASE_NUMBER, attrInstr.getReleaseNumber())
				.set(ATTRInstrumentType.NAME, attrInstr.getName())
				.set(ATTRInstrumentType.CASH_FLOW_FLAG, attrInstr.getCashFlowFlag())
				.set(ATTRInstrumentType.MATURITY_DATE, attrInstr.getMaturityDate())
				.set(ATTRInstrumentType.FACE_VALUE, attrInstr.getFaceValue())
				.set(ATTRInstrumentType.ISSUE_DATE, attrInstr.getIssueDate())
				.set(ATTRInstrumentType.CURRENCY_ID, attrInstr.getCurrencyId())
				.set(ATTRInstrumentType.FIRST_INTEREST_DATE, attrInstr.getFirstInterestDate())
				.set(ATTRInstrumentType.INSTR_TYPE_ID, attrInstr.getInstrTypeId())
				.getMo();
		Date minDate = attrInstr.getIssueDate() != null ? attrInstr.getIssueDate() : new Date();
		return StandInRows.read(db -> {
			ServicesRepository services = StandInResultOperations.services(db);
			try (InstrumentManager instrumentManager = new InstrumentManager(db, services);
					CashFlowManager cashFlowManager = new CashFlowManager(instrumentManager, services, false, db)) {
				List<CashFlow> cashFlows = new ArrayList<>();
				cashFlowManager.generateCashFlows(instrMo, scr, minDate).forEach(mo -> cashFlows.add(CashFlow.of(mo)));
				return cashFlows;
			}
		});
	}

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
