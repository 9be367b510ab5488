/*
 * Selects only a portfolio with id 1, then asks SegmentationParamContext for the parameter of a
 * group keyed -10 in an empty MoSet, and expects null. No segment is selected, so the context has
 * a portfolio but nothing to tie the group to.
 */
package com.brabetor.client.eqafia.params.segmentationparams;

import static org.junit.Assert.assertNull;

import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.segmentation.UdGroupType;

import java.util.Locale;

import org.junit.Test;

public class SegmentationParamContextTest {

    @Test
    public void groupParamIsNullWhenPortfolioSelectedButNoSegment() {
        MoSelectionHandler selectionHandler = new MoSelectionHandler();
        // Only a portfolio is selected; no segment is.
        selectionHandler.select(ManagedObjectBuilder.init(PortfolioType.INSTANCE, KeyBuilder.createSingle(PortfolioType.INSTANCE, 1)).getMo());
        SegmentationParamContext context = new SegmentationParamContext(false, selectionHandler, null, null);
        // The group key -10 is not in the empty MoSet, so no parameter object exists for it.
        ManagedObject groupMo = ManagedObjectBuilder.init(UdGroupType.INSTANCE, KeyBuilder.createSingle(UdGroupType.INSTANCE, -10)).getMo();
        MoSet moSet = MoSetBuilder.init(Locale.ENGLISH).getMoSet();

        assertNull(context.getGroupParamMo(groupMo, moSet));
    }
}
