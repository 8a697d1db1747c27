/*
 * Plain mutable holder for one menu tab: display name, numeric id and a count, set and read
 * through setters and getters.
 */
package com.zensatra.bean;

/**
 * 菜单 tab
 */
public class TabBean {
    private String tabName;
    private int tabId;
    /**
     * Starts at 0 until setNum is called.
     */
    private int num;

    public String getTabName() {
        return tabName;
    }

    public void setTabName(String tabName) {
        this.tabName = tabName;
    }

    public int getTabId() {
        return tabId;
    }

    public void setTabId(int tabId) {
        this.tabId = tabId;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }
}
