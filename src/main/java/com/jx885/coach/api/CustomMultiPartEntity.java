/*
 * Builds a multipart upload body that reports progress: writeTo wraps the given stream, and each
 * write through the wrapper adds its byte count to a running total that is passed to the listener.
 */
package com.jx885.coach.api;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * A multipart body that tells its listener how many bytes have been written so far, for an
 * upload's progress.
 */
@SuppressWarnings("deprecation")
public class CustomMultiPartEntity extends MultipartEntity {

	public interface ProgressListener {
		void transferred(long num);
	}

	private final ProgressListener listener;

	/**
	 * Browser-compatible mode with a null boundary, so the library picks the boundary; UTF-8 is
	 * the charset for the parts.
	 */
	public CustomMultiPartEntity(ProgressListener listener) {
		super(HttpMultipartMode.BROWSER_COMPATIBLE, null, Charset.forName("UTF-8"));
		this.listener = listener;
	}

	@Override
	public void writeTo(final OutputStream outstream) throws IOException {
		super.writeTo(new FilterOutputStream(outstream) {
			private long transferred = 0;

			@Override
			public void write(byte[] b, int off, int len) throws IOException {
				out.write(b, off, len);
				transferred += len;
				// The total is cumulative within one writeTo call and is reported after the bytes
				// are written: writes of 4096 and then 100 bytes report 4096, then 4196. A new
				// writeTo call starts again at 0.
				listener.transferred(transferred);
			}

			@Override
			public void write(int b) throws IOException {
				out.write(b);
				transferred++;
				listener.transferred(transferred);
			}
		});
	}
}
