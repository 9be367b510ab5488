/*
 * Turns a workflow task prompt MO into text by finding the objectType MO whose single key is the
 * prompt's PROMPT_ID and formatting it with the description handler's stringifier for that type.
 */
package com.brabetor.client.workflow;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.metamodel.workflow.WFTaskPromptType;

public class NameStringifier implements MoStringifier {

    private final MoStringifier stringifier;
    private final ObjectType objectType;
    private final MoSet moSet;

    public NameStringifier(ObjectType objectType, MoSet moSet, MoDescriptionHandler descriptionHandler) {
        this.objectType = objectType;
        this.moSet = moSet;
        stringifier = descriptionHandler.getStringifier(objectType);
    }

    @Override
    public String toString(ManagedObject paramMo, ReadOnlyMoSet moSet) {
        Integer promptId = paramMo.get(WFTaskPromptType.PROMPT_ID);
        ManagedObject mo = this.moSet.findMo(KeyBuilder.createSingle(objectType, promptId));
        return stringifier.toString(mo, this.moSet);
    }
}
