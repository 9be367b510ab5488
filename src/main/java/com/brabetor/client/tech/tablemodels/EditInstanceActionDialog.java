/*
 * Edits a table-model instance: its code, default flag, description and its English and French
 * names. loadData copies these values into a scratch MoSet, and createLayout binds the editors and
 * a language table to that copy. OK first checks that the code is unique within the same model,
 * then copies the values into the shared MoSet, then keeps a single default among sibling
 * instances. Cancel discards the copy. The constructor needs the order loadData, createLayout,
 * select, because the editors and the selection both read localMoSet.
 */
package com.brabetor.client.tech.tablemodels;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.util.StringUtils;
import com.brabetor.core.util.Utils;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.utils.TableUtils;
import com.brabetor.resources.IconsResource;
import com.brabetor.tablemodel.TableModelInstanceLgType;
import com.brabetor.tablemodel.TableModelInstanceType;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class EditInstanceActionDialog extends JDialog {

    /**
     * Owner of the duplicate-name error message.
     */
    private final Frame parent;
    /**
     * Forwarded to the editor factory, which receives it as its read-only flag.
     */
    private final boolean rightReadOnly;
    private final MoSelectionHandler moSelectionHandler;
    private final MoSet moSet;
    private final MoAccess moAccess;
    private final Key instanceKey;
    private MoSet localMoSet;
    /**
     * Keys of the English and French name rows; loadData sets them and applyChangesInMoSet uses
     * them to write the names back.
     */
    private Key keyLgEn;
    private Key keyLgFr;

    EditInstanceActionDialog(Key instanceKey, MoSet moSet, MoAccess moAccess, Frame parent, boolean rightReadOnly) {

        // This constructor leaves the dialog non-modal; EditTableModelInstanceAction calls
        // setModal(true) before showing it.
        super(parent, ATRResource.getString("button.Modify"));
        this.instanceKey = instanceKey;
        this.parent = parent;
        this.rightReadOnly = rightReadOnly;
        moSelectionHandler = new MoSelectionHandler();
        this.moSet = moSet;
        this.moAccess = moAccess;

        loadData();

        createLayout();

        moSelectionHandler.select(localMoSet.getMo(instanceKey));
    }

    void createLayout() {
        JMoEditorFactory editorFactory = new JMoEditorFactory(localMoSet, moSelectionHandler,
                moAccess.getDescriptionHandler(), rightReadOnly);

        // The description editor is fetched separately so it can be given a fixed 150 by 75
        // minimum and preferred size before it is placed in the grid.
        JComponent editorDesc = editorFactory.getEditor(TableModelInstanceType.DESCRIPTION);
        editorDesc.setMinimumSize(new Dimension(150, 75));
        editorDesc.setPreferredSize(new Dimension(150, 75));

        // Row one holds code and default flag, row two the description spanning three cells, and
        // row three the language table spanning three cells.
        JPanel filledPanel = GUIGridPanelBuilder.init()
                .addField(editorFactory, TableModelInstanceType.CODE)
                .addField(editorFactory, TableModelInstanceType.IS_DEFAULT).newRow()
                .add(editorFactory.getLabel(TableModelInstanceType.DESCRIPTION))
                .add(editorDesc, 3).newRow()
                .add(editorFactory.getLabel(TableModelInstanceLgType.LANGUAGE_ISO_CODE))
                .add(createLgTable(), 3, true).newRow()
                .getFilledPanel();

        // The border title is computed from the shared set, so it shows the instance as it was
        // before any edit in this dialog.
        ManagedObject instanceMo = moSet.getMo(instanceKey);
        MoStringifier stringifier = moAccess.getDescriptionHandler().
                getStringifier((TableModelInstanceType.INSTANCE));
        String name = stringifier.toString(instanceMo, moSet);
        filledPanel.setBorder(BorderFactory.createTitledBorder(name));

        JPanel buttonPanel = new JPanel(new FlowLayout());
        buttonPanel.add(createSaveButton());
        buttonPanel.add(createCancelButton());

        this.getContentPane().add(filledPanel, BorderLayout.CENTER);
        this.getContentPane().add(buttonPanel, BorderLayout.SOUTH);

        this.pack();
    }

    private JButton createCancelButton() {
        JButton cancelBtn = new JButton(ATRResource.getString("Cancel"),
                IconsResource.getImageIcon("cancelButton"));
        Dimension dimension = new Dimension(80, 25);
        cancelBtn.setSize(dimension);
        cancelBtn.setMinimumSize(dimension);
        cancelBtn.setMaximumSize(dimension);
        cancelBtn.setPreferredSize(dimension);
        cancelBtn.setName("cancelButton");
        cancelBtn.addActionListener(e -> EditInstanceActionDialog.this.dispose());
        return cancelBtn;
    }

    private JButton createSaveButton() {
        JButton okBtn = new JButton(ATRResource.getString("button.OK"),
                IconsResource.getImageIcon("button.ok.icon"));
        Dimension dimension = new Dimension(80, 25);
        okBtn.setSize(dimension);
        okBtn.setMinimumSize(dimension);
        okBtn.setMaximumSize(dimension);
        okBtn.setPreferredSize(dimension);
        okBtn.setName("okButton");

        // The order matters: a duplicate code returns early and leaves the dialog open with
        // nothing written, and checkIsDefault reads the shared set, so it must run after the
        // edited flag has been applied.
        okBtn.addActionListener(e -> {
            if (!checkNameInstance()) {
                return;
            }
            applyChangesInMoSet();
            checkIsDefault();
            EditInstanceActionDialog.this.dispose();
        });
        return okBtn;
    }

    /**
     * Copies back only what loadData copied in: code, default flag, description and the two
     * language names. Model name and id are never written.
     */
    private void applyChangesInMoSet() {
        ManagedObject editedInstanceMo = localMoSet.getMo(instanceKey);

        moSet.update(instanceKey, TableModelInstanceType.CODE, editedInstanceMo.get(TableModelInstanceType.CODE));
        moSet.update(instanceKey, TableModelInstanceType.IS_DEFAULT, editedInstanceMo.get(TableModelInstanceType.IS_DEFAULT));
        moSet.update(instanceKey, TableModelInstanceType.DESCRIPTION,
                editedInstanceMo.get(TableModelInstanceType.DESCRIPTION));

        ManagedObject editedLgFrMo = localMoSet.getMo(keyLgFr);
        moSet.update(keyLgFr, TableModelInstanceLgType.NAME,
                editedLgFrMo.get(TableModelInstanceLgType.NAME));
        ManagedObject editedLgEnMo = localMoSet.getMo(keyLgEn);
        moSet.update(keyLgEn, TableModelInstanceLgType.NAME,
                editedLgEnMo.get(TableModelInstanceLgType.NAME));
    }

    /**
     * Sibling instances are all instances with the same MODEL_NAME, this one included. A lone
     * instance is forced to be the default. Otherwise, if this one is flagged default, every
     * sibling is cleared and this one is set again. Example: A is default and B is edited to
     * default, so A and B are both cleared, then B is set true. If this instance is not flagged
     * default, the other instances keep their flags.
     */
    private void checkIsDefault() {
        ManagedObject createdInstanceMo = moSet.getMo(instanceKey);
        List<ManagedObject> brotherInstances = getAllBrothers(createdInstanceMo);

        if (brotherInstances.size() == 1) {
            moSet.update(createdInstanceMo.getKey(), TableModelInstanceType.IS_DEFAULT, true);
            return;
        }
        // A null flag would throw NullPointerException here when it is unboxed.
        boolean isDefault = createdInstanceMo.get(TableModelInstanceType.IS_DEFAULT);
        if (isDefault) {
            for (ManagedObject tableModelInstanceMo : brotherInstances) {
                moSet.update(tableModelInstanceMo.getKey(), TableModelInstanceType.IS_DEFAULT, false);
            }
            moSet.update(createdInstanceMo.getKey(), TableModelInstanceType.IS_DEFAULT, true);
        }
    }

    /**
     * Filters on MODEL_NAME only, so the result always includes the instance passed in.
     */
    private List<ManagedObject> getAllBrothers(ManagedObject createdInstanceMo) {
        String rootType = createdInstanceMo.get(TableModelInstanceType.MODEL_NAME);
        return moSet.getAll(TableModelInstanceType.INSTANCE, mo ->
                StringUtils.equals(rootType, mo.get(TableModelInstanceType.MODEL_NAME)));
    }

    /**
     * Searches for another instance of the same model whose code equals the edited code, and
     * returns true when none exists.
     */
    private boolean checkNameInstance() {
        ManagedObject editedInstanceMo = localMoSet.getMo(instanceKey);
        String newName = editedInstanceMo.get(TableModelInstanceType.CODE);
        String rootType = moSet.getMo(instanceKey).get(TableModelInstanceType.MODEL_NAME);
        List tableModelInstanceMos = moSet.getAll(TableModelInstanceType.INSTANCE, mo ->
                StringUtils.equals(rootType, mo.get(TableModelInstanceType.MODEL_NAME))
                        && StringUtils.equals(newName, mo.get(TableModelInstanceType.CODE))
                        && !Utils.equals(mo.get(TableModelInstanceType.ID),
                                instanceKey.getValue(TableModelInstanceType.ID)));
        // This instance is excluded from the matches, so any match is another instance.
        if (tableModelInstanceMos.size() > 0) {
            // An error dialog is shown, and returning false stops the save.
            JOptionPane.showMessageDialog(parent,
                    ATRResource.getString("tableModels.nameAlreadyUsed"),
                    ATRResource.getString("warning"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        return true;
    }

    /**
     * Lists the language rows of the scratch set; there the rows are only the English and French
     * copies made in loadData. The NAME column becomes editable on a single click, and column 0,
     * the language code, is fixed at 60 pixels wide.
     */
    private JComponent createLgTable() {
        JMoTable table = JMoTableBuilder.init(TableModelInstanceLgType.INSTANCE,
                localMoSet, moSelectionHandler, moAccess.getDescriptionHandler(), MoStatusProvider.NULL, false)
                .addColumn(TableModelInstanceLgType.LANGUAGE_ISO_CODE)
                .addEditableColumn(TableModelInstanceLgType.NAME)
                .setCurrentColumnEditableOnSimpleClick()
                .setFilter((mo) -> {
                    // With no instance key, no row matches and the table stays empty.
                    if (instanceKey != null) {
                        return Utils.equals(mo.get(TableModelInstanceLgType.TABLE_MODEL_ID),
                                instanceKey.getValue(TableModelInstanceType.ID));
                    }
                    return false;
                })
                .getTable();

        table.setRowHeight(20);
        TableUtils.fixSizeColumn(table, 0, 60);
        table.setBorder(BorderFactory.createLineBorder(Color.DARK_GRAY));

        return table;
    }

    /**
     * The scratch set uses the shared set's locale, and only the instance fields that the editors
     * show are copied into it.
     */
    void loadData() {
        localMoSet = MoSetBuilder.init(moSet.getCurrentLocale()).getMoSet();
        ManagedObject editedMo = moSet.getMo(instanceKey);

        localMoSet.create(instanceKey);
        localMoSet.update(instanceKey, TableModelInstanceType.IS_DEFAULT,
                editedMo.get(TableModelInstanceType.IS_DEFAULT));
        localMoSet.update(instanceKey, TableModelInstanceType.CODE,
                editedMo.get(TableModelInstanceType.CODE));
        localMoSet.update(instanceKey, TableModelInstanceType.DESCRIPTION,
                editedMo.get(TableModelInstanceType.DESCRIPTION));

        // Language rows are addressed by instance id plus ISO code; English uses DEFAULT_LANG_EN
        // and French the literal "fr".
        keyLgEn = KeyBuilder.init(TableModelInstanceLgType.INSTANCE)
                .set(TableModelInstanceLgType.TABLE_MODEL_ID, editedMo.get(TableModelInstanceType.ID))
                .set(TableModelInstanceLgType.LANGUAGE_ISO_CODE, TableModelInstanceUtils.DEFAULT_LANG_EN)
                .getKey();
        ManagedObject editedLgEnMo = moSet.getMo(keyLgEn);
        localMoSet.create(keyLgEn);
        localMoSet.update(keyLgEn, TableModelInstanceLgType.NAME,
                editedLgEnMo.get(TableModelInstanceLgType.NAME));

        keyLgFr = KeyBuilder.init(TableModelInstanceLgType.INSTANCE)
                .set(TableModelInstanceLgType.TABLE_MODEL_ID, editedMo.get(TableModelInstanceType.ID))
                .set(TableModelInstanceLgType.LANGUAGE_ISO_CODE, "fr").getKey();
        ManagedObject editedLgFrMo = moSet.getMo(keyLgFr);
        localMoSet.create(keyLgFr);
        localMoSet.update(keyLgFr, TableModelInstanceLgType.NAME,
                editedLgFrMo.get(TableModelInstanceLgType.NAME));

        // The listener is registered only after all copies are made, so the initial updates above
        // cannot trigger it.
        localMoSet.addUpdateChangeListener(TableModelInstanceType.INSTANCE,
                new TableModelInstanceUtils.ModelLgNameUpdater(localMoSet));
    }
}
