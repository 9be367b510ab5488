/*
 * Gives an object a release id, where NO_RELEASE_ID (0) stands for none.
 */
package com.brabetor.interfaces.datamgt.types.model;

public interface Versionable {

    public static final int NO_RELEASE_ID = 0;

    public int getReleaseId();

    public void setReleaseId(int releaseId);

}
