/*
 * Validates each client call and turns it into an Intent that starts the push service. Server
 * requests are serialized with a type code (1003 register/login/logout, 1004 tags, 1005 account,
 * 1007 IM) and sent as a PushCommand under "package" with command 1. Local timers use commands 4
 * and 5, silent time uses command 6, and the startup request uses command 0. Invalid tag or alias
 * input is never sent; a RECEIVE broadcast with code 20001 reports the failure instead. init saves
 * the app id and channel through PushHelper, and then a background task stores the registration
 * records and starts the service.
 */
package com.cocos.push.client;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import com.valnetec.push.analyse.AnalyticsReporter;
import com.valnetec.push.android.http.CCLog;
import com.cocos.push.api.PushClientApi;
import com.cocos.push.service.PushCommand;
import com.cocos.push.service.PushHelper;
import com.cocos.push.service.model.AccountMessage;
import com.cocos.push.service.model.AppInfoItem;
import com.cocos.push.service.model.AppRegisterRequest;
import com.cocos.push.service.model.TagsMessage;
import com.cocos.push.service.util.DeviceId;
import com.cocos.push.service.util.PushDataStore;
import com.cocos.push.service.util.PushLogger;
import com.tellerio.push.message.ImMessageRequest;
import com.tellerio.push.analytics.Analytics4Push;

import java.util.Iterator;
import java.util.List;

