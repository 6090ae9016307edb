/*
 * Asks the reader for its type, stores the matching ReaderType on the manager and reports the raw
 * answer; no answer is reported as a timeout.
 */
package com.zallatia.unimagsdk.tasks;

import IDTech.MSR.uniMag.uniMagReader;

import com.zallatia.unimagsdk.UniMagManager;
import com.zallatia.unimagsdk.io.IOManager;

public class GetReaderTypeTask extends Task {
	
	public GetReaderTypeTask( UniMagManager manager ){
		super( manager, UniMagManager.TaskType.Command );
	}
	
	@Override
	protected void work(){
		byte[] answer = _io.exchange( IOManager.CMD_READER_TYPE );
		if( answer == null ){
			timeout( "the reader did not tell its type" );
			return;
		}
		// A refusal, or a name that no ReaderType matches exactly, stores null.
		String name = isAck( answer ) ? new String( data( answer ) ) : null;
		uniMagReader.ReaderType type = null;
		for( uniMagReader.ReaderType t : uniMagReader.ReaderType.values() ){
			if( t.name().equals( name ) ){
				type = t;
			}
		}
		_manager.readerType_set( type );
		_umrMsg.onReceiveMsgCommandResult( IOManager.CMD_READER_TYPE, answer );
	}
}
