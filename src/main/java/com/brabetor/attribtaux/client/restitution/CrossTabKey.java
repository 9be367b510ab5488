/*
 * Composite hash key pairing an effect id with a typology value id. equals and hashCode both use
 * the two fields through commons-lang builders, so two keys built from equal values find the same
 * Hashtable entry, which the nodeValues table of PochesCrossTabModel relies on.
 */
package com.brabetor.attribtaux.client.restitution;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

class CrossTabKey {
    private Long atxeId;
    private Integer typoValue;
    
    CrossTabKey(Long id, Integer typoValue) {
        this.atxeId = id;
        this.typoValue = typoValue;
    }

    public String toString() {
        return "CrossTabKey("+atxeId.toString()+","+typoValue.toString()+")";
    }

    public Long getAtxeId() {
        return atxeId;
    }

    public Integer getTypoValue() {
        return typoValue;
    }

    /**
     * Both fields feed hashCode, so changing either one while the key sits in a hash table leaves
     * its entry unreachable.
     */
    public void setTypoValue(Integer typoValue) {
        this.typoValue = typoValue;
    }

    public void setAtxeId(Long id) {
        this.atxeId = id;
    }


    public boolean equals(Object obj) {
        if (obj instanceof CrossTabKey) {
            CrossTabKey k = (CrossTabKey)obj;
            
            return new EqualsBuilder().append(atxeId, k.getAtxeId()).append(typoValue, k.getTypoValue()).isEquals();
        } else {
            return false;
        }
    }

    public int hashCode() {
        return new HashCodeBuilder().append(atxeId).append(typoValue).toHashCode();
    }
}
