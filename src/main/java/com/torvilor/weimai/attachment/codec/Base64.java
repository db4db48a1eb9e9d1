/*
 * Keeps the state for Base64 encoding and decoding in chunks: each process call joins the bytes
 * left over from the last call to the new block, passes whole groups to java.util.Base64 and keeps
 * the rest for the next call. EncodeState also inserts line breaks and tracks the line position
 * across calls, while DecodeState drops whitespace and '=' before decoding. Calls must come in
 * input order, with finish set only on the last one, which flushes the leftover.
 */
package com.torvilor.weimai.attachment.codec;

import java.io.ByteArrayOutputStream;

/**
 * Base64 编解码的分段状态（供 Base64OutputStream 分块处理）。
 * 选项与 android.util.Base64 相同：1 不补 '='，2 不换行，4 换行用 CRLF，8 URL 安全字符，16 不关闭底层流。
 * 编码/解码本身交给 java.util.Base64，这里只保存跨块剩下的字节和换行位置。
 */
public class Base64 {
    public static final int NO_PADDING = 1;
    public static final int NO_WRAP = 2;
    public static final int CRLF = 4;
    public static final int URL_SAFE = 8;

    /** 每行 76 个字符（19 组） */
    private static final int LINE_LENGTH = 76;

    /**
     * After each call the caller reads output and outputLength, because process stores a new array
     * in output rather than filling the one given to the constructor.
     */
    abstract static class CodecState {
        byte[] output;
        int outputLength;

        abstract int estimateSize(int length);

        /**
         * 处理一块输入，结果写入 output[0, outputLength)；finish 为 true 时输出剩下的内容。出错返回 false
         */
        abstract boolean process(byte[] input, int offset, int length, boolean finish);
    }

    static class EncodeState extends CodecState {
        private final boolean padding;
        private final boolean wrap;
        private final boolean crlf;
        private final java.util.Base64.Encoder encoder;
        /**
         * Holds up to two input bytes that did not make a full 3-byte group, carried to the next
         * call.
         */
        private final byte[] tail = new byte[2];
        private int tailLength = 0;
        /**
         * Survives between calls so wrapping stays at 76 characters across chunk borders.
         */
        private int lineChars = 0;

        EncodeState(int flags, byte[] output) {
            this.output = output;
            this.padding = (flags & NO_PADDING) == 0;
            this.wrap = (flags & NO_WRAP) == 0;
            this.crlf = (flags & CRLF) != 0;
            java.util.Base64.Encoder base = (flags & URL_SAFE) != 0 ? java.util.Base64.getUrlEncoder()
                    : java.util.Base64.getEncoder();
            this.encoder = padding ? base : base.withoutPadding();
        }

        @Override
        int estimateSize(int length) {
            // Rounds up to whole 4-character groups and adds one break per full line plus one;
            // e.g. 100 bytes with an empty tail give (100+2)/3*4 = 136 characters and 136/76+1 = 2
            // breaks, so 138 with LF.
            int chars = (tailLength + length + 2) / 3 * 4;
            int lines = wrap ? chars / LINE_LENGTH + 1 : 0;
            return chars + lines * (crlf ? 2 : 1);
        }

        @Override
        boolean process(byte[] input, int offset, int length, boolean finish) {
            byte[] all = new byte[tailLength + length];
            System.arraycopy(tail, 0, all, 0, tailLength);
            System.arraycopy(input, offset, all, tailLength, length);
            // Before finish only whole 3-byte groups are encoded, so no padding appears
            // mid-stream; e.g. 100 bytes encode 99 and keep 1 in tail.
            int usable = finish ? all.length : all.length / 3 * 3;
            tailLength = all.length - usable;
            System.arraycopy(all, usable, tail, 0, tailLength);

            byte[] encoded = new byte[0];
            if (usable > 0) {
                byte[] chunk = new byte[usable];
                System.arraycopy(all, 0, chunk, 0, usable);
                encoded = encoder.encode(chunk);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream(estimateSize(length));
            for (byte b : encoded) {
                // The break goes before the next character once a line holds 76, so a chunk never
                // ends with a break; only finish adds the last one.
                if (wrap && lineChars == LINE_LENGTH) {
                    newLine(out);
                }
                out.write(b);
                lineChars++;
            }
            // lineChars is 0 here only if nothing was ever written, and then no break is added.
            if (finish && wrap && lineChars > 0) {
                newLine(out);
            }
            output = out.toByteArray();
            outputLength = output.length;
            return true;
        }

        private void newLine(ByteArrayOutputStream out) {
            if (crlf) {
                out.write('\r');
            }
            out.write('\n');
            lineChars = 0;
        }
    }

    static class DecodeState extends CodecState {
        private final java.util.Base64.Decoder decoder;
        private final byte[] pending = new byte[3];
        private int pendingLength = 0;
        /**
         * Never cleared, so any non-whitespace character after an '=', even in a later call, makes
         * process return false.
         */
        private boolean ended = false;

        DecodeState(int flags, byte[] output) {
            this.output = output;
            this.decoder = (flags & URL_SAFE) != 0 ? java.util.Base64.getUrlDecoder() : java.util.Base64.getDecoder();
        }

        @Override
        int estimateSize(int length) {
            return (pendingLength + length) * 3 / 4 + 3;
        }

        @Override
        boolean process(byte[] input, int offset, int length, boolean finish) {
            // 去掉空白和 '='，'=' 之后不应再有数据
            ByteArrayOutputStream chars = new ByteArrayOutputStream(pendingLength + length);
            chars.write(pending, 0, pendingLength);
            for (int i = offset; i < offset + length; i++) {
                byte b = input[i];
                if (b == ' ' || b == '\n' || b == '\r' || b == '\t') {
                    continue;
                }
                if (b == '=') {
                    ended = true;
                    continue;
                }
                if (ended) {
                    return false;
                }
                chars.write(b);
            }
            byte[] all = chars.toByteArray();
            // e.g. 10 characters before finish: 8 are decoded and 2 wait in pending.
            int usable = finish ? all.length : all.length / 4 * 4;
            pendingLength = all.length - usable;
            System.arraycopy(all, usable, pending, 0, pendingLength);
            // One leftover character holds only 6 bits, less than a byte, so it is rejected.
            if (finish && usable % 4 == 1) {
                return false;
            }
            try {
                byte[] chunk = new byte[usable];
                System.arraycopy(all, 0, chunk, 0, usable);
                output = decoder.decode(chunk);
            } catch (IllegalArgumentException e) {
                return false;
            }
            outputLength = output.length;
            return true;
        }
    }
}
