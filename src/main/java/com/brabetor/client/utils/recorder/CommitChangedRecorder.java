/*
 * Commits modified data without asking; returns true, cancelling the action, only when that commit
 * fails.
 */
package com.brabetor.client.utils.recorder;

public class CommitChangedRecorder implements DataChangedRecorder
{

	/**
	 * {@inheritDoc}
	 */
	public boolean record(final DataChangedProvider frame)
	{
		boolean res = false;

		if (frame.hasDataModified() && !frame.commitChanges())
		{
			res = true;
		}
		return res;
	}

}
