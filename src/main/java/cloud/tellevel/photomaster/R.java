package cloud.tellevel.photomaster;

public final class R {

    private R() {}

    public static final class layout {
        public static int activity_main   = 0x7f0b001c;
        public static int dialog_text     = 0x7f0b002d;
        public static int panel_crop      = 0x7f0b006b;
        public static int panel_color     = 0x7f0b006a;
        public static int panel_light     = 0x7f0b006d;
        public static int panel_filters   = 0x7f0b006c;
        public static int panel_text      = 0x7f0b006f;
        public static int panel_brush     = 0x7f0b0069;
        public static int panel_rotate    = 0x7f0b006e;

        private layout() {}
    }

    public static final class drawable {
        public static int bg_topbar             = 0x7f070083;
        public static int bg_panel              = 0x7f07007f;
        public static int bg_chip               = 0x7f07007a;
        public static int bg_canvas_info        = 0x7f070079;
        public static int bg_empty_screen       = 0x7f07007c;
        public static int bg_tool_tab           = 0x7f070081;
        public static int bg_tool_indicator      = 0x7f070080;
        public static int bg_toolrail            = 0x7f070082;
        public static int bg_dialog_preview      = 0x7f07007b;
        public static int bg_filter_item         = 0x7f07007d;
        public static int bg_filter_selected     = 0x7f07007e;
        public static int ic_back   = 0x7f070092;
        public static int ic_undo   = 0x7f0700ab;
        public static int ic_redo   = 0x7f0700a7;
        public static int ic_save   = 0x7f0700a8;
        public static int ic_share  = 0x7f0700aa;
        public static int ic_compare = 0x7f07009b;
        public static int ic_gallery = 0x7f07009c;
        public static int ic_launcher = 0x7f07009e;
        public static int ic_lock    = 0x7f07009f;

        private drawable() {}
    }

    public static final class color {
        public static int amber        = 0x7f05001b;
        public static int amber_deep   = 0x7f05001d;
        public static int amber_bright = 0x7f05001c;
        public static int cool         = 0x7f050037;
        public static int cool_deep    = 0x7f050038;
        public static int bg           = 0x7f050024;
        public static int bg_deep      = 0x7f050025;
        public static int surface      = 0x7f05030e;
        public static int surface_high = 0x7f05030f;
        public static int stroke       = 0x7f05030c;
        public static int stroke_soft  = 0x7f05030d;
        public static int text         = 0x7f05031e;
        public static int text_secondary = 0x7f050320;
        public static int text_dim     = 0x7f05031f;
        public static int on_amber    = 0x7f0502fb;
        public static int on_cool     = 0x7f0502fc;
        public static int danger      = 0x7f050039;
        public static int ok          = 0x7f0502fa;
        public static int black       = 0x7f050026;
        public static int white       = 0x7f050324;
        public static int transparent = 0x7f050323;
        public static int scrim       = 0x7f050307;
        public static int checker_a    = 0x7f050035;
        public static int checker_b    = 0x7f050036;
        public static int swatch_black = 0x7f050311;
        public static int swatch_white = 0x7f050317;
        public static int swatch_red   = 0x7f050316;
        public static int swatch_amber = 0x7f050310;
        public static int swatch_green = 0x7f050314;
        public static int swatch_cyan  = 0x7f050313;
        public static int swatch_blue  = 0x7f050312;
        public static int swatch_pink  = 0x7f050315;

        private color() {}
    }

    public static final class dimen {
        public static int body           = 0x7f060052;
        public static int brand_title    = 0x7f060053;
        public static int heading        = 0x7f060095;
        public static int label          = 0x7f0600a0;
        public static int topbar_height  = 0x7f06032f;
        public static int toolrail_height = 0x7f060326;
        public static int panel_height   = 0x7f06031f;
        public static int screen_pad     = 0x7f060322;
        public static int panel_pad      = 0x7f060320;
        public static int touch_min      = 0x7f060330;
        public static int thumb          = 0x7f060325;
        public static int swatch         = 0x7f060323;
        public static int picker_primary_height = 0x7f060321;
        public static int tab_label      = 0x7f060324;

        private dimen() {}
    }

