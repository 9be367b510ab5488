/*
 * Creates default segmentation loaders on demand and caches them per segment id, sharing one
 * database handle.
 */
package com.brabetor.functionaltools.classification.loader;

import com.brabetor.core.sql.Db;

import java.util.HashMap;
import java.util.Map;

public class SegmentationLoaderServiceImpl implements SegmentationLoaderService {

  private final Map<Integer, DefaultSegmentationLoader> loaders = new HashMap<>();
  private final Db db;

  public SegmentationLoaderServiceImpl(Db db) {
    this.db = db;
  }

  /**
   * The first request for an id builds a loader and stores it, and later requests for that id
   * return the same instance.
   */
  @Override public DefaultSegmentationLoader getDefaultLoader(Integer segmentId) {
    if (loaders.containsKey(segmentId)) {
      return loaders.get(segmentId);
    } else {
      DefaultSegmentationLoader loader = new DefaultSegmentationLoader(segmentId, db);
      loaders.put(segmentId, loader);
      return loaders.get(segmentId);
    }
  }
}
