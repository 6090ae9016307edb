/*
 * Base of the reader jobs, run as a Runnable. run powers the reader if it is not yet connected,
 * calls work, then stops the tone unless work connected the reader, and tells the manager the task
 * stopped. cancel sets a flag and interrupts the thread running the task, which ends waits early
 * and silences timeout and the stop signal.
 */
package com.zallatia.unimagsdk.tasks;

import IDTech.MSR.uniMag.uniMagReaderMsg;

import com.zallatia.unimagsdk.UniMagManager;
import com.zallatia.unimagsdk.io.IOManager;
import com.zallatia.unimagsdk.io.ToneType;

import java.util.Arrays;

public abstract class Task implements Runnable {
	
	/**
	 * result maps no answer to RESULT_TIMEOUT, an ACK to RESULT_OK and any other answer to
	 * RESULT_REFUSED.
	 */
	public static final int RESULT_OK = 0, RESULT_TIMEOUT = 1, RESULT_REFUSED = 2;
	static final long POWER_UP_MS = 200;
	
	protected final UniMagManager _manager;
	protected final IOManager _io;
	protected final uniMagReaderMsg _umrMsg;
	private final UniMagManager.TaskType _type;
	private volatile boolean _cancelled;
	private volatile Thread _thread;
	
	Task( UniMagManager manager, UniMagManager.TaskType type ){
		_manager = manager;
		_io = manager.getIntern_IOManager();
		_umrMsg = manager.getIntern_uniMagReaderMsg();
		_type = type;
	}
	
	public UniMagManager.TaskType getType(){
		return _type;
	}
	
	public void cancel(){
		_cancelled = true;
		Thread thread = _thread;
		if( thread != null ){
			thread.interrupt();
		}
	}
	
	protected boolean isCancelled(){
		return _cancelled;
	}
	
	@Override
	public void run(){
		_thread = Thread.currentThread();
		try{
			if( !_manager.getState_isConnected() ){
				powerUp( _io.getTone() );
			}
			if( !_cancelled ){
				work();
			}
		}finally{
			// Checked again after work, since a connect task may have connected and must keep the
			// reader powered.
			if( !_manager.getState_isConnected() ){
				_io.getTonePlayer().setPlayingTone( null );
			}
			// A cancelled task does not signal the manager.
			if( !_cancelled ){
				_manager.task_signalStoppedStatus();
			}
		}
	}
	
	protected abstract void work();
	
	protected void powerUp( ToneType tone ){
		_io.getTonePlayer().setPlayingTone( tone );
		try{
			Thread.sleep( POWER_UP_MS );
		}catch( InterruptedException e ){
			// cancelled
			e.printStackTrace();
		}
	}
	
	protected byte[] command( int commandId, byte... command ){
		byte[] answer = _io.exchange( command );
		if( answer != null ){
			_umrMsg.onReceiveMsgCommandResult( commandId, answer );
		}else{
			timeout( "the reader did not answer command " + commandId );
		}
		return answer;
	}
	
	protected void timeout( String message ){
		if( !_cancelled ){
			_umrMsg.onReceiveMsgTimeout( message );
		}
	}
	
	protected static boolean isAck( byte[] answer ){
		return answer != null && answer.length > 0 && answer[0] == IOManager.ACK;
	}
	
	protected static byte[] data( byte[] answer ){
		// Callers use this only after isAck, which ensures at least one byte, since an empty array
		// would make copyOfRange throw.
		return Arrays.copyOfRange( answer, 1, answer.length );
	}
	
	protected static int result( byte[] answer ){
		return answer == null ? RESULT_TIMEOUT : isAck( answer ) ? RESULT_OK : RESULT_REFUSED;
	}
}
