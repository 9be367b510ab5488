/*
 * Label that shows a TimeTask's message on each progress event. It registers itself with the task
 * at construction, and each action event it receives calls loop on the task.
 */
package com.brabetor.gui;

import com.brabetor.gui.event.TaskEvent;
import com.brabetor.gui.event.TaskListener;
import com.brabetor.gui.task.Task;
import com.brabetor.gui.task.TimeTask;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;

public class TimeView extends JLabel implements TaskListener, ActionListener {
  private final TimeTask timeTask;

  public TimeView(TimeTask timeTask) {
    this.timeTask = timeTask;
    this.timeTask.addTaskListener(this);
  }

  @Override
  public void taskProgress(TaskEvent evt) {
    Task task = (Task) evt.getSource();
    setText(task.getMessage());
  }

  @Override
  public void taskStart(TaskEvent evt) {
  }

  @Override
  public void taskRun(TaskEvent evt) {
  }

  @Override
  public void actionPerformed(ActionEvent evt) {
    timeTask.loop();
  }
}
