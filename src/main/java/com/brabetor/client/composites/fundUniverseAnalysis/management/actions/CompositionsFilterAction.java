/*
 * Toolbar action that shows a single, reused CompositionsFilterPanel in a modal dialog and exposes
 * that panel as the MoFilter for compositions. Because the panel is created once, its filter
 * values persist between openings. The dialog's OK button is relabelled Preview and its Cancel
 * button Clear. Closing with Clear resets the filters, and closing with Preview switches the icon
 * to show whether a filter is active. Outside callers use refresh and clearFilters to resync the
 * panel with moSet. Both end in refreshCompositionsFilter, which enables the action only when the
 * set holds compositions.
 */
package com.brabetor.client.composites.fundUniverseAnalysis.management.actions;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.components.ATRDialog;
import com.brabetor.client.composites.fundUniverseAnalysis.management.CompositionsFilterPanel;
import com.brabetor.client.composites.fundUniverseAnalysis.management.StaticUniversePanel;
import com.brabetor.client.functor.RefreshFunctor;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.gui.event.DialogDismissEvent;
import com.brabetor.gui.event.DialogDismissListener;
import com.brabetor.metamodel.fua.FUAManagementCompoType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

public class CompositionsFilterAction extends CustomAbstractAction {

    private final MoSet moSet;
    private final StaticUniversePanel mainPanel;
    private final CompositionsFilterPanel compositionsFilterPanel;

    /**
     * Starts with the filter-off icon and the same localized text as long and short description.
     */
    public CompositionsFilterAction(MoAccess moAccess, MoSet moSet, final boolean isRightReadOnly,
                                    StaticUniversePanel parent, RefreshFunctor refreshFunctor) {
        this.moSet = moSet;
        mainPanel = parent;

        putValue(Action.SMALL_ICON, IconsResource.getImageIcon("filter.off"));
        String description = ATRResource.getString("fund.universe.analysis.management.composition.filter");
        putValue(Action.LONG_DESCRIPTION, description);
        putValue(Action.SHORT_DESCRIPTION, description);

        compositionsFilterPanel = new CompositionsFilterPanel(moSet, moAccess, refreshFunctor);
        // Only this initial enabled state depends on the read-only right;
        // refreshCompositionsFilter later sets it from whether compositions exist.
        this.setEnabled(!isRightReadOnly);
    }

    /**
     * The panel itself is the filter, so callers see its current values without copying.
     */
    public MoFilter getFilter() {
        return compositionsFilterPanel;
    }

    @Override
    public void actionPerformed() {
        // A new wrapper each time, but the same filter panel instance is placed in it.
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(compositionsFilterPanel);
        panel.setBorder(new TitledBorder(""));
        createDialog(panel);
    }

    public void refresh() {
        compositionsFilterPanel.refresh();
        refreshCompositionsFilter();
    }

    public void clearFilters() {
        compositionsFilterPanel.clearFilters();
        refreshCompositionsFilter();
    }

    private void createDialog(JPanel panel) {
        ATRDialog dialog = new CompositionsFilterDialog((Frame) SwingUtilities.getAncestorOfClass(Frame.class, mainPanel),
                ATRResource.getString("fund.universe.analysis.management.composition.filter"), true) {
            // Relabels the cancel button as Clear with its icon whenever the dialog fetches it.
            @Override
            public JButton getCancelBtn() {
                JButton cancelBtn = super.getCancelBtn();
                cancelBtn.setIcon(IconsResource.getImageIcon("clear.icon"));
                cancelBtn.setText(ATRResource.getString("Clear"));
                cancelBtn.setToolTipText(ATRResource.getString("Clear"));
                return cancelBtn;
            }
        };
        dialog.addDialogDismissListener(new DialogDismissListener() {
            public void dialogDismissed(DialogDismissEvent evt) {
                // Cancel means Clear here: filters are reset and the enabled state and icon are
                // recomputed.
                if (evt.isCancelled()) {
                    clearFilters();
                    return;
                }
                refrechFilterIcon();
            }
        });

        dialog.getMainContainer().add(panel);
        dialog.setResizable(false);
        dialog.pack();
        dialog.centerFrame();
        dialog.setVisible(true);
    }

    private void refreshCompositionsFilter() {
        // Enabled only while the set holds at least one composition; the panel is then refreshed,
        // its filters cleared and the icon updated.
        setEnabled(moSet.getAll(FUAManagementCompoType.INSTANCE).isNotEmpty());
        compositionsFilterPanel.refresh();
        compositionsFilterPanel.clearFilters();
        refrechFilterIcon();
    }

    /**
     * The icon mirrors isFilterEnabled, so it must be recomputed after any change to the filters.
     */
    private void refrechFilterIcon() {
        if (compositionsFilterPanel.isFilterEnabled()) {
            putValue(Action.SMALL_ICON, IconsResource.getImageIcon("filter.on"));
        }
        else {
            putValue(Action.SMALL_ICON, IconsResource.getImageIcon("filter.off"));
        }
    }

    /**
     * Builds its own command bar with only Preview and Clear; the close button is hidden.
     */
    private static class CompositionsFilterDialog extends ATRDialog {
        private CompositionsFilterDialog(Frame frame, String title, boolean modal) {
            super(frame, title, modal, 5);
            createLayout();
            btOk.setIcon(IconsResource.getImageIcon("preview.icon"));
            btOk.setText(ATRResource.getString("btn.preview"));
            btOk.setToolTipText(ATRResource.getString("btn.preview"));
            btCancel.setIcon(IconsResource.getImageIcon("clear.icon"));
            btCancel.setText(ATRResource.getString("Clear"));
            btCancel.setToolTipText(ATRResource.getString("Clear"));
            btClose.setVisible(false);
        }

        private void createLayout() {
            // The command panel is docked south so the filter panel added later can take the rest
            // of the container.
            getMainContainer().setLayout(new BorderLayout());
            getMainContainer().add(pnCommand, BorderLayout.SOUTH);
            // The buttons are wired to the base dialog's OK and cancel handlers, which close the
            // dialog and produce the dismiss event.
            btOk.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    btOk_actionPerformed();
                }
            });
            btCancel.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    btCancel_actionPerformed();
                }
            });
            pnCommand.add(btOk, null);
            pnCommand.add(btCancel, null);
        }
    }
}
