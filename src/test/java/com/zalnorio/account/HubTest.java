/*
 * Robolectric tests for the account hub and the registration steps it leads to, run on real
 * activities with ChatServer started and reset before each test. Views are tapped through
 * LoginTest.tap, and which activity was launched, with what request code or extras, is read from
 * the activity shadows. Timed screens are moved on by idling the main looper for fixed spans
 * instead of waiting.
 */
package com.zalnorio.account;

import static com.zalnorio.account.LoginTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import chatservice.ChatServer;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalnorio.R;
import com.zalnorio.entity.RegisterQuestionEntity;
import com.zalnorio.testing.TestAccounts;
import com.zalnorio.ui.account.SetupPasswordFragment;
import com.zalnorio.ui.activity.AccountActivity;
import com.zalnorio.ui.activity.AgreementActivity;
import com.zalnorio.ui.activity.LoginActivity;
import com.zalnorio.ui.activity.MainActivity;
import com.zalnorio.ui.activity.RegisterActivity;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class HubTest {
    @Before
    public void server() throws Exception {
        ChatServer.start();
        ChatServer.reset();
    }

    /**
     * getNextStartedActivity gives null when nothing was started, so this throws
     * NullPointerException in that case.
     */
    private static String started(Activity a) {
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void hubOpensLoginAndLetsUserLookAround() {
        AccountActivity hub = Robolectric.buildActivity(AccountActivity.class).setup().get();
        tap(hub, R.id.btn_login);
        ShadowActivity.IntentForResult login = shadowOf(hub).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        // Pins the request code the hub uses for the login screen.
        assertEquals(801, login.requestCode);
        tap(hub, R.id.tv_skip);
        assertEquals(MainActivity.class.getName(), started(hub));
        assertTrue(hub.isFinishing());

        // With an account signed in, a new hub finishes during setup and returns RESULT_OK.
        TestAccounts.signIn();
        AccountActivity back = Robolectric.buildActivity(AccountActivity.class).setup().get();
        assertTrue(back.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(back).getResultCode());
    }

    @Test
    public void entranceQuizLeadsToPhoneRegistration() throws Exception {
        // Every MediaPlayer source reports an 800 ms duration and no preparation delay, so media
        // the screens play can prepare and finish under Robolectric's clock.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(800, 0));
        List<RegisterQuestionEntity> questions;
        // Questions come from the app's own asset, so answers are found by the shown title rather
        // than fixed in the test.
        try (InputStreamReader in = new InputStreamReader(
                org.robolectric.RuntimeEnvironment.getApplication().getAssets().open("registerQuestion.json"), "UTF-8")) {
            questions = new Gson().fromJson(in, new TypeToken<List<RegisterQuestionEntity>>() { }.getType());
        }
        AccountActivity hub = Robolectric.buildActivity(AccountActivity.class).setup().get();
        tap(hub, R.id.btn_register);
        // Advances the main looper clock by 3 seconds so delayed work posted by the tap runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        int[] answers = {R.id.tv_answer_1, R.id.tv_answer_2, R.id.tv_answer_3, R.id.tv_answer_4, R.id.tv_answer_5};
        int right = rightAnswer(hub, questions);
        String first = ((TextView) hub.findViewById(R.id.tv_question_title)).getText().toString();
        // Right answers are 1-based, so right % 5 picks the button after the right one: right 2
        // taps tv_answer_3 and right 5 wraps to tv_answer_1, always a wrong answer.
        tap(hub, answers[right % 5]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(View.VISIBLE, hub.findViewById(R.id.tv_answer_tip).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        assertTrue(!first.equals(((TextView) hub.findViewById(R.id.tv_question_title)).getText().toString()));
        // Looked up again because the question changed; minus one turns the 1-based answer into an
        // array index.
        tap(hub, answers[rightAnswer(hub, questions) - 1]);
        ShadowActivity.IntentForResult register = shadowOf(hub).getNextStartedActivityForResult();
        assertEquals(RegisterActivity.class.getName(), register.intent.getComponent().getClassName());
        assertEquals(View.VISIBLE, hub.findViewById(R.id.ll_account_hub).getVisibility());
    }

    /**
     * An unknown title fails the test instead of tapping a guessed answer.
     */
    private static int rightAnswer(Activity hub, List<RegisterQuestionEntity> questions) {
        String title = ((TextView) hub.findViewById(R.id.tv_question_title)).getText().toString();
        for (RegisterQuestionEntity q : questions) if (q.getTitle().equals(title)) return q.getRight();
        throw new AssertionError("no question " + title);
    }

    @Test
    public void agreementAndPrivacyPolicyOpenFromPasswordStep() {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // Shows the password step directly, skipping the earlier steps.
        register.replaceFragment(new SetupPasswordFragment(), 0);
        tap(register, R.id.user_agreement);
        Intent agreement = shadowOf(register).getNextStartedActivity();
        assertEquals(AgreementActivity.class.getName(), agreement.getComponent().getClassName());
        // getIntExtra defaults to 0, so a missing type fails; the agreement link sends 1 and the
        // privacy link 2.
        assertEquals(1, agreement.getIntExtra("type", 0));
        tap(register, R.id.privacy_policy);
        Intent privacy = shadowOf(register).getNextStartedActivity();
        assertEquals(2, privacy.getIntExtra("type", 0));
        // Opening the agreement screen with the privacy intent checks that type 2 selects the
        // privacy title.
        AgreementActivity page = Robolectric.buildActivity(AgreementActivity.class, privacy).setup().get();
        assertEquals("隐私政策", ((TextView) page.findViewById(R.id.title_text)).getText().toString());
    }
}
