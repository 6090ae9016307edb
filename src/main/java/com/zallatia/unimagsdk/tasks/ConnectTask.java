/*
 * Marks the manager connected, either at once or, when connectWithCommand is set, only after an
 * ACK to the version command. Once the manager is connected, Task.run skips stopping the tone, so
 * the reader stays powered.
 */
package com.zallatia.unimagsdk.tasks;

import com.zallatia.unimagsdk.UniMagManager;
import com.zallatia.unimagsdk.io.IOManager;

public class ConnectTask extends Task {
	
	private final boolean _connectWithCommand;
	
	public ConnectTask( UniMagManager manager, boolean connectWithCommand ){
		super( manager, UniMagManager.TaskType.Connect );
		_connectWithCommand = connectWithCommand;
	}
	
	@Override
	protected void work(){
		if( !_connectWithCommand || isAck( _io.exchange( IOManager.CMD_VERSION ) ) ){
			_manager.cxn_setConnected( _io.getTone() );
		}else{
			timeout( "the reader did not answer the connect command" );
		}
	}
}
