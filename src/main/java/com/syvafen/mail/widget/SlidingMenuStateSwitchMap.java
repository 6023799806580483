/*
 * Static ordinal-to-case tables for two enums. In SlidingMenuState, OPENING is 1 and CLOSING 2; in
 * SlidingMenuSide, LEFT is 1 and RIGHT 2. Every other constant keeps 0.
 */
package com.syvafen.mail.widget;

class SlidingMenuStateSwitchMap {
	static final int[] $SwitchMap$com$syvafen$mail$widget$SlidingMenuState = new int[SlidingMenuState
			.values().length];
	static final int[] $SwitchMap$com$syvafen$mail$widget$SlidingMenuSide;

	static {
		// A constant missing at run time is skipped through the caught NoSuchFieldError rather
		// than failing class initialisation.
		try {
			$SwitchMap$com$syvafen$mail$widget$SlidingMenuState[SlidingMenuState.OPENING
					.ordinal()] = 1;
		} catch (NoSuchFieldError localNoSuchFieldError1) {
		}
		try {
			$SwitchMap$com$syvafen$mail$widget$SlidingMenuState[SlidingMenuState.CLOSING
					.ordinal()] = 2;
		} catch (NoSuchFieldError localNoSuchFieldError2) {
		}
		$SwitchMap$com$syvafen$mail$widget$SlidingMenuSide = new int[SlidingMenuSide
				.values().length];
		try {
			$SwitchMap$com$syvafen$mail$widget$SlidingMenuSide[SlidingMenuSide.LEFT
					.ordinal()] = 1;
		} catch (NoSuchFieldError localNoSuchFieldError3) {
		}
		try {
			$SwitchMap$com$syvafen$mail$widget$SlidingMenuSide[SlidingMenuSide.RIGHT
					.ordinal()] = 2;
		} catch (NoSuchFieldError localNoSuchFieldError4) {
		}
	}
}
