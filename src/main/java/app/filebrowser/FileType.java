/*
 * File kinds that FileTypeHelper.getFileType picks from the text after a name's last dot. Many
 * image extensions share PICTURE, and OTHER is the fallback for an empty name or an unmatched
 * extension.
 */
package app.filebrowser;

public enum FileType {
     APK,//0
     ASF,//1
     AVI,//2
     DOC,//3
     DOCX,//4
     DWG,//5
     HTML,//6
     M4A,//7
     MMM,//8
     MOV,//9
     MP2,//10
     MP2V,//11
     MP3,//12
     MP4,//13
     MPEG,//14
     PDF,//15
     PPT,//16
     PPTX,//17
     RAR,//18
     TXT,//19
     XLS,//20
     XLSX,//21
     XML,//22
     XSL,//23
     JS,//24
     PHP,//25
     M,//26
     H,//27
     JAVA,//28
     ZIP,//29
     PICTURE,//30
     OTHER;//31
}
