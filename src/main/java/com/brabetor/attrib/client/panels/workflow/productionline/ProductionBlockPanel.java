/*
 * Builds the collapsible block for one portfolio. A clickable header holding the portfolio label
 * and a separator sits above a single-column stack of production lines, one per production date.
 * In each line the date label is named at column 0 and that date's user tasks follow from column
 * 1, with every label named "row:col". maxColCount records the widest line. A left click on the
 * header toggles the tasks panel's visibility and the label's icon together.
 */
package com.brabetor.attrib.client.panels.workflow.productionline;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.comparators.MoFieldComparator;
import com.brabetor.core.mo.comparators.MoStringifierComparator;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.util.collections.MultiValuesHashMap;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.interfaces.workflow.operations.tasklist.UserTaskType;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JSeparator;

class ProductionBlockPanel extends JPanel {

    private final UserIconProvider userIconProvider;
    /**
     * The tasks grouped by production date. Its keys set the rows, which are re-sorted through a
     * TreeSet rather than taken in map order.
     */
    private final MultiValuesHashMap<Date, ManagedObject> userTaskMosByProductionDate;
    private final List<ProductionLine> productionLines;
    private final ManagedObject portfMo;
    private JPanel tasksPanel;
    /**
     * The largest final col value across lines, which is the task count plus one. It stays 0 when
     * there are no production dates, and then getMaxCountTasks gives -1.
     */
    private int maxColCount;
    private PortfolioLabel portfLabel;
    private final MoDescriptionHandler descriptionHandler;
    private final MoSet moSet;

    ProductionBlockPanel(ManagedObject portfMo, MoDescriptionHandler descriptionHandler, UserIconProvider iconProvider,
                         ProductionsPanel.PopupMenuMouseAdapter popupMenuMouseAdapter,
                         MultiValuesHashMap<Date, ManagedObject> userTaskMosByProductionDate,
                         MoSet moSet) {
        super(new BorderLayout());
        productionLines = new ArrayList<ProductionLine>();
        this.portfMo = portfMo;
        userIconProvider = iconProvider;
        this.userTaskMosByProductionDate = userTaskMosByProductionDate;
        this.descriptionHandler = descriptionHandler;
        this.moSet = moSet;
        // This must run after the assignments above, because createProductionBlockPanel reads
        // portfMo, descriptionHandler, moSet and the task map, and it assigns portfLabel and
        // tasksPanel, which setExpanded needs.
        add(createProductionBlockPanel(popupMenuMouseAdapter), BorderLayout.CENTER);
    }


    int getRowCount() {
        return productionLines.size();
    }

    /**
     * Returning the number of columns including the portfolio column
     *
     * @return col count
     */
    int getColCountWithPortfolio() {
        return maxColCount;
    }

    /**
     * This subtracts the one portfolio column. For example, a widest line with 3 tasks gives
     * maxColCount 4 and returns 3.
     */
    int getMaxCountTasks() {
        return maxColCount - 1;
    }

    /**
     * Builds a component name such as "2:0" for the date label of row 2, or "2:3" for that row's
     * third task.
     */
    static String getLabelName(int row, int col) {
        return row + ":" + col;
    }

    ManagedObject getPortfMo() {
        return portfMo;
    }

    /**
     * Changes the panel's visibility and the label's icon in one step, so the plus or minus sign
     * always matches what is shown.
     */
    void setExpanded(boolean isExpanded) {
        tasksPanel.setVisible(isExpanded);
        portfLabel.setExpanded(isExpanded);
    }

    /**
     * Returns the internal list itself, so callers see the same ProductionLine objects this block
     * holds.
     */
    List<ProductionLine> getProductionLines() {
        return productionLines;
    }

