package com.zensatra.manager;

/**
 * 由 SDKManager 统一管理的模块
 */
public interface IManager {
    /**
     * Release hook for a module registered with SDKManager.
     */
    void destroy();
}
