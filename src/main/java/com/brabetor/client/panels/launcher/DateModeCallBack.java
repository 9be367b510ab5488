/*
 * Receives notifications when the date mode, or the period and frequency selection, changes.
 */
package com.brabetor.client.panels.launcher;

public interface DateModeCallBack
{
	void dateModeChanged(boolean isMultiDate);

	void periodAndFrequencyChanged();

	/**
	 * A no-op instance for callers that need no notification.
	 */
	public static final DateModeCallBack NULL = new DateModeCallBack()
	{
		@Override
		public void dateModeChanged(boolean isMultiDate)
		{
		}

		@Override
		public void periodAndFrequencyChanged()
		{
		}
	};
}
