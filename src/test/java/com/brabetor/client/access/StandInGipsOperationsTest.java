package com.brabetor.client.access;

import static org.junit.Assert.assertEquals;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetImpl;
import com.brabetor.core.mo.utils.serializer.MoChangeSetSerializer;
import com.brabetor.core.operations.MoOperationContext;
import com.brabetor.core.operations.MoOperationErrorCallback;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.ws.interfaces.MoService;
import com.brabetor.interfaces.composites.operations.gips.ApprovalDateUpdaterOperationContext;
import com.brabetor.interfaces.composites.operations.gips.GipsResultsOperationContext;
import com.brabetor.metamodel.gips.GipsCompositeResultType;
import com.brabetor.metamodel.gips.GipsCompositeType;
import com.brabetor.metamodel.gips.GipsFirmResultType;
import com.brabetor.metamodel.portfolio.PortfolioHierarchyCompositionType;
import com.brabetor.metamodel.portfolio.PortfolioType;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * GIPS operations of the stand-in server, sent and read back by their contexts as MoAccessProxy does,
 * on rows stored through MoService.applyChanges.
 */
public class StandInGipsOperationsTest {
	/**
	 * Passed as the entity type of the results request, with firm id 1 as the entity asked.
	 */
	private static final int FIRM_ENTITY_TYPE_ID = 58;
	/**
	 * Written on every stored composite and firm result and asked of the results operation, so the
	 * stored rows and the request carry the same currency id.
	 */
	private static final int EURO = 170;

	private static StandInTestServer standIn;
	private static MoService moService;
	private static int userId;

	@BeforeClass
	public static void startServer() throws Exception {
		standIn = new StandInTestServer("standin-gips-test");
		moService = standIn.moService;
		userId = standIn.userId;
	}

	@AfterClass
	public static void stopServer() {
		standIn.stop();
	}

	@Test
	public void theResultsOfAFirmAreThoseOfItsCompositesAtTheLatestEndDateUpToTheDateAsked() throws Exception {
		// Composites 101 and 102 belong to firm 1 and 103 to firm 2. Composite 101 has results
		// ending 2020-11-30, 2020-12-31 and 2021-01-31, while 102 and 103 end 2020-12-31.
		composite(101, 1);
		composite(102, 1);
		composite(103, 2);
		compositeResult(1001, 101, day(2020, 11, 30));
		compositeResult(1002, 101, day(2020, 12, 31));
		compositeResult(1003, 102, day(2020, 12, 31));
		compositeResult(1004, 103, day(2020, 12, 31));
		compositeResult(1005, 101, day(2021, 1, 31));
		// Firm result 11 ends on the date the composites are expected to resolve to and 12 ends a
		// month earlier, so only 11 should come back.
		store(KeyBuilder.createSingle(GipsFirmResultType.INSTANCE, 11), GipsFirmResultType.FIRM_ID, 1,
				GipsFirmResultType.CURRENCY_ID, EURO, GipsFirmResultType.END_DATE, day(2020, 12, 31));
		store(KeyBuilder.createSingle(GipsFirmResultType.INSTANCE, 12), GipsFirmResultType.FIRM_ID, 1,
				GipsFirmResultType.CURRENCY_ID, EURO, GipsFirmResultType.END_DATE, day(2020, 11, 30));

		// Asks for firm 1 on 2021-01-15. The latest end date not after it is 2020-12-31, so 1005
		// (after the date), 1001 (earlier) and 1004 (firm 2) are expected to be left out.
		GipsResultsOperationContext context = new GipsResultsOperationContext(FIRM_ENTITY_TYPE_ID, 1, day(2021, 1, 15), null, null,
				false, EURO, null, null, MoOperationErrorCallback.NULL, true);
		run(context);

		assertEquals(day(2020, 12, 31), context.getEndDateUsed());
		// The results are compared as sets because their order is not asserted.
		assertEquals(new HashSet<>(Arrays.asList(1002L, 1003L)),
				new HashSet<>(new MoList(context.getGipsResultMos()).getValues(GipsCompositeResultType.ID)));
		assertEquals(Collections.singletonList(11), new MoList(context.getFirmResultMos()).getValues(GipsFirmResultType.ID));
	}

