/*
 * Supplies the angles SatelliteMenu turns into item positions; for three items from 0 the degrees
 * are 0, 45 and 90.
 */
package com.talderia.android.flipsocial.satellitemenu;

/**
 * Spreads the items evenly over a quarter circle from startDegree; one item sits in its middle.
 */
public class ArcDegreeProvider implements IDegreeProvider {
	public float[] getDegrees(int itemCount, float startDegree) {
		float[] degrees = new float[itemCount];
		for (int i = 0; i < itemCount; i++)
			degrees[i] = startDegree + (itemCount == 1 ? 45 : 90f * i / (itemCount - 1));
		return degrees;
	}
}
