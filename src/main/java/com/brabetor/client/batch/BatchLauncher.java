package com.brabetor.client.batch;

import com.brabetor.client.access.MoAccessFactory;
import com.brabetor.client.frames.ATRInternalFrame;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.metamodel.functions.treatment.TreatmentExecType;
import com.brabetor.metamodel.misc.ATTRParamType;
import com.brabetor.metamodel.typology.TStatusType;

import java.util.Collection;
import java.util.EventListener;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * This class is in charge of launching batches and following their execution.
 */
public class BatchLauncher implements BatchListenerContainer {

	private static BatchLauncher instance = null;
	/**
	 * Shared by every thread that polls; it is read on each sleep and may be replaced by the
	 * stored parameter when the singleton is built.
	 */
	static int refreshLaps = 30; //refresh laps in seconds
	private final List<BatchListener> batchListeners = new CopyOnWriteArrayList<>();

	public static BatchLauncher getInstance() {
		// Double-checked lazy creation: only one instance is built even if several threads call
		// this at once.
		if (instance == null) {
			synchronized (BatchLauncher.class) {
				if (instance == null) {
					final BatchLauncher launcher = new BatchLauncher();
					instance = launcher;
				}
			}
		}
		return instance;
	}

	private BatchLauncher() {
		try {
			final MoAccess moAccess = MoAccessFactory.create( ATRInternalFrame.getBOneContext());
			final MoList paramMos = moAccess.startQuery(ATTRParamType.INSTANCE,
							Constraints.equal(ATTRParamType.ATTR_NAME,ATTRParamType.MO_BATCH_REFRESH_LAPS.getParamName())
					)
					.select(ATTRParamType.ATTR_VALUE)
					.execute();

			final ManagedObject paramMo = paramMos.getFirstOrNull();
			if (paramMo != null) {
				// A value that cannot be parsed throws, and the catch keeps the default of 30
				// seconds.
				refreshLaps = Integer.parseInt(paramMo.get(ATTRParamType.ATTR_VALUE));
			}
		} catch (final Exception e) {
			return;
		} finally {
			// Runs after the early return in the catch as well, so the interval is never below 10
			// seconds; a stored 5 becomes 10.
			refreshLaps = Math.max(refreshLaps, 10);// limit at 10s min
		}
	}

	/**
	 * Launches the given functor and refresh all listened treatments.
	 * @param launchFunctor : functor to launch
	 * @throws Exception if the launch cannot be done.
	 * @return launched treatment ID.
	 */
	public long launch(final LaunchFunctor launchFunctor) throws Exception {
		fireTreatmentAsked();
		// Listeners are told a treatment was asked before the launch, so they are notified even
		// when the launch throws.
		final long treatmentKey = launchFunctor.launch();
		addLaunchedTreatment(treatmentKey);
		return treatmentKey;
	}

	/**
	 * Launches given processes IDs. For each of them, this method fires a
	 * batch treatment launch.
	 * @param execIds : treatment execution IDs.
	 */
	public void launchProcesses(final Collection<Long> execIds) {
		fireTreatmentAsked();
		for (final Long execId : execIds) {
			addLaunchedTreatment(execId);
		}
	}

	@Override
	public void addBatchListener(final BatchListener listener) {
		if (listener == null)
			return;
		batchListeners.add(listener);
	}

	@Override
	public void removeBatchListener(final BatchListener listener) {
		if (listener == null)
			return;
		batchListeners.remove(listener);
	}

	private void startAutoRefreshTreatment(final long treatmentExecId) {

		final Thread autoRefreshThread = new Thread() {
			@Override
			public void run() {
				final MoAccess moAccess = MoAccessFactory.create( ATRInternalFrame.getBOneContext());
				// One thread per treatment. It stops when the treatment ends, when the query
				// fails, or when it is interrupted.
				while (true) {

					try {
						// For example, an interval of 30 seconds gives a sleep of 30000 ms.
						Thread.sleep(refreshLaps*1000);
					} catch (final InterruptedException ex) {
						return;
					}

					final boolean isEnded = refreshTreatment(moAccess, treatmentExecId);
					// Interrupting itself makes the next sleep throw InterruptedException, and the
					// loop returns there.
					if (isEnded) {
						// the next sleep is interrupted, which ends the thread
						interrupt();
					}
				}
			}
		};

		autoRefreshThread.start();
	}

