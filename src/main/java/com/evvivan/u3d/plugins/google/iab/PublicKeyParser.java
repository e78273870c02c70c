/*
 * Decodes a base64, X.509-encoded RSA public key; bad base64 or bad key bytes throw to the caller.
 */
package com.evvivan.u3d.plugins.google.iab;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

class PublicKeyParser {
	static PublicKey generatePublicKey(String key) throws Exception {
		return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(key, Base64.DEFAULT)));
	}
}
