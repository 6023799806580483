/*
 * Shows one picture file as a page inside a ViewPagerActivity, rendering it in a web view rather
 * than an image view. newInstance stores the file in the fragment's arguments. onCreateView builds
 * the page with a loading indicator and loads at once if the host already holds a prepared path
 * for the file. Otherwise, onPicturePath loads the picture when the host reports that path.
 * loadContent sends paths ending in ".gif" to the non-zooming gif view and all others to the
 * zoomable picture view, each of which renders generated HTML once. onPageLoaded hides the
 * indicator.
 */
package app.picpreview;

import com.syvafen.mail.R;
import app.theme2.ThemeHelper;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import im.lightmail.lightmailcommoncomponents.activity.ViewPagerActivity;
import im.lightmail.lightmailcommoncomponents.view.LoadingView;
import im.lightmail.lightmailcommoncomponents.view.WebViewForPic;
import im.lightmail.lightmailcommoncomponents.view.PageLoadListener;

import java.io.File;

@TargetApi(15)
public class PicturePageFragment extends Fragment implements PageLoadListener {
     /**
      * The source file shown on this page. Its absolute path is the key used with getCachedPaths
      * and the value that onPicturePath calls are matched against.
      */
     private File file;
     LoadingView loadingView;
     private WebViewForPic pictureView;
     private WebView gifView;
     private ViewPagerActivity activity;
     /**
      * The img size attributes, set by computeDisplaySize just before loadImage builds its HTML.
      */
     private String sizeAttrs;
     /**
      * The page background as an ARGB int, read from the theme in onCreateView and reused for both
      * web views and the generated CSS.
      */
     private int bgColor;

     /**
      * Built with this fragment and attached to the gif view in onCreateView.
      */
     private WebViewClient webViewClient = new PageWebViewClient(this);

     /**
      * The file is passed in the arguments under "File", so the framework keeps it when it
      * recreates the fragment.
      */
     public static PicturePageFragment newInstance(File file) {
          synchronized (PicturePageFragment.class) {
               PicturePageFragment fragment = new PicturePageFragment();

               Bundle args = new Bundle();
               args.putSerializable("File", file);
               fragment.setArguments(args);

               return fragment;
          }
     }

     @Override
     public void onDestroyView() {
          super.onDestroyView();
     }

     @Override
     public void onAttach(Activity activity) {
          super.onAttach(activity);
          // The cast requires the host to be a ViewPagerActivity; any other host throws
          // ClassCastException here.
          this.activity = (ViewPagerActivity) activity;
     }

     @Override
     public void onCreate(Bundle savedInstanceState) {
          super.onCreate(savedInstanceState);

          // The saved value is read first, but the arguments value is assigned after it, so the
          // file given to newInstance is the one used.
          if (savedInstanceState != null &&
                  savedInstanceState.containsKey("TestFragment:Content")) {
               file = (File) savedInstanceState.getSerializable("TestFragment:Content");
          }

          file = (File) getArguments().getSerializable("File");
     }

     public WebViewForPic getPictureView() {
          return pictureView;
     }

     @TargetApi(Build.VERSION_CODES.HONEYCOMB)
     @Override
     public View onCreateView(LayoutInflater inflater,
                              ViewGroup container,
                              Bundle savedInstanceState) {
          View v = null;

          try {

               // Fragment's default onCreateView returns null, which leads to the inflate below.
               v = super.onCreateView(inflater, container, savedInstanceState);

               if (v == null) {
                    v = inflater.inflate(R.layout.fo_view_page, container, false);
               }

               // Resolves the theme attribute to a color resource, with -1 as the fallback id when
               // the attribute is absent.
               bgColor = activity.getResources().getColor(ThemeHelper.getAttrResourceId(activity,
                       R.attr.fo_picopen_bg_color, -1));

               v.setBackgroundColor(bgColor);

               pictureView = (WebViewForPic) v.findViewById(R.id.fo_iv);
               gifView = (WebView) v.findViewById(R.id.fo_gif);

               gifView.setBackgroundColor(bgColor);
               pictureView.setBackgroundColor(bgColor);

               // The picture view reports its load to this fragment, which lets onPageLoaded hide
               // the indicator.
               pictureView.setListener(this);

               gifView.setWebViewClient(webViewClient);

               loadingView = (LoadingView) v.findViewById(R.id.fb_loading_view);
               // The indicator stays visible until onPageLoaded runs.
               loadingView.show();

               // If the host has no path yet, the page stays in its loading state until
               // onPicturePath arrives with this file's path.
               if (activity.getCachedPaths().containsKey(file.getAbsolutePath())) {
                    loadContent(activity.getCachedPaths().get(file.getAbsolutePath()));
               }
          } catch (Throwable e) {
               e.printStackTrace();
               v = null;
          }

          return v;
     }

