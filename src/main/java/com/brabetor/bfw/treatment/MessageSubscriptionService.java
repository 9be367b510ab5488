package com.brabetor.bfw.treatment;

import com.brabetor.core.services.StatelessService;

public interface MessageSubscriptionService extends StatelessService<MessageSubscriptionService> {
	String WITH_RABBIT_MQ = "with.rabbit.mq";
	String WITH_FAKE_JMS = "with.fake.jms";
	String WITH_REDIS = "REDIS_URL";

	void subscribe(int nbThreads, MessageConsumer consumer);

	void start();

	void stop();

	/**
	 * Reads System Properties to determine if listening should acknowledge consuming messages.
	 *
	 * @return Boolean
	 */
	static boolean isWithAcknowledge() {
		String property = System.getProperty("with.ack");
		return !"false".equalsIgnoreCase(property);
	}
}
