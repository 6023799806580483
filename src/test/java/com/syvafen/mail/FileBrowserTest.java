/*
 * Builds archives on the mounted external storage and opens them through FileOpener and the
 * FileBrowser activity. It checks the listing, and the files extracted under the unpack folder.
 * The zip holds a GBK-named text entry and a PNG; the RAR is assembled from CRC-prefixed header
 * blocks by rar and block. Both cases mark storage mounted first. browse waits for the list's
 * adapter, so counts are read only after the archive has been listed.
 */
package com.syvafen.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import app.filebrowser.FileOpener;
import app.model.AttachmentInfo;
import app.model.ListInfo;
import im.lightmail.lightmailcommoncomponents.activity.FileBrowser;
import im.lightmail.lightmailcommoncomponents.activity.ViewPagerActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileBrowserTest {

    /**
     * Encodes a blank 4x3 ARGB bitmap as PNG. The RAR case calls it twice and compares the bytes,
     * so the encoding must come out the same each time.
     */
    static byte[] png() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** A zip as a Chinese mailer writes it: GBK names. */
    static File zip(File dir) throws Exception {
        File zip = new File(dir, "bundle.zip");
        // Entry names are encoded with GBK, so the non-ASCII text name is read back correctly only
        // if the reader uses that charset. The entry content itself is plain UTF-8 bytes.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip), Charset.forName("GBK"))) {
            out.putNextEntry(new ZipEntry("说明.txt"));
            out.write("read me".getBytes("UTF-8"));
            out.putNextEntry(new ZipEntry("photo.png"));
            out.write(png());
        }
        return zip;
    }

    /** A RAR 4 archive with stored (uncompressed) entries, written byte by byte: no rar tool here. */
    static File rar(File dir, String name, byte[] data) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{0x52, 0x61, 0x72, 0x21, 0x1a, 0x07, 0x00});
        // The 13 written here equals this block's full written length: two CRC bytes from block
        // plus the 11-byte buffer (1 + 2 + 2 + 2 + 4).
        block(out, ByteBuffer.allocate(11).order(ByteOrder.LITTLE_ENDIAN).put((byte) 0x73).putShort((short) 0)
                .putShort((short) 13).putShort((short) 0).putInt(0));
        CRC32 crc = new CRC32();
        crc.update(data);
        // The name is encoded as US-ASCII, so only ASCII names come through unchanged.
        byte[] n = name.getBytes("US-ASCII");
        // As with the first block, the size field 32 + n.length is the two CRC bytes plus the 30 +
        // n.length buffer. data.length is written twice and the raw data follows the header
        // unaltered. The CRC32 of the data, not of the header, sits in the header body.
        block(out, ByteBuffer.allocate(30 + n.length).order(ByteOrder.LITTLE_ENDIAN).put((byte) 0x74)
                .putShort((short) 0x8000).putShort((short) (32 + n.length)).putInt(data.length).putInt(data.length)
                .put((byte) 0).putInt((int) crc.getValue()).putInt(0x00210000).put((byte) 20).put((byte) 0x30)
                .putShort((short) n.length).putInt(0x20).put(n));
        out.write(data);
        File rar = new File(dir, "bundle.rar");
        Files.write(rar.toPath(), out.toByteArray());
        return rar;
    }

    /** A header: the low 16 bits of the CRC32 of its bytes, then the bytes. */
    static void block(ByteArrayOutputStream out, ByteBuffer header) {
        // The CRC covers the whole backing array, so each caller fills its buffer to exactly its
        // allocated size; both buffers in rar do.
        CRC32 crc = new CRC32();
        crc.update(header.array());
        // Low byte first, then the next byte (little-endian 16 bits): a CRC of 0x1234ABCD is
        // written as CD then AB, and its upper half is dropped.
        out.write((int) crc.getValue() & 0xff);
        out.write((int) (crc.getValue() >> 8) & 0xff);
        out.write(header.array(), 0, header.array().length);
    }

    /** Opens the archive as AttachmentLauncher does; waits for the listing. */
    static FileBrowser browse(File archive, File storage) throws Exception {
        // A bare activity hosts the open call, so the intent it starts can be read from that
        // activity's shadow.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        File unpack = new File(storage, "unpack");
        ArrayList<AttachmentInfo> items = new ArrayList<>();
        // The RAR is passed with the same application and zip type strings as the zip.
        items.add(new AttachmentInfo(archive.getName(), archive.getPath(), "application", "zip"));
        // The storage path and the unpack path go into the ListInfo. The RAR case later finds its
        // extracted entry under unpack/bundle.
        assertTrue(FileOpener.open(host, new ListInfo(1, storage.getPath(), 0, items, unpack.getPath())));
        Intent intent = shadowOf(host).getNextStartedActivity();
        FileBrowser browser = Robolectric.buildActivity(FileBrowser.class, intent).setup().get();
        ListView list = browser.findViewById(R.id.fo_fileListView);
        // The adapter appears only once the archive has been read, so nothing reads counts before
        // this poll ends.
        Wait.until("the archive listed", () -> list.getAdapter() != null);
        return browser;
    }

    @Test
    public void aZipIsListedAndItsEntriesOpen() throws Exception {
        // Marks external storage mounted so the paths under it can be created and used.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File storage = new File(Environment.getExternalStorageDirectory(), "LightMail");
        storage.mkdirs();
        FileBrowser browser = browse(zip(storage), storage);
        ListView list = browser.findViewById(R.id.fo_fileListView);
        assertEquals(2, list.getAdapter().getCount());

        // A text entry is extracted and handed to another app (a viewer is installed).
        ComponentName viewer = new ComponentName("org.example.viewer", "org.example.viewer.View");
        // An installed activity with an ACTION_VIEW filter for every MIME type gives the text
        // entry's view intent something to resolve to.
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataType("*/*");
        shadowOf(browser.getPackageManager()).addActivityIfNotPresent(viewer);
        shadowOf(browser.getPackageManager()).addIntentFilterForActivity(viewer, filter);
        TextView first = list.getAdapter().getView(0, null, list).findViewById(R.id.fo_file_name);
        // Entry order is not assumed: if row 0's name ends in .txt, text is 0 and the image is at
        // 1 - text = 1; otherwise text is 1 and the image is at 0.
        int text = first.getText().toString().endsWith(".txt") ? 0 : 1;
        list.performItemClick(list.getAdapter().getView(text, null, list), text, text);
        // Extraction finishes after the click, so the poll only peeks, leaving the intent for the
        // next line to take.
        Wait.until("the entry opened", () -> shadowOf(browser).peekNextStartedActivity() != null);
        Intent view = shadowOf(browser).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        File extracted = new File(view.getData().getPath());
        // The extracted file keeps the GBK-decoded name, which checks the charset handling.
        assertEquals("说明.txt", extracted.getName());
        assertEquals("read me", Files.readString(extracted.toPath()));

        // The image opens in the viewer.
        list.performItemClick(list.getAdapter().getView(1 - text, null, list), 1 - text, 1 - text);
        // The image is not sent to the external viewer; it starts ViewPagerActivity.
        assertEquals(ViewPagerActivity.class.getName(),
                shadowOf(browser).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aRarIsListedWithItsImageExtracted() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File storage = new File(Environment.getExternalStorageDirectory(), "LightMail");
        storage.mkdirs();
        FileBrowser browser = browse(rar(storage, "photo.png", png()), storage);
        ListView list = browser.findViewById(R.id.fo_fileListView);
        assertEquals(1, list.getAdapter().getCount());
        // The entry is extracted under unpack into a folder named after the archive without its
        // extension: bundle.rar gives bundle.
        File photo = new File(storage, "unpack/bundle/photo.png");
        assertTrue(Arrays.equals(png(), Files.readAllBytes(photo.toPath())));
    }
}
