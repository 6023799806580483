/*
 * Maps each FolderType ordinal to a case number, INBOX 1 through ARCHIVE 6, for switch statements
 * over folder types. Any slot not assigned stays 0.
 */
package com.syvafen.mail.activity;

import app.mail.model.FolderType;

// 文件夹类型 switch 映射
class FolderTypeSwitchMap
{
	static final int $SwitchMap$model$FolderType[];

	static 
	{
		// The array is sized by values().length, so every constant has a slot.
		$SwitchMap$model$FolderType = new int[FolderType.values().length];
		// Each entry is wrapped so that a constant missing at run time leaves its slot at 0
		// instead of failing class initialization.
		try
		{
			$SwitchMap$model$FolderType[FolderType.INBOX.ordinal()] = 1;
		}
		catch (NoSuchFieldError _ex) { }
		try
		{
			$SwitchMap$model$FolderType[FolderType.SENT.ordinal()] = 2;
		}
		catch (NoSuchFieldError _ex) { }
		try
		{
			$SwitchMap$model$FolderType[FolderType.DRAFT.ordinal()] = 3;
		}
		catch (NoSuchFieldError _ex) { }
		try
		{
			$SwitchMap$model$FolderType[FolderType.TRASH.ordinal()] = 4;
		}
		catch (NoSuchFieldError _ex) { }
		try
		{
			$SwitchMap$model$FolderType[FolderType.SPAM.ordinal()] = 5;
		}
		catch (NoSuchFieldError _ex) { }
		try
		{
			$SwitchMap$model$FolderType[FolderType.ARCHIVE.ordinal()] = 6;
		}
		catch (NoSuchFieldError _ex) { }
	}
}
