/*
 * Licence with nothing but a product name: every other getter returns null or an empty collection,
 * so it still meets the AbstractLicense contract with no dates, issuer, client or extras. accept
 * picks the visit overload for NotAvailableLicense, so a LicenseVisitor handles it apart from a
 * LicenseImpl.
 */
package com.brabetor.framework.baas.license;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;

/**
 * Stands for a module whose licence is missing or not genuine: only the product name is known.
 */
public class NotAvailableLicense extends AbstractLicense {
    private final String productName;

    public NotAvailableLicense(String productName) {
        this.productName = productName;
    }

    @Override
    public String getProductName() {
        return this.productName;
    }

    @Override
    public String getIssuer() {
        return null;
    }

    @Override
    public Date getIssueDate() {
        return null;
    }

    @Override
    public String getClientName() {
        return null;
    }

    @Override
    public Date getEndDate() {
        return null;
    }

    @Override
    public Collection<String> getExtraKeys() {
        // Collections.emptyList is immutable and shared, so callers must not add to the collection
        // it returns.
        return Collections.emptyList();
    }

    @Override
    public String getExtra(String key) {
        return null;
    }

    @Override
    public String toString() {
        return "NotAvailableLicense{productName='" + productName + "'}";
    }

    @Override
    public void accept(LicenseVisitor licenseVisitor) {
        licenseVisitor.visit(this);
    }
}
