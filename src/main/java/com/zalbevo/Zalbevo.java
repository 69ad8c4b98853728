/*
 * A static entry point for an ad and points SDK that keeps the host app's context and ids in
 * shared static fields. setup fills those fields, so one of the initZalbevoContext overloads must
 * run before any other call. setup checks the app id and a required layout resource, stores the
 * ids, starts ZalbevoCore and may call activate. The points, parameter and update methods hand
 * each request to ZalbevoCore with a listener. An exception thrown during the call itself is
 * passed to that listener's failure method. setTotalMoney chains a balance read with a give or
 * spend call.
 */
package com.zalbevo;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;

import java.net.URLEncoder;

/**
 * 广告组件的入口类，提供以下接口支持
 * 
 * <pre>
 * 对申码用户提供了以下服务&#65306;
 * 
 * 1&#46;激活
 * 2&#46;开启迷你商店&#46;
 * 3&#46;获得总积分&#46;
 * 4&#46;积分消费&#46;
 * 5&#46;奖励积分&#46;
 * 6&#46;设置积分&#46;
 * 7&#46;获得某一键值的数据&#46;
 * 8&#46;自动更新检测及处理器&#46;
 * 
 * 
 * </pre>
 */
public final class Zalbevo {
	/**
	 * Set by setup, which also saves the id to AppInfoStore; autoUpdate passes it on.
	 */
	static String 	appId;  /* 站点ID */
	/**
	 * Holds the Activity or Service from the last setup; showOffers checks which kind it is, and
	 * every request gets it.
	 */
	static Context 	appContext    = null; /* 商家App上下文 */
	static long 	cachedAmount  = -1; /* 商家最后一次缓存积分结果 */
	static String 	placeholder   = ""; /* 商家用于存放本次结果 */
	static long 	cachedTime    = 0; /* 积分更新时间戳 */
	
	/**
	 * Only getUpdateMessage reads this flag, through isUpdateOnlyWifi.
	 */
	private static boolean updateOnlyWifi = false; /*自动更新是否仅wifi网络连接时执行*/
	/**
	 * Stays empty until setCurrentUserID sets it; getEncodedUserId returns it URL-encoded.
	 */
	private static String userId = ""; /* 用户uid */
	
	/**
	 * Every member is static, so the class is never instantiated.
	 */
	private Zalbevo() {
		//private constructor
	}
	
	/**
	 * 初始化广告组件。
	 * 
	 * @param activityContext 有效的Activity
	 * @param id 开发者应用程序的ID
	 * @param cid  当前应用程序发布渠道ID，为空时使用默认值
	 * 
	 */
	public static void initZalbevoContext(Activity activityContext, String id, String cid) {
		// Both context overloads pass straight to setup; a Service context later makes showOffers
		// add a new-task flag.
		setup(activityContext, id, cid);
	}
	
	/**
	 * 初始化广告组件。
	 * 
	 * @param serviceContext 有效的Service
	 * @param id 开发者应用程序的ID
	 * @param cid  当前应用程序发布渠道ID，为空时使用默认值
	 * 
	 */
	public static void initZalbevoContext(Service serviceContext, String id, String cid) {
		setup(serviceContext, id, cid);
	}
	
	/**
	 * 初始化广告组件，使用默认渠道ID。
	 * 
	 * @param activityContext 有效的Activity
	 * @param id 开发者应用程序的ID
	 */
	public static void initZalbevoContext(Activity activityContext, String id) {
		// This default is the same value setup uses for a null or blank channel id.
		setup(activityContext, id, "Zalbevo_cid");
	}
	
	/**
	 * 初始化广告组件，使用默认渠道ID。
	 * 
	 * @param serviceContext 有效的Service
	 * @param id 开发者应用程序的ID
	 */
	public static void initZalbevoContext(Service serviceContext, String id) {
		setup(serviceContext, id, "Zalbevo_cid");
	}

	/**
	 * The checks run before any field is set, so a bad call throws without changing stored state.
	 * appContext is assigned before the AppInfoStore and ZalbevoCore calls that read it.
	 */
	private static void setup(Context context, String id, String cid) {
		if (id == null || id.trim().equals("")) {
			throw new IllegalArgumentException("Zalbevo SDK : You must set app id ! You can obtain more help from Zalbevo SDK document.");
		} 
		
		// A resource id of 0 is taken to mean the layout is missing from the app.
		if (ResourceHelper.getResourceId(context, "layout", "zalbevo_download_notification") == 0) {			
			throw new IllegalArgumentException("Zalbevo SDK : You must copy  zalbevo_download_notification.xml into layout! You can obtain more help from Zalbevo SDK document.");
		}
		
		/* 广告组件上下文 */
		appContext = context;
		/* 站点ID */
		AppInfoStore.saveAppId(appContext, id + "");
		// The id is also kept in memory because autoUpdate passes it directly rather than reading
		// it back from the store.
		appId = id;
		/* 渠道ID */
		cid = (cid == null || cid.trim().equals("")) ? "Zalbevo_cid" : cid;
		// A null, empty or all-whitespace channel id has already been replaced with the default
		// before it is saved.
		AppInfoStore.saveChannelId(appContext, cid);
		/* 广告组件 初始化 */
		ZalbevoCore.getInstance(appContext);
		
		
		/* ism 未标记时执行激活 */
		String strIsm = PrefsHelper.getInstance(appContext).getString("ism", "false");
		// Activation runs only when the stored "ism" string equals "false", which includes the
		// case where it was never stored. Any other value skips activation.
		if(strIsm.equals("false")){
			ZalbevoCore.getInstance(appContext).activate();
		}
		

	}
	