	private boolean refreshTreatment(final MoAccess moAccess, final long treatmentExecId) {
		try {
			MoList execMos =
					moAccess.startQuery(TreatmentExecType.INSTANCE
							,	Constraints.equal(TreatmentExecType.ID, treatmentExecId)
					)
							.selectAll()
							.execute();
			ManagedObject execMo =
					execMos.getFirstOrNull();
			// A missing execution row is not treated as ended, so polling goes on.
			if (execMo == null)
				return false;

			if (isTreatmentExecEnded(execMo)) {
				fireTreatmentEnded(execMo);
				
			
				return true;
			}

			if (isTreatmentExecRunning(execMo)) {
				fireTreatmentRun(execMo);
				
			}
			return false;
		} catch (final Exception ex) {
			// Any query error ends the polling thread without notifying listeners.
			return true;
		}
	}

	private boolean isTreatmentExecEnded(final ManagedObject execMo) {
		return TStatusType.getEndedStatusIds().contains(execMo.get(TreatmentExecType.STATUS_ID));
	}

	private boolean isTreatmentExecRunning(final ManagedObject execMo) {
		// Any status outside the waiting set counts as running, so listeners are told it is
		// running on each poll until it ends.
		return !TStatusType.getWaitingStatusIds().contains(execMo.get(TreatmentExecType.STATUS_ID));
	}

	private void fireTreatmentEnded(final ManagedObject treatmentExecMo) {
		if (treatmentExecMo == null)
			return;
		for (final BatchListener batchListener : batchListeners) {
			batchListener.batchTreatmentEnded(treatmentExecMo);
		}
	}
	
	private void fireTreatmentRun(final ManagedObject treatmentExecMo) {
		if (treatmentExecMo == null)
			return;
		for (final BatchListener batchListener : batchListeners) {
			batchListener.batchTreatmentRunning(treatmentExecMo.get(TreatmentExecType.ID));
		}
	}

	private void fireTreatmentAsked() {
		for (final BatchListener batchListener : batchListeners) {
			batchListener.batchTreatmentAsked();
		}
	}

	private void fireTreatmentLaunched(final long treatmentExecId) {
		for (final BatchListener batchListener : batchListeners) {
			batchListener.batchTreatmentLaunched(treatmentExecId);
		}
	}

	private void addLaunchedTreatment(final long treatmentExecId) {
		// Only positive IDs get a launched event and a polling thread; a 0 or negative ID from a
		// launch is ignored.
		if (treatmentExecId > 0) {
			fireTreatmentLaunched(treatmentExecId);
			startAutoRefreshTreatment(treatmentExecId);
		}
	}

	/**
	 * This interface describes expected methods of a listener for batch.
	 */
	public interface BatchListener extends EventListener {
		/**
		 * Notifies that a treatment has been asked.
		 */
		public void batchTreatmentAsked();

		/**
		 * Notifies a treatment was launched.
		 * 
		 * @param treatmentExecId : launched treatment ID.
		 */
		public void batchTreatmentLaunched(final long treatmentExecId);

		/**
		 * Notifies a treatment was run.
		 * 
		 * @param treatmentExecId : run treatment ID.
		 */
		public void batchTreatmentRunning(final long treatmentExecId);

		/**
		 * Notifies the treatment was ended.
		 * 
		 * @param treatmentExecMo : ended TREATMENT_EXEC {@link ManagedObject}. Contains execution parameters and reports.
		 */
		public void batchTreatmentEnded(final ManagedObject treatmentExecMo);

	}
}
