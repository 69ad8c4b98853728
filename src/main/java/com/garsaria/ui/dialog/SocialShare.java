/*
 * Wraps the Umeng social SDK so an activity can share an image or an app link to WeChat, WeChat
 * Moments, QZone or Sina Weibo from a popup menu. create builds one shared instance tied to an
 * activity and configures every platform handler once. getInstance returns that instance. A menu
 * selection goes either to shareImage or to a listener the caller provides. Both share methods
 * load platform-specific content into the service and then post it.
 */
package com.garsaria.ui.dialog;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.garsaria.ui.PopupMenu;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.CircleShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.WeiXinShareContent;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMWXHandler;

public class SocialShare {

    private String wxAppID = "YOUR_WX_APP_ID";
    private String qqzoneAppId = "YOUR_QQZONE_APP_ID";
    private String qqzoneAppKey = "YOUR_QQZONE_APP_KEY";

    // popWindow to select app
    private PopupMenu popupMenuShare;
    /**
     * Obtained once in the constructor. The WeChat and Moments handlers and the QZone and Sina SSO
     * handlers are registered on its config, and both share methods put content on it before
     * posting.
     */
    private UMSocialService mSocialService;
    /**
     * Kept as a field, like circleHandler, so shareApp can set the content URL on the WeChat and
     * Moments handlers for each share.
     */
    private UMWXHandler wxHandler;
    private UMWXHandler circleHandler;

    private Activity mActivity;

    /**
     * Platform ids, used both as menu item values and as the platformId argument; any other value
     * makes shareImage and shareApp return without posting.
     */
    public static final int WEIXIN              = 0;
    public static final int WEIXIN_CIRCLE       = 1;
    public static final int QQ_ZONE             = 2;
    public static final int SINA                = 3;

    /**
     * Shared by all instances; each item pairs a label with a platform id, and
     * openMenuAsDropAndShareImage forwards the selected item's id to shareImage.
     */
    private static final PopupMenu.MenuItem[] mMenuItems = new PopupMenu.MenuItem[] {
        new PopupMenu.MenuItem("分享到微信", WEIXIN),
        new PopupMenu.MenuItem("分享到朋友圈", WEIXIN_CIRCLE),
        new PopupMenu.MenuItem("分享到QQ空间", QQ_ZONE),
        new PopupMenu.MenuItem("分享到微博", SINA)
    };

    private static SocialShare sInstance;

    /**
     * Private so instances come only from create; WeChat and Moments are registered with the same
     * app id, and QZone and Sina through SSO handlers, before any share can run.
     */
    private SocialShare(Activity activity) {
        mActivity = activity;
        mSocialService = UMServiceFactory.getUMSocialService("com.umeng.share", RequestType.SOCIAL);

        popupMenuShare = new PopupMenu(mActivity);
        popupMenuShare.addMenuItems(mMenuItems);

        // 支持微信
        wxHandler = mSocialService.getConfig().supportWXPlatform(mActivity, wxAppID, "");
        wxHandler.setWXTitle("分享给好友");

        // 支持微信朋友圈
        circleHandler = mSocialService.getConfig().supportWXCirclePlatform(mActivity, wxAppID, "");
        circleHandler.setCircleTitle("分享到朋友圈");

        // QQ空间
        mSocialService.getConfig().setSsoHandler(new QZoneSsoHandler(mActivity, qqzoneAppId, qqzoneAppKey));

        // 新浪微博
        mSocialService.getConfig().setSsoHandler(new SinaSsoHandler());
    }

    /**
     * WeChat and Moments get their own content objects through setShareMedia, while QZone and Sina
     * use the service-wide image plus the content text. bmp is recycled once the post completes,
     * whatever the result code, so callers must not draw or reuse it afterwards. An unknown
     * platform id returns early and leaves bmp untouched.
     */
    public void shareImage(int platformId, final Bitmap bmp, String content) {

        UMImage mUMImgBitmap = new UMImage(mActivity, bmp);

        SHARE_MEDIA shareMedia = null;

        switch (platformId) {
            case WEIXIN:
                WeiXinShareContent weixinContent = new WeiXinShareContent(mUMImgBitmap);
                mSocialService.setShareMedia(weixinContent);
                shareMedia = SHARE_MEDIA.WEIXIN;
                break;
            case WEIXIN_CIRCLE:
                CircleShareContent circleMedia = new CircleShareContent(mUMImgBitmap);
                mSocialService.setShareMedia(circleMedia);
                shareMedia = SHARE_MEDIA.WEIXIN_CIRCLE;
                break;
            case QQ_ZONE:
                // 设置QZone的分享内容，
                mSocialService.setShareImage(mUMImgBitmap);
                mSocialService.setShareContent(content);
                shareMedia = SHARE_MEDIA.QZONE;
                break;
            case SINA:
                // 设置新浪微博的分享内容，
                mSocialService.setShareImage(mUMImgBitmap);
                mSocialService.setShareContent(content);
                shareMedia = SHARE_MEDIA.SINA;
                break;
            default:
                return;
        }
        mSocialService.postShare(mActivity, shareMedia, new SocializeListeners.SnsPostListener() {

            @Override
            public void onStart() {

            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
                if (!bmp.isRecycled()) {
                    bmp.recycle();
                }
            }
        }); 
    }

