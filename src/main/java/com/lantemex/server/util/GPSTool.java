package com.lantemex.server.util;

/**
 * GPS coordinates to Baidu's, and the labels of the record types the server flags.
 */
public class GPSTool {
	private static final double PI = Math.PI;
	private static final double X_PI = Math.PI * 3000.0 / 180.0;
	private static final double A = 6378245.0;
	private static final double EE = 0.00669342162296594323;
	/** 单轴换算时另一轴取偏移公式的中心点 */
	private static final double REF_LAT = 35.0;
	private static final double REF_LON = 105.0;

	/** 记录类型的标志位：第8位签到 ... 第15位出差 */
	private static final String[] TYPE_LABELS = { "签到", "定位", "定时上报", "信息采集", "任务", "签退", "客户拜访", "出差" };

	/** 纬度：GPS 转百度 */
	public static Double gpsWd2Baidu(Double latitude) {
		return toBaidu(latitude, REF_LON)[0];
	}

	/** 经度：GPS 转百度 */
	public static Double gpsJd2Baidu(Double longitude) {
		return toBaidu(REF_LAT, longitude)[1];
	}

	/**
	 * Labels every flag set in the type, joined with "、"; a type with none of them is "其他".
	 */
	public static String getLocateType(Integer type) {
		StringBuilder label = new StringBuilder();
		for (int bit = 0; bit < TYPE_LABELS.length; bit++) {
			if (((type >> (bit + 8)) & 0x1) == 1) {
				label.append(label.length() > 0 ? "、" : "").append(TYPE_LABELS[bit]);
			}
		}
		return label.length() > 0 ? label.toString() : "其他";
	}

	/**
	 * WGS-84 to GCJ-02 (the national offset) to BD-09. The callers give one axis at a time, so the
	 * other is held at the centre of the offset formula (35N, 105E).
	 */
	private static double[] toBaidu(double lat, double lon) {
		double dLat = transformLat(lon - REF_LON, lat - REF_LAT);
		double dLon = transformLon(lon - REF_LON, lat - REF_LAT);
		double radLat = lat / 180.0 * PI;
		double magic = 1 - EE * Math.sin(radLat) * Math.sin(radLat);
		double sqrtMagic = Math.sqrt(magic);
		double gcjLat = lat + (dLat * 180.0) / ((A * (1 - EE)) / (magic * sqrtMagic) * PI);
		double gcjLon = lon + (dLon * 180.0) / (A / sqrtMagic * Math.cos(radLat) * PI);
		double z = Math.sqrt(gcjLon * gcjLon + gcjLat * gcjLat) + 0.00002 * Math.sin(gcjLat * X_PI);
		double theta = Math.atan2(gcjLat, gcjLon) + 0.000003 * Math.cos(gcjLon * X_PI);
		return new double[] { z * Math.sin(theta) + 0.006, z * Math.cos(theta) + 0.0065 };
	}

	private static double transformLat(double x, double y) {
		double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
		ret += (20.0 * Math.sin(6.0 * x * PI) + 20.0 * Math.sin(2.0 * x * PI)) * 2.0 / 3.0;
		ret += (20.0 * Math.sin(y * PI) + 40.0 * Math.sin(y / 3.0 * PI)) * 2.0 / 3.0;
		ret += (160.0 * Math.sin(y / 12.0 * PI) + 320 * Math.sin(y * PI / 30.0)) * 2.0 / 3.0;
		return ret;
	}

	private static double transformLon(double x, double y) {
		double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
		ret += (20.0 * Math.sin(6.0 * x * PI) + 20.0 * Math.sin(2.0 * x * PI)) * 2.0 / 3.0;
		ret += (20.0 * Math.sin(x * PI) + 40.0 * Math.sin(x / 3.0 * PI)) * 2.0 / 3.0;
		ret += (150.0 * Math.sin(x / 12.0 * PI) + 300.0 * Math.sin(x / 30.0 * PI)) * 2.0 / 3.0;
		return ret;
	}
}
