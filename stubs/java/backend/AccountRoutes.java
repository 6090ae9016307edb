/*
 * Stand-in for the salon API's client-account calls (https://salonapi.example/wsintegration, wsprescriptions,
 * wsbeverages): client accounts created by registration, checked at login by email and password or by a linked
 * Facebook, Google or Twitter id, linked to a social id, their forgotten-password requests, profile (with the photo),
 * password, last receipt and service providers; the client's confirmed and past appointments from the one
 * appointment book (lib.appointments) and their cancelling; prescriptions with their products and the pick-up
 * orders; the beverage menu and its orders. It starts from the "accounts" key of stubs/seed.json and keeps what is
 * posted there.
 */
package backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Each request path under the salon host is wired in register to one handler, and the handlers
 * share the one seed tree from Backend.seed(): client records under accounts.clients are found by
 * a case-insensitive match on one field, and any change is written into that tree, so later calls
 * see it. Form values are read through param, which trims them and turns a missing one into an
 * empty string. Appointment listing and cancelling read lib.appointments and compare "yyyy-MM-dd
 * HH:mm" strings with now(), an order that holds because that format sorts as text. Uploaded
 * photos are kept only in the photos map, and photo serves them back at the URL savePhoto stored
 * in the client.
 */
public class AccountRoutes {
    private static final String API = SalonRoutes.HOST;
    // Book entries with these states are requests not (yet) confirmed, or cancelled: not the client's appointments.
    private static final List<String> NOT_BOOKED = Arrays.asList("cancelled", "new", "recommended", "responded");
    private static final String[] SOCIAL = {null, null, "facebook", "google", "twitter"};
    private static final String[] SOCIAL_PARAM = {null, null, "login_fb", "login_google", "login_twitter"};
    private static final Map<String, byte[]> photos = new LinkedHashMap<>();

    static void register() {
        Backend.route(API, "/wsintegration/userlogin/*", AccountRoutes::login);
        Backend.route(API, "/wsintegration/registration/*", AccountRoutes::link);
        Backend.route(API, "/wsintegration/user_register/*", AccountRoutes::createAccount);
        Backend.route(API, "/wsintegration/forgot_password/*", AccountRoutes::forgotPassword);
        Backend.route(API, "/wsintegration/change_password/*", AccountRoutes::changePassword);
        Backend.route(API, "/wsintegration/get_profile/*", AccountRoutes::profile);
        Backend.route(API, "/wsintegration/update_profile/*", AccountRoutes::updateProfile);
        Backend.route(API, "/wsintegration/profile_image/*", c -> photo(c.path));
        Backend.route(API, "/wsintegration/iris_appointments/*", AccountRoutes::receipt);
        Backend.route(API, "/wsintegration/slc_appointments/*", c -> appointments(c, false));
        Backend.route(API, "/wsintegration/slc_past_appointments/*", c -> appointments(c, true));
        Backend.route(API, "/wsintegration/cancel_appointment/*", AccountRoutes::cancel);
        Backend.route(API, "/wsintegration/my_stylists/*", AccountRoutes::stylists);
        Backend.route(API, "/wsintegration/terms/*", c -> Backend.Reply.text("text/html; charset=UTF-8", accounts().path("terms").asText()));
        Backend.route(API, "/wsintegration/privacy/*", c -> Backend.Reply.text("text/html; charset=UTF-8", accounts().path("privacy").asText()));
        Backend.route(API, "/wsprescriptions/client_prescriptions/*", AccountRoutes::prescriptions);
        Backend.route(API, "/wsprescriptions/prescription_products/*", AccountRoutes::products);
        Backend.route(API, "/wsprescriptions/pickup_product/*", c -> pickUp(c, false));
        Backend.route(API, "/wsprescriptions/pickup_all_products/*", c -> pickUp(c, true));
        Backend.route(API, "/wsbeverages/beverages_list/*", AccountRoutes::beverages);
        Backend.route(API, "/wsbeverages/order_beverage/*", AccountRoutes::orderBeverage);
    }

