/*
 * Flags group currency rows whose date is not covered by a valid time line of the current group,
 * with a warning icon and matching tooltip text. reset must be called with the group being shown
 * before its rows are rendered, since toIcon and the stringifier both test against the time lines
 * it loads.
 */
package com.brabetor.client.classification.mo.renderers;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.classification.mo.utils.ClassificationMoUtils;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.gui.mo.table.renderers.IconConverter;
import com.brabetor.metamodel.segmentation.UdGroupCurrencyType;
import com.brabetor.metamodel.segmentation.UdGroupType;
import com.brabetor.metamodel.segmentation.typology.TypologyGroupTimeLineType;
import com.brabetor.resources.IconsResource;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.ImageIcon;

/**
 * Shows a warning icon for group currencies that do not match a valid time line.
 */
public class WarningIconConverter implements IconConverter {

    public static final ImageIcon WARN = IconsResource.getImageIcon("warning.icon");
    /**
     * Time lines of the group given to the last reset; empty until the first call.
     */
    private final List<ManagedObject> groupTimeLinesMos = new ArrayList<>();
    private final MoSet moSet;

    /**
     * Constructor
     * 
     * @param moSet
     *            the moset
     */
    public WarningIconConverter(final MoSet moSet) {
        this.moSet = moSet;
    }

    @Override
    public ImageIcon toIcon(final ManagedObject mo) {
        if (!matchWithTimeLines(mo)) {
            return WARN;
        }
        return null;
    }

    /**
     * Resets the converter.
     * 
     * @param currentUdGroupMo
     *            the current group MO.
     */
    public void reset(final ManagedObject currentUdGroupMo) {
        // Cleared first so time lines of a previously shown group are not mixed in.
        this.groupTimeLinesMos.clear();
        this.groupTimeLinesMos.addAll(this.moSet.find(TypologyGroupTimeLineType.INSTANCE,
                TypologyGroupTimeLineType.GROUP_ID, currentUdGroupMo.get(UdGroupType.ID)));
    }

    @Override
    public MoStringifier getStringifier() {
        return new MoStringifier() {

            @Override
            public String toString(final ManagedObject groupCurrencyMo, final ReadOnlyMoSet moSet) {
                // Uses the same test as toIcon, so the text matches whether the warning icon is
                // shown.
                if (!matchWithTimeLines(groupCurrencyMo)) {
                    return ATRResource.getString("dialog.localCurrencyNotInTimeLine");
                }
                return ATRResource.getString("dialog.check");
            }
        };
    }

    private boolean matchWithTimeLines(final ManagedObject groupCurrencyMo) {
        // A null row counts as not matching, so it gets the warning icon and the warning text.
        if (groupCurrencyMo == null) {
            return false;
        }

        // The currency's date and group ID are checked against the loaded time lines.
        return ClassificationMoUtils.isPresentInAValidTimeLine(this.groupTimeLinesMos, this.moSet,
                groupCurrencyMo.get(UdGroupCurrencyType.DATE),
                groupCurrencyMo.get(UdGroupCurrencyType.UD_GROUP_ID));

    }

}
