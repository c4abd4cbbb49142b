package com.jalralin.graphicproc;

import com.jalralin.instashot.R;

/**
 * Resource ids the overlay items use.
 */
public class GraphicResources {
    private GraphicResources() {
    }

    public static class Colors {
        /**
         * Frame of a selected sticker.
         */
        public static final int borderColor = R.color.graphic_border_color;
        /**
         * Frame of a selected text.
         */
        public static final int textBorder = R.color.graphic_text_border;
        public static final int textHighlight = R.color.graphic_text_highlight;
        /**
         * Fill behind a text that has a background.
         */
        public static final int textBackground = R.color.graphic_text_background;

        private Colors() {
        }
    }
}
