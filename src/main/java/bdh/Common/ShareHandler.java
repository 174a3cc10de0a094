/*
 * Turns a model entry into a shortened public link and hands it to the Android share sheet.
 * processShare starts a chain of asynchronous steps. First, an analytics call returns an id, and
 * buildShareUrl uses it to fill the link template. Then BitlyService shortens the link, and its
 * callback builds the message and launches an ACTION_SEND intent. The fields shareUrl and imageUri
 * carry state between these callbacks. Any failed step shows an error dialog and then calls
 * shareComplete, and the success path also calls shareComplete, so that hook runs on either
 * outcome.
 */
package bdh.Common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.text.Html;
import android.util.Log;

import com.pelrivo.core.Enums;
import com.pelrivo.model.SearchResultContainer;
import com.fenvitia.humanAndroid.services.AnalyticsService;
import com.fenvitia.humanAndroid.services.BitlyService;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareHandler
{
   MyHumanContainer model;
   Activity context;
   String shareUrl;
   Uri imageUri;

   /**
    * Saves the bitmap as a fixed-name PNG in the public Pictures directory, so each share
    * overwrites the previous file. imageUri is set only after the write and close both succeed. If
    * the write fails, the share goes ahead as text only.
    */
   public ShareHandler(MyHumanContainer model, Bitmap image, Activity context)
   {
      this.model = model;
      this.context = context;
      File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
      File imageFile = new File(path, "shareBDH.png" );

      // Encode the bitmap into the file as a PNG image.
      FileOutputStream fileOutPutStream = null;
      try
      {
         fileOutPutStream = new FileOutputStream(imageFile);
         // PNG is lossless, so Android ignores the quality argument of 80 for this format.
         image.compress(Bitmap.CompressFormat.PNG, 80, fileOutPutStream);
         fileOutPutStream.flush();
         fileOutPutStream.close();
         imageUri = Uri.parse("file://"+imageFile.getAbsolutePath());
      } catch (Exception e) {
         try
         {
            if (fileOutPutStream != null) fileOutPutStream.close();
         } catch (Exception closeError)
         {
         }
      }
   }

   /**
    * Leaves imageUri null, so the resulting share carries no image attachment.
    */
   public ShareHandler(MyHumanContainer model, Activity context)
   {
      this.model = model;
      this.context = context;
   }

   /**
    * Fills each numbered placeholder in turn, and the numbers need not match their order in the
    * URL. For example, %APPEND_6 sits first and takes the analytics id. Sex is written as a fixed
    * literal, so it needs no encoding.
    */
   private void buildShareUrl(String uaid)
   {
      shareUrl = "https://viewer.example/human-share.html?uaid=%APPEND_6&name=%APPEND_1&sex=%APPEND_2&embeddedLink=%APPEND_3&category=%APPEND_4&id=%APPEND_7&share=%APPEND_5";
      // Each value is encoded so that it stays a single query value.
      shareUrl = shareUrl.replace("%APPEND_1", Uri.encode(model.displayName));
      shareUrl = shareUrl.replace("%APPEND_2", (model.sex == Enums.Sex.MALE) ? "MALE" : "FEMALE");
      shareUrl = shareUrl.replace("%APPEND_3", Uri.encode(model.embedded));
      shareUrl = shareUrl.replace("%APPEND_4", Uri.encode(model.category));
      shareUrl = shareUrl.replace("%APPEND_5", Uri.encode(model.share));
      shareUrl = shareUrl.replace("%APPEND_6", Uri.encode(uaid));
      shareUrl = shareUrl.replace("%APPEND_7", Uri.encode(model.uniqueId));
   }

   /**
    * Without a model there is nothing to describe, so the error dialog is shown at once and no
    * network call is made.
    */
   public void processShare()
   {
      if (model != null)
      {
         generateShareUid();
      } else
      {
         failure();
      }
   }

   /**
    * Asks the analytics service for an id that identifies this share. The request carries the
    * model's title, sex, category and unique id, together with the stored user id.
    */
   private void generateShareUid()
   {
      SearchResultContainer container = new SearchResultContainer();
      container.title = model.displayName;
      container.sex = model.sex;
      container.category = model.category;
      container.uniqueId = model.uniqueId;
      SharedPreferences _bdhPreferences = context.getSharedPreferences("BDHPreferences", Context.MODE_PRIVATE);
      // Falls back to an empty string when no uid has been stored yet.
      String uid = _bdhPreferences.getString("uid","");

      AnalyticsService.logAnalytic(container, uid, false, false, true, new AnalyticsService.OnAnalyticComplete()
      {
         @Override public void onComplete(String response, boolean success)
         {
            Log.i("BDH", "Uaid analytics response: " + response);
            if (success)
            {
               try
               {
                  JSONObject reply = new JSONObject(response);
                  // The reply must be a JSON object with a string "id". Otherwise JSONException
                  // sends control to failure, and the return stops shortening from being
                  // attempted.
                  String uaid = reply.getString("id");

                  buildShareUrl(uaid);
               } catch (JSONException e)
               {
                  failure();
                  return;
               }
               // This runs only after buildShareUrl has succeeded, because shortenBitly reads the
               // shareUrl field that it sets.
               shortenBitly();
            } else
            {
               failure();
            }
         }
      });
   }

   private void shortenBitly()
   {
      BitlyService.shortenURL(shareUrl, new BitlyService.OnBitlyComplete()
      {
         @Override 
         public void onComplete(String bitlyURL, boolean success)
         {
            // A null or empty short link counts as a failure even when the service reports
            // success.
            if(success && bitlyURL !=null && bitlyURL.equals("")==false)
            {
               // The hook fires before the share sheet is launched, not after the user finishes
               // sharing.
               shareComplete();
               String message = "Here's an interesting view of <a href=\"SHARE_URL\">" + model.displayName + "</a> that I created using the <a href=\"BASE_URL\">Anatomy Viewer Platform</a>. \n\nVisit us on the web or mobile to interact with it for free in full 3D!";
               message = message.replace("SHARE_URL", bitlyURL).replace("BASE_URL", "https://viewer.example");
               Intent intent = new Intent();
               intent.setAction(Intent.ACTION_SEND);
               // Html.fromHtml turns the two anchors into linked spans, so the plain text carries
               // the short link and the base site link.
               intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(message));
               if(imageUri != null) intent.putExtra(Intent.EXTRA_STREAM, imageUri);
               intent.setType("text/plain");
               context.startActivity(intent);
            } else
            {
               failure();
            }
         }
      });
   }

   /**
    * Shows a dialog on the given Activity, then runs the completion hook, so that callers see the
    * same end signal whether the share succeeded or failed.
    */
   private void failure()
   {
      new AlertDialog.Builder(context)
            .setTitle("Couldn't share the model. Check your internet connection")
            .setPositiveButton("OK", null)
            .show();
      shareComplete();
   }

   /**
    * Does nothing here. A subclass can override it to react when a share attempt ends.
    */
   public void shareComplete()
   {

   }
}
