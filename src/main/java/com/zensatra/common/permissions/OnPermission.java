package com.zensatra.common.permissions;

import java.util.List;

/**
 * 权限请求结果
 */
public interface OnPermission {
    /**
     * 有权限被授予
     *
     * @param granted 已授予的权限
     * @param all     是否全部授予
     */
    void hasPermission(List<String> granted, boolean all);

    /**
     * 没有任何权限被授予
     *
     * @param denied 被拒绝的权限
     * @param never  是否有权限被永久拒绝
     */
    void noPermission(List<String> denied, boolean never);
}
