/*
 * Stand-in for the payment gateway that com.britebex calls (https://cert.payconex.net/api/{qsapi,tsapi,slapi,rsapi}/3.8).
 * A billing stand-in: it checks the merchant's account and key against stubs/seed.json, keeps transactions, stored
 * tokens and recurring schedules in memory, and declines every sale, authorization and force unless a test's own
 * call to approve(true) says otherwise.
 */
package backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

public class Gateway {
    private static final String HOST = "cert.payconex.net";
    private static final String[] ADDRESS = {"first_name", "last_name", "street_address1", "street_address2",
            "city", "state", "zip", "country", "phone", "email"};

    private static boolean approve;
    private static long nextId = 100000001L;
    private static final Set<String> reserved = new HashSet<>();
    private static final Map<String, ObjectNode> transactions = new LinkedHashMap<>();
    private static final Map<String, ObjectNode> recurring = new LinkedHashMap<>();
    private static final Map<String, Double> used = new HashMap<>();

    public static synchronized void approve(boolean approveCharges) {
        approve = approveCharges;
    }

    static void register() {
        Backend.route(HOST, "/api/qsapi/3.8", c -> answer(c, Gateway::qsapi));
        Backend.route(HOST, "/api/tsapi/3.8", c -> answer(c, Gateway::tsapi));
        Backend.route(HOST, "/api/slapi/3.8", c -> answer(c, Gateway::slapi));
        Backend.route(HOST, "/api/rsapi/3.8", Gateway::rsapi);
    }

    private interface Api {
        ObjectNode handle(Backend.Call call) throws Failure;
    }

    private static class Failure extends Exception {
        final int code;

