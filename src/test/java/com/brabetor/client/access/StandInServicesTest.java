package com.brabetor.client.access;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetImpl;
import com.brabetor.core.mo.utils.serializer.MoChangeSetSerializer;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.ws.interfaces.MoService;
import com.brabetor.cxf.ClientFactory;
import com.brabetor.interfaces.common.types.CalculationPeriods;
import com.brabetor.interfaces.common.types.EntitySelection;
import com.brabetor.interfaces.common.types.SingleDate;
import com.brabetor.interfaces.datamgt.ws.DataMgtBatchService;
import com.brabetor.interfaces.datamgt.ws.TypologyService;
import com.brabetor.interfaces.di.ws.DataImportBatchService;
import com.brabetor.interfaces.eqafia.types.EQAOption;
import com.brabetor.interfaces.eqafia.types.SelectedEntities;
import com.brabetor.interfaces.eqafia.ws.EQABatchService;
import com.brabetor.interfaces.eqafia.ws.RestitutionEquityService;
import com.brabetor.interfaces.fia.ws.BasketService;
import com.brabetor.interfaces.fia.ws.CashFlowService;
import com.brabetor.interfaces.tech.ws.BatchService;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionInstances;
import com.brabetor.metamodel.functions.treatment.TreatmentExecType;
import com.brabetor.metamodel.instrument.ATTRInstrumentType;
import com.brabetor.metamodel.instrument.AttrInstrumentTypogenType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.results.AttrPerfEffectsType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.typology.TFrequencyType;
import com.brabetor.metamodel.typology.TIndexClassType;
import com.brabetor.metamodel.typology.TInstrumentTypeType;
import com.brabetor.metamodel.typology.TStatusType;
import com.brabetor.metamodel.typology.TSysInstrTypeType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeType;
import com.brabetor.model.attr.ATTRInstrument;
import com.brabetor.model.attr.AttrPerfEffects;
import com.brabetor.model.attr.CashFlowParametersForScreen;
import com.brabetor.model.commons.AbstractTypology;
import com.brabetor.model.drim.CashFlow;
import com.brabetor.model.drim.InstrBasket;
import com.brabetor.model.drim.typology.TIndexClass;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The stand-in application server's services through the client's own proxies, on its database.
 */
public class StandInServicesTest {
	/**
	 * Started once before the first test and stopped after the last, so every proxy in the class
	 * talks to the same server and the same logged-in session.
	 */
	private static StandInTestServer standIn;
	private static MoService moService;
	/**
	 * The logged-in user's id, passed wherever a service call or change set needs the acting user.
	 */
	private static int userId;

	/**
	 * Runs once: the StandInTestServer constructor picks a free port, starts the server on its own
	 * in-memory database and logs in before any test builds a proxy.
	 */
	@BeforeClass
	public static void startServerAndLogIn() throws Exception {
		standIn = new StandInTestServer("standin-services-test");
		moService = standIn.moService;
		userId = standIn.userId;
	}

	/**
	 * Stopping also resets the static session id, so a later class logs in to its own server
	 * afresh.
	 */
	@AfterClass
	public static void stopServer() {
		standIn.stop();
	}

