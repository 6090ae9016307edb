package com.fenvarix.salonessence;

import static backend.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fenvarix.salonessence.constants.Globals;
import com.fenvarix.salonessence.integration.BookLogin;
import com.fenvarix.salonessence.integration.ConfirmAppts;
import com.fenvarix.salonessence.products.*;
import com.stripe.android.Stripe;

import backend.Await;
import backend.Backend;
import backend.ShopRoutes;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Shop tests against the local Backend. Card answers come from Stripe and the order route from
 * ShopRoutes, both declining until approved.
 */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {

    @Before
    public void start() throws Exception {
        Backend.start();
        // Globals.cartList is static, so lines from an earlier test would otherwise stay in the
        // cart.
        Globals.cartList.clear();
    }

    @After
    public void declineAgain() {
        Stripe.approve(false);
        // Both go back to declining, so a later test never inherits an approval.
        ShopRoutes.approve(false);
    }

    /**
     * Waits until the list's adapter holds exactly count rows, then returns the list.
     */
    static ListView list(Activity screen, int id, int count) {
        ListView list = (ListView) screen.findViewById(id);
        Await.until(count + " rows", () -> list.getAdapter().getCount() == count);
        return list;
    }

    @Test
    public void browseToAProductAddItTwiceAndDeleteALineFromTheCart() {
        Categories categories = Robolectric.buildActivity(Categories.class).setup().get();
        shadowOf(list(categories, R.id.listView1, 3)).performItemClick(0);
        ProductsList products = next(categories, ProductsList.class);
        ListView productList = list(products, R.id.listView1, 2);
        // getView with no recycled view builds a fresh row to read from.
        View row = productList.getAdapter().getView(0, null, productList);
        assertEquals("Argan Shampoo", text(row, R.id.title));
        assertEquals("$12.00", text(row, R.id.desc));

        shadowOf(productList).performItemClick(0);
        ProductDescription page = next(products, ProductDescription.class);
        // The price view holds the price and the SKU on two lines.
        Await.until("the product's details", () -> text(page, R.id.price).equals("$12.00\nSH-101"));
        // The quantity goes 1 to 2 and is added, then back to 1 and added again. The same product
        // merges into one line: 2 + 1 = 3.
        page.findViewById(R.id.increase).performClick();
        page.findViewById(R.id.addToCart).performClick();
        alert("The product has been successfully added to the cart.");
        page.findViewById(R.id.decrease).performClick();
        page.findViewById(R.id.addToCart).performClick();
        assertEquals(1, Globals.cartList.size());
        assertEquals(3, Globals.cartList.get(0).getQuantity());

        shadowOf(productList).performItemClick(1);
        ProductDescription second = next(products, ProductDescription.class);
        Await.until("the second product", () -> text(second, R.id.price).startsWith("$9.50"));
        second.findViewById(R.id.addToCart).performClick();
        second.findViewById(R.id.viewCart).performClick();
        CartList cart = next(second, CartList.class);
        // 3 × $12.00 + 1 × $9.50 = $45.5.
        assertEquals("$ 45.5", text(cart, R.id.totalPrice));

        ListView lines = list(cart, R.id.list, 2);
        lines.getOnItemLongClickListener().onItemLongClick(lines, null, 0, 0);
        press(latestAlert());
        assertEquals(1, lines.getAdapter().getCount());
        assertEquals("Sea Salt Spray", text(lines.getAdapter().getView(0, null, lines), R.id.title));
        // Only the $9.50 line is left.
        assertEquals("$ 9.5", text(cart, R.id.totalPrice));
    }

    @Test
    public void subcategoriesListTheirProductsAndAnEmptyCategorySaysSo() {
        // nothing in the app starts SubCategories; it takes the category's id and name
        Intent in = new Intent(RuntimeEnvironment.getApplication(), SubCategories.class).putExtra("id", "20").putExtra("name", "Hair Care");
        SubCategories subcategories = Robolectric.buildActivity(SubCategories.class, in).setup().get();
        shadowOf(list(subcategories, R.id.listView1, 2)).performItemClick(1);
        ProductsList products = next(subcategories, ProductsList.class);
        shadowOf(list(products, R.id.listView1, 1)).performItemClick(0);
        ProductDescription page = next(products, ProductDescription.class);
        Await.until("the product's details", () -> text(page, R.id.price).equals("$9.50\nST-102"));

        Categories categories = Robolectric.buildActivity(Categories.class).setup().get();
        // Category 2 has no products, so the list says so and closes on the button.
        shadowOf(list(categories, R.id.listView1, 3)).performItemClick(2);
        ProductsList empty = next(categories, ProductsList.class);
        press(alert("No items found at this time. please check back later"));
        assertTrue(empty.isFinishing());
    }

    /**
     * Logs in through the two preferences, then walks cart → guest details → checkout. An empty
     * form is refused with a toast, and the wait ends once the flat shipping rate is shown.
     */
    CartCheckout checkout(String slcId) {
        Globals.savePreferences(RuntimeEnvironment.getApplication(), "slc_id", slcId);
        Globals.savePreferences(RuntimeEnvironment.getApplication(), "client_id", "41");
        CartList cart = Robolectric.buildActivity(CartList.class).setup().get();
        cart.findViewById(R.id.next).performClick();
        GuestDetails details = next(cart, GuestDetails.class);
        details.findViewById(R.id.next).performClick();
        assertEquals("Please enter first name", ShadowToast.getTextOfLatestToast());
        int[] fields = {R.id.fname, R.id.lname, R.id.email, R.id.phone, R.id.addr, R.id.city, R.id.country, R.id.zip};
        String[] values = {"Ann", "Lee", "ann@example.com", "5550100", "12 Elm St", "Springfield", "Canada", "62701"};
        for (int i = 0; i < fields.length; i++) type(details, fields[i], values[i]);
        details.findViewById(R.id.next).performClick();
        CartCheckout checkout = next(details, CartCheckout.class);
        Await.until("the totals", () -> text(checkout, R.id.shippingAmount).equals("Flat Shipping Rate:  $5.0"));
        return checkout;
    }

    void pay(CartCheckout checkout, String number, String cvv) {
        type(checkout, R.id.cardNum, number);
        type(checkout, R.id.cardExp_month, "4");
        type(checkout, R.id.cardExp_year, "39");
        type(checkout, R.id.cardCode, cvv);
        checkout.findViewById(R.id.checkout).performClick();
        // Runs what the click posted to the main thread before the caller checks dialogs or
        // toasts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void checkoutLogsInFirstThenAnApprovedCardPlacesTheOrderAndClosesTheShop() {
        Globals.cartList.clear();
        ProductObj argan = new ProductObj();
        argan.setId("101");
        argan.setName("Argan Shampoo");
        argan.setPrice(12f);
        argan.setQuantity(2);
        Globals.addToCart(argan);
        CartList guestCart = Robolectric.buildActivity(CartList.class).setup().get();
        guestCart.findViewById(R.id.next).performClick();
        // Without a login, the cart's next button goes to the login with LOGIN_TYPE 4.
        assertEquals(4, Globals.LOGIN_TYPE);
        assertEquals(BookLogin.class.getName(), shadowOf(guestCart).getNextStartedActivity().getComponent().getClassName());

        CartCheckout checkout = checkout("SLC-41");
        // 2 × $12 = $24.0.
        assertEquals("Sub Total:  $24.0", text(checkout, R.id.cartAmount));
        type(checkout, R.id.promoCode, "NOPE");
        checkout.findViewById(R.id.apply).performClick();
        Await.until("the coupon's answer", () -> text(checkout, R.id.promocode_status).equals("The coupon code is invalid or has expired."));
        type(checkout, R.id.promoCode, "SPRING10");
        checkout.findViewById(R.id.apply).performClick();
        // SPRING10 takes 10% off: 24 × 0.9 = 21.6.
        Await.until("the coupon", () -> text(checkout, R.id.cartAmount).equals("Sub Total:  $21.6"));
        // 8.25% of 21.6 is 1.782, shown as $1.78.
        assertTrue(text(checkout, R.id.tax).startsWith("Tax(8.25%):  $1.78"));

        Stripe.approve(true);
        // The card token from Stripe and the order from the shop routes must both be approved for
        // an order to be placed.
        ShopRoutes.approve(true);
        pay(checkout, "4242424242424242", "123");
        alert("Order placed successfully");
        JsonNode orders = Backend.seed().path("shop").path("orders");
        // The newest order is the last one in the list.
        JsonNode order = orders.get(orders.size() - 1);
        assertEquals("SLC-41", order.path("slc_id").asText());
        assertTrue(order.path("shipping_address").asText().contains("\"country\":\"Canada\""));
        assertEquals("Total Amount:  $" + order.path("grand_total").asText(), text(checkout, R.id.total));
        // The order line keeps the pre-coupon line total: 2 × 12 = "24.00".
        assertEquals("[{\"product_id\":\"101\",\"name\":\"Argan Shampoo\",\"quantity\":2,\"total\":\"24.00\"}]", order.path("lines").toString());

        // Pressing the success dialog empties the cart and closes checkout along with every saved
        // shop screen.
        press(latestAlert());
        assertEquals(0, Globals.cartList.size());
        assertTrue(checkout.isFinishing());
        for (Activity screen : Globals.savedActivities) assertTrue(screen.isFinishing());
    }

    @Test
    public void checkoutRefusesACardFailingTheChecksAndSaysWhenItIsDeclined() {
        ProductObj argan = new ProductObj();
        argan.setId("101");
        argan.setQuantity(1);
        Globals.addToCart(argan);
        CartCheckout checkout = checkout("SLC-42");
        int orders = Backend.seed().path("shop").path("orders").size();
        // A two-digit code is refused locally with a toast; no request is made.
        pay(checkout, "4242424242424242", "12");
        assertEquals("Please enter valid cvv", ShadowToast.getTextOfLatestToast());
        // Differs only in the last digit from the number accepted below, and is refused as invalid
        // card details.
        pay(checkout, "4242424242424241", "123");
        alert("Card details are invalid. Enter valid data");
        pay(checkout, "4242424242424242", "123");
        press(alert("Your card was declined."));
        pay(checkout, "378282246310005", "1234");         // a four-digit security code goes on to the card check
        alert("Your card was declined.");

        Stripe.approve(true); // the card gets a token, but the charge with the order is declined
        pay(checkout, "4242424242424242", "123");
        alert("Please try again later");
        // A declined charge records no order and leaves the cart as it was.
        assertEquals(orders, Backend.seed().path("shop").path("orders").size());
        assertEquals(1, Globals.cartList.size());
    }

    @Test
    public void aProductOrOrderReplyThatCannotBeReadSaysSo() throws Exception {
        // Product 999 is unknown to the shop, so the page shows an error and closes.
        Intent gone = new Intent(RuntimeEnvironment.getApplication(), ProductDescription.class).putExtra("name", "Gone").putExtra("product_id", "999")
                .putExtra("url", "http://shop.example/salon/shop/index.php?route=ws/productdetail&path=20&product_id=999");
        ProductDescription page = Robolectric.buildActivity(ProductDescription.class, gone).setup().get();
        press(alert("Error. Please try again later"));
        assertTrue(page.isFinishing());

        ProductObj argan = new ProductObj();
        argan.setId("101");
        argan.setQuantity(1);
        Globals.addToCart(argan);
        CartCheckout checkout = checkout("SLC-43");
        Stripe.approve(true);
        // During the lambda, the order route answers 502 while every other route still reaches the
        // shop handler.
        HomeJobsTest.serverDown("dev2.store.example/shop/index.php",
                shop -> c -> "ws/order".equals(c.param("route")) ? Backend.Reply.status(502, "Bad Gateway") : shop.handle(c), () -> {
            pay(checkout, "4242424242424242", "123");
            alert("Error occured, Please try again later..");
        });
    }

    @Test
    public void myAccountShowsTheOrderHistoryAndAnOrdersProducts() {
        Globals.savePreferences(RuntimeEnvironment.getApplication(), "slc_id", "SLC-31");
        Globals.savePreferences(RuntimeEnvironment.getApplication(), "client_id", "31");
        ConfirmAppts account = Robolectric.buildActivity(ConfirmAppts.class).setup().get();
        ListView rows = (ListView) account.findViewById(R.id.myaccountlist);
        // Row 3 of the account list opens the order history.
        rows.getAdapter().getView(3, null, rows).performClick();
        OrderList history = next(account, OrderList.class);
        ListView orders = list(history, R.id.listView1, 1);
        View row = orders.getAdapter().getView(0, null, orders);
        assertEquals("Order #9001", text(row, R.id.title));
        assertEquals("Status : Shipped", text(row, R.id.desc));
        shadowOf(orders).performItemClick(0);
        OrdersDetails details = next(history, OrdersDetails.class);
        ListView products = list(details, R.id.listView1, 1);
        row = products.getAdapter().getView(0, null, products);
        assertEquals("Rose Face Cream", text(row, R.id.title));
        assertEquals("Quantity: 1, Price: $24.00", text(row, R.id.desc));

        // SLC-99 has no orders.
        Globals.savePreferences(RuntimeEnvironment.getApplication(), "slc_id", "SLC-99");
        OrderList none = Robolectric.buildActivity(OrderList.class).setup().get();
        alert("No orders found");
    }
}
