/*
 * Holds the mos last copied or cut in the classification panel, with their object type and an
 * optional typology description id. Every setClipBoardContents overload clears first and then
 * appends, so contents never pile up across calls. The overload taking a ReadOnlyMoSet also
 * snapshots that set into a private cached copy and stores the matching copies of the given mos,
 * so a later paste reads from the snapshot rather than from the live set.
 */
package com.brabetor.client.classification.mo.actions;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.CachedReadOnlyMoSet;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.utils.MoSetUtils;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.metamodel.segmentation.ClassifAuditType;
import com.brabetor.metamodel.segmentation.UdGroupCurrencyType;
import com.brabetor.metamodel.segmentation.UdGroupLgType;
import com.brabetor.metamodel.segmentation.UdHierarchyType;
import com.brabetor.metamodel.segmentation.typology.TypologyGroupTimeLineType;
import com.brabetor.metamodel.segmentation.typology.TypologyGroupType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PanelClipboard {
    /**
     * Null marker meaning no typology description id.
     */
    private static final Integer TYPO_DESCR_NONE = null;
    private final List<ManagedObject> mos = new ArrayList<ManagedObject>();
    private ObjectType objectType = null;
    private Integer typoDescrId;
    /**
     * Snapshot built by the ReadOnlyMoSet overload; null after clear() and so after the other two
     * overloads.
     */
    private CachedReadOnlyMoSet moSet = null;

    public void setClipBoardContents(ManagedObject[] mos, ObjectType objectType) {
        clear();
        setContents(mos, objectType, TYPO_DESCR_NONE);
    }

    /**
     * The order matters: moSet must be assigned before getNewMos, which looks each key up in it.
     * The temporary set uses the source set's current locale, and the listed fields are indexed on
     * the cached copy before any lookup.
     */
    public void setClipBoardContents(ManagedObject[] mos, ObjectType objectType, ReadOnlyMoSet readOnlyMoSet) {
        clear();
        List<ManagedObject> allMos = MoSetUtils.getAllMos(readOnlyMoSet, new ObjectType[]{ClassifAuditType.INSTANCE});
        MoSet tmp = MoSetBuilder.init(readOnlyMoSet.getCurrentLocale()).getMoSet();
        copyToMoSet(allMos, tmp);
        moSet = new CachedReadOnlyMoSet(tmp);
        moSet.optimizeField(UdGroupLgType.UD_GROUP_ID);
        moSet.optimizeField(UdHierarchyType.ANCESTOR_ID);
        moSet.optimizeField(UdHierarchyType.GROUP_ID);
        moSet.optimizeField(UdGroupCurrencyType.UD_GROUP_ID);
        moSet.optimizeField(TypologyGroupType.GROUP_ID);
        moSet.optimizeField(TypologyGroupTimeLineType.GROUP_ID);
        setContents(getNewMos(mos), objectType, TYPO_DESCR_NONE);

    }


    public void setClipBoardContents(ManagedObject[] mos, ObjectType objectType, Integer typoDescrId) {
        clear();
        setContents(mos, objectType, typoDescrId);
    }

    public void clear(){
        mos.clear();
        objectType = null;
        typoDescrId = TYPO_DESCR_NONE;
        moSet = null;
    }

    /**
     * Returns the internal list itself, so a caller's changes alter the clipboard.
     */
    public List<ManagedObject> getClipBoardContents() {
        return mos;
    }

    public ObjectType getCopiedObjectType() {
        return objectType;
    }
    public Integer getTypoDescrId() {
        return typoDescrId;
    }

    public ReadOnlyMoSet getMoSet() {
        return moSet;
    }

    /**
     * Swaps each given mo for the object with the same key in the snapshot, keeping array order;
     * moSet must already be set.
     */
    private ManagedObject[] getNewMos(ManagedObject[] mos) {
        ManagedObject[] newMos = new ManagedObject[mos.length];
        for (int i = 0; i < mos.length; i++) {
            ManagedObject mo = mos[i];
            newMos[i] = moSet.findMo(mo.getKey());
        }
        return newMos;
    }

    /**
     * The parameter shadows the field and is the temporary set. Each mo is created by key, then
     * every non-key field of its type is copied with one update each.
     */
    private void copyToMoSet(List<ManagedObject> allMos, MoSet moSet) {
        for (ManagedObject managedObject : allMos) {
            moSet.create(managedObject.getKey());
            for (Field field : managedObject.getObjectType().getFieldsWithoutKeyFields()) {
                moSet.update(managedObject.getKey(), field, managedObject.get(field));
            }
        }
    }

    /**
     * objectType is set only for a non-empty array: with null or empty mos the list stays empty
     * and objectType stays null from clear(), while typoDescrId is always written.
     */
    private void setContents(ManagedObject[] mos, ObjectType objectType, Integer typoDescrId) {
        if (mos != null) {
            this.mos.addAll(Arrays.asList(mos));
            if (mos.length > 0) {
                this.objectType = objectType;
            }
        }
        this.typoDescrId = typoDescrId;
    }
}
