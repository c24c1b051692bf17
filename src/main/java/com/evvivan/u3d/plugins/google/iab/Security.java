/*
 * Checks purchase data against the app's RSA public key. The key is base64-decoded into an X.509
 * RSA key, and the signature is checked with SHA1withRSA over the signed data. The verify methods
 * return false on failure instead of throwing, while decodePublicKey throws on a bad key and
 * leaves the catching to its callers.
 */
package com.evvivan.u3d.plugins.google.iab;

import android.text.TextUtils;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

class Security
{
	private static final String KEY_ALGORITHM = "RSA";
	private static final String SIGNATURE_ALGORITHM = "SHA1withRSA";

	public static boolean verifyPurchase(String productId, String publicKey,
			String signedData, String signature) {
		// An empty product id, empty signed data or an empty key always fails.
		if ((TextUtils.isEmpty(productId))
				|| (TextUtils.isEmpty(signedData))
				|| (TextUtils.isEmpty(publicKey)))
			return false;

		if (TextUtils.isEmpty(signature)) {
			// An empty signature passes only for product ids that start with "android.test." and
			// fails for any other.
			if (productId.startsWith("android.test."))
				return true;
			else
				return false;
		}

		PublicKey key = null;
		try
		{
			key = decodePublicKey(publicKey);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		// A key that fails to decode leaves key null, so the result is false and no signature
		// check is attempted.
		return ((key != null) && (verifySignature(key, signedData, signature)));
	}

	public static PublicKey decodePublicKey(String encodedPublicKey) {
		try {
			byte[] decodedKey = Base64Decoder
					.decode(encodedPublicKey);
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			return keyFactory
					.generatePublic(new X509EncodedKeySpec(decodedKey));
		}
		catch (NoSuchAlgorithmException e) {
			// A missing RSA implementation becomes an unchecked exception; bad key data or a
			// decoder failure becomes IllegalArgumentException.
			throw new RuntimeException(e);
		}
		catch (InvalidKeySpecException e) {
			throw new IllegalArgumentException(e);
		}
		catch (IabException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public static boolean verifySignature(PublicKey publicKey,
			String signedData, String signature) {
		try {
			Signature sig = Signature
					.getInstance("SHA1withRSA");
			sig.initVerify(publicKey);
			sig.update(signedData.getBytes());
			// The signature text is base64-decoded before it is compared.
			if (!sig.verify(Base64Decoder.decode(signature))) {
				return false;
			}
			return true;
		}
		catch (NoSuchAlgorithmException e) {
		}
		catch (InvalidKeyException e) {
		}
		catch (SignatureException e) {
		}
		catch (IabException e) {
		}
		// Reached when any caught exception occurs, so a malformed signature or an unusable key is
		// reported as a mismatch.
		return false;
	}
}
