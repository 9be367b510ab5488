/*
 * Renders nodes of a process template tree. Phases get a folder icon. Tasks get an execution icon,
 * found from the task's treatment id together with the template's type id, and overlaid with a
 * filter mark when the task has a condition. Conditioned tasks are also drawn bold. Any other
 * object type gets a null icon, and the text color is always null.
 */
package com.brabetor.attrib.client.panels.workflow.process.utils;

import com.brabetor.client.utils.icons.TreatmentIconsRepository;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.externalperf.filters.xml.XmlExpertFilterParser;
import com.brabetor.gui.icon.CompositeIcon;
import com.brabetor.gui.mo.jtree.JMoTreeBuilder;
import com.brabetor.metamodel.workflow.WFPhaseType;
import com.brabetor.metamodel.workflow.WFProcessTemplateType;
import com.brabetor.metamodel.workflow.WFTaskType;
import com.brabetor.resources.IconsResource;
import com.brabetor.treatments.taskFunctor.BrabetorTaskFunctorRepository;
import com.brabetor.treatments.taskFunctor.TaskFunctor;

import java.awt.Color;
import java.awt.Font;

import javax.swing.ImageIcon;

public class SequenceRenderer implements JMoTreeBuilder.ItemRenderer {

    private final static ImageIcon PHASE = IconsResource.getImageIcon("tree.FolderOpened");
    private static final ImageIcon FILTER = IconsResource.getImageIcon("filter.column.on");
    private static final ImageIcon FILTER_BLOCKING = IconsResource.getImageIcon("filter.column.on.red");
    /**
     * The template whose TEMPLATE_TYPE_ID is paired with every task's treatment id; it is fixed
     * for the renderer's lifetime.
     */
    private final ManagedObject processTemplateMo;

    public SequenceRenderer(ManagedObject processTemplateMo) {
        this.processTemplateMo = processTemplateMo;
    }

    @Override
    public ImageIcon getIcon(ManagedObject mo, boolean selected, boolean expanded, boolean leaf) {
        if (WFPhaseType.INSTANCE.equals(mo.getObjectType())) {
            return PHASE;
        } else if (WFTaskType.INSTANCE.equals(mo.getObjectType())) {
            Integer treatmentDefId = mo.get(WFTaskType.TREATMENT_ID);
            Integer templateTypeId = processTemplateMo.get(WFProcessTemplateType.TEMPLATE_TYPE_ID);
            // When no functor fits this treatment and template type pair, the task node gets a
            // null icon rather than a fallback image.
            TaskFunctor taskFunctor = BrabetorTaskFunctorRepository.getTreatmentTypeCompliant(treatmentDefId, templateTypeId);
            if (taskFunctor == null) {
                return null;
            }
            ImageIcon executionIcon = TreatmentIconsRepository.getExecutionIcon(taskFunctor.getTreatmentType());
            String condition = mo.get(WFTaskType.TASK_CONDITION);
            if (XmlExpertFilterParser.isDefined(condition)) {
                // Only an explicit FALSE counts as blocking: TRUE or null gives the plain filter
                // mark, and FALSE gives the red one.
                boolean isBlocking = Boolean.FALSE.equals(mo.get(WFTaskType.IS_PASS_THROUGH));
                return new CompositeIcon(executionIcon, isBlocking ? FILTER_BLOCKING : FILTER);
            }
            return executionIcon;
        }
        return null;
    }

    @Override
    public Font getFont(Font defaultFont, ManagedObject mo, boolean selected, boolean expanded, boolean leaf) {
        if (WFTaskType.INSTANCE.equals(mo.getObjectType())) {
            String condition = mo.get(WFTaskType.TASK_CONDITION);
            // This uses the same condition test as getIcon, so bold text and the filter overlay
            // always appear together on a task node.
            if (XmlExpertFilterParser.isDefined(condition)) {
                return defaultFont.deriveFont(Font.BOLD);
            }
        }
        // Phases, unconditioned tasks and other types all return null here.
        return null;
    }

    @Override
    public Color getTextColor(ManagedObject mo, boolean selected, boolean expanded, boolean leaf) {
        return null;
    }
}
