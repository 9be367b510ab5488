/*
 * Stand-in of the application server (the client's host, which is not part of this code): its answers
 * to the MoService.run operations of treatment executions, their follow-up and the check results.
 */
package standin.server;

import com.brabetor.checks.segmentation.ClassificationStructureCheck;
import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.utils.serializer.MoSerializer;
import com.brabetor.core.operations.AbstractMoOperationContext;
import com.brabetor.core.operations.OperationConstants;
import com.brabetor.core.operations.utils.SerializationUtils;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.DbFactory;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.period.Period;
import com.brabetor.interfaces.checks.datacontrol.DataControlResultDetailsOperationContext;
import com.brabetor.interfaces.checks.datacontrol.DataControlResultOperationContext;
import com.brabetor.interfaces.checks.gips.GipsCheckResultOperationContext;
import com.brabetor.interfaces.checks.operations.ClassificationStructureCheckerContext;
import com.brabetor.interfaces.checks.operations.InstrumentCheckResultsOperationContext;
import com.brabetor.interfaces.checks.operations.ReadInstrumentCheckRulesOperationContext;
import com.brabetor.interfaces.tech.operations.treatments.ExecInformation;
import com.brabetor.interfaces.tech.operations.treatments.LastTreatmentExecOperationContext;
import com.brabetor.interfaces.tech.operations.treatments.LoadTreatmentExecDescriptionOperationContext;
import com.brabetor.interfaces.tech.operations.treatments.LoadTreatmentExecHistoryOperationContext;
import com.brabetor.interfaces.tech.operations.treatments.LoadTreatmentExecViewOperationContext;
import com.brabetor.interfaces.tech.operations.treatments.LoadTreatmentInProgressOperationContext;
import com.brabetor.metamodel.BrabetorTypesRepository;
import com.brabetor.metamodel.checks.GipsAdministrationCheckType;
import com.brabetor.metamodel.checks.GipsCheckAggregatedResultType;
import com.brabetor.metamodel.checks.GipsMissingDataCheckType;
import com.brabetor.metamodel.checks.GipsReturnsConsistencyCheckType;
import com.brabetor.metamodel.checks.InspectionResultType;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionType;
import com.brabetor.metamodel.functions.treatment.TreatmentExecDescriptionType;
import com.brabetor.metamodel.functions.treatment.TreatmentExecType;
import com.brabetor.metamodel.instrument.InstrumentType;
import com.brabetor.metamodel.instrument.checks.InstrumentCheckRuleType;
import com.brabetor.metamodel.instrument.checks.InstrumentCheckRuleXmlType;
import com.brabetor.metamodel.instrument.checks.InstrumentCheckTemplateRuleAssocXmlType;
import com.brabetor.metamodel.instrument.checks.InstrumentCheckTemplateType;
import com.brabetor.metamodel.instrument.checks.InstrumentCheckTemplateXmlType;
import com.brabetor.metamodel.instrument.checks.utils.RuleIdAndTemplateResultId;
import com.brabetor.metamodel.results.datacontrol.AggregatedControlStatusKey;
import com.brabetor.metamodel.results.datacontrol.ControlStatus;
import com.brabetor.metamodel.results.datacontrol.DataControlResultType;
import com.brabetor.metamodel.results.instrument.InstrumentCheckAckType;
import com.brabetor.metamodel.results.instrument.InstrumentCheckRuleResultType;
import com.brabetor.metamodel.results.instrument.InstrumentCheckTemplateResultType;
import com.brabetor.metamodel.segmentation.UdSegmentType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.typology.TStatusType;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * Reads the treatment executions (TREATMENT_EXEC), their descriptions and the stored check results
 * through the code's own core.sql layer, filtered by the operations' arguments. The check that the code
 * holds (the classification structure check) is run as it is. What only the server's engines compute
 * (returns consistency, aggregated GIPS figures) is answered empty, in the form its context reads.
 */
public final class StandInTreatmentOperations {

	/** The statuses of an execution that has not ended yet (TStatusType). */
	private static final List<Object> RUNNING = Collections.singletonList(TStatusType.MO_RUNNING.get(TStatusType.ID));
	private static final List<Object> WAITING = Arrays.asList(TStatusType.MO_WAITING.get(TStatusType.ID),
			TStatusType.MO_TO_BE_STARTED.get(TStatusType.ID));

	private StandInTreatmentOperations() {
	}

