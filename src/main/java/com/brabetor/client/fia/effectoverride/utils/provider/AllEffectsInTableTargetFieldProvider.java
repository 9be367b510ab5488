/*
 * Holds a target field set from outside through setTargetField and hands it to the dispatch action
 * on request; it is null until first set, and the last value set wins.
 */
package com.brabetor.client.fia.effectoverride.utils.provider;

import com.brabetor.client.fia.effectoverride.utils.actions.DispatchAllEffectsInOneAction;
import com.brabetor.core.metamodel.Field;

public class AllEffectsInTableTargetFieldProvider implements DispatchAllEffectsInOneAction.TargetFieldProvider
{
    private Field targetField;

    @Override
    public Field getTargetField()
    {
        return targetField;
    }

    public void setTargetField(Field targetField)
    {
        this.targetField = targetField;
    }
}
