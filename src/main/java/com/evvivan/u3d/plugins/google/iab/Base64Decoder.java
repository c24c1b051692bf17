/*
 * Decodes Base64 text, turning a malformed-input error into an IabException with the same message.
 */
package com.evvivan.u3d.plugins.google.iab;

import android.util.Base64;

class Base64Decoder
{
	public static byte[] decode(String source) throws IabException {
		try {
			return Base64.decode(source, Base64.DEFAULT);
		}
		catch (IllegalArgumentException e) {
			throw new IabException(e.getMessage());
		}
	}
}
