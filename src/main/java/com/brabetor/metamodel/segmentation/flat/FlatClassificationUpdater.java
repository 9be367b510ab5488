/*
 * Builds flattened rows from a user defined segment's groups, their parent links and their
 * per-language names, so each group becomes one row carrying its top, bottom and intermediate
 * level codes and names. Both entry points get a MoSet and index its hierarchy and translations in
 * the constructor. They then walk each group's chain of ancestors through processUdGroups, which
 * hands the bottom, top and middle groups to a Processor callback. Two callbacks fill the group
 * rows (SUdGroup, SUdGroupLg) and the segment rows (SUdSegment, SUdSegmentLg) in the MoSet. The
 * database path first deletes the segment's old flat rows, then inserts everything in batches and
 * commits.
 */
package com.brabetor.metamodel.segmentation.flat;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.accessors.Accessor;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.update.BatchCreator;
import com.brabetor.core.sql.update.CreateBuilder;
import com.brabetor.core.util.collections.MultiValuesHashMap;
import com.brabetor.metamodel.segmentation.UdGroupLgType;
import com.brabetor.metamodel.segmentation.UdGroupType;
import com.brabetor.metamodel.segmentation.UdHierarchyType;
import com.brabetor.metamodel.segmentation.UdSegmentLgType;
import com.brabetor.metamodel.segmentation.UdSegmentType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Updates data based on user defined segments and their hierarchies, so we have in every row one bottom group, its intermediate levels and its top level.
 * They also contain the names of the groups for every language.
 */
public class FlatClassificationUpdater {

	/**
	 * Prefix for per-level field names looked up at run time; appending a level number gives names
	 * such as "levelCode1", which must exist on the flat types.
	 */
	private static final String CODE = "levelCode";

	private static final String NAME = "levelName";

	private final MoSet moSet;

	/**
	 * Translation rows of each group keyed by group id, filled once by optimize so that each
	 * group's names are found without scanning every UdGroupLg object.
	 */
	private final MultiValuesHashMap<Integer, ManagedObject> udGroupLgMosByGroupId = new MultiValuesHashMap<Integer, ManagedObject>();

	/**
	 * Parent id of each group, taken from the hierarchy rows; a group with no entry ends the
	 * upward walk and is treated as the top. If two hierarchy rows name the same group, the one
	 * read later replaces the earlier.
	 */
	private final Map<Integer, Integer> fatherIdByGroupId = new HashMap<Integer, Integer>();

	/**
	 * Rebuilds the flat data of a user defined segment in the database
	 * @param udSegmentId the id of user defined segment to take the information from
	 * @param db the database from where to get the data and in which to put the data
	 */
	public static void run(Integer udSegmentId, Db db) {
		FlatClassificationUpdater flatClassificationUpdater = new FlatClassificationUpdater(udSegmentId, db);
		// Old flat rows are deleted before the new ones are built and inserted, so the inserts
		// don't meet rows with the same keys left from an earlier run.
		flatClassificationUpdater.clearAllData(db, udSegmentId);
		flatClassificationUpdater.createNewData();
		flatClassificationUpdater.applyInDatabase(db);
		// The deletes and inserts become visible together only at this commit.
		db.commit();
	}

	/**
	 * Updates data directly in the MoSet
	 * @param moSet the moset with the user defined segments and with changes new data will be added to
	 */
	public static void run(MoSet moSet) {
		// Only the MoSet is changed; writing it to a database is left to whoever holds the MoSet.
		FlatClassificationUpdater flatClassificationUpdater = new FlatClassificationUpdater(moSet);
		flatClassificationUpdater.createNewData();
	}