	public static void register(Map<OperationConstants, StandInOperation> operations) {
		operations.put(OperationConstants.LAST_TREATMENT_EXEC_OPERATION, (data, userId) -> lastTreatmentExecs(data));
		operations.put(OperationConstants.LOAD_TREATMENT_EXEC_VIEW_OPERATION, (data, userId) -> treatmentExecView(data));
		operations.put(OperationConstants.LOAD_TREATMENT_EXEC_HISTORY, (data, userId) -> treatmentExecHistory(data));
		operations.put(OperationConstants.LOAD_TREATMENT_IN_PROGRESS_OPERATION, (data, userId) -> treatmentsInProgress(data));
		operations.put(OperationConstants.LOAD_TREATMENT_EXEC_DESCRIPTION, (data, userId) -> treatmentExecDescription(data));
		operations.put(OperationConstants.CHECK_INSPECTION_RESULT, (data, userId) -> inspectionResults(data));
		operations.put(OperationConstants.CLASSIFICATION_STRUCTURE_CHECKER_OPERATION, (data, userId) -> classificationStructure(data));
		operations.put(OperationConstants.READ_INSTRUMENT_CHECK_TEMPLATES, (data, userId) -> instrumentCheckTemplates());
		operations.put(OperationConstants.READ_INSTRUMENT_CHECK_RULES, (data, userId) -> instrumentCheckRules(data));
		operations.put(OperationConstants.INSTRUMENT_CHECK_RESULTS, (data, userId) -> instrumentCheckResults(data));
		operations.put(OperationConstants.RETURNS_CONSISTENCY_CHECK_OPERATION,
				(data, userId) -> AbstractMoOperationContext.serializeOperationResult(MoSetBuilder.init().getMoSet(), new ArrayList<>()));
		operations.put(OperationConstants.DATA_CONTROL_RESULT_OPERATION, (data, userId) -> dataControlResults(data));
		operations.put(OperationConstants.DATA_CONTROL_RESULT_DETAILS_OPERATION, (data, userId) -> dataControlResultDetails(data));
		operations.put(OperationConstants.GIPS_CHECK_AGGREGATED_RESULT, (data, userId) -> SerializationUtils.serializeInByteArray(out -> {
			out.writeObject(new ArrayList<Message>());
			MoSerializer.serialize(out, GipsCheckAggregatedResultType.INSTANCE, Collections.emptyList(), false);
		}));
		operations.put(OperationConstants.GIPS_CHECK_RESULT, (data, userId) -> gipsCheckResults(data));
	}

	/**
	 * The executions of one execution tree, or the last execution of each treatment definition, entity
	 * type and entity; then their exec information (error, warning) from their status.
	 */
	static byte[] lastTreatmentExecs(byte[] data) {
		LastTreatmentExecOperationContext.Arguments arguments = new LastTreatmentExecOperationContext.Arguments(data);
		List<ManagedObject> execMos;
		try (Db db = DbFactory.getDb()) {
			if (arguments.getExecId() != null) {
				execMos = StandInRows.rows(db, TreatmentExecType.INSTANCE, Constraints.or(Constraints.equal(TreatmentExecType.ID, arguments.getExecId()),
						Constraints.equal(TreatmentExecType.EXEC_ROOT_ID, arguments.getExecId())));
			} else {
				execMos = last(StandInRows.rows(db, TreatmentExecType.INSTANCE, Constraints.and(in(TreatmentExecType.TREATMENT_DEF_ID, arguments.getTreatmentDefIds()),
						in(TreatmentExecType.ENTITY_TYPE_ID, arguments.getEntityTypes()))));
			}
		}
		ArrayList<ExecInformation> execInfos = new ArrayList<>();
		for (ManagedObject execMo : execMos) {
			execInfos.add(ExecInformation.analyse(execMo.get(TreatmentExecType.ID), execMo.get(TreatmentExecType.STATUS_ID)));
		}
		return SerializationUtils.serializeInByteArray(out -> {
			MoSerializer.serialize(out, TreatmentExecType.INSTANCE, execMos, false);
			out.writeObject(execInfos);
		});
	}

	/** The execution of the highest id for each treatment definition, entity type and entity. */
	private static List<ManagedObject> last(List<ManagedObject> execMos) {
		Map<List<Object>, ManagedObject> lastByKey = new LinkedHashMap<>();
		for (ManagedObject execMo : execMos) {
			List<Object> key = Arrays.asList(execMo.get(TreatmentExecType.TREATMENT_DEF_ID), execMo.get(TreatmentExecType.ENTITY_TYPE_ID),
					execMo.get(TreatmentExecType.EXEC_ENTITY_ID));
			ManagedObject lastMo = lastByKey.get(key);
			if (lastMo == null || lastMo.get(TreatmentExecType.ID) < execMo.get(TreatmentExecType.ID)) {
				lastByKey.put(key, execMo);
			}
		}
		return new ArrayList<>(lastByKey.values());
	}