    public static final class id {
        public static int addTextBtn = 0x7f080044;
        public static int applyColor = 0x7f08004b;
        public static int applyLight = 0x7f08004c;
        public static int backBtn = 0x7f080054;
        public static int brandLogo = 0x7f08005c;
        public static int brandSubtitle = 0x7f08005d;
        public static int brandTagline = 0x7f08005e;
        public static int brandTitle = 0x7f08005f;
        public static int brushColors = 0x7f080060;
        public static int brushDoneBtn = 0x7f080061;
        public static int brushLayer = 0x7f080062;
        public static int brushUndoBtn = 0x7f080063;
        public static int brushWidthValue = 0x7f080064;
        public static int canvasSize = 0x7f080067;
        public static int canvasWrap = 0x7f080068;
        public static int compareBadge = 0x7f080079;
        public static int compareBtn = 0x7f08007a;
        public static int cropOutput = 0x7f080085;
        public static int editorState = 0x7f0800a8;
        public static int emptyState = 0x7f0800ab;
        public static int eyebrow = 0x7f0800b4;
        public static int filterStrip = 0x7f0800ba;
        public static int flipHBtn = 0x7f0800c2;
        public static int flipVBtn = 0x7f0800c3;
        public static int loadProgress = 0x7f0800ed;
        public static int panelBrush = 0x7f08014a;
        public static int panelColor = 0x7f08014b;
        public static int panelCrop = 0x7f08014c;
        public static int panelFilters = 0x7f08014d;
        public static int panelHost = 0x7f08014e;
        public static int panelLight = 0x7f08014f;
        public static int panelRotate = 0x7f080150;
        public static int panelScroll = 0x7f080151;
        public static int panelText = 0x7f080152;
        public static int photoImage = 0x7f08015d;
        public static int pickHint = 0x7f08015e;
        public static int pickPhotoBtn = 0x7f08015f;
        public static int privacyNote = 0x7f080164;
        public static int ratio169 = 0x7f080169;
        public static int ratio34 = 0x7f08016a;
        public static int ratio43 = 0x7f08016b;
        public static int ratio916 = 0x7f08016c;
        public static int ratioOriginal = 0x7f08016d;
        public static int ratioSquare = 0x7f08016e;
        public static int redoBtn = 0x7f080170;
        public static int resetBtn = 0x7f080172;
        public static int root = 0x7f080178;
        public static int rotateLeftBtn = 0x7f080179;
        public static int rotateRightBtn = 0x7f08017a;
        public static int rotateSize = 0x7f08017b;
        public static int saveBtn = 0x7f08017e;
        public static int seekBrightness = 0x7f080193;
        public static int seekBrushWidth = 0x7f080194;
        public static int seekContrast = 0x7f080195;
        public static int seekSaturation = 0x7f080196;
        public static int seekWarmth = 0x7f080197;
        public static int shareBtn = 0x7f08019b;
        public static int textColors = 0x7f0801cc;
        public static int textDoneBtn = 0x7f0801cd;
        public static int textInput = 0x7f0801cf;
        public static int textLayer = 0x7f0801d0;
        public static int textPreview = 0x7f0801d1;
        public static int textSizeSeek = 0x7f0801d2;
        public static int textSizeValue = 0x7f0801d3;
        public static int toolBrush = 0x7f0801e6;
        public static int toolBrushIndicator = 0x7f0801e7;
        public static int toolBrushLabel = 0x7f0801e8;
        public static int toolColor = 0x7f0801e9;
        public static int toolColorIndicator = 0x7f0801ea;
        public static int toolColorLabel = 0x7f0801eb;
        public static int toolCrop = 0x7f0801ec;
        public static int toolCropIndicator = 0x7f0801ed;
        public static int toolCropLabel = 0x7f0801ee;
        public static int toolFilters = 0x7f0801ef;
        public static int toolFiltersIndicator = 0x7f0801f0;
        public static int toolFiltersLabel = 0x7f0801f1;
        public static int toolLight = 0x7f0801f2;
        public static int toolLightIndicator = 0x7f0801f3;
        public static int toolLightLabel = 0x7f0801f4;
        public static int toolRail = 0x7f0801f5;
        public static int toolRotate = 0x7f0801f6;
        public static int toolRotateIndicator = 0x7f0801f7;
        public static int toolRotateLabel = 0x7f0801f8;
        public static int toolText = 0x7f0801f9;
        public static int toolTextIndicator = 0x7f0801fa;
        public static int toolTextLabel = 0x7f0801fb;
        public static int topBar = 0x7f0801fd;
        public static int undoBtn = 0x7f08020c;
        public static int valueBrightness = 0x7f080211;
        public static int valueContrast = 0x7f080212;
        public static int valueSaturation = 0x7f080213;
        public static int valueWarmth = 0x7f080214;

