package com.fenvitia.humanAndroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.AccountRoutes;
import standin.StandInServer;

/**
 * Account screens are driven through their views against a local HTTP server whose routes hold the
 * users; waitFor lets the network answers reach the main thread.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

    private final List<ActivityController<?>> _opened = new ArrayList<>();

    @Before
    public void startServer() {
        // Routes are reset before each test, so edits, sign-ins and password changes do not leak
        // into later tests.
        StandInServer.start();
        AccountRoutes.reset();
    }

    /** Destroys the test's activities, so that their broadcast receivers do not outlive it. */
    @After
    public void closeActivities() {
        // Lifecycle order pause, stop, destroy; without destroy the activities' receivers stay
        // registered into later tests.
        for (ActivityController<?> controller : _opened) controller.pause().stop().destroy();
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() runs the activity through resume, so its views and list are in place.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        _opened.add(controller);
        return controller.get();
    }

    @Test
    public void createAccountAlertsOnAnEmptyFieldThenShowsTheServersMessageThenSignsIn() {
        AccountsTabViewActivity activity = open(AccountsTabViewActivity.class, null);
        activity.findViewById(R.id.accountWelcomeSignup).performClick();
        // Page 1 of the pager is the signup page.
        assertEquals(1, activity.aViewPager.getCurrentItem());

        // The empty name is checked before any request, so the alert is there without waiting.
        click(activity, R.id.buttonCreateSignupButton);
        assertEquals("Name required", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        type(activity, R.id.editTextCreateName, "Lena van Dijk");
        click(activity, R.id.buttonCreateUserType);
        // Item 4 of the user type list is "Student - Medical".
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);
        assertEquals("Student - Medical", ((TextView) activity.findViewById(R.id.buttonCreateUserType)).getText().toString());
        type(activity, R.id.editTextCreateEmail, "ana@example.com");
        type(activity, R.id.editTextCreatePassword, "sternum-5");

        click(activity, R.id.buttonCreateSignupButton);
        // The email is taken; the server's message becomes the alert's title, and it arrives only
        // after the request returns.
        waitFor(() -> "An account already exists for this email address.".equals(latestAlertTitle()));

        type(activity, R.id.editTextCreateEmail, "lena@example.com");
        click(activity, R.id.buttonCreateSignupButton);
        waitFor(() -> credentials(activity) != null);
        AccountRoutes.User lena = AccountRoutes.user("lena@example.com");
        // The full name splits at the first space: the first word is the first name, the rest the
        // last name.
        assertEquals("Lena", lena.first_name);
        assertEquals("van Dijk", lena.last_name);
        assertEquals("Student - Medical", lena.grade_level);
        // Row 1 of the credentials list is the email.
        assertEquals("lena@example.com", detail(activity, 1));
    }

    @Test
    public void signInShowsTheServersMessageOnAWrongPasswordAndTheCredentialsOnTheRightOne() {
        AccountsTabViewActivity activity = open(AccountsTabViewActivity.class, null);
        signIn(activity, "ana@example.com", "tibia-17");
        // A wrong password shows the server's text as the alert's message, not its title.
        waitFor(() -> "The password is not correct for this account.".equals(latestAlertMessage()));
        assertNull(credentials(activity));

        signIn(activity, "ana@example.com", "femur-42");
        waitFor(() -> credentials(activity) != null);
        // Rows used here: 0 subscription, 1 email, 2 name, 3 user type, 4 institution, 5 groups, 6
        // password.
        assertEquals("Free User", detail(activity, 0));
        assertEquals("ana@example.com", detail(activity, 1));
        assertEquals("Ana de la Cruz", detail(activity, 2));
        assertEquals("Riverside Medical School", detail(activity, 4));
        // A free user's subscription row shows the premium button.
        assertEquals(View.VISIBLE, row(activity, 0).findViewById(R.id.accountDetailPremiumButton).getVisibility());
    }

    @Test
    public void aSyncWhoseNetworkCallFailsReportsTheFailure() {
        // The profile route is replaced for this test only; finally registers the normal routes
        // again for later tests.
        StandInServer server = StandInServer.start();
        // The profile's connection drops, as on a phone that went offline.
        server.route("human.pelrivo.com", "/ws/user/profile", request -> {
            // Closing the exchange makes the client see a dropped connection rather than a 503
            // reply.
            request.exchange.close();
            return StandInServer.Reply.error(503, "");
        });
        try {
            AccountsTabViewActivity activity = open(AccountsTabViewActivity.class, null);
            signIn(activity, "ana@example.com", "femur-42");
            waitFor(() -> "Failed to Signin".equals(ShadowToast.getTextOfLatestToast()));
            // A failed sync after sign-in is reported as a failed sign-in, with a toast and an
            // alert, and the progress dialog is hidden.
            assertEquals("Wrong email or password. Please try again or check your internet connection.", latestAlertMessage());
            assertFalse(activity.accountProgress.isShowing());
        } finally {
            AccountRoutes.register(server);
        }
    }

    @Test
    public void storedCredentialsWithoutGroupsShowTheRowsWithoutValues() {
        // commit() writes synchronously, so the activity created next already reads these values.
        prefs().edit().putString("userSignedIn", "true").putString("userCredentials", "{\"email\":\"ana@example.com\"}").commit();
        AccountsTabViewActivity activity = open(AccountsTabViewActivity.class, null);
        // Without groups the subscription row is empty and has no premium button.
        assertEquals("", detail(activity, 0));
        assertEquals(View.GONE, row(activity, 0).findViewById(R.id.accountDetailPremiumButton).getVisibility());
    }

    @Test
    public void welcomePagesOutliveARecreatedScreen() {
        ActivityController<AccountsTabViewActivity> controller = Robolectric.buildActivity(AccountsTabViewActivity.class).setup();
        _opened.add(controller);
        controller.get().findViewById(R.id.accountWelcomeAlreadyMember).performClick();
        // The screen is rebuilt; sign-in must still work on the new instance after the page chosen
        // before it.
        controller.recreate();
        signIn(controller.get(), "ana@example.com", "femur-42");
        waitFor(() -> credentials(controller.get()) != null);
    }

    @Test
    public void syncTakesPremiumFromTheGroupAndFromTheMobileSubscription() throws Exception {
        AccountsTabViewActivity group = signedIn("cleo@example.com", "ulna-8");
        // The premium state comes from the group the user belongs to.
        assertEquals("Premium Group", prefs().getString("bdh.UserSubscription", ""));
        assertEquals("Lakeside Anatomy Lab", detail(group, 5));

        signOut(group);
        signIn(group, "dev@example.com", "radius-3");
        // The mobile subscription arrives with a later sync, so the row is polled.
        waitFor(() -> "Premium - Mobile Only".equals(detail(group, 0)));
        assertEquals("03/01/2099", new JSONObject(prefs().getString("bdh.UserSubscriptionDetails", "")).getString("subscription_end_date"));
    }

    @Test
    public void editsOfNameUserTypeAndInstitutionReachTheServerAndTheScreenOrAlertWhenRefused() {
        AccountsTabViewActivity activity = signedIn("ana@example.com", "femur-42");
        AccountRoutes.User ana = AccountRoutes.user("ana@example.com");

        editRow(activity, 2, "Ana Maria Cruz");
        waitFor(() -> "Ana Maria Cruz".equals(detail(activity, 2)));
        // Everything after the first word becomes the server's last name.
        assertEquals("Maria Cruz", ana.last_name);

        clickRow(activity, 3);
        // Item 11 of the user type list is "Professional - Doctor".
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(11);
        waitFor(() -> "Professional - Doctor".equals(detail(activity, 3)));

        editRow(activity, 4, "Harbor University");
        waitFor(() -> "Harbor University".equals(detail(activity, 4)));
        // The user type edit reached the server, not just the screen.
        assertEquals("Professional - Doctor", ana.grade_level);

        // With the routes reset, the next update is refused and the connection alert shows.
        AccountRoutes.reset();
        clickRow(activity, 4);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "Unable to update account. Check you internet connection and try again".equals(latestAlertTitle()));
    }

    @Test
    public void signOutClearsTheAccountAndShowsTheWelcomePages() {
        AccountsTabViewActivity activity = signedIn("ana@example.com", "femur-42");
        signOut(activity);
        // Sign-out writes "false" instead of removing the key, and empties the uid; the "x"
        // default proves the key is still there.
        assertEquals("false", prefs().getString("userSignedIn", ""));
        assertEquals("", prefs().getString("uid", "x"));
        assertNull(credentials(activity));
        // The welcome pages return in place of the credentials list.
        assertNotNull(activity.findViewById(R.id.accountWelcomeSignup));
    }

    @Test
    public void thirdPartySignInTakesTheUidCookieAndSignsTheAccountsPageIn() {
        AccountsTabViewActivity accounts = open(AccountsTabViewActivity.class, null);
        click(accounts, R.id.googleLoginButton);
        Intent google = shadowOf(accounts).getNextStartedActivity();
        AccountsThirdpartyActivity page = open(AccountsThirdpartyActivity.class, google);

        // The provider's part: its page signs the user in, sets the uid cookie and finishes loading.
        String url = "https://human.anatomy-vendor.example/ws/user/sign/in/google";
        // The cookie value is quoted; the page reads the uid from the cookie once loading
        // finishes.
        android.webkit.CookieManager.getInstance().setCookie(url, "uid=\"" + AccountRoutes.signIn("ben@example.com") + "\"");
        android.webkit.WebView web = (android.webkit.WebView) page.findViewById(R.id.accountThirdpartyLoginWebView);
        // onPageFinished is called directly, as when the provider's page finishes loading.
        shadowOf(web).getWebViewClient().onPageFinished(web, url);

        waitFor(() -> credentials(accounts) != null);
        // The third-party page finishes itself once it has the uid.
        assertTrue(page.isFinishing());
        assertEquals("ben@example.com", detail(accounts, 1));
        assertEquals("Premium - All Access Mobile", detail(accounts, 0));

        // Edits after a third-party sign-in use the same session as the accounts page.
        editRow(accounts, 4, "Lakeside College");
        waitFor(() -> "Lakeside College".equals(detail(accounts, 4)));
        assertEquals("Lakeside College", AccountRoutes.user("ben@example.com").institution);
    }

    @Test
    public void groupsJoinByCodeAndShowTheServersMessageForABadCode() {
        AccountsTabViewActivity accounts = signedIn("ana@example.com", "femur-42");
        clickRow(accounts, 5);
        AccountsGroupViewActivity groups = start(accounts, AccountsGroupViewActivity.class);

        type(groups, R.id.enterGroupEditText, "NO-SUCH");
        click(groups, R.id.addGroupButton);
        // A bad code shows the server's message as the alert's message.
        waitFor(() -> "No group has the code NO-SUCH.".equals(latestAlertMessage()));

        type(groups, R.id.enterGroupEditText, "RIVER-77");
        click(groups, R.id.addGroupButton);
        waitFor(() -> "Successfully added to group Riverside Nursing".equals(latestAlertMessage()));
        ListAdapter list = ((ListView) groups.findViewById(R.id.groupAccountListView)).getAdapter();
        // The joined group is appended at the end of the list.
        assertEquals("Riverside Nursing", list.getItem(list.getCount() - 1));
        waitFor(() -> "Riverside Nursing".equals(detail(accounts, 5)));
    }

    @Test
    public void changePasswordAlertsOnAMismatchAndToastsSuccessAndFailure() {
        AccountsTabViewActivity accounts = signedIn("ana@example.com", "femur-42");
        clickRow(accounts, 6);
        ChangePasswordActivity change = start(accounts, ChangePasswordActivity.class);

        type(change, R.id.oldPasswordEditText, "femur-42");
        type(change, R.id.newPasswordEditText, "pelvis-9");
        type(change, R.id.confirmNewPasswordEditText, "pelvis-8");
        click(change, R.id.changePasswordButton);
        // The mismatch is caught before any request, so the alert is there without waiting.
        assertEquals("New password and confirm password do not match. Please try again.", latestAlertMessage());

        type(change, R.id.confirmNewPasswordEditText, "pelvis-9");
        click(change, R.id.changePasswordButton);
        waitFor(() -> "Password updated successfully".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("pelvis-9", AccountRoutes.user("ana@example.com").password);

        // A second press sends the old password again, which the server no longer accepts.
        click(change, R.id.changePasswordButton);
        waitFor(() -> "Your current password is not correct.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void forgotPasswordAsksTheServerForAResetAndToastsTheAnswer() {
        AccountsTabViewActivity accounts = open(AccountsTabViewActivity.class, null);
        click(accounts, R.id.forgotPasswordButton);
        ForgotPasswordActivity forgot = start(accounts, ForgotPasswordActivity.class);

        type(forgot, R.id.forgotPasswordEmailEditText, "nobody@example.com");
        click(forgot, R.id.forgotPasswordSendButton);
        waitFor(() -> "No account uses this email address.".equals(ShadowToast.getTextOfLatestToast()));

        type(forgot, R.id.forgotPasswordEmailEditText, "ana@example.com");
        click(forgot, R.id.forgotPasswordSendButton);
        waitFor(() -> "Password reset instructions have been sent to your email.".equals(ShadowToast.getTextOfLatestToast()));
        // RESETS records the email of each reset request in order.
        assertEquals("ana@example.com", AccountRoutes.RESETS.get(0));
    }

    @Test
    public void subscriptionScreenOpensForAPremiumUser() {
        AccountsTabViewActivity accounts = signedIn("dev@example.com", "radius-3");
        clickRow(accounts, 0);
        AccountsSubscriptionActivity subscription = start(accounts, AccountsSubscriptionActivity.class);
        assertEquals("You have a Group Premium Account", ((TextView) subscription.findViewById(R.id.accountSubscriptionTitle)).getText().toString());
    }

    @Test
    public void goPremiumIsUnpaidUntilTheStorePaysThenThePurchaseIsPostedAndCleared() {
        AccountsTabViewActivity accounts = signedIn("ana@example.com", "femur-42");
        clickRow(accounts, 0);
        GoPremiumViewActivity premium = start(accounts, GoPremiumViewActivity.class);

        click(premium, R.id.goPremiumSubscribeButton);
        // An unpaid purchase stores nothing pending.
        assertEquals("The purchase was not completed.", ShadowToast.getTextOfLatestToast());
        assertFalse(prefs().contains(Config.UNSYCED_SUBSCRIPTION_KEY));

        // Reset in finally, so later tests see an unpaid store even when the click throws.
        billing.StoreBilling.setPaidForTest(true);
        try {
            click(premium, R.id.goPremiumSubscribeButton);
        } finally {
            billing.StoreBilling.setPaidForTest(false);
        }
        // The purchase is stored as unsynced before it is posted; the key goes away only once the
        // server accepts it.
        assertTrue(prefs().contains(Config.UNSYCED_SUBSCRIPTION_KEY));
        waitFor(() -> !prefs().contains(Config.UNSYCED_SUBSCRIPTION_KEY));
        assertEquals("Subscription synced", latestAlertTitle());
        assertEquals("Premium - Mobile Only", AccountRoutes.user("ana@example.com").subscriptions.get(0).get("subscription_type"));
    }

    @Test
    public void learnMoreOpensTheFaqPage() {
        AccountsTabViewActivity accounts = open(AccountsTabViewActivity.class, null);
        click(accounts, R.id.accountWelcomeLearnButton);
        LearnMoreActivity learn = start(accounts, LearnMoreActivity.class);
        click(learn, R.id.learnMoreFaqLink);
        Intent faq = shadowOf(learn).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, faq.getAction());
        assertEquals(Config.FAQ_PAGE, faq.getDataString());
    }

    /**
     * The sign-out button sits in the last row of the credentials list.
     */
    private static void signOut(AccountsTabViewActivity activity) {
        ListView list = credentials(activity);
        list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).findViewById(R.id.signoutButton).performClick();
        // Idles so the sign-out's main-thread work is done before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void signIn(AccountsTabViewActivity activity, String email, String password) {
        type(activity, R.id.emailEditText, email);
        type(activity, R.id.passwordEditText, password);
        click(activity, R.id.signinButton);
    }

    private AccountsTabViewActivity signedIn(String email, String password) {
        AccountsTabViewActivity activity = open(AccountsTabViewActivity.class, null);
        signIn(activity, email, password);
        waitFor(() -> credentials(activity) != null);
        return activity;
    }

    /** Starts the activity that the given one asked for last, after checking that it is of the class. */
    private <T extends Activity> T start(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails at once if the last activity asked for is of another class.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return open(type, intent);
    }

    private static ListView credentials(Activity activity) {
        return (ListView) activity.findViewById(R.id.accountsCredentialsListView);
    }

    private static View row(AccountsTabViewActivity activity, int position) {
        ListView list = credentials(activity);
        return list.getAdapter().getView(position, null, list);
    }

    private static String detail(AccountsTabViewActivity activity, int position) {
        ListView list = credentials(activity);
        // null when the credentials list is absent, as before sign-in, so waitFor conditions can
        // poll it.
        return list == null ? null : ((TextView) row(activity, position).findViewById(R.id.textViewAccountsDetail)).getText().toString();
    }

    private static void clickRow(AccountsTabViewActivity activity, int position) {
        ListView list = credentials(activity);
        // The position doubles as the row id.
        list.performItemClick(row(activity, position), position, position);
    }

    /** Types the text into the row's edit dialog and presses OK. */
    private static void editRow(AccountsTabViewActivity activity, int position, String text) {
        clickRow(activity, position);
        AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(edit).getView()).setText(text);
        edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(Config.BDH_SHARED_PREFS_KEY, Context.MODE_PRIVATE);
    }

    private static String latestAlertTitle() {
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        return alert == null ? null : String.valueOf(shadowOf(alert).getTitle());
    }

    private static String latestAlertMessage() {
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        return alert == null ? null : String.valueOf(shadowOf(alert).getMessage());
    }

    /** Lets the main looper deliver the server's answers until the condition holds. */
    private static void waitFor(BooleanSupplier condition) {
        // At most 500 rounds of 10 ms, about 5 s; sleeping gives the HTTP thread time to answer,
        // and idling delivers its result to the main thread.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails if the condition still does not hold after the last round.
        assertTrue(condition.getAsBoolean());
    }
}
