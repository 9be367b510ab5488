/*
 * Shows a titled box with a From and a To date picker and checks them when commit is called. When
 * the checks pass, it hands both dates to an ActionHandler supplied by its owner. There is no data
 * to load or track, so commit is the only path that reaches the handler.
 */
package com.brabetor.client.fia.volatilityeffect;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.util.DateUtils;
import com.brabetor.gui.GUIDateComboBox;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Date;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Panel for the launch Volatility Effect entry frame
 */
public class LaunchVolatilityEffectPanel extends AbstractJMoPanel {
    /**
     * Shared 5-pixel padding for every cell except the To label.
     */
    private static final Insets INSETS = new Insets(5, 5, 5, 5);

    private final MoAccess moAccess;
    private final ActionHandler actionHandler;

    private GUIDateComboBox fromDateCombo;
    private GUIDateComboBox toDateCombo;

    public LaunchVolatilityEffectPanel(MoAccess moAccess, ActionHandler actionHandler) {
        this.moAccess = moAccess;
        this.actionHandler = actionHandler;

        // The date combos are created here, inside createLayout, and commit reads those fields.
        createLayout();
    }

    protected void createLayout() {
        // The date box sits in row 0 and stretches only horizontally. The glue in row 2 has
        // weighty 1.0 and takes all spare vertical space, which keeps the box pinned to the top.
        add(createDatePanel(), new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, INSETS, 0, 0));

        // Glue
        add(Box.createGlue(), new GridBagConstraints(0, 2, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, INSETS, 0, 0));
    }

    private JPanel createDatePanel() {
        JPanel datePanel = new JPanel(new GridBagLayout());

        Locale locale = moAccess.getLocale();

        fromDateCombo = new GUIDateComboBox(locale);
        fromDateCombo.setName("beginDate");
        toDateCombo = new GUIDateComboBox(locale);
        toDateCombo.setName("endDate");

        datePanel.add(new JLabel(ATRResource.getString("From")), new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, INSETS, 0, 0));
        datePanel.add(fromDateCombo, new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, INSETS, 0, 0));

        // The 20-pixel left inset separates the To pair from the From pair.
        datePanel.add(new JLabel(ATRResource.getString("To")), new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 20, 5, 5), 0, 0));
        datePanel.add(toDateCombo, new GridBagConstraints(3, 0, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, INSETS, 0, 0));

        // This column-4 glue has weightx 1.0 and absorbs the extra width, so both pickers stay at
        // their natural size on the left.
        datePanel.add(Box.createGlue(), new GridBagConstraints(4, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, INSETS, 0, 0));

        datePanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("periods")));

        return datePanel;
    }

    @Override
    protected void loadData() {
        // nothing to load
    }

    public boolean isModified() {
        return false;
    }

    /**
     * Checks run in order: begin date missing, end date missing, then ordering. The first failure
     * shows its message and returns false without calling the handler. It returns true only after
     * the handler has returned.
     */
    public boolean commit() {
        Date fromDate = fromDateCombo.getDate();
        Date toDate = toDateCombo.getDate();

        if (fromDate == null) {
            JOptionPane.showMessageDialog(this, ATRResource.getString("Message.UnknownBeginDate"));
            return false;
        } else if (toDate == null) {
            JOptionPane.showMessageDialog(this, ATRResource.getString("Message.UnknownEndDate"));
            return false;
        } else if (DateUtils.compare(fromDate, toDate) < 0) {
            JOptionPane.showMessageDialog(this, ATRResource.getString("Message.InvalidBeginOrEndDate"));
            return false;
        } else {
            actionHandler.launchVolatilityEffect(fromDate, toDate);
        }

        return true;
    }

    /**
     * Callback that receives two non-null dates that passed the ordering check.
     */
    public interface ActionHandler {
        void launchVolatilityEffect(final Date beginDate, final Date endDate);
    }
}
