/*
 * Builds an in-memory classification tree from a list of typology descriptions. Each description
 * is one level of the tree, and each value of that level's typology becomes a child group under
 * every group of the level above. load must run first: it fills the group, hierarchy and
 * typology-group lists and the segment object that the getters return, and all of them draw ids
 * from one shared group counter. Typology values are read from the database, narrowed for
 * instrument-based descriptions to the values the given instrument attribute rows carry, and named
 * in the given locale.
 */
package com.brabetor.functionaltools.classification.loader;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.metadescription.TypologyType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.comparators.MoFieldComparator;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.resources.properties.KeyWordsProvider;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.metamodel.segmentation.ClassificationDefinition;
import com.brabetor.metamodel.segmentation.UdGroupType;
import com.brabetor.metamodel.segmentation.UdHierarchyType;
import com.brabetor.metamodel.segmentation.UdSegmentType;
import com.brabetor.metamodel.segmentation.definition.AbstractInstrumentSegmentable;
import com.brabetor.metamodel.segmentation.definition.FreeSegmentable;
import com.brabetor.metamodel.segmentation.definition.Segmentable;
import com.brabetor.metamodel.segmentation.typology.TypologyDescriptionType;
import com.brabetor.metamodel.segmentation.typology.TypologyGroupType;
import com.brabetor.metamodel.typology.TSegmentTypeType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeType;
import com.brabetor.metamodel.typology.generic.TTypogenValueType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

@SuppressWarnings("all")
public class DynamicSegmentationLoader implements SegmentationLoader {

  /**
   * Segment id written into every group row; load also gives the segment row the same literal id
   * 1.
   */
  private static final int SEGMENT_ID = 1;
  /**
   * Id put into the IN list when no instrument row carries a value for a typology.
   */
  private static final int UNDEFINED_TYPO_ID = -1;

  private ManagedObject udSegmentMo;
  private final List<ManagedObject> groupMos = new ArrayList<>();
  private final List<ManagedObject> hierarchyMos = new ArrayList<>();
  private final List<ManagedObject> typoGroupMos = new ArrayList<>();
  private MoSet moSet;
  private ClassificationDefinition classificationDef;
  /**
   * Next group id to assign; it starts at 1, so the root gets 1, which createBucket and the
   * unassigned group then use as their father id.
   */
  private int currentGroupId = 1;
  private int index = 0;
  private final List<ManagedObject> typoDescrMos;
  private final List<ManagedObject> attrInstrMos;
  private final Locale locale;
  private final Db db;
  /**
   * Group name by group id, filled together with groupMos and hierarchyMos.
   */
  private final Map<Integer, String> groupNameByGroupId = new HashMap<>();

  /**
   * The lists are stored as given, and the order of typoDescrMos sets the level order, with the
   * first description just below the root.
   */
  public DynamicSegmentationLoader(List<ManagedObject> typoDescrMos, List<ManagedObject> attrInstrMos, Locale locale, Db db) {
    this.typoDescrMos = typoDescrMos;
    this.attrInstrMos = attrInstrMos;
    this.locale = locale;
    this.db = db;
  }

  @Override
  public Integer getSegmentId() {
    return SEGMENT_ID;
  }

  @Override
  public ManagedObject getSegmentMo() {
    return udSegmentMo;
  }

  /**
   * Returns the live list, which stays empty until load has run.
   */
  @Override
  public List<ManagedObject> getGroupMos() {
    return groupMos;
  }

  @Override
  public List<ManagedObject> getHierarchyMos() {
    return hierarchyMos;
  }

  @Override
  public List<ManagedObject> getTimeLinesMos() {
    return Collections.emptyList();
  }

  @Override
  public List<ManagedObject> getTypoGroupMos() {
    return typoGroupMos;
  }

  @Override
  public List<ManagedObject> getDynTypoGroupMos() {
    return Collections.emptyList();
  }

  public Map<Integer, String> getGroupNameByGroupId() {
    return groupNameByGroupId;
  }

  @Override
  public List<ManagedObject> getIndicatorTypeMos() {
    return Collections.emptyList();
  }

