/*
 * Shows the entity table inside a TablePanel with its new, delete and edit buttons, and reloads
 * the table's default rows when refresh is called.
 */
package com.brabetor.framework.baas.client;

import com.brabetor.client.functor.RefreshFunctor;
import com.brabetor.framework.baas.client.table.EntityTable;
import com.brabetor.framework.baas.client.table.EntityTableModel;
import com.brabetor.gui.model.FilterTableModel;
import com.brabetor.gui.table.TablePanel;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;

import javax.swing.JPanel;

class EntitiesPanel extends JPanel implements RefreshFunctor {
    private final TablePanel entityTablePanel;

    EntitiesPanel() {
        super(new BorderLayout());
        entityTablePanel = new TablePanel(new EntityTable());
        //buttons
        entityTablePanel.getNewButton().setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        entityTablePanel.getDeleteButton().setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        entityTablePanel.getEditButton().setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        // layout
        setMinimumSize(new Dimension(600, 600));
        add(BorderLayout.CENTER, entityTablePanel);
    }

    @Override
    public void refresh() {
        // refresh expects the table's real model to be a FilterTableModel wrapping an
        // EntityTableModel; any other model would make these casts throw ClassCastException.
        FilterTableModel model = (FilterTableModel) entityTablePanel.getTable().getRealModel();
        EntityTableModel entityModel = (EntityTableModel) model.getModel();
        entityModel.setDefaultData();
    }
}
