package com.brabetor.help;

/**
 * Implementation of a {@link HelpContextIDProvider} which derives the help ID
 * from the screen code and an optional context id.
 */
public class ScreenBasedHelpContext implements HelpContextIDProvider {
  /**
   * The context {@link String unique ID} within the given module.
   */
  private final String id;
  /**
   * The module.
   */
  private final String module;
  /**
   * A fixed screen code to use instead of the one passed to
   * {@link #getCurrentHelpID(String)}.
   */
  private final String overrideScreenCode;

  /**
   * Creates a new {@link ScreenBasedHelpContext}.
   * 
   * @param module The help module.
   */
  public ScreenBasedHelpContext(final String module) {
    // Both id and override stay null, so this behaves like SCREEN_CODE_BASED but reports the given
    // module.
    this(module, null, null);
  }

  /**
   * Creates a new {@link ScreenBasedHelpContext}.
   * 
   * @param module The help module.
   * @param id The context {@link String unique ID} within the given module.
   */
  public ScreenBasedHelpContext(final String module, final String id) {
    this(module, id, null);
  }

  /**
   * Creates a new {@link ScreenBasedHelpContext}.
   * 
   * @param module The help module.
   * @param id The context {@link String unique ID} within the given module.
   * @param overrideScreenCode A fixed screen code to use instead of the one
   *          passed to {@link #getCurrentHelpID(String)}.
   */
  public ScreenBasedHelpContext(final String module,
                                final String id,
                                final String overrideScreenCode) {
    this.module = module;
    this.id = id;
    this.overrideScreenCode = overrideScreenCode;
  }

  /**
   * This will simply append the id if we have a context. A non-empty override
   * screen code replaces the given screen code.
   */
  public final String getCurrentHelpID(final String currentScreenCode) {
    String screenCode = currentScreenCode;

    // A null or empty override is ignored, so the screen code given by the caller is used instead.
    if (this.overrideScreenCode != null && !this.overrideScreenCode.isEmpty()) {
      screenCode = this.overrideScreenCode;
    }

    // Without an id the screen code is returned unchanged, which may be null if no override is
    // set.
    if (id == null) {
      return screenCode;
    } else {
      // For example screen "ABC" with id "grid" gives "ABC_grid"; a null screen code yields
      // "null_grid".
      return screenCode + "_" + id;
    }
  }

  public String getModule() {
    return module;
  }
}
