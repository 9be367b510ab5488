/*
 * Lets the user type a rate precision in a modal dialog and keeps the last accepted value, which
 * other code reads through getPrecision, as PrecisionStringifier does. Each run of actionPerformed
 * builds a fresh field and dialog. Accepting parses the text into precision and then calls the
 * refresh functor, if one is set, so displays can redraw with the new value.
 */
package com.brabetor.client.utils.precision;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.components.ATRDialog;
import com.brabetor.client.functor.RefreshFunctor;
import com.brabetor.client.utils.icons.IconRepository;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUINumericField;
import com.brabetor.gui.action.CustomAbstractAction;

import java.awt.Component;
import java.awt.Frame;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class PrecisionAction extends CustomAbstractAction {

    private final Component parent;
    private RefreshFunctor refreshFunctor;
    /**
     * Stays null until a dialog is first accepted; PrecisionStringifier then uses the field's own
     * precision.
     */
    private Integer precision;

    public PrecisionAction(Component parent) {
        this.parent = parent;
        this.putValue(LONG_DESCRIPTION, ATRResource.getString("precision"));
        this.putValue(SHORT_DESCRIPTION, ATRResource.getString("precision"));
        this.putValue(SMALL_ICON, IconRepository.PRECISION_ICON);
        this.putValue(NAME, ATRResource.getString("precision"));
    }

    public void actionPerformed() {
        final GUINumericField precisionTxt = new GUINumericField(2);
        precisionTxt.setName("precisionTxt");
        // Prefilled with the last accepted precision, or with 4 before any value has been
        // accepted.
        precisionTxt.setText(IntegerUtils.get(precision == null ? 4 : precision));
        final JPanel precisionPanel = GUIGridPanelBuilder
                .init()
                .add(new JLabel(ATRResource.getString("rate.precision")))
                .add(precisionTxt)
                .newRow()
                .getFilledPanel();

        precisionPanel.setBorder(BorderFactory.createEtchedBorder());
        // The parent's root window is cast to Frame, so the parent must sit inside a Frame rather
        // than, for example, a dialog window, or the cast throws ClassCastException.
        final ATRDialog dialog = new ATRDialog((Frame) SwingUtilities.getRoot(parent), ATRResource.getString("precision"), true) {
            protected boolean accept() {
                // Precision is stored before the refresh, so the redrawn displays already see the
                // new value.
                precision = IntegerUtils.getInteger(precisionTxt.getText());
                if (refreshFunctor != null) {
                    refreshFunctor.refresh();
                }
                return true;
            }
        };
        dialog.getMainContainer().add(precisionPanel);
        dialog.pack();
        dialog.centerFrame();
        dialog.setVisible(true);
    }

    public Integer getPrecision() {
        return precision;
    }

    public void setRefreshFunctor(RefreshFunctor refreshFunctor) {
        this.refreshFunctor = refreshFunctor;
    }
}
