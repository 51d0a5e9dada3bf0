/*
 * Verifies a purchase signature in three steps. Empty input is rejected, then the public key is
 * decoded, then the SHA1withRSA signature over the data's bytes is checked. A key that cannot be
 * decoded throws IOException. Every problem with the signature itself is logged and yields false.
 * A missing algorithm is rethrown as RuntimeException rather than reported as a failed check.
 */
package billing2

import android.util.Base64
import android.util.Log
import java.io.IOException
import java.security.InvalidKeyException
import java.security.KeyFactory
import java.security.NoSuchAlgorithmException
import java.security.PublicKey
import java.security.Signature
import java.security.SignatureException
import java.security.spec.InvalidKeySpecException
import java.security.spec.X509EncodedKeySpec

/**
 * Checks that the store signed a purchase's JSON: an RSA (SHA1withRSA) signature checked with the
 * app's Base64-encoded X.509 public key.
 */
object SignatureVerifier {
    private const val TAG = "SignatureVerifier"
    private const val KEY_FACTORY_ALGORITHM = "RSA"
    private const val SIGNATURE_ALGORITHM = "SHA1withRSA"

    /**
     * True only when [signature] is the store's signature of [signedData]. Empty input is false;
     * a key that does not decode to a public key throws IOException.
     */
    @Throws(IOException::class)
    fun verify(base64PublicKey: String, signedData: String, signature: String): Boolean {
        // Any empty argument returns false before decoding, so no key is built for incomplete
        // data.
        if (signedData.isEmpty() || base64PublicKey.isEmpty() || signature.isEmpty()) {
            Log.w(TAG, "Purchase verification failed: missing data.")
            return false
        }
        // Throws IOException for a malformed key; only signature problems turn into false.
        val key = generatePublicKey(base64PublicKey)
        return verify(key, signedData, signature)
    }

    @Throws(IOException::class)
    private fun generatePublicKey(encodedPublicKey: String): PublicKey {
        try {
            // Base64.decode throws IllegalArgumentException on bad input, which is caught below
            // and reported as an invalid key encoding.
            val decodedKey = Base64.decode(encodedPublicKey, Base64.DEFAULT)
            val keyFactory = KeyFactory.getInstance(KEY_FACTORY_ALGORITHM)
            return keyFactory.generatePublic(X509EncodedKeySpec(decodedKey))
        } catch (e: NoSuchAlgorithmException) {
            // A missing RSA key factory is unchecked, so it does not pass as an invalid key.
            throw RuntimeException(e)
        } catch (e: IllegalArgumentException) {
            throw IOException("Invalid key encoding: $e")
        } catch (e: InvalidKeySpecException) {
            throw IOException("Invalid key specification: $e")
        }
    }

    private fun verify(publicKey: PublicKey, signedData: String, signature: String): Boolean {
        val signatureBytes = try {
            // A signature that is not valid Base64 is a failed check, not an exception.
            Base64.decode(signature, Base64.DEFAULT)
        } catch (e: IllegalArgumentException) {
            Log.w(TAG, "Base64 decoding failed.")
            return false
        }
        return try {
            val signatureAlgorithm = Signature.getInstance(SIGNATURE_ALGORITHM)
            signatureAlgorithm.initVerify(publicKey)
            // toByteArray() encodes the JSON as UTF-8, so the data must be verified in that
            // encoding.
            signatureAlgorithm.update(signedData.toByteArray())
            if (!signatureAlgorithm.verify(signatureBytes)) {
                Log.w(TAG, "Signature verification failed.")
                false
            } else {
                true
            }
        } catch (e: NoSuchAlgorithmException) {
            throw RuntimeException(e)
        } catch (e: InvalidKeyException) {
            // A key unusable for verification counts as a failed check, unlike the algorithm error
            // above.
            Log.w(TAG, "Invalid key specification.")
            false
        } catch (e: SignatureException) {
            Log.w(TAG, "Signature exception.")
            false
        }
    }
}
