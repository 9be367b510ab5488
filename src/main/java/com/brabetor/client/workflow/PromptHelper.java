/*
 * Decides, for each prompt of one workflow task, whether the user must fill it or the workflow
 * fills it, and builds a filter, a stringifier and a table style on that one decision. The
 * constructor follows the task to its phase, the phase to its process template, and the template
 * to its template type, then caches the prompt type IDs that type supports. A prompt is left to
 * the workflow only when its type is in that cache and, for a global task, a visitor reports the
 * type as global. The inner classes all call isPromptFilledByUser, so they share the cached IDs
 * and the task object.
 */
package com.brabetor.client.workflow;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.gui.mo.table.renderers.RendererParameters;
import com.brabetor.gui.mo.table.renderers.Style;
import com.brabetor.metamodel.reporting.template.TPromptTypeType;
import com.brabetor.metamodel.workflow.TProcessTemplateTypeType;
import com.brabetor.metamodel.workflow.WFPhaseType;
import com.brabetor.metamodel.workflow.WFProcessTemplateType;
import com.brabetor.metamodel.workflow.WFTaskType;

import java.awt.Color;
import java.awt.Font;
import java.util.Collection;

import javax.swing.border.Border;

public class PromptHelper
{
    /**
     * Holds TPromptTypeType.ID values of the prompt types the task's template type supports; it is
     * filled once, so later checks need no moSet lookups.
     */
    private final Collection supportedPromptTypeIds;
    private final ManagedObject taskMo;
    /**
     * Link read on each prompt object to get its prompt type ID; the caller chooses it.
     */
    private final LinkField promptTypeField;

    /**
     * The phase and template must exist in moSet, because the getMo results are read without a
     * null check; later changes to the task's phase are not seen.
     */
    public PromptHelper(final ManagedObject taskMo, final LinkField promptTypeField, final MoSet moSet)
    {
        this.taskMo = taskMo;
        this.promptTypeField = promptTypeField;
        final Integer phaseId = taskMo.get(WFTaskType.PHASE_ID);
        final ManagedObject phaseMo = moSet.getMo(KeyBuilder.createSingle(WFPhaseType.INSTANCE, phaseId));
        final Integer templateId = phaseMo.get(WFPhaseType.TEMPLATE_ID);
        final ManagedObject templateMo = moSet.getMo(KeyBuilder.createSingle(WFProcessTemplateType.INSTANCE,
                                                                            templateId));
        final Integer templateTypeId = templateMo.get(WFProcessTemplateType.TEMPLATE_TYPE_ID);
        supportedPromptTypeIds = MoUtils.getValues(TProcessTemplateTypeType.getSupportedPromptTypes(templateTypeId),
                                                   TPromptTypeType.ID);
    }

    /**
     * A prompt with no type is always the user's; for example, a type missing from the supported
     * set gives true, while a supported type on a non-global task gives false.
     */
    public boolean isPromptFilledByUser(final ManagedObject taskPromptMo)
    {
        final Integer promptTypeId = taskPromptMo.get(promptTypeField);
        return promptTypeId == null || !promptCanBeFilledByWorkflow(promptTypeId);
    }

    /**
     * Prompts the user fills show the wrapped stringifier's text; prompts the workflow fills show
     * the "workflow.prompt" resource text instead.
     */
    public MoStringifier getPromptStringifier(final MoStringifier valueStringifier)
    {
        return new PromptStringifier(valueStringifier);
    }

    /**
     * Styles prompts the workflow fills in blue, or white when selected, and gives user prompts no
     * color.
     */
    public RendererParameters getPromptRenderer()
    {
        return new PromptRenderer();
    }

    /**
     * Keeps only prompts the user fills, which hides those the workflow fills.
     */
    public MoFilter getEditablePromptFilter()
    {
        return new EditableByUserFilter();
    }

    private boolean promptCanBeFilledByWorkflow(final Integer promptTypeId)
    {
        // The && skips the global check when the type is not supported at all.
        return promptIsSupportedByWorkflow(promptTypeId) && promptIsCompliantWithGlobalFlag(promptTypeId);
    }

    private boolean promptIsCompliantWithGlobalFlag(final Integer promptTypeId)
    {
        // A null IS_GLOBAL counts as not global, since only Boolean.TRUE starts the visitor check.
        final Boolean isGlobal = taskMo.get(WFTaskType.IS_GLOBAL);
        if(Boolean.TRUE.equals(isGlobal))
        {
            // A new visitor is made on each call because it keeps the result of one visit.
            final GlobalPromptDetectionVisitor visitor = new GlobalPromptDetectionVisitor();
            TPromptTypeType.visit(promptTypeId, visitor);
            return visitor.isGlobalPrompt();
        }

        return true;
    }

    private boolean promptIsSupportedByWorkflow(final Integer promptTypeId)
    {
        return supportedPromptTypeIds.contains(promptTypeId);
    }

    private class EditableByUserFilter implements MoFilter
    {
        /** {@inheritDoc} */
        public boolean accept(final ManagedObject taskPromptMo)
        {
            return isPromptFilledByUser(taskPromptMo);
        }

    }

    private class PromptStringifier implements MoStringifier
    {
        private final MoStringifier stringifier;

        private PromptStringifier(final MoStringifier stringifier)
        {
            this.stringifier = stringifier;
        }

        /** {@inheritDoc} */
        public String toString(final ManagedObject taskPromptMo,
                               final ReadOnlyMoSet moSet)
        {
            if(isPromptFilledByUser(taskPromptMo))
            {
                return stringifier.toString(taskPromptMo,
                                            moSet);
            }
            else
            {
                return ATRResource.getString("workflow.prompt");
            }
        }
    }

    private class PromptRenderer implements RendererParameters
    {
        /** {@inheritDoc} */
        public Style getStyle(final ManagedObject mo)
        {
            return new PromptStyle(mo);
        }

        private class PromptStyle implements Style
        {
            private final ManagedObject mo;

            private PromptStyle(final ManagedObject mo)
            {
                this.mo = mo;
            }

            /** {@inheritDoc} */
            public int getFontStyle()
            {
                return Font.PLAIN;
            }

            /** {@inheritDoc} */
            public Color getForegroundColor(final boolean isSelected)
            {
                // No color is given for prompts the user fills; prompts the workflow fills get
                // white on a selected row and blue otherwise.
                if(isPromptFilledByUser(mo))
                {
                    return null;
                }
                else
                {
                    return isSelected ? Color.WHITE : Color.BLUE;
                }
            }

            /** {@inheritDoc} */
            public Color getBackgroundColor()
            {
                return null;
            }

            /** {@inheritDoc} */
            public Color getSelectedBackgroundColor()
            {
                return null;
            }

            /** {@inheritDoc} */
            public Border getCellSelectionBorder()
            {
                return null;
            }

            public boolean isFullyFilled()
            {
                return true;
            }
        }
    }
}
