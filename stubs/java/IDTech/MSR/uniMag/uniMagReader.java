/*
 * Stand-in for the IDTech UniMag SDK's reader object, with the calls that com.britebex.swiper.UniMagSwiper makes.
 * It runs the reader through the project's own reader SDK (com.zallatia.unimagsdk.UniMagManager, whose IOManager
 * talks to the reader plugged into the headset jack, UniMagDevice): a reader attached when the listener is
 * registered is granted through getUserGrant and connected, and swipes are reported through uniMagReaderMsg.
 */
package IDTech.MSR.uniMag;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.zallatia.unimagsdk.UniMagManager;

public class uniMagReader {
    public enum ReaderType { UNIMAG, UNIMAG_PRO, UNIMAG_II, SHUTTLE }

    public enum SupportStatus { SUPPORTED, UNSUPPORTED }

    private final uniMagReaderMsg msg;
    private final UniMagManager manager;

    public uniMagReader(uniMagReaderMsg msg, Context context) {
        this.msg = msg;
        manager = new UniMagManager(msg, context);
    }

    public void registerListen() {
        manager.listener_register();
    }

    public void unregisterListen() {
        manager.listener_unregister();
    }

    public void release() {
        manager.release();
    }

    public void setXMLFileNameWithPath(String path) {
        manager.config_setPath(path);
    }

    public boolean loadingConfigurationXMLFile(boolean autoUpdate) {
        boolean loaded = manager.config_load(autoUpdate);
        if (loaded) {
            new Handler(Looper.getMainLooper()).post(() -> {
                if (manager.getState_isAttached() && !manager.getState_isConnected() && manager.getState_getRunningTask() == null
                        && msg.getUserGrant(0, "Device detected in headphone. Press Yes if it is UniMag.")) {
                    manager.task_start_connect();
                }
            });
        }
        return loaded;
    }

    public boolean startSwipeCard() {
        return manager.task_start_swipe() == UniMagManager.TaskStartRet.SUCCESS;
    }

    public void stopSwipeCard() {
        if (manager.getState_getRunningTask() == UniMagManager.TaskType.Swipe) {
            manager.task_stop();
        }
    }
}
