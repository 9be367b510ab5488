package com.brabetor.client.utils.recorder;

import com.brabetor.attrib.client.resources.ATRResource;

import javax.swing.JOptionPane;

/**
 * Recorder whose behaviour is a swappable functor; with no argument it falls back to asking the
 * user through a confirm dialog before committing.
 */
public class CancelChangedRecorder implements DataChangedRecorder
{

	/** le functor */
	private final DataChangedRecorderFunctor functor;

	/**
	 * le constructeur
	 * @param functor le functor
	 */
	public CancelChangedRecorder(final DataChangedRecorderFunctor functor)
	{
		this.functor = functor;
	}

	/**
	 * le constructeur
	 */
	public CancelChangedRecorder()
	{
		// The default functor calls back into execute, so subclasses or callers get the dialog
		// flow without supplying their own functor.
		this.functor = new DataChangedRecorderFunctor()
		{
			/**
			 * {@inheritDoc}
			 */
			@Override
			public boolean run(final DataChangedProvider frame)
			{
				return CancelChangedRecorder.this.execute(frame);
			}
		};
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean record(final DataChangedProvider frame)
	{
		return this.functor.run(frame);
	}

	/**
	 * Demande a l'utilisateur s'il veut enregistrer les modifications et les enregistre si oui
	 * @param frame la frame
	 * @return <code>true</code> si l'action doit etre annule, sinon <code>false</code>
	 */
	private boolean execute(final DataChangedProvider frame)
	{
		// Nothing is cancelled when there are no changes, when the user answers No or closes the
		// dialog, or when the commit succeeds.
		boolean res = false;

		if (frame.hasDataModified())
		{
			final int choice =JOptionPane.showConfirmDialog(frame.getComponent(),
					ATRResource.getString("answer.message.doYouWantToSaveModif"),
					ATRResource.getString("answer.message.title"),
					JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
			// Closing the dialog returns CLOSED_OPTION, which is treated like No: changes are
			// dropped and the action goes on.
			if (choice == JOptionPane.YES_OPTION)
			{
				// Only a failed commit cancels the action, so the user keeps the screen with
				// unsaved data instead of losing it.
				if(!frame.commitChanges())
				{
					res = true;
				}
			}
		}
		return res;
	}

}
