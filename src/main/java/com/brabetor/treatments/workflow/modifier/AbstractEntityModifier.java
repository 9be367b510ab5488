/*
 * Base class for modifiers tied to one process template type, which each subclass passes to the
 * constructor. A task flagged global never gets these variables. Otherwise a variable is offered
 * only when the process template's type id equals that type's id.
 */
package com.brabetor.treatments.workflow.modifier;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.metamodel.workflow.TProcessTemplateTypeType;
import com.brabetor.metamodel.workflow.WFProcessTemplateType;
import com.brabetor.metamodel.workflow.WFTaskType;

public abstract class AbstractEntityModifier implements Modifier {

    private final TProcessTemplateTypeType.MoTProcessTemplateType templateTypeMo;

    protected AbstractEntityModifier(TProcessTemplateTypeType.MoTProcessTemplateType templateTypeMo) {

        this.templateTypeMo = templateTypeMo;
    }

    @Override
    public boolean isSupportedByWorkflowTask(ManagedObject taskMo, ManagedObject processTemplateMo) {
        Boolean isGlobal = taskMo.get(WFTaskType.IS_GLOBAL);
        // Boolean.TRUE.equals treats a null flag as not global.
        if (Boolean.TRUE.equals(isGlobal)) {
            return false;
        }

        Integer templateTypeId = processTemplateMo.get(WFProcessTemplateType.TEMPLATE_TYPE_ID);
        return this.templateTypeMo.getId().equals(templateTypeId);
    }
}
