/*
 * Takes a snapshot of a MoSet's pending changes: the constructor visits them all at once, turning
 * each into a Create, Update or Delete record in visit order. The records can then be iterated, or
 * wrapped with a filter into a Changes view.
 */
package com.brabetor.core.mo;

import com.brabetor.core.metamodel.FieldValueSet;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DeltaExtractor implements ChangeSetVisitor {

    public static DeltaExtractor extract(MoSet moSet) {
        return new DeltaExtractor(moSet);
    }

    private final List<MoSetImpl.Change> changes = new ArrayList<>();
    private final MoSet moSet;

    MoSet getMoSet() {
        return moSet;
    }

    Iterator getChanges() {
        return changes.iterator();
    }

    @Override
    public void visitCreate(Key moKey, FieldValueSet fieldValues, int changeCount) throws Exception {
        MoSetImpl.Create create = new MoSetImpl.Create(moKey);
        // Copies each changed field onto the record before it is stored.
        fieldValues.safeApplyOnFields(create);
        changes.add(create);
    }

    @Override
    public void visitUpdate(Key moKey, FieldValueSet fieldValues, int changeCount) throws Exception {
        MoSetImpl.Update update = new MoSetImpl.Update(moKey);
        fieldValues.safeApplyOnFields(update);
        changes.add(update);
    }

    @Override
    public void visitDelete(Key moKey) throws Exception {
        changes.add(new MoSetImpl.Delete(moKey));
    }

    private DeltaExtractor(MoSet moSet) {
        this.moSet = moSet;
        // Runs in the constructor, so the list is complete once extract returns; later changes to
        // the set are not picked up.
        getAllDeltas(moSet);
    }

    private void getAllDeltas(MoSet moSet) {
        moSet.safeVisitChanges(this);
    }

    public Changes filter(MoChangesListener.ChangesFilter filter) {
        return new MoSetImpl.ChangesImpl(filter, this);
    }
}
