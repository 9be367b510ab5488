/*
 * Holds licenses in insertion order. It also records whether every license added so far is a
 * NotAvailableLicense, using a visitor that notes the concrete type. The flag starts true, so an
 * empty collection reports that it holds only not-available licenses. The accessors return
 * unmodifiable views, while iterator returns the backing list's own iterator. The class is
 * Serializable, so AuthenticationAccess can rebuild it from bytes.
 */
package com.brabetor.framework.baas.license;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class Licenses implements Iterable<AbstractLicense>, Serializable {
    private final List<AbstractLicense> licenses;
    private boolean onlyNotAvailableLicenses = true;

    public Licenses(){
        this.licenses = new ArrayList<AbstractLicense>();
    }

    public Licenses(int initialCapacity){
        this.licenses = new ArrayList<AbstractLicense>(initialCapacity);
    }

    public void add(AbstractLicense license){
        // The detector runs only while the flag is true. With &= one available license turns it
        // false for good. Example: adding NotAvailable (true), then LicenseImpl (false), then
        // NotAvailable leaves it false, and the third add skips the detector.
        if (onlyNotAvailableLicenses){
            NotAvailableLicenseDetector detector = new NotAvailableLicenseDetector();
            license.accept(detector);
            onlyNotAvailableLicenses &= detector.notAvailableLicense;
        }
        this.licenses.add(license);
    }

    public Collection<AbstractLicense> getAll(){
        return Collections.unmodifiableCollection(licenses);
    }

    public boolean isEmpty(){
        return licenses.isEmpty();
    }

    public boolean hasOnlyNotAvailableLicenses(){
        return onlyNotAvailableLicenses;
    }

    @Override
    public Iterator<AbstractLicense> iterator() {
        return licenses.iterator();
    }

    public List<AbstractLicense> getLicenses() {
        return Collections.unmodifiableList(licenses);
    }

    /**
     * Appends each element through add rather than replacing the list, so existing entries stay
     * and the flag is updated.
     */
    public void setLicenses(List<AbstractLicense> licenses) {
        for (AbstractLicense license : licenses){
            add(license);
        }
    }

    /**
     * Each visit overwrites the field, so after accept it holds the result for that single
     * license.
     */
    private static class NotAvailableLicenseDetector implements LicenseVisitor {
        private boolean notAvailableLicense;

        @Override
        public void visit(LicenseImpl licenseImpl) {
            notAvailableLicense = false;
        }

        @Override
        public void visit(LicenseNoExtrasImpl licenseImpl) {
            notAvailableLicense = false;
        }

        @Override
        public void visit(NotAvailableLicense licenseImpl) {
            notAvailableLicense = true;
        }
    }
}
