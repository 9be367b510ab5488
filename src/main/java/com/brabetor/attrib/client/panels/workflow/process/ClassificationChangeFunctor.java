/*
 * Rebuilds a local hierarchy when the classification choice changes. The classification's objects
 * replace the previous ones in the local MoSet, and each top-level object is attached to the
 * hierarchy root through an association object. The hierarchy manager is then reset, and the
 * callback refreshes the parent panel.
 */
package com.brabetor.attrib.client.panels.workflow.process;

import com.brabetor.client.components.classifications.ClassificationComboBuilder;
import com.brabetor.client.components.classifications.EntityClassificationType;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.hierarchy.HierarchyAssocType;
import com.brabetor.core.mo.hierarchy.HierarchyManager;
import com.brabetor.metamodel.segmentation.EntityClassification;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.JPanel;

class ClassificationChangeFunctor implements ClassificationComboBuilder.ChangeFunctor {
    private final MoSet localMoSet;
    private final HierarchyManager hierarchyManager;
    private final Integer processTypeId;
    private final StaticAssignmentPanel.CallBack callBack;

    ClassificationChangeFunctor(final MoSet localMoSet, final HierarchyManager hierarchyManager, final Integer processTypeId, final StaticAssignmentPanel.CallBack callBack) {
        this.localMoSet = localMoSet;
        this.hierarchyManager = hierarchyManager;
        this.processTypeId = processTypeId;
        this.callBack = callBack;
    }

    /**
     * Returns the process type id given at construction, unchanged.
     */
    public Integer getTemplateEntityTypeId() {
        return processTypeId;
    }

    @Override
    public void classificationChanged(final EntityClassification classification) {
        List<ManagedObject> assocMos = new ArrayList<>();
        final Collection<ManagedObject> classificationMos = classification.getClassificationMos();
        // Classification objects are replaced first and the associations second, so the reset
        // below rebuilds from matching data.
        localMoSet.reset(new ObjectType[] { EntityClassificationType.INSTANCE }, classificationMos);
        // Objects with a null PARENT_ID are the tops of the classification. Example: three
        // objects, two with a null parent, give two root associations.
        List<ManagedObject> rootMos = MoUtils.filter(classificationMos, EntityClassificationType.PARENT_ID, null);
        ManagedObject rootMo = hierarchyManager.getRoot().getMo();
        for (ManagedObject mo : rootMos) {
            assocMos.add(HierarchyAssocType.createAssociation(mo.get(EntityClassificationType.ID), rootMo));
        }
        localMoSet.reset(new ObjectType[] { HierarchyAssocType.ASSOCIATION_TYPE }, assocMos);

        // The reset runs only after both replacements, so the rebuilt tree sees the new objects
        // and links before the parent panel is redrawn.
        hierarchyManager.reset();
        callBack.refreshParentPanel();
    }

    @Override
    public JPanel getParentPanel() {
        return callBack.getParentPanel();
    }
}
