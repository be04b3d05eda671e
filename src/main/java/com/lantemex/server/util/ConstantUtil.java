package com.lantemex.server.util;

/**
 * Constants shared by the screens.
 */
public class ConstantUtil {
	/** 应用在SD卡上的目录：根目录、图片、数据库 */
	public static final String ROOT_PATH = "/sdcard/wqsz";
	public static final String DATABASE_PATH = ROOT_PATH + "/db";
	public static final String[] DEFAULT_PATH = { ROOT_PATH, ROOT_PATH + "/img", DATABASE_PATH };

	/** 列表无数据时的提示 */
	public static final String NORECORD = "没有查询到记录！";

	/** 出差状态：0 未出发，1 已出发，2 已到达，3 已返程，4 已结束 */
	public static final String[] TRAVEL_STATUS = { "未出发", "已出发", "已到达", "已返程", "已结束" };
}
