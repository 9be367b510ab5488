/*
 * Checks that the stringifier registered for the correlation type names a correlation by its own
 * id when the sub-query it refers to is absent from the set. The correlation has id 3 and refers
 * to sub-query 9, which the set does not contain, so its text must be 3.
 */
package com.brabetor.interfaces.dataextract.model.format;

import static org.junit.Assert.assertEquals;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;

import org.junit.Test;

public class DEGfxCorrelationTypeTest {

    @Test
    public void aCorrelationWhoseSubQueryIsNotInTheSetIsNamedByItsId() {
        ManagedObject correlationMo = ManagedObjectBuilder.init(DEGfxCorrelationType.INSTANCE).set(DEGfxCorrelationType.ID, 3)
                .set(DEGfxCorrelationType.SUB_QUERY_ID, 9).set(DEGfxCorrelationType.SUB_FIELD_UNIQUE_NAME, "F").getMo();
        // Only the correlation goes in the set, so sub-query 9 cannot be found there.
        MoSet moSet = MoSetBuilder.init().add(correlationMo).getMoSet();

        assertEquals("3", TypeStringifiers.getStringifier(DEGfxCorrelationType.INSTANCE).toString(correlationMo, moSet));
    }
}
