/*
 * Supplies CXF with extra classes to include when it builds a JAX-WS service. It turns the class
 * names given at construction into loaded classes each time CXF asks for them, and ClientFactory
 * passes in the names listed for the service in its repository entry.
 */
package com.brabetor.cxf;

import java.util.HashSet;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.cxf.jaxws.support.JaxWsServiceFactoryBean;

public class BoneJaxWsServiceFactoryBean extends JaxWsServiceFactoryBean {
	private final Set<String> extraClasseNames;
	private static final Log log = LogFactory.getLog(BoneJaxWsServiceFactoryBean.class);

	public BoneJaxWsServiceFactoryBean(Set<String> extraClasseNames) {
		this.extraClasseNames = extraClasseNames;
	}

	@Override
	protected Set<Class<?>> getExtraClass() {
		final Set<Class<?>> extraClass = new HashSet<>();

		for (String extraClasseName : extraClasseNames) {
			addExtraClass(extraClass, extraClasseName);
		}

		return extraClass;
	}

	/**
	 * Each name is resolved with Class.forName, and a ClassNotFoundException is only logged, so an
	 * unloadable name is left out of the set while the remaining names are still added.
	 */
	private void addExtraClass(Set<Class<?>> extraClass, String extraClasseName) {
		try {
			final Class<?> aClass = Class.forName(extraClasseName);
			if (aClass != null) {
				extraClass.add(aClass);
			}
		}
		catch (ClassNotFoundException e) {
			log.error("Can't add extra class " + extraClasseName, e);
		}
	}
}
