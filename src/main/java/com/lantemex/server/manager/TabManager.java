/*
 * Declares an empty class with no fields or methods.
 */
package com.lantemex.server.manager;

public class TabManager {
}
