/*
 * Stand-in for the IDTech UniMag SDK's firmware-tools callback interface, with the messages that the firmware
 * tasks of com.zallatia.unimagsdk send.
 */
package IDTech.MSR.uniMag.UniMagTools;

public interface uniMagReaderToolsMsg {
    void onReceiveMsgChallengeResult(int result, byte[] data);

    void onReceiveMsgUpdateFirmwareProgress(int progressValue);

    void onReceiveMsgUpdateFirmwareResult(int result);
}
