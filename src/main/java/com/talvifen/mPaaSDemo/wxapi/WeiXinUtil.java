/*
 * Wraps the WeChat open SDK for login, payment and sharing behind a lazily built singleton whose
 * private constructor creates the static IWXAPI that every request goes through. Sharing starts at
 * shareByWebchat. The caller builds a ShareContent subclass through the factory methods, and the
 * share way it reports picks a branch. When thumbData is set, the thumbnail is first saved into
 * the cache directory and its local path stored as thumbPath. The chosen sender then builds a
 * WXMediaMessage, shrinks any thumbnail wider than THUMB_SIZE to a square, sends a SendMessageToWX
 * request and the ShareListener is told the attempt is over.
 */
package com.talvifen.mPaaSDemo.wxapi;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.Toast;

import com.talvifen.library.util.CommonUtil;
import com.talvifen.library.util.FileUtil;
import com.talvifen.library.util.ImageUtil;
import com.talvifen.library.util.StringUtil;
import com.talvifen.library.util.ViewUtil;
import com.talvifen.mPaaSDemo.launcher.MockLauncherApplicationAgent;
import com.talvifen.mPaaSDemo.launcher.http.EbeiErrorCode;
import com.talvifen.mPaaSDemo.launcher.http.HttpListener;
import com.talvifen.mPaaSDemo.launcher.http.HttpService;
import com.kingold.community.R;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.security.SecureRandom;

import org.json.JSONObject;

/**
 * Every instance method relies on the static api set by the private constructor, so the object is
 * obtained only through getInstance.
 */
public class WeiXinUtil {

	/**
	 * App id handed to WXAPIFactory both by the constructor and by isWeixinAvilible.
	 */
	public static final String APP_ID = "YOUR_WECHAT_APP_ID";
	public static final String TAG = "WeiXinUtil";

	public static final String APP_SECRET = "YOUR_WECHAT_APP_SECRET";

	/**
	 * Edge length in pixels of the square thumbnail: a thumb wider than this is rescaled to
	 * THUMB_SIZE by THUMB_SIZE, so a 600x400 image ends up 150x150 and loses its aspect ratio.
	 */
	private static final int THUMB_SIZE = 150;
	/**
	 * Static, yet only assigned in the private constructor, so it stays null until getInstance has
	 * run once.
	 */
	private static IWXAPI api;
	
	/**
	 * Share ways returned by ShareContent.getShareWay and switched on in shareByWebchat; any other
	 * value only triggers the listener.
	 */
	public static final int WECHAT_SHARE_WAY_TEXT = 1;      //文本
	public static final int WECHAT_SHARE_WAY_PICTURE = 2;   //图片
	public static final int WECHAT_SHARE_WAY_WEBPAGE = 3;   //网页
	public static final int WECHAT_SHARE_WAY_VIDEO = 4;     //视频
	public static final int WECHAT_SHARE_WAY_MINIPROGRAM = 5;   //小程序
	/**
	 * Share types are passed straight through as the request scene by the text, picture, web page
	 * and video senders; the mini program sender ignores them.
	 */
	public static final int WECHAT_SHARE_TYPE_TALK = 0;     //微信聊天
	public static final int WECHAT_SHARE_TYPE_FRENDS = 1;   //朋友圈

	public static final String ACTION_WEIXIN_LOGIN = "com.kingold.community.ACTION_WEIXIN_LOGIN";
	public static final String ACTION_WEIXIN_PAY = "com.kingold.community.ACTION_WEIXIN_PAY";

	
	/**
	 * Each holds the newest object built by the matching factory method, which overwrites it on
	 * every call.
	 */
	private ShareContent mShareContentText;
	private ShareContent mShareContentPicture;
	private ShareContent mShareContentWebpag;
	private ShareContent mShareContentVideo;
	private ShareContent mShareMiniVideo;
	/**
	 * Creates the shared IWXAPI from the application agent's context; reached only through
	 * getInstance.
	 */
	private WeiXinUtil() {
		api = WXAPIFactory.createWXAPI(MockLauncherApplicationAgent.getContext(), APP_ID);
	}

