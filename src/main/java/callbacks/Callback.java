/*
 * Declares a single run method that takes no arguments and returns nothing.
 */
package callbacks;

/**
 * Work handed to a background task to run on the UI thread once the task is done.
 */
public interface Callback {
	void run();
}
