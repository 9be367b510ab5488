/*
 * Enumerates help modules, each carrying a fixed lowercase module name string that its constant
 * supplies once and getModuleName returns.
 */
package com.brabetor.help;

public enum HelpModule {
  DATA_EXTRACT ("dataextract"), 
  PRE_CALC ("precalculation"), 
  DATA_IMPORT ("dataimport"), 
  COMPOSITE ("composite"), 
  IMPORT_EXPORT_SETTINGS ("settings"),
  INSTRUMENT_DATA_CHECKS ("instrumentdatachecks"),
  INSTRUMENT_CHARACTERISTICS ("instrumentcharacteristics"),
  DATA_VALIDATION ("datavalidation"),
  ASSET_ALLOCATION ("assetallocation");

  /**
   * Final, so each constant's name stays fixed after the enum is initialized.
   */
  private final String moduleName;
  
  private HelpModule(final String moduleName) {
    this.moduleName = moduleName;
  }

  public String getModuleName() {
    return moduleName;
  }
}
