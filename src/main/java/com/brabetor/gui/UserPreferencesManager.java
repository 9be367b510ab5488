/*
 * Stores and reads GUI user settings as string pairs in GUIPreferences.GUI_PREFS: font name,
 * locale, window and internal-frame geometry, table model ids, the list of open frames,
 * per-component values and stringifier choices. Most keys are built as the PREF. prefix plus a
 * suffix, while the font, locale and stringifier keys are used bare. Position, table model and
 * open-frame operations first check a stored enable flag and do nothing, or return null, unless
 * that flag reads TRUE, so a store without the flags restores nothing. Frame geometry goes through
 * the private ScreenPosition class, which writes and parses an "x,y,w,h" string.
 */
package com.brabetor.gui;

import com.brabetor.core.util.IntegerUtils;
import com.brabetor.core.util.StringUtils;
import com.brabetor.gui.mo.combo.filterable.StringifierType;

import java.awt.Point;
import java.util.Locale;

import javax.swing.JFrame;
import javax.swing.JInternalFrame;

public class UserPreferencesManager {

    /**
     * Public bare keys for the stringifier choices; the first four are read by the
     * retrieve*Stringification methods below and can be passed to saveStringifierType.
     */
    public static final String KEY_GIPS_COMPOSITE = "GIPS_COMPOSITE";
    public static final String KEY_PORTFOLIO = "PORTFOLIO";
    public static final String KEY_SHARE = "SHARE";
    public static final String KEY_BENCHMARK = "BENCHMARK";
	public static final String KEY_INDEX = "INDEX";

    /**
     * Suffixes appended to KEY_PREFERENCES_PREFIX, so the stored key for opened frames is
     * "PREF.opened.frames".
     */
    private static final String OPENED_FRAMES = "opened.frames";
    private static final String MAXIMIZED_FRAMES = "maximized.frames";
    private static final String RESTORE_OPENED_FRAMES_ENABLED = "restore.opened.frames.enabled";
    private static final String RESTORE_POSITION_FRAMES_ENABLED = "restore.position.frames.enabled";
    private static final String RESTORE_TABLE_MODEL_ENABLED = "restore.table.model.enabled";
    private static final String RESTORE_COMPONENT_ENABLED = "restore.component.enabled";

    private static final String KEY_LANGUAGE = "LANGUAGE";
    private static final String KEY_COUNTRY = "COUNTRY";
    private static final String KEY_FONT = "FONT";
    private static final String SEPARATOR = ",";
    private static final String POS = ".pos";

	private static final String KEY_PREFERENCES_PREFIX = "PREF.";

	/**
	 * Screen code for the main application frame, giving the position key "PREF.BONE.pos".
	 */
	private static final String BONE = "BONE";

	private UserPreferencesManager() { /* preventing construction */ }

    public static String retrieveFontName() {
        return GUIPreferences.GUI_PREFS.get(KEY_FONT);
    }

    public static boolean hasFontName() {
        return StringUtils.isNotEmpty(retrieveFontName());
    }

    public static void setFontName(String fontName) {
        GUIPreferences.GUI_PREFS.put(KEY_FONT, fontName);
    }

    /**
     * Without a stored language the JVM default locale is returned and any stored country is
     * ignored; a missing country falls back to "", giving a language-only Locale.
     */
    public static Locale retrieveGUILocale() {
		var language = GUIPreferences.GUI_PREFS.get(KEY_LANGUAGE, null);
        if(language == null) { //null -> we use the current locale
            return Locale.getDefault();
        }

        var country  = GUIPreferences.GUI_PREFS.get(KEY_COUNTRY, "");
        return new Locale(language, country);
    }

    public static void setGUILocale(Locale locale) {
        GUIPreferences.GUI_PREFS.put(KEY_LANGUAGE, locale.getLanguage());
        GUIPreferences.GUI_PREFS.put(KEY_COUNTRY, locale.getCountry());
    }

