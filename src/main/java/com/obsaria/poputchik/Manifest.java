/*
 * Exposes the app's C2D_MESSAGE permission name as a nested string constant.
 */
package com.obsaria.poputchik;

public final class Manifest { 
	public static final class permission {
		public static final String C2D_MESSAGE="com.obsaria.poputchik.permission.C2D_MESSAGE";
	}
}
