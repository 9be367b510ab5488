/*
 * Finds the types carrying an annotation in each given package prefix, creates each one with its
 * no-argument constructor and calls initialize on it with the shared repository. Each prefix is
 * scanned separately, so a class matched by two prefixes is created and initialized twice.
 */
package com.brabetor.client.injection;

import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.reflections.Reflections;

public class InjectionInitializer {
	private static final Log log = LogFactory.getLog(InjectionInitializer.class);
	
	public static <T> void initializeWithReflection(T repository, Class annotation, String ... packages) {
		for (String packageToScan : packages) {
			initializeForPackage(packageToScan, repository, annotation);
		}
	}

	@SuppressWarnings("unchecked")
	private static <T> void initializeForPackage(String prefix, T repository, Class annotation) {
		Reflections reflections = new Reflections(prefix);
		Set<Class<?>> typesAnnotatedWith = reflections.getTypesAnnotatedWith(annotation);
		for (Class<?> agentClass : typesAnnotatedWith) {
			initializeAgent(agentClass, repository);
		}
	}

	@SuppressWarnings("unchecked")
	private static <T> void initializeAgent(Class<?> agentClass, T repository) {
		try {
			Agent<T> agent = (Agent<T>) agentClass.newInstance();
			agent.initialize(repository);
		} catch (Exception e) {
			log.error(" An error occured while trying to inject Module's Agent in Main Application", e);
		}
	}
}
