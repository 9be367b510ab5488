/*
 * Static helpers that forward instrument searches to the remote InstrumentLookupService, getting a
 * fresh proxy from ServiceProxyFactory on each call. Each method catches BsmApplicationException,
 * shows it in an ExceptionDialog and returns an empty list or null; other exceptions reach the
 * caller.
 */
package com.brabetor.client.fia.components;

import com.brabetor.bfw.exception.BsmApplicationException;
import com.brabetor.client.dialogs.ExceptionDialog;
import com.brabetor.interfaces.fia.ws.InstrumentLookupService;
import com.brabetor.model.attr.ATTRInstrRef;
import com.brabetor.wservices.ServiceProxyFactory;

import java.util.Collections;
import java.util.List;

public class InstrumentLookupUtils {

	public static List<ATTRInstrRef> findInstrumentsByName(String name, int techEntityId) {
		try {
			return ServiceProxyFactory.getProxyInstance(InstrumentLookupService.class)
			        .findInstrumentsByName(name, techEntityId);
		} catch (BsmApplicationException e) {
			ExceptionDialog.showException(e);
		}
		// The empty list from Collections.emptyList is immutable, so callers can iterate it but
		// not add to it.
		return Collections.emptyList();
	}

	public static List<ATTRInstrRef> findInstruments(String expr) {
		try {
			return ServiceProxyFactory.getProxyInstance(InstrumentLookupService.class).findInstruments(expr);
		} catch (BsmApplicationException e) {
			ExceptionDialog.showException(e);
		}
		return Collections.emptyList();
	}

	public static ATTRInstrRef findInstrumentsById(Integer instrId) {
		try {
			return ServiceProxyFactory.getProxyInstance(InstrumentLookupService.class)
			        .findInstrumentsById(instrId);
		} catch (BsmApplicationException e) {
			ExceptionDialog.showException(e);
		}
		// Null means the service call failed; the error has already been shown to the user.
		return null;
	}
}
