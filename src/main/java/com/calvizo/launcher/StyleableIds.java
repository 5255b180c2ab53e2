package com.calvizo.launcher;

/**
 * The attribute arrays of the launcher's custom views, read by index with
 * obtainStyledAttributes. Each array lists its attributes in the order their indices name.
 */
public final class StyleableIds {

    private StyleableIds() {
    }

    public static final class Styleable {

        private Styleable() {
        }

        /** 0 unreached color, 1 reached color, 2 reached height, 3 unreached height, 4 text size,
         * 5 text color, 6 text offset, 7 text visibility (0 shown) */
        public static final int[] HorizontalProgressBar = R.styleable.HorizontalProgressBar;
        /** 0 radius */
        public static final int[] RoundProgressBar = R.styleable.RoundProgressBar;
        /** 0 drawable, 1 inset */
        public static final int[] RoundDrawableProgressBar = R.styleable.RoundDrawableProgressBar;
        /** 0 the most markers shown */
        public static final int[] PageIndicator = R.styleable.PageIndicator;
        /** 0 icon, 1 title, 2 text */
        public static final int[] OverlayWarningView = R.styleable.OverlayWarningView;
        /** 0 drawable, 1 text */
        public static final int[] OverlayLoadingView = R.styleable.OverlayLoadingView;
        /** 0 float over media, 1 layout, 2 second layout, 3 media height, 4 media height ratio,
         * 5 width ratio */
        public static final int[] AdViewStyle = R.styleable.AdViewStyle;
        /** 0 alpha, 1 frame delay, 2 duration, 3 (unused), 4 color, 5 centered, 6 mode, 7 inset */
        public static final int[] RippleView = R.styleable.RippleView;
        /** 0 icon on, 1 icon off, 2 switch on, 3 switch off, 4 title, 5 status, 6 switch shown
         * (0 no, 1 yes) */
        public static final int[] SettingsItem = R.styleable.SettingsItem;
        /** 0 label */
        public static final int[] NumberKeyboard = R.styleable.NumberKeyboard;
    }
}
