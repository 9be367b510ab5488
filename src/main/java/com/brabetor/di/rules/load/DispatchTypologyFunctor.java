/*
 * Loads typology rows from input lines. Each run finds the typology type by table name, looks up
 * the existing row by its external code, and either creates that row plus an optional language row
 * or updates their names. Prepared search, create and update statements are cached in fields,
 * together with the accessors and operands they read, and are rebuilt only when the table differs
 * from the previous line's. Values are pushed into accessors and operands before each create,
 * update or search call. The commit callback closes every cached statement and clears the cached
 * type, so the next run after a commit rebuilds them.
 */
package com.brabetor.di.rules.load;

import static com.brabetor.core.sql.constraints.Constraints.and;
import static com.brabetor.core.sql.constraints.Constraints.equal;
import static com.brabetor.metamodel.di.DITypologyType.EXT_CODE;
import static com.brabetor.metamodel.di.DITypologyType.EXT_NAME;
import static com.brabetor.metamodel.di.DITypologyType.LANGUAGE_ISO_CODE;
import static com.brabetor.metamodel.di.DITypologyType.NAME;
import static com.brabetor.metamodel.di.DITypologyType.TYPO_TABLE_NAME;

import com.brabetor.core.exception.MessageException;
import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.accessors.UpdatableGenericAccessor;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.select.Query;
import com.brabetor.core.sql.select.ValueOperand;
import com.brabetor.core.sql.update.Creator;
import com.brabetor.core.sql.update.Updater;
import com.brabetor.core.util.StringUtils;
import com.brabetor.di.engine.dis.FormatedDataValueProvider;
import com.brabetor.di.followup.FollowupHandler;
import com.brabetor.di.formats.ParametersProvider;
import com.brabetor.di.formats.ParametersProvider.FieldFormatParameters;
import com.brabetor.di.rules.RulesManager.OnCommitFunctor;
import com.brabetor.di.rules.RulesManager.RulesContext;
import com.brabetor.metamodel.BrabetorTypesRepository;

import java.util.List;
import java.util.Objects;

public class DispatchTypologyFunctor implements LoadFunctor.SimpleLoadFunctor {

	/**
	 * Type the cached statements were built for. run compares it to decide whether prepareQueries
	 * must rebuild, and closing sets it to null so the next run always rebuilds.
	 */
	private ObjectType currentTypoType;
	/**
	 * Language type of the current typology, or null when it has none; in that case the language
	 * statements stay null and createLg and updateLg return early.
	 */
	private ObjectType currentTypoLgType;
	private Query searchTypoQuery;
	private Query searchTypoLgQuery;
	private Creator typoCreateQuery;
	private Creator typoLgCreateQuery;
	private Updater typoUpdateQuery;
	private Updater typoLgUpdateQuery;

	/**
	 * The create and update statements are bound to these accessors and read their current values
	 * when create() or update() runs, so each must be set just before that call.
	 */
	private UpdatableGenericAccessor<Integer> typoIdAccessor;
	private UpdatableGenericAccessor<String> typoCodeAccessor;
	private UpdatableGenericAccessor<String> typoNameAccessor;
	private UpdatableGenericAccessor<Integer> typoLgIdAccessor;
	private UpdatableGenericAccessor<String> typoLgIsoCodeAccessor;
	private UpdatableGenericAccessor<String> typoLgNameAccessor;
	/**
	 * Operands hold the WHERE parameter values. typoLgIdOperand and isoCodeOperand serve both the
	 * language search and the language update, because both are built on the same constraint.
	 */
	private ValueOperand codeOperand;
	private ValueOperand typoIdOperand;
	private ValueOperand typoLgIdOperand;
	private ValueOperand isoCodeOperand;
	private StringField typoNameField;
	private StringField typoLgNameField;
	/**
	 * Set in run before prepareQueries is called, because prepareQueries builds the code operand
	 * and the search query from it.
	 */
	private StringField typoCodeField;

