/*
 * Shows a sortable ATRTable in a scroll pane with a right-aligned toolbar below it. The table's
 * own model is wrapped in a DefaultFilterTableModel, which then becomes the table's model, and the
 * filter dialog and popup menu both work on that table and wrapper. With withFilter, the dialog's
 * shortcut button goes into the toolbar and the popup gets a Filter item. initializeTable is
 * called after construction to let a TableInitializer fill the popup and set up the table for an
 * ObjectType.
 */
package com.brabetor.client.components.deprecated;

import com.brabetor.client.components.ATRPanel;
import com.brabetor.client.components.ATRRubricPanel;
import com.brabetor.client.components.deprecated.table.ATRPopUpTable;
import com.brabetor.client.components.deprecated.table.ATRTable;
import com.brabetor.client.components.deprecated.table.DefaultFilterTableModel;
import com.brabetor.client.panels.filter.FilterFormatPanel;
import com.brabetor.client.table.TableInitializer;
import com.brabetor.client.tablemodels.OpenTableModelInstanceManagementAction;
import com.brabetor.client.tablemodels.TechWrapper;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;

import javax.swing.JButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.table.AbstractTableModel;

/**
 * par defaut associe a un modele et a la barre de menu
 * Deux modes de creation possibles : avec ou sans filtre
 */
@Deprecated
public class TablePane extends ATRRubricPanel
{
	private final DefaultFilterTableModel filterModel;

	private final FilterFormatPanel filterDialog;

    private ATRPopUpTable popup = null;
    /**
     * Field initializers run before the constructor body, so the table exists when its default
     * model is wrapped.
     */
    private final ATRTable table = new ATRTable(); // must be created first !!!!
    private final ATRPanel pnToolBar = new ATRPanel( new FlowLayout(  FlowLayout.RIGHT ));

    private JButton btFilter = new JButton();
    
    private final MoAccess moAccess ;

    private final boolean withFilter;
    private MoSet moSet = null;

    public TablePane( boolean withFilter, MoSet moSet, MoAccess moAccess)
    {
    	this.moAccess = moAccess;
    	this.withFilter = withFilter;
    	this.moSet = moSet;

    	table.setSortable(true);

        // The table's current model must be an AbstractTableModel, otherwise this cast throws
        // ClassCastException.
        filterModel = new DefaultFilterTableModel( (AbstractTableModel) table.getModel() );

        // ATRTable.setModel also installs a new sort header, so this must come before the popup is
        // built. The popup then attaches its mouse listener to the final header.
        table.setModel( filterModel );

        filterDialog = new FilterFormatPanel( (Frame) SwingUtilities.getRoot(this), table, filterModel );
        // The button created at the field is replaced by the dialog's shortcut before createLayout
        // reads btFilter.
        btFilter = filterDialog.createToolBarShortCut();

        createLayout();

        if( withFilter)
        	popup = ATRPopUpTable.init( table, filterDialog );
        else
        	popup = ATRPopUpTable.init( table, null );

    }

    /**
     * Only the wrapped model changes. The table is given the same filter model again so ATRTable
     * builds a fresh header, and the popup moves its listener to that header through its property
     * listener.
     */
    public void setTableModel( AbstractTableModel model )
    {
        filterModel.setModel( model );
    	table.setModel( filterModel );
    }

    public JTable getTable()
    {
        return table;
    }
    
    public ATRTable getATRTable()
    {
        return table;
    }

    public FilterFormatPanel getFilterDialog()
    {
    	return filterDialog;
    }
    
    public DefaultFilterTableModel getFilterModel()
    {
        return filterModel;
    }

    public void addComponentInToolBar( Component component )
    {
        pnToolBar.add( component, null );
    }

    /**
     * The popup is never null after construction. Each call adds another
     * OpenTableModelInstanceManagementAction to it. The initializer receives the popup before
     * initialize() runs.
     */
    public TableInitializer initializeTable( ObjectType tableType )
    {
        final TechWrapper techWrapper = TechWrapper.getInstance();
        final TableInitializer initializer = techWrapper.getInitializer( tableType, table, moSet );
		initializer.useExcelAdapter( popup );
		initializer.addModelItemsInPopup( popup );

		popup.add(new OpenTableModelInstanceManagementAction(initializer, moAccess));

        initializer.initialize();

        return initializer;
    }

    public ATRPopUpTable getPopup() {
        return popup;
    }

    private void createLayout()
    {
        setLayout( new BorderLayout() );
        setPreferredSize( new Dimension( 300, 200 ));
        add( new JScrollPane( table ), BorderLayout.CENTER );
        add( pnToolBar, BorderLayout.SOUTH );
        if( withFilter)
        	pnToolBar.add( btFilter, null );

        // Keeps any existing border outside and adds a 5-pixel inner margin on every side.
        Border border = getBorder();
        Border margin = new EmptyBorder(5,5,5,5);
        setBorder(new CompoundBorder(border,margin));
    }
}
