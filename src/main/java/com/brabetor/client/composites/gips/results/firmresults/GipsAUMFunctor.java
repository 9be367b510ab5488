/*
 * Runs an AUM batch job for a firm and date range while the given Swing component shows a busy
 * state. The four-argument process calls the five-argument one with the last flag set to false.
 * One implementation launches the AUM computation and the other launches the AUM purge, and
 * neither lets an exception reach its caller.
 */
package com.brabetor.client.composites.gips.results.firmresults;

import com.brabetor.client.composites.CompositeBatchWrapper;
import com.brabetor.client.datamgt.PurgeBatchWrapper;
import com.brabetor.client.dialogs.ExceptionDialog;
import com.brabetor.gui.GUIUtils;

import java.awt.Component;
import java.util.Date;

public interface GipsAUMFunctor {

	/**
	 * These null constants let a caller show that it is leaving out the begin date or the force
	 * flag on purpose.
	 */
	static final Date NO_BEGIN_DATE = null;
	static final Boolean NO_REMAKE_CALCULATION = null;
	void process(int firmId, Date from, Date to, Boolean force, boolean comment);
	void process(int firmId, Date from, Date to, Boolean force);

	public static abstract class AbstractAUMFunctor implements GipsAUMFunctor {

		@Override
		public void process(int firmId, Date from, Date to, Boolean force) {
			process(firmId, from, to, force, false);
		}

	}

	public static class CalculationAUMFunctor extends AbstractAUMFunctor {

		private final Component parentComponent;
		private final int userId;

		public CalculationAUMFunctor(Component parentComponent, int userId) {
			this.parentComponent = parentComponent;
			this.userId = userId;

		}

		@SuppressWarnings("unused")
		@Override
		public void process(int firmId, Date from, Date to, Boolean force, boolean comment) {
			try {
				GUIUtils.busyOn(parentComponent);
				// Boolean.TRUE.equals turns a null force into false. The last flag is not used in
				// this path.
				CompositeBatchWrapper.getInstance().launchComputeAUM(firmId, from, to, Boolean.TRUE.equals(force), userId);
			} catch (Exception ex) {
				// Any failure is shown in a dialog instead of being rethrown, so the caller of
				// process never sees it.
				ExceptionDialog.showException(ex);
			} finally {
				// The busy state is cleared in finally, so the component does not stay busy after
				// an exception.
				GUIUtils.busyOff(parentComponent);
			}
		}

	}

	public static class PurgeAUMFunctor extends AbstractAUMFunctor {

		private final Component parentComponent;
		private final int userId;

		public PurgeAUMFunctor(Component parentComponent, int userId) {
			this.parentComponent = parentComponent;
			this.userId = userId;

		}

		@SuppressWarnings("unused")
		@Override
		public void process(int firmId, Date from, Date to, Boolean force, boolean comment) {
			try {
				GUIUtils.busyOn(parentComponent);
				// The force argument is ignored here. The last flag goes to the purge launch in
				// its place.
				PurgeBatchWrapper.getInstance().launchPurgeAUM(firmId, from, to, comment, userId);
			} catch (Exception ex) {
				ExceptionDialog.showException(ex);
			} finally {
				GUIUtils.busyOff(parentComponent);
			}
		}

	}

}
