/*
 * Holds the parsed jump target for the activity popup: a status code and a nested data object with
 * a tab name, a URL and an APK string. All fields are private with getters only, so values arrive
 * only through field-level deserialization.
 */
package com.zensatra.bean;

/**
 * 活动弹窗页面的跳转数据
 */
public class ActiveEntity {
    private String statusCode;
    private DataBean data;

    public String getStatusCode() {
        return statusCode;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String tap_name;
        private String url;
        private String apk;

        public String getTap_name() {
            return tap_name;
        }

        public String getUrl() {
            return url;
        }

        public String getApk() {
            return apk;
        }
    }
}
