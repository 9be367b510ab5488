/*
 * Drives client start-up as a fluent chain. A static factory sets the server URL for service
 * proxies and a context builder, then each step method does one piece of set-up, logs its timing
 * and returns the launcher; most steps also update the splash screen message and progress value.
 * Authentication and the administration and service steps fill the builder, which is then turned
 * into the context that later steps use and the end step returns. Step order matters: the splash
 * screen must exist before authentication, the administration service before the metamodel, font
 * and version checks, and the context before the typology and cache loads.
 */
package com.brabetor.attrib.client;

import com.brabetor.LocaleManager;
import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.attrib.client.splashscreen.BOneSplashScreen;
import com.brabetor.bfw.VersionManager;
import com.brabetor.client.access.UserConnectionMode;
import com.brabetor.client.actions.OpenFrameActionCreatorRepository;
import com.brabetor.client.application.BOneType;
import com.brabetor.client.dialogs.MessageDialog;
import com.brabetor.client.framemanager.OpenFrameRepositoryImpl;
import com.brabetor.client.tech.login.BoneLoginPanel;
import com.brabetor.client.tech.processes.followup.specific.SpecificFollowUpRepositoryImpl;
import com.brabetor.client.utils.icons.ReportingIcons;
import com.brabetor.client.workflow.WorkflowTaskPanelRespository;
import com.brabetor.core.exception.ApplicationException;
import com.brabetor.core.message.MessageParamStringifier;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.multitenant.ClientId;
import com.brabetor.core.util.Chronometer;
import com.brabetor.core.util.StringUtils;
import com.brabetor.core.ws.interfaces.MoService;
import com.brabetor.cxf.interceptors.SessionSoapHeaderManager;
import com.brabetor.cxf.interceptors.StaticSessionStore;
import com.brabetor.framework.baas.PasswordStrength;
import com.brabetor.framework.baas.authentication.sso.SSOTokenUtils;
import com.brabetor.framework.baas.exception.AuthenticationException;
import com.brabetor.framework.baas.exception.InitialPasswordMustBeChangedException;
import com.brabetor.framework.baas.exception.InvalidLoginException;
import com.brabetor.framework.baas.exception.InvalidPasswordException;
import com.brabetor.framework.baas.exception.LDAPException;
import com.brabetor.framework.baas.exception.NoMoreLoginAttemptException;
import com.brabetor.framework.baas.exception.PasswordExpiredException;
import com.brabetor.framework.baas.exception.PasswordModificationDelayException;
import com.brabetor.framework.baas.exception.UserDeactivatedException;
import com.brabetor.framework.baas.exception.UserNotInAnyGroupsException;
import com.brabetor.framework.baas.wservices.AuthenticationAccess;
import com.brabetor.framework.baas.wservices.interfaces.UnknownClientException;
import com.brabetor.gui.GUIDialog;
import com.brabetor.gui.GUIPreferences;
import com.brabetor.gui.GUIResource;
import com.brabetor.gui.StdOutErrLog;
import com.brabetor.gui.UserPreferencesManager;
import com.brabetor.gui.mo.MoIconRepository;
import com.brabetor.gui.mo.utils.FontUtils;
import com.brabetor.gui.util.SystemPlatformUtil;
import com.brabetor.interfaces.datamgt.ws.AdministrationService;
import com.brabetor.interfaces.tech.ws.BatchService;
import com.brabetor.metamodel.BrabetorTypesRepository;
import com.brabetor.metamodel.ExtendedBrabetorTypeRepository;
import com.brabetor.metamodel.ExtendedModel;
import com.brabetor.metamodel.ExtendedModelHandlerImpl;
import com.brabetor.metamodel.reporting.delivery.TDeliveryTypeType;
import com.brabetor.metamodel.reporting.generation.RepGenerationType;
import com.brabetor.metamodel.reporting.input.TDataInputTypeType;
import com.brabetor.metamodel.reporting.template.RepTemplateType;
import com.brabetor.metamodel.reporting.template.TTemplateTypeType;
import com.brabetor.resources.IconsResource;
import com.brabetor.tablemodel.BrabetorTableModelTypeRepository;
import com.brabetor.wservices.ServiceProxyFactory;
import com.jgoodies.looks.plastic.PlasticXPLookAndFeel;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Image;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.FontUIResource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