	private FlatClassificationUpdater(Integer udSegmentId, Db db) {
		// Loads the segment, its translations, its groups, the translations of those groups and
		// their hierarchy rows; the last two queries join to UdGroup through the constraints so
		// that only rows of this segment are read.
		this.moSet =
		    MoSetBuilder
		        .init()
		        .addAll(db.getQueryBuilder(UdSegmentType.INSTANCE, Constraints.equal(UdSegmentType.ID, udSegmentId)).selectAll().getQuery().executeAsMoList())
		        .addAll(
		            db.getQueryBuilder(UdSegmentLgType.INSTANCE, Constraints.equal(UdSegmentLgType.UD_SEGMENT_ID, udSegmentId)).selectAll().getQuery()
		                .executeAsMoList())
		        .addAll(
		            db.getQueryBuilder(UdGroupType.INSTANCE, Constraints.equal(UdGroupType.UD_SEGMENT_ID, udSegmentId)).selectAll().getQuery().executeAsMoList())
		        .addAll(
		            db.getQueryBuilder(UdGroupLgType.INSTANCE, Constraints.and(Constraints.equal(UdGroupType.UD_SEGMENT_ID, udSegmentId), Constraints.equal(UdGroupType.ID, UdGroupLgType.UD_GROUP_ID)))
		                .selectAll().getQuery().executeAsMoList())
		        .addAll(
		            db.getQueryBuilder(UdHierarchyType.INSTANCE,
		                Constraints.and(Constraints.equal(UdHierarchyType.GROUP_ID, UdGroupType.ID), Constraints.equal(UdGroupType.UD_SEGMENT_ID, udSegmentId)))
		                .selectAll().getQuery().executeAsMoList()).getMoSet();
		final MoList hierarchyMos = moSet.getAll(UdHierarchyType.INSTANCE);
		for (ManagedObject hierarchyMo : hierarchyMos) {
			this.fatherIdByGroupId.put(hierarchyMo.get(UdHierarchyType.GROUP_ID), hierarchyMo.get(UdHierarchyType.ANCESTOR_ID));
		}

		// Must run in the constructor because both create methods read udGroupLgMosByGroupId.
		optimize();
	}
	private FlatClassificationUpdater(MoSet moSet) {
		this.moSet = moSet;
		final MoList hierarchyMos = moSet.getAll(UdHierarchyType.INSTANCE);
		for (ManagedObject hierarchyMo : hierarchyMos) {
			this.fatherIdByGroupId.put(hierarchyMo.get(UdHierarchyType.GROUP_ID), hierarchyMo.get(UdHierarchyType.ANCESTOR_ID));
		}

		optimize();
	}

	/**
	 * Group rows are matched on ROOT_UD_GROUP_ID, which createSUdGroup and updateSUdGroupLgs fill
	 * with the segment id.
	 */
	private void clearAllData(Db db, Integer udSegmentId) {
		db.getDeleteBuilder(SUdGroupLgType.INSTANCE, Constraints.equal(SUdGroupLgType.ROOT_UD_GROUP_ID, udSegmentId)).getDeleter().delete();
		db.getDeleteBuilder(SUdGroupType.INSTANCE, Constraints.equal(SUdGroupType.ROOT_UD_GROUP_ID, udSegmentId)).getDeleter().delete();
		db.getDeleteBuilder(SUdSegmentLgType.INSTANCE, Constraints.equal(SUdSegmentLgType.UD_SEGMENT_ID, udSegmentId)).getDeleter().delete();
		db.getDeleteBuilder(SUdSegmentType.INSTANCE, Constraints.equal(SUdSegmentType.UD_SEGMENT_ID, udSegmentId)).getDeleter().delete();
	}

	private void createNewData() {
		final MoList groupMos = moSet.getAll(UdGroupType.INSTANCE);
		for (ManagedObject groupMo : groupMos) {
			final Integer udSegmentId = groupMo.get(UdGroupType.UD_SEGMENT_ID);
			final Integer groupId = groupMo.get(UdGroupType.ID);
			final Integer groupOrder = groupMo.get(UdGroupType.GROUP_ORDER);
			// Each group yields one SUdGroup row and one SUdSegment row, plus one language row of
			// each kind per language found among the translations of its chain.
			createSUdGroup(udSegmentId, groupId, groupOrder);
			createSUdSegment(udSegmentId, groupId, groupOrder);
		}
	}

