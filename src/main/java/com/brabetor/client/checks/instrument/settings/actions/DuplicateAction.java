/*
 * Copies the last selected object of the provider's graphical type into a new object, then
 * recreates its dependent link rows under the new id. The new id comes from the database type and
 * every non-key field is copied. The code and name fields get a numbered suffix that no existing
 * object uses. When done, the new key is handed to the post-action consumer.
 */
package com.brabetor.client.checks.instrument.settings.actions;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.gui.action.DefaultAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;

import java.util.function.Consumer;

public class DuplicateAction extends DefaultAction {

    private final ActionObjectTypeProvider provider;
    private final Consumer<Key> postActionBehaviour;
    private final MoAccess moAccess;
    private final MoSet moSet;
    private final MoSelectionHandler selectionHandler;

    private final StringField codeField;
    private final StringField nameField;

    public DuplicateAction(ActionObjectTypeProvider provider, Consumer<Key> postActionBehaviour, MoAccess moAccess, MoSet moSet, MoSelectionHandler selectionHandler, boolean isRightReadOnly) {
        super("button.Duplicate", "copy.icon", isRightReadOnly, selectionHandler, new ObjectType[]{provider.getGraphicalObjectType()});
        this.provider = provider;
        this.postActionBehaviour = postActionBehaviour;
        this.moAccess = moAccess;
        this.moSet = moSet;
        this.selectionHandler = selectionHandler;
       
        codeField = TypeStringifiers.getCodeField(provider.getGraphicalObjectType());
        nameField = TypeStringifiers.getNamingField(provider.getGraphicalObjectType());
    }

    @Override
    public void actionPerformed() {
        ManagedObject duplicatedMo = selectionHandler.getLastSelectedMo(provider.getGraphicalObjectType());
        Integer nextId = moAccess.getNextId(provider.getDatabaseObjectType());
        Key key = KeyBuilder.createSingle(provider.getGraphicalObjectType(), nextId);
        moSet.create(key);
        // Key fields are skipped because the new key was already built from nextId. If the code
        // and name are the same field, the code branch wins.
        for (Field field : provider.getGraphicalObjectType().getFieldsWithoutKeyFields()) {
            if (field.equals(codeField)) {
                moSet.update(key, field, generateNextCodeName(duplicatedMo.get(codeField), codeField));
            } else if (field.equals(nameField)) {
                moSet.update(key, field, generateNextCodeName(duplicatedMo.get(nameField), nameField));
            } else {
                moSet.update(key, field, duplicatedMo.get(field));
            }
        }

        // A null link field means the type has no dependents to copy.
        LinkField graphicalLinkField = provider.getDependantGraphicalLinkField();
        if (graphicalLinkField != null) {
            Field duplicatedMoKeyField = provider.getGraphicalObjectType().getIdField();
            // Dependents are found by matching the link field to the source object's id. Only
            // their keys are recreated: the link part is set to nextId and every other key field
            // is copied, so no non-key values are carried over.
            MoList dependantMos = moSet.getAll(graphicalLinkField.getObjectType(), new MoFieldFilter(graphicalLinkField, duplicatedMo.get(duplicatedMoKeyField)));
            for (ManagedObject dependantMo : dependantMos) {
                KeyBuilder keyBuilder = KeyBuilder.init(graphicalLinkField.getObjectType());
                keyBuilder.set(graphicalLinkField, nextId);
                for (Field field : dependantMo.getObjectType().getKeyFields()) {
                    if (!field.equals(graphicalLinkField)) {
                        keyBuilder.set(field, dependantMo.get(field));
                    }
                }
                moSet.create(keyBuilder.getKey());
            }
        }
        postActionBehaviour.accept(key);
    }

    /**
     * Appends the smallest free counter in parentheses, so with "Rule (1)" and "Rule (2)" present,
     * "Rule" becomes "Rule (3)". Only objects of the graphical type are checked, on the given
     * field. A value that already has a suffix gets a second one, e.g. "Rule (1) (1)".
     */
    private String generateNextCodeName(String codeName, StringField code) {
        int i = 1;
        while (moSet.hasObjects(provider.getGraphicalObjectType(), code, codeName + " (" + i + ")")) {
            i++;
        }
        return codeName + " (" + i + ")";
    }
}