class BOneLauncher {
	private static final Log log = LogFactory.getLog(BOneLauncher.class);

	/**
	 * Used for the authentication services, the connection message on the splash screen and the
	 * download link shown on a version mismatch.
	 */
	private final String serverUrl;

	/**
	 * Created by initGui and set to null by end; every step between them dereferences it, so
	 * initGui must run first and end last.
	 */
	private BOneSplashScreen bOneSplashScreen;

	/**
	 * Set by initAdministrationService; initMetamodel, forceUTF8Font, checkVersions and the
	 * server-alive lambda all read it, so that step must come before them.
	 */
	private AdministrationService administrationService;
	/**
	 * Filled by the constructor, processAuthentification and initAdministrationService, then
	 * consumed and set to null in initServices, so any builder call after that step would throw a
	 * NullPointerException.
	 */
	private BOneContextBuilder bOneContextBuilder;

	/**
	 * Stays null until initServices runs; loadTypologies and loadInstrumentCache dereference it
	 * and end returns it as is.
	 */
	private BOneContextImpl bOneContext;

	/**
	 * Each step logs getDeltaInSecond from this chronometer, and end logs getDurationInSecond for
	 * the whole run.
	 */
	private final Chronometer chronometer = Chronometer.init();

	/**
	 * The server URL is handed to the proxy factory here, before any getProxyInstance call, so
	 * every proxy created by the later steps targets this server.
	 */
	private BOneLauncher(String serverUrl) {
		this.serverUrl = serverUrl;

		ServiceProxyFactory.initServerUrl(serverUrl);
		bOneContextBuilder = BOneContextBuilder.init(serverUrl);
	}

	/**
	 * Needs no splash screen, so it can run before initGui; any failure, including an unreachable
	 * server, stores "???" as the public version so start-up goes on.
	 */
	BOneLauncher initVersionManager() {
		try {
			BatchService batchService = ServiceProxyFactory
					.getProxyInstance(BatchService.class);
			System.setProperty("public.version", batchService.getPublicVersion());
		} catch (Exception e) {
			System.setProperty("public.version", "???");
		}
		
		log.info("initVersionManager done in "+chronometer.getDeltaInSecond()+"s");
		return this;
	}

	/**
	 * Preferences, thread class loader, log redirection, locale and look and feel are all set
	 * before the splash screen is built, so that screen is created with the final locale and UI
	 * defaults.
	 */
	BOneLauncher initGui(BOneType boneType) {
		GUIPreferences.init();
		fixJavaWebStartIssue_BON_2997();
		StdOutErrLog.tieSystemOutAndErrToLog();
		forceLocale();
		initialiseLookAndFeel();

		bOneSplashScreen = new BOneSplashScreen(boneType);

		bOneSplashScreen.start();
		
		log.info("initGui done in "+chronometer.getDeltaInSecond()+"s");
		return this;
	}

	static BOneLauncher init(String serverURL) {
		return new BOneLauncher(serverURL);
	}

	/**
	 * After this the splash screen is null, so calling any step that uses it would throw a
	 * NullPointerException.
	 */
	BOneContextImpl end() {
		bOneSplashScreen.stop();
		bOneSplashScreen = null;
		
		log.info("B-One Launcher started in "+chronometer.getDurationInSecond()+"s");
		
		// The garbage collection runs only when debug logging is on, so the used-heap figure is
		// closer to live data; with mb = 1048576, 52428800 used bytes log as 50.
		if (log.isDebugEnabled()) {
			Runtime runtime = Runtime.getRuntime();
			System.gc();
			int mb = 1024*1024;
			log.debug("\tHeap Memory [MB] :"+(runtime.totalMemory()-runtime.freeMemory()) / mb +
	                "/" + runtime.totalMemory() / mb);
		}

		return bOneContext;
	}

