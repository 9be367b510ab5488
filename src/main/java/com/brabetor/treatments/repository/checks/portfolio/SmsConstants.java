package com.brabetor.treatments.repository.checks.portfolio;

/**
 * Constants shared by the SMS checks, read through the interface.
 */
public interface SmsConstants {

	// Contrôles SMS à activer (valeurs combinables en masque de bits)
	int DO_SMS_CHECK_SHARE = 1;
	/**
	 * Bit values: 1 | 2 = 3 enables both the share and bond checks, and 7 enables all three.
	 */
	int DO_SMS_CHECK_BOND = 2;
	int DO_SMS_CHECK_NETVALUE = 4;

	// Identifiants de messages obsolètes
	@Deprecated
	int SMS_CALC_ERROR_MSG = 36;
	@Deprecated
	int SMS_SHAREC_ERROR_MSG = 80;
	@Deprecated
	int SMS_SHARED_ERROR_MSG = 81;
	@Deprecated
	int SMS_SHARED_NO_SHARE_CLASS_MSG = 82;
	@Deprecated
	int SMS_SHAREC_NO_SIGN_ERROR_MSG = 130;
	@Deprecated
	int MSG_CONTROL_ERROR = 155;

}
