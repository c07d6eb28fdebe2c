package com.galnetia.common;

public final class R {
    public static final class color {
        public static final int black = 2131361795;
        /** Dialog的按钮文字颜色 */
        public static final int dlg_button_txt = 2131361825;
        /** Dialog的内容文字颜色 */
        public static final int dlg_msg_txt = 2131361826;
        /** Dialog的标题文字颜色 */
        public static final int dlg_title_txt = 2131361827;
        /** Dialog的背景色 */
        public static final int dlg_window_bg = 2131361828;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131034112;

        public static final int AppTheme = 2131034114;

        /** 加载进度条风格 */
        public static final int GalnetiaHorizontalProgress = 2131034116;
    }

    public static final class id {
        /** Dialog的按钮部分 */
        public static final int dlg_button_layout = 2131427328;
        /** Dialog的内容部分 */
        public static final int dlg_content_layout = 2131427329;
        public static final int dlg_progress = 2131427330;
        /** Dialog的标题部分 */
        public static final int dlg_title_layout = 2131427331;
    }

    public static final class layout {
        public static final int activity_main = 2130903063;

        public static final int main = 2130903152;

        public static final int dlg_horizontal_progress = 2130903102;

    }

    public static final class dimen {
        /** Dialog的按钮区域的水平边距 */
        public static final int dlg_button_h_padding = 2131099683;
        /** Dialog的按钮文字大小 */
        public static final int dlg_button_txt_size = 2131099684;
        /** Dialog的按钮区域的垂直边距 */
        public static final int dlg_button_v_padding = 2131099685;
        /** Dialog的内容区域的水平边距 */
        public static final int dlg_msg_h_padding = 2131099686;
        /** Dialog的内容文字大小 */
        public static final int dlg_msg_txt_size = 2131099687;
        /** Dialog的内容区域的垂直边距 */
        public static final int dlg_msg_v_padding = 2131099688;
        /** Dialog的进度条高度 */
        public static final int dlg_progress_height = 2131099689;
        /** Dialog的标题区域的水平边距 */
        public static final int dlg_title_h_padding = 2131099690;
        /** Dialog的标题文字大小 */
        public static final int dlg_title_txt_size = 2131099691;
        /** Dialog的标题区域的垂直边距 */
        public static final int dlg_title_v_padding = 2131099692;
    }

    public static final class string {
        public static final int app_name = 2131296292;
    }

    public static final class drawable {
        public static final int ic_launcher = 2130837578;

        public static final int progress1 = 2130837652;

        public static final int progress2 = 2130837653;

        public static final int progress3 = 2130837654;

        public static final int progress4 = 2130837655;

        public static final int progress_horizontal = 2130837656;

        public static final int progress_indeterminate = 2130837657;

    }
}
