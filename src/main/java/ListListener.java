/**
 * Listener of MenuList: BookCanvas and PageEditor hand the list their keys and take its choice.
 */
public interface ListListener {
	void handleSelect(int pos);

	int getFire();

	int getMoveY();
}
