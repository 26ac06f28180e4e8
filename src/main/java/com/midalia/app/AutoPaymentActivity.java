/*
 * Runs a QR-code deposit into the wallet. It posts the amount and the session's API token to
 * create an order, draws the returned payment intent as a QR code, and then runs a 5-minute
 * countdown while polling the order's status every 5 seconds. A "success" result updates the
 * wallet balance and plays a full-screen celebration, while a "failed" result or the timeout shows
 * an error state. The isFinishedHandling flag makes sure only the first outcome is acted on.
 * Public static forwarders let objects outside the activity reach its private handlers.
 */
package com.midalia.app;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

public class AutoPaymentActivity extends BaseActivity {

    /**
     * View references, all bound in onCreate before any network work starts, so every handler
     * below can use them without null checks.
     */
    private ImageView ivQrCode;
    private TextView tvAmount, tvTimer, tvStatusMessage;
    private ProgressBar progressStatus;
    private FrameLayout flCelebration;
    
    /**
     * Stays null until an order succeeds, which is why the cancel calls check it first.
     */
    private CountDownTimer countDownTimer;
    /**
     * Whole currency units taken from the launching intent. It is 0 when the extra is absent.
     */
    private int amount;
    /**
     * Empty until the order response supplies one. checkDepositStatus does nothing while it is
     * empty.
     */
    private String orderId = "";
    /**
     * Set by the first success or failure result so that later poll replies, and the countdown's
     * onFinish, do not act a second time.
     */
    private boolean isFinishedHandling = false;

    /**
     * Bound to the main looper, so poll callbacks run on the UI thread and can touch views
     * directly.
     */
    private final Handler pollHandler = new Handler(Looper.getMainLooper());
    private Runnable pollRunnable;
    private static final long POLL_INTERVAL_MS = 5000;
    /**
     * 300000 ms, which is five minutes. At one poll every 5 s, that allows up to 60 status checks
     * before the QR code is shown as expired.
     */
    private static final long DEPOSIT_TIMEOUT_MS = 5 * 60 * 1000;
    /**
     * Width and height of the generated QR bitmap, in pixels.
     */
    private static final int QR_SIZE_PX = 800;

    private static final String MIDALIA_TK = "YOUR_API_TOKEN";

