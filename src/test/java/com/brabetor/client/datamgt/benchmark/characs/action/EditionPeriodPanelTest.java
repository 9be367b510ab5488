/*
 * Builds three consecutive benchmark definition periods, a graphic constituent of period 2, and a
 * description whose begin date is period 2's begin, then edits period 3 through its panel. The
 * edition and the following confirmation are modal option panes. The edit is therefore queued with
 * invokeLater, and the test thread finds each new dialog by polling the open windows, then answers
 * it by setting the pane's value on the event thread. Counts in the MoSet then show what was
 * removed.
 */
package com.brabetor.client.datamgt.benchmark.characs.action;

import static org.junit.Assert.assertEquals;

import com.brabetor.client.datamgt.benchmark.characs.graphicmodel.BenchmarkDefinitionGraphicType;
import com.brabetor.client.datamgt.benchmark.characs.graphicmodel.BenchmarkDefinitionPeriodType;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.gui.GUIDateComboBox;
import com.brabetor.metamodel.misc.BenchmarkDefinitionDescriptionLgType;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.Test;

/**
 * Moving the last period's begin date into the first one deletes the period in between with its constituents
 * and descriptions.
 */
public class EditionPeriodPanelTest {

	@Test(timeout = 60000)
	public void anOverlappedPeriodIsDeletedWithItsConstituentsAndDescriptions() throws Exception {
		Assume.assumeFalse("needs a display, e.g. xvfb-run", GraphicsEnvironment.isHeadless());
		// GregorianCalendar months are zero-based: 0 is January, and the 6 used below is July,
		// which falls inside period 1.
		Date first = new GregorianCalendar(2020, 0, 1).getTime();
		Date second = new GregorianCalendar(2021, 0, 1).getTime();
		Date third = new GregorianCalendar(2022, 0, 1).getTime();
		// Period 3 is open-ended, with a null end. The description matches period 2 by begin date,
		// and the graphic refers to period 2 through PERIOD_ID.
		MoSet moSet = MoSetBuilder.init().add(period(1, first, second)).add(period(2, second, third)).add(period(3, third, null))
				.add(ManagedObjectBuilder.init(BenchmarkDefinitionDescriptionLgType.INSTANCE).set(BenchmarkDefinitionDescriptionLgType.BENCHMARK_ID, 1)
						.set(BenchmarkDefinitionDescriptionLgType.BEGIN_DATE, second).set(BenchmarkDefinitionDescriptionLgType.LANGUAGE_ISO_CODE, "en").getMo())
				.add(ManagedObjectBuilder.init(BenchmarkDefinitionGraphicType.INSTANCE).set(BenchmarkDefinitionGraphicType.ID, 1)
						.set(BenchmarkDefinitionGraphicType.PERIOD_ID, 2).getMo())
				.getMoSet();
		// The panel is opened on period 3, the last period.
		EditionPeriodPanel panel = EditionPeriodPanel.init(moSet.getMo(KeyBuilder.createSingle(BenchmarkDefinitionPeriodType.INSTANCE, 3)), moSet, new JPanel());

		// A mutable copy: awaitOptionPane adds each dialog it finds, so the confirmation is not
		// mistaken for the edition dialog if that is still showing.
		List<Window> before = new ArrayList<>(Arrays.asList(Window.getWindows()));
		// invokeLater, not invokeAndWait, because edit opens a modal pane and would not return
		// until that pane is answered.
		SwingUtilities.invokeLater(panel::edit);
		JOptionPane edition = awaitOptionPane(before);
		SwingUtilities.invokeAndWait(() -> {
			// Moves period 3's begin inside period 1, past the whole of period 2.
			findDateComboBox(panel).setDate(new GregorianCalendar(2020, 6, 1).getTime());
			// Setting the value on the JOptionPane closes its dialog as if OK had been pressed.
			edition.setValue(JOptionPane.OK_OPTION);
		});
		JOptionPane confirmation = awaitOptionPane(before);
		SwingUtilities.invokeAndWait(() -> confirmation.setValue(JOptionPane.OK_OPTION));
		// Flushes the event queue so the deletions that follow the confirmation are finished
		// before the counts.
		SwingUtilities.invokeAndWait(() -> { });

		// Three periods minus period 2 leaves two.
		assertEquals(2, moSet.getAll(BenchmarkDefinitionPeriodType.INSTANCE).size());
		// Period 2's graphic constituent and its description must be gone with it.
		assertEquals(0, moSet.getAll(BenchmarkDefinitionGraphicType.INSTANCE).size());
		assertEquals(0, moSet.getAll(BenchmarkDefinitionDescriptionLgType.INSTANCE).size());
	}

	/**
	 * A null endDate makes the period open-ended, as with period 3.
	 */
	private static ManagedObject period(int id, Date beginDate, Date endDate) {
		return ManagedObjectBuilder.init(BenchmarkDefinitionPeriodType.INSTANCE).set(BenchmarkDefinitionPeriodType.ID, id)
				.set(BenchmarkDefinitionPeriodType.BEGIN_DATE, beginDate).set(BenchmarkDefinitionPeriodType.END_DATE, endDate).getMo();
	}

	/**
	 * Returns the first GUIDateComboBox in a depth-first walk, or null; it does not search inside
	 * a combo it has found.
	 */
	private static GUIDateComboBox findDateComboBox(Container container) {
		for (Component component : container.getComponents()) {
			GUIDateComboBox found = component instanceof GUIDateComboBox ? (GUIDateComboBox) component
					: component instanceof Container ? findDateComboBox((Container) component) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Waits for a dialog not seen before, which is then counted as seen. */
	private static JOptionPane awaitOptionPane(List<Window> seen) throws InterruptedException {
		// Polls every 50 ms with no limit of its own; the test's 60-second timeout ends the wait.
		while (true) {
			Thread.sleep(50);
			Window dialog = Arrays.stream(Window.getWindows()).filter(w -> w instanceof JDialog && w.isShowing() && !seen.contains(w))
					.findFirst().orElse(null);
			if (dialog != null) {
				seen.add(dialog);
				// The JOptionPane is taken as the first child of the dialog's content pane, where
				// JOptionPane's own dialogs place it.
				return (JOptionPane) ((JDialog) dialog).getContentPane().getComponent(0);
			}
		}
	}
}
