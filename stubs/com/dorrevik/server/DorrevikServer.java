package com.dorrevik.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

/**
 * Stand-in for the Dorrevik platform's server (accounts, SMS codes, payment), which is not part of
 * this program: an HTTP server on 127.0.0.1 holding its accounts in memory. It answers each form
 * the SDK posts with JSON: errorCode 0 and the account's fields, or an errorCode and errorMsg.
 * SMS codes are not sent anywhere: lastCode gives them, as the phone would have. Pay answers
 * unpaid until a test's own call to setPaying.
 */
public final class DorrevikServer implements HttpHandler {

    private static final class Account {
        String userId;
        String username;
        String password;
        String question;
        String answer;
        String mobile;
    }

    private final HttpServer http;
    private final Map<String, Account> accounts = new HashMap<String, Account>();
    private final Map<String, Account> sessions = new HashMap<String, Account>();
    private final Map<String, String> codes = new HashMap<String, String>();
    private final Random random = new Random();
    private int lastUserId = 10000;
    private boolean paying;

    public DorrevikServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this);
        http.start();
    }

    /**
     * The address to give the SDK in the "dorrevik.server" property.
     */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public synchronized void setPaying(boolean paying) {
        this.paying = paying;
    }

    /**
     * Adds an account as the member center would leave it; question, answer and mobile may be null.
     */
    public synchronized void addAccount(String username, String password, String question, String answer, String mobile) {
        Account account = create(username, password);
        account.question = question;
        account.answer = answer;
        account.mobile = mobile;
    }

    /**
     * The last code sent to the phone number, or null.
     */
    public synchronized String lastCode(String mobile) {
        return codes.get(mobile);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<String, String>();
        String body = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
        for (String pair : body.split("&")) {
            int at = pair.indexOf('=');
            if (at > 0) {
                form.put(pair.substring(0, at), URLDecoder.decode(pair.substring(at + 1), "UTF-8"));
            }
        }
        byte[] reply;
        try {
            synchronized (this) {
                reply = answer(exchange.getRequestURI().getPath(), form).toString().getBytes("UTF-8");
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        exchange.sendResponseHeaders(200, reply.length);
        OutputStream out = exchange.getResponseBody();
        out.write(reply);
        out.close();
    }

    private JSONObject answer(String path, Map<String, String> form) throws JSONException {
        Account account = accounts.get(form.get("account"));
        if (path.equals("/login")) {
            if (account == null) {
                return error(101, "该用户不存在");
            }
            if (!account.password.equals(form.get("password"))) {
                return error(103, "密码错误");
            }
            return login(account);
        }
        if (path.equals("/register/name")) {
            if (accounts.containsKey(form.get("username"))) {
                return error(104, "该用户名已被注册");
            }
            return login(create(form.get("username"), form.get("password")));
        }
        if (path.equals("/register/phone")) {
            String mobile = form.get("mobile");
            if (!form.get("code").equals(codes.get(mobile))) {
                return error(105, "验证码错误");
            }
            if (accounts.containsKey(mobile)) {
                return error(104, "该手机号已被注册");
            }
            Account created = create(mobile, form.get("password"));
            created.mobile = mobile;
            return login(created);
        }
        if (path.equals("/register/quick") || path.equals("/register/sms")) {
            return login(create("dj" + (lastUserId + 1), String.valueOf(100000 + random.nextInt(900000))));
        }
        if (path.equals("/sms/code")) {
            return sendCode(form.get("mobile"));
        }
        if (path.equals("/pay")) {
            return pay(form);
        }
        if (account == null) {
            return error(102, "该用户不存在");
        }
        if (path.equals("/password/check")) {
            if (account.question == null && account.mobile == null) {
                return error(102, "该账号未设置密保问题，也未绑定手机，无法找回密码");
            }
            return new JSONObject().put("errorCode", 0).put("userId", account.userId)
                .put("question", account.question).put("mobile", account.mobile);
        }
        if (path.equals("/password/answer")) {
            // A wrong answer carries no message: the SDK shows its own warning.
            return new JSONObject().put("errorCode", isAnswer(account, form) ? 0 : 106);
        }
        if (path.equals("/password/code")) {
            return sendCode(account.mobile);
        }
        if (path.equals("/password/reset")) {
            String code = form.get("code");
            if (!isAnswer(account, form) && (code == null || code.isEmpty() || !code.equals(codes.get(account.mobile)))) {
                return error(107, "验证失败");
            }
            account.password = form.get("password");
            return new JSONObject().put("errorCode", 0);
        }
        return error(404, "未知请求 " + path);
    }

    private Account create(String username, String password) {
        Account account = new Account();
        account.userId = String.valueOf(++lastUserId);
        account.username = username;
        account.password = password;
        accounts.put(username, account);
        return account;
    }

    private boolean isAnswer(Account account, Map<String, String> form) {
        return account.answer != null && account.answer.equals(form.get("answer"));
    }

    private JSONObject login(Account account) throws JSONException {
        String token = UUID.randomUUID().toString();
        sessions.put(token, account);
        return new JSONObject().put("errorCode", 0).put("userId", account.userId).put("username", account.username)
            .put("password", account.password).put("mobile", account.mobile).put("token", token);
    }

    private JSONObject sendCode(String mobile) throws JSONException {
        if (mobile == null || mobile.isEmpty()) {
            return error(108, "未绑定手机");
        }
        codes.put(mobile, String.valueOf(100000 + random.nextInt(900000)));
        return new JSONObject().put("errorCode", 0);
    }

    private JSONObject pay(Map<String, String> form) throws JSONException {
        if (!sessions.containsKey(form.get("token"))) {
            return error(109, "请先登录");
        }
        if (!paying) {
            return error(110, "订单未支付 " + form.get("orderNo"));
        }
        return new JSONObject().put("errorCode", 0).put("orderNo", form.get("orderNo"));
    }

    private static JSONObject error(int code, String message) throws JSONException {
        return new JSONObject().put("errorCode", code).put("errorMsg", message);
    }
}