	private void createSUdGroup(final Integer segmentId, final Integer groupId, Integer groupOrder) {
		final Key sUdGroupKey = KeyBuilder.init(SUdGroupType.INSTANCE).set(SUdGroupType.ROOT_UD_GROUP_ID, segmentId).set(SUdGroupType.LEVEL_UD_GROUP_ID, groupId).getKey();
		ManagedObject sUdGroupMo = moSet.findMo(sUdGroupKey);
		// Reusing an existing row means a second run on the same MoSet updates rows instead of
		// creating new ones.
		if (sUdGroupMo == null) {
			moSet.create(sUdGroupKey);
		}
		moSet.update(sUdGroupKey, SUdGroupType.GROUP_ORDER, groupOrder);

		// processUdGroups calls processBottom first, then processTop, then processLevel from just
		// below the top downward; for a chain of one group, the same row gets its bottom and top
		// values from that one group.
		processUdGroups(groupId, new Processor() {

			public void processTop(ManagedObject topMo, int level) {
				moSet.update(sUdGroupKey, SUdGroupType.TOP_CODE, getStringValue(topMo, UdGroupType.EXT_CODE));
				moSet.update(sUdGroupKey, SUdGroupType.TOP_NAME, getStringValue(topMo, UdGroupType.EXT_NAME));
				moSet.update(sUdGroupKey, SUdGroupType.GROUP_LEVEL, level);
				updateSUdGroupLgs(segmentId, groupId, topMo, level, SUdGroupLgType.TOP_NAME);
			}

			public void processBottom(ManagedObject bottomMo) {
				moSet.update(sUdGroupKey, SUdGroupType.BOTTOM_CODE, getStringValue(bottomMo, UdGroupType.EXT_CODE));
				moSet.update(sUdGroupKey, SUdGroupType.BOTTOM_NAME, getStringValue(bottomMo, UdGroupType.EXT_NAME));
				updateSUdGroupLgs(segmentId, groupId, bottomMo, null, SUdGroupLgType.BOTTOM_NAME);
			}

			public void processLevel(ManagedObject groupMo, int fieldId) {
				// fieldId runs from 1 to at most 8 and must match the numbered code and name
				// fields of the flat types.
				StringField fieldCode = (StringField) SUdGroupType.INSTANCE.getField(CODE + fieldId);
				moSet.update(sUdGroupKey, fieldCode, getStringValue(groupMo, UdGroupType.EXT_CODE));
				StringField fieldName = (StringField) SUdGroupType.INSTANCE.getField(NAME + fieldId);
				moSet.update(sUdGroupKey, fieldName, getStringValue(groupMo, UdGroupType.EXT_NAME));
				moSet.update(sUdGroupKey, fieldName, getStringValue(groupMo, UdGroupType.EXT_NAME));
				StringField lgFieldName = (StringField) SUdGroupLgType.INSTANCE.getField(NAME + fieldId);
				updateSUdGroupLgs(segmentId, groupId, groupMo, null, lgFieldName);
			}

		});
	}

	private void optimize() {
		final List<ManagedObject> allUdGroupLgMos = moSet.getAll(UdGroupLgType.INSTANCE);
		for (ManagedObject udGroupLgMo : allUdGroupLgMos) {
			udGroupLgMosByGroupId.add(udGroupLgMo.get(UdGroupLgType.UD_GROUP_ID), udGroupLgMo);
		}
	}

	private void createSUdSegment(final Integer segmentId, final Integer groupId, Integer groupOrder) {
		final Key sUdSegmentKey = KeyBuilder.init(SUdSegmentType.INSTANCE).set(SUdSegmentType.UD_SEGMENT_ID, segmentId).set(SUdSegmentType.USER_DEFINED_GROUP_ID, groupId).getKey();
		ManagedObject sUdSegmentMo = moSet.findMo(sUdSegmentKey);
		if (sUdSegmentMo == null) {
			moSet.create(sUdSegmentKey);
		}
		moSet.update(sUdSegmentKey, SUdSegmentType.GROUP_ORDER, groupOrder);

		processUdGroups(groupId, new Processor() {

			public void processTop(ManagedObject topMo, int level) {
				moSet.update(sUdSegmentKey, SUdSegmentType.TOP_CODE, getStringValue(topMo, UdGroupType.EXT_CODE));
				moSet.update(sUdSegmentKey, SUdSegmentType.GROUP_LEVEL, level);
				updateSUdSegmentLgs(segmentId, groupId, topMo, level, SUdSegmentLgType.TOP_LABEL);
			}

			public void processBottom(ManagedObject bottomMo) {
				moSet.update(sUdSegmentKey, SUdSegmentType.BOTTOM_CODE, getStringValue(bottomMo, UdGroupType.EXT_CODE));
				updateSUdSegmentLgs(segmentId, groupId, bottomMo, null, SUdSegmentLgType.BOTTOM_LABEL);
			}

			public void processLevel(ManagedObject groupMo, int fieldId) {
				// The segment types use names like "level1Code" and "level1Label", a different
				// pattern from the group types.
				StringField fieldCode = (StringField) SUdSegmentType.INSTANCE.getField("level" + fieldId + "Code");
				moSet.update(sUdSegmentKey, fieldCode, getStringValue(groupMo, UdGroupType.EXT_CODE));
				StringField lgFieldCode = (StringField) SUdSegmentLgType.INSTANCE.getField("level" + fieldId + "Label");
				updateSUdSegmentLgs(segmentId, groupId, groupMo, null, lgFieldCode);
			}
		});
	}