	private Context context;
	/**
	 * Appends the current time in milliseconds to the prefix, so "textshare" at 12345 ms gives
	 * "textshare12345" and a null prefix gives just the digits; two calls with the same prefix in
	 * the same millisecond give the same id.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

	/**
	 * The unlocked check skips the lock once the instance exists; the second check inside the lock
	 * stops two threads that both saw null from building two instances and recreating api.
	 */
	public static WeiXinUtil getInstance() {
		if (mWeiXinUtil == null) {
			synchronized (WeiXinUtil.class) {
				if (mWeiXinUtil == null) {
					mWeiXinUtil = new WeiXinUtil();
				}
			}
		}
		return mWeiXinUtil;
	}

	private static WeiXinUtil mWeiXinUtil;


	/**
	 * 登录微信 发送微信登陆请求
	 */
	public void doLogin() {
		// The auth request is sent on the AsyncTask thread pool; nothing waits for it and the
		// method returns at once.
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... voids) {
				// send oauth request
				final SendAuth.Req req = new SendAuth.Req();
				req.scope = "snsapi_userinfo";
				// The state is "wechat_sdk_" plus a random int that may be negative, e.g.
				// "wechat_sdk_-1234"; it is not stored anywhere in this class.
				req.state = "wechat_sdk_" + new SecureRandom().nextInt();
				api.sendReq(req);
				return null;
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	/**
	 * 登出微信
	 */
	public void doLogout() {
		// Unregisters this app through the shared api object; the object itself is kept and reused
		// by later calls.
		api.unregisterApp();
	}

	/**
	 * 　发起微信支付
	 */
	public boolean doPay(String json){
		PayReq request = new PayReq();
		try {
			// optString turns a missing key into an empty string, so absent fields are sent empty
			// instead of throwing; the package value is always the fixed "Sign=WXPay".
			JSONObject object = new JSONObject(json);
			request.appId = object.optString("sub_appid");
			request.nonceStr = object.optString("nonce_str");
			request.packageValue = "Sign=WXPay";
			request.sign = object.optString("sign");
			request.partnerId = object.optString("sub_mch_id");
			request.prepayId =  object.optString("prepay_id");
			request.timeStamp = object.optString("time_start");
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Returns the SDK's result for handing the request over, not the outcome of the payment.
		return api.sendReq(request);
	}
	
	public IWXAPI getIWXAPI(){
		return api;
	}
	
	/**
	 * shareType becomes the request scene. The listener runs after the send attempt: synchronously
	 * for text, for shares without thumbData and for unknown ways, otherwise from the download
	 * callback, so it can run after this method has returned.
	 */
	public void shareByWebchat(final Context context, final ShareContent shareContent, final int shareType, final ShareListener shareListener) {
		int sendType = shareContent.getShareWay();
		switch (sendType) {
		case WECHAT_SHARE_WAY_TEXT:// 分享文字
			shareText(context, shareContent, shareType);
			if (shareListener != null) {
				shareListener.onFinish();
			}
			break;
		case WECHAT_SHARE_WAY_PICTURE:// 分享图片
			// Any thumbData containing "base64" is saved under the fixed name share.jpg, anything
			// else under the file name FileUtil takes from it, both in the app cache directory; a
			// later base64 share overwrites the same share.jpg.
			String thumbData = shareContent.getThumbData();
			if (!StringUtil.isStringNullOrEmpty(thumbData)) {
				String  downloadFileT;
				if (thumbData.contains("base64")) {
					downloadFileT = CommonUtil.getCacheFile(context) + File.separator + "share.jpg";
				} else {
					downloadFileT = CommonUtil.getCacheFile(context) + File.separator +
							FileUtil.getFileName(thumbData);
				}
				final String downloadFile = downloadFileT;
				final File appDir = new File(downloadFile).getParentFile();
				// Creates the cache directory when missing so the download has somewhere to write
				// its file.
				if (!appDir.exists()) {
					appDir.mkdirs();
				}
				// On success the saved path becomes thumbPath for sharePicture to read; on error
				// the picture is still shared, using any earlier thumbPath or a thumbnail scaled
				// from the picture.
				HttpService.getInstance().downloadFileContainsBase64(context, new HttpListener<String>() {

					@Override
					public void onError(EbeiErrorCode errorCode) {
						sharePicture(context, shareContent, shareType);
						if (shareListener != null) {
							shareListener.onFinish();
						}
					}

					@Override
					public void onSuccess(String str) {
						shareContent.setThumbPath(downloadFile);
						sharePicture(context, shareContent, shareType);
						if (shareListener != null) {
							shareListener.onFinish();
						}
					}
				}, null,thumbData, downloadFile);
			} else {
				// No download without thumbData; the thumbnail then comes from the picture itself
				// unless thumbPath was set earlier.
				sharePicture(context, shareContent, shareType);
				if (shareListener != null) {
					shareListener.onFinish();
				}
			}
			break;
		case WECHAT_SHARE_WAY_WEBPAGE:// 网页
			// Reuses the thumbData variable declared in the picture case, whose scope is the whole
			// switch, and repeats its download-then-share steps for shareWebPage.
			thumbData = shareContent.getThumbData();
			if (!StringUtil.isStringNullOrEmpty(thumbData)) {
				String  downloadFileT;
				if (thumbData.contains("base64")) {
					downloadFileT = CommonUtil.getCacheFile(context) + File.separator + "share.jpg";
				} else {
					downloadFileT = CommonUtil.getCacheFile(context) + File.separator +
							FileUtil.getFileName(thumbData);
				}
				final String downloadFile = downloadFileT;
				final File appDir = new File(downloadFile).getParentFile();
				if (!appDir.exists()) {
					appDir.mkdirs();
				}
				HttpService.getInstance().downloadFileContainsBase64(context, new HttpListener<String>() {

					@Override
					public void onError(EbeiErrorCode errorCode) {
						// A failed download still shares the page; shareWebPage then falls back to
						// the picture resource or sends no thumbnail.
						shareWebPage(context, shareContent, shareType);
						if (shareListener != null) {
							shareListener.onFinish();
						}
					}

					@Override
					public void onSuccess(String str) {
						shareContent.setThumbPath(downloadFile);
						shareWebPage(context, shareContent, shareType);
						if (shareListener != null) {
							shareListener.onFinish();
						}
					}
				}, null,thumbData, downloadFile);
			} else {
				shareWebPage(context, shareContent, shareType);
				if (shareListener != null) {
					shareListener.onFinish();
				}
			}
			break;
		case WECHAT_SHARE_WAY_VIDEO:// 视频
			// As in the other branches, base64 data is saved as share.jpg (named after the data it
			// would be too long a file name) and a URL keeps its file name.
			thumbData = shareContent.getThumbData();
			if (!StringUtil.isStringNullOrEmpty(thumbData)) {
				String downloadFile = CommonUtil.getCacheFile(context) + File.separator +
						(thumbData.contains("base64") ? "share.jpg" : FileUtil.getFileName(thumbData));
				final File appDir = new File(downloadFile).getParentFile();
				if (!appDir.exists()) {
					appDir.mkdirs();
				}
				HttpService.getInstance().downloadFileContainsBase64(context, new HttpListener<String>() {

					@Override
					public void onError(EbeiErrorCode errorCode) {
						// On error the video is shared with the content's bitmap as thumbnail, or
						// without one.
						shareVideo(context, shareContent, shareType);
						if (shareListener != null) {
							shareListener.onFinish();
						}
					}

					@Override
					public void onSuccess(String str) {
						shareContent.setThumbPath(downloadFile);
						shareVideo(context, shareContent, shareType);
						if (shareListener != null) {
							shareListener.onFinish();
						}
					}
				}, null,thumbData, downloadFile);
			} else {
				shareVideo(context, shareContent, shareType);
				if (shareListener != null) {
					shareListener.onFinish();
				}
			}
			break;
			case WECHAT_SHARE_WAY_MINIPROGRAM:
				// Same steps again; shareMiniProgram falls back to the launcher icon when no
				// thumbnail file can be read.
				thumbData = shareContent.getThumbData();
				if (!StringUtil.isStringNullOrEmpty(thumbData)) {
					String downloadFileT;
					if (thumbData.contains("base64")) {
						downloadFileT = CommonUtil.getCacheFile(context) + File.separator + "share.jpg";
					} else {
						downloadFileT = CommonUtil.getCacheFile(context) + File.separator +
								FileUtil.getFileName(thumbData);
					}
					final String downloadFile = downloadFileT;
					final File appDir = new File(downloadFile).getParentFile();
					if (!appDir.exists()) {
						appDir.mkdirs();
					}
					HttpService.getInstance().downloadFileContainsBase64(context, new HttpListener<String>() {

						@Override
						public void onError(EbeiErrorCode errorCode) {
							shareMiniProgram(context, shareContent, shareType);
							if (shareListener != null) {
								shareListener.onFinish();
							}
						}

						@Override
						public void onSuccess(String str) {
							shareContent.setThumbPath(downloadFile);
							shareMiniProgram(context, shareContent, shareType);
							if (shareListener != null) {
								shareListener.onFinish();
							}
						}
					}, null,thumbData, downloadFile);
				} else {
					shareMiniProgram(context, shareContent, shareType);
					if (shareListener != null) {
						shareListener.onFinish();
					}
				}
				break;
		// Unknown share ways send nothing but still finish the listener, so callers are not left
		// waiting.
		default:
			if (shareListener != null) {
				shareListener.onFinish();
			}
			break;
		}
	}

	/**
	 * Sends the content's bitmap as the image and always a 150 px square scaled copy as the thumb;
	 * the source is recycled right after scaling, so the caller's Bitmap cannot be drawn again,
	 * and the image object is created before that recycle.
	 */
	private void sharePictureOfBitmap(final ShareContent shareContent,
									  final int type) {
		Bitmap bitmap = shareContent.getBitmap();
		WXImageObject imgObj = new WXImageObject(bitmap);
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = imgObj;
		Bitmap newThumb = Bitmap.createScaledBitmap(bitmap,
				THUMB_SIZE, THUMB_SIZE, true);
		bitmap.recycle();
		msg.thumbData = Util.bmpToByteArray(newThumb, true);
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("imgshareappdata");
		req.message = msg;
		req.scene = type;
		api.sendReq(req);
	}
	/**
	 * 通过文本的方式发送，分享
	 */
	private void shareText (final Context context, final ShareContent text, final int type) {
		// The same text fills the text object and the message description; context is not read.
		String shareContentText = text.getContent();
		WXTextObject textObj = new WXTextObject();
		textObj.text = shareContentText;
		
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = textObj;
		msg.description = shareContentText;
		
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("textshare");
		req.message = msg;
		req.scene = type;
		api.sendReq(req);
	}

	
	private void sharePicture (final Context context ,final ShareContent pic ,final int type ) {
		try {
			// The picture resource id is tried first; when it yields no bitmap, as for content
			// built from a Bitmap whose id stays 0, the content's own bitmap is used.
			Bitmap bmpSrc = BitmapFactory.decodeResource(context.getResources(), pic.getPictureResource());
			if(bmpSrc == null){
				bmpSrc = pic.getBitmap();
			}
			WXImageObject imgObj = new WXImageObject(bmpSrc);
			WXMediaMessage msg = new WXMediaMessage();
			msg.title = pic.getTitle();
			msg.description = pic.getContent();
			msg.mediaObject = imgObj;
			Bitmap thumbmap;
			// A downloaded thumb file wins; if none is set or it cannot be read, a 150 px square
			// is scaled from the source.
			if (!StringUtil.isStringNullOrEmpty(pic.getThumbPath())) {
				thumbmap = getThumbData(pic.getThumbPath());
			} else {
				thumbmap = Bitmap.createScaledBitmap(bmpSrc, THUMB_SIZE, THUMB_SIZE, true);
			}
			if (thumbmap == null) {
				thumbmap = Bitmap.createScaledBitmap(bmpSrc, THUMB_SIZE, THUMB_SIZE, true);
			}
			// A thumb wider than THUMB_SIZE is replaced by a scaled square copy and the old one
			// recycled at once to free its memory.
			if (thumbmap.getWidth() > THUMB_SIZE) {
				Bitmap newThumb = Bitmap.createScaledBitmap(thumbmap, THUMB_SIZE, THUMB_SIZE, true);
				thumbmap.recycle();
				thumbmap = null;
				System.gc();
				thumbmap = newThumb;
			}
			msg.thumbData = Util.bmpToByteArray(thumbmap, true);
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("imgshareappdata");
			req.message = msg;
			req.scene = type;
			api.sendReq(req);
			thumbmap.recycle();
		} catch (Exception e) {
			// Any failure, such as a null source bitmap, is only printed and nothing is sent;
			// shareByWebchat still calls the listener.
			e.printStackTrace();
		}
	}

	private void shareWebPage (final Context context ,final ShareContent web ,final int type ) {
		String webPageUrl = web.getURL();
		WXWebpageObject webPageObj = new WXWebpageObject();
		webPageObj.webpageUrl = webPageUrl;
		WXMediaMessage msg = new WXMediaMessage(webPageObj);
		msg.title = web.getTitle();
		msg.description = web.getContent();
		Bitmap thumbmap;
		if (!StringUtil.isStringNullOrEmpty(web.getThumbPath())) {
			thumbmap = getThumbData(web.getThumbPath());
		} else {
			// Without a thumb file the content's picture resource is decoded as the thumbnail.
			thumbmap = BitmapFactory.decodeResource(context.getResources(), web.getPictureResource());
		}
		// With no thumbnail at all the user sees a short toast, yet the page is still sent, only
		// without thumbData.
		if (thumbmap == null) {
			Toast.makeText(context, "图片不能为空", Toast.LENGTH_SHORT).show();
		} else {
			if (thumbmap.getWidth() > THUMB_SIZE) {
				Bitmap newThumb = Bitmap.createScaledBitmap(thumbmap, THUMB_SIZE, THUMB_SIZE, true);
				thumbmap.recycle();
				thumbmap = null;
				System.gc();
				thumbmap = newThumb;
			}
			msg.thumbData = Util.bmpToByteArray(thumbmap, true);
		}
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		req.scene = type;
		api.sendReq(req);
	}

	private void shareVideo (final Context context ,final ShareContent web ,final int type ) {
		String shareVideoUrl = web.getURL();
		WXVideoObject video = new WXVideoObject();
		video.videoUrl = shareVideoUrl;
		WXMediaMessage msg = new WXMediaMessage(video);
		msg.title = web.getTitle();
		msg.description = web.getContent();
		Bitmap thumbmap;
		if (!StringUtil.isStringNullOrEmpty(web.getThumbPath())) {
			thumbmap = getThumbData(web.getThumbPath());
		} else {
			// Without a thumb file the content's bitmap is tried; ShareContentVideo returns null
			// there, so a video from getShareContentVideo has a thumb only after a successful
			// download.
			thumbmap = web.getBitmap();
		}
		// Without a thumbnail (none given, or not an image) the video goes without thumb data,
		// as a web page does.
		if (thumbmap != null && thumbmap.getWidth() > THUMB_SIZE) {
			Bitmap newThumb = Bitmap.createScaledBitmap(thumbmap, THUMB_SIZE, THUMB_SIZE, true);
			thumbmap.recycle();
			thumbmap = null;
			System.gc();
			thumbmap = newThumb;
		}
		if (thumbmap != null) {
			msg.thumbData = Util.bmpToByteArray(thumbmap, true);
		}
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("video");
		req.message = msg;
		req.scene = type;
		api.sendReq(req);
	}

	private void shareMiniProgram (final Context context ,final ShareContent web ,final int type ) {
		// The cast succeeds only for ShareMiniText; other content reporting this share way throws
		// ClassCastException, which shareByWebchat does not catch.
		ShareMiniText shareMiniText = (ShareMiniText) web;
		WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
		miniProgramObj.webpageUrl = shareMiniText.getWebpageUrl();
		miniProgramObj.userName = shareMiniText.getUserName();
		miniProgramObj.path = shareMiniText.getPath();
		miniProgramObj.withShareTicket = shareMiniText.isWithShareTicket();
		// Only the strings "0", "1" and "2" set miniprogramType; any other value, null included,
		// leaves the object's default.
		if ("0".equals(shareMiniText.getMiniprogramType())) {
			miniProgramObj.miniprogramType = 0;
		} else if ("1".equals(shareMiniText.getMiniprogramType())) {
			miniProgramObj.miniprogramType = 1;
		} else if ("2".equals(shareMiniText.getMiniprogramType())) {
			miniProgramObj.miniprogramType = 2;
		}
		WXMediaMessage msg = new WXMediaMessage(miniProgramObj);
		msg.title = web.getTitle();
		msg.description = web.getContent();
		Bitmap thumbmap;
		if (!StringUtil.isStringNullOrEmpty(web.getThumbPath())) {
			thumbmap = getThumbData(web.getThumbPath());
		} else {
			// Without a thumb file, or when it cannot be read, the launcher icon becomes the
			// thumbnail, so thumbmap is never null below.
			thumbmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
		}
		if (thumbmap == null) {
			thumbmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
		}
		if (thumbmap.getWidth() > THUMB_SIZE) {
			Bitmap newThumb = Bitmap.createScaledBitmap(thumbmap, THUMB_SIZE, THUMB_SIZE, true);
			thumbmap.recycle();
			thumbmap = null;
			System.gc();
			thumbmap = newThumb;
		}
		msg.thumbData = Util.bmpToByteArray(thumbmap, true);
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("miniProgram");
		req.message = msg;
		// The scene is fixed to a chat session; the type argument is not used here.
		req.scene = SendMessageToWX.Req.WXSceneSession;
		api.sendReq(req);
	}

	/**
	 * Asks the SDK first through a fresh IWXAPI and, if it reports the app missing, checks the
	 * package com.tencent.mm with ViewUtil; returns true when either finds it.
	 */
	public static boolean isWeixinAvilible(final Context context) {
		final IWXAPI api = WXAPIFactory.createWXAPI(context, APP_ID);
		if (!api.isWXAppInstalled()) {
			return ViewUtil.isAppInstalled(context, "com.tencent.mm");
		}
		return true;
	}

	/**
	 * Loads the image at path through ImageUtil with THUMB_SIZE for both bounds; callers treat a
	 * null result as no thumbnail.
	 */
	private Bitmap getThumbData(final String path) {
		return ImageUtil.getThumbData(path, THUMB_SIZE, THUMB_SIZE, 32768L);
	}
	
	/**
	 * Called after each share attempt in shareByWebchat, whether the send worked or not.
	 */
	public interface ShareListener {
		void onFinish();
	}
	/**
	 * Inner, non-static class, as are its subclasses, so instances need a WeiXinUtil and are built
	 * through the factory methods at the end; subclasses answer getters that do not apply with
	 * null or -1.
	 */
	public abstract class ShareContent {
		protected abstract String getTitle();
		protected abstract String getContent();
		protected abstract Bitmap getBitmap();
		protected abstract int getShareWay();
		protected abstract String getURL();
		protected abstract int getPictureResource();

		/**
		 * Source of the thumbnail, a path or base64 data; when set, shareByWebchat saves it to a
		 * file before sharing.
		 */
		private String thumbData;

		/**
		 * Local file read as the thumbnail; shareByWebchat sets it to the saved file after a
		 * successful download.
		 */
		private String  thumbPath;

		public String getThumbData() {
			return thumbData;
		}

		public void setThumbData(String thumbData) {
			this.thumbData = thumbData;
		}

		public String getThumbPath() {
			return thumbPath;
		}

		public void setThumbPath(String thumbPath) {
			this.thumbPath = thumbPath;
		}
	}
	public class ShareContentText extends ShareContent {
		private String content;
		
		public ShareContentText (final String content) {
			this.content = content;
		}
		
		@Override
		protected String getContent() {
			return content;
		}
		
		@Override
		protected Bitmap getBitmap() {
			return null;
		}
		
		@Override
		protected int getShareWay() {
			return WECHAT_SHARE_WAY_TEXT;
		}

		@Override
		protected String getTitle() {
			return null;
		}

		@Override
		protected String getURL() {
			return null;
		}
		
		@Override
		protected int getPictureResource() {
			return -1;
		}
	}
	
	public class ShareContentPicture extends ShareContent {
		private String title;
		private String content;
		private Bitmap bitmap;
		private int pictureResource;
		
		public void setTitle(String title) {
			this.title = title;
		}
		
		public void setContent(String content) {
			this.content = content;
		}

		/**
		 * One constructor keeps a Bitmap and the other a resource id; the unset one stays null or
		 * 0, and sharePicture tries the resource id before the bitmap.
		 */
		public ShareContentPicture (final Bitmap bitmap) {
			this.bitmap = bitmap;
		}
		
		public void setBitmap(Bitmap bitmap) {
			this.bitmap = bitmap;
		}
		
		public void setPictureResource(int pictureResource) {
			this.pictureResource = pictureResource;
		}
		
		public ShareContentPicture (final int pictureResource) {
			this.pictureResource = pictureResource;
		}

		@Override
		protected String getContent() {
			return content;
		}
		
		@Override
		public Bitmap getBitmap() {
			return bitmap;
		}
		
		@Override
		protected int getShareWay() {
			return WECHAT_SHARE_WAY_PICTURE;
		}

		@Override
		protected String getTitle() {
			return title;
		}

		@Override
		protected String getURL() {
			return null;
		}

		@Override
		protected int getPictureResource() {
			return pictureResource;
		}
	}
	
	public class ShareContentWebpage extends ShareContent {
		private String title;
		private String content;
		private String url;
		private int pictureResource;
		
		/**
		 * smallPictureResource is decoded as the thumbnail when no thumb file is set.
		 */
		public ShareContentWebpage (final String title, 
									final String content,
									final String url, 
									final int smallPictureResource) {
			this.title = title;
			this.content = content;
			this.url = url;
			this.pictureResource = smallPictureResource;
		}
		
		@Override
		protected String getContent() {
			return content;
		}
	
		@Override
		protected int getPictureResource() {
			return pictureResource;
		}
	
		@Override
		protected String getTitle() {
			return title;
		}
	
		@Override
		protected String getURL() {
			return url;
		}
	
		@Override
		protected Bitmap getBitmap() {
			return null;
		}
		
		@Override
		protected int getShareWay() {
			return WECHAT_SHARE_WAY_WEBPAGE;
		}
	}
	
	/**
	 * Carries only the URL; title, description and bitmap are null, so a thumbnail can only come
	 * through thumbData.
	 */
	public class ShareContentVideo extends ShareContent {
		private String url;
		public ShareContentVideo (final String url) {
			this.url = url;
		}
		
		@Override
		protected String getContent() {
			return null;
		}
		
		@Override
		protected int getPictureResource() {
			return -1;
		}
		
		@Override
		protected String getTitle() {
			return null;
		}
		
		@Override
		protected String getURL() {
			return url;
		}
		
		@Override
		protected Bitmap getBitmap() {
			return null;
		}
		
		@Override
		protected int getShareWay() {
			return WECHAT_SHARE_WAY_VIDEO;
		}
	}

	/**
	 * Holds the mini program fields read by shareMiniProgram; its description is the empty string.
	 */
	public class ShareMiniText extends ShareContent {
		private String miniprogramType;
		private String userName;
		private String webpageUrl;
		private String path;
		private String title;
		private boolean withShareTicket;
		private Bitmap bitmap;

		public String getMiniprogramType() {
			return miniprogramType;
		}

		public String getPath() {
			return path;
		}

		@Override
		protected String getTitle() {
			return title;
		}

		public String getUserName() {
			return userName;
		}

		public String getWebpageUrl() {
			return webpageUrl;
		}

		public boolean isWithShareTicket() {
			return withShareTicket;
		}

		public void setBitmap(Bitmap bitmap) {
			this.bitmap = bitmap;
		}

		public void setMiniprogramType(String miniprogramType) {
			this.miniprogramType = miniprogramType;
		}

		public void setPath(String path) {
			this.path = path;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public void setUserName(String userName) {
			this.userName = userName;
		}

		public void setWebpageUrl(String webpageUrl) {
			this.webpageUrl = webpageUrl;
		}

		public void setWithShareTicket(boolean withShareTicket) {
			this.withShareTicket = withShareTicket;
		}

		@Override
		protected String getContent() {
			return "";
		}

		@Override
		protected int getPictureResource() {
			return -1;
		}

		@Override
		protected String getURL() {
			return null;
		}

		@Override
		protected Bitmap getBitmap() {
			return null;
		}

		@Override
		protected int getShareWay() {
			return WECHAT_SHARE_WAY_MINIPROGRAM;
		}

	}

	/**
	 * Each factory builds a new content object and records it in the matching field; thumbData
	 * stays unset until setThumbData is called on the result.
	 */
	public ShareContent getShareContentText (final String content) {
		this.mShareContentText = new ShareContentText(content);
		return mShareContentText;
	}

	public ShareContent getShareContentPicture (final String title,final String content,final Bitmap bitmap) {
		this.mShareContentPicture = new ShareContentPicture(bitmap);
		((ShareContentPicture) this.mShareContentPicture).setTitle(title);
		((ShareContentPicture) this.mShareContentPicture).setContent(content);
		return mShareContentPicture;
	}

	
	public ShareContent getShareContentPicture (final int pictureResource) {
		this.mShareContentPicture = new ShareContentPicture(pictureResource);
		return mShareContentPicture;
	}
	
	public ShareContent getShareContentWebpag (final String title, 
											   final String content,
											   final String url, 
											   final int smallPictureResource) {
		this.mShareContentWebpag = new ShareContentWebpage(title, content, url, smallPictureResource);
		return mShareContentWebpag;
	}
	
	public ShareContent getShareContentVideo (final String url) {
		this.mShareContentVideo = new ShareContentVideo(url);
		return mShareContentVideo;
	}

	/**
	 * Fills a ShareMiniText from all mini program fields; only "0", "1" or "2" as miniprogramType
	 * take effect in shareMiniProgram.
	 */
	public ShareContent getShareContentMini (final String title, final String webpageUrl,
											 final String userName, final String path,
											 final Bitmap bitmap, final boolean withShareTicket,
											 final String miniprogramType) {
		ShareMiniText shareMiniText = new ShareMiniText();
		shareMiniText.setTitle(title);
		shareMiniText.setWebpageUrl(webpageUrl);
		shareMiniText.setUserName(userName);
		shareMiniText.setPath(path);
		shareMiniText.setBitmap(bitmap);
		shareMiniText.setWithShareTicket(withShareTicket);
		shareMiniText.setMiniprogramType(miniprogramType);
		mShareMiniVideo = shareMiniText;
		return shareMiniText;
	}
}
