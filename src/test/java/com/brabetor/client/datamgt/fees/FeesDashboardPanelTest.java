/*
 * Drives a real FeesDashboardPanel through a MoAccess dynamic proxy. runQueries lists fees F1 and
 * F2. The dependent rows are served by query proxies that filter STORED by type and fee id, and
 * applyChanges keeps the MoSet it receives. Row 0 is deleted twice through the delete button and
 * its confirmation dialog, then commit runs. The committed set must mark as deleted the versions
 * and scales of both fees. The test is skipped without a display, and the timeout bounds the
 * dialog polling loop in delete.
 */
package com.brabetor.client.datamgt.fees;

import static org.junit.Assert.assertTrue;

import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.operations.utils.SerializationUtils;
import com.brabetor.core.sql.constraints.AbstractOperandConstraint;
import com.brabetor.core.sql.select.ValueOperand;
import com.brabetor.interfaces.datamgt.operations.fee.FeesNameOperationContext;
import com.brabetor.metamodel.BrabetorMoDescriptionHandler;
import com.brabetor.metamodel.fee.FeeScaleType;
import com.brabetor.metamodel.fee.FeeType;
import com.brabetor.metamodel.fee.FeeVersionType;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.Test;

/**
 * Deleting two fees before committing deletes the versions and scales of both.
 */
public class FeesDashboardPanelTest {

	/**
	 * Fee 1 owns version 11 and scale 12; fee 2 owns only version 21. query() answers from this
	 * list.
	 */
	private static final List<ManagedObject> STORED = Arrays.asList(fee(1), fee(2),
			ManagedObjectBuilder.init(FeeVersionType.INSTANCE).set(FeeVersionType.ID, 11).set(FeeVersionType.FEE_ID, 1).getMo(),
			ManagedObjectBuilder.init(FeeScaleType.INSTANCE).set(FeeScaleType.ID, 12).set(FeeScaleType.FEE_ID, 1).getMo(),
			ManagedObjectBuilder.init(FeeVersionType.INSTANCE).set(FeeVersionType.ID, 21).set(FeeVersionType.FEE_ID, 2).getMo());

	@Test(timeout = 60000)
	public void deletingASecondFeeKeepsTheFirstFeesDependentDeletions() throws Exception {
		Assume.assumeFalse("needs a display, e.g. xvfb-run", GraphicsEnvironment.isHeadless());
		MoDescriptionHandler descriptionHandler = BrabetorMoDescriptionHandler.getInstanceForCurrent(Locale.ENGLISH);
		// A one-element array lets the handler lambda store the committed MoSet.
		MoSet[] committed = new MoSet[1];
		MoAccess moAccess = (MoAccess) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {MoAccess.class}, (proxy, method, args) -> {
			switch (method.getName()) {
				case "getDescriptionHandler": return descriptionHandler;
				case "getLocale": return Locale.ENGLISH;
				case "getFromCache": return Collections.emptyList();
				// Both fees are returned whatever is asked, so the panel lists two rows.
				case "runQueries": return Arrays.asList(fee(1), fee(2));
				case "startQuery": return query(args);
				// The operation finishes at once: the context receives a serialized empty HashMap
				// as its result.
				case "runOperation":
					((FeesNameOperationContext) args[0]).processOperationResult(SerializationUtils.serializeInByteArray(new HashMap<>()));
					return null;
				case "applyChanges":
					committed[0] = (MoSet) args[0];
					return true;
				// A proxy that returns null for a primitive boolean method throws
				// NullPointerException, so boolean methods get false instead.
				default: return method.getReturnType() == boolean.class ? false : null;
			}
		});
		FeesDashboardPanel panel = new FeesDashboardPanel(moAccess, false);

		// Both deletions target row 0; the commit must still hold the first fee's dependents after
		// the second deletion.
		delete(panel, 0);
		delete(panel, 0);
		panel.commit();

		assertTrue(committed[0].isDeleted(KeyBuilder.createSingle(FeeVersionType.INSTANCE, 11)));
		assertTrue(committed[0].isDeleted(KeyBuilder.createSingle(FeeScaleType.INSTANCE, 12)));
		assertTrue(committed[0].isDeleted(KeyBuilder.createSingle(FeeVersionType.INSTANCE, 21)));
	}

	private static ManagedObject fee(int id) {
		return ManagedObjectBuilder.init(FeeType.INSTANCE).set(FeeType.ID, id).set(FeeType.CODE, "F" + id).getMo();
	}

	/** A query on the stored rows of its type whose fee is the one the constraint names. */
	private static MoQuery query(Object[] args) {
		// Every call except execute returns the proxy itself, so chained query setup keeps
		// working. On execute it uses the startQuery arguments: args[0] is the object type and
		// args[1] the constraint. For example, startQuery(FeeVersionType, FEE_ID = 1) yields only
		// version 11.
		return (MoQuery) Proxy.newProxyInstance(MoQuery.class.getClassLoader(), new Class<?>[] {MoQuery.class}, (proxy, method, ignored) -> {
			if (!"execute".equals(method.getName())) {
				return proxy;
			}
			// The constraint must be an AbstractOperandConstraint whose second operand is a
			// ValueOperand; any other shape throws ClassCastException.
			ValueOperand<?> feeId = (ValueOperand<?>) ((AbstractOperandConstraint) args[1]).getOp2();
			MoList mos = new MoList();
			STORED.stream().filter(mo -> mo.getObjectType().equals(args[0]) && feeId.getValue().equals(mo.get(feeId.getField()))).forEach(mos::add);
			return mos;
		});
	}

	/**
	 * Selects the row on the event thread and records the windows already open. It clicks delete
	 * through invokeLater, because the modal confirmation would block an invokeAndWait. It then
	 * polls every 50 ms for a new showing JDialog, answers YES, and flushes the event queue with
	 * an empty invokeAndWait so the deletion finishes before returning.
	 */
	private static void delete(FeesDashboardPanel panel, int row) throws Exception {
		JTable table = find(panel, JTable.class);
		SwingUtilities.invokeAndWait(() -> table.setRowSelectionInterval(row, row));
		List<Window> before = Arrays.asList(Window.getWindows());
		SwingUtilities.invokeLater(((JButton) find(panel, "deleteButton"))::doClick);
		JOptionPane confirmation = null;
		while (confirmation == null) {
			Thread.sleep(50);
			// The dialog's first content component is taken to be its JOptionPane.
			confirmation = Arrays.stream(Window.getWindows()).filter(w -> w instanceof JDialog && w.isShowing() && !before.contains(w))
					.map(w -> (JOptionPane) ((JDialog) w).getContentPane().getComponent(0)).findFirst().orElse(null);
		}
		JOptionPane answered = confirmation;
		SwingUtilities.invokeAndWait(() -> answered.setValue(JOptionPane.YES_OPTION));
		SwingUtilities.invokeAndWait(() -> { });
	}

	/**
	 * Searches depth-first in component order and returns the first component whose name equals
	 * typeOrName or that is an instance of it when typeOrName is a Class. It returns null when
	 * nothing matches, and the cast to T is unchecked.
	 */
	private static <T> T find(Container container, Object typeOrName) {
		for (Component component : container.getComponents()) {
			// && binds tighter than ||, so the instanceof test applies only to the class branch.
			if (typeOrName.equals(component.getName()) || typeOrName instanceof Class && ((Class<?>) typeOrName).isInstance(component)) {
				return (T) component;
			}
			T found = component instanceof Container ? find((Container) component, typeOrName) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
