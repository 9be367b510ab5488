/*
 * Draws the three icon columns of EntityTable, entity kind, enabled status and authorisation kind,
 * each read from the row's TechEntity. It takes the entity from the table's own EntityTableModel,
 * so it works only on an EntityTable.
 */
package com.brabetor.framework.baas.client.table;

import com.brabetor.framework.baas.client.AASIcons;
import com.brabetor.gui.GUITable;
import com.brabetor.gui.model.FilterTableModel;
import com.brabetor.gui.model.ObjectTableModel;
import com.brabetor.metamodel.tech.TechEntityType;
import com.brabetor.model.tech.TechEntity;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

class EntityTableRenderer extends DefaultTableCellRenderer {
	/** {@inheritDoc} */
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

        // super call sets the correct background and foreground color /////
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

		// Maps the view row to the model row the same way EntityTable.getRowIndex does: the row
		// translation first, then the filter model's index.
		FilterTableModel filterModel = (FilterTableModel) ((GUITable) table).getRealModel();
        int index = filterModel.getRowIndex(((GUITable) table).getRowTranslation(row));
        EntityTable t = (EntityTable)table;
        ObjectTableModel model= t.getEntityTableModel();
        TechEntity entity = (TechEntity)model.getRowObject(index);

        // type column
        if(column == 0 ) {
            setText("");
            setIcon(null);
            // The two internal codes are checked before the type, so they get their own icons
            // whatever their type; type 0 is admin, 1 is client, and any other type gets no icon.
            if ( "BISAMSHARED".equals(entity.getCode()) ) {
                setIcon(AASIcons.SHARED_ENTITY_ICON_16);
            }
            else if ( "BISAMSEC".equals(entity.getCode()) ) {
                setIcon(AASIcons.ADMIN_ENTITY_ICON_16);
            }
            else if(entity.getType().intValue() == 0) {
                setIcon(AASIcons.ADMIN_ENTITY_ICON_16);
            }
            else if  (entity.getType().intValue() == 1){
                setIcon(AASIcons.CLIENT_ENTITY_ICON_16);
            }

        }
        // status column
        else  if(column == 3 ) {
            setText("");
            setIcon(null);
            // Alive flag 1 shows the enabled icon and 2 the disabled icon; any other value leaves
            // the cell blank.
            if(entity.getAliveFlag().intValue() == 1  ) {
                setIcon(AASIcons.ENABLE_ICON_16);
            }
            else if (entity.getAliveFlag().intValue() == 2){
                setIcon(AASIcons.DISABLE_ICON_16);
            }

        }
        // security column
        else if  (column == 4 ){
            setText("");
            setIcon(null);
            // Portfolio-based and group-based authorisation get line icons; any other flag,
            // including entity-based, leaves the cell blank.
            if(entity.getSecurityFlag().intValue() == TechEntityType.PORTFOLIO_BASED_AUTHORISATION.intValue()  ) {
                setIcon(AASIcons.ENTITY_DATA_LINE_ICON);
            }
            if( entity.getSecurityFlag().intValue() == TechEntityType.GROUP_BASED_AUTHORISATION.intValue()   ) {
                setIcon(AASIcons.ENTITY_GROUP_LINE_ICON);
            }
        }

        // Any other column keeps the text and colours set by the super call.
        return this;
    }	
}
