/*
 * Loads service descriptions from XML classpath resources into a map keyed by interface class
 * name, with one instance per file, built once when the class is first used. SaxStackParser walks
 * the elements: the root node turns each service element into a ServiceXmlNode and registers its
 * WebServiceInfos at once, and that node hands an extraClasses element to a node that appends each
 * extraClass name. ClientFactory looks services up by Class.getName of the requested interface.
 */
package com.brabetor.cxf;

import java.io.InputStreamReader;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xerces.parsers.SAXParser;
import org.saxstack.parser.DefaultXmlNode;
import org.saxstack.parser.SaxStackParser;
import org.saxstack.parser.XmlNode;
import org.xml.sax.Attributes;

public class WebServiceInfosRepository {
	/**
	 * The file name is resolved relative to this class's package by getResourceAsStream.
	 */
	public static final WebServiceInfosRepository PRIVATE = new WebServiceInfosRepository("services.xml");
	public static final WebServiceInfosRepository PUBLIC = new WebServiceInfosRepository("public-services.xml");
	
	private static final Log log = LogFactory.getLog(WebServiceInfosRepository.class);

	private final Map<String, WebServiceInfos> services = new HashMap<>();

	private WebServiceInfosRepository(String xmlServiceFileName) {
		RootXmlNode rootNode = new RootXmlNode(services);

		SaxStackParser.parse(
				new SAXParser(),
				rootNode,
				new InputStreamReader(WebServiceInfosRepository.class.getResourceAsStream(xmlServiceFileName))
		);
	}

	WebServiceInfos getService(String serviceName) {
		return services.get(serviceName);
	}

	public Collection<WebServiceInfos> getServices() {
		return services.values();
	}


	private static class RootXmlNode extends DefaultXmlNode {
		private final Map<String, WebServiceInfos> services;

		private RootXmlNode(Map<String, WebServiceInfos> services) {
			this.services = services;
		}

		@Override
		public XmlNode getSubNode(String childName, Attributes xmlAttrs) {
			try {
				// Any other element met outside a service stays with this node, so service
				// elements are found however deeply they are nested.
				if (!"service".equalsIgnoreCase(childName)) {
					return this;
				}

				ServiceXmlNode serviceXmlNode = new ServiceXmlNode(xmlAttrs);

				WebServiceInfos webServiceInfos = serviceXmlNode.getWebServiceInfos();
				// Registered before its children are parsed; extra classes added later still show
				// because the map holds the same object. A second service with the same
				// interfaceName replaces the first.
				services.put(webServiceInfos.getClassName(), webServiceInfos);

				return serviceXmlNode;
			}
			catch (Exception e) {
				// A failure is logged and the element stays with the root node, so parsing
				// continues without that service.
				log.error("An error has occured", e);
			}
			return this;
		}
	}

	private static class ServiceXmlNode extends DefaultXmlNode {
		private final WebServiceInfos webServiceInfos;

		private ServiceXmlNode(Attributes xmlAttrs) {
			final String name = xmlAttrs.getValue("name");
			final String interfaceName = xmlAttrs.getValue("interfaceName");
			final String implName = xmlAttrs.getValue("implName");
			// Only the exact string "true" sets a flag; an absent attribute or any other value
			// gives false.
			final boolean isInternalService = "true".equals(xmlAttrs.getValue("isInternal"));
			final boolean withByteArrayHandler = "true".equals(xmlAttrs.getValue("withByteArrayHandler"));

			webServiceInfos = new WebServiceInfos(interfaceName, implName, name, isInternalService, withByteArrayHandler);
		}

		public WebServiceInfos getWebServiceInfos() {
			return webServiceInfos;
		}

		@Override
		public XmlNode getSubNode(String childName, Attributes xmlAttrs) {
			if ("extraClasses".equalsIgnoreCase(childName)) {
				return new ExtraClassesXmlNode(webServiceInfos);
			}
			
			return super.getSubNode(childName, xmlAttrs);
		}
	}

	private static class ExtraClassesXmlNode extends DefaultXmlNode {
		private final WebServiceInfos webServiceInfos;

		private ExtraClassesXmlNode(WebServiceInfos webServiceInfos) {
			this.webServiceInfos = webServiceInfos;
		}

		@Override
		public XmlNode getSubNode(String childName, Attributes xmlAttrs) {
			if ("extraClass".equalsIgnoreCase(childName)) {
				webServiceInfos.addExtraClass(xmlAttrs.getValue("name"));
			}
			
			return super.getSubNode(childName, xmlAttrs);
		}
	}
}
