/*
 * Declares an empty class with no fields, methods or declared supertype.
 */
package com.lantemex.server.fragment;

public class LocateFragment  {

}
