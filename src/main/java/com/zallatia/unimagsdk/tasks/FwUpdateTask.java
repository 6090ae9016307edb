/*
 * Runs a firmware update as a chain of exchanges: authorize with authParams, write updateParams in
 * 64-byte blocks, then finish with the magTekOn flag. Any answer that is not an ACK stops the
 * chain, and the result of that answer is what gets reported.
 */
package com.zallatia.unimagsdk.tasks;

import IDTech.MSR.uniMag.UniMagTools.uniMagReaderToolsMsg;

import com.zallatia.unimagsdk.UniMagManager;
import com.zallatia.unimagsdk.io.IOManager;

import java.util.Arrays;

public class FwUpdateTask extends Task {
	
	private static final int BLOCK = 64;
	
	private final uniMagReaderToolsMsg _umrtMsg;
	private final boolean _magTekOn;
	private final byte[] _authParams;
	private final byte[] _updateParams;
	
	public FwUpdateTask( UniMagManager manager, uniMagReaderToolsMsg umrtMsg, boolean magTekOn, byte[] authParams, byte[] updateParams ){
		super( manager, UniMagManager.TaskType.FwUpdate );
		_umrtMsg = umrtMsg;
		_magTekOn = magTekOn;
		_authParams = authParams;
		_updateParams = updateParams;
	}
	
	@Override
	protected void work(){
		byte[] answer = _io.exchange( IOManager.CMD_FW_AUTHORIZE, _authParams );
		// The count rounds up: 130 bytes give 3 blocks of 64, 64 and 2 bytes, with progress 33, 66
		// and 100.
		int blocks = ( _updateParams.length + BLOCK - 1 ) / BLOCK;
		for( int i = 0; i < blocks && isAck( answer ); i++ ){
			answer = _io.exchange( IOManager.CMD_FW_WRITE,
					Arrays.copyOfRange( _updateParams, i * BLOCK, Math.min( _updateParams.length, ( i + 1 ) * BLOCK ) ) );
			if( isAck( answer ) ){
				_umrtMsg.onReceiveMsgUpdateFirmwareProgress( ( i + 1 ) * 100 / blocks );
			}
		}
		if( isAck( answer ) ){
			// With empty updateParams no block is written, and finish follows the authorize ACK
			// directly.
			answer = _io.exchange( IOManager.CMD_FW_FINISH, (byte) ( _magTekOn ? 1 : 0 ) );
		}
		if( !isCancelled() ){
			_umrtMsg.onReceiveMsgUpdateFirmwareResult( result( answer ) );
		}
	}
}