	@Override
	public void run(ManagedObject newMo, RulesContext rulesContext) {
		// The input carries the target table name, which must map to a typology type that is not a
		// system type; otherwise a MessageException stops the line.
		String tableName = newMo.get(TYPO_TABLE_NAME);
		Db db = rulesContext.getDb();
		FollowupHandler followupHandler = rulesContext.getFollowupHandler();
		ObjectType objectTypeFromTable = BrabetorTypesRepository.get().findObjectTypeFromTable(tableName);
		if (objectTypeFromTable == null) {
			Message message = Message.error("msg.di.typology.doesNotExists").set("TYPO", tableName);
			throw new MessageException(message);
		}
		if (!objectTypeFromTable.isTypology() || objectTypeFromTable.isSystem()) {
			Message message = Message.error("msg.di.typology.notTypo").set("TYPO", tableName);
			throw new MessageException(message);
		}
		// A typology without a code field can't be matched, so it is rejected with FIELD set to
		// EXT_CODE.
		typoCodeField = TypeStringifiers.getCodeField(objectTypeFromTable);
		if (typoCodeField == null) {
			Message message = Message.error("msg.di.typology.invalid").set("TYPO", tableName).set("FIELD", "EXT_CODE");
			throw new MessageException(message);
		}
		String extCode = newMo.get(EXT_CODE);
		// The code is truncated before the search so it matches what createTypo stores. For
		// example, with a maximum length of 10, a 14-character code is searched by its first 10
		// characters.
		extCode = truncate(followupHandler, objectTypeFromTable, typoCodeField, extCode);

		// Statements are rebuilt only when this line targets a different table than the last one,
		// so consecutive lines for one typology reuse the same prepared statements.
		if (!Objects.equals(currentTypoType, objectTypeFromTable)) {
			prepareQueries(db, objectTypeFromTable);
		}
		codeOperand.setValue(extCode);
		List<ManagedObject> typoMos = searchTypoQuery.executeAsMoList();
		// No match creates the row and exactly one match updates it. Two or more matches write
		// nothing and send no followup count.
		if (typoMos.isEmpty()) {
			createTypoAndLg(newMo, db, followupHandler);
		} else if (typoMos.size() == 1) {
			updateTypoAndLg(newMo, followupHandler, typoMos.get(0), rulesContext.getCurrentDISLine(),
					rulesContext.getParametersProvider());
		}
	}

	/**
	 * Returns null for null input. A value longer than the field's maximum length is cut to that
	 * length, and a warning naming the column and table goes to the followup handler.
	 */
	private String truncate(FollowupHandler followupHandler, ObjectType typoType, StringField field, String value) {
		if (value == null) {
			return null;
		}
		if (value.length() > field.getMaxLength()) {
			followupHandler.addMessage(null,
					Message.warning("msg.di.truncated").set("LENGHT", field.getMaxLength()).set("FIELD",field.getColumnName()).set("TABLE", typoType.getTableName()),
					null);
			value = value.substring(0, field.getMaxLength());
		}
		return value;
	}

	/**
	 * Closes everything first, which also drops any earlier language statements. It then builds
	 * the search by code, the insert of id, code and name, and the update of the name by id,
	 * before preparing the language statements.
	 */
	private void prepareQueries(Db db, ObjectType objectTypeFromTable) {
		closeCurrentQueries();

		this.codeOperand = new ValueOperand(typoCodeField);
		this.searchTypoQuery = db.getQueryBuilder(objectTypeFromTable, equal(typoCodeField, this.codeOperand))
				.selectAll().getNotAutoClosedQuery();

		Field<Integer> idField = objectTypeFromTable.getIdField();
		this.typoIdAccessor = new UpdatableGenericAccessor<>();

		// The insert uses this local lookup of the code field, while the search uses the instance
		// field set in run.
		StringField typoCodeField = TypeStringifiers.getCodeField(objectTypeFromTable);
		this.typoCodeAccessor = new UpdatableGenericAccessor<>();

		this.typoNameField = TypeStringifiers.getNamingField(objectTypeFromTable);
		this.typoNameAccessor = new UpdatableGenericAccessor<>();

		this.typoCreateQuery = db.getCreateBuilder(objectTypeFromTable).insertWithAccessor(idField, typoIdAccessor)
				.insertWithAccessor(typoCodeField, typoCodeAccessor).insertWithAccessor(typoNameField, typoNameAccessor)
				.getNotAutoClosedCreator();

		this.typoIdOperand = new ValueOperand(idField);
		this.typoUpdateQuery = db.getUpdateBuilder(objectTypeFromTable, equal(idField, this.typoIdOperand))
				.updateWithAccessor(typoNameField, typoNameAccessor).getNotAutoCloseUpdater();

		// Init attribute for LG
		prepareQueriesForLg(db, objectTypeFromTable);
		// Set last, so an exception from prepareQueriesForLg leaves currentTypoType null and the
		// next run retries the whole preparation.
		this.currentTypoType = objectTypeFromTable;

	}


