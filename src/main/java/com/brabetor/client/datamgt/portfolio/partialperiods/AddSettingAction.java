/*
 * Swing action that creates a new partial period setting and lets the user fill its name and code
 * in a modal dialog. The object is created in the shared set before the dialog opens and is
 * force-selected, so the editors built from the factory edit it directly. The dialog reopens until
 * code and name are both non-null and unique, or the user cancels. Confirming runs the refresh
 * callback; cancelling deletes the provisional object again.
 */
package com.brabetor.client.datamgt.portfolio.partialperiods;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.util.Callback;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.action.ActionInfoBuilder;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.metamodel.portfolio.PartialPeriodSettingsType;
import com.brabetor.resources.IconsResource;

import java.awt.Component;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

class AddSettingAction extends CustomAbstractAction {

    private final MoSet moSet;
    private final MoAccess moAccess;
    private final Callback refreshCallback;
    private final JMoEditorFactory editorFactory;
    private final MoSelectionHandler selectionHandler;
    private final Component parent;

    /**
     * The editor factory shares this action's selection handler, which is how the grid fields end
     * up bound to the object selected in actionPerformed.
     */
    AddSettingAction(MoSet moSet, MoAccess moAccess, Callback refreshCallback, boolean rightReadOnly, Component parent) {
        super(ActionInfoBuilder.init()
                .withLabel("")
                .withTooltip(ATRResource.getString("partial.period.add.setting.shortDescription"))
                .withIcon(IconsResource.getImageIcon("add"))
                .get());

        this.moSet = moSet;
        this.refreshCallback = refreshCallback;
        this.selectionHandler = new MoSelectionHandler();
        this.parent = parent;
        this.moAccess = moAccess;

        // Enablement is fixed at construction from rightReadOnly and is not recomputed later.
        setEnabled(!rightReadOnly);
        editorFactory = new JMoEditorFactory(moSet, selectionHandler, moAccess.getDescriptionHandler(), false);
    }

    @Override
    public void actionPerformed() {
        // The panel is built once and reused by every dialog round, so values the user typed
        // survive a failed check.
        JPanel panel = GUIGridPanelBuilder.init()
                .add(editorFactory, PartialPeriodSettingsType.NAME)
                .newRow()
                .add(editorFactory, PartialPeriodSettingsType.CODE)
                .newRow()
                .getPanel();

        Integer id = moAccess.getNextId(PartialPeriodSettingsType.INSTANCE, 1);
        // The object exists in the set from this point on, so it must be deleted on every path
        // that does not confirm.
        ManagedObject newSettingMo = moSet.create(KeyBuilder.createSingle(PartialPeriodSettingsType.INSTANCE, id));
        selectionHandler.forceSelect(newSettingMo);

        boolean codeUnicity = false;
        boolean nameUnicity = false;
        boolean ok = true;
        // Loops until both checks pass or the dialog is left without confirming.
        while (ok && (!codeUnicity || !nameUnicity)) {

            JOptionPane optionPane = new JOptionPane(panel, JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION);
            JDialog dialog = optionPane.createDialog(parent,
                    ATRResource.getString("partial.period.add.setting"));
            dialog.setVisible(true);
            // 0 is the OK option; Cancel or closing the window give another value and end the
            // loop.
            ok = Integer.valueOf(0).equals(optionPane.getValue());

            if (ok) {
                // The name is checked only when the code passes, so each round shows at most one
                // error dialog.
                codeUnicity = checkField(newSettingMo, PartialPeriodSettingsType.CODE);
                if (codeUnicity) {
                    nameUnicity = checkField(newSettingMo, PartialPeriodSettingsType.NAME);
                }
            }
        }
        if (ok) {
            refreshCallback.run();
        } else {
            // Removes the provisional setting so a cancelled add leaves nothing pending in the
            // set.
            moSet.delete(newSettingMo.getKey());
        }
    }

    private boolean checkField(ManagedObject newSettingMo, StringField field) {
        String value = newSettingMo.get(field);
        if (value == null) {
            JOptionPane.showMessageDialog(parent,
                    Message.error("msg.portfolio.partial.period.check.mandatory.field").set("FIELD", field.getName()),
                    ATRResource.getString("error"),
                    JOptionPane.ERROR_MESSAGE);
            return false;
        }

        // The new object itself is in the set, so a unique value gives exactly one match: if
        // another setting already has code Q1, find returns two and the error is shown.
        boolean isUnique = moSet.find(PartialPeriodSettingsType.INSTANCE, field, value).size() == 1;
        if (!isUnique) {
            JOptionPane.showMessageDialog(parent,
                    Message.error("msg.portfolio.partial.period.check.field.value.unicity")
                            .set("FIELD", field.getName())
                            .set("VALUE", value),
                    ATRResource.getString("error"),
                    JOptionPane.ERROR_MESSAGE);
        }

        return isUnique;
    }
}
