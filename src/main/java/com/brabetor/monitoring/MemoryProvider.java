/*
 * Abstraction over JVM memory figures in bytes. DEFAULT reads the current Runtime on every call,
 * and other implementations can supply different figures to code that takes one.
 */
package com.brabetor.monitoring;

public interface MemoryProvider {

  MemoryProvider DEFAULT = new MemoryProvider() {

    @Override
    public long totalMemory() {
      Runtime runtime = Runtime.getRuntime();
      return runtime.totalMemory();
    }

    @Override
    public long maxMemory() {
      return Runtime.getRuntime().maxMemory();
    }

    @Override
    public long freeMemory() {
      Runtime runtime = Runtime.getRuntime();
      return runtime.freeMemory();
    }
  };

  long totalMemory();

  long maxMemory();

  long freeMemory();
}
