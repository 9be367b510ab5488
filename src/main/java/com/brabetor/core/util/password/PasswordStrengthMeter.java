/*
 * Scores a password by adding points for its length, lowercase letters, uppercase letters, digits,
 * special characters and combinations of these, then checks it against rules whose thresholds are
 * kept as strings. checkPasswordStrength resets the score and runs the length, letter, digit and
 * special-character steps followed by the combo step. Each step adds to the shared globalResult
 * and the count fields and appends a line of explanation to a buffer. The level, score and text
 * then go to the verbose callback before the rules are applied. The score lives in a field, so
 * getStrength reports on the last password checked.
 */
package com.brabetor.core.util.password;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Computes strength measures on passwords.
 * 
 */
public class PasswordStrengthMeter {
    private static final Log log = LogFactory.getLog(PasswordStrengthMeter.class);
    /**
     * Running total rebuilt on each check; getStrength maps it to a level.
     */
    private int globalResult = 0;
    private VerboseFunctor verboseFunctor = VerboseFunctor.NONE;
    /**
     * Thresholds are stored as text and parsed on every check; if a value fails to parse, the
     * error is logged and that rule passes.
     */
    private String mixedCase = "1";
    private String minLength = "8";
    private String maxLength = "30";
    private String numeric = "1";
    private String special = "1";
    private String strength = "30";
    /**
     * Counts from the last check: the check steps write them, and the combo scoring and the rules
     * read them.
     */
    private int lower, upper, numbers, specialCount;

    public PasswordStrengthMeter(VerboseFunctor verboseFunctor){
	this.verboseFunctor = verboseFunctor;
    }
    
    public void setMaxLength(String maxLength) {
	this.maxLength = maxLength;
    }

    public void setMinLength(String minLength) {
	this.minLength = minLength;
    }

    public void setMixedCase(String mixedCase) {
	this.mixedCase = mixedCase;
    }

    public void setNumeric(String numeric) {
	this.numeric = numeric;
    }

    public void setSpecial(String special) {
	this.special = special;
    }

    public void setStrength(String strength) {
	this.strength = strength;
    }

    /**
     * With the defaults, "Abcdef12!" has length 9 (12 points), five lowercase letters (1), one
     * uppercase letter (5), two digits (5+2), one special character (5) and all four combos (8).
     * That makes 38, which is "strong", and it meets every rule, so the result is true.
     */
    public boolean checkPasswordStrength(String passwd) {
	// The score is reset before the null check, so after a null password getStrength reports a
	// score of 0.
	globalResult = 0;
	StringBuilder buffer = new StringBuilder();

	if (passwd == null) {
	    return false;
	}
	int length = checkPasswordLength(passwd, buffer);
	checkLetters(passwd, buffer);
	checkNumbers(passwd, buffer);
	checkSpecialChars(passwd, buffer);
	// Must run after the three counting steps because it reads their counts.
	computeGlobalScore(buffer);

	verboseFunctor.display(getStrength().level, globalResult, buffer.toString());
	
	// Returns true only if no rule rejects the password; the score itself is one of the rules,
	// through the strength threshold.
	return checkRules(length, numbers, upper, lower, specialCount);
    }

    /**
     * Combos stack: both letter cases plus a digit and a special character earn all four, 8
     * points; letters of one case plus a digit and a special character earn 4.
     */
    private void computeGlobalScore(StringBuilder buffer) {
	if (upper > 0 && lower > 0) {
	    globalResult += 2;
	    buffer.append("2 combo points for upper and lower letters\n");
	}
	if ((upper > 0 || lower > 0) && numbers > 0) {
	    globalResult += 2;
	    buffer.append("2 combo points for letters and numbers\n");
	}
	if ((upper > 0 || lower > 0) && numbers > 0 && specialCount > 0) {
	    globalResult += 2;
	    buffer.append("2 combo points for letters, numbers and special chars\n");
	}
	if (upper > 0 && lower > 0 && numbers > 0 && specialCount > 0) {
	    globalResult += 2;
	    buffer.append("2 combo points for upper and lower case letters, numbers and special chars\n");
	}
    }

