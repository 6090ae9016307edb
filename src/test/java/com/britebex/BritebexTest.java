/*
 * Exercises the Britebex client against the local Backend: tokens and status lookups, card and ACH
 * sales, stored tokens, authorise and capture, refunds, credits, forced sales, recurring plans,
 * history, reports and field checks. Each request gets a handler from tx(), ok() or a sibling;
 * that helper clears the shared got slot before the call, and the callback later fills the slot
 * with the result and error. result() and error() wait on that slot. Gateway.approve(true) gives
 * approvals to the tests that need them, and the after-hook sets approvals off again.
 */
package com.britebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.RuntimeEnvironment.getApplication;

import com.britebex.json.JacksonReaderRequest;
import com.britebex.models.BritebexACH;
import com.britebex.models.BritebexCard;
import com.britebex.models.BritebexError;
import com.britebex.models.BritebexTransaction;
import com.britebex.models.BritebexTransactionInfo;
import com.britebex.models.RecurringPaymentStatus;
import com.britebex.models.RecurringSchedule;
import com.britebex.models.RecurringTransaction;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicReference;

import backend.Await;
import backend.Backend;
import backend.Gateway;

@RunWith(RobolectricTestRunner.class)
public class BritebexTest {
    /**
     * The account and key the Backend accepts; any other key is answered with "Invalid account_id
     * or api_accesskey".
     */
    private static final String ACCOUNT = "000000000001", KEY = "abcdef123456";
    private Britebex britebex;
    /**
     * Holds the latest callback's pair {result, error}; it is null from a handler's creation until
     * its answer arrives.
     */
    private final AtomicReference<Object[]> got = new AtomicReference<>();

    @Before
    public void setUp() throws Exception {
        Backend.start();
        britebex = Britebex.getInstance(getApplication(), ACCOUNT, KEY);
    }

    /**
     * Resets approvals after each test so that a test calling approve(true) does not affect the
     * next one, which expects declines, as the sales at 304 and 633 do.
     */
    @After
    public void declineAgain() {
        Gateway.approve(false);
    }

    @Test
    public void setUpWithAccountAndKeyReachesOnlyThatMerchant() {
        // The one-argument getInstance is used after a three-argument call, so its requests go out
        // with the credentials configured last: first the wrong key, then the right one.
        Britebex.getInstance(getApplication(), ACCOUNT, "wrongkey");
        Britebex.getInstance(getApplication()).settleBatchTransactions(ok());
        assertEquals("Invalid account_id or api_accesskey", error());
        Britebex.getInstance(getApplication(), ACCOUNT, KEY).settleBatchTransactions(ok());
        assertTrue(this.<Boolean>result());
    }

    @Test
    public void reservesATokenSellsWithItAndLooksUpItsStatus() {
        britebex.reserveTransactionToken(info());
        // The reserved token is looked up before any sale uses it and is not found; once the sale
        // posts with it, the lookup finds it with the sale's total.
        String token = this.<BritebexTransactionInfo>result().getToken();
        britebex.fetchStatus(token, info());
        assertFalse(this.<BritebexTransactionInfo>result().wasFound());
        britebex.postSale(visa(), 12.5, token, tx());
        BritebexTransaction sale = result();
        assertEquals(token, sale.getToken());
        assertFalse(sale.getApproved());
        britebex.fetchStatus(token, info());
        BritebexTransactionInfo status = result();
        assertTrue(status.wasFound());
        assertEquals(12.5, status.getTotal(), 0.001);
    }

    @Test
    public void sellsByAchWithoutCheckNumber() {
        britebex.postSale(ach("123456789"), 40.0, tx());
        BritebexTransaction sale = result();
        assertTrue(sale.getTender() instanceof BritebexACH);
        // The extras carry the gateway's raw fields: the last four digits of "123456789" are
        // "6789", and the amount comes back as the string "40.0".
        assertEquals("6789", sale.getExtras().get("last4"));
        String amount = sale.getExtras().get("transaction_amount");
        assertEquals("40.0", amount);
    }

