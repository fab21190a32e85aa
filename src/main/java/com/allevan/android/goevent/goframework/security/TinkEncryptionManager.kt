/*
 * Encrypts and decrypts strings with deterministic AES-SIV and encodes the ciphertext as Base64.
 * The key is derived by password-based key derivation from a fixed password joined with the device
 * id. On one device, equal plaintext always gives equal ciphertext. Whether a string is already
 * encrypted is decided by trying to decrypt it, so encryptText and decryptText pass text that is
 * already in the other state through unchanged.
 */
package com.allevan.android.goevent.goframework.security

import android.content.Context
import android.os.Build
import android.util.Base64
import com.google.crypto.tink.DeterministicAead
import com.google.crypto.tink.aead.AeadConfig
import com.google.crypto.tink.subtle.AesSiv
import com.allevan.android.goevent.gcframework.util.GCDeviceUniqueIdGenerator
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.PBEKeySpec

class TinkEncryptionManager(context: Context) : EncryptionManager {

    private val keyFactory: SecretKeyFactory
    private val aead: DeterministicAead?
    private val associatedData = "gcCheckedAssociatedData".toByteArray()

    init {
        AeadConfig.register()
        keyFactory = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Oreo or later
            SecretKeyFactory.getInstance("PBKDF2withHmacSHA512")
        } else {
            @Suppress("DEPRECATION")
            SecretKeyFactory.getInstance("PBDDG0kabpKqjlQBP7Wbx5HSC")
        }

        // static password + device id
        val password = "ENCRYPTION_PASSWORD_PLACEHOLDER${GCDeviceUniqueIdGenerator.getDeviceUuid(context)}"
        // 512 bits gives the 64-byte key AesSiv takes; a different device id yields a different
        // key, so values stored under another id fail isEncryptedText and come back undecrypted.
        val secret = keyFactory.generateSecret(PBEKeySpec(password.toCharArray(),
                "SALT_PLACEHOLDER".toByteArray(), 1250, 512)).encoded
        aead = AesSiv(secret)
    }

    override fun encryptText(text: String?): String? {
        if (text != null) {
            if (!isEncryptedText(text)) {
                return Base64.encodeToString(aead!!.encryptDeterministically(text.toByteArray(), associatedData), Base64.DEFAULT)
            }
        }
        return text
    }

    override fun decryptText(text: String?): String? {

        if (text.isNullOrEmpty())
            return text

        if (isEncryptedText(text)) {
            val decryptedText = aead!!.decryptDeterministically(Base64.decode(text, Base64.DEFAULT), associatedData)
            return String(decryptedText, Charsets.UTF_8)
        }
        return text
    }

    /**
     * Any exception, from malformed Base64 or a failed SIV check, counts as not encrypted.
     */
    override fun isEncryptedText(text: String?): Boolean {
        return try {
            aead!!.decryptDeterministically(Base64.decode(text, Base64.DEFAULT), associatedData)
            true
        } catch (e: Exception) {
            false
        }
    }
}
