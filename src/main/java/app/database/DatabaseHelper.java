/*
 * Opens one SQLite database named "email" at schema version 3, in write-ahead-log mode, and shares
 * it across the process. getDatabase lazily creates the single helper and its one connection under
 * a class lock. While that connection opens, SQLiteOpenHelper calls onConfigure, then onCreate for
 * a new file or onUpgrade for an older version. onCreate builds the whole version-3 schema:
 * accounts, folders, remote and local mail, headers, bodies, attachments, pending actions, reply
 * and forward marks, contacts and a character-to-pinyin table. onUpgrade adds only the account
 * columns that versions 2 and 3 introduced, so both paths end with the same account table.
 */
package app.database;

import android.annotation.SuppressLint;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.syvafen.mail.application.LightMailApplication;

public final class DatabaseHelper extends SQLiteOpenHelper
{
	/**
	 * The single helper, created on the first getDatabase call and never cleared in this class.
	 */
	private static DatabaseHelper instance = null;
	/**
	 * The one connection every caller shares; nothing in this class closes it.
	 */
	private SQLiteDatabase database = null;
	
	private DatabaseHelper()
	{
		// Raising the version from 3 makes onUpgrade run on existing files, so a new step there
		// must match what onCreate builds. The context comes from
		// LightMailApplication.getInstance(), so that instance must exist before the first
		// getDatabase call.
		super(LightMailApplication.getInstance(), "email", null, 3);
	}
	
	/**
	 * Class-level synchronization makes two threads calling at first use get the same helper and
	 * connection, not two of each.
	 */
	public static synchronized SQLiteDatabase getDatabase()
	{
		if (instance == null)
		{
			instance = new DatabaseHelper();
		}
		// getWritableDatabase is what triggers onConfigure, onCreate or onUpgrade. If it throws,
		// database stays null and the next call tries to open again.
		if (instance.database == null)
		{
			instance.database = instance.getWritableDatabase();//初始化的时候就enableWAL模式了
			instance.database.enableWriteAheadLogging();//再次确保database的WAL模式
		}
		return instance.database;
	}
	
