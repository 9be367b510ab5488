/*
 * Opens the results screen that matches the result row selected in a returns consistency check.
 * updateState reads the row's MODULE value and builds one of three OpenResultsFunctor instances:
 * total return goes to the external performance frame, EQA goes to the Brinson restitution frame,
 * and any other module goes to the portfolio returns frame. Each functor carries a post-processor.
 * When the frame is opened, the post-processor reads portfolio, date and frequency fields from the
 * row and pushes them into the frame through FrameProvider.init. updateState must run before
 * actionPerformed or getAccess, because both depend on the functor it stores.
 */
package com.brabetor.attrib.client.panels.check.returnconsistency;

import com.brabetor.attrib.client.panels.batch.OpenResultsFunctor;
import com.brabetor.attrib.client.panels.restitution.brinson.RestitutionBrinsonMainFrame;
import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.composites.gips.portfolioreturns.GipsPortfolioReturnsResultsFrame;
import com.brabetor.client.dialogs.ExceptionDialog;
import com.brabetor.client.tech.processes.utils.FrameProvider;
import com.brabetor.client.tech.processes.utils.FrameProviderFactory;
import com.brabetor.client.totalreturn.externalperf.frames.ExternalPerfResultIFrame;
import com.brabetor.client.utils.icons.IconRepository;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.rights.Access;
import com.brabetor.core.rights.AccessFactory;
import com.brabetor.gui.action.ActionInfoBuilder;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.gui.mo.utils.AccessProvider;
import com.brabetor.metamodel.returnconsistency.ReturnsConsistencyCheckGraphicalType;
import com.brabetor.metamodel.returnconsistency.ReturnsConsistencyCheckType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.resources.IconsResource;

import java.util.Date;

import javax.swing.ImageIcon;
import javax.swing.JInternalFrame;

public class OpenResultAction extends CustomAbstractAction implements AccessProvider {
    /**
     * When true, the action stays disabled even when a result frame is available for the selected
     * row.
     */
    private final boolean isRightReadOnly;
    private final MoAccess moAccess;
    /**
     * Only the portfolio returns branch uses this set, to resolve the period and portfolio objects
     * linked from the row.
     */
    private final MoSet moSet;

    /**
     * Replaced on every updateState call; null means the current row has no openable result, so
     * the action is a no-op and reports itself as unsupported.
     */
    private OpenResultsFunctor openResultsFunctor;

    OpenResultAction(MoSet moSet, MoAccess moAccess, boolean isRightReadOnly) {
        super(ActionInfoBuilder.init()
                .withLabel(ATRResource.getStringWithEllipse("view.results"))
                .get());
        this.moSet = moSet;
        this.moAccess = moAccess;
        this.isRightReadOnly = isRightReadOnly;
        // The action starts disabled and is only enabled by updateState once a row with a module
        // is selected.
        setEnabled(false);
    }

    /**
     * Errors from opening the frame are shown in an ExceptionDialog instead of reaching the Swing
     * event thread.
     */
    public void actionPerformed() {
        try {
            if (openResultsFunctor == null) {
                return;
            }
            open();
        } catch (Exception e1) {
            ExceptionDialog.showException(e1);
        }
    }

    /**
     * Called when the selected result row changes; a null row disables the action and keeps the
     * default results icon.
     */
    public void updateState(ManagedObject returnConsistencyCheckResultMo) {
        ImageIcon icon = IconRepository.DEFAULT_RESULTS;
        if (returnConsistencyCheckResultMo != null) {
            String module = returnConsistencyCheckResultMo.get(ReturnsConsistencyCheckGraphicalType.MODULE);
            // A row without a module clears the functor, so isSupported turns false and the action
            // below becomes disabled.
            if (module == null) {
                openResultsFunctor = null;
            } else {
                // A new factory is created per selection, and each builder asks it for its own
                // FrameProvider.
                FrameProviderFactory frameProviderFactory = new FrameProviderFactory();
                // Modules are matched against the enum constants' toString values, so an unknown
                // or differently spelled module string falls through to the portfolio returns
                // branch.
                if (ReturnsConsistencyCheckType.Module.TOTAL_RETURN.toString().equals(module)) {
                    openResultsFunctor = createForExternalPerf(returnConsistencyCheckResultMo, frameProviderFactory);
                } else if (ReturnsConsistencyCheckType.Module.EQA.toString().equals(module)) {
                    openResultsFunctor = createForEquity(returnConsistencyCheckResultMo, frameProviderFactory);
                } else {
                    openResultsFunctor = createForComputePortfolioReturns(returnConsistencyCheckResultMo, frameProviderFactory);
                }
                icon = getResultIcon();
            }
            boolean isSupported = isSupported();
            // Enabled only when the user has write rights and a functor was chosen; for example, a
            // read-only user on an EQA row gets a disabled action with the restitution icon.
            setEnabled(!isRightReadOnly && isSupported);
        } else {
            setEnabled(false);
        }
        // A null icon from the functor is replaced by the empty icon rather than left unset.
        ImageIcon currentIcon = icon == null ? IconRepository.EMPTY_ICON : icon;
        putValue(SMALL_ICON, currentIcon);
    }

