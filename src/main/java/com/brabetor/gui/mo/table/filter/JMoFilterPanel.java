/*
 * A Swing panel where the user builds an ordered list of filter conditions joined by AND or OR,
 * and which combines them into one MoFilter. Each user action (create, add AND, add OR, delete,
 * toggle operand) first changes the jMoFilters list and then calls createLayout. createLayout
 * throws away the whole grid and rebuilds it from that list. The first condition carries operand
 * NONE and every later one carries AND or OR. getFilter groups runs of AND conditions and ORs the
 * groups together. Each JMoFilter adds its own column and formula widgets to the shared
 * GUIGridPanelBuilder through process.
 */
package com.brabetor.gui.mo.table.filter;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.TableModels;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.OrFilter;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUIResource;
import com.brabetor.gui.mo.table.Column;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class JMoFilterPanel extends JPanel {

    private static final Dimension LABEL_SIZE = new Dimension(30, 20);

    private static final Dimension BUTTON_SIZE = new Dimension(40, 20);

    private static final Dimension BUTTON_CREATE_SIZE = new Dimension(80, 20);

    private static final Dimension DIMENSION = new Dimension(600, 100);

    /**
     * Ordered conditions; list order is both the row order on screen and the order getFilter reads
     * them in. Not final because clear replaces the whole list.
     */
    private List<JMoFilter> jMoFilters;

    private final List<Column> columns;

    private final MoDescriptionHandler descriptionHandler;

    private final TableModels.FieldStringifierProvider stringifierProvider;

    /**
     * columns, descriptionHandler and stringifierProvider are only stored here and passed to every
     * new JMoFilter. The list starts empty, so the first layout shows just the create button.
     */
    public JMoFilterPanel(List<Column> columns, MoDescriptionHandler descriptionHandler, TableModels.FieldStringifierProvider stringifierProvider) {
        this.columns = columns;
        this.descriptionHandler = descriptionHandler;
        this.stringifierProvider = stringifierProvider;
        this.jMoFilters = new ArrayList<>();
        createLayout();
    }

    /**
     * Rebuilds the panel from jMoFilters alone, so any change to the list is visible only after
     * this runs. An empty list gives a single create button. Otherwise it adds a header row, then
     * one row per condition: the operand cell, the condition's own widgets, and its action
     * buttons.
     */
    private void createLayout() {
        this.setLayout(new BorderLayout());
        // Each change calls this method again, so the previous grid panel must be removed or
        // panels would pile up.
        removeAll();
        final GUIGridPanelBuilder guiGridPanelBuilder = GUIGridPanelBuilder.init();

        if (jMoFilters.isEmpty()) {
            guiGridPanelBuilder.add(createCreateButton())
                    .insertGlue();
        } else {
            createHeaderPanel(guiGridPanelBuilder);

            final Iterator<JMoFilter> iterator = jMoFilters.iterator();
            while (iterator.hasNext()) {
                guiGridPanelBuilder.newRow();
                JMoFilter jMoFilter = iterator.next();

                createOperandPanel(guiGridPanelBuilder, jMoFilter);
                jMoFilter.process(guiGridPanelBuilder);
                // hasNext is checked after next(), so it is false only for the final condition;
                // only that row gets the AND/OR add buttons.
                guiGridPanelBuilder.add(createActionButtonsPanel(jMoFilter, !iterator.hasNext()));

            }
        }

        final JPanel panel = guiGridPanelBuilder.getFilledPanel();
        panel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("filters")));

        JComponentUtils.resizeComponent(panel, DIMENSION);
        this.add(panel);
        // Components were swapped out after the panel was shown, so Swing has to lay it out again.
        this.revalidate();
    }

    private void createHeaderPanel(GUIGridPanelBuilder guiGridPanelBuilder) {
        guiGridPanelBuilder.add(getBlankOperandLabel())
                .add(createHeaderLabel(GUIResource.getGuiString("filter.text.column")), 1, new Insets(5, 5, 5, 5), GridBagConstraints.NORTHWEST, 0.0)
                .add(createHeaderLabel(GUIResource.getGuiString("filter.text.formula")), 2, new Insets(5, 10, 5, 5), GridBagConstraints.NORTHWEST, 0.0);
    }

    /**
     * AND and OR get a bordered, clickable label that flips the operand and rebuilds. OR also
     * draws a separator across 4 cells and starts a new row with a blank cell, so the OR
     * condition's widgets sit under the separator. NONE gets a blank cell with no listener, so the
     * first condition cannot be toggled.
     */
    private void createOperandPanel(GUIGridPanelBuilder guiGridPanelBuilder, JMoFilter jMoFilter) {
        JLabel operandLabel = new JLabel(" ", SwingConstants.CENTER);
        resizeComponent(operandLabel);
        operandLabel.setBorder(BorderFactory.createLineBorder(Color.BLACK));

        MouseListener operandAction = new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent e) {
                // The listener is only attached for AND and OR, so NONE needs no case here.
                switch (jMoFilter.getOperand()) {
                    case AND:
                        jMoFilter.setOperand(JMoFilter.Operand.OR);
                        createLayout();
                        break;
                    case OR:
                        jMoFilter.setOperand(JMoFilter.Operand.AND);
                        createLayout();
                        break;
                }
            }

        };
        switch (jMoFilter.getOperand()) {
            case AND:
                operandLabel.setText(GUIResource.getGuiString("filter.text.and"));
                operandLabel.setToolTipText(GUIResource.getGuiString("filter.text.change.to.or"));
                operandLabel.addMouseListener(operandAction);
                guiGridPanelBuilder.add(operandLabel);
                break;
            case OR:
                operandLabel.setText(GUIResource.getGuiString("filter.text.or"));
                operandLabel.setToolTipText(GUIResource.getGuiString("filter.text.change.to.and"));
                operandLabel.addMouseListener(operandAction);
                final JPanel separator = GUIGridPanelBuilder.init().insertSeparator("", 20).getFilledPanel() ;
                guiGridPanelBuilder.add(operandLabel)
                        .add(separator ,4)
                        .newRow()
                        .add(getBlankOperandLabel());
                break;
            case NONE:
                JLabel blankLabel = getBlankOperandLabel();
                guiGridPanelBuilder.add(blankLabel);
                break;
        }
    }

    private JLabel getBlankOperandLabel() {
        JLabel blankLabel = new JLabel("");
        resizeComponent(blankLabel);
        return blankLabel;
    }

    private JLabel createHeaderLabel(String text) {
        return new JLabel(text);
    }

    /**
     * isLast decides whether the AND/OR add buttons appear; every row gets a delete button, and
     * glue pushes the buttons to the left.
     */
    private JPanel createActionButtonsPanel(JMoFilter jMoFilter, boolean isLast) {
        final GUIGridPanelBuilder guiGridPanelBuilder = GUIGridPanelBuilder.init();

        if(isLast) {
            guiGridPanelBuilder.add(createAndButton())
                    .add(createOrButton());
        }

        return guiGridPanelBuilder.add(createDeleteButton(jMoFilter))
                .insertGlue()
                .getFilledPanel();
    }

    private JButton createOrButton() {
        JButton orButton = new JButton(GUIResource.getGuiString("filter.text.or"));
        orButton.setToolTipText(GUIResource.getGuiString("filter.text.add.or.condition"));
        orButton.setName("orButton");
        resizeComponent(orButton);
        orButton.addActionListener(e -> {
            // The new condition's index is the current list size, the position it is about to
            // take; with 2 conditions it gets index 2.
            final JMoFilter jMoFilter = new JMoFilter(columns, descriptionHandler, JMoFilter.Operand.OR, jMoFilters.size(), stringifierProvider);
            jMoFilters.add(jMoFilter);
            createLayout();
        });
        return orButton;
    }

    private JButton createAndButton() {
        JButton andButton = new JButton(GUIResource.getGuiString("filter.text.and"));
        andButton.setToolTipText(GUIResource.getGuiString("filter.text.add.and.condition"));
        andButton.setName("andButton");
        resizeComponent(andButton);
        andButton.addActionListener(e -> {
            final JMoFilter jMoFilter = new JMoFilter(columns, descriptionHandler, JMoFilter.Operand.AND, jMoFilters.size(), stringifierProvider);
            jMoFilters.add(jMoFilter);
            createLayout();
        });
        return andButton;
    }

    private JButton createCreateButton() {
        JButton createButton = new JButton(GUIResource.getGuiString("filter.text.create"));
        createButton.setToolTipText(GUIResource.getGuiString("filter.text.create.tooltip"));
        createButton.setName("createButton");
        resizeComponent(createButton, BUTTON_CREATE_SIZE);
        createButton.addActionListener(e -> {
            // The create button only shows while the list is empty, so this condition becomes the
            // first one and takes NONE.
            final JMoFilter jMoFilter = new JMoFilter(columns, descriptionHandler, JMoFilter.Operand.NONE, jMoFilters.size(), stringifierProvider);
            jMoFilters.add(jMoFilter);
            createLayout();
        });
        return createButton;
    }

    private JButton createDeleteButton(JMoFilter jMoFilter) {

        JButton deleteButton = new JButton(IconsResource.getImageIcon("cancelButton"));
        deleteButton.setToolTipText(GUIResource.getGuiString("filter.text.delete.condition"));
        resizeComponent(deleteButton);
        // Keeps the rule that the first condition is NONE. Deleting the first of [NONE a, OR b,
        // AND c] leaves [NONE b, AND c], so b loses its OR.
        deleteButton.addActionListener(e -> {
            jMoFilters.remove(jMoFilter);
            if (!jMoFilters.isEmpty()) {
                jMoFilters.get(0).setOperand(JMoFilter.Operand.NONE);
            }
            createLayout();
        });
        return deleteButton;
    }

    /**
     * Sets the current size and also hands LABEL_SIZE to JComponentUtils, so the label keeps the
     * fixed cell size after the layout runs.
     */
    private void resizeComponent(JLabel label) {
        label.setSize(LABEL_SIZE);
        JComponentUtils.resizeComponent(label, LABEL_SIZE);
    }

    private void resizeComponent(JButton button) {
        resizeComponent(button, BUTTON_SIZE);
    }


    private void resizeComponent(JButton component, Dimension dimension) {
        component.setSize(dimension);
        JComponentUtils.resizeComponent(component, dimension);
        // The margin is zeroed so short button text fits in the small fixed sizes, such as 40x20.
        component.setMargin(new Insets(0, 0, 0, 0));
    }

    /**
     * AND binds tighter than OR. Conditions are ANDed into lastAndFilterAggregated until an OR
     * closes that group into orFiltersAggregated and starts a new group. For [NONE a, AND b, OR c,
     * AND d], the groups are ALL∧a∧b and then c∧d, giving (NONE ∨ (ALL∧a∧b)) ∨ (c∧d). An empty
     * list gives OrFilter(NONE, ALL).
     */
    MoFilter getFilter() {
        MoFilter lastAndFilterAggregated = MoFilter.ALL;
        MoFilter orFiltersAggregated = MoFilter.NONE;
        for(JMoFilter jMoFilter : jMoFilters){
            switch (jMoFilter.getOperand()) {
                case AND:
                    lastAndFilterAggregated = new AndFilter(lastAndFilterAggregated, jMoFilter.getFilter());
                    break;
                case OR:
                    orFiltersAggregated = new OrFilter(orFiltersAggregated, lastAndFilterAggregated);
                    lastAndFilterAggregated = jMoFilter.getFilter();
                    break;
                case NONE:
                    lastAndFilterAggregated = new AndFilter(lastAndFilterAggregated, jMoFilter.getFilter());
                    break;
            }
        }
        return new OrFilter(orFiltersAggregated, lastAndFilterAggregated);
    }


    /**
     * Drops every condition and rebuilds, which brings back the lone create button.
     */
    public void clear() {
        this.jMoFilters = new ArrayList<>();
        createLayout();
    }

    /**
     * True once at least one condition exists, whatever its widgets hold.
     */
    public boolean hasFilter() {
        return !jMoFilters.isEmpty();
    }
}
