/*
 * Passes GUIDialog.fillLists an UndeclaredThrowableException wrapping a two-level cause chain, and
 * checks the messages it collects.
 */
package com.brabetor.gui;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.UndeclaredThrowableException;
import java.util.ArrayList;

import org.junit.Test;

/**
 * The error dialog lists one message per exception of the cause chain.
 */
public class GUIDialogTest {

	@Test
	@SuppressWarnings({"rawtypes", "unchecked"})
	public void undeclaredWrapperListsEachCauseOnce() {
		ArrayList messages = new ArrayList();
		Exception wrapped = new IllegalStateException("outer", new IllegalArgumentException("inner"));

		// The wrapper has no message of its own, and its cause is the outer exception; outer and
		// inner are expected once each, with no entry for the wrapper.
		GUIDialog.fillLists(new UndeclaredThrowableException(wrapped), messages);

		assertEquals("[outer, inner]", messages.toString());
	}
}
