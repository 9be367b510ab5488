/*
 * Callback pair for a login prompt: checks credentials, handles cancel.
 */
package com.brabetor.gui;

public interface LoginValidation {
    boolean validate(String login, String password);

	void cancel();
}