    static ObjectNode accounts() {
        return (ObjectNode) Backend.seed().path("accounts");
    }

    private static ArrayNode list(String name) {
        return accounts().withArray(name);
    }

    private static String param(Backend.Call call, String name) {
        String value = call.param(name);
        return value == null ? "" : value.trim();
    }

    private static String lastId(Backend.Call call) {
        String[] parts = call.path.replaceAll("/+$", "").split("/");
        return parts[parts.length - 1];
    }

    private static ObjectNode answer(Object status, String key, String message) {
        ObjectNode r = Backend.JSON.createObjectNode();
        if (status instanceof Boolean) r.put("status", (Boolean) status);
        else r.put("status", (Integer) status);
        if (key != null) r.put(key, message);
        return r;
    }

    private static ObjectNode client(String field, String value) {
        if (value == null || value.isEmpty()) return null;
        for (JsonNode c : list("clients"))
            if (c.path(field).asText().equalsIgnoreCase(value)) return (ObjectNode) c;
        return null;
    }

    private static synchronized Backend.Reply login(Backend.Call call) {
        int type = Integer.parseInt(param(call, "type"));
        ObjectNode client;
        if (type == 1) {
            client = client("email", param(call, "login_email"));
            if (client != null && !client.path("password").asText().equals(param(call, "login_password"))) client = null;
        } else {
            client = type < SOCIAL.length ? client(SOCIAL[type], param(call, SOCIAL_PARAM[type])) : null;
        }
        if (client == null) return Backend.Reply.json(answer(false, "message", "We could not find your account."));
        client.put("token", param(call, "token"));
        ObjectNode r = answer(true, null, null);
        r.put("clientid", client.path("client_id").asInt());
        r.put("slc_id", client.path("slc_id").asText());
        r.put("appt_type", client.path("appt_type").asText());
        return Backend.Reply.json(r);
    }

    // Links a login (an email login or a social id) to the salon's record of the client: found by email, checked by ZIP or phone.
    private static synchronized Backend.Reply link(Backend.Call call) {
        ObjectNode client = client("email", param(call, "email"));
        if (client == null) return Backend.Reply.json(answer(2, null, null));
        String zip = param(call, "zipcode");
        if (!zip.equals(client.path("zipcode").asText()) && !zip.equals(client.path("mobile").asText())
                && !zip.equals(client.path("homephone").asText())) return Backend.Reply.json(answer(3, null, null));
        int type = Integer.parseInt(param(call, "type"));
        if (type == 1 && param(call, "login_password").length() > 0) client.put("password", param(call, "login_password"));
        else if (type > 1 && type < SOCIAL.length && param(call, SOCIAL_PARAM[type]).length() > 0)
            client.put(SOCIAL[type], param(call, SOCIAL_PARAM[type]));
        else return Backend.Reply.json(answer(0, null, null));
        return Backend.Reply.json(answer(1, null, null));
    }

    private static synchronized Backend.Reply createAccount(Backend.Call call) {
        String email = param(call, "email");
        if (client("email", email) != null)
            return Backend.Reply.json(answer(2, "msg", "An account with this email already exists. Please log in."));
        for (String required : new String[]{"firstname", "lastname", "email", "mobile", "password"})
            if (param(call, required).isEmpty()) return Backend.Reply.json(answer(0, "msg", "Please fill in " + required + "."));
        int id = 500;
        for (JsonNode c : list("clients")) id = Math.max(id, c.path("client_id").asInt());
        ObjectNode client = list("clients").addObject().put("client_id", id + 1).put("slc_id", "SLC-" + (id + 1));
        for (String field : new String[]{"firstname", "lastname", "gender", "mobile", "homephone", "email", "birthday",
                "password", "emailconfirm", "textconfirm", "special", "callme", "token"})
            client.put(field, param(call, field));
        client.put("appt_type", "mill").put("image", "");
        ObjectNode r = answer(1, null, null);
        r.put("clientid", String.valueOf(id + 1));
        r.put("slc_id", client.path("slc_id").asText());
        return Backend.Reply.json(r);
    }

