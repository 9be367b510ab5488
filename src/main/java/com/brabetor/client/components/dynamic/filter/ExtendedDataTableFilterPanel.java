/*
 * Builds the Swing panel that shows filter inputs for a table and runs the filter query. The
 * constructor turns each field into a FilterComponent through ComponentFieldVisitor, lays them out
 * in a grid, and adds Clear and View buttons. The components and both buttons share one
 * FilterMosCallback: the components pass their constraints to it, View runs the query, and Clear
 * resets both the callback and every component.
 */
package com.brabetor.client.components.dynamic.filter;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.components.dynamic.filter.components.FilterComponent;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.panel.ShowHidePanel;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class ExtendedDataTableFilterPanel extends JPanel {

    private final MoDescriptionHandler descriptionHandler;
    private final MoSet moSet;
    private final FilterMosCallback callback;
    /**
     * Keeps every created component so the Clear button can reset them; HashSet gives no
     * particular reset order.
     */
    private final Set<FilterComponent> filterComponents;

    public ExtendedDataTableFilterPanel(MoDescriptionHandler descriptionHandler, MoSet moSet, FilterMosCallback callback,
                                 List<List<Field>> inputFilterFields) {
        this.descriptionHandler = descriptionHandler;
        this.moSet = moSet;
        this.callback = callback;
        this.filterComponents = new HashSet<>();
        // Components are created while building this panel, so filterComponents is filled before
        // the buttons below can be pressed.
        JPanel criteriaPanel = createStandardFilterPanel(inputFilterFields);

        JScrollPane scrollPane = new JScrollPane(criteriaPanel);
        ShowHidePanel showHidePanel = ShowHidePanel.Builder.init(scrollPane).showAtStart(true).get();

        setLayout(new BorderLayout());
        add(showHidePanel, BorderLayout.NORTH);
        add(scrollPane, BorderLayout.CENTER);
        add(GUIGridPanelBuilder.initAnchorRight().add(createClearButton()).add(createViewButton()).getPanel(), BorderLayout.SOUTH);
        setBorder(BorderFactory.createTitledBorder(ATRResource.getString("filterCriteria")));
    }

    private JPanel createStandardFilterPanel(List<List<Field>> inputFilterFields) {
        final GUIGridPanelBuilder builder = GUIGridPanelBuilder.init();
        // Each inner list is a separate group that starts on a new grid row; for example groups
        // [A, B, C] and [D] give rows A B, C, then D.
        for (List<Field> inputFilterField : inputFilterFields) {
            addFilters(builder, inputFilterField);
            builder.newRow();
        }
        return builder.getFilledPanel();
    }

    // lays out the filters two per row
    private void addFilters(GUIGridPanelBuilder builder, List<Field> inputFilterFields) {
        int column = 0;
        for (Field inputFilterField : inputFilterFields) {
            // The label is added before the component is created, so a short or float field still
            // gets a label but no component and does not count toward the two-column limit.
            builder.addLabel(descriptionHandler.getName(inputFilterField));
            FilterComponent filterComponent = createFilterComponent(inputFilterField);
            if (filterComponent != null) {
                filterComponents.add(filterComponent);
                builder.add(filterComponent.getComponent(), 1, null, 0.0);
                // After every second component a new row starts; with three numeric fields the
                // first two share a row and the third starts the next one.
                if(++column == 2) {
                    builder.newRow();
                    column = 0;
                }
            }
        }
    }

    private JButton createClearButton() {
        final JButton clearButton = new JButton(ATRResource.getString("button.Clear"), IconsResource.getImageIcon("clear.icon"));
        clearButton.setName("clearButton");
        // callback.clear() drops all constraints and reruns the query before the input components
        // themselves are cleared.
        clearButton.addActionListener(e -> {
            callback.clear();
            for (FilterComponent component : filterComponents) {
                component.clear();
            }
        });
        return clearButton;
    }

    private JButton createViewButton() {
        final JButton viewButton = new JButton(ATRResource.getString("button.View"), IconsResource.getImageIcon("view.button"));
        viewButton.setName("viewButton");
        viewButton.addActionListener(e -> callback.run());
        return viewButton;
    }

    private FilterComponent createFilterComponent(Field inputFilterField) {
        ComponentFieldVisitor visitor = new ComponentFieldVisitor(descriptionHandler, moSet, callback);
        // safeVisitField dispatches to the visit method for the field's type; the result is null
        // for field types the visitor ignores.
        inputFilterField.safeVisitField(visitor);
        return visitor.getComponent();
    }
}
