/*
 * Holds the parsed popup response: an integer status and a data object with the show flag, times,
 * size, URL, content and whether the popup may be cancelled.
 */
package com.zensatra.bean;

/**
 * 弹窗接口数据
 */
public class PopupBean {
    private int status;
    private DataBean data;

    public int getStatus() {
        return status;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private boolean is_show;
        private String times;
        /**
         * Sizes and times are strings, not numbers, so callers must parse them and handle bad or
         * empty values.
         */
        private String size_x;
        private String size_y;
        private String url;
        private String content;
        private boolean cancelable;

        /**
         * The getter name follows the boolean field is_show, so the accessor reads isIs_show.
         */
        public boolean isIs_show() {
            return is_show;
        }

        public String getTimes() {
            return times;
        }

        public String getSize_x() {
            return size_x;
        }

        public String getSize_y() {
            return size_y;
        }

        public String getUrl() {
            return url;
        }

        public String getContent() {
            return content;
        }

        public boolean isCancelable() {
            return cancelable;
        }
    }
}
