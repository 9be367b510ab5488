/*
 * Turns each asset-allocation report result row of a load stream into user-defined segment and
 * bucket references, creating any missing segments, buckets, language names and parent-child links
 * along the way. processMoOperation is the entry point: on its first call it prepares the database
 * operations, the cache and the default language. It then reads up to eight bucket codes, looks up
 * the segment by the classification code, and either links the row to an existing bucket (internal
 * segment) or creates or reuses records (external segment). A shared cache keyed by code, path and
 * id pairs prevents duplicate creation, and processedUdSegmentIds collects every segment touched.
 * close must run last: it applies and closes the database operations, clears the cache, then runs
 * the flat classification updater once per touched segment.
 */
package com.brabetor.di.rules.load.beforetransco;

import com.brabetor.core.exception.MessageException;
import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.KeyPair;
import com.brabetor.core.util.StringUtils;
import com.brabetor.di.dictionaries.Dictionary;
import com.brabetor.di.engine.dis.FormatedDataValueProvider;
import com.brabetor.di.engine.load.plans.MoOperation;
import com.brabetor.di.followup.FollowupHandler;
import com.brabetor.di.operation.ParameterFunctor;
import com.brabetor.di.operation.Parameters.IsoCodeFunctor;
import com.brabetor.di.rules.Rule;
import com.brabetor.di.rules.RuleKey;
import com.brabetor.di.rules.RulesManager;
import com.brabetor.di.rules.RulesRepository;
import com.brabetor.di.rules.modification.ModificationMoOperationRule;
import com.brabetor.metamodel.assetAllocation.result.AssetAllocationReportResultType;
import com.brabetor.metamodel.segmentation.UdGroupType;
import com.brabetor.metamodel.segmentation.UdSegmentType;
import com.brabetor.metamodel.segmentation.flat.FlatClassificationUpdater;
import com.brabetor.metamodel.typology.TSegmentTypeType;
import com.brabetor.treatments.repository.utils.TreatmentsUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * State such as the cache, the touched segment ids and the first-pass flag lives in the instance
 * and is shared by all processMoOperation calls until close.
 */
public class ClassificationCreationRuleFunctor implements ModificationMoOperationRule.ModificationRuleFunctor
{

	private static final String LANGUAGE_CODE_FIELD = "LanguageCodeField";
	private static final String BUCKET_NAME_FIELD = "BucketNameField";
	private static final String BUCKET_CODE_FIELD_PREFIX = "BucketCodeField";
	private static final String CLASSIF_CODE_FIELD = "ClassificationCodeField";
	/**
	 * Parameters BucketCodeField1 through BucketCodeField8 are all required, so a bucket path
	 * holds at most eight codes.
	 */
	static final int MAX_BUCKET_LEVEL = 8;

	private final RuleKey ruleKey;
	private final List<Field> bucketCodeFields = new ArrayList<Field>();
	private final Field bucketNameField;
	private final ObjectType mainDrimType;
	private final Field languageCodeField;
	private final ParameterFunctor isoCodeFunctor;
	/**
	 * Ids of segments whose records were created or changed; being a set, each segment's flat
	 * tables are rebuilt once in close, however many rows touched it.
	 */
	private final Set<Integer> processedUdSegmentIds = new HashSet<Integer>();
	private final ClassificationCreationRuleCache cache = new ClassificationCreationRuleCache();

	/**
	 * Resolved once on the first pass; it fills an empty language field and decides whether a row
	 * may overwrite stored names.
	 */
	private String defaultLanguageCode;
	private FollowupHandler followupHandler;
	private ClassificationCreationRuleDbOperations dbOperations;
	private final Field classificationCodeField;
	private boolean firstPass = true;

