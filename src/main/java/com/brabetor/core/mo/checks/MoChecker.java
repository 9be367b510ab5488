/*
 * Runs validation over managed objects in two tiers. Checks are registered per target type in two
 * maps: unfiltered ones run on every visited object, while filtered ones, together with the
 * object's own value checks, run only when the per-type filter accepts it. Each run first resets
 * every registered check, then walks objects of the chosen types through the set's apply, or a
 * given list. Runtime exceptions thrown by a check become error messages, so one failing check
 * does not stop the rest.
 */
package com.brabetor.core.mo.checks;

import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.InvalidFieldValueException;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.sql.select.QueryBuilderFactory;
import com.brabetor.core.util.collections.MultiValuesHashMap;

import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MoChecker {

    /**
     * When null, run checks whatever types the set contains.
     */
    private ObjectType[] objectTypes;

    private final MultiValuesHashMap<ObjectType, MoCheck> checksByType = new MultiValuesHashMap<>();
    private final MultiValuesHashMap<ObjectType, MoCheck> checksWithoutFilterByType = new MultiValuesHashMap<>();

    public MoChecker(ObjectType[] objectTypes) {
        this.objectTypes = objectTypes;
    }

    public MoChecker() {
    }

    public void addCheck(MoCheck check) {
        // Keyed by the target type returned at registration time.
        this.checksByType.add(check.getTargetType(), check);
    }

    public void addCheckWithoutFilterByType(MoCheck check) {
        // Checks registered here run on every object of their type, ignoring the filter map.
        this.checksWithoutFilterByType.add(check.getTargetType(), check);
    }

    public void addChecks(List<MoCheck> checks) {
        for (MoCheck check : checks) {
            this.addCheck(check);
        }
    }

    /**
     * Lance les vérifications sur tous les ManagedObject
     */
    public void run(ReadOnlyMoSet sourceMoSet, QueryBuilderFactory db, MoReport report, Date beginDate, Date endDate, boolean runCustomChecks, Map<ObjectType, MoFilter> filterByObjectType) {
        // Resetting first clears any state checks kept from a previous run.
        this.resetMoChecks();

        ObjectType[] types = getObjectTypesToBeChecked(sourceMoSet);

        for (ObjectType type : types) {
            // Resolved once per type, outside the per-object callback.
            final MoFilter filter = getFilter(type, filterByObjectType);
            sourceMoSet.apply(type, mo -> {

                // on lance d'abord les checks sans filter
                this.runChecksWithoutFilter(mo, sourceMoSet, report, beginDate, endDate, db);

                if (filter.accept(mo)) {
                    this.runModelChecks(mo, report);
                    // Only run skips custom checks on request; runOn always runs them.
                    if (runCustomChecks) {
                        this.runCustomChecks(mo, sourceMoSet, report, beginDate, endDate, db);
                    }
                }
            });

        }
    }

    /**
     * Lance les vérifications sur une liste de ManagedObject
     */
    public void runOn(List<ManagedObject> mos, ReadOnlyMoSet sourceMoSet, QueryBuilderFactory db, MoReport report, Date beginDate, Date endDate, Map<ObjectType, MoFilter> filterByObjectType) {
        this.resetMoChecks();
        for (ManagedObject mo : mos) {
            if (mo != null) {
                // on lance d'abord les checks sans filter
                this.runChecksWithoutFilter(mo, sourceMoSet, report, beginDate, endDate, db);

                // The filter is looked up per object, since the list can mix types.
                final MoFilter filter = getFilter(mo.getObjectType(), filterByObjectType);
                if (filter.accept(mo)) {
                    this.runModelChecks(mo, report);
                    this.runCustomChecks(mo, sourceMoSet, report, beginDate, endDate, db);
                }
            }
        }
    }

    private void resetMoChecks() {
        // Both registries are reset, so unfiltered checks start clean too.
        for (MoCheck moCheck : this.checksByType.values()) {
            moCheck.reset();
        }
        for (MoCheck moCheck : this.checksWithoutFilterByType.values()) {
            moCheck.reset();
        }
    }

    /**
     * Only filtered checks count: each contributes its target type and other expected types, with
     * duplicates merged by the set; unfiltered checks add nothing.
     */
    public ObjectType[] getCoveredObjectTypes() {
        final Set<ObjectType> coveredObjectTypes = new HashSet<>();
        final Iterator<MoCheck> iter = this.checksByType.valuesIterator();
        while (iter.hasNext()) {
            MoCheck check = iter.next();
            coveredObjectTypes.add(check.getTargetType());
            coveredObjectTypes.addAll(Arrays.asList(check.getOtherExpectedTypes()));
        }
        return coveredObjectTypes.toArray(new ObjectType[coveredObjectTypes.size()]);
    }

    private MoFilter getFilter(ObjectType type, Map<ObjectType, MoFilter> filterByObjectType) {
        // A missing or null entry falls back to MoFilter.ALL; the map itself must not be null
        // since get is called on it.
        if (filterByObjectType.get(type) != null) {
            return filterByObjectType.get(type);
        } else {
            return MoFilter.ALL;
        }
    }

    private ObjectType[] getObjectTypesToBeChecked(ReadOnlyMoSet sourceMoSet) {
        if (this.objectTypes != null) {
            return this.objectTypes;
        } else {
            return sourceMoSet.getContainedTypes();
        }
    }

    private void runModelChecks(ManagedObject mo, MoReport report) {
        try {
            // Only the first invalid field raised by checkValues is reported, since the exception
            // ends the call.
            mo.checkValues();
        } catch (InvalidFieldValueException e) {
            report.addMessage(mo.getKey(), e.getField(), e.getErrorMessage());
        }
    }

    @SuppressWarnings({
        "unchecked", "rawtypes"
    })
    private void runCustomChecks(ManagedObject mo, ReadOnlyMoSet moSet, MoReport report, Date beginDate, Date endDate,
        QueryBuilderFactory db) {
        // Iterates the checks registered under this object's type.
        Iterator iter = this.checksByType.iterator(mo.getObjectType());
        while (iter.hasNext()) {
            MoCheck check = (MoCheck) iter.next();
            try {
                check.process(mo, beginDate, endDate, moSet, db, report);
            } catch (RuntimeException e) {
                report.addMessage(mo.getKey(), null, Message.error(e.getLocalizedMessage()));
            }
        }
    }

    @SuppressWarnings({
        "unchecked", "rawtypes"
    })
    private void runChecksWithoutFilter(ManagedObject mo, ReadOnlyMoSet moSet, MoReport report, Date beginDate, Date endDate,
        QueryBuilderFactory db) {
        // Same pattern as runCustomChecks but over the unfiltered registry.
        final Iterator iter = this.checksWithoutFilterByType.iterator(mo.getObjectType());
        while (iter.hasNext()) {
            MoCheck check = (MoCheck) iter.next();
            try {
                check.process(mo, beginDate, endDate, moSet, db, report);
            } catch (RuntimeException e) {
                report.addMessage(mo.getKey(), null, Message.error(e.getLocalizedMessage()));
            }
        }
    }

}
