/*
 * Progress bar showing used against maximum heap in megabytes, read from a MemoryProvider. It
 * registers itself with a MemoryTask and refreshes on each progress event; start and run events
 * are ignored.
 */
package com.brabetor.gui;

import com.brabetor.gui.event.TaskEvent;
import com.brabetor.gui.event.TaskListener;
import com.brabetor.gui.mo.utils.ColorUtils;
import com.brabetor.gui.task.MemoryTask;
import com.brabetor.monitoring.MemoryProvider;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.JProgressBar;

public class MemoryView extends JProgressBar implements TaskListener {
	private final MemoryProvider memoryProvider;

	public MemoryView(MemoryProvider memoryProvider, MemoryTask memoryTask) {

		this.memoryProvider = memoryProvider;

		setName("memory");
		setStringPainted(true);

		Dimension d = new Dimension(90, (int)getPreferredSize().getHeight());
		setMinimumSize(d);
		setMaximumSize(d);
		setPreferredSize(d);
		memoryTask.addTaskListener(this);

		this.setForeground(ColorUtils.lighter(Color.blue));
	}

	public void taskProgress(TaskEvent evt) {
		refresh();
	}

	public void taskStart(TaskEvent evt) {
	}

	public void taskRun(TaskEvent evt) {
	}

	private int toMegabytes(long bytes) {
		// Integer division truncates, so 1,572,864 bytes gives 1.
		return (int)(bytes / 1024 / 1024);
	}

	public void refresh() {

		// Used memory is total minus free; the label fills the localized "memory" pattern with
		// used, then maximum.
		final int usedMemory = toMegabytes(memoryProvider.totalMemory() - memoryProvider.freeMemory());
		final int maxMemory = toMegabytes(memoryProvider.maxMemory());

		setValue(usedMemory);
		setMaximum(maxMemory);
		setString(String.format(GUIResource.getGuiString("memory"), usedMemory, maxMemory));
	}
}
