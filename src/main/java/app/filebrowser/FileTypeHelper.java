/*
 * Classifies files by the text after the last dot of their name, ignoring case. getFileType turns
 * a name into a FileType, getCategory folds that type into a FileCategory, and getFileCategory
 * chains the two. getFileIcon works from a File's name on its own terms: it reads a themed icon
 * and a label color from the context's current theme, and uses extension groups of its own that
 * differ from getCategory's. The label is the upper-cased extension, or "Other". All methods are
 * static and keep no state.
 */
package app.filebrowser;

import com.syvafen.mail.R;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import java.io.File;
import java.util.Locale;

public class FileTypeHelper {
    /**
     * Returns OTHER for an empty name or an unlisted extension. The branches are tested from top
     * to bottom, and the first match wins.
     */
    public static FileType getFileType(String name) {
        FileType result = FileType.OTHER;

        if (FileNameUtils.isEmpty(name)) {
            result = FileType.OTHER;
        } else {
            // With no dot, lastIndexOf gives -1 and the +1 makes the whole name the suffix. So a
            // bare name "java" yields JAVA while "README" yields OTHER. For "backup.tar.gz" only
            // "gz" is tested, which gives OTHER.
            String suffix = name.substring(name.lastIndexOf(".") + 1);

            if ("apk".equalsIgnoreCase(suffix)) {
                result = FileType.APK;
            } else if ("asf".equalsIgnoreCase(suffix)) {
                result = FileType.ASF;
            } else if ("avi".equalsIgnoreCase(suffix)) {
                result = FileType.AVI;
            } else if ("doc".equalsIgnoreCase(suffix)) {
                result = FileType.DOC;
            } else if ("docx".equalsIgnoreCase(suffix)) {
                result = FileType.DOCX;
            } else if ("dwg".equalsIgnoreCase(suffix)) {
                result = FileType.DWG;
            } else if ("html".equalsIgnoreCase(suffix)) {
                result = FileType.HTML;
            } else if ("m4a".equalsIgnoreCase(suffix)) {
                result = FileType.M4A;
            } else if ("mmm".equalsIgnoreCase(suffix)) {
                result = FileType.MMM;
            } else if ("mov".equalsIgnoreCase(suffix)) {
                result = FileType.MOV;
            } else if ("mp2".equalsIgnoreCase(suffix)) {
                result = FileType.MP2;
            } else if ("mp2v".equalsIgnoreCase(suffix)) {
                result = FileType.MP2V;
            } else if ("mp3".equalsIgnoreCase(suffix)) {
                result = FileType.MP3;
            } else if ("mp4".equalsIgnoreCase(suffix)) {
                result = FileType.MP4;
            } else if ("mpeg".equalsIgnoreCase(suffix)) {
                result = FileType.MPEG;
            } else if ("pdf".equalsIgnoreCase(suffix)) {
                result = FileType.PDF;
            } else if ("ppt".equalsIgnoreCase(suffix)) {
                result = FileType.PPT;
            } else if ("pptx".equalsIgnoreCase(suffix)) {
                result = FileType.PPTX;
            } else if ("rar".equalsIgnoreCase(suffix)) {
                result = FileType.RAR;
            } else if ("txt".equalsIgnoreCase(suffix)) {
                result = FileType.TXT;
            } else if ("xls".equalsIgnoreCase(suffix)) {
                result = FileType.XLS;
            } else if ("xlsx".equalsIgnoreCase(suffix)) {
                result = FileType.XLSX;
            } else if ("xml".equalsIgnoreCase(suffix)) {
                result = FileType.XML;
            } else if ("xsl".equalsIgnoreCase(suffix)) {
                result = FileType.XSL;
            } else if ("js".equalsIgnoreCase(suffix)) {
                result = FileType.JS;
            } else if ("php".equalsIgnoreCase(suffix)) {
                result = FileType.PHP;
            } else if ("m".equalsIgnoreCase(suffix)) {
                result = FileType.M;
            } else if ("h".equalsIgnoreCase(suffix)) {
                result = FileType.H;
            } else if ("java".equalsIgnoreCase(suffix)) {
                result = FileType.JAVA;
            } else if ("zip".equalsIgnoreCase(suffix)) {
                // Every image extension below maps to the single PICTURE type. Since the test
                // ignores case, "Photo.JPG" and "scan.tiff" both land here.
                result = FileType.ZIP;
            } else if ("ico".equalsIgnoreCase(suffix)
                    || "jpg".equalsIgnoreCase(suffix)
                    || "bmp".equalsIgnoreCase(suffix)
                    || "gif".equalsIgnoreCase(suffix)
                    || "jpeg".equalsIgnoreCase(suffix)
                    || "png".equalsIgnoreCase(suffix)
                    || "bmp".equalsIgnoreCase(suffix)
                    || "pcx".equalsIgnoreCase(suffix)
                    || "tiff".equalsIgnoreCase(suffix)
                    || "tga".equalsIgnoreCase(suffix)
                    || "exif".equalsIgnoreCase(suffix)
                    || "fpx".equalsIgnoreCase(suffix)
                    || "svg".equalsIgnoreCase(suffix)
                    || "cdr".equalsIgnoreCase(suffix)
                    || "pcd".equalsIgnoreCase(suffix)
                    || "dxf".equalsIgnoreCase(suffix)
                    || "ufo".equalsIgnoreCase(suffix)
                    || "eps".equalsIgnoreCase(suffix)
                    || "ai".equalsIgnoreCase(suffix)
                    || "raw".equalsIgnoreCase(suffix)
                    || "hdri".equalsIgnoreCase(suffix)
                    || "tif".equalsIgnoreCase(suffix)) {
                result = FileType.PICTURE;
            }
        }

        return result;
    }

