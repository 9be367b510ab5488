/*
 * Hands out one cached wrapper per language code around a Resource for the wsdp bundle; these are
 * not registered with LocaleManager, so their language stays fixed.
 */
package com.brabetor.resources;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class WSDPResource {
	private static final Map<String,WSDPResource> RESOURCES_BY_LG_CODE = new HashMap<>();
	private final Resource resource;

	private WSDPResource(Resource resource) {
		this.resource = resource;
	}

	public String getString(String name) {
		return resource.getString(name);
	}

	public boolean hasResource(String name) {
		return resource.hasResource(name);
	}

	public static WSDPResource getInstance(String lgCode) {
		if (RESOURCES_BY_LG_CODE.containsKey(lgCode)){
			return RESOURCES_BY_LG_CODE.get(lgCode);
		}

		// For example "de" yields a Locale with language only and no country, so country-specific
		// bundle variants are not chosen.
		Resource resource = new Resource("com.brabetor.resources.properties.wsdp", new Locale(lgCode));
		WSDPResource wsdpResource = new WSDPResource(resource);
		RESOURCES_BY_LG_CODE.put(lgCode, wsdpResource);
		return wsdpResource;
	}
}
