package com.brabetor.client.access;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetImpl;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.utils.serializer.MoChangeSetSerializer;
import com.brabetor.core.operations.MoOperationErrorCallback;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.collections.MultiValuesHashMap;
import com.brabetor.core.ws.interfaces.MoService;
import com.brabetor.cxf.ClientFactory;
import com.brabetor.interfaces.assetallocation.operations.AssetAllocationOperationContext;
import com.brabetor.interfaces.datamgt.operations.instrument.EventCreationAndVersioningFromInstrumentOperationContext;
import com.brabetor.interfaces.datamgt.operations.instrument.InstrumentUpdateWithVersioningOperationContext;
import com.brabetor.interfaces.datamgt.operations.instrument.InstrumentUpdateWithVersioningOperationContext.InstrumentModification;
import com.brabetor.interfaces.datamgt.operations.instrument.InstrumentUpdateWithVersioningOperationContext.Modification;
import com.brabetor.interfaces.datamgt.operations.portfolio.aggregatedholdings.LoadAggregatedHoldingsOperationContext;
import com.brabetor.interfaces.eqafia.operations.equity.ThirdCurrencyConversionOpeContext;
import com.brabetor.interfaces.settings.operations.SettingPrepareImportOperationContext;
import com.brabetor.interfaces.tech.operations.QueryAnalysisOperationContext;
import com.brabetor.interfaces.tech.operations.treatments.ExecInformation;
import com.brabetor.interfaces.tech.operations.treatments.LastTreatmentExecOperationContext;
import com.brabetor.interfaces.workflow.operations.tasklist.UserTaskListContext;
import com.brabetor.interfaces.workflow.operations.tasklist.UserTaskType;
import com.brabetor.interfaces.workflow.ws.WorkflowBatchService;
import com.brabetor.metamodel.assetAllocation.result.AssetAllocationReportResultType;
import com.brabetor.metamodel.assetAllocation.setting.AssetAllocationReportComponentSettingType;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionType;
import com.brabetor.metamodel.functions.treatment.TreatmentExecType;
import com.brabetor.metamodel.instrument.ATTRInstrumentType;
import com.brabetor.metamodel.instrument.InstrumentType;
import com.brabetor.metamodel.portfolio.ATTRHoldingType;
import com.brabetor.metamodel.portfolio.ATTRLinkAttrPtfBenchType;
import com.brabetor.metamodel.portfolio.AggregatedHoldingType;
import com.brabetor.metamodel.portfolio.PartialPeriodSettingsType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.results.AttrPerfEffectsType;
import com.brabetor.metamodel.segmentation.UdGroupType;
import com.brabetor.metamodel.segmentation.UdHierarchyType;
import com.brabetor.metamodel.segmentation.UdSegmentType;
import com.brabetor.metamodel.segmentation.typology.TypologyDescriptionType;
import com.brabetor.metamodel.segmentation.typology.TypologyGroupType;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.typology.TFrequencyType;
import com.brabetor.metamodel.typology.TSegmentTypeType;
import com.brabetor.metamodel.typology.TStatusType;
import com.brabetor.metamodel.workflow.TProcessTemplateTypeType;
import com.brabetor.metamodel.workflow.WFPhaseType;
import com.brabetor.metamodel.workflow.WFProcessEntityAssocType;
import com.brabetor.metamodel.workflow.WFProcessTemplateType;
import com.brabetor.metamodel.workflow.WFProcessType;
import com.brabetor.metamodel.workflow.WFTaskType;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * MoService.run operations of the stand-in application server read back by their contexts through the
 * client's MoAccessProxy.runOperation, as the screens run them.
 */
public class StandInOperationsTest {
	/**
	 * Wraps any throwable reported by an operation in an AssertionError, which JUnit reports as a
	 * test failure.
	 */
	private static final MoOperationErrorCallback FAIL = throwable -> {
		throw new AssertionError(throwable);
	};

	private static StandInTestServer standIn;
	private static MoService moService;
	private static MoAccessProxy moAccess;

	@BeforeClass
	public static void startServer() throws Exception {
		standIn = new StandInTestServer("standin-operations-test");
		moService = standIn.moService;
		moAccess = standIn.moAccess();
	}

