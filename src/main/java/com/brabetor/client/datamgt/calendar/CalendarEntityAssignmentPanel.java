/*
 * Lets the user attach entities of one object type to the calendar that is selected, using a dual
 * table, by writing the calendar's id into a link field of each entity. The fields passed in set
 * what is edited: nameField gives the object type, the name column and the search filter,
 * codeField a second column, and calendarIdField the link. The calendar selection in the shared
 * selection handler drives both whether the table is enabled and which entities count as
 * associated. A warning label reacts when selected entities already carry a calendar. Edits go
 * into the shared MoSet as updates of the link field.
 */
package com.brabetor.client.datamgt.calendar;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.util.Utils;
import com.brabetor.gui.label.AlertLabel;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSelectionListener;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.table.dualtable.JMoDualTablePanel;
import com.brabetor.gui.mo.table.filter.MoTableNameRowFilter;
import com.brabetor.gui.textfield.SearchTextField;
import com.brabetor.metamodel.misc.CalendarType;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

class CalendarEntityAssignmentPanel extends JPanel {
    private final MoSet moSet;
    private final MoSelectionHandler selectionHandler;
    private final MoDescriptionHandler descriptionHandler;
    private final boolean rightReadOnly;
    private final StringField nameField;
    private final StringField codeField;
    private final LinkField calendarIdField;
    
    /**
     * Shared by the source selection listener, which clears it or fills it with a warning.
     */
    private final AlertLabel alertLabel = new AlertLabel();
    
    CalendarEntityAssignmentPanel(MoSet moSet, MoSelectionHandler selectionHandler, MoDescriptionHandler descriptionHandler, 
            boolean rightReadOnly, StringField nameField, StringField codeField, LinkField calendarIdField) {
        this.moSet = moSet;
        this.selectionHandler = selectionHandler;
        this.descriptionHandler = descriptionHandler;
        this.rightReadOnly = rightReadOnly;
        this.nameField = nameField;
        this.codeField = codeField;
        this.calendarIdField = calendarIdField;
        
        createLayout();
        
        // The component name ends with the entity type's name, so a type named X gives
        // "assignmentPanel.X".
        setName("assignmentPanel." + nameField.getObjectType().getName());
    }
    
    private void createLayout() {
        JMoEditorFactory editorFactory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, rightReadOnly);
        
        // The same row filter backs both the search box and the functor's optimized filter, so
        // text typed in the search box narrows the tables once refreshTables runs.
        MoTableNameRowFilter rowFilter = MoTableNameRowFilter.initSimpleNameFilter(nameField);
        JMoDualTablePanel dualTablePanel = editorFactory.getJMoDualTablePanel(nameField.getObjectType(), 
                createPorfolioAssignmentFunctor(rowFilter));
        
        // The same fixed size is set as the size, the minimum size and the preferred size.
        Dimension dimension = new Dimension(600, 400);
        dualTablePanel.setSize(dimension);
        dualTablePanel.setMinimumSize(dimension);
        dualTablePanel.setPreferredSize(dimension);
        
        setLayout(new BorderLayout());
        
        SearchTextField filter = new SearchTextField();
        filter.setHintText("Name...");
        // The filter text is applied before the tables refresh, so the refresh uses the new text.
        filter.setRefreshFunctor(() -> {
            rowFilter.updateContainsFilter(filter.getText());
            dualTablePanel.refreshTables();
        });
        
        // The table is enabled only while a calendar is selected; a null selection disables it
        // again.
        selectionHandler.addListener(CalendarType.INSTANCE, 
            (MoSingleSelectionListener) (ManagedObject calendarMo) -> {
                dualTablePanel.setEnabled(calendarMo != null);
            });
        
        // Watches selections in the source table; single and multiple selections both go through
        // mosSelected.
        dualTablePanel.getSourceSelectionHandler().addListener(nameField.getObjectType(), new MoSelectionListener() {
            @Override
            public void moSelected(ManagedObject mo) {
                if (mo == null) {
                    alertLabel.clear();
                } else {
                    mosSelected(new ManagedObject[] {mo});
                }
            }

            @Override
            public void mosSelected(ManagedObject[] mos) {
                // The label is cleared first, then a single warning is shown if any selected
                // entity already links to some calendar, whichever calendar that is. The break
                // stops the loop at the first such entity.
                alertLabel.clear();
                
                for (ManagedObject mo : mos) {
                    if (mo.get(calendarIdField) != null) {
                        alertLabel.warningByKey("DC01.calendar.already.assigned");
                        break;
                    }
                }
            }
        });
        
        add(filter, BorderLayout.NORTH);
        add(alertLabel, BorderLayout.SOUTH);
        add(new JScrollPane(dualTablePanel), BorderLayout.CENTER);
        // The table starts disabled and stays so until the first calendar selection enables it.
        dualTablePanel.setEnabled(false);
    }

    private JMoDualTablePanel.DualTableFunctor createPorfolioAssignmentFunctor(MoTableNameRowFilter rowFilter) {
        return new JMoDualTablePanel.DualTableFunctor() {

            @Override
            public ObjectType getLeadingObjectType() {
                return CalendarType.INSTANCE;
            }

            @Override
            public boolean isAssociated(ManagedObject entityMo) {
                // The calendar is read again on every call, so associations follow the current
                // selection. With no calendar selected, no entity counts as associated.
                ManagedObject calendarMo = selectionHandler.getLastSelectedMo(CalendarType.INSTANCE);
                
                if (calendarMo == null) {
                    return false;
                }
                
                return Utils.equals(calendarMo.get(CalendarType.ID), entityMo.get(calendarIdField));
            }

            @Override
            public void addMo(ManagedObject entityMo) {
                // With no calendar selected, adding does nothing.
                ManagedObject calendarMo = selectionHandler.getLastSelectedMo(CalendarType.INSTANCE);
                
                if (calendarMo == null) {
                    return;
                }
                
                moSet.update(entityMo.getKey(), calendarIdField, calendarMo.get(CalendarType.ID));
            }

            @Override
            public void removeMo(ManagedObject entityMo) {
                // Clears the link whatever calendar it points to, not only the one that is
                // selected.
                moSet.update(entityMo.getKey(), calendarIdField, null);
            }

            @Override
            public MoFilter getOptimizedFilter() {
                return rowFilter;
            }

            @Override
            public void addColumns(JMoTableBuilder builder, boolean isLeftTable) {
                builder.addColumn(nameField);
                builder.addColumn(codeField);
                
                if (isLeftTable) {
                    builder.addColumn(calendarIdField);
                }
            }
        };
    }
}
