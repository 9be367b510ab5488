/*
 * Shows the event summary panel in a modal dialog owned by the application's main frame, with Save
 * and Cancel buttons below it. The constructor builds the whole layout at once, so the panel
 * exists before setSelectedCategoryAndDataSource or open is called. Callers set the selection
 * first and then call open, because showing a modal dialog blocks until it is closed. Save closes
 * the dialog only after the panel commits, and then it also runs the refresh functor; Cancel
 * closes it with no commit and no refresh.
 */
package com.brabetor.client.datamgt.instrument.management.characteristics.events;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.functor.RefreshFunctor;
import com.brabetor.client.utils.panel.MoPanelContext;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUIUtils;
import com.brabetor.gui.GuiApplicationMainFrame;
import com.brabetor.metamodel.typology.TDataProviderType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JDialog;

public class EventSummaryPanelDialog {

    private final MoPanelContext panelContext;
    private final RefreshFunctor refreshFunctor;
    private EventSummaryPanel eventSummaryPanel;
    private JDialog dialog;

    public EventSummaryPanelDialog(MoPanelContext panelContext, RefreshFunctor refreshFunctor) {
        this.panelContext = panelContext;
        this.refreshFunctor = refreshFunctor;
        createLayout();
    }

    /**
     * Copies the last selected data provider and typogen type from the shared selection handler
     * into the panel, so call it before open while the dialog is not yet showing.
     */
    public void setSelectedCategoryAndDataSource() {
        eventSummaryPanel.selectDataSource(
                panelContext.getSelectionHandler().getLastSelectedMo(TDataProviderType.INSTANCE));
        eventSummaryPanel
                .selectCategory(panelContext.getSelectionHandler().getLastSelectedMo(TTypogenTypeType.INSTANCE));
    }

    private void createLayout() {
        // The dialog is modal, so setVisible(true) in open does not return until one of the
        // buttons hides the dialog.
        dialog = new JDialog(GuiApplicationMainFrame.getMainApplication().getMainFrame(), true);
        dialog.setTitle(ATRResource.getString("IN01.event.summary.title"));
        eventSummaryPanel = new EventSummaryPanel(panelContext);

        final Container contentPane = dialog.getContentPane();
        contentPane.setLayout(new BorderLayout());
        contentPane.add(eventSummaryPanel, BorderLayout.CENTER);

        // Save and Cancel buttons
        contentPane.add(GUIGridPanelBuilder.init()
                .addComponentAtEndOfTheLine(new JButton(new AbstractAction("Save", IconsResource.getImageIcon("button.ok.icon")) {
                    @Override
                    public void actionPerformed(final ActionEvent e) {
                        // When commit returns false the dialog stays open so the user can correct
                        // the input, and the caller's refresh runs only after a successful commit.
                        if (eventSummaryPanel.commit()) {
                            refreshFunctor.refresh();
                            dialog.setVisible(false);
                            dialog.dispose();
                        }
                    }
                }), new JButton(new AbstractAction("Cancel", IconsResource.getImageIcon("cancelButton")) {
                    @Override
                    public void actionPerformed(final ActionEvent e) {
                        // Cancel drops the edits without committing them and without refreshing
                        // the caller.
                        dialog.setVisible(false);
                        dialog.dispose();
                    }
                })).getPanel(), BorderLayout.SOUTH);
    }

    public void open() {
        // Pack runs before centering so that centerWindow works with the dialog's final size.
        dialog.pack();
        GUIUtils.centerWindow(dialog);
        dialog.setVisible(true);
    }
}
