/*
 * Panel that holds a standard and an expert filter card in a CardLayout, with a titled border that
 * contains a mode toggle button. Each click flips the mode, updates the border title and button
 * icon, shows the matching card and calls the refresh functor. selectMode reuses that path by
 * clicking the button only when the requested mode differs.
 */
package com.brabetor.client.panels.filter;

import com.brabetor.client.functor.RefreshFunctor;
import com.brabetor.gui.ComponentTitledBorder;
import com.brabetor.gui.mo.utils.JComponentUtils;

import java.awt.CardLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

public class StandardOrExpertFilterPanel extends JPanel {

    /**
     * Cards are keyed by FilterMode.toString(), so show() only finds panels added through
     * addStandardPanel and addExpertPanel.
     */
    private final CardLayout filterCardLayout = new CardLayout();
    private final RefreshFunctor refreshFunctor;
    private FilterMode filterMode = FilterMode.STANDARD;
    private JButton filterModeButton;

    public StandardOrExpertFilterPanel(final RefreshFunctor refreshFunctor) {
        this.refreshFunctor = refreshFunctor;
        setName("standard.or.expert.FilterPanel");
        createLayout();
    }

    private void createLayout() {
        setLayout(filterCardLayout);
        setBorder(createButtonBorder());
    }

    public FilterMode getFilterMode() {
        return filterMode;
    }

    public void addStandardPanel(final JPanel standarFilterPanel) {
        // CardLayout shows the first card added, and the initial mode is STANDARD, so adding the
        // standard panel first keeps the display in step with filterMode.
        add(FilterMode.STANDARD.toString(), standarFilterPanel);
    }

    public void addExpertPanel(final JPanel expertFilterPanel) {
        add(FilterMode.EXPERT.toString(), expertFilterPanel);
    }

    private ComponentTitledBorder createButtonBorder() {
        final TitledBorder titleBorder = BorderFactory.createTitledBorder(filterMode.toString());
        // Created here while the constructor builds the border, so selectMode can rely on it
        // afterwards.
        filterModeButton = new JButton(filterMode.getIcon());

        JComponentUtils.resizeButton(filterModeButton);
        filterModeButton.setToolTipText(filterMode.toString());
        filterModeButton.setMargin(new Insets(0, 0, 0, 0));
        filterModeButton.addActionListener(e -> {
            filterMode = filterMode.switchMode();
            titleBorder.setTitle(filterMode.toString());
            filterModeButton.setIcon(filterMode.getIcon());
            filterCardLayout.show(StandardOrExpertFilterPanel.this, filterMode.toString());
            refreshFunctor.refresh();
        });

        filterModeButton.setName("filterModeButton");
        return new ComponentTitledBorder(filterModeButton, this, titleBorder);
    }

    public void selectMode(final FilterMode selectedMode) {
        if (selectedMode != filterMode) {
            // A programmatic click runs the same listener, so the title, icon, card and refresh
            // all follow the new mode.
            filterModeButton.doClick();
        }
    }
}
