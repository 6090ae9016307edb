/*
 * Finds and loads the card-reader configuration for this device. setPathFileName must run before
 * loadingXMLFile, or the path is null and loading reports FAIL_NO_FILE. Loading passes the
 * normalized manufacturer and model to UmXmlParser and turns its result into a config or a failure
 * code sent to uniMagReaderMsg. A success stores the config and a combined SDK and file version.
 */
package com.zallatia.unimagsdk.config;

import IDTech.MSR.XMLManager.StructConfigParameters;
import IDTech.MSR.uniMag.uniMagReaderMsg;

import android.content.Context;
import android.os.Build;

import com.zallatia.unimagsdk.UMLog;

import java.io.File;
import java.util.Locale;

public class UniMagConfigHelper {
	
	public static final int FAIL_NO_FILE = 3, FAIL_BAD_FILE = 4, FAIL_NO_PROFILE = 7;
	private static final String TAG = "Config";
	
	private final uniMagReaderMsg _umrMsg;
	private final Context _context;
	private final String _sdkVersion;
	private String _path;
	private StructConfigParameters _config;
	private String _loadedXmlVersion;
	
	public UniMagConfigHelper( uniMagReaderMsg umrMsg, Context context, int sdkMajor, int sdkMinor ){
		_umrMsg = umrMsg;
		_context = context;
		_sdkVersion = sdkMajor + "." + sdkMinor;
	}
	
	public String getManufacturer(){
		// Lower-cased with spaces removed, so "Foo Bar" becomes "foobar"; the parser ignores case
		// but not spaces, so file entries must be written without spaces.
		return Build.MANUFACTURER.toLowerCase( Locale.US ).replace( " ", "" );
	}
	
	public String getModel(){
		return Build.MODEL.toLowerCase( Locale.US ).replace( " ", "" );
	}
	
	public void setPathFileName( String nameOrPath ){
		File file = new File( nameOrPath );
		// Relative names resolve under the app's internal files directory, so "cfg.xml" becomes
		// that directory plus "/cfg.xml".
		_path = file.isAbsolute() ? nameOrPath : new File( _context.getFilesDir(), nameOrPath ).getPath();
	}
	
	public boolean loadingXMLFile( boolean autoUpdate ){
		UmXmlParser.UMXmlParseResult res = UmXmlParser.parseFile( _path, getManufacturer(), getModel(), false );
		if( !res.fileExists ){
			return fail( FAIL_NO_FILE, "cannot open the config file " + _path );
		}
		if( res.xmlVersion == null ){
			return fail( FAIL_BAD_FILE, "cannot parse the config file " + _path );
		}
		// && binds tighter than ||, so loading fails when there is no config at all, or when only
		// the general profile matched, autoUpdate is false and the user refuses it; with
		// autoUpdate true the general profile is accepted without asking.
		if( res.config == null || res.isGeneral && !autoUpdate
				&& !_umrMsg.getUserGrant( 1, "This phone is not in the config file. Try the general profile?" ) ){
			return fail( FAIL_NO_PROFILE, "no profile for " + getManufacturer() + " " + getModel() + " in " + _path );
		}
		_config = res.config;
		// Example: SDK 3.1 and a file version "12" give "3.1.12".
		_loadedXmlVersion = _sdkVersion + "." + res.xmlVersion;
		UMLog.i( TAG, "loaded config " + _loadedXmlVersion + " from " + _path );
		return true;
	}
	
	public StructConfigParameters getConfigParams(){
		return _config;
	}
	
	public String getLoadedXmlVersion(){
		return _loadedXmlVersion;
	}
	
	/**
	 * Always returns false, so callers can return its result directly; an earlier loaded config is
	 * kept on failure.
	 */
	private boolean fail( int code, String message ){
		UMLog.w( TAG, message );
		_umrMsg.onReceiveMsgFailureInfo( code, message );
		return false;
	}
}
