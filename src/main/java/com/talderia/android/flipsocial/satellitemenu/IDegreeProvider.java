/*
 * Declares a contract that returns a float array for a given item count and starting value.
 */
package com.talderia.android.flipsocial.satellitemenu;

public interface IDegreeProvider {
	float[] getDegrees( int itemCount,float startDegree) ;
}
