package com.talderia.android.flipsocial.popupmenu;

/**
 * Parameter type of Feed.popupClick, which is always passed null.
 */
public class QuickAction {
}
