/*
 * One row of a production block: a date label and then user task labels, in a panel built by a
 * grid panel builder. Builder gathers the labels and gives each task label a click listener that
 * reports the label itself. The ProductionLine constructor gives the panel and date label a
 * listener that reports the line. All task labels share one ProductionLineProvider, which is
 * filled in only when the line's constructor runs. Selection paints the panel SAND and tells the
 * task labels and the listeners.
 */
package com.brabetor.attrib.client.panels.workflow.productionline;

import com.brabetor.attrib.client.panels.workflow.WorkflowUtils;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.gui.GUIGridPanelBuilder;

import java.awt.Color;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

class ProductionLine {
    private final PortfolioLabel portfolioLabel;
    private final ProductionDateLabel productionDateLabel;
    private final List<UserTaskLabel> userTaskLabels;
    private final JPanel panel;
    /**
     * This is captured before any selection, so unselecting restores the panel's own background
     * instead of a hard-coded color.
     */
    private final Color defaultBackground;
    private boolean isSelected;

    private ProductionLine(GUIGridPanelBuilder gridPanelBuilder, PortfolioLabel portfolioLabel,
                           ProductionDateLabel productionDateLabel, List<UserTaskLabel> userTaskLabels,
                           final ProductionsPanel.PopupMenuMouseAdapter popupMenuMouseAdapter,
                           final ProductionBlockPanel productionBlockPanel,
                           final ProductionLineProvider productionLineProvider) {
        this.portfolioLabel = portfolioLabel;
        this.productionDateLabel = productionDateLabel;
        this.userTaskLabels = userTaskLabels;
        panel = gridPanelBuilder.getFilledPanel();
        defaultBackground = panel.getBackground();
        panel.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));

        MouseAdapter mouseAdapter = new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent e) {
                // A right click opens the popup first, and then every click, of any button, is
                // reported with isRightClick telling which kind it was.
                boolean isRightClick = e.getButton() == MouseEvent.BUTTON3;
                if (isRightClick) {
                    popupMenuMouseAdapter.showPopup(e);
                }
                popupMenuMouseAdapter.clicked(productionBlockPanel, ProductionLine.this, isRightClick);
            }
        };
        panel.addMouseListener(mouseAdapter);
        productionDateLabel.addMouseListener(mouseAdapter);
        // This closes the loop with the task labels: addTask gave them this provider before the
        // line existed, and until this call getProductionLine returns null.
        productionLineProvider.setProductionLine(this);
    }

    public ManagedObject getSelectedPortfolioMo() {
        return portfolioLabel.getPortfMo();
    }

    /**
     * The cells come in export order: portfolio, date, then the task labels in column order. For
     * example, 2 tasks give 4 entries.
     */
    List<ExportFunctor> getLine() {
        ArrayList<ExportFunctor> exportFunctors = new ArrayList<ExportFunctor>();
        exportFunctors.add(portfolioLabel);
        exportFunctors.add(productionDateLabel);
        exportFunctors.addAll(userTaskLabels);
        return exportFunctors;
    }

    JPanel getPanel() {
        return panel;
    }

    /**
     * Every task label learns the new state. Listeners receive this line on selection and null on
     * unselection, so a null means no line is selected.
     */
    void setSelected(boolean isSelected, List<UserTaskLabelSelectionHandler.Listener> listeners) {
        this.isSelected = isSelected;
        panel.setBackground(isSelected ? WorkflowUtils.SAND : defaultBackground);
        for (UserTaskLabel userTaskLabel : userTaskLabels) {
            userTaskLabel.setLineSelected(isSelected);
        }
        for (UserTaskLabelSelectionHandler.Listener listener : listeners) {
            listener.lineSelected(isSelected ? this : null);
        }
        // The repaint makes the background change show at once.
        panel.repaint();
    }


    public void unselect(List<UserTaskLabelSelectionHandler.Listener> listeners) {
        setSelected(false, listeners);
    }

    public void select(List<UserTaskLabelSelectionHandler.Listener> listeners) {
        setSelected(true, listeners);
    }

    public boolean isSelected() {
        return isSelected;
    }

    interface ProductionLineProvider {
        ProductionLine getProductionLine();

        void setProductionLine(ProductionLine productionLine);
    }

    /**
     * Collects one line's labels and listeners. ProductionBlockPanel calls addProduction before
     * the addTask calls, then get once.
     */
    static class Builder {
        private final GUIGridPanelBuilder gridPanelBuilder;
        private ProductionDateLabel productionDateLabel;
        private final List<UserTaskLabel> userTaskLabels = new ArrayList<UserTaskLabel>();
        private final ProductionBlockPanel productionBlockPanel;
        private final PortfolioLabel portfolioLabel;
        private final ProductionsPanel.PopupMenuMouseAdapter popupMenuMouseAdapter;
        private final ProductionLineProvider productionLineProvider;

        private Builder(ProductionBlockPanel productionBlockPanel,
                        PortfolioLabel portfolioLabel,
                        ProductionsPanel.PopupMenuMouseAdapter popupMenuMouseAdapter) {
            this.productionBlockPanel = productionBlockPanel;
            this.portfolioLabel = portfolioLabel;
            this.popupMenuMouseAdapter = popupMenuMouseAdapter;
            gridPanelBuilder = GUIGridPanelBuilder.init();
            // There is one provider per builder. It is shared by all of this line's task labels
            // and set by the ProductionLine that get creates.
            productionLineProvider = new ProductionLineProviderImpl();
        }

        static Builder init(ProductionBlockPanel productionBlockPanel,
                            PortfolioLabel portfolioLabel,
                            ProductionsPanel.PopupMenuMouseAdapter popupMenuMouseAdapter) {
            return new Builder(productionBlockPanel, portfolioLabel, popupMenuMouseAdapter);
        }

        Builder addProduction(ProductionDateLabel productionDateLabel) {
            this.productionDateLabel = productionDateLabel;
            gridPanelBuilder.add(productionDateLabel, new Insets(0, 6, 0, 0));
            return this;
        }

        Builder addTask(final UserTaskLabel userTaskLabel) {
            // The provider is still empty at this point; it gains its line only when get builds
            // the ProductionLine.
            userTaskLabel.setProductionLineProvider(productionLineProvider);
            userTaskLabels.add(userTaskLabel);
            // The listener captures this label, so a click on a task reports the label to the
            // popup adapter rather than the line.
            userTaskLabel.addMouseListener(new MouseAdapter() {

                @Override
                public void mouseClicked(MouseEvent e) {
                    boolean isRightClick = e.getButton() == MouseEvent.BUTTON3;
                    if (isRightClick) {
                        popupMenuMouseAdapter.showPopup(e);
                    }
                    popupMenuMouseAdapter.clicked(productionBlockPanel, userTaskLabel, isRightClick);
                }
            });
            gridPanelBuilder.add(userTaskLabel, new Insets(0, 0, 0, 0));
            return this;
        }

        ProductionLine get() {
            return new ProductionLine(gridPanelBuilder, portfolioLabel, productionDateLabel, userTaskLabels,
                    popupMenuMouseAdapter, productionBlockPanel, productionLineProvider);
        }

        static class ProductionLineProviderImpl implements ProductionLineProvider {
            ProductionLine productionLine;

            @Override
            public ProductionLine getProductionLine() {
                return productionLine;
            }

            @Override
            public void setProductionLine(ProductionLine productionLine) {
                this.productionLine = productionLine;
            }
        }

    }
}
