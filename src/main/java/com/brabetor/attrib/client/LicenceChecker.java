/*
 * Shows one warning dialog for licenses about to expire. display() returns without a dialog when
 * the set is empty or holds only not-available licenses. Otherwise getLicenseWarningMessage walks
 * the licenses with one reusable visitor, which adds a numbered module name and end date per
 * license to a single warning message, and display() formats that message into the dialog.
 */
package com.brabetor.attrib.client;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.message.Message;
import com.brabetor.core.message.MessageParamStringifier;
import com.brabetor.core.util.DateUtils;
import com.brabetor.framework.baas.license.AbstractLicense;
import com.brabetor.framework.baas.license.LicenseImpl;
import com.brabetor.framework.baas.license.LicenseNoExtrasImpl;
import com.brabetor.framework.baas.license.LicenseVisitor;
import com.brabetor.framework.baas.license.Licenses;
import com.brabetor.framework.baas.license.NotAvailableLicense;
import com.brabetor.metamodel.tech.TechModuleDefinitionType;

import java.util.Iterator;
import java.util.Locale;

import javax.swing.JOptionPane;

class LicenceChecker {

	static void display(Licenses licensesAboutToExpire) {
		// This check also guarantees that getLicenseWarningMessage finds at least one license for
		// its final next() call.
		if (licensesAboutToExpire.isEmpty() || licensesAboutToExpire.hasOnlyNotAvailableLicenses()) {
			// rien à signaler
			return;
		}

		Message warningMessage = getLicenseWarningMessage(licensesAboutToExpire);
		JOptionPane.showMessageDialog(null, warningMessage.format(MessageParamStringifier.NULL), ATRResource.getString("warning"),
				JOptionPane.WARNING_MESSAGE);
	}

	private static Message getLicenseWarningMessage(Licenses licensesAboutToExpire) {
		Locale locale = Locale.getDefault();
		Message warningMessage = Message.warning("msg.access.license.endedDate");
		LicenseStringifier licenseStringifier = new LicenseStringifier(warningMessage, locale);
		Iterator<AbstractLicense> licensesIterator = licensesAboutToExpire.iterator();
		int index = 0;
		int numberOfLicensesToExpire = licensesAboutToExpire.getAll().size();
		// Every license but the last is visited with the separator "),", and the last one with
		// ")." With three licenses, indexes 0 and 1 end in "),", index 2 ends in ".", and the
		// message gets MODULE0..2 and END_DATE0..2.
		for (; index < numberOfLicensesToExpire - 1; index++) {
			AbstractLicense license = licensesIterator.next();
			license.accept(licenseStringifier.withIndex(index).withEndSeparator("),"));
		}
		// Safe only because display() has already ruled out an empty set.
		AbstractLicense lastLicense = licensesIterator.next();
		lastLicense.accept(licenseStringifier.withIndex(index).withEndSeparator(")."));
		return warningMessage;
	}

	/**
	 * A single visitor is reused for all licenses, and withIndex and withEndSeparator must set its
	 * index and separator before each accept.
	 */
	private static class LicenseStringifier implements LicenseVisitor {

		private final Message warningMessage;
		private final Locale locale;

		private int index;
		private String endDateEndSeparator;

		private LicenseStringifier(Message warningMessage, Locale locale) {
			this.warningMessage = warningMessage;
			this.locale = locale;
		}

		private LicenseStringifier withIndex(int index) {
			this.index = index;
			return this;
		}

		private LicenseStringifier withEndSeparator(String endDateEndSeparator) {
			this.endDateEndSeparator = endDateEndSeparator;
			return this;
		}

		@Override
		public void visit(LicenseImpl license) {
			// The end date is passed with "(" and the current separator, so entries read as
			// "module (date)," and the last as "module (date).".
			warningMessage.add("MODULE" + index, TechModuleDefinitionType.toString(license.getProductName(), locale), " ", " ").add(
					"END_DATE" + index, DateUtils.format(license.getEndDate()), "(", this.endDateEndSeparator);
		}

		@Override
		public void visit(LicenseNoExtrasImpl license) {
			warningMessage.add("MODULE" + index, TechModuleDefinitionType.toString(license.getProductName(), locale), " ", " ").add(
					"END_DATE" + index, DateUtils.format(license.getEndDate()), "(", this.endDateEndSeparator);
		}

		@Override
		public void visit(NotAvailableLicense license) {
			// do nothing
		}

	}

}
