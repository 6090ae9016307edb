/*
 * Stand-in for the salon API's booking, appointment, event and gallery calls (salonapi.example): online booking
 * (service categories, services, providers, the availability scan and the booking), the device's appointment
 * requests with their status and the client's response to recommended times, last-minute openings, events and
 * gallery images per module. Its data is the "booking" key of stubs/seed.json (services, employees with their
 * working hours, events, galleries); appointments live in the one appointment book, lib.appointments, where
 * bookings are added (one entry per service) and requests are read and answered.
 */
package backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class BookingRoutes {
    private static final String API = "salonapi.example";
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    private static final DateTimeFormatter HHMM = DateTimeFormatter.ofPattern("HHmm");
    private static final DateTimeFormatter CLOCK = DateTimeFormatter.ofPattern("HH:mm");

    static void register() {
        Backend.route(API, "/wsbookonline/categories/*", c -> Backend.Reply.json(wrap("servicetypes", categories())));
        Backend.route(API, "/wsbookonline/services/*", BookingRoutes::services);
        Backend.route(API, "/wsbookonline/providers/*", BookingRoutes::providers);
        Backend.route(API, "/wsbookonline/scan_available_appts/*", BookingRoutes::scan);
        Backend.route(API, "/wsbookonline/book_appt/*", BookingRoutes::book);
        Backend.route(API, "/wsappoinments/wsAppoinmentList/*", BookingRoutes::requests);
        Backend.route(API, "/wsappoinments/wsRecommendedUpdate/*", BookingRoutes::respond);
        Backend.route(API, "/wslastminappts/last_min_appts/*", BookingRoutes::lastMinute);
        Backend.route(API, "/wsevents/events_list/*", c -> moduleItems(c, "events"));
        Backend.route(API, "/wsgallery/gallery_module_list/*", c -> moduleItems(c, "galleries"));
    }

    private static JsonNode booking() {
        return Backend.seed().path("booking");
    }

    static ArrayNode book() {
        return (ArrayNode) Backend.seed().path("lib").path("appointments");
    }

    private static String[] parts(Backend.Call call) {
        return call.path.replaceAll("^/+|/+$", "").split("/");
    }

    private static String salonId(Backend.Call call) {
        String[] parts = parts(call);
        return parts.length > 2 ? parts[2] : "";
    }

    private static ObjectNode wrap(String key, ArrayNode list) {
        ObjectNode r = Backend.JSON.createObjectNode();
        r.set(key, list);
        return r;
    }

    private static ArrayNode categories() {
        ArrayNode list = Backend.JSON.createArrayNode();
        for (JsonNode c : booking().path("categories")) list.add(c);
        return list;
    }

    private static Backend.Reply services(Backend.Call call) {
        ArrayNode list = Backend.JSON.createArrayNode();
        for (JsonNode s : booking().path("services"))
            if (s.path("category_iid").asText().equals(call.param("category_iid")))
                list.addObject().put("service_iid", s.path("service_iid").asText())
                        .put("service_cdescript", s.path("service_cdescript").asText())
                        .put("m_from_to_price", s.path("m_from_to_price").asText());
        return Backend.Reply.json(wrap("services", list));
    }

    private static Backend.Reply providers(Backend.Call call) {
        ArrayNode list = Backend.JSON.createArrayNode();
        JsonNode service = find("services", "service_iid", call.param("service_iid"));
        if (service != null)
            for (JsonNode id : service.path("providers")) {
                JsonNode e = find("employees", "employee_iid", id.asText());
                list.addObject().put("employee_iid", e.path("employee_iid").asText()).put("firstname", e.path("firstname").asText())
                        .put("lastname", e.path("lastname").asText()).put("photo", e.path("photo").asText());
            }
        return Backend.Reply.json(wrap("serviceproviders", list));
    }

    private static JsonNode find(String list, String key, String value) {
        for (JsonNode n : booking().path(list))
            if (n.path(key).asText().equals(value)) return n;
        return null;
    }

    private static String name(JsonNode employee) {
        return employee.path("firstname").asText() + " " + employee.path("lastname").asText();
    }

    private static int length(JsonNode service) {
        return service.path("start_len").asInt() + service.path("gap_len").asInt() + service.path("finish_len").asInt();
    }

    private static List<String> split(String list) {
        List<String> items = new ArrayList<>();
        if (list != null) for (String s : list.split(",")) if (!s.trim().isEmpty()) items.add(s.trim());
        return items;
    }

    // Whether the employee works on the day from start to end (minutes of the day).
    private static boolean works(JsonNode employee, LocalDate day, int start, int end) {
        String hours = employee.path("hours").path(day.getDayOfWeek().getDisplayName(TextStyle.SHORT, Locale.US)).asText();
        if (!hours.matches("\\d{4}-\\d{4}")) return false;
        return start >= minutes(hours.substring(0, 4)) && end <= minutes(hours.substring(5));
    }

    private static int minutes(String hhmm) {
        String digits = hhmm.replace(":", "");
        return Integer.parseInt(digits.substring(0, 2)) * 60 + Integer.parseInt(digits.substring(2, 4));
    }

    // Whether the book has an appointment of the employee on the day overlapping start to end (an appointment moved away excepted).
    private static boolean busy(String salonId, String employeeId, LocalDate day, int start, int end, String movedId) {
        for (JsonNode a : book()) {
            if (!a.path("salon_id").asText().equals(salonId) || !a.path("employee_id").asText().equals(employeeId)
                    || !a.path("date").asText().equals(DAY.format(day)) || a.path("appointment_id").asText().equals(movedId)
                    || a.path("status").asText().equals("Cancelled")) continue;
            if (minutes(a.path("time").asText()) < end && start < minutes(a.path("finish").asText())) return true;
        }
        return false;
    }

    // The employee who can do the service on the day from start: the one asked for ("0" = anyone who provides it).
    private static JsonNode freeEmployee(String salonId, JsonNode service, String asked, LocalDate day, int start, String movedId) {
        for (JsonNode id : service.path("providers")) {
            if (!asked.equals("0") && !asked.equals(id.asText())) continue;
            JsonNode e = find("employees", "employee_iid", id.asText());
            if (e != null && works(e, day, start, start + length(service)) && !busy(salonId, id.asText(), day, start, start + length(service), movedId))
                return e;
        }
        return null;
    }

    private static List<LocalDate> days(Backend.Call call, LocalDate today) {
        List<LocalDate> days = new ArrayList<>();
        String date = String.valueOf(call.param("Date"));
        LocalDate from = today, to = today;
        if (date.equals("tomorrow")) from = to = today.plusDays(1);
        else if (date.equals("thisweek")) to = today.plusDays(DayOfWeek.SATURDAY.getValue() - today.getDayOfWeek().getValue() % 7);
        else if (date.equals("first")) to = today.plusDays(booking().path("scan_days").asInt() - 1);
        else if (date.equals("custom")) {
            from = LocalDate.parse(call.param("FromDate"), DAY);
            to = LocalDate.parse(call.param("ToDate"), DAY);
        }
        for (LocalDate d = from.isBefore(today) ? today : from; !d.isAfter(to) && days.size() < 62; d = d.plusDays(1)) days.add(d);
        return days;
    }

    private static int[] window(Backend.Call call) {
        switch (String.valueOf(call.param("Time"))) {
            case "morning": return new int[]{0, 12 * 60};
            case "afternoon": return new int[]{12 * 60, 17 * 60};
            case "evening": return new int[]{17 * 60, 24 * 60};
            case "custom": return new int[]{minutes(call.param("FromTime")), minutes(call.param("ToTime"))};
            default: return new int[]{0, 24 * 60};
        }
    }

    // One group of rows per start time, the services one after the other, so that num_services consecutive rows make one choice.
    static ArrayNode openings(String salonId, List<String> serviceIds, List<String> employeeIds, List<LocalDate> days,
                              int[] window, boolean firstDayOnly, String movedId, int max) {
        ArrayNode rows = Backend.JSON.createArrayNode();
        int step = booking().path("slot_minutes").asInt(30), choice = 0;
        LocalDateTime now = LocalDateTime.now();
        for (LocalDate day : days) {
            for (int start = window[0] - window[0] % step; start < window[1] && choice < max; start += step) {
                if (start < window[0] || !day.atStartOfDay().plusMinutes(start).isAfter(now)) continue;
                ArrayNode group = Backend.JSON.createArrayNode();
                int t = start;
                for (int i = 0; i < serviceIds.size(); i++) {
                    JsonNode service = find("services", "service_iid", serviceIds.get(i));
                    JsonNode e = service == null ? null : freeEmployee(salonId, service,
                            i < employeeIds.size() ? employeeIds.get(i) : "0", day, t, movedId);
                    if (e == null) break;
                    group.addObject().put("cday", day.getDayOfWeek().getDisplayName(TextStyle.SHORT, Locale.US))
                            .put("cmstarttime", HHMM.format(LocalTime.MIN.plusMinutes(t)))
                            .put("cmfinishtime", HHMM.format(LocalTime.MIN.plusMinutes(t + length(service))))
                            .put("ddate", DAY.format(day)).put("employee", name(e)).put("iappttype", service.path("appt_type").asText())
                            .put("iempid", e.path("employee_iid").asText()).put("igenderid", e.path("gender_id").asText())
                            .put("iresourceid", service.path("resource_id").asText()).put("iservid", service.path("service_iid").asText())
                            .put("nchoiceno", String.valueOf(choice + 1)).put("nstartlen", service.path("start_len").asText())
                            .put("ngaplen", service.path("gap_len").asText()).put("nfinishlen", service.path("finish_len").asText())
                            .put("m_display_price", service.path("price").asText()).put("service", service.path("service_cdescript").asText());
                    t += length(service);
                }
                if (group.size() < serviceIds.size() || serviceIds.isEmpty()) continue;
                rows.addAll(group);
                choice++;
            }
            if (firstDayOnly && choice > 0) break;
        }
        return rows;
    }

    private static synchronized Backend.Reply scan(Backend.Call call) {
        List<String> services = split(call.param("ServiceIds"));
        ArrayNode rows = openings(salonId(call), services, split(call.param("EmployeeIds")), days(call, LocalDate.now()), window(call),
                "first".equals(call.param("Date")), String.valueOf(call.param("past_ap_id")), booking().path("max_choices").asInt(24));
        ObjectNode r = Backend.JSON.createObjectNode();
        r.put("num_services", services.size());
        r.set("openings", rows);
        return Backend.Reply.json(r);
    }

    private static ObjectNode status(int status, String message) {
        ObjectNode r = Backend.JSON.createObjectNode();
        r.put("status", status);
        r.put("message", message);
        return r;
    }

    // Books one choice of the scan: each service with its employee from check-in to check-out time, if all are still free.
    private static synchronized Backend.Reply book(Backend.Call call) {
        String salonId = salonId(call), slcId = call.param("slc_id"), movedId = String.valueOf(call.param("past_ap_id"));
        List<String> services = split(call.param("ServiceIds")), employees = split(call.param("EmployeeIds")),
                starts = split(call.param("CheckInTime")), ends = split(call.param("CheckOutTime"));
        if (slcId == null || slcId.isEmpty()) return Backend.Reply.json(status(0, "Please log in to book."));
        if (services.isEmpty() || employees.size() != services.size() || starts.size() != services.size() || ends.size() != services.size())
            return Backend.Reply.json(status(0, "Incomplete booking."));
        LocalDate day = LocalDate.parse(call.param("AppointmentDate"), DAY);
        if (!day.atStartOfDay().plusMinutes(minutes(starts.get(0))).isAfter(LocalDateTime.now()))
            return Backend.Reply.json(status(0, "This time has passed."));
        for (int i = 0; i < services.size(); i++) {
            JsonNode service = find("services", "service_iid", services.get(i));
            JsonNode e = find("employees", "employee_iid", employees.get(i));
            int start = minutes(starts.get(i)), end = minutes(ends.get(i));
            if (service == null || e == null || !service.path("providers").toString().contains("\"" + employees.get(i) + "\"")
                    || !works(e, day, start, end) || busy(salonId, employees.get(i), day, start, end, movedId))
                return Backend.Reply.json(status(0, "This time is no longer available."));
        }
        if (!movedId.equals("null"))
            for (int i = book().size() - 1; i >= 0; i--)
                if (book().get(i).path("appointment_id").asText().equals(movedId)) book().remove(i);
        String id = String.valueOf(nextId());
        for (int i = 0; i < services.size(); i++) {
            JsonNode service = find("services", "service_iid", services.get(i));
            book().addObject().put("salon_id", Integer.parseInt(salonId)).put("appointment_id", id).put("apd_id", id + "-" + (i + 1))
                    .put("slc_id", slcId).put("client_id", call.param("ClientId")).put("date", DAY.format(day))
                    .put("time", CLOCK.format(LocalTime.MIN.plusMinutes(minutes(starts.get(i)))))
                    .put("finish", CLOCK.format(LocalTime.MIN.plusMinutes(minutes(ends.get(i)))))
                    .put("service_id", services.get(i)).put("service", service.path("service_cdescript").asText())
                    .put("employee_id", employees.get(i)).put("employee", name(find("employees", "employee_iid", employees.get(i))))
                    .put("price", service.path("price").asText()).put("status", "Confirmed").put("source", "online").put("checked_in", false);
        }
        ObjectNode r = status(1, "Your appointment is booked. Your appointment id is");
        r.put("AppointmentId", id);
        return Backend.Reply.json(r);
    }

    private static long nextId() {
        long max = 1000;
        for (JsonNode a : book()) max = Math.max(max, a.path("appointment_id").asLong(0));
        return max + 1;
    }

    private static final String[] REQUEST_FIELDS = {"appointment_id", "user_name", "user_email", "user_phone", "user_service",
            "user_appoinment_date", "user_appoinment_text", "user_info", "user_device_id", "status_reservation", "service_providers",
            "recommendations", "appointment_recommended_notes", "response"};

    private static synchronized Backend.Reply requests(Backend.Call call) {
        ArrayNode list = Backend.JSON.createArrayNode();
        for (JsonNode a : book()) {
            if (!a.has("status_reservation") || !a.path("salon_id").asText().equals(call.param("salonId"))
                    || !a.path("user_device_id").asText().equals(call.param("udid"))) continue;
            ObjectNode row = list.addObject();
            for (String f : REQUEST_FIELDS) row.put(f, Backend.text(a, f, ""));
            row.put("status", a.path("status_reservation").asText());
        }
        return Backend.Reply.json(list);
    }

    // The client's choice among the recommended times of a request: stored as its response, the request becomes Responded.
    private static synchronized Backend.Reply respond(Backend.Call call) {
        String[] parts = parts(call);
        String response = call.param("response");
        for (JsonNode a : book())
            if (parts.length > 3 && a.path("appointment_id").asText().equals(parts[3]) && a.path("salon_id").asText().equals(parts[2])
                    && a.path("status_reservation").asText().equals("Recommended") && response != null && !response.isEmpty()) {
                ((ObjectNode) a).put("response", response).put("status_reservation", "Responded");
                return Backend.Reply.text("text/plain", "true");
            }
        return Backend.Reply.text("text/plain", "false");
    }

    // The first free opening of each last-minute service within the next days.
    private static synchronized Backend.Reply lastMinute(Backend.Call call) {
        JsonNode settings = booking().path("last_minute");
        List<LocalDate> days = new ArrayList<>();
        for (int i = 0; i < settings.path("days").asInt(); i++) days.add(LocalDate.now().plusDays(i));
        ObjectNode r = Backend.JSON.createObjectNode();
        ArrayNode list = r.putArray("appt_list");
        for (JsonNode offer : settings.path("services")) {
            ArrayNode rows = openings(salonId(call), List.of(offer.path("service_iid").asText()), List.of("0"), days,
                    new int[]{0, 24 * 60}, true, "", 1);
            if (rows.size() == 0) continue;
            JsonNode o = rows.get(0);
            LocalDateTime at = LocalDate.parse(o.path("ddate").asText(), DAY).atTime(LocalTime.parse(o.path("cmstarttime").asText(), HHMM));
            list.addObject().put("avail_appts_id", o.path("iservid").asText() + "-" + o.path("iempid").asText() + "-" + at.truncatedTo(ChronoUnit.MINUTES))
                    .put("date", at.format(DateTimeFormatter.ofPattern("MM/dd/yyyy")))
                    .put("time", at.format(DateTimeFormatter.ofPattern("hh:mm a", Locale.US)))
                    .put("service", o.path("service").asText()).put("with", o.path("employee").asText()).put("notes", offer.path("notes").asText());
        }
        r.put("msg", list.size() > 0 ? "true" : "false");
        return Backend.Reply.json(r);
    }

    private static Backend.Reply moduleItems(Backend.Call call, String key) {
        String[] parts = parts(call);
        ArrayNode list = Backend.JSON.createArrayNode();
        for (JsonNode item : booking().path(key))
            if (parts.length > 3 && item.path("module_id").asText().equals(parts[3])) {
                ObjectNode row = item.deepCopy();
                row.remove("module_id");
                list.add(row);
            }
        return Backend.Reply.json(list);
    }
}
