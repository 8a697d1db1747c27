/*
 * Wraps only a nested data holder whose single field is a group id string.
 */
package com.zensatra.bean;

/**
 * 用户数据
 */
public class UserBean {

    public static class DataBean {
        private String groupid;

        public String getGroupid() {
            return groupid;
        }
    }
}
