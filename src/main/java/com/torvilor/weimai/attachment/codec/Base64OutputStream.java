/*
 * Streams bytes through a Base64 codec state, which encodes or decodes depending on the
 * constructor flag, and writes each processed chunk to the wrapped stream. Single-byte writes
 * collect in a lazily allocated 1024-byte buffer. Array writes first flush that buffer so byte
 * order is kept, then process the array directly. Output is only complete after close, which runs
 * a final chunk with finish set so the codec can emit any trailing output. Close then either
 * closes or only flushes the wrapped stream, depending on the option bits.
 */
package com.torvilor.weimai.attachment.codec;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class Base64OutputStream extends FilterOutputStream {
    /**
     * Zero-length input passed on the final call in close, so only the finish flag drives that
     * call.
     */
    private static byte[] EMPTY = new byte[0];
    /**
     * Stays null until the first single-byte write allocates it, so streams that only take array
     * writes never allocate it.
     */
    private byte[] buffer = null;
    private int bufferPos = 0;
    private final int options;
    private final Base64.CodecState state;

    public Base64OutputStream(OutputStream stream, int options) {
        this(stream, options, true);
    }

    public Base64OutputStream(OutputStream stream, int options, boolean encode) {
        super(stream);
        this.options = options;
        if (encode) {
            this.state = new Base64.EncodeState(options, null);
        } else {
            this.state = new Base64.DecodeState(options, null);
        }

    }

    private void flushBuffer() throws IOException {
        if (this.bufferPos > 0) {
            this.processChunk(this.buffer, 0, this.bufferPos, false);
            this.bufferPos = 0;
        }

    }

    /**
     * Resizes the state's output array from estimateSize before processing, and writes only
     * outputLength bytes of it. When process returns false a DecodeException is thrown and nothing
     * from that chunk reaches the wrapped stream.
     */
    private void processChunk(byte[] input, int offset, int length, boolean finish) throws IOException {
        this.state.output = this.ensureCapacity(this.state.output, this.state.estimateSize(length));
        if (!this.state.process(input, offset, length, finish)) {
            throw new DecodeException("bad base-64");
        } else {
            this.out.write(this.state.output, 0, this.state.outputLength);
        }
    }

    /**
     * Returns the given array when it already holds at least size bytes, otherwise a fresh array
     * of exactly size. Old contents are not carried over, which is fine because process refills
     * it.
     */
    private byte[] ensureCapacity(byte[] bytes, int size) {
        return bytes == null || bytes.length < size ? new byte[size] : bytes;
    }

    @Override
    public void close() throws IOException {
        // An error from finishing is kept rather than thrown at once, so the wrapped stream is
        // still closed or flushed. If both steps fail, the first error is the one rethrown.
        IOException error = null;
        try {
            this.flushBuffer();
            this.processChunk(EMPTY, 0, 0, true);
        } catch (IOException e) {
            error = e;
        }

        try {
            // option bit 16 keeps the wrapped stream open
            if ((this.options & 16) == 0) {
                this.out.close();
            } else {
                this.out.flush();
            }
        } catch (IOException e) {
            if (error == null) {
                error = e;
            }
        }

        if (error != null) {
            throw error;
        }
    }

    @Override
    public void write(int value) throws IOException {
        if (this.buffer == null) {
            this.buffer = new byte[1024];
        }

        // The buffer is drained only when the next byte arrives. For example, the 1025th
        // single-byte write processes bytes 0 to 1023, then stores the new byte at index 0.
        if (this.bufferPos >= this.buffer.length) {
            this.processChunk(this.buffer, 0, this.bufferPos, false);
            this.bufferPos = 0;
        }

        this.buffer[this.bufferPos++] = (byte) value;
    }

    @Override
    public void write(byte[] bytes, int offset, int length) throws IOException {
        // A zero or negative length does nothing at all, not even flushing the pending single
        // bytes.
        if (length > 0) {
            // Pending single bytes must go out before this array, or they would appear after it in
            // the output.
            this.flushBuffer();
            this.processChunk(bytes, offset, length, false);
        }

    }
}
