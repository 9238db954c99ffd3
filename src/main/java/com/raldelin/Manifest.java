package com.raldelin;

public final class Manifest {

	public static final class permission {
		/**
		 * The value uses the com.test prefix, not this class's com.raldelin package.
		 */
		public static final String C2D_MESSAGE = "com.test.permission.C2D_MESSAGE";
	}
}
