package com.brabetor.client.utils;

import com.brabetor.core.util.Closeable;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JComponent;
import javax.swing.JScrollPane;

/**
 * 
 * Support class to close all sub-panels of the specified entry point. Closing is done recursively. The components that should
 * be notified as closeables should register a {@link Closeable} as client property under the key provided by this class,
 * otherwise these are ignored and not notified.
 * 
 *
 */
public class PanelCloseableUtil {

	/**
	 * The client property key under which {@link JComponent}s store the {@link Closeable} to notify upon the
	 * {@link #closeSubComponents(Container)} request.
	 */
	public static final Object CLOSEABLE_PANEL = new Object();

	/**
	 * Notifies all subComponents of being closed. The recursion uses depth-first
	 * pre-order delivery of the {@link Closeable#close()} notification.
	 * 
	 * @param entryPoint
	 *            the container on which you notify all panels of close
	 */
	public static void closeSubComponents(Container entryPoint) {
		if (entryPoint == null) {
			return;
		}
		// A scroll pane is walked only through its viewport, so its scroll bars and headers are
		// skipped and the view is reached exactly once.
		if (entryPoint instanceof JScrollPane) {
			final JScrollPane scrollPane = (JScrollPane) entryPoint;
			closeSubComponents(scrollPane.getViewport());
			return;
		}

		// Component count is read once before the loop; a close callback that adds or removes
		// children could shift indexes during iteration.
		final int max = entryPoint.getComponentCount();
		for (int i = 0; i < max; i++) {
			final Component sub = entryPoint.getComponent(i);

			if (sub instanceof JComponent) {
				final JComponent subComponent = (JComponent) sub;

				final Object closeFunctor = subComponent.getClientProperty(CLOSEABLE_PANEL);
				// Anything stored under the key that is not a Closeable is silently ignored.
				if (closeFunctor instanceof Closeable) {
					((Closeable) closeFunctor).close();
				}
			}

			// Children are visited after their parent's close, giving the pre-order delivery;
			// non-Swing AWT containers are still descended into.
			if (sub instanceof Container) {
				closeSubComponents((Container) sub);
			}
		}
	}
}
