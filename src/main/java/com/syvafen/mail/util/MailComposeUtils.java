/*
 * Helpers used when composing replies and forwards. resolveRecipients builds deduplicated To and
 * Cc lists without the current account, and the subject helpers add localized prefixes.
 * compressImageFile writes a smaller, orientation-corrected copy of an image attachment. It relies
 * on isCompressibleImage to screen the input and on readExifRotation to turn the EXIF orientation
 * tag into a transform, and it returns either the new copy's path or the path it was given.
 */
package com.syvafen.mail.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.text.TextUtils;

import com.syvafen.mail.R;
import com.syvafen.mail.application.LightMailApplication;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import app.mail.model.MailAddress;

public final class MailComposeUtils {

    /**
     * Longest side allowed before downsampling; it is used to pick the decode sample size, not as
     * an exact target size.
     */
    public static final int JPEG_MAX_DIMENSION = 1280;
    /**
     * Quality hint passed to Bitmap.compress for every output format.
     */
    public static final int JPEG_COMPRESS_QUALITY = 65;

    /**
     * Builds reply-all recipients: replyTo and then to go into To, and cc goes into Cc. Local part
     * and domain are compared case-insensitively, the first occurrence of each address is kept,
     * and the current account is skipped. List elements must be non-null, and an entry with a
     * non-empty local part must have a non-null domain. Example: with account me/x.org, replyTo
     * [B/Y.org], to [b/y.org, ME/x.org] and cc [c/z.org], To becomes [B/Y.org] and Cc becomes
     * [c/z.org].
     */
    public static RecipientPair resolveRecipients(List<MailAddress> replyTo, List<MailAddress> to, List<MailAddress> cc,
                                                  String mailAddress, String domain) {
        // Lowercased once so every comparison below is case-insensitive; when the account is null,
        // no recipient matches it and none is treated as self.
        String currentAccName = mailAddress != null ? mailAddress.toLowerCase(Locale.US) : mailAddress;
        String currentAccDomain = domain != null ? domain.toLowerCase(Locale.US) : domain;
        List<MailAddress> toList = new ArrayList<>();
        List<MailAddress> ccList = new ArrayList<>();
        Set<String> addresses = new HashSet<>();
        MailAddress currentAddress = null;
        String accountName;
        String accountDomain;
        String resolvedAddress;

        // 处理replyTo地址列表
        if (replyTo != null) {
            for (MailAddress recipient : replyTo) {
                if (!TextUtils.isEmpty(recipient.getLocalPart())) {
                    accountName = recipient.getLocalPart().toLowerCase(Locale.US);
                    accountDomain = recipient.getDomain().toLowerCase(Locale.US);
                    if (accountName.equals(currentAccName) && accountDomain.equals(currentAccDomain)) {
                        // Only replyTo records the matching self entry, for use as a last-resort
                        // recipient; a self entry in to or cc is simply dropped.
                        currentAddress = recipient;
                    } else {
                        // The lowercased key set is shared by all three lists, so an address
                        // already placed in To is not repeated in Cc.
                        resolvedAddress = accountName + '@' + accountDomain;
                        if (!addresses.contains(resolvedAddress)) {
                            addresses.add(resolvedAddress);
                            toList.add(recipient);
                        }
                    }
                }
            }
        }

        // 处理to地址列表
        if (to != null) {
            for (MailAddress recipient : to) {
                if (!TextUtils.isEmpty(recipient.getLocalPart())) {
                    accountName = recipient.getLocalPart().toLowerCase(Locale.US);
                    accountDomain = recipient.getDomain().toLowerCase(Locale.US);
                    if (accountName.equals(currentAccName) && accountDomain.equals(currentAccDomain)) {
                        continue;
                    }
                    resolvedAddress = accountName + '@' + accountDomain;
                    if (!addresses.contains(resolvedAddress)) {
                        addresses.add(resolvedAddress);
                        toList.add(recipient);
                    }
                }
            }
        }

        // 处理cc地址列表
        if (cc != null) {
            for (MailAddress recipient : cc) {
                if (!TextUtils.isEmpty(recipient.getLocalPart())) {
                    accountName = recipient.getLocalPart().toLowerCase(Locale.US);
                    accountDomain = recipient.getDomain().toLowerCase(Locale.US);
                    if (accountName.equals(currentAccName) && accountDomain.equals(currentAccDomain)) {
                        continue;
                    }
                    resolvedAddress = accountName + '@' + accountDomain;
                    if (!addresses.contains(resolvedAddress)) {
                        addresses.add(resolvedAddress);
                        ccList.add(recipient);
                    }
                }
            }
        }

        // 如果toList,ccList都为空，添加自己address到收件人
        if (toList.isEmpty() && ccList.isEmpty() && currentAddress != null) {
            // For example, replying to a message whose replyTo is only the current account and
            // whose to and cc hold only that account yields To with that single entry.
            toList.add(currentAddress);
        }

        return new RecipientPair(toList, ccList);
    }