    /**
     * Every branch assigns result, so the initial TYPE_ALL is never returned. A null type fails
     * every == test and ends as TYPE_OTHER.
     */
    public static FileCategory getCategory(FileType type) {
        FileCategory result = FileCategory.TYPE_ALL;

        // Source and markup types such as JS, PHP, M, H and JAVA count as documents, alongside
        // office formats and PDF.
        if (type == FileType.PPT
                || type == FileType.PPTX
                || type == FileType.DOC
                || type == FileType.DOCX
                || type == FileType.XLS
                || type == FileType.XLSX
                || type == FileType.TXT
                || type == FileType.HTML
                || type == FileType.XML
                || type == FileType.XSL
                || type == FileType.DWG
                || type == FileType.PDF
                || type == FileType.JS
                || type == FileType.PHP
                || type == FileType.M
                || type == FileType.H
                || type == FileType.JAVA) {
            result = FileCategory.TYPE_DOCUMENT;
        } else if (type == FileType.ZIP
                || type == FileType.RAR
                || type == FileType.APK) {
            // APK is treated as a compressed package, together with ZIP and RAR.
            result = FileCategory.TYPE_COMPRESSED_PACKAGE;
        } else if (type == FileType.ASF
                || type == FileType.M4A
                || type == FileType.MMM
                || type == FileType.MP2
                || type == FileType.MP2V
                || type == FileType.MP3
                || type == FileType.MPEG) {
            // M4A and MPEG are counted as audio here, along with ASF and MMM.
            result = FileCategory.TYPE_AUDIO;
        } else if (type == FileType.MOV
                || type == FileType.AVI
                || type == FileType.MP4) {
            // Only MOV, AVI and MP4 reach the video category.
            result = FileCategory.TYPE_VEDIO;
        } else if (type == FileType.PICTURE) {
            result = FileCategory.TYPE_PIC;
        } else if (type == FileType.OTHER) {
            // OTHER and any type not named above both end as TYPE_OTHER, so a newly added FileType
            // lands here unless a branch is written for it.
            result = FileCategory.TYPE_OTHER;
        } else {
            result = FileCategory.TYPE_OTHER;
        }

        return result;
    }

    /**
     * Chains getFileType and getCategory: for example, "notes.TXT" gives TXT and then
     * TYPE_DOCUMENT.
     */
    public static FileCategory getFileCategory(String name) {
        FileType fileType = FileTypeHelper.getFileType(name);
        FileCategory fileCategory = FileTypeHelper.getCategory(fileType);

        return fileCategory;
    }

