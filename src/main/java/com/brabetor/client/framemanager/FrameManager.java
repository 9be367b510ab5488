/*
 * Static entry points that open internal frames and dialogs in the running GUI application. Each
 * call obtains the application by reflectively invoking a static getInstance on the class named in
 * guiApplicationClassName, which tests can redirect and restoreDefault resets. Opening a frame or
 * dialog is delegated to the OpenFrameFunctor registered for the object's type in the shared
 * repository. Objects with no registered functor are ignored without error.
 */
package com.brabetor.client.framemanager;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.gui.GUIApplication;
import com.brabetor.gui.GUIUtils;

import java.awt.Component;
import java.lang.reflect.Method;

import javax.swing.JInternalFrame;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class FrameManager {
	private static final Log LOG = LogFactory.getLog(FrameManager.class);
	
	private static final String DEFAULT_GUI_APPLICATION = "com.brabetor.attrib.client.DataAttribApplicationImpl";
	
	/**
	 * Mutable static shared by all callers, changed only by the two test helpers below.
	 */
	private static String guiApplicationClassName = DEFAULT_GUI_APPLICATION;
	
	/**
	 * open frame from frame Mo
	 */
	public static void open(ManagedObject frameMo) {
		GUIApplication application = getGUIApplication(); 
		// The busy state is released in the finally block even when the functor throws.
		GUIUtils.busyOn(application.getMainFrame());
		try {
			OpenFrameRepository frameRepository = getRepository(); 
			// get Frame Open functor
			final OpenFrameFunctor openFrameFunctor = frameRepository.get(frameMo.getObjectType());
			if (openFrameFunctor != null) {
				openFrameFunctor.openFrame(frameMo, application);
			}
		} finally {
			GUIUtils.busyOff(application.getMainFrame());
		}
	}

	/**
	 * open Dialogue frame from dialogue Mo
	 */
	public static void showDialog(ManagedObject dialogMo, final Component parentPanel) {
		OpenFrameRepository frameRepository = getRepository(); 
		// get Dialogue Frame Open functor
		final OpenFrameFunctor openFrameFunctor = frameRepository.get(dialogMo.getObjectType());
		if (openFrameFunctor != null) {
			openFrameFunctor.showDialog(dialogMo, parentPanel);
		}
	}

	/**
	 * Open a JInternalFrame
	 */
	public static void open(JInternalFrame frame) {
		GUIApplication application = getGUIApplication(); 
		GUIUtils.busyOn(application.getMainFrame());
		try {
			application.addInternalFrame(frame);
		} finally {
			GUIUtils.busyOff(application.getMainFrame());
		}
	}

	/**
	 * find FRAME by name in module
	 */
	public static JInternalFrame findFrame(String name) {
		GUIApplication dataAttribApplication = getGUIApplication();
		return dataAttribApplication.getInternalFrameByName(name);
	}
	
	/**
	 * retrieve GUIApplication
	 * @return guiApplication bean
	 */
	private static GUIApplication getGUIApplication() {
		try {
			final Class<?> applicationClass = Class.forName(guiApplicationClassName);
			Method getInstance = applicationClass.getMethod("getInstance");
			// getInstance is static, so it is invoked with a null target.
			return (GUIApplication) getInstance.invoke(null);
		} catch (Exception e) {
			LOG.error("Can't Retrieve Main GUI application", e);
			// Any reflective failure is logged and reported as a null application.
			return null;
		}
	}
	
	/**
	 * retrieve frames repository
	 * @return frames repository
	 */
	private static OpenFrameRepository getRepository() {
		
		try {
			return OpenFrameRepositoryImpl.getInstance();
		} catch (Exception e) {
			LOG.error("Can't Retrieve Frames Repository", e);
			return null;
		}
	}
	
	/**
	 * use a specific gui application only use for test
	 */
	public static void useSpecificGuiApplicationForTest(Class<? extends GUIApplication> applicationClass) {
		// Redirects every later application lookup until restoreDefault is called.
		guiApplicationClassName = applicationClass.getName();
	}
	
	/**
	 * restore default application
	 */
	public static void restoreDefault() {
		guiApplicationClassName = DEFAULT_GUI_APPLICATION;
	}
	
}
