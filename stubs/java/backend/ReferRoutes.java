/*
 * Stand-in for the referral service (https://saloncloudsplus.com/getData/...) and the salon API's review calls
 * (salonapi.example/wsreviews/...). Referrers get an id for their name and email (or, logged in, for their client
 * account); the link that the app builds from that id (salon-id[-source], base64 three times, URL-encoded) is decoded
 * here to find the referrer, and a friend who fills in its page is recorded as a referral, which gives the friend a
 * voucher and the referrer a reward. Vouchers are checked against the referrals' vouchers; friend lists, rewards and
 * referrals are answered from the recorded referrals. Reviews are listed from those saved, saved and updated by
 * review_id. It starts from the "refer" key of stubs/seed.json (program texts, referrers, referrals, reviews).
 */
package backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Locale;

public class ReferRoutes {
    static final String HOST = "saloncloudsplus.com";
    private static final String API = "salonapi.example";
    private static final String DATE = "MMM dd, yyyy hh:mm a";
    private static final String[][] SOURCES = {{"m", "mail"}, {"s", "sms"}, {"f", "facebook"}, {"t", "twitter"}, {"o", "other"}};

    static void register() {
        Backend.route(HOST, "/getData/referral_get_refid/*", ReferRoutes::refId);
        Backend.route(HOST, "/getData/referral_link/*", ReferRoutes::link);
        Backend.route(HOST, "/getData/referral2_voucherCode/*", ReferRoutes::link);
        Backend.route(HOST, "/getData/referral_check_voucher/*", ReferRoutes::checkVoucher);
        Backend.route(HOST, "/getData/referral_check_vouchers/*", ReferRoutes::checkVouchers);
        Backend.route(HOST, "/getData/referral_friend_list/*", ReferRoutes::friendList);
        Backend.route(HOST, "/getData/referral_info/*", c -> page("Referral credits", program().path("info").asText()));
        Backend.route(HOST, "/getData/referral2_referrer/*", ReferRoutes::referrer);
        Backend.route(HOST, "/getData/referral2_rewards/*", ReferRoutes::rewards);
        Backend.route(HOST, "/getData/referral2_referrals/*", ReferRoutes::referrals);
        Backend.route(API, "/wsreviews/reviews_list/*", ReferRoutes::reviews);
        Backend.route(API, "/wsreviews/review_save/*", ReferRoutes::saveReview);
        Backend.route(API, "/wsreviews/terms/*", c -> page("Terms and Conditions", refer().path("review_terms").asText()));
    }

    private static ObjectNode refer() {
        return (ObjectNode) Backend.seed().path("refer");
    }

    private static JsonNode program() {
        return refer().path("program");
    }

    private static ObjectNode status(boolean status, String key, String message) {
        return Backend.JSON.createObjectNode().put("status", status).put(key, message);
    }

    private static Backend.Reply page(String title, String body) {
        return Backend.Reply.text("text/html; charset=UTF-8", "<html><head><title>" + title + "</title></head><body>" + body + "</body></html>");
    }

    private static String param(Backend.Call call, String name) {
        String v = call.param(name);
        return v == null ? "" : v.trim();
    }

    private static ObjectNode find(String arrayName, String field, String value) {
        for (JsonNode n : refer().withArray(arrayName))
            if (n.path(field).asText().equalsIgnoreCase(value)) return (ObjectNode) n;
        return null;
    }