	/**
	 * The roots still running or waiting, those ended in the last seconds asked and those already shown;
	 * the children of roots; or some executions and their children.
	 */
	private static byte[] treatmentExecView(byte[] data) {
		LoadTreatmentExecViewOperationContext.Arguments arguments = new LoadTreatmentExecViewOperationContext.Arguments(data);
		Set<Long> execIds = arguments.getRootExecIds() == null ? Collections.emptySet() : arguments.getRootExecIds();
		Constraint constraint;
		switch (arguments.getLoadTreatmentExecType()) {
			case LOAD_CHILDREN_OF_A_ROOT:
				constraint = in(TreatmentExecType.EXEC_ROOT_ID, execIds);
				break;
			case LOAD_A_NODE_AND_ITS_CHILDREN:
				constraint = Constraints.or(in(TreatmentExecType.ID, execIds), in(TreatmentExecType.EXEC_FATHER_ID, execIds));
				break;
			default:
				List<Object> notEnded = new ArrayList<>(RUNNING);
				notEnded.addAll(WAITING);
				Constraint shown = Constraints.or(Constraints.in(TreatmentExecType.STATUS_ID, notEnded), in(TreatmentExecType.ID, execIds));
				if (arguments.getCompletedSeconds() > 0) {
					Date since = new Date(System.currentTimeMillis() - 1000L * arguments.getCompletedSeconds());
					shown = Constraints.or(shown, Constraints.greaterThan(TreatmentExecType.EXEC_END_DATE, since));
				}
				constraint = Constraints.and(Constraints.isNull(TreatmentExecType.EXEC_FATHER_ID), shown);
		}
		try (Db db = DbFactory.getDb()) {
			Map<ObjectType, List<ManagedObject>> mosByType = withEntities(db, StandInRows.rows(db, TreatmentExecType.INSTANCE, constraint));
			return SerializationUtils.serializeInByteArray(out -> {
				writeTypeNames(out, mosByType.keySet());
				out.writeInt(0);
				writeBlocks(out, mosByType);
			});
		}
	}

	/**
	 * The executions of the criteria (treatment type, start dates, user, statuses), the latest first up
	 * to the row limit; then the fathers of those whose father is not among them.
	 */
	private static byte[] treatmentExecHistory(byte[] data) {
		LoadTreatmentExecHistoryOperationContext.Arguments arguments = new LoadTreatmentExecHistoryOperationContext.Arguments(data);
		try (Db db = DbFactory.getDb()) {
			Constraint definitions = null;
			if (arguments.getTreatmentDefTypeIdCriteria() != null) {
				definitions = Constraints.in(TreatmentExecType.TREATMENT_DEF_ID, StandInRows.rows(db, TreatmentDefinitionType.INSTANCE,
						Constraints.equal(TreatmentDefinitionType.TYPE, arguments.getTreatmentDefTypeIdCriteria())).getValues(TreatmentDefinitionType.ID));
			}
			Constraint constraint = Constraints.and(Arrays.asList(definitions,
					arguments.getDateFromCriteria() == null ? null : Constraints.greaterThan(TreatmentExecType.EXEC_START_DATE, arguments.getDateFromCriteria()),
					arguments.getDateToCriteria() == null ? null : Constraints.lesserThan(TreatmentExecType.EXEC_START_DATE, arguments.getDateToCriteria()),
					arguments.getUserIdCriteria() == null ? null : Constraints.equal(TreatmentExecType.BRABETOR_USER_ID, arguments.getUserIdCriteria()),
					arguments.getStatusIdsCriteria().isEmpty() ? null : Constraints.in(TreatmentExecType.STATUS_ID, arguments.getStatusIdsCriteria())));
			MoList execMos = db.getQueryBuilder(TreatmentExecType.INSTANCE, constraint).selectAll().orderByDesc(TreatmentExecType.ID)
					.setMaxRowCount(arguments.getRowLimitationCount() + 1).getQuery().executeAsMoList();
			boolean limitationReached = execMos.size() > arguments.getRowLimitationCount();
			List<ManagedObject> shownMos = new ArrayList<>(execMos.subList(0, Math.min(execMos.size(), arguments.getRowLimitationCount())));
			HashSet<Long> fatherIds = new HashSet<>();
			Set<Long> missing = missingFathers(shownMos);
			while (!missing.isEmpty()) {
				MoList fatherMos = StandInRows.rows(db, TreatmentExecType.INSTANCE, Constraints.in(TreatmentExecType.ID, missing));
				fatherIds.addAll(fatherMos.getValues(TreatmentExecType.ID));
				shownMos.addAll(fatherMos);
				missing = fatherMos.isEmpty() ? Collections.emptySet() : missingFathers(shownMos);
			}
			Map<ObjectType, List<ManagedObject>> mosByType = withEntities(db, shownMos);
			return SerializationUtils.serializeInByteArray(out -> {
				writeTypeNames(out, mosByType.keySet());
				out.writeInt(0);
				writeBlocks(out, mosByType);
				out.writeObject(fatherIds);
				out.writeObject(new HashSet<Long>());
				out.writeBoolean(limitationReached);
			});
		}
	}

