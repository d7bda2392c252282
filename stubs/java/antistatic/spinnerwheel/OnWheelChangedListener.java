/*
 * Stand-in for the android-spinnerwheel library's change listener (antistatic.spinnerwheel, not
 * served by any registry).
 */
package antistatic.spinnerwheel;

public interface OnWheelChangedListener {
	void onChanged(AbstractWheel wheel, int oldValue, int newValue);
}
