/*
 * Shows the last receipt from two static lists. It prints one line per entry in services and a
 * totals block built from the first entry of details, then shows a thank-you alert. The totals
 * block adds a Due or Change line depending on how total compares with tender.
 */
package com.fenvarix.salonessence.integration;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.fenvarix.salonessence.R;
import com.fenvarix.salonessence.header.Header;

import java.math.BigDecimal;
import java.util.ArrayList;

public class LastReceipt extends Activity {
    TextView serviceList, detailsList;
    /**
     * Read in onCreate. details must hold at least one entry, or get(0) throws
     * IndexOutOfBoundsException, which the NumberFormatException catch does not handle.
     */
    public static ArrayList<MillObj> services = new ArrayList<MillObj>();
    public static ArrayList<MillObj> details = new ArrayList<MillObj>();
    String servicesText = "", detailsTex;
    Context ct;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.lastreceipt);
        ct = this;
        Header h = (Header) findViewById(R.id.header);
        h.setActivityAndTitle(LastReceipt.this, "Receipt Information");

        serviceList = (TextView) findViewById(R.id.serviceList);
        detailsList = (TextView) findViewById(R.id.detailsList);
        // Each service becomes "name : $price" followed by a blank line.
        for (int i = 0; i < services.size(); i++) {
            servicesText += services.get(i).getServices() + " : " + "$" + services.get(i).getServicePrice() + "\n\n";
        }

        try {
            // BigDecimal compares by value and ignores scale. Total "50.00" with tender "40" gives
            // Due $10.00, total "40" with tender "50.00" gives Change $10.00, and "50" against
            // "50.00" counts as equal and gets no extra line.
            if (new BigDecimal(details.get(0).getTotal()).compareTo(new BigDecimal(details.get(0).getTender())) > 0) {
                detailsTex = "Subtotal : " + "$" + details.get(0).getSubTotal() + "\n\n"
                        + "Tax : " + "$" + details.get(0).getTax() + "\n\n"
                        + "Total : " + "$" + details.get(0).getTotal() + "\n\n"
                        + "Tender : " + "$" + details.get(0).getTender() + "\n\n"
                        + "Due : " + "$" + new BigDecimal(details.get(0).getTotal()).subtract(new BigDecimal(details.get(0).getTender())) + "\n\n";
            } else if (new BigDecimal(details.get(0).getTotal()).compareTo(new BigDecimal(details.get(0).getTender())) < 0) {
                detailsTex = "Subtotal : " + "$" + details.get(0).getSubTotal() + "\n\n"
                        + "Tax : " + "$" + details.get(0).getTax() + "\n\n"
                        + "Total : " + "$" + details.get(0).getTotal() + "\n\n"
                        + "Tender : " + "$" + details.get(0).getTender() + "\n\n"
                        + "Change : " + "$" + new BigDecimal(details.get(0).getTender()).subtract(new BigDecimal(details.get(0).getTotal())) + "\n\n";
            } else {
                detailsTex = "Subtotal : " + "$" + details.get(0).getSubTotal() + "\n\n"
                        + "Tax : " + "$" + details.get(0).getTax() + "\n\n"
                        + "Total : " + "$" + details.get(0).getTotal() + "\n\n"
                        + "Tender : " + "$" + details.get(0).getTender();
            }
        } catch (NumberFormatException e) {
            // A total or tender that is not a number lands here and shows the four base lines
            // without Due or Change.
            e.printStackTrace();
            detailsTex = "Subtotal : " + "$" + details.get(0).getSubTotal() + "\n\n"
                    + "Tax : " + "$" + details.get(0).getTax() + "\n\n"
                    + "Total : " + "$" + details.get(0).getTotal() + "\n\n"
                    + "Tender : " + "$" + details.get(0).getTender();
        }
        serviceList.setText(servicesText);
        detailsList.setText(detailsTex);
        showAlert("Thank you for coming");
    }

    public void showAlert(String mess) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(mess);
        builder.setNeutralButton("OK", null);
        builder.create().show();
    }
}
