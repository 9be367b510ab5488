/*
 * Internal frame showing returns for the composite index given as the "index" frame parameter. It
 * builds a returns panel, makes it the content pane, selects the index in it, and attaches a popup
 * menu with Excel support to the panel's returns table. The frame reports no modifications and its
 * commit does nothing but return false.
 */
package com.brabetor.client.datamgt.index;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.components.deprecated.table.ATRPopUpTable;
import com.brabetor.client.datamgt.index.returns.IndexReturnsPanel;
import com.brabetor.client.datamgt.index.returns.IndexReturnsTable;
import com.brabetor.client.framemanager.genericframefunctor.FrameBuilder;
import com.brabetor.client.framemanager.genericframefunctor.FrameParameter;
import com.brabetor.client.frames.ATRInternalFrame;
import com.brabetor.gui.table.excel.ExcelSupportBuilder;
import com.brabetor.metamodel.misc.ScreenCodesType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.model.drim.CompositeIndex;
import com.brabetor.resources.IconsResource;

public class IndexReturnsFrame extends ATRInternalFrame {

    @FrameBuilder
    public IndexReturnsFrame(@FrameParameter("index") CompositeIndex index) {
        super(ScreenCodesType.UNDEFINED, TechUnitRightType.INDEX_RETURNS);

        this.setTitle(ATRResource.getString("label.text.index.index_returns"));
        this.setFrameIcon(IconsResource.getImageIcon("b-one.appli"));

        IndexReturnsPanel indexReturnsPanel = new IndexReturnsPanel(moAccess, ComponentFactory.create(moAccess), isRightReadOnly);
        this.setContentPane(indexReturnsPanel);

        // The index is selected after the panel is installed, so the panel loads its data inside
        // the visible frame.
        indexReturnsPanel.setSelectedCompositeIndex(index);

        IndexReturnsTable table = indexReturnsPanel.getIndexReturnsTable();

        // The popup is created first so that Excel support can add its entries to it before it is
        // installed as the table's default menu.
        ATRPopUpTable popUpComposition = ATRPopUpTable.init(table);
        ExcelSupportBuilder.addExcelSupportForSwing(table, popUpComposition);
        table.setAttrDefaultPopupMenu(popUpComposition);
    }

    @Override
    protected boolean isModified() {
        // Returns false unconditionally; nothing on this screen is tracked as modified.
        return false;
    }

    @Override
    protected boolean commit() {
        // Returns false without saving anything, since there are no edits to persist.
        return false;
    }
}
