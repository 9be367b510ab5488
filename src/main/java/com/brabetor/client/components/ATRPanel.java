/*
 * Swing panel that passes preference restore and save calls, with the same screen code, to every
 * functor registered through addRestoreFunctor, in registration order.
 */
package com.brabetor.client.components;

import com.brabetor.gui.mo.panel.RestoreSaveFunctor;

import java.awt.LayoutManager;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

public class ATRPanel extends JPanel implements RestoreSaveFunctor {

	/**
	 * Functors are kept in registration order and duplicates are not filtered, so a functor added
	 * twice is called twice per restore or save.
	 */
	private final List<RestoreSaveFunctor> restoreFunctors = new ArrayList<>();
	
	public ATRPanel() {
		super();
	}

	public ATRPanel(LayoutManager layout) {
		super(layout);
	}

	public void addRestoreFunctor(RestoreSaveFunctor restoreFunctor) {
		restoreFunctors.add(restoreFunctor);
	}

	@Override
	public void restoreComponentPreferences(String screenCode) {
		for(RestoreSaveFunctor restoreFunctor : restoreFunctors) {
			restoreFunctor.restoreComponentPreferences(screenCode);
		}
		
	}

	@Override
	public void saveComponentPreferences(String screenCode) {
		for(RestoreSaveFunctor restoreFunctor : restoreFunctors) {
			restoreFunctor.saveComponentPreferences(screenCode);
		}
	}

}
