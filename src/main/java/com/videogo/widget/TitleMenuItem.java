package com.videogo.widget;

/**
 * One row of a title drop-down menu, shown by MenuAdapter: the text and an optional left icon
 * (0 for none).
 */
public class TitleMenuItem {

	public String text;

	public int iconResId;
}
