/*
 * Base for code tables: rows with an id plus an external code and name. Equality and hashing rest
 * on the id when it is set and fall back to object identity while it is null. Sorting goes by the
 * display text from toString, with the id breaking ties.
 */
package com.brabetor.model.commons;

import java.io.Serializable;

import org.apache.commons.lang.builder.CompareToBuilder;

public abstract class AbstractTypology implements Serializable, Comparable {

    protected Integer id;

    protected String extCode;

    protected String extName;

    protected AbstractTypology() {
    }

    protected AbstractTypology(
            Integer id,
            String extCode,
            String extName) {
        this.id = id;
        this.extCode = extCode;
        this.extName = extName;
    }

    /**
     * @return Returns the id.
     */
    public Integer getId() {
        return id;
    }

    /**
     * @param id
     *            The id to set.
     */
    public void setId(Integer id) {
        this.id = id;
    }

    /**
     * @return Returns the extCode.
     */
    public String getExtCode() {
        return extCode;
    }

    /**
     * @return Returns the extName.
     */
    public String getExtName() {
        return extName;
    }

    /**
     * @param extCode
     *            The extCode to set.
     */
    public void setExtCode(String extCode) {
        this.extCode = extCode;
    }

    /**
     * @param extName
     *            The extName to set.
     */
    public void setExtName(String extName) {
        this.extName = extName;
    }

    public boolean equals(Object obj) {

        // Comparing class names instead of using instanceof keeps a row of one typology from
        // equalling a row of another with the same id.
        if (obj == null || !this.getClass().getName().equals(obj.getClass().getName())) {
            return false;
        }

        AbstractTypology rhs = (AbstractTypology) obj;
        if (id != null) {
            return id.equals(rhs.getId());
        } else {
            return super.equals(obj);
        }
    }

    public int hashCode() {
        if (id != null) {
            // Matches equals: equal ids give equal hashes, and rows without an id use the identity
            // hash.
            return id.intValue();
        } else {
            return super.hashCode();
        }
    }

    public String toString() {
        // Falls back to text such as "<id=5>" when no name is set.
        return (extName != null ? extName : "<id=" + id + ">");
    }

    public int compareTo(Object o) {
        AbstractTypology other = (AbstractTypology) o;
        // Uses the overridable toString, so localized subclasses sort by their label; "Bond"
        // precedes "Equity" whatever their ids.
        return new CompareToBuilder().append(this.toString(), other.toString()).append(id, other.id).toComparison();
    }

}