	public static void saveApplicationPositionPreferences(JFrame frame) {
		if (!isRestorePositionFramesEnabled()) {
			return;
		}
		// The full frame size is always saved here, unlike internal frames, where only resizable
		// ones keep their size.
		saveScreenPosition(BONE, frame.getWidth(), frame.getHeight(), frame.getLocation());
	}

	public static void restoreApplicationPositionPreferences(JFrame frame) {
		if (!isRestorePositionFramesEnabled()) {
			return;
		}

		var screenPosition = readScreenPosition(BONE);
		frame.setLocation(screenPosition.x, screenPosition.y);
		// A size of 0 in either dimension means none was stored or it could not be parsed, so only
		// the location is applied and the frame keeps its current size.
		if (screenPosition.w != 0 && screenPosition.h != 0) {
			frame.setSize(screenPosition.w, screenPosition.h);
		}
	}

    public static void saveFramePositionPreferences(String screenCode, JInternalFrame frame) {
		if (!isRestorePositionFramesEnabled()) {
			return;
		}

        if (StringUtils.isEmptyString(screenCode)) {
            return;
		}
		// Non-resizable frames store 0,0 as their size, so the restore step applies only their
		// location; for example a fixed frame at (40,30) is saved as "40,30,0,0".
		int w = 0, h = 0;
		if (frame.isResizable()) {
			w = frame.getWidth();
			h = frame.getHeight();
		}

		saveScreenPosition(screenCode, w, h, frame.getLocation());
    }

    public static void restoreFramePositionPreferences(String screenCode, JInternalFrame frame) {
		if (!isRestorePositionFramesEnabled()) {
			return;
		}

        if (StringUtils.isEmptyString(screenCode)) {
            return;
        }

		var screenPosition = readScreenPosition(screenCode);
		frame.setLocation(screenPosition.x, screenPosition.y);
		// Both the frame's current resizability and a non-zero stored size are required before
		// resizing.
		if (frame.isResizable() && screenPosition.w != 0 && screenPosition.h != 0) {
			frame.setSize(screenPosition.w, screenPosition.h);
		}
	}

	private static ScreenPosition readScreenPosition(String screenCode) {
		// Example: screen code "CLIENTS" gives the key "PREF.CLIENTS.pos"; an absent value yields
		// a position of all zeros.
		String key = KEY_PREFERENCES_PREFIX + screenCode + POS;
		var value = GUIPreferences.GUI_PREFS.get(key);
		return new ScreenPosition(value);
    }

    /**
     * Example: location (10,20) with size 800x600 for code "BONE" is written as "10,20,800,600"
     * under "PREF.BONE.pos".
     */
    private static void saveScreenPosition(String screenCode, int w, int h, Point locationPoint) {
		int x = locationPoint.x, y = locationPoint.y;
		var screenPosition = new ScreenPosition(x, y, w, h);
		String key = KEY_PREFERENCES_PREFIX + screenCode + POS;
		GUIPreferences.GUI_PREFS.put(key, screenPosition.toString());
    }

    public static Integer getTableModelPreferences(String tableModelName) {
		// The stored value is read before the flag is checked, but null is returned both when the
		// flag is off and when no id was stored.
		var modelIdFromPreferences = GUIPreferences.GUI_PREFS.get(KEY_PREFERENCES_PREFIX + tableModelName);
        if (!isRestoreTableModelEnabled() || modelIdFromPreferences == null) {
            return null;
        }

        return IntegerUtils.getInteger(modelIdFromPreferences);
    }

    public static void saveTableModelPreferences(String tableModelName, Integer tableModelId) {
        if (isRestoreTableModelEnabled()) {
            // A null id is passed through as a null value rather than the text "null".
            GUIPreferences.GUI_PREFS.put(KEY_PREFERENCES_PREFIX + tableModelName, tableModelId == null ? null : tableModelId.toString());
        }
    }