	public ClassificationCreationRuleFunctor(
		Rule.RuleParameter[] parameters,
		Dictionary.Stream stream,
		RuleKey ruleKey)
	{
		this.mainDrimType = stream.getMainDrimType();
		this.ruleKey = ruleKey;
		bucketCodeFields.clear();
		// Fields are added in level order, so index 0 is level 1; a parameter that names no stream
		// field makes the constructor throw.
		for (int level = 1; level <= MAX_BUCKET_LEVEL; level++)
		{
			bucketCodeFields.add(getParameterField(parameters, stream, ruleKey, mainDrimType, BUCKET_CODE_FIELD_PREFIX + level).getFormattedDataField());
		}
		this.bucketNameField = getParameterField(parameters, stream, ruleKey, mainDrimType, BUCKET_NAME_FIELD).getFormattedDataField();
		this.languageCodeField = getParameterField(parameters, stream, ruleKey, mainDrimType, LANGUAGE_CODE_FIELD).getFormattedDataField();
		this.classificationCodeField = getParameterField(parameters, stream, ruleKey, mainDrimType, CLASSIF_CODE_FIELD).getFormattedDataField();
		this.isoCodeFunctor = IsoCodeFunctor.INSTANCE;
	}

	@Override
	public ModificationMoOperationRule.LoadOperationProvider processMoOperation(final MoOperation moOperation, RulesManager.RulesContext rulesContext)
	{
		// The database and followup handler only come from the rules context, so setup waits for
		// the first operation rather than running in the constructor.
		if (firstPass)
		{
			initQueriesAndCache(rulesContext);
			this.followupHandler = rulesContext.getFollowupHandler();
			firstPass = false;
		}
		// Only report result operations are changed in place; every other operation passes through
		// untouched, and the same NULL provider is returned either way.
		if (!moOperation.getObjectType().equals(AssetAllocationReportResultType.INSTANCE))
		{
			return ModificationMoOperationRule.LoadOperationProvider.NULL;
		}
		FormatedDataValueProvider currentDISLine = rulesContext.getCurrentDISLine();
		List<String> bucketCodes = getBucketCodes(currentDISLine);
		// The last non-empty code is the leaf bucket, e.g. codes [EQ, EU, FR] give FR.
		String udGroupCode = bucketCodes.get(bucketCodes.size() - 1);

		String udSegmentCode = (String) currentDISLine.getValue(classificationCodeField);
		ManagedObject udSegmentMo = cache.getOrCreateUdSegmentMo(
				udSegmentCode,
				(code) -> rulesContext.getDb().getQueryBuilder(
						UdSegmentType.INSTANCE,
						Constraints.equal(UdSegmentType.EXT_CODE, code)).selectAll().getQuery()
						.executeAsMoList().getFirstOrNull());

		// The formatted full path is the cache key for the leaf bucket, so the same code under
		// different parents gives different buckets.
		String groupPath = TreatmentsUtils.getFormatedArray(bucketCodes);
		// Internal segments are only linked to existing buckets, while external ones may get new
		// segments, buckets, names and links.
		if (UdSegmentType.isInternal(udSegmentMo))
		{
			setSegmentAndGroupForInternal(moOperation, udGroupCode, udSegmentMo, groupPath);
		}
		else
		{
			setSegmentAndGroupForExternal(moOperation, currentDISLine, bucketCodes, groupPath);
		}
		return ModificationMoOperationRule.LoadOperationProvider.NULL;
	}

	private void setSegmentAndGroupForExternal(
		final MoOperation moOperation,
		FormatedDataValueProvider currentDISLine,
		List<String> bucketCodes,
		String groupPath)
	{
		String udGroupName = getFieldValue(currentDISLine, bucketNameField);
		String languageCode = getLanguageCode(currentDISLine);
		// Here the segment code is the first bucket code, not the classification code used for the
		// lookup in processMoOperation.
		String udSegmentCode = bucketCodes.get(0);

		// Segment Creation:
		final ManagedObject udSegmentMo = cache.getOrCreateUdSegmentMo(udSegmentCode, this::createUdSegmentMo);

		// Bucket Creation:
		ManagedObject udGroupMo = getOrCreateUdGroupWithSegmentName(udGroupName, languageCode, udSegmentMo, bucketCodes, groupPath);

		// Update existing names
		Integer udSegmentId = udSegmentMo.get(UdSegmentType.ID);
		// Only rows in the default language overwrite the stored bucket name; other languages only
		// add language rows. This relies on the leaf having been put in the cache by
		// getOrCreateUdGroupWithSegmentName just above.
		if (defaultLanguageCode.equals(languageCode))
		{
			updateUdGroupName(udGroupName, udSegmentId, groupPath);
		}

		// Buckets along the path and their hierarchy links:
		createUdGroupAndHierarchies(bucketCodes, udSegmentId, udSegmentCode, groupPath);

		// Bucket language version:
		createUdGroupLg(udGroupMo.get(UdGroupType.ID), languageCode, udSegmentId, udGroupName);

		// Set values in UD Plan:
		moOperation.set(AssetAllocationReportResultType.UD_SEGMENT_ID, udSegmentId);
		moOperation.set(AssetAllocationReportResultType.USER_DEFINED_GROUP_ID, udGroupMo.get(UdGroupType.ID));
	}

