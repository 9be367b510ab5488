/*
 * Installs as the MoAccess singleton a proxy whose only true answer is to isRightReadOnly, builds
 * a LaunchInternalWithWatingPanelFrame for a launch right, and checks that the execute button is
 * hidden while the close button stays visible.
 */
package com.brabetor.attrib.client.frames;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brabetor.client.access.MoAccessFactory;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.gui.InfiniteProgressPanel;
import com.brabetor.metamodel.misc.ScreenCodesType;
import com.brabetor.metamodel.tech.TechUnitRightType;

import java.lang.reflect.Proxy;

import org.junit.After;
import org.junit.Test;

/**
 * A launch frame with a waiting panel opened with a read-only right.
 */
public class LaunchInternalWithWatingPanelFrameTest {

	@After
	public void removeAccess() {
		// Removes the proxy after each test so later tests do not find it as the singleton.
		MoAccessFactory.removeMoAccessSingletonOnlyForTest();
	}

	@Test
	public void readOnlyRightHidesExecuteButKeepsClose() {
		MoAccessFactory.initialiseOnlyForTests((MoAccess) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] {MoAccess.class}, (proxy, method, args) -> method.getName().equals("isRightReadOnly")));
		LaunchInternalWithWatingPanelFrame frame = new LaunchInternalWithWatingPanelFrame(TechUnitRightType.LAUNCH_CASH,
				ScreenCodesType.IMPORT_PRECALCUL_CASH_GENERATION_RUN, new InfiniteProgressPanel()) {
			// The execute step does nothing and reports false; no button is pressed here.
			protected boolean execute() {
				return false;
			}
		};
		assertFalse(frame.getBtnExecute().isVisible());
		assertTrue("no button closes the frame", frame.getBtnClose().isVisible());
	}
}
