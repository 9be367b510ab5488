/*
 * Groups instrument versions (ATTRInstrument) under one id and name and picks the version that
 * applies at a given date. An instance comes from the no-argument constructor, which fills the
 * status and both audit dates with defaults; from the (id, name) constructor, which skips those
 * defaults; or from of, which copies ten fields from a ManagedObject. Identity is the id alone,
 * while sorting uses the name. The two lookup methods scan instrumentSet, return the first match
 * in its iteration order, and log an error and return null when nothing matches; instrumentSet
 * must be set first, since a for-each over null throws.
 */
package com.brabetor.model.attr;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.metamodel.instrument.ATTRInstrRefType;
import com.brabetor.metamodel.misc.TAttrStatutType;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ATTRInstrRef implements Serializable, Comparable {
    private static final Log log = LogFactory.getLog(ATTRInstrRef.class);
    private Integer id;
    private String name;
    private String code;
    private Set<ATTRInstrument> instrumentSet;
    private Integer otcPortfId;
    private Integer atStatutId;
    private Date creationDate;
    private Date modifDate;
    private Date integrDate;
    /**
     * Both user ids start at -1, but of overwrites them with whatever the managed object holds,
     * null included.
     */
    private Integer creationUserId = -1;
    private Integer modifUserId = -1;

    public ATTRInstrRef() {
        initDefaultNotNullableValues();
    }

    /**
     * Starts from the no-argument constructor so the defaults exist, then overwrites each copied
     * field, nulls included; instrumentSet is not filled here and stays null until
     * setInstrumentSet is called.
     */
    public static ATTRInstrRef of(ManagedObject mo) {
        ATTRInstrRef dto = new ATTRInstrRef();

        dto.id = (Integer) mo.get((Field) ATTRInstrRefType.ID);
        dto.name = (String) mo.get((Field) ATTRInstrRefType.NAME);
        dto.code = (String) mo.get((Field) ATTRInstrRefType.CODE);
        dto.otcPortfId = (Integer) mo.get((Field) ATTRInstrRefType.OTC_PORTF_ID);
        dto.atStatutId = (Integer) mo.get((Field) ATTRInstrRefType.AT_STATUT_ID);
        dto.creationDate = (Date) mo.get((Field) ATTRInstrRefType.CREATION_DATE);
        dto.modifDate = (Date) mo.get((Field) ATTRInstrRefType.MODIF_DATE);
        dto.integrDate = (Date) mo.get((Field) ATTRInstrRefType.INTEGR_DATE);
        dto.creationUserId = (Integer) mo.get((Field) ATTRInstrRefType.CREATION_USER_ID);
        dto.modifUserId = (Integer) mo.get((Field) ATTRInstrRefType.MODIF_USER_ID);

        return dto;
    }

    /**
     * Gives the status -1 and both audit dates the current time, so a new reference has values in
     * these three fields before any setter runs.
     */
    private void initDefaultNotNullableValues() {
        setAtStatutId(-1);
        setCreationDate(new Date());
        setModifDate(new Date());
    }

    /**
     * Skips initDefaultNotNullableValues, so atStatutId, creationDate and modifDate stay null
     * while the two user ids keep -1.
     */
    public ATTRInstrRef(Integer id, String name) {
        this.id = id;
        this.name = name;
    }

    public Date getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(Date creationDate) {
        this.creationDate = creationDate;
    }

    public Date getModifDate() {
        return modifDate;
    }

    public void setModifDate(Date modifDate) {
        this.modifDate = modifDate;
    }

    public Integer getAtStatutId() {
        return atStatutId;
    }

    public void setAtStatutId(Integer atStatutId) {
        this.atStatutId = atStatutId;
    }

    @Override
    public String toString() {
        return name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ATTRInstrRef that = (ATTRInstrRef) o;

        // Equality rests on id alone; two references with null ids are equal, and the getClass
        // test keeps subclasses from matching.
        return id != null ? id.equals(that.id) : that.id == null;
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public Set<ATTRInstrument> getInstrumentSet() {
        return instrumentSet;
    }

    public void setInstrumentSet(Set<ATTRInstrument> instrumentSet) {
        this.instrumentSet = instrumentSet;
    }

    /**
     * A version qualifies when enabled, its effect date is null or not after the given date, and
     * its end date is null or strictly after it, so effect day 10 and end day 20 match days 10
     * through 19 but not day 20; with overlapping versions the set's iteration order decides which
     * is returned.
     */
    public ATTRInstrument findInstrument(Date date) {
        if (date == null) {
            log.error("No release for " + getName() + " (id=" + getId() + ") with no date");
            return null;
        }
        for (ATTRInstrument instr : instrumentSet) {
            if (TAttrStatutType.ENABLED.equals(instr.getAtStatutId())
                    && (instr.getEffectDate() == null || instr.getEffectDate().compareTo(date) <= 0)
                    && (instr.getEndValidDate() == null || instr.getEndValidDate().compareTo(date) > 0)) {
                return instr;
            }
        }
        log.error("No release for " + getName() + " (id=" + getId() + ") at " + date);
        return null;
    }

    /**
     * Ignores the effect date, so a version that has not started yet can be returned; it compares
     * end dates with a new current time on each pass, and no date ordering is applied, so the
     * first enabled, not yet ended version in iteration order wins.
     */
    public ATTRInstrument findLatestInstrument() {
        for (ATTRInstrument instr : instrumentSet) {
            if (TAttrStatutType.ENABLED.equals(instr.getAtStatutId())
                    && (instr.getEndValidDate() == null || instr.getEndValidDate().compareTo(new Date()) > 0)) {
                return instr;
            }
        }
        log.error("No valid release " + getName() + " (id=" + getId() + ")");
        return null;
    }

    /**
     * Orders by name with nulls first. A null argument makes this one greater. A null other name
     * makes this one greater unless this name is also null, in which case the two compare equal.
     */
    @Override
    public int compareTo(Object o) {
        String otherName = o != null ? ((ATTRInstrRef) o).getName() : null;
        if (otherName == null) {
            return name == null && o != null ? 0 : 1;
        }
        // A non-null other name against a null own name gives -1; otherwise String.compareTo
        // decides, case-sensitively, and a non-ATTRInstrRef argument fails the cast above with
        // ClassCastException.
        return name != null ? name.compareTo(otherName) : -1;
    }

    /**
     * Replaces the instrument set with a plain HashSet copy before serializing.
     *
     * @param out stream
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        // The field keeps the copy after writing, so later changes to the set that was previously
        // assigned no longer show up in this reference.
        if (instrumentSet != null) {
            instrumentSet = new HashSet<>(instrumentSet);
        }
        out.defaultWriteObject();
    }

    public Integer getOtcPortfId() {
        return otcPortfId;
    }

    public void setOtcPortfId(Integer otcPortfId) {
        this.otcPortfId = otcPortfId;
    }

    public Date getIntegrDate() {
        return integrDate;
    }

    public void setIntegrDate(Date integrDate) {
        this.integrDate = integrDate;
    }

    public Integer getCreationUserId() {
        return creationUserId;
    }

    public void setCreationUserId(Integer creationUserId) {
        this.creationUserId = creationUserId;
    }

    public Integer getModifUserId() {
        return modifUserId;
    }

    public void setModifUserId(Integer modifUserId) {
        this.modifUserId = modifUserId;
    }
}
