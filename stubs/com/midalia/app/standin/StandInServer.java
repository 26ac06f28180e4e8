/*
 * Stand-in for the app's PHP backend, which is not rebuilt here: userdataa.php, login_reg.php,
 * generate_qr.php, check-deposit-status.php, get_payment_info.php (and the payee's QR image, a PNG
 * it links), add_fund.php, get_gali_disawar_history.php, place_starline_bid.php and the chart
 * pages, under whichever placeholder host the app names, plus the IFSC lookup host
 * (ifsc.razorpay.com/<IFSC>). It also stands in for the two services behind that backend: the SMS
 * gateway (an OTP is written to this server's log instead of being sent) and the UPI payment
 * gateway (a deposit order stays unpaid; nothing in this server pays it, only test code can set
 * Order.paid).
 *
 * HTTPS on 127.0.0.1:443 (-Dstandin.port to change) with the key store the build makes under
 * target/standin/ (-Dstandin.keystore). Requests route on the PHP file name and, inside it, on the
 * action key; any `tk` is accepted. State lives in memory, seeded from seed.json next to this file.
 * Every reply carries the field names as the app spells them (usrname, createe_at, apk_massage).
 */
package com.midalia.app.standin;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.time.Clock;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.function.Predicate;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandInServer {

    private StandInServer() {}

    // ── State (package-private: test code in this package may read and change it) ──────────

    static final class Account {
        final int id;
        final String mobile;
        String name, pin;
        double balance;
        final Map<String, String> bank = new LinkedHashMap<>();
        final List<Map<String, Object>> passbook = new ArrayList<>();
        final List<Map<String, Object>> withdrawals = new ArrayList<>();

        Account(int id, String mobile, String name, String pin) {
            this.id = id;
            this.mobile = mobile;
            this.name = name;
            this.pin = pin;
        }
    }

    /** A main or Gali market, or a Starline slot (open == close == the draw time). */
    static final class Market {
        final int id;
        final String kind, name;
        final LocalTime open, close;

        Market(int id, String kind, String name, LocalTime open, LocalTime close) {
            this.id = id;
            this.kind = kind;
            this.name = name;
            this.open = open;
            this.close = close;
        }
    }

    static final class Bid {
        Account account;
        Market market;
        String type, typeName, number, session, date, created, status = "pending";
        /** The open and close halves this bid needs to match; null where it needs none. */
        String[] parts;
        long points;
        double rate, win;
    }

    /** A deposit: a gateway order (generate_qr.php) or a manual UTR claim (add_fund.php). */
    static final class Order {
        final String id, created, utr;
        final Account account;
        final int amount;
        /** Set only by test code, as the gateway would on payment; the server then credits once. */
        volatile boolean paid;
        boolean credited;
        String paidAt;

        Order(String id, Account account, int amount, String created, String utr) {
            this.id = id;
            this.account = account;
            this.amount = amount;
            this.created = created;
            this.utr = utr;
        }
    }

    static Map<String, Object> seed;
    /** The get_app_version reply when set (a test offers an update with it); null serves the seed's. */
    public static volatile Map<String, Object> appVersion;
    /** Action key → ms (set by a test): a reply to a request with that key leaves this long after it was handled, as a slow server's would. */
    public static volatile Map<String, Long> replyDelays = Map.of();
    static final Map<String, Account> accounts = new LinkedHashMap<>();
    static final Map<String, Account> tokens = new HashMap<>();
    static final Map<Integer, Market> markets = new LinkedHashMap<>();
    static final List<Market> starline = new ArrayList<>();
    /** "id|yyyy-MM-dd" → {open half, close half}: main {open panna, close panna}, Gali {digit, digit}, Starline {panna, null}. */
    static final Map<String, String[]> results = new HashMap<>();
    static final List<Bid> bids = new ArrayList<>();
    static final Map<String, Order> orders = new LinkedHashMap<>();
    static final Map<String, String> otps = new HashMap<>();
    static final Set<String> verified = new HashSet<>();
    static Clock clock = Clock.systemDefaultZone();
    static HttpServer server;
    private static int counter = 1000;
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final String RUNNING = "standin.server";

    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final DateTimeFormatter SHOW = DateTimeFormatter.ofPattern("hh:mm a", Locale.ENGLISH);

    // ── Start ───────────────────────────────────────────────────────────────────────────────

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("[stand-in] serving https://127.0.0.1:" + server.getAddress().getPort()
                + " for the app's hosts; Ctrl-C stops it");
    }

    /**
     * Starts the server once per JVM. A copy that another class loader started (a Robolectric
     * sandbox, or the plain test class path) is stopped first, so this copy's state is the one served.
     */
    public static synchronized void start() throws IOException {
        if (server != null && System.getProperties().get(RUNNING) == server) return;
        if (seed == null) load();
        Object old = System.getProperties().get(RUNNING);
        if (old instanceof HttpServer) ((HttpServer) old).stop(0);
        HttpsServer s = HttpsServer.create(new InetSocketAddress(
                InetAddress.getByAddress(new byte[] {127, 0, 0, 1}), Integer.getInteger("standin.port", 443)), 50);
        s.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        s.createContext("/", StandInServer::handle);
        s.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in");
            t.setDaemon(true);
            return t;
        }));
        s.start();
        server = s;
        System.getProperties().put(RUNNING, s);
    }

    private static SSLContext sslContext() throws IOException {
        char[] pass = "changeit".toCharArray();
        String path = System.getProperty("standin.keystore", "target/standin/server.p12");
        try (InputStream in = new FileInputStream(path)) {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            ks.load(in, pass);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
            kmf.init(ks, pass);
            // Under Robolectric, Conscrypt is the first security provider and SunJSSE's TLS breaks
            // on its EC parameters, so the server then uses Conscrypt's TLS too.
            java.security.Provider conscrypt = java.security.Security.getProvider("Conscrypt");
            SSLContext ctx = conscrypt != null ? SSLContext.getInstance("TLS", conscrypt) : SSLContext.getInstance("TLS", "SunJSSE");
            ctx.init(kmf.getKeyManagers(), null, null);
            return ctx;
        } catch (IOException e) {
            throw new IOException("stand-in key store " + path + " (made by the build): " + e.getMessage(), e);
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static void load() throws IOException {
        try (InputStream in = StandInServer.class.getResourceAsStream("seed.json")) {
            if (in == null) throw new IOException("seed.json is not on the class path");
            seed = (Map<String, Object>) Json.parse(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        Map<String, Object> all = map(seed.get("markets"));
        for (String kind : new String[] {"main", "gali", "starline"}) {
            for (Object o : (List<Object>) all.get(kind)) {
                Map<String, Object> m = map(o);
                Market market = kind.equals("starline")
                        ? addMarket(kind, null, str(m.get("time")), str(m.get("time")))
                        : addMarket(kind, str(m.get("name")), str(m.get("open")), str(m.get("close")),
                                (int) num(m.get("id")));
                List<Object> past = (List<Object>) m.get("results");
                for (int d = 0; d < past.size(); d++) {
                    declare(market, LocalDate.now(clock).minusDays(d + 1).format(DATE), str(past.get(d)));
                }
            }
        }
    }

    static Market addMarket(String kind, String name, String open, String close) {
        int id = kind.equals("starline") ? starline.size() : Collections.max(markets.keySet()) + 1;
        return addMarket(kind, name, open, close, id);
    }

    private static Market addMarket(String kind, String name, String open, String close, int id) {
        LocalTime o = LocalTime.parse(open), c = LocalTime.parse(close);
        Market m = new Market(id, kind, name != null ? name : "STARLINE " + c.format(SHOW), o, c);
        if (markets.containsKey(id)) throw new IllegalArgumentException("market id " + id + " is taken");
        markets.put(id, m);
        if (kind.equals("starline")) starline.add(m);
        return m;
    }

    /** Declares a result: main "openPanna" or "openPanna-closePanna", Gali "jodi", Starline "panna". */
    static void declare(Market m, String date, String result) {
        String[] r = m.kind.equals("gali")
                ? new String[] {result.substring(0, 1), result.substring(1)}
                : Arrays.copyOf(result.split("-"), 2);
        results.put(m.id + "|" + date, r);
    }

    static LocalDateTime now() {
        return LocalDateTime.now(clock);
    }

    // ── HTTP plumbing ───────────────────────────────────────────────────────────────────────

    interface Handler {
        Object on(Req q);
    }

    /** A reply with its own status and type; handlers may also return a Map/List (JSON) or a String (text). */
    static final class Reply {
        final int code;
        final String type;
        final byte[] body;

        Reply(int code, String type, String body) {
            this(code, type, body.getBytes(StandardCharsets.UTF_8));
        }

        Reply(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }
    }

    /** A refusal sent as a non-2xx reply whose JSON "message" the app's ApiError shows. */
    static final class Refused extends RuntimeException {
        final int code;

        Refused(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    static final class Req {
        final String host, path, file;
        final Map<String, String> p = new LinkedHashMap<>();
        final String bearer;

        Req(HttpExchange ex) throws IOException {
            String h = String.valueOf(ex.getRequestHeaders().getFirst("Host"));
            host = h.replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
            path = ex.getRequestURI().getPath();
            file = path.substring(path.lastIndexOf('/') + 1);
            form(ex.getRequestURI().getRawQuery());
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (type.contains("json")) {
                Map<String, Object> m = Json.object(body);
                if (m != null) {
                    m.forEach((k, v) -> {
                        if (v != null) p.put(k, v instanceof String ? (String) v : Json.write(v));
                    });
                }
            } else {
                form(body);
            }
            String auth = String.valueOf(ex.getRequestHeaders().getFirst("Authorization"));
            bearer = auth.startsWith("Bearer ") ? auth.substring(7).trim() : "";
        }

        private void form(String s) {
            if (s == null || s.isEmpty()) return;
            for (String pair : s.split("&")) {
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
                p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            }
        }

        String get(String k) {
            return p.getOrDefault(k, "");
        }
    }

    private static void handle(HttpExchange ex) throws IOException {
        Reply r;
        long delay = 0;
        try {
            Req q = new Req(ex);
            for (Map.Entry<String, Long> d : replyDelays.entrySet()) if (q.p.containsKey(d.getKey())) delay = d.getValue();
            Object o;
            synchronized (StandInServer.class) {
                settle();
                o = route(q);
            }
            r = o instanceof Reply ? (Reply) o
                    : o instanceof String ? new Reply(200, "text/plain; charset=utf-8", (String) o)
                    : new Reply(200, "application/json; charset=utf-8", Json.write(o));
        } catch (Refused e) {
            r = new Reply(e.code, "application/json; charset=utf-8", Json.write(fail(e.getMessage())));
        } catch (RuntimeException e) {
            e.printStackTrace();
            r = new Reply(500, "application/json; charset=utf-8", Json.write(fail("Server error")));
        }
        if (delay > 0) {
            try {
                Thread.sleep(delay);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        byte[] b = r.body;
        ex.getResponseHeaders().set("Content-Type", r.type);
        ex.sendResponseHeaders(r.code, b.length == 0 ? -1 : b.length);
        ex.getResponseBody().write(b);
        ex.close();
    }

    /** file name → (action key → handler); the first key present in the request wins, "" always does. */
    static final Map<String, Map<String, Handler>> ROUTES = new HashMap<>();

    static void route(String file, String key, Handler h) {
        ROUTES.computeIfAbsent(file, f -> new LinkedHashMap<>()).put(key, h);
    }

    private static Object route(Req q) {
        if (q.host.equals("ifsc.razorpay.com")) return ifsc(q);
        for (Map.Entry<String, Handler> e : ROUTES.getOrDefault(q.file, Map.of()).entrySet()) {
            if (e.getKey().isEmpty() || q.p.containsKey(e.getKey())) return e.getValue().on(q);
        }
        throw new Refused(404, "Unknown request");
    }

    static {
        route("login_reg.php", "get_admin_detail", q -> obj("p", str(S("admin").get("phone")), "w", str(S("admin").get("whatsapp"))));
        route("login_reg.php", "check_login", q -> obj("status", true, "user_found", accounts.containsKey(q.get("phone"))));
        route("login_reg.php", "create_new_account", StandInServer::signUp);
        route("login_reg.php", "appuser", StandInServer::passwordLogin);
        route("login_reg.php", "mpin", StandInServer::mpinLogin);
        route("login_reg.php", "otp", StandInServer::verifyOtp);
        route("login_reg.php", "pin", StandInServer::otpSignUp);
        route("login_reg.php", "mobile", StandInServer::sendOtp);

        String u = "userdataa.php";
        route(u, "get_app_version", q -> appVersion != null ? appVersion : S("app_version"));
        // An update package for a share_link to point at (the bytes are not an APK; a test says what they hold).
        route("update.apk", "", q -> new Reply(200, "application/vnd.android.package-archive", "stand-in update package"));
        route(u, "fetch_user_balance", q -> obj("status", true, "money", money(user(q).balance)));
        route(u, "fetch_game_time_table", StandInServer::mainMarkets);
        route(u, "fetch_gali_disawar_games", StandInServer::galiMarkets);
        route(u, "fetch_starline_time_table_list", q -> {
            user(q);
            List<Object> l = new ArrayList<>();
            for (Market m : starline) l.add(obj("show_time", m.close.format(SHOW), "time", m.close + ":00"));
            return l;
        });
        route(u, "fetch_game_type_game_rate", q -> rates(q, "main"));
        route(u, "fetch_starline_game_type_list", q -> rates(q, "starline"));
        route(u, "fetch_settings", StandInServer::settings);
        route(u, "settings_withdraw_time_info", q -> {
            user(q);
            return obj("status", withdrawOpen(), "start_time", show(setting("withdraw_start")),
                    "end_time", show(setting("withdraw_end")));
        });
        route(u, "submit_withdraw_request", StandInServer::withdraw);
        route(u, "fetch_user_add_withdraw_point_history", q -> obj("status", true, "list", newestFirst(user(q).withdrawals)));
        route(u, "fetch_add_point_history_transaction_gateway", StandInServer::deposits);
        route(u, "fetch_transaction_history", q -> obj("status", true, "transaction_history_modal", newestFirst(user(q).passbook)));
        route(u, "fetch_user_bank_detail", q -> {
            Account a = user(q);
            if (a.bank.isEmpty()) return fail("No bank details saved yet");
            Map<String, Object> r = obj("status", true);
            r.putAll(a.bank);
            return r;
        });
        route(u, "update_user_bank_info", StandInServer::saveBank);
        route(u, "update_password", StandInServer::changePassword);
        route(u, "get_all_notice", q -> {
            user(q);
            List<Object> l = new ArrayList<>();
            for (Object n : (List<?>) seed.get("notices")) l.add(obj("notice", n));
            return l;
        });
        route(u, "fetch_guess_markets", q -> {
            user(q);
            List<Object> l = new ArrayList<>();
            for (Market m : markets.values()) if (m.kind.equals("main") && running(m)) l.add(obj("id", m.id, "game_name", m.name));
            return obj("status", true, "fee", setting("guess_fee"), "data", l);
        });
        route(u, "buy_guess_number", StandInServer::buyGuess);
        route(u, "playbet", q -> bet(q, "data"));
        route(u, "bet_is_done_half_and_full_sangam", q -> bet(q, "bet_is_done_half_and_full_sangam"));
        route(u, "fetch_game_bid_history", q -> obj("status", true, "results",
                bidRows(q, b -> b.market.kind.equals("main"), StandInServer::mainRow)));
        route(u, "fetch_game_bid_history_starline", q -> obj("status", true, "list",
                bidRows(q, b -> b.market.kind.equals("starline"), StandInServer::starlineRow)));

        route("get_gali_disawar_history.php", "", StandInServer::galiHistory);
        route("place_starline_bid.php", "", StandInServer::starlineBid);
        route("generate_qr.php", "", StandInServer::newOrder);
        route("check-deposit-status.php", "", StandInServer::orderStatus);
        route("get_payment_info.php", "", q -> {
            user(q);
            Map<String, Object> payee = S("payee");
            return obj("status", true, "data", obj("upi_id", payee.get("upi_id"), "whatsapp", S("admin").get("whatsapp"),
                    "deposit_note", payee.get("deposit_note"), "qr_image", "https://" + q.host + "/uploads/payee_qr.png"));
        });
        route("payee_qr.png", "", q -> new Reply(200, "image/png", qrPng(payeeUpi())));
        route("add_fund.php", "", StandInServer::manualDeposit);
        route("panelchart.php", "", StandInServer::mainChart);
        route("starline_chart.php", "", StandInServer::starlineChart);
    }

    // ── Accounts and sign-in ────────────────────────────────────────────────────────────────

    static Account createAccount(String name, String mobile, String pin) {
        Account a = new Account(accounts.size() + 1, mobile, name, pin);
        accounts.put(mobile, a);
        return a;
    }

    static String issueToken(Account a) {
        String t = String.format("%032x", new java.math.BigInteger(128, RANDOM));
        tokens.put(t, a);
        return t;
    }

    /** The signed-in account: user_token, api_token or a Bearer header; 401 otherwise. */
    static Account user(Req q) {
        for (String t : new String[] {q.get("user_token"), q.get("api_token"), q.bearer}) {
            Account a = tokens.get(t);
            if (a != null) return a;
        }
        throw new Refused(401, "Session expired. Please log in again.");
    }

    private static Map<String, Object> login(Account a, String msg) {
        return obj("status", true, "msg", msg, "data",
                obj("user_id", issueToken(a), "usrname", a.name, "mobile", a.mobile, "money", money(a.balance)));
    }

    private static String checkNew(String name, String mobile, String pin) {
        if (name.trim().isEmpty()) return "Enter your name";
        if (!mobile.matches("\\d{10}")) return "Enter a 10-digit mobile number";
        if (pin.length() < 4) return "The password needs at least 4 characters";
        if (accounts.containsKey(mobile)) return "This mobile number is already registered";
        return null;
    }

    private static Object signUp(Req q) {
        String name = q.get("username").trim(), mobile = q.get("phone"), err = checkNew(name, mobile, q.get("password"));
        return err != null ? fail(err) : login(createAccount(name, mobile, q.get("password")), "Account created");
    }

    private static Object passwordLogin(Req q) {
        Account a = accounts.get(q.get("appuser"));
        if (a == null) return fail("This mobile number is not registered");
        return a.pin.equals(q.get("apppass")) ? login(a, "Login successful") : fail("Wrong password");
    }

    private static Object mpinLogin(Req q) {
        Account a = accounts.get(q.get("mobile"));
        return a != null && a.pin.equals(q.get("mpin")) ? login(a, "Login successful") : fail("Wrong MPIN");
    }

    /** The SMS gateway stand-in: the code goes to this server's log instead of a phone. */
    private static Object sendOtp(Req q) {
        String mobile = q.get("mobile");
        if (!mobile.matches("\\d{10}")) throw new Refused(400, "Enter a 10-digit mobile number");
        String otp = String.format("%06d", RANDOM.nextInt(1_000_000));
        otps.put(mobile, otp);
        System.out.println("[stand-in SMS] to " + mobile + ": your OTP is " + otp);
        return obj("status", true, "success", true, "message", "OTP sent");
    }

    private static Map<String, Object> otpSession(Account a) {
        return obj("success", true, "status", true, "username", a.name, "mobile", a.mobile, "api_token", issueToken(a),
                "user_id", a.id, "name", a.name, "wallet_balance", (long) a.balance);
    }

    private static Object verifyOtp(Req q) {
        String mobile = q.get("mobile"), otp = otps.get(mobile);
        if (otp == null || !otp.equals(q.get("otp"))) return obj("success", false, "message", "Invalid OTP");
        otps.remove(mobile);
        Account a = accounts.get(mobile);
        if (a != null) return otpSession(a);
        verified.add(mobile);
        return obj("success", true, "is_new_user", true, "mobile", mobile);
    }

    private static Object otpSignUp(Req q) {
        String mobile = q.get("mobile"), name = q.get("username").trim();
        if (!verified.contains(mobile)) throw new Refused(403, "Verify your mobile number with the OTP first");
        String err = checkNew(name, mobile, q.get("pin"));
        if (err != null) return fail(err);
        verified.remove(mobile);
        return otpSession(createAccount(name, mobile, q.get("pin")));
    }

    private static Object changePassword(Req q) {
        Account a = user(q);
        if (!a.pin.equals(q.get("old_password"))) return fail("The old password is wrong");
        if (q.get("new_password").length() < 4) return fail("The new password needs at least 4 characters");
        a.pin = q.get("new_password");
        return obj("status", true, "msg", "Password updated");
    }

    private static Object saveBank(Req q) {
        Account a = user(q);
        String holder = q.get("bank_person_name").trim(), bank = q.get("bank_name").trim(),
                acc = q.get("account_number").trim(), ifsc = q.get("ifsc_code").trim().toUpperCase(Locale.ROOT),
                upi = q.get("upi_id").trim(), upiNo = q.get("upi_number").trim();
        boolean hasBank = !(holder + bank + acc + ifsc).isEmpty();
        if (!hasBank && upi.isEmpty() && upiNo.isEmpty()) return fail("Enter bank or UPI details");
        if (hasBank && (holder.isEmpty() || bank.isEmpty())) return fail("Enter the account holder and bank name");
        if (hasBank && !acc.matches("\\d{9,18}")) return fail("Invalid account number");
        if (hasBank && !ifsc.matches("[A-Z]{4}0[A-Z0-9]{6}")) return fail("Invalid IFSC code");
        if (!upi.isEmpty() && !upi.matches("[a-zA-Z0-9._-]+@[a-zA-Z]+")) return fail("Invalid UPI id");
        if (!upiNo.isEmpty() && !upiNo.matches("\\d{10}")) return fail("Invalid UPI number");
        a.bank.putAll(Map.of("bank_person_name", holder, "bank_name", bank, "account_number", acc, "ifsc", ifsc,
                "upi_id", upi, "upi_number", upiNo));
        return obj("status", true, "msg", "Bank details saved");
    }

    // ── Ledger ──────────────────────────────────────────────────────────────────────────────

    /** Credits or debits the wallet and writes the passbook row; bid rows carry the bid's game fields. */
    static void entry(Account a, boolean credit, double amount, String comment, Bid b) {
        double before = a.balance;
        a.balance = Math.round((before + (credit ? amount : -amount)) * 100) / 100.0;
        Map<String, Object> row = obj("cd", credit ? "Credit" : "Debit", "credit", money(credit ? amount : 0),
                "debit", money(credit ? 0 : amount), "time", now().format(STAMP), "c_amount", money(before),
                "final_amount", money(a.balance), "comment", comment);
        if (b != null) {
            row.putAll(obj("game_name", b.market.name, "bid_game_number", b.number, "game_type_full", b.typeName,
                    "open_close", b.session));
        }
        a.passbook.add(row);
    }

    /** Decides every bid whose result is declared, and credits paid deposits once. */
    static void settle() {
        for (Bid b : bids) {
            String[] r = results.get(b.market.id + "|" + b.date);
            if (!b.status.equals("pending") || r == null) continue;
            boolean decided = true, won = true;
            for (int i = 0; i < 2; i++) {
                if (b.parts[i] == null) continue;
                decided &= r[i] != null;
                won &= r[i] != null && matches(b.parts[i], r[i]);
            }
            if (!decided) continue;
            b.status = won ? "win" : "loss";
            if (won) {
                b.win = Math.round(b.points * b.rate * 100) / 100.0;
                entry(b.account, true, b.win, "Win: " + b.market.name + " " + b.typeName + " " + b.number, b);
            }
        }
        for (Order o : orders.values()) {
            if (o.paid && !o.credited) {
                o.credited = true;
                o.paidAt = now().format(STAMP);
                entry(o.account, true, o.amount, "Deposit " + o.id, null);
            }
        }
    }

    /** A one-character half is a digit (the panna's digit sum mod 10); three characters a panna in any order. */
    static boolean matches(String part, String declared) {
        if (part.length() == 1) {
            int sum = 0;
            for (char c : declared.toCharArray()) sum += c - '0';
            return part.charAt(0) - '0' == sum % 10;
        }
        return sorted(part).equals(sorted(declared));
    }

    private static String sorted(String s) {
        char[] c = s.toCharArray();
        Arrays.sort(c);
        return new String(c);
    }

    // ── Markets, rates, settings ────────────────────────────────────────────────────────────

    private static String[] result(Market m, LocalDate d) {
        return results.getOrDefault(m.id + "|" + d.format(DATE), new String[2]);
    }

    /** The result as shown: main "128-13-347", Gali "45" or "--", Starline "137-1". */
    static String display(Market m, LocalDate d) {
        String[] r = result(m, d);
        if (m.kind.equals("gali")) return r[0] == null ? "--" : r[0] + r[1];
        String o = r[0] == null ? "***" : r[0], od = r[0] == null ? "*" : digit(r[0]);
        if (m.kind.equals("starline")) return o + "-" + od;
        return o + "-" + od + (r[1] == null ? "*-***" : digit(r[1]) + "-" + r[1]);
    }

    private static String digit(String panna) {
        for (int i = 0; i < 10; i++) if (matches(String.valueOf(i), panna)) return String.valueOf(i);
        return "*";
    }

    private static boolean running(Market m) {
        return now().toLocalTime().isBefore(m.close) && result(m, now().toLocalDate())[1] == null
                && (!m.kind.equals("gali") || result(m, now().toLocalDate())[0] == null);
    }

    private static Object mainMarkets(Req q) {
        user(q);
        List<Object> l = new ArrayList<>();
        for (Market m : markets.values()) {
            if (!m.kind.equals("main")) continue;
            l.add(obj("id", m.id, "game_name", m.name, "name", m.name, "open_time", m.open.format(SHOW),
                    "close_time", m.close.format(SHOW), "result_digit", display(m, now().toLocalDate()),
                    "is_bid_active", running(m)));
        }
        return l;
    }

    private static Object galiMarkets(Req q) {
        user(q);
        List<Object> l = new ArrayList<>();
        for (Market m : markets.values()) {
            if (!m.kind.equals("gali")) continue;
            l.add(obj("id", m.id, "name", m.name, "result_digit", display(m, now().toLocalDate()),
                    "is_bid_active", running(m), "open_time", m.open.format(SHOW), "close_time", m.close.format(SHOW)));
        }
        return obj("status", true, "data", l);
    }

    @SuppressWarnings("unchecked")
    static List<Object> rateRows(String kind) {
        return (List<Object>) map(seed.get("rates")).get(kind);
    }

    private static Object rates(Req q, String kind) {
        user(q);
        List<Object> l = new ArrayList<>();
        for (Object o : rateRows(kind)) {
            List<?> r = (List<?>) o;
            l.add(obj("fname", r.get(0), "name", r.get(0), "price", r.get(2) + " ka " + r.get(3)));
        }
        return l;
    }

    static String setting(String k) {
        return str(S("settings").get(k));
    }

    private static long limit(String k) {
        return (long) num(S("settings").get(k));
    }

    private static Object settings(Req q) {
        user(q);
        if (!q.get("type").equals("money")) return List.of();
        return List.of(obj("name", "Min Recharge", "value", setting("min_deposit")),
                obj("name", "Max Recharge", "value", setting("max_deposit")),
                obj("name", "Min Withdraw", "value", setting("min_withdraw")),
                obj("name", "Max Withdraw", "value", setting("max_withdraw")));
    }

    private static boolean withdrawOpen() {
        LocalTime t = now().toLocalTime();
        return !t.isBefore(LocalTime.parse(setting("withdraw_start"))) && t.isBefore(LocalTime.parse(setting("withdraw_end")));
    }

    private static String show(String hhmm) {
        return LocalTime.parse(hhmm).format(SHOW);
    }

    /** Guesses sold: "account|market|session|date" → number, so Volley's retried POST gets the same one unpaid. */
    static final Map<String, String> guesses = new HashMap<>();

    /**
     * Sells a guess for a running main market's open or close session for the guess fee. The guess is
     * computed from the market's declared results before today: the three digits met most often in that
     * session's pannas (ties, and digits never met, in the order 1…9, 0), written as a panna
     * (ascending, 0 counting as 10). The same market, session and day again returns the number already sold.
     */
    private static Object buyGuess(Req q) {
        Account a = user(q);
        Market m = markets.get((int) num(q.get("game_id")));
        String session = q.get("session"), today = now().toLocalDate().format(DATE);
        if (m == null || !m.kind.equals("main") || !running(m)) return fail("This market is closed for today");
        if (!session.equals("open") && !session.equals("close")) return fail("Choose the open or close session");
        String key = a.id + "|" + m.id + "|" + session + "|" + today;
        if (guesses.containsKey(key)) return obj("status", true, "number", guesses.get(key));
        long fee = limit("guess_fee");
        if (fee > a.balance) return fail("Insufficient balance: the guess costs " + fee + " points");
        int[] seen = new int[10];
        for (Map.Entry<String, String[]> e : results.entrySet()) {
            String d = e.getKey().substring(e.getKey().indexOf('|') + 1), panna = e.getValue()[session.equals("open") ? 0 : 1];
            if (!e.getKey().startsWith(m.id + "|") || d.compareTo(today) >= 0 || panna == null) continue;
            for (char c : panna.toCharArray()) seen[c - '0']++;
        }
        List<Integer> digits = new ArrayList<>(List.of(1, 2, 3, 4, 5, 6, 7, 8, 9, 0));
        digits.sort((x, y) -> seen[y] - seen[x]);
        List<Integer> pick = new ArrayList<>(digits.subList(0, 3));
        pick.sort((x, y) -> (x == 0 ? 10 : x) - (y == 0 ? 10 : y));
        String number = "" + pick.get(0) + pick.get(1) + pick.get(2);
        entry(a, false, fee, "Guess: " + m.name + " " + session, null);
        guesses.put(key, number);
        return obj("status", true, "number", number);
    }

    // ── Bids ────────────────────────────────────────────────────────────────────────────────

    private static Object bet(Req q, String key) {
        Account a = user(q);
        Object data;
        try {
            data = Json.parse(q.get(key));
        } catch (RuntimeException e) {
            data = null;
        }
        if (!(data instanceof List) || ((List<?>) data).isEmpty()) return fail("No bids received");
        String err = place(a, (List<?>) data, null);
        return err == null ? "yes" : fail(err);
    }

    /** Validates every bid, checks the total against the wallet and debits it; all or nothing. */
    static String place(Account a, List<?> data, String kind) {
        List<Bid> batch = new ArrayList<>();
        long total = 0;
        for (Object o : data) {
            Map<String, Object> e = map(o);
            if (e == null) return "No bids received";
            Market m = markets.get((int) num(e.get("gameid")));
            if (m == null || (kind != null && !m.kind.equals(kind))) return "Unknown market";
            Bid b = new Bid();
            b.account = a;
            b.market = m;
            b.type = str(e.get("gametype"));
            b.session = str(e.get("openclose")).trim().toLowerCase(Locale.ENGLISH);
            String rateKey = m.kind.equals("gali") && b.type.equals("singleank") ? b.session : b.type;
            List<?> rate = null;
            for (Object r : rateRows(m.kind)) if (((List<?>) r).get(1).equals(rateKey)) rate = (List<?>) r;
            if (rate == null) return "This game is not played on " + m.name;
            b.typeName = str(rate.get(0));
            b.rate = num(rate.get(3)) / num(rate.get(2));
            boolean sangam = b.type.endsWith("Sangam");
            try {
                b.points = Long.parseLong(str(e.get(sangam ? "bidamount" : "price")).trim());
            } catch (NumberFormatException ex) {
                return "Enter valid points";
            }
            if (b.points < limit("min_bid")) return "The minimum bid is " + setting("min_bid") + " points";
            String left = str(e.getOrDefault("fn", e.get("fno"))), right = str(e.getOrDefault("sn", e.get("snc")));
            b.number = sangam ? left + "-" + right : str(e.get("number"));
            if (m.kind.equals("main") && !b.session.equals("open") && !b.session.equals("close")) {
                return "Choose the open or close session";
            }
            b.parts = parts(m, b.type, b.session, b.number, left, right);
            if (b.parts == null) return "Invalid number " + b.number + " for " + b.typeName;
            LocalDate day;
            try {
                day = LocalDate.parse(str(e.get("date")), DATE);
            } catch (RuntimeException ex) {
                return "Invalid date";
            }
            b.date = day.format(DATE);
            LocalTime deadline = m.kind.equals("main") && b.parts[0] != null ? m.open : m.close;
            String[] r = result(m, day);
            if (day.isBefore(now().toLocalDate()) || (day.equals(now().toLocalDate()) && !now().toLocalTime().isBefore(deadline))
                    || (b.parts[0] != null && r[0] != null) || (b.parts[1] != null && r[1] != null)) {
                return "Betting is closed for " + m.name + " on " + b.date;
            }
            b.created = now().format(STAMP);
            total += b.points;
            batch.add(b);
        }
        if (total > a.balance) {
            return "Insufficient balance: the bids total " + total + " points and the wallet holds " + amount(a.balance);
        }
        for (Bid b : batch) {
            entry(a, false, b.points, "Bid: " + b.market.name + " " + b.typeName + " " + b.number, b);
            bids.add(b);
        }
        return null;
    }

    /** The open and close halves a bid must match, or null when the number or session doesn't fit the game. */
    private static String[] parts(Market m, String type, String session, String n, String left, String right) {
        switch (type) {
            case "singleank":
                if (!n.matches("\\d")) return null;
                break;
            case "SinglePana": case "DoublePana": case "TriplePana":
                if (!panna(n, type)) return null;
                break;
            case "jodi":
                return n.matches("\\d\\d") ? new String[] {n.substring(0, 1), n.substring(1)} : null;
            case "HalfSangam":
                return left.matches("\\d") && panna(right, null) || panna(left, null) && right.matches("\\d")
                        ? new String[] {left, right} : null;
            case "FullSangam":
                return panna(left, null) && panna(right, null) ? new String[] {left, right} : null;
            default:
                return null;
        }
        boolean close = session.equals(m.kind.equals("gali") ? "right digit" : "close") && !m.kind.equals("starline");
        return close ? new String[] {null, n} : new String[] {n, null};
    }

    /** Three digits: Single Panna all different, Double Panna one pair, Triple Panna all alike (type null: any). */
    private static boolean panna(String n, String type) {
        if (!n.matches("\\d{3}")) return false;
        long distinct = n.chars().distinct().count();
        return type == null || distinct == (type.equals("SinglePana") ? 3 : type.equals("DoublePana") ? 2 : 1);
    }

    private static Object starlineBid(Req q) {
        Account a = user(q);
        String digit = q.get("digit"), panna = q.get("panna");
        String type = panna.isEmpty() ? "singleank"
                : panna(panna, "SinglePana") ? "SinglePana" : panna(panna, "DoublePana") ? "DoublePana" : "TriplePana";
        String err = place(a, List.of(obj("gameid", q.get("game_id"), "price", q.get("points"), "gametype", type,
                "number", panna.isEmpty() ? digit : panna, "openclose", "open", "date", now().toLocalDate().format(DATE))),
                "starline");
        return err != null ? obj("status", false, "message", err)
                : obj("status", true, "message", "Bid placed", "data", obj("remaining_balance", a.balance));
    }

    private static List<Object> bidRows(Req q, Predicate<Bid> which, java.util.function.Function<Bid, Object> row) {
        Account a = user(q);
        List<Object> l = new ArrayList<>();
        for (int i = bids.size() - 1; i >= 0; i--) {
            Bid b = bids.get(i);
            if (b.account == a && which.test(b)) l.add(row.apply(b));
        }
        int offset = (int) Math.max(0, num(q.get("offset"))), n = (int) num(q.get("limit"));
        return l.subList(Math.min(offset, l.size()), n > 0 ? Math.min(l.size(), offset + n) : l.size());
    }

    private static Object mainRow(Bid b) {
        return obj("date", b.date, "game_name", b.market.name, "bid_game_number", b.number, "bid_amount", b.points,
                "open_close", b.session, "game_type_full", b.typeName, "createe_at", b.created, "status", b.status,
                "win_amount", amount(b.win));
    }

    private static Object starlineRow(Bid b) {
        return obj("created_at", b.date + b.created.substring(10), "bazar", b.market.name, "number", b.number,
                "amount", b.points, "game_type", b.typeName, "status", b.status.equals("win") ? 1 : 0);
    }

    private static Object galiHistory(Req q) {
        Account a = user(q);
        if (!q.get("mobile").isEmpty() && !q.get("mobile").equals(a.mobile)) throw new Refused(403, "Not your account");
        List<Object> l = new ArrayList<>();
        for (int i = bids.size() - 1; i >= 0; i--) {
            Bid b = bids.get(i);
            if (b.account != a || !b.market.kind.equals("gali") || !(q.get("date").isEmpty() || q.get("date").equals(b.date))) continue;
            l.add(obj("game_name", b.market.name, "bet_number", b.number, "bet_amount", b.points, "session", b.session,
                    "bet_type", b.typeName, "date", b.date, "time", b.created.substring(11),
                    "status", b.status.toUpperCase(Locale.ROOT), "win_amount", amount(b.win)));
        }
        int limit = Math.max(1, (int) num(q.get("limit"))), page = Math.max(1, (int) num(q.get("page")));
        int pages = Math.max(1, (l.size() + limit - 1) / limit), from = Math.min(l.size(), (page - 1) * limit);
        return obj("success", true, "status", true, "total_pages", pages,
                "data", l.subList(from, Math.min(l.size(), from + limit)));
    }

    // ── Funds ───────────────────────────────────────────────────────────────────────────────

    private static String checkAmount(long amount, String kind, String min, String max) {
        if (amount < limit(min)) return "The minimum " + kind + " is " + setting(min);
        if (amount > limit(max)) return "The maximum " + kind + " is " + setting(max);
        return null;
    }

    private static Object withdraw(Req q) {
        Account a = user(q);
        if (!withdrawOpen()) {
            return fail("Withdrawals are open from " + show(setting("withdraw_start")) + " to " + show(setting("withdraw_end")));
        }
        long amount = (long) num(q.get("amount"));
        String err = checkAmount(amount, "withdrawal", "min_withdraw", "max_withdraw");
        if (err != null) return fail(err);
        if (amount > a.balance) return fail("Insufficient balance: the wallet holds " + amount(a.balance));
        String upi = a.bank.getOrDefault("upi_id", ""), upiNo = a.bank.getOrDefault("upi_number", "");
        boolean byUpi = !upi.isEmpty() || !upiNo.isEmpty();
        if (!byUpi && a.bank.getOrDefault("account_number", "").isEmpty()) return fail("Add your bank or UPI details first");
        String id = "W" + (++counter);
        entry(a, false, amount, "Withdrawal " + id, null);
        a.withdrawals.add(obj("order_id", id, "created_at", now().format(STAMP), "status", "pending", "amount", amount,
                "mode", byUpi ? "UPI" : "BANK", "remark", "To " + (byUpi ? (upi.isEmpty() ? upiNo : upi)
                        : "account " + a.bank.get("account_number"))));
        return obj("status", true, "msg", "Withdrawal request submitted");
    }

    private static Object newOrder(Req q) {
        Account a = user(q);
        long amount = (long) num(q.get("payment_amount"));
        String err = checkAmount(amount, "deposit", "min_deposit", "max_deposit");
        if (err != null) return obj("status", false, "message", err);
        Order o = new Order("ORD" + now().format(DateTimeFormatter.ofPattern("yyyyMMdd")) + (++counter), a, (int) amount,
                now().format(STAMP), null);
        orders.put(o.id, o);
        String intent = payeeUpi() + "&am=" + amount + "&tr=" + o.id;
        return obj("status", true, "order_id", o.id, "data", obj("intent", intent));
    }

    /** The UPI link that pays the payee (an order adds its amount and reference). */
    private static String payeeUpi() {
        Map<String, Object> payee = S("payee");
        return "upi://pay?pa=" + payee.get("upi_id") + "&pn=" + str(payee.get("name")).replace(" ", "%20") + "&cu=INR";
    }

    /** The text as a QR code in a black-on-white PNG. */
    private static byte[] qrPng(String text) {
        try {
            BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 400, 400);
            BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_BYTE_BINARY);
            for (int y = 0; y < m.getHeight(); y++) {
                for (int x = 0; x < m.getWidth(); x++) img.setRGB(x, y, m.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (WriterException | IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object orderStatus(Req q) {
        Order o = orders.get(q.get("order_id"));
        if (o == null || !o.account.mobile.equals(q.get("mobile"))) return obj("status", "failed", "message", "Order not found");
        return o.credited ? obj("status", "success", "order_id", o.id, "wallet", o.account.balance)
                : obj("status", "pending", "order_id", o.id);
    }

    private static Object manualDeposit(Req q) {
        Account a = user(q);
        if (!q.get("mobile").equals(a.mobile)) throw new Refused(403, "Not your account");
        long amount = (long) num(q.get("amount"));
        String utr = q.get("utr").trim(), err = checkAmount(amount, "deposit", "min_deposit", "max_deposit");
        if (err == null && utr.length() < 6) err = "Enter the UTR number of the payment";
        for (Order o : orders.values()) if (utr.equals(o.utr)) err = "This UTR was already submitted";
        if (err != null) return obj("status", false, "message", err);
        Order o = new Order("MAN" + (++counter), a, (int) amount, now().format(STAMP), utr);
        orders.put(o.id, o);
        return obj("status", true, "message", "Deposit request submitted");
    }

    private static Object deposits(Req q) {
        Account a = user(q);
        List<Object> l = new ArrayList<>();
        for (Order o : orders.values()) {
            if (o.account != a) continue;
            l.add(0, obj("order_id", o.id, "transaction_id", o.utr != null ? o.utr : o.id, "created_at", o.created,
                    "status", o.credited ? "success" : "pending", "payment", o.amount, "payment_date", o.paidAt));
        }
        return obj("status", true, "list", l);
    }

    // ── Charts and IFSC ─────────────────────────────────────────────────────────────────────

    private static Reply html(String title, StringBuilder rows) {
        return new Reply(200, "text/html; charset=utf-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>"
                + title + "</title></head><body><h3>" + title + "</h3><table border=\"1\">" + rows + "</table></body></html>");
    }

    /** Declared dates of the given markets, newest first. */
    private static List<String> dates(List<Market> ms) {
        Set<String> s = new HashSet<>();
        for (Market m : ms) {
            for (String k : results.keySet()) if (k.startsWith(m.id + "|")) s.add(k.substring(k.indexOf('|') + 1));
        }
        List<String> l = new ArrayList<>(s);
        l.sort(Collections.reverseOrder());
        return l;
    }

    private static Object mainChart(Req q) {
        Market m = markets.get((int) num(q.get("id")));
        if (m == null || !m.kind.equals("main")) throw new Refused(404, "Unknown market");
        StringBuilder b = new StringBuilder("<tr><th>Date</th><th>Result</th></tr>");
        for (String d : dates(List.of(m))) {
            b.append("<tr><td>").append(d).append("</td><td>").append(display(m, LocalDate.parse(d))).append("</td></tr>");
        }
        return html(m.name + " panel chart", b);
    }

    private static Object starlineChart(Req q) {
        StringBuilder b = new StringBuilder("<tr><th>Date</th>");
        for (Market m : starline) b.append("<th>").append(m.close.format(SHOW)).append("</th>");
        b.append("</tr>");
        for (String d : dates(starline)) {
            b.append("<tr><td>").append(d).append("</td>");
            for (Market m : starline) b.append("<td>").append(display(m, LocalDate.parse(d))).append("</td>");
            b.append("</tr>");
        }
        return html("Starline chart", b);
    }

    private static Object ifsc(Req q) {
        String code = q.path.substring(1).toUpperCase(Locale.ROOT);
        // Only codes listed under "ifsc" in seed.json are answered here, unlike the public
        // Razorpay IFSC service, which answers for any issued code; a real code missing from the
        // seed gets this server's 404 reply.
        Object bank = map(seed.get("ifsc")).get(code);
        if (bank == null) return new Reply(404, "application/json; charset=utf-8", "\"Not Found\"");
        Map<String, Object> r = new LinkedHashMap<>(map(bank));
        r.put("IFSC", code);
        return r;
    }

    // ── Small helpers ───────────────────────────────────────────────────────────────────────

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static Map<String, Object> fail(String msg) {
        return obj("status", false, "success", false, "msg", msg, "message", msg);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(Object o) {
        return o instanceof Map ? (Map<String, Object>) o : null;
    }

    private static Map<String, Object> S(String key) {
        return map(seed.get(key));
    }

    private static String str(Object o) {
        return o == null ? "" : o instanceof Double && (Double) o % 1 == 0 ? String.valueOf(((Double) o).longValue()) : o.toString();
    }

    /** A number from JSON or form text; 0 when it is none. */
    private static double num(Object o) {
        if (o instanceof Number) return ((Number) o).doubleValue();
        try {
            return Double.parseDouble(str(o).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static String money(double v) {
        return String.format(Locale.US, "%.2f", v);
    }

    private static String amount(double v) {
        return v % 1 == 0 ? String.valueOf((long) v) : money(v);
    }

    private static List<Map<String, Object>> newestFirst(List<Map<String, Object>> l) {
        List<Map<String, Object>> r = new ArrayList<>(l);
        Collections.reverse(r);
        return r;
    }
}
