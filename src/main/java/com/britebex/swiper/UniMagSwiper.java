/*
 * Adapts the IDTech uniMagReader to the BritebexSwiper lifecycle and status model. onCreate builds
 * the reader and loads its XML configuration, copying it from a raw resource into the cache
 * directory when no cached copy exists. onResume starts listening after a short delay and onPause
 * cancels that and stops listening. Reader messages are mapped to Status values through setStatus,
 * and swiped data is parsed by from into a BritebexCard handed to Callbacks.onCardData. onCreate
 * must run before the other lifecycle and swipe methods, because they use the reader it creates.
 */
package com.britebex.swiper;

import IDTech.MSR.XMLManager.StructConfigParameters;
import IDTech.MSR.uniMag.uniMagReader;
import IDTech.MSR.uniMag.uniMagReaderMsg;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.britebex.models.BillingAddress;
import com.britebex.models.BritebexCard;
import com.britebex.models.SwipedCard;
import com.britebex.swiper.unimag.CardData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Provides card swipe abilities to a UniMag powered swiper
 */
public class UniMagSwiper extends BritebexSwiper implements uniMagReaderMsg {
    /**
     * File name of the configuration copy kept in the app cache directory.
     */
    private static final String CONFIG_PATH = "idt_unimagcfg_default.xml";
    /**
     * Raw resource name, without extension, looked up with getIdentifier.
     */
    private static final String ID = "idt_unimagcfg_default";
    private uniMagReader mReader;

