package com.zaldatia;

/**
 * Aliasing class which just wraps up some of the entries in the manifest so that we have access
 * to them inside the actual code.
 */
public final class Manifest {
    public static final class permission {
		/**
		 * Full permission string for C2D_MESSAGE, available to code as a constant.
		 */
		public static final String C2D_MESSAGE="com.zaldatia.permission.C2D_MESSAGE";
	}

}
