/*
 * Writes each message to Android's log and, while a file is open, appends it to that file too.
 * Debug messages pass only when verbose mode is on. open and close manage the single shared file,
 * and deleteLogs removes files by name prefix.
 */
package com.zallatia.unimagsdk;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;

public class UMLog {
	
	private static volatile boolean _verbose = false;
	private static PrintWriter _file;
	
	public static void i( String tag, String msg ){
		Log.i( tag, msg );
		save( "I", tag, msg );
	}
	
	public static void w( String tag, String msg ){
		Log.w( tag, msg );
		save( "W", tag, msg );
	}
	
	public static void d( String tag, String msg ){
		if( _verbose ){
			Log.d( tag, msg );
			save( "D", tag, msg );
		}
	}
	
	public static void setEnableVerbose( boolean isEnableVerbose ){
		_verbose = isEnableVerbose;
	}
	
	public static synchronized void open( File dir, String filePrefix ){
		// Closing first keeps only one file open at a time, and if creating the new one fails,
		// saving simply stops.
		close();
		try{
			// Autoflush is on, so every println reaches the file at once.
			_file = new PrintWriter( new FileWriter( new File( dir, filePrefix + System.currentTimeMillis() + ".txt" ) ), true );
		}catch( IOException e ){
			Log.w( "UMLog", "cannot save the log in " + dir + ": " + e );
		}
	}
	
	public static synchronized void close(){
		if( _file != null ){
			_file.close();
			_file = null;
		}
	}
	
	public static int deleteLogs( File dir, String prefix ){
		int count = 0;
		File[] files = dir.listFiles();
		if( files != null ){
			for( File file : files ){
				if( file.getName().startsWith( prefix ) && file.delete() ){
					count++;
				}
			}
		}
		// Counts only files whose deletion succeeded, and a directory that cannot be listed gives
		// 0.
		return count;
	}
	
	private static synchronized void save( String level, String tag, String msg ){
		if( _file != null ){
			// %<tT reuses the same Date, so the line holds the date, then the time, then
			// level/tag: message.
			_file.println( String.format( "%tF %<tT %s/%s: %s", new Date(), level, tag, msg ) );
		}
	}
}
