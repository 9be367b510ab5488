/*
 * Per-type handler that FrameManager looks up by getType to open a frame in the application or
 * show a dialog over a parent component.
 */
package com.brabetor.client.framemanager;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.gui.GUIApplication;

import java.awt.Component;

public interface OpenFrameFunctor {

	/**
	 * @return frame Type
	 */
	ObjectType getType();

	String getInitQualifier();

	/**
	 * Open Frame
	 */
	void openFrame(ManagedObject frameMo, GUIApplication application);

	/**
	 * Show Dialog
	 */
	void showDialog(ManagedObject dialogMo, Component parentPanel);

}
