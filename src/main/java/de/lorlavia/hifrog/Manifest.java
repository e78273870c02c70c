package de.lorlavia.hifrog;

/**
 * App-scoped permission name, prefixed with the de.lorlavia.hifrog package.
 */
public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE = "de.lorlavia.hifrog.permission.C2D_MESSAGE";
	}
}
