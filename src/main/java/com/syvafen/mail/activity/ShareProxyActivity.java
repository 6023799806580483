/*
 * Receives mailto links and content shared from other apps, collects subject, body, To, Cc, Bcc
 * and attached files, and forwards them to the compose screen. onCreate gathers everything from
 * the intent, then opens compose with the default or first account, or, when no account exists,
 * starts account setup and waits for onActivityResult to open compose. A flag kept in the instance
 * state stops a recreated instance from launching setup a second time. Attachments are accepted
 * only as local file paths outside the app's own data directory.
 */
package com.syvafen.mail.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore.MediaColumns;
import android.text.TextUtils;

import com.syvafen.mail.application.LightMailApplication;
import com.syvafen.mail.util.ValidatorUtils;

import account.AccountManager;
import app.mail.model.Account;
import app.mail.model.MailAddress;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 接收mailto链接或其他应用分享的内容，转交给写信界面。
 */
public class ShareProxyActivity extends Activity {

    /**
     * Set from the mailto query first; EXTRA_SUBJECT fills it only while it is still empty.
     */
    private String subject;

    private String body;

    /**
     * Each recipient list is filled from both the mailto data and the EMAIL, CC or BCC extra;
     * every toAddresses call drops repeats within its own input only, so an address present in
     * both sources is added twice.
     */
    private ArrayList<MailAddress> toRecipients = new ArrayList<MailAddress>();

    private ArrayList<MailAddress> ccRecipients = new ArrayList<MailAddress>();

    private ArrayList<MailAddress> bccRecipients = new ArrayList<MailAddress>();

    /**
     * Local file paths, each added once, passed to compose.
     */
    private ArrayList<String> attachmentPaths = new ArrayList<String>();

    /**
     * True once account setup has been launched and its result is awaited; saved in
     * onSaveInstanceState and read back in onCreate.
     */
    private boolean handleOnActivityResult = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent i = getIntent();

        // Only mailto data is parsed; data with other schemes is ignored here.
        if (i.getData() != null) {
            Uri uri = i.getData();

            if ("mailto".equals(uri.getScheme())) {
                parseMailtoUri(uri);
            }
        }

        // Subject and body from mailto win; the extras are used only when mailto gave nothing or
        // an empty value.
        if (TextUtils.isEmpty(subject)) {
        	subject = i.getStringExtra(Intent.EXTRA_SUBJECT);
        }

        if (TextUtils.isEmpty(body)) {
        	body = i.getStringExtra(Intent.EXTRA_TEXT);
        }

        // toAddresses returns an empty list for a null array, so a missing extra adds no
        // recipients.
        String[] to = i.getStringArrayExtra(Intent.EXTRA_EMAIL);
        toRecipients.addAll(ShareProxyActivity.toAddresses(to));

        String[] cc = i.getStringArrayExtra(Intent.EXTRA_CC);
        ccRecipients.addAll(ShareProxyActivity.toAddresses(cc));

        String[] bcc = i.getStringArrayExtra(Intent.EXTRA_BCC);
        bccRecipients.addAll(ShareProxyActivity.toAddresses(bcc));

        boolean hasSingleAttachment = false;
        // 分享单个文件，有的应用用的是SEND分享，就有STREAM标签；
        try {
            // If reading the extra throws before singleUri is known, hasSingleAttachment stays
            // false and the list form below is tried.
            Uri singleUri = (Uri) i.getParcelableExtra(Intent.EXTRA_STREAM);
            if (singleUri != null) {
                hasSingleAttachment = true;
                // resolveFilePath returns "" for unsupported schemes and app-private paths, and
                // those are skipped.
                String attachment = resolveFilePath(singleUri);
                if (!TextUtils.isEmpty(attachment)) {
                    if (!attachmentPaths.contains(attachment)) {
                        attachmentPaths.add(attachment);
                    }
                }
            }
        } catch (Exception e) {
        }

