/*
 * Handles the push service's broadcasts. UPDATE either restarts the service or passes a timer code
 * to TimerHandler. AUTOCHECK and boot start the service when no package hosts it. SHOW builds and
 * posts a notification, and CANCEL removes a notification and forwards its click details to the
 * service as command 3. SHOW and CANCEL are linked: tapping a SHOW notification sends a CANCEL
 * broadcast whose extras the CANCEL branch copies into the service intent, so the extra keys
 * written in one branch must match the keys read in the other.
 */
package com.cocos.push.client;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.cocos.push.service.PushHelper;
import com.cocos.push.service.TimerHandler;
import com.cocos.push.service.util.PushDataStore;
import com.cocos.push.service.util.PushLogger;

import java.lang.reflect.Field;

public class CCPushClientReceiver extends BroadcastReceiver
{
  @Override
  public void onReceive(Context context, Intent intent)
  {
    // The boolean extra chooses between a full restart of the service and a single timer tick.
    if ("com.cocos.push.service.action.UPDATE".equals(intent.getAction())) {
      if (intent.getBooleanExtra("is_push_version_new", false)) {
        PushLogger.info("Current app sdk version is new. restart srvice. " + context.getPackageName());
        // Stopping first makes the start below create a new service instance instead of delivering
        // another start command to the running one.
        context.stopService(new Intent("cocos.push.service"));
        Intent restartIntent = new Intent("cocos.push.service");
        // The restart is bound to this app's own package so that the implicit action resolves to
        // this app's copy of the service.
        restartIntent.setPackage(context.getPackageName());
        context.startService(restartIntent);
      } else {
        // A value of -1 means no timer code was sent. Any other value is posted as an empty
        // message with that code to the shared TimerHandler.
        int timerCode = intent.getIntExtra("timerCode", -1);
        if (timerCode != -1)
          TimerHandler.getInstance().sendEmptyMessage(timerCode);
      }
    }
    else if (("com.cocos.push.service.action.AUTOCHECK".equals(intent.getAction())) || ("android.intent.action.BOOT_COMPLETED".equals(intent.getAction()))) {
      // start the push service only when no app hosts it yet
      if (PushHelper.getServicePackage(context, "com.cocos.push.service.CCPushService") == null)
        context.startService(PushHelper.buildPushServiceIntent(context));
    }
    else if ("com.cocos.push.service.action.notification.CANCEL".equals(intent.getAction())) {
      // This branch is reached when a notification posted by the SHOW branch is tapped, because
      // that notification's content intent is this broadcast.
      int notificationId;
      try {
        // Without the extra, the id becomes -1, which leads to cancelAll below. So a CANCEL
        // broadcast with no id clears every notification of this app.
        if (intent.hasExtra("notificationId"))
          notificationId = intent.getIntExtra("notificationId", -1);
        else
          notificationId = -1;
        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (notificationId != -1)
          notificationManager.cancel(notificationId);
        else
          notificationManager.cancelAll(); 
      } catch (Exception e) { e.printStackTrace();
      }

      Intent serviceIntent = new Intent();
      serviceIntent.setAction("cocos.push.service");

      // The forward goes to whichever package hosts the service, the same lookup the AUTOCHECK
      // branch uses, and falls back to this app when none is found.
      String servicePackage = PushHelper.getServicePackage(context, "com.cocos.push.service.CCPushService");

      if (servicePackage == null)
        servicePackage = context.getPackageName();

      serviceIntent.setPackage(servicePackage);

      // Each extra is copied only when present. The false default for notifyOnClickConfirm is
      // never used for intents built by SHOW, because SHOW writes the URL and the confirm flag
      // together.
      if (intent.hasExtra("notifyOnClickOpenUrl")) {
        serviceIntent.putExtra("notifyOnClickOpenUrl", intent.getStringExtra("notifyOnClickOpenUrl"));
      }
      if (intent.hasExtra("notifyOnClickConfirm")) {
        serviceIntent.putExtra("notifyOnClickConfirm", intent.getBooleanExtra("notifyOnClickConfirm", false));
      }
      if (intent.hasExtra("package")) {
        serviceIntent.putExtra("package", intent.getStringExtra("package"));
      }
      if (intent.hasExtra("appId")) {
        serviceIntent.putExtra("appId", intent.getStringExtra("appId"));
      }
      if (intent.hasExtra("msgId")) {
        serviceIntent.putExtra("msgId", intent.getStringExtra("msgId"));
      }
      if (intent.hasExtra("customParam")) {
        serviceIntent.putExtra("customParam", intent.getStringExtra("customParam"));
      }
      if (intent.hasExtra("notificationId")) {
        serviceIntent.putExtra("notificationId", intent.getIntExtra("notificationId", 0));
      }
      // Any command extra on the incoming broadcast is not copied; the service intent always gets
      // command 3.
      serviceIntent.putExtra("command", 3);

      if (intent.hasExtra("params")) {
        serviceIntent.putExtra("params", intent.getStringExtra("params"));
      }
      if (intent.hasExtra("open_app")) {
        serviceIntent.putExtra("open_app", intent.getStringExtra("open_app"));
      }
      context.startService(serviceIntent);
    }
    else if ("com.cocos.push.service.action.notification.SHOW".equals(intent.getAction()))
    {
      // Sound, vibrate and delete default to true, so a broadcast that sets notify_custom_alert
      // but omits those flags behaves as if each were enabled.
      String notifyTitle = intent.getStringExtra("notify_title");
      String notifyText = intent.getStringExtra("notify_text");
      String pkgName = intent.getStringExtra("package");
      boolean isLocalTimer = intent.getBooleanExtra("is_local_timer", false);

      String notifyAppid = null;
      String notifyMsgid = null;
      String customParam = null;

      String notificationCustomIconUrl = null;

      String customParams = null;
      String notifyOnClickOpenUrl = intent.getStringExtra("notify_on_click_open_url");
      boolean notifyOnClickConfirm = intent.getBooleanExtra("notify_on_click_confirm", true);

      boolean notifyCustomAlert = intent.getBooleanExtra("notify_custom_alert", false);
      boolean notifyAlertSound = intent.getBooleanExtra("notify_alert_sound", true);
      boolean notifyAlertVibrate = intent.getBooleanExtra("notify_alert_vibrate", true);
      boolean notifyAlertDelete = intent.getBooleanExtra("notify_alert_delete", true);

      // Server pushes carry an app id and a message id, while local timer notifications carry only
      // the custom param. The unused fields stay null and are still put into the cancel intent as
      // null.
      if (!isLocalTimer) {
        notifyAppid = intent.getStringExtra("notify_Appid");
        notifyMsgid = intent.getStringExtra("notify_Msgid");
      } else {
        customParam = intent.getStringExtra("notify_custom_param");
      }
      if (intent.hasExtra("notifyCustomIconUrl"))
        notificationCustomIconUrl = intent.getStringExtra("notifyCustomIconUrl");

      PackageManager packageManager = context.getPackageManager();
      try
      {
        // The icon comes from the package named in the extra, not from this app. An unknown
        // package throws NameNotFoundException, which is caught at the end and skips the whole
        // notification.
        int icon = packageManager.getApplicationInfo(pkgName, PackageManager.GET_META_DATA).icon;
        // The id falls in [0, Integer.MAX_VALUE); for example, Math.random() of 0.5 gives
        // 1073741823. It also serves as the PendingIntent request code, so each notification gets
        // its own PendingIntent instead of FLAG_UPDATE_CURRENT overwriting the extras of an
        // earlier one.
        int notificationId = (int)(Math.random() * Integer.MAX_VALUE);

        Notification notification = new Notification(icon, notifyTitle, 
          System.currentTimeMillis());

        Intent cancelIntent = new Intent("com.cocos.push.service.action.notification.CANCEL");
        cancelIntent.setPackage(context.getPackageName());

        if (!isLocalTimer)
        {
          // In custom mode, sound and vibration are added one at a time. With both flags false, no
          // default sound or vibration is added and both fields are set to null.
          if (notifyCustomAlert) {
            if (notifyAlertSound)
              notification.defaults |= Notification.DEFAULT_SOUND;
            else {
              notification.sound = null;
            }
            if (notifyAlertVibrate)
              notification.defaults |= Notification.DEFAULT_VIBRATE;
            else
              notification.vibrate = null;
          }
          else {
            // Without custom alert settings, DEFAULT_ALL turns on the default sound, vibration and
            // lights.
            notification.defaults = Notification.DEFAULT_ALL;
          }

          // The flags are assigned, not OR-ed. AUTO_CANCEL removes the notification when it is
          // tapped; NO_CLEAR keeps it through a clear-all.
          if (notifyAlertDelete) {
            notification.flags = Notification.FLAG_AUTO_CANCEL;
          }
          else notification.flags = Notification.FLAG_NO_CLEAR;

          // The click URL travels only with server pushes and only when it is non-empty.
          if (!TextUtils.isEmpty(notifyOnClickOpenUrl)) {
            cancelIntent.putExtra("notifyOnClickOpenUrl", notifyOnClickOpenUrl);

            cancelIntent.putExtra("notifyOnClickConfirm", notifyOnClickConfirm);
          }
        }
        else {
          // Local timer notifications ignore every alert extra and always use full defaults with
          // auto-cancel.
          notification.defaults = Notification.DEFAULT_ALL;
          notification.flags = Notification.FLAG_AUTO_CANCEL;
        }

        // notify_custom_params is a separate extra from notify_custom_param. It travels to the
        // service as "params", while the singular one travels as "customParam".
        customParams = intent.getStringExtra("notify_custom_params");
        String openApp = intent.getStringExtra("notify_open_app");

        cancelIntent.putExtra("command", 3);
        cancelIntent.putExtra("package", pkgName);
        cancelIntent.putExtra("appId", notifyAppid);
        cancelIntent.putExtra("msgId", notifyMsgid);
        cancelIntent.putExtra("customParam", customParam);
        cancelIntent.putExtra("notificationId", notificationId);
        cancelIntent.putExtra("params", customParams);
        cancelIntent.putExtra("open_app", openApp);

        // The tap action is a broadcast of cancelIntent to this package, so a tap reaches the
        // CANCEL branch above rather than opening an activity directly.
        notification.setLatestEventInfo(context, 
          notifyTitle, notifyText, 
          PendingIntent.getBroadcast(context, notificationId, cancelIntent, 
          PendingIntent.FLAG_UPDATE_CURRENT));
        // id of the icon view inside the system notification layout
        int iconViewId = 0;
        try {
          // Reflection reads the platform's internal view id of the icon in the default
          // notification layout. If any lookup step fails, iconViewId stays 0.
          Field iconField = Class.forName("com.android.internal.R$id").getField("icon");
          iconField.setAccessible(true);
          iconViewId = iconField.getInt(null);
        }
        catch (ClassNotFoundException e)
        {
          e.printStackTrace();
        }
        catch (NoSuchFieldException e) {
          e.printStackTrace();
        }
        catch (IllegalArgumentException e) {
          e.printStackTrace();
        }
        catch (IllegalAccessException e) {
          e.printStackTrace();
        }

        // The icon source order is the custom icon loaded through PushDataStore when a URL was
        // given, then the icon of the package named in the extra.
        Bitmap bitmap = null;
        if (!TextUtils.isEmpty(notificationCustomIconUrl)) {
          bitmap = PushDataStore.loadIcon(context, notificationCustomIconUrl);
        }
        if (bitmap == null) {
          bitmap = PushHelper.getAppIcon(context, pkgName);
        }
        try
        {
          // This must come after setLatestEventInfo, because that call creates the contentView
          // whose icon image is replaced here.
          notification.contentView.setImageViewBitmap(iconViewId, bitmap);

          NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
          notificationManager.notify(notificationId, notification);
        } catch (Exception e) {
          e.printStackTrace();
        } finally {
          // The bitmap is recycled once posting is done, whether or not it succeeded, and any
          // error from recycle is ignored.
          if (bitmap != null)
            try {
              bitmap.recycle();
            }
            catch (Exception e)
            {
            }
        }
      }
      catch (PackageManager.NameNotFoundException e)
      {
        e.printStackTrace();
      }
    }
  }
}
