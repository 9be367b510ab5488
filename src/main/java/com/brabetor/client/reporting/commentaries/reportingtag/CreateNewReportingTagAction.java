/*
 * Swing action that creates a reporting tag. It asks the user for a name and, when one is given,
 * takes the next id for the tag type, creates the object in the shared MoSet, sets its name and
 * selects the new tag.
 */
package com.brabetor.client.reporting.commentaries.reportingtag;

import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.utils.MoGuiUtils;
import com.brabetor.metamodel.gips.ReportingTagType;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JPanel;

class CreateNewReportingTagAction extends AbstractAction {
    private final JPanel parentComponent;
    private final MoSet moSet;
    private final MoAccess moAccess;
    private final MoSelectionHandler selectionHandler;

    public CreateNewReportingTagAction(JPanel parentComponent, MoSet moSet, MoAccess moAccess,
            MoSelectionHandler selectionHandler) {
        this.parentComponent = parentComponent;
        this.moSet = moSet;
        this.moAccess = moAccess;
        this.selectionHandler = selectionHandler;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        String name = askForNewName();
        // A null name creates nothing, so the set and the selection stay unchanged.
        if (name != null) {
            // Asks for one new id for the reporting tag type.
            Integer newId = moAccess.getNextId(ReportingTagType.INSTANCE, 1);
            Key key = KeyBuilder.createSingle(ReportingTagType.INSTANCE, newId);
            // The object is created under the key first so the following update can set the name
            // on it.
            ManagedObject newReportingTag = moSet.create(key);
            moSet.update(key, ReportingTagType.NAME, name);
            // Selecting the new tag lets the views driven by the selection handler show it
            // straight away.
            selectionHandler.select(newReportingTag);
        }
    }

    private String askForNewName() {
        // The prompt text is the display name of the NAME field, and the input starts blank.
        String question = moAccess.getDescriptionHandler().getName(ReportingTagType.NAME);
        String initialValue = "";
        return MoGuiUtils.askForANewName(parentComponent, question, initialValue, moSet, ReportingTagType.INSTANCE,
                ReportingTagType.NAME);
    }
}
