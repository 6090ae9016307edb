/*
 * Stand-in for the UniMag card reader itself, the small device in the phone's headset jack. Whoever drives it (a
 * test, the README example) plugs it in, swipes cards through it and unplugs it: plugging and unplugging make the
 * phone's headset-plug broadcast. The phone side (com.zallatia.unimagsdk.io.IOManager) powers it with a tone,
 * sends it commands (a code byte, then data) and hears what it sends back: answers (ACK or NAK, then data) and the
 * data of the cards swiped while it is armed. Unpowered, it neither reads cards nor answers.
 */
package IDTech.MSR.uniMag;

import android.content.Context;
import android.content.Intent;

import java.io.ByteArrayOutputStream;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class UniMagDevice {
    private static final byte ACK = 0x06, NAK = 0x15;
    private static volatile UniMagDevice jack;

    private final Context context;
    private final uniMagReader.ReaderType type;
    private final LinkedBlockingQueue<byte[]> line = new LinkedBlockingQueue<>();
    private byte[] firmware, buffer, challenge;
    private boolean powered, armed;
    private ByteArrayOutputStream update;

    private UniMagDevice(Context context, uniMagReader.ReaderType type, byte[] firmware) {
        this.context = context;
        this.type = type;
        this.firmware = firmware;
    }

    public static UniMagDevice plugIn(Context context, uniMagReader.ReaderType type, String firmware) {
        jack = new UniMagDevice(context, type, firmware.getBytes());
        context.sendStickyBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1).putExtra("microphone", 1));
        return jack;
    }

    public synchronized void unplug() {
        if (jack == this) jack = null;
        setPowered(false);
        context.sendStickyBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
    }

    public synchronized void swipe(byte[] data) {
        if (!powered) return;
        buffer = data;
        if (armed) sendCard();
    }

    public static UniMagDevice inJack() {
        return jack;
    }

    public synchronized void setPowered(boolean on) {
        powered = on;
        if (!on) {
            armed = false;
            buffer = null;
            update = null;
        }
    }

    public synchronized void send(byte[] command) {
        if (!powered || command.length == 0) return;
        byte[] data = Arrays.copyOfRange(command, 1, command.length);
        switch (command[0]) {
            case 'V': answer(true, firmware); break;
            case 'T': answer(true, type.name().getBytes()); break;
            case 'E': answer(true, data); break;
            case 'C': buffer = null; answer(true); break;
            case 'S': armed = true; answer(true); if (buffer != null) sendCard(); break;
            case 'X': armed = false; answer(true); break;
            case 'G':
                challenge = new byte[8];
                new SecureRandom().nextBytes(challenge);
                answer(true, challenge);
                break;
            case 'A':
                update = challenge != null && Arrays.equals(data, challenge) ? new ByteArrayOutputStream() : null;
                challenge = null;
                answer(update != null);
                break;
            case 'W':
                if (update != null) update.write(data, 0, data.length);
                answer(update != null);
                break;
            case 'F':
                boolean installed = update != null && update.size() > 0;
                if (installed) firmware = update.toByteArray();
                update = null;
                answer(installed);
                break;
            default: answer(false);
        }
    }

    public byte[] receive(long timeoutMs) throws InterruptedException {
        return line.poll(timeoutMs, TimeUnit.MILLISECONDS);
    }

    private void answer(boolean ok, byte... data) {
        byte[] reply = new byte[data.length + 1];
        reply[0] = ok ? ACK : NAK;
        System.arraycopy(data, 0, reply, 1, data.length);
        line.add(reply);
    }

    private void sendCard() {
        line.add(buffer);
        buffer = null;
        armed = false;
    }
}
