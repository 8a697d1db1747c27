package com.zensatra.common.widget.dialog;

/**
 * 弹窗视图处理（由子类的 viewHandler() 提供）
 */
public interface ViewHandlerListener {
}