	/**
	 * The language type must have an id link, an isoCode and a name field, checked in that order;
	 * the first missing one raises msg.di.typology.invalid with that field's name. Search and
	 * update share one constraint on id and ISO code.
	 */
	private void prepareQueriesForLg(Db db, ObjectType objectTypeFromTable) {
		currentTypoLgType = TypeStringifiers.getLgType(objectTypeFromTable);
		if (currentTypoLgType == null) {
			return;
		}
		if (currentTypoLgType.hasField("id")) {
			LinkField typoLgIdField = (LinkField) currentTypoLgType.getField("id");
			if (currentTypoLgType.hasField("isoCode")) {
				StringField isoCodeField = (StringField) currentTypoLgType.getField("isoCode");
				if (currentTypoLgType.hasField("name")) {
					this.typoLgNameField = (StringField) currentTypoLgType.getField("name");
					this.typoLgIdAccessor = new UpdatableGenericAccessor<>();
					this.typoLgIsoCodeAccessor = new UpdatableGenericAccessor<>();
					this.typoLgNameAccessor = new UpdatableGenericAccessor<>();
					this.typoLgCreateQuery = db.getCreateBuilder(currentTypoLgType)
							.insertWithAccessor(typoLgIdField, typoLgIdAccessor)
							.insertWithAccessor(isoCodeField, typoLgIsoCodeAccessor)
							.insertWithAccessor(typoLgNameField, typoLgNameAccessor)
							.getNotAutoClosedCreator();
					this.typoLgIdOperand = new ValueOperand(typoLgIdField);
					this.isoCodeOperand = new ValueOperand(isoCodeField);
					Constraint lgConstraint = and(equal(typoLgIdField, this.typoLgIdOperand),
							equal(isoCodeField, isoCodeOperand));
					this.typoLgUpdateQuery = db.getUpdateBuilder(currentTypoLgType, lgConstraint)
							.updateWithAccessor(typoLgNameField, typoLgNameAccessor).getNotAutoCloseUpdater();
					this.searchTypoLgQuery = db.getQueryBuilder(currentTypoLgType, lgConstraint)
							.selectAll().getNotAutoClosedQuery();
				} else {
					Message message = Message.error("msg.di.typology.invalid").set("TYPO", currentTypoLgType.getTableName()).set("FIELD", "name");
					throw new MessageException(message);
				}

			} else {
				Message message = Message.error("msg.di.typology.invalid").set("TYPO", currentTypoLgType.getTableName()).set("FIELD", "isoCode");
				throw new MessageException(message);
			}

		} else {
			Message message = Message.error("msg.di.typology.invalid").set("TYPO", currentTypoLgType.getTableName()).set("FIELD", "id");
			throw new MessageException(message);
		}

	}

	/**
	 * Reserves one new id from the typology type and uses it both as the typology id and as the
	 * link of its language row.
	 */
	private void createTypoAndLg(ManagedObject toBeCreatedMo, Db db, FollowupHandler followupHandler) {
		Integer id = db.getNextId(currentTypoType, 1);
		createTypo(toBeCreatedMo, followupHandler, id);
		createLg(toBeCreatedMo, followupHandler, id);
	}



	private void createTypo(ManagedObject toBeCreatedMo, FollowupHandler followupHandler, Integer id) {
		String extCode = toBeCreatedMo.get(EXT_CODE);
		String extName = toBeCreatedMo.get(EXT_NAME);
		extCode = truncate(followupHandler, currentTypoType, typoCodeField, extCode);
		extName = truncate(followupHandler, currentTypoType, typoNameField, extName);
		typoIdAccessor.setValue(id);
		typoCodeAccessor.setValue(extCode);
		typoNameAccessor.setValue(extName);

		typoCreateQuery.create();
		followupHandler.entryCreated(currentTypoType);

	}

	/**
	 * A language row is written only when the type has one and the input has a non-empty ISO code;
	 * its name comes from NAME, truncated to the language name field.
	 */
	private void createLg(ManagedObject toBeCreatedMo, FollowupHandler followupHandler, Integer id) {
		if(currentTypoLgType==null){
			return;
		}
		String isoCode = toBeCreatedMo.get(LANGUAGE_ISO_CODE);
		if(typoLgCreateQuery != null && !StringUtils.isEmptyString(isoCode)){
			typoLgIdAccessor.setValue(id);
			typoLgIsoCodeAccessor.setValue(isoCode);
			String translatedName = toBeCreatedMo.get(NAME);
			translatedName = truncate(followupHandler, currentTypoLgType, typoLgNameField, translatedName);
			typoLgNameAccessor.setValue(translatedName);
			typoLgCreateQuery.create();
			followupHandler.entryCreated(currentTypoLgType);
		}
		
	}

	private void updateTypoAndLg(ManagedObject toBeCreatedMo, FollowupHandler followupHandler,
			ManagedObject tobeUpdatedMo, FormatedDataValueProvider valueProvider, ParametersProvider paramProvider) {
		// The id is read through the operand's field, which is the typology id field set up in
		// prepareQueries.
		Integer typoId = (Integer) tobeUpdatedMo.get(typoIdOperand.getField());
		updateTypo(toBeCreatedMo, followupHandler, typoId, tobeUpdatedMo, valueProvider, paramProvider);
		updateLg(toBeCreatedMo, followupHandler, typoId, valueProvider, paramProvider);

	}