	/**
	 * The server decides between two paths: an SSO SAML token bound to a fingerprint of the local
	 * host, or the interactive login panel.
	 */
	BOneLauncher processAuthentification(String token) throws Exception {
		bOneSplashScreen.setMessage(ATRResource.getStringWithEllipse("appli.init_authentication"));
		final StaticSessionStore sessionStore = new StaticSessionStore();
		final AuthenticationAccess authenticationAccess = AuthenticationAccess.initServices(serverUrl,
				SessionSoapHeaderManager.init(sessionStore));
		if (authenticationAccess.isSSOSaml()) {
			String hostFingerprint = SSOTokenUtils.hostFingerprint(InetAddress.getLocalHost());
			// The SSO attempt uses an empty user name and ClientId.NO_ID, shows any error in a
			// dialog over the splash screen and is made once; failure ends the process with status
			// -1.
			boolean connected = connect("", () -> authenticationAccess.authenticateToken(token, hostFingerprint, ClientId.NO_ID), message -> MessageDialog.showMessageErrorDialog(bOneSplashScreen, ATRResource.getString("error"), message),
					authenticationAccess);

			if (!connected) {
				System.exit(-1);
			}
		} else {
			OkCancelButtonsFunctorImpl okCancelButtonsFunctor = new OkCancelButtonsFunctorImpl(authenticationAccess);

			// No password strength is passed to the panel when the server uses LDAP.
			final PasswordStrength passwordStrength = authenticationAccess.isLdap() ? null : authenticationAccess.getPasswordStrength();
			bOneSplashScreen.showLoginPanel(okCancelButtonsFunctor, passwordStrength, authenticationAccess.shouldProvideClientIdInLoginForm());

			// The flag is only set by a successful ok call, so after a failed attempt the launcher
			// keeps waiting on the panel; it is volatile so this loop sees the write made from
			// whatever thread the panel calls ok on.
			while (!okCancelButtonsFunctor.connected) {
				bOneSplashScreen.waitLogin();
			}
		}

		// Reached only after a successful login: expiring licences are shown, then the connection
		// mode and user object are copied into the builder before the progress panel replaces the
		// login view.
		LicenceChecker.display(authenticationAccess.getLicensesAboutToExpire());

		bOneContextBuilder.setUserConnectionMode(UserConnectionMode.createUserConnectionMode(authenticationAccess.isEntitySetManuallyManaged(),authenticationAccess.isUserPasswordManagedByBone()));
		final ManagedObject userMo = authenticationAccess.getUserMo();
		bOneContextBuilder.setUserMo(userMo);

		bOneSplashScreen.showProgressPanel();
		bOneSplashScreen.setProgressValue(10);
		bOneSplashScreen.setMessage(ATRResource.getString("init.appli_connectSuccess") + " "
				+ serverUrl);
		
		log.info("processAuthentification done in "+chronometer.getDeltaInSecond()+"s");
		return this;
	}

	/**
	 * The alive check is stored as a lambda, so the server is queried each time the check runs,
	 * not once here.
	 */
	BOneLauncher initAdministrationService() {
		bOneSplashScreen.setMessage(ATRResource.getStringWithEllipse("appli.init_application"));

		administrationService = ServiceProxyFactory
				.getProxyInstance(AdministrationService.class);

		bOneContextBuilder.setDataBaseName(administrationService.getDataBaseName());
		bOneContextBuilder.setDesktopTitle(getDesktopTitle());
		bOneContextBuilder.setServerAliveChecker(() -> administrationService.isServerAlive());
		bOneSplashScreen.setProgressValue(20);
		
		log.info("initAdministrationService done in "+chronometer.getDeltaInSecond()+"s");
		return this;
	}

	BOneLauncher initServices() {
		bOneSplashScreen.setMessage(ATRResource.getStringWithEllipse("init.appli_services"));

		final MoService moService = ServiceProxyFactory.getProxyInstance(MoService.class);
		bOneContextBuilder.setMoService(moService);
		bOneSplashScreen.setProgressValue(30);

		// Building the context and dropping the builder freezes its content; later steps work on
		// the context only.
		bOneContext = bOneContextBuilder.get();
		bOneContextBuilder = null;
		
		log.info("initServices done in "+chronometer.getDeltaInSecond()+"s");
		return this;
	}

