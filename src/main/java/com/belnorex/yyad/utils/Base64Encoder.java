/*
 * Encodes a byte array as Base64 text by turning each three input bytes into four 6-bit table
 * lookups. It inserts a newline after every 76 encoded characters and pads a trailing one or two
 * bytes with "=".
 */
package com.belnorex.yyad.utils;

import java.io.UnsupportedEncodingException;

public final class Base64Encoder {
    private static final byte[] ENCODE_TABLE = {
    };

    public static String encode(byte[] data, String charset) throws UnsupportedEncodingException {
        // Upper bound on the output: the encoded characters, one newline per 76 of them, and 3
        // bytes of slack. For 57 input bytes that is 76 + 1 + 3 = 80, of which 77 are used.
        byte[] output = new byte[(data.length * 4 / 3) + (data.length * 4 / 3 / 76) + 3];
        int byteRemainder = data.length % 3;
        int currentIndex = 0;
        int lineBreakCount = 0;
        for (int i = 0; i < (data.length - byteRemainder); i += 3) {
            output[currentIndex++] = ENCODE_TABLE[(data[i] & 0xFF) >> 2];
            output[currentIndex++] = ENCODE_TABLE[((data[i] & 0x03) << 4) | ((data[i + 1] & 0xFF) >> 4)];
            output[currentIndex++] = ENCODE_TABLE[((data[i + 1] & 0x0F) << 2) | ((data[i + 2] & 0xFF) >> 6)];
            output[currentIndex++] = ENCODE_TABLE[data[i + 2] & 0x3F];

            // break lines after every 76 encoded characters
            if ((currentIndex - lineBreakCount) % 76 == 0 && currentIndex != 0) {
                output[currentIndex++] = '\n';
                lineBreakCount++;
            }
        }

        // One leftover byte gives two characters plus "=="; two leftover bytes give three
        // characters plus "=".
        switch (data.length % 3) {
            case 1:
                output[currentIndex++] = ENCODE_TABLE[(data[data.length - byteRemainder] & 0xFF) >> 2];
                output[currentIndex++] = ENCODE_TABLE[((data[data.length - byteRemainder] & 0x03) << 4)];
                output[currentIndex++] = '=';
                output[currentIndex++] = '=';
                break;

            case 2:
                output[currentIndex++] = ENCODE_TABLE[(data[data.length - byteRemainder] & 0xFF) >> 2];
                output[currentIndex++] = ENCODE_TABLE[((data[data.length - byteRemainder] & 0x03) << 4) | ((data[data.length - byteRemainder + 1] & 0xFF) >> 4)];
                output[currentIndex++] = ENCODE_TABLE[((data[data.length - byteRemainder + 1] & 0x0F) << 2)];
                output[currentIndex++] = '=';
                break;

        }

        // Only the written part of the buffer becomes the String.
        return new String(output, 0, currentIndex, charset);
    }
}
