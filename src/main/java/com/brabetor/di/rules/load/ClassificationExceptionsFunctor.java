/*
 * Loads one classification override record per call: it resolves a typology description id and a
 * typology value id, from either an instrument link column (static case) or a generic typology
 * type code (dynamic case), then inserts or updates a portfolio classification override row
 * matched on portfolio, instrument, begin date and description. Statements are prepared into
 * fields with value holders bound at build time, so each call only sets values and executes; they
 * persist across calls until the commit callback closes them. The resolution helpers report their
 * results through the typoDescrId and typoValueId fields, which run resets first and reads
 * afterwards.
 */
package com.brabetor.di.rules.load;

import static com.brabetor.core.sql.constraints.Constraints.and;
import static com.brabetor.core.sql.constraints.Constraints.equal;
import static com.brabetor.core.sql.constraints.Constraints.in;
import static com.brabetor.core.sql.constraints.Constraints.isNotNull;
import static com.brabetor.core.sql.constraints.Constraints.isNull;

import com.brabetor.core.exception.MessageException;
import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.accessors.UpdatableGenericAccessor;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.select.Query;
import com.brabetor.core.sql.select.ValueOperand;
import com.brabetor.core.sql.update.Creator;
import com.brabetor.core.sql.update.Updater;
import com.brabetor.core.util.StringUtils;
import com.brabetor.di.followup.FollowupHandler;
import com.brabetor.di.rules.RulesManager;
import com.brabetor.metamodel.di.DIPtfClassificationOverrideType;
import com.brabetor.metamodel.instrument.InstrumentType;
import com.brabetor.metamodel.segmentation.PtfClassificationOverrideType;
import com.brabetor.metamodel.segmentation.typology.TypologyDescriptionType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeType;
import com.brabetor.metamodel.typology.generic.TTypogenValueType;

import java.util.Date;
import java.util.List;

/**
 * Instances keep prepared statements and per-record results between calls to run, and the commit
 * callback releases them.
 */
public class ClassificationExceptionsFunctor implements LoadFunctor.SimpleLoadFunctor {

	private Creator classifOverrideCreateQuery;
	private Updater classifOverrideUpdateQuery;
	/**
	 * Value holders bound into the insert statement; the end-date and typology-id holders are also
	 * bound into the update, so one setValue feeds whichever statement runs.
	 */
	private UpdatableGenericAccessor<Integer> classifOverrideIdAccessor;
	private UpdatableGenericAccessor<Integer> portfIdAccessor;
	private UpdatableGenericAccessor<Integer> instrIdAccessor;
	private UpdatableGenericAccessor<Date> beginDateAccessor;
	private UpdatableGenericAccessor<Date> endDateAccessor;
	private UpdatableGenericAccessor<Integer> typoDescrIdAccessor;
	private UpdatableGenericAccessor<Integer> typoValueIdAccessor;
	
	/**
	 * Typology object type targeted by the matched instrument link field; the code search query is
	 * built against it.
	 */
	private ObjectType currentTypoType;
	private Query searchTypoQuery;
	/**
	 * Parameter on the code field of currentTypoType inside searchTypoQuery, replaced each time
	 * that query is rebuilt.
	 */
	private ValueOperand typoExtCodeAccessor;

	/**
	 * Parameter of staticTypoDescrQuery carrying the instrument column name.
	 */
	private ValueOperand instrColumnNameAccessor;
	private Query staticTypoDescrQuery;
	private Query dynamicTypoDescrQuery;
	/**
	 * Results of the static or dynamic resolution, null at the start of each run and left null
	 * when neither case applies.
	 */
	private Integer typoDescrId;
	private Integer typoValueId;

	/**
	 * Where-clause parameters of the update statement, on the same four columns the lookup in run
	 * matches.
	 */
	private ValueOperand ptfValueOperand;

	private ValueOperand instrValueOperand;

	private ValueOperand beginDateValueOperand;

	private ValueOperand typoDescrValueOperand;


