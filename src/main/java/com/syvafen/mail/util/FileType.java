package com.syvafen.mail.util;

/**
 * 文件类型
 */
public enum FileType {
    /**
     * 图片
     */
    IMAGE,
    /**
     * 音频
     */
    VOICE,
    /**
     * 视频
     */
    VIDEO,
    /**
     * 文本
     */
    TEXT,

    /**
     * 压缩
     */
    COMPRESS,

    /**
     * 其他
     */
    OTHERS,
}
