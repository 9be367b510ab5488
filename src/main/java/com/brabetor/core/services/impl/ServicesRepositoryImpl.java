/*
 * Registers, creates and caches service implementations. addImpl maps a service type to an
 * implementation class. get builds the implementation through reflection on first request, caches
 * one instance per type, and replaces a cached CloseableService once it reports closed. clear
 * closes every cached closeable service and empties the cache, while registrations stay. Each
 * created service may receive this repository and the Db, so services can fetch one another from
 * the same cache.
 */
package com.brabetor.core.services.impl;

import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.services.CloseableService;
import com.brabetor.core.services.ServicesRepository;
import com.brabetor.core.services.StatelessService;
import com.brabetor.core.sql.Db;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ServicesRepositoryImpl implements ServicesRepository {
	private static final Log log = LogFactory.getLog(ServicesRepositoryImpl.class);
	private final Db db;
	/**
	 * Registrations from addImpl; clear never empties this map.
	 */
	private final Map<Class, Class<? extends StatelessService>> implByType = new HashMap<>();
	/**
	 * One live instance per service type, filled lazily by get.
	 */
	@SuppressWarnings("rawtypes")
	private final Map<Class, StatelessService> statelessService = new HashMap<>();

	public ServicesRepositoryImpl(Db db) {
		this.db = db;
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T extends StatelessService<T>> T get(Class<T> serviceType) {
		StatelessService service = statelessService.get(serviceType);
		if (service == null) {
			// A type with no registration throws InvalidCodeException inside createService, so get
			// never caches a null.
			service = createService(serviceType);
			statelessService.put(serviceType, service);
		}
		// recreate if closedService closed
		if (service instanceof CloseableService) {
			boolean closed = ((CloseableService) service).isClosed();
			if (closed) {
				service = createService(serviceType);
				statelessService.put(serviceType, service);
			}
		}
		return (T) service;
	}

	public void clear() {
		// A failing close is logged and the loop goes on, so one broken service does not keep the
		// others open or the cache full.
		for (StatelessService service : statelessService.values()) {
			if (service instanceof CloseableService) {
				try {
					((CloseableService) service).close();
				} catch (Exception e) {
					log.error("Issue while closing Service:" + service.getClass().getName(), e);
				}
			}
		}
		statelessService.clear();
	}

	@SuppressWarnings("unchecked")
	private <T extends StatelessService<T>> StatelessService<T> createService(Class<T> serviceType) {
		Class<? extends StatelessService> implClass = implByType.get(serviceType);
		if (implClass == null) {
			throw new InvalidCodeException("Implementation for service " + serviceType.getName() + " not registered");
		}
		try {
			// Any reflection failure, including a constructor that throws, is logged and ends as
			// InvalidCodeException.
			return instanciate(implClass);
		} catch (Exception e) {
			log.error("Issue while creating Service:" + serviceType.getName(), e);
			throw new InvalidCodeException("Implementation for service " + serviceType.getName() + " has invalid Constructor");
		}
	}

	/**
	 * Tries public constructors in this order: (ServicesRepository, Db), then (Db), then
	 * (ServicesRepository), then no-arg. When db is null, the first two are skipped by raising
	 * NoSuchMethodException. Example: for an implementation with a (Db) constructor and a no-arg
	 * constructor, and a non-null db, the first lookup fails and the second gives new Impl(db). If
	 * no constructor fits, the exception from the last getConstructor reaches createService.
	 */
	@SuppressWarnings("unchecked")
	private <T extends StatelessService<T>> StatelessService<T> instanciate(Class<? extends StatelessService> implClass) throws InstantiationException, IllegalAccessException, InvocationTargetException, NoSuchMethodException {
		try {
			if(db==null) {
				throw new NoSuchMethodException();
			}
			Constructor<? extends StatelessService> constructor = implClass.getConstructor(ServicesRepository.class, Db.class);
			return constructor.newInstance(this, db);
		} catch (NoSuchMethodException e) {
			try {
				if(db==null) {
					throw new NoSuchMethodException();
				}
				Constructor<? extends StatelessService> constructor = implClass.getConstructor(Db.class);
				return constructor.newInstance(db);
			} catch (NoSuchMethodException e1) {
				try {
					Constructor<? extends StatelessService> constructor = implClass.getConstructor(ServicesRepository.class);
					return constructor.newInstance(this);
				} catch (NoSuchMethodException e2) {
					Constructor<? extends StatelessService> constructor = implClass.getConstructor();
					return constructor.newInstance();
				}
			}
		}
	}

	public <T extends StatelessService<T>> void addImpl(Class<T> serviceType, Class<? extends T> implType) {
		// Registering the same service type again replaces the earlier implementation, but an
		// instance already cached keeps being returned until clear.
		implByType.put(serviceType, implType);
	}
}
