/*
 * Ordinal-to-case table for SearchScope covering only FROM, TO and SUBJECT; ALL and any other
 * constant keep 0 and match no case.
 */
package com.syvafen.mail.widget;

class RecipientFieldSwitchMap {
	static final int[] $SwitchMap$com$syvafen$mail$widget$SearchScope = new int[SearchScope
			.values().length];

	static {
		// Missing constants are tolerated, leaving their slot at 0.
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
	}
}