    private static Backend.Reply refId(Backend.Call call) {
        String name = param(call, "name"), email = param(call, "email");
        if (name.isEmpty() || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
            return Backend.Reply.json(status(false, "msg", "Please enter a valid name and email address"));
        synchronized (ReferRoutes.class) {
            ObjectNode referrer = find("referrers", "email", email);
            if (referrer == null) referrer = addReferrer(name, email);
            return Backend.Reply.json(status(true, "msg", "Referral link created").put("id", referrer.path("id").asInt()));
        }
    }

    private static ObjectNode addReferrer(String name, String email) {
        int id = 0;
        for (JsonNode r : refer().withArray("referrers")) id = Math.max(id, r.path("id").asInt());
        return refer().withArray("referrers").addObject().put("id", id + 1).put("name", name).put("email", email);
    }

    private static Backend.Reply link(Backend.Call call) throws Exception {
        String[] ref;
        try {
            String code = call.path.substring(call.path.lastIndexOf('/', call.path.length() - 2) + 1).replace("/", "");
            code = URLDecoder.decode(code.replace("+", "%2B"), "UTF-8");
            for (int i = 0; i < 3; i++) code = new String(Base64.getDecoder().decode(code), StandardCharsets.UTF_8);
            ref = code.split("-");
        } catch (IllegalArgumentException e) {
            ref = new String[0];
        }
        synchronized (ReferRoutes.class) {
            ObjectNode referrer = ref.length < 2 || !Backend.seed().path("salon").has(ref[0]) ? null : find("referrers", "id", ref[1]);
            if (referrer == null) {
                Backend.Reply r = page("Referral", "This referral link is not valid.");
                r.status = 404;
                return r;
            }
            String by = referrer.path("name").asText();
            String name = param(call, "name"), email = param(call, "email");
            if (call.method.equals("GET") || name.isEmpty() || !email.contains("@"))
                return page("Referral", "You are referred by " + by + ". Fill in your name and email and submit to get your voucher."
                        + "<form method=\"post\"><input name=\"name\"><input name=\"email\"><input type=\"submit\"></form>");
            if (find("referrals", "email", email) != null)
                return page("Referral", email + " has already been referred to the salon.");
            String source = "link";
            for (String[] s : SOURCES) if (ref.length > 2 && s[0].equals(ref[2])) source = s[1];
            int n = 1;
            for (JsonNode r : refer().withArray("referrals")) if (r.path("referrer_id").asInt() == referrer.path("id").asInt()) n++;
            String voucher = String.format("RF%d%03d", referrer.path("id").asInt(), n);
            refer().withArray("referrals").addObject().put("referrer_id", referrer.path("id").asInt()).put("name", name)
                    .put("email", email).put("source", source).put("added_on", new SimpleDateFormat(DATE, Locale.US).format(new Date()))
                    .put("voucher", voucher).put("reward", "RW" + voucher.substring(2)).put("redeemed", false);
            return page("Referral", "Thank you, " + name + ". Your voucher code is <b>" + voucher + "</b>.");
        }
    }

    private static JsonNode voucher(String code) {
        JsonNode referral = find("referrals", "voucher", code);
        return referral == null || referral.path("redeemed").asBoolean() ? null : referral;
    }

    private static Backend.Reply checkVoucher(Backend.Call call) {
        String code = param(call, "voucher_code");
        if (code.isEmpty()) return Backend.Reply.json(status(false, "msg", "Please enter a voucher code"));
        synchronized (ReferRoutes.class) {
            return Backend.Reply.json(status(true, "msg", "").put("success", voucher(code) == null ? 0 : 1));
        }
    }

    private static Backend.Reply checkVouchers(Backend.Call call) {
        JsonNode codes;
        try {
            codes = Backend.JSON.readTree(param(call, "voucher_codes"));
        } catch (Exception e) {
            codes = null;
        }
        if (codes == null || !codes.isArray()) return Backend.Reply.json(status(false, "msg", "voucher_codes must be a JSON array"));
        ObjectNode reply = status(true, "msg", "");
        ArrayNode vouchers = reply.putArray("vouchers");
        synchronized (ReferRoutes.class) {
            for (JsonNode code : codes)
                if (voucher(code.asText()) != null)
                    vouchers.addObject().put("voucher", code.asText()).put("title", program().path("friend_voucher").path("title").asText())
                            .put("desc", program().path("friend_voucher").path("desc").asText());
        }
        return Backend.Reply.json(reply);
    }

    private static Backend.Reply friendList(Backend.Call call) {
        String email = param(call, "email");
        synchronized (ReferRoutes.class) {
            ObjectNode referrer = find("referrers", "email", email);
            if (referrer == null) return Backend.Reply.json(status(false, "msg", "No referrals were found for " + email));
            ObjectNode reply = status(true, "msg", "You have not referred anyone yet.");
            ArrayNode persons = reply.putArray("referred_persons");
            for (JsonNode r : refer().withArray("referrals"))
                if (r.path("referrer_id").asInt() == referrer.path("id").asInt())
                    persons.addObject().put("redeemed", r.path("redeemed").asText()).put("added_on", r.path("added_on").asText())
                            .put("referred_email", r.path("email").asText()).put("referred_name", r.path("name").asText())
                            .put("source", r.path("source").asText());
            return Backend.Reply.json(reply);
        }
    }

    private static ObjectNode clientReferrer(Backend.Call call) {
        String slcId = param(call, "SlcId");
        if (slcId.isEmpty()) return null;
        ObjectNode referrer = find("referrers", "slc_id", slcId);
        if (referrer != null) return referrer;
        JsonNode account = account(Backend.seed().path("accounts"), slcId);
        if (account == null) return null;
        String name = account.has("name") ? account.path("name").asText()
                : (account.path("firstname").asText() + " " + account.path("lastname").asText()).trim();
        String email = account.path("email").asText();
        referrer = find("referrers", "email", email);
        if (referrer == null) referrer = addReferrer(name, email);
        return referrer.put("slc_id", slcId).put("client_id", param(call, "ClientId"));
    }

    private static JsonNode account(JsonNode node, String slcId) {
        if (node.isObject() && node.path("slc_id").asText().equals(slcId) && node.has("email")) return node;
        for (JsonNode child : node) {
            JsonNode found = account(child, slcId);
            if (found != null) return found;
        }
        return null;
    }

    private static String expiry(JsonNode referral) {
        try {
            Date added = new SimpleDateFormat(DATE, Locale.US).parse(referral.path("added_on").asText());
            return new SimpleDateFormat("MMM dd, yyyy", Locale.US).format(
                    new Date(added.getTime() + program().path("reward").path("valid_days").asLong() * 86400000L));
        } catch (Exception e) {
            return "";
        }
    }

    private static Backend.Reply referrer(Backend.Call call) {
        synchronized (ReferRoutes.class) {
            ObjectNode referrer = clientReferrer(call);
            if (referrer == null) return Backend.Reply.json(status(false, "message", "Please log in to refer your friends."));
            int count = 0;
            for (JsonNode r : refer().withArray("referrals")) if (r.path("referrer_id").asInt() == referrer.path("id").asInt()) count++;
            ObjectNode reply = status(true, "message", "");
            reply.putObject("referrer_details").put("email", referrer.path("email").asText()).put("name", referrer.path("name").asText());
            ObjectNode settings = reply.putObject("referral_settings");
            for (String f : new String[]{"referrals_title", "referrals_description", "reward_description", "terms_conditions"})
                settings.put(f, program().path(f).asText());
            reply.put("total_referrals_count", "" + count).put("rewards_total_amount", "" + count * program().path("reward").path("amount").asInt());
            return Backend.Reply.json(reply.put("id", referrer.path("id").asInt()));
        }
    }

    private static Backend.Reply rewards(Backend.Call call) {
        synchronized (ReferRoutes.class) {
            ObjectNode referrer = clientReferrer(call);
            ObjectNode reply = status(referrer != null, "message", referrer == null ? "Please log in to see your rewards."
                    : "You have no referral rewards yet.");
            ArrayNode list = reply.putArray("reward_details");
            JsonNode reward = program().path("reward");
            for (JsonNode r : refer().withArray("referrals"))
                if (referrer != null && r.path("referrer_id").asInt() == referrer.path("id").asInt())
                    list.addObject().put("voucherCode", r.path("reward").asText()).put("RewardAmount", reward.path("amount").asText())
                            .put("dateAdded", r.path("added_on").asText()).put("reward_title", reward.path("title").asText())
                            .put("reward_description", reward.path("description").asText() + " (" + r.path("name").asText() + ")")
                            .put("rewardExpiryDate", expiry(r));
            return Backend.Reply.json(reply);
        }
    }

    private static Backend.Reply referrals(Backend.Call call) {
        synchronized (ReferRoutes.class) {
            ObjectNode referrer = clientReferrer(call);
            ObjectNode reply = status(referrer != null, "message", referrer == null ? "Please log in to see your referrals."
                    : "You have not referred anyone yet.");
            ArrayNode list = reply.putArray("referral_details");
            for (JsonNode r : refer().withArray("referrals"))
                if (referrer != null && r.path("referrer_id").asInt() == referrer.path("id").asInt())
                    list.addObject().put("isRemindButton", !r.path("redeemed").asBoolean()).put("recepient_name", r.path("name").asText())
                            .put("recepient_email", r.path("email").asText()).put("dateAdded", r.path("added_on").asText())
                            .put("isRedeemed", r.path("redeemed").asBoolean() ? "Yes" : "No");
            return Backend.Reply.json(reply);
        }
    }

    private static Backend.Reply reviews(Backend.Call call) {
        ObjectNode reply = Backend.JSON.createObjectNode();
        ArrayNode ratings = reply.putArray("ratings");
        synchronized (ReferRoutes.class) {
            for (JsonNode r : refer().withArray("reviews")) ratings.insert(0, ((ObjectNode) r.deepCopy()).without("email"));
        }
        return Backend.Reply.json(reply);
    }

    private static Backend.Reply saveReview(Backend.Call call) {
        String[] fields = {"title", "name", "email", "description"};
        for (String f : fields) if (param(call, f).isEmpty()) return Backend.Reply.json(status(false, "msg", f + " is missing"));
        if (!param(call, "rating").matches("[1-5]")) return Backend.Reply.json(status(false, "msg", "rating must be 1 to 5"));
        synchronized (ReferRoutes.class) {
            ArrayNode reviews = refer().withArray("reviews");
            ObjectNode review;
            if (!param(call, "review_id").isEmpty()) {
                review = find("reviews", "review_id", param(call, "review_id"));
                if (review == null) return Backend.Reply.json(status(false, "msg", "no such review"));
            } else {
                int id = 0;
                for (JsonNode r : reviews) id = Math.max(id, r.path("review_id").asInt());
                review = reviews.addObject().put("review_id", id + 1);
            }
            for (String f : fields) review.put(f, param(call, f));
            review.put("rating", Integer.parseInt(param(call, "rating")))
                    .put("date", new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(new Date()));
            return Backend.Reply.json(status(true, "msg", "").put("review_id", review.path("review_id").asText()));
        }
    }
}
