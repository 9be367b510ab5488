/*
 * Produces tooltip text for a typology description, telling whether any of its typology groups
 * points to a group of the classification last selected in the tree. toString delegates to the
 * static isInSelectedClassification, which can also be called directly with any selection handler
 * and MoSet.
 */
package com.brabetor.client.classification.mo.renderers;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.util.Utils;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.metamodel.segmentation.UdGroupType;
import com.brabetor.metamodel.segmentation.UdSegmentType;
import com.brabetor.metamodel.segmentation.typology.TypologyDescriptionType;
import com.brabetor.metamodel.segmentation.typology.TypologyGroupType;

import java.util.List;

public class UsedTypoDescrTooltipStringifier implements MoStringifier {

    /** Current MoSet. */
    private final MoSet currentMoSet;
    /** Selected MO in the tree. */
    private final MoSelectionHandler selectionHandler;

    public UsedTypoDescrTooltipStringifier(final MoSelectionHandler selectionHandler, final MoSet moSet) {
        this.selectionHandler = selectionHandler;
        this.currentMoSet = moSet;

    }

    public static boolean isInSelectedClassification(final Integer typoDescrId, final MoSelectionHandler handler,
            final MoSet moSet) {

        // Without a selected classification, no description counts as used.
        final ManagedObject udSegmentMo = handler.getLastSelectedMo(UdSegmentType.INSTANCE);
        if (udSegmentMo == null) {
            return false;
        }

        final Integer classifId = udSegmentMo.get(UdSegmentType.ID);

        // Each typology group of the description names a group; the description is used as soon as
        // one of those groups belongs to the selected segment, and groups missing from the MoSet
        // are skipped.
        final List<ManagedObject> typoGroupMos = moSet.getAll(TypologyGroupType.INSTANCE,
                new MoFieldFilter(TypologyGroupType.TYPOLOGY_DESCR_ID, typoDescrId));

        for (final ManagedObject typoGroupMo : typoGroupMos) {
            final Key groupKey = KeyBuilder.createSingle(UdGroupType.INSTANCE,
                    typoGroupMo.get(TypologyGroupType.GROUP_ID));
            final ManagedObject groupMo = moSet.findMo(groupKey);
            if (groupMo != null && Utils.equals(classifId, groupMo.get(UdGroupType.UD_SEGMENT_ID))) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString(final ManagedObject typoDescrMo, final ReadOnlyMoSet moSet) {

        // A null MO yields the column header text.
        if (typoDescrMo == null) {
            return ATRResource.getString("typo.used.column");
        }

        final Integer typoDescrId = typoDescrMo.get(TypologyDescriptionType.TYPOLOGY_DESCR_ID);

        // The set given to the constructor is searched, not the moSet argument.
        if (isInSelectedClassification(typoDescrId, this.selectionHandler, this.currentMoSet)) {
            return ATRResource.getString("typo.used.in.current.classification");
        }

        return ATRResource.getString("typo.not.used.in.current.classification");

    }

}