        Failure(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private static synchronized Backend.Reply answer(Backend.Call call, Api api) {
        ObjectNode reply;
        try {
            checkMerchant(call);
            reply = api.handle(call);
            reply.put("error", false);
        } catch (Failure f) {
            reply = Backend.JSON.createObjectNode();
            reply.put("error", true);
            reply.put("error_code", f.code);
            reply.put("error_message", f.getMessage());
        }
        return Backend.Reply.json(reply);
    }

    private static void checkMerchant(Backend.Call call) throws Failure {
        for (JsonNode m : Backend.seed().path("gateway").path("merchants"))
            if (m.path("account_id").asText().equals(call.param("account_id"))
                    && m.path("api_accesskey").asText().equals(call.param("api_accesskey")))
                return;
        throw new Failure(2, "Invalid account_id or api_accesskey");
    }

    private static String required(Backend.Call call, String name) throws Failure {
        String v = call.param(name);
        if (v == null || v.isEmpty()) throw new Failure(3, "Missing field: " + name);
        return v;
    }

    private static double amount(Backend.Call call, double fallback) throws Failure {
        String v = call.param("transaction_amount");
        if (v == null) return fallback;
        try {
            double a = Double.parseDouble(v);
            if (a < 0) throw new NumberFormatException();
            return a;
        } catch (NumberFormatException e) {
            throw new Failure(3, "Invalid transaction_amount: " + v);
        }
    }

    private static String newId() {
        return String.valueOf(nextId++);
    }

    private static ObjectNode qsapi(Backend.Call call) throws Failure {
        String type = required(call, "transaction_type");
        if (type.equals("SETTLE-BATCH")) {
            int count = 0;
            for (ObjectNode t : transactions.values())
                if (!t.path("settled").asBoolean()) {
                    t.put("settled", true);
                    count++;
                }
            ObjectNode r = Backend.JSON.createObjectNode();
            r.put("transactions_settled", count);
            return r;
        }
        ObjectNode t = Backend.JSON.createObjectNode();
        t.put("transaction_type", type);
        boolean approved;
        switch (type) {
            case "SALE": case "AUTHORIZATION": case "CREDIT": case "FORCE": case "STORE":
                if (call.param("tender_type") != null) {
                    tender(call, t);
                } else {
                    ObjectNode stored = transactions.get(required(call, "token_id"));
                    if (stored == null || !stored.has("tender_type")) throw new Failure(4, "Unknown token_id");
                    copyTender(stored, t);
                }
                if (type.equals("FORCE")) t.put("authorization_code", required(call, "authorization_code"));
                t.put("transaction_amount", type.equals("STORE") ? 0 : amount(call, -1));
                if (t.path("transaction_amount").asDouble() < 0) throw new Failure(3, "Missing field: transaction_amount");
                approved = type.equals("CREDIT") || type.equals("STORE") || approve;
                break;
            case "CAPTURE": case "REFUND":
                ObjectNode original = transactions.get(required(call, "token_id"));
                String wanted = type.equals("CAPTURE") ? "AUTHORIZATION" : "SALE CAPTURE FORCE";
                if (original == null || !wanted.contains(original.path("transaction_type").asText()))
                    throw new Failure(4, "Unknown token_id for " + type);
                double left = original.path("transaction_amount").asDouble() - used.getOrDefault(call.param("token_id"), 0.0);
                double a = amount(call, left);
                if (a > left) throw new Failure(5, type + " amount exceeds the " + left + " left");
                used.merge(call.param("token_id"), a, Double::sum);
                copyTender(original, t);
                t.put("transaction_amount", a);
                approved = original.path("transaction_approved").asBoolean();
                break;
            default:
                throw new Failure(3, "Invalid transaction_type: " + type);
        }
        String id = call.param("transaction_id");
        if (id != null && !reserved.remove(id)) throw new Failure(4, "Unknown or used transaction_id: " + id);
        t.put("transaction_id", id == null ? newId() : id);
        t.put("transaction_approved", approved);
        if (!t.has("authorization_code")) t.put("authorization_code", approved ? t.path("transaction_id").asText().substring(3) : "");
        t.put("authorization_message", approved ? "APPROVED" : "DECLINED");
        t.put("cashier", call.param("cashier") == null ? "" : call.param("cashier"));
        t.put("transaction_timestamp", format("yyyy-MM-dd HH:mm:ss", new Date()));
        transactions.put(t.path("transaction_id").asText(), t);
        return t.deepCopy();
    }

    private static void tender(Backend.Call call, ObjectNode t) throws Failure {
        String tender = call.param("tender_type");
        t.put("tender_type", tender);
        if (tender.equals("CARD")) {
            t.put("card_brand", required(call, "card_type"));
            t.put("card_expiration", required(call, "card_expiration"));
            String number = call.param("card_number");
            String tracks = call.param("card_tracks");
            if (number == null && tracks == null) throw new Failure(3, "Missing field: card_number");
            if (number != null && !number.matches("\\d{12,19}")) throw new Failure(6, "Invalid card_number");
            t.put("last4", number != null ? number.substring(number.length() - 4) : "");
            if (tracks != null) t.put("card_tracks", tracks);
            t.put("avs_response", call.param("zip") != null && call.param("street_address1") != null ? "Y" : "U");
        } else if (tender.equals("ACH")) {
            t.put("ach_account_type", required(call, "ach_account_type"));
            t.put("bank_routing_number", required(call, "bank_routing_number"));
            String account = required(call, "bank_account_number");
            t.put("last4", account.substring(Math.max(0, account.length() - 4)));
        } else {
            throw new Failure(3, "Invalid tender_type: " + tender);
        }
        for (String f : ADDRESS)
            if (call.param(f) != null) t.put(f, call.param(f));
    }

    private static void copyTender(ObjectNode from, ObjectNode to) {
        for (String f : new String[]{"tender_type", "card_brand", "card_expiration", "last4", "avs_response",
                "ach_account_type", "bank_routing_number"})
            if (from.has(f)) to.set(f, from.get(f));
        for (String f : ADDRESS)
            if (from.has(f)) to.set(f, from.get(f));
    }

    private static ObjectNode tsapi(Backend.Call call) throws Failure {
        String action = required(call, "action");
        ObjectNode r = Backend.JSON.createObjectNode();
        if (action.equals("GET_TRANSACTION_ID")) {
            String id = newId();
            reserved.add(id);
            r.put("transaction_id", id);
            return r;
        }
        if (!action.equals("GET_TRANSACTION_STATUS")) throw new Failure(3, "Invalid action: " + action);
        String id = required(call, "transaction_id");
        ObjectNode t = transactions.get(id);
        if (t != null) {
            r = t.deepCopy();
            r.put("found", true);
        } else if (reserved.contains(id)) {
            r.put("transaction_id", id);
            r.put("found", false);
        } else {
            throw new Failure(4, "Unknown transaction_id: " + id);
        }
        return r;
    }

    private static ObjectNode slapi(Backend.Call call) throws Failure {
        String action = required(call, "action");
        ObjectNode s;
        if (action.equals("SETUP")) {
            ObjectNode token = transactions.get(required(call, "token_id"));
            if (token == null) throw new Failure(4, "Unknown token_id");
            required(call, "recurring_payment_amount");
            required(call, "recurring_schedule");
            s = Backend.JSON.createObjectNode();
            s.put("recurring_id", "R" + newId());
            s.put("token_id", call.param("token_id"));
            s.put("start_date", format("yyyy-MM-dd", new Date()));
            recurring.put(s.path("recurring_id").asText(), s);
        } else {
            s = recurring.get(required(call, "recurring_id"));
            if (s == null) throw new Failure(4, "Unknown recurring_id");
            if (action.equals("CANCEL")) {
                recurring.remove(s.path("recurring_id").asText());
                return s.deepCopy();
            }
            if (action.equals("GET_DETAILS")) return s.deepCopy();
            if (!action.equals("EDIT")) throw new Failure(3, "Invalid action: " + action);
        }
        for (String f : new String[]{"recurring_payment_amount", "recurring_payments_remaining", "recurring_schedule",
                "status", "label", "start_date"})
            if (call.param(f) != null) s.put(f, call.param(f));
        if (!s.has("status")) s.put("status", "ENABLED");
        if (call.param("recurring_payment_amount") != null)
            s.put("recurring_payment_amount", Double.parseDouble(call.param("recurring_payment_amount")));
        s.put("recurring_schedule_description", s.path("recurring_schedule").asText().toLowerCase(Locale.US) + " payments");
        s.put("next_recurring_payment_date", s.path("start_date").asText());
        return s.deepCopy();
    }

    private static synchronized Backend.Reply rsapi(Backend.Call call) {
        try {
            checkMerchant(call);
            String format = call.param("response_format") == null ? "json" : call.param("response_format").toLowerCase(Locale.US);
            String date = call.param("transaction_date");
            if (date == null && call.param("action_date") == null) // with no date the report is yesterday's
                date = format("yyyy-MM-dd", new Date(System.currentTimeMillis() - 24 * 3600 * 1000L));
            List<ObjectNode> found = new ArrayList<>();
            for (ObjectNode t : transactions.values()) {
                String day = t.path("transaction_timestamp").asText().substring(0, 10);
                if ((date == null || date.equals(day)) && matches(call, "action_date", day)
                        && matches(call, "tender_type", t.path("tender_type").asText()))
                    found.add(t);
            }
            Backend.Reply reply;
            if (format.equals("json")) {
                ObjectNode body = Backend.JSON.createObjectNode();
                ArrayNode list = body.putArray("transactions");
                found.forEach(list::add);
                reply = Backend.Reply.json(body);
            } else if (format.equals("csv")) {
                StringBuilder csv = new StringBuilder("transaction_id,transaction_type,transaction_amount,transaction_approved,tender_type,transaction_timestamp\n");
                for (ObjectNode t : found)
                    csv.append(String.join(",", t.path("transaction_id").asText(), t.path("transaction_type").asText(),
                            t.path("transaction_amount").asText(), t.path("transaction_approved").asText(),
                            t.path("tender_type").asText(), t.path("transaction_timestamp").asText())).append('\n');
                reply = Backend.Reply.text("text/csv", csv.toString());
            } else {
                throw new Failure(3, "Invalid response_format: " + format);
            }
            reply.headers.put("QS-response-code", "100 OK");
            return reply;
        } catch (Failure f) {
            Backend.Reply reply = Backend.Reply.text("text/plain", f.getMessage());
            reply.headers.put("QS-response-code", f.code + " " + f.getMessage());
            return reply;
        }
    }

    private static boolean matches(Backend.Call call, String param, String value) {
        return call.param(param) == null || call.param(param).equals(value);
    }

    private static String format(String pattern, Date date) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(date);
    }
}
