package com.brabetor.framework.baas.license;

/**
 * Holds a string that the code hides as an array of longs.
 * <p>
 * No decoder is written for the hidden strings: {@link #toString()} does not give the hidden text
 * back. What depends on them (the key store, password and algorithms of {@link LicenseVerifier})
 * therefore cannot be read, and every licence check fails: modules stay without a valid licence.
 */
public final class ObfuscatedString {

    private final long[] obfuscated;

    public ObfuscatedString(long[] obfuscated) {
        this.obfuscated = obfuscated.clone();
    }

    /**
     * @return a fixed placeholder, never the hidden text
     */
    @Override
    public String toString() {
        return "ObfuscatedString[" + obfuscated.length + " longs, not decoded]";
    }
}