	@Override
	public void run(ManagedObject diClassifOverrideMo, RulesManager.RulesContext rulesContext) {
		// Reset so that values from the previous record are not reused when neither resolution
		// branch sets them.
		typoDescrId = null;
		typoValueId = null;
		
		Db db = rulesContext.getDb();

		String instrColumnName = diClassifOverrideMo.get(DIPtfClassificationOverrideType.INSTRUMENT_COLUMN_NAME);
		String typogenTypeExtCode = diClassifOverrideMo.get(DIPtfClassificationOverrideType.TYPOGEN_TYPE_EXT_CODE);
		String typoValueExtCode = diClassifOverrideMo.get(DIPtfClassificationOverrideType.TYPO_VALUE_EXT_CODE);

		// Must come before the helpers, which execute the description queries built here.
		prepareQueries(db);

		// A non-empty typogen type code selects the dynamic case even when a column name is also
		// given; the static case needs a column name and an empty type code. Example: column X
		// with an empty type code is static, column X with type code T is dynamic.
		if (isStaticCharac(instrColumnName, typogenTypeExtCode)) {
			createOrUpdateForStaticCharac(db, instrColumnName, typoValueExtCode);
		} else if (isDynamicCharac(typogenTypeExtCode)) {
			createOrUpdateForDynamicCharac(db, typogenTypeExtCode, typoValueExtCode);
		}

		Integer portfId = diClassifOverrideMo.get(DIPtfClassificationOverrideType.PORTF_ID);
		Integer instrId = diClassifOverrideMo.get(DIPtfClassificationOverrideType.INSTR_ID);
		Date beginDate = diClassifOverrideMo.get(DIPtfClassificationOverrideType.BEGIN_DATE);
		
		// Looks for an existing override with the same portfolio, instrument, begin date and
		// resolved description; whether one exists decides insert versus update.
		ManagedObject overrideMo = db.getQueryBuilder(PtfClassificationOverrideType.INSTANCE, 
				and(equal(PtfClassificationOverrideType.PORTF_ID, portfId),
						equal(PtfClassificationOverrideType.INSTR_ID, instrId), 
						equal(PtfClassificationOverrideType.BEGIN_DATE, beginDate),
						equal(PtfClassificationOverrideType.TYPOLOGY_DESCR_ID, typoDescrId)))
		.getQuery().executeAsMoList().getFirstOrNull();
		
		// Set before branching because both the insert and the update statement read this holder.
		endDateAccessor.setValue(diClassifOverrideMo.get(DIPtfClassificationOverrideType.END_DATE));

		if (overrideMo == null) {
			portfIdAccessor.setValue(portfId);
			instrIdAccessor.setValue(instrId);
			beginDateAccessor.setValue(beginDate);
			typoDescrIdAccessor.setValue(typoDescrId);
			typoValueIdAccessor.setValue(typoValueId);
			// Reserves one new id for the override table before the insert.
			classifOverrideIdAccessor.setValue(db.getNextId(PtfClassificationOverrideType.INSTANCE, 1));
			classifOverrideCreateQuery.create();
		} else {
			// These operands feed the update's where clause; only the end date and typology value
			// are rewritten on the matched row.
			ptfValueOperand.setValue(portfId);
			instrValueOperand.setValue(instrId);
			beginDateValueOperand.setValue(beginDate);
			typoDescrValueOperand.setValue(typoDescrId);
			typoValueIdAccessor.setValue(typoValueId);
			classifOverrideUpdateQuery.update();
		}

	}

