/*
 * Stand-in for the Facebook SDK's com.facebook.model.GraphUser: a friend picked in
 * FacebookFriendPickerActivity.
 */
package com.facebook.model;

public interface GraphUser {
	String getId();

	String getName();
}
