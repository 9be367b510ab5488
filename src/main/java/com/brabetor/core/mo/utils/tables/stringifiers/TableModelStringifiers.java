/*
 * Contract for table-column stringifiers, adding sample-format and non-localized pattern queries
 * to MoStringifier.
 */
package com.brabetor.core.mo.utils.tables.stringifiers;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.KeyInfo;
import com.brabetor.core.metamodel.utils.TypeKeyInfoGenerator;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoStringifier;

public interface TableModelStringifiers extends MoStringifier {
    /**
     * Type-level additional-data key; implementations look it up on a row's object type to find
     * the aggregator that substitutes the object to display.
     */
    KeyInfo<GroupNodeAggregator> EXCLUDED_OF_TABLE = TypeKeyInfoGenerator.createKey();

    String getSampleFormat();

    String getNonLocalizedPattern();

    interface GroupNodeAggregator {
        ManagedObject getMoToDisplayByStringifier(ManagedObject mo, Field traversedField);
    }
}
