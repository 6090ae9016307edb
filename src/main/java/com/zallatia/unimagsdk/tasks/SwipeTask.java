/*
 * Arms the reader for a swipe, waits up to the given seconds for card data and reports it. If no
 * data comes in time, it disarms the reader and reports a timeout.
 */
package com.zallatia.unimagsdk.tasks;

import com.zallatia.unimagsdk.UniMagManager;
import com.zallatia.unimagsdk.io.IOManager;

public class SwipeTask extends Task {
	
	public static final byte DATA_CLEAR = 0, DATA_ENCRYPTED = 1;
	
	private final double _timeoutSec;
	
	public SwipeTask( UniMagManager manager, double timeoutSec ){
		super( manager, UniMagManager.TaskType.Swipe );
		_timeoutSec = timeoutSec;
	}
	
	@Override
	protected void work(){
		if( !isAck( _io.exchange( IOManager.CMD_ARM_SWIPE ) ) ){
			timeout( "the reader did not answer the swipe command" );
			return;
		}
		// Seconds become whole milliseconds, so 2.5 s waits 2500 ms.
		byte[] data = _io.receive( (long) ( _timeoutSec * 1000 ) );
		if( data == null ){
			_io.send( new byte[]{ IOManager.CMD_DISARM_SWIPE } );
			timeout( "no card swiped in " + _timeoutSec + " s" );
			return;
		}
		_umrMsg.onReceiveMsgProcessingCardData();
		// Data whose first byte is 0x02 is flagged DATA_ENCRYPTED; anything else, including empty
		// data, is DATA_CLEAR.
		_umrMsg.onReceiveMsgCardData( data.length > 0 && data[0] == 0x02 ? DATA_ENCRYPTED : DATA_CLEAR, data );
	}
}