    private static synchronized Backend.Reply forgotPassword(Backend.Call call) {
        String email = param(call, "login_email");
        if (client("email", email) == null)
            return Backend.Reply.json(answer(false, "message", "There is no account with this email address."));
        list("password_requests").addObject().put("email", email).put("requested", now());
        return Backend.Reply.json(answer(true, "message", "We have sent your password to " + email + "."));
    }

    private static synchronized Backend.Reply changePassword(Backend.Call call) {
        ObjectNode client = client("slc_id", param(call, "slc_id"));
        if (client == null) return Backend.Reply.json(answer(false, "message", "Please log in again."));
        if (!client.path("password").asText().equals(param(call, "old_password")))
            return Backend.Reply.json(answer(false, "message", "Your current password is not correct."));
        client.put("password", param(call, "new_password"));
        return Backend.Reply.json(answer(true, "message", "Your password has been changed."));
    }

    private static synchronized Backend.Reply profile(Backend.Call call) {
        ObjectNode client = client("slc_id", param(call, "slc_id"));
        if (client == null) return Backend.Reply.json(answer(false, "message", "Unknown client."));
        ObjectNode r = Backend.JSON.createObjectNode();
        for (String field : new String[]{"firstname", "lastname", "email"}) r.put(field, client.path(field).asText());
        r.put("phone", client.path("mobile").asText());
        r.put("image", client.path("image").asText());
        return Backend.Reply.json(r);
    }

    private static synchronized Backend.Reply updateProfile(Backend.Call call) {
        ObjectNode client = client("slc_id", param(call, "slc_id"));
        if (client == null || !client.path("client_id").asText().equals(param(call, "client_id")))
            return Backend.Reply.json(answer(false, null, null));
        for (String field : new String[]{"firstname", "lastname", "email"}) client.put(field, param(call, field));
        client.put("mobile", param(call, "phone"));
        if (call.files.containsKey("image")) savePhoto(client, call.files.get("image"));
        return Backend.Reply.json(answer(true, null, null));
    }

    private static void savePhoto(ObjectNode client, byte[] image) {
        String path = "/wsintegration/profile_image/" + client.path("client_id").asText() + "/" + (photos.size() + 1) + ".jpg";
        photos.put(path, image);
        client.put("image", "https://" + API + path);
    }

    private static synchronized Backend.Reply photo(String path) {
        byte[] image = photos.get(path);
        return image == null ? Backend.Reply.status(404, "no such photo") : Backend.Reply.bytes("image/jpeg", image);
    }

    // The client's last receipt, gift-card balance and loyalty points (by email; the ZIP, when given, must match).
    private static synchronized Backend.Reply receipt(Backend.Call call) {
        ObjectNode client = client("email", param(call, "email"));
        String zip = param(call, "zipcode");
        if (client == null || !zip.isEmpty() && !zip.equals(client.path("zipcode").asText()) && !zip.equals(client.path("mobile").asText()))
            return Backend.Reply.json(answer(false, "message", "No receipt was found for this email."));
        ObjectNode r = answer(true, "message", "");
        JsonNode receipt = client.path("receipt");
        r.set("services", receipt.has("services") ? receipt.get("services") : Backend.JSON.createArrayNode());
        for (String field : new String[]{"gc_bal", "loyalty_pts", "subtotal", "total", "tax", "tender"})
            r.put(field, receipt.path(field).asText("0"));
        return Backend.Reply.json(r);
    }

