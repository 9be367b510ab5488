package com.brabetor.help;

public interface HelpContextIDProvider {
  /**
   * Fallback for screens without help: both methods return null, so callers must handle a null
   * help ID and module.
   */
  public static final HelpContextIDProvider NO_HELP = new HelpContextIDProvider() {
    @Override
    public String getCurrentHelpID(final String currentScreenCode) {
      return null;
    }

    @Override
    public String getModule() {
      return null;
    }
  };
  /**
   * Uses the screen code itself as the help ID, with an empty module rather than null.
   */
  public static final HelpContextIDProvider SCREEN_CODE_BASED = new HelpContextIDProvider() {
    @Override
    public String getCurrentHelpID(final String currentScreenCode) {
      return currentScreenCode;
    }

    @Override
    public String getModule() {
      return "";
    }
  };
  
  
  /**
   * Gets the current unique help ID.
   * 
   * @param currentScreenCode The current screen code
   * @return The complete context ID to use to resolve the help topic.
   */
  public abstract String getCurrentHelpID(String currentScreenCode);

  /**
   * Gets the help module.
   * @return The help module.
   */
  public String getModule();
}
