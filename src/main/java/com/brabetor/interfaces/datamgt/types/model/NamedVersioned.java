/*
 * Adds a release id to Named and uses the name as its text form.
 */
package com.brabetor.interfaces.datamgt.types.model;

public class NamedVersioned extends Named implements Versionable {

    /**
     * Defaults to 0, the same as NO_RELEASE_ID, until setReleaseId runs.
     */
    private int releaseId;

    public NamedVersioned() {
    }

    public void setReleaseId(int releaseId) {
        this.releaseId = releaseId;
    }

    public int getReleaseId() {
        return this.releaseId;
    }

    public String toString() {
        return getName();
    }
}
