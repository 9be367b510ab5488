/*
 * Preview action for a book document that uses a template. The template is found through the
 * document's template link when the action is built, and a click opens the reporter preview frame
 * for that template's id.
 */
package com.brabetor.attrib.client.panels.reporting.action;

import com.brabetor.attrib.client.panels.reporting.book.RepBookUtils;
import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.framemanager.FrameManager;
import com.brabetor.client.framemanager.types.ReporterPanelFrameType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoSet;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.metamodel.reporting.generation.book.RepBookDocumentType;
import com.brabetor.metamodel.reporting.template.RepTemplateType;
import com.brabetor.resources.IconsResource;

/**
 * This action will open the Reporter (preview) panel in order to preview the template used by the selected Book Document.<br>
 */
public class ReporterOpenTemplateAction extends CustomAbstractAction {

    private final ManagedObject templateMo;

    public ReporterOpenTemplateAction(ManagedObject bookDocumentMo, MoSet moSet) {
        super();
        // Resolved once here, so the action keeps pointing at the template linked when it was
        // built.
        this.templateMo = MoLinkUtils.findTargetMo(bookDocumentMo, RepBookDocumentType.TEMPLATE_ID, moSet);
        String label = ATRResource.getString("Reporter.View") + " '" + RepBookUtils.getName(moSet, bookDocumentMo) + "'";
        putValue(SMALL_ICON, IconsResource.getImageIcon("preview.icon"));
        putValue(NAME, label + "...");
        putValue(SHORT_DESCRIPTION, label);
        putValue(LONG_DESCRIPTION, label);
    }

    @Override
    public void actionPerformed() {
        // Uses the template's ID field, not its key, together with the template object type.
        FrameManager.open(ReporterPanelFrameType.frameMo(templateMo.get(RepTemplateType.ID), RepTemplateType.INSTANCE));
    }

}
