package com.fenvitia.humanAndroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import bdh.Common.bdhNativeLib;

import com.fenvitia.humanAndroid.BDHUtilities.DownloadType;

import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import standin.BitlyRoutes;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class QuizTest {

    @BeforeClass
    public static void server() {
        StandInServer.start();
    }

    static void idle() {
        // Advances the clock by 1 s and runs everything due by then, including delayed posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    }

    static String latestAlert() {
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    static String text(bdhViewer viewer, int id) {
        return ((TextView) viewer.findViewById(id)).getText().toString();
    }

    /** A viewer with a stored model loaded (the female Lungs downloaded first if need be). */
    static bdhViewer viewerWith(String title, String sex) throws Exception {
        // Lungs comes from the female page of the system browse; a model under another title, such
        // as Broken Link, must already be stored.
        if (bdhNativeLib.getMyHumanItemByTitle("Lungs", "female") == null) {
            BrowseNavigationTest.tap(BrowseNavigationTest.page(BrowseNavigationTest.browse(DownloadType.ANATOMY_SYSTEM), 1), "Lungs");
            BrowseNavigationTest.waitFor(() -> bdhNativeLib.getMyHumanItemByTitle("Lungs", "female") != null);
        }
        bdhViewer viewer = Robolectric.buildActivity(bdhViewer.class).setup().get();
        // The model is loaded through a LOAD_MODEL broadcast; the idle after it lets the receiver
        // run.
        LocalBroadcastManager.getInstance(viewer).sendBroadcast(new Intent(Config.BDHBroadcastChannels.LOAD_MODEL.name())
                .putExtra("name", title).putExtra("sex", sex));
        idle();
        return viewer;
    }

    static void tapQuizRow(bdhViewer viewer) {
        ListView drawer = (ListView) viewer.findViewById(R.id.viewerDrawerList);
        // The quiz entry is the drawer's last row.
        drawer.performItemClick(null, drawer.getCount() - 1, 0);
        idle();
    }

    /** Picks a mode (radio id) in the setup dialog, keeps 5 questions and presses OK. */
    static void setUp(int mode) {
        AlertDialog setup = ShadowAlertDialog.getLatestAlertDialog();
        // Only the mode is chosen; the question count stays at its default, which the "Score: 0/5"
        // checks rely on.
        setup.findViewById(mode).performClick();
        setup.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Taps the right answer or a wrong one, confirms it and returns the name tapped. */
    static String answer(bdhViewer viewer, boolean right) {
        for (int id : new int[] {R.id.answerButton1, R.id.answerButton2, R.id.answerButton3, R.id.answerButton4}) {
            String name = text(viewer, id);
            // Takes the first button whose match with the correct name equals right; with right
            // false, that is the first wrong answer.
            if (name.equals(bdhNativeLib.getCorrectObjectName()) == right) {
                viewer.findViewById(id).performClick();
                viewer.findViewById(R.id.confirmAnswerButton).performClick();
                idle();
                return name;
            }
        }
        throw new AssertionError("no such answer");
    }

    static void next(bdhViewer viewer) {
        viewer.findViewById(R.id.quizAnsweredNextButton).performClick();
        idle();
    }

    /** The height at which the engine's view shows an object, or -1 when it does not show it. */
    static int heightOf(bdhViewer viewer, String object) {
        // Scans top-down, so the first row showing the object is returned; objectAt takes a height
        // alone.
        for (int y = 0; y < viewer._engineView.getHeight(); y++) {
            if (object.equals(viewer._engineView.objectAt(y))) return y;
        }
        return -1;
    }

    static void tapObject(bdhViewer viewer, String object) {
        int y = heightOf(viewer, object);
        assertTrue(object + " shown", y >= 0);
        long now = SystemClock.uptimeMillis();
        // Down and up share one time and point, so the view sees a tap, not a drag; only the
        // height varies per object.
        viewer._engineView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, y, 0));
        viewer._engineView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, y, 0));
    }

    @Test
    public void easyQuizGradesEveryAnswerUpToTheLast() throws Exception {
        bdhViewer viewer = viewerWith("Lungs", "female");
        tapQuizRow(viewer);
        setUp(R.id.radioButtonEasyQuiz);
        // The quiz hides the action bar; ending the quiz shows it again.
        assertFalse(viewer.getActionBar().isShowing());
        assertEquals("Score: 0/5", text(viewer, R.id.quizTitleView));

        answer(viewer, true);
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.quizAnsweredCorrectIndicatorButton).getVisibility());
        next(viewer);
        String wrong = answer(viewer, false);
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.quizAnsweredWrongIndicatorButton).getVisibility());
        assertEquals(wrong, text(viewer, R.id.quizAnsweredSelectedButton));
        assertEquals(bdhNativeLib.getCorrectObjectName(), text(viewer, R.id.quizAnsweredCorrectButton));
        next(viewer);
        // One right answer and one wrong one so far.
        assertEquals("Score: 1/5", text(viewer, R.id.quizTitleView));
        answer(viewer, false);
        next(viewer);
        answer(viewer, false);
        next(viewer);
        answer(viewer, true);
        next(viewer);
        // Questions 1 and 5 were right; the completion alert follows the fifth "next".
        assertEquals("Your score: 2", latestAlert());
    }

    @Test
    public void quizAlertsWithoutAModelOrAnAnswer() throws Exception {
        // No model is loaded in this viewer.
        bdhViewer empty = Robolectric.buildActivity(bdhViewer.class).setup().get();
        tapQuizRow(empty);
        assertEquals("Load a model to take a quiz", latestAlert());

        bdhViewer viewer = viewerWith("Lungs", "female");
        tapQuizRow(viewer);
        setUp(R.id.radioButtonEasyQuiz);
        viewer.findViewById(R.id.confirmAnswerButton).performClick();
        assertEquals("Please select an answer", latestAlert());
        // Confirming with no answer leaves the question open: no answered view, so no next button.
        assertNull(viewer.findViewById(R.id.quizAnsweredNextButton));
    }

    @Test
    public void hardQuizChecksTheObjectTappedInTheEngineView() throws Exception {
        bdhViewer viewer = viewerWith("Lungs", "female");
        tapQuizRow(viewer);
        setUp(R.id.radioButtonHardQuiz);
        viewer.findViewById(R.id.confirmAnswerHardButton).performClick();
        assertEquals("Please select an object. Use the tools to find the object", latestAlert());

        // The prompt names the wanted object after "Select the ".
        String wanted = text(viewer, R.id.findObjectTextViewQuizHard).replace("Select the ", "");
        // Whichever of the two is not wanted, so the tap is wrong whatever object is asked for.
        String wrong = wanted.equals("Trachea") ? "Left Lung" : "Trachea";
        tapObject(viewer, wrong);
        viewer.findViewById(R.id.confirmAnswerHardButton).performClick();
        idle();
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.quizAnsweredWrongIndicatorButton).getVisibility());
        assertEquals(wrong, text(viewer, R.id.quizAnsweredSelectedButton));
        assertEquals(wanted, text(viewer, R.id.quizAnsweredCorrectButton));

        next(viewer);
        tapObject(viewer, text(viewer, R.id.findObjectTextViewQuizHard).replace("Select the ", ""));
        viewer.findViewById(R.id.confirmAnswerHardButton).performClick();
        idle();
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.quizAnsweredCorrectIndicatorButton).getVisibility());
        next(viewer);
        assertEquals("Score: 1/5", text(viewer, R.id.quizTitleView));
    }

    @Test
    public void restartStartsOverAndEndLeavesTheQuiz() throws Exception {
        bdhViewer viewer = viewerWith("Lungs", "female");
        tapQuizRow(viewer);
        setUp(R.id.radioButtonEasyQuiz);
        answer(viewer, true);

        viewer.findViewById(R.id.restartQuizButton).performClick();
        idle();
        // Restart removes the quiz views and shows the setup dialog again.
        assertEquals(1, viewer._viewerLayout.getChildCount());
        setUp(R.id.radioButtonEasyQuiz);
        assertEquals("Score: 0/5", text(viewer, R.id.quizTitleView));

        viewer.findViewById(R.id.endQuizButton).performClick();
        idle();
        assertEquals(1, viewer._viewerLayout.getChildCount());
        assertTrue(viewer.getActionBar().isShowing());
    }

    @Test
    public void layersListSwitchesTheLoadedModelsLayersInTheEngine() throws Exception {
        bdhViewer viewer = viewerWith("Lungs", "female");
        tapQuizRow(viewer);
        setUp(R.id.radioButtonHardQuiz);
        viewer.findViewById(R.id.quizLayersButton).performClick();
        // The layers list is the first child of the dialog's content view.
        ViewGroup content = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        ListView list = (ListView) content.getChildAt(0);
        // Lungs has two layers; Airways is first and on at the start.
        assertEquals(2, list.getAdapter().getCount());
        View airways = list.getAdapter().getView(0, null, list);
        assertEquals("Airways", ((TextView) airways.findViewById(R.id.anatomyLayerTextView)).getText().toString());
        Switch airwaysSwitch = (Switch) airways.findViewById(R.id.anatomyLayerSwitch);
        assertTrue(airwaysSwitch.isChecked());
        assertTrue(heightOf(viewer, "Trachea") >= 0);

        airwaysSwitch.performClick();
        assertEquals(-1, heightOf(viewer, "Trachea"));
        // Turning Airways off hides Trachea but leaves Left Lung shown.
        assertTrue(heightOf(viewer, "Left Lung") >= 0);
    }

    /** Runs a 5-question easy quiz to its completion dialog. */
    static AlertDialog finishQuiz(bdhViewer viewer) {
        tapQuizRow(viewer);
        setUp(R.id.radioButtonEasyQuiz);
        for (int i = 0; i < 5; i++) {
            answer(viewer, true);
            next(viewer);
        }
        // After the fifth "next" the latest alert is the completion dialog; its neutral button
        // shares.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void shareSendsTheShortenedLinkOrAlertsWhenShorteningFails() throws Exception {
        bdhViewer viewer = viewerWith("Lungs", "female");
        finishQuiz(viewer).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        // Runs only what is due now, without advancing the clock.
        shadowOf(Looper.getMainLooper()).idle();
        // The quiz ends before the short link arrives.
        viewer.findViewById(R.id.endQuizButton).performClick();
        // The short link comes back from the network, so this waits instead of idling.
        BrowseNavigationTest.waitFor(() -> shadowOf(viewer).peekNextStartedActivity() != null);
        Intent share = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // longUrl maps the shared short link back to the long URL: empty uaid, upper-case sex,
        // links percent-encoded, quizMode easy.
        assertEquals("https://human.pelrivo.com/human-share.html?uaid=&name=Lungs&sex=FEMALE"
                + "&embeddedLink=https%3A%2F%2Fmodels.example%2Fembed%2Flungs-female&category=anatomy&id=lungs-female"
                + "&share=https%3A%2F%2Fmodels.example%2Fshare%2Flungs-female&quizMode=easy",
                BitlyRoutes.longUrl(share.getStringExtra(Intent.EXTRA_TEXT)));

        // A share link with a space in it goes out encoded.
        bdhNativeLib.insertBookmarkRow("Broken Link", "male", "", "https://models.example/share/broken link", "anatomy",
                "object\tA\tOne\nobject\tA\tTwo\nobject\tA\tThree\nobject\tA\tFour\n".getBytes(StandardCharsets.UTF_8),
                "", "https://models.example/embed/broken", 0, 0, "", "", 0, "broken-male", "anatomy");
        bdhViewer broken = viewerWith("Broken Link", "male");
        finishQuiz(broken).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        BrowseNavigationTest.waitFor(() -> shadowOf(broken).peekNextStartedActivity() != null);
        assertTrue(BitlyRoutes.longUrl(shadowOf(broken).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT))
                .contains("name=Broken%20Link&sex=MALE&"));
        // Ends the quiz so the next finishQuiz starts again from the drawer.
        broken.findViewById(R.id.endQuizButton).performClick();

        // The shortener's connection drops: the quiz alerts and shares nothing.
        StandInServer server = StandInServer.start();
        server.route("api.bitly.com", "/v3/shorten", request -> {
            // Closing the exchange drops the connection, so the client sees a broken connection,
            // not a 503 reply.
            request.exchange.close();
            return StandInServer.Reply.error(503, "");
        });
        try {
            finishQuiz(broken).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            broken.findViewById(R.id.endQuizButton).performClick();
            // The failure arrives from the network, so the alert title is polled.
            BrowseNavigationTest.waitFor(() -> latestAlert().equals("Couldn't share the model. Check your internet connection"));
            // Null means no share activity was started.
            assertNull(shadowOf(broken).getNextStartedActivity());
        } finally {
            // Restores the shortener's routes even if an assertion fails, so later tests can share
            // again.
            BitlyRoutes.register(server);
        }
    }
}
