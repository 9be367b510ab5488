/*
 * Supplies the icon, font and text colour of each item in a managed-object tree of workflow
 * processes, process executions, KPI result headers, portfolios and process template types.
 * getIcon picks by object type; for executions and KPI headers it hands the status id to
 * TProcessExecStatusType.visitType with a fresh ProcessExecStatusVisitor and then reads the icon
 * that visitor holds, and template types take the same path through
 * ProcessTemplateTypeIconVisitor. getTextColor runs its checks in a fixed order and uses the MoSet
 * given to the constructor to resolve a process's template. Each visitor keeps the icon chosen so
 * far, so a new one is made for every lookup.
 */
package com.brabetor.client.workflow;

import com.brabetor.client.utils.icons.IconRepository;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.util.DateUtils;
import com.brabetor.gui.mo.jtree.JMoTreeBuilder;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.workflow.TProcessEntityAssociationTypeType;
import com.brabetor.metamodel.workflow.TProcessExecStatusType;
import com.brabetor.metamodel.workflow.TProcessTemplateTypeType;
import com.brabetor.metamodel.workflow.WFProcessExecType;
import com.brabetor.metamodel.workflow.WFProcessTemplateType;
import com.brabetor.metamodel.workflow.WFProcessType;
import com.brabetor.metamodel.workflow.kpi.WFKpiHistoricResultHeaderType;
import com.brabetor.resources.IconsResource;

import java.awt.Color;
import java.awt.Font;
import java.util.Date;

import javax.swing.ImageIcon;

public class ProcessRenderer implements JMoTreeBuilder.ItemRenderer {

    /**
     * These icons are loaded once, when the class is initialised, and every renderer instance
     * shares them.
     */
    private static final ImageIcon PROCESS_ICON = IconsResource.getImageIcon("workflowProcess");
    private static final ImageIcon PROCESS_INSTANCE_ICON = IconsResource.getImageIcon("workflowProcessInstance");
    private static final ImageIcon PROCESS_INSTANCE_DYN_ICON = IconsResource.getImageIcon("workflowProcessInstanceDyn");
    private static final ImageIcon PTF_ICON = IconsResource.getImageIcon("tree.Portfolio");
    /**
     * Used only by getTextColor, to resolve a process's TEMPLATE_ID link into its template MO.
     */
    private final MoSet moSet;

    public ProcessRenderer(MoSet moSet) {
        this.moSet = moSet;
    }

    /**
     * Each object type gets its own icon; execution and KPI headers take theirs from their status,
     * and unknown types fall back to the process icon.
     */
    public ImageIcon getIcon(ManagedObject mo, boolean selected, boolean expanded, boolean leaf) {
        if (WFProcessType.INSTANCE.equals(mo.getObjectType())) {
            // Dynamic entity associations get a distinct instance icon.
            if (TProcessEntityAssociationTypeType.MO_DYNAMIC.getId().equals(mo.get(WFProcessType.ASSOCIATION_TYPE_ID))) {
                return PROCESS_INSTANCE_DYN_ICON;
            }
            return PROCESS_INSTANCE_ICON;
        } else if (WFProcessExecType.INSTANCE.equals(mo.getObjectType())) {
            // A new visitor per call keeps one item's icon from carrying over to the next; the
            // icon read back is the one set by whichever visit method visitType invokes for this
            // status id.
            ProcessExecStatusVisitor execStatusVisitor = new ProcessExecStatusVisitor();
            TProcessExecStatusType.visitType(mo.get(WFProcessExecType.STATUS_ID), execStatusVisitor);
            return execStatusVisitor.getIcon();
        } else if (WFKpiHistoricResultHeaderType.INSTANCE.equals(mo.getObjectType())) {
            // KPI headers take their status from TProcessExecStatusType as well, so the same
            // visitor maps them to the same icons.
            ProcessExecStatusVisitor execStatusVisitor = new ProcessExecStatusVisitor();
            TProcessExecStatusType.visitType(mo.get(WFKpiHistoricResultHeaderType.STATUS_ID), execStatusVisitor);
            return execStatusVisitor.getIcon();
        } else if (PortfolioType.INSTANCE.equals(mo.getObjectType())) {
            return PTF_ICON;
        } else if (TProcessTemplateTypeType.INSTANCE.equals(mo.getObjectType())) {
            // The template type MO's own ID is the type code handed to the visitor.
            ProcessTemplateTypeIconVisitor typeIconVisitor = new ProcessTemplateTypeIconVisitor();
            TProcessTemplateTypeType.visitType(mo.get(TProcessTemplateTypeType.ID), typeIconVisitor);
            return typeIconVisitor.getImageIcon();
        } else if (WFProcessTemplateType.INSTANCE.equals(mo.getObjectType())) {
            // This branch gives the same icon as the fallback below.
            return PROCESS_ICON;
        }
        return PROCESS_ICON;
    }

