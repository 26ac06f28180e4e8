/*
 * Loads the guess markets and the fee in one request. On the button, it checks the chosen market,
 * the fee and the locally stored balance before it posts a buy request for that market and
 * session. Clicks, replies and the delayed reveal come back through listener objects built with
 * this activity and an action number. These listeners call the public static entry points at the
 * bottom, and each entry point forwards to the private method of the same name. After a successful
 * buy, the balance is fetched from the server, and the number appears once the delay ends.
 */
package com.midalia.app;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Sells a guessed number for a market and session: the fee is loaded with the markets, checked
 * against the wallet, debited when the server answers, and the number is shown in the result card.
 * Started with no extras; nothing in the app opens it yet.
 */
public class GuessNumberActivity extends BaseActivity {

    /**
     * Pause between the server's answer and the number appearing, while the "predicting" dialog
     * stays up.
     */
    private static final long REVEAL_DELAY_MS = 1000;

    /**
     * Supplies the API token used in both request URLs.
     */
    private SessionManager session;
    private WalletManager walletManager;
    private Spinner spinnerMarkets, spinnerSession;
    private TextView tvGuessFee, tvGuessedNumber, tvWalletBalance;
    private View cardResult;
    private ArrayAdapter<ChartsActivity.Market> marketAdapter;
    private ProgressDialog progressDialog;
    /**
     * Bound to the main looper so the delayed reveal runs on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The fee in points from the server; 0 until the markets reply arrives.
     */
    private int fee;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guess_number);

        session = new SessionManager(this);
        walletManager = new WalletManager(this);
        spinnerMarkets = findViewById(R.id.spinnerMarkets);
        spinnerSession = findViewById(R.id.spinnerSession);
        tvGuessFee = findViewById(R.id.tvGuessFee);
        tvGuessedNumber = findViewById(R.id.tvGuessedNumber);
        tvWalletBalance = findViewById(R.id.tvWalletBalance);
        cardResult = findViewById(R.id.cardResult);

        // The first entry is a prompt, so position 0 means no market chosen.
        marketAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item);
        marketAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        marketAdapter.add(new ChartsActivity.Market(getString(R.string.select_market), 0));
        spinnerMarkets.setAdapter(marketAdapter);

        // Position 0 is the open session, 1 the close session.
        ArrayAdapter<String> sessionAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item,
                new String[] {getString(R.string.session_open), getString(R.string.session_close)});
        sessionAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerSession.setAdapter(sessionAdapter);

        findViewById(R.id.btnGetGuess).setOnClickListener(new GuessNumberClickListener(this, 0));
        findViewById(R.id.btnBack).setOnClickListener(new GuessNumberClickListener(this, 1));

        // Shows the stored balance at once. Nothing on this screen fetches it from the server
        // until a guess is bought.
        showBalance();
        loadMarkets();
    }

    private void showBalance() {
        tvWalletBalance.setText(getString(R.string.wallet_balance_format, walletManager.getWalletBalance()));
    }

    private void loadMarkets() {
        // The user-data URL for the token with fetch_guess_markets=yes added. One listener object
        // takes both the reply and the error.
        String url = ApiConfig.userDataUrl(session.getApiToken()) + "&fetch_guess_markets=yes";
        GuessNumberListener listener = new GuessNumberListener(this, 0);
        VolleyQueue.get(this).add(new JsonObjectRequest(Request.Method.GET, url, null, listener, listener));
    }

    private void onMarketsLoaded(JSONObject response) {
        // A status that is false or missing shows the server's msg, or a generic error. fee then
        // stays 0, so requestGuess keeps refusing.
        if (!response.optBoolean("status", false)) {
            toast(response.optString("msg", getString(R.string.err_something_went_wrong)));
            return;
        }
        // A missing fee reads as 0, which requestGuess treats as invalid.
        fee = response.optInt("fee", 0);
        tvGuessFee.setText(getString(R.string.guess_fee_format, fee));
        JSONArray markets = response.optJSONArray("data");
        // A missing data array adds nothing. Markets go after the prompt in server order, so
        // spinner position n holds data[n-1].
        for (int i = 0; markets != null && i < markets.length(); i++) {
            JSONObject market = markets.optJSONObject(i);
            marketAdapter.add(new ChartsActivity.Market(market.optString("game_name", ""), market.optInt("id", 0)));
        }
        // A count of 1 means only the prompt is there: the server sent no markets.
        if (marketAdapter.getCount() == 1) {
            toast(getString(R.string.no_market_available));
        }
    }

    private void onLoadError(VolleyError error) {
        toast(ApiError.message(error, getString(R.string.network_error)));
    }

    /**
     * Checks the choice, the fee and the wallet before asking the server for a number.
     */
    private void requestGuess(View v) {
        // The position is -1 with nothing selected and 0 on the prompt; both are refused.
        if (spinnerMarkets.getSelectedItemPosition() <= 0) {
            toast(getString(R.string.select_market));
            return;
        }
        if (fee <= 0) {
            toast(getString(R.string.err_invalid_fee));
            return;
        }
        // Checked against the locally stored balance, e.g. a balance of 40 with a fee of 50 stops
        // here.
        if (walletManager.getWalletBalance() < fee) {
            toast(getString(R.string.err_insufficient_fee));
            return;
        }
        ChartsActivity.Market market = marketAdapter.getItem(spinnerMarkets.getSelectedItemPosition());
        // The session is sent as the text open or close.
        String sessionName = spinnerSession.getSelectedItemPosition() == 0 ? "open" : "close";

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.msg_ai_predicting));
        // The dialog can't be cancelled. It stays up until showGuess, a failed status or
        // onGuessError dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.show();

        // market.id comes from the markets reply. Every parameter rides in the URL, and the POST
        // has a null body.
        String url = ApiConfig.userDataUrl(session.getApiToken()) + "&buy_guess_number=yes&game_id=" + market.id
                + "&session=" + sessionName;
        // The error listener is given this same dialog, so onGuessError closes the one shown for
        // this request.
        VolleyQueue.get(this).add(new JsonObjectRequest(Request.Method.POST, url, null,
                new GuessNumberListener(this, 1), new ActivityResponseListener(this, progressDialog, 5)));
    }

    /**
     * The server has debited the fee (not again for a guess it already sold); the local wallet
     * takes the server's balance.
     */
    private void onGuessReceived(JSONObject response) {
        // On a failed status the dialog is closed here, since no reveal follows.
        if (!response.optBoolean("status", false)) {
            progressDialog.dismiss();
            toast(response.optString("msg", getString(R.string.err_something_went_wrong)));
            return;
        }
        // The balance is fetched again instead of being reduced locally, and showBalance is handed
        // over as the callback for when it arrives.
        walletManager.fetchAndUpdateBalance(this, session, this::showBalance);
        // The message quotes the fee loaded with the markets, not an amount taken from this reply.
        toast(getString(R.string.msg_fee_deducted, fee));
        // A missing number field becomes an empty string, which is what the result card then
        // shows.
        handler.postDelayed(new ActivityRunnable(this, response.optString("number", ""), 1), REVEAL_DELAY_MS);
    }

    /**
     * Closes the dialog left up by requestGuess and makes the result card visible.
     */
    private void showGuess(String number) {
        progressDialog.dismiss();
        tvGuessedNumber.setText(number);
        cardResult.setVisibility(View.VISIBLE);
    }

    /**
     * pd is the dialog that was captured when the request was made.
     */
    private void onGuessError(ProgressDialog pd, VolleyError error) {
        pd.dismiss();
        toast(ApiError.message(error, getString(R.string.network_error)));
    }

    private void handleBackClick(View v) {
        finish();
    }

    private void toast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    // --- Dispatcher entry points (GuessNumberClickListener, GuessNumberListener,
    // ActivityResponseListener 5, ActivityRunnable) ---

    public static void requestGuess(GuessNumberActivity activity, View v) {
        // The listener classes hold only the activity, so these static methods let them reach the
        // private handlers; each forwards its arguments unchanged.
        activity.requestGuess(v);
    }

    public static void handleBackClick(GuessNumberActivity activity, View v) {
        activity.handleBackClick(v);
    }

    public static void onMarketsLoaded(GuessNumberActivity activity, JSONObject response) {
        activity.onMarketsLoaded(response);
    }

    public static void onGuessReceived(GuessNumberActivity activity, JSONObject response) {
        activity.onGuessReceived(response);
    }

    public static void onLoadError(GuessNumberActivity activity, VolleyError error) {
        activity.onLoadError(error);
    }

    public static void onGuessError(GuessNumberActivity activity, ProgressDialog pd, VolleyError error) {
        activity.onGuessError(pd, error);
    }

    public static void showGuess(GuessNumberActivity activity, String text) {
        activity.showGuess(text);
    }
}
