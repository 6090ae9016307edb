/*
 * Every command goes through exchange. It first empties what the reader already sent, then sends
 * the bytes and waits for one answer, using the configured timeout or the default. A null answer
 * means nothing came back in time, which is also the result when no reader is in the jack. The
 * current config also picks the power tone. Each byte sent or received is written as hex to the
 * debug log and, when enabled, to a separate I/O log file.
 */
package com.zallatia.unimagsdk.io;

import IDTech.MSR.XMLManager.StructConfigParameters;
import IDTech.MSR.uniMag.Common;
import IDTech.MSR.uniMag.UniMagDevice;

import android.content.Context;

import com.zallatia.unimagsdk.UMLog;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * The audio-jack link to the reader: the tone that powers it, the commands sent to it (a code byte, then data) and
 * what it sends back (answers starting with ACK or NAK, and card data).
 */
public class IOManager {
	
	public static final byte ACK = 0x06;
	public static final byte CMD_VERSION = 'V', CMD_READER_TYPE = 'T', CMD_ECHO = 'E', CMD_CLEAR_BUFFER = 'C',
			CMD_ARM_SWIPE = 'S', CMD_DISARM_SWIPE = 'X', CMD_FW_CHALLENGE = 'G', CMD_FW_AUTHORIZE = 'A',
			CMD_FW_WRITE = 'W', CMD_FW_FINISH = 'F';
	static final int DEFAULT_TIMEOUT_MS = 3000;
	private static final String TAG = "IO";
	private static final String LOG_PREFIX = "IDT_UniMag_IO_";
	
	private final Context _context;
	private final TonePlayer _tonePlayer;
	/**
	 * Each use reads this into a local once, so it works with one config even if setConfig runs
	 * meanwhile.
	 */
	private volatile StructConfigParameters _config;
	private PrintWriter _saveLog;
	
	public IOManager( Context context ){
		_context = context;
		_tonePlayer = new TonePlayer( context );
	}
	
	public void release(){
		_tonePlayer.setPlayingTone( null );
		setSaveLog( false );
	}
	
	public void setConfig( StructConfigParameters config ){
		_config = config;
	}
	
	public TonePlayer getTonePlayer(){
		return _tonePlayer;
	}
	
	public ToneType getTone(){
		StructConfigParameters config = _config;
		// With no config or no powerWave the tone is SINE. Otherwise the name must match a
		// ToneType exactly, or valueOf throws IllegalArgumentException.
		return config == null || config.getPowerWave() == null ? ToneType.SINE : ToneType.valueOf( config.getPowerWave() );
	}
	
	public byte[] exchange( byte code, byte... data ){
		// Example: exchange(CMD_FW_FINISH, (byte) 1) builds the two bytes 'F', 1.
		byte[] command = new byte[data.length + 1];
		command[0] = code;
		System.arraycopy( data, 0, command, 1, data.length );
		return exchange( command );
	}
	
	// null when the reader did not answer in time
	public byte[] exchange( byte[] command ){
		while( receive( 0 ) != null ){
			// drop what the reader sent before this command
		}
		send( command );
		StructConfigParameters config = _config;
		// A timeout of zero or less in the config falls back to 3000 ms.
		return receive( config == null || config.getCommandTimeout() <= 0 ? DEFAULT_TIMEOUT_MS : config.getCommandTimeout() );
	}
	
	public void send( byte[] command ){
		// Logged before the reader check, so the log shows commands even when no reader is in the
		// jack.
		log( "out", command );
		UniMagDevice reader = UniMagDevice.inJack();
		if( reader != null ){
			reader.send( command );
		}
	}
	
	public byte[] receive( long timeoutMs ){
		UniMagDevice reader = UniMagDevice.inJack();
		try{
			if( reader == null ){
				// Without a reader the call still waits the full timeout, so callers see an
				// ordinary timeout; receive(0) returns at once.
				Thread.sleep( timeoutMs );
				return null;
			}
			byte[] data = reader.receive( timeoutMs );
			if( data != null ){
				log( "in", data );
			}
			return data;
		}catch( InterruptedException e ){
			return null;
		}
	}
	
	public synchronized void setSaveLog( boolean isSave ){
		// Any open file is closed first, so each enable starts a new file named by the current
		// time.
		if( _saveLog != null ){
			_saveLog.close();
			_saveLog = null;
		}
		if( isSave ){
			File file = new File( Common.getDir_externalOrSandbox( _context ), LOG_PREFIX + System.currentTimeMillis() + ".txt" );
			try{
				_saveLog = new PrintWriter( new FileWriter( file ), true );
			}catch( IOException e ){
				UMLog.w( TAG, "cannot save the I/O log: " + e );
			}
		}
	}
	
	public int deleteLogs(){
		return UMLog.deleteLogs( Common.getDir_externalOrSandbox( _context ), LOG_PREFIX );
	}
	
	private synchronized void log( String direction, byte[] data ){
		StringBuilder hex = new StringBuilder( direction );
		for( byte b : data ){
			// Example: direction "out" and bytes 0x56 0x06 give "out 56 06".
			hex.append( String.format( " %02x", b ) );
		}
		UMLog.d( TAG, hex.toString() );
		if( _saveLog != null ){
			_saveLog.println( System.currentTimeMillis() + " " + hex );
		}
	}
}
