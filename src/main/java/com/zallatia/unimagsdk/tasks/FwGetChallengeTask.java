/*
 * Asks the reader for its firmware challenge and reports the result code. The bytes after the ACK
 * go with it, or null when the reader refused or did not answer; a cancelled task reports nothing.
 */
package com.zallatia.unimagsdk.tasks;

import IDTech.MSR.uniMag.UniMagTools.uniMagReaderToolsMsg;

import com.zallatia.unimagsdk.UniMagManager;
import com.zallatia.unimagsdk.io.IOManager;

public class FwGetChallengeTask extends Task {
	
	private final uniMagReaderToolsMsg _umrtMsg;
	
	public FwGetChallengeTask( UniMagManager manager, uniMagReaderToolsMsg umrtMsg ){
		super( manager, UniMagManager.TaskType.FwUpdate );
		_umrtMsg = umrtMsg;
	}
	
	@Override
	protected void work(){
		byte[] answer = _io.exchange( IOManager.CMD_FW_CHALLENGE );
		if( !isCancelled() ){
			_umrtMsg.onReceiveMsgChallengeResult( result( answer ), isAck( answer ) ? data( answer ) : null );
		}
	}
}
