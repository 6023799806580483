/*
 * Static table mapping each SearchScope constant's ordinal to a case number (FROM 1, TO 2, SUBJECT
 * 3, ALL 4), so a switch can dispatch on ints.
 */
package com.syvafen.mail.widget;

class RecipientFieldAllSwitchMap {
	static final int[] $SwitchMap$com$syvafen$mail$widget$SearchScope = new int[SearchScope
			.values().length];

	static {
		// A caught NoSuchFieldError leaves a constant missing at run time at 0 instead of failing
		// class loading.
		try {
			$SwitchMap$com$syvafen$mail$widget$SearchScope[SearchScope.FROM
					.ordinal()] = 1;
		} catch (NoSuchFieldError localNoSuchFieldError1) {
		}
		try {
			$SwitchMap$com$syvafen$mail$widget$SearchScope[SearchScope.TO
					.ordinal()] = 2;
		} catch (NoSuchFieldError localNoSuchFieldError2) {
		}
		try {
			$SwitchMap$com$syvafen$mail$widget$SearchScope[SearchScope.SUBJECT
					.ordinal()] = 3;
		} catch (NoSuchFieldError localNoSuchFieldError3) {
		}
		try {
			$SwitchMap$com$syvafen$mail$widget$SearchScope[SearchScope.ALL
					.ordinal()] = 4;
		} catch (NoSuchFieldError localNoSuchFieldError4) {
		}
	}
}
