/*
 * Stand-in for the salon API calls of the home screen's jobs (https://salonapi.example): the team of a staff module
 * (each member's details, services and products), the services menu of a menu module, appointment requests (added,
 * edited and cancelled, and listed per device), the client's messaging preferences, the loyalty sign-up, the
 * scratch-off card dealt to each client, the online-booking terms, the videos and the contact form. It starts from
 * the "home" key of stubs/seed.json and keeps what is posted there; requests go into the salon's one appointment book
 * (lib.appointments), as appointments of kind "request".
 */
package backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class HomeRoutes {
    private static final String API = "salonapi.example";

    static void register() {
        Backend.route(API, "/wsstaff2/staff_module_list/*", HomeRoutes::staff);
        Backend.route(API, "/wsmenu/services_list/*", HomeRoutes::services);
        Backend.route(API, "/wsappoinments/wsAppoinmentSaveEdit/*", HomeRoutes::saveEdit);
        Backend.route(API, "/wssettings/save_settings/*", HomeRoutes::settings);
        Backend.route(API, "/wsloyalty/register/*", HomeRoutes::loyalty);
        Backend.route(API, "/wslottery/scratch_card/*", HomeRoutes::scratchCard);
        Backend.route(API, "/wsbookonline/terms/*", c -> Backend.Reply.json(
                Backend.JSON.createObjectNode().put("terms", home().path("book_online_terms").asText())));
        Backend.route(API, "/wsvideos/videos_list/*", c -> Backend.Reply.json(ofSalon(home().path("videos"), ids(c)[0])));
        Backend.route(API, "/wscontact/contact_form/*", HomeRoutes::contact);
    }

    private static ObjectNode home() {
        return (ObjectNode) Backend.seed().path("home");
    }

    private static ArrayNode book() {
        return (ArrayNode) Backend.seed().path("lib").path("appointments");
    }

    private static String[] ids(Backend.Call call) {
        String[] parts = call.path.replaceAll("^/+|/+$", "").split("/");
        return parts.length > 2 ? java.util.Arrays.copyOfRange(parts, 2, parts.length) : new String[]{""};
    }

    private static String param(Backend.Call call, String name) {
        String value = call.param(name);
        return value == null ? "" : value.trim();
    }

    private static ObjectNode answer(boolean status, String message) {
        return Backend.JSON.createObjectNode().put("status", status).put("message", message);
    }

    private static ArrayNode ofSalon(JsonNode list, String salonId, String... moduleId) {
        ArrayNode out = Backend.JSON.createArrayNode();
        for (JsonNode entry : list)
            if (entry.path("salon_id").asText().equals(salonId)
                    && (moduleId.length == 0 || entry.path("module_id").asText().equals(moduleId[0])))
                out.add(((ObjectNode) entry.deepCopy()).without(List.of("salon_id", "module_id")));
        return out;
    }

    private static Backend.Reply staff(Backend.Call call) {
        String[] ids = ids(call);
        if (ids.length < 2) return Backend.Reply.json("[]");
        List<JsonNode> team = new ArrayList<>();
        ofSalon(home().path("staff"), ids[0], ids[1]).forEach(team::add);
        if (call.path.contains("/sort/asc")) team.sort((a, b) -> a.path("staff_order").asInt() - b.path("staff_order").asInt());
        return Backend.Reply.json(team);
    }

    private static Backend.Reply services(Backend.Call call) {
        String[] ids = ids(call);
        return Backend.Reply.json(ids.length < 2 ? Backend.JSON.createArrayNode() : ofSalon(home().path("services"), ids[0], ids[1]));
    }

    private static synchronized Backend.Reply saveEdit(Backend.Call call) throws Exception {
        String salonId = ids(call)[0], action = param(call, "action");
        ObjectNode request = null;
        if (!action.equals("Add")) {
            for (JsonNode a : book())
                if (a.has("status_reservation") && a.path("salon_id").asText().equals(salonId)
                        && a.path("appointment_id").asText().equals(param(call, "appointment_id"))) request = (ObjectNode) a;
            if (request == null) return text("Appointment request not found");
            String status = request.path("status_reservation").asText();
            if (status.equals("Confirmed") || status.equals("Cancelled"))
                return text("A " + status.toLowerCase() + " appointment can not be " + (action.equals("Delete") ? "cancelled" : "changed"));
            if (action.equals("Delete")) {
                request.put("status_reservation", "Cancelled").put("cancelled_at", param(call, "currentDate"));
                return text("Deleted");
            }
            if (!action.equals("Edit")) return text("Unknown action");
        }
        for (String field : new String[]{"name", "email", "phone", "service", "appdate"})
            if (param(call, field).isEmpty()) return text("Error: the " + field + " is missing");
        Date when;
        try {
            when = new SimpleDateFormat("MM/dd/yyyy hh:mm a", Locale.US).parse(param(call, "appdate"));
        } catch (java.text.ParseException e) {
            return text("Error: the date is unreadable");
        }
        String day = new SimpleDateFormat("EEEE", Locale.US).format(when);
        for (JsonNode closed : home().path("closed_days")) if (closed.asText().equals(day)) return text("Salon Closed");
        if (request == null) {
            request = book().addObject().put("salon_id", Integer.parseInt(salonId))
                    .put("appointment_id", "REQ-" + book().size()).put("status_reservation", "New").put("user_device_id", param(call, "udid"))
                    .put("user_device_type", param(call, "user_device_type"));
        }
        request.put("user_name", param(call, "name")).put("user_email", param(call, "email")).put("user_phone", param(call, "phone"))
                .put("user_service", param(call, "service")).put("service_providers", param(call, "service_providers"))
                .put("user_info", param(call, "info")).put("user_appoinment_date", param(call, "appdate"))
                .put("date", new SimpleDateFormat("yyyy-MM-dd").format(when)).put("time", new SimpleDateFormat("HH:mm").format(when));
        if (call.param("image") != null) request.put("image", call.param("image"));
        return text(action.equals("Add") ? "Inserted" : "Updated");
    }

    private static Backend.Reply text(String text) {
        return Backend.Reply.text("text/plain; charset=UTF-8", text);
    }

    private static synchronized Backend.Reply settings(Backend.Call call) {
        String email = param(call, "email");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return Backend.Reply.json(answer(false, "A valid e-mail is needed."));
        home().with("settings").putObject(email).put("email_option", param(call, "email_option").equals("1"))
                .put("text_option", param(call, "text_option").equals("1"));
        return Backend.Reply.json(answer(true, "Saved."));
    }

    private static synchronized Backend.Reply loyalty(Backend.Call call) {
        String slcId = param(call, "slc_id");
        if (slcId.isEmpty()) return Backend.Reply.json(answer(false, "Please log in to join our loyalty programme."));
        ArrayNode members = home().withArray("loyalty_members");
        for (JsonNode m : members)
            if (m.path("slc_id").asText().equals(slcId)) return Backend.Reply.json(answer(true, "You are already a member of our loyalty programme."));
        members.addObject().put("slc_id", slcId).put("salon_id", ids(call)[0]).put("joined", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        return Backend.Reply.json(answer(true, "Welcome to our loyalty programme! Your membership number is " + slcId + "."));
    }

    private static synchronized Backend.Reply scratchCard(Backend.Call call) {
        String slcId = param(call, "slc_id");
        if (slcId.isEmpty()) return Backend.Reply.json(answer(false, "Please log in to play the scratch-off."));
        ObjectNode dealt = home().with("scratch_dealt");
        JsonNode cards = home().path("scratch_cards");
        if (!dealt.has(slcId)) dealt.put(slcId, cards.get(dealt.size() % cards.size()).asText());
        return Backend.Reply.json(answer(true, "").put("result", dealt.get(slcId).asText()));
    }

    private static synchronized Backend.Reply contact(Backend.Call call) {
        if (param(call, "name").isEmpty() || param(call, "message").isEmpty() || !param(call, "email").contains("@"))
            return Backend.Reply.json(answer(false, "Please give your name, e-mail and message."));
        ObjectNode message = home().withArray("contact_messages").addObject().put("salon_id", ids(call)[0]);
        for (String field : new String[]{"name", "email", "phone", "subject", "message"}) message.put(field, param(call, field));
        return Backend.Reply.json(answer(true, "Thank you."));
    }
}