	private void setSegmentAndGroupForInternal(
		final MoOperation moOperation,
		String udGroupCode,
		ManagedObject udSegmentMo,
		String groupPath)
	{
		Integer udSegmentId = udSegmentMo.get(UdSegmentType.ID);
		moOperation.set(AssetAllocationReportResultType.UD_SEGMENT_ID, udSegmentId);

		// Associate to the existing bucket, which can only be searched by full path:
		final ManagedObject udGroupMo = cache.getUdGroupMo(groupPath);
		// Buckets of internal segments are never created here, so a path missing from the cache
		// stops the row with an error naming the bucket, segment and path.
		if (udGroupMo == null)
		{
			throw new MessageException(Message
					.error("msg.di.classification.creation.missing.bucket.internal.segment")
					.set("RULE_NAME", ruleKey.getRuleName())
					.set("BUCKET_CODE", udGroupCode)
					.set("SEGMENT_CODE", (Serializable) udSegmentMo.get(UdSegmentType.EXT_CODE))
					.set("BUCKET_PATH", groupPath));
		}
		moOperation.set(AssetAllocationReportResultType.USER_DEFINED_GROUP_ID, udGroupMo.get(UdGroupType.ID));
	}

	@NotNull
	private List<String> getBucketCodes(FormatedDataValueProvider valueProvider)
	{
		List<String> bucketCodes = new ArrayList<String>();
		// A one-element array lets the lambda change the flag, since captured locals must be
		// effectively final.
		final boolean[] isFirstLevel = { true };
		bucketCodeFields.forEach((Field field) -> {
			String currentBucketCode = (String) valueProvider.getValue(field);
			// Only level 1 is required. Empty later levels are skipped without ending the scan, so
			// values [A, "", C, then empties] give [A, C].
			if (isFirstLevel[0] && StringUtils.isEmptyString(currentBucketCode))
			{
				throw new MessageException(Message
						.error("msg.di.wrong.field.value")
						.set("FIELD_VALUE", currentBucketCode)
						.set("FIELD_NAME", field.getName())
						.set("RULE_NAME", ruleKey.getRuleName())
						.set("STREAM_NAME", mainDrimType.getTableName()));
			}
			if (StringUtils.isEmptyString(currentBucketCode))
			{
				return;
			}
			bucketCodes.add(currentBucketCode);
			isFirstLevel[0] = false;
		});
		return bucketCodes;
	}