public final class PushClientImpl
  implements PushClientApi
{
  @Override
  public final void setAccount(Context context, String alias)
  {
    if (context == null) {
      PushLogger.warn("CCPushClient.setAccount() context is null");
      return;
    }

    // For an invalid alias nothing goes to the service. The request is still built so that the
    // failure broadcast carries the same serialized body a valid call would have sent.
    boolean illegal = false;
    if (!PushHelper.isValidAlias(alias)) {
      illegal = true;
    } else {
      AccountMessage aliasReq = PushHelper.buildAliasRequest(context);
      aliasReq.setAccount(alias);
      // Type 1005 is used both for serialization and as the PushCommand type. delAccount uses the
      // same type with a null account.
      PushCommand param = new PushCommand(1005, PushHelper.serializeResponse(1005, aliasReq));
      Intent intent = PushHelper.buildPushServiceIntent(context);
      Bundle b = new Bundle();
      b.putSerializable("package", param);
      intent.putExtras(b);
      // Command 1 marks the intent as carrying a serialized PushCommand under the "package" key.
      intent.putExtra("command", 1);
      context.startService(intent);
    }
    if (illegal) {
      AccountMessage aliasReq = PushHelper.buildAliasRequest(context);
      aliasReq.setAccount(alias);
      // The method is void, so the failure is reported through a RECEIVE broadcast to this app's
      // package with code 20001 instead of a return value.
      PushHelper.sendPushBroadcast(context, "com.cocos.push.service.action.RECEIVE", 1, 20001, 1005, PushHelper.serializeResponse(1005, aliasReq), 
        PushHelper.getPackageName(context));
    }
  }

  @Override
  public final void setTags(Context context, List<String> tags)
  {
    if (context == null) {
      PushLogger.warn("CCPushClient.setTags() context is null");
      return;
    }

    boolean illegal;
    // A null or empty list is invalid. Otherwise each tag is checked with isValidAppId, and the
    // first failing tag stops the scan, so ["a", bad] sets illegal after two checks.
    if (tags == null || tags.size() <= 0) {
      illegal = true;
    }
    else {
      illegal = false;
      Iterator<String> iterator = tags.iterator();
      while (iterator.hasNext()) {
        if (!PushHelper.isValidAppId(iterator.next())) {
          illegal = true;
          break;
        }
      }
    }

    if (!illegal) {
      TagsMessage tagsReq = PushHelper.buildTagsRequest(context);
      tagsReq.setOperation("set");
      tagsReq.setTags(tags);
      PushCommand param = new PushCommand(1004, PushHelper.serializeResponse(1004, tagsReq));
      Intent intent = PushHelper.buildPushServiceIntent(context);
      Bundle b = new Bundle();
      b.putSerializable("package", param);
      intent.putExtras(b);
      intent.putExtra("command", 1);
      context.startService(intent);
    } else {
      // The rejected list, which may be null, still goes into the request so that the failure
      // broadcast echoes what was passed in.
      TagsMessage tagsReq = PushHelper.buildTagsRequest(context);

      tagsReq.setOperation("set");
      tagsReq.setTags(tags);
      PushHelper.sendPushBroadcast(context, "com.cocos.push.service.action.RECEIVE", 1, 20001, 1004, PushHelper.serializeResponse(1004, tagsReq), 
        PushHelper.getPackageName(context));
    }
  }

  @Override
  public final void initDefault(Context context, boolean isProductionMode)
  {
    if (context == null) {
      PushLogger.warn("CCPushClient.init() context is null");
      return;
    }

    // The app id and channel come from PushHelper instead of the caller. init logs and returns
    // early when the app id is empty.
    init(context, PushHelper.getAid(context), PushHelper.getCid(context), 
      isProductionMode);
  }

  @Override
  public final void stopPush(Context context) {
    if (context == null) {
      PushLogger.warn("CCPushClient.stopPush() context is null");
      return;
    }

    AppRegisterRequest reg = PushHelper.buildAppRegisterRequest(context);

    // Logout uses the same 1003 request type as startPush, with only the action changed.
    reg.setAction("logout");

    PushCommand param = new PushCommand(1003, PushHelper.serializeResponse(1003, reg));

    Intent intent = PushHelper.buildPushServiceIntent(context);

    Bundle b = new Bundle();
    b.putSerializable("package", param);
    intent.putExtras(b);
    intent.putExtra("command", 1);

    context.startService(intent);
  }

  @Override
  public final int setSilentTime(Context context, int startHour, int startMin, int endHour, int endMin)
  {
    if (context == null) {
      PushLogger.warn("CCPushClient.setSilentTime() context is null");
      return 20000;
    }

    // the end time must lie after the start time within the same day
    boolean valid;
    // The range checks (hours 0–23, minutes 0–59) come first, then the ordering check. 22:00–06:00
    // fails because endHour < startHour, 8:30–8:30 fails because endMin must exceed startMin, and
    // 8:30–8:31 passes.
    if (startHour < 0) valid = false;
    else if (startHour > 23) valid = false;
    else if (endHour < 0) valid = false;
    else if (endHour > 23) valid = false;
    else if (startMin < 0) valid = false;
    else if (startMin > 59) valid = false;
    else if (endMin < 0) valid = false;
    else if (endMin > 59) valid = false;
    else if (endHour > startHour)
      valid = true;
    else if (endHour == startHour) {
      valid = endMin > startMin;
    }
    else valid = false;

    if (valid) {
      Intent intent = PushHelper.buildPushServiceIntent(context);

      intent.putExtra("package", PushHelper.getPackageName(context));
      // The times are packed in the order start hour, start minute, end hour, end minute.
      intent.putExtra("silentTime", 
        new int[] { startHour, startMin, endHour, endMin });

      // Operate type 1 sets the silent window; delSilentTime sends type 2 with the same command 6.
      intent.putExtra("silentTimeOperateType", 1);
      intent.putExtra("command", 6);
      context.startService(intent);
      return 0;
    }

    // A failed check returns 20001 without contacting the service.
    return 20001;
  }

  @Override
  public final int setLocalTimer(Context context, boolean periodic, long afterTimeMs, String customParam, String notifyTitle, String notifyText)
  {
    int code = 0;
    if (context == null) {
      PushLogger.warn("CCPushClient.setLocalTimer() context is null");
      code = 20000;
    }
    else {
      // Only the delay and the two texts are validated; customParam may be null and is sent as it
      // is.
      boolean validParams = PushHelper.validateParams(afterTimeMs, notifyTitle, notifyText);

      if (!validParams) {
        code = 20001;
      } else {
        Intent intent = PushHelper.buildPushServiceIntent(context);

        intent.putExtra("package", PushHelper.getPackageName(context));

        // The periodic flag travels under the "timeoutAvailable" key.
        intent.putExtra("timeoutAvailable", periodic);
        intent.putExtra("time", afterTimeMs);
        intent.putExtra("customParam", customParam);
        intent.putExtra("notifyTitle", notifyTitle);
        intent.putExtra("notifyText", notifyText);
        intent.putExtra("command", 4);
        context.startService(intent);
      }
    }
    PushLogger.debug("CCPushInstance.setLocalTimer() ret=" + code);
    return code;
  }

  @Override
  public final int cancelLocalTimer(Context context, long afterTimeMs, String customParam, String notifyTitle, String notifyText)
  {
    int code = 0;
    if (context == null) {
      PushLogger.warn("CCPushClient.cancelLocalTimer() context is null");
      code = 20000;
    }
    else {
      boolean validParams = PushHelper.validateParams(afterTimeMs, notifyTitle, notifyText);

      if (!validParams) {
        code = 20001;
      } else {
        Intent intent = PushHelper.buildPushServiceIntent(context);

        intent.putExtra("package", PushHelper.getPackageName(context));

        intent.putExtra("time", afterTimeMs);
        intent.putExtra("customParam", customParam);
        intent.putExtra("notifyTitle", notifyTitle);
        intent.putExtra("notifyText", notifyText);
        intent.putExtra("command", 5);

        // Cancel type 1 targets one timer, described by the same fields used when it was set.
        // cancelAllLocalTimer sends type 2 with only the package.
        intent.putExtra("localTimerCancelType", 1);
        context.startService(intent);
      }
    }
    PushLogger.debug("CCPushInstance.cancelLocalTimer() ret=" + code);
    return code;
  }

  @Override
  public final void delTags(Context context, List<String> tags)
  {
    if (context == null) {
      PushLogger.warn("CCPushClient.delTags() context is null");
      return;
    }

    boolean illegal;
    if (tags == null || tags.size() <= 0) {
      illegal = true;
    }
    else {
      illegal = false;
      Iterator<String> iterator = tags.iterator();
      while (iterator.hasNext()) {
        if (!PushHelper.isValidAppId(iterator.next())) {
          illegal = true;
          break;
        }
      }
    }

    if (!illegal) {
      TagsMessage tagsReq = PushHelper.buildTagsRequest(context);

      tagsReq.setOperation("del");
      tagsReq.setTags(tags);
      PushCommand param = new PushCommand(1004, PushHelper.serializeResponse(1004, tagsReq));
      Intent intent = PushHelper.buildPushServiceIntent(context);

      Bundle b = new Bundle();
      b.putSerializable("package", param);
      intent.putExtras(b);

      intent.putExtra("command", 1);
      context.startService(intent);
    }
    else {
      TagsMessage tagsReq = PushHelper.buildTagsRequest(context);

      tagsReq.setOperation("del");
      tagsReq.setTags(tags);
      PushHelper.sendPushBroadcast(context, "com.cocos.push.service.action.RECEIVE", 1, 20001, 1004, PushHelper.serializeResponse(1004, tagsReq), 
        PushHelper.getPackageName(context));
    }
  }

  @Override
  public final void delAccount(Context context)
  {
    if (context == null) {
      PushLogger.warn("CCPushClient.delAccount() context is null");
      return;
    }
    AccountMessage aliasReq = PushHelper.buildAliasRequest(context);
    // A null account on the same 1005 request clears the alias, so no alias validation is done
    // here.
    aliasReq.setAccount(null);
    PushCommand param = new PushCommand(1005, PushHelper.serializeResponse(1005, aliasReq));
    Intent intent = PushHelper.buildPushServiceIntent(context);
    Bundle b = new Bundle();
    b.putSerializable("package", param);
    intent.putExtras(b);
    intent.putExtra("command", 1);
    context.startService(intent);
  }

  @Override
  public final int delSilentTime(Context context)
  {
    if (context == null) {
      PushLogger.warn("CCPushClient.delSilentTime() context is null");
      return 20000;
    }

    Intent intent = PushHelper.buildPushServiceIntent(context);

    intent.putExtra("package", PushHelper.getPackageName(context));

    // Operate type 2 removes the silent window. Once the context is non-null, this method always
    // returns 0.
    intent.putExtra("silentTimeOperateType", 2);
    intent.putExtra("command", 6);
    context.startService(intent);

    return 0;
  }

  @Override
  public final int sendImMessage(Context context, String from, String to, String text, String extra)
  {
    int code = 0;
    if (context == null) {
      PushLogger.warn("CCPushClient.sendImMessage() context is null");
      return 20000;
    }
    // The checks run in order (sender, receiver, empty text, text length), and the first failure
    // logs a warning and returns 20001.
    if (!PushHelper.isValidAlias(from)) {
      PushLogger.warn("CCPushClient.sendImMessage() sender is illegal");
      return 20001;
    }

    if (!PushHelper.isValidAlias(to))
    {
      PushLogger.warn("CCPushClient.sendImMessage() receiver is illegal");
      return 20001;
    }

    if (TextUtils.isEmpty(text)) {
      PushLogger.warn("CCPushClient.sendImMessage() content is null or empty");
      return 20001;
    }

    if (!PushHelper.isValidPayload(text)) {
      PushLogger.warn("CCPushClient.sendImMessage() content is too long");
      return 20001;
    }

    ImMessageRequest imRequest = new ImMessageRequest();
    imRequest.setDeviceId(PushHelper.getUniqueId(context));
    imRequest.setAppId(PushHelper.getAppId(context));
    imRequest.setPackageName(PushHelper.getPackageName(context));

    imRequest.setMessage(from, to, text);
    imRequest.setExtra(extra);

    String data = PushHelper.serializeResponse(1007, imRequest);

    // If serialization yields an empty string, nothing is sent and 20001 is returned.
    if (!TextUtils.isEmpty(data)) {
      Intent intent = PushHelper.buildPushServiceIntent(context);
      Bundle b = new Bundle();
      b.putSerializable("package", new PushCommand(1007, data));

      intent.putExtras(b);
      intent.putExtra("command", 1);
      context.startService(intent);
    } else {
      code = 20001;
    }
    return code;
  }

  @Override
  public final void init(Context context, String appId, String channelId, boolean isProductionMode)
  {
    if (context == null) {
      PushLogger.warn("CCPushClient.init() context is null");
      return;
    }

    if (TextUtils.isEmpty(appId)) {
      PushLogger.warn("CCPushClient.init() appId is null");
      return;
    }

    // A null channel becomes an empty string before it is saved, reported to analytics and logged.
    channelId = channelId == null ? "" : channelId;

    // Saving device info runs on its own thread in a production or offline variant. The thread is
    // not awaited, so it may finish after init returns.
    new Thread(){
      @Override
      public final void run() {
        String packageName = PushHelper.getPackageName(context);
        if (isProductionMode) {
          PushDataStore.saveDeviceInfo(context, packageName);
          return;
        }

        PushDataStore.saveDeviceInfoOffline(context, packageName);
      }
    }
    .start();
    CCLog.setDebugMode(false);
    AnalyticsReporter.init(context, appId, channelId);

    PushHelper.saveAppInfo(context, appId, channelId);

    PushLogger.info(
      "init cocos push, version : 1.2.1, appId : " + appId + ", channel : " + channelId + ", dvid : " + 
      DeviceId.getInstance().getId(context));
    // The old service is stopped before RegisterTask starts the service with command 0.
    PushHelper.stopOldPushService(context);
    Analytics4Push.executeAnalytics(context, "start");
    // doInBackground writes the records off the calling thread, and onPostExecute then starts the
    // service on the main thread.
    new RegisterTask()
      .execute(new Context[] { context });
  }

  @Override
  public final void startPush(Context context)
  {
    if (context == null) {
      PushLogger.warn("CCPushClient.startPush() context is null");
      return;
    }

    AppRegisterRequest reg = PushHelper.buildAppRegisterRequest(context);

    reg.setAction("login");

    PushCommand param = new PushCommand(1003, PushHelper.serializeResponse(1003, reg));

    Intent intent = PushHelper.buildPushServiceIntent(context);

    Bundle b = new Bundle();
    b.putSerializable("package", param);
    intent.putExtras(b);
    intent.putExtra("command", 1);

    context.startService(intent);
  }

  @Override
  public final int cancelAllLocalTimer(Context context)
  {
    int code = 0;
    if (context == null) {
      PushLogger.warn("CCPushClient.cancelAllLocalTimer() context is null");
      code = 20000;
    }
    else
    {
      Intent intent = PushHelper.buildPushServiceIntent(context);
      intent.putExtra("package", PushHelper.getPackageName(context));
      intent.putExtra("command", 5);
      intent.putExtra("localTimerCancelType", 2);
      context.startService(intent);
    }
    PushLogger.debug("CCPushClient.cancelAllLocalTimer() ret=" + code);
    return code;
  }

  // stores the registration and app info, then starts the push service
  final class RegisterTask extends AsyncTask
  {
    /**
     * Set in doInBackground and read in onPostExecute. AsyncTask runs onPostExecute only after
     * doInBackground returns, so the field is set by then.
     */
    private Context context;

    RegisterTask()
    {
    }

    @Override
    protected final Object doInBackground(Object[] params)
    {
      this.context = ((Context[])params)[0];

      AppRegisterRequest register = PushHelper.buildAppRegisterRequest(this.context);

      register.setAction("register");
      // Each record is stored only when isStored reports it absent, so repeated init calls do not
      // store it again.
      if (!PushDataStore.isStored(this.context, register)) {
        PushDataStore.store(this.context, register);
      }

      AppInfoItem appInfo = new AppInfoItem();
      appInfo.setAppId(PushHelper.getAppId(this.context));
      appInfo.setPackageName(PushHelper.getPackageName(this.context));
      appInfo.setVersionName(PushHelper.getAppVersionName(this.context));
      appInfo.setVersionCode(PushHelper.getAppVersionCode(this.context));
      // The push version is stored here as the string "17121" and sent as the int 17121 in
      // onPostExecute; both must change together.
      appInfo.setPushVersion("17121");

      if (!PushDataStore.isStored(this.context, appInfo)) {
        PushDataStore.store(this.context, appInfo);
      }

      return Boolean.valueOf(true);
    }

    @Override
    protected final void onPostExecute(Object result) {
      Intent intent = PushHelper.buildPushServiceIntent(this.context);

      // Command 0 is the startup request; it carries the debug flag, the package name and the push
      // version.
      intent.putExtra("command", 0);

      intent.putExtra("debug", PushLogger.isDebug());

      intent.putExtra("apppackage", PushHelper.getPackageName(this.context));
      intent.putExtra("pushversion", 17121);

      this.context.startService(intent);
      super.onPostExecute(result);
    }
  }
}