  /*
   * Constructs segmentation details Mos. These MO can be used to create classification groups and segments.
   * The process constructed Mos present in these lists :
   *  - Ud Segment (with the unassigned group id if it's created)
   *  - Ud groups
   *  - Ud hierarchy
   *  - Typo groups
   */
  @Override
  public void load() {
    // load runs once: the segment object is set only at its end, so a repeat call keeps the lists
    // as they are instead of appending duplicate groups.
    if (udSegmentMo != null) {
      return;
    }
    MoSet moSetInitialsMos = MoSetBuilder.init()
      .addAll(typoDescrMos)
      .addAll(db.getQueryBuilder(TTypogenTypeType.INSTANCE).selectAll().getQuery().executeAsMoList())
      .getMoSet();

    // The definition must exist before loadMoSetWithTyposData, which asks it for each
    // description's value type and segmentable; it is built from the descriptions plus every
    // generic typology type row.
    classificationDef = ClassificationDefinition.create(moSetInitialsMos);
    loadMoSetWithTyposData();
    // Root group with id 1 and a null ancestor; creating it first is what makes 1 the correct
    // father id for createBucket.
    createGroupMo(KeyWordsProvider.getString("root", moSet.getCurrentLocale()), null);
    Map<Integer, Integer> typoValueByTypoDescrId = new HashMap<>();
    // One map is shared down the recursion and each level overwrites its own entry, so at a leaf
    // it holds exactly one value per description on the current path.
    createBucket(1, typoValueByTypoDescrId);

    ManagedObjectBuilder builder = ManagedObjectBuilder.init(UdSegmentType.INSTANCE)
      .set(UdSegmentType.ID, 1)
      .set(UdSegmentType.SEGMENT_TYPE_ID, TSegmentTypeType.INSTRUMENT_CLASSIFICATION_ID);

    // With no descriptions the tree is only the root, and the unassigned group id of the segment
    // is left unset.
    if (!typoDescrMos.isEmpty()) {
      createGroupMo(KeyWordsProvider.getString("unassignedGroup", moSet.getCurrentLocale()), 1);
      // createGroupMo increments after returning, so currentGroupId - 1 is the id just given, for
      // example 6 after groups 1 to 5.
      int unassignedGroupId = currentGroupId - 1;
      builder.set(UdSegmentType.UNASSIGNED_GROUP_ID, unassignedGroupId);
    }

    udSegmentMo = builder.getMo();
  }

  /**
   * Depth-first expansion of one level. With descriptions A (values a1, a2) and B (value b1), root
   * 1 gets a1 as group 2 with b1 as 3 below it, then a2 as 4 with b1 as 5. Leaves 3 and 5 receive
   * typology groups for A=a1,B=b1 and A=a2,B=b1. A level with no values creates no children, so
   * the branch above it gets no typology groups.
   */
  private void createBucket(int fatherId, Map<Integer, Integer> typoValueByTypoDescrId) {
    // index is the current classification level; it is restored after each recursive call
    if (index < 0 || index >= typoDescrMos.size()) {
      return;
    }
    ManagedObject typoDescrMo = typoDescrMos.get(index);
    Integer typoDescrId = typoDescrMo.get(TypologyDescriptionType.TYPOLOGY_DESCR_ID);
    ObjectType typologyValueObjectType = classificationDef.getValueType(typoDescrId);
    List<ManagedObject> typoValueMos;
    typoValueMos = moSet.getAll(typologyValueObjectType);
    // Values are sorted by the naming field of their type, so sibling groups and their ids follow
    // that order.
    if(!typoValueMos.isEmpty()) {
      typoValueMos.sort(new MoFieldComparator(TypeStringifiers.getNamingField(typologyValueObjectType)));
    }
    for (ManagedObject typoValueMo : typoValueMos) {
      MoStringifier valueStringifier = classificationDef.getValueStringifier(typoDescrId);
      int valueFatherId = createGroupMo(valueStringifier.toString(typoValueMo, moSet), fatherId);
      Field typoKeyField = classificationDef.getTypoKeyField(typoDescrId);
      // The typology id is read only from an integer or link key field; any other kind of key
      // field leaves null in the map.
      Integer value = null;
      if(typoKeyField instanceof IntegerField) {
        value = typoValueMo.get((IntegerField) typoKeyField);
      }
      if(typoKeyField instanceof LinkField) {
        value = typoValueMo.get((LinkField) typoKeyField);
      }
      typoValueByTypoDescrId.put(typoDescrId, value);
      // index moves to the next level before the leaf test. Past the last description the new
      // group is a leaf and gets its typology groups, and the recursive call then returns at once.
      index++;
      if (index >= typoDescrMos.size()) {
        createTypoGroups(valueFatherId, typoValueByTypoDescrId);
      }
      createBucket(valueFatherId, typoValueByTypoDescrId);
      // Restoring index lets the next sibling value expand the same next level.
      index--;
    }
  }

  private void createTypoGroups(int groupId, Map<Integer, Integer> typoValueByTypoDescrId) {
    // One typology group row per map entry, that is, one per description on the path, each
    // pointing at the leaf group.
    for (Map.Entry<Integer, Integer> entry : typoValueByTypoDescrId.entrySet()) {
      Integer typoDescrId = entry.getKey();
      Integer typoId = entry.getValue();
      createTypoGroup(typoDescrId, groupId, typoId);
    }
  }

  private void loadMoSetWithTyposData() {
    // createBucket lists the values to expand from this locale-aware set and hands the same set to
    // each value stringifier.
    moSet = MoSetBuilder.init(locale)
      .addAll(typoDescrMos)
      .addAll(getTypoValueAndLgMos())
      .getMoSet();
  }