	private void applyInDatabase(Db db) {
		createMosWithBatchCreator(db, SUdGroupType.INSTANCE);
		createMosWithBatchCreator(db, SUdGroupLgType.INSTANCE);
		createMosWithBatchCreator(db, SUdSegmentType.INSTANCE);
		createMosWithBatchCreator(db, SUdSegmentLgType.INSTANCE);
	}

	/**
	 * Registers one accessor per field with the create builder once. Each row then only rewrites
	 * the accessor values before create() is called for it.
	 */
	private void createMosWithBatchCreator(Db db, ObjectType objectType) {
		Map<Field, MutableObjectAccessor> accessorsByField = new HashMap<Field, MutableObjectAccessor>();
		CreateBuilder createBuilder = db.getCreateBuilder(objectType);
		for (Field<?> field : objectType.getFields()) {
			MutableObjectAccessor value = new MutableObjectAccessor();
			createBuilder.insertWithAccessor(field, value);
			accessorsByField.put(field, value);
		}
		BatchCreator batchCreator = createBuilder.getBatchCreator();
		// When the MoSet was loaded by the database constructor, every object of the flat types
		// was built by createNewData, so all of them are inserted.
		MoList mos = moSet.getAll(objectType);
		int count = 0;
		for (ManagedObject mo : mos) {
			for (Field field : objectType.getFields()) {
				MutableObjectAccessor mutableObjectAccessor = accessorsByField.get(field);
				mutableObjectAccessor.setValue(mo.get(field));
			}
			batchCreator.create();
			count++;
			// Flushes every 100 rows: with 250 rows, applyAll runs after rows 100 and 200, and the
			// call after the loop sends the last 50.
			if (count % 100 == 0) {
				batchCreator.applyAll();
			}
		}
		batchCreator.applyAll();
		batchCreator.close();
	}

	/**
	 * Collects the group and its ancestors from bottom to top, then reports them to the processor.
	 * Returns without any callback when the group id is not in the MoSet.
	 */
	private void processUdGroups(Integer groupId, Processor processor) {
		final Key groupKey = KeyBuilder.createSingle(UdGroupType.INSTANCE, groupId);
		final ManagedObject bottomMo = moSet.findMo(groupKey);
		if (bottomMo == null) {
			return;
		}

		List<ManagedObject> groupMos = new ArrayList<ManagedObject>();
		groupMos.add(bottomMo);
		Integer parentId = fatherIdByGroupId.get(groupId);
		while (parentId != null) {
			Key parentKey = KeyBuilder.createSingle(UdGroupType.INSTANCE, parentId);
			ManagedObject mo = moSet.findMo(parentKey);
			// An ancestor id not in the MoSet adds null here; getStringValue and the language
			// updaters accept a null object.
			groupMos.add(mo);
			parentId = fatherIdByGroupId.get(parentId);
		}
		ManagedObject topMo = groupMos.get(groupMos.size() - 1);
		processor.processBottom(bottomMo);
		// The level passed is the chain length, counting both ends: bottom B with parent P and top
		// T gives [B, P, T] and level 3.
		processor.processTop(topMo, groupMos.size());
		if (bottomMo == topMo) {
			return;
		}
		int fieldId = 1;
		// Walks from just below the top down to the bottom, numbering from 1: for [B, P, T], P
		// becomes level 1 and B level 2, so the bottom group also fills a level slot.
		for (int index = groupMos.size() - 2; index >= 0; index--) {
			ManagedObject groupMo = groupMos.get(index);
			processor.processLevel(groupMo, fieldId);
			// Stops after fieldId 8, so in chains longer than nine groups only the eight just
			// below the top fill level fields.
			if (++fieldId >= 9) {
				return;
			}
		}
	}