    @Test
    public void storesCardAndBankAccountAsTokensAndSellsWithThem() {
        britebex.store(card("378282246310005", "1230"), null, null, tx());
        BritebexTransaction stored = result();
        // The brand is reported from the stored number; the later sale with only the token still
        // reports the card's last four digits, "0005".
        assertEquals("AMERICAN EXPRESS", ((BritebexCard) stored.getTender()).getCardBrand());
        britebex.postSale(stored.getToken(), 20.0, tx());
        assertEquals("0005", ((BritebexCard) this.<BritebexTransaction>result().getTender()).getLastFour());
        britebex.store(ach("987654321"), null, null, tx());
        britebex.postSale(this.<BritebexTransaction>result().getToken(), 30.0, tx());
        assertTrue(this.<BritebexTransaction>result().getTender() instanceof BritebexACH);
    }

    @Test
    public void authorizesThenCapturesPartThenTheRest() {
        Gateway.approve(true);
        britebex.authorizeCard(visa(), 50.0, tx());
        String id = this.<BritebexTransaction>result().getToken();
        britebex.capture(id, 30.0, tx());
        assertTrue(this.<BritebexTransaction>result().getApproved());
        // A null amount captures what is left: 50.0 authorised minus 30.0 already captured gives
        // the 20.0 checked.
        britebex.capture(id, null, tx());
        assertEquals(20.0, this.<BritebexTransaction>result().getTotal(), 0.001);
    }

    @Test
    public void refundsPartOfASale() {
        Gateway.approve(true);
        britebex.postSale(visa(), 30.0, tx());
        String id = this.<BritebexTransaction>result().getToken();
        britebex.refund(id, 10.0, tx());
        assertEquals("REFUND", this.<BritebexTransaction>result().getType());
    }

    @Test
    public void creditsACard() {
        // The credit is approved even though approvals were never switched on in this test.
        britebex.postCredit(visa(), 15.0, null, null, tx());
        BritebexTransaction credit = result();
        assertEquals("CREDIT", credit.getType());
        assertTrue(credit.getApproved());
    }

    @Test
    public void forcesWithAnAuthorizationCodeAndATender() {
        Gateway.approve(true);
        britebex.force(visa(), "654321", 25.0, null, tx());
        assertEquals("654321", this.<BritebexTransaction>result().getInfo().getAuthorizationCode());
        // Without a tender, the forced sale needs a token, so a null token produces the quoted
        // error.
        britebex.force(null, "654321", 25.0, null, tx());
        assertEquals("A Token is required if not submitting a payment method", error());
    }

    @Test
    public void setsUpEditsFetchesAndCancelsRecurringPayments() {
        britebex.store(visa(), null, null, tx());
        String token = this.<BritebexTransaction>result().getToken();
        // getTimestampFrom turns a yyyy-MM-dd day into epoch milliseconds; the test at 456 shows
        // this is midnight UTC.
        long start = Britebex.getTimestampFrom("2030-01-15");
        britebex.createRecurringPayment(token, 9.99, RecurringSchedule.MONTHLY, 12, start, "Membership", recurring());
        RecurringTransaction plan = result();
        assertEquals(RecurringPaymentStatus.ENABLED, plan.getStatus());
        assertEquals(start, plan.getStartDate());
        // setupRecurringPayment gives a plan that reads back as DISABLED, whereas
        // createRecurringPayment gave an ENABLED one.
        britebex.setupRecurringPayment(token, 5.0, RecurringSchedule.WEEKLY, null, start, null, recurring());
        String disabled = this.<RecurringTransaction>result().getRecurringToken();
        britebex.fetchRecurringPayment(disabled, recurring());
        assertEquals(RecurringPaymentStatus.DISABLED, this.<RecurringTransaction>result().getStatus());
        // NO_CHANGE and the null label leave the schedule and the "Membership" label as they were,
        // while the amount becomes 19.99; with the false argument, the plan comes back DISABLED.
        britebex.editRecurringPayment(plan.getRecurringToken(), 19.99, RecurringSchedule.NO_CHANGE, null, 0, null, false, recurring());
        RecurringTransaction edited = result();
        assertEquals(19.99, edited.getRecurringAmount(), 0.001);
        assertEquals("Membership", edited.getLabel());
        assertEquals(RecurringPaymentStatus.DISABLED, edited.getStatus());
        britebex.cancelRecurringPayment(plan.getRecurringToken(), ok());
        assertTrue(this.<Boolean>result());
    }

