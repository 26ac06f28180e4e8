package com.midalia.app.standin;

import com.midalia.app.SessionManager;
import com.midalia.app.WalletManager;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Clock;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.util.TimeZone;

/**
 * Test support for the backend stand-in ({@link StandInServer}, in stubs/): every request the app
 * sends to its placeholder hosts lands there (the test JVM's hosts file and trust store come from
 * the pom's surefire argLine). Seed ids: main markets 101–106 (SUNRISE 09:30/10:30 … NIGHT KING
 * 21:00/23:00), Gali 201–203, Starline slots 0–11 (10:00 … 21:00); see seed.json.
 * <ul>
 * <li>{@link #start()} starts the stand-in once per JVM; call it in {@code @Before} (idempotent). It
 * also sets the JVM's time zone to a whole-hour offset, chosen once per run, that puts local time at
 * mid-day, so markets open until 23:59 today are open at whatever hour the tests run; the app's
 * Calendar and the stand-in's clock follow it.</li>
 * <li>{@link #newAccount(int)} makes a fresh account (password {@code 1234}) whose wallet holds the
 * given points and hands out a token, as a login would; {@link #signIn(Session)} stores that session
 * and balance in the app's preferences, as a login and Home's balance fetch would.</li>
 * <li>{@link #stop()} stops the stand-in, as a lost connection would, until the next {@link #start()}.</li>
 * <li>{@link #declare(int, String, String)} declares a result, which settles the bids on it (wins are
 * credited); {@link #setClock(LocalDateTime)} pins the stand-in's clock (markets, withdrawal window).</li>
 * <li>{@link #markPaid(Session)} plays the UPI gateway: it marks the account's newest unpaid deposit
 * order paid, so the next status poll reports success and the wallet is credited once.</li>
 * <li>{@link #otp(String)} reads the OTP the SMS stand-in "sent"; {@link #post(String, String...)}
 * sends any request as the app would, e.g. to place bids or save bank details before a test.</li>
 * </ul>
 */
public final class Backend {

    private Backend() {}

    /** A signed-in account: what SessionManager.createLoginSession needs. */
    public static final class Session {
        public final String mobile, token, name, password;

        Session(String mobile, String token, String name, String password) {
            this.mobile = mobile;
            this.token = token;
            this.name = name;
            this.password = password;
        }
    }

    private static int next = 1;
    /** System property (shared by every sandbox's copy of this class) holding the run's time zone. */
    private static final String ZONE = "standin.test.zone";

    public static void start() {
        // Set before the stand-in's class loads in this sandbox: its clock takes the zone then.
        if (System.getProperty(ZONE) == null) {
            System.setProperty(ZONE, String.format("GMT%+03d:00", 12 - LocalTime.now(ZoneOffset.UTC).getHour()));
        }
        TimeZone.setDefault(TimeZone.getTimeZone(System.getProperty(ZONE)));
        try {
            StandInServer.start();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** A new account with a unique mobile, password 1234 and {@code points} in its wallet (one passbook credit). */
    public static Session newAccount(int points) {
        start();
        synchronized (StandInServer.class) {
            String mobile;
            do {
                mobile = String.format("70%08d", next++);
            } while (StandInServer.accounts.containsKey(mobile));
            StandInServer.Account a = StandInServer.createAccount("Test User " + (next - 1), mobile, "1234");
            if (points > 0) StandInServer.entry(a, true, points, "Opening balance", null);
            return new Session(mobile, StandInServer.issueToken(a), a.name, a.pin);
        }
    }

    /** Stores the session and the wallet balance in the app's preferences. */
    public static void signIn(Session s) {
        int points = (int) balance(s);
        new SessionManager(RuntimeEnvironment.getApplication()).createLoginSession(s.name, s.mobile, s.token, 0, s.name, points);
        new WalletManager(RuntimeEnvironment.getApplication()).setWalletBalance(points);
    }

    /** The account's wallet on the server. */
    public static double balance(Session s) {
        synchronized (StandInServer.class) {
            StandInServer.settle();
            return StandInServer.accounts.get(s.mobile).balance;
        }
    }

    /**
     * Declares a market's result for a date (yyyy-MM-dd): main "openPanna" or "openPanna-closePanna"
     * (e.g. "128-347": open digit 1, jodi 14, close digit 4), Gali "jodi" ("45"), Starline "panna".
     */
    public static void declare(int marketId, String date, String result) {
        start();
        synchronized (StandInServer.class) {
            StandInServer.declare(StandInServer.markets.get(marketId), date, result);
            StandInServer.settle();
        }
    }

    /** Adds a market ("main", "gali" or "starline"; times HH:mm, a slot uses close) and returns its id. */
    public static int addMarket(String kind, String name, String open, String close) {
        start();
        synchronized (StandInServer.class) {
            return StandInServer.addMarket(kind, name, open, close).id;
        }
    }

    /** Stops the stand-in, so requests meet no server (a network error) until {@link #start()}. */
    public static void stop() {
        synchronized (StandInServer.class) {
            StandInServer.server.stop(0);
            StandInServer.server = null;
            System.getProperties().remove("standin.server");
        }
    }

    /** Pins the stand-in's clock to {@code t}; null returns it to the system clock. */
    public static void setClock(LocalDateTime t) {
        synchronized (StandInServer.class) {
            StandInServer.clock = t == null ? Clock.systemDefaultZone()
                    : Clock.fixed(t.atZone(ZoneId.systemDefault()).toInstant(), ZoneId.systemDefault());
        }
    }

    /** Marks the account's newest unpaid deposit order paid and returns its id (null when there is none). */
    public static String markPaid(Session s) {
        synchronized (StandInServer.class) {
            StandInServer.Order last = null;
            for (StandInServer.Order o : StandInServer.orders.values()) {
                if (o.account.mobile.equals(s.mobile) && !o.paid) last = o;
            }
            if (last == null) return null;
            last.paid = true;
            StandInServer.settle();
            return last.id;
        }
    }

    /** The OTP last sent to this mobile and not yet used, or null. */
    public static String otp(String mobile) {
        synchronized (StandInServer.class) {
            return StandInServer.otps.get(mobile);
        }
    }

    /**
     * POSTs a form ({@code key, value, key, value…}) to a URL as the app does, e.g.
     * {@code post("https://api.example/api/userdataa.php", "playbet", "true", "data", json, "user_token", s.token)},
     * and returns the reply body (for any status).
     */
    public static String post(String url, String... kv) {
        start();
        try {
            StringBuilder form = new StringBuilder();
            for (int i = 0; i < kv.length; i += 2) {
                if (i > 0) form.append('&');
                form.append(URLEncoder.encode(kv[i], StandardCharsets.UTF_8)).append('=')
                        .append(URLEncoder.encode(kv[i + 1], StandardCharsets.UTF_8));
            }
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
