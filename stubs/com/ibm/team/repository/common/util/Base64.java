/* Stand-in for the outside repository's Base64 utility (standard alphabet), built on java.util.Base64. */
package com.ibm.team.repository.common.util;

public final class Base64 {

	private Base64() {
	}

	/**
	 * Decodes Base64 text given as bytes.
	 *
	 * @throws IllegalArgumentException if the input is not valid Base64
	 */
	public static byte[] decode(byte[] encoded) {
		return java.util.Base64.getDecoder().decode(encoded);
	}
}