	/**
	 * Called only for a file that has no schema yet, so it must create the latest columns
	 * directly. For example, account already has create_time and bcc_email_addr, which version-1
	 * files only get through onUpgrade.
	 */
	@Override
	public void onCreate(final SQLiteDatabase db)
	{
		//创建account表，储存邮箱账号信息
		db.execSQL("CREATE TABLE account(_id INTEGER PRIMARY KEY, email_addr_header TEXT, email_addr_tail TEXT, "
				+ "display_name TEXT, signature TEXT, notification_sound_uri TEXT, "
				+ "flag INTEGER, receive_server_oauth_type INTEGER, receive_server_type_id INTEGER, receive_server_addr TEXT, "
				+ "receive_server_port INTEGER, receive_server_login_name TEXT, receive_server_login_non_oauth_password TEXT, "
				+ "receive_server_login_oauth_access_token TEXT, receive_server_login_oauth_refresh_token TEXT, "
				+ "send_server_oauth_type INTEGER, send_server_type_id INTEGER, send_server_addr TEXT, "
				+ "send_server_port INTEGER, send_server_login_name TEXT, send_server_login_non_oauth_password TEXT, "
				+ "send_server_login_oauth_access_token TEXT, send_server_login_oauth_refresh_token TEXT, "
				+ "create_time INTEGER, bcc_email_addr TEXT);");
		//为account表创建基于_id的索引
		db.execSQL("CREATE INDEX account_account_idx ON account(_id);");
		
		//创建文件夹表
		db.execSQL("CREATE TABLE folder(_id INTEGER PRIMARY KEY, account_id INTEGER, server_name TEXT, "
				+ "server_name_sep TEXT, folder_type INTEGER, is_need_push INTEGER);");
		//为folder表创建基于account_id和folder_id的索引
		db.execSQL("CREATE INDEX folder_account_folder_idx ON folder(account_id, _id);");
		
		//创建服务器上的邮件元数据表
		db.execSQL("CREATE TABLE remote_mail(account_id INTEGER, folder_id INTEGER, msg_id TEXT, "
				+ "order_id INTEGER, imap_uid INTEGER, is_unread INTEGER, is_marked INTEGER, "
				+ "mail_from TEXT, mail_to TEXT, mail_cc TEXT, mail_bcc TEXT, "
				+ "mail_subject TEXT, mail_date INTEGER, raw_msg_id TEXT, "
				+ "in_reply_to TEXT, mail_reference TEXT, maybe_normal_attachment INTEGER);");
		//为remote_mail表创建基于account_id和folder_id和msg_id的索引
		db.execSQL("CREATE INDEX remote_mail_account_folder_msgid_idx ON remote_mail(account_id, folder_id, msg_id);");
		
		//创建本地邮件表
		db.execSQL("CREATE TABLE local_mail(account_id INTEGER, msg_id TEXT, folder_id INTEGER, "
				+ "relative_type INTEGER, is_unread INTEGER, is_marked INTEGER, "
				+ "is_for_send INTEGER, earliest_append_time INTEGER, is_from_send_succ INTEGER, "
				+ "attachment_pic_compress_type INTEGER, mail_from TEXT, mail_to TEXT, "
				+ "mail_cc TEXT, mail_bcc TEXT, mail_subject TEXT, mail_date INTEGER, "
				+ "raw_msg_id TEXT, in_reply_to TEXT, mail_reference TEXT, maybe_normal_attachment INTEGER);");
		//为local_mail表创建基于account_id和folder_id和msg_id的索引
		db.execSQL("CREATE INDEX local_mail_account_folder_msgid_idx ON local_mail(account_id, folder_id, msg_id);");
		
		//创建发送失败的邮件信息表
		db.execSQL("CREATE TABLE mail_send_failed(account_id INTEGER, msg_id TEXT, UNIQUE (account_id, msg_id));");
		// The UNIQUE pair means a second insert of the same account_id and msg_id fails unless the
		// statement names a conflict rule. The same holds for every table below that declares
		// UNIQUE.
		db.execSQL("CREATE INDEX mail_send_failed_account_msgid_idx ON mail_send_failed(account_id, msg_id);");
		
		//创建邮件头表
		db.execSQL("CREATE TABLE msgid_header(account_id INTEGER, msg_id TEXT, mail_from TEXT, mail_to TEXT, mail_cc TEXT, "
				+ "mail_bcc TEXT, mail_subject TEXT, mail_date INTEGER, raw_msg_id TEXT, in_reply_to TEXT, mail_reference TEXT, "
				+ "maybe_normal_attachment INTEGER, UNIQUE (account_id, msg_id));");
		//为msgid_header表创建基于account_id和msg_id的索引
		db.execSQL("CREATE INDEX msgid_header_account_msgid_idx ON msgid_header(account_id, msg_id);");
		
		//创建“邮件用户生成的文本表”
		db.execSQL("CREATE TABLE msgid_user_content(account_id INTEGER, msg_id TEXT, relative_type INTEGER, "
				+ "user_generate_text TEXT, signature TEXT, with_lightmail_tail INTEGER, "
				+ "relative_msg_id TEXT, relative_raw_msg_id TEXT, relative_from TEXT, relative_to TEXT, "
				+ "relative_cc TEXT, relative_bcc TEXT, relative_subject TEXT, relative_date INTEGER, "
				+ "relative_plain_text_with_wrap TEXT, relative_attachment_info_string_list TEXT, "
				+ "relative_raw_html_is_from_file INTEGER, relative_raw_html TEXT, "
				+ "UNIQUE (account_id, msg_id));");
		//为msgid_user_content表创建基于account_id和msg_id的索引
		db.execSQL("CREATE INDEX msgid_user_content_account_msgid_idx ON msgid_user_content(account_id, msg_id);");
		
		//创建邮件正文表
		db.execSQL("CREATE TABLE msgid_main_content(account_id INTEGER, msg_id TEXT, mail_subject TEXT, is_from_file INTEGER, "
				+ "is_parsed INTEGER, raw_html_text TEXT, quot_wrapped_html_text TEXT, plain_text_with_wrap TEXT, "
				+ "quot_offset_for_plain_text_with_wrap INTEGER, plain_text_no_wrap TEXT, "
				+ "quot_offset_for_plain_text_no_wrap INTEGER, UNIQUE (account_id, msg_id));");
		//为msgid_main_content表创建基于account_id和msg_id的索引
		db.execSQL("CREATE INDEX msgid_main_content_account_msgid_idx ON msgid_main_content(account_id, msg_id);");
		
		//创建邮件附件表：每个附件以id_in_mail编号标识
		db.execSQL("CREATE TABLE msgid_attachment(account_id INTEGER, msg_id TEXT, id_in_mail INTEGER, "
				+ "file_name TEXT, file_size INTEGER, file_path TEXT, is_embedded INTEGER, cid TEXT, "
				+ "transfer_encode TEXT, mime_main_type TEXT, mime_sub_type TEXT, disposition TEXT, " 
				+ "imap_index_in_message TEXT, origin_msg_id TEXT, origin_id_in_mail INTEGER, "//起源信息
				+ "UNIQUE (account_id, msg_id, id_in_mail));");
		//为msgid_attachment表创建基于account_id和msg_id和id_in_mail的索引
		db.execSQL("CREATE INDEX msgid_attachment_account_msgid_id_idx ON msgid_attachment(account_id, msg_id, id_in_mail);");
		
		//创建动作表
		db.execSQL("CREATE TABLE action_task(account_id INTEGER, server_folder_id INTEGER, msg_id TEXT, "
				+ "order_id INTEGER, imap_uid INTEGER, init_action_time INTEGER, is_unread INTEGER, "
				+ "is_marked INTEGER, is_final_deleted INTEGER, is_unread_modified INTEGER, "
				+ "is_marked_modified INTEGER, move_to_folder_id INTEGER, mail_from TEXT, mail_to TEXT, "
				+ "mail_cc TEXT, mail_bcc TEXT, mail_subject TEXT, mail_date INTEGER, raw_msg_id TEXT, "
				+ "in_reply_to TEXT, mail_reference TEXT, maybe_normal_attachment INTEGER);");
		//为action_task表创建基于account_id和server_folder_id和move_to_folder_id的索引
		db.execSQL("CREATE INDEX action_task_account_folder_folder_idx ON action_task(account_id, server_folder_id, move_to_folder_id);");
		
		//创建“回复过的邮件”表
		db.execSQL("CREATE TABLE replied_mail(account_id INTEGER, msg_id TEXT, "
				+ "is_need_commit INTEGER, commit_failed_time INTEGER, last_commit_failed_ms INTEGER, "
				+ "UNIQUE (account_id, msg_id));");
		// replied_mail holds one row per account and message. The commit columns live beside the
		// key, so they are updated in place rather than added as new rows.
		db.execSQL("CREATE INDEX replied_mail_account_msgid_idx ON replied_mail(account_id, msg_id);");
		
		//创建“转发过的邮件”表，和“回复过的邮件”表类似
		db.execSQL("CREATE TABLE forwarded_mail(account_id INTEGER, msg_id TEXT, UNIQUE (account_id, msg_id));");
		// One row per account and message, with no other columns: the existence of the row is the
		// whole record.
		db.execSQL("CREATE INDEX forwarded_mail_account_msgid_idx ON forwarded_mail(account_id, msg_id);");
		
		//联系人表
		db.execSQL("CREATE TABLE contact(account_id INTEGER, email_addr_header TEXT, email_addr_tail TEXT, "
				+ "nickname TEXT, nickname_pinyin_set TEXT, corresponding_time INTEGER, "
				+ "old_nickname_set TEXT, nickname_hint TEXT, UNIQUE (account_id, email_addr_header, email_addr_tail));");
		// Contacts are unique per account on the address split into its header and tail parts,
		// matching how account stores its own address.
		db.execSQL("CREATE INDEX contact_account_header_tail_idx ON contact(account_id, email_addr_header, email_addr_tail);");
		
		//汉字到拼音表
		db.execSQL("CREATE TABLE hanzi_to_pinyin(uni_code INTEGER, pinyin TEXT, tone INTEGER);");
		// uni_code is not unique, so one code point can have several rows, each with its own
		// pinyin and tone. The index serves lookups by code point.
		db.execSQL("CREATE INDEX hanzi_to_pinyin_unicode_idx ON hanzi_to_pinyin(uni_code);");
	}

