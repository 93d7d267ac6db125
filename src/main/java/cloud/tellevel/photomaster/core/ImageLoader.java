/*
 * Turns an image source into an upright ARGB_8888 Bitmap, with its longest side capped, entirely
 * in memory. Both decode overloads follow the same path: read only the bounds, pick a power-of-two
 * inSampleSize, decode, and read the EXIF orientation on a best-effort basis. finishDecode then
 * rotates or flips the bitmap and scales it down to the cap. The orientation and scaling helpers
 * recycle their input whenever they return a new bitmap, so afterwards a caller must use only the
 * returned bitmap.
 */
package cloud.tellevel.photomaster.core;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;

import androidx.exifinterface.media.ExifInterface;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes and prepares source images entirely in memory.
 *
 * <p>Keeping this separate from the editor means the pixel pipeline
 * ({@link PhotoEditor}) stays free of bitmap decoding/EXIF concerns and only
 * ever sees an already-correct-orientation {@link Bitmap}.
 */
public final class ImageLoader {

    /** Longest side we allow after decode, to bound memory on huge photos. */
    private static final int MAX_SIDE = 2560;

    private ImageLoader() {
    }

    /**
     * Decodes {@code uri} from {@code context}'s content resolver, rotates it
     * per EXIF, and caps its size.
     *
     * @param maxSide longest-side cap; values of 0 or less use {@link #MAX_SIDE}.
     * @throws IOException if the stream is missing or unreadable.
     */
    public static Bitmap decode(Context context, Uri uri, int maxSide) throws IOException {
        if (context == null || uri == null) {
            throw new IOException("Missing image source");
        }
        // The Uri is opened three separate times, once each for bounds, pixels and EXIF, because a
        // consumed stream is not rewound here.
        ContentResolver resolver = context.getContentResolver();

        // Read dimensions first so we can pick an inSampleSize and avoid
        // decoding a full-resolution bitmap we'd immediately throw away.
        int width;
        int height;
        try (InputStream in = resolver.openInputStream(uri)) {
            if (in == null) {
                throw new IOException("Cannot open image stream");
            }
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            // inJustDecodeBounds fills only outWidth and outHeight and returns no pixels, so this
            // pass allocates no bitmap.
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(in, null, bounds);
            width = bounds.outWidth;
            height = bounds.outHeight;
        }
        // If the decoder cannot read the stream, the bounds stay non-positive; this is reported as
        // an IOException before any full decode.
        if (width <= 0 || height <= 0) {
            throw new IOException("Unsupported or damaged image");
        }

        BitmapFactory.Options opts = new BitmapFactory.Options();
        // Sampling only reduces by powers of two and keeps the longest side at or above the cap;
        // finishDecode later scales down exactly to the cap.
        opts.inSampleSize = calculateInSampleSize(width, height, maxSide);
        opts.inPreferredConfig = Bitmap.Config.ARGB_8888;

        Bitmap decoded;
        try (InputStream in = resolver.openInputStream(uri)) {
            if (in == null) {
                throw new IOException("Cannot open image stream");
            }
            decoded = BitmapFactory.decodeStream(in, null, opts);
        }
        if (decoded == null) {
            throw new IOException("Decoder returned no bitmap");
        }

        // The orientation stays NORMAL when the stream is null or EXIF reading throws, so a photo
        // without orientation data is used as decoded.
        int orientation = ExifInterface.ORIENTATION_NORMAL;
        try (InputStream in = resolver.openInputStream(uri)) {
            if (in != null) {
                orientation = new ExifInterface(in).getAttributeInt(
                        ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            }
        } catch (IOException ignored) {
            // EXIF is best-effort; a missing orientation just means "normal".
        }

        return finishDecode(decoded, orientation, maxSide);
    }

    /**
     * Same as {@link #decode(Context, Uri, int)} but takes raw streams, for
     * callers without a {@link ContentResolver}.
     *
     * @param exifStream separate stream for orientation reading, or null.
     */
    public static Bitmap decode(InputStream imageStream, InputStream exifStream, int maxSide)
            throws IOException {
        if (imageStream == null) {
            throw new IOException("Missing image stream");
        }
        // Buffer the stream so it can be scanned twice (bounds + decode) even
        // if the caller handed us a non-resettable stream.
        byte[] bytes = readAll(imageStream);

        // The whole encoded image stays in the byte array across both decoding passes, so peak
        // memory includes the file bytes as well as the bitmap.
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            throw new IOException("Unsupported or damaged image");
        }

        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inSampleSize = calculateInSampleSize(bounds.outWidth, bounds.outHeight, maxSide);
        opts.inPreferredConfig = Bitmap.Config.ARGB_8888;

        Bitmap decoded = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opts);
        if (decoded == null) {
            throw new IOException("Decoder returned no bitmap");
        }