    private static synchronized Backend.Reply appointments(Backend.Call call, boolean past) throws Exception {
        String slcId = param(call, "slc_id"), now = now();
        ObjectNode client = client("slc_id", slcId);
        if (client == null) return Backend.Reply.json(answer(false, "message", "Please log in again."));
        ObjectNode r = answer(true, "message", past ? "You have no past appointments." : "You have no upcoming appointments.");
        r.put("appt_type", client.path("appt_type").asText());
        ArrayNode list = r.putArray("appointments");
        ArrayNode book = (ArrayNode) Backend.seed().path("lib").path("appointments");
        for (int i = 0; i < book.size(); i++) {
            JsonNode a = book.get(i);
            String when = a.path("date").asText() + " " + a.path("time").asText();
            if (!a.path("slc_id").asText().equals(slcId) || NOT_BOOKED.contains(a.path("status").asText().toLowerCase())
                    || when.compareTo(now) < 0 != past) continue;
            list.addObject().put("appt_id", a.path("appt_id").asInt(i + 1))
                    .put("service", a.path("service").asText())
                    .put("emp", a.path("emp").asText())
                    .put("ap_id", a.path("ap_id").asText(String.valueOf(a.path("appt_id").asInt(i + 1))))
                    .put("apd_id", a.path("apd_id").asText("1"))
                    .put("staff_id", a.path("staff_id").asText())
                    .put("service_id", a.path("service_id").asText())
                    .put("date", new SimpleDateFormat("MM/dd/yyyy").format(new SimpleDateFormat("yyyy-MM-dd").parse(a.path("date").asText())))
                    .put("time", a.path("time").asText())
                    .put("service_type", a.path("service_type").asText("S"));
        }
        return Backend.Reply.json(r);
    }

    private static synchronized Backend.Reply cancel(Backend.Call call) {
        ArrayNode book = (ArrayNode) Backend.seed().path("lib").path("appointments");
        for (int i = 0; i < book.size(); i++) {
            ObjectNode a = (ObjectNode) book.get(i);
            if (!a.path("slc_id").asText().equals(param(call, "slc_id"))
                    || !a.path("ap_id").asText(String.valueOf(a.path("appt_id").asInt(i + 1))).equals(param(call, "ap_id"))) continue;
            if ((a.path("date").asText() + " " + a.path("time").asText()).compareTo(now()) < 0 || NOT_BOOKED.contains(a.path("status").asText().toLowerCase()))
                return Backend.Reply.json(answer(0, "message", "This appointment can no longer be cancelled."));
            a.put("status", "Cancelled");
            return Backend.Reply.json(answer(1, "message", "Your appointment has been cancelled."));
        }
        return Backend.Reply.json(answer(0, "message", "The appointment was not found."));
    }

    // The staff who served the client: those of the client's appointments and prescriptions.
    private static synchronized Backend.Reply stylists(Backend.Call call) {
        String slcId = param(call, "slc_id");
        ObjectNode client = client("slc_id", slcId);
        Set<String> ids = new LinkedHashSet<>();
        for (JsonNode a : Backend.seed().path("lib").path("appointments"))
            if (a.path("slc_id").asText().equals(slcId) && a.has("staff_id")) ids.add(a.path("staff_id").asText());
        for (JsonNode p : list("prescriptions"))
            if (client != null && p.path("client_id").asText().equals(client.path("client_id").asText())) ids.add(p.path("staff_id").asText());
        ObjectNode r = Backend.JSON.createObjectNode();
        ArrayNode stylists = r.putArray("stylists");
        for (JsonNode s : list("staff")) {
            if (!ids.contains(s.path("staff_id").asText())) continue;
            ObjectNode item = stylists.addObject();
            for (String field : new String[]{"staff_id", "name", "designation", "image", "description", "product1_name", "product1",
                    "product2_name", "product2", "product3_name", "product3", "product4_name", "product4", "staff_order", "email",
                    "password", "phone", "status", "gallery_url", "url", "hours", "show_staff_request_appt", "request_appt_type"})
                item.put(field, s.path(field).asText());
            item.set("service", s.path("service"));
        }
        return Backend.Reply.json(r);
    }

    private static ObjectNode prescription(String id) {
        for (JsonNode p : list("prescriptions")) if (p.path("id").asText().equals(id)) return (ObjectNode) p;
        return null;
    }