	@AfterClass
	public static void stopServer() {
		standIn.stop();
	}

	@Test
	public void theLastExecutionOfEachEntityIsReadBackWithItsStatus() throws Exception {
		// Reference data comes from the metamodel's initial rows and status constants rather than
		// from rows created here.
		Integer treatmentDefId = TreatmentDefinitionType.INSTANCE.getInitialMos().get(0).get(TreatmentDefinitionType.ID);
		Object error = TStatusType.MO_EXIT_ON_ERROR.get(TStatusType.ID);
		Object success = TStatusType.MO_EXECUTED_SUCCESSFULLY.get(TStatusType.ID);
		MoSet moSet = new MoSetImpl();
		// Asks for three ids and uses first, first + 1 and first + 2 for the three executions.
		long first = moService.getNextLongId(TreatmentExecType.INSTANCE.getName(), 3);
		// Entity 10 gets a success then an error under the higher id, and entity 20 a single
		// success. The expected result is one row per entity: first + 1 for entity 10 and first +
		// 2 for entity 20.
		storeExec(moSet, first, treatmentDefId, 10, success);
		storeExec(moSet, first + 1, treatmentDefId, 10, error);
		storeExec(moSet, first + 2, treatmentDefId, 20, success);
		moService.applyChanges(MoChangeSetSerializer.serialize(moSet), moAccess.getUserId(), null);

		LastTreatmentExecOperationContext context = new LastTreatmentExecOperationContext(new Integer[]{treatmentDefId},
				new Integer[]{TEntityTypeType.PORTFOLIO}, FAIL);
		moAccess.runOperation(context);

		assertEquals(2, context.getResult().getMoList().size());
		assertEquals(2, context.getResult().getExecInfos().size());
		// The execution marked with an error must be first + 1, and first, the older execution of
		// entity 10, must not appear at all.
		for (ExecInformation execInfo : context.getResult().getExecInfos()) {
			assertEquals(execInfo.getExecId() == first + 1, execInfo.isHasError());
			assertTrue(execInfo.getExecId() != first);
		}
	}

	/**
	 * Adds a row to the caller's MoSet without sending it, so all three executions go out in one
	 * applyChanges.
	 */
	private static void storeExec(MoSet moSet, long id, Integer treatmentDefId, int portfolioId, Object statusId) {
		ManagedObject execMo = moSet.create(KeyBuilder.createSingle(TreatmentExecType.INSTANCE, id));
		moSet.update(execMo.getKey(), TreatmentExecType.TREATMENT_DEF_ID, treatmentDefId);
		moSet.update(execMo.getKey(), TreatmentExecType.ENTITY_TYPE_ID, TEntityTypeType.PORTFOLIO);
		moSet.update(execMo.getKey(), TreatmentExecType.EXEC_ENTITY_ID, portfolioId);
		// The cast is needed because the status id is read as an Object from the status constants.
		moSet.update(execMo.getKey(), TreatmentExecType.STATUS_ID, (Integer) statusId);
	}

	@Test
	public void anAssetAllocationRunIsReadForItsComponentSettingAndEndDate() throws Exception {
		// Month 11 is December in GregorianCalendar, so this is 2023-12-31, and the date used for
		// id 33 is 2023-11-30.
		Date endDate = new GregorianCalendar(2023, 11, 31).getTime();
		MoSet moSet = new MoSetImpl();
		// Row 31 matches both setting 7 and the end date. Row 32 has setting 8 and row 33 an
		// earlier end date, so only 31 should be answered.
		storeAssetAllocationResult(moSet, 31L, 7, endDate);
		storeAssetAllocationResult(moSet, 32L, 8, endDate);
		storeAssetAllocationResult(moSet, 33L, 7, new GregorianCalendar(2023, 10, 30).getTime());
		moService.applyChanges(MoChangeSetSerializer.serialize(moSet), moAccess.getUserId(), null);

		// Portfolio 40 is the one written on every stored result. The component setting is passed
		// as a bare object carrying only its id 7.
		AssetAllocationOperationContext context = AssetAllocationOperationContext.Builder.init(40, endDate, "en", FAIL, 1).withComponentSetting(
				ManagedObjectBuilder.init(AssetAllocationReportComponentSettingType.INSTANCE).set(AssetAllocationReportComponentSettingType.ID, 7).getMo()).get();
		moAccess.runOperation(context);

		assertEquals(Collections.singletonList(31L), context.getAssetAllocationResultMos().getValues(AssetAllocationReportResultType.ID));
	}

