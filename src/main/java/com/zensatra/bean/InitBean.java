/*
 * Holds the parsed init response: the values for the session, a link for the menu red-dot data,
 * template and popup switches, raw analytics data, and a list of page entries. Each page entry
 * carries its resource, title, menu key, URL and a nested parameter object. All classes here
 * expose getters only, so values come from field-level deserialization, and field names stand for
 * the JSON keys.
 */
package com.zensatra.bean;

import com.google.gson.JsonObject;

import java.util.List;

/**
 * 初始化接口数据
 */
public class InitBean {
    private String url;
    private String gid;
    private String ctype;
    private String type;
    private String deviceno;
    private String doturl;
    private String template_id;
    private String popups_onoff;
    private String popups_template_id;
    /**
     * Kept as an untyped JsonObject, so its keys are not checked here and readers must look them
     * up by name.
     */
    private JsonObject analytics_data;
    /**
     * Null when the response has no fpages key, so callers should check it before iterating.
     */
    private List<FpagesBean> fpages;

    public String getUrl() {
        return url;
    }

    public String getGid() {
        return gid;
    }

    public String getCtype() {
        return ctype;
    }

    public String getType() {
        return type;
    }

    public String getDeviceno() {
        return deviceno;
    }

    public String getDoturl() {
        return doturl;
    }

    public String getTemplate_id() {
        return template_id;
    }

    public String getPopups_onoff() {
        return popups_onoff;
    }

    public String getPopups_template_id() {
        return popups_template_id;
    }

    public JsonObject getAnalytics_data() {
        return analytics_data;
    }

    public List<FpagesBean> getFpages() {
        return fpages;
    }

    /**
     * One page entry in fpages; menu is a string key and params holds the identity values for that
     * page.
     */
    public static class FpagesBean {
        private String res;
        private String title;
        private String menu;
        private String url;
        private ParamsBean params;

        public String getRes() {
            return res;
        }

        public String getTitle() {
            return title;
        }

        public String getMenu() {
            return menu;
        }

        public String getUrl() {
            return url;
        }

        public ParamsBean getParams() {
            return params;
        }

        /**
         * Identity values attached to one page entry, all kept as strings.
         */
        public static class ParamsBean {
            private String gid;
            private String uid;
            private String username;
            private String ctype;
            private String type;

            public String getGid() {
                return gid;
            }

            public String getUid() {
                return uid;
            }

            public String getUsername() {
                return username;
            }

            public String getCtype() {
                return ctype;
            }

            public String getType() {
                return type;
            }
        }
    }
}