	@Test
	public void theResultsOfAPortfolioAreItsRootRowsInThePeriodUpToItsApprovalDate() throws Exception {
		// Ids are reserved from the server's sequence so the two portfolios cannot collide with
		// rows that other tests create in the shared database.
		int portfolioId = moService.getNextId(PortfolioType.INSTANCE.getName(), 1);
		int otherPortfolioId = moService.getNextId(PortfolioType.INSTANCE.getName(), 1);
		MoSet moSet = new MoSetImpl();
		// Both portfolios get the same approval-to date, 28 February 2020, so only the portfolio
		// id tells their results apart.
		for (int id : new int[]{portfolioId, otherPortfolioId}) {
			create(moSet, PortfolioType.INSTANCE, id, PortfolioType.CODE, "P" + id, PortfolioType.NAME, "Portfolio " + id,
					PortfolioType.APPROVAL_TO_DATE, date(2020, 2, 28));
		}
		// The January and March ids are kept as the expected rows; the other three results are
		// there only to be filtered out.
		long january = result(moSet, portfolioId, 10, date(2020, 1, 1), date(2020, 1, 31));
		long march = result(moSet, portfolioId, 10, date(2020, 3, 1), date(2020, 3, 31));
		result(moSet, portfolioId, 11, date(2020, 1, 1), date(2020, 1, 31)); // a group of the segment
		result(moSet, portfolioId, 10, date(2019, 12, 1), date(2019, 12, 31)); // before the period
		// Same group and period as January but on the other portfolio, so it must be dropped by
		// the portfolio id.
		result(moSet, otherPortfolioId, 10, date(2020, 1, 1), date(2020, 1, 31));
		// The two portfolios and all five results are written in one change set, so the results'
		// portfolio ids resolve in the same apply.
		moService.applyChanges(MoChangeSetSerializer.serialize(moSet), userId, null);

		RestitutionEquityService service = ClientFactory.getPrivateService(RestitutionEquityService.class, standIn.server.getUrl());
		// The arguments 1 and 3 match the config and frequency ids that result() writes. With the
		// last argument true, the March row is returned even though it ends on 31 March, after the
		// 28 February approval date; the rows come back in date order.
		List<AttrPerfEffects> all = service.getAttrPerfEffectsAtLevelOnPeriod(portfolioId, 1, 3, null, null, date(2020, 1, 1), date(2020, 3, 31), null, true);
		assertEquals(List.of(january, march), all.stream().map(AttrPerfEffects::getId).toList());
		// The returned row carries its portfolio resolved, down to the name written above.
		assertEquals("Portfolio " + portfolioId, all.get(0).getPortfolio().getName());
		// With false, March (ending 31 March) falls after the 28 February approval date and is
		// dropped, leaving only January.
		List<AttrPerfEffects> approved = service.getAttrPerfEffectsAtLevelOnPeriod(portfolioId, 1, 3, null, null, date(2020, 1, 1), date(2020, 3, 31), null, false);
		assertEquals(List.of(january), approved.stream().map(AttrPerfEffects::getId).toList());
	}

	@Test
	public void aSavedBasketIsReadBackUntilDeleted() throws Exception {
		BasketService service = ClientFactory.getPrivateService(BasketService.class, standIn.server.getUrl());
		InstrBasket basket = new InstrBasket();
		basket.setCode("BSK");
		basket.setName("Basket");
		basket.setDate(date(2021, 6, 30));
		// The new basket has no id; the saved one is recovered from the list, which must then hold
		// exactly this basket.
		service.saveInstrBasket(basket);
		List<InstrBasket> baskets = service.getInstrBasketList();
		assertEquals(1, baskets.size());
		InstrBasket saved = baskets.get(0);
		assertEquals("Basket", saved.getName());

		// The object read back is saved again. The next assertion expects a single name, so this
		// save must replace the row, not add a second one.
		saved.setName("Renamed basket");
		service.saveInstrBasket(saved);
		assertEquals(List.of("Renamed basket"), service.getInstrBasketList().stream().map(InstrBasket::getName).toList());

		// Deletion reports true, and afterwards the list is empty, as on a fresh database.
		assertTrue(service.deleteInstrBasket(saved));
		assertTrue(service.getInstrBasketList().isEmpty());
	}

	@Test
	public void theIndexClassesComeWithTheirNamesInTheLanguageAsked() throws Exception {
		TypologyService service = ClientFactory.getPrivateService(TypologyService.class, standIn.server.getUrl());
		// Typologies are asked for by class name, with the language code that fixes their labels.
		List<AbstractTypology> classes = service.getTypologies(new String[]{TIndexClass.class.getName()}, "en");
		// get() throws if the equity class is missing, which fails the test before any assertion.
		AbstractTypology equity = classes.stream().filter(typology -> TIndexClassType.EQUITY_ID.equals(typology.getId())).findFirst().get();
		assertTrue(equity instanceof TIndexClass);
		assertEquals("Equity", ((TIndexClass) equity).toString("en"));
		// Every typology returned for this one class name must be a TIndexClass.
		assertFalse(classes.stream().anyMatch(typology -> !(typology instanceof TIndexClass)));
	}