     /**
      * Ignores paths for other files, and calls that arrive while no picture view exists, such as
      * before onCreateView or after it failed.
      */
     public void onPicturePath(String sourcePath, String picturePath) {
          if (file.getAbsolutePath().equals(sourcePath)
                  && pictureView != null) {
               loadContent(picturePath);
          }
     }

     private void loadContent(String path) {
          // The test is case-sensitive, so a path ending in ".GIF" goes to loadImage.
          if (path.endsWith(".gif")) {
               loadGif(path);
          } else {
               loadImage(path);
          }
     }

     private void loadImage(String path) {
          pictureView.setVisibility(View.VISIBLE);

          // The tag marks HTML as already loaded, so a second call, such as a cached path followed
          // by onPicturePath, only makes the view visible again.
          if (pictureView.getTag() == null) {
               // This must run before the HTML is built, because it sets the sizeAttrs inserted
               // into the img tag.
               computeDisplaySize();
               pictureView.loadPicture(path);
               pictureView.getSettings().setJavaScriptEnabled(true);
               pictureView.getSettings().setUseWideViewPort(true);
               pictureView.getSettings().setLoadWithOverviewMode(true);
               pictureView.getSettings().setBuiltInZoomControls(true);
               pictureView.getSettings().setDisplayZoomControls(false);
               pictureView.setVerticalScrollBarEnabled(false);
               pictureView.setHorizontalScrollBarEnabled(false);

               File picFile = new File(path);

               // toHexString of an opaque color includes the alpha byte: 0xFF202020 gives
               // "ff202020", and dropping two characters leaves "202020". Strings of six or fewer
               // characters are kept as they are.
               String webviewBgColor = Integer.toHexString(bgColor);
               if (webviewBgColor.length() > 6) {
                    webviewBgColor = webviewBgColor.substring(2);
               }
               // /mnt/sdcard/ is rewritten to /sdcard/ before the path becomes a file URL. In the
               // escaping step that follows, backslashes are doubled first, so the backslashes
               // added before quotes are not doubled again.
               String imgUrl = "file://" + picFile.getAbsolutePath().replace("/mnt/sdcard/", "/sdcard/");
               // escaped so the path stays inside the JS string literal
               imgUrl = imgUrl.replace("\\", "\\\\").replace("\"", "\\\"").replace("<", "\\x3c");

               // The script preloads the image to learn its size, then sets it on the img tag.
               // Tapping the body calls Android.toggleOverlayDisplay, which relies on JavaScript
               // being enabled above.
               String html = "<html>\n" +
                       "<head>\n" +
                       "     <style>\n" +
                       "          html,body{background:" + webviewBgColor + ";margin:0;padding:0;}" +
                       "          *{-webkit-tap-highlight-color:rgba(0, 0, 0, 0);}\n" +
                       "     </style>\n" +
                       "     <script type=\"text/javascript\">\n" +
                       "     var imgUrl = \"" + imgUrl + "\";     var objImage = new Image();\n" +
                       "     var realWidth = 0;\n" +
                       "     var realHeight = 0;\n" +
                       "\n" +
                       "     function onLoad() {\n" +
                       "          objImage.onload = function() {\n" +
                       "               realWidth = objImage.width;\n" +
                       "               realHeight = objImage.height;\n" +
                       "\n" +
                       "               document.gagImg.src = imgUrl;\n" +
                       "               onResize();\n" +
                       "          }\n" +
                       "          objImage.src = imgUrl;\n" +
                       "     }\n" +
                       "\n" +
                       "     </script>\n" +
                       "</head>\n" +
                       "<body onload=\"onLoad()\"  onclick=\"Android.toggleOverlayDisplay();\">\n" +
                       "     <table style=\"width: 100%;height:100%;\">\n" +
                       "          <tr style=\"width: 100%;\">\n" +
                       "               <td valign=\"middle\" align=\"center\" style=\"width: 100%;\">\n" +
                       "                    <div style=\"display:block\">\n" +
                       "                         <img name=\"gagImg\" src=\"\" " + sizeAttrs + " style=\"\" />\n"
                       + "                    </div>\n" +
                       "               </td>\n" +
                       "          </tr>\n" +
                       "     </table>\n" +
                       "</body>\n" +
                       "</html>";

               // The asset base URL makes relative references in the page resolve against the
               // app's assets.
               pictureView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "utf-8", null);

               pictureView.setTag(new Object());
          }
     }

     /**
      * Builds the same page as loadImage, except that the img always fills the width, zoom is off
      * and no size is computed.
      */
     private void loadGif(String path) {
          gifView.setVisibility(View.VISIBLE);

          if (gifView.getTag() == null) {
               gifView.getSettings().setJavaScriptEnabled(true);
               gifView.getSettings().setUseWideViewPort(true);
               gifView.getSettings().setLoadWithOverviewMode(true);
               gifView.getSettings().setBuiltInZoomControls(false);
               gifView.getSettings().setDisplayZoomControls(false);
               gifView.getSettings().setSupportZoom(false);
               gifView.setVerticalScrollBarEnabled(false);
               gifView.setHorizontalScrollBarEnabled(false);

               String webviewBgColor = Integer.toHexString(bgColor);
               if (webviewBgColor.length() > 6) {
                    webviewBgColor = webviewBgColor.substring(2);
               }
               File picFile = new File(path);
               String imgUrl = "file://" + picFile.getAbsolutePath().replace("/mnt/sdcard/", "/sdcard/");
               // escaped so the path stays inside the JS string literal
               imgUrl = imgUrl.replace("\\", "\\\\").replace("\"", "\\\"").replace("<", "\\x3c");

               String html = "<html>\n" +
                       "<head>\n" +
                       "     <style>\n" +
                       "          html,body{background:" + webviewBgColor + ";margin:0;padding:0;}" +
                       "          *{-webkit-tap-highlight-color:rgba(0, 0, 0, 0);}\n" +
                       "     </style>\n" +
                       "     <script type=\"text/javascript\">\n" +
                       "     var imgUrl = \"" + imgUrl + "\";     var objImage = new Image();\n" +
                       "     var realWidth = 0;\n" +
                       "     var realHeight = 0;\n" +
                       "\n" +
                       "     function onLoad() {\n" +
                       "          objImage.onload = function() {\n" +
                       "               realWidth = objImage.width;\n" +
                       "               realHeight = objImage.height;\n" +
                       "\n" +
                       "               document.gagImg.src = imgUrl;\n" +
                       "               onResize();\n" +
                       "          }\n" +
                       "          objImage.src = imgUrl;\n" +
                       "     }\n" +
                       "\n" +
                       "     </script>\n" +
                       "</head>\n" +
                       "<body onload=\"onLoad()\" onclick=\"Android.toggleOverlayDisplay();\">\n" +
                       "     <table style=\"width: 100%;height:100%;\">\n" +
                       "          <tr style=\"width: 100%;\">\n" +
                       "               <td valign=\"middle\" align=\"center\" style=\"width: 100%;\">\n" +
                       "                    <div style=\"display:block\">\n" +
                       "                         <img name=\"gagImg\" src=\"\" width=\"100%\" style=\"\" />\n" +
                       "                    </div>\n" +
                       "               </td>\n" +
                       "          </tr>\n" +
                       "     </table>\n" +
                       "</body>\n" +
                       "</html>";

               gifView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "utf-8", null);

               gifView.setTag(new Object());
          }
     }

     /**
      * Saves the file under the same key that onCreate checks.
      */
     @Override
     public void onSaveInstanceState(Bundle outState) {
          super.onSaveInstanceState(outState);
          outState.putSerializable("TestFragment:Content", file);
     }

     @Override
     public void onPageLoaded() {
          loadingView.hide();
     }

     /**
      * Measures the source file, not the prepared path. inJustDecodeBounds means only the
      * dimensions are read and no pixels are allocated.
      */
     private void computeDisplaySize() {
          String imgPath = file.getAbsolutePath();

          BitmapFactory.Options options = new BitmapFactory.Options();
          options.inJustDecodeBounds = true;
          BitmapFactory.decodeFile(imgPath, options);

          DisplayMetrics metrics = activity.getResources().getDisplayMetrics();

          // Images narrower than a third of the screen keep their natural size, and all others are
          // scaled to 100% width. On a 1080-pixel-wide screen, a 300-pixel image (900 < 1080)
          // stays 300 pixels wide, while a 400-pixel image (1200) fills the width.
          if (options.outWidth * 3 < metrics.widthPixels) {
               sizeAttrs = "width = \"" + options.outWidth + "\" height = \"" + options.outHeight + "\"";
          } else {
               sizeAttrs = "width = \"100%\"";
          }
     }
}
