/*
 * Holds the default GDT config as an encoded string, which GDTAdvert decodes when no analytics
 * data arrives.
 */
package com.zensatra.sdk.plugin.gdt;

/**
 *
 * @Description 广点通服务器配置文件
 *
 *
 */
public class AdvPluginContent {
	/**
	 * 插件数据
	 */
	public static final String PLUGIN_DATA = "eyJVc2VyQWN0aW9uU2V0SUQiOiIiLCJBcHBTZWNyZXRLZXkiOiIiLCJDaGFubmVsSWQiOiIwIn0=";

	/**
	 * 获取数据
	 */
	public static String getData() {
		return PLUGIN_DATA;
	}

}
