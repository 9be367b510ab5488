package com.brabetor.attrib.client;

import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUIResource;
import com.brabetor.monitoring.MemoryProvider;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Builds a {@link JPanel} containing the current memory usage
 */
public class MemoryInfoPanelBuilder {
    /**
     * Creates the panel
     * @param memoryProvider Memory provider
     * @return Panel
     */
    public static JPanel createMemoryUsageInformationPanel(MemoryProvider memoryProvider) {
        // GC is requested first so that the figures shown exclude garbage that can already be
        // collected.
        forceGarbageCollector();

        GUIGridPanelBuilder builder = GUIGridPanelBuilder.init();
        GUIGridPanelBuilder guiGridPanelBuilder = builder
                .add(new JLabel("<html><b>" + GUIResource.getGuiString("message.text.memoryUsed") + "</b></html>"))
                .newRow()
                .add(getMemoryUsedAsLabel(memoryProvider))
                .newRow()
                .add(getMemoryUsedAsPercentAsLabel(memoryProvider))
                .newRow();
        JPanel memoryUsagePanel = guiGridPanelBuilder.getPanel();
        memoryUsagePanel.setBorder(null);
        memoryUsagePanel.setOpaque(false);
        return memoryUsagePanel;
    }

    /** Requests a garbage collection before the memory is measured */
    private static void forceGarbageCollector() {
        Runtime runtime = Runtime.getRuntime();
        runtime.gc();
    }

    /**
     * Get the {@link JLabel} used to display the memory usage as a percentage
     * @param memoryProvider Memory provider
     * @return Label
     */
    private static JLabel getMemoryUsedAsPercentAsLabel(MemoryProvider memoryProvider) {
        String memoryUsed = String.valueOf(getMemoryUsedAsPercent(memoryProvider) + "%");
        JLabel jLabel = new JLabel(memoryUsed);
        jLabel.setName("memoryUsedPercent");
        return jLabel;
    }

    /**
     * Get the {@link JLabel} used to display the memory usage
     * @param memoryProvider Memory provider
     * @return Label
     */
    private static JLabel getMemoryUsedAsLabel(MemoryProvider memoryProvider) {
        // Used memory is converted to MB with one decimal, using the unit text from the resources.
        JLabel jLabel = new JLabel(convertMega(getUsedMemoryAsKo(memoryProvider)) + " " + GUIResource.getGuiString("memory.unit"));
        jLabel.setName("memoryUsedMo");
        return jLabel;
    }

    /**
     * Compute the used memory
     * @param memoryProvider Memory provider
     * @return Memory used
     */
    private static int getUsedMemoryAsKo(MemoryProvider memoryProvider) {
        // Each value is divided by 1024 before the cast to int; a heap of 2 TB or more of KB would
        // overflow int.
        int totalMemory = (int) (memoryProvider.totalMemory() / 1024);
        int freeMemory = (int) (memoryProvider.freeMemory() / 1024);
        return totalMemory - freeMemory;
    }

    /**
     * Convert memory value in kilo octet to mega octet
     * @param value Value to convert
     * @return Converted value
     */
    private static float convertMega(int value) {
        // The KB value is multiplied by 10 and divided by 1024 in integer arithmetic, then by
        // 10.0, giving MB truncated to one decimal. For example, 524288 KB gives 5120 / 10 =
        // 512.0.
        return value * 10L / 1024L / 10.0F;
    }

    /**
     * Compute the memory percent
     * @param memoryProvider Memory Provider
     * @return Percentage as int
     */
    private static int getMemoryUsedAsPercent(MemoryProvider memoryProvider) {
        int maxMemory = (int) (memoryProvider.maxMemory() / 1024);
        // Usage is a share of the maximum heap, not of the current total. A maxMemory under 1 KB
        // would make the divisor 0.
        return (getUsedMemoryAsKo(memoryProvider) * 100 / maxMemory);
    }
}
