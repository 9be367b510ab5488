/*
 * Stand-in of the application server (the client's host, which is not part of this code): the program
 * that starts it.
 */
package standin.server;

import com.brabetor.bfw.config.BrabetorConfigLocator;
import com.brabetor.cxf.BoneJaxWsServiceFactoryBean;
import com.brabetor.cxf.WebServiceInfos;
import com.brabetor.cxf.WebServiceInfosRepository;
import com.brabetor.cxf.interceptors.BrabetorChronometerInterceptor;
import com.brabetor.cxf.interceptors.ServerSideBrabetorSessionInterceptor;
import com.brabetor.core.ws.interfaces.MoService;
import com.brabetor.framework.baas.authentication.ServerLoginConfiguration;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;
import java.util.function.Supplier;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.cxf.Bus;
import org.apache.cxf.BusFactory;
import org.apache.cxf.endpoint.Server;
import org.apache.cxf.jaxws.JaxWsServerFactoryBean;
import org.apache.cxf.transport.http_jetty.JettyHTTPServerEngine;
import org.apache.cxf.transport.http_jetty.JettyHTTPServerEngineFactory;
import org.eclipse.jetty.server.Handler;
import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.handler.AbstractHandler;
import org.igfay.jfig.JFig;

/**
 * Serves, on {@code http://<host>:<port>/attrib} (settings {@code standin.host}, default localhost, and
 * {@code standin.port}, default 8480):
 * <ul>
 * <li>{@code /attrib/configuration.jsp}: the {@link ServerLoginConfiguration} of the settings, in XML;</li>
 * <li>{@code /attrib/services/<name>}: every web service of {@code services.xml}
 * ({@link WebServiceInfosRepository#PRIVATE}) with CXF, with the session interceptors
 * ({@link ServerSideBrabetorSessionInterceptor}). A service is served by its server class where the
 * code holds one (implName), MoService by {@link StandInMoService}, the others by
 * {@link StandInServiceHandler}, which hands the methods that a class of {@link #ANSWERS} has on to it.</li>
 * </ul>
 * The data lives in an HSQLDB database in the process ({@link StandInDatabase}).
 */
public class StandInServer {
	private static final Log log = LogFactory.getLog(StandInServer.class);

	public static final String ATTRIB_CONTEXT = "/attrib";
	public static final String CONFIGURATION_PATH = ATTRIB_CONTEXT + "/configuration.jsp";
	public static final String SERVICES_PATH = ATTRIB_CONTEXT + "/services/";

	/**
	 * The classes that answer some methods of a service (public methods of the same signatures as the
	 * service's), by service name; one class per service at most.
	 */
	private static final Map<String, Supplier<Object>> ANSWERS = new HashMap<>();

	static {
		ANSWERS.put("AdministrationService", StandInAdministrationService::new);
		ANSWERS.put("BasketService", StandInBasketService::new);
		ANSWERS.put("BatchService", StandInBatchService::new);
		ANSWERS.put("CashFlowService", StandInCashFlowService::new);
		ANSWERS.put("ClassificationService", StandInClassificationService::new);
		ANSWERS.put("DataImportBatchService", StandInDataImportBatchService::new);
		ANSWERS.put("FixedIncomeAuditService", StandInFixedIncomeAuditService::new);
		ANSWERS.put("IndexReturnService", StandInIndexReturnService::new);
		ANSWERS.put("IndexService", StandInIndexService::new);
		ANSWERS.put("InstrumentLookupService", StandInInstrumentLookupService::new);
		ANSWERS.put("InstrumentService", StandInInstrumentService::new);
		ANSWERS.put("PerfEffectsService", StandInPerfEffectsService::new);
		ANSWERS.put("ReportingService", StandInReportingService::new);
		ANSWERS.put("RestitutionEquityService", StandInRestitutionEquityService::new);
		ANSWERS.put("RiskExPostService", StandInRiskExPostService::new);
		ANSWERS.put("ThirdPartyService", StandInThirdPartyService::new);
		ANSWERS.put("TransactionService", StandInTransactionService::new);
		ANSWERS.put("TreatmentService", StandInTreatmentService::new);
		ANSWERS.put("TypologyService", StandInTypologyService::new);
		ANSWERS.put("WorkflowBatchService", StandInWorkflowBatchService::new);
		ANSWERS.put("YieldCurveService", StandInYieldCurveService::new);
	}

	private final StandInSettings settings;
	private final StandInLaunches launches = new StandInLaunches();
	private final List<Server> servers = new ArrayList<>();
	private final List<String> notServed = new ArrayList<>();
	private Bus bus;
	private int port;

	public StandInServer(StandInSettings settings) {
		this.settings = settings;
	}

	public static void main(String[] args) throws Exception {
		StandInServer server = new StandInServer(new StandInSettings());
		server.start();
		log.info("Stand-in application server started on " + server.getUrl());
		System.out.println("Stand-in application server started on " + server.getUrl());
		Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
		Thread.currentThread().join();
	}