	private static Set<Long> missingFathers(List<ManagedObject> execMos) {
		Set<Long> ids = new HashSet<>();
		Set<Long> fatherIds = new HashSet<>();
		for (ManagedObject execMo : execMos) {
			ids.add(execMo.get(TreatmentExecType.ID));
			if (execMo.get(TreatmentExecType.EXEC_FATHER_ID) != null) {
				fatherIds.add(execMo.get(TreatmentExecType.EXEC_FATHER_ID));
			}
		}
		fatherIds.removeAll(ids);
		return fatherIds;
	}

	/** The running executions (and the waiting ones when asked), with the node that runs each. */
	private static byte[] treatmentsInProgress(byte[] data) {
		LoadTreatmentInProgressOperationContext.Arguments arguments = new LoadTreatmentInProgressOperationContext.Arguments(data);
		List<Object> statuses = new ArrayList<>(RUNNING);
		if (arguments.withWaitingProcess()) {
			statuses.addAll(WAITING);
		}
		try (Db db = DbFactory.getDb()) {
			MoList execMos = StandInRows.rows(db, TreatmentExecType.INSTANCE, Constraints.in(TreatmentExecType.STATUS_ID, statuses));
			HashMap<Long, String> nodeIps = new HashMap<>();
			HashMap<Long, String> nodeNames = new HashMap<>();
			for (ManagedObject execMo : execMos) {
				nodeIps.put(execMo.get(TreatmentExecType.ID), execMo.get(TreatmentExecType.NODE_IP));
				nodeNames.put(execMo.get(TreatmentExecType.ID), execMo.get(TreatmentExecType.NODE_NAME));
			}
			Map<ObjectType, List<ManagedObject>> mosByType = withEntities(db, execMos);
			return SerializationUtils.serializeInByteArray(out -> {
				out.writeObject(nodeIps);
				out.writeObject(nodeNames);
				writeTypeNames(out, mosByType.keySet());
				writeBlocks(out, mosByType);
			});
		}
	}

	/** The parameters of one execution (TreatmentExecDescription). */
	private static byte[] treatmentExecDescription(byte[] data) {
		Long execId = new LoadTreatmentExecDescriptionOperationContext.Arguments(data).getExecId();
		try (Db db = DbFactory.getDb()) {
			Map<ObjectType, List<ManagedObject>> mosByType = new LinkedHashMap<>();
			mosByType.put(TreatmentExecDescriptionType.INSTANCE, StandInRows.rows(db, TreatmentExecDescriptionType.INSTANCE,
					Constraints.equal(TreatmentExecDescriptionType.TREATMENT_EXECUTION_ID, execId)));
			return SerializationUtils.serializeInByteArray(out -> {
				writeTypeNames(out, mosByType.keySet());
				out.writeInt(0);
				writeBlocks(out, mosByType);
			});
		}
	}

