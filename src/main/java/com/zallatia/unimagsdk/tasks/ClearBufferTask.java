/*
 * Sends the single clear-buffer byte and reports the answer under that same byte as command id, or
 * reports a timeout.
 */
package com.zallatia.unimagsdk.tasks;

import com.zallatia.unimagsdk.UniMagManager;
import com.zallatia.unimagsdk.io.IOManager;

public class ClearBufferTask extends Task {
	
	public ClearBufferTask( UniMagManager manager ){
		super( manager, UniMagManager.TaskType.Command );
	}
	
	@Override
	protected void work(){
		command( IOManager.CMD_CLEAR_BUFFER, IOManager.CMD_CLEAR_BUFFER );
	}
}
