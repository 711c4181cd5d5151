/*
 * Declares an Activity subclass that adds no fields or methods.
 */
package com.talderia.android.flipsocial.popupmenu;

import android.app.Activity;

public class Example1Activity extends Activity
{
}
