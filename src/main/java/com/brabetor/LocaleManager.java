package com.brabetor;

import com.brabetor.resources.Resource;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Klasse zur Verwaltung aller lokalisierbaren Ressourcen (Zahlen, Datumswerte -> abhängig von Sprache und Land,
 * Texte)
 * <p/>
 * Achtung: die Methoden und Formate sind nicht thread safe!!!
 */

public final class LocaleManager {
	/**
	 * Created eagerly at class load, so the constructor runs once and already applies the JVM
	 * default locale.
	 */
	private static final LocaleManager instance = new LocaleManager();

	private final List<Resource> resources = new ArrayList<>();
	private Locale currentLocal;

	private NumberFormat percentFormat;
	private NumberFormat decimalFormat;
	private NumberFormat integerFormat;
	private DateFormat dateFormat;
	private DateFormat timeFormat;
	private DateFormat dateTimeFormat;

	private LocaleManager() {
		setCurrentLocal(Locale.getDefault());
	}

	public static synchronized LocaleManager getInstance() {
		return instance;
	}

	/**
	 * Setzt die aktuellen Ressourcen (Formate, Sprache,...) auf die als Parameter übergebenen
	 *
	 * @param currentLocal zu verwendendes Ressourcenspracheprofil
	 */
	public void setCurrentLocal(Locale currentLocal) {
		// Also changes the JVM-wide default locale, so any later Resource built with the
		// one-argument constructor picks up this locale.
		this.currentLocal = currentLocal;
		Locale.setDefault(currentLocal);
		dateFormat = DateFormat.getDateInstance(DateFormat.SHORT, currentLocal);
		dateFormat.setLenient(false);// keine "Daten-Rollover-Eigenschaft"
		// The date format uses the default time zone as it is at the moment the locale is
		// switched; a later zone change is not picked up until this method runs again.
		dateFormat.setTimeZone(TimeZone.getDefault());// Zeitzone
		timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT, currentLocal);
		timeFormat.setLenient(false);
		dateTimeFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, currentLocal);
		dateTimeFormat.setLenient(false);
		percentFormat = NumberFormat.getPercentInstance(currentLocal);
		decimalFormat = NumberFormat.getNumberInstance(currentLocal);
		// The integer format is a plain number format, restricted below so that parsing stops at
		// the decimal separator.
		integerFormat = NumberFormat.getNumberInstance(currentLocal);
		integerFormat.setParseIntegerOnly(true);
		integerFormat.setMaximumFractionDigits(0);
		// Every registered resource is reloaded for the new locale, so new formats and bundle
		// texts always change together.
		for (Resource resource : resources) {
			resource.setLocale(currentLocal);
		}
	}

	/**
	 * Resources added here are never removed and do not follow the current locale until the next
	 * setCurrentLocal call, which is why callers also set the locale themselves.
	 */
	public void addResource(Resource resource) {
		resources.add(resource);
	}

	public Locale getCurrentLocal() {
		return currentLocal;
	}

	public DateFormat getDateFormat() {
		return dateFormat;
	}

	/**
	 * Liefert das Dezimalzahlen Format zurück
	 *
	 * @return Format sprach/landesabhängig
	 */
	public NumberFormat getDecimalFormat() {
		return decimalFormat;
	}

	/**
	 * Methode zum Parsen der Prozentwerte; ohne Prozentzeichen wird der Wert als Dezimalzahl gelesen und durch 100 geteilt
	 *
	 * @param sPercent der zu parsende String
	 * @return der geparste Wert
	 * @throws java.text.ParseException falls Parsen nicht klappt
	 */
	public double parsePercentage(String sPercent) throws java.text.ParseException {
		try {
			sPercent = sPercent.trim();
			// Grouping is turned back on because formatPercentage may have switched it off on this
			// shared instance.
			percentFormat.setGroupingUsed(true);
			Number number = percentFormat.parse(sPercent);
			return number == null ? 0 : number.doubleValue();
		} catch (java.text.ParseException f) {
			return parseDecimal(sPercent) / 100;
		}
	}


	/**
	 * Methode zum Formatieren der Double-Werte anhand der eingestellten Grenzwerte
	 *
	 * @param _doubleValue             Double-Wert, der Formatiert werden soll
	 * @param maxMantDigits            maximale Anzahl Mantissenstellen
	 * @param minMantDigits            minimal Anzahl Mantissenstellen
	 * @param includeThousandDelimiter bei false wird der Tausendes Trenner entfernt, ansonsten wird dieser eingesetzt
	 * @return den string, wie er formatiert gesetzt wurde
	 */
	public String formatPercentage(double _doubleValue, int maxMantDigits, int minMantDigits, boolean includeThousandDelimiter) {
		String result;

		// These settings stay on the shared format and affect later calls until they are set
		// again.
		percentFormat.setMinimumFractionDigits(minMantDigits);
		percentFormat.setMaximumFractionDigits(maxMantDigits);
		percentFormat.setGroupingUsed(includeThousandDelimiter);

		result = percentFormat.format(_doubleValue);

		return result;
	}

	/**
	 * parst einen Integerwert
	 *
	 * @param str zu parsender string
	 * @return der gelesene intwert
	 * @throws java.text.ParseException wenn Zahl nicht geparst werden konnte
	 */
	public long parseInteger(String str) throws java.text.ParseException {
		// A null argument fails here with a NullPointerException, not a ParseException.
		str = str.trim();
		integerFormat.setGroupingUsed(true); // tausender trenner ist erlaubt
		// Parsing stops at the first character that does not fit, so "1.234,9" in a German locale
		// gives 1234.
		Number number = integerFormat.parse(str);
		return number == null ? 0 : number.longValue();
	}


	/**
	 * Methode zum Formatieren der Integer-Werte
	 *
	 * @param _intValue                Welcher Wert soll formatiert werden
	 * @param includeThousandDelimiter true= mit Gruppensepatator false= ohne
	 * @return der formatierte String
	 */
	public String formatInteger(long _intValue, boolean includeThousandDelimiter) {
		String result;
		integerFormat.setGroupingUsed(includeThousandDelimiter);
		result = integerFormat.format(_intValue);
		return result;
	}

	/**
	 * Liest einen String und parst diesen zu einem double Wert
	 *
	 * @param sDecimal zu parsender Wert
	 * @return dem geparsten Wert
	 * @throws java.text.ParseException falls der String nicht geparst werden konnte
	 */
	public double parseDecimal(String sDecimal) throws java.text.ParseException {
		sDecimal = sDecimal.trim();
		decimalFormat.setGroupingUsed(true);
		Number number = decimalFormat.parse(sDecimal);
		return number == null ? 0 : number.doubleValue();
	}

	/**
	 * Methode zum Formatieren der Double-Werte anhand der eingestellten Grenzwerte
	 *
	 * @param _doubleValue             Double-Wert, der Formatiert werden soll
	 * @param maxMantDigits            maximale Anzahl Mantissenstellen
	 * @param minMantDigits            minimal Anzahl Mantissenstellen
	 * @param includeThousandDelimiter bei false wird der Tausendes Trenner entfernt, ansonsten wird dieser eingesetzt
	 * @return den string, wie er formatiert gesetzt wurde
	 */
	public String formatDecimal(double _doubleValue, int maxMantDigits, int minMantDigits, boolean includeThousandDelimiter) {
		String result;

		// The fraction-digit limits stay on the shared decimal format, so they also govern its use
		// in parsePercentage and in callers of getDecimalFormat.
		decimalFormat.setMinimumFractionDigits(minMantDigits);
		decimalFormat.setMaximumFractionDigits(maxMantDigits);
		decimalFormat.setGroupingUsed(includeThousandDelimiter);

		result = decimalFormat.format(_doubleValue);

		return result;
	}

	/**
	 * Liest einen String ein und wandelt den String in einen Date objekt um
	 *
	 * @param sDate einzelesener String
	 * @return geparster Date Wert
	 * @throws java.text.ParseException falls der String nicht gelesen werden konnte
	 */
	public Date parseDate(String sDate) throws java.text.ParseException {
		return dateFormat.parse(sDate);
	}

	public String formatDate(Date dateValue) {
		return dateFormat.format(dateValue);
	}

	/**
	 * Liest einen String ein und parst das Datum und die Zeit
	 *
	 * @param sDateTime einzulesender String
	 * @return Date Datum + Uhrzeit
	 * @throws java.text.ParseException wenn das Parsen nicht klappt
	 */
	public Date parseDateTime(String sDateTime) throws java.text.ParseException {
		return dateTimeFormat.parse(sDateTime);
	}

	/**
	 * Formatiert ein Datum (inklusive Zeit)
	 *
	 * @param dateTimeValue das zu formatierende Datum
	 * @return der String mit dem formatierten Datum
	 */
	public String formatDateTime(Date dateTimeValue) {
		return dateTimeFormat.format(dateTimeValue);
	}

	public Date parseTime(String sTime) throws java.text.ParseException {
		return timeFormat.parse(sTime);
	}

	public String formatTime(Date timeValue) {
		return timeFormat.format(timeValue);
	}
}
