package com.brabetor.gui.action;

import com.brabetor.resources.IconsResource;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

public class JAsyncButton extends JButton {

	public interface Functor {
		void run();
	}

	public JAsyncButton(Functor functor) {
		super();

		addActionListener(e -> {

			// With the system property brabetor.gui.test set to "true" the functor runs synchronously
			// on the calling thread.
			if ("true".equals(System.getProperty("brabetor.gui.test"))) {
				functor.run();
			} else {
				var originalDisabledIcon = getDisabledIcon();
				setDisabledIcon(IconsResource.getImageIcon("in.progress"));
				setEnabled(false);

				// The button stays disabled with the progress icon until the functor ends, even
				// when it throws; the state is restored on the event thread.
				new Thread(() -> {
					try {
						functor.run();
					} finally {
						SwingUtilities.invokeLater(() -> {
							setEnabled(true);
							setDisabledIcon(originalDisabledIcon);
						});
					}
				}).start();
			}
		});

	}
}
