/*
 * Carries what a treatment needs: a services repository, a Db and a message handler, fixed at
 * creation, plus a locale and a user id set afterwards. Callers create it through init and then
 * chain withLocale and withUserId, which change this same instance and return it. Service lookups
 * go straight to the held repository.
 */
package com.brabetor.core.services;

import com.brabetor.core.sql.Db;
import com.brabetor.treatments.TechnicalMessageHandler;

import java.util.Locale;

public class TechnicalContext {
	/**
	 * Default user id until withUserId is called, so getUserId returns -1 for a context where
	 * nobody set one.
	 */
	private static final int TECH_USER_GUEST_ID = -1;
	private final ServicesRepository servicesRepository;
	private final Db db;
	private final TechnicalMessageHandler messageHandler;
	/**
	 * Stays null until withLocale is called.
	 */
	private Locale locale;
	private int userId = TECH_USER_GUEST_ID;

	/**
	 * Uses TechnicalMessageHandler.DEFAULT as the message handler.
	 */
	public static TechnicalContext init(ServicesRepository servicesRepository, Db db) {
		return new TechnicalContext(servicesRepository, db, TechnicalMessageHandler.DEFAULT);
	}

	public static TechnicalContext init(ServicesRepository servicesRepository, Db db, TechnicalMessageHandler messageHandler) {
		return new TechnicalContext(servicesRepository, db, messageHandler);
	}

	private TechnicalContext(ServicesRepository servicesRepository, Db db, TechnicalMessageHandler messageHandler) {
		this.servicesRepository = servicesRepository;
		this.db = db;
		this.messageHandler = messageHandler;
	}

	public TechnicalContext withLocale(Locale locale) {
		this.locale = locale;
		return this;
	}

	public TechnicalContext withUserId(int userId) {
		this.userId = userId;
		return this;
	}

	public ServicesRepository getServicesRepository() {
		return servicesRepository;
	}

	public Db getDb() {
		return db;
	}

	public TechnicalMessageHandler getMessageHandler() {
		return messageHandler;
	}

	public Locale getLocale() {
		return locale;
	}

	public int getUserId() {
		return userId;
	}

	public <T extends StatelessService<T>> T getFromServicesRepository(Class<T> serviceType) {
		return servicesRepository.get(serviceType);
	}
}
