/*
 * Shows and edits the ordered child entries of a composite transco. The outer selection handler
 * holds the selected external transco, and the table lists only the composite rows whose parent id
 * matches it. A toolbar button appends a new child row, and a per-row button removes one by
 * shifting later children up. Both paths read the parent from the outer handler and then rewrite
 * its input count. A listener refreshes the table whenever that selection changes, so the row
 * filter is evaluated again.
 */
package com.brabetor.client.di.transco;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.mo.utils.MoComparableProviderImpl;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.gui.mo.JButtonBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.table.renderers.ActionConverter;
import com.brabetor.gui.mo.utils.TableUtils;
import com.brabetor.gui.table.excel.ExcelSupportBuilder;
import com.brabetor.metamodel.di.DICompositeTranscoType;
import com.brabetor.metamodel.di.DIExternalTranscoType;
import com.brabetor.metamodel.di.TExternalTranscoTypeType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;

class CompositeTranscoPanel extends JPanel {
    private final MoSelectionHandler selectionHandler;
    private final MoDescriptionHandler descriptionHandler;
    private final MoSet moSet;
    private final boolean isRightReadOnly;

    private final JMoTable transcosTable;

    CompositeTranscoPanel(
            MoSet moSet,
            MoSelectionHandler selectionHandler,
            MoDescriptionHandler descriptionHandler,
            boolean isRightReadOnly) {
        super(new BorderLayout());
        this.selectionHandler = selectionHandler;
        this.descriptionHandler = descriptionHandler;
        this.moSet = moSet;
        this.isRightReadOnly = isRightReadOnly;

        // Table rows are selected through this private handler, kept apart from the outer
        // selectionHandler that the row filter, the add action and the remove action read the
        // parent transco from.
        MoSelectionHandler localSelectionHandler = new MoSelectionHandler();
        transcosTable = createTranscosTable(localSelectionHandler);
        transcosTable.setName("composition");

        // Narrows column 1 of the table to icon size.
        TableUtils.resizeIconColumn(transcosTable, 1);

        // toolbar
        JToolBar toolbar = createToolBar(localSelectionHandler);
        add(toolbar, BorderLayout.NORTH);

        add(new JScrollPane(transcosTable), BorderLayout.CENTER);
        addListeners();
    }

    private void addListeners() {
        // The row filter reads the last selected external transco, so the table must be refreshed
        // on each new selection or it would keep showing the previous parent's children.
        selectionHandler.addListener(DIExternalTranscoType.INSTANCE, (MoSingleSelectionListener) mo -> transcosTable.refresh());
    }

    private JMoTable createTranscosTable(MoSelectionHandler localSelectionHandler) {
        // The table allows multiple selection. The child column offers only transcos whose type is
        // not the composite type, so a composite cannot list another composite as a child.
        // MoComparableProviderImpl is given the ORDER field.
        JMoTable table = JMoTableBuilder.init(DICompositeTranscoType.INSTANCE, moSet, localSelectionHandler, descriptionHandler, MoStatusProvider.NULL, isRightReadOnly)
        .setSelectionMultiple(true)
                .addEditableColumn(DICompositeTranscoType.CHILD_TRANSCO_ID,
                        (MoFilter) targetMo ->
                                !TExternalTranscoTypeType.COMPOSITE_TRANSCO_TYPE_ID.equals(targetMo.get(DIExternalTranscoType.TYPE))  // a composite transco cannot be chosen as a child
                        , new MoComparableProviderImpl(DICompositeTranscoType.ORDER))
                .addButtonColumn("", ATRResource.getString("transco.composite.remove"), new RemoveTranscoAction(selectionHandler, moSet, isRightReadOnly))
                .disableSort()
                .setFilter(childMo -> {
                    ManagedObject parentTranscoMo = selectionHandler.getLastSelectedMo(DIExternalTranscoType.INSTANCE);
                    // With no external transco selected, every row is rejected and the table stays
                    // empty.
                    if (parentTranscoMo == null) {
                        return false;
                    }
                    // A row is kept only when its COMPOSITE_TRANSCO_ID equals the selected
                    // parent's ID, e.g. parent ID 7 shows rows holding 7 and hides rows holding 8.
                    return parentTranscoMo.get(DIExternalTranscoType.ID).equals(childMo.get(DICompositeTranscoType.COMPOSITE_TRANSCO_ID));
                })
                .getTable();
        ExcelSupportBuilder.addExcelSupport(table, moSet);
        return table;
    }