	private ManagedObject getOrCreateUdGroupWithSegmentName(
		String udGroupName,
		String languageCode,
		ManagedObject udSegmentMo,
		List<String> bucketCodes,
		String groupPath)
	{
		String udGroupCode = bucketCodes.get(bucketCodes.size() - 1);
		Integer udSegmentId = udSegmentMo.get(UdSegmentType.ID);
		String udSegmentCode = udSegmentMo.get(UdSegmentType.EXT_CODE);

		ManagedObject udGroupMo;
		// A one-code path equal to the segment code becomes a root bucket whose name also names
		// the segment, e.g. codes [EQ] under segment EQ.
		if (bucketCodes.size() == 1 && StringUtils.equals(udGroupCode, udSegmentCode))
		{
			// Root bucket with same name => add into Segment:
			udGroupMo = cache.getOrCreateUdGroupMo(
					udGroupCode, udSegmentId,
					(udGroupCodeAndUdSegmentId) -> createUdGroupMo(udGroupCode, udSegmentId, udSegmentCode, true, groupPath),
					groupPath);

			if (defaultLanguageCode.equals(languageCode))
			{
				updateUdSegmentName(udGroupName, udSegmentCode);
			}
			// The segment's language row is written once per segment and language pair; later rows
			// in that language do not change it.
			createUdSegmentLg(udSegmentId, languageCode, udGroupName);
		}
		else
		{
			// non root or with different name from segment => add into bucket:
			udGroupMo = cache.getOrCreateUdGroupMo(
					udGroupCode, udSegmentId,
					udGroupCodeAndUdSegmentId -> createUdGroupMo(udGroupCode, udSegmentId, udSegmentCode, false, groupPath),
					groupPath);
		}
		return udGroupMo;
	}

	private void createUdGroupAndHierarchies(List<String> bucketCodes, Integer udSegmentId, String udSegmentCode, String groupPath)
	{
		// First one should be root (OK if not because existing is kept ...)
		List<String> currentGroupPath = new ArrayList<String>();
		// Loops over adjacent code pairs, so a single-code path makes no links. For [A, B, C]:
		// step 0 gets A (root, key A) and B (key [A, B]) and links A to B; step 1 finds B by key
		// [A, B], gets C (key [A, B, C]) and links B to C.
		for (int count = 0; count < bucketCodes.size() - 1; count++)
		{
			String ancestorUdGroupCode = bucketCodes.get(count);
			String childUdGroupCode = bucketCodes.get(count + 1);
			// The path list starts with the first code and then grows by one child code per step,
			// so a code repeated along the path still appears at each of its levels.
			if (currentGroupPath.isEmpty())
			{
				currentGroupPath.add(ancestorUdGroupCode);
			}

			// Only the ancestor at index 0 is created as root; the follow-up messages of all
			// created buckets carry the full leaf path.
			final boolean isRoot = count == 0;

			ManagedObject ancestorUdGroupMo = cache.getOrCreateUdGroupMo(
					ancestorUdGroupCode,
					udSegmentId,
					(udGroupCodeAndUdSegmentId) -> createUdGroupMo(ancestorUdGroupCode, udSegmentId, udSegmentCode, isRoot, groupPath),
					TreatmentsUtils.getFormatedArray(currentGroupPath));

			currentGroupPath.add(childUdGroupCode);
			ManagedObject childUdGroupMo = cache.getOrCreateUdGroupMo(
					childUdGroupCode,
					udSegmentId,
					(udGroupCodeAndUdSegmentId) -> createUdGroupMo(childUdGroupCode, udSegmentId, udSegmentCode, false, groupPath),
					TreatmentsUtils.getFormatedArray(currentGroupPath));

			// Links already in the cache are skipped, so repeated rows along the same path add no
			// duplicate hierarchy rows.
			createUdHierarchy(ancestorUdGroupMo.get(UdGroupType.ID), childUdGroupMo.get(UdGroupType.ID), udSegmentId);
		}
	}

	private void updateSUdTables(Db db)
	{
		// Runs from close after the database operations are applied; the set is cleared so a
		// second close rebuilds nothing.
		for (Integer segmentId : processedUdSegmentIds)
		{
			FlatClassificationUpdater.run(segmentId, db);
		}
		processedUdSegmentIds.clear();
	}

	// Update segment name and update cache:
	private void updateUdSegmentName(String udGroupName, String udSegmentCode)
	{
		ManagedObject existingUdSegmentMo = cache.getUdSegmentMo(udSegmentCode);
		// Leaves the database untouched when the name is unchanged; otherwise the database, the
		// cache and the touched set are updated together.
		if (StringUtils.equals(existingUdSegmentMo.get(UdSegmentType.EXT_NAME), udGroupName))
		{
			return;
		}
		Integer udSegmentId = existingUdSegmentMo.get(UdSegmentType.ID);
		dbOperations.updateUdSegmentName(udGroupName, udSegmentId);
		cache.updateUdSegmentName(udSegmentCode, udGroupName);
		processedUdSegmentIds.add(udSegmentId);
	}

