/*
 * Stateless service that supplies the default segmentation loader for a segment id.
 */
package com.brabetor.functionaltools.classification.loader;

import com.brabetor.core.services.StatelessService;

public interface SegmentationLoaderService extends StatelessService<SegmentationLoaderService> {

  DefaultSegmentationLoader getDefaultLoader(Integer segmentationId);

}
