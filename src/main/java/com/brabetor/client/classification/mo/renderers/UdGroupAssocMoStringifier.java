/*
 * Formats a group association row as the linked typology description's name, followed in
 * parentheses by at most three typology group names taken from UdGroupAssocCache.
 */
package com.brabetor.client.classification.mo.renderers;

import com.brabetor.client.classification.mo.model.UdGroupAssocTypoDescrType;
import com.brabetor.client.classification.mo.utils.UdGroupAssocCache;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.stringifier.MoLinkStringifier;
import com.brabetor.metamodel.segmentation.typology.TypologyDescriptionStringifier;

import java.util.List;

public class UdGroupAssocMoStringifier implements MoStringifier {

    private final MoLinkStringifier typoDescStringifier;
    private final UdGroupAssocCache udGroupAssocCache;

    public UdGroupAssocMoStringifier(UdGroupAssocCache udGroupAssocCache) {
        this.udGroupAssocCache = udGroupAssocCache;
        this.typoDescStringifier = new MoLinkStringifier(UdGroupAssocTypoDescrType.TYPO_DESCR_ID, new TypologyDescriptionStringifier());
    }

    @Override
    public String toString(ManagedObject udGroupAssocTypoDescMo, ReadOnlyMoSet moSet) {
        if (udGroupAssocTypoDescMo == null) {
            return "";
        }
        String typoDescrName = typoDescStringifier.toString(udGroupAssocTypoDescMo, moSet);
        StringBuilder buf = new StringBuilder();
        buf.append(typoDescrName).append(" (");
        // The names are looked up in the cache by the row's group id and typology description id.
        List<String> typoGroupMoNames = udGroupAssocCache.getTypoGroupNames(udGroupAssocTypoDescMo.get(UdGroupAssocTypoDescrType.GROUP_ID),
                udGroupAssocTypoDescMo.get(UdGroupAssocTypoDescrType.TYPO_DESCR_ID));
        if (typoGroupMoNames != null) {
            int count = 0;
            // With the names A, B, C, D and E, the loop writes "A - B - C - ..." and stops. The
            // separator is appended before the count check, so the fourth pass adds " - ..."
            // instead of a name. With exactly three names it writes "A - B - C".
            for (String typoGroupMoName : typoGroupMoNames) {
                if (count > 0) {
                    buf.append(" - ");
                }
                if (count > 2) {
                    buf.append("...");
                    break;
                }
                buf.append(typoGroupMoName);
                count++;
            }
        } else {
            // A null list drops the description name and yields empty text, while an empty list
            // gives the name followed by "( )".
            return "";
        }
        buf.append(" )");
        return buf.toString();
    }
}
