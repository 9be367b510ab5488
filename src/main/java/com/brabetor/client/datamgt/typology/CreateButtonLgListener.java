/*
 * Keeps a create button enabled only while the selected typology item still lacks a language row
 * for some known language. It counts the TechModuleLangType MOs once, at construction. On each
 * selection, and on each creation or deletion of typo or lg MOs, it recounts the lg rows whose lg
 * id field matches the selected typo's id and compares that count with the total. It also
 * registers a deletion trigger that removes every lg row of a typo when that typo is deleted.
 * removeListeners unregisters both this listener and the trigger.
 */
package com.brabetor.client.datamgt.typology;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.listeners.MoCreationListener;
import com.brabetor.core.mo.listeners.MoDeletionListener;
import com.brabetor.core.mo.listeners.triggers.MoDeletionTrigger;
import com.brabetor.core.mo.utils.MoSetUtils;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.util.Utils;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSelectionListener;
import com.brabetor.metamodel.tech.TechModuleLangType;

import javax.swing.JButton;

class CreateButtonLgListener implements MoSelectionListener, MoCreationListener, MoDeletionListener {
    private final JButton button;
    private final ObjectType typoType;
    private final ObjectType lgType;
    private final MoSet moSet;
    private final MoSelectionHandler selectionHandler;
    private final MoDeletionTrigger deletionTrigger;
    /**
     * Fixed at construction, so languages added later are not counted.
     */
    private final int langCount;

    CreateButtonLgListener(JButton newButton, ObjectType typoType, ObjectType lgType, MoSet moSet, MoSelectionHandler selectionHandler) {
        this.button = newButton;
        this.typoType = typoType;
        this.lgType = lgType;
        this.moSet = moSet;
        this.selectionHandler = selectionHandler;
        this.langCount = moSet.getAll(TechModuleLangType.INSTANCE).size();

        selectionHandler.addListener(typoType, this);
        moSet.addCreationChangeListener(typoType, this);
        moSet.addDeletionChangeListener(typoType, this);

        moSet.addCreationChangeListener(lgType, this);
        moSet.addDeletionChangeListener(lgType, this);

        // Deleting a typo cascades: every lg MO whose lg id field equals the deleted typo's id is
        // removed from moSet.
        deletionTrigger = new MoDeletionTrigger() {
            @Override
            public void moDeleted(Key typoKey) {
                Field boxIdField = TypeStringifiers.getLgIdField(lgType);
                Object typoId = typoKey.getValue(typoType.getField("id")); //$NON-NLS-1$
                MoSetUtils.deleteAllMos(lgType, boxIdField, typoId, moSet);
            }
        };
        moSet.addDeletionChangeListener(typoType, deletionTrigger);
    }

    void removeListeners() {
        selectionHandler.removeListener(typoType, this);
        moSet.removeChangeListener(typoType, this);
        moSet.removeChangeListener(lgType, this);
        moSet.removeChangeListener(typoType, deletionTrigger);
    }

    public void moSelected(ManagedObject typo) {
        // Example: with 3 languages and 2 lg rows for the selected typo the button is enabled; at
        // 3 rows, or with no typo selected, it is disabled.
        button.setEnabled(typo != null && getLgCount() < langCount);
    }

    public void mosSelected(ManagedObject[] mos) {
        // A multi-selection always disables the button.
        moSelected(null);
    }

    @Override
    public void moCreated(ManagedObject mo) {
        button.setEnabled(getLgCount() < langCount);
    }

    @Override
    public void moDeleted(Key moKey) {
        // For an lg deletion the count is lowered by one before the comparison; for a typo
        // deletion it is compared as is.
        int lgCount = getLgCount();
        if (lgType.equals(moKey.getObjectType())) {
            lgCount--;
        }
        button.setEnabled(lgCount < langCount);
    }

    private int getLgCount() {
        ManagedObject selectedTypo = selectionHandler.getLastSelectedMo(typoType);
        if (selectedTypo == null) {
            // Returning langCount makes the comparison against langCount false, so no selection
            // means a disabled button.
            return langCount;
        }

        Object id = selectedTypo.get(typoType.getField("id")); //$NON-NLS-1$
        Field idField = TypeStringifiers.getLgIdField(lgType);
        return moSet.getAll(lgType, mo -> Utils.equals(mo.get(idField), id)).size();
    }
}
