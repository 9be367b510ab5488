/*
 * Turns the pending changes of the given MoSet into at most one classification-change impact on
 * the segment object. Each created, updated or deleted object goes through visiteChange. A change
 * to any type other than the typology timeline sets a flag. Timeline changes instead fold their
 * begin date into the earliest date seen so far. retrieveImpacts runs the visit itself, and the
 * flag and date are never reset, so a second call also sees what the first visit gathered.
 */
package com.brabetor.client.classification.mo.impact;

import com.brabetor.core.metamodel.FieldValueSet;
import com.brabetor.core.mo.ChangeSetVisitor;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.util.DateUtils;
import com.brabetor.interfaces.impact.types.ChangeType;
import com.brabetor.interfaces.impact.types.Impact;
import com.brabetor.interfaces.impact.types.ImpactRetriever;
import com.brabetor.interfaces.impact.types.ModificationDateImpact;
import com.brabetor.metamodel.segmentation.typology.TypologyGroupTimeLineType;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ClassificationImpactRetriever implements ChangeSetVisitor, ImpactRetriever {

    private final MoSet moSet;
    private final ManagedObject udSegmentMo;

    /**
     * Once true it stays true, and it makes the impact carry no date at all.
     */
    private boolean otherThanTimeLineChange = false;
    /**
     * Stays null until a timeline change is visited; it then holds the earliest begin date reduced
     * through DateUtils.minDate.
     */
    private Date minDate = null;

    public ClassificationImpactRetriever(MoSet moSet, ManagedObject udSegmentMo) {
        this.moSet = moSet;
        this.udSegmentMo = udSegmentMo;
    }

    @Override
    public void visitCreate(Key moKey, FieldValueSet fieldValues, int changeIndex) {
        visiteChange(moKey);
    }

    @Override
    public void visitUpdate(Key moKey, FieldValueSet fieldValues, int changeIndex) {
        visiteChange(moKey);
    }

    @Override
    public void visitDelete(Key moKey) {
        visiteChange(moKey);
    }

    private void visiteChange(final Key moKey) {
        // Objects are sorted only by type; the begin date is read from the key, so only timeline
        // keys are asked for it.
        if (!TypologyGroupTimeLineType.INSTANCE.equals(moKey.getObjectType())) {
            this.otherThanTimeLineChange = true;
        }
        else {
            this.minDate = DateUtils.minDate(this.minDate, moKey.getValue(TypologyGroupTimeLineType.BEGIN_DATE));
        }
    }

    @Override
    public List<Impact> retrieveImpacts() {
        final List<Impact> impacts = new ArrayList<>();

        // Without a segment object, nothing is visited and the list stays empty.
        if (udSegmentMo != null) {
            moSet.safeVisitChanges(this);

            // Any change to a type other than the timeline gives a null date. If only timeline
            // rows changed, for example with begin dates of the 5th and the 2nd, the impact
            // carries the 2nd. If nothing changed, it carries whatever minDate still holds.
            if (this.otherThanTimeLineChange) {
                impacts.add(new ModificationDateImpact(udSegmentMo.getKey(), ChangeType.CLASSIFICATION_CHANGE, null));
            }
            else {
                impacts.add(new ModificationDateImpact(udSegmentMo.getKey(), ChangeType.CLASSIFICATION_CHANGE, this.minDate));
            }
        }

        return impacts;
    }
}
