/*
 * Stand-in for the IDTech UniMag SDK's callback interface (the messages a reader sends to the app), with the
 * methods that com.britebex.swiper.UniMagSwiper implements.
 */
package IDTech.MSR.uniMag;

import IDTech.MSR.XMLManager.StructConfigParameters;

public interface uniMagReaderMsg {
    void onReceiveMsgToConnect();

    void onReceiveMsgConnected();

    void onReceiveMsgDisconnected();

    void onReceiveMsgTimeout(String text);

    void onReceiveMsgToSwipeCard();

    void onReceiveMsgCardData(byte flagOfCardData, byte[] cardData);

    void onReceiveMsgProcessingCardData();

    void onReceiveMsgSDCardDFailed(String failMessage);

    void onReceiveMsgFailureInfo(int index, String failMessage);

    void onReceiveMsgCommandResult(int commandID, byte[] cmdReturn);

    void onReceiveMsgAutoConfigProgress(int progressValue);

    void onReceiveMsgAutoConfigProgress(int progressValue, double totalTime, String textMessage);

    void onReceiveMsgAutoConfigCompleted(StructConfigParameters profile);

    boolean getUserGrant(int type, String message);
}