        private id() {}
    }

    public static final class string {
        public static int app_name = 0x7f0e001e;
        // Toolbar / generic
        public static int cd_back = 0x7f0e003f;
        public static int cd_undo = 0x7f0e004f;
        public static int cd_redo = 0x7f0e0044;
        public static int cd_save = 0x7f0e0045;
        public static int cd_share = 0x7f0e0046;
        public static int cd_compare = 0x7f0e0041;
        public static int compare_badge = 0x7f0e005a;
        public static int cd_image = 0x7f0e0043;
        public static int pick_photo = 0x7f0e00f3;
        // Picker empty state
        public static int pick_photo_hint = 0x7f0e00f4;
        public static int privacy_note = 0x7f0e00f6;
        public static int loading_photo = 0x7f0e0082;
        // Main tool rail labels
        public static int tool_crop = 0x7f0e0120;
        public static int tool_color = 0x7f0e011f;
        public static int tool_light = 0x7f0e0122;
        public static int tool_filters = 0x7f0e0121;
        public static int tool_text = 0x7f0e0124;
        public static int tool_brush = 0x7f0e011e;
        public static int tool_rotate = 0x7f0e0123;
        // Panels — generic
        public static int apply = 0x7f0e0020;
        public static int reset = 0x7f0e00fd;
        public static int current_size = 0x7f0e005e;
        public static int output_size = 0x7f0e00e9;
        // Crop
        public static int crop_title = 0x7f0e005d;
        public static int crop_hint = 0x7f0e005c;
        public static int ratio_original = 0x7f0e00f9;
        public static int ratio_square = 0x7f0e00fb;
        public static int ratio_sixteen_nine = 0x7f0e00fa;
        public static int ratio_nine_sixteen = 0x7f0e00f8;
        public static int ratio_four_three = 0x7f0e00f7;
        public static int ratio_three_four = 0x7f0e00fc;
        // Color
        public static int color_title = 0x7f0e0059;
        public static int brightness = 0x7f0e0029;
        public static int contrast = 0x7f0e005b;
        public static int saturation = 0x7f0e0105;
        public static int value_zero = 0x7f0e0127;
        public static int value_positive = 0x7f0e0126;
        public static int value_negative = 0x7f0e0125;
        public static int flip_horizontal = 0x7f0e007c;
        public static int flip_vertical = 0x7f0e007d;
        // Light
        public static int light_title = 0x7f0e0081;
        public static int warmth = 0x7f0e0128;
        public static int adjust_hint = 0x7f0e001b;
        // Filters
        public static int filters_title = 0x7f0e007b;
        public static int filters_hint = 0x7f0e007a;
        public static int filter_original = 0x7f0e0075;
        public static int filter_bw = 0x7f0e0071;
        public static int filter_sepia = 0x7f0e0076;
        public static int filter_vintage = 0x7f0e0077;
        public static int filter_cool = 0x7f0e0072;
        public static int filter_warm = 0x7f0e0079;
        public static int filter_vivid = 0x7f0e0078;
        public static int filter_faded = 0x7f0e0073;
        public static int filter_aqua = 0x7f0e0070;
        public static int filter_noir = 0x7f0e0074;
        // Text overlay
        public static int text_add = 0x7f0e0112;
        public static int text_title = 0x7f0e011d;
        public static int text_hint = 0x7f0e0117;
        public static int text_size = 0x7f0e011b;
        public static int text_color = 0x7f0e0114;
        public static int text_add_confirm = 0x7f0e0113;
        public static int text_dialog_title = 0x7f0e0115;
        public static int text_hint_input = 0x7f0e0118;
        public static int text_empty_error = 0x7f0e0116;
        public static int text_overlay_desc = 0x7f0e0119;
        // Brush
        public static int brush_title = 0x7f0e0033;
        public static int brush_width = 0x7f0e0035;
        public static int brush_color_black = 0x7f0e002b;
        public static int brush_color_white = 0x7f0e0031;
        public static int brush_color_red = 0x7f0e0030;
        public static int brush_color_amber = 0x7f0e002a;
        public static int brush_color_green = 0x7f0e002e;
        public static int brush_color_cyan = 0x7f0e002d;
        public static int brush_color_blue = 0x7f0e002c;
        public static int brush_color_pink = 0x7f0e002f;
        public static int brush_hint = 0x7f0e0032;
        // Text overlay preview
        public static int text_preview_sample = 0x7f0e011a;
        public static int text_size_value = 0x7f0e011c;
        // Rotate
        public static int rotate_title = 0x7f0e0104;
        public static int rotate_left = 0x7f0e0102;
        public static int rotate_right = 0x7f0e0103;
        public static int rotate_hint = 0x7f0e0101;
        // Save / Share / Errors
        public static int saved_title = 0x7f0e0107;
        public static int saved_path = 0x7f0e0106;
        public static int share = 0x7f0e010c;
        public static int share_chooser = 0x7f0e010d;
        public static int error_decode_title = 0x7f0e0063;
        public static int error_decode_message = 0x7f0e0062;
        public static int error_save_title = 0x7f0e0066;
        public static int error_save_message = 0x7f0e0065;
        public static int error_share_title = 0x7f0e0068;
        public static int error_share_message = 0x7f0e0067;
        public static int permission_title = 0x7f0e00f2;
        public static int permission_message = 0x7f0e00f1;
        public static int permission_grant = 0x7f0e00f0;
        public static int permission_denied = 0x7f0e00ef;
        // Reset / Exit
        public static int reset_title = 0x7f0e0100;
        public static int reset_message = 0x7f0e00ff;
        public static int reset_confirm = 0x7f0e00fe;
        public static int already_empty = 0x7f0e001c;
        public static int cancel = 0x7f0e003e;
        public static int exit_title = 0x7f0e006b;
        public static int exit_message = 0x7f0e006a;
        public static int exit_confirm = 0x7f0e0069;
        public static int stay = 0x7f0e0111;
        // Extra
        public static int filter_applied = 0x7f0e006f;
        public static int pixel_size = 0x7f0e00f5;
        public static int no_strokes = 0x7f0e00e8;
        public static int brush_undo = 0x7f0e0034;
        // Brand / Empty state / Dialog
        public static int logo_desc = 0x7f0e0083;
        public static int brand_subtitle = 0x7f0e0027;
        public static int brand_tagline = 0x7f0e0028;
        public static int empty_eyebrow = 0x7f0e0060;
        public static int done = 0x7f0e005f;
        public static int close = 0x7f0e0058;
        public static int brush_width_value = 0x7f0e0036;
        public static int cd_tool_crop = 0x7f0e0049;
        public static int cd_tool_color = 0x7f0e0048;
        public static int cd_tool_light = 0x7f0e004b;
        public static int cd_tool_filters = 0x7f0e004a;
        public static int cd_tool_text = 0x7f0e004e;
        public static int cd_tool_brush = 0x7f0e0047;
        public static int cd_tool_rotate = 0x7f0e004d;
        public static int cd_brush_layer = 0x7f0e0040;
        public static int cd_tool_rail = 0x7f0e004c;
        public static int cd_filter_item = 0x7f0e0042;
        public static int chip_color = 0x7f0e0054;
        public static int chip_crop = 0x7f0e0055;
        public static int chip_brush = 0x7f0e0053;
        public static int chip_filters = 0x7f0e0056;

