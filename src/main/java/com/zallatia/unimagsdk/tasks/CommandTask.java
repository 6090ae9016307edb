/*
 * Sends the caller's bytes unchanged and reports the answer under the caller's command id; no
 * answer in time is reported as a timeout.
 */
package com.zallatia.unimagsdk.tasks;

import com.zallatia.unimagsdk.UniMagManager;

public class CommandTask extends Task {
	
	private final byte[] _command;
	private final int _commandId;
	
	public CommandTask( UniMagManager manager, byte[] command, int commandId ){
		super( manager, UniMagManager.TaskType.Command );
		_command = command;
		_commandId = commandId;
	}
	
	@Override
	protected void work(){
		command( _commandId, _command );
	}
}