        int orientation = ExifInterface.ORIENTATION_NORMAL;
        // Orientation is read only from exifStream, because imageStream has already been drained
        // by readAll. A caller wanting rotation must supply a second stream over the same data.
        if (exifStream != null) {
            try {
                orientation = new ExifInterface(exifStream).getAttributeInt(
                        ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            } catch (IOException ignored) {
                // best-effort
            }
        }

        return finishDecode(decoded, orientation, maxSide);
    }

    /**
     * Largest power-of-two sample size that still keeps the longest side at or
     * above {@code maxSide} — i.e. the biggest downscale that stays &ge; the
     * cap. The caller applies precise final scaling/rotation afterwards.
     */
    public static int calculateInSampleSize(int width, int height, int maxSide) {
        int sample = 1;
        // A non-positive maxSide means MAX_SIDE here too, as in finishDecode.
        int cap = maxSide > 0 ? maxSide : MAX_SIDE;
        if (width <= 0 || height <= 0) {
            // Non-positive dimensions return 1, meaning no subsampling.
            return sample;
        }
        // For example, 4000x3000 with maxSide 1000: next = 2 gives 2000, so sample becomes 2; next
        // = 4 gives 1000, which is not below the cap, so sample becomes 4; next = 8 gives 500 <
        // 1000, so 4 is returned and the decode is about 1000x750.
        while (true) {
            int next = sample * 2;
            if (Math.max(width / next, height / next) < cap) {
                break;
            }
            sample = next;
        }
        return sample;
    }

    /** Applies the EXIF {@code orientation} to {@code source}, returning the
     *  rotated (and possibly the original, if already upright) bitmap. */
    public static Bitmap applyExifOrientation(Bitmap source, int orientation) {
        if (source == null) {
            return null;
        }
        // No translation is added here, because createBitmap with a matrix maps the source bounds
        // and shifts the result to fit the new bitmap.
        Matrix m = new Matrix();
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                m.setRotate(90);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                m.setRotate(180);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                // Rotating by -90 degrees gives the same result as 270 degrees clockwise.
                m.setRotate(-90);
                break;
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                m.setScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                m.setScale(1, -1);
                break;
            case ExifInterface.ORIENTATION_TRANSPOSE:
                // TRANSPOSE rotates 90 degrees and then mirrors horizontally; TRANSVERSE below
                // does the same with -90 degrees.
                m.setRotate(90);
                m.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_TRANSVERSE:
                m.setRotate(-90);
                m.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_NORMAL:
            case ExifInterface.ORIENTATION_UNDEFINED:
            // Unknown orientation values fall through to the default case and return the same
            // bitmap, without making a copy.
            default:
                return source;
        }
        Bitmap rotated = Bitmap.createBitmap(
                source, 0, 0, source.getWidth(), source.getHeight(), m, true);
        // createBitmap may return the source itself, and in that case it must not be recycled.
        if (rotated != source) {
            source.recycle();
        }
        return rotated;
    }

    /** Downscales so the longest side is at most {@code maxSide}; recycles the
     *  source only when a new bitmap replaces it. */
    public static Bitmap capLongestSide(Bitmap source, int maxSide) {
        if (source == null) {
            return null;
        }
        int w = source.getWidth();
        int h = source.getHeight();
        int longest = Math.max(w, h);
        if (longest <= maxSide) {
            return source;
        }
        // For example, 3000x2000 capped at 2560 gives a scale of about 0.8533, producing 2560x1707
        // (1706.67 rounded).
        float scale = (float) maxSide / (float) longest;
        // max(1, …) keeps a very thin image from scaling to zero width or height.
        int nw = Math.max(1, Math.round(w * scale));
        int nh = Math.max(1, Math.round(h * scale));
        Bitmap scaled = Bitmap.createScaledBitmap(source, nw, nh, true);
        if (scaled != source) {
            source.recycle();
        }
        return scaled;
    }

    private static Bitmap finishDecode(Bitmap decoded, int orientation, int maxSide) {
        Bitmap oriented = applyExifOrientation(decoded, orientation);
        // Orientation is applied first so that the cap limits the final upright size; a
        // non-positive maxSide falls back to MAX_SIDE.
        int cap = maxSide > 0 ? maxSide : MAX_SIDE;
        return capLongestSide(oriented, cap);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream(8192);
        byte[] buffer = new byte[8192];
        int n;
        // Reads until end of stream. The stream is not closed here; that is left to the caller.
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** Encodes {@code bitmap} to PNG bytes in memory (lossless, alpha-safe). */
    public static byte[] toPngBytes(Bitmap bitmap) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 has no effect. A false return from compress
        // becomes an IOException.
        if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
            throw new IOException("PNG encode failed");
        }
        return out.toByteArray();
    }

    /** Wraps bytes in an in-memory stream. */
    public static InputStream bytesStream(byte[] bytes) {
        return new ByteArrayInputStream(bytes);
    }
}
