/**
 * Listener of list D: BookCanvas and PageEditor hand the list their keys and take its choice.
 */
public interface B {
	void handleSelect(int pos);

	int getFire();

	int getMoveY();
}
