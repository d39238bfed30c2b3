/*
 * Static helpers shared by the GIF screens and the encoder. They build the paint and the
 * frame-to-text range maps used for rendering, resolve where templates and saved GIFs live on
 * disk, download missing templates from a base URL, parse GIF headers, and register or look up
 * finished files in the MediaStore so they can be shared. The class holds no mutable state, but
 * several methods block on disk or network I/O and belong on a background thread, as in
 * GifEncodeTask.
 */
package com.fennemex.gifsub.utils;

import okhttp3.Response;
import okhttp3.OkHttpClient;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.bumptech.glide.gifdecoder.GifHeader;
import com.bumptech.glide.gifdecoder.GifHeaderParser;
import com.google.common.collect.Range;
import com.google.common.collect.RangeMap;
import com.google.common.collect.TreeRangeMap;
import com.google.common.io.Files;
import com.fennemex.gifsub.model.Gif;
import com.fennemex.gifsub.model.SharedGif;
import com.fennemex.gifsub.model.Subtitle;
import com.fennemex.gifsub.model.Template;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.Date;

/**
 * Utils class for operate gif
 */
public class GifUtils {

    private static final String TAG = GifUtils.class.getSimpleName();

    /**
     * create text paint to add text to gif
     *
     * @param template template
     * @return paint
     */
    public static Paint createTextPaint(Template template) {
        // Color.parseColor throws IllegalArgumentException for an unparsable colour string, so the
        // template's colours must be in a form it accepts, such as #RRGGBB.
        Paint paint = new Paint();
        paint.setColor(Color.parseColor(template.realmGet$textColor()));
        // A radius-3 shadow with no offset surrounds the text evenly so it stands out against the
        // frame.
        paint.setShadowLayer(3, 0, 0, Color.parseColor(template.realmGet$shadowColor()));
        paint.setTextSize(template.realmGet$fontSize());
        paint.setLinearText(true);
        paint.setSubpixelText(true);
        // Centre alignment makes the x passed to drawText the middle of the text, and
        // GifEncodeTask passes half the frame width.
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setAntiAlias(true);

        return paint;
    }

