package com.zallatia.unimagsdk.io;

/**
 * Wave of the tone that powers the reader (null where a tone is expected: no tone).
 */
public enum ToneType {
	SINE, SQUARE,
}