    public static void saveOpenFramesPreferences(JInternalFrame[] openedFrames) {
        if (!isRestoreOpenedFramesEnabled()) {
            return;
        }

		var screenCodes = new StringBuilder();
		var maximizedFrames = new StringBuilder();
		// Only GUIInternalFrame instances are recorded; other internal frames in the array are
		// skipped and leave no trace in either list.
		for (var internalFrame : openedFrames) {
            if (internalFrame instanceof GUIInternalFrame) {
				var frame = (GUIInternalFrame) internalFrame;
                // Maximized frames are listed both here and in the opened list, each list joined
                // with commas, e.g. "A,B" and "B".
                if (frame.isMaximum()) {
                    if (maximizedFrames.length() > 0) {
                        maximizedFrames.append(SEPARATOR);
                    }
                    maximizedFrames.append(frame.getScreenCode());
                }

                if (screenCodes.length() > 0) {
                    screenCodes.append(SEPARATOR);
                }
                screenCodes.append(frame.getScreenCode());

                // Each recorded frame also saves its own component preferences under its screen
                // code while its code is being recorded.
                frame.saveComponentPreferences(frame.getScreenCode());
            }
        }

        // With no recorded frames a null value is written, so reopenClosedFrames then sees no list
        // and returns early.
        if (screenCodes.length() > 0) {
            GUIPreferences.GUI_PREFS.put(KEY_PREFERENCES_PREFIX + OPENED_FRAMES, screenCodes.toString());
        } else {
            GUIPreferences.GUI_PREFS.put(KEY_PREFERENCES_PREFIX + OPENED_FRAMES, null);
        }

        if (maximizedFrames.length() > 0) {
            GUIPreferences.GUI_PREFS.put(KEY_PREFERENCES_PREFIX + MAXIMIZED_FRAMES, maximizedFrames.toString());
        } else {
            GUIPreferences.GUI_PREFS.put(KEY_PREFERENCES_PREFIX + MAXIMIZED_FRAMES, null);
        }
    }

    public static void reopenClosedFrames(OpenPreviousFrame openPreviousFrame) {
		if (!isRestoreOpenedFramesEnabled()) {
			return;
		}

		var openFramesList = GUIPreferences.GUI_PREFS.get(KEY_PREFERENCES_PREFIX + OPENED_FRAMES);
        if (StringUtils.isEmptyString(openFramesList)) {
            return;
        }

		var screenCodes = StringUtils.tokenizeWithoutTrailingSpace(openFramesList, SEPARATOR);

        // Codes are opened from the last saved to the first, so for "A,B,C" the callback gets C,
        // then B, then A.
        for (int i = screenCodes.length - 1; i >= 0; i--) {
            openPreviousFrame.openFrame(screenCodes[i]);
        }
    }

    public static boolean isRestorePositionFramesEnabled() {
        return isPreferenceEnabled(RESTORE_POSITION_FRAMES_ENABLED);
    }

    public static boolean isRestoreOpenedFramesEnabled() {
        return isPreferenceEnabled(RESTORE_OPENED_FRAMES_ENABLED);
    }

    public static boolean isRestoreTableModelEnabled() {
        return isPreferenceEnabled(RESTORE_TABLE_MODEL_ENABLED);
    }

    /**
     * Returns false regardless of any stored flag; setRestoreComponentEnabled below stores
     * nothing.
     */
    public static boolean isRestoreComponentEnabled() {
        return false;
    }

    public static void setRestorePositionFramesEnabled(boolean isEnabled) {
        setPreferenceEnabled(RESTORE_POSITION_FRAMES_ENABLED, isEnabled);
    }

    public static void setRestoreOpenedFramesEnabled(boolean isEnabled) {
        setPreferenceEnabled(RESTORE_OPENED_FRAMES_ENABLED, isEnabled);
    }

    public static void setRestoreTableModelEnabled(boolean isEnabled) {
        setPreferenceEnabled(RESTORE_TABLE_MODEL_ENABLED, isEnabled);
    }

    public static void setRestoreComponentEnabled(boolean isEnabled) {
        // component restoration is disabled
    }

    public static String getComponentValue(String screenCode, String componentName) {
        // Example: screen "CLIENTS" and component "filter" give the key "PREF.CLIENTS.filter".
        String key = KEY_PREFERENCES_PREFIX + screenCode + "." + componentName;
        return GUIPreferences.GUI_PREFS.get(key);
    }