    /**
     * Null leaves the default font.
     */
    public Font getFont(Font defaultFont, ManagedObject managedObject, boolean selected, boolean expanded, boolean leaf) {
        return null;
    }

    /**
     * Null keeps the default colour; red marks an unfinished execution past its due date, grey an
     * inactive template or a process of one.
     */
    public Color getTextColor(ManagedObject managedObject, boolean selected, boolean expanded, boolean leaf) {
        // Only executions can turn red, and only while not in a final state; for example, a
        // pending execution whose due date was yesterday is not final and now is after that date,
        // so it is red, while a validated one with the same date keeps the default colour.
        if (WFProcessExecType.INSTANCE.equals(managedObject.getObjectType())) {
            Integer statusId = managedObject.get(WFProcessExecType.STATUS_ID);
            boolean finalState = TProcessExecStatusType.isFinalState(statusId);
            // Passes DUE_DATE through unchecked, so its handling of a missing date rests on
            // DateUtils.isAfter.
            if(!finalState && DateUtils.isAfter(new Date(), managedObject.get(WFProcessExecType.DUE_DATE))) {
                return Color.RED;
            }
        }
        // Each check returns as soon as it matches, and the three checks test different object
        // types, so at most one colour rule applies to an item.
        if(WFProcessTemplateType.INSTANCE.equals(managedObject.getObjectType())) {
            // Unboxing throws if IS_ACTIVE is null.
            if(!managedObject.get(WFProcessTemplateType.IS_ACTIVE)) {
                return Color.GRAY;
            }
        }
        if (WFProcessType.INSTANCE.equals(managedObject.getObjectType())) {
            // Resolves the template through the set passed to the constructor; the IS_ACTIVE
            // unboxing below throws on null just as in the template check above.
            ManagedObject processTemplateMo = MoLinkUtils.findTargetMo(managedObject, WFProcessType.TEMPLATE_ID, moSet);
            // A process whose template link cannot be resolved is shown in the default colour.
            if (processTemplateMo != null && !processTemplateMo.get(WFProcessTemplateType.IS_ACTIVE)) {
                return Color.GRAY;
            }
        }

        return null;
    }

    /**
     * Starts on the blank icon, which undefined template types keep.
     */
    private static class ProcessTemplateTypeIconVisitor implements TProcessTemplateTypeType.TypeVisitor {

        /**
         * Set per instance, so each new visitor starts on the blank icon.
         */
        private ImageIcon imageIcon = IconsResource.getImageIcon("blank.icon");

        /**
         * Leaves the starting blank icon in place.
         */
        public void visitUndefined() {

        }

        public void visitReference() {
            imageIcon = IconRepository.BENCHMARK_ICON;
        }

        public void visitIndex() {
            imageIcon = IconRepository.INDEX_ICON;
        }

        public void visitPortfolio() {
            imageIcon = IconRepository.STANDARD_PORTFOLIO_ICON;
        }

        /**
         * Generic templates use the data import icon rather than one from IconRepository.
         */
        public void visitGeneric() {
            imageIcon = IconsResource.getImageIcon("dataImport");
        }

        public void visitFirm() {
            imageIcon = IconRepository.FIRM_ICON;
        }

        public void visitComposite() {
            imageIcon = IconRepository.GIPS_COMPOSITE_ICON;
        }

        public ImageIcon getImageIcon() {
            return imageIcon;
        }
    }

    /**
     * Starts on the blank icon, so a status id no visit method handles still yields an icon.
     */
    private static class ProcessExecStatusVisitor implements TProcessExecStatusType.TypeVisitor {

        /**
         * This matches what visitUndefined sets, so an undefined status and a status with no
         * matching visit call show the same blank icon.
         */
        private ImageIcon imageIcon = IconsResource.getImageIcon("blank.icon");

        public void visitUndefined() {
            imageIcon = IconsResource.getImageIcon("blank.icon");
        }

        public void visitPending() {
            imageIcon = IconsResource.getImageIcon("batch.overlay.wait");
        }

        public void visitProcessing() {
            imageIcon = IconsResource.getImageIcon("batch.overlay.process");
        }

        public void visitCancelled() {
            imageIcon = IconsResource.getImageIcon("cancelButton");
        }

        public void visitToBeValidated() {
            imageIcon = IconsResource.getImageIcon("red.tick");
        }

        public void visitValidated() {
            imageIcon = IconsResource.getImageIcon("green.tick");
        }

        public void visitBlocked() {
            imageIcon = IconsResource.getImageIcon("blocked");
        }

        public void visitNothingToDo() {
            imageIcon = IconsResource.getImageIcon("nothing.to.do.tick");
        }

        /**
         * Returns the icon from the last visit call, or the blank icon if no visit method ran.
         */
        public ImageIcon getIcon() {
            return imageIcon;
        }
    }
}