	private static void storeAssetAllocationResult(MoSet moSet, long id, int componentSettingId, Date endDate) {
		ManagedObject resultMo = moSet.create(KeyBuilder.createSingle(AssetAllocationReportResultType.INSTANCE, id));
		moSet.update(resultMo.getKey(), AssetAllocationReportResultType.PORTF_ID, 40);
		moSet.update(resultMo.getKey(), AssetAllocationReportResultType.CALCUL_DATE, endDate);
		moSet.update(resultMo.getKey(), AssetAllocationReportResultType.END_DATE, endDate);
		moSet.update(resultMo.getKey(), AssetAllocationReportResultType.REPORT_COMPONENT_SETTING_ID, componentSettingId);
	}

	@Test
	public void aSettingsFileCreatesItsNewSettingsAndChangesTheStoredOnesWhereverTheyStand() throws Exception {
		// A single stored setting, id 1 with code STORED, which the imported file names again.
		MoSet moSet = new MoSetImpl();
		Key storedKey = moSet.create(KeyBuilder.createSingle(PartialPeriodSettingsType.INSTANCE, 1)).getKey();
		moSet.update(storedKey, PartialPeriodSettingsType.CODE, "STORED");
		moSet.update(storedKey, PartialPeriodSettingsType.NAME, "Stored");
		moService.applyChanges(MoChangeSetSerializer.serialize(moSet), moAccess.getUserId(), null);

		// The file holds one unknown code, NEW, and one stored code, STORED, with a new name.
		SettingPrepareImportOperationContext context = SettingPrepareImportOperationContext.init("<Settings>"
				+ "<PartialPeriodSettings name='New one' code='NEW'/><PartialPeriodSettings name='Stored renamed' code='STORED'/></Settings>", FAIL);
		moAccess.runOperation(context);

		// The context hands back a MoSet of changes, and the test checks its new and updated marks
		// and values.
		MoSet importMoSet = context.getImportResultsMoSet();
		ManagedObject newMo = importMoSet.getAll(PartialPeriodSettingsType.INSTANCE).stream()
				.filter(mo -> "NEW".equals(mo.get(PartialPeriodSettingsType.CODE))).findFirst().get();
		// The NEW setting appears as a new object under a key chosen by the operation, found here
		// by its code.
		assertTrue(importMoSet.isNew(newMo.getKey()));
		// The STORED setting is matched by its code to the stored row, keeps key 1 and has only
		// its name marked as updated.
		assertTrue(importMoSet.isUpdated(storedKey, PartialPeriodSettingsType.NAME));
		assertEquals("Stored renamed", importMoSet.getAll(PartialPeriodSettingsType.INSTANCE).stream()
				.filter(mo -> mo.getKey().equals(storedKey)).findFirst().get().get(PartialPeriodSettingsType.NAME));
	}

	@Test
	public void aQueryVariableIsBoundAsAParameterWhenTheColumnsAreRead() {
		// The query is built from the metamodel's own table and column names and ends in the
		// @userId variable. The analysis must still answer the selected column, and only that one.
		QueryAnalysisOperationContext context = new QueryAnalysisOperationContext("select " + TechUserType.NAME.getColumnName()
				+ " from " + TechUserType.INSTANCE.getTableName() + " where " + TechUserType.ID.getColumnName() + " = @userId", FAIL);
		moAccess.runOperation(context);

		assertEquals(Collections.singletonList(TechUserType.NAME.getColumnName()), context.getResults());
	}

