package com.allevan.android.goevent.goframework.security;

/**
 * A text encryption strategy: already encrypted text is not encrypted twice, and text that does
 * not decrypt is returned unchanged.
 */
public interface EncryptionManager {

    String encryptText(String text);

    String decryptText(String text);

    boolean isEncryptedText(String text);
}
