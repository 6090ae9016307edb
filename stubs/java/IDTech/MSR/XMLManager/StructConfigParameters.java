/*
 * Stand-in for the IDTech UniMag SDK's per-phone reader profile: the power tone's wave, how long to wait for the
 * reader's answers, and which reader types the phone supports. com.zallatia.unimagsdk.config.UmXmlParser fills it
 * from the config XML.
 */
package IDTech.MSR.XMLManager;

import IDTech.MSR.uniMag.uniMagReader.ReaderType;
import IDTech.MSR.uniMag.uniMagReader.SupportStatus;

import java.util.EnumMap;

public class StructConfigParameters implements Cloneable {
    private String powerWave;
    private int commandTimeout;
    private EnumMap<ReaderType, SupportStatus> support = new EnumMap<>(ReaderType.class);

    public String getPowerWave() {
        return powerWave;
    }

    public void setPowerWave(String wave) {
        powerWave = wave;
    }

    public int getCommandTimeout() {
        return commandTimeout;
    }

    public void setCommandTimeout(int milliseconds) {
        commandTimeout = milliseconds;
    }

    public void setSupportStatus(ReaderType type, SupportStatus status) {
        support.put(type, status);
    }

    public SupportStatus querySupportStatus(ReaderType type) {
        SupportStatus status = support.get(type);
        return status == null ? SupportStatus.UNSUPPORTED : status;
    }

    @Override
    public StructConfigParameters clone() {
        try {
            StructConfigParameters copy = (StructConfigParameters) super.clone();
            copy.support = new EnumMap<>(support);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
