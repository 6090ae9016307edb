/*
 * Stand-in for the salon API's launch calls (https://salonapi.example): the salon's data that SpaHome loads at
 * start (ALL_SALON_DATA: configuration, modules, social and review links, booking types, beacons), its hours (HOURS)
 * and the registration of a device's push token. The salons come from the "salon" key of stubs/seed.json; the
 * registered devices are kept there too (salon.<id>.devices, one per device address).
 */
package backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class SalonRoutes {
    static final String HOST = "salonapi.example";

    static void register() {
        Backend.route(HOST, "/wssaloninfo/get_all_salon_data/*", c -> salon(c, false));
        Backend.route(HOST, "/wssaloninfo/get_salon_hours/*", c -> salon(c, true));
        Backend.route(HOST, "/wspushnotifications/register_device/*", SalonRoutes::registerDevice);
    }

    private static Backend.Reply salon(Backend.Call call, boolean hoursOnly) {
        ObjectNode salon = find(call);
        if (salon == null) return Backend.Reply.status(404, "no such salon");
        if (!hoursOnly) return Backend.Reply.json(salon.get("data"));
        ObjectNode hours = Backend.JSON.createObjectNode();
        hours.set("config_hours", salon.get("data").get("config_hours"));
        return Backend.Reply.json(hours);
    }

    private static Backend.Reply registerDevice(Backend.Call call) {
        ObjectNode salon = find(call);
        String[] parts = call.path.split("/");
        String device = call.param("uniqueAddress");
        if (salon == null || parts.length < 6 || device == null || device.isEmpty())
            return Backend.Reply.json("{\"status\":false}");
        synchronized (SalonRoutes.class) {
            ArrayNode devices = salon.withArray("devices");
            ObjectNode entry = null;
            for (JsonNode d : devices) if (device.equals(Backend.text(d, "uniqueAddress", null))) entry = (ObjectNode) d;
            if (entry == null) entry = devices.addObject().put("uniqueAddress", device);
            entry.put("token", parts[4]).put("platform", parts[5].equals("2") ? "android" : parts[5]);
        }
        return Backend.Reply.json("{\"status\":true}");
    }

    private static ObjectNode find(Backend.Call call) {
        String[] parts = call.path.split("/");
        JsonNode salon = parts.length > 3 ? Backend.seed().path("salon").get(parts[3]) : null;
        return salon instanceof ObjectNode ? (ObjectNode) salon : null;
    }
}
