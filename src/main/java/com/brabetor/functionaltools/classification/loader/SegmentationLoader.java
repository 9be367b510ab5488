/*
 * Contract for segmentation loaders: load fills the segment, group, hierarchy, typology-group and
 * other object lists, and the getters then expose them for building a classification.
 */
package com.brabetor.functionaltools.classification.loader;

import com.brabetor.core.mo.ManagedObject;

import java.util.Collections;
import java.util.List;

@SuppressWarnings("all")
public interface SegmentationLoader {

  /**
   * Shared no-op loader with segment id -1 and ManagedObject.NULL as its segment. Every getter
   * returns an immutable empty list and load changes nothing, so it acts as a segmentation with no
   * groups.
   */
  SegmentationLoader NULL = new SegmentationLoader() {
    @Override public Integer getSegmentId() {
      return -1;
    }
    @Override public ManagedObject getSegmentMo() {
      return ManagedObject.NULL;
    }
    @Override public List<ManagedObject> getGroupMos() {
      return Collections.emptyList();
    }
    @Override public List<ManagedObject> getHierarchyMos() {
      return Collections.emptyList();
    }
    @Override public List<ManagedObject> getTimeLinesMos() {
      return Collections.emptyList();
    }
    @Override public List<ManagedObject> getTypoGroupMos() {
      return Collections.emptyList();
    }
    @Override public List<ManagedObject> getIndicatorTypeMos() {
      return Collections.emptyList();
    }
    @Override public List<ManagedObject> getDynTypoGroupMos() {
      return Collections.emptyList();
    }
    @Override public void load() {
      // Nothing to do
    }
  };

  Integer getSegmentId();

  ManagedObject getSegmentMo();

  List<ManagedObject> getGroupMos();

  List<ManagedObject> getHierarchyMos();

  List<ManagedObject> getTimeLinesMos();

  List<ManagedObject> getTypoGroupMos();

  List<ManagedObject> getIndicatorTypeMos();

  List<ManagedObject> getDynTypoGroupMos();

  /**
   * Load segmentation details and put them in Mo lists that will be used for creating the classification.
   */
  void load();

}