    /**
     * Prepends the localized reply prefix unconditionally, so a subject that already has the
     * prefix gets a second one; a null subject becomes just the prefix.
     */
    public static String getReplySubject(String subject) {
        return LightMailApplication.getInstance().getString(R.string.activity_msg_compose_subject_prefix_reply)
                + (subject == null ? "" : subject);
    }

    /**
     * Same as getReplySubject, but with the forward prefix.
     */
    public static String getForwardSubject(String subject) {
        return LightMailApplication.getInstance().getString(R.string.activity_msg_compose_subject_prefix_forward)
                + (subject == null ? "" : subject);
    }

    /**
     * True only for an existing, readable file that FileUtil classifies as an image and whose
     * extension, trimmed and compared case-insensitively, is not gif.
     */
    public static boolean isCompressibleImage(String file) {
        boolean compressible = false;
        if (!TextUtils.isEmpty(file)) {
            File targetFile = new File(file);
            if (targetFile.exists() && targetFile.canRead()) {
                FileType type = FileUtil.getFileType(file);
                if (type.equals(FileType.IMAGE)) {
                    String extension = FileUtil.getFileExtension(file);
                    if (!extension.trim().equalsIgnoreCase("gif")) {
                        compressible = true;
                    }
                }
            }
        }
        return compressible;
    }

