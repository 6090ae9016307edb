/*
 * Finds a working config by trying profiles in turn. Each profile is set on the IOManager, the
 * reader is re-powered with its tone and, when connectWithCommand is set, must ACK the version
 * command. The first profile that passes marks the manager connected and is reported, and if none
 * passes a timeout is reported. The manager's loaded config is put back on the IOManager whatever
 * the outcome.
 */
package com.zallatia.unimagsdk.tasks;

import IDTech.MSR.XMLManager.StructConfigParameters;

import com.zallatia.unimagsdk.UniMagManager;
import com.zallatia.unimagsdk.io.IOManager;
import com.zallatia.unimagsdk.io.ToneType;

import java.util.ArrayList;
import java.util.List;

public class AutoConfigTask extends Task {
	
	private final boolean _connectWithCommand;
	private final List<StructConfigParameters> _templates;
	
	public AutoConfigTask( UniMagManager manager, boolean connectWithCommand, List<StructConfigParameters> templates ){
		super( manager, UniMagManager.TaskType.AutoConfig );
		_connectWithCommand = connectWithCommand;
		_templates = templates;
	}
	
	@Override
	protected void work(){
		List<StructConfigParameters> profiles = _templates != null ? _templates : defaults();
		long start = System.currentTimeMillis();
		try{
			for( int i = 0; i < profiles.size() && !isCancelled(); i++ ){
				// Example: with two profiles the progress is 0, then 50, and 100 only on success.
				int percent = i * 100 / profiles.size();
				_umrMsg.onReceiveMsgAutoConfigProgress( percent );
				_umrMsg.onReceiveMsgAutoConfigProgress( percent, ( System.currentTimeMillis() - start ) / 1000.0,
						"trying profile " + ( i + 1 ) + " of " + profiles.size() );
				
				_io.setConfig( profiles.get( i ) );
				// Stopping the tone first turns the reader off, so each profile starts from a
				// fresh power-up.
				_io.getTonePlayer().setPlayingTone( null );
				powerUp( _io.getTone() );
				if( !isCancelled() && ( !_connectWithCommand || isAck( _io.exchange( IOManager.CMD_VERSION ) ) ) ){
					_manager.cxn_setConnected( _io.getTone() );
					_umrMsg.onReceiveMsgAutoConfigProgress( 100 );
					_umrMsg.onReceiveMsgAutoConfigCompleted( profiles.get( i ) );
					return;
				}
			}
			timeout( "auto config: no profile worked" );
		}finally{
			_io.setConfig( _manager.getIntern_StructConfigParameters() );
		}
	}
	
	private List<StructConfigParameters> defaults(){
		List<StructConfigParameters> profiles = new ArrayList<>();
		for( ToneType tone : ToneType.values() ){
			StructConfigParameters loaded = _manager.getIntern_StructConfigParameters();
			// Each default is a copy of the loaded config, or a blank one, that differs only in
			// its power wave.
			StructConfigParameters profile = loaded != null ? loaded.clone() : new StructConfigParameters();
			profile.setPowerWave( tone.name() );
			profiles.add( profile );
		}
		return profiles;
	}
}
