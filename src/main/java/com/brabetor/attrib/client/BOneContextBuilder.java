/*
 * Collects the values for a client context through package-private setters. On get(), it builds
 * the context and stores it in the context's static field, which is what
 * BOneContextImpl.getInstance returns. Fields that are never set are passed on as null.
 */
package com.brabetor.attrib.client;

import com.brabetor.client.access.UserConnectionMode;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.ws.interfaces.MoService;
import com.brabetor.gui.task.CheckServerTask;

public class BOneContextBuilder {
	private final String serverURL;
	private String dataBaseName;
	private String desktopTitle;

	private CheckServerTask.ServerAliveChecker serverAliveChecker;
	private MoService moService;
	private ManagedObject userMo;
	private UserConnectionMode userConnectionMode;

	private BOneContextBuilder(final String serverURL) {
		this.serverURL = serverURL;
	}

	public static BOneContextBuilder init(final String serverURL) {
		return new BOneContextBuilder(serverURL);
	}

	void setDataBaseName(final String dataBaseName) {
		this.dataBaseName = dataBaseName;
	}

	void setDesktopTitle(final String desktopTitle) {
		this.desktopTitle = desktopTitle;
	}

	void setServerAliveChecker(final CheckServerTask.ServerAliveChecker serverAliveChecker) {
		this.serverAliveChecker = serverAliveChecker;
	}

	void setUserConnectionMode(final UserConnectionMode userConnectionMode) {
		this.userConnectionMode = userConnectionMode;
	}

	void setMoService(final MoService moService) {
		this.moService = moService;
	}

	void setUserMo(final ManagedObject userMo) {
		this.userMo = userMo;
	}

	/**
	 * Each call builds a new context and replaces the stored one, so an earlier instance stops
	 * being the one getInstance returns.
	 */
	public BOneContextImpl get() {
		BOneContextImpl.context = new BOneContextImpl(serverURL, dataBaseName, desktopTitle, serverAliveChecker,
				moService, userMo, userConnectionMode);
		return (BOneContextImpl.context);
	}

}
