// Stand-in for the native GIF codec com.waynejo.androidndkgif (not served): composites frames read with javax.imageio. See README.
package com.waynejo.androidndkgif;

import android.graphics.Bitmap;
import java.awt.image.BufferedImage;
import java.util.NoSuchElementException;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageInputStream;
import org.w3c.dom.NodeList;

public class GifImageIterator {
    private static final String STREAM_FORMAT = "javax_imageio_gif_stream_1.0";
    private static final String IMAGE_FORMAT = "javax_imageio_gif_image_1.0";

    private ImageReader reader;
    private ImageInputStream in;
    private int width;
    private int height;
    private int[] canvas;
    private int index;
    private GifImage pending;

    GifImageIterator(ImageReader reader, ImageInputStream in) {
        this.reader = reader;
        this.in = in;
    }

    /** Decodes the next frame ahead of time; false at the end or on a read error. */
    public boolean hasNext() {
        if (pending == null && reader != null) {
            try {
                pending = decode(index);
                index++;
            } catch (Exception e) {
                close();
            }
        }
        return pending != null;
    }

    public GifImage next() {
        if (!hasNext()) throw new NoSuchElementException();
        GifImage frame = pending;
        pending = null;
        return frame;
    }

    public void close() {
        if (reader != null) reader.dispose();
        reader = null;
        try {
            if (in != null) in.close();
        } catch (Exception ignored) {
            // already closed
        }
        in = null;
    }

    private GifImage decode(int i) throws Exception {
        BufferedImage img = reader.read(i);
        int w = img.getWidth();
        int h = img.getHeight();
        if (canvas == null) {
            IIOMetadataNode screen = node(reader.getStreamMetadata(), STREAM_FORMAT, "LogicalScreenDescriptor");
            width = Math.max(intAttr(screen, "logicalScreenWidth", 0), w);
            height = Math.max(intAttr(screen, "logicalScreenHeight", 0), h);
            canvas = new int[width * height];
        }
        IIOMetadata meta = reader.getImageMetadata(i);
        IIOMetadataNode desc = node(meta, IMAGE_FORMAT, "ImageDescriptor");
        IIOMetadataNode gce = node(meta, IMAGE_FORMAT, "GraphicControlExtension");
        int left = intAttr(desc, "imageLeftPosition", 0);
        int top = intAttr(desc, "imageTopPosition", 0);
        int delay = intAttr(gce, "delayTime", 0) * 10;
        String disposal = gce == null ? "none" : gce.getAttribute("disposalMethod");

        int[] previous = "restoreToPrevious".equals(disposal) ? canvas.clone() : null;
        int[] px = img.getRGB(0, 0, w, h, null, 0, w);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int p = px[y * w + x];
                int cx = left + x;
                int cy = top + y;
                if ((p >>> 24) != 0 && cx < width && cy < height) canvas[cy * width + cx] = p;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(canvas, 0, width, 0, 0, width, height);

        if (previous != null) {
            canvas = previous;
        } else if ("restoreToBackgroundColor".equals(disposal)) {
            for (int y = top; y < Math.min(top + h, height); y++) {
                for (int x = left; x < Math.min(left + w, width); x++) canvas[y * width + x] = 0;
            }
        }
        return new GifImage(bitmap, delay > 0 ? delay : 100);
    }

    private static IIOMetadataNode node(IIOMetadata meta, String format, String name) {
        if (meta == null) return null;
        NodeList list = ((IIOMetadataNode) meta.getAsTree(format)).getElementsByTagName(name);
        return list.getLength() > 0 ? (IIOMetadataNode) list.item(0) : null;
    }

    private static int intAttr(IIOMetadataNode node, String name, int def) {
        if (node == null || !node.hasAttribute(name)) return def;
        try {
            return Integer.parseInt(node.getAttribute(name));
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
