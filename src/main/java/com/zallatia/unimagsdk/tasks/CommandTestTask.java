/*
 * Sends the echo command followed by the ASCII bytes of "UniMag" and reports whatever comes back;
 * the answer is not compared with the pattern.
 */
package com.zallatia.unimagsdk.tasks;

import com.zallatia.unimagsdk.UniMagManager;
import com.zallatia.unimagsdk.io.IOManager;

public class CommandTestTask extends Task {
	
	private static final byte[] PATTERN = { IOManager.CMD_ECHO, 'U', 'n', 'i', 'M', 'a', 'g' };
	
	public CommandTestTask( UniMagManager manager ){
		super( manager, UniMagManager.TaskType.Command );
	}
	
	@Override
	protected void work(){
		command( IOManager.CMD_ECHO, PATTERN );
	}
}