    private JPanel createProductionBlockPanel(ProductionsPanel.PopupMenuMouseAdapter popupMenuMouseAdapter) {
        portfLabel = new PortfolioLabel(portfMo, descriptionHandler, moSet);
        portfLabel.setName("header");

        tasksPanel = new JPanel(new GridLayout(0, 1));
        int row = 0;
        // The TreeSet orders dates by their natural order, earliest first, so row 0 is the
        // earliest production date.
        SortedSet<Date> productionDates = new TreeSet<Date>(userTaskMosByProductionDate.keySet());
        for (Date productionDate : productionDates) {
            List<ManagedObject> userTaskMos = new MoList(userTaskMosByProductionDate.get(productionDate));
            // This first sort by stringified task id acts as the tie-break. Collections.sort is
            // stable, so the later due-date sort in buildUserTaskLabels keeps task-id order among
            // tasks with equal due dates.
            Collections.sort(userTaskMos, new MoStringifierComparator(descriptionHandler.getStringifier(UserTaskType.TASK_ID), moSet));
            ProductionDateLabel productionDateLabel = new ProductionDateLabel(productionDate);
            productionDateLabel.setName(getLabelName(row, 0));

            // Every line in the block shares the one portfolio label, and the date label is added
            // before any task.
            ProductionLine.Builder productionLineBuilder = ProductionLine.Builder.init(this, portfLabel, popupMenuMouseAdapter).addProduction(productionDateLabel);
            buildUserTaskLabels(userTaskMos, row, productionLineBuilder);
            ProductionLine productionLine = productionLineBuilder.get();
            productionLines.add(productionLine);
            JPanel panel = productionLine.getPanel();
            tasksPanel.add(panel);
            row++;
        }
        // The header sits above the tasks panel, so hiding tasksPanel collapses the block to its
        // header row.
        return GUIGridPanelBuilder.init().add(getHeaderPanel()).newRow().add(tasksPanel).getFilledPanel();
    }

    private void buildUserTaskLabels(List<ManagedObject> userTaskMos, int row, ProductionLine.Builder productionLineBuilder) {
        Collections.sort(userTaskMos, new MoFieldComparator(UserTaskType.DUE_DATE, true));
        ManagedObject userTaskMo;
        UserTaskLabel taskLabel;
        int col = 1;
        for (ManagedObject aUserTaskMos : userTaskMos) {
            userTaskMo = aUserTaskMos;
            ImageIcon userIcon = userIconProvider.getUserIcon(userTaskMo.<Integer>get(UserTaskType.USER_ID));
            taskLabel = new UserTaskLabel(userTaskMo, moSet, descriptionHandler, userIcon);
            // The post-increment gives the first task column 1 and leaves col one past the last
            // task.
            taskLabel.setName(getLabelName(row, col++));
            productionLineBuilder.addTask(taskLabel);
        }
        // After the loop col equals the task count plus one. For example, 3 tasks leave col at 4,
        // which replaces a smaller maxColCount.
        maxColCount = col > maxColCount ? col : maxColCount;

    }


    private JPanel getHeaderPanel() {
        JPanel header = new JPanel(new GridBagLayout());
        header.add(portfLabel, new GridBagConstraints(0, 0, 1, 2, 0, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
                new Insets(0, 0, 0, 0), 0, 0));
        header.add(Box.createGlue(), new GridBagConstraints(1, 0, 1, 1, 0, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
                new Insets(0, 0, 0, 0), 0, 0));
        header.add(new JSeparator(), new GridBagConstraints(1, 1, 1, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
                new Insets(0, 0, 0, 0), 0, 0));
        header.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent event) {
                if (MouseEvent.BUTTON1 == event.getButton()) {
                    // Expanding or collapsing is decided from the tasks panel's current
                    // visibility, not from a separate flag.
                    boolean shouldExpand = !tasksPanel.isVisible();
                    setExpanded(shouldExpand);
                }
            }

            @Override
            public void mouseEntered(MouseEvent e) {
                // The label turns blue on hover and back to black on exit; it shows that the
                // header is clickable.
                portfLabel.setForeground(Color.BLUE);
            }

            @Override
            public void mouseExited(MouseEvent e) {
                portfLabel.setForeground(Color.BLACK);
            }
        });
        return header;
    }

}
