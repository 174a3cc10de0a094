/*
 * Brings an account's local state up to date after sign-in by chaining calls to the user service.
 * Each step starts the next one from its response callback, and execute is the entry point. First,
 * any pending subscription saved in preferences is sent. Then come the credentials fetch, a web
 * subscription check and a mobile subscription check. Results go into the "BDHPreferences" store
 * through a single shared editor. The chain ends with an ACCOUNT_UPDATE local broadcast plus an
 * overridable success hook, or with a toast plus an overridable failure hook.
 */
package bdh.Common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.Toast;

import com.fenvitia.humanAndroid.Config;
import com.fenvitia.humanAndroid.services.UserService;

import java.io.IOException;
import java.net.HttpCookie;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UserAccountProcess
{
   Activity context;
   SharedPreferences _bdhPreferences;
   SharedPreferences.Editor _bdhPreferencesEditor;
   String _uid;
   /**
    * Set to true only after credentials have been fetched and stored.
    */
   boolean userSignedIn = false;

   public UserAccountProcess(Activity ctx)
   {
      this.context = ctx;
      // Mode 0 is MODE_PRIVATE. This is the same preference file that ShareHandler reads its uid
      // from.
      _bdhPreferences = context.getSharedPreferences("BDHPreferences", 0);
      // A single editor serves every callback, so each commit writes all the values put since the
      // previous commit.
      _bdhPreferencesEditor = _bdhPreferences.edit();
      // The uid is read once, here. When it is missing, the problem is only logged, and every
      // later call goes out with an empty uid.
      _uid = _bdhPreferences.getString("uid", "");

      if (_uid.isEmpty())
      {
         Log.i("BDH", "UserAccountProcess: Fatal error the uid parameter is not stored in SharedPreferences");
      }
   }

   public void execute()
   {
      processUnsyncedTransactions();
   }

   private void processUnsyncedTransactions()
   {
      // A pending subscription is stored as a JSON object string. Its values are copied into a
      // flat string map for the sync request.
      if (_bdhPreferences.contains("bdh.unsyncedSubscription"))
      {
         try
         {
            JSONObject transactionObject = new JSONObject(_bdhPreferences.getString("bdh.unsyncedSubscription", ""));
            HashMap<String, String> unsyncedSubscriptionMap = new HashMap<String, String>();
            Iterator<?> keys = transactionObject.keys();
            while (keys.hasNext())
            {
               String key = (String) keys.next();
               unsyncedSubscriptionMap.put(key, transactionObject.getString(key));
            }

            Call<ResponseBody> call = UserService.USER_SERVICE_INTERFACE.syncSubscription(_uid, unsyncedSubscriptionMap);
            call.enqueue(new Callback<ResponseBody>()
            {
               @Override public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response)
               {
                  boolean status = response.isSuccessful();
                  String headerString = response.headers().get("Set-Cookie");
                  if (headerString != null)
                  {
                     List<HttpCookie> cookies = HttpCookie.parse(headerString);
                     for (int i = 0; i < cookies.size(); ++i)
                     {
                        Log.i("BDH", "Key: " + cookies.get(i).getName());
                        if (cookies.get(i).getName().equals("uid"))
                        {
                           cookies.get(i).getValue();
                        }
                     }
                  }

                  // The pending entry is removed only after a successful response. A failed or
                  // errored sync leaves it stored for the next run of execute.
                  if (status)
                  {
                     AlertDialog.Builder alert = new AlertDialog.Builder(context);
                     alert.setTitle("Subscription synced")
                           .setMessage("Your Premium subscription has been synced to your account. Enjoy the premium experience accross Human platform");
                     alert.setPositiveButton("Enjoy", null);
                     alert.show();

                     _bdhPreferencesEditor.remove("bdh.unsyncedSubscription");
                     _bdhPreferencesEditor.commit();
                  }
               }

               @Override public void onFailure(Call<ResponseBody> call, Throwable t)
               {

               }

            });
         } catch (JSONException e)
         {
            // The catch does not return, so the failure hook fires here and the sequence still
            // goes on to the credentials fetch below.
            signinFailureHandler();
         }

      }
      // This runs whether or not a pending subscription exists. It does not wait for the sync
      // response, so the two requests are in flight together.
      fetchUserCredentials();
   }

   /**
    * First function to fetch the user Token from the server after the login a set off calls are made to determine the state of the user and his subscription status
    */
   private void fetchUserCredentials()
   {
      Call<ResponseBody> call = UserService.USER_SERVICE_INTERFACE.getCredentials(_uid);
      call.enqueue(new Callback<ResponseBody>()
      {
         @Override public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response)
         {
            boolean status = response.isSuccessful();
            String token = "";
            try
            {
               // Retrofit gives a null body for a non-success response, so string() throws here.
               // The catch then clears status, and the chain fails.
               token = response.body().string();
               // Only validates that the response is JSON.
               new JSONObject(token);
            } catch (Exception e)
            {
               Log.i("BDH", "Invalid JSON: ");
               e.printStackTrace();
               status = false;
            }
            if (status)
            {
               // The raw JSON text is stored as the credentials, and the sign-in flag is kept as
               // the string "true".
               _bdhPreferencesEditor.putString("userCredentials", token);
               _bdhPreferencesEditor.putString("userSignedIn", "true");
               _bdhPreferencesEditor.commit();
               userSignedIn = true;
               checkUserFreePremium();
            } else
            {
               signinFailureHandler();
            }
         }

         @Override public void onFailure(Call<ResponseBody> call, Throwable t)
         {
            signinFailureHandler();
         }
      });
   }

   /**
    * This service checks if the user is a web user and is premium on the web platform.
    */
   private void checkUserFreePremium()
   {
      Call<ResponseBody> call = UserService.USER_SERVICE_INTERFACE.checkUserSubscription(_uid);
      call.enqueue(new Callback<ResponseBody>()
      {
         @Override public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response)
         {
            // An "enterprise" status maps to "Premium Group", and every other status on a
            // successful response maps to "Premium - All Access Mobile". A non-success response
            // means "Free User". If parsing fails, no tier is written in this step.
            boolean status = response.isSuccessful();
            String subscriptionDetails = "";
            if (status)
            {
               try
               {
                  subscriptionDetails = response.body().string();
                  JSONObject userSubscriptionObject = new JSONObject(subscriptionDetails);
                  if (userSubscriptionObject.getString("status").equals("enterprise"))
                  {
                     _bdhPreferencesEditor.putString("bdh.UserSubscription", "Premium Group");
                  } else
                  {
                     _bdhPreferencesEditor.putString("bdh.UserSubscription", "Premium - All Access Mobile");
                  }
               } catch (JSONException e)
               {

               } catch (Exception e)
               {

               }
               Log.i("BDH", "Web-Mobile Premium user");
            } else
            {
               _bdhPreferencesEditor.putString("bdh.UserSubscription", "Free User");
               Log.i("BDH", "Not a web-mobile premium user");
            }
            // The raw details are saved even when empty, so a failed check clears any earlier
            // details.
            _bdhPreferencesEditor.putString("bdh.UserSubscriptionDetails", subscriptionDetails);
            _bdhPreferencesEditor.commit();

            // Every response moves on to the mobile check, whatever its status. Only a transport
            // failure in onFailure ends the chain.
            getUserMobileSubscriptionStatus();
         }

         @Override public void onFailure(Call<ResponseBody> call, Throwable t)
         {
            signinFailureHandler();
         }
      });
   }

   /**
    * This final call to determine the subscription status queries the mobile component of the user account.
    * If no mobile subscription is found, the current user's free/web subscription is used to determine level of subscription.
    */
   private void getUserMobileSubscriptionStatus()
   {
      // This step overrides the web result only for an active or inactive mobile record. An active
      // "Premium - Mobile Only" record replaces an earlier "Premium Group" with "Premium - Mobile
      // Only". Any other active type, or a non-success response, keeps the web tier.
      Call<ResponseBody> call = UserService.USER_SERVICE_INTERFACE.getSubscription(_uid);
      call.enqueue(new Callback<ResponseBody>()
      {
         @Override public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response)
         {
            boolean status = response.isSuccessful();
            String userSubsciptionDetails = "";
            if (status)
            {
               try
               {
                  userSubsciptionDetails = response.body().string();
                  JSONArray userResponseArray = new JSONArray(userSubsciptionDetails);
                  if (userResponseArray.length() > 0)
                  {
                     // Only the first element of the array is read. Its JSON replaces the details
                     // saved by the web check.
                     JSONObject userSubscription = userResponseArray.getJSONObject(0);
                     _bdhPreferencesEditor.putString("bdh.UserSubscriptionDetails", userSubscription.toString());
                     // A missing "subscription_is_active" or "subscription_type" key throws
                     // JSONException. The details already put are still committed below.
                     if (!userSubscription.getBoolean("subscription_is_active"))
                     {
                        _bdhPreferencesEditor.putString("bdh.UserSubscription", "Free User");
                     } else
                     {
                        // Three type names are all mapped to the same "Premium - All Access
                        // Mobile" tier.
                        if (userSubscription.getString("subscription_type").equals("Premium - All Access Mobile") || userSubscription.getString("subscription_type").equals("Premium - All Access Web") || userSubscription.getString("subscription_type").equals("Premium"))
                        {
                           _bdhPreferencesEditor.putString("bdh.UserSubscription", "Premium - All Access Mobile");
                        } else if (userSubscription.getString("subscription_type").equals("Premium - Mobile Only"))
                        {
                           _bdhPreferencesEditor.putString("bdh.UserSubscription", "Premium - Mobile Only");
                        }
                     }
                  } else
                  {
                     // An empty array means no mobile record exists. Nothing was put in this step,
                     // so completion is signalled without a commit, and the committed web result
                     // stands.
                     signinCompleteHandler();
                     return;
                  }
               } catch (JSONException e)
               {
                  Log.i("BDH-Err", "UserAccountProcess: getUserMobileSubscriptionStatus() Failed to unpack JSON");
               } catch (IOException e)
               {

               } catch (Exception e)
               {

               }
            }
            _bdhPreferencesEditor.commit();
            signinCompleteHandler();
         }

         @Override public void onFailure(Call<ResponseBody> call, Throwable t)
         {
            signinFailureHandler();
         }
      });
   }

   private void signinCompleteHandler()
   {
      // The broadcast action is the enum constant's name. Receivers registered through
      // LocalBroadcastManager for that action are notified after the preferences above have been
      // committed.
      Intent accountIntent = new Intent(Config.BDHBroadcastChannels.ACCOUNT_UPDATE.name());
      LocalBroadcastManager.getInstance(context).sendBroadcast(accountIntent);
      onUserAccountCompleteCallback();
   }

   /**
    * Does nothing here. A subclass can override it to continue once the account state is settled.
    */
   public void onUserAccountCompleteCallback()
   {
   }

   /**
    * This can run more than once for a single execute, because a malformed pending subscription
    * does not stop the chain.
    */
   private void signinFailureHandler()
   {
      Toast.makeText(context, "Failed to Signin", Toast.LENGTH_LONG).show();
      onUserAccountFailureCallback();
   }

   public void onUserAccountFailureCallback()
   {
   }

   public interface OnCreateAccountCompleteCallback
   {
      public void createAccountCallback(boolean entitled, String responseString, String errorType, int alertType);
   }

   public interface OnSigninUpdateCallback
   {
      public void signinCallback(boolean hasPendingShare, String responseTitle, String responseString);
   }
}
