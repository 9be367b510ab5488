/*
 * Progress bar with a fixed 0 to 100 range that shows a Task's progress value and message on each
 * progress event and resets to zero when a task starts.
 */
package com.brabetor.gui;

import com.brabetor.gui.event.TaskEvent;
import com.brabetor.gui.event.TaskListener;
import com.brabetor.gui.task.Task;

import javax.swing.JProgressBar;

public class TaskProgressBar extends JProgressBar implements TaskListener {
  public TaskProgressBar() {
    setMinimum(0);
    setMaximum(100);
    setStringPainted(true);
  }

  @Override
  public void taskProgress(TaskEvent evt) {
    Task task = (Task) evt.getSource();
    setValue(task.getProgress());
    setString(task.getMessage());
  }

  @Override
  public void taskStart(TaskEvent evt) {
    setValue(0);
  }

  @Override
  public void taskRun(TaskEvent evt) {
  }
}