    @Test
    public void listsTodaysHistoryByTenderButNotAmongYesterdays() {
        britebex.postSale(ach("555000111"), 7.0, tx());
        BritebexTransaction sale = result();
        britebex.postSale(visa(), 3.0, tx());
        String cardSale = this.<BritebexTransaction>result().getToken();
        // Filtering today's history by "ACH" keeps the ACH sale and leaves out the card sale made
        // just before.
        britebex.getTransactionHistory(sale.getInfo().getCreated(), null, "ACH", list());
        List<String> ids = ids(result());
        assertTrue(ids.contains(sale.getToken()));
        assertFalse(ids.contains(cardSale));
        britebex.getYesterdaysTransactions(list());
        List<BritebexTransaction> yesterdays = result();
        // One day back is 24 × 3600 × 1000 = 86,400,000 ms, formatted with the client's own SDF so
        // both days compare in the same form.
        String yesterday = day(System.currentTimeMillis() - 24 * 3600 * 1000L);
        for (BritebexTransaction t : yesterdays) assertEquals(yesterday, day(t.getInfo().getCreated()));
        // The sale made just now belongs among yesterday's transactions only if SDF formats its
        // creation time as yesterday's day, so the expectation follows that comparison instead of
        // assuming false.
        assertEquals(yesterday.equals(day(sale.getInfo().getCreated())), ids(yesterdays).contains(sale.getToken()));
        Britebex.getInstance(getApplication(), ACCOUNT, "wrongkey").getYesterdaysTransactions(list());
        assertEquals("Invalid account_id or api_accesskey", error());
    }

    @Test
    public void reportsRawAndSavesTheReportToAFile() throws Exception {
        britebex.postSale(visa(), 4.0, tx());
        BritebexTransaction sale = result();
        long today = sale.getInfo().getCreated();
        britebex.getTransactionReport("CSV", today, null, "CARD", raw());
        String report = result();
        // The CSV starts with a header, and each row begins with the id, type, amount, approval
        // flag and tender, as in "<id>,SALE,4.0,false,CARD,".
        assertTrue(report.startsWith("transaction_id,transaction_type,transaction_amount,"));
        assertTrue(report.contains(sale.getToken() + ",SALE,4.0,false,CARD,"));
        File file = new File(getApplication().getCacheDir(), "report.csv");
        britebex.saveTransactionReport("CSV", file, today, null, "CARD", ok());
        assertTrue(this.<Boolean>result());
        assertTrue(new String(Files.readAllBytes(file.toPath())).contains(sale.getToken() + ",SALE,"));
        britebex.saveTransactionReport("PDF", file, today, null, null, ok());
        // The error repeats the format in lower case, "pdf", though "PDF" was sent.
        assertEquals("Invalid response_format: pdf", error());
        britebex.saveTransactionReport("CSV", new File("/dev/full"), today, null, "CARD", ok()); // a full disk
        // Writing to /dev/full fails with no space left, so the handler must report false; only
        // slot 0 is read, without result()'s check that no error came.
        assertFalse((Boolean) Await.value(got)[0]);
    }

    @Test
    public void refusesCardsAndAccountsWithMissingFields() {
        britebex.postSale(card("4111111111111111", null), 5.0, tx());
        assertEquals("The card_expiration field is required", error());
        britebex.postSale(ach(null), 5.0, tx());
        assertEquals("The bank_account_number field is required", error());
        britebex.postSale(card("3530111333300000", "1230"), 5.0, tx()); // JCB: no brand guessed
        assertEquals("The card_type field is required", error());
    }

