/*
 * Groups that FileTypeHelper.getCategory sorts each FileType into; getCategory never returns
 * TYPE_ALL.
 */
package app.filebrowser;

public enum FileCategory {
     TYPE_ALL,//0
     TYPE_DOCUMENT,//1
     TYPE_PIC,//2
     TYPE_COMPRESSED_PACKAGE,//3
     TYPE_AUDIO,//4
     TYPE_VEDIO,//5
     TYPE_OTHER;//6
}
