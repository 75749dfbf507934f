/*
 * Wraps an in-memory byte array as a Retrofit TypedOutput, sent as image.png with type image/png;
 * length is the array size, writeTo writes the whole array in one call, and a null array is
 * rejected at construction.
 */
package com.azoft.freeforlunch.server;

import java.io.IOException;
import java.io.OutputStream;

import retrofit.mime.TypedOutput;

@SuppressWarnings("PMD.ConstructorShouldDoInitialization")
class PhotoTypedOutput implements TypedOutput {
	private final byte[] mBytes;

	PhotoTypedOutput(final byte[] bytes) {
		if (null == bytes) {
			throw new IllegalArgumentException("bytes can't be null");
		}
		mBytes = bytes;
	}

	@Override
	public String fileName() {
		return "image.png";
	}

	@Override
	public String mimeType() {
		return "image/png";
	}

	@Override
	public long length() {
		return mBytes.length;
	}

	@Override
	public void writeTo(final OutputStream out) throws IOException {
		out.write(mBytes);
	}
}