    /**
     * 400 parses run on 4 threads at once, and each must still give its own day's times. For i =
     * 13, the day is 2013-05-13; midnight UTC plus 37,230,000 ms (10 h + 20 min + 30 s) is the
     * expected creation time for "10:20:30".
     */
    @Test
    public void readsTimestampsOfRepliesParsedTogether() throws Exception {
        ExecutorService threads = Executors.newFixedThreadPool(4);
        List<String> days = new ArrayList<>();
        List<Future<long[]>> parsed = new ArrayList<>();
        for (int i = 0; i < 400; i++) {
            // Years run from 2000 to 2027, months from 01 to 09 and days from 10 to 19, so every
            // string is a valid yyyy-MM-dd date.
            String day = (2000 + i % 28) + "-0" + (1 + i % 9) + "-1" + (i % 10);
            days.add(day);
            parsed.add(threads.submit(() -> {
                BritebexTransactionInfo info = new BritebexTransactionInfo();
                info.read(JacksonReaderRequest.getMapper().readTree("{\"transaction_id\":\"1\",\"transaction_timestamp\":\"" + day + " 10:20:30\"}"));
                return new long[]{info.getCreated(), Britebex.getTimestampFrom(day)};
            }));
        }
        threads.shutdown();
        // Futures are read in submission order, so index i pairs each day with its own parse.
        for (int i = 0; i < days.size(); i++) {
            long midnight = LocalDate.parse(days.get(i)).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli();
            assertEquals(days.get(i), midnight + 37230000L, parsed.get(i).get()[0]);
            assertEquals(days.get(i), midnight, parsed.get(i).get()[1]);
        }
    }

    private static BritebexCard visa() {
        return card("4111111111111111", "1230");
    }

    /**
     * Either field may be null, which the validation test uses to leave out required fields.
     */
    private static BritebexCard card(String number, String expiration) {
        BritebexCard card = new BritebexCard();
        card.setCardNumber(number);
        card.setCardExpiration(expiration);
        return card;
    }

    /**
     * Every ACH tender is a checking account with the same routing number; only the account number
     * varies and may be null.
     */
    private static BritebexACH ach(String account) {
        BritebexACH ach = new BritebexACH();
        ach.setAchType(BritebexACH.CHECKING);
        ach.setAccountNumber(account);
        ach.setRoutingNumber("021000021");
        return ach;
    }

    private static String day(long time) {
        return Britebex.SDF.format(new Date(time));
    }

    private static List<String> ids(List<BritebexTransaction> transactions) {
        List<String> ids = new ArrayList<>();
        for (BritebexTransaction t : transactions) ids.add(t.getToken());
        return ids;
    }

    @SuppressWarnings("unchecked")
    private <T> T result() {
        Object[] answer = Await.value(got);
        assertNull(answer[1]);
        return (T) answer[0];
    }

    /**
     * Waits for an answer and returns its error message, so the call must have failed; if no error
     * came, getMessage is called on null.
     */
    private String error() {
        return ((BritebexError) Await.value(got)[1]).getMessage();
    }

    private void answer(Object object, BritebexError error) {
        got.set(new Object[]{object, error});
    }

    /**
     * Clears the slot while the handler is built. Java evaluates arguments before the call, so the
     * clear always happens before the request is sent, and a stale answer cannot satisfy the next
     * wait.
     */
    private <H> H reset(H handler) {
        got.set(null);
        return handler;
    }

    /**
     * answer takes (Object, BritebexError), which lets the method reference serve as the success
     * callback.
     */
    private SuccessHandler ok() {
        return reset(this::answer);
    }

    private TransactionHandler tx() {
        return reset(new TransactionHandler() { @Override public void onResponse(BritebexTransaction o, BritebexError e) { answer(o, e); } });
    }

    private TransactionInfoHandler info() {
        return reset(new TransactionInfoHandler() { @Override public void onResponse(BritebexTransactionInfo o, BritebexError e) { answer(o, e); } });
    }

    private RecurringTransactionHandler recurring() {
        return reset(new RecurringTransactionHandler() { @Override public void onResponse(RecurringTransaction o, BritebexError e) { answer(o, e); } });
    }

    private TransactionArrayHandler list() {
        return reset(new TransactionArrayHandler() { @Override public void onResponse(List<BritebexTransaction> o, BritebexError e) { answer(o, e); } });
    }

    private RawReportHandler raw() {
        return reset(new RawReportHandler() { @Override public void onResponse(String o, BritebexError e) { answer(o, e); } });
    }
}