	/**
	 * The handler is installed from the server's XML before the three repository get calls, whose
	 * results are discarded, so those repositories are created at this point of start-up with the
	 * handler in place.
	 */
	BOneLauncher initMetamodel() {
		bOneSplashScreen.setMessage(ATRResource.getStringWithEllipse("init.appli_metamodel"));
		final String extendedModelXml = administrationService.getExtendedModelXml();
		ExtendedModel.initExtendedModelHandler(new ExtendedModelHandlerImpl(extendedModelXml));

		BrabetorTypesRepository.get();
		ExtendedBrabetorTypeRepository.get();
		BrabetorTableModelTypeRepository.get();
		// A badly declared extended model only raises a warning; start-up continues either way.
		checkExtendedModel(administrationService);

		bOneSplashScreen.setProgressValue(50);
		
		log.info("initMetamodel done in "+chronometer.getDeltaInSecond()+"s");
		return this;
	}

	BOneLauncher loadTypologies() {
		bOneSplashScreen.setMessage(ATRResource.getStringWithEllipse("init.appli_loadTypo"));

		bOneContext.loadAllTypologies();

		bOneSplashScreen.setProgressValue(60);
		
		log.info("loadTypologies done in "+chronometer.getDeltaInSecond()+"s");
		return this;
	}

	BOneLauncher loadInstrumentCache() {
		bOneSplashScreen.setMessage(ATRResource.getStringWithEllipse("init.appli_loadMos"));

		bOneContext.getCachedInstrumentMoSet(true);
		bOneSplashScreen.setProgressValue(80);
		
		log.info("loadInstrumentCache done in "+chronometer.getDeltaInSecond()+"s");
		return this;
	}

	BOneLauncher initialiseInjectionRepositories() {
		bOneSplashScreen.setMessage(ATRResource.getStringWithEllipse("init.injection.repo"));

		// These calls are made for their side effect of creating the repositories now rather than
		// on first use.
		SpecificFollowUpRepositoryImpl.getInstance();
		OpenFrameActionCreatorRepository.init();
		OpenFrameRepositoryImpl.getInstance();
		WorkflowTaskPanelRespository.init();

		bOneSplashScreen.setProgressValue(90);
		
		log.info("initialiseInjectionRepositories done in "+chronometer.getDeltaInSecond()+"s");
		return this;
	}

	/**
	 * Font resolution: the user's preferred name, else the server's name; if no font is found and
	 * the server asks for a UTF-8 font, a Unicode font is used; if still none, the current UI
	 * fonts stay.
	 */
	BOneLauncher forceUTF8Font() {
		final boolean useUT8Font = administrationService.useUT8Font();
		String fontName = UserPreferencesManager.retrieveFontName();
		if (StringUtils.isEmptyString(fontName)) {
			fontName = administrationService.getFontName();
		}
		Font newFont = FontUtils.findFont(fontName);
		if ((newFont == null) && useUT8Font) {
			newFont = FontUtils.findUnicodeFont();
		}
		if (null != newFont) {
			bOneSplashScreen.setMessage("Used Font" + newFont.getName());
			// Only the family changes; each key keeps its old style and size, so a bold 11 Tahoma
			// entry becomes the new family in bold 11. Every key must map to a FontUIResource, as
			// the cast and getStyle call require.
			for (String key : FontUtils.KEY_FONTS_TO_CHANGE) {
				final FontUIResource oldFont = (FontUIResource) UIManager.get(key);
				java.awt.Font newFonta = new Font(newFont.getFontName(), oldFont.getStyle(),
						oldFont.getSize());
				final FontUIResource newFontUIResource = new FontUIResource(newFonta);
				UIManager.put(key, newFontUIResource);
			}
		}
		log.info("forceUTF8Font done in "+chronometer.getDeltaInSecond()+"s");
		return this;
	}

