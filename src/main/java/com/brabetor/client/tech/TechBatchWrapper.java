package com.brabetor.client.tech;

import com.brabetor.client.batch.BatchLauncher;
import com.brabetor.core.operations.utils.SerializationUtils;
import com.brabetor.interfaces.tech.ws.BatchService;
import com.brabetor.wservices.ServiceProxyFactory;

/**
 * Client side wrapper for the tech batch service
 */
public class TechBatchWrapper {

	public static TechBatchWrapper instance = null;
	private final BatchService techBatchService;
	private final BatchLauncher launcher = BatchLauncher.getInstance();

	/**
	 * Lazily creates the single shared wrapper; the second null check inside the lock stops two
	 * threads that both saw null from building two wrappers.
	 */
	public static TechBatchWrapper getInstance() {
		if (instance == null) {
			synchronized (TechBatchWrapper.class) {
				if (instance == null) {
					instance = new TechBatchWrapper();
				}
			}
		}
		return instance;
	}

	private TechBatchWrapper() {
		techBatchService = ServiceProxyFactory.getProxyInstance(BatchService.class);
	}

	/**
	 * @param complProcessId treatment
	 * @param inputValues values needed by the treatments
	 * @param userId user launching the treatments
	 * @return job id
	 * @throws Exception on error
	 */
	public long launchAdditionnalProcess(int complProcessId, Object[] inputValues, int userId) throws Exception {
		// Serializing happens on the calling thread before launch, so a serialization failure
		// surfaces here and the launched task only ships bytes.
		byte[] serializeInByteArray = SerializationUtils.serializeInByteArray(inputValues);
		// Returns whatever id the launcher assigns to the job that calls the remote service.
		return launcher.launch(() -> techBatchService.launchAdditionnalProcess(complProcessId, serializeInByteArray, userId) );	
	}

}
