/*
 * Wires a ViewButtonActionListener to a plain button and to a panel subclass that logs glass pane
 * starts and stops. A MoAccess proxy logs runOperation and returns null. Two clicks go through one
 * event-thread task. The test then expects one run off the event thread, one start and one stop on
 * it, and the button enabled again.
 */
package com.brabetor.client.risk.exante.matrix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.operations.MoOperationContext;

import java.awt.GraphicsEnvironment;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.Test;

public class ViewButtonActionListenerTest {

	@Test
	public void aDoubleClickRunsOnceWithTheGlassPaneOnTheEventThread() throws Exception {
		Assume.assumeFalse("needs a display, e.g. xvfb-run", GraphicsEnvironment.isHeadless());
		List<String> calls = new CopyOnWriteArrayList<>();
		CountDownLatch shown = new CountDownLatch(1);
		MoAccess moAccess = (MoAccess) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {MoAccess.class},
				(proxy, method, args) -> {
					if ("runOperation".equals(method.getName())) {
						calls.add(on("run"));
					}
					return null;
				});
		UserSelectionProvider provider = new UserSelectionProvider() {
			public Date getCalculDate() { return new Date(); }
			public Integer getPortfId() { return 1; }
			public Integer getPortfConfigId() { return 2; }
		};
		JButton viewButton = new JButton();
		// The anonymous panel logs before the real startGlassPane runs and returns a null
		// operation context. Its stopGlassPaneAndDisplayResult only logs and releases the latch.
		SwingUtilities.invokeAndWait(() -> viewButton.addActionListener(new ViewButtonActionListener(viewButton, moAccess, provider,
				new ViewEntityMatrixPanel(null, moAccess, null, null, false, provider) {
					@Override
					void startGlassPane() {
						calls.add(on("start"));
						super.startGlassPane();
					}

					protected MoOperationContext getMoOperationContext() { return null; }

					protected void stopGlassPaneAndDisplayResult(MoOperationContext context) {
						calls.add(on("stop"));
						shown.countDown();
					}
				})));

		// Both clicks run in one task, so the second arrives before anything the first click posts
		// back to the event thread can run.
		SwingUtilities.invokeAndWait(() -> { viewButton.doClick(0); viewButton.doClick(0); });
		assertTrue(shown.await(10, TimeUnit.SECONDS));
		// The extra half second gives a second run, start or stop time to show up if one was
		// launched.
		Thread.sleep(500);

		List<String> sorted = new ArrayList<>(calls);
		Collections.sort(sorted);
		// Sorting lets the entries compare regardless of timing.
		assertEquals("[run, start on the event thread, stop on the event thread]", sorted.toString());
		assertTrue(viewButton.isEnabled());
	}

	private static String on(String call) {
		return SwingUtilities.isEventDispatchThread() ? call + " on the event thread" : call;
	}
}