    private static synchronized Backend.Reply prescriptions(Backend.Call call) {
        ObjectNode client = client("client_id", lastId(call));
        if (client == null) return Backend.Reply.json(answer(false, null, null));
        ObjectNode r = answer(true, null, null);
        ArrayNode list = r.putArray("prescriptions");
        for (JsonNode p : list("prescriptions")) {
            if (!p.path("client_id").asText().equals(client.path("client_id").asText())) continue;
            ObjectNode item = list.addObject();
            for (String field : new String[]{"id", "staff_id", "guest", "stylist", "note", "status", "read", "created"})
                item.put(field, p.path(field).asText());
            item.put("slc_id", client.path("slc_id").asText());
        }
        return Backend.Reply.json(r);
    }

    private static boolean ordered(String productId) {
        for (JsonNode o : list("pickups")) if (o.path("product_id").asText().equals(productId)) return true;
        return false;
    }

    private static synchronized Backend.Reply products(Backend.Call call) {
        ObjectNode p = prescription(lastId(call));
        if (p == null) return Backend.Reply.json(answer(false, null, null));
        ObjectNode r = answer(true, null, null);
        ArrayNode list = r.putArray("products");
        for (JsonNode product : p.path("products")) {
            String id = product.path("prescription_product_id").asText();
            list.addObject().put("prescription_product_id", id)
                    .put("staff_product_id", product.path("staff_product_id").asText())
                    .put("prescription_id", p.path("id").asText())
                    .put("created_on", p.path("created").asText())
                    .put("product_name", product.path("product_name").asText())
                    .put("product_description", product.path("product_description").asText())
                    .put("is_ordered", ordered(id) ? "1" : "0")
                    .put("is_delivered", "0");
        }
        return Backend.Reply.json(r);
    }

    private static synchronized Backend.Reply pickUp(Backend.Call call, boolean all) {
        ObjectNode p = prescription(lastId(call));
        ObjectNode client = client("slc_id", param(call, "slc_id"));
        if (p == null || client == null || !p.path("client_id").asText().equals(client.path("client_id").asText())
                || !param(call, "datetime").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"))
            return Backend.Reply.json(answer(false, "message", "The pick-up could not be ordered."));
        int count = 0;
        for (JsonNode product : p.path("products")) {
            String id = product.path("prescription_product_id").asText();
            if (ordered(id) || !all && !id.equals(param(call, "product_id"))) continue;
            list("pickups").addObject().put("prescription_id", p.path("id").asText()).put("product_id", id)
                    .put("slc_id", client.path("slc_id").asText()).put("datetime", param(call, "datetime"));
            count++;
        }
        return Backend.Reply.json(count == 0 ? answer(false, "message", "Nothing left to pick up.")
                : answer(true, "message", count + " product(s) will be ready on " + param(call, "datetime") + "."));
    }

    private static Backend.Reply beverages(Backend.Call call) {
        ObjectNode r = answer(true, null, null);
        r.set("beverages", list("beverages"));
        return Backend.Reply.json(r);
    }

    private static synchronized Backend.Reply orderBeverage(Backend.Call call) {
        ObjectNode client = client("slc_id", param(call, "slc_id"));
        if (client == null) return Backend.Reply.json(answer(false, "message", "Please log in to order a beverage."));
        for (JsonNode b : list("beverages"))
            if (b.path("beverage_id").asText().equals(param(call, "beverage_id"))) {
                list("beverage_orders").addObject().put("beverage_id", b.path("beverage_id").asText())
                        .put("client_id", client.path("client_id").asText()).put("slc_id", client.path("slc_id").asText())
                        .put("ordered", now());
                return Backend.Reply.json(answer(true, "message", "Your " + b.path("beverage_name").asText() + " is on its way."));
            }
        return Backend.Reply.json(answer(false, "message", "This beverage is not on the menu."));
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }
}
