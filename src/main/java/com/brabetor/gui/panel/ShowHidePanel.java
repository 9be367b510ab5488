/*
 * Builds a small panel with a show button and a hide button that toggle the visibility of another
 * component, which is not added to this panel. Only one button is visible at a time: the show
 * button while the component is hidden, and the hide button while it is shown. The Builder
 * collects the target, the starting state and the button labels, with defaults of hidden and
 * resource texts, and get() then constructs the panel. The buttons are stacked in column 0, and
 * glue in column 1 takes the spare width.
 */
package com.brabetor.gui.panel;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.resources.IconsResource;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

public class ShowHidePanel extends JPanel {

    /**
     * The caller places this component in its own layout, and this panel only toggles its
     * visibility.
     */
    private final JComponent panelToShow;

    private final JButton buttonShow;
    private final JButton buttonHide;


    public static class Builder {
        private final JComponent panelToShow;
        private boolean showAtStart = false;
        private String showText = ATRResource.getString("show");
        private String hideText = ATRResource.getString("hide");

        private Builder(JComponent panelToShow) {
            this.panelToShow = panelToShow;
        }

        /**
         * Accepts any JComponent, whereas the outer init accepts only a JPanel.
         */
        public static Builder init(JComponent panelToShow) { return new Builder(panelToShow); }

        public Builder showAtStart(boolean showAtStart) { this.showAtStart = showAtStart; return this; }

        public Builder withLabels(String showText, String hideText) {
            this.showText = showText;
            this.hideText = hideText;
            return this;
        }

        /**
         * Each call builds a new panel around the same component.
         */
        public ShowHidePanel get() { return new ShowHidePanel(panelToShow, showAtStart, showText, hideText); }
   }

    public static Builder init(JPanel panelToShow) { return new Builder(panelToShow); }

    private ShowHidePanel(JComponent panelToShow, boolean showAtStart, String showText, String hideText) {
        this.panelToShow = panelToShow;

        // Each button starts in the state opposite to the other: with showAtStart true only the
        // hide button shows, otherwise only the show button.
        buttonShow = createShowButton(showAtStart, showText);
        buttonHide = createhideButton(showAtStart, hideText);

        panelToShow.setVisible(showAtStart);

        setLayout(new GridBagLayout());
        add(buttonShow, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        add(buttonHide, new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        // The glue spans both rows with weightx 1, so the buttons keep their preferred width at
        // the left.
        add(Box.createGlue(), new GridBagConstraints(1, 0, 1, 2, 1, 0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    }


    private JButton createhideButton(boolean showAtStart, String hideText) {
        JButton localButtonHide = new JButton(hideText, IconsResource.getImageIcon("arrow.bottom.green"));
        // The lambda reads buttonHide and buttonShow only on click, after the constructor has
        // assigned both fields.
        localButtonHide.addActionListener(e -> hidePanel());
        localButtonHide.setVisible(showAtStart);
        // The tooltip always uses the default resource text, even when withLabels set a different
        // label.
        localButtonHide.setToolTipText(ATRResource.getString("hide"));
        return localButtonHide;

    }

    private JButton createShowButton(boolean showAtStart, String showText) {
        JButton localButtonShow = new JButton(showText, IconsResource.getImageIcon("arrow.right.green"));
        localButtonShow.addActionListener(e -> showPanel());
        localButtonShow.setVisible(!showAtStart);
        localButtonShow.setToolTipText(ATRResource.getString("show"));
        return localButtonShow;
    }


    private void hidePanel() {
        // The component is hidden and the buttons are swapped in the same step, which keeps
        // exactly one button visible.
        panelToShow.setVisible(false);
        buttonHide.setVisible(false);
        buttonShow.setVisible(true);
    }

    private void showPanel() {
        panelToShow.setVisible(true);
        buttonHide.setVisible(true);
        buttonShow.setVisible(false);
    }



}