	/**
	 * Nothing is shown when client, server and database versions all match. A draft server, or
	 * matching client and server with a different database, gives a warning and start-up
	 * continues; otherwise an error is shown and the process exits with -1. For example client
	 * 5.2, server 5.2 and database 5.1 warns, while client 5.1 and server 5.2 exits.
	 */
	BOneLauncher checkVersions() {
		InformationVersion informationVersion = getInformationVersion();

		if (!informationVersion.areEqual()) {
			JLabel labelMismatch = new JLabel(GUIResource.getMessage(
					"msg.bone.launcher.version.mismatch", new Object[0]));
			JComponent[] messageComponents = new JComponent[] { labelMismatch };

			// When the server allows it, the message gets a clickable label that opens the
			// server's attribclient page in the system browser, with a hand cursor while hovered.
			final boolean downloadExeLinkDisplayed = isDownloadExeLinkDisplayed();
			if (downloadExeLinkDisplayed) {
				String attribClientUrl = serverUrl + "/attribclient";
				labelMismatch = new JLabel(GUIResource.getMessage(
						"msg.bone.launcher.version.mismatch.withUrl", new Object[] { attribClientUrl }));
				final JLabel labelUrl = new JLabel(GUIResource.getMessage(
						"msg.bone.launcher.version.mismatch.url", new Object[] { attribClientUrl }));
				labelUrl.addMouseListener(new MouseAdapter() {

					public void mouseClicked(MouseEvent e) {
						SystemPlatformUtil.displayURL(serverUrl + "/attribclient");
					}

					public void mouseEntered(MouseEvent e) {
						labelUrl.setCursor(new Cursor(Cursor.HAND_CURSOR));
					}

					public void mouseExited(MouseEvent e) {
						labelUrl.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
					}
				});			
				messageComponents = new JComponent[] { labelMismatch, labelUrl };
			}

			final String msgDetails = GUIResource.getMessage("msg.bone.launcher.version.mismatch.details",
					new Object[] { informationVersion.getBOneVersion(), informationVersion.getClientInternalVersion(),
					informationVersion.getServerInternalVersion(),informationVersion.getDatabaseInternalVersion() });

			// The temporary parent frame is disposed once the dialog closes in both branches.
			JFrame parentFrame = getParentFrame();

			if (informationVersion.isDraft() || informationVersion.clientAndServerAreEqual()) {
				GUIDialog.showMessageDetailDialog(parentFrame, messageComponents, msgDetails, GUIResource.getGuiString("warning"),
						UIManager.getIcon("OptionPane.warningIcon"));

			} else {
				GUIDialog.showMessageDetailDialog(parentFrame, messageComponents, msgDetails, GUIResource.getGuiString("error"),
						UIManager.getIcon("OptionPane.errorIcon"));
				parentFrame.dispose();
				System.exit(-1);
			}
			parentFrame.dispose();
		}
		
		log.info("checkVersions done in "+chronometer.getDeltaInSecond()+"s");
		return this;
	}

	/**
	 * A server whose administration API lacks this call throws, which is logged and treated as
	 * false, so the link is hidden.
	 */
	private boolean isDownloadExeLinkDisplayed() {
		boolean downloadExeLinkDisplayed = false;
		try {
			downloadExeLinkDisplayed = administrationService.isDownloadExeLinkDisplayed();
		} catch (Exception e) {
			log.error("The Administration API is not up-to-date", e);
		}
		return downloadExeLinkDisplayed;
	}

	/**
	 * The title is the resource title plus the client's public version, with the server's custom
	 * title appended only when it is non-empty.
	 */
	private String getDesktopTitle() {
		String version = VersionManager.init().publicVersion().getVersion();
		String title = ATRResource.getString("appli.Title") + " " + version;
		String customTitle = administrationService.getDesktopTitle();

		if (StringUtils.isEmptyString(customTitle)) {
			return title;
		} else {
			return title + " " + customTitle;
		}
	}

