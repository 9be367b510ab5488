package com.brabetor.interfaces.datamgt.types.model;

import java.io.Serializable;

/**
 * Key made of an id and a release id; two keys are equal only when both parts match.
 */
public class EntityPK implements Identifiable, Versionable, Serializable {

    protected int releaseId;
    protected int id;

    /**
     * Creates an instance of PrimaryKey which uniquely describes a versioned
     * entity
     */
    public EntityPK() {
        // A fresh key holds NO_ID and NO_RELEASE_ID, both 0, so an unset key equals a key built
        // with (0, 0).
        this.id = NO_ID;
        this.releaseId = NO_RELEASE_ID;
    }

    public EntityPK(int id, int versId) {
        this.id = id;
        this.releaseId = versId;
    }

    public void setReleaseId(int releaseId) {
        this.releaseId = releaseId;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getReleaseId() {
        return this.releaseId;
    }

    public int getId() {
        return this.id;
    }

    public String toString() {
        return "[" + this.getClass().getName() + ": id=" + this.id + ", releaseId=" + this.releaseId + "]";
    }

    /**
     * Plain sum of the parts, so (1, 2) and (2, 1) share hash 3; equals still tells them apart.
     */
    public int hashCode() {
        return id + releaseId;
    }

    /**
     * overrides the Object equals() method to perform proper comparisons between
     * PrimaryKeyto return true:<br>
     * a. versId must be equal<br>
     * b. id must be equal
     *
     * @param other - The object to compare with
     * @return boolean
     */
    public boolean equals(Object other) {

        if (other == null) {
            return false;
        }

        try {
            // Any subclass of EntityPK passes this cast, so a subclass key with the same numbers
            // compares equal.
            EntityPK epk = (EntityPK) other;
            return (epk.id == this.id) && (epk.releaseId == this.releaseId);
        } catch (ClassCastException ex) {
            return false;
        }

    }

}