    private void checkSpecialChars(String passwd, StringBuilder buffer) {
	// Checking Special characters
	Pattern p = Pattern.compile(".??[:,!,@,#,$,%,^,&,*,?,_,~]");
	// The reluctant prefix first tries to match nothing, so each find ends on exactly one
	// character from the class and specialCount is the number of such characters. One gives 5
	// points, and two or more give 10.
	Matcher m = p.matcher(passwd);
	specialCount = 0;
	while (m.find()) {
	    specialCount++;
	}
	if (specialCount > 0) {
	    globalResult += 5;
	    buffer.append("5 points for a special character\n");
	    if (specialCount > 1) {
		// At least two
		globalResult += 5;
		buffer.append("5 points for at least two special characters\n");
	    }
	}
    }

    private void checkNumbers(String passwd, StringBuilder buffer) {
	// Checking numbers
	Pattern p = Pattern.compile(".??[0-9]");
	// Counted the same way, one per digit. Points are 5 for one, plus 2 for two, plus 3 for three
	// or more, so at most 10.
	Matcher m = p.matcher(passwd);
	numbers = 0;
	while (m.find()) {
	    numbers++;
	}

	if (numbers > 0) {
	    // There is at least one
	    globalResult += 5;
	    buffer.append("5 points for a number\n");
	    if (numbers > 1) {
		// At least two
		globalResult += 2;
		buffer.append("2 points for at least two numbers\n");
		if (numbers > 2) {
		    globalResult += 3;
		    buffer.append("3 points for at least three numbers\n");
		}
	    }
	}
    }

    private void checkLetters(String passwd, StringBuilder buffer) {
	// Checking letters (upper and lower case)
	Pattern p = Pattern.compile(".??[a-z]"); // indicates whether or not
						 // there is a lower case
						 // letter
	Matcher m = p.matcher(passwd);
	// Lowercase letters add just 1 point whatever their count, while any uppercase letter adds 5;
	// both counts are kept for the combo scoring and the mixed-case rule. Only ASCII letters are
	// counted.
	lower = 0;
	while (m.find()) {
	    lower++;
	}

	if (lower > 0) {
	    globalResult++;
	    buffer.append("1 point for a lower case character\n");
	}
	p = Pattern.compile(".??[A-Z]"); // indicates whether or not there is
					 // a capital letter in the password
	m = p.matcher(passwd);
	upper = 0;
	while (m.find()) {
	    upper++;
	}

	if (upper > 0) {
	    globalResult += 5;
	    buffer.append("5 point for an upper case character\n");
	}
    }

    /**
     * Tiered: under 5 characters gives 3 points, 5 to 7 gives 6, 8 to 15 gives 12, and 16 or more
     * gives 18.
     */
    private int checkPasswordLength(String passwd, StringBuilder buffer) {
	int length = passwd.length();
	// Length tends to yield the highest result.
	if (length < 5) {
	    globalResult += 3;
	    buffer.append("3 points for length (").append(length).append(")\n");

	} else if (length > 4 && passwd.length() < 8) {
	    globalResult += 6;
	    buffer.append("6 points for length (").append(length).append(")\n");
	} else if (length > 7 && passwd.length() < 16) {
	    globalResult += 12;
	    buffer.append("12 points for length (").append(length).append(")\n");
	} else if (length > 15) {
	    globalResult += 18;
	    buffer.append("18 point for length (").append(length).append(")\n");
	}
	return length;
    }

