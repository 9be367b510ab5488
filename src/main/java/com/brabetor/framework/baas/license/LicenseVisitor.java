package com.brabetor.framework.baas.license;

/**
 * Visitor for different licenses types
 */
public interface LicenseVisitor {
	/**
	 * Visitor method for LicenseImpl class
	 */
	public void visit(LicenseImpl licenseImpl);
	/**
	 * Visitor method for LicenseNoExtrasImpl class
	 */
	public void visit(LicenseNoExtrasImpl licenseImpl);
	/**
	 * Visitor method for NotAvailableLicense class
	 */
	public void visit(NotAvailableLicense licenseImpl);
}