	@Test
	public void aConversionAnswersTheStoredRowsOfEachConstraintThatAreInTheCurrencyAsked() throws Exception {
		// Uses the first initial portfolio and the first two initial currencies as reference data.
		Integer portfolioId = PortfolioType.INSTANCE.getInitialMos().get(0).get(PortfolioType.ID);
		Integer currencyId = TCurrencyType.INSTANCE.getInitialMos().get(0).get(TCurrencyType.ID);
		Integer otherCurrencyId = TCurrencyType.INSTANCE.getInitialMos().get(1).get(TCurrencyType.ID);
		// The epoch date is used for every date, so the link's begin date and the results' dates
		// are the same instant.
		Date date = new Date(0);
		MoSet moSet = new MoSetImpl();
		// The link row ties the portfolio to currencyId, the currency the two stored result rows
		// are expected to be answered in.
		ManagedObject linkMo = moSet.create(KeyBuilder.init(ATTRLinkAttrPtfBenchType.INSTANCE).set(ATTRLinkAttrPtfBenchType.ATPTF_ID, portfolioId)
				.set(ATTRLinkAttrPtfBenchType.PORTF_CONFIG_ID, 1).set(ATTRLinkAttrPtfBenchType.BEGIN_DATE, date).getKey());
		moSet.update(linkMo.getKey(), ATTRLinkAttrPtfBenchType.CURRENCY_ID, currencyId);
		// Reserves two ids, and the loop stores rows first and first + 1.
		long first = moService.getNextLongId(AttrPerfEffectsType.INSTANCE.getName(), 2);
		for (long id = first; id < first + 2; id++) {
			ManagedObject resultMo = moSet.create(KeyBuilder.createSingle(AttrPerfEffectsType.INSTANCE, id));
			moSet.update(resultMo.getKey(), AttrPerfEffectsType.PORTFOLIO_ID, portfolioId);
			moSet.update(resultMo.getKey(), AttrPerfEffectsType.CALCUL_DATE, date);
			moSet.update(resultMo.getKey(), AttrPerfEffectsType.BEGIN_DATE, date);
			moSet.update(resultMo.getKey(), AttrPerfEffectsType.END_DATE, date);
		}
		moService.applyChanges(MoChangeSetSerializer.serialize(moSet), moAccess.getUserId(), null);

		// Both calls use the same two constraints. Asking in the link's currency should return
		// both rows, while the other currency returns none.
		ThirdCurrencyConversionOpeContext inCurrency = conversion(currencyId, first);
		ThirdCurrencyConversionOpeContext inOtherCurrency = conversion(otherCurrencyId, first);

		assertEquals(2, inCurrency.getResults().size());
		assertEquals(0, inOtherCurrency.getResults().size());
	}

	private static ThirdCurrencyConversionOpeContext conversion(Integer currencyId, long first) {
		// Adds one constraint per stored id, two in all, so each constraint selects one row.
		ThirdCurrencyConversionOpeContext context = ThirdCurrencyConversionOpeContext.init(currencyId, AttrPerfEffectsType.INSTANCE, false, false, false)
				.addConstraint(Constraints.equal(AttrPerfEffectsType.ID, first)).addConstraint(Constraints.equal(AttrPerfEffectsType.ID, first + 1))
				.withOperationErrorFunctor(FAIL).get();
		moAccess.runOperation(context);
		return context;
	}