	/**
	 * Adds an AttrPerfEffects row to the MoSet, with a long id from the server, config 1,
	 * frequency 3, segment 10 and the calculation date equal to the end date. Nothing is stored
	 * until the caller applies the set. The id is returned so the caller can compare it with the
	 * service's results.
	 */
	private static long result(MoSet moSet, int portfolioId, int groupId, Date beginDate, Date endDate) throws Exception {
		long id = moService.getNextLongId(AttrPerfEffectsType.INSTANCE.getName(), 1);
		create(moSet, AttrPerfEffectsType.INSTANCE, id, AttrPerfEffectsType.PORTFOLIO_ID, portfolioId, AttrPerfEffectsType.PORTF_CONFIG_ID, 1,
				AttrPerfEffectsType.FREQUENCY_ID, 3, AttrPerfEffectsType.UD_SEGMENT_ID, 10, AttrPerfEffectsType.USER_DEFINED_GROUP_ID, groupId,
				AttrPerfEffectsType.BEGIN_DATE, beginDate, AttrPerfEffectsType.END_DATE, endDate, AttrPerfEffectsType.CALCUL_DATE, endDate);
		return id;
	}

	/**
	 * fieldsAndValues alternates Field and value: element i is the field and element i + 1 its
	 * value. An odd count throws ArrayIndexOutOfBoundsException on the last pair. Every pair
	 * updates the row just created under the key built from objectType and id.
	 */
	@SuppressWarnings({"unchecked", "rawtypes"})
	private static void create(MoSet moSet, com.brabetor.core.metamodel.ObjectType objectType, Object id, Object... fieldsAndValues) {
		ManagedObject mo = moSet.create(KeyBuilder.createSingle(objectType, id));
		for (int i = 0; i < fieldsAndValues.length; i += 2) {
			moSet.update(mo.getKey(), (Field) fieldsAndValues[i], fieldsAndValues[i + 1]);
		}
	}

	/**
	 * Month is 1-based here and converted to Calendar's 0-based month. For example, date(2020, 2,
	 * 28) becomes GregorianCalendar(2020, 1, 28), which is 28 February 2020 at midnight in the
	 * default time zone.
	 */
	private static Date date(int year, int month, int day) {
		return new GregorianCalendar(year, month - 1, day).getTime();
	}

	@Test
	public void theCashFlowsOfABondAreGeneratedFromTheInstrumentAsGiven() throws Exception {
		int bondTypeId = moService.getNextId(TInstrumentTypeType.INSTANCE.getName(), 1);
		MoSet moSet = new MoSetImpl();
		// The instrument type is stored so that the bond's type id resolves on the server to the
		// system bond type.
		create(moSet, TInstrumentTypeType.INSTANCE, bondTypeId, TInstrumentTypeType.EXT_CODE, "BOND", TInstrumentTypeType.SYS_INSTR_TYPE_ID, TSysInstrTypeType.BOND_ID);
		moService.applyChanges(MoChangeSetSerializer.serialize(moSet), userId, null);
		ATTRInstrument bond = new ATTRInstrument(); // not stored: the call carries it
		bond.setId(1);
		bond.setReleaseNumber(1);
		bond.setInstrTypeId(bondTypeId);
		bond.setIssueDate(date(2021, 1, 15));
		bond.setMaturityDate(date(2024, 3, 15));
		bond.setFaceValue(1000d);

		CashFlowService service = ClientFactory.getPrivateService(CashFlowService.class, standIn.server.getUrl());
		// The parameters give 15 March 2024 as the date, a 0.05 rate and annual coupons, against a
		// face value of 1000.
		List<CashFlow> flows = service.generateCashFlows(bond, new CashFlowParametersForScreen(date(2024, 3, 15), 0.05, TFrequencyType.Frequency.ANNUALLY));
		// Maturity appears twice, once for the principal and once for the last coupon; the coupon
		// dates then step back a year at a time to 15 March 2021.
		assertEquals(List.of(date(2024, 3, 15), date(2024, 3, 15), date(2023, 3, 15), date(2022, 3, 15), date(2021, 3, 15)),
				flows.stream().map(CashFlow::getDate).toList());
		assertEquals(1000, flows.get(0).getPrincipalAmount(), 1e-9);
		// A full annual coupon is 1000 × 0.05 = 50.
		assertEquals(50, flows.get(1).getInterestAmount(), 1e-9);
		assertEquals(50, flows.get(3).getInterestAmount(), 1e-9);
		// From 15 January to 15 March 2021 is 31 + 28 = 59 days, so the expected value is 50 × 59
		// / 365 ≈ 8.08.
		assertEquals(50 * 59 / 365d, flows.get(4).getInterestAmount(), 1e-9); // the first coupon runs from the issue date
	}

