/*
 * Converts between media positions in milliseconds, clock-style text and 0 to 100 progress values.
 */
package box.media.audiator.tools;

public class Utilities {

	/**
	 * Hours appear only when above zero, minutes are not padded and seconds are padded to two
	 * digits, e.g. 3723000 ms gives "1:2:03" and 65000 ms gives "1:05".
	 */
	public String milliSecondsToTimer(long milliseconds) {
		String finalTimerString = "";
		String secondsString = "";

		int hours = (int) (milliseconds / (1000 * 60 * 60));
		int minutes = (int) (milliseconds % (1000 * 60 * 60)) / (1000 * 60);
		int seconds = (int) ((milliseconds % (1000 * 60 * 60)) % (1000 * 60) / 1000);

		if (hours > 0) {
			finalTimerString = hours + ":";
		}

		if (seconds < 10) {
			secondsString = "0" + seconds;
		} else {
			secondsString = "" + seconds;
		}

		finalTimerString = finalTimerString + minutes + ":" + secondsString;

		return finalTimerString;
	}

	public int getProgressPercentage(long currentDuration, long totalDuration) {
		Double percentage = (double) 0;

		// Both times are truncated to whole seconds before dividing. If totalDuration is below
		// 1000, the division gives NaN (returned as 0) or Infinity (returned as
		// Integer.MAX_VALUE).
		long currentSeconds = (int) (currentDuration / 1000);
		long totalSeconds = (int) (totalDuration / 1000);

		percentage = (((double) currentSeconds / totalSeconds) * 100);

		return percentage.intValue();
	}

	/**
	 * Maps a percentage back to milliseconds, rounded down to a whole second, e.g. progress 50 of
	 * 125500 ms gives 62.5 seconds, cut to 62, so 62000 is returned.
	 */
	public int progressToTimer(int progress, int totalDuration) {
		int currentDuration = 0;
		totalDuration = totalDuration / 1000;
		currentDuration = (int) ((((double) progress) / 100) * totalDuration);

		return currentDuration * 1000;
	}
}