	/**
	 * The draft status is also published as the system property "draft", with value "true" or
	 * "false".
	 */
	private InformationVersion getInformationVersion() {
		String serverVersion = administrationService.getServerVersion();
		String dbVersion = administrationService.getDatabaseVersion();
		InformationVersion informationVersion = new InformationVersion(serverVersion, dbVersion);
		System.setProperty("draft", informationVersion.isDraft() ? "true" : "false");
		return informationVersion;
	}

	/**
	 * The user's GUI locale is applied to the locale manager and as the default for option pane
	 * dialogs before any dialog is shown.
	 */
	private void forceLocale() {
		final Locale guiLocale = UserPreferencesManager.retrieveGUILocale();
		LocaleManager.getInstance().setCurrentLocal(guiLocale);
		JOptionPane.setDefaultLocale(guiLocale);
	}

	/**
	 * Captures the calling thread's context class loader and sets the same loader on the event
	 * dispatch thread, waiting until that is done, so code on the event thread loads classes
	 * through it; any exception is ignored.
	 */
	private void fixJavaWebStartIssue_BON_2997() {
		final ClassLoader classLoader = Thread.currentThread().getContextClassLoader();

		try {
			SwingUtilities.invokeAndWait(() -> Thread.currentThread().setContextClassLoader(classLoader));
		} catch (Exception e) {
		}
	}

	private void checkExtendedModel(AdministrationService administrationService) {
		String msg;
		if (!administrationService.getExtendedModelStatus()) {
			msg = "Extended Model is not well declared";
			JFrame parentFrame = getParentFrame();
			JOptionPane.showMessageDialog(parentFrame, msg, "Warning !",
					JOptionPane.WARNING_MESSAGE);
			parentFrame.dispose();
		}

	}

	/**
	 * An exception at any step here skips the remaining ones and start-up continues with whatever
	 * defaults were already set.
	 */
	private void initialiseLookAndFeel() {
		try {
			UIManager.setLookAndFeel(new PlasticXPLookAndFeel());
			// UI delegates are then resolved through the application's class loader rather than
			// the look and feel's default one.
			UIManager.getLookAndFeelDefaults().put("ClassLoader", BOneApplication.class.getClassLoader());
			UIManager.put("InternalFrame.border", BorderFactory.createCompoundBorder(
					BorderFactory.createMatteBorder(4, 4, 4, 4, new Color(0, 0, 0, 30)),
					BorderFactory.createLineBorder(Color.GRAY, 1)));
			UIManager.put("TabbedPane.selectedForeground", Color.BLUE);
			forceTahoma11Font();
			installComboBoxIcons();
		} catch (Exception e) {
		}
	}

	/**
	 * When Tahoma exists, every listed key becomes Tahoma at size 11 with its old style;
	 * forceUTF8Font may later change the family but keeps that size of 11.
	 */
	private void forceTahoma11Font() {
		final java.awt.Font tahoma = FontUtils.findFont("Tahoma");
		if (null == tahoma) {
			return;
		}
		for (String key : FontUtils.KEY_FONTS_TO_CHANGE) {
			final FontUIResource oldFont = (FontUIResource) UIManager.get(key);
			FontUIResource fontUIResource = new FontUIResource(new Font("Tahoma", oldFont.getStyle(), 11));
			UIManager.put(key, fontUIResource);
		}
	}

