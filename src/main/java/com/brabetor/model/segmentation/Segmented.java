/*
 * Reads and writes the user-defined segment and group ids attached to an instrument id.
 */
package com.brabetor.model.segmentation;

public interface Segmented {
    Integer getUdSegmentId();

    void setUdSegmentId(Integer i);

    Integer getUserDefinedGroupId();

    void setUserDefinedGroupId(Integer i);

    Integer getInstrId();
}
