/*
 * The power waveforms; IOManager.getTone matches config names to these exactly.
 */
package com.zallatia.unimagsdk.io;

public enum ToneType {
	SINE, SQUARE,
}
