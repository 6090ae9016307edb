/*
 * Powers the reader by playing a tone at full music volume, and puts the earlier volume back when
 * the tone stops.
 */
package com.zallatia.unimagsdk.io;

import IDTech.MSR.uniMag.UniMagDevice;

import android.content.Context;
import android.media.AudioManager;

import com.zallatia.unimagsdk.UMLog;

public class TonePlayer {
	
	private final AudioManager _audio;
	private ToneType _tone;
	private int _savedVolume;
	
	TonePlayer( Context context ){
		_audio = (AudioManager) context.getSystemService( Context.AUDIO_SERVICE );
	}
	
	public synchronized void setPlayingTone( ToneType tone ){
		// The volume is saved and raised only on the change from silent to playing, and restored
		// only on the change from playing to silent. Switching between two tones leaves it alone.
		if( tone != null && _tone == null ){
			_savedVolume = _audio.getStreamVolume( AudioManager.STREAM_MUSIC );
			_audio.setStreamVolume( AudioManager.STREAM_MUSIC, _audio.getStreamMaxVolume( AudioManager.STREAM_MUSIC ), 0 );
		}else if( tone == null && _tone != null ){
			_audio.setStreamVolume( AudioManager.STREAM_MUSIC, _savedVolume, 0 );
		}
		_tone = tone;
		
		UniMagDevice reader = UniMagDevice.inJack();
		if( reader != null ){
			reader.setPowered( tone != null );
		}
		UMLog.d( "IO", tone == null ? "tone stopped" : "playing " + tone + " tone" );
	}
}