	/**
	 * Lists descriptions tied to a generic typology type with no column names, keeps the
	 * instrument-entity types among them, picks the one whose external code equals
	 * typogenTypeExtCode, then looks up the value by typoValueExtCode under that type. Each
	 * missing step throws a MessageException with its own message key.
	 */
	private void createOrUpdateForDynamicCharac(Db db, String typogenTypeExtCode, String typoValueExtCode) {

		MoList typoDescrMos = dynamicTypoDescrQuery.executeAsMoList();
		if (typoDescrMos.isEmpty()) {
			Message message = Message.error("msg.di.classification.override.noDynamicTypo");
			throw new MessageException(message);
		}

		// Type ids taken from the descriptions restrict the type search, so any type found has at
		// least one matching description.
		List<Integer> typogenTypeIds = MoUtils.getValues(typoDescrMos, TypologyDescriptionType.TYPOGEN_TYPE_ID);

		MoList tTypogenTypeMos = db.getQueryBuilder(TTypogenTypeType.INSTANCE, and(in(TTypogenTypeType.ID, typogenTypeIds), equal(TTypogenTypeType.ENTITY_TYPE_ID, TEntityTypeType.INSTRUMENT))).selectAll().getQuery().executeAsMoList();
		ManagedObject searchedTtypogenMo = null;
		for (ManagedObject tTypogenTypeMo: tTypogenTypeMos) {
			// The comparison is case sensitive and the first match wins.
			if (typogenTypeExtCode.equals(tTypogenTypeMo.get(TTypogenTypeType.EXT_CODE))) {
				searchedTtypogenMo = tTypogenTypeMo;
				break;
			}
		}
		if (searchedTtypogenMo == null) {
			Message message = Message.error("msg.di.classification.override.invalidTypogenTypeExtCode").set("TYPOGEN_TYPE_EXT_CODE", typogenTypeExtCode);
			throw new MessageException(message);
		}
		Integer typogenTypeId = searchedTtypogenMo.get(TTypogenTypeType.ID);
		// Not empty here, since typogenTypeId came from one of typoDescrMos; when several
		// descriptions share the type, the first one is used below.
		MoList currentTypoDescrMo = MoUtils.filter(typoDescrMos, TypologyDescriptionType.TYPOGEN_TYPE_ID, typogenTypeId);
		
		// The value must belong to the chosen type; the same external code under another type does
		// not match.
		MoList tTypogenValueMos = db.getQueryBuilder(TTypogenValueType.INSTANCE, and(equal(TTypogenValueType.TYPOGEN_TYPE_ID, typogenTypeId), equal(TTypogenValueType.EXT_CODE, typoValueExtCode))).selectAll().getQuery().executeAsMoList();
		ManagedObject tTypogenValueMo = tTypogenValueMos.getFirstOrNull();
		if (tTypogenValueMo == null) {
			Message message = Message.error("msg.di.classification.override.invalidTypoExtCode").set("TYPO_EXT_CODE", typoValueExtCode);
			throw new MessageException(message);
		}
		
		typoValueId = tTypogenValueMo.get(TTypogenValueType.ID);
		typoDescrId = currentTypoDescrMo.get(0).get(TypologyDescriptionType.TYPOLOGY_DESCR_ID);
	}

	/**
	 * The column name must name a link field of the instrument type, its description is found by
	 * that column name, and the value id is found by searching the link's target table on its code
	 * field.
	 */
	private void createOrUpdateForStaticCharac(Db db, String instrColumnName, String typoValueExtCode) {

		LinkField instrField = null;
		// Key fields are excluded, and a matching column that is not a link field is passed over,
		// which leads to the invalid-column error below.
		for (Field field : InstrumentType.INSTANCE.getFieldsWithoutKeyFields()) {
			if (field.getColumnName().equals(instrColumnName) && field instanceof LinkField) {
				instrField = (LinkField) field;
				break;
			}
		}
		if (instrField == null) {
			Message message = Message.error("msg.di.classification.override.invalidInstrColumnName").set("INSTR", instrColumnName);
			throw new MessageException(message);
		}

		// Binds the column name into staticTypoDescrQuery before executing it.
		instrColumnNameAccessor.setValue(instrColumnName);

		MoList typoDescrMos = staticTypoDescrQuery.executeAsMoList();
		if (typoDescrMos.isEmpty()) {
			Message message = Message.error("msg.di.classification.override.noTypoDesc");
			throw new MessageException(message);
		}
		// When several descriptions match, the first one returned is used.
		typoDescrId = typoDescrMos.get(0).get(TypologyDescriptionType.TYPOLOGY_DESCR_ID);

		ObjectType typoTargetType = instrField.getTargetType();
		// After this block currentTypoType equals the link's target type in every case.
		if (currentTypoType == null || !currentTypoType.equals(typoTargetType)) {
			currentTypoType = typoTargetType;
		}

		// Rebuilt for every static record, since the target type can differ from one column to the
		// next.
		prepareTypoQueries(db);

		typoExtCodeAccessor.setValue(typoValueExtCode);
		MoList typoMos = searchTypoQuery.executeAsMoList();
		ManagedObject typoMo = typoMos.getFirstOrNull();
		if (typoMo == null) {
			Message message = Message.error("msg.di.classification.override.invalidTypoExtCode").set("TYPO_EXT_CODE", typoValueExtCode);
			throw new MessageException(message);
		}
		typoValueId = (Integer) typoMo.get(currentTypoType.getIdField());

	}

