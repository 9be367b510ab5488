/*
 * Checked exception that carries the message of a failed launcher input check.
 */
package com.brabetor.client.panels.launcher;

public class CheckException extends Exception
{
	public CheckException(final String message)
	{
		super(message);
	}
}
