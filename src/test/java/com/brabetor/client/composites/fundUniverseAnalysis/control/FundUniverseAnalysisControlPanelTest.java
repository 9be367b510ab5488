/*
 * Builds a fund universe analysis control panel for an outsourced management on the event thread.
 * An overridden addImpl records whether each component added to the panel arrives on that thread.
 * Components can be added after construction returns, so the test polls until two additions are
 * recorded before it compares them.
 */
package com.brabetor.client.composites.fundUniverseAnalysis.control;

import static org.junit.Assert.assertEquals;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.metamodel.BrabetorMoDescriptionHandler;
import com.brabetor.metamodel.fua.FUAManagementType;
import com.brabetor.metamodel.typology.internaltypology.TFUAModeType;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.Test;

public class FundUniverseAnalysisControlPanelTest {

	@Test
	public void progressAndResultsAreSwappedInOnTheEventThread() throws Exception {
		// Swing components need a display; without one the test is skipped rather than failed.
		Assume.assumeFalse("needs a display, e.g. xvfb-run", GraphicsEnvironment.isHeadless());
		MoDescriptionHandler descriptionHandler = BrabetorMoDescriptionHandler.getInstanceForCurrent(Locale.ENGLISH);
		// The check answers no message: an outsourced management then shows an empty message table.
		MoAccess moAccess = (MoAccess) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {MoAccess.class},
				(proxy, method, args) -> method.getReturnType() == MoDescriptionHandler.class ? descriptionHandler
						: method.getReturnType() == Locale.class ? Locale.ENGLISH : null);
		// The outsourced mode is the case that shows the message table the proxy above leaves
		// empty.
		ManagedObject fuaMo = ManagedObjectBuilder.init(FUAManagementType.INSTANCE)
				.set(FUAManagementType.UNIVERSE_HIERACHY_MODE_ID, TFUAModeType.OUTSOURCED).getMo();
		// A CopyOnWriteArrayList, because addImpl may record from another thread while the test
		// thread reads the size.
		List<Boolean> addedOnEventThread = new CopyOnWriteArrayList<>();
		SwingUtilities.invokeAndWait(() -> new FundUniverseAnalysisControlPanel(fuaMo, new MoList(), moAccess) {
			@Override
			protected void addImpl(Component component, Object constraints, int index) {
				addedOnEventThread.add(SwingUtilities.isEventDispatchThread());
				super.addImpl(component, constraints, index);
			}
		});
		// Polls up to 100 times, 100 ms apart, so about ten seconds. A panel that adds fewer than
		// two components ends the loop and fails the assertion.
		for (int i = 0; i < 100 && addedOnEventThread.size() < 2; i++) {
			Thread.sleep(100);
		}
		// The string form checks both that there were exactly two additions and that each ran on
		// the event dispatch thread.
		assertEquals("[true, true]", addedOnEventThread.toString());
	}
}
