/*
 * Records whether the dialog was closed with its window close control: closing sets a flag that
 * then stays set, and callers read it through isCanceled.
 */
package com.brabetor.attrib.client.panels.reporting;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * WindowAdapter pour le JDialogue genrating.
 */
public class JDialogWindowAdapter extends WindowAdapter {
	private boolean canceled=false;
	
	//----------------------------------------------------------------------------------------------
	
	public void windowClosing(WindowEvent e) {
		super.windowClosing(e);
		this.canceled=true;
	}

	//----------------------------------------------------------------------------------------------
	
	public boolean isCanceled() {
		return this.canceled;
	}
}
