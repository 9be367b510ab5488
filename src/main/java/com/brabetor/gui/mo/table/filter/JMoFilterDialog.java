/*
 * Builds a filter-editing dialog that puts a JMoFilterPanel in a scroll pane above a row of Apply,
 * Clear and Close buttons. Apply and Clear pass the panel's current MoFilter to the FilterFunctor
 * callback and record whether a filter was set. That recorded flag, not the panel's live state,
 * decides the icon on the shared filter action. Close only refreshes the icon from the flag and
 * disposes the dialog, so edits made since the last Apply never reach the callback.
 */
package com.brabetor.gui.mo.table.filter;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.TableModels;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUIResource;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.gui.mo.table.Column;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.util.List;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class JMoFilterDialog extends JDialog {

    private final JMoFilterPanel jMoFilterPanel;

    /**
     * Not final so setFilterFunctor can swap the callback; the button listeners read this field at
     * click time, so they always call the latest one.
     */
    private FilterFunctor filterFunctor;
    
    private final CustomAbstractAction filterAction;

    /**
     * Whether the panel had a filter at the last Apply or Clear; it starts false, so a Close
     * before any Apply sets the filter.off icon.
     */
    private boolean appliedHasFilter;

    public interface ParentProvider {

        /**
         * Gives the dialog a null owner frame.
         */
        ParentProvider NULL = () -> null;

        Frame getParentFrame();
    }

    public JMoFilterDialog(final List<Column> columns, final MoDescriptionHandler descriptionHandler, final FilterFunctor filterFunctor, final CustomAbstractAction filterAction, final ParentProvider parent, final TableModels.FieldStringifierProvider stringifierProvider) throws HeadlessException {

        // The owner frame is fetched from the provider once, here; later answers from the provider
        // do not change the owner.
        super(parent.getParentFrame());
        this.filterFunctor = filterFunctor;
        setTitle(ATRResource.getString("Filter"));
        this.filterAction = filterAction;
        jMoFilterPanel = new JMoFilterPanel(columns, descriptionHandler, stringifierProvider);

        JPanel panel = new JPanel(new GridBagLayout());

        Insets defaultInnerSpacings = new Insets(5, 5, 5, 5);
        // Weights of 1 and BOTH fill make the scroll pane take all extra space when resized, while
        // the buttons row below keeps its preferred size.
        panel.add(new JScrollPane(jMoFilterPanel), new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, defaultInnerSpacings, 0, 0));
        panel.add(getButtonsPanel(), new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, defaultInnerSpacings, 0, 0));

        getContentPane().add(panel, BorderLayout.CENTER);

        
    }

    public void setFilterFunctor(FilterFunctor filterFunctor) {
        this.filterFunctor = filterFunctor;
    }
    
    /**
     * Reads the panel's live state, which may include edits not yet applied.
     */
    public MoFilter getFilter() {
        return jMoFilterPanel.getFilter();
    }

    private JPanel getButtonsPanel() {

        JButton okButton = new JButton(GUIResource.getGuiString("button.text.apply"), IconsResource.getImageIcon("button.ok.icon"));

        JButton cancelButton = new JButton(GUIResource.getGuiString("button.text.close"), IconsResource.getImageIcon("cancelButton"));

        JButton clearButton = new JButton(GUIResource.getGuiString("filter.text.clear.filter"), IconsResource.getImageIcon("filter.off"));


        // Closing keeps the current filter and only refreshes the toolbar icon to match it.
        cancelButton.addActionListener(e -> {
            updateFilterAction();
            dispose();
        });

        okButton.addActionListener(e -> {
            // Apply leaves the dialog open, so further edits can be applied again.
            filterFunctor.apply(jMoFilterPanel.getFilter());
            // Stored after the callback so that Close can later restore the icon to match what was
            // last applied.
            appliedHasFilter = jMoFilterPanel.hasFilter();
            updateFilterAction();
        });

        clearButton.addActionListener(e -> {
            // The panel is cleared first, so the callback receives the emptied filter.
            jMoFilterPanel.clear();
            filterFunctor.apply(jMoFilterPanel.getFilter());
            appliedHasFilter = jMoFilterPanel.hasFilter();
            updateFilterAction();
        });

        GUIGridPanelBuilder gridPanelBuilder = GUIGridPanelBuilder.initAnchorRight();
        gridPanelBuilder.add(okButton).add(clearButton).add(cancelButton);

        return gridPanelBuilder.getFilledPanel();
    }

    /**
     * Keeps the filter action's icon in step with whether any filter is currently set.
     */
    private void updateFilterAction() {
        // For example, Apply with a filter set stores true and shows filter.on; editing the panel
        // to empty and pressing Close still shows filter.on.
        String iconName = appliedHasFilter? "filter.on": "filter.off"; 
        filterAction.putValue(Action.SMALL_ICON, IconsResource.getImageIcon(iconName));   
    }

}
