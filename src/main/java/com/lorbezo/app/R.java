package com.lorbezo.app;

/**
 * Auto-generated R class for PDF Reader app
 * 
 * Resource IDs
 */
public final class R {
    
    private R() {}
    
    /**
     * Color resources
     */
    public static final class color {
        private color() {}
        
        public static int primary = 2130837539;
        public static int primary_variant = 2130837540;
        public static int secondary = 2130837541;
        public static int secondary_variant = 2130837542;
        public static int background = 2130837506;
        public static int surface = 2130837543;
        public static int error = 2130837523;
        public static int on_primary = 2130837536;
        public static int on_secondary = 2130837537;
        public static int on_background = 2130837534;
        public static int on_surface = 2130837538;
        public static int on_error = 2130837535;
        
        // Dark mode colors
        public static int dark_background = 2130837520;
        public static int dark_surface = 2130837522;
        public static int dark_on_surface = 2130837521;
        
        // Annotation colors
        public static int highlight_yellow = 2130837530;
        public static int highlight_green = 2130837528;
        public static int highlight_blue = 2130837527;
        public static int highlight_pink = 2130837529;
        
        public static int freehand_black = 2130837524;
        public static int freehand_red = 2130837526;
        public static int freehand_blue = 2130837525;
        
        // Launcher icon
        public static int ic_launcher_background = 2130837531;
    }
    
    /**
     * String resources
     */
    public static final class string {
        private string() {}
        
        public static int app_name = 2131296259;
        
        // Welcome screen
        public static int welcome_title = 2131296404;
        public static int welcome_subtitle = 2131296403;
        public static int open_from_device = 2131296361;
        public static int open_pdf = 2131296362;
        public static int recent_files = 2131296369;
        
        // PDF Viewer
        public static int go_to_page = 2131296343;
        public static int page_of = 2131296364;
        public static int previous_page = 2131296366;
        public static int next_page = 2131296350;
        public static int rotate_page = 2131296371;
        
        // Annotations
        public static int annotations = 2131296258;
        public static int highlight = 2131296344;
        public static int freehand = 2131296342;
        public static int text_note = 2131296386;
        public static int signature = 2131296379;
        public static int clear = 2131296274;
        public static int undo = 2131296402;
        public static int done = 2131296334;
        
        // OCR
        public static int ocr_text = 2131296357;
        public static int ocr_processing = 2131296355;
        public static int ocr_result = 2131296356;
        
        // Search
        public static int search_in_pdf = 2131296375;
        public static int search_hint = 2131296374;
        public static int no_results = 2131296352;
        
        // Page Management
        public static int page_management = 2131296363;
        public static int add_bookmark = 2131296256;
        public static int remove_bookmark = 2131296370;
        public static int bookmarks = 2131296261;
        public static int thumbnails = 2131296387;
        public static int delete_page = 2131296332;
        public static int confirm_delete_page = 2131296297;
        
        // Settings & Actions
        public static int dark_mode = 2131296298;
        public static int export_pdf = 2131296341;
        public static int share_pdf = 2131296377;
        
        // Dialogs
        public static int save = 2131296372;
        public static int cancel = 2131296273;
        public static int ok = 2131296359;
        public static int close = 2131296275;
        
        // Errors
        public static int error_loading_pdf = 2131296338;
        public static int no_pdf_loaded = 2131296351;
        public static int invalid_page = 2131296347;
        public static int error_opening_file = 2131296339;
        
        // Placeholder
        public static int no_text_found = 2131296353;
        public static int enter_note = 2131296336;
        public static int bookmark_name = 2131296260;
        public static int enter_page_number = 2131296337;
        
        // Signature
        public static int place_signature = 2131296365;
        public static int sign_here = 2131296378;
    }
    
    /**
     * Drawable resources
     */
    public static final class drawable {
        private drawable() {}
        public static int ic_launcher_foreground = 2130968604;
    }
    
    /**
     * Mipmap resources
     */
    public static final class mipmap {
        private mipmap() {}
        public static int ic_launcher = 2131230720;
        public static int ic_launcher_round = 2131230721;
    }
    
    /**
     * Style resources
     */
    public static final class style {
        private style() {}
        public static int Theme_LorbeZo = 2131361800;
    }
    
    /**
     * XML resources
     */
    public static final class xml {
        private xml() {}
        public static int file_paths = 2131492864;
    }
}