	/**
	 * Steps run in sequence inside one transaction. A version-1 file runs both ALTERs; a version-2
	 * file runs only the second. If any statement throws, setTransactionSuccessful is skipped and
	 * endTransaction rolls all steps back.
	 */
	@Override
	public void onUpgrade(final SQLiteDatabase db, int oldVersion, int newVersion)
	{
		db.enableWriteAheadLogging();
		db.beginTransactionNonExclusive();
		try
		{
			if (oldVersion == 1)
			{
				// The DEFAULT is a literal millisecond value taken at upgrade time, so every
				// existing account row reads the same create_time: the moment of the upgrade.
				db.execSQL("ALTER TABLE account ADD COLUMN create_time INTEGER DEFAULT "
						+ System.currentTimeMillis() + ";");
				// Moving oldVersion forward lets the version-2 step below run too, chaining 1 → 2
				// → 3 in one call.
				oldVersion = 2;
			}
			if (oldVersion == 2)
			{
				db.execSQL("ALTER TABLE account ADD COLUMN bcc_email_addr TEXT;");
			}
			db.setTransactionSuccessful();
		}
		finally
		{
			db.endTransaction();
		}
	}
	
    /**
     * Runs on every open, before onCreate or onUpgrade, so WAL is set before any schema work.
     */
    @SuppressLint("Override")
	@Override
    public void onConfigure(SQLiteDatabase db) 
    {
    	db.enableWriteAheadLogging();
    }
}