	/**
	 * 打开积分墙
	 */
	public static void showOffers() {
		/* 开启积分墙 */
		Intent intent = new Intent(appContext, ZalbevoOfferActivity.class);
		// Starting an activity from a Service needs FLAG_ACTIVITY_NEW_TASK. setFlags replaces any
		// other flags on the intent.
		if(appContext instanceof Service)
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
		appContext.startActivity(intent);
	}
	
	/**
	 * 获得总积分，结果通过回调返回。
	 */
	public static void getTotalMoney(GetTotalMoneyListener getTotalMoneyListener) {
		// With a null listener nothing is requested, because there is nowhere to send the result.
		if (getTotalMoneyListener != null) {
			try {
				ZalbevoCore.getInstance(appContext).requestTotalMoney(getTotalMoneyListener);
			}catch (Exception e) {
				getTotalMoneyListener.getTotalMoneyFailed(e.toString());
			}
		}
	}
	
	/*
	 * get amount of AD
	 * */
	public static void getAdAmount(GetADAcountListener getADAcountListener) {
		if (getADAcountListener != null) {
			try {
				ZalbevoCore.getInstance(appContext).requestAdAmount(getADAcountListener);
			}catch (Exception e) {
				getADAcountListener.getADAcountFailed(e.toString());
			}
		}
	}
	
	/**
	 * 消费积分，结果通过回调返回。
	 * 
	 * @param money 要消费的积分，必须大于0
	 */
	public static void spendMoney(int money, SpendMoneyListener spendMoneyListener) {
		if (spendMoneyListener != null) {
			// Zero or a negative amount fails through the listener and never reaches ZalbevoCore.
			if (money <= 0) {
				spendMoneyListener.spendMoneyFailed("the number can not <= 0");
			}
			else {
				try {
					ZalbevoCore.getInstance(appContext).requestSpendMoney(money, spendMoneyListener);
				}catch (Exception e) {
					spendMoneyListener.spendMoneyFailed(e.toString());
				}
			}
		}
	}
	
	/**
	 * 奖励积分，结果通过回调返回。
	 * 
	 * @param money 要奖励的积分，必须大于0
	 */
	public static void giveMoney(int money, GiveMoneyListener giveMoneyListener) {
		if (giveMoneyListener != null) {
			if (money <= 0) {
				giveMoneyListener.giveMoneyFailed("the number can not <= 0");
			}
			else {
				try {
					ZalbevoCore.getInstance(appContext).requestGiveMoney(money, giveMoneyListener);
				}catch (Exception e) {
					giveMoneyListener.giveMoneyFailed(e.toString());
				}
			}
		}
	}
	
	/**
	 * 设置总积分：先获得当前积分，再通过奖励或消费补齐差额。
	 * 
	 * @param money 要设置的总积分，必须大于0
	 */
	public static void setTotalMoney(final int money, final SetTotalMoneyListener setTotalMoneyListener) {
		if (setTotalMoneyListener != null) {
			if (money <= 0) {
				setTotalMoneyListener.setTotalMoneyFailed("the number can not <= 0");
			}
			else {
				try {
					// Reads the current balance first, then moves it by the difference. For
					// example, with a balance of 30 and a target of 50 it gives 20. With a balance
					// of 80 it spends 30.
					getTotalMoney(new GetTotalMoneyListener () {

						@Override
						public void getTotalMoneySuccessed(String name, long amount) {
							// The long balance is narrowed to int so it can be compared with the
							// int target.
							int currAmount = (int)amount;
							//如果当前积分小于目标值，差额通过奖励接口补足
							if (money > currAmount) {
								// If this give fails, the setTotalMoney listener gets the give
								// failure reason.
								giveMoney (money - currAmount, new GiveMoneyListener () {

									@Override
									public void giveMoneySuccess(long amount) {
										setTotalMoneyListener.setTotalMoneySuccessed(name, amount);
									}

									@Override
									public void giveMoneyFailed(String failReason) {
										setTotalMoneyListener.setTotalMoneyFailed(failReason);
									}
									
								});
							}
							
							// The three conditions cannot overlap, so exactly one branch runs.
							// When the balance already matches, success is reported with no
							// further request.
							if (currAmount == money) {
								setTotalMoneyListener.setTotalMoneySuccessed(name, amount);
							}
							
							//如果当前积分大于目标值，差额通过消费接口扣除
							if (currAmount > money) {
								spendMoney (currAmount - money, new SpendMoneyListener () {
									@Override
									public void spendMoneySuccess(long money) {
										// Success passes on the amount from spendMoneySuccess,
										// together with the name from the balance read.
										setTotalMoneyListener.setTotalMoneySuccessed(name, money);
									}

									@Override
									public void spendMoneyFailed(String failReason) {
										setTotalMoneyListener.setTotalMoneyFailed(failReason);
									}
								});
							}
						}

						@Override
						public void getTotalMoneyFailed(String failReason) {
							setTotalMoneyListener.setTotalMoneyFailed(failReason);
						}
					});
				}catch (Exception e) {
					setTotalMoneyListener.setTotalMoneyFailed(e.toString());
				}
			}
		}
	}
	