    @Override
    public Access getAccess() {
        // With no functor there is no right object to check, so full access is reported and the
        // action's own disabled state governs it.
        if (!isSupported()) {
            return Access.FULL;
        }
        return AccessFactory.init(moAccess, moAccess.getLocale())
                .accessible(openResultsFunctor.getRightMo());
    }

    /**
     * Unlike the two other builders, this one passes false as the last OpenResultsFunctor
     * argument.
     */
    private OpenResultsFunctor createForExternalPerf(ManagedObject returnConsistencyCheckResultMo, FrameProviderFactory frameProviderFactory) {
        OpenResultsFunctor.FrameInfo frameInfo = new OpenResultsFunctor.FrameInfo(ExternalPerfResultIFrame.class, TechUnitRightType.TOTAL_RETURN_RESULTS, IconsResource.getImageIcon("restTotalReturn"), "EXTERNAL_PERF_RESULT_MENU_ACTION");
        FrameProvider frameProvider = frameProviderFactory.get();
        return new OpenResultsFunctor(frameInfo,
                new TotalReturnPostProcessFunctor(returnConsistencyCheckResultMo, frameProvider), frameProvider, false);
    }

    private OpenResultsFunctor createForEquity(ManagedObject returnConsistencyCheckResultMo, FrameProviderFactory frameProviderFactory) {
        OpenResultsFunctor.FrameInfo frameInfo = new OpenResultsFunctor.FrameInfo(RestitutionBrinsonMainFrame.class, TechUnitRightType.EQUITY_ATTRIBUTION_RESULTS, IconsResource.getImageIcon("action.restitution-action"), "ATTRIBUTION_RESTITUTION_MENU_ACTION");
        FrameProvider frameProvider = frameProviderFactory.get();
        return new OpenResultsFunctor(frameInfo,
                new EquityPostProcessFunctor(returnConsistencyCheckResultMo, frameProvider), frameProvider, true);
    }

    private OpenResultsFunctor createForComputePortfolioReturns(ManagedObject returnConsistencyCheckResultMo, FrameProviderFactory frameProviderFactory) {
        OpenResultsFunctor.FrameInfo frameInfo = new OpenResultsFunctor.FrameInfo(GipsPortfolioReturnsResultsFrame.class, TechUnitRightType.GIPS_PORTFOLIO_RETURNS, IconsResource.getImageIcon("gips.portfolioReturns.results"), "GIPS_PORTFOLIO_RETURNS_DATA");
        FrameProvider frameProvider = frameProviderFactory.get();
        return new OpenResultsFunctor(frameInfo,
                new PortfolioResultsPostProcessFunctor(frameProvider, returnConsistencyCheckResultMo, moSet), frameProvider, true);
    }

    /**
     * Reads the portfolio, calculation date and frequency from the row only when process runs,
     * then hands them to the external performance frame's selection; the other two selection
     * arguments are left null.
     */
    private static class TotalReturnPostProcessFunctor extends OpenResultsFunctor.AbstractPostProcessFunctor {
        private final ManagedObject returnConsistencyCheckResultMo;
        final FrameProvider frameProvider;

        private TotalReturnPostProcessFunctor(ManagedObject returnConsistencyCheckResultMo, FrameProvider frameProvider) {
            this.frameProvider = frameProvider;
            this.returnConsistencyCheckResultMo = returnConsistencyCheckResultMo;
        }