	private void updateUdGroupName(String udGroupName, Integer udSegmentId, String groupPath)
	{
		// The bucket is found by full path, so this must follow the creation or lookup of that
		// path in the cache.
		ManagedObject existingUdGroupMo = cache.getUdGroupMo(groupPath);
		if (StringUtils.equals(existingUdGroupMo.get(UdGroupType.EXT_NAME), udGroupName))
		{
			return;
		}
		Integer udGroupId = existingUdGroupMo.get(UdGroupType.ID);
		dbOperations.updateUdGroupName(udGroupName, udGroupId);
		cache.updateUdGroupName(udGroupName, groupPath);
		processedUdSegmentIds.add(udSegmentId);
	}

	private ManagedObject createUdSegmentMo(String udSegmentCode)
	{
		int newUdSegmentId = dbOperations.createUdSegment(udSegmentCode);
		processedUdSegmentIds.add(newUdSegmentId);
		followupHandler.addMessage(null, Message
				.info("msg.di.classification.creation.segment.created")
				.set("RULE_NAME", ruleKey.getRuleName())
				.set("SEGMENT_CODE", udSegmentCode), null);
		// The in-memory segment starts with its code as its name and is marked external, with the
		// instrument classification segment type.
		return ManagedObjectBuilder.initWithDefaultValues(UdSegmentType.INSTANCE)
				.set(UdSegmentType.ID, newUdSegmentId)
				.set(UdSegmentType.EXT_NAME, udSegmentCode)
				.set(UdSegmentType.EXT_CODE, udSegmentCode)
				.set(UdSegmentType.IS_EXTERNAL, true)
				.set(UdSegmentType.SEGMENT_TYPE_ID, TSegmentTypeType.INSTRUMENT_CLASSIFICATION_ID)
				.set(UdSegmentType.FOLDER_ID, -7)
				.getMo();
	}

	private void createUdSegmentLg(Integer udSegmentId, String language, String udSegmentName)
	{
		KeyPair<Integer, String> keyPair = new KeyPair<Integer, String>(udSegmentId, language);
		// The cache holds language names keyed by segment id and language, so each pair is
		// inserted once per run.
		String existingLgName = cache.getUdSegmentLgName(keyPair);
		if (existingLgName != null)
		{
			return;
		}
		dbOperations.createUdSegment(udSegmentId, language, udSegmentName);
		cache.updateUdSegmentLgName(keyPair, udSegmentName);
		processedUdSegmentIds.add(udSegmentId);
	}

	private ManagedObject createUdGroupMo(
		String udGroupCode,
		Integer udSegmentId,
		String udSegmentCode,
		boolean isRoot,
		String groupPath)
	{
		int newUdGroupId = dbOperations.createUdGroup(udGroupCode, udSegmentId, isRoot, udSegmentCode);
		processedUdSegmentIds.add(udSegmentId);
		followupHandler.addMessage(null, Message
				.info("msg.di.classification.creation.bucket.created")
				.set("RULE_NAME", ruleKey.getRuleName())
				.set("BUCKET_CODE", udGroupCode)
				.set("SEGMENT_CODE", udSegmentCode)
				.set("BUCKET_PATH", groupPath), null);

		// A new bucket's name starts as its code; updateUdGroupName later replaces it on
		// default-language rows.
		return ManagedObjectBuilder.initWithDefaultValues(UdGroupType.INSTANCE)
				.set(UdGroupType.ID, newUdGroupId)
				.set(UdGroupType.EXT_NAME, udGroupCode)
				.set(UdGroupType.EXT_CODE, udGroupCode)
				.set(UdGroupType.UD_SEGMENT_ID, udSegmentId)
				.getMo();
	}

