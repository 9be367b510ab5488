/*
 * Produces a panel in one of two ways. It either builds it synchronously, or returns a placeholder
 * with a running progress panel that a SwingWorker fills once the panel has been built in the
 * background. Actions registered through executeAfterCreation run at once if building has
 * finished; otherwise they are queued and run on the event thread right after the built panel, or
 * an error label, has been inserted. The built flag and the action queue are the state shared
 * between getPanel and executeAfterCreation.
 */
package com.brabetor.client.components.typologies;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.gui.InfiniteProgressPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

public class LazyPanelBuilder {

    private final List<Runnable> postInitActions = new ArrayList<>();
    private final Configuration configuration;
    /**
     * Becomes true in the synchronous path before getPanel returns, and in the lazy path only
     * inside done().
     */
    private boolean panelHasBeenBuilt = false;


    public static LazyPanelBuilder init(Configuration configuration) {
        return new LazyPanelBuilder(configuration);
    }


    private LazyPanelBuilder(Configuration configuration) {
        this.configuration = configuration;
    }


    public JPanel getPanel() {
        JPanel panel;
        if (configuration.shouldLazyLoad()) {
            panel = new JPanel(new BorderLayout());
            InfiniteProgressPanel infiniteProgressPanel = new InfiniteProgressPanel(
                    configuration.getWaitingMessage());
            infiniteProgressPanel.setPreferredSize(new Dimension(300, 300));
            // The waiting message uses a plain font 7 points larger than the panel's default.
            infiniteProgressPanel.setFont(panel.getFont().deriveFont(Font.PLAIN, panel.getFont().getSize() + 7));
            panel.add(infiniteProgressPanel, BorderLayout.CENTER);

            // Starts the animation on a later pass of the event thread.
            SwingUtilities.invokeLater(infiniteProgressPanel::start);

            new SwingWorker<JPanel, Integer>() {

                @Override
                protected JPanel doInBackground() {
                    // createPanel runs off the event dispatch thread here.
                    return configuration.createPanel();
                }


                @Override
                protected void done() {
                    // done() runs on the event thread; the flag is set first, so actions
                    // registered from then on run directly instead of joining the queue.
                    panelHasBeenBuilt = true;
                    infiniteProgressPanel.stop();
                    panel.removeAll();
                    try {
                        panel.add(get(), BorderLayout.CENTER);
                    } catch (InterruptedException | ExecutionException e) {
                        JLabel errorLabel =
                                new JLabel(ATRResource.getString("error") + " " + e.getMessage());
                        errorLabel.setForeground(Color.RED.darker());
                        panel.add(errorLabel, BorderLayout.CENTER);
                    }

                    // Queued actions run only after the content is in place, so they find the
                    // combos already built.
                    postInitActions.forEach(Runnable::run);

                    panel.revalidate();
                }
            }.execute();
        } else {
            // Non-lazy path: the panel is built on the calling thread and returned as is.
            panel = configuration.createPanel();
            panelHasBeenBuilt = true;
        }

        return panel;
    }


    void executeAfterCreation(Runnable action) {
        if (panelHasBeenBuilt) {
            action.run();
        } else {
            postInitActions.add(action);
        }
    }



    public interface Configuration {

        boolean shouldLazyLoad();


        JPanel createPanel();


        String getWaitingMessage();
    }
}
