/*
 * Creates accounts and signs in through the app's own clients. A handler on the chatservice logger
 * keeps the last code per number from lines of the form "SMS to <mobile>: <code>", and register
 * reads that code back for verifyCode. register and login both reset state in start, then run the
 * login Flowable on io in finish. They return only once the sync the login started has reached
 * stage 3, so it cannot overlap the next test.
 */
package com.zalnorio.testing;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import chatservice.ChatServer;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.zalnorio.AccountManager;
import com.zalnorio.AppInitializer;
import com.zalnorio.service.ApiClient;
import com.zalnorio.service.LoginService;
import com.zalnorio.service.ServiceLocator;
import io.reactivex.Flowable;
import io.reactivex.schedulers.Schedulers;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Accounts for Robolectric tests: registers users on the backend stand-in and signs in through the
 * app's own ApiClient and LoginService (which also sign in to the IM stand-in). Verify codes are
 * read from the stand-in's log, where its SMS gateway writes them.
 */
public final class TestAccounts {
    public static final String PASSWORD = "secret1";
    /**
     * Group 1 is the number, without spaces, and group 2 the code digits. A later SMS to the same
     * number overwrites the earlier code.
     */
    private static final Pattern SMS = Pattern.compile("SMS to (\\S+): (\\d+)");
    private static final Map<String, String> CODES = new ConcurrentHashMap<>();
    /**
     * Counter for fresh numbers. The first newMobile gives 13800000001, the next 13800000002, and
     * so on for the whole JVM run.
     */
    private static final AtomicLong NUMBERS = new AtomicLong(13800000000L);

    static {
        Logger.getLogger("chatservice").addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                Matcher m = SMS.matcher(String.valueOf(record.getMessage()));
                if (m.find()) CODES.put(m.group(1), m.group(2));
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
    }

    private TestAccounts() {
    }

    /** A phone number no account of this run has used. */
    public static String newMobile() {
        return String.valueOf(NUMBERS.incrementAndGet());
    }

    /** The last verify code the stand-in sent to this number, or null. */
    public static String codeSentTo(String mobile) {
        return CODES.get(mobile);
    }

    /** Registers a new account with a fresh number and signs in as it; returns its user id. */
    public static long signIn() {
        return signIn("tester");
    }

    public static long signIn(String nick) {
        return register(newMobile(), nick);
    }

    /** Registers mobile (code, password PASSWORD, nick, male) and signs in as it; returns its id. */
    public static long register(String mobile, String nick) {
        start();
        ApiClient api = ApiClient.getInstance();
        // Each step throws IllegalStateException naming the step when the server reports failure.
        // codeSentTo returns the code that sendCode made the server log.
        check(api.requestVerifyCode("86", mobile).blockingFirst().isOk(), "sendCode " + mobile);
        check(api.verifyCode(mobile, codeSentTo(mobile)).blockingFirst().getData().result, "verifyCode");
        // Registers on the verified number with PASSWORD, the nick and sex 1.
        return finish(ServiceLocator.getService(LoginService.class).register(PASSWORD, nick, 1));
    }

    /** Signs in to an existing account by number and password; returns its id. */
    public static long login(String mobile, String password) {
        start();
        return finish(ServiceLocator.getService(LoginService.class).loginByAccount(mobile, password));
    }

    /** Signs out through AccountManager.logout and waits until it is done. */
    public static void signOut() {
        AccountManager.getInstance().logout();
        waitFor(() -> !AccountManager.getInstance().isLoggedIn());
    }

    /** Idles the main looper until the condition holds, for up to 10 s. */
    public static void waitFor(java.util.function.BooleanSupplier condition) {
        // 200 rounds of idle plus 50 ms of sleep give about 10 s of real time. Unlike await, this
        // advances no looper time; it only runs tasks already due.
        for (int i = 0; i < 200; i++) {
            idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new AssertionError("condition not met in 10 s");
    }

    /** Runs the main looper's due tasks. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void start() {
        try {
            // ChatServer.start's IOException is wrapped so that callers declare no checked
            // exception.
            ChatServer.start();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        NIMClient.getService(AuthService.class).logout();
        AppInitializer.reset();
        idle();
    }

    private static long finish(Flowable<Boolean> login) {
        // Runs the login on an io thread and waits up to 15 s. A timeout or error is thrown from
        // blockingFirst, and a false result fails check.
        Boolean ok = login.subscribeOn(Schedulers.io()).timeout(15, TimeUnit.SECONDS).blockingFirst();
        check(ok, "login");
        // the sync the login starts ends by clearing stored messages: let it finish first
        awaitSync();
        return AccountManager.getInstance().getCurrentUser().getUserId();
    }

    /**
     * Signed in, waits until the sync the login started has ended; a login through the screens
     * leaves it running in the background, where it would reach into the next test.
     */
    public static void awaitSync() {
        // Does nothing when signed out, so after a failed screen login it returns at once.
        if (AccountManager.getInstance().isLoggedIn()) waitFor(TestAccounts::synced);
    }

    private static boolean synced() {
        try {
            // Reads AppInitializer's private static initStage by reflection, and stage 3 counts as
            // a finished sync. If the field cannot be found, every sign-in fails with
            // IllegalStateException.
            java.lang.reflect.Field stage = AppInitializer.class.getDeclaredField("initStage");
            stage.setAccessible(true);
            return stage.getInt(null) == 3;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void check(boolean ok, String what) {
        if (!ok) throw new IllegalStateException(what + " failed");
    }
}