	private void updateTypo(ManagedObject toBeCreatedMo, FollowupHandler followupHandler, Integer typoId,
			ManagedObject tobeUpdatedMo, FormatedDataValueProvider valueProvider, ParametersProvider paramProvider) {
		// Set before update() so the WHERE clause targets this row's id.
		this.typoIdOperand.setValue(typoId);
		String extName = toBeCreatedMo.get(EXT_NAME);
		extName = truncate(followupHandler, currentTypoType, typoNameField, extName);
		FieldFormatParameters formatParameters = paramProvider
				.getParameters(valueProvider.getStream().getField("EXT_NAME"));
		// In never-overwrite mode for EXT_NAME the stored name is kept and the line counts as
		// passed. Otherwise an update runs only when the truncated incoming name differs from the
		// stored one.
		if (formatParameters.isNeverOverwriteMode()) {
			followupHandler.entryPassed(currentTypoType);
		} else {
			if (!StringUtils.equals(tobeUpdatedMo.get(typoNameField), extName)) {
				typoNameAccessor.setValue(extName);
				typoUpdateQuery.update();
				followupHandler.entryUpdated(currentTypoType);
			} else {
				followupHandler.entryPassed(currentTypoType);
			}
		}
	}

	private void updateLg(ManagedObject toBeCreatedMo, FollowupHandler followupHandler, Integer typoId,
			FormatedDataValueProvider valueProvider, ParametersProvider paramProvider) {
		if(currentTypoLgType==null){
			return;
		}
		String isoCode = toBeCreatedMo.get(LANGUAGE_ISO_CODE);
		// An empty ISO code means the line carries no translation, so nothing is searched, written
		// or counted for the language type.
		if(!StringUtils.isEmptyString(isoCode)){
			this.typoLgIdOperand.setValue(typoId);
			this.isoCodeOperand.setValue(isoCode);
			// Looks up the translation for this typology id and ISO code. If none exists, createLg
			// creates it with the same id.
			List<ManagedObject> lgMos = searchTypoLgQuery.executeAsMoList();
			if (lgMos.isEmpty()) {
				createLg(toBeCreatedMo, followupHandler, typoId);
			} else {
				String lgName = toBeCreatedMo.get(NAME);
				lgName = truncate(followupHandler, currentTypoLgType, typoLgNameField, lgName);
				FieldFormatParameters formatParameters = paramProvider
						.getParameters(valueProvider.getStream().getField("NAME"));
				if (formatParameters.isNeverOverwriteMode()) {
					followupHandler.entryPassed(currentTypoLgType);
					return;
				}
				// In either do-not-overwrite-with-null mode, an empty incoming name keeps the
				// stored translation. For example, an empty NAME in that mode counts as passed and
				// writes nothing.
				if ((formatParameters.isDoNotOverwriteWithNullValuesMode()
						|| formatParameters.isDoNotOverwriteWithNullValuesOrManualChangesMode())
						&& StringUtils.isEmptyString(lgName)) {
					followupHandler.entryPassed(currentTypoLgType);
					return;
				}
				// Only the first match is compared, but the update applies to every row matching
				// the id and ISO code operands set above.
				ManagedObject lgMo = lgMos.get(0);
				if (!StringUtils.equals(lgMo.get(typoLgNameField), lgName)) {
					typoLgNameAccessor.setValue(lgName);
					typoLgUpdateQuery.update();
					followupHandler.entryUpdated(currentTypoLgType);
				} else {
					followupHandler.entryPassed(currentTypoLgType);
				}
			}
		}
	
	}

	/**
	 * Each statement is closed and nulled, and the null checks skip any that are already gone.
	 * Clearing both types forces prepareQueries on the next run.
	 */
	private void closeCurrentQueries() {
		if (searchTypoQuery != null) {
			searchTypoQuery.close();
			searchTypoQuery = null;
		}
		if (searchTypoLgQuery != null) {
			searchTypoLgQuery.close();
			searchTypoLgQuery = null;
		}
		if (typoCreateQuery != null) {
			typoCreateQuery.close();
			typoCreateQuery = null;
		}
		if (typoLgCreateQuery != null) {
			typoLgCreateQuery.close();
			typoLgCreateQuery = null;
		}
		if (typoUpdateQuery != null) {
			typoUpdateQuery.close();
			typoUpdateQuery = null;
		}
		if (typoLgUpdateQuery != null) {
			typoLgUpdateQuery.close();
			typoLgUpdateQuery = null;
		}
		currentTypoType = null;
		currentTypoLgType = null;
	}

	/**
	 * After commit all cached statements are closed and the cached type is cleared, so the next
	 * run rebuilds them.
	 */
	@Override
	public OnCommitFunctor getOnCommitFunctor() {
		return followupHandler -> {
			closeCurrentQueries();
		};
	}

}
