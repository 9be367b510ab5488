/*
 * Opens the benchmark dashboard on its VALUATION screen for a benchmark and a valuation period
 * that a provider supplies at click time. The constructor picks one of two text keys depending on
 * whether this is the reference variant, and ties access to the BENCHMARK_DATA right.
 */
package com.brabetor.client.actions.benchmark;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.framemanager.FrameManager;
import com.brabetor.client.framemanager.types.BenchmarkDashBoardActionsFrameType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.rights.AccessFactory;
import com.brabetor.gui.mo.framebuttons.MoOpenFrameAction;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.resources.IconsResource;

import java.util.Date;

/**
 * This class implements a user action
 * Provides, by default, an action name with letters "..." at the end.
 */
public class BenchmarkValuationAction extends MoOpenFrameAction {

    private final BenchmarkFrameParameterProvider parametersProvider;

    public BenchmarkValuationAction(BenchmarkFrameParameterProvider parametersProvider, MoAccess moAccess, boolean isReferenceAction) {
        this.parametersProvider = parametersProvider;

        this.putValue(SMALL_ICON, IconsResource.getImageIcon("action.bench-valo"));

        // One resource text serves as NAME and both descriptions; only the key differs between the
        // two variants.
        if (isReferenceAction) {
            this.putValue(NAME, ATRResource.getStringWithEllipse("view.reference.benchmark.valuation"));
            this.putValue(LONG_DESCRIPTION, ATRResource.getStringWithEllipse("view.reference.benchmark.valuation"));
            this.putValue(SHORT_DESCRIPTION, ATRResource.getStringWithEllipse("view.reference.benchmark.valuation"));

        } else {
            this.putValue(NAME, ATRResource.getStringWithEllipse("view.benchmark.valuation"));
            this.putValue(LONG_DESCRIPTION, ATRResource.getStringWithEllipse("view.benchmark.valuation"));
            this.putValue(SHORT_DESCRIPTION, ATRResource.getStringWithEllipse("view.benchmark.valuation"));
        }

        // Enabled explicitly, and only then is access applied by changeAccess on the next line.
        setEnabled(true);

        this.changeAccess(AccessFactory.init(moAccess, moAccess.getLocale()).accessible(TechUnitRightType.BENCHMARK_DATA));
    }

    @Override
    public void actionPerformed() {
        // No null check here: the benchmark and both dates are passed to frameMo exactly as the
        // provider returns them, null included.
        ManagedObject benchmarkMo = parametersProvider.getBenchmarkMo();

        ManagedObject frameMo = BenchmarkDashBoardActionsFrameType.frameMo(benchmarkMo, BenchmarkDashBoardActionsFrameType.Screen.VALUATION, parametersProvider.getValuationBeginDate(), parametersProvider.getValuationEndDate());
        FrameManager.open(frameMo);
    }

    /**
     * Asked on each action, so the frame uses the benchmark and period current at that moment.
     */
    public static interface BenchmarkFrameParameterProvider {

        ManagedObject getBenchmarkMo();

        Date getValuationBeginDate();

        Date getValuationEndDate();
    }
}
