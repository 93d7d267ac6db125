/*
 * Runs a single-screen photo editor: a picked image is decoded on a background thread, handed to a
 * PhotoEditor that keeps the current and original bitmaps with a bounded undo history, and shown
 * in an ImageView under a brush layer and a text overlay layer. Tool tabs switch between seven
 * panels. Before another tool opens, and before crop, rotate, flip, save or share, live seekbar
 * adjustments are baked into the editor and pending brush strokes and text views are flattened
 * into the bitmap. Undo, redo, reset and leaving the editor throw away uncommitted layers and
 * reset the seekbars. Bitmap changes refresh the size labels and buttons, and most also rebuild
 * the lazily created filter strip.
 */
package cloud.tellevel.photomaster;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cloud.tellevel.photomaster.core.ColorMatrices;
import cloud.tellevel.photomaster.core.CropMath;
import cloud.tellevel.photomaster.core.FilterPreset;
import cloud.tellevel.photomaster.core.ImageLoader;
import cloud.tellevel.photomaster.core.PhotoEditor;
import cloud.tellevel.photomaster.ui.BrushView;
import cloud.tellevel.photomaster.ui.CheckerDrawable;
import cloud.tellevel.photomaster.util.SaveUtils;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MainActivity extends AppCompatActivity {
    /**
     * Size bound passed to ImageLoader.decode for every picked photo; how the bound shapes the
     * decode is left to the loader.
     */
    private static final int MAX_SIDE = 2560;
    /**
     * Handed to the PhotoEditor constructor as its history size.
     */
    private static final int HISTORY_LIMIT = 6;
    /**
     * Request code matched in onRequestPermissionsResult so that only this storage request
     * triggers a pending save.
     */
    private static final int REQUEST_WRITE_STORAGE = 2101;
    /**
     * Hold time before compare swaps in the original: a tap released sooner removes the queued
     * runnable before it runs, so the image never changes.
     */
    private static final long COMPARE_DELAY_MS = 320L;

    /**
     * Tool ids 0 to 6 double as indexes into panels, toolTabs, toolIndicators and toolLabels, so
     * those lists must keep this order; TOOL_NONE matches no index, so every panel and tab shows
     * as unselected.
     */
    private static final int TOOL_NONE = -1;
    private static final int TOOL_CROP = 0;
    private static final int TOOL_LIGHT = 1;
    private static final int TOOL_COLOR = 2;
    private static final int TOOL_FILTERS = 3;
    private static final int TOOL_BRUSH = 4;
    private static final int TOOL_TEXT = 5;
    private static final int TOOL_ROTATE = 6;

    private ScrollView emptyState;
    private LinearLayout editorState;
    private MaterialButton pickPhotoBtn;
    private FrameLayout canvasWrap;
    private ImageView photoImage;
    private BrushView brushLayer;
    private FrameLayout textLayer;
    private ProgressBar loadProgress;
    private TextView compareBadge;
    private TextView canvasSize;

    private ScrollView panelScroll;
    private ImageButton backBtn;
    private ImageButton undoBtn;
    private ImageButton redoBtn;
    private ImageButton compareBtn;
    private ImageButton saveBtn;
    private ImageButton shareBtn;

    private SeekBar seekBrightness;
    private SeekBar seekContrast;
    private SeekBar seekSaturation;
    private SeekBar seekWarmth;
    private TextView valueBrightness;
    private TextView valueContrast;
    private TextView valueSaturation;
    private TextView valueWarmth;
    /**
     * Raised only while resetAdjustmentSeekbars moves the four adjustment sliders back to their
     * midpoint of 50.
     */
    private boolean updatingSeekbars;

    private SeekBar seekBrushWidth;
    private TextView brushWidthValue;
    private LinearLayout brushColors;
    private MaterialButton brushUndoBtn;
    /**
     * Currently chosen brush color; populateBrushColors compares palette entries to it by value to
     * draw the selected swatch.
     */
    private int brushColor;

    private LinearLayout filterStrip;
    /**
     * True once thumbnails exist for the current bitmap; invalidateFilterStrip clears it on bitmap
     * changes so previews are rebuilt from the new pixels.
     */
    private boolean filterStripBuilt;
    /**
     * Preset highlighted in the filter strip; it goes back to ORIGINAL on load, undo, reset and
     * leaving the editor.
     */
    private FilterPreset selectedFilter = FilterPreset.ORIGINAL;

    private TextView cropOutput;
    private TextView rotateSize;
    /**
     * Filled in bindViews in the same order as the TOOL_ ids, so panels[tool] is that tool's
     * panel.
     */
    private View[] panels;
    private final List<View> toolTabs = new ArrayList<>();
    private final List<View> toolIndicators = new ArrayList<>();
    private final List<TextView> toolLabels = new ArrayList<>();
    private final List<MaterialButton> ratioButtons = new ArrayList<>();

    private final PhotoEditor editor = new PhotoEditor(HISTORY_LIMIT);
    /**
     * One worker thread, so decodes run one after another off the main thread; onDestroy shuts it
     * down.
     */
    private final ExecutorService decoder = Executors.newSingleThreadExecutor();
    /**
     * Main-looper handler used both to return decode results to the UI thread and to delay the
     * compare gesture.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private ActivityResultLauncher<String[]> pickLauncher;
    private int activeTool = TOOL_NONE;
    /**
     * True while the compare gesture shows the original; applyPreviewFilter keeps the color filter
     * cleared while it is set.
     */
    private boolean showingOriginal;
    /**
     * Read and written only on the main thread: set before a decode is queued and cleared in the
     * posted result, it blocks the picker and a second load meanwhile.
     */
    private boolean decoding;
    /**
     * Drives the crop output text and the highlighted ratio button; rotate, flip, undo, reset and
     * a new load set it back to ORIGINAL.
     */
    private CropMath.Aspect currentAspect = CropMath.Aspect.ORIGINAL;
    /**
     * File name chosen before the storage permission prompt and used once the grant arrives, then
     * cleared.
     */
    private String pendingSaveName;
    /**
     * Last color and size confirmed in the text dialog; textColor seeds the dialog's selected
     * swatch the next time it opens.
     */
    private int textColor;
    private int textSizeSp = 32;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        bindViews();
        // Read after bindViews and before wirePanels, which hands brushColor to the brush layer
        // and marks it in the palette.
        brushColor = getColor(R.color.swatch_amber);
        textColor = getColor(R.color.swatch_white);

        // Checker cell is 14 dp rounded, never below 6 px: at density 2.0 it is 28 px, at density
        // 0.375 it would be 5 and is raised to 6.
        int cell = Math.max(6, Math.round(14f * getResources().getDisplayMetrics().density));
        canvasWrap.setBackground(new CheckerDrawable(cell, getColor(R.color.checker_a), getColor(R.color.checker_b)));

        // Registered during onCreate as the Activity Result API requires; the callback gets null
        // when the user backs out of the picker, and nothing happens then.
        pickLauncher = registerForActivityResult(new ActivityResultContracts.OpenDocument(), uri -> {
            if (uri != null) loadFromUri(uri);
        });

        // wirePanels must follow the brushColor assignment above, and the label updates below read
        // the seekbars that setupSeekbars has just wired.
        wireEmptyState();
        wireTopBar();
        wireToolRail();
        wirePanels();
        setupSeekbars();
        setupFocusOrder();

        // Initial state: labels reflect seekbar progress, the top-bar buttons are dimmed because
        // no bitmap is loaded yet, and the empty screen is shown.
        updateBrushWidth();
        updateAdjustmentLabels();
        updateUndoRedo();
        showEmptyState();
        updateCropOutput();

        // The fitted photo rectangle depends on the canvas size, so every layout change pushes a
        // fresh displayRect to the brush layer.
        canvasWrap.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> updateCanvasGeometry());

        // With a photo open in the editor, back asks for confirmation; otherwise the callback
        // disables itself and re-dispatches, so the next handler, normally the default finish,
        // receives the press.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (editorState.getVisibility() == View.VISIBLE && editor.hasBitmap()) {
                    confirmLeaveEditor();
                } else {
                    setEnabled(false);
                    getOnBackPressedDispatcher().onBackPressed();
                }
            }
        });
    }

    /**
     * All view lookups. The order of the tab, indicator, label and panel lists must match the
     * TOOL_ ids, and ratioButtons must match the values array in updateAspectButtons.
     */
    private void bindViews() {
        emptyState = findViewById(R.id.emptyState);
        editorState = findViewById(R.id.editorState);
        pickPhotoBtn = findViewById(R.id.pickPhotoBtn);
        canvasWrap = findViewById(R.id.canvasWrap);
        photoImage = findViewById(R.id.photoImage);
        brushLayer = findViewById(R.id.brushLayer);
        textLayer = findViewById(R.id.textLayer);
        loadProgress = findViewById(R.id.loadProgress);
        compareBadge = findViewById(R.id.compareBadge);
        canvasSize = findViewById(R.id.canvasSize);

        panelScroll = findViewById(R.id.panelScroll);
        backBtn = findViewById(R.id.backBtn);
        undoBtn = findViewById(R.id.undoBtn);
        redoBtn = findViewById(R.id.redoBtn);
        compareBtn = findViewById(R.id.compareBtn);
        saveBtn = findViewById(R.id.saveBtn);
        shareBtn = findViewById(R.id.shareBtn);

        seekBrightness = findViewById(R.id.seekBrightness);
        seekContrast = findViewById(R.id.seekContrast);
        seekSaturation = findViewById(R.id.seekSaturation);
        seekWarmth = findViewById(R.id.seekWarmth);
        valueBrightness = findViewById(R.id.valueBrightness);
        valueContrast = findViewById(R.id.valueContrast);
        valueSaturation = findViewById(R.id.valueSaturation);
        valueWarmth = findViewById(R.id.valueWarmth);

        seekBrushWidth = findViewById(R.id.seekBrushWidth);
        brushWidthValue = findViewById(R.id.brushWidthValue);
        brushColors = findViewById(R.id.brushColors);
        brushUndoBtn = findViewById(R.id.brushUndoBtn);

        filterStrip = findViewById(R.id.filterStrip);
        cropOutput = findViewById(R.id.cropOutput);
        rotateSize = findViewById(R.id.rotateSize);

        panels = new View[]{
                findViewById(R.id.panelCrop),
                findViewById(R.id.panelLight),
                findViewById(R.id.panelColor),
                findViewById(R.id.panelFilters),
                findViewById(R.id.panelBrush),
                findViewById(R.id.panelText),
                findViewById(R.id.panelRotate)
        };

        // Each list is cleared before filling so a repeated call cannot duplicate entries and
        // shift the indexes.
        toolTabs.clear();
        toolTabs.add(findViewById(R.id.toolCrop));
        toolTabs.add(findViewById(R.id.toolLight));
        toolTabs.add(findViewById(R.id.toolColor));
        toolTabs.add(findViewById(R.id.toolFilters));
        toolTabs.add(findViewById(R.id.toolBrush));
        toolTabs.add(findViewById(R.id.toolText));
        toolTabs.add(findViewById(R.id.toolRotate));

        toolIndicators.clear();
        toolIndicators.add(findViewById(R.id.toolCropIndicator));
        toolIndicators.add(findViewById(R.id.toolLightIndicator));
        toolIndicators.add(findViewById(R.id.toolColorIndicator));
        toolIndicators.add(findViewById(R.id.toolFiltersIndicator));
        toolIndicators.add(findViewById(R.id.toolBrushIndicator));
        toolIndicators.add(findViewById(R.id.toolTextIndicator));
        toolIndicators.add(findViewById(R.id.toolRotateIndicator));

        toolLabels.clear();
        toolLabels.add(findViewById(R.id.toolCropLabel));
        toolLabels.add(findViewById(R.id.toolLightLabel));
        toolLabels.add(findViewById(R.id.toolColorLabel));
        toolLabels.add(findViewById(R.id.toolFiltersLabel));
        toolLabels.add(findViewById(R.id.toolBrushLabel));
        toolLabels.add(findViewById(R.id.toolTextLabel));
        toolLabels.add(findViewById(R.id.toolRotateLabel));

        ratioButtons.clear();
        ratioButtons.add(findViewById(R.id.ratioOriginal));
        ratioButtons.add(findViewById(R.id.ratioSquare));
        ratioButtons.add(findViewById(R.id.ratio43));
        ratioButtons.add(findViewById(R.id.ratio34));
        ratioButtons.add(findViewById(R.id.ratio169));
        ratioButtons.add(findViewById(R.id.ratio916));
    }

    private void wireEmptyState() {
        pickPhotoBtn.setOnClickListener(v -> openPicker());
    }

    /**
     * Ignored while a decode runs. OpenDocument is limited to image MIME types; if no app can
     * handle it, the decode error dialog is reused.
     */
    private void openPicker() {
        if (decoding) return;
        try {
            pickLauncher.launch(new String[]{"image/*"});
        } catch (ActivityNotFoundException e) {
            showErrorDialog(R.string.error_decode_title, R.string.error_decode_message);
        }
    }

    private void wireTopBar() {
        backBtn.setOnClickListener(v -> confirmLeaveEditor());
        undoBtn.setOnClickListener(v -> performUndo());
        redoBtn.setOnClickListener(v -> performRedo());
        saveBtn.setOnClickListener(v -> savePhoto());
        shareBtn.setOnClickListener(v -> shareCurrent());

        // Press and hold shows the original photo until the finger is lifted.
        compareBtn.setOnTouchListener((v, event) -> {
            // Returning true on ACTION_DOWN claims the gesture, so the later UP or CANCEL events
            // reach this listener.
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    v.setPressed(true);
                    // The original is shown only after COMPARE_DELAY_MS of holding, through the
                    // delayed runnable.
                    handler.postDelayed(compareOnRunnable, COMPARE_DELAY_MS);
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    v.setPressed(false);
                    // Releasing cancels a pending swap, restores the edited view if the swap
                    // already happened, and reports a click for accessibility services.
                    handler.removeCallbacks(compareOnRunnable);
                    if (showingOriginal) restoreCurrent();
                    v.performClick();
                    return true;
                default:
                    return false;
            }
        });
    }

    /**
     * Each tab captures its own index as the tool id, so tab i opens panels[i].
     */
    private void wireToolRail() {
        for (int i = 0; i < toolTabs.size(); i++) {
            final int tool = i;
            toolTabs.get(i).setOnClickListener(v -> selectTool(tool));
        }
    }

    /**
     * Links each top-bar button and tool tab to the next for forward and right focus; the modulo
     * wraps the last entry back to the first, so i = 12 (toolRotate) points to backBtn.
     */
    private void setupFocusOrder() {
        int[] order = {
                R.id.backBtn, R.id.undoBtn, R.id.redoBtn, R.id.compareBtn, R.id.saveBtn, R.id.shareBtn,
                R.id.toolCrop, R.id.toolLight, R.id.toolColor, R.id.toolFilters,
                R.id.toolBrush, R.id.toolText, R.id.toolRotate
        };
        for (int i = 0; i < order.length; i++) {
            View current = findViewById(order[i]);
            View next = findViewById(order[(i + 1) % order.length]);
            current.setNextFocusForwardId(next.getId());
            current.setNextFocusRightId(next.getId());
        }
    }

    /**
     * Connects panel buttons: the light and color apply buttons bake the live adjustments, brush
     * and text done buttons flatten their layers, and each ratio button crops to its aspect.
     */
    private void wirePanels() {
        findViewById(R.id.applyLight).setOnClickListener(v -> {
            commitAdjustmentsIfNeeded();
            updateUndoRedo();
        });
        findViewById(R.id.applyColor).setOnClickListener(v -> {
            commitAdjustmentsIfNeeded();
            updateUndoRedo();
        });

        // BrushView clicks itself at the end of every stroke.
        brushLayer.setOnClickListener(v -> updateBrushButtons());
        // Removes the last brush stroke from the layer only; nothing in the editor history
        // changes.
        findViewById(R.id.brushUndoBtn).setOnClickListener(v -> {
            brushLayer.undoStroke();
            updateBrushButtons();
        });
        findViewById(R.id.brushDoneBtn).setOnClickListener(v -> {
            flattenBrushIfAny();
            updateUndoRedo();
        });

        findViewById(R.id.addTextBtn).setOnClickListener(v -> showTextDialog());
        findViewById(R.id.textDoneBtn).setOnClickListener(v -> {
            flattenTextIfAny();
            updateUndoRedo();
        });

        findViewById(R.id.rotateLeftBtn).setOnClickListener(v -> rotate(-1));
        findViewById(R.id.rotateRightBtn).setOnClickListener(v -> rotate(1));
        findViewById(R.id.flipHBtn).setOnClickListener(v -> flip(true));
        findViewById(R.id.flipVBtn).setOnClickListener(v -> flip(false));
        findViewById(R.id.resetBtn).setOnClickListener(v -> confirmReset());

        findViewById(R.id.ratioOriginal).setOnClickListener(v -> applyAspect(CropMath.Aspect.ORIGINAL));
        findViewById(R.id.ratioSquare).setOnClickListener(v -> applyAspect(CropMath.Aspect.SQUARE));
        findViewById(R.id.ratio43).setOnClickListener(v -> applyAspect(CropMath.Aspect.FOUR_THREE));
        findViewById(R.id.ratio34).setOnClickListener(v -> applyAspect(CropMath.Aspect.THREE_FOUR));
        findViewById(R.id.ratio169).setOnClickListener(v -> applyAspect(CropMath.Aspect.SIXTEEN_NINE));
        findViewById(R.id.ratio916).setOnClickListener(v -> applyAspect(CropMath.Aspect.NINE_SIXTEEN));

        // Starting width of 16 dp; onCreate then calls updateBrushWidth, which replaces it with
        // the width from the seekbar.
        brushLayer.setBrushWidthDp(16f);
        brushLayer.setBrushColor(brushColor);
        populateBrushColors();
        updateBrushButtons();
    }

    /**
     * One listener serves all four adjustment seekbars; every progress change, including the
     * programmatic resets, refreshes the labels and the live preview.
     */
    private void setupSeekbars() {
        SeekBar.OnSeekBarChangeListener adjustmentListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                updateAdjustmentLabels();
                applyPreviewFilter();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
        seekBrightness.setOnSeekBarChangeListener(adjustmentListener);
        seekContrast.setOnSeekBarChangeListener(adjustmentListener);
        seekSaturation.setOnSeekBarChangeListener(adjustmentListener);
        seekWarmth.setOnSeekBarChangeListener(adjustmentListener);
        // Brush width follows the seekbar immediately; the brush layer is updated along with the
        // label.
        seekBrushWidth.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                updateBrushWidth();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    /**
     * Does nothing until a photo is loaded. Switching to a different tool first bakes adjustments
     * and flattens brush and text layers; tapping the open tool again keeps them live.
     */
    private void selectTool(int tool) {
        if (!editor.hasBitmap()) return;
        if (tool != activeTool) {
            commitAdjustmentsIfNeeded();
            flattenPendingLayers();
        }
        activeTool = tool;

        for (int i = 0; i < panels.length; i++) {
            panels[i].setVisibility(i == tool ? View.VISIBLE : View.GONE);
        }
        panelScroll.setVisibility(View.VISIBLE);
        panelScroll.scrollTo(0, 0);
        // Drawing on the brush layer is on only in the brush tool, and text overlays accept drags
        // only in the text tool.
        brushLayer.setDrawingEnabled(tool == TOOL_BRUSH);
        setTextDraggingEnabled(tool == TOOL_TEXT);
        updateToolSelection();

        // The filter strip is built lazily, only when its panel opens and only if it is not
        // already built for the current bitmap.
        if (tool == TOOL_FILTERS) ensureFilterStrip();
        if (tool == TOOL_CROP) {
            updateCropOutput();
            updateAspectButtons();
        }
        if (tool == TOOL_ROTATE) updateSizes();
        if (tool == TOOL_BRUSH) updateBrushButtons();
    }

    /**
     * Closes every panel and leaves no tool active, so drawing and text dragging are both switched
     * off.
     */
    private void hidePanel() {
        activeTool = TOOL_NONE;
        panelScroll.setVisibility(View.GONE);
        for (View panel : panels) panel.setVisibility(View.GONE);
        brushLayer.setDrawingEnabled(false);
        setTextDraggingEnabled(false);
        updateToolSelection();
    }

    /**
     * Tab i is highlighted only when i equals activeTool; with TOOL_NONE every tab is drawn plain.
     */
    private void updateToolSelection() {
        for (int i = 0; i < toolTabs.size(); i++) {
            boolean selected = i == activeTool;
            toolTabs.get(i).setSelected(selected);
            toolIndicators.get(i).setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
            toolLabels.get(i).setTextColor(getColor(selected ? R.color.amber_bright : R.color.text_secondary));
            toolLabels.get(i).setTypeface(Typeface.create("sans-serif-medium", selected ? Typeface.BOLD : Typeface.NORMAL));
        }
    }

    /**
     * Attaches a fresh drag listener to every existing overlay when enabled, and detaches it with
     * null when disabled.
     */
    private void setTextDraggingEnabled(boolean enabled) {
        for (int i = 0; i < textLayer.getChildCount(); i++) {
            View child = textLayer.getChildAt(i);
            child.setClickable(enabled);
            child.setFocusable(enabled);
            child.setOnTouchListener(enabled ? new TextDragListener() : null);
        }
    }

    /**
     * Maps progress to an amount centred on 50: progress 50 gives 0, 75 gives 0.5, 25 gives -0.5,
     * each step is 0.02. Contrast and warmth below use the same mapping.
     */
    private float brightnessAmount() {
        return (seekBrightness.getProgress() - 50f) / 50f;
    }

    private float contrastAmount() {
        return (seekContrast.getProgress() - 50f) / 50f;
    }

    /**
     * Unlike the others this has no offset: 50 gives 1.0, 0 gives 0, 75 gives 1.5.
     */
    private float saturationAmount() {
        return seekSaturation.getProgress() / 50f;
    }

    private float warmthAmount() {
        return (seekWarmth.getProgress() - 50f) / 50f;
    }

    /**
     * True when the four amounts leave the image unchanged as judged by ColorMatrices; preview and
     * commit both skip work then.
     */
    private boolean adjustmentsNeutral() {
        return ColorMatrices.isNeutral(brightnessAmount(), contrastAmount(), saturationAmount(), warmthAmount());
    }

    /**
     * Labels show progress minus 50 for all four sliders, so progress 62 shows the positive string
     * with 12 and 38 the negative string with 12, saturation included.
     */
    private void updateAdjustmentLabels() {
        valueBrightness.setText(signedValue(seekBrightness.getProgress() - 50));
        valueContrast.setText(signedValue(seekContrast.getProgress() - 50));
        valueSaturation.setText(signedValue(seekSaturation.getProgress() - 50));
        valueWarmth.setText(signedValue(seekWarmth.getProgress() - 50));
    }

    /**
     * Chooses the positive, negative or zero string by sign and passes the magnitude, so -12 is
     * formatted as 12 in the negative string.
     */
    private String signedValue(int value) {
        if (value > 0) return getString(R.string.value_positive, value);
        if (value < 0) return getString(R.string.value_negative, Math.abs(value));
        return getString(R.string.value_zero);
    }

    /**
     * The live preview is only a color filter on the ImageView; the bitmap is untouched until
     * commitAdjustmentsIfNeeded bakes it.
     */
    private void applyPreviewFilter() {
        if (!editor.hasBitmap()) {
            photoImage.clearColorFilter();
            return;
        }
        if (showingOriginal) {
            photoImage.clearColorFilter();
            return;
        }
        // Only the light and color tools show the preview; in any other tool the filter is cleared
        // even when the sliders are off-centre.
        if ((activeTool == TOOL_LIGHT || activeTool == TOOL_COLOR) && !adjustmentsNeutral()) {
            ColorMatrix matrix = ColorMatrices.adjustments(
                    brightnessAmount(), contrastAmount(), saturationAmount(), warmthAmount());
            photoImage.setColorFilter(new ColorMatrixColorFilter(matrix));
        } else {
            photoImage.clearColorFilter();
        }
    }

    /**
     * Bakes the slider matrix into the editor bitmap and returns true; returns false with nothing
     * committed when there is no photo or the sliders are neutral.
     */
    private boolean commitAdjustmentsIfNeeded() {
        if (!editor.hasBitmap() || adjustmentsNeutral()) {
            photoImage.clearColorFilter();
            return false;
        }
        // The amounts are read before resetAdjustmentSeekbars runs; resetting first would commit a
        // neutral matrix.
        editor.applyColorMatrix(ColorMatrices.adjustments(
                brightnessAmount(), contrastAmount(), saturationAmount(), warmthAmount()));
        // Centring the sliders after the commit keeps the view filter from applying the same
        // adjustment a second time on top of the baked bitmap.
        resetAdjustmentSeekbars();
        showBitmap();
        updateUndoRedo();
        invalidateFilterStrip();
        return true;
    }

    /**
     * Each setProgress fires the shared listener, which refreshes labels and preview; the final
     * calls keep the labels right and the filter cleared even if progress was already 50.
     */
    private void resetAdjustmentSeekbars() {
        updatingSeekbars = true;
        seekBrightness.setProgress(50);
        seekContrast.setProgress(50);
        seekSaturation.setProgress(50);
        seekWarmth.setProgress(50);
        updatingSeekbars = false;
        updateAdjustmentLabels();
        photoImage.clearColorFilter();
    }

    /**
     * Adjustments and pending layers are baked first so the crop applies to the bitmap as seen on
     * screen; the chosen aspect then stays highlighted.
     */
    private void applyAspect(CropMath.Aspect aspect) {
        if (!editor.hasBitmap()) return;
        commitAdjustmentsIfNeeded();
        flattenPendingLayers();
        currentAspect = aspect;
        editor.crop(aspect);
        afterBitmapChanged();
        updateCropOutput();
        updateAspectButtons();
    }

    /**
     * A negative direction rotates left and any other value rotates right; the aspect highlight
     * resets because the new bitmap's shape no longer reflects the last crop.
     */
    private void rotate(int direction) {
        if (!editor.hasBitmap()) return;
        commitAdjustmentsIfNeeded();
        flattenPendingLayers();
        if (direction < 0) editor.rotateLeft();
        else editor.rotateRight();
        currentAspect = CropMath.Aspect.ORIGINAL;
        afterBitmapChanged();
        updateAspectButtons();
    }

    /**
     * Flips horizontally when the flag is true and vertically otherwise, after baking pending
     * changes like rotate.
     */
    private void flip(boolean horizontal) {
        if (!editor.hasBitmap()) return;
        commitAdjustmentsIfNeeded();
        flattenPendingLayers();
        if (horizontal) editor.flipHorizontal();
        else editor.flipVertical();
        currentAspect = CropMath.Aspect.ORIGINAL;
        afterBitmapChanged();
        updateAspectButtons();
    }

    /**
     * Shared refresh after a geometry change: image, button states, size labels, and a filter
     * strip that must be rebuilt from the new pixels.
     */
    private void afterBitmapChanged() {
        showBitmap();
        updateUndoRedo();
        updateSizes();
        invalidateFilterStrip();
    }

    /**
     * Shows the output size CropMath computes for the current bitmap and currentAspect, or blank
     * text without a photo.
     */
    private void updateCropOutput() {
        if (!editor.hasBitmap()) {
            cropOutput.setText("");
            return;
        }
        int[] dims = CropMath.centerCropDimensions(
                editor.getCurrent().getWidth(), editor.getCurrent().getHeight(), currentAspect);
        cropOutput.setText(getString(R.string.output_size, dims[0], dims[1]));
    }

    /**
     * Writes the current pixel size to the canvas badge, its content description and the rotate
     * panel, then refreshes the crop output as it depends on the same size.
     */
    private void updateSizes() {
        if (!editor.hasBitmap()) {
            canvasSize.setText("");
            rotateSize.setText("");
            return;
        }
        int w = editor.getCurrent().getWidth();
        int h = editor.getCurrent().getHeight();
        String size = getString(R.string.pixel_size, w, h);
        canvasSize.setText(size);
        canvasSize.setContentDescription(size);
        rotateSize.setText(getString(R.string.current_size, w, h));
        updateCropOutput();
    }

    /**
     * values[i] pairs with ratioButtons[i] from bindViews; the selected button gets the amber
     * stroke and text and a filled background, the rest are transparent.
     */
    private void updateAspectButtons() {
        CropMath.Aspect[] values = {
                CropMath.Aspect.ORIGINAL,
                CropMath.Aspect.SQUARE,
                CropMath.Aspect.FOUR_THREE,
                CropMath.Aspect.THREE_FOUR,
                CropMath.Aspect.SIXTEEN_NINE,
                CropMath.Aspect.NINE_SIXTEEN
        };
        for (int i = 0; i < ratioButtons.size(); i++) {
            MaterialButton button = ratioButtons.get(i);
            boolean selected = values[i] == currentAspect;
            button.setSelected(selected);
            button.setStrokeColor(ColorStateList.valueOf(getColor(selected ? R.color.amber : R.color.stroke)));
            button.setTextColor(getColor(selected ? R.color.amber_bright : R.color.text));
            button.setBackgroundTintList(ColorStateList.valueOf(getColor(selected ? R.color.surface_high : R.color.transparent)));
        }
    }

    /**
     * Unflattened strokes, text and slider changes are thrown away, not committed, before stepping
     * back; when undo succeeds the filter and aspect highlights return to ORIGINAL.
     */
    private void performUndo() {
        if (!editor.hasBitmap()) return;
        discardTemporaryLayers();
        resetAdjustmentSeekbars();
        if (editor.undo()) {
            selectedFilter = FilterPreset.ORIGINAL;
            currentAspect = CropMath.Aspect.ORIGINAL;
            showBitmap();
            updateUndoRedo();
            updateSizes();
            updateAspectButtons();
            invalidateFilterStrip();
            if (activeTool == TOOL_FILTERS) ensureFilterStrip();
        }
    }

    /**
     * Same discard as undo; the filter strip is rebuilt when its panel is open, using the redone
     * bitmap.
     */
    private void performRedo() {
        if (!editor.hasBitmap()) return;
        discardTemporaryLayers();
        resetAdjustmentSeekbars();
        if (editor.redo()) {
            showBitmap();
            updateUndoRedo();
            updateSizes();
            invalidateFilterStrip();
            if (activeTool == TOOL_FILTERS) ensureFilterStrip();
        }
    }

    /**
     * Drops brush strokes and text views that were never committed to the editor.
     */
    private void discardTemporaryLayers() {
        brushLayer.clearStrokes();
        textLayer.removeAllViews();
        updateBrushButtons();
    }

    /**
     * Undo and redo also need history in the editor; disabled buttons are dimmed to 35 percent
     * opacity.
     */
    private void updateUndoRedo() {
        boolean hasImage = editor.hasBitmap();
        undoBtn.setEnabled(hasImage && editor.canUndo());
        redoBtn.setEnabled(hasImage && editor.canRedo());
        compareBtn.setEnabled(hasImage);
        saveBtn.setEnabled(hasImage);
        shareBtn.setEnabled(hasImage);
        undoBtn.setAlpha(undoBtn.isEnabled() ? 1f : 0.35f);
        redoBtn.setAlpha(redoBtn.isEnabled() ? 1f : 0.35f);
        compareBtn.setAlpha(hasImage ? 1f : 0.35f);
        saveBtn.setAlpha(hasImage ? 1f : 0.35f);
        shareBtn.setAlpha(hasImage ? 1f : 0.35f);
    }

    /**
     * Removes the thumbnails and clears the built flag, so ensureFilterStrip rebuilds next time.
     */
    private void invalidateFilterStrip() {
        filterStripBuilt = false;
        filterStrip.removeAllViews();
    }

    /**
     * Builds one item per preset from a single shared thumbnail, each showing the preset's matrix
     * applied to that thumbnail.
     */
    private void ensureFilterStrip() {
        if (!editor.hasBitmap() || filterStripBuilt) return;
        filterStripBuilt = true;
        filterStrip.removeAllViews();

        // Previews are rendered from a small centered square thumbnail of the current photo.
        Bitmap source = editor.getCurrent();
        // Centre square of the photo: a 4000 x 3000 bitmap gives side 3000, x offset 500 and y
        // offset 0.
        int side = Math.min(source.getWidth(), source.getHeight());
        Bitmap square = Bitmap.createBitmap(source, (source.getWidth() - side) / 2,
                (source.getHeight() - side) / 2, side, side);
        // Thumbnail side is 60 dp with a 96 px floor, so density 2.0 gives 120 px.
        int thumbSize = Math.max(96, Math.round(60f * getResources().getDisplayMetrics().density));
        Bitmap thumb = Bitmap.createScaledBitmap(square, thumbSize, thumbSize, true);
        // The intermediate square is recycled only when it is a distinct bitmap;
        // Bitmap.createBitmap can return the source itself and createScaledBitmap can return its
        // input when no scaling is needed.
        if (square != source && square != thumb) square.recycle();

        for (FilterPreset preset : FilterPreset.values()) {
            LinearLayout item = new LinearLayout(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    Math.round(72f * getResources().getDisplayMetrics().density),
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMarginEnd(Math.round(6f * getResources().getDisplayMetrics().density));
            item.setLayoutParams(params);
            item.setOrientation(LinearLayout.VERTICAL);
            item.setGravity(Gravity.CENTER_HORIZONTAL);
            item.setPadding(dp(2), dp(2), dp(2), dp(4));
            item.setBackgroundResource(preset == selectedFilter ? R.drawable.bg_filter_selected : R.drawable.bg_filter_item);
            item.setContentDescription(getString(R.string.cd_filter_item, preset.label()));
            item.setFocusable(true);
            item.setClickable(true);

            ImageView preview = new ImageView(this);
            int imageHeight = Math.round(60f * getResources().getDisplayMetrics().density);
            preview.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, imageHeight));
            preview.setScaleType(ImageView.ScaleType.CENTER_CROP);
            preview.setContentDescription(preset.label());
            // ORIGINAL shows the plain thumbnail; every other preset gets a new bitmap rendered
            // through its matrix.
            Bitmap previewBitmap = preset.isOriginal()
                    ? thumb
                    : PhotoEditor.renderWithMatrix(thumb, preset.matrix());
            preview.setImageBitmap(previewBitmap);
            item.addView(preview);

            TextView label = new TextView(this);
            label.setText(preset.label());
            label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
            label.setTextColor(getColor(preset == selectedFilter ? R.color.amber_bright : R.color.text_secondary));
            label.setGravity(Gravity.CENTER);
            label.setMaxLines(1);
            label.setPadding(0, dp(3), 0, 0);
            item.addView(label);

            // The preset stored as the tag lets the click handler and updateFilterSelection
            // identify the item.
            item.setTag(preset);
            item.setOnClickListener(v -> applyFilter((FilterPreset) v.getTag()));
            filterStrip.addView(item);
        }
    }

    /**
     * ORIGINAL only moves the highlight and changes no pixels; any other preset is applied through
     * the editor and the strip is rebuilt from the result.
     */
    private void applyFilter(FilterPreset preset) {
        if (!editor.hasBitmap()) {
            return;
        }
        selectedFilter = preset;
        if (preset.isOriginal()) {
            updateFilterSelection();
            return;
        }
        editor.applyColorMatrix(preset.matrix());
        showBitmap();
        updateUndoRedo();
        invalidateFilterStrip();
        ensureFilterStrip();
    }

    /**
     * Tags are enum constants, so identity comparison finds the selected item; the label is taken
     * as the second child of each item.
     */
    private void updateFilterSelection() {
        for (int i = 0; i < filterStrip.getChildCount(); i++) {
            View child = filterStrip.getChildAt(i);
            boolean selected = child.getTag() == selectedFilter;
            child.setBackgroundResource(selected ? R.drawable.bg_filter_selected : R.drawable.bg_filter_item);
            if (child instanceof LinearLayout && ((LinearLayout) child).getChildCount() > 1) {
                View label = ((LinearLayout) child).getChildAt(1);
                if (label instanceof TextView) {
                    ((TextView) label).setTextColor(getColor(selected ? R.color.amber_bright : R.color.text_secondary));
                }
            }
        }
    }

    /**
     * Rebuilds every swatch on each pick so only the newly chosen color is drawn as selected.
     */
    private void populateBrushColors() {
        brushColors.removeAllViews();
        int[] colors = brushPalette();
        String[] labels = brushColorDescriptions();
        for (int i = 0; i < colors.length; i++) {
            int color = colors[i];
            View swatch = createSwatch(color, color == brushColor, labels[i]);
            swatch.setOnClickListener(v -> {
                brushColor = color;
                brushLayer.setBrushColor(color);
                populateBrushColors();
            });
            brushColors.addView(swatch);
        }
    }

    /**
     * Index i here pairs with index i in brushColorDescriptions; the text dialog uses the same
     * palette.
     */
    private int[] brushPalette() {
        return new int[]{
                getColor(R.color.swatch_white),
                getColor(R.color.swatch_black),
                getColor(R.color.swatch_amber),
                getColor(R.color.swatch_red),
                getColor(R.color.swatch_pink),
                getColor(R.color.swatch_cyan),
                getColor(R.color.swatch_green),
                getColor(R.color.swatch_blue)
        };
    }

    private String[] brushColorDescriptions() {
        return new String[]{
                getString(R.string.brush_color_white),
                getString(R.string.brush_color_black),
                getString(R.string.brush_color_amber),
                getString(R.string.brush_color_red),
                getString(R.string.brush_color_pink),
                getString(R.string.brush_color_cyan),
                getString(R.string.brush_color_green),
                getString(R.string.brush_color_blue)
        };
    }

    /**
     * A 48 dp oval: the selected swatch gets a 3 dp amber stroke at full scale, the others a 1 dp
     * stroke scaled to 0.86.
     */
    private View createSwatch(int color, boolean selected, String label) {
        View swatch = new View(this);
        int size = dp(48);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
        params.setMarginEnd(dp(2));
        swatch.setLayoutParams(params);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(color);
        drawable.setStroke(dp(selected ? 3 : 1), getColor(selected ? R.color.amber : R.color.stroke));
        swatch.setBackground(drawable);
        swatch.setContentDescription(label);
        swatch.setFocusable(true);
        swatch.setClickable(true);
        swatch.setScaleX(selected ? 1f : 0.86f);
        swatch.setScaleY(selected ? 1f : 0.86f);
        return swatch;
    }

    /**
     * Width in dp is progress plus 4, so progress 0 gives 4 dp and progress 12 gives 16 dp.
     */
    private void updateBrushWidth() {
        int dp = seekBrushWidth.getProgress() + 4;
        brushLayer.setBrushWidthDp(dp);
        brushWidthValue.setText(getString(R.string.brush_width_value, dp));
    }

    /**
     * Brush undo is enabled only while the layer holds strokes, and dimmed to 40 percent opacity
     * otherwise.
     */
    private void updateBrushButtons() {
        boolean hasStrokes = brushLayer.hasStrokes();
        brushUndoBtn.setEnabled(hasStrokes);
        brushUndoBtn.setAlpha(hasStrokes ? 1f : 0.4f);
    }

    /**
     * Merges the strokes into the current bitmap through the brush layer, commits the result as a
     * new history step, then clears the layer; returns false when there is nothing to merge.
     */
    private boolean flattenBrushIfAny() {
        if (!editor.hasBitmap() || !brushLayer.hasStrokes()) return false;
        Bitmap merged = brushLayer.flattenOnto(editor.getCurrent());
        editor.commit(merged);
        brushLayer.clearStrokes();
        updateBrushButtons();
        showBitmap();
        updateUndoRedo();
        invalidateFilterStrip();
        return true;
    }

    /**
     * Returns false without touching the overlays when there is no text or the canvas has no size
     * yet, since the screen-to-bitmap mapping needs a fitted rectangle.
     */
    private boolean flattenTextIfAny() {
        if (!editor.hasBitmap() || textLayer.getChildCount() == 0) return false;

        RectF displayRect = displayRect();
        if (displayRect.isEmpty()) return false;

        Bitmap source = editor.getCurrent();
        // Draws onto a mutable ARGB copy; if copy returns null, the source is painted into a fresh
        // bitmap of the same size.
        Bitmap merged = source.copy(Bitmap.Config.ARGB_8888, true);
        if (merged == null) {
            merged = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
            new Canvas(merged).drawBitmap(source, 0, 0, null);
        }

        // Map the on-screen overlay coordinates onto the full-resolution bitmap.
        Canvas canvas = new Canvas(merged);
        canvas.save();
        // Scale first, then translate, maps a screen point p to scale times (p minus left): with a
        // 4000 px wide bitmap shown 1000 px wide at left 20, an overlay at x 120 lands at x 400.
        canvas.scale(merged.getWidth() / displayRect.width(), merged.getHeight() / displayRect.height());
        canvas.translate(-displayRect.left, -displayRect.top);

        for (int i = 0; i < textLayer.getChildCount(); i++) {
            View child = textLayer.getChildAt(i);
            canvas.save();
            // View.draw paints in the view's own coordinates, so the canvas is moved to the
            // child's position, which includes any drag translation.
            canvas.translate(child.getX(), child.getY());
            child.draw(canvas);
            canvas.restore();
        }
        canvas.restore();
        editor.commit(merged);
        textLayer.removeAllViews();
        showBitmap();
        updateUndoRedo();
        invalidateFilterStrip();
        return true;
    }

    /**
     * Brush is merged before text, so text ends up above the strokes; each merge is its own
     * history step.
     */
    private void flattenPendingLayers() {
        flattenBrushIfAny();
        flattenTextIfAny();
    }

    /**
     * Opens the text dialog; the one-element arrays let the listeners below update the chosen
     * color and size.
     */
    private void showTextDialog() {
        if (!editor.hasBitmap()) return;

        View content = LayoutInflater.from(this).inflate(R.layout.dialog_text, null, false);
        EditText input = content.findViewById(R.id.textInput);
        LinearLayout colors = content.findViewById(R.id.textColors);
        TextView preview = content.findViewById(R.id.textPreview);
        TextView sizeValue = content.findViewById(R.id.textSizeValue);
        SeekBar sizeSeek = content.findViewById(R.id.textSizeSeek);

        final int[] dialogColor = {textColor};
        // Size is seekbar progress plus 14 sp, so progress 18 gives 32 sp.
        final int[] dialogSize = {sizeSeek.getProgress() + 14};

        preview.setTextColor(dialogColor[0]);
        preview.setTextSize(TypedValue.COMPLEX_UNIT_SP, dialogSize[0]);
        preview.setText(getString(R.string.text_preview_sample));
        sizeValue.setText(getString(R.string.text_size_value, dialogSize[0]));

        // Re-applies color and size and shows the trimmed input, falling back to the sample text
        // while the input is blank.
        Runnable refreshPreview = () -> {
            preview.setTextColor(dialogColor[0]);
            preview.setTextSize(TypedValue.COMPLEX_UNIT_SP, dialogSize[0]);
            String value = input.getText() == null ? "" : input.getText().toString().trim();
            preview.setText(value.isEmpty() ? getString(R.string.text_preview_sample) : value);
        };

        // Choosing a swatch updates the dialog color and refreshes the preview; textColor itself
        // changes only on confirm.
        populateTextColors(colors, dialogColor[0], color -> {
            dialogColor[0] = color;
            refreshPreview.run();
        });

        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                refreshPreview.run();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        sizeSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                dialogSize[0] = progress + 14;
                sizeValue.setText(getString(R.string.text_size_value, dialogSize[0]));
                refreshPreview.run();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        AlertDialog dialog = new MaterialAlertDialogBuilder(this)
                .setTitle(R.string.text_dialog_title)
                .setView(content)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.text_add_confirm, null)
                .create();

        // Replace the positive button's listener so empty input keeps the dialog open.
        dialog.setOnShowListener(dialogInterface -> {
            // The button exists only once the dialog is shown, so its listener is replaced here;
            // this listener has no automatic dismiss, so blank input leaves the dialog open with
            // an error.
            Button ok = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            ok.setOnClickListener(v -> {
                String value = input.getText() == null ? "" : input.getText().toString().trim();
                if (value.isEmpty()) {
                    input.setError(getString(R.string.text_empty_error));
                    return;
                }
                // The confirmed color and size are kept on the activity for the next dialog before
                // the overlay is added.
                textColor = dialogColor[0];
                textSizeSp = dialogSize[0];
                addTextOverlay(value, textColor, textSizeSp);
                dialog.dismiss();
            });
        });
        dialog.show();
    }

    /**
     * Callback for a color picked in the text dialog's swatch row.
     */
    private interface ColorChoice {
        void onColor(int color);
    }

    /**
     * Rebuilds the row with the tapped color marked as selected, then notifies the caller; uses
     * the same palette and labels as the brush.
     */
    private void populateTextColors(LinearLayout colors, int selectedColor, ColorChoice choice) {
        colors.removeAllViews();
        int[] palette = brushPalette();
        String[] labels = brushColorDescriptions();
        for (int i = 0; i < palette.length; i++) {
            int color = palette[i];
            View swatch = createSwatch(color, color == selectedColor, labels[i]);
            swatch.setOnClickListener(v -> {
                populateTextColors(colors, color, choice);
                choice.onColor(color);
            });
            colors.addView(swatch);
        }
    }

    /**
     * Adds a styled TextView to the text layer; it is draggable only if the text tool is active
     * now, otherwise setTextDraggingEnabled enables it later.
     */
    private void addTextOverlay(String text, int color, int sizeSp) {
        TextView overlay = new TextView(this);
        overlay.setText(text);
        overlay.setTextColor(color);
        overlay.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        overlay.setTypeface(Typeface.create("sans-serif-medium", Typeface.BOLD));
        overlay.setShadowLayer(dp(3), 0, dp(1), 0xCC000000);
        overlay.setGravity(Gravity.CENTER);
        overlay.setPadding(dp(6), dp(2), dp(6), dp(2));
        overlay.setContentDescription(getString(R.string.text_overlay_desc, text));
        overlay.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        overlay.setClickable(activeTool == TOOL_TEXT);
        overlay.setFocusable(activeTool == TOOL_TEXT);
        if (activeTool == TOOL_TEXT) {
            overlay.setOnTouchListener(new TextDragListener());
        }
        textLayer.addView(overlay);
        // Centred once immediately from a provisional measurement, then again after the next
        // layout pass when the real size is known.
        ensureOverlayMeasured(overlay);
        centerTextOverlay(overlay);
        overlay.post(() -> centerTextOverlay(overlay));
    }

    /**
     * A view added this frame has zero size, so it is measured at most the canvas size (never
     * below 1 px) and laid out at the origin to give centring and flattening real dimensions.
     */
    private void ensureOverlayMeasured(TextView overlay) {
        if (overlay.getWidth() > 0 && overlay.getHeight() > 0) return;
        int fallbackWidth = Math.max(1, canvasWrap.getWidth());
        int fallbackHeight = Math.max(1, canvasWrap.getHeight());
        overlay.measure(
                View.MeasureSpec.makeMeasureSpec(fallbackWidth, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(fallbackHeight, View.MeasureSpec.AT_MOST));
        overlay.layout(0, 0, overlay.getMeasuredWidth(), overlay.getMeasuredHeight());
    }

    /**
     * Places the overlay's centre on the fitted photo's centre, then clamps it inside the photo;
     * skipped while the canvas has no size.
     */
    private void centerTextOverlay(TextView overlay) {
        RectF rect = displayRect();
        if (rect.isEmpty()) return;
        ensureOverlayMeasured(overlay);
        overlay.setX(rect.centerX() - overlay.getWidth() / 2f);
        overlay.setY(rect.centerY() - overlay.getHeight() / 2f);
        clampOverlay(overlay);
    }

    /**
     * Keeps the overlay inside the photo rectangle; if it is wider than the rectangle the limit
     * collapses to the left edge: rect 0 to 300 with a 400 px overlay gives maxX 0, so x becomes
     * 0.
     */
    private void clampOverlay(TextView overlay) {
        RectF rect = displayRect();
        if (rect.isEmpty()) return;
        float x = overlay.getX();
        float y = overlay.getY();
        float maxX = Math.max(rect.left, rect.right - overlay.getWidth());
        float maxY = Math.max(rect.top, rect.bottom - overlay.getHeight());
        overlay.setX(Math.max(rect.left, Math.min(maxX, x)));
        overlay.setY(Math.max(rect.top, Math.min(maxY, y)));
    }

    /**
     * After confirmation the editor goes back to its original bitmap and every pending layer,
     * slider, aspect and filter choice is reset.
     */
    private void confirmReset() {
        new MaterialAlertDialogBuilder(this)
                .setTitle(R.string.reset_title)
                .setMessage(R.string.reset_message)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.reset_confirm, (dialog, which) -> {
                    editor.resetToOriginal();
                    discardTemporaryLayers();
                    resetAdjustmentSeekbars();
                    currentAspect = CropMath.Aspect.ORIGINAL;
                    selectedFilter = FilterPreset.ORIGINAL;
                    afterBitmapChanged();
                    updateAspectButtons();
                    if (activeTool == TOOL_FILTERS) ensureFilterStrip();
                })
                .show();
    }

    /**
     * Asks before leaving; does nothing when no photo is loaded.
     */
    private void confirmLeaveEditor() {
        if (!editor.hasBitmap()) return;
        new MaterialAlertDialogBuilder(this)
                .setTitle(R.string.exit_title)
                .setMessage(R.string.exit_message)
                .setNegativeButton(R.string.stay, null)
                .setPositiveButton(R.string.exit_confirm, (dialog, which) -> returnToEmptyState())
                .show();
    }

    /**
     * The editor is cleared first, so the later refresh calls see no bitmap and blank their texts
     * and disable the top-bar buttons.
     */
    private void returnToEmptyState() {
        editor.clear();
        discardTemporaryLayers();
        resetAdjustmentSeekbars();
        hidePanel();
        invalidateFilterStrip();
        selectedFilter = FilterPreset.ORIGINAL;
        currentAspect = CropMath.Aspect.ORIGINAL;
        photoImage.setImageBitmap(null);
        compareBadge.setVisibility(View.GONE);
        canvasSize.setText("");
        rotateSize.setText("");
        cropOutput.setText("");
        showEmptyState();
        updateUndoRedo();
        updateCropOutput();
    }

    /**
     * Shows the picker screen scrolled to the top with the pick button enabled.
     */
    private void showEmptyState() {
        emptyState.setVisibility(View.VISIBLE);
        editorState.setVisibility(View.GONE);
        emptyState.scrollTo(0, 0);
        pickPhotoBtn.setEnabled(true);
    }

    private void showEditorState() {
        emptyState.setVisibility(View.GONE);
        editorState.setVisibility(View.VISIBLE);
    }

    /**
     * A second pick during a decode only shows a toast. Exceptions and OutOfMemoryError both leave
     * the result null, which shows the decode error dialog.
     */
    private void loadFromUri(Uri uri) {
        if (decoding) {
            handlePendingUri(uri);
            return;
        }
        decoding = true;
        setLoading(true);

        decoder.execute(() -> {
            Bitmap decoded = null;
            try {
                decoded = ImageLoader.decode(this, uri, MAX_SIDE);
            } catch (OutOfMemoryError ignored) {
                // decoded stays null, so the decode error dialog shows.
            } catch (Exception ignored) {
            }
            Bitmap result = decoded;
            handler.post(() -> {
                // The flag and spinner are reset before the lifecycle check, so state stays
                // consistent even when the result is dropped because the activity is finishing or
                // destroyed.
                decoding = false;
                setLoading(false);
                if (isFinishing() || isDestroyed()) return;
                if (result == null) {
                    showErrorDialog(R.string.error_decode_title, R.string.error_decode_message);
                    return;
                }
                loadBitmap(result);
            });
        });
    }

    private void handlePendingUri(Uri uri) {
        // A photo picked while another one is still decoding is ignored; only tell the user.
        if (uri != null) {
            Toast.makeText(this, R.string.loading_photo, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * While loading, the spinner shows and the pick button is disabled and relabelled.
     */
    private void setLoading(boolean loading) {
        loadProgress.setVisibility(loading ? View.VISIBLE : View.GONE);
        pickPhotoBtn.setEnabled(!loading);
        pickPhotoBtn.setText(loading ? R.string.loading_photo : R.string.pick_photo);
    }

    /**
     * Ignores null or recycled bitmaps; otherwise replaces the editor's photo and resets every
     * per-photo state, with no tool panel open.
     */
    private void loadBitmap(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) return;
        editor.setBitmap(bitmap);
        brushLayer.clearStrokes();
        textLayer.removeAllViews();
        resetAdjustmentSeekbars();
        currentAspect = CropMath.Aspect.ORIGINAL;
        selectedFilter = FilterPreset.ORIGINAL;
        invalidateFilterStrip();
        showEditorState();
        hidePanel();
        showBitmap();
        updateUndoRedo();
        updateSizes();
        updateAspectButtons();
        updateCanvasGeometry();
    }

    /**
     * Package-private hooks that let tests drive private loading, text and tool paths and read the
     * editor's bitmaps.
     */
    void loadBitmapForTest(Bitmap bitmap) {
        loadBitmap(bitmap);
    }

    void addTextOverlayForTest(String text, int color, int sizeSp) {
        addTextOverlay(text, color, sizeSp);
    }

    Bitmap currentBitmapForTest() {
        return editor.getCurrent();
    }

    Bitmap originalBitmapForTest() {
        return editor.getOriginal();
    }

    void selectToolForTest(int tool) {
        selectTool(tool);
    }

    /**
     * Expose the private tool ids to tests for use with selectToolForTest.
     */
    static int cropTool() {
        return TOOL_CROP;
    }

    static int lightTool() {
        return TOOL_LIGHT;
    }

    static int rotateTool() {
        return TOOL_ROTATE;
    }

    static int brushTool() {
        return TOOL_BRUSH;
    }

    static int textTool() {
        return TOOL_TEXT;
    }

    static int filtersTool() {
        return TOOL_FILTERS;
    }

    /**
     * The ImageView keeps its color filter across bitmaps, so the preview is recomputed for the
     * new image, along with sizes and brush geometry.
     */
    private void showBitmap() {
        if (!editor.hasBitmap()) {
            photoImage.setImageBitmap(null);
            return;
        }
        photoImage.setImageBitmap(editor.getCurrent());
        applyPreviewFilter();
        updateSizes();
        updateCanvasGeometry();
    }

    // Area of the canvas covered by the photo when fitted and centered.
    private RectF displayRect() {
        if (!editor.hasBitmap()) return new RectF();
        int viewWidth = canvasWrap.getWidth();
        int viewHeight = canvasWrap.getHeight();
        // Before the first layout the canvas has no size and the empty rectangle tells callers to
        // skip placement.
        if (viewWidth <= 0 || viewHeight <= 0) return new RectF();

        Bitmap bitmap = editor.getCurrent();
        // Fit-inside scale: a 4000 x 3000 bitmap in a 1000 x 800 canvas uses min(0.25, 0.267) =
        // 0.25, giving 1000 x 750 at left 0, top 25.
        float scale = Math.min(
                viewWidth / (float) bitmap.getWidth(),
                viewHeight / (float) bitmap.getHeight());
        float width = bitmap.getWidth() * scale;
        float height = bitmap.getHeight() * scale;
        float left = (viewWidth - width) / 2f;
        float top = (viewHeight - height) / 2f;
        return new RectF(left, top, left + width, top + height);
    }

    /**
     * Tells the brush layer where the photo sits on screen.
     */
    private void updateCanvasGeometry() {
        brushLayer.setImageRect(displayRect());
    }

    /**
     * Kept as a field so the same instance can be posted and later removed.
     */
    private final Runnable compareOnRunnable = new Runnable() {
        @Override
        public void run() {
            showOriginalTemporarily();
        }
    };

    /**
     * Shows the original without a filter and hides both overlay layers, since uncommitted strokes
     * and text are not part of it.
     */
    private void showOriginalTemporarily() {
        if (!editor.hasBitmap() || showingOriginal) return;
        showingOriginal = true;
        handler.removeCallbacks(compareOnRunnable);
        photoImage.clearColorFilter();
        photoImage.setImageBitmap(editor.getOriginal());
        compareBadge.setVisibility(View.VISIBLE);
        brushLayer.setVisibility(View.INVISIBLE);
        textLayer.setVisibility(View.INVISIBLE);
    }

    /**
     * Shows the overlays again and calls showBitmap, which re-applies the live slider preview.
     */
    private void restoreCurrent() {
        if (!showingOriginal) return;
        showingOriginal = false;
        handler.removeCallbacks(compareOnRunnable);
        compareBadge.setVisibility(View.GONE);
        brushLayer.setVisibility(View.VISIBLE);
        textLayer.setVisibility(View.VISIBLE);
        showBitmap();
    }

    /**
     * Bakes adjustments and layers first so the file matches the screen. Write permission is
     * checked only on API 28 and lower; when it is missing the save waits for the permission
     * result.
     */
    private void savePhoto() {
        if (!editor.hasBitmap()) return;
        commitAdjustmentsIfNeeded();
        flattenPendingLayers();
        updateUndoRedo();

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P
                && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            pendingSaveName = SaveUtils.newFileName();
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_STORAGE);
            return;
        }
        performSave(SaveUtils.newFileName());
    }

    /**
     * Saves the current bitmap under the given name and offers to share it; an IOException or
     * OutOfMemoryError shows the save error dialog.
     */
    private void performSave(String name) {
        try {
            SaveUtils.SavedPhoto saved = SaveUtils.saveToPictures(this, editor.getCurrent(), name);
            new MaterialAlertDialogBuilder(this)
                    .setTitle(R.string.saved_title)
                    .setMessage(getString(R.string.saved_path, saved.displayPath))
                    .setNegativeButton(R.string.close, null)
                    .setPositiveButton(R.string.share, (dialog, which) -> shareCurrent())
                    .show();
        } catch (IOException | OutOfMemoryError e) {
            showErrorDialog(R.string.error_save_title, R.string.error_save_message);
        }
    }

    /**
     * Bakes pending changes, writes a share file through SaveUtils and sends its URI as a JPEG
     * through a chooser with read access granted; write, memory or missing-app failures show the
     * share error dialog.
     */
    private void shareCurrent() {
        if (!editor.hasBitmap()) return;
        commitAdjustmentsIfNeeded();
        flattenPendingLayers();
        try {
            Uri uri = SaveUtils.writeShareFile(this, editor.getCurrent(), SaveUtils.newFileName());
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("image/jpeg");
            share.putExtra(Intent.EXTRA_STREAM, uri);
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(share, getString(R.string.share_chooser)));
        } catch (IOException | OutOfMemoryError | ActivityNotFoundException e) {
            showErrorDialog(R.string.error_share_title, R.string.error_share_message);
        }
    }

    /**
     * Only the storage request is handled: a grant saves under the remembered name, or a new one
     * if none was kept; a denial explains why nothing was saved.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_WRITE_STORAGE) return;
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            String name = pendingSaveName == null ? SaveUtils.newFileName() : pendingSaveName;
            pendingSaveName = null;
            performSave(name);
        } else {
            new MaterialAlertDialogBuilder(this)
                    .setTitle(R.string.permission_title)
                    .setMessage(R.string.permission_denied)
                    .setPositiveButton(R.string.close, null)
                    .show();
        }
    }

    /**
     * Skipped while the activity is finishing or destroyed, where showing a dialog is not
     * possible.
     */
    private void showErrorDialog(int title, int message) {
        if (isFinishing() || isDestroyed()) return;
        new MaterialAlertDialogBuilder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.close, null)
                .show();
    }

    // Drags a text overlay while keeping it inside the visible photo area.
    private final class TextDragListener implements View.OnTouchListener {
        /**
         * Offset from the finger to the view's top-left at touch-down, so the overlay moves with
         * the finger without jumping.
         */
        private float dx;
        private float dy;
        private final int[] parentOffset = new int[2];

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            if (activeTool != TOOL_TEXT) return false;
            // Raw screen coordinates minus the layer's screen position give parent coordinates
            // that stay stable while the view moves, unlike event.getX, which is relative to the
            // moving view.
            textLayer.getLocationOnScreen(parentOffset);
            float x = event.getRawX() - parentOffset[0];
            float y = event.getRawY() - parentOffset[1];
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    dx = x - view.getX();
                    dy = y - view.getY();
                    view.bringToFront();
                    view.setPressed(true);
                    return true;
                case MotionEvent.ACTION_MOVE:
                    // Same clamping as clampOverlay: the overlay's top-left stays where the whole
                    // view fits inside the photo, or pinned to its left or top edge when it is
                    // larger.
                    RectF rect = displayRect();
                    if (rect.isEmpty()) return false;
                    float nextX = x - dx;
                    float nextY = y - dy;
                    float maxX = Math.max(rect.left, rect.right - view.getWidth());
                    float maxY = Math.max(rect.top, rect.bottom - view.getHeight());
                    view.setX(Math.max(rect.left, Math.min(maxX, nextX)));
                    view.setY(Math.max(rect.top, Math.min(maxY, nextY)));
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    view.setPressed(false);
                    // Reports a click when the drag ends, for accessibility services.
                    view.performClick();
                    return true;
                default:
                    return false;
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (showingOriginal) restoreCurrent();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        decoder.shutdownNow();
    }

    /**
     * Converts dp to rounded pixels: 48 dp at density 2.625 gives 126 px.
     */
    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
