/*
 * Declares a single-method callback type whose implementers report a list of path strings.
 */
package com.lantemex.server.imagescan;

import java.util.List;

public interface IImgScanBack {
	/*** 获得选取的图片路径 */
	public List<String> getSelPicPath();
}
