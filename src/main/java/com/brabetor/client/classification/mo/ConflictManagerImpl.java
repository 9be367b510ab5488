/*
 * Runs the classification structure check for one segment and answers conflict questions from the
 * results. runCheck stores the segment, object set and result objects, and rebuilds the set of
 * group IDs in error. That set holds each group named by a result detail plus all of its ancestors
 * in the hierarchy. displayError and displayNoError read the stored fields, so they need a prior
 * runCheck.
 */
package com.brabetor.client.classification.mo;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.classification.mo.actions.ConflictManager;
import com.brabetor.client.framemanager.FrameManager;
import com.brabetor.client.framemanager.types.ClassificationRestitutionStrucCheckFrameType;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.utils.MoSetUtils;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.gui.MoOperationErrorCallbackDialog;
import com.brabetor.interfaces.checks.operations.ClassificationStructureCheckerContext;
import com.brabetor.metamodel.checks.InspectionResultDetailType;
import com.brabetor.metamodel.checks.InspectionResultParameterType;
import com.brabetor.metamodel.checks.InspectionResultType;
import com.brabetor.metamodel.segmentation.UdHierarchyType;
import com.brabetor.metamodel.segmentation.UdSegmentType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

class ConflictManagerImpl implements ConflictManager
{
    private final MoAccess moAccess;
    private final JPanel parent;
    private final MoStringifier classifStringifier;
    /**
     * Starts empty, so hasConflict and hasErrors return false before any check; each runCheck
     * replaces it whole.
     */
    private Set<Integer> groupIdsinError = new HashSet<>();
    private ManagedObject segmentMo;
    private MoSet moSet;
    private List<ManagedObject> resultMos;

    ConflictManagerImpl(MoAccess moAccess, JPanel parent)
    {
        this.moAccess = moAccess;
        this.parent = parent;
        this.classifStringifier = moAccess.getDescriptionHandler().getStringifier(UdSegmentType.INSTANCE);
    }

    @Override
    public boolean hasConflict(Integer groupId)
    {
        return groupIdsinError.contains(groupId);
    }

    @Override
    public void runCheck(ManagedObject segmentMo, MoSet moSet)
    {
        this.segmentMo = segmentMo;

        this.moSet = moSet;
        // Errors during the check are reported through a dialog parented by the panel, and the
        // check is scoped by the segment's ID.
        ClassificationStructureCheckerContext classificationStructureCheckerContext = new ClassificationStructureCheckerContext(
                new MoOperationErrorCallbackDialog(this.parent), segmentMo.get(UdSegmentType.ID));
        this.moAccess.runOperation(classificationStructureCheckerContext);

        this.resultMos = classificationStructureCheckerContext.getResultMos();
        this.groupIdsinError = getConflictGroupsIds(this.resultMos);
	}

    @Override
    public boolean hasErrors()
    {
        return !groupIdsinError.isEmpty();
	}

    @Override
    public void displayError(Integer selectedGroupId)
    {
        // A new set is built from every object of moSet. Resetting the three inspection types to
        // resultMos affects only this new set, never moSet.
        MoSet moSetCopy = MoSetBuilder.createFromList(MoSetUtils.getAllMos(moSet));
        moSetCopy.reset(new ObjectType[]{InspectionResultType.INSTANCE, InspectionResultDetailType.INSTANCE,
                InspectionResultParameterType.INSTANCE}, resultMos);

        ManagedObject frameMo = ClassificationRestitutionStrucCheckFrameType.frameMo(moSetCopy, segmentMo, selectedGroupId);

        FrameManager.open(frameMo);
	}

    @Override
    public void displayNoError()
    {
        // Shows the localized no-conflict text followed by the segment's display name in single
        // quotes.
        JOptionPane.showMessageDialog(parent, ATRResource.getString("check.classif.noConflict") +
                " '" + classifStringifier.toString(segmentMo, moSet) + "'",
                ATRResource.getString("check.classif.results"),
                JOptionPane.INFORMATION_MESSAGE);
	}

    /**
     * ENTITY_ID of each inspection result detail is treated as a group ID. E.g. a detail on group
     * 7 with hierarchy rows 7→3 and 3→1 yields {7, 3, 1}.
     */
    private Set<Integer> getConflictGroupsIds(List<ManagedObject> resultMos)
    {
        List<ManagedObject> inspectionResultDetailMos = new ArrayList<>();

        for(ManagedObject mo : resultMos) {
            if(mo.getObjectType().equals(InspectionResultDetailType.INSTANCE)) {
                inspectionResultDetailMos.add(mo);
	    }
		}

        Set<Integer> conflictGroupIds = new HashSet<>();
        Set<Integer> groupIds = new HashSet<>(MoUtils.getValues(inspectionResultDetailMos, InspectionResultDetailType.ENTITY_ID));

        conflictGroupIds.addAll(groupIds);
        conflictGroupIds.addAll(findAncestor(groupIds));

        return conflictGroupIds;
	}

    /**
     * Uses the moSet stored by runCheck. It recurses on each level of ancestors found through
     * UdHierarchyType rows and stops when a group has no hierarchy rows.
     */
    private Set<Integer> findAncestor(Set<Integer> groupIds)
    {
        Set<Integer> results = new HashSet<>();

        for(Integer groupId : groupIds) {
            List<ManagedObject> hierarchyMos = moSet.getAll(UdHierarchyType.INSTANCE,
                    new MoFieldFilter(UdHierarchyType.GROUP_ID, groupId));

            Set<Integer> ancestorIds = new HashSet<>(MoUtils.getValues(hierarchyMos, UdHierarchyType.ANCESTOR_ID));
            results.addAll(ancestorIds);
            results.addAll(findAncestor(ancestorIds));
        }

        return results;
    }
}
