/*
 * Background task that fills the pinyin table and then releases any getPinyins callers waiting on
 * the dictionary.
 */
package com.syvafen.mail.helper;

import app.database.AppSettings;

/**
 * 汉字转拼音的初始化任务类
 */
class PinyinInitTask implements Runnable {
    final PinyinDictionary service;

    PinyinInitTask(PinyinDictionary service) {
        this.service = service;
    }

    @Override
    public void run() {
        // On failure the settings flag stays unset, so the load is tried again the next time the
        // dictionary is constructed in a new process.
        try {
            PinyinDictionary.loadDictionary();
            AppSettings.getInstance().setHanziToPinyinInited(true);
        } catch (Throwable t) {
        }

        // 释放服务完成的通知，防止阻塞对于汉字转拼音的请求
        service.readyLock.lock();
        try {
            service.ready = true;
            service.readyCondition.signalAll();
        } finally {
            service.readyLock.unlock();
        }
    }
}
