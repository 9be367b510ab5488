/*
 * Supplies a securitization setting id to a settings panel; the NULL constant always answers null
 * for it.
 */
package com.brabetor.client.framemanager.types;

public interface SecuritizationSettingsPanelContext {

	/** Context without any securitization setting */
	public static final SecuritizationSettingsPanelContext NULL = new SecuritizationSettingsPanelContext() {

		@Override
		public Integer getSecuritizationSettingId() {
			return null;
		}
	};

	public Integer getSecuritizationSettingId();
}
