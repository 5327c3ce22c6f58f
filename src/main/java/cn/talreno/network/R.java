package cn.talreno.network;

public final class R {
    public static final class string {
        public static final int action_settings = 2131165301;
        public static final int app_name = 2131165303;
        public static final int err_nouser = 2131165311;
        public static final int err_param = 2131165312;
        public static final int err_pwd = 2131165313;
        public static final int err_sign_file = 2131165314;
        public static final int err_sign_pwd = 2131165315;
        public static final int err_sign_pwd_unkonw = 2131165316;
        public static final int err_unknow = 2131165317;
        public static final int hello_world = 2131165323;
    }
}
