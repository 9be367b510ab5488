/*
 * Action bound to one book entry that points at an external document, with a label built at
 * construction from the entry's display name. On click it follows the entry's link to the external
 * document in the given set. If the stored path is an existing regular file, it opens it with the
 * platform handler; otherwise it shows a warning dialog over the parent component.
 */
package com.brabetor.attrib.client.panels.reporting.action;

import com.brabetor.attrib.client.panels.reporting.book.RepBookUtils;
import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.dialogs.MessageDialog;
import com.brabetor.core.message.Message;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoSet;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.gui.util.SystemPlatformUtil;
import com.brabetor.metamodel.reporting.generation.book.RepBookDocumentType;
import com.brabetor.metamodel.reporting.generation.book.RepExternalDocumentType;
import com.brabetor.resources.IconsResource;

import java.awt.Component;
import java.io.File;
import java.io.Serializable;

import javax.swing.ImageIcon;

/**
 * This action opens the selected external document, or shows a warning if its file does not exist.
 */
public class OpenExternalDocumentAction extends CustomAbstractAction {

    private final ManagedObject externalBookMo;
    private final MoSet moSet;
    private final Component parent;

    /**
     * Loaded once and shared by all instances.
     */
    private static final ImageIcon ADD_EXTERNAL_DOCUMENT_ICON = IconsResource.getImageIcon("addExternalDocument");

    public OpenExternalDocumentAction(ManagedObject externalBookMo, MoSet moSet, Component parent) {
        super();
        this.externalBookMo = externalBookMo;
        this.moSet = moSet;
        this.parent = parent;
        String label = ATRResource.getString("open.external") + " '" + RepBookUtils.getName(moSet, externalBookMo) + "'";
        putValue(SMALL_ICON, ADD_EXTERNAL_DOCUMENT_ICON);
        putValue(NAME, label + "...");
        putValue(SHORT_DESCRIPTION, label);
        putValue(LONG_DESCRIPTION, label);
    }

    @Override
    public void actionPerformed() {
        // The document is looked up on each click rather than at construction.
        ManagedObject externalDocumentMo = MoLinkUtils.findTargetMo(externalBookMo, RepBookDocumentType.EXTERNAL_DOCUMENT_ID, moSet);
        String path = externalDocumentMo.get(RepExternalDocumentType.PATH);
        File file = new File(path);
        // A missing file and a directory both fail this test and get the warning, which carries
        // the document name and the path as DOC_NAME and PATH.
        if (file.exists() && file.isFile()) {
            SystemPlatformUtil.displayURL(path);
        } else {
            MessageDialog.showMessageDialog(parent, Message.warning("msg.reporting.invalid.externalDoc")
                    .set("DOC_NAME", (Serializable) externalDocumentMo.get(RepExternalDocumentType.NAME)).set("PATH", path));
        }
    }

}