    /**
     * Fills result.text with the colored label span and result.icon with the drawable, both taken
     * from theme attributes of the given context.
     */
    public static LabelInfo getFileIcon(Context context, File file) {
        // Attributes are read from the context's current theme, so the result follows whatever
        // style was applied to it, for example by ThemeHelper.applyActivityTheme.
        Resources.Theme theme = context.getTheme();

        LabelInfo result = new LabelInfo();

        SpannableStringBuilder textSpanner = new SpannableStringBuilder();

        String name = file.getName();

        if (FileNameUtils.isEmpty(name)) {
            // The drawable attribute is at index 0 and the color attribute at index 1, matching
            // the getDrawable(0) and getColor(1, ...) reads. Color.WHITE is the color used when
            // index 1 does not resolve.
            TypedArray ta = theme.obtainStyledAttributes(new int[]{
                    R.attr.fo_file_type_other_drawable
                    , R.attr.fo_file_type_other_text_color
            });

            final String tag = "Other";
            textSpanner.append(tag);
            // The span is set after appending and runs from 0 to the full length, so it colors the
            // whole label.
            textSpanner.setSpan(new ForegroundColorSpan(ta.getColor(1, Color.WHITE)), 0, textSpanner.length(), 0);
            result.text = textSpanner;
            result.icon = ta.getDrawable(0);

            // The TypedArray is recycled only after both values are read, because it must not be
            // used after recycle.
            ta.recycle();

        } else {
            // Unlike getFileType, a name without a dot is not treated as its own extension here;
            // it gets the Other label and icon.
            int begin = name.lastIndexOf(".");
            if (-1 == begin) {
                TypedArray ta = theme.obtainStyledAttributes(new int[]{
                        R.attr.fo_file_type_other_drawable
                        , R.attr.fo_file_type_other_text_color
                });

                final String tag = "Other";
                textSpanner.append(tag);
                textSpanner.setSpan(new ForegroundColorSpan(ta.getColor(1, Color.WHITE)), 0, textSpanner.length(), 0);
                result.text = textSpanner;
                result.icon = ta.getDrawable(0);

                ta.recycle();
            } else {
                // A name ending in a dot, such as "file.", leaves an empty extension. That gives
                // an empty label and falls through to the other-icon branch.
                String text = name.substring(begin + 1);
                // Locale.US keeps upper-casing independent of the device language, so "mp4" shows
                // as "MP4" whatever the locale's letter rules.
                textSpanner.append(text.toUpperCase(Locale.US));

                // These five extensions get video styling. asf and mmm are included here, although
                // getCategory files them as TYPE_AUDIO.
                if (("asf").equalsIgnoreCase(text)
                        || ("avi").equalsIgnoreCase(text)
                        || ("mmm").equalsIgnoreCase(text)
                        || ("mov").equalsIgnoreCase(text)
                        || ("mp4").equalsIgnoreCase(text)) {
                    TypedArray ta = theme.obtainStyledAttributes(new int[]{
                            R.attr.fo_file_type_video_drawable
                            , R.attr.fo_file_type_video_text_color
                    });

                    textSpanner.setSpan(new ForegroundColorSpan(ta.getColor(1, Color.WHITE)), 0, textSpanner.length(), 0);
                    result.text = textSpanner;
                    result.icon = ta.getDrawable(0);

                    ta.recycle();
                } else if (("doc").equalsIgnoreCase(text)
                        || ("docx").equalsIgnoreCase(text)
                        || ("html").equalsIgnoreCase(text)
                        || ("ppt").equalsIgnoreCase(text)
                        || ("pptx").equalsIgnoreCase(text)
                        || ("xls").equalsIgnoreCase(text)
                        || ("xlsx").equalsIgnoreCase(text)
                        || ("pdf").equalsIgnoreCase(text)
                        || ("xml").equalsIgnoreCase(text)
                        || ("xsl").equalsIgnoreCase(text)
                        || ("txt").equalsIgnoreCase(text)) {
                    // Document styling covers office formats, pdf, markup and txt. js, php, m, h
                    // and java fall to the other icon here, even though getCategory counts them as
                    // documents.
                    TypedArray ta = theme.obtainStyledAttributes(new int[]{
                            R.attr.fo_file_type_doc_drawable
                            , R.attr.fo_file_type_doc_text_color
                    });

                    textSpanner.setSpan(new ForegroundColorSpan(ta.getColor(1, Color.WHITE)), 0, textSpanner.length(), 0);
                    result.text = textSpanner;
                    result.icon = ta.getDrawable(0);

                    ta.recycle();
                } else if (("mp2").equalsIgnoreCase(text)
                        || ("mp2v").equalsIgnoreCase(text)
                        || ("mp3").equalsIgnoreCase(text)) {
                    // Only mp2, mp2v and mp3 get audio styling; m4a and mpeg are not listed, so
                    // they take the other icon.
                    TypedArray ta = theme.obtainStyledAttributes(new int[]{
                            R.attr.fo_file_type_audio_drawable
                            , R.attr.fo_file_type_audio_text_color
                    });

                    textSpanner.setSpan(new ForegroundColorSpan(ta.getColor(1, Color.WHITE)), 0, textSpanner.length(), 0);
                    result.text = textSpanner;
                    result.icon = ta.getDrawable(0);

                    ta.recycle();
                } else if (("zip").equalsIgnoreCase(text)
                        || ("rar").equalsIgnoreCase(text)
                        || ("apk").equalsIgnoreCase(text)) {
                    // apk shares the archive styling with zip and rar, as it does in getCategory.
                    TypedArray ta = theme.obtainStyledAttributes(new int[]{
                            R.attr.fo_file_type_zip_drawable
                            , R.attr.fo_file_type_zip_text_color
                    });

                    textSpanner.setSpan(new ForegroundColorSpan(ta.getColor(1, Color.WHITE)), 0, textSpanner.length(), 0);
                    result.text = textSpanner;
                    result.icon = ta.getDrawable(0);

                    ta.recycle();
                } else {
                    // Every unlisted extension, image extensions included, gets the other icon but
                    // keeps its own upper-cased extension as the label.
                    TypedArray ta = theme.obtainStyledAttributes(new int[]{
                            R.attr.fo_file_type_other_drawable
                            , R.attr.fo_file_type_other_text_color
                    });

                    textSpanner.setSpan(new ForegroundColorSpan(ta.getColor(1, Color.WHITE)), 0, textSpanner.length(), 0);
                    result.text = textSpanner;
                    result.icon = ta.getDrawable(0);

                    ta.recycle();
                }
            }
        }

        return result;
    }
}
