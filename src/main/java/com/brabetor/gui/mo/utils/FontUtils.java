package com.brabetor.gui.mo.utils;

import java.awt.Font;
import java.awt.GraphicsEnvironment;

/**
 * Looks up the fonts installed on the machine, and the fonts that can show text in any language.
 */
public class FontUtils {

    /**
     * Keys of the look and feel fonts replaced when the application font is changed.
     */
    public static final String[] KEY_FONTS_TO_CHANGE = {"Button.font", "ToggleButton.font", "RadioButton.font",
            "CheckBox.font", "ColorChooser.font", "ComboBox.font", "Label.font", "List.font", "MenuBar.font",
            "MenuItem.font", "RadioButtonMenuItem.font", "CheckBoxMenuItem.font", "Menu.font", "PopupMenu.font",
            "OptionPane.font", "Panel.font", "ProgressBar.font", "ScrollPane.font", "Viewport.font",
            "TabbedPane.font", "Table.font", "TableHeader.font", "TextField.font", "FormattedTextField.font",
            "PasswordField.font", "TextArea.font", "TextPane.font", "EditorPane.font", "TitledBorder.font",
            "ToolBar.font", "ToolTip.font", "Tree.font", "Spinner.font"};

    /**
     * Families tried first when a font able to show any language is looked for.
     */
    private static final String[] UNICODE_FONT_NAMES = {"Arial Unicode MS", "Lucida Sans Unicode", "DejaVu Sans",
            "Noto Sans", "Lucida Sans"};

    /**
     * Accented latin, Greek, Cyrillic, Hebrew and Arabic letters, and CJK ideographs.
     */
    private static final String UNICODE_SAMPLE = "\u00e9\u00e8\u00e7\u00fc\u03b1\u03b2\u0434\u0436\u05d0\u0627\u4e2d\u6587";

    private FontUtils() {
    }

    /**
     * All the fonts installed, one per face (size 1).
     */
    public static Font[] getAllFonts() {
        return GraphicsEnvironment.getLocalGraphicsEnvironment().getAllFonts();
    }

    /**
     * The installed font with that name or family, or null when there is none (or no name).
     */
    public static Font findFont(final String fontName) {
        if (fontName == null || fontName.isEmpty()) {
            return null;
        }
        for (Font font : getAllFonts()) {
            if (fontName.equalsIgnoreCase(font.getName()) || fontName.equalsIgnoreCase(font.getFamily())) {
                return font;
            }
        }
        return null;
    }

    /**
     * Whether the font can show the letters of the main scripts, beyond latin ones.
     */
    public static boolean isUTF8Compatible(final Font font) {
        return font.canDisplayUpTo(UNICODE_SAMPLE) == -1;
    }

    /**
     * An installed font able to show the main scripts: one of the known families first, else the
     * first such font; null when there is none.
     */
    public static Font findUnicodeFont() {
        for (String fontName : UNICODE_FONT_NAMES) {
            final Font font = findFont(fontName);
            if (font != null && isUTF8Compatible(font)) {
                return font;
            }
        }
        for (Font font : getAllFonts()) {
            if (isUTF8Compatible(font)) {
                return font;
            }
        }
        return null;
    }

    /**
     * The font itself when it can show the main scripts, else a font that can with the same style
     * and size, else the font itself.
     */
    public static Font getUnicodeFont(final Font font) {
        if (isUTF8Compatible(font)) {
            return font;
        }
        final Font unicodeFont = findUnicodeFont();
        if (unicodeFont == null) {
            return font;
        }
        return unicodeFont.deriveFont(font.getStyle(), font.getSize2D());
    }
}
