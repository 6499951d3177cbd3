package com.lansarix.triviasurvivalnew.resources;

public final class R {
    private R()  {}

    public static final class drawable {
        private drawable() {}
        public static final  int background_circle = 2131099732;
    }

    public static final class id {
        private id() {}
        public static final  int app_logo = 2131165209;
        public static final  int skip_view = 2131165307;
        public static final  int splash_container = 2131165310;
        public static final  int splash_holder = 2131165311;
    }

    public static final class layout {
        private layout() {}
        public static final  int activity_splash = 2131296283;
    }

    public static final class mipmap {
        private mipmap() {}
        public static final  int ic_launcher = 2131361793;

        public static final  int ic_launcher_round = 2131361796;

        public static final  int splash_app_login = 2131361797;
    }

    public static final class string {
        private string() {}
        public static final  int app_name = 2131427359;
        public static final  int facebook_app_id = 2131427403;
        public static final  int permission_allow = 2131427411;
        public static final  int permission_cancel = 2131427412;
        public static final  int permission_desc = 2131427413;
        public static final  int permission_title = 2131427414;
        public static final  int server_client_id = 2131427424;
        public static final  int share_cancel = 2131427425;
        public static final  int share_error = 2131427426;
        public static final  int share_info = 2131427427;
        public static final  int share_subject = 2131427428;
        public static final  int share_success = 2131427429;
    }

    public static final class xml {
        private xml() {}
        public static final  int file_paths = 2131623936;
    }
}
