/*
 * Integer result codes for batch treatments: negative values report absence, deletion or error,
 * zero is success, and positive values report a warning or a finished state.
 */
package com.brabetor.attrib.model.batchservice;

public class BatchConstant {

  public static final int NOT_FOUND               = -3;
  public static final int TREATMENT_STATUT_DELETED= -2;
  public static final int ERROR           = -1;
  public static final int OK              = 0;
  public static final int WARNING         = 1;
  public static final int  NOTHING_TO_DO  = 100;
  public static final int  OK_AND_DONE    = 200;
}
