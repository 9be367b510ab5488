/*
 * Drives ResultImpactTriggerDialog in SCREEN_DATA_CHANGES mode and answers it through the buttons.
 * The proxy's runOperation feeds one ImpactTriggerResultType straight back into the trigger
 * context passed to it, so the dialog has a result to show. A second thread plays the user: it
 * waits for the new dialog's radio button and visible Apply button, clicks both on the event
 * thread, and then disposes the message that follows. Meanwhile showDialog blocks the test thread
 * until no dialog is left. The commit callback must then have run once, and showDialog must return
 * true.
 */
package com.brabetor.client.impact.impacttrigger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.framemanager.types.IATriggerDialogType;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.utils.serializer.MoSerializer;
import com.brabetor.interfaces.impact.operations.ImpactAnalysisTriggerContext;
import com.brabetor.interfaces.impact.types.ImpactTriggerResultType;
import com.brabetor.metamodel.BrabetorMoDescriptionHandler;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The impact dialog of a screen's save, with trigger results, answered by Apply.
 */
public class ResultImpactTriggerDialogTest {

	@Test
	public void aSaveAppliedFromTheResultsIsReportedAsCommitted() throws Exception {
		MoAccess moAccess = (MoAccess) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {MoAccess.class},
				(proxy, method, args) -> {
					switch (method.getName()) {
					case "getLocale": return Locale.ENGLISH;
					case "getDescriptionHandler": return BrabetorMoDescriptionHandler.getInstanceForCurrent(Locale.ENGLISH);
					case "startQuery": return MoQuery.NULL;
					case "runQueries":
					case "getFromCache": return Collections.emptyList();
					// The operation's result is delivered synchronously: one serialized result for
					// entity 5, entity type 99 and result type 0 is passed to
					// processOperationResult.
					case "runOperation":
						((ImpactAnalysisTriggerContext) args[0]).processOperationResult(MoSerializer.serialize(Collections.singletonList(
								ManagedObjectBuilder.init(ImpactTriggerResultType.INSTANCE).set(ImpactTriggerResultType.ENTITY_ID, 5)
										.set(ImpactTriggerResultType.ENTITY_TYPE_ID, 99).set(ImpactTriggerResultType.RESULT_TYPE_ID, 0).getMo()),
								ImpactTriggerResultType.INSTANCE));
						// runOperation itself returns nothing useful; the result has already
						// reached the context.
						return null;
					default: return null;
					}
				});
		// Counts calls of the commit callback passed to the dialog.
		AtomicInteger commits = new AtomicInteger();
		// Windows open before the dialog are recorded so that waitFor looks only at windows opened
		// later.
		List<Window> before = Arrays.asList(Window.getWindows());
		Thread user = new Thread(() -> {
			try {
				// "save the changes without deleting", then Apply
				AbstractButton save = waitFor(before, JRadioButton.class::isInstance);
				// Only a visible button with the Apply text qualifies, so a hidden button with the
				// same text is skipped.
				AbstractButton apply = waitFor(before, c -> c instanceof AbstractButton && c.isVisible()
						&& ATRResource.getString("Apply").equals(((AbstractButton) c).getText()));
				// Save is clicked before Apply, each on the event thread, and each click waits for
				// its handling to finish.
				SwingUtilities.invokeAndWait(save::doClick);
				SwingUtilities.invokeAndWait(apply::doClick);
				// After Apply, the window holding the JOptionPane message is found and disposed so
				// that showDialog can return.
				Window message = SwingUtilities.getWindowAncestor(waitFor(before, JOptionPane.class::isInstance));
				SwingUtilities.invokeAndWait(message::dispose);
			} catch (Exception | AssertionError e) {
				// leaves no dialog open, so that showDialog returns
				Arrays.stream(Window.getWindows()).filter(w -> !before.contains(w)).forEach(Window::dispose);
				// Thrown on the user thread, this error does not reach JUnit by itself; the
				// assertions on the main thread decide the outcome.
				throw new AssertionError(e);
			}
		});
		user.start();

		// The callback increments the counter and always reports success, so commits counts how
		// many times the dialog asked to commit.
		boolean committed = ResultImpactTriggerDialog.init(moAccess, new JPanel(), ImpactAnalysisResultTriggerPanel.SequenceLauncher.NULL,
				() -> commits.incrementAndGet() > 0, IATriggerDialogType.Mode.SCREEN_DATA_CHANGES).showDialog(false);
		// Waits at most 20 seconds for the user thread to finish before checking.
		user.join(20000);

		assertEquals(1, commits.get());
		assertTrue("the applied save is reported as not committed", committed);
	}

	/** The first component of that kind in a dialog opened since before. */
	private static <T> T waitFor(List<Window> before, Predicate<Component> kind) throws InterruptedException {
		// 400 polls 50 ms apart, about 20 seconds, search only showing JDialogs opened since
		// before; the match is cast unchecked to the caller's type.
		for (int i = 0; i < 400; i++) {
			for (Window window : Window.getWindows()) {
				Component found = window instanceof JDialog && window.isShowing() && !before.contains(window) ? find(window, kind) : null;
				if (found != null) {
					return (T) found;
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("not shown");
	}

	/**
	 * Depth-first search in component order; returns the first match or null.
	 */
	private static Component find(Container container, Predicate<Component> kind) {
		for (Component component : container.getComponents()) {
			if (kind.test(component)) {
				return component;
			}
			Component found = component instanceof Container ? find((Container) component, kind) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
