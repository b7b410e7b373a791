/*
 * Declares an empty factory class with no fields or methods.
 */
package com.zendania.xjkb.fragment;

public class FragmentFactory {
}
