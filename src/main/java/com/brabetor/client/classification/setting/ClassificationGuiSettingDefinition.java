/*
 * Supplies a GUI setting with its typologies, its load queries and its tree. The queries load
 * segments, their language rows and classification folders. createHierarchyData runs on the loaded
 * set: it re-adds each segment with a folder filled in. Then, for each segment type that has at
 * least one segment, it adds a link from the father to the type and one in-memory SegmentAssocType
 * row per top-level folder of that type's folder type. declareHierarchy declares the levels these
 * rows join: father to type, type to folder, folder to sub-folder and folder to segment, with one
 * FolderTreeSorter shared by all of them.
 */
package com.brabetor.client.classification.setting;

import com.brabetor.client.settings.GuiSettingDefinition;
import com.brabetor.client.utils.sorter.FolderTreeSorter;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.hierarchy.HierarchyAssocType;
import com.brabetor.core.mo.hierarchy.HierarchyManagerBuilder;
import com.brabetor.core.mo.hierarchy.HierarchyRootType;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.InMoFilter;
import com.brabetor.core.mo.utils.filter.IsNullFilter;
import com.brabetor.core.mo.utils.filter.MoFieldExcludedFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.nextid.NextIdProvider;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.metamodel.misc.FolderType;
import com.brabetor.metamodel.segmentation.UdSegmentLgType;
import com.brabetor.metamodel.segmentation.UdSegmentType;
import com.brabetor.metamodel.typology.TSegmentTypeType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ClassificationGuiSettingDefinition implements GuiSettingDefinition {

  // Folder type ids of the folders that hold classifications
  private static final List<Integer> CLASSIFICATION_FOLDER_TYPE_IDS =
      Arrays.asList(8, 11, 9, 10, 12);

  /**
   * Reads from the cache rather than querying. It leaves out the default type and the instrument
   * dynamic classification type, which the segment load query also excludes.
   */
  @Override
  public List<ManagedObject> getTypologies(final MoAccess moAccess) {
    return moAccess
        .getFromCache(
            TSegmentTypeType.INSTANCE,
            new AndFilter(new MoFieldExcludedFilter(TSegmentTypeType.ID,
                    TSegmentTypeType.DEFAULT_ID), new MoFieldExcludedFilter(
                    TSegmentTypeType.ID, TSegmentTypeType.INSTRUMENT_DYNAMIC_CLASSIFICATION_ID)));
  }

  @Override
  public MoQuery[] getLoadQueries(final MoAccess moAccess) {
    // Segments of every type but instrument dynamic classification, all language rows unfiltered,
    // and only folders whose type id is in the classification list.
    return new MoQuery[] {
        moAccess.startQuery(UdSegmentType.INSTANCE,
            Constraints.notEqual(UdSegmentType.SEGMENT_TYPE_ID,
                TSegmentTypeType.INSTRUMENT_DYNAMIC_CLASSIFICATION_ID)).selectAll(),
        moAccess.startQuery(UdSegmentLgType.INSTANCE).selectAll(),
        moAccess.startQuery(FolderType.INSTANCE,
            Constraints.in(FolderType.TYPE_ID, CLASSIFICATION_FOLDER_TYPE_IDS)).selectAll() };
  }

  @Override
  public boolean createHierarchyData(final Integer fatherId, final ReadOnlyMoSet moSet,
      final NextIdProvider idProvider, final MoSetBuilder moSetBuilder,
      final MoDescriptionHandler descriptionHandler) {

    // Adds every loaded segment to the builder, with a folder set where it was null.
    updateSegmentsWithoutFolder(moSet, moSetBuilder);

    final MoList settingTypeMos = moSet.getAll(TSegmentTypeType.INSTANCE);
    for (final ManagedObject settingTypeMo : settingTypeMos) {
      final int segmentTypeId = settingTypeMo.get(TSegmentTypeType.ID);
      // Types with no loaded segment get neither a father link nor folder links.
      if (hasNoClassificationOfType(segmentTypeId, moSet)) {
        continue;
      }
      moSetBuilder.addAll(createAssoc(fatherId, segmentTypeId, moSet));
    }
    // True only when at least one segment was loaded; with none, every type was skipped above, so
    // nothing but the segments was added.
    return moSet.hasObjects(UdSegmentType.INSTANCE);
  }

  // Segments without a folder are placed in the default folder of their segment type
  private void updateSegmentsWithoutFolder(final ReadOnlyMoSet moSet, final MoSetBuilder moSetBuilder) {
    final MoList segmentMos = moSet.getAll(UdSegmentType.INSTANCE);
    for (final ManagedObject segmentMo : segmentMos) {
      // The clone is added even when unchanged, so the builder receives each loaded segment once,
      // folder set or not.
      final ManagedObjectBuilder segmentMoBuilder = segmentMo.cloneBuilder();
      if (segmentMo.get(UdSegmentType.FOLDER_ID)==null) {
        // The default folder depends only on the segment's type id, so two folderless segments of
        // the same type land in the same folder.
        segmentMoBuilder.set(UdSegmentType.FOLDER_ID, TSegmentTypeType.getDefaultFolderId(segmentMo.get(UdSegmentType.SEGMENT_TYPE_ID)));
      }
      moSetBuilder.add(segmentMoBuilder.getMo());
    }
  }

  /**
   * Returns the father-to-type link first, then one row per matching top-level folder; with no
   * such folder the list holds only that one link.
   */
  private static List<ManagedObject> createAssoc(final Integer fatherId,
      final int segmentTypeId, final ReadOnlyMoSet moSet) {
    final List<ManagedObject> moToAdd = new ArrayList<ManagedObject>();
    final ManagedObject assocMo =
        ManagedObjectBuilder.init(HierarchyAssocType.ASSOCIATION_TYPE).set(HierarchyAssocType.ROOT_ID, fatherId)
            .set(HierarchyAssocType.ASSOCIATION_ID, segmentTypeId).getMo();
    moToAdd.add(assocMo);

    final int folderTypeId = TSegmentTypeType.getFolderTypeId(segmentTypeId);

    // Only parentless folders of the folder type mapped from this segment type are linked here;
    // nested folders are reached through the PARENT_ID level declared in declareHierarchy.
    final List<ManagedObject> rootChildrenfolderMo =
        moSet.getAll(FolderType.INSTANCE,
            new AndFilter(new IsNullFilter(FolderType.PARENT_ID), new MoFieldFilter(FolderType.TYPE_ID, folderTypeId)));

    for (final ManagedObject folderMo : rootChildrenfolderMo) {
      final Integer folderId = folderMo.get(FolderType.ID);
      final ManagedObject associationMo =
          ManagedObjectBuilder.init(SegmentAssocType.ASSOCIATION_TYPE)
              .set(SegmentAssocType.SEGMENT_TYPE_ID, segmentTypeId)
              .set(SegmentAssocType.FOLDER_ID, folderId).getMo();
      moToAdd.add(associationMo);
    }
    return moToAdd;
  }

  @Override
  public void declareHierarchy(
      final HierarchyManagerBuilder hierarchyManagerBuilder, final ObjectType father,
      final Field fatherField, final MoDescriptionHandler descriptionHandler, final ReadOnlyMoSet moSet) {
    // Links the father field to segment type ids, matching the ROOT_ID and ASSOCIATION_ID values
    // set in createAssoc.
    hierarchyManagerBuilder.declareHierarchyAssocType(fatherField, TSegmentTypeType.ID);

    hierarchyManagerBuilder.declare(TSegmentTypeType.ID, FolderType.ID, SegmentAssocType.SEGMENT_TYPE_ID,
        SegmentAssocType.FOLDER_ID);
    // The same filter is given for the parent and the child side, so sub-folder links form only
    // between classification folders.
    final MoFilter classificationFolderMoFilter = new InMoFilter(FolderType.TYPE_ID, CLASSIFICATION_FOLDER_TYPE_IDS);
    hierarchyManagerBuilder.declare(FolderType.ID, FolderType.PARENT_ID, classificationFolderMoFilter, classificationFolderMoFilter)
        .declare(FolderType.ID, UdSegmentType.FOLDER_ID);

    // A single sorter built over the loaded set serves the root, type, folder and segment levels.
    final HierarchyManagerBuilder.Sorter sorter = new FolderTreeSorter(moSet, descriptionHandler);
    hierarchyManagerBuilder.registerSorter(HierarchyRootType.INSTANCE, sorter);
    hierarchyManagerBuilder.registerSorter(TSegmentTypeType.INSTANCE, sorter);
    hierarchyManagerBuilder.registerSorter(FolderType.INSTANCE, sorter);
    hierarchyManagerBuilder.registerSorter(UdSegmentType.INSTANCE, sorter);

  }

  @Override
  public ObjectType[] getObjectTypes() {
    // Only segments are listed, though folders and language rows are loaded too.
    return new ObjectType[] { UdSegmentType.INSTANCE };
  }

  /**
   * True when no loaded segment carries this type id.
   */
  private static boolean hasNoClassificationOfType(final Integer segmentTypeId, final ReadOnlyMoSet moSet) {
    return moSet.find(UdSegmentType.INSTANCE, UdSegmentType.SEGMENT_TYPE_ID, segmentTypeId).isEmpty();
  }

  /**
   * Link type kept out of the database that joins a segment type to a top-level folder. Both
   * fields form its key, so each type and folder pair is one row.
   */
  public static class SegmentAssocType {
    private static final ObjectTypeBuilder builder =
        new ObjectTypeBuilder("SegmentAssocType").setNotInDatabase();
    public static final ObjectType ASSOCIATION_TYPE = builder.getObjectType();
    public static final IntegerField SEGMENT_TYPE_ID =
        FieldFactory.init(builder, "ROOT_ID").asInteger();
    public static final IntegerField FOLDER_ID =
        FieldFactory.init(builder, "FOLDER_ID").asInteger();

    static {
      builder.addKey(SEGMENT_TYPE_ID);
      builder.addKey(FOLDER_ID);
    }
  }
}
