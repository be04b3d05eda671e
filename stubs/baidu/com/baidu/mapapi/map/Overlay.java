/*
 * Stand-in for the Baidu map SDK 2.x overlay base class.
 */
package com.baidu.mapapi.map;

public class Overlay {
}
