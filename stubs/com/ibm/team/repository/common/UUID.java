/* Stand-in for the outside repository's UUID: an immutable 128-bit id whose text form is an
 * underscore followed by 22 URL-safe base64 characters (no padding). */
package com.ibm.team.repository.common;

import java.nio.ByteBuffer;
import java.security.SecureRandom;
import java.util.Base64;

public final class UUID {

	private static final SecureRandom RANDOM = new SecureRandom();
	private static final int TEXT_LENGTH = 23;

	private final long high;
	private final long low;

	private UUID(long high, long low) {
		this.high = high;
		this.low = low;
	}

	/** Creates a new random id. */
	public static UUID generate() {
		byte[] bytes = new byte[16];
		RANDOM.nextBytes(bytes);
		ByteBuffer buf = ByteBuffer.wrap(bytes);
		return new UUID(buf.getLong(), buf.getLong());
	}

	/**
	 * Parses the text form produced by {@link #getUuidValue()}.
	 *
	 * @throws IllegalArgumentException if the text is null or not a valid id
	 */
	public static UUID valueOf(String text) {
		if (text == null || text.length() != TEXT_LENGTH || text.charAt(0) != '_') {
			throw new IllegalArgumentException("Invalid UUID text: " + text); //$NON-NLS-1$
		}
		String encoded = text.substring(1);
		byte[] bytes;
		try {
			bytes = Base64.getUrlDecoder().decode(encoded);
		} catch (IllegalArgumentException e) {
			throw new IllegalArgumentException("Invalid UUID text: " + text, e); //$NON-NLS-1$
		}
		// Reject texts whose unused trailing bits are set, so that each id has exactly one text form.
		if (bytes.length != 16 || !encode(bytes).equals(encoded)) {
			throw new IllegalArgumentException("Invalid UUID text: " + text); //$NON-NLS-1$
		}
		ByteBuffer buf = ByteBuffer.wrap(bytes);
		return new UUID(buf.getLong(), buf.getLong());
	}

	private static String encode(byte[] bytes) {
		return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
	}

	/** Returns the text form: "_" followed by 22 URL-safe base64 characters. */
	public String getUuidValue() {
		return "_" + encode(ByteBuffer.allocate(16).putLong(high).putLong(low).array()); //$NON-NLS-1$
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof UUID)) {
			return false;
		}
		UUID other = (UUID) obj;
		return high == other.high && low == other.low;
	}

	@Override
	public int hashCode() {
		return Long.hashCode(high) * 31 + Long.hashCode(low);
	}

	/** Same as {@link #getUuidValue()}. */
	@Override
	public String toString() {
		return getUuidValue();
	}
}