	/**
	 * 获取开发者后台设置的参数值，出错时回调本地读取的值
	 * @param name 参数名
	 * @param getOnlineParamsListener 获取参数值回调接口
	 * @param defValue 默认值
	 */
	public static void getOnlineParams(String name,
			GetOnlineParamsListener getOnlineParamsListener, String defValue) {
		String ret = defValue;
		if (getOnlineParamsListener != null) {
			// A blank name throws instead of calling the listener. With a null listener the name
			// is never checked.
			if (name == null || name.trim().equals("")) {
				throw new IllegalArgumentException("Zalbevo SDK : You must set an usable key name");
			}
			try {
				ZalbevoCore.getInstance(appContext).requestOnlineParams(name, getOnlineParamsListener, defValue);
			}catch (Exception e) {
				// If the request call itself throws, the locally stored value, or defValue, is
				// delivered through the same onParamsReturn callback.
				ret = NetworkUtils.getLocalParam(appContext, name, defValue);
				getOnlineParamsListener.onParamsReturn(ret);
			}
		}
	}
	
	/**
	 * 读取开发者后台设置的参数值
	 * @param name 参数名
	 * @param defValue 默认值
	 * @return 返回参数值
	 */
	public static String getOnlineParams(String name, String defValue) {
		String ret = defValue;
		if (name == null || name.trim().equals("")) {
			throw new IllegalArgumentException("Zalbevo SDK : You must set an usable key name");
		}
		
		try {
			// Unlike the listener overload, this one returns the value directly and falls back to
			// the local copy on an exception.
			ret = ZalbevoCore.getInstance(appContext).readOnlineParam(name, defValue);
		}catch (Exception e) {
			ret = NetworkUtils.getLocalParam(appContext, name, defValue);
		}
		return ret;
	}
	
	/**
	 * 获得版本更新信息；设置了仅wifi时，非wifi网络直接回调失败
	 * @param getUpdateMessageListener 获取版本更新回调接口
	 */
	public static void getUpdateMessage (GetUpdateMessageListener getUpdateMessageListener) {
		if (getUpdateMessageListener != null) {
			try {
				if (isUpdateOnlyWifi() ) {
					// The network type string is compared with "WIFI" ignoring case. For example,
					// "wifi" passes, while "MOBILE" fails at once with "net is not WIFI".
					if (NetworkUtils.getNetworkType(appContext).equalsIgnoreCase("WIFI")) {
						ZalbevoCore.getInstance(appContext).requestUpdateMessage(getUpdateMessageListener);
					}else {
						getUpdateMessageListener.getGetUpdateMessageFailed("net is not WIFI");
					}
				}else {
					ZalbevoCore.getInstance(appContext).requestUpdateMessage(getUpdateMessageListener);
				}
				
			}catch (Exception e) {
				getUpdateMessageListener.getGetUpdateMessageFailed(e.toString());
			}
		}
	}
	
	/**
	 * 检测更新并自动处理
	 */
	public static void autoUpdate() {
		
		// Passes the appId kept by setup, which is null if setup has not run.
		NetworkUtils.checkUpdate(appContext, appId, true);
	}
	
	/**
	 * 设置自动更新是否仅wifi网络连接时执行
	 * 
	 * @param update 
	 */
	public static void setUpdateOnlyWifi(boolean update) {
		updateOnlyWifi = update;
	}
	
	/**
	 * 自动更新是否仅wifi网络连接时执行
	 * 
	 * @return isUpdateOnlyWifi
	 */
	public static boolean isUpdateOnlyWifi() {
		return updateOnlyWifi;
	}
	
	/**
	 * 设置应用程序用户的ID，为null时忽略
	 * 
	 * @param currentUserID
	 */
	public static void setCurrentUserID(String currentUserID) {
		// A null is ignored and keeps the previous id, but an empty string is accepted.
		if (currentUserID != null)
			userId = currentUserID;
	}
	
	static String getEncodedUserId() {
		// This one-argument URLEncoder.encode uses the platform default charset. For example, "a
		// b" becomes "a+b".
		return URLEncoder.encode(userId);
	}
}
