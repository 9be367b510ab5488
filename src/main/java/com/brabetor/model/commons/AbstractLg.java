/*
 * Base for per-language entries keyed by an AbstractLgPK. Identity, hashing and ordering all
 * delegate to that key, while name holds the label that AbstractTypologyLg picks by language code.
 */
package com.brabetor.model.commons;

import java.io.Serializable;

public abstract class AbstractLg implements Serializable, Comparable {

    protected AbstractLgPK lgPk;

    protected String name;

    public Integer getId() {
        return lgPk.getId();
    }

    public AbstractLgPK getLgPk() {
        return lgPk;
    }

    public void setLgPk(AbstractLgPK lgPk) {
        this.lgPk = lgPk;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean equals(Object obj) {

        boolean res = false;
        // Requires the exact same runtime class, then equal non-null keys; two entries without
        // keys are never equal.
        if (obj != null && getClass().getName().equals(obj.getClass().getName())) {
            AbstractLgPK lgPkToCompare = ((AbstractLg) obj).getLgPk();

            if (null != lgPkToCompare && null != lgPk) {
                res = lgPk.equals(lgPkToCompare);
            } else {
                res = false;
            }

        }
        return res;
    }

    public int hashCode() {
        return (lgPk != null ? lgPk.hashCode() : 0);
    }

    public int compareTo(Object o) {
        // Needs a non-null key on both sides, and orders by the key's id-then-language order.
        return lgPk.compareTo(((AbstractLg) o).getLgPk());
    }
}