    /**
     * Posts to the main thread so the delayed listener registration can be cancelled as a group in
     * onPause.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Package-private so instances come from BritebexSwiper.with, which sets mContext.
     */
    UniMagSwiper() {

    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The superclass call above throws if mContext is missing, so the reader is only built
        // once a context exists.
        mReader = new uniMagReader(this, mContext);
        loadConfig();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration is deferred by 500 ms; if onPause runs first,
        // removeCallbacksAndMessages(null) drops the pending post so listening does not begin
        // after it was unregistered.
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                mReader.registerListen();

            }
        }, 500);
    }

    @Override
    public void onPause() {
        super.onPause();
        mHandler.removeCallbacksAndMessages(null);
        mReader.unregisterListen();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mReader.release();
        mReader = null;
    }

    private void loadConfig() {
        final File dir = mContext.getCacheDir();
        final File config = new File(dir, CONFIG_PATH);
        // The raw copy is attempted only when no cached file exists, so an existing cache file is
        // reused as is.
        if (!config.exists() && !loadFromRaw(config)) {
            Log.e("UniMagSwiper", "Couldn't locate a config.  Place the default at res/raw/"
                    + CONFIG_PATH);
            setStatus(Status.ERROR);
        } else {
            try {
                Log.d("UniMagSwiper", "Opening " + config.getCanonicalPath());
                final String path = config.getCanonicalPath();
                // The reader is given the config path and loads the file on a new background
                // thread.
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        mReader.setXMLFileNameWithPath(path);
                        mReader.loadingConfigurationXMLFile(true);
                    }

                }).start();

            } catch (Exception e) {
                e.printStackTrace();
                Log.e("UniMagSwiper", "Couldn't locate a config.  Place the default at res/raw/"
                        + CONFIG_PATH);
                setStatus(Status.ERROR);
            }
        }
    }

    private boolean loadFromRaw(File config) {
        // getIdentifier yields 0 when no such raw resource exists, which skips the copy and
        // returns false.
        int resId = mContext.getResources().getIdentifier(ID, "raw", mContext.getPackageName());
        if (resId != 0) {
            try {
                InputStream is = mContext.getResources().openRawResource(resId);
                byte[] buffer = new byte[is.available()];
                is.read(buffer);
                is.close();

                FileOutputStream fos = new FileOutputStream(config);
                fos.write(buffer);
                fos.close();
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    @Override
    public Type getType() {
        return Type.UNI_MAG;
    }

    @Override
    public void beginSwipe() {
        mReader.startSwipeCard();
    }

    @Override
    public void endSwipe() {
        mReader.stopSwipeCard();
    }

    @Override
    public void onReceiveMsgToConnect() {
        setStatus(Status.CONNECTING);
    }

    @Override
    public void onReceiveMsgConnected() {
        setStatus(Status.CONNECTED);
    }

    @Override
    public void onReceiveMsgDisconnected() {
        setStatus(Status.DISCONNECTED);
    }

    @Override
    public void onReceiveMsgTimeout(String text) {
        // A timeout drops the status from waiting for a card back to CONNECTED.
        setStatus(Status.CONNECTED);
    }

    @Override
    public void onReceiveMsgToSwipeCard() {
        setStatus(Status.READY_FOR_CARD);
    }

    @Override
    public void onReceiveMsgCardData(byte flagOfCardData, byte[] cardData) {
        // The status is set back to CONNECTED before the parsed card is delivered.
        setStatus(Status.CONNECTED);
        if (mCallbacks != null) {
            mCallbacks.onCardData(from(new CardData(cardData)));
        }
    }

    @Override
    public void onReceiveMsgProcessingCardData() {
        setStatus(Status.PROCESSING);
    }

    @Override
    public void onReceiveMsgSDCardDFailed(String sFailMessage) {
        setStatus(Status.ERROR);
    }

    @Override
    public void onReceiveMsgFailureInfo(int index, String sFailMessage) {
        Log.e("UniMagSwiper", "Error(" + index + "): " + sFailMessage);
        setStatus(Status.ERROR);
    }

    /**
     * Builds a SwipedCard when the data is encrypted and a plain BritebexCard otherwise, then
     * fills number, name and expiration from track 1 text when present.
     */
    public static BritebexCard from(CardData unimag) {
        BritebexCard card = null;

        if (unimag.isDataEncrypted()) {
            SwipedCard swiped = new SwipedCard();

            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < unimag.getByteData().length; i++) {
                // Each byte becomes two lowercase hex digits; %02x on a Byte formats negatives
                // unsigned, so -1 gives "ff".
                sb.append(String.format("%02x", unimag.getByteData()[i]));
            }
            swiped.setTrackData("Shuttle:MagSwipe:" + sb.toString());
            card = swiped;
        } else {
            card = new BritebexCard();
        }

        String ascii = unimag.getT1DataAscii();
        if (ascii != null) {

            // Example "%B1234^DOE/JOHN ^2512": the first caret is at 6, so the number is "1234",
            // skipping the two leading characters; the slash at 10 gives last name "DOE".
            int firstCaratPos = ascii.indexOf("^");
            if (firstCaratPos >= 2) {
                String ccNum = ascii.substring(2, firstCaratPos);
                card.setCardNumber(ccNum);

                int slashPos = ascii.indexOf("/", firstCaratPos);
                if (slashPos > firstCaratPos) {
                    BillingAddress addy = new BillingAddress();
                    String lastName = ascii.substring(firstCaratPos + 1, slashPos).trim();
                    addy.setLastName(lastName);

                    int secondCaratPos = ascii.indexOf("^", slashPos);
                    if (secondCaratPos > slashPos) {
                        String firstName = ascii.substring(slashPos + 1, secondCaratPos).trim();
                        addy.setFirstName(firstName);
                        // The address is attached only when both a last and a first name were
                        // found.
                        card.setAddress(addy);

                        // we're going to assume the following char * is the last char
                        int starPos = ascii.indexOf("*", secondCaratPos);
                        // Without a "*", the end falls back to four characters past the second
                        // caret, capped at the string length; in the example that is min(21, 21) =
                        // 21, so the field is "2512".
                        if (starPos < 0) starPos = Math.min(secondCaratPos + 5, ascii.length());
                        if (starPos > secondCaratPos) {
                            String expiration = ascii.substring(secondCaratPos + 1, starPos);
                            // Only a four-character field is used; its two halves are swapped, so
                            // "2512" becomes "1225".
                            if (expiration.length() == 4) {
                                String myExpiration = expiration.substring(2)
                                        + expiration.substring(0, 2);
                                card.setCardExpiration(myExpiration);
                            }
                        }
                    }
                }
            }
        }
        return card;
    }

    /**
     * Command results and auto-config events change no status.
     */
    @Override
    public void onReceiveMsgCommandResult(int commandID, byte[] cmdReturn) {

    }

    @Override
    public void onReceiveMsgAutoConfigProgress(int progressValue) {

    }

    @Override
    public void onReceiveMsgAutoConfigProgress(int progressValue, double totalTime,
            String textMessage) {

    }

    @Override
    public void onReceiveMsgAutoConfigCompleted(StructConfigParameters profile) {

    }

    /**
     * Grants every request the reader makes.
     */
    public boolean getUserGrant(int type, String message) {
        return true;
    }

}