	/**
	 * The inspection results of an entity (or of a lot or firm, stored under its own entity type) up to
	 * a date, for the check treatments asked, with their executions and the executions' descriptions.
	 */
	private static byte[] inspectionResults(byte[] data) throws IOException, ClassNotFoundException {
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data)); Db db = DbFactory.getDb()) {
			Integer entityId = (Integer) in.readObject();
			Integer entityTypeId = (Integer) in.readObject();
			Date toDate = (Date) in.readObject();
			in.readBoolean(); // lot
			in.readBoolean(); // firm
			Integer[] treatmentDefIds = (Integer[]) in.readObject();
			MoList resultMos = StandInRows.rows(db, InspectionResultType.INSTANCE, Constraints.and(Arrays.asList(
					Constraints.equal(InspectionResultType.ENTITY_TYPE_ID, entityTypeId), Constraints.equal(InspectionResultType.ENTITY_ID, entityId),
					toDate == null ? null : Constraints.lesserThan(InspectionResultType.START_DATE, toDate),
					in(InspectionResultType.TREATMENT_DEF_ID, treatmentDefIds))));
			Set<Long> execIds = resultMos.getUniqueValues(InspectionResultType.EXEC_ID);
			Map<ObjectType, List<ManagedObject>> mosByType = new LinkedHashMap<>();
			mosByType.put(InspectionResultType.INSTANCE, resultMos);
			mosByType.put(TreatmentExecType.INSTANCE, StandInRows.rows(db, TreatmentExecType.INSTANCE, in(TreatmentExecType.ID, execIds)));
			mosByType.put(TreatmentExecDescriptionType.INSTANCE, StandInRows.rows(db, TreatmentExecDescriptionType.INSTANCE,
					in(TreatmentExecDescriptionType.TREATMENT_EXECUTION_ID, execIds)));
			return SerializationUtils.serializeInByteArray(out -> writeBlocks(out, mosByType));
		}
	}

	/** Runs the code's ClassificationStructureCheck on the segment; its messages are the answer. */
	private static byte[] classificationStructure(byte[] data) throws IOException {
		Integer segmentId = new ClassificationStructureCheckerContext.Arguments(data).getSegmentId();
		List<Message> messages = new ArrayList<>();
		try (Db db = DbFactory.getDb()) {
			ManagedObject segmentMo = StandInRows.rows(db, UdSegmentType.INSTANCE, Constraints.equal(UdSegmentType.ID, segmentId)).getFirstOrNull();
			if (segmentMo != null) {
				ClassificationStructureCheck check = new ClassificationStructureCheck(segmentMo);
				MoSetBuilder builder = MoSetBuilder.init().add(segmentMo);
				for (ObjectType objectType : check.getOtherExpectedTypes()) {
					builder.addAll(StandInRows.rows(db, objectType));
				}
				check.process(segmentMo, null, null, builder.getMoSet(), db, (key, field, message) -> messages.add(message));
			}
		}
		return AbstractMoOperationContext.serializeOperationResult(MoSetBuilder.init().getMoSet(), messages);
	}

	/** The stored templates and rules; their XML views are not stored (the server derives them). */
	private static byte[] instrumentCheckTemplates() {
		try (Db db = DbFactory.getDb()) {
			Map<ObjectType, List<ManagedObject>> mosByType = new LinkedHashMap<>();
			for (ObjectType objectType : new ObjectType[]{InstrumentCheckTemplateType.INSTANCE, InstrumentCheckTemplateXmlType.INSTANCE,
					InstrumentCheckTemplateRuleAssocXmlType.INSTANCE, InstrumentCheckRuleType.INSTANCE, InstrumentCheckRuleXmlType.INSTANCE}) {
				mosByType.put(objectType, storedRows(db, objectType));
			}
			return SerializationUtils.serializeInByteArray(out -> writeBlocks(out, mosByType));
		}
	}

	/** The rules, the templates, the template results of the date and the count of rule results of each. */
	private static byte[] instrumentCheckRules(byte[] data) {
		Date date = new ReadInstrumentCheckRulesOperationContext.Arguments(data).getDate();
		try (Db db = DbFactory.getDb()) {
			List<ManagedObject> ruleMos = storedRows(db, InstrumentCheckRuleXmlType.INSTANCE);
			MoList templateMos = StandInRows.rows(db, InstrumentCheckTemplateType.INSTANCE);
			MoList templateResultMos = StandInRows.rows(db, InstrumentCheckTemplateResultType.INSTANCE,
					date == null ? null : Constraints.equal(InstrumentCheckTemplateResultType.CHECK_DATE, date));
			HashMap<Integer, Integer> countByTemplateResult = new HashMap<>();
			HashMap<RuleIdAndTemplateResultId, Integer> countByRuleAndTemplateResult = new HashMap<>();
			for (ManagedObject ruleResultMo : StandInRows.rows(db, InstrumentCheckRuleResultType.INSTANCE, in(InstrumentCheckRuleResultType.TEMPLATE_RESULT_ID,
					templateResultMos.getValues(InstrumentCheckTemplateResultType.ID)))) {
				Integer templateResultId = ruleResultMo.get(InstrumentCheckRuleResultType.TEMPLATE_RESULT_ID);
				countByTemplateResult.merge(templateResultId, 1, Integer::sum);
				countByRuleAndTemplateResult.merge(new RuleIdAndTemplateResultId(ruleResultMo.get(InstrumentCheckRuleResultType.RULE_ID), templateResultId), 1,
						Integer::sum);
			}
			return SerializationUtils.serializeInByteArray(out -> {
				MoSerializer.serialize(out, InstrumentCheckRuleXmlType.INSTANCE, ruleMos, false);
				MoSerializer.serialize(out, InstrumentCheckTemplateType.INSTANCE, templateMos, false);
				MoSerializer.serialize(out, InstrumentCheckTemplateResultType.INSTANCE, templateResultMos, false);
				out.writeObject(countByTemplateResult);
				out.writeObject(countByRuleAndTemplateResult);
			});
		}
	}

	/** The results of a template over a period, their rule results (up to the limit) and acknowledgements. */
	private static byte[] instrumentCheckResults(byte[] data) {
		InstrumentCheckResultsOperationContext.Arguments arguments = new InstrumentCheckResultsOperationContext.Arguments(data);
		Period period = arguments.getPeriod();
		try (Db db = DbFactory.getDb()) {
			MoList templateResultMos = StandInRows.rows(db, InstrumentCheckTemplateResultType.INSTANCE, Constraints.and(Arrays.asList(
					Constraints.equal(InstrumentCheckTemplateResultType.TEMPLATE_ID, arguments.getTemplateId()),
					period == null || period.getBeginDate() == null ? null : Constraints.greaterThan(InstrumentCheckTemplateResultType.CHECK_DATE, period.getBeginDate()),
					period == null || period.getEndDate() == null ? null : Constraints.lesserThan(InstrumentCheckTemplateResultType.CHECK_DATE, period.getEndDate()))));
			int limit = period != null && Objects.equals(period.getBeginDate(), period.getEndDate())
					? InstrumentCheckResultsOperationContext.MAX_RESULT_AT_DATE : InstrumentCheckResultsOperationContext.MAX_RESULT_ON_PERIOD;
			MoList ruleResultMos = db.getQueryBuilder(InstrumentCheckRuleResultType.INSTANCE, in(InstrumentCheckRuleResultType.TEMPLATE_RESULT_ID,
					templateResultMos.getValues(InstrumentCheckTemplateResultType.ID))).selectAll().setMaxRowCount(limit + 1).getQuery().executeAsMoList();
			boolean limitReached = ruleResultMos.size() > limit;
			Map<ObjectType, List<ManagedObject>> mosByType = new LinkedHashMap<>();
			mosByType.put(InstrumentCheckTemplateResultType.INSTANCE, templateResultMos);
			mosByType.put(InstrumentCheckRuleResultType.INSTANCE, new ArrayList<>(ruleResultMos.subList(0, Math.min(limit, ruleResultMos.size()))));
			mosByType.put(InstrumentCheckAckType.INSTANCE, StandInRows.rows(db, InstrumentCheckAckType.INSTANCE,
					Constraints.equal(InstrumentCheckAckType.TEMPLATE_ID, arguments.getTemplateId())));
			return SerializationUtils.serializeInByteArray(out -> {
				out.writeBoolean(limitReached);
				writeBlocks(out, mosByType);
			});
		}
	}

	/**
	 * The status of the data controls up to the date, folded by date, instrument and data provider
	 * (ControlStatus.reduceStatus of the global statuses).
	 */
	private static byte[] dataControlResults(byte[] data) {
		DataControlResultOperationContext.Arguments arguments = new DataControlResultOperationContext.Arguments(data);
		try (Db db = DbFactory.getDb()) {
			Constraint instruments = null;
			if (arguments.getInstrumentTypeId() != null || arguments.getInstrumentName() != null) {
				instruments = Constraints.in(DataControlResultType.MAIN_ENTITY_ID, StandInRows.rows(db, InstrumentType.INSTANCE, Constraints.and(
						arguments.getInstrumentTypeId() == null ? null : Constraints.equal(InstrumentType.INSTR_TYPE_ID, arguments.getInstrumentTypeId()),
						arguments.getInstrumentName() == null ? null : Constraints.like(InstrumentType.NAME, "%" + arguments.getInstrumentName() + "%")))
						.getValues(InstrumentType.ID));
			}
			HashMap<AggregatedControlStatusKey, ControlStatus> statusByKey = new HashMap<>();
			for (ManagedObject resultMo : errorsIf(arguments.isSeeOnlyErrors(), StandInRows.rows(db, DataControlResultType.INSTANCE, Constraints.and(Arrays.asList(
					dataControlConstraint(arguments.getPortfId(), arguments.getConfigId(), arguments.getTemplateId(), arguments.getGenericRuleId(),
							arguments.getControlDataTypeId(), arguments.getDataProviderId()), instruments,
					arguments.getDate() == null ? null : Constraints.lesserThan(DataControlResultType.CONTROL_DATE, arguments.getDate())))))) {
				AggregatedControlStatusKey key = new AggregatedControlStatusKey(resultMo.get(DataControlResultType.CONTROL_DATE),
						resultMo.get(DataControlResultType.MAIN_ENTITY_ID), resultMo.get(DataControlResultType.SECOND_ENTITY_ID));
				ControlStatus status = ControlStatus.toStatus(resultMo.get(DataControlResultType.STATUS_GLOBAL_DATA_ID));
				statusByKey.merge(key, status, ControlStatus::reduceStatus);
			}
			return SerializationUtils.serializeInByteArray(statusByKey);
		}
	}

	/** The data control results of an instrument at a date. */
	private static byte[] dataControlResultDetails(byte[] data) {
		DataControlResultDetailsOperationContext.Arguments arguments = new DataControlResultDetailsOperationContext.Arguments(data);
		try (Db db = DbFactory.getDb()) {
			List<ManagedObject> resultMos = errorsIf(arguments.isSeeOnlyErrors(), StandInRows.rows(db, DataControlResultType.INSTANCE, Constraints.and(Arrays.asList(
					dataControlConstraint(arguments.getPortfId(), arguments.getConfigId(), arguments.getTemplateId(), arguments.getGenericRuleId(),
							arguments.getControlDataTypeId(), arguments.getDataProviderId()),
					arguments.getInstrumentId() == null ? null : Constraints.equal(DataControlResultType.MAIN_ENTITY_ID, arguments.getInstrumentId()),
					arguments.getDate() == null ? null : Constraints.equal(DataControlResultType.CONTROL_DATE, arguments.getDate())))));
			return MoSerializer.serialize(resultMos, DataControlResultType.INSTANCE);
		}
	}

	private static Constraint dataControlConstraint(Integer portfId, Integer configId, Integer templateId, Integer genericRuleId,
			Integer controlDataTypeId, Integer dataProviderId) {
		return Constraints.and(Arrays.asList(
				portfId == null ? null : Constraints.equal(DataControlResultType.PORTF_ID, portfId),
				configId == null ? null : Constraints.equal(DataControlResultType.PORTF_CONFIG_ID, configId),
				templateId == null ? null : Constraints.equal(DataControlResultType.TEMPLATE_ID, templateId),
				genericRuleId == null ? null : Constraints.equal(DataControlResultType.GENERIC_RULE_ID, genericRuleId),
				controlDataTypeId == null ? null : Constraints.equal(DataControlResultType.CONTROL_DATA_TYPE_ID, controlDataTypeId),
				dataProviderId == null ? null : Constraints.equal(DataControlResultType.SECOND_ENTITY_ID, dataProviderId)));
	}

	/** The results whose global status is a failure, when only the errors are asked. */
	private static List<ManagedObject> errorsIf(boolean onlyErrors, List<ManagedObject> resultMos) {
		if (!onlyErrors) {
			return resultMos;
		}
		List<ManagedObject> errorMos = new ArrayList<>();
		for (ManagedObject resultMo : resultMos) {
			if (ControlStatus.toStatus(resultMo.get(DataControlResultType.STATUS_GLOBAL_DATA_ID)) == ControlStatus.FAILED) {
				errorMos.add(resultMo);
			}
		}
		return errorMos;
	}

	/** The stored GIPS check rows of the check type in the period, from the first check table that holds some. */
	private static byte[] gipsCheckResults(byte[] data) {
		GipsCheckResultOperationContext.Arguments arguments = new GipsCheckResultOperationContext.Arguments(data);
		Map<ObjectType, Field[]> fieldsByType = new LinkedHashMap<>();
		fieldsByType.put(GipsMissingDataCheckType.INSTANCE, new Field[]{GipsMissingDataCheckType.CHECK_TYPE_ID, GipsMissingDataCheckType.END_DATE});
		fieldsByType.put(GipsAdministrationCheckType.INSTANCE, new Field[]{GipsAdministrationCheckType.CHECK_TYPE_ID, GipsAdministrationCheckType.END_DATE});
		fieldsByType.put(GipsReturnsConsistencyCheckType.INSTANCE,
				new Field[]{GipsReturnsConsistencyCheckType.CHECK_TYPE_ID, GipsReturnsConsistencyCheckType.END_DATE});
		ObjectType resultType = GipsMissingDataCheckType.INSTANCE;
		List<ManagedObject> resultMos = Collections.emptyList();
		try (Db db = DbFactory.getDb()) {
			for (Map.Entry<ObjectType, Field[]> entry : fieldsByType.entrySet()) {
				Field dateField = entry.getValue()[1];
				MoList mos = StandInRows.rows(db, entry.getKey(), Constraints.and(Arrays.asList(Constraints.equal(entry.getValue()[0], arguments.getCheckTypeId()),
						arguments.getFromDate() == null ? null : Constraints.greaterThan(dateField, arguments.getFromDate()),
						arguments.getToDate() == null ? null : Constraints.lesserThan(dateField, arguments.getToDate()))));
				if (!mos.isEmpty()) {
					resultType = entry.getKey();
					resultMos = mos;
					break;
				}
			}
		}
		ObjectType writtenType = resultType;
		List<ManagedObject> writtenMos = resultMos;
		return SerializationUtils.serializeInByteArray(out -> {
			out.writeObject(new ArrayList<Message>());
			MoSerializer.serialize(out, writtenType, writtenMos, false);
		});
	}

	/** The executions followed by the entities they name (portfolios, benchmarks...), by type. */
	private static Map<ObjectType, List<ManagedObject>> withEntities(Db db, List<ManagedObject> execMos) {
		Map<ObjectType, List<ManagedObject>> mosByType = new LinkedHashMap<>();
		mosByType.put(TreatmentExecType.INSTANCE, execMos);
		Map<ObjectType, Set<Integer>> idsByType = new LinkedHashMap<>();
		for (ManagedObject execMo : execMos) {
			ObjectType entityType = entityObjectType(execMo.get(TreatmentExecType.ENTITY_TYPE_ID));
			if (entityType != null && execMo.get(TreatmentExecType.EXEC_ENTITY_ID) != null) {
				idsByType.computeIfAbsent(entityType, type -> new HashSet<>()).add(execMo.get(TreatmentExecType.EXEC_ENTITY_ID));
			}
		}
		for (Map.Entry<ObjectType, Set<Integer>> entry : idsByType.entrySet()) {
			mosByType.put(entry.getKey(), StandInRows.rows(db, entry.getKey(), Constraints.in(entry.getKey().getIdField(), entry.getValue())));
		}
		return mosByType;
	}

	/** The stored object type of an entity type id, or null (no such type, several key fields, not stored). */
	private static ObjectType entityObjectType(Integer entityTypeId) {
		if (entityTypeId == null) {
			return null;
		}
		try {
			ObjectType objectType = TEntityTypeType.getObjectTypeFromEntityType(entityTypeId);
			return objectType == null || objectType.isNotInDatabase() || objectType.getKeyFields().size() != 1
					|| !BrabetorTypesRepository.get().existObjectType(objectType.getName()) ? null : objectType;
		} catch (RuntimeException e) {
			return null;
		}
	}

	private static void writeTypeNames(ObjectOutputStream out, Collection<ObjectType> objectTypes) throws IOException {
		out.writeInt(objectTypes.size());
		for (ObjectType objectType : objectTypes) {
			out.writeObject(objectType.getName());
		}
	}

	/** One MoSerializer block per type, each but the last saying that another follows. */
	private static void writeBlocks(ObjectOutputStream out, Map<ObjectType, List<ManagedObject>> mosByType) throws IOException {
		int left = mosByType.size();
		for (Map.Entry<ObjectType, List<ManagedObject>> entry : mosByType.entrySet()) {
			MoSerializer.serialize(out, entry.getKey(), entry.getValue(), --left > 0);
		}
	}


	/** The rows of a type that the database holds; none for a type that is not stored. */
	private static List<ManagedObject> storedRows(Db db, ObjectType objectType) {
		return objectType.isNotInDatabase() || objectType.getTableName() == null ? Collections.emptyList() : StandInRows.rows(db, objectType);
	}

	/** field IN values; no constraint when no values are given. */
	private static Constraint in(Field field, Object[] values) {
		return values == null ? null : Constraints.in(field, values);
	}

	private static Constraint in(Field field, Collection<?> values) {
		return values == null ? null : Constraints.in(field, values);
	}
}
