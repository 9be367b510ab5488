/*
 * Builds a follow-up view as a horizontal split, with an object tree on the left and a tabbed pane
 * on the right. The tabs come from a FollowUpTabbedPanel chosen by the first treatment definition
 * id, and one global tab is inserted in front of them at index 0. The selection listeners work on
 * that global tab: a new treatment definition empties it, a new stage fills it with a result split
 * panel and passes the stage's entity id to the tabbed panel, and a new result swaps in the
 * details panel. The listeners read tabbedPane and followUpTabbedPanel, which are only set while
 * the layout is built. Modification state and commit are handed to the tabbed panel.
 */
package com.brabetor.client.tech.processes.followup;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.actions.FrameOpeningByIntrospection;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionType;
import com.brabetor.metamodel.functions.treatment.TreatmentResultType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.lang.reflect.Constructor;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;

/**
 * Conteneur à onglets pour les panneaux de suivi.
 */
public class MoFollowUpTabbedPanel extends AbstractMoFollowUpPanel {

    /**
     * Built by getTabbedPanel; index 0 holds the global tab that the selection listeners empty and
     * refill.
     */
    private JTabbedPane tabbedPane;

    /**
     * Set only in createLayout, and only for the yield curve generation definition; isModified,
     * commit and the stage listener all call it.
     */
    private FollowUpTabbedPanel followUpTabbedPanel;


    public MoFollowUpTabbedPanel(final MoAccess moAccess, final MoSelectionHandler selectionHandler,
                                 int treatmentDefId, Long execId) {
        super(moAccess, selectionHandler, treatmentDefId, execId);
    }

    @Override
    protected void addListeners() {
        // Ajout d'un listener pour que lors de la sélection d'une nouvelle classe de traitement
        // on vide l'onglet global.
        selectionHandler.addListener(TreatmentDefinitionType.INSTANCE, new MoSingleSelectionListener() {
            @Override
            public void moSelected(ManagedObject treatmentDefMo) {
                // Only the contents of the global tab are removed, so the tab itself stays in
                // place for the stage listener to refill.
                JComponent panel = (JComponent) tabbedPane.getComponentAt(0);
                if (panel != null) {
                    panel.removeAll();
                    tabbedPane.repaint();
                }
            }
        });

        // Ajout d'un listener pour que lors de la sélection d'un nouvel étage,
        // on enlève l'ancienne sélection de la grille de résultats.
        selectionHandler.addListener(FollowUpType.INSTANCE, new MoSingleSelectionListener() {
            @Override
            public void moSelected(ManagedObject followUpMo) {
                // Clearing the result selection first drops any details shown for the previous
                // stage.
                selectionHandler.clearSelection(TreatmentResultType.INSTANCE);
                JComponent panel = (JComponent) tabbedPane.getComponentAt(0);

                if (panel == null) {
                    return;
                }

                panel.removeAll();
                // Result pages are reloaded before the null check, so deselecting a stage still
                // passes null to loadResultPagesForSelectedExecId.
                loadResultPagesForSelectedExecId(followUpMo);

                if (followUpMo == null) {
                    tabbedPane.repaint();
                    return;
                }

                // The layout is set again on each stage selection, and the new result split panel
                // fills the whole tab.
                panel.setLayout(new BorderLayout());
                panel.add(followUpResultsPanelManager.createResultSplitPanel(true), BorderLayout.CENTER);
                followUpTabbedPanel.setEntityId( followUpMo.get(FollowUpType.ENTITY_ID));

                tabbedPane.repaint();
            }
        });


        // Affiche le panneau de détails lors de la sélection d'un résultat
        selectionHandler.addListener(TreatmentResultType.INSTANCE, new MoSingleSelectionListener() {
            @Override
            public void moSelected(ManagedObject resultMo) {
                // The bottom panel is emptied before the details panel is added, so each result
                // selection leaves exactly one details panel.
                followUpResultsPanelManager.removeAllFromBottomPanel();
                followUpResultsPanelManager.addDetailsPanel();

                tabbedPane.repaint();
            }
        });
    }


    @Override
    @FrameOpeningByIntrospection
    protected void createLayout() {
        // Only the first entry of treatmentDefIds picks the tabbed panel; any other definition
        // falls through to default and leaves followUpTabbedPanel unset.
        int treatmentDefId = treatmentDefIds[0];
        switch (treatmentDefId) {
            case TreatmentDefinitionType.YIELD_CURVE_GENERATION:
                try {
                    // The class is found by its fully qualified name at run time and must offer a
                    // public constructor taking a MoSet and then a MoAccess.
                    Class<?> followUpPanelClass = Class
                            .forName("com.brabetor.attrib.client.panels.followup.integration.FollowUpYieldCurveGenerationPanel");
                    Constructor<?> constructor = followUpPanelClass
                            .getConstructor(new Class<?>[] {MoSet.class, MoAccess.class});
                    followUpTabbedPanel = (FollowUpTabbedPanel) constructor
                            .newInstance(new Object[] {moSet, moAccess});
                } catch (Exception e) {
                    throw new IllegalStateException("Unable to create the yield curve follow-up panel", e);
                } 
                // When the class, constructor or cast fails an IllegalStateException carrying
                // the original cause is thrown.
                break;
            default:
                break;
        }

        JSplitPane mainSplit = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
        // With a resize weight of 0.2, the left tree gets 20% of any extra width when the window
        // grows; the divider starts at 300 pixels.
        mainSplit.setResizeWeight(0.2);
        mainSplit.setOneTouchExpandable(true);
        mainSplit.setContinuousLayout(true);
        mainSplit.add(getTabbedPanel(), JSplitPane.RIGHT);
        mainSplit.add(new JScrollPane(createMoTree()), JSplitPane.LEFT);
        mainSplit.setDividerLocation(300);

        setLayout(new BorderLayout());
        add(mainSplit, BorderLayout.CENTER);
        repaint();
        revalidate();
    }



    private JComponent getTabbedPanel() {
        JPanel tabbedPanel = new JPanel(new BorderLayout());

        // The follow-up panel creates the tabbed pane with its own tabs, and the empty global tab
        // is then put before them at index 0.
        tabbedPane = followUpTabbedPanel.createTabbedPane();

        tabbedPane.add(new JPanel(), 0);
        tabbedPane.setTitleAt(0, ATRResource.getString("FollowUpPanel.Tab.Global"));

        // The filter panel is optional; when it is null, the tabbed pane fills the whole area.
        JPanel filterPanel = followUpTabbedPanel.getFilterPanel();
        if (filterPanel != null) {
            tabbedPanel.add(filterPanel, BorderLayout.NORTH);
        }

        tabbedPanel.add(tabbedPane, BorderLayout.CENTER);
        return tabbedPanel;
    }



    @Override
    public boolean isModified() {
        return followUpTabbedPanel.isModified();
    }



    @Override
    public boolean commit() {
        return followUpTabbedPanel.commit();
    }



    @Override
    public FollowUpTitleProvider getFollowUpTitle(int treatmentDefId) {
        return new FollowUpTitleProvider() {
            @Override
            public String getTitle() {
                // The title is always empty, so only the follow-up icon identifies the frame.
                return "";
            }

            @Override
            public ImageIcon getFrameIcon() {
                return IconsResource.getImageIcon("action.followup");
            }
        };
    }
}
