package yo.lib.mp.model.mp;

public final class R {
    private R() {
    }

    public static final class drawable {
        public static int all_landscapes_available = 2131230844;
        public static int author_landscape_512 = 2131230846;
        public static int egg_hunt_512 = 2131230916;
        public static int fillwords_72x72 = 2131230921;
        public static int ic_ambulance = 2131230943;
        public static int ic_cloud_queue_grey_24dp = 2131230989;
        public static int ic_heart_outline_grey600_24dp = 2131231011;
        public static int ic_landscape_gray600_24dp = 2131231028;
        public static int ic_location_city_grey_24dp = 2131231031;
        public static int ic_map_grey600_24dp = 2131231036;
        public static int ic_now_wallpaper_grey600_24dp = 2131231061;
        public static int ic_radar_grey600_24dp = 2131231072;
        public static int ic_report_weather_gray = 2131231082;
        public static int ic_send_grey600_24dp = 2131231093;
        public static int ic_settings_vector_grey600_24dp = 2131231098;
        public static int ic_share_grey600_24dp = 2131231102;
        public static int ic_yowindow_24 = 2131231131;
        public static int ic_yowindow_circle_icon = 2131231133;
        public static int new_york_no_ads = 2131231385;
        public static int notification_forecast = 2131231396;
        public static int ocean_promo_512 = 2131231403;
        public static int open_any_landscape = 2131231404;
        public static int paris_original = 2131231410;
        public static int radar_preview = 2131231420;
        public static int sber_gradient = 2131231430;
        public static int station_promo_512 = 2131231443;
        public static int temperature_status = 2131231641;
        public static int venice_water = 2131231655;

        private drawable() {
        }
    }

    public static final class xml {
        public static int remote_config_defaults = 2132279314;

        private xml() {
        }
    }

    public static final class color {
        public static int default_icon_color = 2131099739;
        public static int grey_icon_tint = 2131099806;

        private color() {
        }
    }
}