    /**
     * Returns the path of a smaller re-encoded copy in the optimizing directory. It returns the
     * input path when the file is not compressible, already lies in that directory, cannot be
     * decoded or has an unsupported extension. It does the same when writing fails or the copy is
     * not smaller.
     */
    public static String compressImageFile(String file) {
        if (isCompressibleImage(file)) {
            // Stays true until the copy is accepted, so the finally block removes partial, failed
            // or larger outputs.
            boolean deleteCompressedOnErrro = true;

            File tmpDir = FileUtil.getOptimizingFileDir();
            if (tmpDir != null) {
                String tmpAbsPath = tmpDir.getAbsolutePath();
                if (!tmpAbsPath.endsWith(File.separator)) {
                    tmpAbsPath += File.separator;
                }
                // Files already inside the temporary directory are returned unchanged, which keeps
                // an earlier output from being compressed again.
                if (!file.startsWith(tmpAbsPath)) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // The first pass reads only the dimensions; -1 marks them as unknown if
                    // decoding fails or throws.
                    options.inJustDecodeBounds = true;
                    options.outWidth = -1;
                    options.outHeight = -1;
                    try {
                        BitmapFactory.decodeFile(file, options);
                    } catch (Throwable e) {
                        options.outWidth = -1;
                        options.outHeight = -1;
                    }

                    if (options.outWidth > 0 && options.outHeight > 0) {
                        int inSampleSize = 1;
                        // Example: a 4000x3000 image gives max(3, 2) + 1 = 4, decoding at about
                        // 1000x750, and a side of 1281 pixels gives 1 + 1 = 2. Images within 1280
                        // on both sides are decoded at full size.
                        if (options.outWidth > JPEG_MAX_DIMENSION || options.outHeight > JPEG_MAX_DIMENSION) {
                            inSampleSize = 1 + (Math.max(options.outWidth / JPEG_MAX_DIMENSION,
                                    options.outHeight / JPEG_MAX_DIMENSION));
                        }

                        // A fresh Options object is needed so that inJustDecodeBounds from the
                        // first pass is not still set, which would return no pixels.
                        options = new BitmapFactory.Options();//重新创建实例
                        options.inSampleSize = inSampleSize;
                        Bitmap bitmap = null;
                        try {
                            // Any Throwable, including an OutOfMemoryError from a large decode,
                            // leaves bitmap null, and the original path is then returned.
                            bitmap = BitmapFactory.decodeFile(file, options);
                        } catch (Throwable e) {

                        }

                        if (bitmap != null) {
                            String extension = FileUtil.getFileExtension(file);
                            String extensionWithDot = !TextUtils.isEmpty(extension) ? ('.' + extension) : "";
                            // The copy gets a random name with the original extension, so separate
                            // calls write separate files.
                            String comressedFile = tmpDir.getAbsolutePath() + File.separator + UUID.randomUUID()
                                    + extensionWithDot;
                            OutputStream outputStream = null;
                            try {
                                // Opening the stream creates the file, which is why every later
                                // failure path must delete it.
                                outputStream = new BufferedOutputStream(new FileOutputStream(comressedFile));

                                Bitmap.CompressFormat format = null;
                                if (extension.equalsIgnoreCase("jpg")) {
                                    format = Bitmap.CompressFormat.JPEG;
                                } else if (extension.equalsIgnoreCase("jpeg")) {
                                    format = Bitmap.CompressFormat.JPEG;
                                } else if (extension.equalsIgnoreCase("png")) {
                                    format = Bitmap.CompressFormat.PNG;
                                } else if (extension.equalsIgnoreCase("webp")) {
                                    format = Bitmap.CompressFormat.WEBP;
                                }
                                // Extensions other than jpg, jpeg, png and webp leave format null;
                                // nothing is written, and the empty file is deleted in finally.
                                if (format != null) {
                                    // 修正图片旋转方向
                                    Matrix exifMatrix = readExifRotation(file);
                                    // The decoded pixels are rotated or mirrored to match the EXIF
                                    // tag because the copy is encoded from the raw pixels. When
                                    // createBitmap returns a new bitmap, the source is recycled to
                                    // free its memory.
                                    if (exifMatrix != null) {
                                        Bitmap outBitmap = Bitmap.createBitmap(bitmap,
                                                0, 0, bitmap.getWidth(), bitmap.getHeight(),
                                                exifMatrix, true);
                                        if (bitmap != outBitmap) {
                                            bitmap.recycle();
                                        }
                                        bitmap = outBitmap;
                                    }

                                    boolean ret = bitmap.compress(format, JPEG_COMPRESS_QUALITY, outputStream);
                                    if (ret) {
                                        try {
                                            // Closing before measuring flushes the buffered bytes,
                                            // so compressedFile.length() reflects the full output.
                                            outputStream.close();
                                        } catch (IOException e) {
                                        }

                                        File compressedFile = new File(comressedFile);
                                        File sourceFile = new File(file);
                                        long compressedLength = compressedFile.length();
                                        long sourceLength = sourceFile.length();
                                        // The copy is kept only when it is strictly smaller; an
                                        // equal or larger copy is deleted and the original path is
                                        // kept.
                                        if (compressedLength < sourceLength) {
                                            if (outputStream != null) {
                                                try {
                                                    outputStream.close();
                                                } catch (IOException e) {

                                                }
                                            }
                                            deleteCompressedOnErrro = false;
                                            file = comressedFile;
                                        } else {
                                            if (outputStream != null) {
                                                try {
                                                    outputStream.close();
                                                } catch (IOException e) {

                                                }
                                            }
                                            new File(comressedFile).delete();
                                        }
                                    }
                                }
                            } catch (IOException e) {
                            } finally {
                                // Closing an already closed stream has no effect, and the copy is
                                // deleted unless it was accepted above.
                                if (outputStream != null) {
                                    try {
                                        outputStream.close();
                                    } catch (IOException e) {
                                    }
                                }
                                if (deleteCompressedOnErrro) {
                                    new File(comressedFile).delete();
                                }
                            }
                        }

                    }
                }
            }
        }
        return file;
    }

    /**
     * Returns a Matrix that undoes the orientation recorded in the file's EXIF tag. It returns
     * null for normal orientation, an unlisted value, a missing or unreadable file, or an
     * IOException while reading, so callers can skip the transform.
     */
    private static Matrix readExifRotation(String file) {
        Matrix orientationMatrix = null;

        if (!TextUtils.isEmpty(file)) {
            File targetFile = new File(file);
            if (targetFile.exists() && targetFile.canRead()) {

                int orientation = ExifInterface.ORIENTATION_NORMAL;
                try {
                    ExifInterface ei = new ExifInterface(targetFile.getAbsolutePath());
                    orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                            ExifInterface.ORIENTATION_NORMAL);
                } catch (IOException e) {
                }

                orientationMatrix = new Matrix();
                // Each case builds the rotation, mirror or both that brings the stored pixels
                // upright; the default arm, though listed first, applies only to values that no
                // case names.
                switch (orientation) {
                    default:
                        orientationMatrix = null;
                        break;
                    case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                        orientationMatrix.postScale(-1, 1);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        orientationMatrix.postRotate(180);
                        break;
                    case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                        // Flip vertical is expressed as a 180 degree rotation followed by a
                        // horizontal mirror.
                        orientationMatrix.postRotate(180);
                        orientationMatrix.postScale(-1, 1);
                        break;
                    case ExifInterface.ORIENTATION_TRANSPOSE:
                        // Transpose and transverse each combine a 90 or 270 degree rotation with a
                        // horizontal mirror.
                        orientationMatrix.postRotate(90);
                        orientationMatrix.postScale(-1, 1);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        orientationMatrix.postRotate(90);
                        break;
                    case ExifInterface.ORIENTATION_TRANSVERSE:
                        orientationMatrix.postRotate(270);
                        orientationMatrix.postScale(-1, 1);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        orientationMatrix.postRotate(270);
                        break;
                }
            }
        }

        return orientationMatrix;
    }
}
