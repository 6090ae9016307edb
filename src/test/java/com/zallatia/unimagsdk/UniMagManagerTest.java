package com.zallatia.unimagsdk;

import static com.zallatia.unimagsdk.UniMagManager.TaskStartRet.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import IDTech.MSR.XMLManager.StructConfigParameters;
import IDTech.MSR.uniMag.Common;
import IDTech.MSR.uniMag.UniMagDevice;
import IDTech.MSR.uniMag.UniMagTools.uniMagReaderToolsMsg;
import IDTech.MSR.uniMag.uniMagReader.ReaderType;
import IDTech.MSR.uniMag.uniMagReader.SupportStatus;
import IDTech.MSR.uniMag.uniMagReaderMsg;

import android.content.Context;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import backend.Await;

@RunWith(RobolectricTestRunner.class)
public class UniMagManagerTest {
    private static final String XML = new File("src/main/res/raw/idt_unimagcfg_default.xml").getAbsolutePath();
    private static final String CARD = "%B4111111111111111^DOE/JOHN^2512101?\r";
    private final List<String> events = new CopyOnWriteArrayList<>();
    private final AtomicReference<Object[]> lastArgs = new AtomicReference<>();
    private Context context;
    private Object msg;
    private UniMagManager manager;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        msg = Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{uniMagReaderMsg.class, uniMagReaderToolsMsg.class},
                (proxy, method, args) -> {
                    StringBuilder event = new StringBuilder(method.getName());
                    for (Object a : args == null ? new Object[0] : args)
                        event.append(' ').append(a instanceof byte[] ? new String((byte[]) a, StandardCharsets.ISO_8859_1) : a);
                    lastArgs.set(args);
                    events.add(event.toString());
                    return method.getReturnType() == boolean.class ? true : null;
                });
        manager = new UniMagManager((uniMagReaderMsg) msg, context);
    }

    @After
    public void tearDown() {
        manager.release();
    }

    private String await(String event) {
        Await.until(event, () -> events.stream().anyMatch(e -> e.startsWith(event)));
        Await.until("the task to end", () -> manager.getState_getRunningTask() == null);
        return events.stream().filter(e -> e.startsWith(event)).reduce((a, b) -> b).get();
    }

    private UniMagDevice connected() {
        manager.config_setPath(XML);
        assertTrue(manager.config_load(true));
        UniMagDevice reader = UniMagDevice.plugIn(context, ReaderType.UNIMAG_II, "1.0");
        manager.listener_register();
        await("onReceiveMsgConnected");
        events.clear();
        return reader;
    }

    @Test
    public void loadsTheConfigAndConnectsAnAttachedReader() {
        manager.config_setPath("/no/such/config.xml");
        assertFalse(manager.config_load(true));
        assertTrue(events.get(0).startsWith("onReceiveMsgFailureInfo 3"));
        assertEquals(SupportStatus.UNSUPPORTED, manager.getInfo_supportStatus(ReaderType.UNIMAG_II));
        assertEquals(NO_READER, manager.task_start_connect());

        manager.listener_register();
        UniMagDevice.plugIn(context, ReaderType.UNIMAG_II, "1.0");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(manager.getState_isAttached());
        assertEquals(1, events.size()); // no config: neither asked about nor connected
        assertEquals(NO_CONFIG, manager.task_start_connect());

        manager.release();
        connected();
        assertEquals("4.0.1", manager.getInfo_loadedXmlVersion());
        assertEquals(SupportStatus.SUPPORTED, manager.getInfo_supportStatus(ReaderType.UNIMAG_II));
        assertEquals(SUCCESS, manager.task_start_connect());
        assertEquals(SDK_BUSY, manager.task_start_connect());
        await("onReceiveMsgConnected");
        assertEquals(List.of("onReceiveMsgDisconnected", "onReceiveMsgToConnect", "onReceiveMsgConnected"), events);
    }

    @Test
    public void swipesCommandsAndStops() {
        UniMagDevice reader = connected();
        assertEquals(SUCCESS, manager.task_start_swipe());
        assertEquals(SDK_BUSY, manager.task_start_command("Ehi".getBytes(), 7));
        reader.swipe(CARD.getBytes());
        await("onReceiveMsgCardData");
        assertEquals(List.of("onReceiveMsgToSwipeCard", "onReceiveMsgProcessingCardData", "onReceiveMsgCardData 0 " + CARD), events);

        manager.task_start_command("Ehi".getBytes(), 7);
        assertEquals("onReceiveMsgCommandResult 7 \u0006hi", await("onReceiveMsgCommandResult"));
        manager.task_start_commandTest();
        assertEquals("onReceiveMsgCommandResult 69 \u0006UniMag", await("onReceiveMsgCommandResult 69"));
        manager.task_start_getReaderType();
        await("onReceiveMsgCommandResult 84");
        assertEquals(ReaderType.UNIMAG_II, manager.getState_readerType());

        reader.swipe(CARD.getBytes()); // swiped before a swipe was asked for: kept by the reader until cleared
        manager.task_start_clearBuffer();
        await("onReceiveMsgCommandResult 67");
        manager.setCfg_swipeTimeout(0.3);
        manager.task_start_swipe();
        assertEquals("onReceiveMsgTimeout no card swiped in 0.3 s", await("onReceiveMsgTimeout"));

        events.clear();
        manager.task_start_swipe();
        manager.task_stop();
        assertNull(manager.getState_getRunningTask());
        reader.swipe(CARD.getBytes());
        assertEquals(List.of("onReceiveMsgToSwipeCard"), events);

        reader.unplug();
        await("onReceiveMsgDisconnected");
        assertEquals(NO_READER, manager.task_start_clearBuffer());
    }

    @Test
    public void autoConfiguresAndUpdatesTheFirmware() {
        assertEquals(NO_READER, manager.task_start_autoConfig(XML));
        manager.listener_register();
        UniMagDevice.plugIn(context, ReaderType.UNIMAG_II, "1.0");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SUCCESS, manager.task_start_autoConfig(XML));
        await("onReceiveMsgAutoConfigCompleted");
        assertTrue(events.get(1).endsWith("trying profile 1 of 1"));
        assertTrue(manager.getState_isConnected());
        assertEquals(NO_CONFIG, manager.task_start_fwGetChallenge((uniMagReaderToolsMsg) msg));
        assertTrue(manager.setCfg_config((StructConfigParameters) lastArgs.get()[0]));

        uniMagReaderToolsMsg tools = (uniMagReaderToolsMsg) msg;
        manager.task_start_fwGetChallenge(tools);
        byte[] challenge = await("onReceiveMsgChallengeResult 0").substring(30).getBytes(StandardCharsets.ISO_8859_1);
        manager.task_start_fwUpdate(tools, false, challenge, "2.0".getBytes());
        assertEquals("onReceiveMsgUpdateFirmwareResult 0", await("onReceiveMsgUpdateFirmwareResult"));
        assertTrue(events.contains("onReceiveMsgUpdateFirmwareProgress 100"));
        manager.task_start_fwSendPower(tools);
        assertEquals("onReceiveMsgChallengeResult 0 2.0", await("onReceiveMsgChallengeResult 0 2"));

        events.clear();
        manager.task_start_fwUpdate(tools, false, challenge, "3.0".getBytes()); // a used challenge is refused
        assertEquals(List.of("onReceiveMsgUpdateFirmwareResult 2"), List.of(await("onReceiveMsgUpdateFirmwareResult")));
    }

    @Test
    public void logsAndReleases() throws Exception {
        manager.log_setEnableVerbose(true);
        manager.log_setEnableSave(true);
        connected();
        manager.log_setEnableSave(false);
        File dir = Common.getDir_externalOrSandbox(context);
        File[] io = dir.listFiles((d, name) -> name.startsWith("IDT_UniMag_IO_"));
        assertTrue(Files.readString(io[0].toPath()).contains("out 56")); // the connect command, 'V'
        File[] log = dir.listFiles((d, name) -> name.startsWith("IDT_UniMag_Log_Txt_"));
        assertTrue(Files.readString(log[0].toPath()).contains(manager.getInfo_SDKVersionString()));
        assertEquals(2, manager.log_delete());
        assertEquals(0, manager.log_delete());

        manager.release();
        UniMagDevice.plugIn(context, ReaderType.UNIMAG_II, "1.0");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(manager.getState_isAttached());
    }
}
