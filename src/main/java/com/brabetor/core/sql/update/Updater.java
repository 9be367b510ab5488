/*
 * Runs a prepared update and releases it; NULL does nothing and reports INFO_NOT_AVAILABLE.
 */
package com.brabetor.core.sql.update;

public interface Updater {

  public static final int INFO_NOT_AVAILABLE = -1;

  int update();

  void close();

  public static final Updater NULL = new Updater() {
    public int update() {
      return INFO_NOT_AVAILABLE;
    }

    public void close() {
    }
  };
}