	/**
	 * Any non-empty type code counts as dynamic.
	 */
	private boolean isDynamicCharac(String typogenTypeExtCode) {
		return !StringUtils.isEmptyString(typogenTypeExtCode);
	}

	private boolean isStaticCharac(String instrColumnName, String typogenTypeExtCode) {
		return !StringUtils.isEmptyString(instrColumnName) && StringUtils.isEmptyString(typogenTypeExtCode);
	}




	/**
	 * Returns at once when the insert statement already exists; otherwise closes whatever
	 * statements are still open before building new ones.
	 */
	private void prepareQueries(Db db) {
		// Queries are built once and reused until they are closed on commit
		if (classifOverrideCreateQuery != null) return;
		closeCurrentQueries();

		classifOverrideIdAccessor = new UpdatableGenericAccessor<Integer>();
		portfIdAccessor = new UpdatableGenericAccessor<Integer>();
		instrIdAccessor = new UpdatableGenericAccessor<Integer>();
		beginDateAccessor = new UpdatableGenericAccessor<Date>();
		endDateAccessor = new UpdatableGenericAccessor<Date>();
		typoDescrIdAccessor = new UpdatableGenericAccessor<Integer>();
		typoValueIdAccessor = new UpdatableGenericAccessor<Integer>();
		// Inserts all seven columns from the holders; the not-auto-closed creator stays open for
		// reuse until closeCurrentQueries.
		classifOverrideCreateQuery = db.getCreateBuilder(PtfClassificationOverrideType.INSTANCE)
				.insertWithAccessor(PtfClassificationOverrideType.ID, classifOverrideIdAccessor)
				.insertWithAccessor(PtfClassificationOverrideType.PORTF_ID, portfIdAccessor)
				.insertWithAccessor(PtfClassificationOverrideType.INSTR_ID, instrIdAccessor)
				.insertWithAccessor(PtfClassificationOverrideType.BEGIN_DATE, beginDateAccessor)
				.insertWithAccessor(PtfClassificationOverrideType.END_DATE, endDateAccessor)
				.insertWithAccessor(PtfClassificationOverrideType.TYPOLOGY_DESCR_ID, typoDescrIdAccessor)
				.insertWithAccessor(PtfClassificationOverrideType.TYPOLOGY_ID, typoValueIdAccessor)
				.getNotAutoClosedCreator();
		
		ptfValueOperand = new ValueOperand(PtfClassificationOverrideType.PORTF_ID);
		instrValueOperand = new ValueOperand(PtfClassificationOverrideType.INSTR_ID);
		beginDateValueOperand = new ValueOperand(PtfClassificationOverrideType.BEGIN_DATE);
		typoDescrValueOperand = new ValueOperand(PtfClassificationOverrideType.TYPOLOGY_DESCR_ID);
		
		// Updates end date and typology id on rows matched by the four operands, sharing holders
		// with the insert.
		classifOverrideUpdateQuery = db.getUpdateBuilder(PtfClassificationOverrideType.INSTANCE, 
				and(equal(PtfClassificationOverrideType.PORTF_ID, ptfValueOperand), 
						equal(PtfClassificationOverrideType.INSTR_ID, instrValueOperand), 
						equal(PtfClassificationOverrideType.BEGIN_DATE, beginDateValueOperand),
						equal(PtfClassificationOverrideType.TYPOLOGY_DESCR_ID, typoDescrValueOperand)))
				.updateWithAccessor(PtfClassificationOverrideType.END_DATE, endDateAccessor)
				.updateWithAccessor(PtfClassificationOverrideType.TYPOLOGY_ID, typoValueIdAccessor)
				.getNotAutoCloseUpdater();
		
		instrColumnNameAccessor = new ValueOperand(TypologyDescriptionType.INSTRUMENT_COLUMN_NAME);
		// Static descriptions: the given instrument column, no generic type, and no portfolio or
		// share column.
		staticTypoDescrQuery = db.getQueryBuilder(TypologyDescriptionType.INSTANCE, and(equal(TypologyDescriptionType.INSTRUMENT_COLUMN_NAME, instrColumnNameAccessor), isNull(TypologyDescriptionType.TYPOGEN_TYPE_ID), isNull(TypologyDescriptionType.PORTFOLIO_COLUMN_NAME), isNull(TypologyDescriptionType.SHARE_COLUMN_NAME))).selectAll().getNotAutoClosedQuery();
		// Dynamic descriptions: any generic type with all three column names null; this query
		// takes no parameter.
		dynamicTypoDescrQuery = db.getQueryBuilder(TypologyDescriptionType.INSTANCE, and(isNull(TypologyDescriptionType.INSTRUMENT_COLUMN_NAME), isNotNull(TypologyDescriptionType.TYPOGEN_TYPE_ID), isNull(TypologyDescriptionType.PORTFOLIO_COLUMN_NAME), isNull(TypologyDescriptionType.SHARE_COLUMN_NAME))).selectAll().getNotAutoClosedQuery();

	}
	
