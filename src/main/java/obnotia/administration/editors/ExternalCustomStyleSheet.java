package obnotia.administration.editors;

import javax.swing.text.html.StyleSheet;

/**
 * Maps between HTML font sizes 1 to 7 and the point sizes in sizeMap_.
 */
class ExternalCustomStyleSheet extends StyleSheet {
  
  /**
   * Given a size return index to a style size avilable.
   * 
   * @param pt
   *          The point size to find an index for.
   */
  public static int getIndexOfSize(float pt) {
    // Returns the 1-based index of the first size at or above pt. For example, 13 gives 4 (14pt)
    // and 40 gives 7.
    for (int i = 0; i < sizeMap_.length; i++) {
      if (pt <= sizeMap_[i]) {
        return i + 1;
      }
    }
    return sizeMap_.length;
  }
  
  /**
   * Returns the point size that best matches the passed in HTML font size. This
   * does not take into account the current font displayed in the text panel.
   * 
   * @param size
   *          An HTML font size.
   * @return Font size
   */
  public float getPointSize(String size) {
    // Relative sizes are taken from HTML size 4. For example, "+2" gives 6 (24pt), "-1" gives 3
    // (12pt), and "5" gives 18pt. Null gives 0, and text that is not a number throws
    // NumberFormatException.
    int baseFontSize = 4;
    
    if (size != null) {
      if (size.startsWith("+")) {
        int relSize = Integer.valueOf(size.substring(1));
        return getPointSize(baseFontSize + relSize);
      }
      if (size.startsWith("-")) {
        int relSize = -Integer.valueOf(size.substring(1)).intValue();
        return getPointSize(baseFontSize + relSize);
      }
      int absSize = Integer.valueOf(size);
      return getPointSize(absSize);
    } else {
      return 0;
    }
  }
  
  static int[] sizeMap_ = { 8, 10, 12, 14, 18, 24, 36 };
  
  /**
   * Returns point size for the given size.
   * 
   * @param index
   *          An HTML font size.
   */
  public float getPointSize(int index) {
    // Converts the 1-based index to an array position and clamps it, so 0 or less gives 8 and 8 or
    // more gives 36.
    if (--index < 0) {
      return sizeMap_[0];
    } else if (index > sizeMap_.length - 1) {
      return sizeMap_[sizeMap_.length - 1];
    } else {
      return sizeMap_[index];
    }
  }
}
