/*
 * Parses a GIF header and walks its blocks to set width, height and total frame delay on the
 * shadow of a Movie made through Robolectric. The Movie getters then answer from those fields.
 * decodeStream buffers the whole stream and hands the bytes to decodeByteArray.
 */
package com.belnorex.yyad.widget;

import android.graphics.Canvas;
import android.graphics.Movie;
import android.graphics.Paint;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

/**
 * Robolectric has no android.graphics.Movie: this stand-in reads a GIF's size and its frames' delays (the
 * movie's duration), so a view can lay out and time its playback; it draws nothing.
 */
@Implements(Movie.class)
public class ShadowGifMovie {
    private int width;
    private int height;
    private int duration;

    @Implementation
    protected static Movie decodeStream(InputStream in) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) != -1; ) {
                out.write(buf, 0, n);
            }
            return decodeByteArray(out.toByteArray(), 0, out.size());
        } catch (IOException e) {
            return null;
        }
    }

    @Implementation
    protected static Movie decodeByteArray(byte[] data, int offset, int length) {
        // 13 bytes is the GIF header plus the logical screen descriptor; width and height are
        // little-endian at offsets 6 and 8.
        if (length < 13 || data[offset] != 'G' || data[offset + 1] != 'I' || data[offset + 2] != 'F') {
            return null;
        }
        Movie movie = Shadow.newInstanceOf(Movie.class);
        ShadowGifMovie shadow = Shadow.extract(movie);
        shadow.width = u16(data, offset + 6);
        shadow.height = u16(data, offset + 8);
        // Byte 10 holds the global color table flags, and any global table sits between the
        // descriptor and the first block.
        int i = offset + 13 + colorTable(data[offset + 10]);
        while (i < offset + length && data[i] != 0x3B) {
            if (data[i] == 0x21) {
                if (data[i + 1] == (byte) 0xF9) {
                    // The graphic control extension stores the delay in hundredths of a second, so
                    // a delay of 5 adds 50 ms.
                    shadow.duration += u16(data, i + 4) * 10;
                }
                i = skipBlocks(data, i + 2);
            } else {
                // An image descriptor is 10 bytes with its flags at byte 9. Any local color table
                // and one LZW code-size byte follow it, then the data sub-blocks.
                i = skipBlocks(data, i + 10 + colorTable(data[i + 9]) + 1);
            }
        }
        return movie;
    }

    private static int u16(byte[] data, int at) {
        // Little-endian, so bytes 0x40 and 0x01 give 320.
        return (data[at] & 0xFF) | (data[at + 1] & 0xFF) << 8;
    }

    private static int colorTable(byte flags) {
        // A table holds 3 bytes times 2^(n+1) entries, where n is the low three bits; flags 0x87
        // give 3 << 8 = 768.
        return (flags & 0x80) == 0 ? 0 : 3 << ((flags & 7) + 1);
    }

    private static int skipBlocks(byte[] data, int at) {
        // Each sub-block is a length byte plus that many bytes, and a zero length ends the chain.
        // For 3, a, b, c, 0 the index goes from 0 to 4, and 5 is returned.
        while (data[at] != 0) {
            at += (data[at] & 0xFF) + 1;
        }
        return at + 1;
    }

    @Implementation
    protected int width() {
        return width;
    }

    @Implementation
    protected int height() {
        return height;
    }

    @Implementation
    protected int duration() {
        return duration;
    }

    @Implementation
    protected boolean setTime(int time) {
        return true;
    }

    @Implementation
    protected void draw(Canvas canvas, float x, float y, Paint paint) {
    }
}
