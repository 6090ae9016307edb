package com.britebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;
import com.britebex.models.BritebexCard;
import com.britebex.models.BritebexError;
import com.britebex.models.BritebexTransaction;
import com.britebex.models.BritebexTransactionInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import backend.Await;
import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class BritebexTest {
    private Britebex britebex;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        britebex = Britebex.getInstance(RuntimeEnvironment.getApplication(), "000000000001", "abcdef123456");
    }

    @Test
    public void reservesATokenAndSellsWithIt() {
        AtomicReference<Object[]> info = new AtomicReference<>();
        britebex.reserveTransactionToken(new TransactionInfoHandler() {
            @Override public void onResponse(BritebexTransactionInfo o, BritebexError e) { info.set(new Object[]{o, e}); }
        });
        BritebexTransactionInfo reserved = (BritebexTransactionInfo) Await.value(info)[0];
        BritebexCard card = new BritebexCard();
        card.setCardNumber("4111111111111111");
        card.setCardExpiration("1230");
        AtomicReference<Object[]> sale = new AtomicReference<>();
        britebex.postSale(card, 12.5, reserved.getToken(), new TransactionHandler() {
            @Override public void onResponse(BritebexTransaction o, BritebexError e) { sale.set(new Object[]{o, e}); }
        });
        Object[] r = Await.value(sale);
        assertNull(r[1]);
        BritebexTransaction t = (BritebexTransaction) r[0];
        assertEquals(reserved.getToken(), t.getToken());
        assertEquals(12.5, t.getTotal(), 0.001);
        assertFalse(t.getApproved());
    }
}
