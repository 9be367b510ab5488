package com.brabetor.client.fia.cashflows;

import static org.junit.Assert.assertEquals;

import com.brabetor.model.drim.CashFlow;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.Test;

/**
 * The row events of the cash flow table name the row of the cash flow added or removed.
 */
public class CashFlowTableModelTest {

	@Test
	public void addingAndRemovingAnEarlierCashFlowNameItsRow() {
		CashFlowTableModel model = new CashFlowTableModel();
		model.setCashFlowList(Collections.singletonList(new CashFlow(new Date(86400000L * 40), 2.0)));
		List<String> events = new ArrayList<>();
		model.addTableModelListener(e -> events.add(e.getType() + ":" + e.getFirstRow() + "-" + e.getLastRow()));
		CashFlow january = new CashFlow(new Date(0), 1.0);
		model.addCashFlow(january);
		model.removeCashFlow(january);
		// INSERT is 1 and DELETE -1
		assertEquals("[1:0-0, -1:0-0]", events.toString());
	}
}