        private string() {}
    }

    public static final class style {
        public static int Theme_FotoMaster = 0x7f0f0237;
        public static int ThemeOverlay_FotoMaster_Dialog = 0x7f0f028f;
        public static int ShapeAppearance_FotoMaster_Dialog = 0x7f0f015b;
        // Generic styles
        public static int TopIconButton = 0x7f0f02f8;
        public static int Button_Primary = 0x7f0f0121;
        public static int Button_Tonal = 0x7f0f0122;
        public static int Button_Outlined = 0x7f0f011f;
        public static int Button_Panel = 0x7f0f0120;
        public static int RatioChip = 0x7f0f0148;
        public static int SeekBar_FotoMaster = 0x7f0f015a;
        public static int Text_Brand = 0x7f0f019b;
        public static int Text_Eyebrow = 0x7f0f019d;
        public static int Text_Label = 0x7f0f019e;
        public static int Text_Chip = 0x7f0f019c;
        public static int Text_PanelTitle = 0x7f0f019f;
        public static int Text_Value = 0x7f0f01a2;
        public static int Text_ToolTab = 0x7f0f01a1;
        public static int Text_Tagline = 0x7f0f01a0;
        public static int Text_Body = 0x7f0f019a;

        private style() {}
    }

    public static final class xml {
        public static int file_paths = 0x7f110000;

        private xml() {}
    }

}
