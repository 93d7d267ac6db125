package cloud.tellevel.photomaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.exifinterface.media.ExifInterface;

import cloud.tellevel.photomaster.core.FilterPreset;
import cloud.tellevel.photomaster.core.SampleImage;
import cloud.tellevel.photomaster.ui.BrushView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.Map;

/** One test a job of the app, driven through MainActivity as a person drives it. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private MainActivity activity;
    private File photo;

    @Before
    public void setUp() throws Exception {
        // FileProvider caches its roots statically, and each test has a cache dir of its own.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // 300x200 pixels whose EXIF says "rotate 90": the app must show it upright, 200x300.
        photo = folder.newFile("photo.jpg");
        try (OutputStream out = new FileOutputStream(photo)) {
            SampleImage.create(300, 200).compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        ExifInterface exif = new ExifInterface(photo.getAbsolutePath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
    }

    @Test
    public void launchShowsEmptyStateWithActionsDisabled() {
        assertEquals(View.VISIBLE, view(R.id.emptyState).getVisibility());
        assertEquals(View.GONE, view(R.id.editorState).getVisibility());
        assertTrue(view(R.id.pickPhotoBtn).isEnabled());
        for (int id : new int[]{R.id.undoBtn, R.id.redoBtn, R.id.compareBtn, R.id.saveBtn, R.id.shareBtn}) {
            assertFalse(view(id).isEnabled());
        }
    }

    @Test
    public void openPhotoShowsItUprightWithItsSize() throws Exception {
        open();
        assertEquals(View.VISIBLE, view(R.id.editorState).getVisibility());
        assertEquals(200, current().getWidth());
        assertEquals(300, current().getHeight());
        assertSame(current(), shown());
        assertEquals("200 × 300 px", text(R.id.canvasSize));
        assertTrue(view(R.id.saveBtn).isEnabled());
    }

    @Test
    public void openPhotoErrorsCancelAndBusyPicker() throws Exception {
        Start.pick(activity, null);
        idle();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(View.VISIBLE, view(R.id.emptyState).getVisibility());

        File broken = folder.newFile("broken.jpg");
        try (OutputStream out = new FileOutputStream(broken)) {
            out.write("not an image".getBytes());
        }
        Start.pick(activity, Uri.fromFile(broken));
        Start.untilIdle(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals(activity.getString(R.string.error_decode_message), message(latestDialog()));
        assertEquals(View.VISIBLE, view(R.id.emptyState).getVisibility());

        // Two pickers opened before the first answer: the second photo is only told about.
        view(R.id.pickPhotoBtn).performClick();
        Start.pick(activity, Uri.fromFile(photo));
        Start.pick(activity, Uri.fromFile(photo));
        assertEquals(activity.getString(R.string.loading_photo), ShadowToast.getTextOfLatestToast());
        Start.untilIdle(() -> view(R.id.editorState).getVisibility() == View.VISIBLE);
    }

    @Test
    public void cropChipCentreCropsAsOneStep() throws Exception {
        open();
        click(R.id.toolCrop);
        assertEquals("Результат: 200 × 300", text(R.id.cropOutput));
        click(R.id.ratioSquare);
        assertEquals(200, current().getWidth());
        assertEquals(200, current().getHeight());
        assertEquals("Результат: 200 × 200", text(R.id.cropOutput));
        assertTrue(view(R.id.ratioSquare).isSelected());
        assertFalse(view(R.id.ratioOriginal).isSelected());
        click(R.id.undoBtn);
        assertEquals(300, current().getHeight());
        assertFalse(view(R.id.undoBtn).isEnabled());
    }

    @Test
    public void lightSlidersPreviewThenApplyBakes() throws Exception {
        open();
        int before = luminance(current().getPixel(100, 150));
        click(R.id.toolLight);
        ((SeekBar) view(R.id.seekBrightness)).setProgress(90);
        ((SeekBar) view(R.id.seekContrast)).setProgress(40);
        assertEquals("+40", text(R.id.valueBrightness));
        assertEquals("−10", text(R.id.valueContrast));
        assertNotNull(((ImageView) view(R.id.photoImage)).getColorFilter());
        click(R.id.applyLight);
        assertTrue(luminance(current().getPixel(100, 150)) > before + 20);
        assertNull(((ImageView) view(R.id.photoImage)).getColorFilter());
        assertEquals("0", text(R.id.valueBrightness));
        assertTrue(view(R.id.undoBtn).isEnabled());
    }

    @Test
    public void colorSlidersBakeOnLeavingTheTool() throws Exception {
        open();
        click(R.id.toolColor);
        ((SeekBar) view(R.id.seekSaturation)).setProgress(0);
        assertEquals("−50", text(R.id.valueSaturation));
        click(R.id.toolCrop);
        int pixel = current().getPixel(150, 100);
        assertTrue(Math.abs(Color.red(pixel) - Color.blue(pixel)) <= 2);
        assertTrue(view(R.id.undoBtn).isEnabled());
    }

    @Test
    public void filtersStripAppliesAndStacksPresets() throws Exception {
        open();
        click(R.id.toolFilters);
        LinearLayout strip = (LinearLayout) view(R.id.filterStrip);
        assertEquals(FilterPreset.values().length, strip.getChildCount());
        Bitmap original = current();
        filterItem(FilterPreset.BLACK_WHITE).performClick();
        Bitmap gray = current();
        int pixel = gray.getPixel(150, 100);
        assertEquals(Color.red(pixel), Color.blue(pixel), 2);
        assertEquals(activity.getColor(R.color.amber_bright), labelColor(FilterPreset.BLACK_WHITE));
        filterItem(FilterPreset.ORIGINAL).performClick();
        assertSame(gray, current());
        assertEquals(activity.getColor(R.color.amber_bright), labelColor(FilterPreset.ORIGINAL));
        assertEquals(activity.getColor(R.color.text_secondary), labelColor(FilterPreset.BLACK_WHITE));
        filterItem(FilterPreset.SEPIA).performClick();
        pixel = current().getPixel(150, 100);
        assertTrue(Color.red(pixel) > Color.blue(pixel) + 10);
        click(R.id.undoBtn);
        click(R.id.undoBtn);
        assertSame(original, current());
    }

    @Test
    public void brushStrokeUndoAndDoneMergesIntoPhoto() throws Exception {
        open();
        click(R.id.toolBrush);
        View undo = view(R.id.brushUndoBtn);
        assertFalse(undo.isEnabled());
        ((LinearLayout) view(R.id.brushColors)).getChildAt(3).performClick(); // red
        BrushView brush = (BrushView) view(R.id.brushLayer);
        RectF rect = brush.imageRect();
        touch(brush, MotionEvent.ACTION_DOWN, rect.left + rect.width() * 0.2f, rect.centerY());
        touch(brush, MotionEvent.ACTION_MOVE, rect.centerX(), rect.centerY());
        // The stroke shows while the finger is still down.
        Bitmap shown = Bitmap.createBitmap(brush.getWidth(), brush.getHeight(), Bitmap.Config.ARGB_8888);
        brush.draw(new Canvas(shown));
        assertEquals(activity.getColor(R.color.swatch_red),
                shown.getPixel((int) (rect.left + rect.width() * 0.3f), (int) rect.centerY()));
        touch(brush, MotionEvent.ACTION_UP, rect.left + rect.width() * 0.8f, rect.centerY());
        assertTrue(undo.isEnabled());
        assertEquals(1f, undo.getAlpha(), 0f);
        click(R.id.brushUndoBtn);
        assertFalse(brush.hasStrokes());
        assertFalse(undo.isEnabled());
        assertEquals(0.4f, undo.getAlpha(), 0f);

        stroke();
        click(R.id.brushDoneBtn);
        assertEquals(activity.getColor(R.color.swatch_red), current().getPixel(100, 150));
        assertTrue(view(R.id.undoBtn).isEnabled());
    }

    @Test
    public void textDialogRefusesEmptyThenOverlayDragsAndMerges() throws Exception {
        open();
        click(R.id.toolText);
        click(R.id.addTextBtn);
        AlertDialog dialog = latestDialog();
        EditText input = dialog.findViewById(R.id.textInput);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.text_empty_error), input.getError());
        input.setText("ФОТО");
        assertEquals("ФОТО", ((TextView) dialog.findViewById(R.id.textPreview)).getText().toString());
        ((SeekBar) dialog.findViewById(R.id.textSizeSeek)).setProgress(30);
        assertEquals("44 sp", ((TextView) dialog.findViewById(R.id.textSizeValue)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());

        android.widget.FrameLayout layer = (android.widget.FrameLayout) view(R.id.textLayer);
        View overlay = layer.getChildAt(0);
        RectF photoRect = ((BrushView) view(R.id.brushLayer)).imageRect();
        int[] at = new int[2];
        layer.getLocationOnScreen(at);
        float x = at[0] + overlay.getX() + 5;
        float y = at[1] + overlay.getY() + 5;
        touch(overlay, MotionEvent.ACTION_DOWN, x, y);
        touch(overlay, MotionEvent.ACTION_MOVE, x - 500, y - 500);
        touch(overlay, MotionEvent.ACTION_UP, x - 500, y - 500);
        assertEquals(photoRect.left, overlay.getX(), 0.5f);
        assertEquals(photoRect.top, overlay.getY(), 0.5f);

        Bitmap before = current();
        click(R.id.textDoneBtn);
        assertEquals(0, layer.getChildCount());
        assertTrue(differs(before, current(), 0, 0, 60, 30));
        assertFalse(differs(before, current(), 0, 200, 200, 300));
    }

    @Test
    public void rotateFlipAndResetAfterConfirmation() throws Exception {
        open();
        click(R.id.toolRotate);
        assertEquals("Текущий размер: 200 × 300", text(R.id.rotateSize));
        Bitmap original = current();
        click(R.id.rotateRightBtn);
        assertEquals("Текущий размер: 300 × 200", text(R.id.rotateSize));
        assertEquals(original.getPixel(10, 290), current().getPixel(9, 10));
        click(R.id.rotateLeftBtn);
        click(R.id.flipHBtn);
        assertEquals(original.getPixel(10, 20), current().getPixel(189, 20));
        click(R.id.flipVBtn);
        assertEquals(original.getPixel(10, 20), current().getPixel(189, 279));

        click(R.id.resetBtn);
        assertNotEquals(original, current());
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertSame(original, current());
        assertFalse(view(R.id.undoBtn).isEnabled());
    }

    @Test
    public void undoAndRedoInTopBar() throws Exception {
        open();
        click(R.id.toolRotate);
        click(R.id.rotateRightBtn);
        Bitmap rotated = current();
        click(R.id.undoBtn);
        assertEquals(200, current().getWidth());
        assertTrue(view(R.id.redoBtn).isEnabled());
        click(R.id.redoBtn);
        assertSame(rotated, current());
        assertFalse(view(R.id.redoBtn).isEnabled());
    }

    @Test
    public void compareHoldShowsOriginalUntilRelease() throws Exception {
        open();
        click(R.id.toolRotate);
        click(R.id.flipHBtn);
        View compare = view(R.id.compareBtn);
        touch(compare, MotionEvent.ACTION_DOWN, 5, 5);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertSame(activity.originalBitmapForTest(), shown());
        assertEquals(View.VISIBLE, view(R.id.compareBadge).getVisibility());
        touch(compare, MotionEvent.ACTION_UP, 5, 5);
        assertSame(current(), shown());
        assertEquals(View.GONE, view(R.id.compareBadge).getVisibility());
    }

    @Test
    public void saveWritesJpegIntoPicturesAndShowsWhere() throws Exception {
        open();
        click(R.id.saveBtn);
        // Robolectric's own MediaStore provider keeps what was inserted.
        Uri entry = shadowOf(activity.getContentResolver()).getUpdateStatements().get(0).getUri();
        try (Cursor row = activity.getContentResolver().query(entry, new String[]{
                MediaStore.Images.Media.RELATIVE_PATH, MediaStore.Images.Media.IS_PENDING}, null, null, null)) {
            assertTrue(row.moveToFirst());
            assertEquals("Pictures/FotoMaster", row.getString(0));
            assertEquals(0, row.getInt(1));
        }
        try (InputStream in = activity.getContentResolver().openInputStream(entry)) {
            Bitmap saved = BitmapFactory.decodeStream(in);
            assertEquals(200, saved.getWidth());
            assertEquals(300, saved.getHeight());
        }
        String where = message(latestDialog());
        assertTrue(where, where.contains("Pictures/FotoMaster/FotoMaster_"));

        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertSharedJpeg(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void saveFailureLeavesNoEntryAndShowsError() throws Exception {
        open();
        ShadowContentResolver resolver = shadowOf(activity.getContentResolver());
        resolver.registerOutputStream(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1),
                new OutputStream() {
                    @Override
                    public void write(int b) throws IOException {
                        throw new IOException("disk full");
                    }
                });
        click(R.id.saveBtn);
        assertEquals(activity.getString(R.string.error_save_message), message(latestDialog()));
        assertEquals(1, resolver.getDeletedUris().size());
    }

    @Test
    public void saveUpToAndroid9AsksForStorageThenWritesFile() throws Exception {
        open();
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.P);
        try {
            String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
            click(R.id.saveBtn);
            assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
            activity.onRequestPermissionsResult(2101, storage, new int[]{PackageManager.PERMISSION_DENIED});
            assertEquals(activity.getString(R.string.permission_denied), message(latestDialog()));

            activity.onRequestPermissionsResult(2101, storage, new int[]{PackageManager.PERMISSION_GRANTED});
            File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "FotoMaster");
            File[] files = dir.listFiles();
            assertEquals(1, files.length);
            assertEquals(300, BitmapFactory.decodeFile(files[0].getPath()).getHeight());
            assertEquals(activity.getString(R.string.saved_path, files[0].getAbsolutePath()), message(latestDialog()));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.VANILLA_ICE_CREAM);
        }
    }

    @Test
    public void shareStartsChooserWithJpegStream() throws Exception {
        open();
        click(R.id.shareBtn);
        assertSharedJpeg(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void backAsksToLeaveThenReturnsToEmptyState() throws Exception {
        open();
        click(R.id.backBtn);
        assertEquals(activity.getString(R.string.exit_message), message(latestDialog()));
        clickDialog(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(View.VISIBLE, view(R.id.editorState).getVisibility());

        activity.getOnBackPressedDispatcher().onBackPressed();
        idle();
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(View.VISIBLE, view(R.id.emptyState).getVisibility());
        assertEquals(View.GONE, view(R.id.editorState).getVisibility());
        assertFalse(view(R.id.saveBtn).isEnabled());
        assertFalse(activity.isFinishing());
    }

    private void assertSharedJpeg(Intent chooser) throws Exception {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        try (InputStream in = activity.getContentResolver().openInputStream(stream)) {
            Bitmap shared = BitmapFactory.decodeStream(in);
            assertEquals(current().getWidth(), shared.getWidth());
            assertEquals(current().getHeight(), shared.getHeight());
        }
    }

    private void open() throws InterruptedException {
        Start.pick(activity, Uri.fromFile(photo));
        Start.untilIdle(() -> view(R.id.editorState).getVisibility() == View.VISIBLE);
        idle();
    }

    /** A stroke across the middle of the photo, as touch events on the brush layer. */
    private void stroke() {
        BrushView brush = (BrushView) view(R.id.brushLayer);
        RectF rect = brush.imageRect();
        float y = rect.centerY();
        touch(brush, MotionEvent.ACTION_DOWN, rect.left + rect.width() * 0.2f, y);
        touch(brush, MotionEvent.ACTION_MOVE, rect.centerX(), y);
        touch(brush, MotionEvent.ACTION_UP, rect.left + rect.width() * 0.8f, y);
    }

    private void touch(View target, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        target.dispatchTouchEvent(event);
        event.recycle();
        idle();
    }

    private View filterItem(FilterPreset preset) {
        LinearLayout strip = (LinearLayout) view(R.id.filterStrip);
        for (int i = 0; i < strip.getChildCount(); i++) {
            if (strip.getChildAt(i).getTag() == preset) return strip.getChildAt(i);
        }
        throw new AssertionError(preset);
    }

    private int labelColor(FilterPreset preset) {
        return ((TextView) ((LinearLayout) filterItem(preset)).getChildAt(1)).getCurrentTextColor();
    }

    private static boolean differs(Bitmap a, Bitmap b, int left, int top, int right, int bottom) {
        for (int y = top; y < bottom; y++) {
            for (int x = left; x < right; x++) {
                if (a.getPixel(x, y) != b.getPixel(x, y)) return true;
            }
        }
        return false;
    }

    private static int luminance(int color) {
        return (Color.red(color) + Color.green(color) + Color.blue(color)) / 3;
    }

    private void click(int id) {
        view(id).performClick();
        idle();
    }

    private void clickDialog(int which) {
        latestDialog().getButton(which).performClick();
        idle();
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private Bitmap current() {
        return activity.currentBitmapForTest();
    }

    private Bitmap shown() {
        return ((BitmapDrawable) ((ImageView) view(R.id.photoImage)).getDrawable()).getBitmap();
    }

    private static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }
}
