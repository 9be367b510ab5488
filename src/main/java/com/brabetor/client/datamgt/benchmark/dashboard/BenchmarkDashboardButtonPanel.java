/*
 * Builds the benchmark dashboard's side column of buttons, grouped into three titled panels
 * stacked top to bottom: actions, official numbers and treatments. Most buttons wrap an action
 * bound to the shared selection handler and the benchmark type, so they work on the benchmark
 * currently selected on the dashboard. The two check buttons build a check-launch frame for the
 * selected benchmark's id and open it through the frame manager. The create button does not depend
 * on the selection; it is kept disabled whenever the user's right is read-only.
 */
package com.brabetor.client.datamgt.benchmark.dashboard;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.datamgt.benchmark.dashboard.action.OpenBenchCharacAction;
import com.brabetor.client.datamgt.benchmark.dashboard.action.OpenBenchmarkClassifiedWeightAction;
import com.brabetor.client.datamgt.benchmark.dashboard.action.OpenBenchmarkSettingAction;
import com.brabetor.client.datamgt.benchmark.dashboard.action.OpenBenchmarkValuationAction;
import com.brabetor.client.datamgt.benchmark.dashboard.action.OpenCompositeLinksAction;
import com.brabetor.client.datamgt.benchmark.dashboard.action.OpenPortfolioConfigAction;
import com.brabetor.client.framemanager.FrameManager;
import com.brabetor.client.framemanager.types.BenchmarkFrameType;
import com.brabetor.client.framemanager.types.LaunchCheckFrameType;
import com.brabetor.client.framemanager.types.LaunchCheckFrameType.CheckFrameParamProvider;
import com.brabetor.client.framemanager.types.LaunchCheckFrameType.GraphicalInformation;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.gui.mo.JMoButton;
import com.brabetor.gui.mo.framebuttons.JMoFrameButton;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.misc.ScreenCodesType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.resources.IconsResource;
import com.brabetor.treatments.repository.checks.ControlPhase;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import org.jetbrains.annotations.NotNull;

/**
 * Contains the buttons used in the BenchmarkDashboard
 */
public class BenchmarkDashboardButtonPanel extends JPanel {

    /**
     * Static factory that only calls the private constructor; callers receive the panel typed as a
     * plain JPanel.
     */
    public static JPanel createButtonsPanel(MoSelectionHandler selectionHandler, MoAccess moAccess, MoSet moSet, boolean isRightReadOnly) {
        return new BenchmarkDashboardButtonPanel(selectionHandler, moAccess, moSet, isRightReadOnly);
    }

    private BenchmarkDashboardButtonPanel(MoSelectionHandler selectionHandler, MoAccess moAccess, MoSet moSet, boolean isRightReadOnly) {
        // A 20-unit row separates the actions group from the two groups below it, which are
        // stacked with default row spacing.
        add(GUIGridPanelBuilder.init()
                .add(createActionPanel(selectionHandler, moAccess, moSet, isRightReadOnly))
                .newRow(20)
                .add(createOfficialNumbersPanel(selectionHandler, moAccess))
                .newRow()
                .add(createProcessPanel(selectionHandler, moAccess))
                .newRow()
                .getFilledPanel());
    }