	public synchronized void start() throws Exception {
		initServerConfiguration();
		System.setProperty(StandInSettings.DICTIONARY, settings.getDictionary());
		StandInDatabase database = new StandInDatabase(settings.getDbUrl());
		database.bind();
		database.create(settings);
		ServerSideBrabetorSessionInterceptor.setBrabetorSessionHandler(new StandInSessionHandler());

		port = settings.getPort();
		bus = BusFactory.newInstance().createBus();
		JettyHTTPServerEngineFactory engineFactory = bus.getExtension(JettyHTTPServerEngineFactory.class);
		JettyHTTPServerEngine engine = engineFactory.createJettyHTTPServerEngine(settings.getHost(), port, "http");
		List<Handler> handlers = new ArrayList<>();
		handlers.add(new ConfigurationHandler(settings));
		engine.setHandlers(handlers);

		List<WebServiceInfos> services = new ArrayList<>(WebServiceInfosRepository.PRIVATE.getServices());
		services.sort(Comparator.comparing(WebServiceInfos::getName));
		for (WebServiceInfos webServiceInfos : services) {
			publish(webServiceInfos);
		}
		log.info(servers.size() + " web services served" + (notServed.isEmpty() ? "" : ", not served: " + notServed));
	}

	/**
	 * The server's configuration (JFig, found by BrabetorConfigLocator): the file the system property
	 * {@code brabetor.config.filename} names (a URL), else one written here with the server properties of
	 * the settings ({@link StandInSettings#getServerProperties()}).
	 */
	private void initServerConfiguration() throws Exception {
		if (System.getProperty(BrabetorConfigLocator.FILENAME_PROPERTY) == null) {
			StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<configuration>\n  <section name=\"properties\">\n");
			Properties serverProperties = settings.getServerProperties();
			for (String key : new TreeSet<>(serverProperties.stringPropertyNames())) {
				xml.append("    <entry key=\"").append(escapeXml(key)).append("\" value=\"").append(escapeXml(serverProperties.getProperty(key))).append("\"/>\n");
			}
			xml.append("  </section>\n</configuration>\n");
			Path file = Files.createTempFile("standin-config", ".xml");
			file.toFile().deleteOnExit();
			Files.write(file, xml.toString().getBytes(StandardCharsets.UTF_8));
			System.setProperty(BrabetorConfigLocator.FILENAME_PROPERTY, file.toUri().toString());
		}
		JFig.initialize(new BrabetorConfigLocator(null));
	}

	private static String escapeXml(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	public synchronized void stop() {
		for (Server server : servers) {
			server.destroy();
		}
		servers.clear();
		if (bus != null) {
			bus.shutdown(true);
			bus = null;
		}
	}

	public String getUrl() {
		return "http://" + settings.getHost() + ":" + port + ATTRIB_CONTEXT;
	}

	public StandInLaunches getLaunches() {
		return launches;
	}

	public List<String> getNotServed() {
		return Collections.unmodifiableList(notServed);
	}

	private void publish(WebServiceInfos webServiceInfos) {
		try {
			Class<?> serviceInterface = Class.forName(webServiceInfos.getClassName());
			Object implementation = createImplementation(webServiceInfos, serviceInterface);

			JaxWsServerFactoryBean factory = new JaxWsServerFactoryBean(new BoneJaxWsServiceFactoryBean(webServiceInfos.getExtraClassNames()));
			factory.setBus(bus);
			factory.setServiceClass(serviceInterface);
			factory.setServiceBean(implementation);
			factory.setAddress("http://" + settings.getHost() + ":" + port + SERVICES_PATH + webServiceInfos.getName());
			factory.getInInterceptors().add(new BrabetorChronometerInterceptor(true, webServiceInfos));
			factory.getInInterceptors().add(new ServerSideBrabetorSessionInterceptor(true, webServiceInfos));
			factory.getOutInterceptors().add(new ServerSideBrabetorSessionInterceptor(false, webServiceInfos));
			factory.getOutInterceptors().add(new BrabetorChronometerInterceptor(false, webServiceInfos));
			// no session interceptor on faults: a login refused after its session was made and logged out
			// (initial password to change) would hand that dead session to the client
			servers.add(factory.create());
		} catch (Throwable e) {
			// a service whose interface is not in the build (left out) is not served
			notServed.add(webServiceInfos.getName());
			log.warn("Web service " + webServiceInfos.getName() + " not served: " + e);
		}
	}

	private Object createImplementation(WebServiceInfos webServiceInfos, Class<?> serviceInterface) throws ReflectiveOperationException {
		if (webServiceInfos.getClassImplName() != null) {
			return Class.forName(webServiceInfos.getClassImplName()).getDeclaredConstructor().newInstance();
		}
		if (serviceInterface == MoService.class) {
			return new StandInMoService(launches);
		}
		Supplier<Object> answers = ANSWERS.get(webServiceInfos.getName());
		return StandInServiceHandler.create(serviceInterface, webServiceInfos.getName(), launches, settings, answers == null ? null : answers.get());
	}

	/**
	 * {@code /attrib/configuration.jsp}, read by the client's ClientConfiguration before it starts.
	 */
	private static class ConfigurationHandler extends AbstractHandler {
		private final StandInSettings settings;

		ConfigurationHandler(StandInSettings settings) {
			this.settings = settings;
		}

		@Override
		public void handle(String target, Request baseRequest, HttpServletRequest request, HttpServletResponse response) throws IOException {
			if (!CONFIGURATION_PATH.equals(target)) {
				return;
			}
			ServerLoginConfiguration configuration = new ServerLoginConfiguration(settings.getClientType(), settings.isUseSSO(), settings.getTimeZoneId());
			byte[] xml = configuration.toXml().getBytes(StandardCharsets.UTF_8);
			response.setStatus(HttpServletResponse.SC_OK);
			response.setContentType("text/xml;charset=UTF-8");
			response.setContentLength(xml.length);
			response.getOutputStream().write(xml);
			baseRequest.setHandled(true);
		}
	}
}
