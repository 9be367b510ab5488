/*
 * Opens a modal dialog for adding a classification exception to one fixed instrument. The action
 * holds full access on the override type and reports itself enabled without checking the
 * selection. Save commits only a modified panel; on success it closes the dialog, refreshes the
 * parent InstrumentExceptionPanel's table and revalidates it. Cancel closes without committing.
 */
package com.brabetor.client.datamgt.instrument.management.exception;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.utils.panel.MoPanelContext;
import com.brabetor.core.rights.Access;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUIUtils;
import com.brabetor.gui.mo.MoAction;
import com.brabetor.metamodel.segmentation.PtfClassificationOverrideType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JDialog;

/**
 * Each run builds a fresh AddInstrumentExceptionPanel for the stored instrument id, so no edits
 * carry over from one dialog to the next.
 */
class NewInstrumentExceptionAction extends MoAction {
    private final MoPanelContext instrumentExceptionContext;
    private final Integer instrumentId;
    private final InstrumentExceptionPanel parent;

    NewInstrumentExceptionAction(final MoPanelContext context, final Integer instrumentId,InstrumentExceptionPanel parent) {
        super(PtfClassificationOverrideType.INSTANCE, context.getSelectionHandler(), Access.FULL);
        putValue(Action.SMALL_ICON, IconsResource.getImageIcon("button-new"));
        putValue(Action.NAME, ATRResource.getString("button.New"));
        // The short and long descriptions append "..." to the New label because the action opens a
        // dialog.
        putValue(Action.SHORT_DESCRIPTION, ATRResource.getString("button.New") + "...");
        putValue(Action.LONG_DESCRIPTION, ATRResource.getString("button.New") + "...");
        instrumentExceptionContext = context;
        this.instrumentId = instrumentId;
        this.parent = parent;
    }

    @Override
    public void actionPerformed() {
        // This title is passed to the dialog constructor but replaced by the setTitle call before
        // the dialog is shown.
        final String title = instrumentExceptionContext.getDescriptionHandler().getName(PtfClassificationOverrideType.INSTANCE);

        final Window window = GUIUtils.getWindowForComponent(parent);
        // The parent's window must be a Frame, or the cast throws. Because the dialog is modal,
        // this method blocks at setVisible until the dialog closes.
        JDialog dialog = new JDialog((Frame) window, title, true);

        final AddInstrumentExceptionPanel addInstrumentExceptionPanel = new AddInstrumentExceptionPanel(instrumentExceptionContext,
                instrumentId);

        Container contentPane = dialog.getContentPane();
        contentPane.setLayout(new BorderLayout());
        contentPane.add(addInstrumentExceptionPanel, BorderLayout.CENTER);

        final Component buttonsPanel = GUIGridPanelBuilder.init()
                .addComponentAtEndOfTheLine(
                        new JButton(new AbstractAction("Save", IconsResource.getImageIcon("button.ok.icon")) {
                            @Override
                            public void actionPerformed(ActionEvent e) {
                                // When nothing changed, or commit returns false, the dialog stays
                                // open. The refresh passes the NULL functor, so nothing runs
                                // between saving state and reloading the table.
                                if (addInstrumentExceptionPanel.isModified()) {
                                    if (addInstrumentExceptionPanel.commit()) {
                                        dialog.dispose();
                                        parent.refreshTable(InstrumentExceptionPanel.BetweenSaveStateAndRefreshFunctor.NULL);
                                        parent.revalidate();
                                    }
                                }
                            }
                        }),
                        new JButton(new AbstractAction("Cancel", IconsResource.getImageIcon("cancelButton")) {
                            @Override
                            public void actionPerformed(ActionEvent e) {
                                // The dialog is hidden and disposed without touching the panel, so
                                // uncommitted edits are dropped.
                                dialog.setVisible(false);
                                dialog.dispose();
                            }
                        })
                )
                .getPanel();

        contentPane.add(buttonsPanel, BorderLayout.SOUTH);
        dialog.setTitle(ATRResource.getString("portfolio.classification.override.add"));

        // pack lays out the components, then the fixed 900 by 500 size overrides the packed size;
        // the dialog is placed 50 pixels from the screen's top-left corner.
        dialog.pack();
        dialog.setLocation(50, 50);
        dialog.setSize(new Dimension(900, 500));
        dialog.setResizable(true);
        dialog.setVisible(true);
    }

    @Override
    protected boolean specificallyEnabled() {
        return true;
    }
}
