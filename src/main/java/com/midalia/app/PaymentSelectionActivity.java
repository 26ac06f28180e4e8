/*
 * Lets the user choose manual or automatic payment for an amount received as the int extra amount,
 * which defaults to 0 when absent. The amount is shown through the amount_to_pay_format string and
 * forwarded unchanged under the same extra key to ManualPaymentActivity or AutoPaymentActivity,
 * while back just finishes. The static wrappers give the PaymentSelectionClickListener objects set
 * in onCreate a way to call the private handlers.
 */
package com.midalia.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class PaymentSelectionActivity extends BaseActivity {

    /**
     * Read once in onCreate and reused by both payment choices, so they always carry the value
     * that was shown.
     */
    private int amount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_selection);

        amount = getIntent().getIntExtra("amount", 0);
        TextView tvAmount = findViewById(R.id.tvAmount);
        tvAmount.setText(getString(R.string.amount_to_pay_format, String.valueOf(amount)));

        findViewById(R.id.btnBack).setOnClickListener(new PaymentSelectionClickListener(this, 0));
        findViewById(R.id.cardManualPayment).setOnClickListener(new PaymentSelectionClickListener(this, 1));
        findViewById(R.id.cardAutoPayment).setOnClickListener(new PaymentSelectionClickListener(this, 2));
    }

    private void onBackClicked() {
        finish();
    }

    private void onManualPaymentClicked() {
        Intent intent = new Intent(this, ManualPaymentActivity.class);
        intent.putExtra("amount", amount);
        startActivity(intent);
    }

    private void onAutoPaymentClicked() {
        Intent intent = new Intent(this, AutoPaymentActivity.class);
        intent.putExtra("amount", amount);
        startActivity(intent);
    }

    public static void onBackClicked(PaymentSelectionActivity activity, View view) {
        activity.onBackClicked();
    }

    public static void onManualPaymentClicked(PaymentSelectionActivity activity, View view) {
        activity.onManualPaymentClicked();
    }

    public static void onAutoPaymentClicked(PaymentSelectionActivity activity, View view) {
        activity.onAutoPaymentClicked();
    }

}