	/**
	 * Closes any previous code search and builds a new one on the code field of currentTypoType,
	 * with a fresh parameter operand.
	 */
	private void prepareTypoQueries(Db db) {
		StringField codeField = TypeStringifiers.getCodeField(currentTypoType);
		typoExtCodeAccessor = new ValueOperand(codeField);
		if (searchTypoQuery != null) {
			searchTypoQuery.close();
		}
		searchTypoQuery = db.getQueryBuilder(currentTypoType, equal(codeField, typoExtCodeAccessor)).selectAll().getNotAutoClosedQuery();
	}

	
	/**
	 * Closes each open statement and nulls its field; the null insert statement is what makes the
	 * next prepareQueries rebuild everything.
	 */
	private void closeCurrentQueries() {
		if (classifOverrideCreateQuery != null) {
			classifOverrideCreateQuery.close();
			classifOverrideCreateQuery = null;
		}
		if (classifOverrideUpdateQuery != null) {
			classifOverrideUpdateQuery.close();
			classifOverrideUpdateQuery = null;
		}
		if (searchTypoQuery != null) {
			searchTypoQuery.close();
			searchTypoQuery = null;
		}
		if (staticTypoDescrQuery != null) {
			staticTypoDescrQuery.close();
			staticTypoDescrQuery = null;
		}
		if (dynamicTypoDescrQuery != null) {
			dynamicTypoDescrQuery.close();
			dynamicTypoDescrQuery = null;
		}
	}


	@Override
	public RulesManager.OnCommitFunctor getOnCommitFunctor() {
		// Releases the statements at commit, so the first record after a commit starts from
		// freshly built statements.
		return new RulesManager.OnCommitFunctor() {
			@Override
			public void run(FollowupHandler followupHandler) {
				closeCurrentQueries();
			}
		};
	}

}
