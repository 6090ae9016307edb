/*
 * Manages a magnetic card reader plugged into the headphone jack: it tracks whether the reader is
 * attached and connected, holds the loaded reader configuration, and runs at most one background
 * task at a time. Headset-plug, media-button and becoming-noisy broadcasts reach UMListener, which
 * updates the attachment state and, if allowed, starts a connect task. The public task_start_*
 * methods check preconditions through task_checkStatusAndWarn and then run a Task on its own
 * thread. Tasks report back through cxn_setConnected, cxn_setDisconnected, readerType_set and
 * task_signalStoppedStatus. State fields are volatile because tasks change them off the main
 * thread, and config_setPath must be called before config_load.
 */
package com.zallatia.unimagsdk;

import IDTech.MSR.XMLManager.StructConfigParameters;
import IDTech.MSR.uniMag.Common;
import IDTech.MSR.uniMag.UniMagTools.uniMagReaderToolsMsg;
import IDTech.MSR.uniMag.uniMagReader;
import IDTech.MSR.uniMag.uniMagReaderMsg;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.zallatia.unimagsdk.config.UmXmlParser;
import com.zallatia.unimagsdk.config.UniMagConfigHelper;
import com.zallatia.unimagsdk.io.IOManager;
import com.zallatia.unimagsdk.io.ToneType;
import com.zallatia.unimagsdk.tasks.AutoConfigTask;
import com.zallatia.unimagsdk.tasks.ClearBufferTask;
import com.zallatia.unimagsdk.tasks.CommandTask;
import com.zallatia.unimagsdk.tasks.CommandTestTask;
import com.zallatia.unimagsdk.tasks.ConnectTask;
import com.zallatia.unimagsdk.tasks.FwGetChallengeTask;
import com.zallatia.unimagsdk.tasks.FwSendPowerTask;
import com.zallatia.unimagsdk.tasks.FwUpdateTask;
import com.zallatia.unimagsdk.tasks.GetReaderTypeTask;
import com.zallatia.unimagsdk.tasks.SwipeTask;
import com.zallatia.unimagsdk.tasks.Task;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class UniMagManager {
	
	/**
	 * The major and minor numbers are passed to UniMagConfigHelper in the constructor, and the
	 * string is what getInfo_SDKVersionString returns and log_printAbout prints.
	 */
	private static final int SDK_VER_MAJOR = 4;
	private static final int SDK_VER_MINOR = 0;
	private static final String SDK_VER_STRING = "UniMag II SDK Ver 4.0";
	private static final String TAG = "SDK";
	
	//=== Manage
	
	private final Context _context;
	/**
	 * A single receiver instance is passed to registerReceiver and is also named by its class as
	 * the media button component, so unregistering must use this same object.
	 */
	private final BroadcastReceiver _listener;
	
	//=== Manage - Resources
	
	private final IOManager _ioManager;
	private final UniMagConfigHelper _configHelper;
	
	//=== Operate
	
	private final uniMagReaderMsg _umrMsg;
	/**
	 * @param umrMsg destination of SDK messages
	 */
	public UniMagManager(uniMagReaderMsg umrMsg, Context context){
		if (umrMsg==null || context == null) {
			throw new NullPointerException();
		}
		
		_state_isListenerRegistered = false;
		_state_isAttached = false;
		_state_isConnected = false;
		_state_readerType = null;
		_state_task = null;
		_state_task_thread = null;
		
		_umrMsg = umrMsg;
		_context = context;
		
		_listener = new UMListener();
		
		_ioManager = new IOManager(context);
		_configHelper = new UniMagConfigHelper( _umrMsg, _context, SDK_VER_MAJOR, SDK_VER_MINOR );
		_actLock = new Object();
		
		_cfg_config = null;
		_cfg_loadedXmlVersion = null;
		// The default swipe timeout is 20 seconds; release restores the same defaults as the
		// constructor.
		_cfg_swipeTimeoutSec = 20.0;
		_cfg_connectReaderWithCommand = true;
		
		UMLog.i(TAG, "initialized");
		
		// Runs last because it reads the manufacturer and model through _configHelper, which has
		// to be built first.
		log_printAbout();
	}

	public void release(){
		UMLog.i(TAG, "un-initializing");
		
		// The running task is stopped and joined before the IOManager is released and the
		// receivers are removed, so the task thread is gone before the resources it was given are
		// released.
		task_stop();
		if(_ioManager != null){
			_ioManager.release();
		}
		
		listener_unregister();
		
		UMLog.close();
		
		// ==========================================
		
		_state_isListenerRegistered = false;
		// Resets the state and configuration to the constructor's values; the listener flag is
		// already false after listener_unregister.
		_state_isAttached = false;
		_state_isConnected = false;
		_state_readerType = null;
		_state_task = null;
		_state_task_thread = null;
		
		_cfg_config = null;
		_cfg_loadedXmlVersion = null;
		_cfg_swipeTimeoutSec = 20.0;
		_cfg_connectReaderWithCommand = true;
	}
	
	// ------------------------------------------
	
	private volatile boolean _state_isListenerRegistered;
	
	public void listener_register(){
		// The flag makes repeated calls harmless, so a second call does not register the receiver
		// twice.
		if(_state_isListenerRegistered){
			return;
		}

		IntentFilter filter =  new IntentFilter();
		filter.addAction( Intent.ACTION_HEADSET_PLUG );
		filter.addAction( Intent.ACTION_MEDIA_BUTTON );
		filter.addAction( AudioManager.ACTION_AUDIO_BECOMING_NOISY );
		_context.registerReceiver( _listener, filter );
		
		// Besides the broadcast filter, the receiver's component is also registered with
		// AudioManager for media button events.
		listener_mediaButtonReceiver( true );
		
		_state_isListenerRegistered = true;
		UMLog.i(TAG, "registered broadcast listener" );
	}
	
	public void listener_unregister(){
		if(!_state_isListenerRegistered){
			return;
		}

		_context.unregisterReceiver( _listener );
		
		// Mirrors listener_register: the broadcast receiver is removed first, then the
		// AudioManager media button registration.
		listener_mediaButtonReceiver( false );
		
		_state_isListenerRegistered = false;
		UMLog.i(TAG, "un-registered broadcast listener" );
	}
	
	private void listener_mediaButtonReceiver( boolean isRegister ){
		// Runs only on API level 8 (FROYO) and above; on older platforms nothing happens and
		// nothing is logged.
		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO ) {
			Exception exception = null;
			
			AudioManager aMgr = (AudioManager) _context.getSystemService( Context.AUDIO_SERVICE );
			
			try{
				// called through reflection so that a missing method only logs a warning
				String methodName = isRegister ? "registerMediaButtonEventReceiver"
						: "unregisterMediaButtonEventReceiver";
				
				// The method is looked up by name at runtime; any lookup or invocation failure is
				// caught and logged as a warning, and the caller still marks the listener as
				// registered.
				Method method = AudioManager.class.getMethod( methodName, ComponentName.class );
				// The component is built from the context and the listener's class, not from the
				// instance.
				method.invoke( aMgr, new ComponentName( _context , _listener.getClass() ) );
				
			} catch( SecurityException|NoSuchMethodException
					|IllegalArgumentException|IllegalAccessException
					|InvocationTargetException e ){
				exception = e;
			}
			
			if( exception != null ){
				UMLog.w(TAG, (isRegister ? "register" : "unregister")+" media button receiver failed: "+exception );
			}
		}
	}
	
	// ==========================================
	
	//=== Phone/Reader State
	
	//= Attachment/connection state
	
	private volatile boolean _state_isAttached;
	private volatile boolean _state_isConnected;
	//= Reader type
	
	private volatile uniMagReader.ReaderType _state_readerType;
	
	//= Task
	
	private volatile Task _state_task;
	private volatile Thread _state_task_thread;
	
	//=== getInfo
	
	public boolean getState_isAttached(){
		return _state_isAttached;
	}
	public boolean getState_isConnected(){
		return _state_isConnected;
	}
	public uniMagReader.ReaderType getState_readerType(){
		return _state_readerType;
	}
	
	public TaskType getState_getRunningTask(){
		// Returns null when no task is running, and also after a self-stopped task's main-thread
		// clear has run.
		return _state_task != null ? _state_task.getType() : null;
	}

	public String getInfo_Manufacturer(){
		return _configHelper.getManufacturer();
	}
	public String getInfo_Model(){
		return _configHelper.getModel();
	}
	
	public uniMagReader.SupportStatus getInfo_supportStatus(uniMagReader.ReaderType readerType){
		// A null reader type gives null, and with no config loaded every reader type reports
		// UNSUPPORTED.
		if( readerType == null ){
			return null;
		}

		if( _cfg_config == null ){
			UMLog.w(TAG, "get mobile device support status: no config loaded" );
			return uniMagReader.SupportStatus.UNSUPPORTED;
		}else{
			return _cfg_config.querySupportStatus( readerType );
		}
	}

	public String getInfo_loadedXmlVersion(){
		return _cfg_loadedXmlVersion;
	}
	
	//=== Getters
	
	public uniMagReaderMsg getIntern_uniMagReaderMsg(){
		return _umrMsg;
	}
	
	public IOManager getIntern_IOManager(){
		return _ioManager;
	}
	
	public StructConfigParameters getIntern_StructConfigParameters(){
		return _cfg_config;
	}

	private String log_getPrefix(){
		return "IDT_UniMag_Log_Txt_";
	}
	
	// ==========================================
	
	//=== SDK Configuration

	private StructConfigParameters _cfg_config;
	private String _cfg_loadedXmlVersion;

	/** swipe task timeout in seconds */
	private double _cfg_swipeTimeoutSec;
	/** connect with command flag */
	private boolean _cfg_connectReaderWithCommand;
	
	//=== Set Configuration
	
	public boolean setCfg_config(StructConfigParameters config){
		// Refuses while a task is running, so the config shown by getIntern_StructConfigParameters
		// does not change during a task.
		if( _state_task != null ){
			UMLog.w(TAG, "setting config: config not set, SDK busy running task");
			return false;
		}
		
		// deep copy
		_cfg_config = config.clone();
		
		_ioManager.setConfig(_cfg_config);
		// Clears the recorded XML version, so a config set directly reports a null version;
		// config_load records the version again only after this call succeeds.
		_cfg_loadedXmlVersion = null;
		
		return true;
	}
	
	public boolean setCfg_swipeTimeout( double seconds ){
		// No range check is done, and the call always returns true.
		_cfg_swipeTimeoutSec = seconds;
		return true;
	}
	
	public void setCfg_connectReaderWithCommand( boolean isOn ){
		_cfg_connectReaderWithCommand = isOn;
	}
	
	//=== Get Configuration - Tasks
	
	public TaskStartRet task_start_connect(){
		// Connect requires attachment, no running task and a loaded config, but not an existing
		// connection.
		final TaskStartRet startRet = task_checkStatusAndWarn(
				TaskStartRet.NO_READER,
				TaskStartRet.SDK_BUSY,
				TaskStartRet.NO_CONFIG);
		if( startRet != TaskStartRet.SUCCESS ){
			return startRet;
		}
		
		if( _state_isConnected ){
			// An existing connection is dropped first, which sends onReceiveMsgDisconnected before
			// the new connect attempt starts.
			cxn_setDisconnected();
		}
		
		task_setAndStart( new ConnectTask( this, _cfg_connectReaderWithCommand ));
		// The client is notified only after the task thread has started.
		_umrMsg.onReceiveMsgToConnect();
		
		return TaskStartRet.SUCCESS;
	}
	
	public TaskStartRet task_start_swipe(){
		// Unlike connect, a swipe also requires the connected state.
		TaskStartRet startRet = task_checkStatusAndWarn(
				TaskStartRet.NO_READER,
				TaskStartRet.SDK_BUSY,
				TaskStartRet.NO_CONFIG,
				TaskStartRet.NOT_CONNECTED);
		if( startRet != TaskStartRet.SUCCESS ){
			return startRet;
		}
		
		task_setAndStart( new SwipeTask(this, _cfg_swipeTimeoutSec) );
		_umrMsg.onReceiveMsgToSwipeCard();
		
		return TaskStartRet.SUCCESS;
	}
	
	public TaskStartRet task_start_command( byte[] data, int commandId ){
		TaskStartRet startRet = task_checkStatusAndWarn(
				TaskStartRet.NO_READER,
				TaskStartRet.SDK_BUSY,
				TaskStartRet.NO_CONFIG,
				TaskStartRet.NOT_CONNECTED);
		if( startRet != TaskStartRet.SUCCESS ){
			return startRet;
		}
		
		// Sends no start notification to the client, unlike connect and swipe.
		task_setAndStart( new CommandTask( this, data, commandId ) );
		
		return TaskStartRet.SUCCESS;
	}
	
	public TaskStartRet task_start_clearBuffer(){
		TaskStartRet startRet = task_checkStatusAndWarn(
				TaskStartRet.NO_READER,
				TaskStartRet.SDK_BUSY,
				TaskStartRet.NO_CONFIG,
				TaskStartRet.NOT_CONNECTED);
		if( startRet != TaskStartRet.SUCCESS ){
			return startRet;
		}
		
		task_setAndStart( new ClearBufferTask( this ) );
		
		return TaskStartRet.SUCCESS;
	}
	
	public TaskStartRet task_start_getReaderType(){
		TaskStartRet startRet = task_checkStatusAndWarn(
				TaskStartRet.NO_READER,
				TaskStartRet.SDK_BUSY,
				TaskStartRet.NO_CONFIG);
		if( startRet != TaskStartRet.SUCCESS ){
			return startRet;
		}
		
		task_setAndStart( new GetReaderTypeTask( this ) );
		
		return TaskStartRet.SUCCESS;
	}
	
	public TaskStartRet task_start_commandTest(){
		TaskStartRet startRet = task_checkStatusAndWarn(
				TaskStartRet.NO_READER,
				TaskStartRet.SDK_BUSY,
				TaskStartRet.NO_CONFIG);
		if( startRet != TaskStartRet.SUCCESS ){
			return startRet;
		}
		
		task_setAndStart( new CommandTestTask( this ) );
		
		return TaskStartRet.SUCCESS;
	}
	
	// ------ Tools
	
	public TaskStartRet task_start_fwGetChallenge( uniMagReaderToolsMsg umrtMsg ){
		TaskStartRet startRet = task_checkStatusAndWarn(
				TaskStartRet.NO_READER,
				TaskStartRet.SDK_BUSY,
				TaskStartRet.NO_CONFIG);
		if( startRet != TaskStartRet.SUCCESS ){
			return startRet;
		}
		
		task_setAndStart( new FwGetChallengeTask( this, umrtMsg ) );
		
		return TaskStartRet.SUCCESS;
	}
	
	public TaskStartRet task_start_fwUpdate( uniMagReaderToolsMsg umrtMsg, boolean magTekOn, byte[] authParams, byte[] updateParams ){
		TaskStartRet startRet = task_checkStatusAndWarn(
				TaskStartRet.NO_READER,
				TaskStartRet.SDK_BUSY,
				TaskStartRet.NO_CONFIG);
		if( startRet != TaskStartRet.SUCCESS ){
			return startRet;
		}
		
		task_setAndStart( new FwUpdateTask( this, umrtMsg, magTekOn, authParams, updateParams ) );
		
		return TaskStartRet.SUCCESS;
	}
	
	public TaskStartRet task_start_fwSendPower( uniMagReaderToolsMsg umrtMsg ){
		TaskStartRet startRet = task_checkStatusAndWarn(
				TaskStartRet.NO_READER,
				TaskStartRet.SDK_BUSY,
				TaskStartRet.NO_CONFIG);
		if( startRet != TaskStartRet.SUCCESS ){
			return startRet;
		}
		
		task_setAndStart( new FwSendPowerTask( this, umrtMsg ) );
		
		return TaskStartRet.SUCCESS;
	}
	
	public TaskStartRet task_start_autoConfig( String xmlpath ){
		// Only attachment and an idle SDK are checked, so auto-config can run with no config
		// loaded and while disconnected.
		TaskStartRet startRet = task_checkStatusAndWarn(
				TaskStartRet.NO_READER,
				TaskStartRet.SDK_BUSY);
		// NO_CONFIG, NOT_CONNECTED are not checked
		if( startRet != TaskStartRet.SUCCESS ){
			return startRet;
		}
		
		// Templates stay null when no path is given, when the file cannot be opened or when
		// parsing fails; the task receives null in all three cases.
		List<StructConfigParameters> templates = null;
		if( xmlpath != null ){
			UmXmlParser.UMXmlParseResult xmlRes = UmXmlParser.parseFile( xmlpath, null, null, true );
			
			if( xmlRes.fileExists ){
				if( xmlRes.templates != null ){
					templates = xmlRes.templates;
				}else{
					UMLog.w(TAG, "AutoConfig: templates not loaded: file parsing failed" );
				}
			}else{
				UMLog.w(TAG, "AutoConfig: templates not loaded: cannot open file" );
			}
		}
		
		// As in task_start_connect, any existing connection is dropped before the task starts.
		if( _state_isConnected ){
			cxn_setDisconnected();
		}
		
		task_setAndStart( new AutoConfigTask( this, _cfg_connectReaderWithCommand, templates ) );

		return TaskStartRet.SUCCESS;
	}
	
	
	// ------ Task - Internal
	
	/** check status and warn log for restrictions **/
	private TaskStartRet task_checkStatusAndWarn( TaskStartRet... restrictions ){
		// SUCCESS status is for non-restricted status
		//  and SUCCESS cannot be used as restricted status
		for( TaskStartRet status : restrictions ){
			// Checks run in the order the caller lists them, and the first one that fails is
			// returned. For example, with (NO_READER, SDK_BUSY) on a detached SDK that is also
			// busy, the result is NO_READER. Passing SUCCESS as a restriction throws
			// IllegalArgumentException.
			switch( status ){
				case SUCCESS:
					throw new IllegalArgumentException();
				
				case NO_READER:
					if( !_state_isAttached ){
						UMLog.w(TAG, "Task not started: Reader not attached");
						return status;
					}
					break;
				
				case SDK_BUSY:
					if( _state_task != null ){
						UMLog.w(TAG, "Task not started: SDK busy");
						return status;
					}
					break;
				
				case NO_CONFIG:
					if( _cfg_config == null ){
						UMLog.w(TAG, "Task not started: SDK config not loaded");
						return status;
					}
					break;
				
				case NOT_CONNECTED:
					if( !_state_isConnected ){
						UMLog.w(TAG, "Task not started: SDK connection state is disconnected");
						return status;
					}
					break;
			}
		}
		
		return TaskStartRet.SUCCESS;
	}

	private void task_setAndStart(Task task){
		// _state_task is set before the thread starts, so an SDK_BUSY check made right after this
		// call sees the new task. The thread name is "UMTask_" followed by the task's TaskType
		// name.
		_state_task = task;
		_state_task_thread = new Thread(_state_task);
		
		_state_task_thread.setName("UMTask_" + _state_task.getType().toString() );
		_state_task_thread.start();
	}
	
	public void task_stop(){
		if(this._state_task == null){
			return;
		}
		
		// Cancelling only signals the task; the loop below keeps joining until the thread has
		// actually ended. Interrupts are swallowed and retried, so the caller blocks until then.
		this._state_task.cancel();
		while( this._state_task_thread.isAlive() ){
			try{
				_state_task_thread.join();
			}catch(InterruptedException e){
				// nothing, just retry
			}
		}
		
		this._state_task = null;
		this._state_task_thread = null;
	}
	
	/**
	 * Clears the running task state on the main thread, for tasks that
	 *  stopped by themselves.
	 */
	public void task_signalStoppedStatus(){
		// The fields are cleared only when the main looper runs the posted Runnable, so a start
		// call made right after this method can still get SDK_BUSY.
		new Handler( Looper.getMainLooper() ).post(new Runnable(){
			@Override
			public void run() {
				_state_task = null;
				_state_task_thread = null;
			}
		});
	}
	
	// ------ Task end
	
	// ---------------------------------------------------------------------
	
	public enum TaskType{
		Connect, Swipe, Command, FwUpdate, AutoConfig,
	}
	
	/**
	 * Task start status
	 */
	public enum TaskStartRet{
		/**
		 * SUCCESS is only ever a result; as a restriction it is rejected by
		 * task_checkStatusAndWarn.
		 */
		SUCCESS, NO_READER, SDK_BUSY, NO_CONFIG, NOT_CONNECTED,
	}

	// ==========================================
	
    private class UMListener extends BroadcastReceiver {
		@Override
		public void onReceive( Context context, Intent intent ){
			String action = intent.getAction();
			// abortBroadcast affects only ordered broadcasts, and the checks below still run for
			// this intent.
			if( action.equals( Intent.ACTION_MEDIA_BUTTON ) ) {
				// keep media button presses from reaching other receivers
				abortBroadcast();
			}
			
			if( action.equals( Intent.ACTION_HEADSET_PLUG ) ){
				// -999 marks a missing extra, for both the plug state and the false-event flag.
				int state = intent.getIntExtra( "state", -999 );
				// If a false_event extra is present with any value, the whole broadcast is
				// dropped.
				int state_falseEvent_flag = intent.getIntExtra( "false_event", -999 );
				
				// is there any false event flag? just ignore the event
				if( ! (state_falseEvent_flag == -999) ){
					return;
				}
                
				if( ! (state == -999) ){
					// State 0 means detached; any other value, such as 1, counts as attached.
					if( state == 0 ){
						// headset detached
						processAttachmentStateChange( false );
					}else{
						// headset attached
						processAttachmentStateChange( true );
					}
				}else{
					// the "state" extra is missing
					UMLog.w(TAG, "headset plug broadcast: failed to determine plug state");
					processAttachmentStateChange( false );
				}
			}

			// audio output is about to change; treat it as a detach
			if( action.equals( AudioManager.ACTION_AUDIO_BECOMING_NOISY ) ) {
				processAttachmentStateChange( false );
			}
		}

		private void processAttachmentStateChange( boolean isAttached ){
			// Repeated broadcasts with an unchanged state are ignored, so a second plug event does
			// not start another connect.
			if( _state_isAttached == isAttached ){
				return;
			}
			
			UMLog.i(TAG, "headset " + (isAttached ? "attached" : "detached") );
			
			if( isAttached ){
				_state_isAttached = true;
				
				// Auto-connect happens only when CUST is 0 and a config is loaded; the &&
				// short-circuit means the user is not asked when no config exists.
				if( SdkCustomization.CUST == 0 ){
					boolean isGoodToConnect = _cfg_config != null
							&& _umrMsg.getUserGrant( 0, "Device detected in headphone. Press Yes if it is UniMag." );
					
					if( isGoodToConnect ){
						// The start result is ignored, so if this connect is refused the client
						// only sees the warning in the log.
						task_start_connect();
					}
				}
				
			} else {
				// The task is stopped before the flags are cleared.
				task_stop();
				
				// Captured before cxn_setDisconnected, which sends onReceiveMsgDisconnected itself
				// when connected. The call below covers only the not-connected case, so each
				// detach produces exactly one disconnected message.
				boolean wasHeadsetConnected = _state_isConnected;
				
				// Holding the lock keeps cxn_setConnected on another thread from marking the
				// reader connected between clearing attachment and disconnecting.
				synchronized ( _actLock ) {
					_state_isAttached = false;
					cxn_setDisconnected();
				}
				
				readerType_set( null );
				
				if( !wasHeadsetConnected ){
					_umrMsg.onReceiveMsgDisconnected();
				}
			}
		}
    }
    
    // ---------------------------------------------------------------------
    
    private final Object _actLock;
    
    /**
     * use when connect is detected or generated from elsewhere (e.g. autoconfig success)
     */
    public void cxn_setConnected( ToneType connectedTone ){
    	// The attachment check and the connected flag change under the same lock as a detach, so a
    	// reader that has already been detached is never marked connected.
    	synchronized ( _actLock ) {
    		if( ! _state_isAttached ){
    			return;
    		}
    		
    		_state_isConnected = true;
			_ioManager.getTonePlayer().setPlayingTone( connectedTone );
		}
    	
    	// The callback runs outside the lock, after the state and tone have been updated.
    	_umrMsg.onReceiveMsgConnected();
    }
    
    /** use when disconnect is detected */
	public void cxn_setDisconnected(){
		synchronized ( _actLock ) {
			// Does nothing when already disconnected, so no duplicate disconnected message is
			// sent.
			if( ! _state_isConnected ){
				return;
			}
			_state_isConnected = false;
			// Passing null to the tone player clears the tone set at connect.
			_ioManager.getTonePlayer().setPlayingTone( null );
		}
		_umrMsg.onReceiveMsgDisconnected();
	}
	
	// ------
	
	public void readerType_set( uniMagReader.ReaderType readerType ){
		_state_readerType = readerType;
	}
    
    // ==========================================
    
	// Log
    
    public void log_setEnableVerbose( boolean isEnableVerbose ){
    	UMLog.setEnableVerbose( isEnableVerbose );
    }
	
	public void log_setEnableSave( boolean isSave ){
		if( isSave ){
			// Opening the log writes files in the external or sandbox directory with the shared
			// prefix, then reprints the device summary at the start of the new file.
			UMLog.open( Common.getDir_externalOrSandbox(_context), this.log_getPrefix() );
			this.log_printAbout();
		}else{
			UMLog.close();
		}
		
		// The IOManager gets the same setting, so the SDK's own logging follows it too.
		_ioManager.setSaveLog(isSave);
	}
	
	public int log_delete(){
		// Counts files deleted from internal storage, from the SD card root when storage exists,
		// and from the IOManager's logs, and returns the total.
		int fileCnt = 0;
		
		// Delete phone storage's LOG files
		fileCnt += UMLog.deleteLogs( _context.getFilesDir(), this.log_getPrefix() );
		
		// Delete SD Card's LOG files
		if(Common.isStorageExist()){
			fileCnt += UMLog.deleteLogs( new File(Common.getSDRootFilePath()), this.log_getPrefix() );
		}
		
		// Delete SDK log
		fileCnt += _ioManager.deleteLogs();
		
		return fileCnt;
	}

	private void log_printAbout(){
		UMLog.i(TAG, getInfo_SDKVersionString() );

		UMLog.i(TAG, "Device Manufacturer: " + getInfo_Manufacturer() );
		UMLog.i(TAG, "Device Model: " + getInfo_Model() );
		
		UMLog.i(TAG, "Android version: " + Build.VERSION.RELEASE );
	}

	// ------------------------------------------
	
	// Config(uration)

	/**
	 * Set the config XML's filename/path
	 * @param nameOrPath config XML file name or path
	 */
	public void config_setPath( String nameOrPath ){
		_configHelper.setPathFileName(nameOrPath);
	}
	
	/**
	 * Call this after setting the config path!
	 */
	public boolean config_load( boolean autoUpdate ){
		// Loads the XML through the helper, then applies the result with setCfg_config, which
		// fails while a task is running. The loaded version is recorded only when both steps
		// succeed, so a failure leaves the earlier config and version as they were.
		boolean ret = _configHelper.loadingXMLFile(autoUpdate);
		if(ret){
			ret = setCfg_config(_configHelper.getConfigParams());
			if(ret){
				_cfg_loadedXmlVersion = _configHelper.getLoadedXmlVersion();
			}
		}
		return ret;
	}
	
	// Config(uration) - end
	
    // ==========================================
    
    public String getInfo_SDKVersionString(){
		return SDK_VER_STRING;
	}
    
}
