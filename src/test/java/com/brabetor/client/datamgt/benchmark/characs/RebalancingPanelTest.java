/*
 * Opens the rebalancing panel on a benchmark with two rebalancing versions and clicks its
 * rebalancing check box on the event thread. It then waits for the confirmation dialog to show and
 * closes it with a window-closing event instead of a button. Afterwards the versions and the
 * benchmark's frequency must be unchanged. The click is queued with invokeLater because the
 * confirmation is modal and would block the caller, and the test thread finds the dialog by
 * polling the open windows.
 */
package com.brabetor.client.datamgt.benchmark.characs;

import static org.junit.Assert.assertEquals;

import com.brabetor.client.datamgt.benchmark.characs.graphicmodel.BenchmarkRebalancingGraphicType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.metamodel.BrabetorMoDescriptionHandler;
import com.brabetor.metamodel.benchmark.BenchmarkType;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.Test;

/**
 * Closing the confirmation of unticking rebalancing, instead of answering it, deletes nothing.
 */
public class RebalancingPanelTest {

	@Test(timeout = 60000)
	public void closingTheConfirmationKeepsTheVersions() throws Exception {
		Assume.assumeFalse("needs a display, e.g. xvfb-run", GraphicsEnvironment.isHeadless());
		ManagedObject benchMo = ManagedObjectBuilder.init(BenchmarkType.INSTANCE).set(BenchmarkType.BENCH_ID, 1)
				.set(BenchmarkType.FREQUENCY_ID, 2).getMo();
		// Both graphic versions point at the benchmark through BENCHMARK_ID 1.
		MoSet moSet = MoSetBuilder.init().add(benchMo)
				.add(ManagedObjectBuilder.init(BenchmarkRebalancingGraphicType.INSTANCE).set(BenchmarkRebalancingGraphicType.ID, 1)
						.set(BenchmarkRebalancingGraphicType.BENCHMARK_ID, 1).getMo())
				.add(ManagedObjectBuilder.init(BenchmarkRebalancingGraphicType.INSTANCE).set(BenchmarkRebalancingGraphicType.ID, 2)
						.set(BenchmarkRebalancingGraphicType.BENCHMARK_ID, 1).getMo())
				.getMoSet();
		MoDescriptionHandler descriptionHandler = BrabetorMoDescriptionHandler.getInstanceForCurrent(Locale.ENGLISH);
		// Only getDescriptionHandler is answered; every other access call returns null.
		MoAccess moAccess = (MoAccess) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {MoAccess.class},
				(proxy, method, args) -> "getDescriptionHandler".equals(method.getName()) ? descriptionHandler : null);
		RebalancingPanel panel = new RebalancingPanel(moSet, moAccess, new MoSelectionHandler(), new BenchmarkGraphicDataIdProvider(),
				null, false, new JPanel());
		// The selection is initialised on the event thread, and before the click, so the check box
		// reflects the benchmark's current state.
		SwingUtilities.invokeAndWait(() -> panel.initialiseSelection(moSet.getMo(benchMo.getKey())));

		// The windows already open are recorded, so only a dialog shown by the click is picked.
		List<Window> before = Arrays.asList(Window.getWindows());
		SwingUtilities.invokeLater(() -> panel.getRebalancingOptionsCheckBox().doClick());
		Window dialog = null;
		// The loop has no limit of its own; the 60-second timeout on the test ends the wait if no
		// dialog appears.
		while (dialog == null) {
			Thread.sleep(50);
			dialog = Arrays.stream(Window.getWindows()).filter(w -> w instanceof JDialog && w.isShowing() && !before.contains(w)).findFirst().orElse(null);
		}
		Window confirmation = dialog;
		// A WINDOW_CLOSING event mimics the title-bar close button rather than any answer button.
		SwingUtilities.invokeAndWait(() -> confirmation.dispatchEvent(new WindowEvent(confirmation, WindowEvent.WINDOW_CLOSING)));
		// Flushes the event queue, so whatever the click handler does after the modal dialog
		// returns has run before the checks.
		SwingUtilities.invokeAndWait(() -> { });

		// Both versions with BENCHMARK_ID 1 must remain.
		assertEquals(2, moSet.getAll(BenchmarkRebalancingGraphicType.INSTANCE).size());
		// FREQUENCY_ID must still be 2, as set on the benchmark above.
		assertEquals(Integer.valueOf(2), moSet.getMo(benchMo.getKey()).get(BenchmarkType.FREQUENCY_ID));
	}
}
