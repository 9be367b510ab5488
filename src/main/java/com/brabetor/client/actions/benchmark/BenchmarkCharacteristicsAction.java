/*
 * Builds an action that opens the benchmark characteristics frame for whatever benchmark a functor
 * returns when asked. The Builder collects the label choice, an optional set to rebase and the
 * functor, then getAction hands them to the constructor. The constructor sets the display values,
 * ties access to the BENCHMARK_DATA right and, when given a set, registers a change listener. The
 * functor is asked again in both isEnabled and actionPerformed, so the benchmark is never kept in
 * a field. The static showBenchmarkCharacteristicsFrame can also be called on its own.
 */
package com.brabetor.client.actions.benchmark;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.actions.FrameActionChangesListener;
import com.brabetor.client.framemanager.FrameManager;
import com.brabetor.client.framemanager.types.BenchmarkFrameType;
import com.brabetor.client.utils.icons.IconRepository;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.rights.AccessFactory;
import com.brabetor.gui.GUIUtils;
import com.brabetor.gui.mo.framebuttons.MoOpenFrameAction;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.tech.TechUnitRightType;

import java.awt.Component;

public class BenchmarkCharacteristicsAction extends MoOpenFrameAction {

    private final BenchmarkCharacteristicsFunctor functor;
    private final Component parent;

    public BenchmarkCharacteristicsAction(boolean noLabel, String label, BenchmarkCharacteristicsFunctor functor,
                                          MoSet moSetToBeRebased, MoAccess moAccess, Component parent) {
        super();
        this.functor = functor;
        this.parent = parent;
        // With noLabel true, NAME is never set, so the action carries only an icon and description
        // texts.
        if (!noLabel) {
            this.putValue(NAME, label);
        }
        this.putValue(LONG_DESCRIPTION, ATRResource.getStringWithEllipse("view.benchmark"));
        this.putValue(SHORT_DESCRIPTION, ATRResource.getStringWithEllipse("view.benchmark"));
        this.putValue(SMALL_ICON, IconRepository.BENCHMARK_ICON);

        // The right is checked against the caller's MoAccess and its locale; isAccessible() in
        // isEnabled reads back the result.
        changeAccess(AccessFactory.init(moAccess, moAccess.getLocale()).accessible(TechUnitRightType.BENCHMARK_DATA));

        // A null set skips registration; otherwise BenchmarkType changes, unfiltered through
        // MoFilter.ALL, reach a listener tied to that set.
        if (moSetToBeRebased != null)
            moAccess.registerChangesListener(new FrameActionChangesListener(BenchmarkType.INSTANCE, moSetToBeRebased, MoFilter.ALL));
    }

    @Override
    public void actionPerformed() {
        // The busy state starts before the functor is asked, and the finally block clears it even
        // if fetching or opening throws, so the parent is not left busy.
        try {
            GUIUtils.busyOn(parent);
            ManagedObject benchmarkMo = functor.getBenchmarkMo();
            showBenchmarkCharacteristicsFrame(benchmarkMo);
        } finally {
            GUIUtils.busyOff(parent);
        }
    }

    @Override
    public boolean isEnabled() {
        // Enabled only with the right granted, a non-null benchmark and a BENCH_ID other than
        // ALL_BENCHMARKS_ID; because equals is called on the constant, a benchmark whose id is
        // null still passes this test.
        ManagedObject benchmarkMo = functor.getBenchmarkMo();
        return isAccessible() && (benchmarkMo != null)
                && !BenchmarkType.ALL_BENCHMARKS_ID.equals(benchmarkMo.get((Field) BenchmarkType.BENCH_ID));
    }

    /**
     * A null benchmark does nothing; otherwise its BENCH_ID, cast to Integer, picks the frame
     * object that FrameManager opens.
     */
    public static void showBenchmarkCharacteristicsFrame(ManagedObject benchmarkMo) {
        if (benchmarkMo != null) {
            ManagedObject frameMo = BenchmarkFrameType.frameMo((Integer) benchmarkMo.get((Field) BenchmarkType.BENCH_ID));
            FrameManager.open(frameMo);
        }
    }

    public static interface BenchmarkCharacteristicsFunctor {

        ManagedObject getBenchmarkMo();

    }

    /**
     * Defaults: label shown, the ellipsis "view.benchmark" text as label, and no set to rebase.
     */
    public static class Builder {

        private final MoAccess moAccess;
        private final Component parent;
        private final BenchmarkCharacteristicsFunctor functor;

        private boolean noLabel = false;
        private MoSet moSetToBeRebased = null;
        private String label = ATRResource.getStringWithEllipse("view.benchmark");

        public static Builder initialise(MoAccess moAccess, Component parent, BenchmarkCharacteristicsFunctor functor) {
            return new Builder(moAccess, parent, functor);
        }

        private Builder(MoAccess moAccess, Component parent, BenchmarkCharacteristicsFunctor functor) {
            this.moAccess = moAccess;
            this.parent = parent;
            this.functor = functor;
        }

        public Builder withNoLabel() {
            noLabel = true;
            return this;
        }

        /**
         * Clears noLabel, so the last of withNoLabel and withLabel wins:
         * withNoLabel().withLabel("X") shows "X", while withLabel("X").withNoLabel() sets no NAME.
         */
        public Builder withLabel(String label) {
            this.label = label;
            this.noLabel = false;
            return this;
        }

        public Builder needMoSetRebasedOnApply(MoSet moSet) {
            this.moSetToBeRebased = moSet;
            return this;
        }

        public BenchmarkCharacteristicsAction getAction() {
            return new BenchmarkCharacteristicsAction(noLabel, label, functor, moSetToBeRebased, moAccess, parent);
        }

    }

}
