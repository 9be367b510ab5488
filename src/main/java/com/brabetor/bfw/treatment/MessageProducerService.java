/*
 * Stateless service contract for starting a producer and handing it node messages.
 */
package com.brabetor.bfw.treatment;

import com.brabetor.core.services.StatelessService;

public interface MessageProducerService extends StatelessService<MessageProducerService> {


	void start() throws Exception;

	void produce(NodeMessage message) throws Exception;
}