        // 分享多个文件，有的应用用的是SEND_MULTIPLE分享，就有STREAM标签；
        if (!hasSingleAttachment) {
            try {
                ArrayList<Uri> list = i.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                if (list != null) {
                    // Every Uri in the list goes through the same resolving, skipping and
                    // duplicate checks as the single attachment.
                    for (Uri uri : list) {
                        String attachment = resolveFilePath(uri);
                        if (!TextUtils.isEmpty(attachment)) {
                            if (!attachmentPaths.contains(attachment)) {
                                attachmentPaths.add(attachment);
                            }
                        }
                    }
                }

            } catch (Exception e) {
            }
        }

        // If setup was already launched before the activity was recreated, onCreate stops here and
        // waits for the result.
        if (savedInstanceState != null) {
            handleOnActivityResult = savedInstanceState.getBoolean("save_bundle_key_handle_on_activity_result", false);
        }

        if (!handleOnActivityResult) {
            long id = getDefaultAccountId();

            // -1 means there is no default account and no stored account at all.
            if (id == -1) {
                // Request code 1 is the one onActivityResult checks for.
                AutoAccountSetupActivity.startForResult(this, 1);
                handleOnActivityResult = true;

            } else {
                // The proxy closes itself and hands everything to compose in one step.
                finish();
                MessageComposeActivity.startWithRecipients(this, id, toRecipients, ccRecipients, bccRecipients, subject, body, attachmentPaths);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("save_bundle_key_handle_on_activity_result", handleOnActivityResult);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Only a successful setup (request 1, RESULT_OK) opens compose; any other result just
        // closes the proxy and the shared content is dropped.
        if ((1 == requestCode) && (Activity.RESULT_OK == resultCode)) {
            // Setup is expected to return the new account's id under "accountId"; a negative value
            // is treated as an error.
            long id = data.getLongExtra("accountId", -1);
            if (id < 0) {
                throw new IllegalStateException("A valid account id should be got after Login OK.");
            }

            MessageComposeActivity.startWithRecipients(this, id, toRecipients, ccRecipients, bccRecipients, subject, body,
                    attachmentPaths);
        }
        // Runs in every case, so the proxy never stays on screen after setup returns.
        finish();
    }

    /**
     * Falls back to the first stored account when no default is set; returns -1 when there are no
     * accounts or the first entry is null.
     */
    private static long getDefaultAccountId() {

        Account account = AccountManager.getInstance().getDefaultAccount();

        if (null != account) {
            return account.getAccountId();
        }

        List<Account> accounts = AccountManager.getInstance().getAccounts();
        if (null != accounts && !accounts.isEmpty()) {
            account = accounts.get(0);
            if (null != account) {
                return account.getAccountId();
            }
        }

        return -1;
    }

    private void parseMailtoUri(Uri mailToUri) {
        String schemaSpecific = mailToUri.getSchemeSpecificPart();
        int end = schemaSpecific.indexOf('?');
        // With no '?', the whole scheme-specific part is the address text.
        String to = Uri.decode(schemaSpecific.substring(0, (end == -1 ? schemaSpecific.length() : end)));
        
        // A mailto Uri is opaque, so its encoded query is attached to a placeholder hierarchical
        // Uri to be read as query parameters.
        UriQueryParams params = new UriQueryParams(Uri.parse("foo://bar?" + mailToUri.getEncodedQuery()));
        List<String> alternateToValues = params.getQueryValues("to");
        if (to.length() != 0) {
            // The address from before '?' is put first, ahead of any to= values, so it becomes the
            // first recipient.
            alternateToValues = new ArrayList<String>(alternateToValues); // Create a list copy
            alternateToValues.add(0, to);
        }
        
        toRecipients.addAll(ShareProxyActivity.toAddresses(alternateToValues));
        ccRecipients.addAll(ShareProxyActivity.toAddresses(params.getQueryValues("cc")));
        bccRecipients.addAll(ShareProxyActivity.toAddresses(params.getQueryValues("bcc")));
        
        List<String> subjectValues = params.getQueryValues("subject");
        // When a parameter repeats, only its first value is used.
        if (!subjectValues.isEmpty()) {
            subject = subjectValues.get(0);
        }
        
        List<String> bodyValues = params.getQueryValues("body");
        if (!bodyValues.isEmpty()) {
            body = bodyValues.get(0);
        }
    }
    
    /**
     * Each array element is one address; empty, invalid and repeated entries are skipped.
     */
    private static List<MailAddress> toAddresses(String[] toArray) {
        List<MailAddress> result = new ArrayList<MailAddress>();
        if (toArray != null) {
            for (String address : toArray) {
                MailAddress emailAddress = parseAddress(address);
                if (emailAddress != null && !result.contains(emailAddress)) {
                    result.add(emailAddress);
                }
            }
        }
        
        return result;
    }
    
    private static List<MailAddress> toAddresses(Iterable<String> toArray) {
        List<MailAddress> result = new ArrayList<MailAddress>();
        if (toArray != null) {
            for (String entry : toArray) {
                for (String address : (entry == null ? new String[0] : entry.split(","))) {
                    MailAddress emailAddress = parseAddress(address.trim());
                    if (emailAddress != null && !result.contains(emailAddress)) {
                        result.add(emailAddress);
                    }
                }
            }
        }
        
        return result;
    }

    
    private static MailAddress parseAddress(String address) {
        MailAddress result = null;
        if (!TextUtils.isEmpty(address) && (ValidatorUtils.isEmailAddress(address))) {
            String[] parts = address.split("@");
            result = new MailAddress("", parts[0], parts[1]);
        }
        return result;
    }

    // 将content或file类型的Uri解析为本地文件路径
    private static String resolveFilePath(Uri uri) {
        // A null Uri gives "", which the caller skips.
        if (uri == null) {
            return "";
        }

        String path = "";
        String scheme = uri.getScheme();
        String schemeU = scheme.toString();
        // A content Uri is resolved by reading the DATA column of the first row; with no row the
        // path stays "".
        if (schemeU.compareTo("content") == 0) {

            Cursor cursor = null;
            try {
                cursor = LightMailApplication.getInstance().getContentResolver().query(uri, null, null, null, null);

                if (cursor != null && cursor.moveToFirst()) {
                    path = cursor.getString(cursor.getColumnIndexOrThrow(MediaColumns.DATA));
                }

            } catch (Exception e) {
                // Any failure, including a missing DATA column thrown by getColumnIndexOrThrow,
                // makes the Uri unusable and returns "".
                e.printStackTrace();
                return "";
            } finally {
                // The cursor is closed in every path, including the early return from the catch
                // block, since finally still runs.
                if (cursor != null) {
                    cursor.close();
                }
            }

            // Paths inside the app's own data directory are rejected for both content and file
            // Uris.
            if (isInsideAppDataDir(path)) {
                return "";
            }
            return path;
        }

        if (scheme.compareTo("file") == 0) {
            String filePath = uri.getPath();
            if (isInsideAppDataDir(filePath)) {
                return "";
            }
            return filePath;
        }
        // Any other scheme yields "", so that Uri is not attached.
        return "";
    }

    // 判断路径是否位于本应用的私有数据目录中
    private static boolean isInsideAppDataDir(String path) {
        // An empty path is reported as not inside; the caller then returns it as "", which is
        // skipped anyway.
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        try {
            // Canonical paths resolve ".." and symbolic links, so a path is judged by its real
            // location; adding the separator keeps a sibling directory whose name merely starts
            // with the data dir's name from matching.
            String dataDir = new File(LightMailApplication.getInstance().getApplicationInfo().dataDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.equals(dataDir) || target.startsWith(dataDir + File.separator);
        } catch (IOException e) {
            // A path that cannot be resolved counts as inside, so that file is dropped.
            return true;
        }
    }
}
