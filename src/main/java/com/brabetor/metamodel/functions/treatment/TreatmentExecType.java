/*
 * Builds the metamodel of treatment executions in the TREATMENT_EXEC table. Each field initializer
 * attaches a column to the shared builder in declaration order, and the static block then adds the
 * key, indexes, display stringifiers and comparators. Static helpers read an execution object to
 * decide whether it reached its timeout, was flagged as blocked, or has stayed idle too long while
 * its status id is 8. getErrorMessage turns the first matching case into a localized message. The
 * idle threshold comes from an ATTRParamType parameter, falling back to that parameter's own
 * default value.
 */
package com.brabetor.metamodel.functions.treatment;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.DoubleFormat;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.LongField;
import com.brabetor.core.metamodel.fields.LongLinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.metamodel.metadescription.DocCategory;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.Comparators;
import com.brabetor.core.mo.utils.MoComparableProviderImpl;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.stringifier.FieldStringifiers;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.Query;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.core.util.StringUtils;
import com.brabetor.metamodel.misc.ATTRParamType;
import com.brabetor.metamodel.tech.TechBrabetorModuleType;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.typology.TStatusType;
import com.brabetor.metamodel.typology.utils.StatusComparableProvider;
import com.brabetor.metamodel.workflow.WFTaskExecType;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TreatmentExecType {

	/**
	 * Shared by every field initializer below and by the static block; static fields initialize in
	 * textual order, so all columns are attached before the static block runs.
	 */
	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("TreatmentExec").setTableName("TREATMENT_EXEC").setAsSystem().asDocumentable(DocCategory.PROCESSES);
	/**
	 * Taken before any field is declared, which lets EXEC_ROOT_ID and EXEC_FATHER_ID link back to
	 * this same type.
	 */
	final public static ObjectType INSTANCE = builder.getObjectType();

	/**
	 * Non-null; the static block makes it the sole key, and executions compare by it.
	 */
	public static final LongField ID = FieldFactory.init(builder, "executionId", "EXEC_ID")
		.setNullAllowed(false)
		.asLong();

	public static final LinkField TREATMENT_DEF_ID = FieldFactory.init(builder, "treatmentDefId", "TREATMENT_ID")
		.setNullAllowed(true)
		.asLink(TreatmentDefinitionType.INSTANCE);
		
	public static final LinkField ENTITY_TYPE_ID = FieldFactory.init(builder, "entityTypeId", "ENTITY_TYPE_ID")
		.setNullAllowed(true)
		.asLink(TEntityTypeType.INSTANCE);

	public static final IntegerField EXEC_ENTITY_ID = FieldFactory.init(builder, "execEntityId", "EXEC_ENTITY_ID")
		.asInteger();

	/**
	 * Self-link to another execution of this type; ParentExecMoStringifier displays the linked
	 * execution rather than the raw id.
	 */
	public static final LongLinkField EXEC_ROOT_ID = FieldFactory.init(builder, "execRootId", "EXEC_ROOT_ID")
		.setNullAllowed(true)
		.asLongLink(INSTANCE);

	/**
	 * Same kind of self-link as EXEC_ROOT_ID, shown through its own ParentExecMoStringifier.
	 */
	public static final LongLinkField EXEC_FATHER_ID = FieldFactory.init(builder, "execFatherId", "EXEC_FATHER_ID")
		.setNullAllowed(true)
		.asLongLink(INSTANCE);

	public static final DateField EXEC_START_DATE = FieldFactory.init(builder, "execStartDate", "EXEC_START_DATE")
		.asDateTime();

	public static final DateField EXEC_END_DATE = FieldFactory.init(builder, "execEndDate", "EXEC_END_DATE")
		.asDateTime();

	/**
	 * Read as milliseconds by DurationStringifier, which treats null or -1 as unknown and then
	 * derives the value from the start and end dates.
	 */
	public static final IntegerField EXEC_DURATION = FieldFactory.init(builder, "execDuration", "EXEC_DURATION")
		.asInteger();

	public static final IntegerField EXEC_RETURN_CODE = FieldFactory.init(builder, "execReturnCode", "EXEC_RETURN_CODE")
		.asInteger();

	public static final LinkField STATUS_ID = FieldFactory.init(builder, "statusId", "STATUS_ID")
		.setNullAllowed(true)
		.asLink(TStatusType.INSTANCE);

	public static final LinkField BRABETOR_MODULE = FieldFactory.init(builder, "brabetorModule", "TECH_BRABETOR_MODULE_ID")
		.setNullAllowed(true)
		.asLink(TechBrabetorModuleType.INSTANCE);

	public static final LinkField BRABETOR_USER_ID = FieldFactory.init(builder, "brabetorUserId", "TECH_GUID")
		.setNullAllowed(true)
		.asLink(TechUserType.INSTANCE);

	public static final BooleanField LAST_TREATMENT = FieldFactory.init(builder, "lastTreatment", "EXEC_IS_LAST")
		.asBoolean();

	public static final IntegerField SEQUENCE_POSITION = FieldFactory.init(builder, "sequencePosition", "SEQUENCE_POSITION").asInteger();

	public static final LongLinkField TASK_EXEC_ID = FieldFactory.init(builder, "taskExecId", "TASK_EXEC_ID")
		.setNullAllowed(true)
		.asSoftLongLink(WFTaskExecType.INSTANCE);

	public static final BooleanField HAS_CHILDREN = FieldFactory.init(builder, "hasChildren", "HAS_CHILDREN")
		.setNullAllowed(true)
		.asBoolean();

	/**
	 * Compared with the current time by isRunningBlockedProcess and inserted into both
	 * blocked-process messages.
	 */
	public static final DateField LAST_TOUCH_DATE = FieldFactory.init(builder, "lastTouchDate", "LAST_TOUCH_DATE")
		.setNullAllowed(true)
		.asDateTime();

	/**
	 * Only an exact TRUE counts in isDeletedBlockedProcess; null and FALSE both read as not
	 * blocked.
	 */
	public static final BooleanField SEEMS_HAS_BEEN_BLOCKED = FieldFactory.init(builder, "seemsHasBeenBlocked", "SEEMS_HAS_BEEN_BLOCKED")
		.setNullAllowed(true)
		.asBoolean();

	/**
	 * Read by isTimeoutReachedProcess, where only an exact TRUE counts.
	 */
	public static final BooleanField TIMEOUT_HAS_BEEN_REACHED = FieldFactory.init(builder, "timeoutHasBeenReached", "TIMEOUT_HAS_BEEN_REACHED")
		.setNullAllowed(true)
		.asBoolean();

	public static final StringField NODE_IP = FieldFactory.init(builder, "nodeIp", "NODE_IP")
		.setNullAllowed(true)
		.asString(250);

	public static final StringField NODE_NAME = FieldFactory.init(builder, "nodeName", "NODE_NAME")
		.setNullAllowed(true)
		.asString(250);

	public static final DoubleField PROGRESS = FieldFactory.init(builder, "progress", "PROGRESS")
		.setNullAllowed(true)
		.asDouble(DoubleFormat.PERCENT.precision(3));

	static {
		// ID alone forms the key, and the primary-key index is built from it.
		builder.addKey(ID);
		builder.createIndexFromPk();
		builder.createIndex("TREATMENT_EXEC_INDEX1").add(EXEC_ROOT_ID);
		builder.createIndex("TREATMENT_EXEC_INDEX2").add(STATUS_ID).add(BRABETOR_MODULE).add(EXEC_END_DATE).add(ID).add(EXEC_ROOT_ID);
		builder.createIndex("TREATMENT_EXEC_INDEX4").add(EXEC_START_DATE).add(TREATMENT_DEF_ID).add(BRABETOR_MODULE);
		builder.createIndex("IDX_TREAT_EXEC_FATHER").add(EXEC_FATHER_ID);
		builder.createIndex("IDX_TREAT_EXEC_TASK_EXE").add(TASK_EXEC_ID);
		builder.createIndex("TREAT_EXEC_ENT_CONTROL").add(EXEC_ENTITY_ID).add(ENTITY_TYPE_ID).add(STATUS_ID).add(BRABETOR_MODULE).add(ID).add(TREATMENT_DEF_ID);
		builder.createIndex("TREAT_EXEC_TREAT_CONTROL").add(TREATMENT_DEF_ID).add(ENTITY_TYPE_ID).add(STATUS_ID).add(BRABETOR_MODULE).add(ID);
		builder.createIndex("TREAT_EXEC_NODES").add(NODE_IP).add(NODE_NAME);
		builder.createIndex("TREAT_EXEC_BLOCKED").add(SEEMS_HAS_BEEN_BLOCKED);

		TypeStringifiers.registerStringifier(INSTANCE, new EntityMoStringifier());
		// Must stay before the two parent registrations: ParentExecMoStringifier fetches the
		// EXEC_ENTITY_ID stringifier in its constructor, so moving this line later would leave
		// them without this instance.
		FieldStringifiers.registerStringifier(EXEC_ENTITY_ID, new EntityMoStringifier());
		FieldStringifiers.registerStringifier(EXEC_ROOT_ID, new ParentExecMoStringifier(EXEC_ROOT_ID));
		FieldStringifiers.registerStringifier(EXEC_FATHER_ID, new ParentExecMoStringifier(EXEC_FATHER_ID));
		FieldStringifiers.registerStringifier(EXEC_DURATION, new DurationStringifier());

		// Executions compare by ID; STATUS_ID values compare through StatusComparableProvider.
		Comparators.registerComparator(INSTANCE, new MoComparableProviderImpl(ID));
		Comparators.registerComparator(STATUS_ID, new StatusComparableProvider(STATUS_ID));
	}

	/**
	 * Returns null for a null id; otherwise runs one query filtered on ID that expects a unique
	 * row, and returns that row's start date.
	 */
	public static Date getRunningDate(final Long execId, final Db db) {
		if (execId == null) {
			return null;
		}
		ManagedObject execMo = db.getQueryBuilder(INSTANCE, Constraints.equal(ID, execId))
			.select(BRABETOR_USER_ID)
			.select(EXEC_START_DATE)
			.getQuery()
			.executeAsUniqueMo(Query.MessageFunctor.DEFAULT);
		return execMo.get(EXEC_START_DATE);
	}

	public static boolean isDeletedBlockedProcess(final ManagedObject treatmentExecMo) {
		if (treatmentExecMo == null) {
			return false;
		}
		return Boolean.TRUE.equals(treatmentExecMo.get(SEEMS_HAS_BEEN_BLOCKED));
	}

	/**
	 * True only when a threshold is given, the object exists, its status id equals 8, it has a
	 * last touch date, and more than the threshold has passed since then. Example: a threshold of
	 * 30 gives 1800000 ms, so a last touch 31 minutes ago returns true, while exactly 30 minutes
	 * returns false.
	 */
	public static boolean isRunningBlockedProcess(final ManagedObject treatmentExecMo, final Integer idleTimeBlockedProcessInMinutes) {
		if (idleTimeBlockedProcessInMinutes == null) {
			return false;
		}
		if (treatmentExecMo == null) {
			return false;
		}
		if (IntegerUtils.notEquals(8, treatmentExecMo.get(STATUS_ID))) {
			return false;
		}
		final Date lastTouchDate = treatmentExecMo.get(LAST_TOUCH_DATE);
		if (lastTouchDate == null) {
			return false;
		}
		// One Calendar serves twice: first for the current time, then reset to the last touch date
		// to read its epoch milliseconds.
		final Calendar calendar = Calendar.getInstance();
		final long currentTimeStamp = calendar.getTimeInMillis();
		calendar.setTime(lastTouchDate);
		final long lastTouchTimeStamp = calendar.getTimeInMillis();
		// The long literal keeps the multiplication in long arithmetic, so large minute counts do
		// not overflow int.
		final long idleTimeBlockedProcessInMs = 60000L * idleTimeBlockedProcessInMinutes;
		return currentTimeStamp - lastTouchTimeStamp > idleTimeBlockedProcessInMs;
	}

	public static boolean isTimeoutReachedProcess(final ManagedObject treatmentExecMo) {
		if (treatmentExecMo == null) {
			return false;
		}
		return Boolean.TRUE.equals(treatmentExecMo.get(TIMEOUT_HAS_BEEN_REACHED));
	}

	/**
	 * Finds the parameter row by name in the set and delegates; when no row is found, null is
	 * passed and the default value applies.
	 */
	public static Integer getIdleTimeBlockedProcess(final ReadOnlyMoSet moSet) {
		ManagedObject paramMo = moSet.find(ATTRParamType.INSTANCE, ATTRParamType.ATTR_NAME, ATTRParamType.MO_IDLE_TIME_BLOCKED_PROCESS.getParamName())
				.getFirstOrNull();
		return getIdleTimeBlockedProcess(paramMo);
	}

	/**
	 * Starts from the default value held by MO_IDLE_TIME_BLOCKED_PROCESS and replaces it with the
	 * row's value only when the row exists and its value is not empty, then converts the string
	 * with IntegerUtils.getInteger.
	 */
	public static Integer getIdleTimeBlockedProcess(final ManagedObject paramMo) {
		String valueInString = ATTRParamType.MO_IDLE_TIME_BLOCKED_PROCESS.get(ATTRParamType.ATTR_VALUE);
		if (paramMo != null && StringUtils.isNotEmpty(paramMo.get(ATTRParamType.ATTR_VALUE))) {
			valueInString = paramMo.get(ATTRParamType.ATTR_VALUE);
		}
		return IntegerUtils.getInteger(valueInString);
	}

	/**
	 * The checks are ordered: the timeout flag wins over the deleted-blocked flag, which wins over
	 * the idle test; null means no case applies. Both blocked messages receive the formatted last
	 * touch date as their argument.
	 */
	public static String getErrorMessage(final ManagedObject treatmentExecMo, final Integer idleTimeBlockedProcess, final Locale locale) {
		if (isTimeoutReachedProcess(treatmentExecMo)) {
			return ATRResource.getString("process.timeout.reached");
		} else if (isDeletedBlockedProcess(treatmentExecMo)) {
			return ATRResource.getMessage("process.deleted.seems.blocked", getLastTouchDate(treatmentExecMo, locale));
		} else if (isRunningBlockedProcess(treatmentExecMo, idleTimeBlockedProcess)) {
			return ATRResource.getMessage("process.seems.blocked", getLastTouchDate(treatmentExecMo, locale));
		}
		return null;
	}

	/**
	 * Formats the last touch date for the locale, substituting an empty string when formatting
	 * yields null.
	 */
	private static String getLastTouchDate(ManagedObject treatmentExecMo, Locale locale) {
		Date lastTouchDate = treatmentExecMo.get(LAST_TOUCH_DATE);
		String formatTime = DateUtils.formatTime(lastTouchDate, locale);
		return formatTime == null ? "" : formatTime;
	}

	/**
	 * Displays a root or father link: empty when the link is null, the bare id when that execution
	 * is not in the set, and otherwise the linked execution formatted by the EXEC_ENTITY_ID
	 * stringifier.
	 */
	private static class ParentExecMoStringifier implements MoStringifier {

		private final MoStringifier execStringifier;
		private final LongLinkField parentExecField;

		private ParentExecMoStringifier(final LongLinkField parentExecField) {
			// Captured once at construction, so it depends on the registration order in the static
			// block.
			this.execStringifier = FieldStringifiers.getStringifier(EXEC_ENTITY_ID);
			this.parentExecField = parentExecField;
		}

		@Override
		public String toString(final ManagedObject treatmentExecMo, final ReadOnlyMoSet moSet) {
			Long parentExecId = treatmentExecMo.get(parentExecField);
			if (parentExecId == null) {
				return "";
			}
			ManagedObject parentExecMo = moSet.findMo(KeyBuilder.createSingle(INSTANCE, parentExecId));
			if (parentExecMo == null) {
				// Parent execution not in the set: only its ID is shown
				return parentExecId.toString();
			}
			return execStringifier.toString(parentExecMo, moSet);
		}
	}

	/**
	 * Formats a duration as hours, minutes, seconds and milliseconds. Example: 3723045 ms gives 1
	 * hour with 123045 left, 2 minutes with 3045 left, 3 seconds with 45 left, printed as
	 * 01:02:03.045.
	 */
	private static class DurationStringifier implements MoStringifier {

		private final DecimalFormat decimalFormat;
		private final DecimalFormat millisecondsFormat;

		/**
		 * The patterns 00 and 000 zero-pad each part; hours above 99 simply print with more
		 * digits.
		 */
		private DurationStringifier() {
			this.decimalFormat = new DecimalFormat("00");
			this.millisecondsFormat = new DecimalFormat("000");
		}

		@Override
		public String toString(final ManagedObject mo, final ReadOnlyMoSet moSet) {
			if (mo == null) {
				return "";
			}
			Integer durationMs = mo.get(EXEC_DURATION);
			// A null or -1 duration falls back to end minus start when both dates exist, and that
			// difference is narrowed to int.
			if (durationMs == null || durationMs.equals(-1)) {
				Date startDate = mo.get(EXEC_START_DATE);
				Date endDate = mo.get(EXEC_END_DATE);
				if (startDate != null && endDate != null) {
					durationMs = (int) (endDate.getTime() - startDate.getTime());
				}
			}
			// Still null or -1 means neither source gave a duration, so nothing is shown.
			if (durationMs == null || durationMs.equals(-1)) {
				return "";
			}
			double remainingMs = durationMs.doubleValue();
			int hours = (int) (remainingMs / 3600000); // 1 hour = 3600000 ms
			remainingMs %= 3600000;
			int minutes = (int) (remainingMs / 60000); // 1 minute = 60000 ms
			remainingMs %= 60000;
			int seconds = (int) (remainingMs / 1000); // 1 second = 1000 ms
			remainingMs %= 1000;
			return decimalFormat.format(hours) + ":" + decimalFormat.format(minutes) + ":" + decimalFormat.format(seconds) + "." +
					millisecondsFormat.format((int) remainingMs);
		}
	}
}
