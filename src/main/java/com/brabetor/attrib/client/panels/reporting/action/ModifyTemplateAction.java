/*
 * Edit button for one selected template that opens the template edition frame by the template's
 * key and name. Access and read-only status are read from the template edition right once, at
 * construction. The read-only flag only changes the text returned by getLabel.
 */
package com.brabetor.attrib.client.panels.reporting.action;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.framemanager.FrameManager;
import com.brabetor.client.framemanager.types.TemplateEditionFrameType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.rights.AccessFactory;
import com.brabetor.gui.mo.framebuttons.MoOpenFrameAction;
import com.brabetor.metamodel.reporting.template.RepTemplateType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.resources.IconsResource;

import javax.swing.Action;

/**
 * This action will open the Reporter (edition) panel in order to modify the selected techTemplate.
 */
public class ModifyTemplateAction extends MoOpenFrameAction {

    private ManagedObject templateMo;
    /**
     * Fixed at construction, so later changes to the right are not reflected.
     */
    private boolean isRightReadOnly;

    public ModifyTemplateAction(MoAccess moAccess) {
        super();
        setRight(moAccess);
        putValue(Action.SMALL_ICON, IconsResource.getImageIcon("button-edit"));
    }

    public void select(ManagedObject templateMo) {
        moSelected(templateMo);
    }

    @Override
    public void moSelected(ManagedObject templateMo) {
        this.templateMo = templateMo;
    }

    /**
     * For example, a template named Sales with write access gives the modify text plus 'Sales'...;
     * read-only swaps in the View text; no template gives just the text and three dots.
     */
    public String getLabel() {
        String labelName = "";
        if (templateMo != null) {
            labelName = " \'" + templateMo.get(RepTemplateType.NAME) + "\'";
        }

        String label;
        if (!isRightReadOnly)
            label = ATRResource.getString("reporter.template.modify");
        else
            label = ATRResource.getString("button.View");
        return label + labelName + "...";
    }

    @Override
    public void actionPerformed() {
        // Requires select to have been called with a non-null template.
        FrameManager.open(TemplateEditionFrameType.frameMo(templateMo.getKey(), templateMo.get(RepTemplateType.NAME)));
    }

    private void setRight(MoAccess moAccess) {
        changeAccess(AccessFactory.init(moAccess, moAccess.getLocale()).accessible(TechUnitRightType.TEMPLATE_EDITION));
        isRightReadOnly = moAccess.isRightReadOnly(TechUnitRightType.TEMPLATE_EDITION);
    }

}