	@Test
	public void aLaunchedProcessIsReadBackByTheTaskListWithOneTaskExecutionPerEntity() throws Exception {
		MoSet moSet = new MoSetImpl();
		// Template 1 holds phase 1 at position 0, which holds task 1, a manual validation assigned
		// by default to the test user.
		Key templateKey = moSet.create(KeyBuilder.createSingle(WFProcessTemplateType.INSTANCE, 1)).getKey();
		moSet.update(templateKey, WFProcessTemplateType.CODE, "MCLOSE");
		moSet.update(templateKey, WFProcessTemplateType.NAME, "Monthly close");
		moSet.update(templateKey, WFProcessTemplateType.TEMPLATE_TYPE_ID, TProcessTemplateTypeType.PORTFOLIO_DATA);
		Key phaseKey = moSet.create(KeyBuilder.createSingle(WFPhaseType.INSTANCE, 1)).getKey();
		moSet.update(phaseKey, WFPhaseType.NAME, "Phase");
		moSet.update(phaseKey, WFPhaseType.TEMPLATE_ID, 1);
		moSet.update(phaseKey, WFPhaseType.PHASE_POSITION, 0);
		Key taskKey = moSet.create(KeyBuilder.createSingle(WFTaskType.INSTANCE, 1)).getKey();
		moSet.update(taskKey, WFTaskType.NAME, "Task");
		moSet.update(taskKey, WFTaskType.TREATMENT_ID, TreatmentDefinitionType.MANUAL_VALIDATION);
		moSet.update(taskKey, WFTaskType.PHASE_ID, 1);
		moSet.update(taskKey, WFTaskType.TASK_POSITION, 0);
		moSet.update(taskKey, WFTaskType.DEFAULT_USER_ID, moAccess.getUserId());
		// Process 1 uses template 1 on portfolio entities, with the first initial frequency.
		Key processKey = moSet.create(KeyBuilder.createSingle(WFProcessType.INSTANCE, 1)).getKey();
		moSet.update(processKey, WFProcessType.CODE, "ALPHA_M");
		moSet.update(processKey, WFProcessType.NAME, "Alpha monthly");
		moSet.update(processKey, WFProcessType.TEMPLATE_ID, 1);
		moSet.update(processKey, WFProcessType.ENTITY_TYPE_ID, TEntityTypeType.PORTFOLIO);
		moSet.update(processKey, WFProcessType.FREQUENCY_ID, TFrequencyType.INSTANCE.getInitialMos().get(0).get(TFrequencyType.ID));
		// An association is a key only, process 1 with one entity id, for entities 10, 20 and 30.
		for (int entityId : new int[]{10, 20, 30}) {
			moSet.create(KeyBuilder.init(WFProcessEntityAssocType.INSTANCE).set(WFProcessEntityAssocType.PROCESS_ID, 1).set(WFProcessEntityAssocType.ENTITY_ID, entityId).getKey());
		}
		moService.applyChanges(MoChangeSetSerializer.serialize(moSet), moAccess.getUserId(), null);
		Date productionDate = new GregorianCalendar(2023, 11, 31).getTime();

		// Launches through a separate WorkflowBatchService proxy on the server URL and returns the
		// id of the new process execution. Entity 30, the only id in the first int array, is then
		// expected to be absent from the task list.
		long processExecId = ClientFactory.getPrivateService(WorkflowBatchService.class, standIn.server.getUrl())
				.launchWorkflowProcess(1, productionDate, new Date(), new int[]{30}, new int[0], moAccess.getUserId());

		// The window runs from 2023-12-01 to now, which covers the production date of 2023-12-31.
		UserTaskListContext context = new UserTaskListContext(moAccess.getUserId(), new Date(), UserTaskListContext.EntityType.ALL,
				new GregorianCalendar(2023, 11, 1).getTime(), new Date(), null, FAIL);
		moAccess.runOperation(context);
		// The result may hold other object types, so only the user task rows are kept.
		MoList userTaskMos = MoUtils.filter(context.getResultMos(), UserTaskType.INSTANCE);
		// Entities 10 and 20 are expected, each with its own task execution, all under the one
		// launched process execution. The cast matches the long id to the int values of the field.
		assertEquals(new HashSet<>(Arrays.asList(10, 20)), userTaskMos.getUniqueValues(UserTaskType.ENTITY_ID));
		assertEquals(2, userTaskMos.getUniqueValues(UserTaskType.TASK_EXEC_ID).size());
		assertEquals(Collections.singleton((int) processExecId), userTaskMos.getUniqueValues(UserTaskType.PROCESS_EXEC_ID));
	}

