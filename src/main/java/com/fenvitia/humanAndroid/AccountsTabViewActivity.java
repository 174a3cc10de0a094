/*
 * Runs the account screen: a pager that shows a welcome, a create-account and a sign-in page while
 * signed out, and one credentials page once signed in. Sign-in, sign-up and profile edits go
 * through Retrofit calls on UserService. Each success stores the uid in the BDHPreferences file
 * and then runs processUnsyncedTransactions, whose completion callback re-reads the stored
 * signed-in flag and rebuilds the pager through signinCompleteHandler. The static page fragments
 * cast getActivity() to reach the host's preferences, pager, user-type tables and shared progress
 * dialog. Local broadcasts for group updates and third-party sign-in feed into the same refresh
 * path. Sign-out clears the stored account, rebuilds the pager and broadcasts ACCOUNT_UPDATE.
 */
package com.fenvitia.humanAndroid;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bdh.Common.UserAccountProcess;

import com.dorvilor.activity.ArtisanFragmentActivity;
import com.dorvilor.incodeapi.ArtisanTrackingManager;
import com.fenvitia.humanAndroid.services.UserService;

import java.io.IOException;
import java.net.HttpCookie;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class AccountsTabViewActivity extends ArtisanFragmentActivity {

    /**
     * Backs all persistent account state: uid, the userCredentials JSON string, the userSignedIn
     * string flag and the subscription keys. The editor below is made once in onCreate and shared
     * by every writer. Each writer calls commit, which writes synchronously, so a later read in
     * the same flow sees the new values.
     */
    SharedPreferences _bdhPreferences;
    SharedPreferences.Editor _bdhPreferencesEditor;
    /**
     * Pages are switched by index from the buttons on each page: 1 is create-account and 2 is
     * sign-in, which only exist while signed out.
     */
    ViewPager aViewPager;
    /**
     * The same adapter instance is passed to setAdapter again whenever the sign-in state changes.
     * That drops the current pages and asks getCount and getItem afresh, so the page set follows
     * userSignedIn.
     */
    AccountsPagerAdapter accountPagerAdapter;
    /**
     * Held in the quoted form uid="<cookie value>" built by the sign-in and sign-up paths. It is
     * passed as the first argument of updateProfile, and it is empty until a uid has been stored.
     */
    String _uid;
    /**
     * Shared between sign-in and create-account. Whichever flow starts a request sets it.
     * signinCompleteHandler or signinFailureHandler dismisses it, and createAccountResponse does
     * so on a failed sign-up. Those handlers null-check it because a group update can reach them
     * before any sign-in has shown a dialog.
     */
    ProgressDialog accountProgress;
    /**
     * Maps each label shown to the user to the value sent to the server, and is filled in
     * onCreate. Keys must match typesList entries exactly, since a label missing here makes get
     * return null and that null is what gets sent.
     */
    HashMap<String, String> _userTypeDBValueMap = new HashMap<>();
    /**
     * The order here is the order of the choice dialogs. The index "which" they report picks a
     * label from this array, and the label is then looked up in _userTypeDBValueMap.
     */
    final String[] typesList = {"Patient", "K-12 Student", "Higher Ed Student", "Nursing Student", "Medical Student", "Other Student", "K-12 Teacher",
            "Higher Ed Instructor", "Nursing Instructor", "Medical Instructor", "Other Teacher", "Doctor", "Nurse", "Fitness/Wellness Professional", "Pharma/Device Professional",
            "Other Professional", "General Interest"};

    /**
     * Decides the page set: getCount returns 1 and getItem returns the credentials page when true,
     * and the three signed-out pages when false. It must be updated before setAdapter is called,
     * or the rebuilt pager shows the old state.
     */
    boolean userSignedIn = false;
    /**
     * Set from the close_on_signin extra. When true, signinCompleteHandler returns RESULT_OK and
     * closes this screen after a successful sign-in.
     */
    boolean closeOnSuccess = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.accounts_tab_view);

        // Hides the status bar for this window.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        // Opened in private mode under the same file name that every read and write in this screen
        // uses.
        _bdhPreferences = getApplicationContext().getSharedPreferences("BDHPreferences", MODE_PRIVATE);
        _bdhPreferencesEditor = _bdhPreferences.edit();
        _uid = _bdhPreferences.getString("uid", "");

        // String.matches tests the whole string as a regex, so only the exact value "true" counts.
        // A missing key defaults to "false", so a fresh install starts signed out.
        if (_bdhPreferences.getString("userSignedIn", "false").matches("true"))
            userSignedIn = true;
        else
            userSignedIn = false;

        //Register for broadcast messages
        LocalBroadcastManager.getInstance(this).registerReceiver(groupUpdateReceiver, new IntentFilter(Config.BDHBroadcastChannels.GROUP_UPDATE.name()));
        // Both receivers are registered here and unregistered in onDestroy. Broadcasts that arrive
        // while the activity exists but is not in front are still handled.
        LocalBroadcastManager.getInstance(this).registerReceiver(thirdpartySuccessReceiver, new IntentFilter(Config.BDHBroadcastChannels.THIRDPARTY_SUCCESS.name()));

        aViewPager = (ViewPager) findViewById(R.id.accountsViewPager);
        accountPagerAdapter = new AccountsPagerAdapter(getSupportFragmentManager());
        aViewPager.setAdapter(accountPagerAdapter);
        // With at most three pages, a limit of 3 keeps every page's fragment alive while swiping.
        // The welcome page's scroll timer keeps running while other pages show.
        aViewPager.setOffscreenPageLimit(3);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String intentVal = bundle.getString("account_fragment");
            // Only the exact extra value "signin" opens the sign-in page at index 2. Any other
            // value, or no value, leaves the pager on page 0.
            if (intentVal != null && intentVal.matches("signin"))
                aViewPager.setCurrentItem(2);
            // getBoolean returns false when the extra is absent, so by default the screen stays
            // open after sign-in.
            closeOnSuccess = bundle.getBoolean("close_on_signin");
        }

        //Map Constants
        _userTypeDBValueMap.put("Patient", "Patient/Caregiver - Patient");
        _userTypeDBValueMap.put("K-12 Student", "Student - K-12 ");
        // Example: choosing "Higher Ed Student" in a dialog sends "Student - Higher Ed" as the
        // user type on sign-up or as grade_level on a profile edit.
        _userTypeDBValueMap.put("Higher Ed Student", "Student - Higher Ed");
        _userTypeDBValueMap.put("Nursing Student", "Student - Nurse");
        _userTypeDBValueMap.put("Medical Student", "Student - Medical");
        _userTypeDBValueMap.put("Other Student", "Student - Other");
        _userTypeDBValueMap.put("K-12 Teacher", "Teacher - K-12");
        _userTypeDBValueMap.put("Higher Ed Instructor", "Teacher - Higher Ed");
        _userTypeDBValueMap.put("Nursing Instructor", "Teacher - Nurse");
        _userTypeDBValueMap.put("Medical Instructor", "Teacher - Medical");
        _userTypeDBValueMap.put("Other Teacher", "Teacher - Other");
        _userTypeDBValueMap.put("Doctor", "Professional - Doctor");
        _userTypeDBValueMap.put("Nurse", "Professional - Nurse");
        _userTypeDBValueMap.put("Fitness/Wellness Professional", "Professional - Fitness/Wellness");
        _userTypeDBValueMap.put("Pharma/Device Professional", "Professional - Pharma/Device");
        _userTypeDBValueMap.put("Other Professional", "Professional - Other");
        _userTypeDBValueMap.put("General Interest", "General Interest");
    }

    @Override
    public void onDestroy() {
        //Unregister for broadcast messages
        LocalBroadcastManager.getInstance(this).unregisterReceiver(groupUpdateReceiver);
        // Must mirror the two registrations in onCreate. A receiver left registered would keep
        // calling into this destroyed activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(thirdpartySuccessReceiver);

        super.onDestroy();
    }

    //Refresh when group update message is received
    private BroadcastReceiver groupUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            // Reruns the account processor. When it completes, it re-reads the signed-in flag and
            // rebuilds the pager, so group changes show up on the credentials page.
            processUnsyncedTransactions();
        }
    };

    //Show signed-in state when third-party sign-in succeeds
    private BroadcastReceiver thirdpartySuccessReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            // Switches to the signed-in page set when a THIRDPARTY_SUCCESS broadcast arrives. This
            // is the only way this screen learns that a third-party sign-in succeeded.
            thirdPartySuccess();
        }
    };

    /**
     * Sets the flag directly instead of reading it from preferences, and takes the uid from
     * preferences because the broadcast carries none. Unlike signinCompleteHandler, it neither
     * dismisses accountProgress nor finishes on closeOnSuccess.
     */
    private void thirdPartySuccess() {
        userSignedIn = true;
        _uid = _bdhPreferences.getString("uid", "");
        // Reapplying the same adapter rebuilds the pages, which switches the pager from three
        // pages to the single credentials page.
        aViewPager.setAdapter(accountPagerAdapter);
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////
    //      AccountsPagerAdapter
    ///////////////////////////////////////////////////////////////////////////////////////////////////////

    public class AccountsPagerAdapter extends FragmentStatePagerAdapter {

        public AccountsPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            // Signed in: the only position is 0, and it gets a new CredentialsAccountFragment.
            // Signed out: 0 is the welcome page, 1 is create-account and 2 is sign-in. The null
            // branch lies outside the range getCount allows.
            return (userSignedIn) ? new CredentialsAccountFragment() :
                    (position == 0) ? new AccountsMainFragment() :
                            (position == 1) ? new CreateAccountViewActivity() :
                                    (position == 2) ? new SigninAccountFragment() : null;
        }

        @Override
        public int getCount() {
            // Must agree with getItem: 1 page when signed in, 3 when signed out.
            return (userSignedIn) ? 1 : 3;
        }

    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////
    //      CredentialsAccountFragment
    ///////////////////////////////////////////////////////////////////////////////////////////////////////

    // The pages are static so that the fragment manager can make them again when the screen is
    // recreated; they reach the screen through getActivity().
    public static class CredentialsAccountFragment extends Fragment {
        ListView credentialsListView;
        /**
         * Adapter over the seven fixed row keys. It reads each row's value from _userDetails.
         */
        CredentialsArrayAdapter _arrayAdapter;
        HashMap<String, String> _userDetails; //Maps row keys to their displayed values

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            final AccountsTabViewActivity accounts = (AccountsTabViewActivity) getActivity();
            View rootView = inflater.inflate(R.layout.accounts_credentials_view, container, false);
            credentialsListView = (ListView) rootView.findViewById(R.id.accountsCredentialsListView);

            //Add user accounts and groups.
            ArrayList<String> _userKeys = new ArrayList<String>();
            // The order of these keys fixes the row positions that editAccountAtIndex switches on:
            // 0 Subscription, 1 Email, 2 Name, 3 Grade, 4 Institution, 5 Groups, 6 Change
            // Password. Reordering one means changing both.
            _userKeys.add("Subscription");
            _userKeys.add("Email");
            _userKeys.add("Name");
            _userKeys.add("Grade");
            _userKeys.add("Institution");
            _userKeys.add("Groups");
            _userKeys.add("Change Password");

            //Add user credentials display
            _userDetails = new HashMap<String, String>();
            // Reads the stored flag, not the activity field. When it is not "true", _userDetails
            // stays empty: rows show only their keys, and edit dialogs open with no prefilled
            // text.
            if (accounts._bdhPreferences.getString("userSignedIn", "false").matches("true")) {
                Log.i("BDH", "Signedin details: " + accounts._bdhPreferences.getString("userCredentials", ""));
                try {
                    // userCredentials holds the profile JSON. Its organizations entry is read as a
                    // string through BDHUtilities.unpackString and then parsed again as a JSON
                    // array of group objects.
                    JSONObject json = new JSONObject(accounts._bdhPreferences.getString("userCredentials", ""));
                    String jsonGroups = BDHUtilities.unpackString(json, "organizations");
                    JSONArray groups = new JSONArray(jsonGroups);

                    String groupList = "";
                    // Joins the group names with ", " and no trailing separator. For example,
                    // names A and B give "A, B", and an empty array gives an empty string.
                    for (int i = 0; i < groups.length(); i++) {
                        JSONObject group = groups.getJSONObject(i);
                        groupList += group.getString("name");
                        if (i != groups.length() - 1)
                            groupList += ", ";
                    }
                    // The subscription comes from its own preference key rather than the
                    // credentials JSON. A missing key shows as "Free User", which also makes the
                    // Premium button appear.
                    _userDetails.put(_userKeys.get(0), accounts._bdhPreferences.getString("bdh.UserSubscription", "Free User"));
                    _userDetails.put(_userKeys.get(1), BDHUtilities.unpackString(json, "email"));
                    // First and last name are joined with one space. The name editor splits that
                    // text back on spaces.
                    _userDetails.put(_userKeys.get(2), BDHUtilities.unpackString(json, "first_name") + " " + BDHUtilities.unpackString(json, "last_name"));
                    _userDetails.put(_userKeys.get(3), BDHUtilities.unpackString(json, "grade_level"));
                    _userDetails.put(_userKeys.get(4), BDHUtilities.unpackString(json, "institution"));
                    _userDetails.put(_userKeys.get(5), groupList);
                    // A fixed mask; the row exists only to lead to the change-password screen.
                    _userDetails.put(_userKeys.get(6), "*******");
                } catch (JSONException e) {
                    // Every put comes after the organizations parsing, so a JSONException there
                    // leaves _userDetails with no entries and the rows show only keys.
                    Log.i("BDH", "FATAL ERROR: Saved user credentials have invalid JSON object");
                }
            }

            //Set Credentials List View
            _arrayAdapter = new CredentialsArrayAdapter(getActivity(), R.layout.row_accounts_list_view, _userKeys);
            credentialsListView.setAdapter(_arrayAdapter);
            credentialsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The position follows _userKeys. A tap on the footer reports position 7,
                    // which matches no branch in editAccountAtIndex, so nothing happens.
                    editAccountAtIndex(position);
                }
            });

            // The footer holds the sign-out button and scrolls with the list as its last item.
            RelativeLayout footerView = (RelativeLayout) getActivity().getLayoutInflater().inflate(R.layout.accounts_credentials_footer_view, null);
            credentialsListView.addFooterView(footerView);

            Button logoutButton = (Button) footerView.findViewById(R.id.signoutButton);
            logoutButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sign-out rebuilds the pager, which replaces this fragment with the
                    // signed-out pages.
                    accounts.onSignoutButtonHandle();
                }
            });

            return rootView;
        }

        /**
         * Dispatches a row tap by position. 0 opens a subscription screen, 2 and 4 open text
         * editors, 3 opens a user-type chooser, and 5 and 6 open other screens. Position 1 (Email)
         * and any other position do nothing. The Premium button in a row also calls this method.
         */
        private void editAccountAtIndex(int position) {
            final AccountsTabViewActivity accounts = (AccountsTabViewActivity) getActivity();
            if (position == 0) {
                //Check if user is premium
                if (accounts._bdhPreferences.getString("bdh.UserSubscription", "Free User").matches("Free User")) {
                    ArtisanTrackingManager.trackEvent("Go Premium - From Accounts");
                    startActivity(new Intent(getActivity(), GoPremiumViewActivity.class));
                } else
                    startActivity(new Intent(getActivity(), AccountsSubscriptionActivity.class));
            } else if (position == 2) {
                //Edit name: First Last
                final AlertDialog.Builder update = new AlertDialog.Builder(getActivity());
                update.setMessage("Update your name");
                final EditText text = new EditText(getActivity());
                // Prefills the editor with the shown name, found through the row's key. The field
                // is empty when no details were loaded.
                text.setText(_userDetails.get(_arrayAdapter.getItem(position)));
                update.setView(text);

                update.setPositiveButton("Update", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Starts from the stored credentials JSON, not from the displayed values.
                        // Every other field is sent back exactly as stored, with only the name
                        // keys replaced.
                        String response = accounts._bdhPreferences.getString("userCredentials", "");
                        try {
                            JSONObject json = new JSONObject(response);
                            String firstName = "";
                            String lastName = "";

                            // The first word becomes first_name and the rest, rejoined with single
                            // spaces, become last_name. For example, "Mary Ann Smith" gives first
                            // "Mary" and last "Ann Smith", and a single word leaves last_name
                            // empty.
                            String[] splitName = text.getText().toString().split(" ");
                            if (splitName.length > 0) {
                                firstName = splitName[0];
                                for (int i = 1; i < splitName.length; i++) {
                                    lastName += splitName[i];
                                    if (i < splitName.length - 1)
                                        lastName += " ";
                                }
                            }
                            json.put("first_name", firstName);
                            json.put("last_name", lastName);

                            // The stored userCredentials string is not changed here. The page
                            // shows the new name only after a successful update has rerun
                            // processUnsyncedTransactions and the pager has been rebuilt.
                            sendEditAccountPost(json);
                        } catch (JSONException e) {
                        }
                    }
                });
                update.setNegativeButton("Cancel", null);
                update.show();
            } else if (position == 3) {
                AlertDialog.Builder userTypeDialog = new AlertDialog.Builder(getActivity());
                userTypeDialog.setTitle("Select User Type")
                        .setItems(accounts.typesList, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Maps the chosen label to its server value and stores it under
                                // grade_level, which the Grade row displays. For example, "Nurse"
                                // is sent as "Professional - Nurse".
                                String userType = accounts._userTypeDBValueMap.get(accounts.typesList[which]);
                                String response = accounts._bdhPreferences.getString("userCredentials", "");
                                try {
                                    JSONObject json = new JSONObject(response);
                                    json.put("grade_level", userType);
                                    sendEditAccountPost(json);
                                } catch (JSONException e) {
                                }
                            }
                        });
                userTypeDialog.show();
            } else if (position == 4) {
                //Edit institution
                final AlertDialog.Builder update = new AlertDialog.Builder(getActivity());
                update.setMessage("Update your Institution");
                final EditText text = new EditText(getActivity());
                // Prefills the editor with the shown institution, or nothing when no details were
                // loaded.
                text.setText(_userDetails.get(_arrayAdapter.getItem(position)));
                update.setView(text);

                update.setPositiveButton("Update", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        String response = accounts._bdhPreferences.getString("userCredentials", "");
                        try {
                            JSONObject json = new JSONObject(response);
                            // The text is sent exactly as typed, and an empty field clears the
                            // institution.
                            json.put("institution", text.getText().toString());
                            sendEditAccountPost(json);
                        } catch (JSONException e) {
                        }
                    }
                });
                update.setNegativeButton("Cancel", null);
                update.show();
            } else if (position == 5) {
                //User Groups
                Intent intent = new Intent(getActivity(), AccountsGroupViewActivity.class);
                startActivity(intent);
            } else if (position == 6) {
                //Change password
                Intent intent = new Intent(getActivity(), ChangePasswordActivity.class);
                startActivity(intent);
            }
        }

        /**
         * Sends the whole edited profile as string fields to updateProfile for the current _uid,
         * with a blocking progress dialog. A 2xx reply reruns processUnsyncedTransactions to
         * refresh the screen. Any other reply, and a network failure, show
         * editAccountUpdateFailure.
         */
        private void sendEditAccountPost(JSONObject json) {
            final AccountsTabViewActivity accounts = (AccountsTabViewActivity) getActivity();
            try {
                // An indeterminate dialog. Outside taps are turned off so it stays up until one of
                // the callbacks dismisses it.
                final ProgressDialog progress = ProgressDialog.show(accounts, "", "Updating account. Please wait...", true);
                progress.setCanceledOnTouchOutside(false);
                progress.show();

                HashMap<String, String> updatedMap = new HashMap<String, String>();
                // Flattens each top-level key to a string with toString. For example, an
                // organizations array is sent as its JSON text, and a JSON null is sent as "null".
                Iterator<String> itr = json.keys();
                while (itr.hasNext()) {
                    String key = itr.next();
                    updatedMap.put(key, json.get(key).toString());
                }
                // _uid is passed in its stored quoted form.
                UserService.USER_SERVICE_INTERFACE.updateProfile(accounts._uid, updatedMap).enqueue(new retrofit2.Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        // isSuccessful is true only for HTTP status codes 200 to 299.
                        boolean success = response.isSuccessful();
                        progress.dismiss();
                        // No success dialog is shown. The account processor's completion rebuilds
                        // the pager, which recreates this page with the fresh values.
                        if (success)
                            accounts.processUnsyncedTransactions();
                        else
                            editAccountUpdateFailure();
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        progress.dismiss();
                        editAccountUpdateFailure();
                    }
                });
            } catch (JSONException e) {
            }
        }

        /**
         * Uses this fragment's getActivity() for the alert, so it relies on the fragment still
         * being attached when the reply arrives.
         */
        private void editAccountUpdateFailure() {
            AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
            alert.setTitle("Unable to update account. Check you internet connection and try again")
                    .setPositiveButton("OK", null);
            alert.show();
        }

        ///////////////////////////////////////////////////////////////////////////////////////////////////////
        //      CredentialsArrayAdapter
        ///////////////////////////////////////////////////////////////////////////////////////////////////////

        private class CredentialsArrayAdapter extends ArrayAdapter<String> {

            /**
             * Taken once from the context passed in, and used by getView to inflate rows.
             */
            private LayoutInflater _inflater = null;

            public CredentialsArrayAdapter(Context context, int textViewResourceId, ArrayList<String> accountKeys) {
                super(context, textViewResourceId, accountKeys);
                _inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            }

            /**
             * Ids equal positions, and hasStableIds reports true. This holds because the key list
             * is fixed for the adapter's lifetime.
             */
            @Override
            public long getItemId(int pos) {
                return pos;
            }

            @Override
            public boolean hasStableIds() {
                return true;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Inflate the view since it does not exist
                if (convertView == null) {
                    // Recycled rows keep their old state, which is why every text and visibility
                    // below is set on each call and a reused row never shows a previous row's
                    // button or arrow.
                    convertView = _inflater.inflate(R.layout.row_accounts_list_view, null);
                }

                String key = getItem(position);
                TextView title = (TextView) convertView.findViewById(R.id.textViewAccountsTitle);
                title.setText(key);

                String value = _userDetails.get(key);
                TextView detail = (TextView) convertView.findViewById(R.id.textViewAccountsDetail);
                detail.setText(value);

                convertView.setTag(position);

                //Forward arrow
                ImageView arrow = (ImageView) convertView.findViewById(R.id.accountRowArrow);

                //Add Premium Pay button
                Button premium = (Button) convertView.findViewById(R.id.accountDetailPremiumButton);
                // The row position travels in the button's tag. A tap runs editAccountAtIndex with
                // that position, which is 0 in practice because the button is visible only on the
                // Subscription row.
                premium.setTag(position);
                premium.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        int position = (Integer) v.getTag();
                        editAccountAtIndex(position);
                    }
                });
                // The Premium button shows only on the subscription row for free users. value is
                // null when no details are loaded, and then the button stays hidden.
                if (key.matches("Subscription") && value != null && value.matches("Free User")) {
                    premium.setVisibility(View.VISIBLE);
                    arrow.setVisibility(View.GONE);
                } else {
                    premium.setVisibility(View.GONE);
                    arrow.setVisibility(View.VISIBLE);
                }
                //Email is not editable - remove forward arrow
                if (key.matches("Email"))
                    arrow.setVisibility(View.GONE);

                return convertView;
            }
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////
    //      SigninAccountFragment
    ///////////////////////////////////////////////////////////////////////////////////////////////////////

    public static class SigninAccountFragment extends Fragment {
        EditText _emailTextView;
        EditText _passwordTextView;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            final AccountsTabViewActivity accounts = (AccountsTabViewActivity) getActivity();
            View rootView = inflater.inflate(R.layout.account_signin_fragment, container, false);
            _emailTextView = (EditText) rootView.findViewById(R.id.emailEditText);
            _passwordTextView = (EditText) rootView.findViewById(R.id.passwordEditText);
            // Lets the keyboard submit the form from the password field without pressing the
            // sign-in button.
            _passwordTextView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Submits on a hardware Enter key event or on the keyboard's Done action.
                    // Returning false leaves the field's default handling of the action in place.
                    if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE))
                        accounts.onLoginButtonClick(_emailTextView.getText().toString(), _passwordTextView.getText().toString());
                    return false;
                }
            });

            Button signinButton = (Button) rootView.findViewById(R.id.signinButton);
            signinButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sends the fields exactly as typed; onLoginButtonClick does no checks for
                    // empty input.
                    accounts.onLoginButtonClick(_emailTextView.getText().toString(), _passwordTextView.getText().toString());
                }
            });

            Button notMember = (Button) rootView.findViewById(R.id.buttonNotMember);
            notMember.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Index 1 is the create-account page in the signed-out page set.
                    accounts.aViewPager.setCurrentItem(1);
                }
            });

            Button forgotPassword = (Button) rootView.findViewById(R.id.forgotPasswordButton);
            forgotPassword.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showForgotPasswordActivity();
                }
            });

            Button googleLogin = (Button) rootView.findViewById(R.id.googleLoginButton);
            googleLogin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), AccountsThirdpartyActivity.class);
                    // Type 0 here and type 1 on the other button tell the third-party screen which
                    // provider was chosen. This screen learns of success only through the
                    // THIRDPARTY_SUCCESS receiver registered in onCreate.
                    intent.putExtra("type", 0);
                    startActivity(intent);
                }
            });

            Button facebookLogin = (Button) rootView.findViewById(R.id.facebookLoginButton);
            facebookLogin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), AccountsThirdpartyActivity.class);
                    intent.putExtra("type", 1);
                    startActivity(intent);
                }
            });

            return rootView;
        }

        private void showForgotPasswordActivity() {
            Intent intent = new Intent(getActivity(), ForgotPasswordActivity.class);
            getActivity().startActivity(intent);
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////
    //      AccountsMainFragment
    ///////////////////////////////////////////////////////////////////////////////////////////////////////

    public static class AccountsMainFragment extends Fragment {
        LinearLayout thumbnailLinearLayout;
        HorizontalScrollView thumbnailScrollView;
        int direction = 1;                    // 1 is right, -1 is left
        /**
         * Refreshed from the thumbnail row's width on every timer tick, and used as the bound for
         * reversing direction.
         */
        int thumbnailScrollWidth = 0;
        Handler thumbnailHandler = new Handler();
        /**
         * Runs one scroll step and then reposts itself 20 ms later. It keeps running until
         * onDestroy removes it, even while another page is showing.
         */
        Runnable thumbnailTimer = new Runnable() {
            @Override
            public void run() {
                updateThumbnailScrollView();
                thumbnailHandler.postDelayed(this, 20);
            }
        };

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            final AccountsTabViewActivity accounts = (AccountsTabViewActivity) getActivity();
            View rootView = inflater.inflate(R.layout.accounts_welcome_view, container, false);

            thumbnailScrollView = (HorizontalScrollView) rootView.findViewById(R.id.accountsThumbnailHorizontalLayout);
            thumbnailLinearLayout = (LinearLayout) rootView.findViewById(R.id.accountsThumbnailLinearLayout);

            final int[] thumbRes = {R.drawable.abdominal_pain, R.drawable.acne, R.drawable.acute_bronchitis, R.drawable.ankylosing_spondylitis, R.drawable.brain_cross_section,
                    R.drawable.claudication, R.drawable.diabetic_nerve_problems, R.drawable.dry_eyes, R.drawable.ear_cross_section, R.drawable.gerd,
                    R.drawable.heart_attack, R.drawable.kawasaki_disease};
            // Adds the twelve thumbnails to the horizontal row in array order.
            for (int i = 0; i < thumbRes.length; i++) {
                ImageView img = new ImageView(getActivity());
                // The 350 here is in raw pixels, while the gap below goes through dpToPixel.
                img.setLayoutParams(new ViewGroup.LayoutParams(350, 350));
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(img.getLayoutParams());
                params.setMargins(0, 0, BDHUtilities.dpToPixel(20, getActivity()), 0);
                // The last thumbnail gets no right margin, so the row ends flush while the others
                // are separated by dpToPixel(20) pixels.
                if (i == thumbRes.length - 1)
                    params.setMargins(0, 0, 0, 0);
                img.setLayoutParams(params);

                img.setBackgroundResource(thumbRes[i]);
                thumbnailLinearLayout.addView(img);
            }

            //Action buttons
            Button signup = (Button) rootView.findViewById(R.id.accountWelcomeSignup);
            signup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    accounts.aViewPager.setCurrentItem(1);
                }
            });

            Button already = (Button) rootView.findViewById(R.id.accountWelcomeAlreadyMember);
            already.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    accounts.aViewPager.setCurrentItem(2);
                }
            });

            Button learn = (Button) rootView.findViewById(R.id.accountWelcomeLearnButton);
            learn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showLearnMoreActivity();
                }
            });

            // Read before the view has been laid out. updateThumbnailScrollView re-reads the width
            // on each tick, so this value only stands until the first tick.
            thumbnailScrollWidth = thumbnailScrollView.getChildAt(0).getWidth();
            // The first step runs 20 ms after the view is created.
            thumbnailHandler.postDelayed(thumbnailTimer, 20);

            return rootView;
        }

        @Override
        public void onDestroy() {
            // Stops the self-reposting timer; nothing else ever stops it.
            thumbnailHandler.removeCallbacks(thumbnailTimer);
            super.onDestroy();
        }

        /**
         * Moves the row 2 pixels per call. It reverses to the left when the scroll position is
         * within 10 pixels of the row's width, and back to the right when it is at or below 10.
         * For example, at scrollX 5 the direction becomes 1 and the next position is 7.
         */
        public void updateThumbnailScrollView() {
            thumbnailScrollWidth = thumbnailLinearLayout.getWidth();
            int _currX = thumbnailScrollView.getScrollX();

            // If we are at the end, set flag to move left
            if (_currX >= thumbnailScrollWidth - 10)
                direction = -1;
            else if (_currX <= 10)
                direction = 1;

            // With a tick every 20 ms this is roughly 100 pixels per second, not counting any
            // delay in the handler.
            int newX = _currX + direction * 2;
            thumbnailScrollView.scrollTo(newX, 0);
        }

        private void showLearnMoreActivity() {
            startActivity(new Intent(getActivity(), LearnMoreActivity.class));
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////
    //      CreateAccountViewActivity
    ///////////////////////////////////////////////////////////////////////////////////////////////////////

    public static class CreateAccountViewActivity extends Fragment {
        EditText _createName = null;
        EditText _createEmail = null;
        EditText _createPassword = null;
        Button _createUserTypeButton = null;
        /**
         * Holds the server value from _userTypeDBValueMap, not the label. It stays empty until a
         * type is picked, and the create button refuses to send until then.
         */
        String _createUserType = "";
        Button _createAccountButton = null;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            final AccountsTabViewActivity accounts = (AccountsTabViewActivity) getActivity();
            View rootView = inflater.inflate(R.layout.account_create_fragment, container, false);
            _createName = (EditText) rootView.findViewById(R.id.editTextCreateName);
            _createEmail = (EditText) rootView.findViewById(R.id.editTextCreateEmail);
            _createPassword = (EditText) rootView.findViewById(R.id.editTextCreatePassword);
            _createUserTypeButton = (Button) rootView.findViewById(R.id.buttonCreateUserType);

            _createUserTypeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showUserTypes();
                }
            });

            _createAccountButton = (Button) rootView.findViewById(R.id.buttonCreateSignupButton);
            _createAccountButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onCreateAccountButtonClick();
                }
            });

            Button alreadyMemberButton = (Button) rootView.findViewById(R.id.buttonAlreadyMember);
            alreadyMemberButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    accounts.aViewPager.setCurrentItem(2);
                }
            });

            TextView privacy = (TextView) rootView.findViewById(R.id.createAccountPrivacyText);
            privacy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String link = "https://www.company.example/privacy";
                    Intent privacyPage = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                    startActivity(privacyPage);
                }
            });

            TextView terms = (TextView) rootView.findViewById(R.id.createAccountTOSText);
            terms.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String link = "https://www.company.example/terms";
                    Intent termsPage = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                    startActivity(termsPage);
                }
            });

            return rootView;
        }

        /**
         * Checks the fields in a fixed order (name, user type, email, password) and alerts only
         * for the first empty one. Once all four are filled, it signs up with the name split into
         * first and last.
         */
        private void onCreateAccountButtonClick() {
            final AccountsTabViewActivity accounts = (AccountsTabViewActivity) getActivity();
            if (_createName.getText().toString().isEmpty())
                alertUser("Name required", "Please enter your name");
            else if (_createUserType.isEmpty())
                alertUser("User Type required", "Please select the User Type");
            else if (_createEmail.getText().toString().isEmpty())
                alertUser("Email required", "Please enter your email address.");
            else if (_createPassword.getText().toString().isEmpty())
                alertUser("Password required", "Please specify a password.");
            else {
                // Stored on the activity so the shared handlers (signinCompleteHandler,
                // signinFailureHandler, createAccountResponse) can dismiss it.
                accounts.accountProgress = ProgressDialog.show(getActivity(), "", "Creating account. Please wait...");
                String email = _createEmail.getText().toString();
                String password = _createPassword.getText().toString();
                String firstName = "";
                String lastName = "";
                // The same split as the name editor: the first word is the first name and the
                // rest, joined with spaces, is the last name.
                String[] splitName = _createName.getText().toString().split(" ");
                if (splitName.length > 0) {
                    firstName = splitName[0];
                    for (int i = 1; i < splitName.length; i++) {
                        lastName += splitName[i];
                        if (i < splitName.length - 1)
                            lastName += " ";
                    }
                }

                // The user type is the server value chosen in showUserTypes. The other arguments
                // are passed as entered.
                UserService.USER_SERVICE_INTERFACE.signUpUser(email, password, _createUserType, "false", firstName, lastName).enqueue(new retrofit2.Callback<ResponseBody>() {
                    // Kept on the callback object so onFailure can pass the defaults: false, empty
                    // body, empty uid and -1. These lead createAccountResponse to its general
                    // alert.
                    boolean success = false;
                    String responseString = "";
                    String uid = "";
                    int statusCode = -1;

                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        statusCode = response.code();
                        success = response.isSuccessful();
                        try {
                            // Reads either the success body or the error body as one string. An
                            // exception here is swallowed, which leaves responseString empty but
                            // still goes on to createAccountResponse.
                            responseString = success ? response.body().string() : response.errorBody().string();
                            String cookieHeader = response.headers().get("Set-Cookie");
                            if (cookieHeader != null) {
                                List<HttpCookie> cookies = HttpCookie.parse(cookieHeader);
                                for (int i = 0; i < cookies.size(); i++) {
                                    // Takes the value of any cookie named uid from the one
                                    // Set-Cookie value read above; when several match, the last
                                    // one wins.
                                    if (cookies.get(i).getName().equals("uid")) {
                                        uid = cookies.get(i).getValue();
                                        Log.i("BDH", "Create Account Key: " + cookies.get(i).getName());
                                    }
                                }
                            }
                        } catch (IOException e) {
                        } catch (Exception ex) {
                        }
                        createAccountResponse(accounts, success, responseString, uid, statusCode);
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        createAccountResponse(accounts, success, responseString, uid, statusCode);
                    }
                });
            }
        }

        // accounts is the screen that sent the request; the answer may come after the page has left it.
        private void createAccountResponse(AccountsTabViewActivity accounts, boolean _success, String response, String _uid, int statusCode) {
            if (_success) {
                // Wraps the raw cookie value as uid="value", the same stored form the sign-in path
                // uses. For example, abc becomes uid="abc".
                _uid = "uid=\"" + _uid + "\"";
                Log.i("BDH", "Create account success");
                accounts._bdhPreferencesEditor.putString("uid", _uid);
                accounts._bdhPreferencesEditor.commit(); //Commit to file
                accounts._uid = _uid;
                // Continues into the shared sign-in flow. Its completion or failure handler
                // dismisses accountProgress, so the progress dialog is not dismissed on this
                // branch.
                accounts.processUnsyncedTransactions();
            } else {
                accounts.accountProgress.dismiss();
                try {
                    // An empty or non-JSON error body (a network failure gives an empty one)
                    // throws JSONException, and a general alert is shown instead.
                    JSONObject json = new JSONObject(response);
                    // Expects an error body shaped as {"error":{"message":...}}. A body without an
                    // error key throws JSONException and falls to the general alert.
                    JSONObject jsonErr = (JSONObject) json.get("error");
                    AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                    alert.setTitle(jsonErr.get("message").toString())
                            .setPositiveButton("OK", null);
                    alert.show();
                } catch (JSONException e) {
                    e.printStackTrace();
                    alertUser("Unable to create account", "Check your internet connection and try again.");
                }
            }
            Log.i("BDH", response);
        }

        /**
         * Shows the labels from typesList and stores the mapped server value. The button then
         * shows that server value, for example "Student - Nurse", instead of the label.
         */
        private void showUserTypes() {
            final AccountsTabViewActivity accounts = (AccountsTabViewActivity) getActivity();
            AlertDialog.Builder userTypeDialog = new AlertDialog.Builder(getActivity());
            userTypeDialog.setTitle("Select User Type")
                    .setItems(accounts.typesList, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            _createUserType = accounts._userTypeDBValueMap.get(accounts.typesList[which]);
                            _createUserTypeButton.setText(_createUserType);
                        }
                    });
            userTypeDialog.show();
        }

        /**
         * A plain one-button alert, used for validation messages and the general sign-up failure.
         */
        private void alertUser(String title, String message) {
            AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
            alert.setTitle(title);
            alert.setMessage(message);
            alert.setPositiveButton("OK", null);
            alert.show();
        }

    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////
    //      SIGNIN
    ///////////////////////////////////////////////////////////////////////////////////////////////////////

    protected void onLoginButtonClick(String _email, String _password) {
        // Shows the shared progress dialog, then signs in asynchronously. A 2xx reply stores the
        // uid and runs processUnsyncedTransactions. Any other reply, and a network failure, go to
        // signinFailureHandler.
        accountProgress = ProgressDialog.show(AccountsTabViewActivity.this, "", "Logging in. Please wait...");

        UserService.USER_SERVICE_INTERFACE.signInUser(_email, _password).enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String uid = "";
                boolean success = response.isSuccessful();

                //Extract uid
                String cookieHeader = response.headers().get("Set-Cookie");
                if (cookieHeader != null) {
                    List<HttpCookie> cookies = HttpCookie.parse(cookieHeader);
                    for (int i = 0; i < cookies.size(); i++) {
                        Log.i("BDH", "Key: " + cookies.get(i).getName());
                        if (cookies.get(i).getName().equals("uid"))
                            uid = cookies.get(i).getValue();
                    }
                }

                if (success) {
                    // Stores the uid in quoted form in both the field and preferences before the
                    // account processor runs, so the processor and later profile edits can read
                    // it.
                    _uid = "uid=\"" + uid + "\"";
                    Log.i("BDH", "UID received");
                    _bdhPreferencesEditor.putString("uid", _uid);
                    _bdhPreferencesEditor.commit(); //Commit to file
                    processUnsyncedTransactions();
                } else {
                    // An empty or null extracted message makes signinFailureHandler fall back to
                    // its generic text.
                    String errorMessage = BDHUtilities.extractErrorMessage(response);
                    signinFailureHandler(errorMessage);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A network failure passes an empty message, so the user sees the generic
                // wrong-credentials text.
                signinFailureHandler("");
            }
        });
    }

    // Logins successful. Grab Remote Data.
    private void processUnsyncedTransactions() {
        // Shared by sign-in, sign-up, profile edits and group updates. Every caller ends in
        // signinCompleteHandler or signinFailureHandler, so a failed refresh after a profile edit
        // also shows the sign-in failure alert.
        UserAccountProcess accountProcessor = new UserAccountProcess(this) {
            @Override
            public void onUserAccountCompleteCallback() {
                // Re-reads the stored flag instead of assuming success. The rebuilt pager follows
                // whatever state is stored after the processor finishes.
                if (_bdhPreferences.getString("userSignedIn", "false").matches("true"))
                    userSignedIn = true;
                else
                    userSignedIn = false;
                // Must come after the flag update, because it rebuilds the pager from
                // userSignedIn.
                signinCompleteHandler();
            }

            @Override
            public void onUserAccountFailureCallback() {
                signinFailureHandler("");
            }
        };
        // The callbacks above run only after execute has been called.
        accountProcessor.execute();
    }

    /**
     * Ends every successful refresh: it dismisses any progress dialog, rebuilds the pages for the
     * current userSignedIn, and finishes with RESULT_OK only when the caller asked for it.
     */
    private void signinCompleteHandler() {
        if (accountProgress != null)
            accountProgress.dismiss();

        //Reload pages for the current sign-in state
        aViewPager.setAdapter(accountPagerAdapter);

        //Return to calling view if requested
        if (closeOnSuccess) {
            // The result carries an empty intent; the caller only learns that sign-in succeeded.
            setResult(RESULT_OK, new Intent());
            finish();
        }
    }

    /**
     * Shows a sign-in failure alert and then dismisses any progress dialog. Callers pass "" when
     * there is no server message.
     */
    private void signinFailureHandler(String errorMessage) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("Unable to Sign In ");
        // A null or empty message shows the generic wrong-credentials text; anything else is shown
        // as given.
        if (errorMessage == null || errorMessage.equals(""))
            alert.setMessage("Wrong email or password. Please try again or check your internet connection.");
        else
            alert.setMessage(errorMessage);
        alert.setPositiveButton("OK", null);
        alert.show();

        if (accountProgress != null)
            accountProgress.dismiss();
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////
    //      ActionBar
    ///////////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The action-bar Up button closes the screen without setting a result, so the caller gets
        // the default RESULT_CANCELED.
        switch (menuItem.getItemId()) {
            case android.R.id.home: {
                finish();
                return true;
            }
            default:
                break;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////
    //      SIGNOUT
    ///////////////////////////////////////////////////////////////////////////////////////////////////////

    private void onSignoutButtonHandle() {
        // wipe cookie
        _bdhPreferencesEditor.putString("uid", "");
        // Resets every stored account key to its signed-out default. The subscription goes back to
        // "Free User", matching the default every reader uses when the key is missing.
        _bdhPreferencesEditor.putString("userCredentials", "");
        _bdhPreferencesEditor.putString("userSignedIn", "false");
        _bdhPreferencesEditor.putString("bdh.UserSubscription", "Free User");
        _bdhPreferencesEditor.putString("bdh.UserSubscriptionDetails", "");
        _bdhPreferencesEditor.commit(); // commit to file

        // Must be cleared before setAdapter so getCount returns 3 and the signed-out pages come
        // back.
        userSignedIn = false;
        aViewPager.setAdapter(accountPagerAdapter);

        //Notify others that account is being updated
        Intent intent = new Intent(Config.BDHBroadcastChannels.ACCOUNT_UPDATE.name());
        // Tells other parts of the app that the account changed; this activity registers no
        // receiver for ACCOUNT_UPDATE.
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