	/**
	 * Registers per-type icon providers: BIRT templates versus other templates, array-input
	 * generations as standard versus expert, and one icon per known delivery type id, with null
	 * for an unknown id.
	 */
	private void installComboBoxIcons() {
		MoIconRepository.getInstance().register(RepTemplateType.INSTANCE,
				mo -> {
					if (TTemplateTypeType.MO_BIRT.getId().equals(mo.get(RepTemplateType.TEMPLATE_TYPE_ID))) {
						return ReportingIcons.TEMPLATE_BIRT_EMPTY_ICON;
					}
					return ReportingIcons.TEMPLATE_EMPTY_ICON;
				});
		MoIconRepository.getInstance().register(RepGenerationType.INSTANCE,
				mo -> {
					if (TDataInputTypeType.MO_ARRAY_TYPE.get(TDataInputTypeType.ID).equals(mo.get(RepGenerationType.DATA_INPUT_TYPE_ID))) {
						return ReportingIcons.STANDARD_GENERATION_ICON;
					}
					return ReportingIcons.EXPERT_GENERATION_ICON;
				});
		MoIconRepository.getInstance().register(TDeliveryTypeType.INSTANCE,
				typeMo -> {
					final Integer typeId = typeMo.get(TDeliveryTypeType.ID);
					if (TDeliveryTypeType.DELIVERY_MAIL_ID.equals(typeId)) {
						return IconsResource.getImageIcon("courriel");
					} else if (TDeliveryTypeType.DELIVERY_PRINTER_ID.equals(typeId)) {
						return IconsResource.getImageIcon("printer");
					} else if (TDeliveryTypeType.DELIVERY_FILE_SYSTEM_ID.equals(typeId)) {
						return IconsResource.getImageIcon("file");
					} else if (TDeliveryTypeType.DELIVERY_B_PORTAL_ID.equals(typeId)) {
						return IconsResource.getImageIcon("portal");
					} else if (TDeliveryTypeType.DELIVERY_ON_THE_FLY_ID.equals(typeId)) {
						return IconsResource.getImageIcon("reporter");
					}
					return null;
				});
	}

	// Crée une frame sans décoration servant de parent aux boîtes de dialogue
	private static JFrame getParentFrame() {
		final JFrame jFrame = new JFrame("Warning !");
		jFrame.setUndecorated(true);
		jFrame.setVisible(true);
		// Centring the frame on screen places dialogs parented to it at the centre of the screen.
		jFrame.setLocationRelativeTo(null);
		jFrame.setIconImages(Arrays.asList(
				IconsResource.getImageIcon("b-one.appli").getImage(),
				IconsResource.getImageIcon("b-one.appli.32").getImage(),
				IconsResource.getImageIcon("b-one.appli.64").getImage(),
				IconsResource.getImageIcon("b-one.appli.128").getImage()));
		return jFrame;
	}

	/**
	 * Holds the server and database versions; client versions are read from the version manager on
	 * each call rather than stored.
	 */
	private static class InformationVersion {
		private final String serverInternalVersion;
		private final String databaseInternalVersion;

		InformationVersion(String serverInternalVersion, String databaseInternalVersion) {
			this.serverInternalVersion = serverInternalVersion;
			this.databaseInternalVersion = databaseInternalVersion;
		}

		/**
		 * Case-insensitive; true only when the server version matches both the client and the
		 * database versions.
		 */
		boolean areEqual() {
			return StringUtils.equalsIgnoreCase(serverInternalVersion, getClientInternalVersion())
					&& StringUtils.equalsIgnoreCase(serverInternalVersion,
							databaseInternalVersion);
		}

		boolean clientAndServerAreEqual() {
			return StringUtils.equalsIgnoreCase(serverInternalVersion, getClientInternalVersion());
		}

		String getClientInternalVersion() {
			return VersionManager.init().internalVersion().getVersion();
		}

		String getServerInternalVersion() {
			return serverInternalVersion;
		}

		String getDatabaseInternalVersion() {
			return databaseInternalVersion;
		}

		/**
		 * The server version must be non-null, as contains is called on it directly; it counts as
		 * draft when it contains alpha or beta, or when the third check with the
		 * parenthesised-digits pattern passes.
		 */
		boolean isDraft() {
			return this.serverInternalVersion.contains("alpha")
					|| this.serverInternalVersion.contains("beta")
					|| StringUtils.contains(serverInternalVersion, "\\([0-9]+\\)");
		}

		public String getBOneVersion() {
			return VersionManager.init().publicVersion().getVersion();
		}
	}

	/**
	 * Bridges the login panel to the launcher: ok attempts a login and records the result in the
	 * flag, cancel ends the process with status 0.
	 */
	private static class OkCancelButtonsFunctorImpl implements BoneLoginPanel.OkCancelButtonsFunctor {