	/**
	 * Writes one name column of the per-language group row for each translation of groupMo, keyed
	 * by the processed group and the translation's language. The names of every group in the chain
	 * therefore land in the processed group's rows. Only the top call passes a level; the other
	 * calls pass null and leave GROUP_LEVEL alone.
	 */
	private void updateSUdGroupLgs(final Integer processedSegmentId, final Integer processedGroupId, ManagedObject groupMo, Integer level, StringField nameField) {
		if (groupMo == null) {
			return;
		}
		List<ManagedObject> groupLgMos = udGroupLgMosByGroupId.get(groupMo.get(UdGroupType.ID));
		for (ManagedObject groupLgMo : groupLgMos) {
			Key sUdGroupLgKey =
			    KeyBuilder
			        .init(SUdGroupLgType.INSTANCE)
			        .set(SUdGroupLgType.ROOT_UD_GROUP_ID, processedSegmentId)
			        .set(SUdGroupLgType.LEVEL_UD_GROUP_ID, processedGroupId)
			        .set(SUdGroupLgType.LANGUAGE_ISO_CODE, groupLgMo.getKey().getValue(UdGroupLgType.LANGUAGE_ISO_CODE)).getKey();
			if (moSet.findMo(sUdGroupLgKey) == null) {
				moSet.create(sUdGroupLgKey);
			}
			moSet.update(sUdGroupLgKey, nameField, getStringValue(groupLgMo, UdGroupLgType.NAME));
			if (level != null) {
				moSet.update(sUdGroupLgKey, SUdGroupLgType.GROUP_LEVEL, level);
			}
			// Each call overwrites GROUP_ORDER with the order of its chain member, so the group of
			// the last callback decides the value: for [B, P, T] the calls go B, T, P, B, and B's
			// order remains.
			moSet.update(sUdGroupLgKey, SUdGroupLgType.GROUP_ORDER, groupMo.get(UdGroupType.GROUP_ORDER));
		}
	}
	/**
	 * Mirrors updateSUdGroupLgs for the segment language rows, keyed by segment id, group id and
	 * language.
	 */
	private void updateSUdSegmentLgs(final Integer processedSegmentId, final Integer processedGroupId, ManagedObject groupMo, Integer level, StringField nameField) {
		if (groupMo == null) {
			return;
		}
		List<ManagedObject> groupLgMos = udGroupLgMosByGroupId.get(groupMo.get(UdGroupType.ID));
		for (ManagedObject groupLgMo : groupLgMos) {
			Key sUdSegmentLgKey =
			    KeyBuilder
			        .init(SUdSegmentLgType.INSTANCE)
			        .set(SUdSegmentLgType.UD_SEGMENT_ID, processedSegmentId)
			        .set(SUdSegmentLgType.USER_DEFINED_GROUP_ID, processedGroupId)
			        .set(SUdSegmentLgType.LANGUAGE_ISO_CODE, groupLgMo.getKey().getValue(UdGroupLgType.LANGUAGE_ISO_CODE)).getKey();
			if (moSet.findMo(sUdSegmentLgKey) == null) {
				moSet.create(sUdSegmentLgKey);
			}
			moSet.update(sUdSegmentLgKey, nameField, getStringValue(groupLgMo, UdGroupLgType.NAME));
			if (level != null) {
				moSet.update(sUdSegmentLgKey, SUdSegmentLgType.GROUP_LEVEL, level);
			}
			moSet.update(sUdSegmentLgKey, SUdSegmentLgType.GROUP_ORDER, groupMo.get(UdGroupType.GROUP_ORDER));
		}
	}

	/**
	 * Returns "" instead of null both for a missing object and for an unset field, so flat columns
	 * get empty text.
	 */
	private static String getStringValue(ManagedObject mo, StringField field) {
		if (mo == null) {
			return "";
		}
		String value = mo.get(field);
		if (value == null) {
			return "";
		}
		return value;
	}

	/**
	 * Accessor whose value is replaced for each row; createMosWithBatchCreator registers one
	 * instance per field with its create builder.
	 */
	private static class MutableObjectAccessor implements Accessor {
		private Object value;

		public Object get() {
			return value;
		}

		void setValue(Object value) {
			this.value = value;
		}
	}
	/**
	 * Callbacks fed by processUdGroups; totalLevel is the number of groups in the chain, and
	 * fieldId is the 1-based level slot counted from the top.
	 */
	interface Processor {
		void processTop(ManagedObject topMo, int totalLevel);
		void processBottom(ManagedObject bottomMo);
		void processLevel(ManagedObject groupMo, int fieldId);
	}
}
