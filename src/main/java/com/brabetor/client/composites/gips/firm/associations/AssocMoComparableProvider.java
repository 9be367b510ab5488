/*
 * Supplies comparables that sort association objects by the text a given stringifier builds for
 * them, placing names that begin with the localized restricted marker after all others. get stores
 * the object set and wraps the association. Each compareTo stringifies both sides against that
 * stored set, so comparisons use the set passed to the latest get call.
 */
package com.brabetor.client.composites.gips.firm.associations;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoComparableProvider;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;

/**
 * Orders association mos by their stringified name, restricted names last.
 */
public class AssocMoComparableProvider implements MoComparableProvider {

    MoStringifier stringifier;
    private ReadOnlyMoSet moSet;

    public AssocMoComparableProvider(MoStringifier nameStringifier) {
        stringifier = nameStringifier;
    }


    @Override
    public Comparable get(ManagedObject assocMo, ReadOnlyMoSet moSet, MoDescriptionHandler moDescriptionHandler) {
        this.moSet = moSet;
        return new AssocMoComparable(assocMo);
    }

    class AssocMoComparable implements Comparable {

        private final ManagedObject assocMo;

        AssocMoComparable(ManagedObject assocMo) {
            this.assocMo = assocMo;
        }

        public ManagedObject getAssocMo() {
            return assocMo;
        }

        @Override
        public int compareTo(Object o) {
            String thisName = stringifier.toString(assocMo, moSet);
            String otherName = stringifier.toString(((AssocMoComparable)o).getAssocMo(), moSet);

            // Two restricted names, or two plain ones, compare alphabetically. With "B" against a
            // restricted name, the second branch returns -1 so "B" sorts first, and the reverse
            // pair returns 1.
            if (isNameRestricted(thisName) && isNameRestricted(otherName)) {
                return thisName.compareTo(otherName);
            } else if (isNameRestricted(otherName)) {
                return -1;
            } else if (isNameRestricted(thisName)) {
                return 1;
            }
            return thisName.compareTo(otherName);
        }

    }

    /**
     * Prefix test against the same resource string that FirmNameStringifier puts in front of a
     * missing firm's id.
     */
    private static boolean isNameRestricted(String ptfName) {
        return ptfName.startsWith(ATRResource.getString("group.management.restricted"));
    }

}
