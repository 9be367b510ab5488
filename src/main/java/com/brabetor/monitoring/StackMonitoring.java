/*
 * Captures a snapshot of all live JVM threads with their full stacks and wraps each one in a
 * Thread view whose getters return display strings for an HTML page. Stacks are taken once at
 * capture, while CPU and user times are queried live from the ThreadMXBean whenever they are read.
 * Frames whose text contains com.brabetor are highlighted in the stack and flag the thread through
 * isInBONE.
 */
package com.brabetor.monitoring;

import org.apache.commons.lang.StringEscapeUtils;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;
import java.util.ArrayList;
import java.util.List;

public class StackMonitoring {

  /**
   * Shadows java.lang.Thread within this file.
   */
  public static class Thread {

    private final ThreadInfo threadInfo;
    private final ThreadMXBean threadsMXBean;
    private final StackTraceElement[] stackTraceElements;

    private Thread(ThreadInfo aThreadInfo, ThreadMXBean aThreadsMXBean) {
      threadInfo = aThreadInfo;
      threadsMXBean = aThreadsMXBean;
      stackTraceElements = aThreadInfo.getStackTrace();
    }

    public String getThreadId() {
      return Long.toString(threadInfo.getThreadId());
    }

    public String getName() {
      return threadInfo.getThreadName();
    }

    public String cpuTimeMs() {
      long cpuTime = threadsMXBean.getThreadCpuTime(threadInfo.getThreadId());
      // Nanoseconds become milliseconds, so 2500000000 becomes "2500". A negative value, which
      // ThreadMXBean returns when the thread has ended or CPU time measurement is unavailable, is
      // passed through unchanged.
      return Long.toString(cpuTime < 0 ? cpuTime : cpuTime / 1000000);
    }

    public String userTimeMs() {
      long userTime = threadsMXBean.getThreadUserTime(threadInfo.getThreadId());
      return Long.toString(userTime < 0 ? userTime : userTime / 1000000);
    }

    /**
     * ThreadInfo gives -1 here when thread contention monitoring is disabled.
     */
    public String getBlockedTime() {
      return Long.toString(threadInfo.getBlockedTime());
    }

    public String getBlockedCount() {
      return Long.toString(threadInfo.getBlockedCount());
    }

    public String getWaitedTime() {
      return Long.toString(threadInfo.getWaitedTime());
    }

    public String getWaitedCount() {
      return Long.toString(threadInfo.getWaitedCount());
    }

    public String getState() {
      return threadInfo.getThreadState().toString();
    }

    public boolean isInNativeCode() {
      return threadInfo.isInNative();
    }

    public boolean isSuspended() {
      return threadInfo.isSuspended();
    }

    public String getLockName() {
      String lockName = threadInfo.getLockName();
      return (lockName != null ? lockName : "");
    }

    public String getLockOwnerName() {
      String lockOwnerName = threadInfo.getLockOwnerName();
      return (lockOwnerName != null ? lockOwnerName : "");
    }

    public String getLockOwnerId() {
      long lockId = threadInfo.getLockOwnerId();
      // A value of -1 means no thread owns the lock, shown as an empty string.
      return (lockId != -1 ? "" + lockId : "");
    }

    public boolean isInBONE() {
      for (StackTraceElement stackTraceElement : stackTraceElements) {
        if (stackTraceElement.toString().contains("com.brabetor")) {
          return true;
        }
      }
      return false;
    }

    /**
     * Each frame is HTML-escaped and followed by <br>. Package frames are wrapped in bold red tags
     * added outside the escaping, so the tags stay markup.
     */
    public String getStack() {
      StringBuilder builder = new StringBuilder();
      for (StackTraceElement stackTraceElement : stackTraceElements) {
        if (stackTraceElement.toString().contains("com.brabetor")) {
          builder.append("<b><font color='red'>");
        }
        builder.append(StringEscapeUtils.escapeHtml(stackTraceElement.toString())).append("<br>");
        if (stackTraceElement.toString().contains("com.brabetor")) {
          builder.append("</font></b>");
        }
      }
      return builder.toString();
    }
  }

  public static List<Thread> getHtmlThreadsInfo() {
    // Get MXBeans
    ThreadMXBean threadsMXBean = ManagementFactory.getThreadMXBean();

    // Get infos
    ThreadInfo[] threadInfos = threadsMXBean.getThreadInfo(threadsMXBean.getAllThreadIds(),
        Integer.MAX_VALUE);

    // ThreadMXBean returns null for threads that ended between listing the ids and capturing their
    // info, so those are skipped. The Integer.MAX_VALUE depth requests entire stacks.
    List<Thread> result = new ArrayList<>();
    for (ThreadInfo threadInfo : threadInfos) {
      if (threadInfo != null) {
        result.add(new Thread(threadInfo, threadsMXBean));
      }
    }
    return result;
  }
}
