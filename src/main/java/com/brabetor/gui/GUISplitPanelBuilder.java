package com.brabetor.gui;

import java.awt.Dimension;

import javax.swing.JComponent;
import javax.swing.JSplitPane;

/**
 * Builder Class to create Setter-Methods for the SplitPane Components
 * 
 */
public class GUISplitPanelBuilder {
    /**
     * This one shared Dimension instance is handed to every component that receives a default
     * minimum.
     */
    private static final Dimension MINIMUM_SIZE = new Dimension(10, 10);

    private GUISplitPanelBuilder() {
        // Static class
    }

    /**
     * Creates a Horizontal SplitPane builder with a default of splitpane component
     * 
     * @return
     */
    public static HorizontalSplitPanelBuilder initHorizontal() {

        return new HorizontalSplitPanelBuilder();
    }

    /**
     * Creates a Vertical SplitPane builder with a default of splitpane component
     * 
     * @return
     */
    public static VerticalSplitPanelBuilder initVertical() {

        return new VerticalSplitPanelBuilder();
    }

    /**
     * Builder Class for Horizontal SplitPanes
     * 
     */
    public static class HorizontalSplitPanelBuilder {
        private final JSplitPane split;

        private HorizontalSplitPanelBuilder() {
            split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
            // Both builders configure one-touch arrows and live relayout while the divider is
            // dragged.
            split.setOneTouchExpandable(true);
            split.setContinuousLayout(true);
        }

        /**
         * Sets the left component of the Splitpane
         * 
         * @param leftComponent
         * @return
         */
        public HorizontalSplitPanelBuilder setLeft(JComponent leftComponent) {
            // JComponent.getMinimumSize normally computes a size rather than returning null, so
            // this default applies only when an override returns null.
            if (leftComponent.getMinimumSize() == null) {
                leftComponent.setMinimumSize(MINIMUM_SIZE);
            }
            split.add(leftComponent, JSplitPane.LEFT);
            return this;
        }

        /**
         * Sets the right component of the Splitpane
         * 
         * @param rightComponent
         * @return
         */
        public HorizontalSplitPanelBuilder setRight(JComponent rightComponent) {
            if (rightComponent.getMinimumSize() == null) {
                rightComponent.setMinimumSize(MINIMUM_SIZE);
            }
            split.add(rightComponent, JSplitPane.RIGHT);
            return this;
        }

        /**
         * Sets the Divider Location of the Splitpane
         * 
         * @param location
         * @return
         */
        public HorizontalSplitPanelBuilder setDividerLocation(int location) {
            // A pixel location set before the pane is shown may be overridden at first layout.
            split.setDividerLocation(location);
            return this;
        }

        /**
         * Sets the Resize weight for the splitpane
         * 
         * @param weight
         * @return
         */
        public HorizontalSplitPanelBuilder setResizeWeight(double weight) {
            split.setResizeWeight(weight);
            return this;
        }

        /**
         * Returns the built split pane
         * 
         * @return
         */
        public JSplitPane getSplitPane() {
            return this.split;
        }
    }

    /**
     * Builder Class for Vertical SplitPanes
     * 
     */
    public static class VerticalSplitPanelBuilder {
        private final JSplitPane split;

        private VerticalSplitPanelBuilder() {
            split = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
            split.setOneTouchExpandable(true);
            split.setContinuousLayout(true);
        }

        /**
         * Sets the top component of the Splitpane
         * 
         * @param topComponent
         * @return
         */
        public VerticalSplitPanelBuilder setTop(JComponent topComponent) {
            if (topComponent.getMinimumSize() == null) {
                topComponent.setMinimumSize(MINIMUM_SIZE);
            }
            split.add(topComponent, JSplitPane.TOP);
            return this;
        }

        /**
         * Sets the bottom component of the Splitpane
         * 
         * @param bottomComponent
         * @return
         */
        public VerticalSplitPanelBuilder setBottom(JComponent bottomComponent) {
            if (bottomComponent.getMinimumSize() == null) {
                bottomComponent.setMinimumSize(MINIMUM_SIZE);
            }
            split.add(bottomComponent, JSplitPane.BOTTOM);
            return this;
        }

        /**
         * Sets the Divider Location of the Splitpane as a proportion of its size
         * 
         * @param location
         * @return
         */
        public VerticalSplitPanelBuilder setDividerLocation(double location) {
            // A proportional location in the range 0.0 to 1.0 only takes effect once the pane has
            // a size, so call it after the pane is realised.
            split.setDividerLocation(location);
            return this;
        }

        /**
         * Sets the Divider Location of the Splitpane
         * 
         * @param location
         * @return
         */
        public VerticalSplitPanelBuilder setDividerLocation(int location) {
            split.setDividerLocation(location);
            return this;
        }

        /**
         * Sets the Resize weight for the splitpane
         * 
         * @param weight
         * @return
         */
        public VerticalSplitPanelBuilder setResizeWeight(double weight) {
            split.setResizeWeight(weight);
            return this;
        }

        /**
         * Returns the built split pane
         * 
         * @return
         */
        public JSplitPane getSplitPane() {
            return this.split;
        }
    }
}
