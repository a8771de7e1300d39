/*
 * Quiz that has to be passed before phone registration. Questions come from the asset
 * registerQuestion.json, parsed by Gson into a working list. Each question is drawn at random and
 * removed, so none repeats until the list is empty and gets reloaded. Tapping the right one of
 * five answers replaces the page with RegisterPhoneFragment. A wrong tap plays a sound, shows the
 * tip and brings a new question after 1.3 seconds.
 */
package com.zalnorio.ui.account;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalnorio.R;
import com.zalnorio.entity.RegisterQuestionEntity;
import com.zalnorio.ui.FragmentNavigator;
import com.zalnorio.utils.Logger;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class RegisterQuestionFragment extends SlideFragment implements View.OnClickListener {
    private TextView questionTitleView;
    private TextView answer1View;
    private TextView answer2View;
    private TextView answer3View;
    private TextView answer4View;
    private TextView answer5View;
    private TextView tipView;
    /**
     * 1-based number of the right answer for the question on screen, taken from getRight(): 1
     * means tv_answer_1 (A) and 5 means tv_answer_5 (E).
     */
    private int correctAnswer;
    /**
     * Working pool of questions; showNextQuestion removes each one it shows.
     */
    private List<RegisterQuestionEntity> questions;
    /**
     * Set by playWrongSound and cleared by stopSound after the wrong-answer delay.
     */
    private MediaPlayer player;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_register_question, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        questionTitleView = (TextView) view.findViewById(R.id.tv_question_title);
        answer1View = (TextView) view.findViewById(R.id.tv_answer_1);
        answer2View = (TextView) view.findViewById(R.id.tv_answer_2);
        answer3View = (TextView) view.findViewById(R.id.tv_answer_3);
        answer4View = (TextView) view.findViewById(R.id.tv_answer_4);
        answer5View = (TextView) view.findViewById(R.id.tv_answer_5);
        tipView= (TextView) view.findViewById(R.id.tv_answer_tip);

        answer1View.setOnClickListener(this);
        answer2View.setOnClickListener(this);
        answer3View.setOnClickListener(this);
        answer4View.setOnClickListener(this);
        answer5View.setOnClickListener(this);

        // The asset text is read here only to be logged; loadQuestions opens the file again to
        // parse it.
        Logger.log(readAsset("registerQuestion.json", getActivity()));
        questions = new ArrayList<>();
        // questions is an ArrayList, so showNextQuestion can remove entries from it.
        questions.addAll(loadQuestions());

        showNextQuestion();
    }

    /**
     * The TypeToken keeps the generic element type, so Gson builds RegisterQuestionEntity objects
     * for the list.
     */
    private List<RegisterQuestionEntity> loadQuestions() {
        Type listType = new TypeToken<List<RegisterQuestionEntity>>() {
        }.getType();
        return new Gson().fromJson(readAsset("registerQuestion.json", getActivity()), listType);
    }

    /**
     * Joins the lines with no separator, which a JSON document can take because line breaks in it
     * are only whitespace between tokens. On an IOException the stack trace is printed and
     * whatever was read so far is returned.
     */
    public String readAsset(String fileName, Context context) {
        StringBuilder builder = new StringBuilder();
        try {
            AssetManager assetMan = context.getAssets();
            InputStream inputStream = assetMan.open(fileName);
            BufferedReader in = new BufferedReader(new InputStreamReader(inputStream));
            String line;
            while ((line = in.readLine()) != null) {
                builder.append(line);
            }
        } catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
        }
        return builder.toString();
    }

    @Override
    public void onClick(View view) {
        // All five answers are disabled first, so a second tap cannot be scored while the result
        // is on screen. showNextQuestion enables them again, and after a right answer they stay
        // disabled.
        answer1View.setClickable(false);
        answer2View.setClickable(false);
        answer3View.setClickable(false);
        answer4View.setClickable(false);
        answer5View.setClickable(false);
        // Each case compares its own position with correctAnswer. For example, tapping tv_answer_3
        // while correctAnswer is 3 marks it right and opens phone registration; any other value
        // marks it wrong.
        switch (view.getId()) {
            case R.id.tv_answer_1:
                if (correctAnswer == 1) {
                    answer1View.setBackgroundResource(R.drawable.icon_question_right);
                    openRegisterPhone();
                } else {
                    answer1View.setBackgroundResource(R.drawable.icon_question_wrong);
                    showWrongAnswer();

                }
                break;
            case R.id.tv_answer_2:
                if (correctAnswer == 2) {
                    answer2View.setBackgroundResource(R.drawable.icon_question_right);
                    openRegisterPhone();
                } else {
                    answer2View.setBackgroundResource(R.drawable.icon_question_wrong);
                    showWrongAnswer();
                }
                break;
            case R.id.tv_answer_3:
                if (correctAnswer == 3) {
                    answer3View.setBackgroundResource(R.drawable.icon_question_right);
                    openRegisterPhone();
                } else {
                    answer3View.setBackgroundResource(R.drawable.icon_question_wrong);
                    showWrongAnswer();
                }
                break;
            case R.id.tv_answer_4:
                if (correctAnswer == 4) {
                    answer4View.setBackgroundResource(R.drawable.icon_question_right);
                    openRegisterPhone();
                } else {
                    answer4View.setBackgroundResource(R.drawable.icon_question_wrong);
                    showWrongAnswer();
                }
                break;
            case R.id.tv_answer_5:
                if (correctAnswer == 5) {
                    answer5View.setBackgroundResource(R.drawable.icon_question_right);
                    openRegisterPhone();
                } else {
                    answer5View.setBackgroundResource(R.drawable.icon_question_wrong);
                    showWrongAnswer();
                }
                break;
        }

    }

    /**
     * Two timers run on the main thread. At 500 ms the tip appears, and at 1300 ms the sound stops
     * and a new question replaces the old one, which also hides the tip and resets every
     * background.
     */
    private void showWrongAnswer() {
        playWrongSound();
        new Handler().postDelayed(new Runnable() {
            public void run() {
                tipView.setVisibility(View.VISIBLE);
            }
        }, 500);

        new Handler().postDelayed(new Runnable() {
            public void run() {
                stopSound();
                showNextQuestion();
            }
        }, 1300);
    }


    private void playWrongSound() {
        // A new player is made for each wrong answer. The raw resource is read with its start
        // offset and length within the file descriptor, and prepare() loads it synchronously
        // before start().
        player = new MediaPlayer();

        AssetFileDescriptor afd = getResources().openRawResourceFd(R.raw.question_wrong);
        try {
            player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            player.prepare();
            afd.close();
        } catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
        }

        player.setVolume(0.5f, 0.5f);
        player.setLooping(false);
        player.start();
    }

    private void stopSound() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
    }

    /**
     * Refills the pool when it is empty, then picks an index from 0 to size - 1. Math.random() is
     * below 1, so with 4 questions left the product is under 4 and the cast gives 0 to 3.
     */
    private void showNextQuestion() {
        if (questions.size() == 0) {
            questions.addAll(loadQuestions());
        }
        int i = (int) (Math.random() * questions.size());
        RegisterQuestionEntity entity = questions.get(i);
        questions.remove(i);

        questionTitleView.setText(entity.getTitle());
        correctAnswer = entity.getRight();

        // Undoes onClick: the answers can be tapped again, and the backgrounds return to neutral
        // below.
        answer1View.setClickable(true);
        answer2View.setClickable(true);
        answer3View.setClickable(true);
        answer4View.setClickable(true);
        answer5View.setClickable(true);

        // The letters A to E follow tap order, so they line up with correctAnswer values 1 to 5.
        answer1View.setText("A. " + entity.getAnswer1());
        answer2View.setText("B. " + entity.getAnswer2());
        answer3View.setText("C. " + entity.getAnswer3());
        answer4View.setText("D. " + entity.getAnswer4());
        answer5View.setText("E. " + entity.getAnswer5());

        answer1View.setBackgroundResource(R.drawable.icon_question_bg);
        answer2View.setBackgroundResource(R.drawable.icon_question_bg);
        answer3View.setBackgroundResource(R.drawable.icon_question_bg);
        answer4View.setBackgroundResource(R.drawable.icon_question_bg);
        answer5View.setBackgroundResource(R.drawable.icon_question_bg);
        tipView.setVisibility(View.INVISIBLE);

    }

    /**
     * The host must be a FragmentNavigator, or this cast fails.
     */
    private void openRegisterPhone() {
        RegisterPhoneFragment registerPhoneFragment = new RegisterPhoneFragment();
        ((FragmentNavigator) getActivity()).replaceFragment(registerPhoneFragment, 0);
    }
}
