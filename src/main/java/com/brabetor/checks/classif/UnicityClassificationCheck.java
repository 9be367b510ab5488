/*
 * Checks that a segment's localized names do not clash with those of the configured segment. For
 * each checked segment of the same segment type, other than the configured one itself, it loads
 * both segments' language rows from the mo set. It reports an error on the configured segment when
 * the names for the same language are equal. lgErrors keeps at most one report per language across
 * process calls until reset clears it.
 */
package com.brabetor.checks.classif;

import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.checks.MoCheck;
import com.brabetor.core.mo.checks.MoReport;
import com.brabetor.core.mo.comparators.MoFieldComparator;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.sql.select.QueryBuilderFactory;
import com.brabetor.core.util.StringUtils;
import com.brabetor.metamodel.segmentation.UdSegmentLgType;
import com.brabetor.metamodel.segmentation.UdSegmentType;

import java.io.Serializable;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class UnicityClassificationCheck implements MoCheck {
    private final ManagedObject udSegmentMo;
    /**
     * Languages already reported; this state is shared across process calls.
     */
    private final Set<String> lgErrors = new HashSet<String>();

    public UnicityClassificationCheck(ManagedObject udSegmentMo) {
        this.udSegmentMo = udSegmentMo;
    }

    @Override
    public ObjectType getTargetType() {
        return UdSegmentType.INSTANCE;
    }

    @Override
    public ObjectType[] getOtherExpectedTypes() {
        return new ObjectType[]{UdSegmentLgType.INSTANCE};
    }

    @Override
    public void process(ManagedObject checkedUdSegmentMo, Date beginDate, Date endDate, ReadOnlyMoSet moSet, QueryBuilderFactory queryBuilderFactory, MoReport report) {
        // Segments of a different type are skipped; the configured segment's type id must be
        // non-null, because equals is called on it.
        if (!((Integer) udSegmentMo.get((Field) UdSegmentType.SEGMENT_TYPE_ID)).equals(checkedUdSegmentMo.get((Field) UdSegmentType.SEGMENT_TYPE_ID))) {
            return;
        }
        // The configured segment would otherwise be compared with its own rows and flag every
        // name.
        if (udSegmentMo.equals(checkedUdSegmentMo)) {
            return;
        }
        final MoList checkedUdSegmentLgMos = moSet.find(UdSegmentLgType.INSTANCE, (Field) UdSegmentLgType.UD_SEGMENT_ID, (Integer) checkedUdSegmentMo.get((Field) UdSegmentType.ID));
        // Both row lists are ordered by language code before the pairwise comparison.
        Collections.sort(checkedUdSegmentLgMos, new MoFieldComparator((Field) UdSegmentLgType.LANGUAGE_ISO_CODE));

        final MoList udSegmentLgMos = moSet.find(UdSegmentLgType.INSTANCE, (Field) UdSegmentLgType.UD_SEGMENT_ID, (Integer) udSegmentMo.get((Field) UdSegmentType.ID));
        Collections.sort(udSegmentLgMos, new MoFieldComparator((Field) UdSegmentLgType.LANGUAGE_ISO_CODE));


        for (ManagedObject checkedUdSementLg : checkedUdSegmentLgMos) {
            for (ManagedObject udSegmentLgMo : udSegmentLgMos) {
                // Every pair of rows is compared, and only rows with the same language and equal
                // names count; the checked row's language code must be non-null, because equals is
                // called on it.
                if (((String) checkedUdSementLg.get((Field) UdSegmentLgType.LANGUAGE_ISO_CODE)).equals(udSegmentLgMo.get((Field) UdSegmentLgType.LANGUAGE_ISO_CODE))) {
                    if (StringUtils.equals((String) checkedUdSementLg.get((Field) UdSegmentLgType.NAME), (String) udSegmentLgMo.get((Field) UdSegmentLgType.NAME))) {
                        addError(report, udSegmentLgMo);
                    }
                }
            }
        }
    }

    @Override
    public void reset() {
        lgErrors.clear();
    }

    /**
     * Reports once per language. Example: if the FR name clashes with two checked segments, only
     * the first call adds a message, and the second returns early until reset. The message is
     * attached to the NAME field of the configured segment's key.
     */
    private void addError(MoReport report, ManagedObject udSegmentLgMo) {
        if (lgErrors.contains(udSegmentLgMo.get((Field) UdSegmentLgType.LANGUAGE_ISO_CODE))) {
            return;
        }
        lgErrors.add((String) udSegmentLgMo.get((Field) UdSegmentLgType.LANGUAGE_ISO_CODE));
        report.addMessage(udSegmentMo.getKey(), (Field) UdSegmentLgType.NAME, Message.error("msg.unicityClassification").set("CLASSIFICATION", (Serializable) udSegmentLgMo.get((Field) UdSegmentLgType.NAME)).set("LG", (Serializable) udSegmentLgMo.get((Field) UdSegmentLgType.LANGUAGE_ISO_CODE)));
    }
}
