/*
 * Panel that shows the translations of the object selected through the external selection handler
 * in an editable table, with a toolbar and popup menu holding add and remove actions. A
 * TranslationManager built over the shared MoSet ties them together: the table filters its rows
 * through it, the add action reads its selected object, and the remove action deletes the rows
 * picked in a local selection handler. Listeners keep the add action's state and the table's rows
 * in step with selection changes and with creation or deletion of translation objects.
 */
package com.brabetor.client.components.lg;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.gui.mo.jtree.JMoPopupMenu;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.utils.TableUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;

class LgTablePanel extends JPanel {

    private final TranslationManager translationManager;
    /**
     * Tracks rows selected in this table only; shared by the table and RemoveLgAction, so removals
     * act on the table's own selection.
     */
    private final MoSelectionHandler localSelectionHandler = new MoSelectionHandler();

    LgTablePanel(ObjectType objectType, MoSet moSet, MoSelectionHandler selectionHandler, MoDescriptionHandler descriptionHandler,
                 MoStatusProvider statusHandler, boolean isRightReadOnly, Component parent) {
        super(new BorderLayout());
        setPreferredSize(new Dimension(400, 140));
        setMinimumSize(new Dimension(50, 100));
        setName("panelToShow");

        // Create the manager
        this.translationManager = new TranslationManager(moSet, selectionHandler, objectType);

        // Create the actions
        AddLgAction add = new AddLgAction(this.translationManager, descriptionHandler, isRightReadOnly, parent);
        // The remove action listens to the local handler rather than the external one, so it
        // reacts to row selection in this table.
        RemoveLgAction remove = new RemoveLgAction(this.translationManager, this.localSelectionHandler, isRightReadOnly);

        // Create the table
        JMoTable table = createLgTable(moSet, descriptionHandler, statusHandler, isRightReadOnly);

        // Construct the panel
        add(createToolbar(add, remove, table), BorderLayout.NORTH);
        add(new JScrollPane(table), BorderLayout.CENTER);

        // Add listener on selection
        addListeners(moSet, add, table);
    }

    private JMoTable createLgTable(MoSet moSet, MoDescriptionHandler descriptionHandler, MoStatusProvider statusHandler,
                                   boolean isRightReadOnly) {
        // The ISO code column is read-only and the name column editable; the filter checks each
        // translation row against the currently selected object, so after a selection change the
        // table must be refreshed for its rows to match.
        JMoTable table = JMoTableBuilder.init(this.translationManager.getLgType(), moSet, this.localSelectionHandler, descriptionHandler,
                                              statusHandler, isRightReadOnly)
            .addColumn(translationManager.getLgIsoCodeField())
            .addEditableColumn(translationManager.getLgNameField())
            .setFilter(lgMo -> this.translationManager.isTranslationOf(lgMo, this.translationManager.getSelectedMo()))
            .setSelectionMultiple(true)
            .getTable();
        // Column 0 is the ISO code column, given a fixed width of 80.
        TableUtils.fixSizeColumn(table, 0, 80);
        return table;
    }

    private JToolBar createToolbar(AddLgAction add, RemoveLgAction remove, JMoTable table) {
        // The same action instances go into the popup and the toolbar, so both always share one
        // enabled state.
        JMoPopupMenu menu = JMoPopupMenu.getDefaultTablePopupMenu(table);
        menu.add(add);
        menu.add(remove);
        table.setPopupMenu(menu);
        JToolBar toolbar = new JToolBar();
        toolbar.add(add).setName("createLgBtn");
        toolbar.add(remove).setName("deleteLgBtn");
        return toolbar;
    }

    private void addListeners(MoSet moSet, AddLgAction add, JMoTable table) {
        // On each new selection the add action's state is recomputed and the table refreshed, so
        // its filter reruns for the new object.
        this.translationManager.addListenerOnSelection(new MoSingleSelectionListener() {
            @Override
            public void moSelected(ManagedObject mo) {
                add.refreshState();
                table.refresh();
            }
        });

        // Creating or deleting a translation changes which languages remain untranslated, so the
        // add action is refreshed after either event.
        moSet.addCreationChangeListener(translationManager.getLgType(), createdMo -> add.refreshState());

        moSet.addPostDeletionChangeListener(translationManager.getLgType(), moKey -> add.refreshState());
    }
}