    /**
     * Shares an app link with its description and the image from resource iconId. For WeChat and
     * Moments the URL goes on both the handler and the content object. For QZone and Sina the URL
     * is also appended after a space, so description "Calc" with URL u posts "Calc u". Nothing
     * runs on completion.
     */
    public void shareApp(int platformId, String appDescription, int iconId, String appUrl) {
        UMImage mUMImgBitmap = new UMImage(mActivity, iconId);

        SHARE_MEDIA shareMedia;
        switch (platformId) {
            case WEIXIN:
                wxHandler.setContentURL(appUrl);
                WeiXinShareContent weixinContent = new WeiXinShareContent(mUMImgBitmap);
                weixinContent.setAppWebSite(appUrl);
                weixinContent.setShareContent(appDescription);
                mSocialService.setShareMedia(weixinContent);
                shareMedia = SHARE_MEDIA.WEIXIN;
                break;
            case WEIXIN_CIRCLE:
                circleHandler.setContentURL(appUrl);
                CircleShareContent circleMedia = new CircleShareContent(mUMImgBitmap);
                circleMedia.setAppWebSite(appUrl);
                circleMedia.setShareContent(appDescription);
                mSocialService.setShareMedia(circleMedia);
                shareMedia = SHARE_MEDIA.WEIXIN_CIRCLE;
                break;
            case QQ_ZONE:
                // 设置QZone的分享内容，
                mSocialService.setShareImage(mUMImgBitmap);
                mSocialService.setAppWebSite(SHARE_MEDIA.QZONE, appUrl);
                mSocialService.setShareContent(appDescription + " " + appUrl);
                shareMedia = SHARE_MEDIA.QZONE;
                break;
            case SINA:
                // 设置新浪微博的分享内容，
                mSocialService.setShareImage(mUMImgBitmap);
                mSocialService.setAppWebSite(SHARE_MEDIA.SINA, appUrl);
                mSocialService.setShareContent(appDescription + " " + appUrl);
                shareMedia = SHARE_MEDIA.SINA;
                break;
            default:
                return;
        }
        mSocialService.postShare(mActivity, shareMedia, new SocializeListeners.SnsPostListener() {

            @Override
            public void onStart() {

            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {

            }
        }); 
    }

    /**
     * Later calls with the same activity are ignored; another activity, such as a recreated one,
     * gets a new instance.
     */
    public static void create(Activity activity) {
        // Compared by reference, so a recreated activity also gets a new popup menu and new
        // handlers built with it.
        if (sInstance == null || sInstance.mActivity != activity) {
            sInstance = new SocialShare(activity);
        }
    }

    /**
     * Returns null until create has been called.
     */
    public static SocialShare getInstance() {
        return sInstance;
    }

    /**
     * Shows the menu as a drop-down under view with the given width and offsets; picking an item
     * shares bmp and content to that item's platform through shareImage, which then recycles bmp.
     */
    public void openMenuAsDropAndShareImage(View view, int width, int xOffset, int yOffset, final Bitmap bmp, final String content) {
        popupMenuShare.setWidth(width);
        popupMenuShare.showAsDropDown(view, xOffset, yOffset);
        popupMenuShare.setOnMenuSelectedListener(new PopupMenu.OnMenuSelectedListener() {
            public void onMenuSelected(PopupMenu menu, View clickedView, int pos, int item) {
                shareImage(item, bmp, content);
            }
        });
    }

    /**
     * Centers the menu over the first child of the activity's content frame and leaves the
     * selection wholly to listener; this activity may differ from the one the instance was created
     * with.
     */
    public void openShareWindowInCenter(Activity activity, PopupMenu.OnMenuSelectedListener listener) {
        popupMenuShare.setOnMenuSelectedListener(listener);
        View contentView = ((ViewGroup)activity.findViewById(android.R.id.content)).getChildAt(0);
        popupMenuShare.show(contentView, Gravity.CENTER, 0, 0);
    }
}