    @NotNull
    private JPanel createProcessPanel(MoSelectionHandler selectionHandler, MoAccess moAccess) {
        // The two consecutive newRow calls leave an empty row between the valuation button and the
        // two check buttons.
        JPanel processPanel = GUIGridPanelBuilder.init()
                .add(createOpenBenchmarkValuationPanel(moAccess, selectionHandler))
                .newRow()
                .newRow()
                .add(createMissingDataControlsButton(selectionHandler))
                .newRow()
                .add(createDataConsistencyControlsButton(selectionHandler))
                .applyToAllComponents(component -> {
                    // Only JButton instances are left-aligned, so their icons and labels line up
                    // down the column; other components keep their own alignment.
                    if (component instanceof JButton) {
                        ((JButton) component).setHorizontalAlignment(SwingConstants.LEFT);
                    }
                })
                .getFilledPanel();
        // The group title is read from the resource bundle, so it follows the user's locale.
        processPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("batch.BatchPanel.label.Treatments")));
        return processPanel;
    }

    @NotNull
    private JPanel createOfficialNumbersPanel(MoSelectionHandler selectionHandler, MoAccess moAccess) {
        // Holds the setting and classified-weight buttons, both bound to the current benchmark
        // selection.
        JPanel officialNumbersPanel = GUIGridPanelBuilder.init()
                .add(createOpenBenchmarkSettingPanel(moAccess, selectionHandler))
                .newRow()
                .add(createOpenClassifiedWeightPanel(moAccess, selectionHandler))
                .newRow()
                .applyToAllComponents(component -> {
                    if (component instanceof JButton) {
                        ((JButton) component).setHorizontalAlignment(SwingConstants.LEFT);
                    }
                })
                .getFilledPanel();

        officialNumbersPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("dashboard.Official.Numbers")));
        return officialNumbersPanel;
    }

    @NotNull
    private JPanel createActionPanel(MoSelectionHandler selectionHandler, MoAccess moAccess, MoSet moSet, boolean isRightReadOnly) {
        // The extra 10-unit row sets the selection-independent create button apart from the three
        // selection-driven buttons above it.
        JPanel actionPanel = GUIGridPanelBuilder.init()
                .add(createOpenBenchmarkCharacPanel(selectionHandler, moAccess, moSet))
                .newRow()
                .add(createOpenPortfolioConfigPanel(selectionHandler, moAccess))
                .newRow()
                .add(createCompositeLinksPanel(selectionHandler, moAccess))
                .newRow()
                .newRow(10)
                .add(createNewBenchmarkAction(isRightReadOnly, moSet))
                .newRow()
                .applyToAllComponents(component -> {
                    if (component instanceof JButton) {
                        ((JButton) component).setHorizontalAlignment(SwingConstants.LEFT);
                    }
                })
                .getFilledPanel();

        actionPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("dashboard.Actions")));
        return actionPanel;
    }

    private static JMoFrameButton createOpenBenchmarkCharacPanel(MoSelectionHandler selectionHandler, MoAccess moAccess, MoSet moSet) {
        // Unlike the other frame buttons, this action also receives the shared MoSet.
        return new JMoFrameButton(new OpenBenchCharacAction(moAccess, selectionHandler, moSet), BenchmarkType.INSTANCE, selectionHandler);
    }

    private static JMoFrameButton createOpenPortfolioConfigPanel(MoSelectionHandler selectionHandler, MoAccess moAccess) {
        return new JMoFrameButton(new OpenPortfolioConfigAction(moAccess, selectionHandler), BenchmarkType.INSTANCE, selectionHandler);
    }

    private static JMoFrameButton createCompositeLinksPanel(MoSelectionHandler selectionHandler, MoAccess moAccess) {
        return new JMoFrameButton(new OpenCompositeLinksAction(moAccess, selectionHandler), BenchmarkType.INSTANCE, selectionHandler);
    }

    private static void showBenchCharacPanelInCreationMode(MoSet moSet) {
        // Passes null in place of an existing frame object, together with a commit functor bound
        // to the shared MoSet.
        ManagedObject frame = BenchmarkFrameType.frameMo(null, new OnBenchmarkCharacCommitFunctor(moSet));
        FrameManager.open(frame);
    }

    private static JButton createNewBenchmarkAction(boolean isRightReadOnly, MoSet moSet) {
        // Opens the benchmark characteristics frame in creation mode.
        CustomAbstractAction newAction = new CustomAbstractAction() {
            @Override
            public void actionPerformed() {
                showBenchCharacPanelInCreationMode(moSet);
            }

            /*
             * Ensure that we are not enabling this action (here executed through a button), when it should be disabled.
             * Indeed button inherits from actions their state. Which can be wrong in this case.
             */
            @Override
            public void setEnabled(boolean newValue) {
                // Any enable request is combined with the right: with isRightReadOnly true,
                // setEnabled(true) still stores false; with it false, the requested value passes
                // through unchanged.
                super.setEnabled(!isRightReadOnly && newValue);
            }
        };

        // Sets the initial state, which goes through the override above: enabled exactly when the
        // right is not read-only.
        newAction.setEnabled(!isRightReadOnly);
        newAction.putValue(Action.SMALL_ICON, IconsResource.getImageIcon("new.benchmark"));
        // The label and the tooltip both come from resource keys with an ellipsis added, since the
        // button opens a further frame.
        newAction.putValue(Action.NAME, ATRResource.getStringWithEllipse("dashboard.Create"));
        newAction.putValue(Action.SHORT_DESCRIPTION, ATRResource.getStringWithEllipse("new.benchmark"));

        JButton newBtn = new JButton(newAction);
        // A fixed component name, separate from the localized label, so the button can be found by
        // name.
        newBtn.setName("New");
        return newBtn;
    }

    private static JMoFrameButton createOpenBenchmarkValuationPanel(MoAccess moAccess, MoSelectionHandler selectionHandler) {
        return new JMoFrameButton(new OpenBenchmarkValuationAction(moAccess, selectionHandler), BenchmarkType.INSTANCE, selectionHandler);
    }

    private static JButton createMissingDataControlsButton(MoSelectionHandler selectionHandler) {

        // The label appends the ellipsis by hand, and the button is tied to the benchmark type and
        // the selection handler; the lambda receives the selected benchmark.
        JMoButton missingDataControlsButton = new JMoButton(
                ATRResource.getString("menu.data.checks") + "...",
                IconsResource.getImageIcon("run.check"),
                BenchmarkType.INSTANCE,
                selectionHandler,
                benchmarkMo -> {

                    // Supplies the title key, data-availability phase, the benchmark-check launch
                    // right, screen code and benchmark graphics that the check-launch frame reads.
                    CheckFrameParamProvider paramProvider = new CheckFrameParamProvider() {
                        @Override
                        public String getTitleKey() {
                            return "menu.data.checks";
                        }

                        @Override
                        public ControlPhase getControlPhase() {
                            return ControlPhase.DATA_AVAILABILITY;
                        }

                        @Override
                        public ManagedObject getUnitRight() {
                            return TechUnitRightType.LAUNCH_BENCHMARK_CHECK;
                        }

                        @Override
                        public ManagedObject getCode() {
                            return ScreenCodesType.IMPORT_MISSING_DATA_CONTROL_RUN;
                        }

                        public GraphicalInformation getGraphicalInformation() {
                            return GraphicalInformation.BENCHMARK;
                        }
                    };

                    // The phase is passed both here and through the provider, and both name
                    // DATA_AVAILABILITY. The benchmark id is cast to Integer, so a value of any
                    // other type in that field makes the click throw ClassCastException.
                    ManagedObject frameMo = LaunchCheckFrameType.frameMo(paramProvider, ControlPhase.DATA_AVAILABILITY, 2, (Integer) benchmarkMo.get((Field) BenchmarkType.BENCH_ID));
                    FrameManager.open(frameMo);
                }
        );
        missingDataControlsButton.setName("missingDataControlsButton");
        return missingDataControlsButton;
    }

    private static JButton createDataConsistencyControlsButton(MoSelectionHandler selectionHandler) {

        // Same structure as the missing-data button; only the title key, control phase, screen
        // code and component name differ.
        JMoButton dataConsistencyControlsButton = new JMoButton(
                ATRResource.getString("menu.data.consistency.checks") + "...",
                IconsResource.getImageIcon("run.check"),
                BenchmarkType.INSTANCE,
                selectionHandler,
                benchmarkMo -> {

                    CheckFrameParamProvider paramProvider = new CheckFrameParamProvider() {
                        @Override
                        public String getTitleKey() {
                            return "menu.data.consistency.checks";
                        }

                        @Override
                        public ControlPhase getControlPhase() {
                            return ControlPhase.DATA_CONSISTENCY;
                        }

                        @Override
                        public ManagedObject getUnitRight() {
                            return TechUnitRightType.LAUNCH_BENCHMARK_CHECK;
                        }

                        @Override
                        public ManagedObject getCode() {
                            return ScreenCodesType.DATA_PRESENCE_BENCHMARK_RUN;
                        }

                        public GraphicalInformation getGraphicalInformation() {
                            return GraphicalInformation.BENCHMARK;
                        }
                    };

                    // The phase argument matches the provider's DATA_CONSISTENCY; the rest of the
                    // call repeats the missing-data button.
                    ManagedObject frameMo = LaunchCheckFrameType.frameMo(paramProvider, ControlPhase.DATA_CONSISTENCY, 2, (Integer) benchmarkMo.get((Field) BenchmarkType.BENCH_ID));
                    FrameManager.open(frameMo);
                }
        );
        // A distinct component name keeps the two check buttons apart in name lookups.
        dataConsistencyControlsButton.setName("dataConsistencyControlsButton");
        return dataConsistencyControlsButton;
    }

    private static JMoFrameButton createOpenBenchmarkSettingPanel(MoAccess moAccess, MoSelectionHandler selectionHandler) {
        // Belongs to the official-numbers group; like the other frame buttons it takes its
        // benchmark from the selection handler.
        return new JMoFrameButton(new OpenBenchmarkSettingAction(moAccess, selectionHandler), BenchmarkType.INSTANCE, selectionHandler);
    }

    private static JMoFrameButton createOpenClassifiedWeightPanel(MoAccess moAccess, MoSelectionHandler selectionHandler) {
        return new JMoFrameButton(new OpenBenchmarkClassifiedWeightAction(moAccess, selectionHandler), BenchmarkType.INSTANCE, selectionHandler);
    }
}