    private SessionManager sessionManager;
    private WalletManager walletManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auto_payment);

        sessionManager = new SessionManager(this);
        walletManager = new WalletManager(this);

        // Defaults to 0 when the caller passes no amount.
        amount = getIntent().getIntExtra("amount", 0);

        ivQrCode = findViewById(R.id.ivQrCode);
        tvAmount = findViewById(R.id.tvAmount);
        tvTimer = findViewById(R.id.tvTimer);
        tvStatusMessage = findViewById(R.id.tvStatusMessage);
        progressStatus = findViewById(R.id.progressStatus);
        flCelebration = findViewById(R.id.flCelebration);

        // Shows the integer amount with two decimals in the device locale, so 500 becomes
        // "500.00", or "500,00" where a comma is the decimal separator.
        tvAmount.setText(String.format(Locale.getDefault(), "%.2f", (double) amount));
        
        findViewById(R.id.btnBack).setOnClickListener(new MultiScreenClickListener(0, this));

        // The order request is sent immediately. The countdown and polling start only once a valid
        // order comes back.
        createDepositOrder();
    }

    private void createDepositOrder() {
        tvStatusMessage.setText(R.string.msg_generating_qr);

        String url = "https://payments.example/api2_kbsecure1/generate_qr.php";

        // A POST whose body comes from getParams, which Volley reads when it sends the request.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new AutoPaymentResponseListener(this, 0),
                new AutoPaymentResponseListener(this, 0)) {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // The amount is sent as a plain integer string, so 500 is sent as "500".
                params.put("payment_amount", String.valueOf(amount));
                params.put("user_token", sessionManager.getApiToken());
                return params;
            }
        };

        VolleyQueue.get(this).add(stringRequest);
    }

    /**
     * Parses the order reply. A false or missing "status", a missing order_id, or a missing
     * data.intent each show a toast and close the screen. Only a complete reply leads on to the QR
     * code, the countdown and polling.
     */
    private void handleOrderResponse(String responseStr) {
        try {
            JSONObject response = new JSONObject(responseStr);
            boolean status = response.optBoolean("status", false);

            if (!status) {
                // Shows the server's message when it has one, otherwise a generic error text.
                String msg = response.optString("message", getString(R.string.err_something_went_wrong));
                Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
                finish();
                return;
            }

            orderId = response.optString("order_id", "");
            String upiIntent = "";
            JSONObject dataObj = response.optJSONObject("data");
            if (dataObj != null) {
                upiIntent = dataObj.optString("intent", "");
            }

            // Both values are required: orderId drives polling and upiIntent is what the QR code
            // encodes.
            if (orderId.isEmpty() || upiIntent.isEmpty()) {
                Toast.makeText(this, R.string.err_something_went_wrong, Toast.LENGTH_LONG).show();
                finish();
                return;
            }

            // renderQrCode catches its own encoding failure, so the countdown and polling still
            // start even if no image is drawn.
            renderQrCode(upiIntent);
            tvStatusMessage.setText(R.string.msg_waiting_for_payment);
            startCountdown();
            startPolling();

        } catch (Exception e) {
            Toast.makeText(this, R.string.response_error, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    private void handleOrderError(VolleyError error) {
        // Uses the message ApiError extracts from the error, falling back to a retry prompt, and
        // then leaves the screen.
        String msg = ApiError.message(error, getString(R.string.err_network_retry));
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        finish();
    }

    private void renderQrCode(String upiIntent) {
        try {
            // Encodes the intent into an 800×800 module matrix. The loop below then copies it
            // pixel by pixel.
            BitMatrix bitMatrix = new QRCodeWriter().encode(upiIntent, BarcodeFormat.QR_CODE, QR_SIZE_PX, QR_SIZE_PX);
            int width = QR_SIZE_PX;
            int height = QR_SIZE_PX;
            
            // RGB_565 stores 2 bytes per pixel, so 800×800 comes to about 1.28 MB. Only black and
            // white are drawn, so no alpha channel is needed.
            Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            // Runs 640000 setPixel calls on the UI thread.
            for (int x = 0; x < width; x++) {
                for (int y = 0; y < height; y++) {
                    bmp.setPixel(x, y, bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE);
                }
            }
            ivQrCode.setImageBitmap(bmp);
        } catch (WriterException e) {
            e.printStackTrace();
        }
    }

    private void startCountdown() {
        // Ticks once per second for the five-minute window.
        countDownTimer = new CountDownTimer(DEPOSIT_TIMEOUT_MS, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division drops the fraction: 299500 ms left gives 299 s, which is 4 min
                // 59 s and shows as "04:59".
                long secondsLeft = millisUntilFinished / 1000;
                long min = secondsLeft / 60;
                long sec = secondsLeft % 60;
                
                tvTimer.setText(String.format(Locale.getDefault(), "\u23f1\ufe0f Time remaining: %02d:%02d", min, sec));
            }

            @Override
            public void onFinish() {
                // Sets the final text explicitly, since the last tick may have shown 00:01.
                tvTimer.setText("\u23f1\ufe0f Time remaining: 00:00");
                stopPolling();
                // Skips the expiry UI if a success or failure result already arrived.
                if (!isFinishedHandling) {
                    progressStatus.setVisibility(View.GONE);
                    tvStatusMessage.setTextColor(Color.parseColor("#EF5350"));
                    tvStatusMessage.setText(R.string.msg_qr_expired);
                    
                    Toast.makeText(AutoPaymentActivity.this, R.string.msg_qr_expired, Toast.LENGTH_LONG).show();
                }
            }
        }.start();
    }

    private void startPolling() {
        // The first check runs one interval after the QR code is shown, not at once.
        pollRunnable = new AutoPaymentRunnable(this, 1);
        pollHandler.postDelayed(pollRunnable, POLL_INTERVAL_MS);
    }

    /**
     * Checks status and then re-posts the same runnable, so polling repeats every 5 s until
     * stopPolling removes it.
     */
    private void pollStatusTick() {
        checkDepositStatus();
        pollHandler.postDelayed(pollRunnable, POLL_INTERVAL_MS);
    }

    private void stopPolling() {
        // pollRunnable is null if polling never started, for example when the order failed.
        if (pollRunnable != null) {
            pollHandler.removeCallbacks(pollRunnable);
        }
    }

    private void checkDepositStatus() {
        // Lets queued ticks become no-ops once an outcome is handled or before an order exists.
        if (isFinishedHandling || orderId.isEmpty()) return;

        // Uri.encode percent-escapes the order id and the mobile number so that they cannot break
        // the query string.
        String url = "https://payments.example/api2/check-deposit-status.php?order_id=" + Uri.encode(orderId) +
                "&mobile=" + Uri.encode(sessionManager.getMobile());

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new AutoPaymentResponseListener(this, 1),
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Ignore poll failures
                    }
                });

        VolleyQueue.get(this).add(stringRequest);
    }

    private void handleStatusResponse(String responseStr) {
        try {
            JSONObject response = new JSONObject(responseStr);
            // A missing status counts as "pending". Only "success" and "failed" trigger an action,
            // and any other value keeps polling.
            String status = response.optString("status", "pending");

            if ("success".equals(status)) {
                // Uses the server's wallet value if present, otherwise the locally stored balance.
                double walletAmt = response.optDouble("wallet", walletManager.getWalletBalance());
                onDepositSuccess(walletAmt);
            } else if ("failed".equals(status)) {
                onDepositFailed();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onDepositSuccess(double newBalance) {
        // The flag is set before any other step, so a second success or failure reply arriving
        // later returns at once.
        if (isFinishedHandling) return;
        isFinishedHandling = true;
        stopPolling();
        // Cancelling the timer keeps onFinish from showing the expiry message over the
        // celebration.
        if (countDownTimer != null) countDownTimer.cancel();

        // Rounds to the nearest whole unit, so 1249.6 is stored as 1250.
        walletManager.setBalance((int) Math.round(newBalance));
        showSuccessCelebration(new AutoPaymentRunnable(this, 0));
    }

    private void onDepositFailed() {
        if (isFinishedHandling) return;
        isFinishedHandling = true;
        stopPolling();
        if (countDownTimer != null) countDownTimer.cancel();

        progressStatus.setVisibility(View.GONE);
        tvStatusMessage.setTextColor(Color.parseColor("#EF5350"));
        tvStatusMessage.setText(R.string.err_payment_failed);

        Toast.makeText(this, R.string.err_payment_failed, Toast.LENGTH_LONG).show();
    }

    private void finishAfterDeposit() {
        // Reports the requested amount, not the new balance, and returns RESULT_OK to the caller.
        Toast.makeText(this, getString(R.string.msg_wallet_add_success, amount), Toast.LENGTH_LONG).show();
        setResult(RESULT_OK);
        finish();
    }

    // ---- CELEBRATION ANIMATION LOGIC ----
    private static final String[] CONFETTI = {"\ud83c\udf89", "\ud83c\udf8a", "\u2728", "\u2b50", "\ud83d\udcb0"};
    private static final int[] FIREWORK_COLORS = {
            Color.parseColor("#FFD700"),
            Color.parseColor("#FF5252"),
            Color.parseColor("#15BD6A"),
            Color.parseColor("#40C4FF"),
            Color.parseColor("#FF4081"),
            Color.parseColor("#FFA726")
    };

    private void showSuccessCelebration(Runnable onFinished) {
        flCelebration.setVisibility(View.VISIBLE);
        flCelebration.setBackgroundColor(0xCC000000); // semi-transparent black

        Random rand = new Random();
        // The overlay was only just made visible and may not have been laid out yet. A zero size
        // therefore falls back to the display size.
        int screenWidth = flCelebration.getWidth() > 0 ? flCelebration.getWidth() : getResources().getDisplayMetrics().widthPixels;
        int screenHeight = flCelebration.getHeight() > 0 ? flCelebration.getHeight() : getResources().getDisplayMetrics().heightPixels;

        // 1. Firework burst explosions — staggered random bursts
        for (int i = 0; i < 8; i++) {
            // Burst centres fall within 15–85% of the width and 12–57% of the height, keeping them
            // away from the edges.
            float startX = screenWidth * (0.15f + rand.nextFloat() * 0.7f);
            float startY = screenHeight * (0.12f + rand.nextFloat() * 0.45f);
            int color = FIREWORK_COLORS[rand.nextInt(FIREWORK_COLORS.length)];
            // Bursts are staggered about 220 ms apart with up to 149 ms of jitter. For example,
            // burst 3 starts between 660 and 809 ms.
            long delay = i * 220L + rand.nextInt(150);

            spawnFireworkBurst(startX, startY, color, delay);

            TextView fwEmoji = new TextView(this);
            fwEmoji.setText(rand.nextBoolean() ? "\ud83c\udf86" : "\ud83c\udf87");
            fwEmoji.setTextSize(24);
            // Shifts the emoji 24 px up and left so that it sits roughly over the burst centre.
            fwEmoji.setX(startX - 24);
            fwEmoji.setY(startY - 24);
            fwEmoji.setAlpha(0f);
            flCelebration.addView(fwEmoji);

            fwEmoji.animate()
                    .alpha(1f)
                    .scaleX(1.4f)
                    .scaleY(1.4f)
                    .setStartDelay(delay)
                    .setDuration(150)
                    .withEndAction(new DispatchRunnable(1, fwEmoji))
                    .start();
        }

        // 2. Rising rockets flying up
        for (int i = 0; i < 5; i++) {
            TextView rocket = new TextView(this);
            rocket.setText("\ud83d\ude80");
            rocket.setTextSize(32);
            float startX = screenWidth * (0.1f + rand.nextFloat() * 0.7f);
            rocket.setX(startX);
            // Rockets start at the bottom edge. They then travel the full height plus 200 px, so
            // they leave through the top.
            rocket.setY(screenHeight);
            flCelebration.addView(rocket);

            long delay = rand.nextInt(500);
            ObjectAnimator translateY = ObjectAnimator.ofFloat(rocket, "translationY", 0f, -(float) screenHeight - 200f);
            translateY.setDuration(1600 + rand.nextInt(600));
            translateY.setStartDelay(delay);
            translateY.setInterpolator(new AccelerateInterpolator());
            translateY.start();

            ObjectAnimator alpha = ObjectAnimator.ofFloat(rocket, "alpha", 1f, 0f);
            alpha.setDuration(500);
            // The fade starts 1400 ms after launch, before the shortest 1600 ms climb ends, so
            // rockets vanish near the top.
            alpha.setStartDelay(delay + 1400);
            alpha.start();
        }

        // 3. Flying confetti
        for (int i = 0; i < 24; i++) {
            TextView confetti = new TextView(this);
            confetti.setText(CONFETTI[rand.nextInt(CONFETTI.length)]);
            confetti.setTextSize(16 + rand.nextInt(10));
            confetti.setX(rand.nextFloat() * screenWidth);
            // Confetti appears in the top 5–30% of the height. It then falls between 35% and 75%
            // of the height.
            confetti.setY(screenHeight * (0.05f + rand.nextFloat() * 0.25f));
            confetti.setAlpha(0f);
            flCelebration.addView(confetti);

            long delay = rand.nextInt(400);

            ObjectAnimator alpha = ObjectAnimator.ofFloat(confetti, "alpha", 0f, 1f);
            alpha.setDuration(200);

            ObjectAnimator transY = ObjectAnimator.ofFloat(confetti, "translationY", 0f, rand.nextFloat() * (screenHeight * 0.4f) + (screenHeight * 0.35f));
            transY.setDuration(1800 + rand.nextInt(600));
            transY.setInterpolator(new DecelerateInterpolator());

            // Each piece spins one full turn in a randomly chosen direction.
            float rotation = (rand.nextBoolean() ? 1 : -1) * 360f;
            ObjectAnimator rot = ObjectAnimator.ofFloat(confetti, "rotation", 0f, rotation);
            rot.setDuration(1800);

            AnimatorSet set = new AnimatorSet();
            set.playTogether(alpha, transY, rot);
            set.setStartDelay(delay);
            set.start();

            ObjectAnimator fadeOut = ObjectAnimator.ofFloat(confetti, "alpha", 1f, 0f);
            fadeOut.setDuration(400);
            // The fade starts after the 1800 ms spin ends, while a longer fall (up to 2399 ms) may
            // still be moving.
            fadeOut.setStartDelay(delay + 1900);
            fadeOut.start();
        }

        // 4. Sweet success message
        TextView sweet = new TextView(this);
        sweet.setText("\ud83c\udf89 Payment Successful! \ud83c\udf89");
        sweet.setTextColor(Color.WHITE);
        sweet.setTextSize(22f);
        sweet.setTypeface(null, Typeface.BOLD);
        sweet.setGravity(Gravity.CENTER);
        sweet.setAlpha(0f);
        sweet.setScaleX(0.5f);
        sweet.setScaleY(0.5f);
        // Gravity.CENTER in the layout params centres the banner within the overlay.
        sweet.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER
        ));
        flCelebration.addView(sweet);

        sweet.animate()
                .alpha(1f)
                .scaleX(1f)
                .scaleY(1f)
                .setStartDelay(300)
                .setDuration(400)
                .start();

        // Three seconds clears every animation above. The latest ends are a burst fade at about
        // 1689+500+400 = 2589 ms, a confetti fade at 399+1900+400 = 2699 ms and a rocket climb at
        // 499+2199 = 2698 ms.
        flCelebration.postDelayed(new ActivityRunnable(this, onFinished, 0), 3000);
    }

    /**
     * Removing every child resets the overlay, so a later celebration starts empty. onFinished may
     * be null.
     */
    private void hideCelebration(Runnable onFinished) {
        flCelebration.setVisibility(View.GONE);
        flCelebration.removeAllViews();
        if (onFinished != null) onFinished.run();
    }

    public static void fadeOutView(TextView view) {
        view.animate().alpha(0f).setStartDelay(250).setDuration(300).start();
    }

    /**
     * Sends 14 dots outward from the centre, evenly spaced about 25.7° apart, to a shared random
     * radius of 130–199 px. Dot 0 moves right, and dot 7 (angle π) moves left.
     */
    private void spawnFireworkBurst(float centerX, float centerY, int color, long startDelay) {
        Random rand = new Random();
        int particleCount = 14;
        float startRadius = rand.nextInt(70) + 130f;

        for (int i = 0; i < particleCount; i++) {
            double angle = (2 * Math.PI / particleCount) * i;
            float endX = (float) (Math.cos(angle) * startRadius);
            float endY = (float) (Math.sin(angle) * startRadius);

            View p = new View(this);
            // Each dot is a 12×12 px view with an oval background in the burst colour.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(12, 12);
            p.setLayoutParams(params);

            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setColor(color);
            p.setBackground(circle);

            // The dot's x/y sits at the centre. Translation then carries it outward from there.
            p.setX(centerX);
            p.setY(centerY);
            p.setAlpha(0f);
            flCelebration.addView(p);

            ObjectAnimator moveX = ObjectAnimator.ofFloat(p, "translationX", 0f, endX);
            ObjectAnimator moveY = ObjectAnimator.ofFloat(p, "translationY", 0f, endY);

            ObjectAnimator fadeIn = ObjectAnimator.ofFloat(p, "alpha", 0f, 1f);
            fadeIn.setDuration(80);

            AnimatorSet moveSet = new AnimatorSet();
            moveSet.playTogether(moveX, moveY, fadeIn);
            // Setting a duration on the set gives all three children 750 ms, fadeIn included.
            moveSet.setDuration(750);
            moveSet.setStartDelay(startDelay);
            moveSet.setInterpolator(new DecelerateInterpolator());
            moveSet.start();

            ObjectAnimator fadeOut = ObjectAnimator.ofFloat(p, "alpha", 1f, 0f);
            fadeOut.setDuration(400);
            // The fade-out begins 500 ms in, overlapping the last 250 ms of the outward movement.
            fadeOut.setStartDelay(startDelay + 500);
            fadeOut.start();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes pending poll ticks and the timer, so neither fires against views of a destroyed
        // activity.
        stopPolling();
        if (countDownTimer != null) countDownTimer.cancel();
    }

    /**
     * The view argument is unused. The method just closes the activity.
     */
    public static void onBackClicked(AutoPaymentActivity activity, View view) {
        activity.finish();
    }

    /**
     * These static forwarders expose the private handlers to objects that hold an
     * AutoPaymentActivity reference.
     */
    public static void handleOrderResponse(AutoPaymentActivity activity, String response) {
        activity.handleOrderResponse(response);
    }

    public static void handleOrderError(AutoPaymentActivity activity, VolleyError error) {
        activity.handleOrderError(error);
    }

    public static void handleStatusResponse(AutoPaymentActivity activity, String response) {
        activity.handleStatusResponse(response);
    }

    public static void pollStatusTick(AutoPaymentActivity activity) {
        activity.pollStatusTick();
    }

    public static void finishAfterDeposit(AutoPaymentActivity activity) {
        activity.finishAfterDeposit();
    }

    public static void hideCelebration(AutoPaymentActivity activity, Runnable onFinished) {
        activity.hideCelebration(onFinished);
    }
}
