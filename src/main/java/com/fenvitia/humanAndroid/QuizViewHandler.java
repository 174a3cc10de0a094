/*
 * Runs an anatomy quiz as an overlay on the viewer activity, with the question logic delegated to
 * bdhNativeLib. quizMakeInitialize shows a setup dialog that picks the question count and the
 * mode. Its OK button inflates a bottom answer panel and a top score bar into parentLayout, then
 * asks for the first question. Each confirm judges the answer and overlays a result panel, whose
 * Next button moves on until questionCount reaches max_questions; then a completion dialog offers
 * retry, share or quit. Mode, score, question count and the selected option are shared fields that
 * every step reads, and two empty hook methods let subclasses react when a quiz starts or ends.
 */
package com.fenvitia.humanAndroid;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bdh.Common.MyHumanContainer;
import bdh.Common.bdhNativeLib;

import com.pelrivo.core.Enums;
import com.fenvitia.humanAndroid.services.BitlyService;

import java.util.HashMap;

/**
 * Holds the state of one quiz session; the parentStartQuizHandler and parentTerminateQuizHandler
 * hooks do nothing here and exist to be overridden.
 */
public class QuizViewHandler {

    /**
     * The answer button currently highlighted in easy mode, or null when nothing is chosen;
     * makeNextQuestion clears it for each new question.
     */
    Button _selectedButton = null;
    /**
     * Tag of _selectedButton, from 0 to 3, matching the position in the array from
     * getRandomizedObjectNames; -1 means no choice.
     */
    int _selectedButtonIndex = -1;

    Button ansButton1;
    Button ansButton2;
    Button ansButton3;
    Button ansButton4;
    Button confirmAnswerButton;
    Button endQuizButton;
    RelativeLayout quizLayoutEasy;
    RelativeLayout quizLayoutHard;

    Button dissectButton;
    Button undoButton;
    Button resetSceneButton;
    Button layersButton;
    TextView quizTitleTextView;
    /**
     * Number of names requested per easy question; makeNextQuestion reads indexes 0 to 3, so the
     * four answer buttons depend on it staying 4.
     */
    int MAX_OPTIONS = 4;
    /**
     * Count of correct answers, raised only in makeAnsweredView and reset to 0 by
     * quizMakeInitialize.
     */
    int score = 0;
    /**
     * Questions shown so far, including the current one, because makeNextQuestion raises it as
     * each question is displayed.
     */
    int questionCount = 0;
    /**
     * Chosen quiz length: 5, 10 or 15 through the setup radio buttons, with 5 set as the default
     * on each setup.
     */
    int max_questions = 0;
    TextView _findObjectTextView;

    RelativeLayout quizTopLayout;
    RelativeLayout quizAnsweredLayout;
    /**
     * Mirrors the dissect state sent to the native library; it is set back to false on each new
     * question, on scene reset and on setup.
     */
    boolean _dissectMode = false;

    public enum QuizMode
    {
        FIND_OBJECT,
        IDENTIFY_HIGHLIGHTED_OBJECT
    }

    RelativeLayout parentLayout;
    LayoutInflater inflater;
    bdhViewer parentActivity;
    String _currentTitle;
    String _currentSex;

    /**
     * Selects which bottom panel is built and which native checks run; it is not reset by
     * quizMakeInitialize, so a restart keeps the last mode unless a mode radio button changes it.
     */
    QuizMode _quizMode;
    /**
     * One listener shared by all four answer buttons; it relies on each view being a Button.
     */
    View.OnClickListener ansButtonClick;

    /**
     * Passed to the layers list dialog on every open, so the same map object lives for as long as
     * this handler.
     */
    HashMap<String, Integer> _anatomyLayerVisibility;

