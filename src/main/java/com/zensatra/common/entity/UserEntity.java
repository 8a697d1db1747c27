/*
 * Mutable holder for the signed-in user's identity and order values. Every field starts as an
 * empty string, so a fresh instance returns "" rather than null until a setter changes it.
 */
package com.zensatra.common.entity;

/**
 * 用户信息
 */
public class UserEntity {
    /**
     * Empty-string defaults mean getters return null only if a setter was passed null.
     */
    private String uid = "";
    private String gid = "";
    private String username = "";
    private String token = "";
    private String order_num = "";
    private String role_id = "";

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getGid() {
        return gid;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * Token has no setter, so it stays "" unless set by reflection.
     */
    public String getToken() {
        return token;
    }

    public String getOrder_num() {
        return order_num;
    }

    public void setOrder_num(String order_num) {
        this.order_num = order_num;
    }

    public String getRole_id() {
        return role_id;
    }

    public void setRole_id(String role_id) {
        this.role_id = role_id;
    }
}
