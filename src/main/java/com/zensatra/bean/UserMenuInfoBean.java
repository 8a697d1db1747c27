/*
 * Holds the parsed red-dot data for menus: a hide-day value, a global show flag as an int, and a
 * per-menu list with red count, reduce count and a show flag each.
 */
package com.zensatra.bean;

import java.util.List;

/**
 * 菜单红点数据（doturl 接口）
 */
public class UserMenuInfoBean {
    private String hide_day;
    /**
     * An int flag, not a boolean, so callers compare it against a number.
     */
    private int is_show_red;
    private List<MenusBean> menus;

    public String getHide_day() {
        return hide_day;
    }

    public int getIs_show_red() {
        return is_show_red;
    }

    public List<MenusBean> getMenus() {
        return menus;
    }

    public static class MenusBean {
        private String menu;
        private int red_num;
        private int reduce_num;
        private int is_show_red;

        public String getMenu() {
            return menu;
        }

        public int getRed_num() {
            return red_num;
        }

        /**
         * The only setter in this file, so callers can change a menu's red count after parsing.
         */
        public void setRed_num(int red_num) {
            this.red_num = red_num;
        }

        public int getReduce_num() {
            return reduce_num;
        }

        public int getIs_show_red() {
            return is_show_red;
        }
    }
}
