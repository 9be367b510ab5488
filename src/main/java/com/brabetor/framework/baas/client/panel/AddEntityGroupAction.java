package com.brabetor.framework.baas.client.panel;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.comparators.MoFieldComparator;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.framework.baas.client.AASIcons;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.action.ActionInfoBuilder;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.field.JMoTextField;
import com.brabetor.gui.mo.model.MoLinkComboModel;
import com.brabetor.gui.mo.model.MoLinkComboModelBuilder;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.utils.JComboUtils;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.metamodel.tech.EntityGroupType;
import com.brabetor.metamodel.tech.TechEntityType;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Creates one new entity group in the shared moSet and lets the user fill it in through an
 * OK/Cancel dialog. The group object is created and given default values before the dialog opens,
 * so the editors have something to edit. If the dialog ends with anything but OK, the object is
 * deleted again. If it ends with OK, the new group stays in moSet as a pending change.
 */
class AddEntityGroupAction extends CustomAbstractAction {

    private final MoSelectionHandler selectionHandler;
    private final MoAccess moAccess;
    private final MoSet moSet;
    private final Component parentPanel;

    /**
     * The action is disabled when the user has only read rights, so actionPerformed never runs in
     * that case.
     */
    AddEntityGroupAction(MoSelectionHandler selectionHandler, MoAccess moAccess, MoSet moSet,
            Component parentPanel, boolean isRightReadOnly) {
         super(ActionInfoBuilder.init()
                .withIcon(AASIcons.NEW_ICON_16)
                .withTooltip(ATRResource.getString("entity.group.creation.newPortfolioSet"))
                .get());
        this.selectionHandler = selectionHandler;
        this.moAccess = moAccess;
        this.moSet = moSet;
        this.parentPanel = parentPanel;
        setEnabled(!isRightReadOnly);
    }

    @Override
    public void actionPerformed() {
        // Without any tech entity, the type combo would have no default to set. So an error is
        // shown and nothing is created, and moSet is left unchanged.
        if (moSet.getAll(TechEntityType.INSTANCE).isEmpty()) {
            JOptionPane.showMessageDialog(parentPanel, ATRResource.getString("entity.group.action.add.error.message"),
                    ATRResource.getString("entity.group.action.add.error.title"),
                    JOptionPane.ERROR_MESSAGE);
            return;
        }
        // The key built from this id is used for every later update and for the delete on cancel.
        Integer newId = moAccess.getNextId(EntityGroupType.INSTANCE, 1);
        Key newEntityGroupKey = KeyBuilder.createSingle(EntityGroupType.INSTANCE, newId);
        // From this point the object exists in moSet, which is shared with the caller. Every exit
        // path below must either keep it on OK or delete it.
        ManagedObject newEntityGroupMo = moSet.create(newEntityGroupKey);

        MoDescriptionHandler descriptionHandler = moAccess.getDescriptionHandler();
        JMoEditorFactory editorFactory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, false);
        JMoTextField entityGroupNameMoTextField = editorFactory.getJMoTextField(EntityGroupType.EXT_NAME, moSet, selectionHandler,
                descriptionHandler, false);
        JComponent extCodeEditor = editorFactory.getEditor(EntityGroupType.EXT_CODE);
        // As a side effect, this also writes the default TECH_ENTITY_ID into the new object.
        JMoComboBox entityGroupTypeComboBox = createEntityGroupTypeComboBox(descriptionHandler, editorFactory, newEntityGroupKey);

        JPanel entityGroupCharacteristicsPanel = GUIGridPanelBuilder.init()
                .add(editorFactory.getLabel(EntityGroupType.EXT_NAME)).add(entityGroupNameMoTextField).newRow()
                .add(descriptionHandler.getName(EntityGroupType.EXT_CODE), extCodeEditor).newRow()
                .add(editorFactory.getLabel(EntityGroupType.TECH_ENTITY_ID)).add(entityGroupTypeComboBox).newRow()
                .add(EntityGroupPanel.createEntityAccessCheckBox(moSet, editorFactory, selectionHandler,
                        descriptionHandler), new Insets(5, 5, 10, 5))
                .getFilledPanel();

        // Defaults are written after the editors are built. The forced selection below then points
        // the selection-bound editors at the new object, so they display these values.
        String newNameString = ATRResource.getString("entity.group.creation.newName");
        moSet.update(newEntityGroupKey, EntityGroupType.EXT_NAME, newNameString);
        moSet.update(newEntityGroupKey, EntityGroupType.EXT_CODE, ATRResource.getString("entity.group.creation.newCode"));

        selectionHandler.forceSelect(newEntityGroupMo);

        // The whole default name is selected, from 0 to its length (for example 0 to 8 for an
        // eight-character text), so that typing replaces it.
        entityGroupNameMoTextField.select(0, newNameString.length());
        entityGroupNameMoTextField.requestFocus();

        // Both text editors get a fixed 250x20 size; the combo is sized by JComboUtils.
        JComponentUtils.resizeComponent(entityGroupNameMoTextField, new java.awt.Dimension(250, 20));
        JComponentUtils.resizeComponent(extCodeEditor, new java.awt.Dimension(250, 20));
        JComboUtils.resize(entityGroupTypeComboBox);

        // The option pane is built by hand rather than through a static helper so that the chosen
        // value can be read from opt after the dialog closes.
        JOptionPane opt = new JOptionPane(entityGroupCharacteristicsPanel, JOptionPane.PLAIN_MESSAGE,
                JOptionPane.OK_CANCEL_OPTION);
        JDialog dialog = opt.createDialog(parentPanel, ATRResource.getString("entity.group.creation"));
        // The dialog from createDialog is modal, so this call blocks until the user picks a button
        // or closes the window.
        dialog.setVisible(true);
        dialog.dispose();

        // getValue is an Integer only when a button was pressed. A closed window gives null, so
        // comparing from the OK side also covers that case. Cancel and close both take this branch
        // and remove the new group.
        if (!Integer.valueOf(JOptionPane.OK_OPTION).equals(opt.getValue())) {
            moSet.delete(newEntityGroupKey);
            return;
        }
        // Selecting again after OK lets selection listeners show the confirmed group.
        selectionHandler.forceSelect(newEntityGroupMo);
    }

    /**
     * Builds the link combo for TECH_ENTITY_ID and presets it to the tech entity that sorts first
     * by its naming field. For example, with entities named "B" and "A", the ID of "A" becomes the
     * default. An empty list leaves the field unset.
     */
    private JMoComboBox createEntityGroupTypeComboBox(MoDescriptionHandler descriptionHandler, JMoEditorFactory editorFactory,
            Key newEntityGroupKey) {
        MoLinkComboModel entityGroupTypeComboModel = MoLinkComboModelBuilder.init(EntityGroupType.TECH_ENTITY_ID, moSet,
                descriptionHandler, selectionHandler).getMoLinkComboModel();
        JMoComboBox entityGroupTypeComboBox = editorFactory.getJMoComboBox(EntityGroupType.TECH_ENTITY_ID, entityGroupTypeComboModel);
        List<ManagedObject> techEntityMos = moSet.getAll(TechEntityType.INSTANCE);
        techEntityMos.sort(new MoFieldComparator(TypeStringifiers.getNamingField(TechEntityType.INSTANCE)));
        if (!techEntityMos.isEmpty()) {
            moSet.update(newEntityGroupKey, EntityGroupType.TECH_ENTITY_ID, techEntityMos.get(0).get(TechEntityType.ID));
        }
        return entityGroupTypeComboBox;
    }

}