    /**
     * Stores the activity and the model's title and sex, which shareChallengeQuiz later uses to
     * look up the model; it also hides the action bar, which terminateQuiz shows again.
     */
    public QuizViewHandler(RelativeLayout parent, bdhViewer parentAc, String title, String gender){

        parentLayout = parent;
        inflater = parentAc.getLayoutInflater();
        parentActivity = parentAc;

        _currentTitle = title;
        _currentSex = gender;

        // default quiz mode will be IDENTIFY_HIGHLIGHTED_OBJECT
        _quizMode = QuizMode.IDENTIFY_HIGHLIGHTED_OBJECT;

        ansButtonClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Button customButton = (Button)view;
                answerButtonSelected(customButton);
            }
        };
        // Hide the actionbar
        parentActivity.getActionBar().hide();

        _anatomyLayerVisibility = new HashMap<String, Integer>();
    }

    /**
     * Shows the setup dialog and resets the session; the dialog is not cancelable, so the quiz
     * either starts through OK or ends through Cancel.
     */
    public void quizMakeInitialize(){

        AlertDialog.Builder quizConfigDialog = new AlertDialog.Builder(parentActivity);
        View quizConfigView = inflater.inflate(R.layout.layout_quiz_alert_dialog, null);
        quizConfigDialog.setView(quizConfigView);
        quizConfigDialog.setCancelable(false);
        quizConfigDialog.setTitle("Start Quiz");

        // The icon drawable is made partly transparent before it is set on the dialog.
        Drawable quizIcon = ResourcesCompat.getDrawable(parentActivity.getResources(), R.drawable.ic_util_quiz_black, null);
        quizIcon.setAlpha(80);
        quizConfigDialog.setIcon(quizIcon);
        quizConfigDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                // The bottom panel must exist before makeNextQuestion fills the answer buttons,
                // and the top bar before it writes the score title.
                makeAddBottomQuizView();
                makeAddTopQuizView();
                makeNextQuestion(); // Filling in the options
            }
        });

        quizConfigDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                terminateQuiz();
            }
        });
        // The radio listeners are attached after show(); they only update fields that are read
        // once OK is pressed.
        quizConfigDialog.show();

        // Set event listeners for the alert dialog
        RadioButton radio5 = (RadioButton) quizConfigView.findViewById(R.id.radioButton5Questions);
        radio5.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    max_questions = 5;
                }
            }
        });

        RadioButton radio10 = (RadioButton) quizConfigView.findViewById(R.id.radioButton10Questions);
        radio10.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    max_questions = 10;
                }
            }
        });

        RadioButton radio15 = (RadioButton) quizConfigView.findViewById(R.id.radioButton15Questions);
        radio15.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    max_questions = 15;
                }
            }
        });

        RadioButton easyMode = (RadioButton) quizConfigView.findViewById(R.id.radioButtonEasyQuiz);
        easyMode.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    _quizMode = QuizMode.IDENTIFY_HIGHLIGHTED_OBJECT ;
                }
            }
        });

        RadioButton hardMode = (RadioButton) quizConfigView.findViewById(R.id.radioButtonHardQuiz);
        hardMode.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    _quizMode = QuizMode.FIND_OBJECT ;
                }
            }
        });

        // Runs right after show(), before the user can touch the dialog, so a radio change made in
        // the dialog overrides this default.
        max_questions = 5; // default
        score = 0;
        questionCount = 0;
        _dissectMode = false;
        // Removes any panels from a previous run; clearLayoutViews skips layouts that were never
        // inflated, so this also works on the first call.
        clearLayoutViews();
        parentStartQuizHandler();
    }

    public void parentStartQuizHandler(){

        // Override this function to disable any features, when a quiz is started.
    }

    /**
     * Adds the top bar holding the score title and the end and restart buttons; it has to run
     * before makeNextQuestion, which writes to quizTitleTextView.
     */
    protected void makeAddTopQuizView() {

            /* Make the top quiz layouts */
        quizTopLayout = (RelativeLayout)inflater.inflate(R.layout.layout_quiz_top_view, null);
        parentLayout.addView(quizTopLayout);

        // The layout params exist only after addView, so they are edited in place after the view
        // is attached.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)quizTopLayout.getLayoutParams();
        params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        params.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);

            /* Set listeners */
        endQuizButton = (Button) quizTopLayout.findViewById(R.id.endQuizButton);
        endQuizButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                terminateQuiz();
            }
        });

        quizTitleTextView = (TextView) quizTopLayout.findViewById(R.id.quizTitleView);

        Button restartQuizButton = (Button) quizTopLayout.findViewById(R.id.restartQuizButton);
        restartQuizButton.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View view) {
                restartQuiz();
            }
        });
    }


    /**
     * Starts native quiz mode and builds the bottom panel for the current mode; mode code 0 is
     * used for easy and 1 for hard, the same codes terminateQuiz passes when ending.
     */
    protected void makeAddBottomQuizView() {
        if (_quizMode == QuizMode.IDENTIFY_HIGHLIGHTED_OBJECT) {

            // Easy mode also turns on the native x-ray mode.
            bdhNativeLib.beginQuizMode(true, 0);
            bdhNativeLib.setXrayMode(true);

            quizLayoutEasy = (RelativeLayout) inflater.inflate(R.layout.layout_quiz_easy_view, null);
            parentLayout.addView(quizLayoutEasy);

            // Make sure the options are set in the front of the bdh view
            parentLayout.bringChildToFront(quizLayoutEasy);

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) quizLayoutEasy.getLayoutParams();
            params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            params.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

            // Set listeners

            ansButton1 = (Button) quizLayoutEasy.findViewById(R.id.answerButton1);
            // The tag gives each button its option index; answerButtonSelected reads it back as
            // _selectedButtonIndex.
            ansButton1.setTag(0);
            ansButton1.setOnClickListener(ansButtonClick);

            ansButton2 = (Button) quizLayoutEasy.findViewById(R.id.answerButton2);
            ansButton2.setTag(1);
            ansButton2.setOnClickListener(ansButtonClick);

            ansButton3 = (Button) quizLayoutEasy.findViewById(R.id.answerButton3);
            ansButton3.setTag(2);
            ansButton3.setOnClickListener(ansButtonClick);

            ansButton4 = (Button) quizLayoutEasy.findViewById(R.id.answerButton4);
            ansButton4.setTag(3);
            ansButton4.setOnClickListener(ansButtonClick);

            confirmAnswerButton = (Button) quizLayoutEasy.findViewById(R.id.confirmAnswerButton);
            confirmAnswerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onConfirmAnswerButton();
                }
            });
        }
        else if(_quizMode == QuizMode.FIND_OBJECT)
            {
                // Hard mode asks the user to pick the object in the 3D scene, so its panel offers
                // scene tools instead of answer buttons.
                bdhNativeLib.beginQuizMode(true, 1);

                quizLayoutHard = (RelativeLayout) inflater.inflate(R.layout.layout_quiz_hard_view, null);
                parentLayout.addView(quizLayoutHard);

                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) quizLayoutHard.getLayoutParams();
                params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                params.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

                Button confirmAnswerHardButton = (Button) quizLayoutHard.findViewById(R.id.confirmAnswerHardButton);
                confirmAnswerHardButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onConfirmAnswerButton();
                    }
                });

                _findObjectTextView = (TextView) quizLayoutHard.findViewById(R.id.findObjectTextViewQuizHard);
                layersButton = (Button) quizLayoutHard.findViewById(R.id.quizLayersButton);
                layersButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onQuizLayersButton();
                    }
                });

                // The dissect button switches the native dissect mode, and its background shows
                // the state: red when on, black when off.
                dissectButton = (Button)quizLayoutHard.findViewById(R.id.quizDissectButton);
                dissectButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        _dissectMode = !_dissectMode;
                        bdhNativeLib.toggleDissectMode(_dissectMode);

                        if(_dissectMode){
                            dissectButton.setBackgroundResource(R.color.bdh_red_color);
                        }
                        else{
                            dissectButton.setBackgroundResource(R.color.black);
                        }
                    }
                });

                undoButton = (Button)quizLayoutHard.findViewById(R.id.quizUndoButton);
                undoButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Undo is passed on only while dissect mode is on; otherwise the tap does
                        // nothing.
                        if(_dissectMode){
                            bdhNativeLib.undoDissectButton();
                        }
                    }
                });

                resetSceneButton = (Button)quizLayoutHard.findViewById(R.id.quizResetSceneButton);
                resetSceneButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Call bdhlib to reset the scene.
                        bdhNativeLib.resetScene();
                        // A scene reset also drops the local dissect flag and its red highlight.
                        _dissectMode = false;
                        dissectButton.setBackgroundResource(R.color.black);
                    }
                });
            }
    }

    /**
     * Moves the highlight to the tapped button: the previous choice gets its normal text colors
     * and background back, then the new one gets white text on red.
     */
    protected  void answerButtonSelected(Button button)
    {
        if(_selectedButton != null){
            _selectedButton.setTextColor(ContextCompat.getColorStateList(parentActivity.getApplicationContext(), R.drawable.quiz_answer_button_text));
            _selectedButton.setBackgroundResource(R.drawable.quiz_answer_button);
        }

        _selectedButton = button;
        // The tag holds a boxed Integer, so this cast unboxes it to the option index.
        _selectedButtonIndex = (int)_selectedButton.getTag();
        _selectedButton.setTextColor(ContextCompat.getColor(parentActivity.getApplicationContext(), R.color.white));
        _selectedButton.setBackgroundResource(R.drawable.red_button);
    }

    /**
     * Judges the current answer and shows the result panel. After the last question, the panel's
     * Next button shows the completion dialog.
     */
    public void onConfirmAnswerButton(){

        // In easy mode the native library judges the chosen index; without a selection the user
        // only gets a prompt and nothing is scored.
        if(_quizMode == QuizMode.IDENTIFY_HIGHLIGHTED_OBJECT) {

            if (_selectedButton== null) {

                new AlertDialog.Builder(parentActivity)
                        .setTitle("Please select an answer")
                        .show();
            } else {

                makeAnsweredView(bdhNativeLib.checkSelectedAnswer(_selectedButtonIndex));
            }
        }

        else if(_quizMode == QuizMode.FIND_OBJECT){

            // Returns -1 when nothing is selected, 0 for a wrong object and 1 for the right one;
            // any other value shows nothing.
            int result = bdhNativeLib.checkSelectObjectHardQuiz();

            if(result == -1){
                // No object selected

                AlertDialog.Builder alert = new AlertDialog.Builder(parentActivity);
                alert.setPositiveButton("Continue", null);
                alert.setTitle("Please select an object. Use the tools to find the object").show();
            }
            else if(result == 0){
                // Wrong object selected !
                makeAnsweredView(false);
            }
            else if (result == 1){
                makeAnsweredView(true);
            }
        }
    }

    /**
     * Overlays the result on the bottom panel and adds to the score when the answer is correct.
     * The layout is inflated once and reused. The Next button removes it again (after the last
     * question it shows the completion dialog instead), so it is never added twice.
     */
    protected void makeAnsweredView(boolean correct){

        // Inflated on first use only; later calls add the same view object again.
        if(quizAnsweredLayout == null)
            quizAnsweredLayout = (RelativeLayout) inflater.inflate(R.layout.layout_quiz_answered, null);

        parentLayout.addView(quizAnsweredLayout);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) quizAnsweredLayout.getLayoutParams();
        params.width = RelativeLayout.LayoutParams.MATCH_PARENT;

        // The overlay takes the current height of the active bottom panel, so it covers that panel
        // exactly.
        if(_quizMode == QuizMode.IDENTIFY_HIGHLIGHTED_OBJECT)
          params.height = quizLayoutEasy.getHeight();
        else if(_quizMode == QuizMode.FIND_OBJECT)
            params.height = quizLayoutHard.getHeight();

        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        /* Add the callbacks */

        Button nextButton = (Button) quizAnsweredLayout.findViewById(R.id.quizAnsweredNextButton);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Example: with max_questions 5, the fifth question raised questionCount to 5, so
                // Next after it opens the completion dialog instead of a sixth question.
                if (questionCount >= max_questions) {
                    quizCompleteHandler();
                    return;
                }
                // The overlay is taken off before the next question so the following
                // makeAnsweredView can attach it again.
                parentLayout.removeView(quizAnsweredLayout);
                makeNextQuestion();
            }
        });

        Button selectedButton = (Button)quizAnsweredLayout.findViewById(R.id.quizAnsweredSelectedButton);
        Button correctButton = (Button)quizAnsweredLayout.findViewById(R.id.quizAnsweredCorrectButton);
        Button indicatorCorrectButton = (Button)quizAnsweredLayout.findViewById(R.id.quizAnsweredCorrectIndicatorButton);
        Button indicatorWrongButton = (Button)quizAnsweredLayout.findViewById(R.id.quizAnsweredWrongIndicatorButton);

        // A correct answer shows only the tick indicator and clears the name buttons' listeners so
        // they can't zoom the view.
        if(correct) {
                score++;
                indicatorCorrectButton.setVisibility(View.VISIBLE);
                indicatorWrongButton.setVisibility(View.GONE);

                /* Hide the other buttons */
                selectedButton.setVisibility(View.GONE);
                selectedButton.setOnClickListener(null);
                correctButton.setVisibility(View.GONE);
                correctButton.setOnClickListener(null);
            } else {
                indicatorCorrectButton.setVisibility(View.GONE);
                indicatorWrongButton.setVisibility(View.VISIBLE);
                selectedButton.setVisibility(View.VISIBLE);
                correctButton.setVisibility(View.VISIBLE);

                // Both names are underlined to show they can be tapped; tapping zooms the scene to
                // the chosen or the correct object.
                SpannableString underlinedText = new SpannableString(bdhNativeLib.getSelectedObjectName(_selectedButtonIndex));
                underlinedText.setSpan(new UnderlineSpan(), 0, underlinedText.length(), 0);
                selectedButton.setText(underlinedText);

                SpannableString underlinedCorrectText = new SpannableString(bdhNativeLib.getCorrectObjectName());
                underlinedCorrectText.setSpan(new UnderlineSpan(), 0, underlinedCorrectText.length(), 0);
                correctButton.setText(underlinedCorrectText);

                /* Add Callbacks */
                selectedButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        bdhNativeLib.zoomToSelectedIndex(_selectedButtonIndex);
                    }
                });

                correctButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        bdhNativeLib.zoomToCorrectAnswer();
                    }
                });
            }
    }

    /**
     * The title shows the score before this question is counted; for example, in a 5-question quiz
     * with 2 correct answers so far, the fourth question shows "Score: 2/5" and questionCount goes
     * from 3 to 4.
     */
    protected void makeNextQuestion(){

        quizTitleTextView.setText("Score: " + score + "/" + max_questions);
        questionCount++;

        if(_quizMode == QuizMode.IDENTIFY_HIGHLIGHTED_OBJECT) {
            // Four names from the native library fill the buttons in order, so a button's tag is
            // also the index later passed to checkSelectedAnswer.
            String[] _answers = bdhNativeLib.getRandomizedObjectNames(MAX_OPTIONS);
            ansButton1.setText(_answers[0]);
            ansButton2.setText(_answers[1]);
            ansButton3.setText(_answers[2]);
            ansButton4.setText(_answers[3]);

            // The previous answer's highlight is removed so every question starts with no button
            // chosen.
            if (_selectedButton != null) {
                _selectedButton.setTextColor(ContextCompat.getColorStateList(parentActivity.getApplicationContext(), R.drawable.quiz_answer_button_text));
                _selectedButton.setBackgroundResource(R.drawable.quiz_answer_button);
            }

            _selectedButton = null;
            _selectedButtonIndex = -1;
        }

        else if(_quizMode == QuizMode.FIND_OBJECT){
            // A new target is fetched first, then the scene is reset so earlier dissection doesn't
            // carry over to it.
            String _findObjTitle = bdhNativeLib.getRandomizedObjectHardQuiz();
            bdhNativeLib.resetScene();
            _findObjectTextView.setText("Select the " + _findObjTitle);
            _dissectMode = false;
            dissectButton.setBackgroundResource(R.color.black);
        }
    }

    /**
     * Not cancelable, so the session ends only through one of its three buttons: Try Again re-runs
     * setup, Share builds a link, Quit ends the quiz.
     */
    protected void quizCompleteHandler(){

        AlertDialog.Builder finishedQuizAlert = new AlertDialog.Builder(parentActivity);
        finishedQuizAlert.setCancelable(false);

        finishedQuizAlert.setPositiveButton("Try Again", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                quizMakeInitialize();
            }
        });

        finishedQuizAlert.setNeutralButton("Share", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                shareChallengeQuiz();
            }
        });

        finishedQuizAlert.setNegativeButton("Quit", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                terminateQuiz();
            }
        });

        finishedQuizAlert.setTitle("Your score: " +  score);

        finishedQuizAlert.show();

    }

    protected void onQuizLayersButton(){

        ListView anatomyListView = new ListView(parentActivity);
        // A new list and dialog are built on each tap, both fed from _anatomyLayerVisibility.
        anatomyListView.setAdapter(new AnatomyLayersList(parentActivity, android.R.layout.simple_list_item_1, _anatomyLayerVisibility));
        Dialog anatomyDialog = new Dialog(parentActivity);
        anatomyDialog.setContentView(anatomyListView);
        anatomyDialog.setTitle("Anatomy Layers");
        anatomyDialog.show();
    }

    /**
     * Clears the panels first, then shows the setup dialog again; the setup itself resets score,
     * count and dissect state.
     */
    protected void restartQuiz(){
        clearLayoutViews();
        quizMakeInitialize();
    }

    /**
     * Runs the subclass cleanup hook before the native scene is reset and quiz mode is turned off.
     */
    protected void terminateQuiz(){

        parentTerminateQuizHandler();
        bdhNativeLib.resetScene();
        // The same codes as at the start: 0 for easy, 1 for hard.
        bdhNativeLib.beginQuizMode(false, _quizMode == QuizMode.IDENTIFY_HIGHLIGHTED_OBJECT ? 0 : 1);
        // The panels are removed before the action bar comes back, so the viewer returns to its
        // normal layout.
        clearLayoutViews();

        // Show the actionbar
        ActionBar actionBar = parentActivity.getActionBar();
        // The action bar is null-checked here before it is shown again.
        if (actionBar != null) {
            actionBar.show();
        }

        // Finished with quiz, set it as null
        parentActivity = null;
    }

    /**
     * Detaches all four quiz layouts; the fields keep their references, and only the answered
     * layout is reused by makeAnsweredView.
     */
    private void clearLayoutViews() {

        removeFromParent(quizLayoutEasy);
        removeFromParent(quizLayoutHard);
        removeFromParent(quizAnsweredLayout);
        removeFromParent(quizTopLayout);
    }

    /**
     * Does nothing for a null view or one whose parent is not a RelativeLayout, so it can run on
     * layouts that were never added or were already removed.
     */
    private void removeFromParent(View view)
    {
        if(view != null) {

            ViewParent viewParent = view.getParent();

            if (viewParent != null && viewParent instanceof RelativeLayout) {
                ((RelativeLayout) viewParent).removeView(view);
            }
        }
    }

    public void parentTerminateQuizHandler(){
        // Override this function to perform any cleanup, when the quiz is terminated.
    }

    /**
     * Builds a share link for the current model and quiz mode, shortens it, then passes the short
     * link to a text share intent.
     */
    protected void shareChallengeQuiz(){

        MyHumanContainer model = bdhNativeLib.getMyHumanItemByTitle(_currentTitle, _currentSex);

        // Each %APPEND_n placeholder is swapped for one model field by plain string replacement.
        String shareUrl = "https://human.pelrivo.com/human-share.html?uaid=%APPEND_6&name=%APPEND_1&sex=%APPEND_2&embeddedLink=%APPEND_3&category=%APPEND_4&id=%APPEND_7&share=%APPEND_5";
        // Each value is encoded so that it stays a single query value.
        shareUrl = shareUrl.replace("%APPEND_1", Uri.encode(model.displayName));
        // Any sex other than MALE is written as FEMALE.
        shareUrl = shareUrl.replace("%APPEND_2", model.sex == Enums.Sex.MALE ? "MALE" : "FEMALE");
        shareUrl = shareUrl.replace("%APPEND_3", Uri.encode(model.embedded));
        shareUrl = shareUrl.replace("%APPEND_4", Uri.encode(model.category));
        shareUrl = shareUrl.replace("%APPEND_5", Uri.encode(model.share));
        shareUrl = shareUrl.replace("%APPEND_6", "");
        shareUrl = shareUrl.replace("%APPEND_7", Uri.encode(model.uniqueId));

        // The mode is added as a final query parameter, easy or hard, matching the mode used when
        // the quiz ran.
        if(_quizMode == QuizMode.IDENTIFY_HIGHLIGHTED_OBJECT)
            shareUrl = shareUrl.concat("&quizMode=easy");
        else shareUrl = shareUrl.concat("&quizMode=hard");

        final String finalUrl = shareUrl;
        // The quiz may end (and drop parentActivity) before the short link arrives.
        final bdhViewer activity = parentActivity;

            // The result arrives in a callback, which uses the captured activity for both the
            // error dialog and the share intent.
            BitlyService.shortenURL(finalUrl, new BitlyService.OnBitlyComplete() {
                @Override
                public void onComplete(String url, boolean success) {

                    // A failed call, a null link and an empty link are all handled the same way:
                    // an error dialog, and no share.
                    if (!success || url == null || url.equals("")) {
                        new AlertDialog.Builder(activity)
                                .setTitle("Couldn't share the model. Check your internet connection")
                                .setPositiveButton("OK", null).show();
                        return;
                    }

                    // ACTION_SEND with a text/plain type and the short link as EXTRA_TEXT.
                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.putExtra(Intent.EXTRA_TEXT, url);

                    shareIntent.setType("text/plain");

                    activity.startActivity(shareIntent);
                }
            });
    }
}
