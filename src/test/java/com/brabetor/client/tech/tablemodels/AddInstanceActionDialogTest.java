/*
 * Builds a table-model root object and an empty English MoSet, then opens AddInstanceActionDialog
 * on the event thread and sends it a WINDOW_CLOSING event. It then checks that the dialog reports
 * no instance key and that neither TableModelInstance nor TableModelInstanceLg objects were added
 * to the set.
 */
package com.brabetor.client.tech.tablemodels;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.metamodel.BrabetorMoDescriptionHandler;
import com.brabetor.tablemodel.TableModelInstanceLgType;
import com.brabetor.tablemodel.TableModelInstanceType;

import java.awt.event.WindowEvent;
import java.lang.reflect.Proxy;
import java.util.Locale;

import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The New dialog of the table parameters, closed by its window's close button.
 */
public class AddInstanceActionDialogTest {

	@Test
	public void closingTheWindowCreatesNothing() throws Exception {
		MoSet moSet = MoSetBuilder.init(Locale.ENGLISH).getMoSet();
		ManagedObject rootMo = ManagedObjectBuilder.init(TableModelInstancePanel.TableModelRootType.INSTANCE)
				.set(TableModelInstancePanel.TableModelRootType.ID, 1)
				.set(TableModelInstancePanel.TableModelRootType.NAME, "PortfolioTable")
				.set(TableModelInstancePanel.TableModelRootType.LOCALIZED_NAME, "Portfolios").getMo();
		// Dynamic proxy over MoAccess. getNextId answers 7, getDescriptionHandler answers the
		// English handler, and every other method answers null.
		MoAccess moAccess = (MoAccess) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {MoAccess.class},
				(proxy, method, args) -> method.getName().equals("getNextId") ? Integer.valueOf(7)
						: method.getName().equals("getDescriptionHandler") ? BrabetorMoDescriptionHandler.getInstanceForCurrent(Locale.ENGLISH) : null);
		// One-element array so the lambda run on the event thread can hand the dialog back. A
		// local variable captured by a lambda must be effectively final.
		AddInstanceActionDialog[] dialog = new AddInstanceActionDialog[1];
		// invokeAndWait runs construction and the close event on the Swing event thread and
		// returns only after both calls are done. The asserts below therefore read the state after
		// closing.
		SwingUtilities.invokeAndWait(() -> {
			dialog[0] = new AddInstanceActionDialog(rootMo, "<tableModel/>", moSet, moAccess, null);
			dialog[0].dispatchEvent(new WindowEvent(dialog[0], WindowEvent.WINDOW_CLOSING));
		});

		assertNull("the closed dialog still reports an instance", dialog[0].getCreateInstanceKey());
		assertTrue(moSet.getAll(TableModelInstanceType.INSTANCE).isEmpty());
		assertTrue(moSet.getAll(TableModelInstanceLgType.INSTANCE).isEmpty());
	}
}
