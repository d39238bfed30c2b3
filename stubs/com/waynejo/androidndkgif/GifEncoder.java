// Stand-in for the native GIF codec com.waynejo.androidndkgif (not served): encodes with the JDK's ImageIO GIF writer. See README.
package com.waynejo.androidndkgif;

import android.graphics.Bitmap;
import java.awt.image.BufferedImage;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.FileImageOutputStream;
import javax.imageio.stream.ImageOutputStream;

public class GifEncoder {
    private static final String STREAM_FORMAT = "javax_imageio_gif_stream_1.0";
    private static final String IMAGE_FORMAT = "javax_imageio_gif_image_1.0";

    public enum EncodingType {
        /**
         * Only the fast type is defined here, while the library's EncodingType also has
         * ENCODING_TYPE_NORMAL_LOW_MEMORY and ENCODING_TYPE_STABLE_HIGH_MEMORY.
         */
        ENCODING_TYPE_SIMPLE_FAST
    }

    private ImageWriter writer;
    private ImageOutputStream out;
    private boolean first;

    /** Starts a looping GIF sequence at path with a width x height logical screen. */
    public void init(int width, int height, String path, EncodingType type) throws FileNotFoundException {
        close();
        try {
            RandomAccessFile file = new RandomAccessFile(path, "rw");
            file.setLength(0);
            out = new FileImageOutputStream(file);
            // The type argument is never read, so every frame goes through the JDK's GIF writer;
            // the library picks its native encoder by type.
            writer = ImageIO.getImageWritersByFormatName("gif").next();
            writer.setOutput(out);
            IIOMetadata stream = writer.getDefaultStreamMetadata(null);
            IIOMetadataNode root = new IIOMetadataNode(STREAM_FORMAT);
            IIOMetadataNode screen = child(root, "LogicalScreenDescriptor");
            screen.setAttribute("logicalScreenWidth", String.valueOf(width));
            screen.setAttribute("logicalScreenHeight", String.valueOf(height));
            screen.setAttribute("colorResolution", "8");
            screen.setAttribute("pixelAspectRatio", "0");
            stream.mergeTree(STREAM_FORMAT, root);
            writer.prepareWriteSequence(stream);
            first = true;
        } catch (IOException e) {
            close();
            throw (FileNotFoundException) new FileNotFoundException(path).initCause(e);
        }
    }

    public void setDither(boolean dither) {
        // The JDK's GIF writer picks its own palette, with no dither setting.
    }

    /** Appends the bitmap as one frame shown for delayMs. */
    public void encodeFrame(Bitmap bitmap, int delayMs) {
        if (writer == null || bitmap == null) return;
        try {
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            int[] px = new int[w * h];
            bitmap.getPixels(px, 0, w, 0, 0, w, h);
            BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
            img.setRGB(0, 0, w, h, px, 0, w);

            IIOMetadata meta = writer.getDefaultImageMetadata(ImageTypeSpecifier.createFromRenderedImage(img), null);
            IIOMetadataNode root = (IIOMetadataNode) meta.getAsTree(IMAGE_FORMAT);
            child(root, "ImageDescriptor").setAttribute("interlaceFlag", "FALSE");
            IIOMetadataNode gce = child(root, "GraphicControlExtension");
            gce.setAttribute("disposalMethod", "none");
            gce.setAttribute("userInputFlag", "FALSE");
            gce.setAttribute("delayTime", String.valueOf(Math.max(0, delayMs / 10)));
            if (first) {
                IIOMetadataNode app = new IIOMetadataNode("ApplicationExtension");
                app.setAttribute("applicationID", "NETSCAPE");
                app.setAttribute("authenticationCode", "2.0");
                app.setUserObject(new byte[] {1, 0, 0}); // loop forever
                child(root, "ApplicationExtensions").appendChild(app);
            }
            meta.setFromTree(IMAGE_FORMAT, root);
            writer.writeToSequence(new IIOImage(img, null, meta), null);
            first = false;
        } catch (Exception e) {
            // the frame is left out
        }
    }

    /** Ends the sequence (writes the trailer) and closes the file. */
    public void close() {
        try {
            if (writer != null) writer.endWriteSequence();
        } catch (Exception ignored) {
            // nothing more to write
        }
        try {
            if (out != null) out.close();
        } catch (Exception ignored) {
            // already closed
        }
        if (writer != null) writer.dispose();
        writer = null;
        out = null;
    }

    private static IIOMetadataNode child(IIOMetadataNode parent, String name) {
        for (int i = 0; i < parent.getLength(); i++) {
            if (name.equals(parent.item(i).getNodeName())) return (IIOMetadataNode) parent.item(i);
        }
        IIOMetadataNode node = new IIOMetadataNode(name);
        parent.appendChild(node);
        return node;
    }
}
