/*
 * Gives the client API as static methods, each forwarding its arguments unchanged to one lazily
 * created PushClientImpl and returning that result code as it is. getVersion returns a fixed
 * string that matches the version PushClientImpl.init writes to its log.
 */
package com.cocos.push.client;

import android.content.Context;

import com.cocos.push.api.PushClientApi;

import java.util.List;

public final class PushFacade
{
  /**
   * Set on the first getInstance call and read only inside that synchronized method.
   */
  private static PushClientApi delegate = null;

  /**
   * Must stay equal to the version string in PushClientImpl.init's log message.
   */
  public static String getVersion() {
    return "1.2.1";
  }

  public static int setSilentTime(Context context, int startHour, int startMin, int endHour, int endMin)
  {
    return getInstance().setSilentTime(context, startHour, startMin, endHour, endMin);
  }

  public static int setLocalTimer(Context context, boolean periodic, long afterTimeMs, String customParam, String notifyTitle, String notifyText)
  {
    return getInstance().setLocalTimer(context, periodic, afterTimeMs, customParam, notifyTitle, notifyText);
  }

  public static int cancelLocalTimer(Context context, long afterTimeMs, String customParam, String notifyTitle, String notifyText) {
    return getInstance().cancelLocalTimer(context, afterTimeMs, customParam, notifyTitle, notifyText);
  }

  public static int cancelAllLocalTimer(Context context)
  {
    return getInstance().cancelAllLocalTimer(context);
  }

  public static void startPush(Context context) {
    getInstance().startPush(context);
  }

  public static void stopPush(Context context) {
    getInstance().stopPush(context);
  }

  public static void setAccount(Context context, String alias)
  {
    getInstance().setAccount(context, alias);
  }

  public static void init(Context context, String appid, String channelId, boolean isProductionMode)
  {
    getInstance().init(context, appid, channelId, isProductionMode);
  }

  public static void initDefault(Context context, boolean isProductionMode)
  {
    getInstance().initDefault(context, isProductionMode);
  }

  public static void delAccount(Context context)
  {
    getInstance().delAccount(context);
  }

  public static void setTags(Context context, List<String> tagIds)
  {
    getInstance().setTags(context, tagIds);
  }

  public static int sendImMessage(Context context, String from, String to, String text, String extra)
  {
    return getInstance().sendImMessage(context, from, to, text, extra);
  }

  public static void delTags(Context context, List<String> tag)
  {
    getInstance().delTags(context, tag);
  }

  public static int delSilentTime(Context context) {
    return getInstance().delSilentTime(context);
  }

  /**
   * The lock makes concurrent first calls create a single PushClientImpl, and every later call
   * returns that same instance.
   */
  private static synchronized PushClientApi getInstance() {
    if (delegate == null) {
      delegate = new PushClientImpl();
    }
    return delegate;
  }
}