    private JToolBar createToolBar(MoSelectionHandler localSelectionHandler) {
        JToolBar toolbar = new JToolBar();
        toolbar.add(createAddButton(localSelectionHandler));
        // This factory uses the outer handler, so the SYNCHRONIZE_CACHE editor is tied to the
        // handler that holds the selected external transco rather than to the child rows.
        JMoEditorFactory editorFactory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, isRightReadOnly);
        toolbar.add(editorFactory.getEditor(DIExternalTranscoType.SYNCHRONIZE_CACHE));
        return toolbar;
    }

    private JButton createAddButton(MoSelectionHandler localSelectionHandler) {
        // The add button's factory uses the local table handler instead of the outer one.
        JMoEditorFactory factory = new JMoEditorFactory(moSet, localSelectionHandler, descriptionHandler, isRightReadOnly);
        CustomAbstractAction addAction = new CustomAbstractAction() {
            @Override
            public void actionPerformed() {
                // The parent is read at click time; with none selected the click does nothing.
                ManagedObject parentTranscoMo = selectionHandler.getLastSelectedMo(DIExternalTranscoType.INSTANCE);
                if (parentTranscoMo == null) {
                    return;
                }
                // The child rows are counted before the new row is created, so the count serves
                // both as the new ORDER and as the base for the input count.
                List associatedMos = CompositeTranscoUtils.getChildCompositeTranscoMos(parentTranscoMo, moSet);
                // With existing children at orders 0 and 1 the new row gets order 2, which places
                // it after them when orders run from zero.
                createDiCompositeTransco(parentTranscoMo, associatedMos.size(), moSet);
                // Sets INPUT_COUNT to the number of child rows including the new one, e.g. 2
                // existing rows give 3. Removal instead recomputes it by summing the children's
                // own input counts.
                moSet.update(parentTranscoMo.getKey(), DIExternalTranscoType.INPUT_COUNT, associatedMos.size()+1);
            }

            @Override
            public void setEnabled(boolean newValue) {   // enabled state depends only on the access right
                super.setEnabled(!isRightReadOnly);
            }
        };
        // The override above ignores the false passed here, so the action starts enabled exactly
        // when rights are not read-only.
        addAction.setEnabled(false);
        JButton addButton = factory.getJButton(
                JButtonBuilder
                        .init()
                        .withAbstractAction(addAction)
                        .withLabel("")
                        .withIcon(IconsResource.getImageIcon("add"))
        );
        addButton.setName("addCompositionTransco");
        addButton.setToolTipText(ATRResource.getString("transco.composite.add"));
        return addButton;
    }

    /**
     * The key carries only ORDER and the parent's ID. CHILD_TRANSCO_ID is not set here and is
     * chosen afterwards in the editable column.
     */
    private static void createDiCompositeTransco(ManagedObject parentTranscoMo, int order, MoSet moSet) {
        Key key = KeyBuilder.init(DICompositeTranscoType.INSTANCE)
                .set(DICompositeTranscoType.ORDER, order)
                .set(DICompositeTranscoType.COMPOSITE_TRANSCO_ID, parentTranscoMo.get(DIExternalTranscoType.ID))
                .getKey();
        moSet.create(key);
    }

    /**
     * Backs the remove-button column. The button is present and visible on every row and is
     * enabled only without read-only rights. Clicking it removes that row's entry from the
     * currently selected parent.
     */
    private static class RemoveTranscoAction implements ActionConverter {
        private final MoSelectionHandler selectionHandler;
        private final MoSet moSet;
        private final boolean isRightReadOnly;

        private RemoveTranscoAction(MoSelectionHandler selectionHandler, MoSet moSet, boolean isRightReadOnly) {
            this.selectionHandler = selectionHandler;
            this.moSet = moSet;
            this.isRightReadOnly = isRightReadOnly;
        }

        @Override
        public void process(ManagedObject toBeDeletedCompoMo) {
            // The parent comes from the outer handler at click time; with none selected the click
            // changes nothing.
            ManagedObject parentTranscoMo = selectionHandler.getLastSelectedMo(DIExternalTranscoType.INSTANCE);
            if (parentTranscoMo == null) {
                return;
            }

            CompositeTranscoUtils.delete(toBeDeletedCompoMo, parentTranscoMo, moSet);
            // Runs after the shift and delete, so the recomputed sum covers only the remaining
            // children.
            CompositeTranscoUtils.updateParentInputCount(parentTranscoMo, moSet);
        }

        @Override
        public boolean hasAction(ManagedObject mo) {
            return true;
        }

        @Override
        public boolean isEnabled(ManagedObject mo) {
            return !isRightReadOnly;
        }

        @Override
        public boolean isVisible(ManagedObject mo) {
            return true;
        }

        @Override
        public String getToolTip(ManagedObject mo) {
            return ATRResource.getString("transco.composite.remove");
        }

        @Override
        public ImageIcon toIcon(ManagedObject mo) {
            return IconsResource.getImageIcon("button-delete");
        }

        @Override
        public MoStringifier getStringifier() {
            return null;
        }
    }

}
