/**
 * Told which soft key of a MessageCanvas was fired: 0 is the left one, 1 the right one.
 */
public interface DialogListener
{
	void onSoftKey(int index);
}