	@Test
	public void aCompositeHoldingThePortfolioTakesTheEarliestApprovalDateOfItsMembers() throws Exception {
		// Composite 201 holds portfolios 210 and 211, and 202 holds 212, each portfolio with its
		// own approval date.
		composite(201, 1);
		composite(202, 1);
		portfolio(210, day(2020, 6, 30));
		portfolio(211, day(2020, 3, 31));
		portfolio(212, day(2019, 3, 31));
		membership(201, 210);
		membership(201, 211);
		membership(202, 212);

		// Runs only for portfolio 210, so only composites holding 210 are expected to change.
		run(new ApprovalDateUpdaterOperationContext(210, MoOperationErrorCallback.NULL));

		// Composite 201 takes 2020-03-31 from member 211, the earliest of its members, rather than
		// the later 2020-06-30 of 210 itself. Composite 202 does not hold 210 and keeps no date,
		// even though its member 212 has the earliest date of all.
		assertEquals(day(2020, 3, 31), approvalDate(201));
		assertEquals(null, approvalDate(202));
	}

	private static void run(MoOperationContext context) throws Exception {
		// The context supplies the operation id and arguments, and the raw result data goes back
		// into processOperationResult. The context's getters are read only after this call.
		context.processOperationResult(moService.run(context.getOperationId(), context.getArguments(), userId).getData());
	}

	private static void composite(int id, int firmId) throws Exception {
		// A start date of 2019-01-01 lies before every result and membership date used in these
		// tests.
		store(KeyBuilder.createSingle(GipsCompositeType.INSTANCE, id), GipsCompositeType.FIRM_ID, firmId, GipsCompositeType.START_DATE, day(2019, 1, 1));
	}

	private static void compositeResult(long id, int compositeId, Date endDate) throws Exception {
		// The portfolio id is set equal to the composite id. The theoretical begin and end dates
		// copy the actual ones.
		store(KeyBuilder.createSingle(GipsCompositeResultType.INSTANCE, id), GipsCompositeResultType.COMPOSITE_ID, compositeId,
				GipsCompositeResultType.PORTFOLIO_ID, compositeId, GipsCompositeResultType.FREQUENCY_ID, 3, GipsCompositeResultType.CURRENCY_ID, EURO,
				GipsCompositeResultType.BEGIN_DATE, day(2020, 1, 1), GipsCompositeResultType.END_DATE, endDate,
				GipsCompositeResultType.THEORETICAL_BEGIN_DATE, day(2020, 1, 1), GipsCompositeResultType.THEORETICAL_END_DATE, endDate);
	}

	private static void portfolio(int id, Date gipsApprovalDate) throws Exception {
		store(KeyBuilder.createSingle(PortfolioType.INSTANCE, id), PortfolioType.CODE, "P" + id, PortfolioType.NAME, "P" + id,
				PortfolioType.GIPS_APPROVAL_DATE, gipsApprovalDate);
	}

	private static void membership(int compositeId, int portfolioId) throws Exception {
		// A membership is a key only, made of parent composite, child portfolio and a begin date
		// of 2019-01-01, with no other fields.
		store(KeyBuilder.init(PortfolioHierarchyCompositionType.INSTANCE).set(PortfolioHierarchyCompositionType.PARENT_PTF_ID, compositeId)
				.set(PortfolioHierarchyCompositionType.CHILD_PTF_ID, portfolioId).set(PortfolioHierarchyCompositionType.BEGIN_DATE, day(2019, 1, 1)).getKey());
	}

	private static Date approvalDate(int compositeId) throws Exception {
		// Reads the composite back from the database through a query proxy, so the assertion sees
		// what the operation stored.
		return new MoQueryProxy(moService, Constraints.equal(GipsCompositeType.ID, compositeId), GipsCompositeType.INSTANCE, userId, false, false)
				.selectAll().execute().get(0).get(GipsCompositeType.APPROVAL_DATE);
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	private static void store(Key key, Object... fieldsAndValues) throws Exception {
		MoSet moSet = new MoSetImpl();
		ManagedObject mo = moSet.create(key);
		for (int i = 0; i < fieldsAndValues.length; i += 2) {
			moSet.update(mo.getKey(), (Field) fieldsAndValues[i], fieldsAndValues[i + 1]);
		}
		moService.applyChanges(MoChangeSetSerializer.serialize(moSet), userId, null);
	}

	private static Date day(int year, int month, int dayOfMonth) {
		// Months are 1-based here and GregorianCalendar months are 0-based, so day(2020, 12, 31)
		// builds GregorianCalendar(2020, 11, 31), midnight in the default time zone.
		return new GregorianCalendar(year, month - 1, dayOfMonth).getTime();
	}
}