	@Test
	public void aLaunchedTreatmentEndsOnErrorAtOnceAndIsTheLastOfItsPortfolio() throws Exception {
		// The id is only reserved; no portfolio row is written for it here.
		int portfolioId = moService.getNextId(PortfolioType.INSTANCE.getName(), 1);
		EQABatchService service = ClientFactory.getPrivateService(EQABatchService.class, standIn.server.getUrl());
		// The entity type is given as the ordinal of EntitySelection.PTF, followed by the
		// portfolio id.
		SelectedEntities portfolio = new SelectedEntities(EntitySelection.PTF.ordinal(), portfolioId, 1);
		long first = service.launchEquitiesAttribSingleDate(portfolio, new CalculationPeriods(), new SingleDate(date(2023, 6, 30), date(2023, 1, 31)),
				new EQAOption(), userId);
		// A second launch for the same portfolio and dates, so the last-treatment flag has to pass
		// from the first run to this one.
		long second = service.launchEquitiesAttribSingleDate(portfolio, new CalculationPeriods(), new SingleDate(date(2023, 6, 30), date(2023, 1, 31)),
				new EQAOption(), userId);

		// The treatment row is read back through the client's MoAccess; get(0) throws if the
		// launch stored no row.
		ManagedObject execMo = standIn.moAccess().startQuery(TreatmentExecType.INSTANCE, Constraints.equal(TreatmentExecType.ID, second)).selectAll().execute().get(0);
		assertEquals(TreatmentDefinitionInstances.MO_ATTRIBUTION_EFFECT.getId(), execMo.get(TreatmentExecType.TREATMENT_DEF_ID));
		assertEquals(TEntityTypeType.PORTFOLIO, (int) execMo.get(TreatmentExecType.ENTITY_TYPE_ID));
		assertEquals(portfolioId, (int) execMo.get(TreatmentExecType.EXEC_ENTITY_ID));
		assertEquals(userId, (int) execMo.get(TreatmentExecType.BRABETOR_USER_ID));
		// The run is read straight after the launch and is already in error, and the next line
		// checks that error counts as an ended status.
		assertEquals(TStatusType.STATUS_EXEC_ERROR, (int) execMo.get(TreatmentExecType.STATUS_ID));
		assertTrue(TStatusType.getEndedStatusIds().contains(execMo.get(TreatmentExecType.STATUS_ID)));
		assertEquals(true, execMo.get(TreatmentExecType.LAST_TREATMENT));
		// The earlier run for the same portfolio has lost its last-treatment flag.
		assertEquals(false, standIn.moAccess().startQuery(TreatmentExecType.INSTANCE, Constraints.equal(TreatmentExecType.ID, first)).selectAll().execute().get(0)
				.get(TreatmentExecType.LAST_TREATMENT));
		List<String> errors = ClientFactory.getPrivateService(BatchService.class, standIn.server.getUrl()).getTreatmentResults(second, false, false, true);
		assertEquals(1, errors.size());
		// The message itself is passed as the assertion text, so a failure shows what the server
		// reported.
		assertTrue(errors.get(0), errors.get(0).contains("Equity Attribution"));
	}

