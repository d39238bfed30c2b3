// Stand-in for the native GIF codec com.waynejo.androidndkgif (not served): decodes and encodes with javax.imageio. See README.
package com.waynejo.androidndkgif;

import java.io.File;
import java.util.Iterator;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.FileImageInputStream;
import javax.imageio.stream.ImageInputStream;

public class GifDecoder {
    /** Opens the GIF lazily; an unreadable file gives an iterator without frames. */
    public GifImageIterator loadUsingIterator(String path) {
        ImageInputStream in = null;
        try {
            in = new FileImageInputStream(new File(path));
            Iterator<ImageReader> readers = ImageIO.getImageReadersByFormatName("gif");
            ImageReader reader = readers.next();
            reader.setInput(in, false, false);
            return new GifImageIterator(reader, in);
        } catch (Exception e) {
            try {
                if (in != null) in.close();
            } catch (Exception ignored) {
                // nothing to release
            }
            // The native library returns null from loadUsingIterator when it cannot load a file,
            // whereas this stub returns an iterator with no frames.
            return new GifImageIterator(null, null);
        }
    }
}
