package mybooks.abcdefghijklmn;

public final class R {

    public static final class anim {
        public static final int welcome_alpha = 2130968576;
    }

    public static final class attr {
    }

    public static final class color {
        public static final int red = 2131034112;
    }

    public static final class drawable {
        public static final int bar = 2130837504;
        public static final int bg = 2130837505;
        public static final int blu = 2130837513;
        public static final int blue = 2130837510;
        public static final int delete = 2130837506;
        public static final int hui = 2130837511;
        public static final int icon = 2130837507;
        public static final int menu_bg = 2130837508;
        public static final int okey = 2130837512;
        public static final int speaker = 2130837509;
    }

    public static final class id {
        public static final int books = 2131230728;
        public static final int browser = 2131230723;
        public static final int butml = 2131230729;
        public static final int butplay = 2131230730;
        public static final int butset = 2131230731;
        public static final int buttVideogb1 = 2131230736;
        public static final int buttonimggb = 2131230727;
        public static final int dg = 2131230720;
        public static final int div_main = 2131230726;
        public static final int imageVideo1 = 2131230735;
        public static final int scrollView1 = 2131230732;
        public static final int textView1 = 2131230725;
        public static final int textViews1 = 2131230722;
        public static final int textVw1 = 2131230733;
        public static final int videoView1 = 2131230734;
        public static final int webuttgb = 2131230724;
        public static final int welcome_image_view = 2131230721;
    }

    public static final class layout {
        public static final int book = 2130903040;
        public static final int gg = 2130903041;
        public static final int img = 2130903042;
        public static final int main = 2130903043;
        public static final int pop = 2130903044;
        public static final int txtview = 2130903045;
        public static final int video = 2130903046;
    }

    public static final class string {
        public static final int app_name = 2131099651;
        public static final int hello = 2131099650;
        public static final int shader_transition_fs = 2131099649;
        public static final int shader_transition_vs = 2131099648;
    }

    public static final class style {
        public static final int Theme_CustomDialog = 2131165185;
        public static final int Transparent = 2131165184;
    }
}