    /**
     * Each check helper returns true when its rule is broken, so the first broken rule ends the
     * check with false.
     */
    private boolean checkRules(int length, int numbers, int upper, int lower, int special) {
	if (checkMinLength(length)) {
	    return false;
	}
	if (checkMaxLength(length)) {
	    return false;
	}
	if (checkNumerics(numbers)) {
	    return false;
	}
	if (checkMixedCase(upper, lower)) {
	    return false;
	}
	if (checkStrength()) {
	    return false;
	}
	if (checkSpecial(special)) {
	    return false;
	}

	return true;
    }

    /**
     * The rule passes once the count reaches the configured minimum; with the default of 1, at
     * least one special character is needed.
     */
    private boolean checkSpecial(int special) {
	try {
	    int spec = Integer.parseInt(this.special);
	    if (special >= spec) {
		return false;
	    }
	    return true;
	} catch (Exception e) {
	    log.error("Issue while checking Special Chars", e);
	    return false;
	}
    }

    private boolean checkStrength() {
	try {
	    int requiredStrength = Integer.parseInt(strength);
	    if (globalResult >= requiredStrength) {
		return false;
	    }
	    return true;
	} catch (Exception e) {
	    log.error("Issue while checking Password Strength", e);
	    return false;
	}
    }

    /**
     * Both cases must each reach the threshold; with the default of 1, "abc" fails this rule
     * because it has no uppercase letter.
     */
    private boolean checkMixedCase(int upper, int lower) {
	try {
	    int mix = Integer.parseInt(mixedCase);
	    if (upper >= mix && lower >= mix) {
		return false;
	    }
	    return true;
	} catch (Exception e) {
	    log.error("Issue while checking Password Strength", e);
	    return false;
	}
    }

    private boolean checkNumerics(int numbers) {
	try {
	    int num = Integer.parseInt(numeric);
	    if (numbers >= num) {
		return false;
	    }
	    return true;
	} catch (Exception e) {
	    log.error("Issue while checking Numerics", e);
	    return false;
	}
    }

    /**
     * The upper bound is inclusive: with the default of 30, a 30-character password passes and one
     * of 31 characters fails.
     */
    private boolean checkMaxLength(int length) {
	try {
	    int max = Integer.parseInt(maxLength);
	    if (length <= max) {
		return false;
	    }
	    return true;
	} catch (Exception e) {
	    log.error("Issue while checking Password Length", e);
	    return false;
	}
    }

    private boolean checkMinLength(int length) {
	try {

	    int min = Integer.parseInt(minLength);
	    if (length >= min) {
		return false;
	    }
	    return true;
	} catch (Exception e) {
	    log.error("Issue while checking Password Length", e);
	    return false;
	}
    }

    /**
     * Bands: below 16 is very weak, 16 to 24 weak, 25 to 34 mediocre, 35 to 44 strong, and 45 or
     * more very strong. Each call builds a new object.
     */
    public StrengthMeter getStrength() {
	StrengthMeter strengthMeter = new StrengthMeter();
	strengthMeter.score = globalResult;

	if (globalResult < 16) {
	    strengthMeter.level = "very weak";
	} else if (globalResult > 15 && globalResult < 25) {
	    strengthMeter.level = "weak";
	} else if (globalResult > 24 && globalResult < 35) {
	    strengthMeter.level = "mediocre";
	} else if (globalResult > 34 && globalResult < 45) {
	    strengthMeter.level = "strong";
	} else {
	    // greater than 44
	    strengthMeter.level = "very strong";
	}
	return strengthMeter;
    }

    /**
     * Snapshot of a score and its level; the level field has no getter, so only the enclosing
     * class reads it.
     */
    public static class StrengthMeter {
	private String level;
	private int score;

	public int getScore() {
	    return score;
	}
    }

    public interface VerboseFunctor {
	/**
	 * Callback that ignores its arguments, for callers that want no details.
	 */
	static public final VerboseFunctor NONE = new VerboseFunctor() {
	    public void display(String level, int score, String details) {
	    }
	};
	
	public void display(String level, int score, String details);
    }
}