    /**
     * insert target into mediaStore for show media scanning
     *
     * @param context context
     * @param target target
     * @param width  width of source gif
     * @param height height of source gif
     */
    public static Uri insertImage(Context context, String target, int width, int height) {
        // update media index
        String title = Files.getNameWithoutExtension(target);
        File gifFile = new File(target);
        // dateTaken is the file's last-modified time in milliseconds and is also used for
        // DATE_MODIFIED, while DATE_ADDED is the current time.
        long dateTaken = gifFile.lastModified();
        long dateModified = System.currentTimeMillis();
        long length = gifFile.length();

        ContentValues values = new ContentValues();
        // DATA holds the absolute path, which findImageUri later matches to find this row again.
        values.put(MediaStore.Images.ImageColumns.DATA, target);
        values.put(MediaStore.Images.ImageColumns.TITLE, title);
        values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, title);
        values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, dateTaken);
        values.put(MediaStore.Images.ImageColumns.DATE_ADDED, dateModified);
        values.put(MediaStore.Images.ImageColumns.DATE_MODIFIED, dateTaken);
        values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/gif");
        values.put(MediaStore.Images.ImageColumns.WIDTH, width);
        values.put(MediaStore.Images.ImageColumns.HEIGHT, height);
        values.put(MediaStore.Images.ImageColumns.SIZE, length);
        Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

        // If the provider refuses the insert, the raw path is returned as a Uri so callers still
        // get a non-null value.
        if (uri == null) {
            uri = Uri.parse(target);
        }

        return uri;
    }

    /**
     * convert gif and template to subtitle time line
     *
     * @param gif      gif
     * @param template template
     * @return subtitle time map
     */
    public static RangeMap<Integer, String> buildSubtitleMap(Gif gif, Template template) {
        RangeMap<Integer, String> subtitles = TreeRangeMap.create();
        // Pairs the i-th template Subtitle range with the i-th text of the gif; any null input or
        // a count mismatch yields an empty map, so no frame gets text.
        if (gif == null || gif.realmGet$subtitles() == null || template == null || template.realmGet$subtitles() == null || gif.realmGet$subtitles().size() != template.realmGet$subtitles().size()) {
            return subtitles;
        }

        for (int i = 0; i < template.realmGet$subtitles().size(); i++) {
            Subtitle template1 = template.realmGet$subtitles().get(i);
            String subtitle = gif.realmGet$subtitles().get(i);
            // Ranges are closed on both ends and count frame numbers: template ranges [1,10] and
            // [11,20] with texts "hi" and "bye" show "hi" on frames 1 to 10. TreeRangeMap.put
            // replaces any overlapped part of earlier ranges, so later subtitles win where ranges
            // overlap.
            subtitles.put(Range.closed(template1.realmGet$begin(), template1.realmGet$end()), subtitle);
        }

        return subtitles;
    }

    /**
     * convert shard gif to gif
     *
     * @param shardGif shard gif
     * @return gif
     */
    public static Gif fromSharedGif(SharedGif shardGif) {
        // The result is a new unmanaged Gif whose time is set to now; it is not written to Realm
        // here.
        Gif gif = new Gif();
        gif.realmSet$id(shardGif.realmGet$id());
        gif.realmSet$template(shardGif.realmGet$template());
        gif.realmSet$subtitles(shardGif.realmGet$subtitles());
        gif.realmSet$time(new Date());

        return gif;
    }

    public static String getTemplatePath(Context context, String template) {
        // Templates are cached as <id>.gif under a templates folder in the first external cache
        // directory, the same path that getOrDownloadTemplate checks and downloadTemplate writes.
        File templateDir = new File(android.support.v4.content.ContextCompat.getExternalCacheDirs(context)[0], "templates");
        return new File(templateDir, template + ".gif").getAbsolutePath();
    }

    /**
     * compute hash for gifInfo
     *
     * @param gifInfo gifInfo
     * @return hash code
     */
    public static String computeHash(Gif gifInfo) {
        // The key is the template id followed by every subtitle concatenated in order, hashed with
        // MD5 and returned as lowercase hex.
        StringBuffer toHash = new StringBuffer(gifInfo.realmGet$template());
        for (String subtitle : gifInfo.realmGet$subtitles()) {
            toHash.append(subtitle);
        }

        String tag = com.google.common.hash.Hashing.md5().hashString(toHash.toString(), Charset.forName("UTF-8")).toString();
        return tag;
    }

    /**
     * get icon url with id
     * @param logo logo
     * @return url
     */
    public static String getIconUrl(String logo) {
        // The base URL can be overridden through the gifsub.cdn_url system property, and the icon
        // name is appended as given.
        return System.getProperty("gifsub.cdn_url", "https://cdn.gifs.example") + "/img/icon/" + logo;
    }

    /**
     * get gif url with id
     * @param gif gif
     * @return url
     */
    public static String getGifUrl(String gif) {
        return System.getProperty("gifsub.cdn_url", "https://cdn.gifs.example") + "/img/gif/" + gif;
    }

    /**
     * copy assets from asset path to accessible path
     */
    public static boolean copyAssets(Context context, String assetsFrom, String targetTo) {
        // Walks the asset tree recursively: a path that lists children is treated as a directory
        // and mirrored, and anything else is copied as a file.
        boolean copy = true;
        try {
            String[] listAssets = context.getAssets().list(assetsFrom);

            if (listAssets.length > 0) {
                File generalDir = new File(targetTo);
                generalDir.mkdirs();
                for (String child : listAssets) {
                    // Because && short-circuits, once one child fails the remaining children are
                    // skipped and false is returned.
                    copy = copy && copyAssets(context, assetsFrom + "/" + child, targetTo + "/" + child);
                }
            } else {
                InputStream ists = context.getAssets().open(assetsFrom);
                try {
                    // The input stream is closed in finally, while the sink opens and closes its
                    // own output.
                    Files.asByteSink(new File(targetTo)).writeFrom(ists);
                } finally {
                    ists.close();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            copy = false;
        }
        return copy;
    }

    public static boolean deleteFileAt(String target) {
        return deleteFile(new File(target));
    }

    public static boolean deleteDirectoryAt(String target) {
        return deleteDirectory(new File(target));
    }

    public static boolean deleteDirectory(File target) {
        boolean done = true;
        try {
            // Files.createParentDirs only creates the missing parent directories of target;
            // nothing is deleted, and the result is false only if that call throws.
            Files.createParentDirs(target);
        } catch (IOException e) {
            e.printStackTrace();
            done = false;
        }
        return done;
    }

    public static boolean deleteFile(File target) {
        boolean done = true;
        // A missing file counts as success, so the result is false only when an existing file
        // could not be deleted.
        if (target.exists()) {
            done = target.delete();
        }
        return done;
    }

    /**
     * build caption map for custom template
     *
     * @param template template
     * @return caption map
     */
    public static RangeMap<Integer, String> buildCaptionMap(Template template) {
        RangeMap<Integer, String> captions = TreeRangeMap.create();
        if (template == null || template.realmGet$subtitles() == null) {
            return captions;
        }

        for (Subtitle subtitle : template.realmGet$subtitles()) {
            // Unlike buildSubtitleMap, each range maps to the template's own caption text.
            captions.put(Range.closed(subtitle.realmGet$begin(), subtitle.realmGet$end()), subtitle.realmGet$caption());
        }

        return captions;
    }

    /**
     * get local template path, downloading the template if it is missing
     */
    public static String getOrDownloadTemplate(Context context, String templateId) {
        String path = getTemplatePath(context, templateId);
        File template = new File(path);
        // On a cache miss this downloads synchronously and returns null if the download fails.
        if (!template.exists()) {
            return downloadTemplate(context, templateId);
        }
        return path;
    }

    /**
     * download template to path and return abs path
     */
    public static String downloadTemplate(Context context, String templateID) {
        String target = null;

        String saveTo = GifUtils.getTemplatePath(context, templateID);
        // ensure file is writable
        if (!GifUtils.deleteDirectoryAt(saveTo)) {
            // Reached when the templates directory could not be created; no request is made.
            return target;
        }

        // create request to download gif
        String gifUrl = GifUtils.getGifUrl(templateID);
        okhttp3.Request request = new okhttp3.Request.Builder().url(gifUrl).build();

        Response response = null;
        // The request runs synchronously through execute(), which blocks until the response
        // arrives, so this must be called off the main thread.
        try {
            // response
            response = new OkHttpClient().newCall(request).execute();
            // Only status 200 is saved; any other code returns null and nothing is written.
            if (200 == response.code()) {
                // download success
                Files.asByteSink(new File(saveTo)).writeFrom(response.body().byteStream());
                target = saveTo;
            }
            // Closes the body after the copy or when the status was not 200; the catch branch
            // closes it if the failure came after a response arrived.
            response.body().close();
        } catch (IOException e) {
            e.printStackTrace();
            if (response != null && response.body() != null) {
                response.body().close();
            }
        }
        return target;
    }

    /**
     * get save gif path
     *
     * @param gifId id of gif
     */
    public static String getSavedGifPath(String gifId) {
        // generate saved path
        File publicGifDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // Saved GIFs go to <public Pictures>/Gifs/<gifId>.gif.
        File appPublicGifDir = new File(publicGifDir, "Gifs");
        return new File(appPublicGifDir, gifId + ".gif").getAbsolutePath();
    }

    /**
     * get gif uri in media store
     * @return uri of gif
     */
    public static Uri findImageUri(Context context, String gifPath) {
        Uri uri = null;
        ContentResolver cr = context.getContentResolver();
        String[] projection = {MediaStore.Images.Media._ID};
        // Looks up the MediaStore row whose DATA column equals the exact path written by
        // insertImage.
        Cursor cursor = android.support.v4.content.ContentResolverCompat.query(cr, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, MediaStore.Images.Media.DATA + "=?", new String[]{gifPath}, null, null);
        try {
            if (cursor.getCount() == 0) {
                return uri;
            }
            cursor.moveToFirst();
            long id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
            uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
        } finally {
            cursor.close();
        }
        return uri;
    }

    /**
     * read gif info
     * @param gifPath gif path
     */
    public static GifHeader readGifInfo(String gifPath) {
        if (TextUtils.isEmpty(gifPath) || !new File(gifPath).exists()) {
            return null;
        }

        GifHeader info = null;
        try {
            // read all file to memory
            ByteBuffer buffer = ByteBuffer.wrap(Files.toByteArray(new File(gifPath)));
            // The whole file is read into memory because GifHeaderParser takes a ByteBuffer.
            final GifHeaderParser parser = new GifHeaderParser();
            parser.setData(buffer);

            // get info
            info = parser.parseHeader();
            // A non-zero status means the parser reported an error, so no info is returned.
            if (info.getStatus() != 0) {
                info = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return info;
    }

    public static void shareGif(Context context, String gif) {
        // Prefers the MediaStore content Uri and falls back to the raw path when the file was
        // never indexed.
        Uri uri = findImageUri(context, gif);
        if (uri == null) {
            uri = Uri.parse(gif);
        }

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        try {
            // A missing share target is only logged, so the call does not throw in that case.
            context.startActivity(Intent.createChooser(shareIntent, "分享Gif"));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static boolean openQqShare(Context context, String qqKey) {
        Intent intent = new Intent();
        // The key is appended to a fixed deep link; returns false if no installed app can open it
        // or if starting the activity fails for any other reason.
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + qqKey));
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static void shareText(Activity activity) {
        // Opens the system chooser with a fixed promotional text about the app.
        android.support.v4.app.ShareCompat.IntentBuilder.from(activity)
                .setType("text/plain")
                .setChooserTitle("发送字幕达人给朋友")
                .setText("字幕达人 - GIF字幕制作神器\n下载地址: https://www.coolapk.com/apk/182430")
                .startChooser();
    }
}