  /*
   * Loads typologyValueMos with their attached Lg Mos when they exist.
   */
  private List<ManagedObject> getTypoValueAndLgMos() {
    List<ManagedObject> typoValueAndLgMos = new ArrayList<>();
    for (ManagedObject typoDescrMo : typoDescrMos) {
      Integer typoDescrId = typoDescrMo.get(TypologyDescriptionType.TYPOLOGY_DESCR_ID);
      ObjectType typologyValueObjectType = classificationDef.getValueType(typoDescrId);
      // A description without a value type adds no rows.
      if (typologyValueObjectType == null) {
        continue;
      }

      // Restricts the loaded values to the ones relevant for the segmentable.
      Constraint constraints = getAttrInstrConstraint(typologyValueObjectType, typoDescrId);

      List<ManagedObject> valueMos = db.getQueryBuilder(typologyValueObjectType, constraints).selectAll().getQuery().executeAsMoList();
      typoValueAndLgMos.addAll(valueMos);

      // When the value type has a language companion type, its rows for the locale's language
      // code, such as "fr" for Locale.FRENCH, are loaded too.
      ObjectType typoValueLgType = typologyValueObjectType.getAdditionalData(TypologyType.LG_KEY);
      if (typoValueLgType != null) {
        List<ManagedObject> valueLgMos = db.getQueryBuilder(typoValueLgType, Constraints.equal(typoValueLgType.getField("isoCode"), locale.getLanguage()))
          .selectAll().getQuery().executeAsMoList();
        typoValueAndLgMos.addAll(valueLgMos);
      }
    }
    return typoValueAndLgMos;
  }

  private Constraint getAttrInstrConstraint(ObjectType typologyValueObjectType, Integer typoDescrId) {
    // Instrument-based descriptions keep only the ids found in their attribute field across
    // attrInstrMos, free descriptions on the generic value type keep only their typogen type, and
    // every other case uses Constraint.NULL_CONSTRAINT.
    Segmentable segmentable = classificationDef.findSegmentable(typoDescrId);
    if (segmentable instanceof AbstractInstrumentSegmentable) {
      Field keyField = ((AbstractInstrumentSegmentable) segmentable).getAttribInstrumentField();
      List<Object> instrTypoValues = MoUtils.getValues(attrInstrMos, keyField);
      // The set drops duplicate values; a null can remain in it next to real ids.
      HashSet<Object> set = new HashSet<>(instrTypoValues);

      if (onlyNullValues(instrTypoValues)) {
        // no instrument value: add an id that matches no typology value
        set.add(UNDEFINED_TYPO_ID);
      }
      return Constraints.in(typologyValueObjectType.getIdField(), set);
    } else if (segmentable instanceof FreeSegmentable && TTypogenValueType.INSTANCE.equals(typologyValueObjectType)) {
      return Constraints.equal(TTypogenValueType.TYPOGEN_TYPE_ID, ((FreeSegmentable) segmentable).getTypogenTypeId());
    }
    return Constraint.NULL_CONSTRAINT;
  }

  /**
   * Returns true for an empty list as well as for one holding only nulls, and stops at the first
   * non-null value.
   */
  private boolean onlyNullValues(List<Object> instrTypoValues) {
    boolean onlyNullValues = true;
    for (Object instrTypoValue : instrTypoValues) {
      if (instrTypoValue != null) {
        onlyNullValues = false;
        break;
      }
    }
    return onlyNullValues;
  }

  /**
   * Adds one group row and its hierarchy link to fatherId, with the name used as both external
   * name and code. It returns the id just used and then advances the counter, so ids run
   * consecutively in creation order.
   */
  private int createGroupMo(String typoValueName, Integer fatherId) {
    ManagedObject udGroupMo = ManagedObjectBuilder.init(UdGroupType.INSTANCE)
      .set(UdGroupType.ID, currentGroupId)
      .set(UdGroupType.UD_SEGMENT_ID, SEGMENT_ID)
      .set(UdGroupType.EXT_NAME, typoValueName)
      .set(UdGroupType.EXT_CODE, typoValueName)
      .getMo();
    ManagedObject udHierarchyMo = ManagedObjectBuilder.init(UdHierarchyType.INSTANCE)
      .set(UdHierarchyType.ANCESTOR_ID, fatherId)
      .set(UdHierarchyType.GROUP_ID, currentGroupId)
      .getMo();
    groupNameByGroupId.put(currentGroupId, typoValueName);
    groupMos.add(udGroupMo);
    hierarchyMos.add(udHierarchyMo);
    return currentGroupId++;
  }

  /**
   * One row linking a group to the value chosen for one description.
   */
  private void createTypoGroup(Integer descId, Integer groupId, Integer typoId) {
    ManagedObject typoGroupMo = ManagedObjectBuilder.init(TypologyGroupType.INSTANCE)
      .set(TypologyGroupType.GROUP_ID, groupId)
      .set(TypologyGroupType.TYPOLOGY_DESCR_ID, descId)
      .set(TypologyGroupType.TYPOLOGY_ID, typoId)
      .getMo();
    typoGroupMos.add(typoGroupMo);
  }
}
