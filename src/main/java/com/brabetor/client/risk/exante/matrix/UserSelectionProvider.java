/*
 * Supplies the portfolio id, configuration id and calculation date the user picked.
 */
package com.brabetor.client.risk.exante.matrix;

import java.util.Date;

public interface UserSelectionProvider {
	Date getCalculDate();
	Integer getPortfId();
	Integer getPortfConfigId();
}
