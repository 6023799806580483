/*
 * Lists the weekday choices with numeric codes, SUN 1 through SAT 7 and EVERYDAY 0, and maps codes
 * back to constants.
 */
package app.dialog;

public enum Weekday {
	EVERYDAY(0),
	MON(2),
	TUE(3),
	WED(4),
	THU(5),
	FRI(6),
	SAT(7),
	SUN(1);
	
	private int value;

	private Weekday(int value) {
		this.value = value;
	}
	
	public int getValue() {
		return value;
	}
	
	/**
	 * Any code outside 0 to 7, such as 9 or -1, returns EVERYDAY.
	 */
	public static Weekday fromValue(int value) {
		Weekday ret;
		switch (value) {
		case 0:
			ret = EVERYDAY;
			break;
		case 1:
			ret = SUN;
			break;
		case 2:
			ret = MON;
			break;
		case 3:
			ret = TUE;
			break;
		case 4:
			ret = WED;
			break;
		case 5:
			ret = THU;
			break;
		case 6:
			ret = FRI;
			break;
		case 7:
			ret = SAT;
			break;
		default:
			ret = EVERYDAY;
			break;
		}
		return ret;
	}
}
