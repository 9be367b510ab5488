/*
 * Composite key made of an instrument-and-date key, a data control and a control type id, with
 * equals and hashCode over all three so that keys built from equal parts match in hash maps and
 * sets.
 */
package com.brabetor.functionaltools.instrument;

import com.brabetor.metamodel.results.datacontrol.DataControlResultType;

public class ControlKey {
    private final InstrAndDateKey instrAndDateKey;
    private final DataControlResultType.DataControl dataControl;
    private final int dataControlTypeId;

    public ControlKey(InstrAndDateKey instrAndDateKey, DataControlResultType.DataControl dataControl, int dataControlTypeId) {
        this.instrAndDateKey = instrAndDateKey;
        this.dataControl = dataControl;
        this.dataControlTypeId = dataControlTypeId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ControlKey that = (ControlKey) o;

        if (dataControlTypeId != that.dataControlTypeId) return false;
        // dataControl is compared by identity, not with equals, so two keys match only when they
        // hold the same DataControl instance.
        if (dataControl != that.dataControl) return false;
        return instrAndDateKey.equals(that.instrAndDateKey);
    }

    @Override
    public int hashCode() {
        // Both object parts must be non-null: hashCode dereferences each and would throw
        // NullPointerException, and equals calls instrAndDateKey.equals.
        int result = instrAndDateKey.hashCode();
        result = 31 * result + dataControl.hashCode();
        result = 31 * result + dataControlTypeId;
        return result;
    }
}
