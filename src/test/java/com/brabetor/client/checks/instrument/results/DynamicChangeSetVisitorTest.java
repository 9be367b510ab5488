/*
 * Edits the string value of a typogen row, collects the edit with DynamicChangeSetVisitor and
 * pushes it into the panel's MoSet. The check then confirms that the value arrives and that
 * neither set gives the row an end date. The panel set and a local set are both seeded with the
 * row, and only the local one holds the edit.
 */
package com.brabetor.client.checks.instrument.results;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.brabetor.client.utils.panel.MoPanelContextBuilder;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.metamodel.instrument.AttrInstrumentTypogenType;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.Test;

/**
 * Saving an edit of a typogen value from the check results details table.
 */
public class DynamicChangeSetVisitorTest {

    @Test
    public void editOnTheRowBeginDateKeepsTheRowOpen() throws Exception {
        // The check date equals the row's BEGIN_DATE, which is the case under test.
        Date checkDate = new GregorianCalendar(2024, Calendar.MARCH, 15).getTime();
        // BEGIN_DATE is part of the key, so the edit cannot move it.
        Key key = KeyBuilder.init(AttrInstrumentTypogenType.INSTANCE)
                .set(AttrInstrumentTypogenType.ATINS_ID, 7)
                .set(AttrInstrumentTypogenType.RELEASE_NUMBER, 0)
                .set(AttrInstrumentTypogenType.TYPOGEN_TYPE_ID, 3)
                .set(AttrInstrumentTypogenType.SOURCE_ID, 1)
                .set(AttrInstrumentTypogenType.BEGIN_DATE, checkDate)
                .getKey();
        ManagedObject row = ManagedObjectBuilder.init(key).set(AttrInstrumentTypogenType.STRING_VALUE, "old").getMo();
        MoSet panelMoSet = MoSetBuilder.init().add(row).getMoSet();
        MoSet localMoSet = MoSetBuilder.init().add(row).getMoSet();
        // The one change in the local set is what the visitor will see.
        localMoSet.update(key, AttrInstrumentTypogenType.STRING_VALUE, "new");

        DynamicChangeSetVisitor visitor = new DynamicChangeSetVisitor(checkDate, localMoSet,
                MoPanelContextBuilder.init().withMoSet(panelMoSet).getPanelContext());
        // Changes are visited first, then synchronizeLocalMoSet runs, in that order.
        localMoSet.safeVisitChanges(visitor);
        visitor.synchronizeLocalMoSet();

        assertEquals("new", panelMoSet.getMo(key).get(AttrInstrumentTypogenType.STRING_VALUE));
        // A null END_DATE in both sets means the row stays open.
        assertNull(panelMoSet.getMo(key).get(AttrInstrumentTypogenType.END_DATE));
        assertNull(localMoSet.getMo(key).get(AttrInstrumentTypogenType.END_DATE));
    }
}
