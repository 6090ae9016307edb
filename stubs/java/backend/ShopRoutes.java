/*
 * Stand-in for the salon's shop (dev2.store.example/shop, salon-shop.example and
 * shop.example/salon/shop, over http and https, an OpenCart-style "index.php?route=ws/..." API) and for the gift-card calls of the
 * salon API (https://salonapi.example/wsgiftcards/...). It starts from the "shop" key of stubs/seed.json: categories,
 * subcategories and products, the tax and shipping rates, coupon codes, placed orders, and the gift-card options
 * (amounts, images, discount rules, delivery methods, the gateway and its keys) with their promo codes and orders.
 * Orders and gift-card orders are stored there. The card charges that the servers would make are billing stand-ins:
 * the Stripe token sent with an order, a card posted with a gift-card order and the Amex payment page all decline
 * unless a test's own call to approve(true) says otherwise.
 */
package backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class ShopRoutes {
    private static final String STORE = "dev2.store.example", SUBCATEGORIES = "salon-shop.example", SITE = "shop.example";
    private static final String API = "salonapi.example";
    private static final String IMAGES = "http://" + SITE + "/salon/shop/image/";

    private static boolean approve;
    private static final Set<String> usedTokens = new HashSet<>();
    private static final Map<String, String> amexPaid = new LinkedHashMap<>();

    public static synchronized void approve(boolean approveCharges) {
        approve = approveCharges;
    }

    static void register() {
        Backend.route(STORE, "/shop/index.php", ShopRoutes::store);
        Backend.route(SUBCATEGORIES, "/index.php", ShopRoutes::store);
        Backend.route(SITE, "/salon/shop/index.php", ShopRoutes::store);
        Backend.route(SITE, "/salon/shop/image/*", ShopRoutes::image);
        Backend.route(API, "/wsgiftcards/giftcard_options/*", ShopRoutes::giftcardOptions);
        Backend.route(API, "/wsgiftcards/apply_promocode/*", ShopRoutes::applyPromocode);
        Backend.route(API, "/wsgiftcards/amex_payment/*", ShopRoutes::amexPage);
        Backend.route(API, "/wsgiftcards/giftcard_order/*", ShopRoutes::giftcardOrder);
    }

    private static JsonNode shop() {
        return Backend.seed().path("shop");
    }

    private static ObjectNode status(boolean status, String msg) {
        return Backend.JSON.createObjectNode().put("status", status).put("msg", msg);
    }

    private static Backend.Reply store(Backend.Call call) throws Exception {
        String route = String.valueOf(call.param("route"));
        switch (route) {
            case "ws/fetchcategories":
                ObjectNode categories = Backend.JSON.createObjectNode();
                categories.set("category", shop().path("categories"));
                return Backend.Reply.json(categories);
            case "ws/fetchproducts":
                return Backend.Reply.json(products(call.param("path"), null));
            case "ws/fetchsubcategory":
                String[] path = String.valueOf(call.param("path")).split("_");
                if (path.length > 1) return Backend.Reply.json(products(path[0], path[1]));
                ArrayNode list = Backend.JSON.createArrayNode();
                for (JsonNode s : shop().path("subcategories"))
                    if (s.path("category_id").asText().equals(path[0]))
                        list.addObject().put("name", s.path("name").asText()).put("subcategory_id", s.path("subcategory_id").asText())
                                .put("href", "http://" + SUBCATEGORIES + "/index.php?route=ws/fetchsubcategory&amp;path=" + path[0] + "_" + s.path("subcategory_id").asText());
                return Backend.Reply.json(list);
            case "ws/productdetail":
                JsonNode p = product(call.param("product_id"));
                if (p == null) return Backend.Reply.status(404, "no such product");
                return Backend.Reply.json(Backend.JSON.createObjectNode().put("price", "$" + p.path("price").asText())
                        .put("model", p.path("model").asText()).put("description", p.path("description").asText())
                        .put("thumb", IMAGES + p.path("thumb").asText()));
            case "ws/paymentinfo":
                return Backend.Reply.json(shop().path("payment"));
            case "ws/applycoupon":
                for (JsonNode c : shop().path("coupons"))
                    if (c.path("code").asText().equalsIgnoreCase(String.valueOf(call.param("coupon")).trim())) {
                        ObjectNode r = Backend.JSON.createObjectNode().put("status", 1);
                        r.putObject("coupon_info").put("type", c.path("type").asText()).put("discount", c.path("discount").asText())
                                .put("total", c.path("total").asText());
                        return Backend.Reply.json(r);
                    }
                return Backend.Reply.json(Backend.JSON.createObjectNode().put("status", 0).put("error", "The coupon code is invalid or has expired."));
            case "ws/order":
                return order(call);
            case "ws/orders":
                return orders(call);
            default:
                return Backend.Reply.status(404, "no route " + route);
        }
    }

    private static ArrayNode products(String category, String subcategory) {
        ArrayNode list = Backend.JSON.createArrayNode();
        for (JsonNode p : shop().path("products"))
            if (p.path("category_id").asText().equals(category) && (subcategory == null || p.path("subcategory_id").asText().equals(subcategory)))
                list.addObject().put("thumb", p.path("thumb").asText()).put("product_id", p.path("product_id").asText())
                        .put("name", p.path("name").asText()).put("description", p.path("description").asText())
                        .put("href", "http://" + SITE + "/salon/shop/index.php?route=product/product&amp;path=" + category
                                + "&amp;product_id=" + p.path("product_id").asText())
                        .put("weight", p.path("weight").asText()).put("price", "$" + p.path("price").asText());
        return list;
    }

    private static JsonNode product(String id) {
        for (JsonNode p : shop().path("products"))
            if (p.path("product_id").asText().equals(id)) return p;
        return null;
    }

    private static synchronized Backend.Reply order(Backend.Call call) throws Exception {
        ArrayNode lines = Backend.JSON.createArrayNode();
        for (JsonNode item : Backend.JSON.readTree(String.valueOf(call.param("product"))).path("products")) {
            JsonNode p = product(item.path("product_id").asText());
            int quantity = item.path("quantity").asInt();
            if (p == null || quantity < 1) return Backend.Reply.json(status(false, "Unknown product or quantity."));
            lines.addObject().put("product_id", p.path("product_id").asText()).put("name", p.path("name").asText())
                    .put("quantity", quantity).put("total", String.format(Locale.US, "%.2f", p.path("price").asDouble() * quantity));
        }
        if (lines.size() == 0) return Backend.Reply.json(status(false, "The order has no products."));
        String token = String.valueOf(call.param("token"));
        if (!token.startsWith("tok_") || usedTokens.contains(token)) return Backend.Reply.json(status(false, "Invalid card token."));
        usedTokens.add(token);
        if (!approve) return Backend.Reply.json(status(false, "Your card was declined."));
        ArrayNode orders = ((ObjectNode) shop()).withArray("orders");
        ObjectNode order = orders.addObject().put("order_id", String.valueOf(9001 + orders.size() - 1))
                .put("salon_id", String.valueOf(call.param("salon_id"))).put("slc_id", String.valueOf(call.param("slc_id")))
                .put("order_status", "Pending");
        for (String f : new String[]{"clientid", "fname", "lname", "email", "phone", "shipping_address", "sub_total", "tax", "grand_total", "token"})
            order.put(f, call.param(f));
        order.set("lines", lines);
        return Backend.Reply.json(Backend.JSON.createObjectNode().put("status", true).put("order_id", order.path("order_id").asText()));
    }

    private static synchronized Backend.Reply orders(Backend.Call call) {
        ObjectNode r = Backend.JSON.createObjectNode();
        ArrayNode result = r.putArray("result");
        String slcId = call.param("slc_id");
        for (JsonNode o : shop().path("orders"))
            if (slcId != null && !slcId.isEmpty() && o.path("slc_id").asText().equals(slcId)
                    && o.path("salon_id").asText().equals(call.param("salon_id"))) {
                ObjectNode entry = result.addObject();
                entry.putObject("order").put("order_id", o.path("order_id").asText()).put("order_status", o.path("order_status").asText());
                ArrayNode products = entry.putArray("order_product");
                for (JsonNode line : o.path("lines"))
                    products.addObject().put("name", line.path("name").asText()).put("quantity", line.path("quantity").asText())
                            .put("total", line.path("total").asText());
            }
        return Backend.Reply.json(r);
    }

    private static Backend.Reply image(Backend.Call call) throws Exception {
        File root = new File("stubs/images/shop");
        File file = new File(root, call.path.substring("/salon/shop/image/".length()));
        if (!file.isFile() || !file.getCanonicalPath().startsWith(root.getCanonicalPath()))
            return Backend.Reply.status(404, "no such image");
        return Backend.Reply.bytes("image/png", Files.readAllBytes(file.toPath()));
    }

    private static String salonOf(Backend.Call call, int index) {
        String[] parts = call.path.split("/");
        return parts.length > index ? parts[index] : "";
    }

    private static JsonNode giftcards(Backend.Call call) {
        JsonNode g = shop().path("giftcards");
        return g.path("salon_id").asText().equals(salonOf(call, 3)) ? g : null;
    }

    private static Backend.Reply giftcardOptions(Backend.Call call) {
        JsonNode g = giftcards(call);
        return g == null ? Backend.Reply.status(404, "no gift cards for this salon") : Backend.Reply.json(g.path("options"));
    }

    private static Backend.Reply applyPromocode(Backend.Call call) {
        JsonNode g = giftcards(call);
        String code = String.valueOf(call.param("promocode")).trim();
        if (g != null && g.path("salon_id").asText().equals(call.param("salon_id")))
            for (JsonNode p : g.path("promocodes"))
                if (p.path("promocode").asText().equalsIgnoreCase(code))
                    return Backend.Reply.json(Backend.JSON.createObjectNode().put("status", "1")
                            .put("promocode_percentage", p.path("percentage").asText() + "%")
                            .put("message", "Promo code " + code + " applied: " + p.path("percentage").asText() + "%% off."));
        return Backend.Reply.json(Backend.JSON.createObjectNode().put("status", "0").put("message", "The promo code " + code + " is not valid."));
    }

    private static boolean validCard(String number, String expiry, String code) {
        if (number == null || !number.matches("\\d{12,19}") || expiry == null || !expiry.matches("(0[1-9]|1[0-2])/\\d{4}")
                || code == null || !code.matches("\\d{3,4}")) return false;
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int digit = number.charAt(number.length() - 1 - i) - '0';
            sum += i % 2 == 1 ? (digit * 2 > 9 ? digit * 2 - 9 : digit * 2) : digit;
        }
        Calendar now = Calendar.getInstance();
        int month = Integer.parseInt(expiry.substring(0, 2)), year = Integer.parseInt(expiry.substring(3));
        return sum % 10 == 0 && (year > now.get(Calendar.YEAR) || year == now.get(Calendar.YEAR) && month > now.get(Calendar.MONTH));
    }

    private static synchronized Backend.Reply amexPage(Backend.Call call) {
        if (call.path.endsWith("/complete"))
            return page("Payment complete", "<p>Transaction " + call.param("transid") + " is complete.</p>");
        String[] parts = call.path.split("/");
        JsonNode salon = Backend.seed().path("salon").path(salonOf(call, 3)).path("data");
        if (parts.length < 6 || !salon.path("salon_code").asText().equals(parts[4]) || !parts[5].matches("\\d+(\\.\\d+)?"))
            return Backend.Reply.status(404, "unknown salon or amount");
        if (call.method.equals("GET"))
            return page("Pay $" + parts[5], "<form method=\"post\" action=\"" + call.path + "\">Card number <input name=\"card_number\">"
                    + " Expiry (MM/YYYY) <input name=\"expiration\"> CID <input name=\"cid\"> <input type=\"submit\" value=\"Pay\"></form>");
        if (!validCard(call.param("card_number"), call.param("expiration"), call.param("cid")))
            return page("Payment failed", "<p>The card details are invalid.</p>");
        if (!approve) return page("Payment failed", "<p>Your card was declined.</p>");
        String transid = "AMX" + (700001 + amexPaid.size());
        amexPaid.put(transid, parts[5]);
        Backend.Reply r = Backend.Reply.status(302, "");
        r.headers.put("Location", "https://" + API + "/wsgiftcards/amex_payment/complete?transid=" + transid);
        return r;
    }

    private static Backend.Reply page(String title, String body) {
        return Backend.Reply.text("text/html; charset=UTF-8", "<html><head><title>" + title + "</title></head><body><h3>" + title
                + "</h3>" + body + "</body></html>");
    }

    private static synchronized Backend.Reply giftcardOrder(Backend.Call call) {
        JsonNode g = giftcards(call);
        if (g == null || !g.path("salon_id").asText().equals(call.param("salon_id")))
            return Backend.Reply.json(status(false, "Gift cards are not sold at this salon."));
        String delivery = String.valueOf(call.param("delivery_method"));
        String byDelivery = delivery.equals("email") ? "send_date" : delivery.equals("mail") ? "shipping_address" : null;
        for (String f : new String[]{"recipient_name", "recipient_email", "name", "email", "amount", byDelivery})
            if (f != null && (call.param(f) == null || call.param(f).trim().isEmpty()))
                return Backend.Reply.json(status(false, "Missing " + f.replace('_', ' ') + "."));
        if (!delivery.matches("email|pickup|mail")) return Backend.Reply.json(status(false, "Unknown delivery method."));
        String method = String.valueOf(call.param("payment_method"));
        String transaction = String.valueOf(call.param("transaction_id"));
        if (method.equals("1007") || method.equals("1009")) {
            if (!validCard(call.param("creditcard"), call.param("expiration"), call.param("cvv")))
                return Backend.Reply.json(status(false, "The card details are invalid."));
            if (!approve) return Backend.Reply.json(status(false, "The card was declined."));
            transaction = "CP" + System.nanoTime();
        } else if (method.equals("1013")) {
            if (!transaction.startsWith("tok_") || usedTokens.contains(transaction))
                return Backend.Reply.json(status(false, "Invalid card token."));
            usedTokens.add(transaction);
            if (!approve) return Backend.Reply.json(status(false, "The card was declined."));
        } else if (method.equals("4444")) {
            if (amexPaid.remove(transaction) == null) return Backend.Reply.json(status(false, "The Amex payment was not found."));
        } else if (transaction.trim().isEmpty() || transaction.equals("null")) {
            return Backend.Reply.json(status(false, "The payment was not completed."));
        }
        ArrayNode orders = ((ObjectNode) g).withArray("orders");
        ObjectNode order = orders.addObject().put("order_id", "GC" + (1001 + orders.size() - 1));
        for (Map.Entry<String, String> p : call.params.entrySet())
            if (!p.getKey().matches("creditcard|cvv|expiration")) order.put(p.getKey(), p.getValue());
        order.put("transaction_id", transaction);
        if (call.param("creditcard") != null) order.put("last4", call.param("creditcard").substring(call.param("creditcard").length() - 4));
        String how = delivery.equals("email") ? "It will be emailed to " + call.param("recipient_email") + " on " + call.param("send_date") + "."
                : delivery.equals("mail") ? "It will be mailed to " + call.param("shipping_address") + ", " + call.param("shipping_city") + "."
                : "It is ready for pickup at the salon.";
        return Backend.Reply.json(status(true, "Your gift card order " + order.path("order_id").asText() + " for "
                + call.param("recipient_name") + " is placed. " + how));
    }
}