		private final AuthenticationAccess authenticationAccess;

		private volatile boolean connected;

		private OkCancelButtonsFunctorImpl(AuthenticationAccess authenticationAccess) {
			this.authenticationAccess = authenticationAccess;
		}

		@Override
		public void ok(String userName, String password, String newPassword, ClientId clientId, BoneLoginPanel.ErrorCallBack errorCallBack) {
			connected = connect(userName, () -> authenticationAccess.authenticateModule(userName, password, newPassword, clientId, 0), errorCallBack, authenticationAccess);
		}

		@Override
		public void cancel() {
			System.exit(0);
		}
	}

	/**
	 * Lets the SSO and password logins share the error handling in connect.
	 */
	interface ConnectFunctor {
		void connect() throws ApplicationException, AuthenticationException, InvalidLoginException,
		InvalidPasswordException, UserNotInAnyGroupsException, LDAPException, UnknownClientException;

	}

	/**
	 * Returns true only if the functor completes. Each failure kind becomes a user message, mostly
	 * through the error callback; an LDAP failure only opens an exception dialog, a locked account
	 * exits with -1, and general failures also open an exception dialog. The catches run from
	 * specific to general, with the final Exception clause taking anything else.
	 */
	private static boolean connect(String userName, ConnectFunctor connectFunctor, BoneLoginPanel.ErrorCallBack errorCallBack, AuthenticationAccess authenticationAccess) {
		try {
			connectFunctor.connect();
			return true;
		} catch (LDAPException e) {
			GUIDialog.showExceptionDialog(null, e,
					ATRResource.getString("dialog.msg.ldap_login_failed"), MessageParamStringifier.NULL);
		} catch (UnknownClientException e) {
			errorCallBack.error(ATRResource.getString("dialog.msg.standard_invalid_login"));
		} catch (InvalidLoginException e) {
			errorCallBack.error(ATRResource.getString("dialog.msg.login_failed")+" "+e.getLocalizedMessage());
		} catch (InvalidPasswordException e) {
			// For LDAP users a plain try-again message is shown; otherwise the message includes
			// the retry count from the exception.
			final String message = authenticationAccess.isLdap() ? ATRResource.getString("dialog.msg.wrong_password.try.again") :
					ATRResource.getMessage("dialog.msg.wrong_password", e.getRetryCount());
			errorCallBack.error(message);
		} catch (UserDeactivatedException e) {
			errorCallBack.error(ATRResource.getString("ATRApplicationImpl.loginDeactivated"));
		} catch (UserNotInAnyGroupsException e) {
			errorCallBack.error(ATRResource.getString("ATRApplicationImpl.noGroup"));
		} catch (InitialPasswordMustBeChangedException e) {
			errorCallBack.error(ATRResource.getString("msg.password.newAccount"));
		} catch (PasswordModificationDelayException e) {
			errorCallBack.error(ATRResource.getMessage("msg.password.modificationDelay", e.getDelay()));
		} catch (PasswordExpiredException e) {
			errorCallBack.error(ATRResource.getString("msg.password.expired"));
		} catch (NoMoreLoginAttemptException e) {
			errorCallBack.error(ATRResource.getString("dialog.msg.user_account_locked"));
			JOptionPane.showMessageDialog(null, ATRResource.getMessage("dialog.msg.user_account_locked", userName));
			System.exit(-1);
		} catch (ApplicationException | AuthenticationException e) {
			errorCallBack.error(ATRResource.getString("dialog.msg.standard_invalid_login"));
			GUIDialog.showExceptionDialog(null, e,
					ATRResource.getString("dialog.msg.standard_login_failed"), MessageParamStringifier.NULL);
		} catch (Exception e) {
			errorCallBack.error(ATRResource.getString("dialog.msg.standard_invalid_login"));
			GUIDialog.showExceptionDialog(null, e,
					ATRResource.getString("dialog.msg.standard_invalid_login.errorDialog"),
					MessageParamStringifier.NULL);
		}
		return false;
	}
}
