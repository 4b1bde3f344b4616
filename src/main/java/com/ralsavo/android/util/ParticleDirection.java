package com.ralsavo.android.util;

/**
 * Where the copies of a flying text move; only Disperse moves them.
 */
public enum ParticleDirection {
	Disperse
}
