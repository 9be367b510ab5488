/*
 * Describes one web service as read from a repository XML file: interface and implementation class
 * names, the name appended to its URL, two flags, and the extra class names for CXF.
 */
package com.brabetor.cxf;

import java.util.HashSet;
import java.util.Set;

public class WebServiceInfos {
	private final String className;
	private final String classImplName;
	private final String name;
	private final boolean isInternalService;
	private final boolean withByteArrayHandler;
	/**
	 * Filled by the repository parser through addExtraClass after construction; the getter returns
	 * this same set, so it shows later additions.
	 */
	private final Set<String> extraClassNames;

	WebServiceInfos(String className, String classImplName, String name, boolean isInternalService, boolean withByteArrayHandler) {
		extraClassNames = new HashSet<>();
		this.className = className;
		this.classImplName = classImplName;
		this.name = name;
		this.isInternalService = isInternalService;
		this.withByteArrayHandler = withByteArrayHandler;
	}

	void addExtraClass(String extraClassName) {
		this.extraClassNames.add(extraClassName);
	}

	public String getClassName() {
		return className;
	}

	public String getClassImplName() {
		return classImplName;
	}

	public String getName() {
		return name;
	}

	public boolean isInternalService() {
		return isInternalService;
	}
	
	public Set<String> getExtraClassNames() {
		return extraClassNames;
	}

	public boolean withByteArrayHandler() {
		return withByteArrayHandler;
	}
}
