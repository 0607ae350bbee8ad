/* Stand-in for the outside repository's obfuscation helper: reversible obfuscation (not encryption)
 * of bytes. The output is URL-safe base64 text without padding, so it never contains ',', '\\' or a
 * line break. */
package com.ibm.team.repository.common.util;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

public final class ObfuscationHelper {

	private static final byte[] KEY = "stand-in obfuscation key".getBytes(StandardCharsets.US_ASCII); //$NON-NLS-1$

	private ObfuscationHelper() {
	}

	/** Obfuscates the bytes; the result is ASCII text (URL-safe base64 of the masked bytes). */
	public static byte[] encrypt(byte[] plain) throws GeneralSecurityException {
		if (plain == null) {
			throw new GeneralSecurityException("nothing to obfuscate"); //$NON-NLS-1$
		}
		return java.util.Base64.getUrlEncoder().withoutPadding().encode(mask(plain));
	}

	/**
	 * Reverses {@link #encrypt(byte[])}.
	 *
	 * @throws GeneralSecurityException if the input is not text produced by encrypt
	 */
	public static byte[] decrypt(byte[] obfuscated) throws GeneralSecurityException {
		if (obfuscated == null) {
			throw new GeneralSecurityException("nothing to deobfuscate"); //$NON-NLS-1$
		}
		byte[] masked;
		try {
			masked = java.util.Base64.getUrlDecoder().decode(obfuscated);
		} catch (IllegalArgumentException e) {
			throw new GeneralSecurityException("not obfuscated text", e); //$NON-NLS-1$
		}
		return mask(masked);
	}

	private static byte[] mask(byte[] in) {
		byte[] out = new byte[in.length];
		for (int i = 0; i < in.length; i++) {
			out[i] = (byte) (in[i] ^ KEY[i % KEY.length] ^ (i * 31));
		}
		return out;
	}
}