	@Test
	public void anInstrumentEditIsAppliedToItsReleaseAndAnEmptiedNameIsRefused() throws Exception {
		// Creates the instrument with a name and code through the event-creation operation before
		// any edit is made to it.
		int instrumentId = moAccess.getNextId(InstrumentType.INSTANCE);
		moAccess.runOperation(EventCreationAndVersioningFromInstrumentOperationContext.create(null, null, ManagedObjectBuilder.init(InstrumentType.INSTANCE)
				.set(InstrumentType.ID, instrumentId).set(InstrumentType.NAME, "Share A").set(InstrumentType.INTERNAL_CODE, "SHA").getMo(), FAIL));
		// Modifications are grouped by instrument id and name the field by its metamodel name.
		MultiValuesHashMap<Integer, Modification> modifications = new MultiValuesHashMap<>();
		modifications.add(instrumentId, new InstrumentModification(ATTRInstrumentType.NAME.getName(), "Share A renamed"));
		InstrumentUpdateWithVersioningOperationContext context = InstrumentUpdateWithVersioningOperationContext.create(null, modifications, "", FAIL);
		moAccess.runOperation(context);
		// A valid rename produces no message.
		assertTrue(context.getMessages().isEmpty());

		modifications = new MultiValuesHashMap<>();
		// A null name is answered with an ERROR message, and the stored name stays "Share A
		// renamed". That shows the first edit was applied and the second one was not.
		modifications.add(instrumentId, new InstrumentModification(ATTRInstrumentType.NAME.getName(), null));
		context = InstrumentUpdateWithVersioningOperationContext.create(null, modifications, "", FAIL);
		moAccess.runOperation(context);
		assertEquals(Message.ERROR, context.getMessages().get(0).getLevel());
		assertEquals(List.of("Share A renamed"), moAccess.startQuery(ATTRInstrumentType.INSTANCE, Constraints.equal(ATTRInstrumentType.ID, instrumentId))
				.selectAll().execute().getValues(ATTRInstrumentType.NAME));
	}

	@Test
	public void theHoldingsOfAPortfolioAreClassifiedInTheGroupsOfTheirInstrumentsWithTheirWeights() throws Exception {
		Integer portfolioId = PortfolioType.INSTANCE.getInitialMos().get(0).get(PortfolioType.ID);
		Integer euro = TCurrencyType.INSTANCE.getInitialMos().get(0).get(TCurrencyType.ID);
		Integer dollar = TCurrencyType.INSTANCE.getInitialMos().get(1).get(TCurrencyType.ID);
		Date date = new GregorianCalendar(2024, 0, 31).getTime();
		// Segment 900 classifies instruments by currency. Groups 901 and 902 sit under root group
		// 900 and are mapped to euro and dollar. Bond 911 is in euro and share 912 in dollar, held
		// for 300 and 100 on the same date.
		store(ManagedObjectBuilder.initWithDefaultValues(UdSegmentType.INSTANCE).set(UdSegmentType.ID, 900).set(UdSegmentType.EXT_CODE, "CUR").set(UdSegmentType.EXT_NAME, "By currency")
						.set(UdSegmentType.SEGMENT_TYPE_ID, TSegmentTypeType.INSTRUMENT_CLASSIFICATION_ID).getMo(),
				group(900, "By currency"), group(901, "Euro"), group(902, "Dollar"), child(901), child(902), currency(901, euro), currency(902, dollar),
				instrument(911, "Bond", euro), instrument(912, "Share", dollar), holding(portfolioId, 911, date, 300d), holding(portfolioId, 912, date, 100d));

		// Aggregates the holdings of the portfolio over segment 900 at the holding date.
		LoadAggregatedHoldingsOperationContext context = LoadAggregatedHoldingsOperationContext.Builder.init(portfolioId, 900, date, false, false, false, "en", FAIL).get();
		moAccess.runOperation(context);

		// Only aggregated rows are kept here, because the result also carries instrument rows,
		// which are counted at the end.
		MoList rowMos = MoUtils.filter(context.getResultMos(), AggregatedHoldingType.INSTANCE);
		ManagedObject euroMo = rowMos.findMo(AggregatedHoldingType.GROUP_NAME, "Euro");
		ManagedObject bondMo = rowMos.findMo(AggregatedHoldingType.INSTR_ID, 911);
		// The bond row hangs under the Euro group row through its parent id.
		assertEquals(euroMo.get(AggregatedHoldingType.ID), bondMo.get(AggregatedHoldingType.PARENT_ID));
		// Weights are taken over the portfolio total of 400: 300 / 400 = 0.75 for the bond. The
		// Euro group holds only the bond, so it has the same 0.75, and Dollar has 100 / 400 =
		// 0.25.
		assertEquals(0.75d, bondMo.get(AggregatedHoldingType.WEIGHT_IN_PORTF_CUR), 1e-9);
		assertEquals(0.75d, euroMo.get(AggregatedHoldingType.WEIGHT_IN_PORTF_CUR), 1e-9);
		assertEquals(0.25d, rowMos.findMo(AggregatedHoldingType.GROUP_NAME, "Dollar").get(AggregatedHoldingType.WEIGHT_IN_PORTF_CUR), 1e-9);
		assertEquals(rowMos.findMo(AggregatedHoldingType.GROUP_NAME, "Dollar").get(AggregatedHoldingType.ID),
				rowMos.findMo(AggregatedHoldingType.INSTR_ID, 912).get(AggregatedHoldingType.PARENT_ID));
		assertEquals(2, MoUtils.filter(context.getResultMos(), ATTRInstrumentType.INSTANCE).size());
	}

