/*
 * Tracks the checked state of folder and instrument check template nodes in a tree, keeping one
 * set of folder IDs and one of template IDs. isChecked looks a node up in the set for its type;
 * any other type reads as unchecked. setChecked updates the node's own set and then walks upward:
 * it re-checks or unchecks the parent folder by calling setChecked again, until it reaches a node
 * with no parent. Subclasses share templateIds and the MoSet that supplies parents and children.
 */
package com.brabetor.client.checks.instrument;

import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.hierarchy.MoCheckFunctor;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.metamodel.instrument.checks.InstrumentCheckTemplateType;
import com.brabetor.metamodel.misc.FolderType;

import java.util.HashSet;
import java.util.Set;

public abstract class AbstractSelectTemplateFunctor implements MoCheckFunctor {

    private final Set<Integer> folderIds = new HashSet<Integer>();
    /**
     * Visible to subclasses so they can read or fill the chosen template IDs.
     */
    protected final Set<Integer> templateIds = new HashSet<Integer>();
    protected final MoSet moSet;

    protected AbstractSelectTemplateFunctor(MoSet moSet) {
        this.moSet = moSet;
    }

    public boolean isChecked(ManagedObject managedObject) {

        if (FolderType.INSTANCE.equals(managedObject.getObjectType())) {
            Integer folderId = managedObject.get(FolderType.ID);
            return folderIds.contains(folderId);
        }

        if (InstrumentCheckTemplateType.INSTANCE.equals(managedObject.getObjectType())) {
            Integer templateId = managedObject.get(InstrumentCheckTemplateType.ID);
            return templateIds.contains(templateId);
        }

        return false;
    }

    public void setChecked(ManagedObject managedObject, boolean isChecked) {

        if (FolderType.INSTANCE.equals(managedObject.getObjectType())) {
            impactCurrentNode(managedObject, isChecked, FolderType.ID, folderIds);
            setCheckedIfNeeded(managedObject, isChecked, folderIds, FolderType.PARENT_ID, FolderType.ID);
        }

        if (InstrumentCheckTemplateType.INSTANCE.equals(managedObject.getObjectType())) {
            impactCurrentNode(managedObject, isChecked, InstrumentCheckTemplateType.ID, templateIds);
            setCheckedIfNeeded(managedObject, isChecked, templateIds, InstrumentCheckTemplateType.FOLDER_ID, InstrumentCheckTemplateType.ID);
        }

    }

    public boolean isEnable(ManagedObject managedObject) {
        return true;
    }

    public CustomRenderer getCustomRenderer() {
        return CustomRenderer.NULL;
    }

    /**
     * Since the sets are hash sets, adding an ID that is already there or removing one that is
     * absent changes nothing.
     */
    protected void impactCurrentNode(ManagedObject managedObject, boolean isChecked, IntegerField idField, Set<Integer> nodeIds) {
        Integer templateId = managedObject.get(idField);
        if (isChecked) {
            nodeIds.add(templateId);
        } else {
            nodeIds.remove(templateId);
        }
    }

    protected void initialiseDataCheckTemplatesTree() {

    }

    private void setCheckedIfNeeded(ManagedObject managedObject, boolean isChecked, Set<Integer> ids, LinkField folderField, IntegerField idField) {

        // A null parent or folder link means the node is at the top, which is where the upward
        // recursion stops.
        Integer folderId = managedObject.get(folderField);
        if (folderId == null) {
            return;
        }

        // The link field's own type is queried, so for a folder this finds its sibling folders,
        // and for a template its sibling templates, itself included.
        MoList allFolderTemplates = moSet.getAll(folderField.getObjectType(), new MoFieldFilter(folderField, folderId));
        Set<Integer> allfolderTemplatesIds = allFolderTemplates.getUniqueValues(idField);

        // A parent is checked once every child folder and template id is in its set, and unchecked
        // as soon as one sibling is missing.
        if (isChecked) {
            MoList childFolders = moSet.getAll(FolderType.INSTANCE, new MoFieldFilter(FolderType.PARENT_ID, folderId));
            MoList childTemplates = moSet.getAll(InstrumentCheckTemplateType.INSTANCE, new MoFieldFilter(InstrumentCheckTemplateType.FOLDER_ID, folderId));
            // For example, if folder 10 holds templates 1 and 2, checking 1 alone leaves 2 missing
            // and folder 10 stays unchecked; checking 2 then adds 10 and repeats the test one
            // level up.
            if (ids.containsAll(allfolderTemplatesIds)
                    && folderIds.containsAll(childFolders.getUniqueValues(FolderType.ID))
                    && templateIds.containsAll(childTemplates.getUniqueValues(InstrumentCheckTemplateType.ID))) {
                setChecked(moSet.findMo(KeyBuilder.createSingle(FolderType.INSTANCE, folderId)), true);
            }

        } else {
            // This node was just removed from ids, so the test holds whenever the node has a
            // parent, and the uncheck climbs every ancestor folder.
            if (!ids.containsAll(allfolderTemplatesIds)) {
                setChecked(moSet.findMo(KeyBuilder.createSingle(FolderType.INSTANCE, folderId)), false);
            }
        }
    }

}
