/*
 * Builds a RiskAmpereAuditPanel on the event thread, using proxies for data access and for the
 * audit loader. It records which loader calls happen on the event thread, and which components are
 * added to the private bottomPanel. The test thread then waits on the panel's monitor until
 * tableShown is set or ten seconds pass. The record is sorted before comparison, so only the
 * entries and their thread tags are checked, not the timing order.
 */
package com.brabetor.client.risk.ampere.audit;

import static org.junit.Assert.assertEquals;

import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.metamodel.BrabetorMoDescriptionHandler;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.TPortfConfigType;

import java.awt.GraphicsEnvironment;
import java.awt.event.ContainerAdapter;
import java.awt.event.ContainerEvent;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.Test;

public class RiskAmpereAuditPanelTest {

	@Test
	public void theAuditLoadsOffTheEventThreadAndThePanelChangesOnIt() throws Exception {
		Assume.assumeFalse("needs a display, e.g. xvfb-run", GraphicsEnvironment.isHeadless());
		MoDescriptionHandler descriptionHandler = BrabetorMoDescriptionHandler.getInstanceForCurrent(Locale.ENGLISH);
		// Portfolio 1 and configuration 1 are stored, and nothing else.
		MoQuery query = (MoQuery) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {MoQuery.class},
				(proxy, method, args) -> method.getReturnType() == MoQuery.class ? proxy : new MoList());
		// Dispatches on return type first: the query proxy, the description handler, then the
		// locale. After that, runQueries yields a list holding portfolio 1, getFromCache a list
		// holding configuration 1, and anything else null.
		MoAccess moAccess = (MoAccess) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {MoAccess.class}, (proxy, method, args) -> {
			Class<?> type = method.getReturnType();
			return type == MoQuery.class ? query : type == MoDescriptionHandler.class ? descriptionHandler : type == Locale.class ? Locale.ENGLISH
					: method.getName().equals("runQueries") ? new MoList(ManagedObjectBuilder.init(PortfolioType.INSTANCE).set(PortfolioType.ID, 1).getMo())
					: method.getName().equals("getFromCache") ? new MoList(ManagedObjectBuilder.init(TPortfConfigType.INSTANCE).set(TPortfConfigType.ID, 1).getMo())
					: null;
		});
		List<String> calls = new CopyOnWriteArrayList<>();
		// The audit ends on error with no row: the panel shows its error label.
		RiskAmpereAuditLoader loader = (RiskAmpereAuditLoader) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] {RiskAmpereAuditLoader.class}, (proxy, method, args) -> {
					String name = method.getName();
					if (name.equals("load") || name.equals("getRiskAmpereAuditMos") || name.equals("endWithError")) {
						calls.add(on(name));
					}
					// Methods whose names end in Id return 1, boolean methods true, List methods a
					// new empty list, and the rest null.
					return name.endsWith("Id") ? Integer.valueOf(1) : method.getReturnType() == boolean.class ? true
							: method.getReturnType() == List.class ? new ArrayList<>() : null;
				});
		RiskAmpereAuditPanel[] panel = new RiskAmpereAuditPanel[1];
		SwingUtilities.invokeAndWait(() -> {
			panel[0] = new RiskAmpereAuditPanel(moAccess, loader);
			try {
				// bottomPanel is private, so it is read by reflection. The listener is added
				// inside the same invokeAndWait, so it exists before the test thread goes on.
				Field bottomPanel = RiskAmpereAuditPanel.class.getDeclaredField("bottomPanel");
				bottomPanel.setAccessible(true);
				((JPanel) bottomPanel.get(panel[0])).addContainerListener(new ContainerAdapter() {
					public void componentAdded(ContainerEvent e) {
						calls.add(on("add " + e.getChild().getClass().getSimpleName()));
					}
				});
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		});
		// wait needs the panel's monitor. The tableShown check skips waiting when the flag is
		// already set, and wait returns on notify or after 10000 ms.
		synchronized (panel[0]) {
			if (!panel[0].tableShown) {
				panel[0].wait(10000);
			}
		}

		List<String> sorted = new ArrayList<>(calls);
		Collections.sort(sorted);
		// Sorted, the two add entries come first, then endWithError, getRiskAmpereAuditMos and
		// load; only load lacks the event-thread suffix.
		assertEquals("[add InfiniteProgressPanel on the event thread, add JPanel on the event thread, "
				+ "endWithError on the event thread, getRiskAmpereAuditMos on the event thread, load]", sorted.toString());
	}

	/**
	 * Appends a thread tag, so one string records both the call and where it ran.
	 */
	private static String on(String call) {
		return SwingUtilities.isEventDispatchThread() ? call + " on the event thread" : call;
	}
}