    public static void setComponentValue(String screenCode, String componentName, String value) {
        String key = KEY_PREFERENCES_PREFIX + screenCode + "." + componentName;
        GUIPreferences.GUI_PREFS.put(key, value);
    }

    public static StringifierType retrieveGipsCompositeStringification() {
        // When no value is stored, the preference key of StringifierType.DEFAULT is used before
        // mapping back to a type.
        String gipsCompositeStringification = GUIPreferences.GUI_PREFS.get(KEY_GIPS_COMPOSITE, StringifierType.DEFAULT.getPreferenceValueKey());
        return StringifierType.getStringifierType(gipsCompositeStringification);
    }

    public static StringifierType retrievePortfolioStringification() {
        String portfolioStringification = GUIPreferences.GUI_PREFS.get(KEY_PORTFOLIO, StringifierType.DEFAULT.getPreferenceValueKey());
        return StringifierType.getStringifierType(portfolioStringification);
    }

    public static StringifierType retrieveShareStringification() {
        String shareStringification = GUIPreferences.GUI_PREFS.get(KEY_SHARE, StringifierType.DEFAULT.getPreferenceValueKey());
        return StringifierType.getStringifierType(shareStringification);
    }

    public static StringifierType retrieveBenchmarkStringification() {
        String benchmarkStringification = GUIPreferences.GUI_PREFS.get(KEY_BENCHMARK, StringifierType.DEFAULT.getPreferenceValueKey());
        return StringifierType.getStringifierType(benchmarkStringification);
    }

    /**
     * The given key is used as the full key without the PREF. prefix, the same form the retrieve
     * methods above read.
     */
    public static void saveStringifierType(String keyPreferrence, String currentKey) {
        GUIPreferences.GUI_PREFS.put(keyPreferrence, currentKey);
    }

    public static String getStringifierType(String keyPreferrence) {
        return GUIPreferences.GUI_PREFS.get(keyPreferrence);
    }

    private static boolean isPreferenceEnabled(String preferenceKey) {
        // Comparison ignores case, so "true" or "TRUE" enables; a missing or any other value
        // counts as disabled.
        return "TRUE".equalsIgnoreCase(GUIPreferences.GUI_PREFS.get(KEY_PREFERENCES_PREFIX + preferenceKey));
    }

    private static void setPreferenceEnabled(String preferenceKey, boolean isEnabled) {
        GUIPreferences.GUI_PREFS.put(KEY_PREFERENCES_PREFIX + preferenceKey, isEnabled ? "TRUE" : "FALSE");
    }

    private static class ScreenPosition {
        int x, y, w, h;

		private ScreenPosition(int x, int y, int w, int h) {
			this.x = x;
			this.y = y;
			this.w = w;
			this.h = h;
		}

        /**
         * An empty value leaves all four fields at 0; otherwise the comma-separated parts are read
         * in x, y, w, h order.
         */
        private ScreenPosition(String value) {
            if (StringUtils.isNotEmpty(value)) {
				var split = value.split(SEPARATOR);
                x = getValue(split[0]);
                y = getValue(split[1]);
                w = getValue(split[2]);
                h = getValue(split[3]);
            }
        }

        @Override
        public String toString() {
			// Produces the same "x,y,w,h" form that the String constructor parses back.
			return x + SEPARATOR + y + SEPARATOR + w + SEPARATOR + h;
		}

        /**
         * Zero, negative and non-numeric parts all become 0, so "-5,abc,300,0" reads as x 0, y 0,
         * w 300, h 0 and the stored size is then skipped on restore.
         */
        private int getValue(String s) {
            try {
				int value = Integer.valueOf(s);
                if (value <= 0) {
                    return 0;
                } else {
                    return value;
                }
			} catch (NumberFormatException ignored) {
                return 0;
            }
        }
    }

    /**
     * Callback through which reopenClosedFrames hands each stored screen code to the caller, who
     * opens the matching frame.
     */
    public interface OpenPreviousFrame {
        void openFrame(String screenCode);
    }
}