        @Override
        public void process(String frameName) throws Exception {
            final Integer entityTypeId = 1;
            final Integer entityId = returnConsistencyCheckResultMo.get(ReturnsConsistencyCheckGraphicalType.PORTFOLIO_ID);
            final Date calculDate = returnConsistencyCheckResultMo.get(ReturnsConsistencyCheckGraphicalType.CALCUL_DATE);
            final Integer periodId = returnConsistencyCheckResultMo.get(ReturnsConsistencyCheckGraphicalType.FREQUENCY_ID);
            // The initialiser casts to ExternalPerfResultIFrame, which relies on the FrameInfo
            // built in createForExternalPerf naming that frame class.
            frameProvider.init(frameName, new FrameProvider.FrameInitialiser() {
                public void initialise(final JInternalFrame iFrame) {
                    ((ExternalPerfResultIFrame) iFrame).initialiseSelection(entityTypeId, entityId, null, periodId, null, calculDate);
                }
            });
        }

    }

    private static class EquityPostProcessFunctor extends OpenResultsFunctor.AbstractPostProcessFunctor {
        private final ManagedObject returnConsistencyCheckResultMo;
        private final FrameProvider frameProvider;

        private EquityPostProcessFunctor(ManagedObject returnConsistencyCheckResultMo, FrameProvider frameProvider) {
            this.returnConsistencyCheckResultMo = returnConsistencyCheckResultMo;
            this.frameProvider = frameProvider;
        }

        public void process(String frameName) throws Exception {
            final Integer entityTypeId = 1;
            final Integer portfolioId = returnConsistencyCheckResultMo.get(ReturnsConsistencyCheckGraphicalType.PORTFOLIO_ID);
            final Date calculDate = returnConsistencyCheckResultMo.get(ReturnsConsistencyCheckGraphicalType.CALCUL_DATE);
            final Integer periodId = returnConsistencyCheckResultMo.get(ReturnsConsistencyCheckGraphicalType.FREQUENCY_ID);
            // The row's REFERENCE_ID is passed to the restitution frame as the portfolio
            // configuration.
            final Integer portfConfigId = returnConsistencyCheckResultMo.get(ReturnsConsistencyCheckGraphicalType.REFERENCE_ID);
            frameProvider.init(frameName, new FrameProvider.FrameInitialiser() {
                public void initialise(final JInternalFrame iFrame) {
                    final RestitutionBrinsonMainFrame frame = (RestitutionBrinsonMainFrame) iFrame;
                    // only portfolio-level results are shown
                    if(!Integer.valueOf(1).equals(entityTypeId)) {
                        return;
                    }
                    frame.showResults(portfolioId, portfConfigId, periodId, calculDate);
                }
            });
        }

    }

    /**
     * Unlike the two other post-processors, this one also needs the result set, because the begin
     * date is derived from the row's frequency instead of being read directly.
     */
    private static class PortfolioResultsPostProcessFunctor extends OpenResultsFunctor.AbstractPostProcessFunctor {
        private final FrameProvider frameProvider;
        private final ManagedObject returnConsistencyCheckResultMo;
        private final MoSet moSet;

        private PortfolioResultsPostProcessFunctor(FrameProvider frameProvider, ManagedObject returnConsistencyCheckResultMo, MoSet moSet) {
            this.frameProvider = frameProvider;
            this.returnConsistencyCheckResultMo = returnConsistencyCheckResultMo;
            this.moSet = moSet;
        }

        @Override
        public void process(String frameName) throws Exception {
            final Integer entityId = returnConsistencyCheckResultMo.get(ReturnsConsistencyCheckGraphicalType.PORTFOLIO_ID);
            final Date calculDate = returnConsistencyCheckResultMo.get(ReturnsConsistencyCheckGraphicalType.CALCUL_DATE);
            // Falls back to the calculation date when the frequency cannot be resolved in moSet;
            // in that case the frame shows a range that starts and ends on the same day.
            final Date beginDate = ReturnConsistencyCheckUtils.computeBeginDateFromPeriod(returnConsistencyCheckResultMo, moSet);
            frameProvider.init(frameName, new FrameProvider.FrameInitialiser() {
                public void initialise(final JInternalFrame iFrame) {
                    final GipsPortfolioReturnsResultsFrame frame = (GipsPortfolioReturnsResultsFrame) iFrame;
                    frame.showResultsFromPortfolio(entityId, beginDate, calculDate);
                }
            });
        }
    }

    private ImageIcon getResultIcon() {
        if (openResultsFunctor == null) {
            return null;
        } else {
            return openResultsFunctor.getIcon();
        }
    }

    private void open() throws Exception {
        if (openResultsFunctor != null) {
            openResultsFunctor.run();
        }
    }

    /**
     * True exactly when the last updateState call stored a functor.
     */
    public boolean isSupported() {
        return openResultsFunctor != null;
    }
}
