package com.britebex.swiper;

import android.content.Context;

import com.britebex.models.Tender;

/**
 * Interface with the card readers supported by Britebex.  Interfaced via
 * {@link com.britebex.swiper.BritebexSwiper.Callbacks}
 * 
 * Instantiate via {@link #with(android.content.Context, com.britebex.swiper.BritebexSwiper.Type)}
 */
public abstract class BritebexSwiper {

    public enum Type {
        UNKNOWN,
        UNI_MAG
    }

    public enum Status {
        DISCONNECTED,
        CONNECTING,
        CONNECTED,
        READY_FOR_CARD,
        PROCESSING,
        ERROR;
    }

    protected Status mStatus = Status.DISCONNECTED;

    /**
     * Creates a new swiper instance bound to the application context.
     * Every type currently yields a UniMag swiper.
     */
    public static BritebexSwiper with(Context ctx, Type type) {
        BritebexSwiper swiper = null;
        // UNKNOWN and any other type fall through to the UniMag case, so a swiper is always
        // created and the null check below always passes.
        switch (type) {
        case UNI_MAG:
        default:
            swiper = new UniMagSwiper();
            break;
        }
        if (swiper != null) {
            // Only the application context is kept, so the swiper does not hold on to the Activity
            // that created it.
            swiper.mContext = ctx.getApplicationContext();
        }
        return swiper;
    }

    protected Callbacks mCallbacks;
    protected Context mContext;

    /**
     * Guards the lifecycle calls. with() always sets the context, so this fails only for instances
     * made some other way.
     */
    private void checkSetup() {
        if (mContext == null) {
            throw new RuntimeException(
                    "Application Context must be supplied to before the swiper maybe used");
        }
    }

    /**
     * Should be called when Activity.onCreate is called.
     */
    public void onCreate() {
        checkSetup();
    }

    public void setCallbacks(Callbacks callbacks) {
        mCallbacks = callbacks;
    }

    /**
     * Should be called when Activity.onPause is called.
     */
    public void onPause() {
        checkSetup();
    }

    /**
     * Should be called when Activity.onResume is called.
     */
    public void onResume() {
        checkSetup();
    }

    /**
     * Should be called when Activity.onDestroy is called
     */
    public void onDestroy() {
        // Sets the field directly rather than through setStatus, so no onStatusChange is sent on
        // destroy.
        mStatus = Status.DISCONNECTED;
    }

    public Status getStatus() {
        return mStatus;
    }

    /**
     * The status is stored even when no callbacks are registered; only the notification is
     * skipped.
     */
    protected void setStatus(Status status) {
        mStatus = status;
        if (mCallbacks != null) {
            mCallbacks.onStatusChange(status);
        }
    }

    /**
     * Starts a swipe.
     */
    public abstract void beginSwipe();

    /**
     * Stops a swipe.
     */
    public abstract void endSwipe();

    /**
     * Returns the swiper type.
     */
    public abstract Type getType();

    /**
     * Callbacks for swipe events.
     */
    public interface Callbacks {
        /**
         * Called when the swiper status changes
         */
        void onStatusChange(Status status);

        /**
         * Called with card data when {@link BritebexSwiper#beginSwipe()} has been invoked and a
         * card has been swiped
         */
        void onCardData(Tender card);
    }

}