	@Test
	public void theInstrumentGenerationVersionsTheImportedInstrumentsAndEndsSuccessfully() throws Exception {
		int bondTypeId = moService.getNextId(TInstrumentTypeType.INSTANCE.getName(), 1);
		MoSet moSet = new MoSetImpl(); // as the typology screen writes it
		// The ext code BONDS is the value the CSV's INSTRUMENT_TYPE column carries, which is how
		// the imported row finds its type.
		create(moSet, TInstrumentTypeType.INSTANCE, bondTypeId, TInstrumentTypeType.EXT_CODE, "BONDS", TInstrumentTypeType.SYS_INSTR_TYPE_ID, TSysInstrTypeType.BOND_ID);
		moService.applyChanges(MoChangeSetSerializer.serialize(moSet), userId, null);
		// This one list gives both the CSV header and each column's position in the format.
		List<String> fields = List.of("MAIN_SECURITY_CODE", "NAME", "INSTRUMENT_TYPE", "CURRENCY", "ISSUE_DATE", "MATURITY_DATE", "FACE_VALUE", "COUPON", "COUPON_FREQUENCY");
		Path directory = Files.createTempDirectory("instruments");
		// One header line, then one bond. Its dates use the MM/dd/yyyy pattern declared in the
		// format, and its coupon frequency is written as ANNUALLY.
		Files.writeString(directory.resolve("bonds.csv"), String.join(";", fields) + "\nB5;Bond 5%;BONDS;EUR;01/15/2024;01/15/2029;1000;0.05;ANNUALLY\n");
		// headerCount="1" skips the header line; the directory and naming convention point the
		// import at the one file just written.
		StringBuilder format = new StringBuilder("<source><csv headerCount=\"1\" separator=\";\" directoryPath=\"" + directory + "\" namingConvention=\"bonds.csv\"/>"
				+ "<format name=\"Bonds\" stream=\"INSTRUMENT\" datePattern=\"MM/dd/yyyy\">");
		// pos is the 0-based index into fields; for example, NAME gets pos 1 and COUPON_FREQUENCY
		// gets pos 8.
		for (int i = 0; i < fields.size(); i++) {
			format.append("<column field=\"").append(fields.get(i)).append("\" pos=\"").append(i).append("\"/>");
		}
		// The format string is closed here; the returned id is the import's own treatment run.
		long importExecId = ClientFactory.getPrivateService(DataImportBatchService.class, standIn.server.getUrl()).launchDataImport(1, format + "</format></source>", false, userId);

		long execId = ClientFactory.getPrivateService(DataMgtBatchService.class, standIn.server.getUrl())
				.launchIntegrationInfocentre(userId, false, false, true, false, new int[0]);
		// Both statuses are read right after the launch calls, without waiting.
		for (long anExecId : new long[]{importExecId, execId}) { // as the client's batch launcher follows them
			assertEquals(TStatusType.STATUS_EXEC_SUCCESS, (int) standIn.moAccess().startQuery(TreatmentExecType.INSTANCE, Constraints.equal(TreatmentExecType.ID, anExecId))
					.selectAll().execute().get(0).get(TreatmentExecType.STATUS_ID));
		}
		// The imported instrument is found by its security code B5.
		ManagedObject releaseMo = standIn.moAccess().startQuery(ATTRInstrumentType.INSTANCE, Constraints.equal(ATTRInstrumentType.CODE, "B5")).selectAll().execute().get(0);
		// The maturity 01/15/2029 was parsed with MM/dd/yyyy into 15 January 2029, and the face
		// value is stored as a double.
		assertEquals(List.of("Bond 5%", 170 /* EUR */, date(2029, 1, 15), 1000d), List.of(releaseMo.get(ATTRInstrumentType.NAME), releaseMo.get(ATTRInstrumentType.CURRENCY_ID),
				releaseMo.get(ATTRInstrumentType.MATURITY_DATE), releaseMo.get(ATTRInstrumentType.FACE_VALUE)));
		// The coupon is not a column of the instrument row. It is a typogen row keyed by the
		// instrument id and the fixed-interest-rate typogen type.
		assertEquals(0.05, standIn.moAccess().startQuery(AttrInstrumentTypogenType.INSTANCE, Constraints.and(Constraints.equal(AttrInstrumentTypogenType.ATINS_ID, releaseMo.get(ATTRInstrumentType.ID)),
				Constraints.equal(AttrInstrumentTypogenType.TYPOGEN_TYPE_ID, TTypogenTypeType.INSTRUMENT_FIXED_INTEREST_RATE.getId()))).selectAll().execute().get(0)
				.get(AttrInstrumentTypogenType.DOUBLE_VALUE), 1e-9);
	}
}
