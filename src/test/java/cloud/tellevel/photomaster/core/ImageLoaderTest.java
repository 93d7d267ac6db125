/*
 * Checks the image loader's decoding path: the power-of-two sample factor, an upright result for
 * each of the eight EXIF orientation tags, the longest-side cap, IOException on bad input, and
 * lossless PNG byte round trips. The helpers write a sample bitmap as a JPEG into a temporary
 * folder, stamp the orientation tag into it, and decode it with or without a second stream for
 * EXIF. source maps each upright pixel back to its stored position so the two decodes can be
 * compared.
 */
package cloud.tellevel.photomaster.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import androidx.exifinterface.media.ExifInterface;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {
    /**
     * Each test gets a fresh folder, which JUnit deletes after the test runs.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void sampleSizeIsTheLargestPowerOfTwoThatKeepsTheCap() {
        // 4000 / 4 = 1000 still reaches the cap of 1000 while 8 would give 500, so the factor is
        // 4. Likewise 2000 / 2 = 1000 gives 2, and 1999 / 2 falls below 1000 and stays at 1.
        assertEquals(4, ImageLoader.calculateInSampleSize(4000, 3000, 1000));
        assertEquals(2, ImageLoader.calculateInSampleSize(2000, 1000, 1000));
        assertEquals(1, ImageLoader.calculateInSampleSize(1999, 1000, 1000));
        // A zero dimension gives 1, even though 1000 is far above a cap of 10.
        assertEquals(1, ImageLoader.calculateInSampleSize(0, 1000, 10));
        // No cap given: the default of 2560.
        assertEquals(2, ImageLoader.calculateInSampleSize(6000, 4000, 0));
    }

    @Test
    public void everyExifOrientationComesOutUpright() throws IOException {
        int w = 30;
        int h = 20;
        Bitmap sample = SampleImage.create(w, h);
        // The reference is also decoded from a JPEG, with no EXIF stream. Both sides therefore
        // carry the same compression loss, and their pixels can be compared exactly.
        Bitmap plain = decode(jpeg(sample, ExifInterface.ORIENTATION_NORMAL), false, 0);
        for (int orientation = 1; orientation <= 8; orientation++) {
            // The same pixels each time: only the EXIF tag differs.
            Bitmap upright = decode(jpeg(sample, orientation), true, 0);
            // Tags 5 to 8 turn the image a quarter turn, so the width and height swap.
            boolean swapped = orientation >= 5;
            assertEquals(swapped ? h : w, upright.getWidth());
            // Every third pixel in each direction is checked.
            for (int y = 0; y < upright.getHeight(); y += 3) {
                for (int x = 0; x < upright.getWidth(); x += 3) {
                    int[] from = source(orientation, x, y, w, h);
                    assertEquals("orientation " + orientation + " at " + x + "," + y,
                            plain.getPixel(from[0], from[1]), upright.getPixel(x, y));
                }
            }
        }
    }

    @Test
    public void longestSideIsCappedAfterSampling() throws IOException {
        File file = jpeg(SampleImage.create(300, 200), ExifInterface.ORIENTATION_ROTATE_90);
        // With a cap of 120, 300 / 2 = 150 stays above it while 4 would give 75, so the factor is
        // 2. The sampled 150x100 image ends at 120 on its longest side, and the 90-degree tag
        // makes that side the height, giving 80x120.
        Bitmap capped = decode(file, true, 120);
        assertEquals(80, capped.getWidth());
        assertEquals(120, capped.getHeight());
        // Without an EXIF stream the tag is not applied, and a cap of 0 falls back to 2560, so the
        // full 300-pixel width stays.
        assertEquals(300, decode(file, false, 0).getWidth());
    }

    @Test
    public void damagedOrMissingStreamsThrow() throws IOException {
        byte[] bytes = ImageLoader.toPngBytes(SampleImage.create(40, 30));
        // Keeping only the first 20 bytes of the PNG cuts off its image data.
        byte[] damaged = Arrays.copyOf(bytes, 20);
        assertThrows(IOException.class, () -> ImageLoader.decode(new ByteArrayInputStream(damaged), null, 0));
        assertThrows(IOException.class, () -> ImageLoader.decode((InputStream) null, null, 0));
        File missing = new File(folder.getRoot(), "missing.jpg");
        // The Uri overload also reports a missing file as IOException.
        assertThrows(IOException.class,
                () -> ImageLoader.decode(RuntimeEnvironment.getApplication(), Uri.fromFile(missing), 0));
    }

    @Test
    public void pngBytesKeepEveryPixelAndAlpha() throws IOException {
        Bitmap source = SampleImage.create(40, 30);
        // A half-transparent pixel checks that alpha survives the PNG round trip.
        source.setPixel(3, 4, 0x80112233);
        Bitmap back = BitmapFactory.decodeStream(ImageLoader.bytesStream(ImageLoader.toPngBytes(source)));
        int[] expected = new int[40 * 30];
        int[] actual = new int[40 * 30];
        source.getPixels(expected, 0, 40, 0, 0, 40, 30);
        back.getPixels(actual, 0, 40, 0, 0, 40, 30);
        assertArrayEquals(expected, actual);
    }

    /** Where the upright pixel (x, y) lies in the stored w x h image. */
    private static int[] source(int orientation, int x, int y, int w, int h) {
        // For ROTATE_90 with w = 30 and h = 20, upright (0, 0) comes from stored (0, 19): the
        // stored bottom-left corner turns to the top-left.
        switch (orientation) {
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL: return new int[]{w - 1 - x, y};
            case ExifInterface.ORIENTATION_ROTATE_180: return new int[]{w - 1 - x, h - 1 - y};
            case ExifInterface.ORIENTATION_FLIP_VERTICAL: return new int[]{x, h - 1 - y};
            case ExifInterface.ORIENTATION_TRANSPOSE: return new int[]{y, x};
            case ExifInterface.ORIENTATION_ROTATE_90: return new int[]{y, h - 1 - x};
            case ExifInterface.ORIENTATION_TRANSVERSE: return new int[]{w - 1 - y, h - 1 - x};
            case ExifInterface.ORIENTATION_ROTATE_270: return new int[]{w - 1 - y, x};
            default: return new int[]{x, y};
        }
    }

    private File jpeg(Bitmap bitmap, int orientation) throws IOException {
        // newFile creates a fresh, uniquely named file inside the rule's folder.
        File file = folder.newFile();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        ExifInterface exif = new ExifInterface(file.getAbsolutePath());
        // The pixels are compressed first, and saveAttributes then writes the tag back into the
        // same file.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
        exif.saveAttributes();
        return file;
    }

    private static Bitmap decode(File file, boolean withExif, int maxSide) throws IOException {
        // Two separate streams each start at the file's first byte, because the image decode and
        // the EXIF read each consume their own stream.
        try (FileInputStream image = new FileInputStream(file);
             FileInputStream exif = new FileInputStream(file)) {
            // Passing null for EXIF skips orientation handling.
            return ImageLoader.decode(image, withExif ? exif : null, maxSide);
        }
    }
}
