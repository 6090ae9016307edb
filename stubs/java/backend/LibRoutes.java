/*
 * Stand-in for the salon API calls of the screen library com.fenvarix.wacclientlib (salonapi.example and
 * specials-api.example): about and contact texts, information modules, newsletter sign-up, specials per salon and
 * module, the client's wallet, beacon specials, the WS-plus information, mobile check-in and the uploaded images.
 * It starts from the "lib" key of stubs/seed.json (salons, specials, beacons, appointments), keeps the newsletter
 * sign-ups and wallets in memory, and records check-ins on the appointments. Images come from files in stubs/images.
 */
package backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LibRoutes {
    private static final String API = "salonapi.example";
    private static final String SPECIALS = "specials-api.example";

    public static final Map<String, List<String>> newsletter = new LinkedHashMap<>();
    private static final Map<String, List<String>> wallets = new LinkedHashMap<>();

    static void register() {
        Backend.route(API, "/wssalon/about_us/*", c -> salonFields(c, "config_aboutus"));
        Backend.route(API, "/wssalon/contact_us/*", c -> salonFields(c, "config_emailid", "config_contactus"));
        Backend.route(API, "/wssaloninfomodules/get_salon_information_modules/*",
                c -> salonFields(c, "config_phone", "salon_latitude", "salon_longitude", "staff_back_image"));
        Backend.route(API, "/wsnewsletter/subscribe/*", LibRoutes::subscribe);
        Backend.route(API, "/wsplus/information/*", LibRoutes::wsPlusInformation);
        Backend.route(SPECIALS, "/wsspecials/specials_list/*", LibRoutes::specials);
        Backend.route(API, "/wswallet/add_to_wallet/*", LibRoutes::addToWallet);
        Backend.route(API, "/wswallet/wallet_list/*", LibRoutes::walletList);
        Backend.route(API, "/wsbeacons/beacon_info/*", LibRoutes::beaconInfo);
        Backend.route(API, "/mobile_checkin/checkForUncheckedAppointments/*", c -> checkIn(c, null));
        Backend.route(API, "/mobile_checkin/checkInBeacon_for_multilocation", c -> checkIn(c, "beacon"));
        Backend.route(API, "/mobile_checkin/checkInGeoFence_for_multilocation", c -> checkIn(c, "geo"));
        Backend.route(API, "/mobile_checkin/checkInManual_for_multilocation", c -> checkIn(c, "manual"));
        Backend.route(API, "/uploads/*", LibRoutes::image);
    }

    private static JsonNode lib() {
        return Backend.seed().path("lib");
    }

    private static String[] ids(Backend.Call call, int skip) {
        String[] parts = call.path.replaceAll("^/+|/+$", "").split("/");
        String[] ids = new String[Math.max(0, parts.length - skip)];
        System.arraycopy(parts, skip, ids, 0, ids.length);
        return ids;
    }

    private static JsonNode salon(String salonId) {
        for (JsonNode s : lib().path("salons"))
            if (s.path("salon_id").asText().equals(salonId)) return s;
        return null;
    }

    private static ObjectNode message(boolean status, String key, String message) {
        ObjectNode r = Backend.JSON.createObjectNode();
        r.put("status", status);
        r.put(key, message);
        return r;
    }

    private static Backend.Reply salonFields(Backend.Call call, String... fields) {
        JsonNode salon = salon(ids(call, 2)[0]);
        if (salon == null) return Backend.Reply.status(404, "no such salon");
        ObjectNode r = Backend.JSON.createObjectNode();
        for (String f : fields) if (salon.has(f)) r.set(f, salon.get(f));
        return Backend.Reply.json(r);
    }

    private static Backend.Reply wsPlusInformation(Backend.Call call) {
        JsonNode salon = salon(ids(call, 2)[0]);
        if (salon == null) return Backend.Reply.json(message(false, "message", "Unknown salon."));
        return Backend.Reply.json(message(true, "message", salon.path("wsplus_information").asText()));
    }

    private static synchronized Backend.Reply subscribe(Backend.Call call) {
        String email = call.param("email");
        ObjectNode r = Backend.JSON.createObjectNode();
        boolean valid = email != null && email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
        if (valid) newsletter.computeIfAbsent(ids(call, 2)[0], k -> new ArrayList<>()).add(email);
        r.put("msg", valid ? 1 : 0);
        return Backend.Reply.json(r);
    }

    private static Backend.Reply specials(Backend.Call call) {
        String[] ids = ids(call, 2);
        ArrayNode list = Backend.JSON.createArrayNode();
        for (JsonNode s : lib().path("specials"))
            if (ids.length > 1 && s.path("salon_id").asText().equals(ids[0]) && s.path("module_id").asText().equals(ids[1])) {
                ObjectNode item = list.addObject();
                for (String f : new String[]{"specials_id", "specials_title", "specials_description", "specials_image", "unique_code"})
                    item.set(f, s.get(f));
            }
        return Backend.Reply.json(list);
    }

    private static JsonNode special(String salonId, String uniqueCode) {
        for (JsonNode s : lib().path("specials"))
            if (s.path("salon_id").asText().equals(salonId) && s.path("unique_code").asText().equals(uniqueCode)) return s;
        return null;
    }

    private static synchronized Backend.Reply addToWallet(Backend.Call call) {
        String slcId = call.param("slc_id"), code = call.param("unique_code");
        if (slcId == null || slcId.isEmpty()) return Backend.Reply.json(message(false, "msg", "Please sign in to use your wallet."));
        if (special(ids(call, 2)[0], code) == null) return Backend.Reply.json(message(false, "msg", "This special is no longer available."));
        List<String> wallet = wallets.computeIfAbsent(slcId, k -> new ArrayList<>());
        if (wallet.contains(code)) return Backend.Reply.json(message(false, "msg", "This special is already in your wallet."));
        wallet.add(code);
        return Backend.Reply.json(message(true, "msg", "The special was added to your wallet."));
    }

    private static synchronized Backend.Reply walletList(Backend.Call call) {
        String salonId = ids(call, 2)[0];
        ObjectNode r = message(true, "msg", "");
        ArrayNode list = r.putArray("wallet");
        for (String code : wallets.getOrDefault(String.valueOf(call.param("slc_id")), new ArrayList<>())) {
            JsonNode s = special(salonId, code);
            if (s == null) continue;
            list.addObject().put("uniqueCode", code)
                    .put("walletValue", s.path("wallet_value").asText("0"))
                    .put("colorCode", s.path("color_code").asText())
                    .put("walletType", s.path("wallet_type").asText())
                    .put("walletDescription", s.path("specials_title").asText());
        }
        return Backend.Reply.json(r);
    }

    private static Backend.Reply beaconInfo(Backend.Call call) {
        String salonId = ids(call, 2)[0];
        for (JsonNode b : lib().path("beacons"))
            if (b.path("salon_id").asText().equals(salonId) && b.path("major").asText().equals(call.param("major"))
                    && b.path("minor").asText().equals(call.param("minor"))) {
                ObjectNode r = message(true, "beacon_name", b.path("beacon_name").asText());
                r.put("special_title", b.path("special_title").asText());
                r.put("special_image", b.path("special_image").asText());
                return Backend.Reply.json(r);
            }
        return Backend.Reply.json(message(false, "message", "No special for this beacon."));
    }

    static synchronized Backend.Reply checkIn(Backend.Call call, String type) {
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        for (JsonNode a : lib().path("appointments")) {
            if (!a.path("slc_id").asText().equals(call.param("slc_id")) || !a.path("salon_id").asText().equals(call.param("salon_id"))
                    || !a.path("date").asText().equals(today) || a.path("checked_in").asBoolean()) continue;
            String time = a.path("time").asText();
            if (type == null) return Backend.Reply.json(message(true, "message", "You have an appointment today at " + time + "."));
            ObjectNode appointment = (ObjectNode) a;
            appointment.put("checked_in", true);
            appointment.put("check_in_type", type);
            appointment.put("client_id", call.param("client_id"));
            if (call.param("major") != null) appointment.put("major", call.param("major")).put("minor", call.param("minor"));
            return Backend.Reply.json(message(true, "message", "You are checked in for your appointment at " + time + "."));
        }
        return Backend.Reply.json(message(false, "message", "You have no appointment to check in to today."));
    }

    private static Backend.Reply image(Backend.Call call) throws Exception {
        File file = new File("stubs/images", call.path.substring("/uploads/".length()));
        if (!file.isFile() || !file.getCanonicalPath().startsWith(new File("stubs/images").getCanonicalPath()))
            return Backend.Reply.status(404, "no such image");
        return Backend.Reply.bytes("image/png", Files.readAllBytes(file.toPath()));
    }
}
