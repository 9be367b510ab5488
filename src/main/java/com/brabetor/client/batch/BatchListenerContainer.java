package com.brabetor.client.batch;

/**
 * This interface define expected methods for a container of {@link BatchLauncher.BatchListener}.
 */
public interface BatchListenerContainer {

	/**
	 * Adds a {@link BatchLauncher.BatchListener} on this container.
	 * 
	 * @param listener : {@link BatchLauncher.BatchListener} on this container.
	 */
	public void addBatchListener(BatchLauncher.BatchListener listener);

	/**
	 * Removes a {@link BatchLauncher.BatchListener} on this container.
	 * 
	 * @param listener : {@link BatchLauncher.BatchListener} on this container.
	 */
	public void removeBatchListener(BatchLauncher.BatchListener listener);
}