	private void createUdGroupLg(Integer udGroupId, String language, Integer udSegmentId, String udGroupName)
	{
		KeyPair<Integer, String> keyPair = new KeyPair<Integer, String>(udGroupId, language);
		// Keyed by bucket id and language, as for segments, so a bucket's language row is only
		// written on its first sight.
		String existingLgName = cache.getUdGroupLgName(keyPair);
		if (existingLgName != null)
		{
			return;
		}
		dbOperations.createUdGroupLg(udGroupId, language, udGroupName);
		cache.updateUdGroupLgName(keyPair, udGroupName);
		processedUdSegmentIds.add(udSegmentId);
	}

	private void createUdHierarchy(Integer ancestorUdGroupId, Integer childUdGroupId, Integer udSegmentId)
	{
		KeyPair<Integer, Integer> ancestorIdAndChildId = new KeyPair<Integer, Integer>(ancestorUdGroupId, childUdGroupId);
		if (cache.containsUdHierarchy(ancestorIdAndChildId))
		{
			return;
		}
		dbOperations.createUdHierarchy(ancestorUdGroupId, childUdGroupId);
		cache.addUdHierarchy(ancestorIdAndChildId);
		processedUdSegmentIds.add(udSegmentId);
	}

	private void initQueriesAndCache(RulesManager.RulesContext rulesContext)
	{
		// queries preparation.
		Db db = rulesContext.getDb();
		// The null guards keep objects made on an earlier call, while the cache is reloaded from
		// the database on every call.
		if (dbOperations == null)
		{
			dbOperations = new ClassificationCreationRuleDbOperations(ruleKey, rulesContext);
		}
		cache.initCache(db);

		if (defaultLanguageCode == null)
		{
			defaultLanguageCode = isoCodeFunctor.getValue(null, db);
		}
	}

	private String getFieldValue(FormatedDataValueProvider valueProvider, Field field)
	{
		String fieldValue = (String) valueProvider.getValue(field);
		// The bucket name is mandatory, so an empty value stops the row with the field, rule and
		// stream named.
		if (StringUtils.isEmptyString(fieldValue))
		{
			throw new MessageException(Message
					.error("msg.di.wrong.field.value")
					.set("FIELD_VALUE", fieldValue)
					.set("FIELD_NAME", field.getName())
					.set("RULE_NAME", ruleKey.getRuleName())
					.set("STREAM_NAME", mainDrimType.getTableName()));
		}
		return fieldValue;
	}

	private String getLanguageCode(FormatedDataValueProvider valueProvider)
	{
		String languageCode = (String) valueProvider.getValue(languageCodeField);
		// An empty language falls back to the default, which then also lets the row update stored
		// names.
		if (StringUtils.isEmptyString(languageCode))
		{
			languageCode = defaultLanguageCode;
		}
		return languageCode;
	}

	@NotNull
	private Dictionary.StreamField getParameterField(
		Rule.RuleParameter[] parameters,
		Dictionary.Stream stream,
		RuleKey ruleKey,
		ObjectType mainDrimType,
		String parameterFieldName)
	{
		Dictionary.StreamField parameterField = null;
		String parameterFieldValue = RulesRepository.getParamValue(parameterFieldName, parameters);
		// An empty parameter value or one that names no stream field gives the same
		// invalid-parameter error, naming the parameter and its value.
		if (StringUtils.isNotEmpty(parameterFieldValue))
		{
			parameterField = stream.getField(parameterFieldValue);
		}
		if (parameterField == null)
		{
			throw new MessageException(Message.error("msg.di.invalidRuleParam")
					.set("PARAM_NAME", parameterFieldName)
					.set("PARAM_VALUE", parameterFieldValue)
					.set("RULE_NAME", ruleKey.getRuleName())
					.set("TABLE", mainDrimType.getTableName()));
		}
		return parameterField;
	}

	private void applyAllAndClose()
	{
		// dbOperations stays null when no operation was processed before close.
		if (dbOperations != null)
		{
			dbOperations.applyAllAndClose();
		}
		cache.clear();
	}

	@Override
	public void close(FollowupHandler followupHandler, Db db)
	{
		// The database operations are applied and closed before the flat classification updater
		// runs, so each segment's flat tables are rebuilt after its records are written.
		applyAllAndClose();
		updateSUdTables(db);
	}

}