	private static ManagedObject group(int id, String name) {
		// Every group, including root 900, belongs to segment 900 and uses its name as both code
		// and name.
		return ManagedObjectBuilder.initWithDefaultValues(UdGroupType.INSTANCE).set(UdGroupType.ID, id).set(UdGroupType.UD_SEGMENT_ID, 900)
				.set(UdGroupType.EXT_CODE, name).set(UdGroupType.EXT_NAME, name).getMo();
	}

	private static ManagedObject child(int groupId) {
		// Places a group directly under root group 900.
		return ManagedObjectBuilder.init(UdHierarchyType.INSTANCE).set(UdHierarchyType.ANCESTOR_ID, 900).set(UdHierarchyType.GROUP_ID, groupId).getMo();
	}

	private static ManagedObject currency(int groupId, Integer currencyId) {
		// Maps a group to a currency through the instrument-currency typology description.
		return ManagedObjectBuilder.initWithDefaultValues(TypologyGroupType.INSTANCE).set(TypologyGroupType.GROUP_ID, groupId)
				.set(TypologyGroupType.TYPOLOGY_DESCR_ID, TypologyDescriptionType.MO_INSTR_CURRENCY.get(TypologyDescriptionType.TYPOLOGY_DESCR_ID))
				.set(TypologyGroupType.TYPOLOGY_ID, currencyId).getMo();
	}

	private static ManagedObject instrument(int id, String name, Integer currencyId) {
		// Cloning the first initial instrument fills its other fields, and only id, code, name and
		// currency are replaced.
		return ATTRInstrumentType.INSTANCE.getInitialMos().get(0).cloneBuilder().set(ATTRInstrumentType.ID, id)
				.set(ATTRInstrumentType.CODE, name).set(ATTRInstrumentType.NAME, name).set(ATTRInstrumentType.CURRENCY_ID, currencyId).getMo();
	}

	private static ManagedObject holding(Integer portfolioId, int instrumentId, Date date, double value) {
		// Values are given in portfolio currency, the figures the weights above are computed from.
		return ManagedObjectBuilder.initWithDefaultValues(ATTRHoldingType.INSTANCE).set(ATTRHoldingType.PORTFOLIO_ID, portfolioId).set(ATTRHoldingType.INSTR_ID, instrumentId)
				.set(ATTRHoldingType.DATE, date).set(ATTRHoldingType.HOLD_TYPE_ID, 1).set(ATTRHoldingType.VALUE_IN_PORTF_CUR, value).getMo();
	}

	/**
	 * Copies each prepared object into a fresh MoSet as a create plus one update per non-null
	 * non-key field, and sends them all in one applyChanges. Null fields are skipped, so they are
	 * never sent as updates.
	 */
	private static void store(ManagedObject... mos) throws Exception {
		MoSet moSet = new MoSetImpl();
		for (ManagedObject mo : mos) {
			moSet.create(mo.getKey());
			for (Field field : mo.getObjectType().getFieldsWithoutKeyFields()) {
				if (mo.get(field) != null) {
					moSet.update(mo.getKey(), field, mo.get(field));
				}
			}
		}
		moService.applyChanges(MoChangeSetSerializer.serialize(moSet), moAccess.getUserId(), null);
	}
}
